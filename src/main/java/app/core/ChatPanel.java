/*
 * Singleton chat-entry panel that wraps a one-line ChatScreen field with send and close buttons.
 * open passes a first key to the field and shows the panel only if that leaves text and no dialog
 * is up; openTitle shows it at once and, in touch mode, opens the text box. Both buttons call back
 * into handleAction with codes 8000 (send to the listener, at most once per second) and 8001
 * (delete one character, hiding the panel when the field empties). paint draws frame, title and
 * field only while visible.
 */
package app.core;

import e.nhquyet.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class ChatPanel implements ActionHandler {
	/**
	 * Built lazily by getInstance; clears and _clears drop it so the next call builds a fresh
	 * panel.
	 */
	private static ChatPanel instance;
	public ChatScreen chat;
	public boolean visible = false;
	
	public ChatListener listener;
	private long lastSendTime = 0;
	/**
	 * Code 8000 is the send branch of handleAction; placed at the left, one pixel below the top of
	 * the menu bar.
	 */
	public MenuItem sendButton = new MenuItem(EffectAnim.sendLabel, this, 8000, 1,
	        GameCanvas.screenHeight - Config.menuHeight + 1);
	/**
	 * Code 8001 is the delete branch; x of screenWidth - 53 puts it at the right edge.
	 */
	public MenuItem closeButton = new MenuItem(EffectAnim.closeLabel, this, 8001,
	        GameCanvas.screenWidth - 53, GameCanvas.screenHeight - Config.menuHeight + 1);
	public MenuItem extraButton = null;
	
	public String title;

	public static ChatPanel getInstance() {
		if (instance == null) {
			instance = new ChatPanel();
		}
		return instance;
	}

	/**
	 * Field is inset 16 pixels on each side (width = screenWidth - 32), one text line plus 2
	 * pixels high, focused, and capped at 40 characters.
	 */
	protected ChatPanel() {
		chat = new ChatScreen();
		chat.name = "chat";
		chat.x = 16;
		chat.width = GameCanvas.screenWidth - 32;
		chat.height = Config.textHeight + 2;
		chat.focused = true;
		chat.setMaxLength(40);
	}

	public final void open(int keyCode, ChatListener listener, String title) {
		closeButton.text = EffectAnim.deleteLabel;
		this.title = title;
		// The key reaches the field before the checks, and the listener is stored only when the
		// panel actually opens.
		chat.handleKey(keyCode);
		if (chat.getText().equals("")) {
			return;
		}
		if (GameCanvas.currentDialog != null) {
			return;
		}
		this.listener = listener;
		visible = true;
	}

	public final void openTitle(String title) {
		closeButton.text = EffectAnim.deleteLabel;
		this.title = title;
		if (GameCanvas.currentDialog != null) {
			return;
		}
		visible = true;
		if (!GameCanvas.touchMode) {
			return;
		}
		chat.openTextBox();
	}

	public final void paint(Graphics g) {
		if (!visible) {
			return;
		}
		// Frame reaches 14 pixels past the field on each side and 18 above it, so the title at
		// chat.y - 13 falls inside.
		Painter2.paintFrame(chat.x - 14, chat.y - 18, chat.width + 28, chat.height + 26, g);
		
		Assets.titleFont.drawString(g, "Chat " + title, chat.x, chat.y - 13, 0);
		
		chat.paint(g);
	}

	public final void handleAction(int action, Object data) {
		switch (action) {
			case 8000 :
				if (listener != null) {
					long now = System.currentTimeMillis();
					// A send within 1000 ms of the last one is dropped and the text kept; e.g.
					// last at 5000, now 5600, nothing is sent.
					if (now - lastSendTime < 1000) {
						return;
					}
					lastSendTime = now;
					
					listener.sendChat(chat.getText(), title);
					chat.setText("");
					closeButton.text = EffectAnim.deleteLabel;
				}
				break;
			case 8001 :
				chat.backspace();
				if (chat.getText().equals("")) {
					visible = false;
					listener.onChatClosed();
				}
				break;
		}
	}
	
	public static void cinitclone() {
		NHQuyet.regClass(45);
		_cinitclone();
	}
	
	public static void _cinitclone() {
	}
	
	public static void _clears() {
		instance = null;
	}
	
	public static void clears() {
		instance = null;
	}
	
	static {
		Static.regClass(18);
		cinitclone();
	}
}
