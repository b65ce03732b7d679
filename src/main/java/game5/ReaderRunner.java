/*
 * Checks the MessageBox's connecting flag every 100 ms, up to 100 times, which is about ten
 * seconds. It returns quietly once the flag clears. Otherwise it closes the streams before telling
 * the handler, so the handler sees a closed connection. An interrupt ends the watch silently.
 */
package game5;

/**
 * Watches a connect: when it is still under way after ten seconds, the connection is closed and
 * the handler told it failed.
 */
final class ReaderRunner implements Runnable {

    private final ConnectTask task;

    ReaderRunner(ConnectTask task) {
        this.task = task;
    }

    public final void run() {
        MessageBox box = task.owner;
        try {
            for (int i = 0; i < 100; i++) {
                Thread.sleep(100L);
                if (!box.connecting) {
                    return;
                }
            }
            box.closeStreams();
            box.handler.onConnectFailed();
        } catch (InterruptedException e) {
        }
    }
}
