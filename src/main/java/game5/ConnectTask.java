/*
 * Opens a socket session for a MessageBox on its own thread: it starts a ReaderRunner thread,
 * opens the connection and data streams, starts the sender and reader threads, sends a packet of
 * type -27 and reports onConnected; any failure closes the streams and reports onConnectFailed
 * when a handler exists.
 */
package game5;

import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

public final class ConnectTask implements Runnable {

	ConnectTask(MessageBox box, String url) {
		owner = box;
		this.url = url;
	}

	public final void run() {
		MessageBox.setInitThread(owner, new Thread(new ReaderRunner(this)));
		MessageBox.getInitThread(owner).start();
		Thread.currentThread().setPriority(1);
		owner.connecting = true;
		owner.connected = true;
		try {
			owner.socket = (SocketConnection) Connector.open(url);
			owner.output = ((OutputConnection) owner.socket)
					.openDataOutputStream();
			owner.input = ((InputConnection) owner.socket).openDataInputStream();
			// Must come after the stream assignment, since the reader task copies owner.input when
			// it is built and stops once the two differ.
			MessageBox.setReaderThread(owner, new Thread(MessageBox.newReaderTask(owner)));
			MessageBox.setSenderThread(owner, new Thread(MessageBox.newPacketSender(owner)));
			MessageBox.getSenderThread(owner).start();
			MessageBox.getReaderThread(owner).start();
			 MessageBox.setLastTime(owner, System.currentTimeMillis());
			 MessageBox.sendPacket(owner, new Packet((byte) -27));
			owner.connecting = false;
			owner.handler.onConnected();
		} catch (Exception e) {
			// Streams are closed only when a handler exists.
			if (owner.handler != null) {
				owner.closeStreams();
				owner.handler.onConnectFailed();
			}
		}
	}

	final MessageBox owner;
	private final String url;
}
