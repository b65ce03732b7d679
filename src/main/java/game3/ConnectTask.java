/*
 * Connects MapManager's socket on a worker thread, opens its streams, starts the reader and writer
 * threads, and reports the outcome to the handler.
 */
package game3;

import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

public final class ConnectTask implements Runnable
{
	final MapManager owner;
	private final String url;

	ConnectTask(MapManager mapManager, String s)
	{
		this.owner = mapManager;
		this.url = s;
	}

	@Override
	public final void run()
	{
		// A TimeoutWatcher thread built around this task is stored on the owner and started before
		// the blocking Connector.open call.
		MapManager.setConnectThread(this.owner, new Thread(new TimeoutWatcher(this)));

		MapManager.connectThread(this.owner).start();

		Thread.currentThread().setPriority(1);
		this.owner.connecting = true;
		// running must be true before the reader and writer start, because both of them loop only
		// while it holds.
		this.owner.running = true;

		try
		{
			this.owner.connection = (SocketConnection)Connector.open(this.url);
			this.owner.output = ((OutputConnection)this.owner.connection).openDataOutputStream();
			this.owner.input = ((InputConnection)this.owner.connection).openDataInputStream();
			MapManager.setReaderThread(this.owner, new Thread(MapManager.newReader(this.owner)));

			MapManager.setWriterThread(this.owner, new Thread(MapManager.newWriter(this.owner)));

			MapManager.writerThread(this.owner).start();
			MapManager.readerThread(this.owner).start();

			MapManager.setStartTime(this.owner, System.currentTimeMillis());

			// This packet goes straight to sendPacket rather than into the writer's queue, which
			// is drained only once encryption is on; the reader treats an incoming -27 as the key
			// packet.
			MapManager.sendPacket(this.owner, new Packet((byte)-27));

			this.owner.connecting = false;
			this.owner.handler.onConnectOK();
		}
		catch (Exception e)
		{
			if (this.owner.handler != null)
			{
				this.owner.disconnect();
				this.owner.handler.onConnectionFail();
			}
		}
	}
}
