/*
 * Queues outgoing packets and, on its own thread, sends them oldest first through
 * MapManager.sendPacket every 10 ms while the owner is running.
 */
package game3;

public final class MessageWriter implements Runnable
{
	private TargetList queue;
	private MapManager owner;

	public MessageWriter(MapManager mapManager)
	{
		this.owner = mapManager;
		this.queue = new TargetList();
	}

	public final void clearQueue()
	{
		this.queue.removeAllElements();
	}

	public final void enqueue(Packet closePacket)
	{
		this.queue.addElement(closePacket);
	}

	@Override
	public final void run()
	{
		try
		{
			while (this.owner.running)
			{
				// Until isEncrypted is true, packets only pile up in the queue; an interrupt ends
				// the loop silently.
				if (MapManager.isEncrypted(this.owner))
				{
					while (this.queue.size() > 0)
					{
						Packet packet = (Packet)this.queue.elementAt(0);
						this.queue.removeElementAt(0);

						MapManager.sendPacket(this.owner, packet);
					}
				}

				Thread.sleep(10L);
			}
		}
		catch (InterruptedException e)
		{
		}
	}
}
