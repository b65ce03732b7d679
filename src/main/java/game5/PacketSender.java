package game5;

public final class PacketSender implements Runnable {

	public PacketSender(MessageBox box) {
		owner = box;
		queue = new Loader();
	}

	public final void clearQueue() {
		queue.removeAllElements();
	}

	public final void enqueue(Packet packet) {
		queue.addElement(packet);
	}

	/**
	 * Queued packets are held until encryption is on, then sent oldest first. The queue is polled
	 * every 10 ms until disconnected or interrupted.
	 */
	public final void run() {
		try {
			do {
				// A closed session's sender ends here and sends none of its queue on the next one.
				if (!owner.connected || owner.outgoing != this) {
					break;
				}
				if (MessageBox.isEncrypted(owner)) {
					while (queue.size() > 0) {
						Packet packet = (Packet) queue.elementAt(0);
						queue.removeElementAt(0);
						MessageBox.sendPacket(owner, packet);
					}

				}
				Thread.sleep(10L);
			} while (true);
		} catch (InterruptedException e) {
		}
	}

	private MessageBox owner;
	private Loader queue;
}
