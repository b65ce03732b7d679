/*
 * A single shared chat input panel built around a Menu text field, with a send button and a close
 * button that report back through onAction because the panel is their listener. open and
 * openWithTitle only show the panel when no dialog is active. Sending passes the text and title to
 * a ChatListener, at most once per second, and clears the field.
 */
package game;

import game.nhquyet.main.FrameCounter;

import javax.microedition.lcdui.Graphics;

public final class ChatPanel implements Listener {
  private static ChatPanel instance;
  public Menu chatList;
  public boolean visible = false;
  public ChatListener listener;
  private long lastSendTime = 0;
  /**
   * Placed at the bottom-left, one pixel lower than the bottom edge minus the button height.
   */
  public ActionButton sendButton =
      new ActionButton(
          EffectState.sendLabel, this, 8000, 1, FrameCounter.screenHeight - Config.buttonHeight + 1);
  /**
   * Placed 53 px from the right edge on the same row as the send button.
   */
  public ActionButton closeButton =
      new ActionButton(
          EffectState.closeLabel,
          this,
          8001,
          FrameCounter.screenWidth - 53,
          FrameCounter.screenHeight - Config.buttonHeight + 1);
  public ActionButton extraButton = null;
  public String title;

  static {
    Static.regClass(18);
    cinitclone();
  }

  /**
   * Created lazily; clears drops the instance so the next call builds a fresh panel.
   */
  public static ChatPanel getInstance() {
    if (instance == null) {
      return instance = new ChatPanel();
    }
    return instance;
  }

  protected ChatPanel() {
    this.chatList = new Menu();
    this.chatList.title = "chat";
    this.chatList.x = 16;
    this.chatList.width = FrameCounter.screenWidth - 32;
    this.chatList.height = Config.panelY + 2;
    this.chatList.active = true;
    this.chatList.setMaxLength(40);
  }

  /**
   * The panel opens only if the field holds text after setKey and no dialog is up. Otherwise it
   * stays hidden and the previous listener is kept.
   */
  public final void open(int key, ChatListener listener, String title) {
    this.closeButton.label = EffectState.defaultLabel;
    this.title = title;
    this.chatList.setKey(key);
    if (!this.chatList.getText().equals("") && FrameCounter.dialog == null) {
      this.listener = listener;
      this.visible = true;
    }
  }

  /**
   * Keeps whatever listener was set before, so sends go to the last listener given to open.
   */
  public final void openWithTitle(String title) {
    this.closeButton.label = EffectState.defaultLabel;
    this.title = title;
    if (FrameCounter.dialog == null) {
      this.visible = true;
      if (FrameCounter.chatAllowed) {
        this.chatList.open();
      }
    }
  }

  public final void draw(Graphics g) {
    if (this.visible) {
      // The frame extends 14 px left of the list, 18 px above it, 28 px wider and 26 px taller.
      Background.drawPanel(
          this.chatList.x - 14,
          this.chatList.y - 18,
          this.chatList.width + 28,
          this.chatList.height + 26,
          g);
      FontHolder.ImageDrawer.draw(
          g,
          new StringBuffer("Chat ").append(this.title).toString(),
          this.chatList.x,
          this.chatList.y - 13,
          0);
      this.chatList.draw(g);
    }
  }

  public final void onAction(int command, Object data) {
    switch (command) {
      case 8000:
        if (this.listener != null) {
          long now;
          // Rate limit: with sends at t=0 and t=600 ms, the second is dropped and its text stays
          // in the field.
          if (((now = System.currentTimeMillis()) - this.lastSendTime)
              < 1000L) {
            return;
          } else {
            this.lastSendTime = now;
          }
          this.listener.send(this.chatList.getText(), this.title);
          this.chatList.setText("");
          this.closeButton.label = EffectState.defaultLabel;
          return;
        }
        break;
      case 8001:
        // Close acts as a backspace; the panel hides and notifies onClose only once the field
        // becomes empty, for example when the last letter of "a" is removed.
        this.chatList.backspace();
        if (this.chatList.getText().equals("")) {
          this.visible = false;
          if (this.listener != null) {
            this.listener.onClose();
          }
        }
        break;
      default:
        break;
    }
  }

  public static void _cinitclone() {}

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
