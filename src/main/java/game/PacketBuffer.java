/*
 * Wraps one packet, tagged by a type byte, in one direction only. For writing, a DataOutputStream
 * sits over a growing byte array whose contents getBytes copies out. For reading, a
 * DataInputStream sits over the data passed in. The accessor for the unused direction returns
 * null, and getBytes works only on write buffers.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketBuffer {
	public byte type;
	private ByteArrayOutputStream byteOut = null;
	private DataOutputStream dataOut = null;
	private ByteArrayInputStream byteIn = null;
	private DataInputStream dataIn = null;

	/**
	 * Leaves both streams null, so the getters return null and close does nothing.
	 */
	public PacketBuffer() {
	}

	public PacketBuffer(byte type) {
		this.type = type;
		this.byteOut = new ByteArrayOutputStream();
		this.dataOut = new DataOutputStream(this.byteOut);
	}

	public PacketBuffer(byte type, byte[] data) {
		this.type = type;
		this.byteIn = new ByteArrayInputStream(data);
		this.dataIn = new DataInputStream(this.byteIn);
	}

	public final byte[] getBytes() {
		return this.byteOut.toByteArray();
	}

	public final DataInputStream getDataIn() {
		return this.dataIn;
	}

	public final DataOutputStream getDataOut() {
		return this.dataOut;
	}

	/**
	 * Closes whichever stream exists and ignores any IOException it raises.
	 */
	public final void close() {
		try {
			if (this.dataIn != null) {
				this.dataIn.close();
			}
			if (this.dataOut != null) {
				this.dataOut.close();
			}
		} catch (final IOException ex) {
		}
	}
}
