/*
 * Runs on the reader thread started by ConnectTask and reads length-prefixed packets from the
 * owner's input until running is false or a read fails. Once encryption is on, each packet's type,
 * length and body pass through MapManager.decode. A -27 packet carries the key and is consumed
 * here; every other packet goes to the handler's onMessage on this thread.
 */
package game3;

import java.io.IOException;

public final class MessageReader implements Runnable {

    private MapManager owner;

    MessageReader(MapManager mm) {
        this.owner = mm;
    }

    @Override
    public final void run() {
        try {
            while (this.owner.running) {
                byte type = this.owner.input.readByte();

                if (MapManager.isEncrypted(this.owner)) {
                    type = MapManager.decode(this.owner, type);
                }

                int len;
                // Type -32 marks the long form: the real type byte follows, then a four-byte
                // big-endian length whose bytes always pass through decode, even when isEncrypted
                // is false.
                if (type == -32) {
                    type = this.owner.input.readByte();

                    if (MapManager.isEncrypted(this.owner)) {
                        type = MapManager.decode(this.owner, type);
                    }

                    len = (MapManager.decode(this.owner, this.owner.input.readByte())&0xFF) << 24
                            | (MapManager.decode(this.owner, this.owner.input.readByte())&0xFF) << 16
                            | (MapManager.decode(this.owner, this.owner.input.readByte())&0xFF) << 8
                            | MapManager.decode(this.owner, this.owner.input.readByte())&0xFF;
                } else if (MapManager.isEncrypted(this.owner)) {
                    byte b1 = this.owner.input.readByte();
                    byte b2 = this.owner.input.readByte();
                    len = (MapManager.decode(this.owner, b1)&0xFF) << 8 | MapManager.decode(this.owner, b2)&0xFF;
                } else {
                    len = this.owner.input.readUnsignedShort();
                }

                // Only the four-byte form can give a negative length, when its top byte has the
                // high bit set.
                if (len < 0) {
                    throw new IOException("Invalid message length");
                }

                // The buffer starts at no more than 1024 bytes and, when full, grows by up to its
                // own size, so a 3000-byte body goes 1024, 2048, 3000.
                byte[] data = new byte[Math.min(len, 1024)];
                int offset = 0;
                int bytesRead = 0;

                // The loop stops once len bytes have arrived or read returns -1; in the second
                // case the unfilled part of data stays zero.
                while (bytesRead != -1 && offset < len) {
                    if (offset == data.length) {
                        byte[] grown = new byte[data.length + Math.min(len - data.length, data.length)];
                        System.arraycopy(data, 0, grown, 0, offset);
                        data = grown;
                    }
                    if ((bytesRead = this.owner.input.read(data, offset, data.length - offset)) > 0) {
                        offset += bytesRead;
                        this.owner.byteCount += offset + 5;
                        int totalBytes = this.owner.byteCount + this.owner.offset;
                        // Progress is shown in KB with one rough decimal: a total of 2560 gives 2,
                        // and 512 / 102 gives 5, so the text is 2.5Kb.
                        this.owner.progressText = new StringBuffer(String.valueOf(totalBytes / 1024))
                                .append(".")
                                .append((totalBytes % 1024) / 102)
                                .append("Kb")
                                .toString();
                    }
                }

                if (MapManager.isEncrypted(this.owner)) {
                    for (int i = 0; i < data.length; i++) {
                        data[i] = MapManager.decode(this.owner, data[i]);
                    }
                }

                Packet packet = new Packet(type, data);

                if (packet.type == -27) {
                    this.readKey(packet);
                } else {
                    this.owner.handler.onMessage(packet);
                }
            }
        } catch (Exception e) {
            // Errors are reported only while running is still set; a failure more than 500 ms
            // after the start time counts as a disconnect, and anything sooner as a connection
            // failure.
            if (this.owner.running) {
                if (this.owner.connection != null) {
                    MapManager.closeConnection(this.owner);
                }

                if (this.owner.handler != null) {
                    if (System.currentTimeMillis() - MapManager.getStartTime(this.owner) > 500L) {
                        this.owner.handler.onDisconnected();
                    } else {
                        this.owner.handler.onConnectionFail();
                    }
                }
            }
        }
    }

    private void readKey(Packet packet) throws IOException {
        int keyLength = packet.stream().readByte();
        this.owner.keyBytes = new byte[keyLength];

        for (int i = 0; i < keyLength; i++) {
            this.owner.keyBytes[i] = packet.stream().readByte();
        }

        // Each key byte is XORed with the already updated byte before it, a running XOR, so
        // received bytes 1, 2, 4 become 1, 3, 7.
        for (int i = 0; i < this.owner.keyBytes.length - 1; i++) {
            int idx = i + 1;
            this.owner.keyBytes[idx] = (byte) (this.owner.keyBytes[idx] ^ this.owner.keyBytes[i]);
        }

        MapManager.onKeyReceived(this.owner);
    }
}
