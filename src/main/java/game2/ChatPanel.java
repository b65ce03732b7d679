/*
 * Single shared chat entry box drawn as a framed panel with a title of "Chat " plus the channel
 * name. Opening sets the channel and shows it unless another dialog is active; the send button
 * (command 8000) hands the text to the ChatListener, and the close button (command 8001) deletes
 * characters and closes when the text becomes empty.
 */
package game2;

import game2.nhquyet.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class ChatPanel implements EventHandler {
	private static ChatPanel instance;
	public boolean visible = false;
	public ChatListener listener;
	public SelectionMenu panel;
	public String channelName;
	private long lastSendTime = 0L;
	public MenuItem sendButton = new MenuItem(Resources.sendLabel, this, 8000, 1, GameCanvas.screenHeight - Screen.buttonHeight + 1);
	public MenuItem closeButton = new MenuItem(Resources.backLabel, this, 8001, GameCanvas.screenWidth - 53, GameCanvas.screenHeight - Screen.buttonHeight + 1);
	public MenuItem menuButton;

	static {
		Static.regClass(18);
		cinitclone();
	}

	public static ChatPanel getInstance() {
		if (instance == null) {
			return instance = new ChatPanel();
		}
		return instance;
	}

	/**
	 * The text field is limited to 40 characters and sits 16 pixels in from each side.
	 */
	protected ChatPanel() {
		this.menuButton = null;

		panel = new SelectionMenu();
		panel.title = "chat";
		panel.x = 16;
		panel.width = GameCanvas.screenWidth - 32;
		panel.height = (Screen.lineHeight + 2);
		panel.focused = true;
		panel.setMaxLength(40);
	}

	/**
	 * chatId is passed to the field as a key press, so the panel opens only if that key left some
	 * text and no dialog is showing.
	 */
	public final void  openChat(int chatId, ChatListener listener, String chatName) {
		closeButton.text = Resources.deleteLabel;
		this.channelName = chatName;

		panel.handleKey(chatId);
		if ((!panel.getText().equals("")) && (GameCanvas.currentDialog == null)) {
			this.listener = listener;
			this.visible = true;
		}
	}

	public final void  openChatWithName(String chatName) {
		closeButton.text = Resources.deleteLabel;
		this.channelName = chatName;

		if (GameCanvas.currentDialog == null) {
			this.visible = true;
			if (GameCanvas.touchScreen)
				panel.openTextBox();
		}
	}

	public final void  paint(Graphics g) {
		if (this.visible) {
			// The frame extends 14 pixels left and right and 18 above the field so the title fits
			// at y − 13.
			Background.drawPanel(panel.x - 14, panel.y - 18, panel.width + 28, panel.height + 26, g);
			Drawing.titleFont.drawString(g, new StringBuffer("Chat ").append(this.channelName).toString(), panel.x, panel.y - 13, 0);
			panel.paint(g);
		}
	}

	public final void  handleAction(int command, Object payload) {
		switch (command) {
		case 8000:
			if (listener != null) {
				long currentTime = System.currentTimeMillis();
				// ignore sends less than a second apart
				if (currentTime - lastSendTime < 1000L) {
					return;
				}

				this.lastSendTime = currentTime;
				listener.sendChat(this.panel.getText(), this.channelName);

				this.panel.setText("");

				this.closeButton.text = Resources.deleteLabel;
			}

			break;
		case 8001:
			// Each press removes one character; reaching an empty field hides the panel and tells
			// the listener.
			this.panel.deleteChar();

			if (this.panel.getText().equals("")) {
				this.visible = false;
				listener.closeChat();
			}
		}
	}

	public static void  _cinitclone() {
	}

	public static void  cinitclone() {
		NHQuyet.regClass(45);
		_cinitclone();
	}

	public static void  _clears() {
		instance = null;
	}

	public static void  clears() {
		instance = null;
	}
}
