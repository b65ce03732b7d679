/*
 * Reads framed packets from the owner's input stream on its own thread until the connection ends.
 * It hands each packet to the owner's handler, except the key table, which it handles itself. Each
 * frame is a command byte, a length and a payload; once the owner reports the key ready, command,
 * length and payload bytes pass through MapManager.decode. Any exception ends the loop and, if the
 * owner still counts as connected, closes the socket and reports either a disconnect or a failed
 * connect.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class MessageReader implements Runnable {
    private MapManager owner;

    MessageReader(MapManager owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            while (owner.connected) {
                byte command = owner.input.readByte();
                if (MapManager.isKeyReady(owner)) {
                    command = MapManager.decode(owner, command);
                }
                int payloadLength;
                // Command -32 introduces a long frame: the real command follows, then a 4-byte
                // big-endian length whose bytes always go through decode. Otherwise the length is
                // 2 bytes, big-endian; for example, 0x01 0x2C gives 300.
                if (command == -32) {
                    command = owner.input.readByte();
                    if (MapManager.isKeyReady(owner)) {
                        command = MapManager.decode(owner, command);
                    }
                    payloadLength = (MapManager.decode(owner, owner.input.readByte()) & 0xFF) << 24
                            | (MapManager.decode(owner, owner.input.readByte()) & 0xFF) << 16
                            | (MapManager.decode(owner, owner.input.readByte()) & 0xFF) << 8
                            | MapManager.decode(owner, owner.input.readByte()) & 0xFF;
                } else if (MapManager.isKeyReady(owner)) {
                    byte high = owner.input.readByte();
                    byte low = owner.input.readByte();
                    payloadLength = (MapManager.decode(owner, high) & 0xFF) << 8
                            | MapManager.decode(owner, low) & 0xFF;
                } else {
                    payloadLength = owner.input.readUnsignedShort();
                }
                // Only the 4-byte form can come out negative, and throwing here sends control to
                // the disconnect handling below.
                if (payloadLength < 0) {
                    throw new IOException();
                }
                // Reads in pieces of at most 4096 bytes, so a 10000-byte payload arrives in reads
                // of up to 4096, 4096 and 1808. The loop also stops at end of stream, which leaves
                // payload shorter than the stated length.
                byte[] chunk = new byte[Math.min(payloadLength, 4096)];
                ByteArrayOutputStream collected = new ByteArrayOutputStream(chunk.length);
                int totalRead = 0;
                int bytesRead = 0;
                while (bytesRead != -1 && totalRead < payloadLength) {
                    bytesRead = owner.input.read(chunk, 0, Math.min(chunk.length, payloadLength - totalRead));
                    if (bytesRead > 0) {
                        collected.write(chunk, 0, bytesRead);
                        totalRead += bytesRead;
                        owner.receivedBytes = owner.receivedBytes + (totalRead + 5);
                        int received = owner.receivedBytes + owner.sentBytes;
                        // Shows combined traffic in kilobytes, with one decimal taken from the
                        // remainder divided by 102: 2560 bytes gives "2.5Kb".
                        owner.trafficText = new StringBuffer(String.valueOf(received / 1024))
                                .append(".").append(received % 1024 / 102).append("Kb").toString();
                    }
                }
                byte[] payload = collected.toByteArray();
                if (MapManager.isKeyReady(owner)) {
                    for (int i = 0; i < payload.length; ++i) {
                        payload[i] = MapManager.decode(owner, payload[i]);
                    }
                }
                Packet packet = new Packet(command, payload);
                // Key-table packets are consumed here and never reach the handler.
                if (packet.command == -27) {
                    handleKeyTable(packet);
                } else {
                    owner.handler.onMessage(packet);
                }
            }
        } catch (Exception exception) {
            if (owner.connected) {
                if (owner.socket != null) {
                    MapManager.closeConnection(owner);
                }
                if (owner.handler != null) {
                    // A failure within 500 ms of the connect time counts as a failed connect
                    // rather than a disconnect.
                    if (System.currentTimeMillis() - MapManager.getConnectTime(owner) > 500L) {
                        owner.handler.onDisconnected();
                    } else {
                        owner.handler.onConnectFailed();
                    }
                }
            }
        }
    }

    // Reads the key sent by the server; each byte is XOR-chained with the previous one.
    private void handleKeyTable(Packet packet) throws IOException {
        // The first byte is the key length. It is read as a signed byte, so it must be 0 to 127; a
        // negative size throws and ends the reader. The chaining runs forward, so received 5 then
        // 3 leaves 5 then 6, and the key is complete before onKeyReceived is called.
        byte maxKey = packet.getReader().readByte();
        owner.key = new byte[maxKey];
        for (int i = 0; i < maxKey; ++i) {
            owner.key[i] = packet.getReader().readByte();
        }
        for (int i = 0; i < owner.key.length - 1; ++i) {
            int index = i + 1;
            owner.key[index] = (byte) (owner.key[index] ^ owner.key[i]);
        }
        MapManager.onKeyReceived(owner);
    }
}
