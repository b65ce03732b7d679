/*
 * Wraps a typed packet as either a write buffer for building a payload or a read stream over
 * received bytes, chosen by constructor. Only the matching getter returns a stream and the other
 * returns null; getBytes needs the write constructor.
 */
package app.auto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketStream {
    private ByteArrayOutputStream outBuffer = null;
    private DataOutputStream outStream = null;
    private ByteArrayInputStream inBuffer = null;
    private DataInputStream inStream = null;
    public byte type;

    /**
     * Leaves all streams null; only type can be set afterwards.
     */
    public PacketStream() {
    }

    public PacketStream(byte type) {
        this.type = type;
        this.outBuffer = new ByteArrayOutputStream();
        this.outStream = new DataOutputStream(this.outBuffer);
    }

    public PacketStream(byte type, byte[] data) {
        this.type = type;
        this.inBuffer = new ByteArrayInputStream(data);
        this.inStream = new DataInputStream(this.inBuffer);
    }

    public final byte[] getBytes() {
        return this.outBuffer.toByteArray();
    }

    public final DataInputStream getInStream() {
        return this.inStream;
    }

    public final DataOutputStream getOutStream() {
        return this.outStream;
    }

    /**
     * Closes whichever stream exists and ignores any IOException, so it works in either mode.
     */
    public final void closeStreams() {
        try {
            if (this.inStream != null) {
                this.inStream.close();
            }
            if (this.outStream != null) {
                this.outStream.close();
            }
        } catch (IOException e) {
        }
    }
}
