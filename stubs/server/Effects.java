/*
 * Part of the stand-in game server (see GameServer): the effects it shows, each a row of square
 * frames of one colour, a ring that grows frame by frame. The client asks for their image and
 * frame data by id.
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Effects {

    /** The effect shown where a monster dies, and the animation template played there. */
    static final int DEATH = 1;
    static final int DEATH_ANIMATION = 5;
    /** Effects by id (the client holds ids 0 to 19): frame count, frame size, colour. */
    static final int[][] EFFECTS = {
        {2, 16, 0xffffff}, {4, 24, 0xffd040}, {3, 24, 0x60c0ff}, {4, 32, 0xff6060},
    };

    private Effects() {
    }

    private static int[] effect(int id) {
        return EFFECTS[Math.max(0, id) % EFFECTS.length];
    }

    /** The effect's frames side by side, as a PNG file. */
    static byte[] image(int id) throws IOException {
        int[] e = effect(id);
        int frames = e[0];
        int size = e[1];
        BufferedImage image = new BufferedImage(size * frames, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(e[2]));
        for (int f = 0; f < frames; f++) {
            int r = (f + 1) * size / (2 * frames);
            g.drawOval(f * size + size / 2 - r, size / 2 - r, 2 * r - 1, 2 * r - 1);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * The effect's frame data: its regions (one a frame), one animation a region centred on the
     * effect's point, and the sequence playing them in order.
     */
    static byte[] data(int id) throws IOException {
        int[] e = effect(id);
        int frames = e[0];
        int size = e[1];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(frames);
        for (int f = 0; f < frames; f++) {
            out.writeByte(f);
            out.writeByte(f * size);
            out.writeByte(0);
            out.writeByte(size);
            out.writeByte(size);
        }
        out.writeShort(frames);
        for (int f = 0; f < frames; f++) {
            out.writeByte(1);
            out.writeShort(-size / 2);
            out.writeShort(-size / 2);
            out.writeByte(f);
        }
        out.writeShort(frames);
        for (int f = 0; f < frames; f++) {
            out.writeShort(f);
        }
        return bytes.toByteArray();
    }
}
