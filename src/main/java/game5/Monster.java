/*
 * Holds one monster's state as the server reports it and draws it. Nothing is drawn while state is
 * 0. Otherwise it draws its template image, a marker above it when it is the local player's
 * target, a red health bar and its name.
 */
package game5;

import javax.microedition.lcdui.Graphics;

/**
 * A monster on the map, as the server reports it.
 */
public final class Monster {

    public int serverId;
    /** 0 a common monster, 1 and 2 stronger ones, 3 a boss. */
    public short type;
    /** The kind of monster: its template. */
    public int zone;
    public String name = "";
    public int level;
    public int x;
    public int y;
    /** Where it stands when it spawns. */
    public int tileX;
    public int tileY;
    public int hp;
    public int maxHp;
    /** 0 dead or gone, 1 held by another player, 2 free. */
    public int state;
    public boolean locked;

    public final void draw(Graphics g) {
        if (state == 0) {
            return;
        }
        Painter.drawImage(g, 1000 + zone, x, y, 0, 33);
        if (Player.me().target == this) {
            Painter.drawImage(g, 988, x, y - 30, 0, 33);
        }
        // The bar is 20 pixels at full health and shrinks with hp. For example, hp 30 of maxHp 120
        // gives 20 * 30 / 120 = 5 pixels. Multiplying first keeps the integer result from rounding
        // to 0, and a maxHp of 0 or less draws no bar instead of dividing by zero.
        int barWidth = maxHp > 0 ? 20 * hp / maxHp : 0;
        g.setColor(0xc00000);
        g.fillRect(x - 10, y - 22, barWidth, 2);
        Fonts.nameFont.drawString(g, name, x, y - 24 - Fonts.lineFont.getHeight(), 2, Fonts.nameColor);
    }
}
