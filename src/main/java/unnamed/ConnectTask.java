/*
 * Opens the socket connection for a MapManager on its own thread and wires up the data streams. It
 * then starts the reader and sender threads and reports success or failure to the owner's handler.
 */
package unnamed;

import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

public final class ConnectTask implements Runnable {
    private final String url;
    final MapManager owner;

    ConnectTask(MapManager owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    public final void run() {
        // The timeout thread is started before the blocking open, so it runs alongside it.
        MapManager.setTimeoutThread(owner, new Thread(new ConnectTimeout(this)));
        MapManager.getTimeoutThread(owner).start();
        Thread.currentThread().setPriority(1);
        // connected is set before the reader and sender start, because their loops in this
        // document run only while it is true.
        owner.connecting = true;
        owner.connected = true;
        try {
            owner.socket = (SocketConnection) Connector.open(url);
            owner.output = ((OutputConnection) owner.socket).openDataOutputStream();
            owner.input = ((InputConnection) owner.socket).openDataInputStream();
            MapManager.setReaderThread(owner, new Thread(MapManager.getReader(owner)));
            MapManager.setSenderThread(owner, new Thread(MapManager.getSender(owner)));
            MapManager.getReaderThread(owner).start();
            MapManager.getSenderThread(owner).start();
            MapManager.setConnectTime(owner, System.currentTimeMillis());
            // Packet -27 goes out directly rather than through the queue, which waits for the key.
            // The reader treats an incoming -27 as the key table.
            MapManager.sendPacket(owner, new Packet((byte) -27));
            owner.connecting = false;
            owner.handler.onConnected();
        } catch (Exception ex) {
            // Failure is reported only when a handler is set.
            if (owner.handler != null) {
                owner.close();
                owner.handler.onConnectFailed();
            }
        }
    }
}
