/*
 * Singleton holding whether the session is connected and which STATE_ value it is in; disconnect
 * sets the state to 0, which none of the constants uses.
 */
package game5;

/**
 * The state of the log-in: whether the session is up, and where the client stands in it.
 */
public final class Connection {

    public static final int STATE_LOGIN = 1;
    public static final int STATE_CREATE = 2;
    public static final int STATE_GAME = 3;

    private static Connection instance;
    public volatile boolean connected;
    public volatile int state;

    public static synchronized Connection getInstance() {
        if (instance == null) {
            instance = new Connection();
        }
        return instance;
    }

    /**
     * Ends the session; the screen says so until a key closes it.
     */
    public final void disconnect() {
        MessageBox.getInstance().closeStreams();
        connected = false;
        state = 0;
    }

    /**
     * Connects and logs in again, on a thread of its own.
     */
    public final void connect() {
        // Returns at once; connecting and logging in run on the new thread through InitTask.
        new Thread(new InitTask(MessageBox.getInstance())).start();
    }
}
