/*
 * Keeps the one connection to the game server: its socket, its streams, its threads, its key and
 * the account that logs in. sendPacket frames each message and writes it under the object's lock.
 * Once applyKey has run, encrypt and decrypt XOR each byte with the key, using separate send and
 * receive positions in it. closeStreams clears the flags that the send path and the threads check,
 * then closes everything. The static accessors let the reader, sender and connect tasks reach the
 * private fields.
 */
package game5;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.SocketConnection;

import game5.nhquyet.main.GameCanvas;

/**
 * The session with the game server: the socket and its streams, the reader, sender and
 * connect-timeout threads, and the key. Every message is a type byte, then its length in two
 * bytes, or -32, the type and the length in four bytes for one over 65535 bytes, then its data.
 * Once the key has come on message -27, every byte both ways is XORed with the key, its index
 * rolling through the key, one index for each way.
 */
public final class MessageBox {

    /** The record that keeps this device's account. */
    public static String loaderPath = "account";
    private static MessageBox instance;

    /**
     * send queues nothing while this is false.
     */
    volatile boolean connected;
    volatile boolean connecting;
    SocketConnection socket;
    DataOutputStream output;
    DataInputStream input;
    byte[] key;
    /** Told of each received message and of the connection's state. */
    MessageHandler handler;
    /**
     * Traffic counters that openSession sets back to zero.
     */
    int bytesRead;
    int baseSize;
    String sizeText = "0.0Kb";
    /** The account that logs in. */
    String account;
    /**
     * Null whenever there is no connection; closeStreams clears it.
     */
    PacketSender outgoing;
    private boolean encrypted;
    /**
     * Each direction has its own position, because the two streams move through the key
     * independently.
     */
    private int readIndex;
    private int writeIndex;
    private Thread initThread;
    private Thread readerThread;
    private Thread senderThread;
    private long lastTime;

    private MessageBox() {
        handler = new MessageHandler();
    }

    public static synchronized MessageBox getInstance() {
        if (instance == null) {
            instance = new MessageBox();
        }
        return instance;
    }

    /**
     * Reads the account saved under path; a device without one gets a new account, saved there.
     */
    final void load(String path) {
        byte[] saved = RecordStore.load(path);
        if (saved != null) {
            account = new String(saved);
        } else {
            // A new id is "u", then the current time in base 36, then a random number from 0 to
            // 999.
            account = "u" + Long.toString(System.currentTimeMillis(), 36) + new Random().nextInt(1000);
            RecordStore.save(path, account.getBytes());
        }
    }

    /** Closes the message shown over the screen. */
    final void hide() {
        GameCanvas.dialog = null;
    }

    /**
     * Counts the traffic of the session from here.
     */
    static void openSession() {
        MessageBox box = getInstance();
        box.baseSize = 0;
        box.bytesRead = 0;
    }

    /**
     * Queues a message on the sender thread, which sends it once the key has come. Nothing is
     * queued without a connection.
     */
    final void send(Packet packet) {
        // The queue is copied to a local first, so a close that nulls the field between the check
        // and the call cannot cause a NullPointerException.
        PacketSender queue = outgoing;
        if (queue != null && connected) {
            queue.enqueue(packet);
        }
    }

    /**
     * A message that cannot be written is dropped; the reader finds the broken connection.
     */
    static void sendPacket(MessageBox box, Packet packet) {
        byte[] data = packet.toBytes();
        DataOutputStream out = box.output;
        // The lock keeps one message's header and body together and keeps writeIndex stepping in
        // the same order the bytes go out.
        synchronized (box) {
            try {
                // Example: a 70000-byte body goes out as -32, the type, then 0, 1, 17 and 112,
                // which is 70000 in four big-endian bytes.
                if (data.length > 65535) {
                    out.writeByte(encrypt(box, (byte) -32));
                    out.writeByte(encrypt(box, packet.type));
                    out.writeByte(encrypt(box, (byte) (data.length >>> 24)));
                    out.writeByte(encrypt(box, (byte) (data.length >>> 16)));
                    out.writeByte(encrypt(box, (byte) (data.length >>> 8)));
                    out.writeByte(encrypt(box, (byte) data.length));
                } else {
                    out.writeByte(encrypt(box, packet.type));
                    out.writeByte(encrypt(box, (byte) (data.length >>> 8)));
                    out.writeByte(encrypt(box, (byte) data.length));
                }
                // The body is encrypted after the header, so the key position runs on from where
                // the header's bytes left it.
                if (box.encrypted) {
                    for (int i = 0; i < data.length; i++) {
                        data[i] = encrypt(box, data[i]);
                    }
                }
                out.write(data);
                out.flush();
            } catch (IOException e) {
            }
        }
    }

    private static byte encrypt(MessageBox box, byte b) {
        if (!box.encrypted) {
            return b;
        }
        // The position wraps around. With a four-byte key, position 3 is used and then goes back
        // to 0.
        byte out = (byte) (b ^ box.key[box.writeIndex++]);
        box.writeIndex %= box.key.length;
        return out;
    }

    static byte decrypt(MessageBox box, byte b) {
        if (!box.encrypted) {
            return b;
        }
        byte out = (byte) (b ^ box.key[box.readIndex++]);
        box.readIndex %= box.key.length;
        return out;
    }

    static boolean isEncrypted(MessageBox box) {
        return box.encrypted;
    }

    /**
     * Turns the key on for both ways, from its first byte.
     */
    static void applyKey(MessageBox box) {
        // Both positions restart at the key's first byte. The check in encrypt and decrypt only
        // applies the key once this flag is set.
        box.readIndex = 0;
        box.writeIndex = 0;
        box.encrypted = true;
    }

    static void closeConnection(MessageBox box) {
        box.closeStreams();
    }

    /**
     * Ends the connection: the threads' loops stop, the streams and socket close and the key is
     * dropped.
     */
    final void closeStreams() {
        // The flags are cleared before the streams close, so the loops and send see the connection
        // as gone right away.
        connected = false;
        connecting = false;
        encrypted = false;
        outgoing = null;
        try {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
        }
        input = null;
        output = null;
        socket = null;
    }

    static ReaderTask newReaderTask(MessageBox box) {
        return new ReaderTask(box);
    }

    static PacketSender newPacketSender(MessageBox box) {
        return box.outgoing = new PacketSender(box);
    }

    static void setInitThread(MessageBox box, Thread t) {
        box.initThread = t;
    }

    static Thread getInitThread(MessageBox box) {
        return box.initThread;
    }

    static void setReaderThread(MessageBox box, Thread t) {
        box.readerThread = t;
    }

    static Thread getReaderThread(MessageBox box) {
        return box.readerThread;
    }

    static void setSenderThread(MessageBox box, Thread t) {
        box.senderThread = t;
    }

    static Thread getSenderThread(MessageBox box) {
        return box.senderThread;
    }

    static void setLastTime(MessageBox box, long time) {
        box.lastTime = time;
    }

    static long getLastTime(MessageBox box) {
        return box.lastTime;
    }
}
