/*
 * Single shared chat input overlay: a ChatBox plus send and close buttons that route their
 * commands back to this object's onAction. open starts it from a typed key and show starts it with
 * no key; either leaves it hidden while GameCanvas has a dialog. Sending passes the text and
 * channel to the current ChatSink, and emptying the box with the close button hides the overlay
 * and tells the sink.
 */
package game5;

import javax.microedition.lcdui.Graphics;

import game5.nhquyet.main.GameCanvas;

public final class ChatScreen implements ActionHandler {

    static {
        Static.regClass(18);
        cinitclone();
    }

    private static ChatScreen instance;
    public ChatBox chatBox;
    public boolean visible = false;
    public ChatSink target;
    private long lastSend = 0L;
    /**
     * Both buttons sit one pixel below the top of the bottom button row; onAction treats command
     * 8000 as send and 8001 as close.
     */
    public MenuItem sendButton = new MenuItem(EffectImage.sendLabel, this, 8000, 1, GameCanvas.screenHeight - Globals.buttonHeight + 1);
    public MenuItem closeButton = new MenuItem(EffectImage.closeLabel, this, 8001, GameCanvas.screenWidth - 53, GameCanvas.screenHeight - Globals.buttonHeight + 1);
    public MenuItem extraButton = null;
    public String channel;

    public static ChatScreen getInstance() {
        if (instance == null) {
            return instance = new ChatScreen();
        }
        return instance;
    }

    protected ChatScreen() {
        this.chatBox = new ChatBox();
        this.chatBox.name = "chat";
        this.chatBox.x = 16;
        this.chatBox.width = GameCanvas.screenWidth - 32;
        this.chatBox.height = Globals.lineHeight + 2;
        this.chatBox.focused = true;
        this.chatBox.setMaxLength(40);
    }

    /**
     * The key is fed into the box first; only if that leaves text does the overlay open and take
     * the sink, so a key that adds nothing keeps it closed.
     */
    public final void open(int keyCode, ChatSink sink, String channel) {
        this.closeButton.text = EffectImage.deleteLabel;
        this.channel = channel;
        this.chatBox.handleKey(keyCode);
        if (!this.chatBox.getText().equals("")) {
            if (GameCanvas.dialog == null) {
                this.target = sink;
                this.visible = true;
            }
        }
    }

    public final void show(String channel) {
        this.closeButton.text = EffectImage.deleteLabel;
        this.channel = channel;
        if (GameCanvas.dialog == null) {
            this.visible = true;
            // On touch screens show also opens the box's input editor straight away; open never
            // does.
            if (GameCanvas.touchScreen) {
                this.chatBox.openInput();
            }
        }
    }

    public final void render(Graphics g) {
        if (this.visible) {
            Drawing.drawFrame(this.chatBox.x - 14, this.chatBox.y - 18, this.chatBox.width + 28, this.chatBox.height + 26, g);
            Fonts.titleFont.drawString(g, new StringBuffer("Chat ").append(this.channel).toString(), this.chatBox.x, this.chatBox.y - 13, 0);
            this.chatBox.paint(g);
        }
    }

    public final void onAction(int action, Object param) {
        switch (action) {
            case 8000:
                if (this.target != null) {
                    long now;
                    // Sends at most once per second: after a send at 5000 ms, a press at 5600 ms
                    // gives 600 < 1000 and returns with the text kept.
                    if ((now = System.currentTimeMillis()) - this.lastSend < 1000L) {
                        return;
                    }

                    this.lastSend = now;
                    this.target.sendChat(this.chatBox.getText(), this.channel);
                    this.chatBox.setText("");
                    this.closeButton.text = EffectImage.deleteLabel;
                }
                break;
            case 8001:
                // Each press calls backspace, and once that leaves the box empty the overlay hides
                // and the sink's onChatClosed runs.
                this.chatBox.backspace();

                if (this.chatBox.getText().equals("")) {
                    this.visible = false;
                    if (this.target != null) {
                        this.target.onChatClosed();
                    }
                }
            default:
                break;
        }
    }

    public static void _cinitclone() {
    }

    public static void cinitclone() {
        NHQuyet.regClass(45);
        _cinitclone();
    }

    public static void _clears() {
        instance = null;
    }

    public static void clears() {
        instance = null;
    }
}
