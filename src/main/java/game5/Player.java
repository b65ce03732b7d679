/*
 * Models a map character, with the local player kept as a singleton made lazily by me(). Its bag,
 * equipment and events feed helpers such as findItem, crystalTotal and usePotion. moveTo sets the
 * position and facing and reports the local player's moves to the server. updateAnimation then
 * compares the position with the last one seen to choose a pose, and draw uses that pose to place
 * the head, body and legs frames from partPos, mirrored when the character faces left. The static
 * flags are settings the bots read.
 */
package game5;

import javax.microedition.lcdui.Graphics;

import game5.nhquyet.main.GameCanvas;

/**
 * A character on the map: the local player, another player, or, through Enemy, an NPC. It is
 * drawn from three animation parts (head, body, legs) posed by its action.
 */
public class Player {

    /**
     * partPos[action][part] holds the frame index and the x and y offsets of each of the three
     * parts: action 0 stands, 1 and 2 walk, 3 attacks.
     */
    public static int[][][] partPos = {
        {{0, 0, 28}, {0, 0, 18}, {0, 0, 8}},
        {{0, 0, 29}, {1, 0, 19}, {1, 1, 8}},
        {{0, 0, 29}, {1, 0, 19}, {2, -1, 8}},
        {{0, 2, 28}, {2, 3, 18}, {0, 0, 8}},
    };

    /**
     * Made on the first call to me() and kept after that. moveTo compares against it to decide
     * whether a move is sent.
     */
    private static Player local;
    /** Whether the character plays in its party. */
    public static boolean partyMode;
    /** Whether the bots change zones when theirs holds nothing to fight. */
    public static boolean autoUse = true;
    /** Whether the bots cast buffs, and also those of ids 67 to 72. */
    public static boolean skillsOn = true;
    public static boolean allSkills;
    /** The level range the bot plays for: 1 up to level 9, 10 from there. */
    public static int autoMode;
    public static boolean autoPaused;
    /** Whether a dead character waits for its party while the boss is nearly beaten. */
    public static boolean autoEnabled;

    public int id;
    public String name = "";
    public int x;
    public int y;
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int level;
    public int state;
    /** The class; 9 and 10 fight with pets, which the weapon type picks. */
    public int job;
    public ItemTemplate weapon;
    /** The animations of the head, body and legs. */
    public int head;
    public int body;
    public int leg;
    /** The pose: an index into partPos. */
    public int action;
    /** 1 faces right; any other value faces left. */
    public int facing = 1;
    /**
     * The character's height in pixels above its feet. The hit outline and the name are placed
     * relative to it.
     */
    public int heightOffset = 36;
    /** While above 0, the character shows that it was hit. */
    public int effectTimer;
    /** An overlay drawn over the character, and its current part. */
    public ItemGroup currentFrame;
    public int frameIndex = -1;
    public PathFinder route;
    public Monster target;
    /** The boss it fights. */
    public Monster boss;
    public Drop pickupTarget;
    public School school = new School();
    public int gender;
    public int taskId;
    /** The task under way, or null. */
    public Task task;
    /**
     * Twenty bag slots, where a null slot is empty. A slot's index is the number usePotion sends
     * to the server.
     */
    public Item[] items = new Item[20];
    /** Worn items, by their type. */
    public Item[] equips = new Item[10];
    public int coins;
    public int potentialPoints;
    public int skillPoints;
    public final Loader skills = new Loader();
    public final Loader effects = new Loader();
    /** The skill the bots start with. */
    public MoveHelper defaultSkill;
    public AttackTarget[] plan;
    /** The events the character takes part in. */
    public final Loader quests = new Loader();
    /** The bubble over the character; an older one removes itself when this changes. */
    public SpeechBubble speechBubble;

    /**
     * Synchronized, so two threads making the first call at once still get one instance.
     */
    public static synchronized Player me() {
        if (local == null) {
            local = new Player();
        }
        return local;
    }

    /** How many bag slots are empty. */
    public final int freeSlots() {
        // Counts the null slots. A full bag gives 0 and a new Player gives 20.
        int free = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                free++;
            }
        }
        return free;
    }

    /** The first item in the bag with this template id, or null. */
    public final Item findItem(int templateId) {
        // Scans the slots in order, so when an item appears more than once the lowest slot wins.
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].template.id == templateId) {
                return items[i];
            }
        }
        return null;
    }

    public final boolean hasItem(int templateId) {
        return findItem(templateId) != null;
    }

    /** The worth of the crystals (items of type 26) in the bag. */
    public final int crystalTotal() {
        // Each crystal's template level indexes GameData.crystalValues. For example, crystals of
        // levels 1 and 3 add crystalValues[1] + crystalValues[3].
        int total = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].template.type == 26) {
                total += GameData.crystalValues[items[i].template.level];
            }
        }
        return total;
    }

    /** Uses the first potion of the type (16 hp, 17 mp) in the bag. */
    public final void usePotion(byte type) {
        // Only the first matching slot is used, and its index goes to the server. With no matching
        // potion, nothing is sent.
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].template.type == type) {
                ActionSender.getInstance().useItem(i);
                return;
            }
        }
    }

    /** Whether the class fights with magic. */
    public final boolean isMagic() {
        // Only job 1 counts as magic.
        return job == 1;
    }

    /** Where the character stands. */
    public final Point spawnPoint() {
        // Returns a fresh Point on each call, so changing it does not move the character.
        return new Point(x, y);
    }

    /** The event of this kind the character takes part in, or null. */
    public static Quest findQuest(int kind) {
        // Static, but it reads the local player's quests and returns the first one of the kind, in
        // list order.
        for (int i = 0; i < me().quests.size(); i++) {
            Quest q = (Quest) me().quests.elementAt(i);
            if (q.kind == kind) {
                return q;
            }
        }
        return null;
    }

    /**
     * Shows the cast of a skill: the character strikes and the skill's animation plays on it, once
     * and then the extra passes asked for.
     */
    public final void onSkillUsed(ZoneInfo info, int extraPasses) {
        // Pose 3 is the attack row of partPos. updateAnimation keeps it until GameCanvas.frame is
        // a multiple of 4. The animation runs 1 + extraPasses times, so 0 extra passes plays it
        // once.
        action = 3;
        FrameEffect.spawnAttached(info.id, this, 1 + extraPasses);
    }

    public boolean isAlive() {
        return hp > 0;
    }

    /**
     * Walks to the point: the server is told of the move, and the player stands there facing the
     * way it went.
     */
    public final void moveTo(int px, int py) {
        // Facing changes only on a horizontal move, so a purely vertical move keeps the old
        // direction. Moving from x 50 to x 40 sets facing to -1.
        if (px != x) {
            facing = px > x ? 1 : -1;
        }
        x = px;
        y = py;
        // Only the local player's moves are sent. Positions set on other characters stay on the
        // client.
        if (this == local) {
            ActionSender.getInstance().move(px, py);
        }
    }

    /**
     * Steps the pose: a character whose position changed walks, one standing still stands.
     */
    public void updateAnimation() {
        // Each call after a change of position alternates the walk poses 1 and 2. Standing still
        // returns to pose 0, except that an attack pose is held until a frame whose number is a
        // multiple of 4.
        if (x != lastX || y != lastY) {
            action = action == 1 ? 2 : 1;
            lastX = x;
            lastY = y;
        } else if (action != 3 || GameCanvas.frame % 4 == 0) {
            action = 0;
        }
    }

    /**
     * Both start at 0, so a character first placed away from the origin walks for one call.
     */
    private int lastX;
    private int lastY;

    public void draw(Graphics g) {
        // Each draw while effectTimer is above 0 spends one tick and outlines the character in
        // red. The outline is 18 pixels wide centred on x and heightOffset tall, going up from y.
        if (effectTimer > 0) {
            effectTimer--;
            g.setColor(0xff4040);
            g.drawRect(x - 9, y - heightOffset, 18, heightOffset);
        }
        // head, body and leg index GameData.animations. Each part then takes frame
        // partPos[action][i][0].
        Animation[] parts = {GameData.animations[head], GameData.animations[body], GameData.animations[leg]};
        for (int i = 0; i < 3; i++) {
            Frame f = parts[i].frames[partPos[action][i][0]];
            // Facing right, the x offsets are added and the image is anchored top left. Facing
            // left, they are subtracted and the image is mirrored (transform 2) and anchored at
            // TOP | RIGHT (24), so the part flips around x. The y offset is subtracted in both
            // cases. For example, action 0 draws the head of a character at (100, 200) at (100,
            // 172) when the frame offsets are 0.
            if (facing == 1) {
                Painter.drawImage(g, f.imageId, x + partPos[action][i][1] + f.offsetX, y - partPos[action][i][2] + f.offsetY, 0, 0);
            } else {
                Painter.drawImage(g, f.imageId, x - partPos[action][i][1] - f.offsetX, y - partPos[action][i][2] + f.offsetY, 2, 24);
            }
        }
        // The name sits 3 pixels above the character's height plus one line of text, centred on x.
        Fonts.nameFont.drawString(g, name, x, y - heightOffset - 3 - Fonts.lineFont.getHeight(), 2, Fonts.nameColor);
    }
}
