/*
 * Holds packets to send and writes them out in order on a sending thread once the owner's key is
 * ready. Until then, enqueued packets wait. The loop polls every 10 ms while the owner is
 * connected and stops quietly when interrupted.
 */
package unnamed;

public final class OutgoingQueue implements Runnable {
    private ObjectList queue;
    private MapManager owner;

    public OutgoingQueue(MapManager owner) {
        this.owner = owner;
        queue = new ObjectList();
    }

    /**
     * Drops every packet not yet sent.
     */
    public final void clearQueue() {
        queue.removeAllElements();
    }

    public final void enqueue(Packet packet) {
        queue.addElement(packet);
    }

    public final void run() {
        try {
            while (owner.connected) {
                if (MapManager.isKeyReady(owner)) {
                    // Drains the whole queue before sleeping, taking from the front so packets
                    // leave in the order they were enqueued.
                    while (queue.size() > 0) {
                        Packet packet = (Packet) queue.elementAt(0);
                        queue.removeElementAt(0);
                        MapManager.sendPacket(owner, packet);
                    }
                }
                Thread.sleep(10L);
            }
        } catch (InterruptedException e) {
        }
    }
}
