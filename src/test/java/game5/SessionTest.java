/*
 * Runs the client's networking classes against a local GameServer that each test starts on a free
 * port. It checks four things: logging in through the key exchange; the long-frame layout and the
 * XOR coding in both directions, with a bare ServerSocket taking the server's place; stale reader
 * and sender tasks leaving the next session's streams alone; and a refused connection being
 * reported. MessageBox and Connection are singletons shared by every test, so each test first
 * resets the fields its waits depend on, and @After closes the box's streams before the server.
 */
package game5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import game5.nhquyet.main.GameCanvas;
import server.GameServer;

public class SessionTest {

    private GameServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 binds any free port, and start() runs the accept loop on a daemon thread.
        // Config.port is static, so the client's InitTask connects to this server.
        server = new GameServer(0).start();
        Config.port = server.port();
    }

    @After
    public void stopServer() throws Exception {
        // The streams are closed before the server so this test's session ends before the next
        // test opens another on the same singleton.
        MessageBox.getInstance().closeStreams();
        server.close();
    }

    @Test
    public void logsInThroughTheKeyExchange() throws Exception {
        // Resetting to 0 means the wait below can only pass on a log-in answer from this session,
        // not on a state left over from an earlier test.
        Connection.getInstance().state = 0;
        // run() is called on the test thread rather than on a task thread.
        new InitTask(MessageBox.getInstance()).run();
        // Polls every 20 ms for up to 10 s and throws AssertionError when time runs out.
        StandIn.waitFor("the log-in answer", new Callable<Boolean>() {
            public Boolean call() {
                return Connection.getInstance().state == Connection.STATE_CREATE;
            }
        }, 10000);
        assertTrue(Connection.getInstance().connected);
        // An encrypted box shows that the key reply was read and applied, not just that the socket
        // connected.
        assertTrue(MessageBox.isEncrypted(MessageBox.getInstance()));
    }

    @Test
    public void framesLongMessagesAndCodesEveryByteAfterTheKey() throws Exception {
        // A raw ServerSocket plays the server, so the test can read and write every byte the
        // client frames and codes.
        ServerSocket peer = new ServerSocket(0);
        final MessageBox box = MessageBox.getInstance();
        new ConnectTask(box, "socket://127.0.0.1:" + peer.getLocalPort()).run();
        Socket socket = peer.accept();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        // Before the key: the key request in plain bytes.
        assertEquals(-27, in.readByte());
        // A two-byte length of 0 means the key request carries no body.
        assertEquals(0, in.readUnsignedShort());
        byte[] key = {5, 9, 2};
        // The reply is still plain: type -27, length 0,4, then a body of key length 3 and the
        // bytes 5, 9^5, 2^9. Each key byte after the first is XORed with the previous plain byte,
        // so the client recovers 5, 12^5=9 and 11^9=2, which is the key {5,9,2} used below.
        out.write(new byte[] {-27, 0, 4, 3, 5, 9 ^ 5, 2 ^ 9});
        out.flush();
        StandIn.waitFor("the key", new Callable<Boolean>() {
            public Boolean call() {
                return MessageBox.isEncrypted(box);
            }
        }, 10000);
        // After the key, a message over 65535 bytes goes out as -32, type, four length bytes.
        Packet big = new Packet((byte) 7);
        // 70000 zero bytes is more than the 65535 that a two-byte length can hold, which forces
        // the long form.
        big.getOutput().write(new byte[70000]);
        box.send(big);
        // A one-element array lets xor() advance a position the caller keeps. It starts at 0
        // because the client's first coded byte after the key must use key[0].
        int[] index = {0};
        // The -32 marker and the type byte are coded too, not only the body.
        assertEquals(-32, xor(in.readByte(), key, index));
        assertEquals(7, xor(in.readByte(), key, index));
        int length = 0;
        for (int i = 0; i < 4; i++) {
            // The four length bytes are big-endian: 70000 is 0x00011170, so the bytes are
            // 0,1,17,112.
            length = length << 8 | xor(in.readByte(), key, index) & 255;
        }
        assertEquals(70000, length);
        for (int i = 0; i < length; i++) {
            // On the wire each zero byte is the key byte itself, so this loop also checks that the
            // key position cycles correctly over all 70006 bytes.
            assertEquals(0, xor(in.readByte(), key, index));
        }
        // Coming in, a long log-in answer saying "no character", coded with the key.
        Connection.getInstance().state = 0;
        byte[] answer = new byte[70000];
        // The first body byte carries the answer code and the other 69999 bytes stay 0.
        answer[0] = MessageHandler.LOGIN_NO_CHARACTER;
        // -32 and the four length bytes 0,1,17,112 declare a 70000-byte body, the same layout the
        // client uses when sending.
        byte[] head = {-32, ActionSender.LOGIN, 0, 1, 17, 112};
        // The incoming direction keeps its own key position, also starting at 0, separate from the
        // outgoing one checked above.
        int[] back = {0};
        for (int i = 0; i < head.length; i++) {
            out.writeByte(xor(head[i], key, back));
        }
        for (int i = 0; i < answer.length; i++) {
            out.writeByte(xor(answer[i], key, back));
        }
        out.flush();
        // Reaching STATE_CREATE shows the client decoded the whole long frame and acted on the "no
        // character" code.
        StandIn.waitFor("the log-in answer", new Callable<Boolean>() {
            public Boolean call() {
                return Connection.getInstance().state == Connection.STATE_CREATE;
            }
        }, 10000);
        socket.close();
        peer.close();
    }

    /**
     * Codes one byte with key[index[0]], then moves the position on and wraps it at the key
     * length, so bytes 0 to 3 use 5, 9, 2, 5 with key {5,9,2}. XOR is its own inverse, so the same
     * method both codes and decodes.
     */
    private static byte xor(byte b, byte[] key, int[] index) {
        byte out = (byte) (b ^ key[index[0]]);
        index[0] = (index[0] + 1) % key.length;
        return out;
    }

    /**
     * The timeout ends the test if either stale task's run() does not return.
     */
    @Test(timeout = 10000)
    public void aClosedSessionsReaderAndSenderLeaveTheNextSessionAlone() throws Exception {
        MessageBox box = MessageBox.getInstance();
        // Setting connected directly lets the tasks treat the box as live without any socket.
        box.connected = true;
        ReaderTask staleReader = MessageBox.newReaderTask(box);
        // The reader and sender are created for the current session before the next session's
        // streams are swapped in below.
        PacketSender staleSender = MessageBox.newPacketSender(box);
        // The stale sender's queue now holds a packet, which must never reach the new output.
        staleSender.enqueue(new Packet((byte) 7));
        // The next session: its first message waits to be read, and its key is on.
        box.input = new DataInputStream(new ByteArrayInputStream(new byte[] {-27, 0, 2, 1, 7}));
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        box.output = new DataOutputStream(sent);
        // A fresh sender is created for the new session after the stale one.
        MessageBox.newPacketSender(box);
        box.key = new byte[] {1};
        // Key {1} is applied, as the new session's key exchange would do.
        MessageBox.applyKey(box);
        staleReader.run();
        staleSender.run();
        // All 5 bytes still being available shows the stale reader consumed none of the next
        // session's frame.
        assertEquals(5, box.input.available());
        // An empty output shows the stale sender wrote nothing, not even its queued packet.
        assertEquals(0, sent.size());
    }

    @Test
    public void aRefusedConnectionIsTold() throws Exception {
        // With the server closed, nothing listens on Config.port, so the connection attempt is
        // refused.
        server.close();
        // The dialog is cleared and connected is set to true so that the two assertions can only
        // pass if this run() set them.
        GameCanvas.dialog = null;
        Connection.getInstance().connected = true;
        new InitTask(MessageBox.getInstance()).run();
        assertFalse(Connection.getInstance().connected);
        assertTrue(GameCanvas.dialog != null);
    }
}
