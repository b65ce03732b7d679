/*
 * Wraps in-memory Java data streams for one message tagged with type. The one-argument constructor
 * prepares a writable buffer whose bytes toBytes returns, the two-argument one reads from a given
 * array, and the no-argument one creates neither. close shuts whichever streams exist.
 */
package game.core;

public final class StreamBuffer {
    public byte type;
    private java.io.ByteArrayOutputStream byteOut;
    private java.io.DataOutputStream dataOut;
    private java.io.ByteArrayInputStream byteIn;
    private java.io.DataInputStream dataIn;

    public StreamBuffer() {
        this.byteOut = null;
        this.dataOut = null;
        this.byteIn = null;
        this.dataIn = null;
    }

    public StreamBuffer(byte type) {
        this.byteOut = null;
        this.dataOut = null;
        this.byteIn = null;
        this.dataIn = null;
        this.type = type;
        this.byteOut = new java.io.ByteArrayOutputStream();
        this.dataOut = new java.io.DataOutputStream(this.byteOut);
    }

    public StreamBuffer(byte type, byte[] arr) {
        this.byteOut = null;
        this.dataOut = null;
        this.byteIn = null;
        this.dataIn = null;
        this.type = type;
        this.byteIn = new java.io.ByteArrayInputStream(arr);
        this.dataIn = new java.io.DataInputStream(this.byteIn);
    }

    /**
     * Works only for buffers built with a type alone; the other constructors leave byteOut null.
     */
    public final byte[] toBytes() {
        return this.byteOut.toByteArray();
    }

    public final java.io.DataInputStream getDataInput() {
        return this.dataIn;
    }

    public final java.io.DataOutputStream getDataOutput() {
        return this.dataOut;
    }

    public final void close() {
        // An IOException from closing is ignored, so close never throws it.
        try {
            if (this.dataIn != null) this.dataIn.close();
            if (this.dataOut != null) this.dataOut.close();
        } catch (java.io.IOException e) {
        }
    }
}
