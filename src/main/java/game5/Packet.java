/*
 * Wraps one message type with either an in-memory writer or reader, chosen by the constructor. The
 * one-argument form opens a byte buffer to write into, read back with toBytes. The two-argument
 * form reads over a given byte array through reader. The no-argument form sets up neither stream.
 */
package game5;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Packet {
    public byte type;
    private ByteArrayOutputStream outBytes = null;
    private DataOutputStream outStream = null;
    private ByteArrayInputStream inBytes = null;
    private DataInputStream inStream = null;

    public Packet() {
    }

    public Packet(byte type) {
        this.type = type;
        this.outBytes = new ByteArrayOutputStream();
        this.outStream = new DataOutputStream(this.outBytes);
    }

    public Packet(byte type, byte[] bs) {
        this.type = type;
        this.inBytes = new ByteArrayInputStream(bs);
        this.inStream = new DataInputStream(this.inBytes);
    }

    public final byte[] toBytes() {
        // Only valid for packets built with the one-argument constructor; in the other cases
        // outBytes is null.
        return outBytes.toByteArray();
    }

    public final DataInputStream reader() {
        // Returns null unless the packet was built from a byte array.
        return inStream;
    }

    public final DataOutputStream getOutput() {
        return outStream;
    }

    public final void close() {
        // Closes whichever streams exist. An IOException is ignored, so close never throws.
        try {
            if (inStream != null) {
                inStream.close();
            }
            if (outStream != null) {
                outStream.close();
            }
        } catch (IOException e) {
        }
    }
}
