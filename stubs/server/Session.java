/*
 * Part of the stand-in game server (see GameServer): one client's connection, its framing and its
 * key, and the answers to its messages.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Random;

final class Session implements Runnable {

    static final int KEY = -27;
    static final int LOGIN = 1;

    private final GameServer server;
    private final Socket socket;
    private final int id;
    private final DataInputStream in;
    private final DataOutputStream out;
    private byte[] key;
    private int readIndex;
    private int writeIndex;
    String account;

    Session(GameServer server, Socket socket, int id) throws IOException {
        this.server = server;
        this.socket = socket;
        this.id = id;
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    void log(String line) {
        GameServer.log("client " + id + ": " + line);
    }

    public void run() {
        log("connected");
        try {
            while (true) {
                int type = read();
                int length;
                if (type == -32) {
                    type = read();
                    length = (read() & 255) << 24 | (read() & 255) << 16 | (read() & 255) << 8 | read() & 255;
                } else {
                    length = (read() & 255) << 8 | read() & 255;
                }
                byte[] data = new byte[length];
                in.readFully(data);
                for (int i = 0; i < length; i++) {
                    data[i] = decrypt(data[i]);
                }
                handle((byte) type, new DataInputStream(new ByteArrayInputStream(data)));
            }
        } catch (IOException e) {
            log("disconnected");
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private byte read() throws IOException {
        return decrypt(in.readByte());
    }

    private byte decrypt(byte b) {
        if (key == null) {
            return b;
        }
        byte plain = (byte) (b ^ key[readIndex]);
        readIndex = (readIndex + 1) % key.length;
        return plain;
    }

    private byte encrypt(byte b) {
        if (key == null) {
            return b;
        }
        byte coded = (byte) (b ^ key[writeIndex]);
        writeIndex = (writeIndex + 1) % key.length;
        return coded;
    }

    /** Sends one message in the client's framing. */
    synchronized void send(int type, Message message) throws IOException {
        byte[] data = message.bytes();
        if (data.length > 65535) {
            out.writeByte(encrypt((byte) -32));
            out.writeByte(encrypt((byte) type));
            for (int shift = 24; shift >= 0; shift -= 8) {
                out.writeByte(encrypt((byte) (data.length >>> shift)));
            }
        } else {
            out.writeByte(encrypt((byte) type));
            out.writeByte(encrypt((byte) (data.length >>> 8)));
            out.writeByte(encrypt((byte) data.length));
        }
        for (int i = 0; i < data.length; i++) {
            out.writeByte(encrypt(data[i]));
        }
        out.flush();
    }

    private void handle(byte type, DataInputStream data) throws IOException {
        switch (type) {
            case KEY:
                sendKey();
                break;
            case LOGIN:
                login(data.readUTF(), data.readUTF());
                break;
            default:
                log("message " + type + " not handled");
        }
    }

    /**
     * Sends a new key, each byte after the first XORed with the one before it, then codes every
     * later byte both ways.
     */
    private void sendKey() throws IOException {
        byte[] fresh = new byte[8];
        new Random().nextBytes(fresh);
        Message m = new Message().b(fresh.length);
        for (int i = 0; i < fresh.length; i++) {
            m.b(i == 0 ? fresh[0] : fresh[i] ^ fresh[i - 1]);
        }
        send(KEY, m);
        key = fresh;
        log("key sent");
    }

    private void login(String account, String version) throws IOException {
        this.account = account;
        String character = (String) server.accounts.get(account);
        if (character == null) {
            server.accounts.put(account, "");
            character = "";
        }
        if (character.length() == 0) {
            log("log-in of " + account + " (version " + version + "): no character");
            send(LOGIN, new Message().b(1));
        } else {
            log("log-in of " + account + " (version " + version + "): " + character);
            send(LOGIN, new Message().b(0));
        }
    }

    /** A message's data, written field by field. */
    static final class Message {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream data = new DataOutputStream(bytes);

        Message b(int v) throws IOException {
            data.writeByte(v);
            return this;
        }

        Message s(int v) throws IOException {
            data.writeShort(v);
            return this;
        }

        Message i(int v) throws IOException {
            data.writeInt(v);
            return this;
        }

        Message utf(String v) throws IOException {
            data.writeUTF(v);
            return this;
        }

        Message raw(byte[] v) throws IOException {
            data.write(v);
            return this;
        }

        byte[] bytes() {
            return bytes.toByteArray();
        }
    }
}
