package game5;

import java.io.DataInputStream;
import java.io.IOException;

public final class ReaderTask implements Runnable {

	ReaderTask(MessageBox box) {
		owner = box;
		input = box.input;
	}

	public final void run() {
		try {
			do {
				// The header is a command byte, then a length: 4 bytes after a -32 marker,
				// otherwise 2 bytes, both big-endian.
				// A closed session's reader ends here, before a byte of the next session is read.
				if (!owner.connected || owner.input != input) {
					break;
				}
				byte command = input.readByte();
				if (MessageBox.isEncrypted(owner)) {
					command = MessageBox.decrypt(owner, command);
				}
				int i = 0;
				// -32 marks a long packet: the real command follows, then a 4-byte length
				if (command == -32) {
					command = input.readByte();
					if (MessageBox.isEncrypted(owner)) {
						command = MessageBox.decrypt(owner, command);
					}
					i = (MessageBox.decrypt(owner, input.readByte()) & 255) << 24
							| (MessageBox.decrypt(owner, input.readByte()) & 255) << 16
							| (MessageBox.decrypt(owner, input.readByte()) & 255) << 8
							| (MessageBox.decrypt(owner, input.readByte()) & 255);
				} else {
					if (MessageBox.isEncrypted(owner)) {
						byte high = input.readByte();
						byte low = input.readByte();
						i = (MessageBox.decrypt(owner, high) & 255) << 8
								| MessageBox.decrypt(owner, low) & 255;
					} else {
						i = input.readUnsignedShort();
					}
				}
				// Only the 4-byte form can go negative. The exception ends the reader through the
				// catch below.
				if (i < 0) {
					throw new IOException();
				}
				// the buffer grows with the bytes actually received, up to the announced length
				byte data[] = new byte[i < 4096 ? i : 4096];
				for (int j = 0, k = 0; k != -1 && j < i;) {
					if (j == data.length) {
						// Doubles the buffer but never past the announced length. Example: 10000
						// bytes grows 4096, 8192, 10000.
						int grown = data.length > i - data.length ? i : data.length * 2;
						byte larger[] = new byte[grown];
						System.arraycopy(data, 0, larger, 0, j);
						data = larger;
					}
					k = input.read(data, j, data.length - j);
					if (k > 0) {
						j += k;
						owner.bytesRead += j + 5;
						int l = owner.bytesRead + owner.baseSize;
						owner.sizeText = (new StringBuffer(String.valueOf(l / 1024)))
								.append(".").append(l % 1024 / 102)
								.append("Kb").toString();
					}
				}

				if (MessageBox.isEncrypted(owner)) {
					for (int i1 = 0; i1 < data.length; i1++) {
						data[i1] = MessageBox.decrypt(owner, data[i1]);
					}
				}
				Packet packet;
				// The key packet is handled here and never reaches the handler.
				if ((packet = new Packet(command, data)).type == -27) {
					readDataBlock(packet);
					continue;
				}
				owner.handler.onMessage(packet);
			} while (true);
		} catch (Exception e) {
			if(owner.connected && owner.input == input) {
				if(owner.socket != null) {
					MessageBox.closeConnection(owner);
				}
				if(owner.handler != null) {
					if(System.currentTimeMillis() - MessageBox.getLastTime(owner) > 500L){
						owner.handler.onDisconnected();
					} else {
						owner.handler.onConnectFailed();
					}
				}
			}
		}
	}

	// The key bytes arrive chained: each byte is stored XORed with the previous one
	private void readDataBlock(Packet packet) throws IOException {
		// A negative length byte throws here and stops the reader. A length of 0 or 1 leaves the
		// key unchained.
		byte keyLength = packet.reader().readByte();
		owner.key = new byte[keyLength];
		for (int i = 0; i < keyLength; i++) {
			owner.key[i] = packet.reader().readByte();
		}

		for (int j = 0; j < owner.key.length - 1; j++) {
			owner.key[j + 1] = (byte) (owner.key[j + 1] ^ owner.key[j]);
		}

		MessageBox.applyKey(owner);
	}

	private MessageBox owner;
	/** The stream of the session this reader was started for. */
	private final DataInputStream input;
}
