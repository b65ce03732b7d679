/*
 * A single chat input panel, shared by all callers. A caller opens it with a handler and a title;
 * the panel draws a framed 40-character text box with a title line. Its two buttons call back into
 * onButton. The send button passes the text to the handler at most once per second. The close
 * button deletes one character at a time and hides the panel once the text is empty.
 */
package game.core;

import c.nhquyet.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class ChatPanel implements ButtonListener {
   private static ChatPanel instance = null;
   public Panel chatBox;
   public boolean visible = false;
   public ChatHandler chatHandler;
   private long lastSendTime = 0L;
   public MenuItem sendButton;
   public MenuItem closeButton;
   public MenuItem extraButton;
   public String chatTitle;

   static {
      Static.regClass(18);
      cinitclone();
   }

   public static ChatPanel getInstance() {
      if (instance == null) {
         // The instance is built lazily on first call and reused afterwards.
         return instance = new ChatPanel();
      } else {
         return instance;
      }
   }

   protected ChatPanel() {
      // Command ids 8000 and 8001 come back to onButton through MenuItem.execute, because this
      // panel is their listener. Both buttons sit on the bottom row, one at the left edge and one
      // 53 px from the right.
      this.sendButton = new MenuItem(EffectAnim.chatSendLabel, this, 8000, 1, GameCanvas.screenHeight - BaseScreen.defaultAnchorY + 1);
      this.closeButton = new MenuItem(EffectAnim.closeLabel, this, 8001, GameCanvas.screenWidth - 53, GameCanvas.screenHeight - BaseScreen.defaultAnchorY + 1);
      this.extraButton = null;
      this.chatBox = new Panel();
      this.chatBox.label = "chat";
      // A box at x 16 and width screenWidth - 32 leaves a 16 px margin on each side.
      this.chatBox.x = 16;
      this.chatBox.width = GameCanvas.screenWidth - 32;
      this.chatBox.height = BaseScreen.lineHeight + 2;
      this.chatBox.autoClose = true;
      this.chatBox.setMaxLength(40);
   }

   public final void open(int keyCode, ChatHandler handler, String title) {
      this.closeButton.text = EffectAnim.defaultLabel;
      this.chatTitle = title;
      // The key is fed to the box first, and the panel is shown only if that key produced text and
      // no overlay is up. A key that types nothing leaves the panel hidden.
      this.chatBox.handleKey(keyCode);
      if (!this.chatBox.getText().equals("") && GameCanvas.overlay == null) {
         this.chatHandler = handler;
         this.visible = true;
      }
   }

   public final void openByName(String title) {
      this.closeButton.text = EffectAnim.defaultLabel;
      this.chatTitle = title;
      // Unlike open, this shows the panel with no key, and only shows the box when chat is
      // enabled.
      if (GameCanvas.overlay == null) {
         this.visible = true;
         if (GameCanvas.chatOpen) {
            this.chatBox.show();
         }
      }
   }

   public final void drawPanel(Graphics g) {
      if (this.visible) {
         // The frame extends 14 px past the box on each side, so a box at x 16 gives a frame at x
         // 2 that is screenWidth - 4 wide.
         Background.drawFrame(this.chatBox.x - 14, this.chatBox.y - 18, this.chatBox.width + 28, this.chatBox.height + 26, g);
         FontRenderer.title.drawText(g, new StringBuffer("Chat ").append(this.chatTitle).toString(), this.chatBox.x, this.chatBox.y - 13, 0);
         this.chatBox.draw(g);
      }
   }

   public final void onButton(int command, Object data) {
      switch(command) {
      case 8000:
         if (this.chatHandler != null) {
            long now;
            // ignore sends less than a second apart
            if ((now = System.currentTimeMillis()) - this.lastSendTime < 1000L) {
               return;
            }

            // The timestamp moves only on an accepted send, so repeated presses within the second
            // do not extend the wait.
            this.lastSendTime = now;
            this.chatHandler.send(this.chatBox.getText(), this.chatTitle);
            this.chatBox.setText("");
            this.closeButton.text = EffectAnim.defaultLabel;
         }
         break;
      case 8001:
         // The close button deletes one character per press. The panel closes, and the handler is
         // told, only when the box becomes empty.
         this.chatBox.backspace();
         if (this.chatBox.getText().equals("")) {
            this.visible = false;
            if (this.chatHandler != null) {
               this.chatHandler.close();
            }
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
      instance = null;
   }

   public static void clears() {
      instance = null;
   }
}
