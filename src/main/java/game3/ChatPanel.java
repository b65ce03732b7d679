/*
 * Singleton chat-entry popup: a ChatScreen text box with a send button and a clear/close button.
 * open feeds a first key into the box and shows the panel only if that produced text and no dialog
 * is open; openWith shows it directly, switching to native input when enabled. onAction routes the
 * two buttons: send passes the text to the target listener, and clear deletes characters and hides
 * the panel once the box is empty.
 */
package game3;

import game3.nhquyet.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class ChatPanel implements ActionHandler {
	private static ChatPanel instance;
	public ChatScreen chatBox;
	public boolean visible;
	public ChatListener target;
	/**
	 * Time of the last accepted send, used for the one-second throttle.
	 */
	private long lastSend;
	public MenuItem sendButton;
	public MenuItem closeButton;
	public MenuItem extraButton;
	public String chatName;

	static {
		Static.regClass(18);
		cinitclone();
	}

	public static ChatPanel getInstance() {
		if (ChatPanel.instance == null) {
			// Created lazily on first call; clears() drops it, so the next call builds a new
			// panel.
			return ChatPanel.instance = new ChatPanel();
		}
		return ChatPanel.instance;
	}

	protected ChatPanel() {
		this.visible = false;
		this.lastSend = 0L;
		// Both buttons sit on the bottom edge, send at x 1 and close at screenWidth - 53; their
		// commands 8000 and 8001 come back to this panel through onAction.
		this.sendButton = new MenuItem(EffectCache.sendLabel, this, 8000, 1, GameCanvas.screenHeight - Config.buttonHeight + 1);
		this.closeButton = new MenuItem(EffectCache.closeLabel, this, 8001, GameCanvas.screenWidth - 53, GameCanvas.screenHeight - Config.buttonHeight + 1);
		this.extraButton = null;
		this.chatBox = new ChatScreen();
		this.chatBox.name = "chat";
		this.chatBox.x = 16;
		this.chatBox.width = GameCanvas.screenWidth - 32;
		this.chatBox.height = Config.lineHeight + 2;
		this.chatBox.focused = true;
		// The box accepts at most 40 characters.
		this.chatBox.setMaxLength(40);
	}

	/**
	 * If the key adds no character, the text stays empty and the panel stays hidden; the target is
	 * replaced only when the panel opens.
	 */
	public final void open(final int i, final ChatListener target, final String chatName) {
		this.closeButton.text = EffectCache.clearLabel;
		this.chatName = chatName;
		this.chatBox.handleKey(i);
		if (!this.chatBox.getText().equals("") && GameCanvas.currentDialog == null) {
			this.target = target;
			this.visible = true;
		}
	}

	/**
	 * Leaves target as it was, so sends go to whichever listener open last set.
	 */
	public final void openWith(final String chatName) {
		this.closeButton.text = EffectCache.clearLabel;
		this.chatName = chatName;
		if (GameCanvas.currentDialog == null) {
			this.visible = true;
			if (GameCanvas.nativeInput) {
				this.chatBox.openNativeInput();
			}
		}
	}

	public final void paint(final Graphics graphics) {
		if (this.visible) {
			// The frame surrounds the box with 14 px on each side, 18 px above and 8 px below.
			Painter2.paintFrame(this.chatBox.x - 14, this.chatBox.y - 18, this.chatBox.width + 28, this.chatBox.height + 26, graphics);
			FontHolder.titleFont.drawString(graphics, new StringBuffer().append("Chat ").append(this.chatName).toString(), this.chatBox.x, this.chatBox.y - 13, 0);
			this.chatBox.paint(graphics);
		}
	}

	@Override
	public final void onAction(final int n, final Object o) {
		switch (n) {
		case 8000: {
			if (this.target != null) {
				final long currentTimeMillis = System.currentTimeMillis();
				// ignore sends less than a second apart
				if (currentTimeMillis - this.lastSend < 1000L) {
					return;
				}
				this.lastSend = currentTimeMillis;
				// The text is sent with this panel's chat name, then the box is emptied.
				this.target.sendChat(this.chatBox.getText(), this.chatName);
				this.chatBox.setText("");
				this.closeButton.text = EffectCache.clearLabel;
				break;
			}
			break;
		}
		case 8001: {
			// The close button acts as backspace: with text "ab", the first press leaves "a", and
			// the second leaves "" and closes the panel, notifying the target.
			this.chatBox.deleteLast();
			if (this.chatBox.getText().equals("")) {
				this.visible = false;
				if (this.target != null) {
					this.target.onChatClosed();
				}
				break;
			}
			break;
		}
	}
	}

	public static void _cinitclone() {
	}

	public static void cinitclone() {
		NHQuyet.regClass(45);
		_cinitclone();
	}

	public static void _clears() {
		ChatPanel.instance = null;
	}

    public static void clears() {
        ChatPanel.instance = null;
    }
}
