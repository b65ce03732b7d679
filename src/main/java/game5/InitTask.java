package game5;

import game5.nhquyet.main.GameCanvas;

public final class InitTask implements Runnable {

	InitTask(MessageBox box) {
		owner = box;
	}

	/**
	 * Steps run in order, and any exception skips the rest, including the switch to
	 * login, and has its stack trace printed.
	 */
	public final void run() {
		try {
			GameCanvas.init();
			owner.load(MessageBox.loaderPath);
			ActionSender.getInstance().connect(Config.host, Config.port, "1.4.3");
			MessageBox.openSession();
			ActionSender.getInstance().setState(Connection.STATE_LOGIN);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private MessageBox owner;
}
