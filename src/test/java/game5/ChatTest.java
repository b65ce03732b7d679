/*
 * Checks the chat screen and its text box in a world entered once as Mai. Typing opens the chat,
 * and a send clears the box; the echoed line then appears as the player's speech bubble. A second
 * send within a second is dropped, so its text stays in the box. On action 8001 a non-empty box is
 * only cleared, and only a second press on the empty box hides the chat and calls the sink's
 * onChatClosed. TextBoxListener copies text into the ChatBox only on OK, though cancel still marks
 * editing as done.
 */
package game5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import game5.nhquyet.main.GameCanvas;
import game5.nhquyet.main.Keys;
import javax.microedition.lcdui.TextBox;

public class ChatTest {

    @BeforeClass
    public static void enterTheWorld() throws Exception {
        Program.enterWorld("Mai");
    }

    @Test
    public void aSentLineComesBackAsABubbleAndASecondSendWithinASecondIsDropped() throws Exception {
        final ChatScreen chat = ChatScreen.getInstance();
        // Cleared first so that the wait below can only be met by the bubble from this send.
        Player.me().speechBubble = null;
        Keys.type("hi");
        assertTrue(chat.visible);
        chat.onAction(8000, null);
        assertEquals("", chat.chatBox.getText());
        StandIn.waitFor("the echo", new Callable<Boolean>() {
            public Boolean call() {
                return Player.me().speechBubble != null;
            }
        });
        chat.chatBox.setText("again");
        chat.onAction(8000, null);
        assertEquals("again", chat.chatBox.getText());
    }

    @Test
    public void closingAnEmptyChatTellsItsSink() throws Exception {
        ChatScreen chat = ChatScreen.getInstance();
        GameCanvas.openChat();
        // A one-element array lets the anonymous sink set a flag that the test can read
        // afterwards.
        final boolean[] told = new boolean[1];
        chat.target = new ChatSink() {
            public void sendChat(String text, String channel) {
            }

            public void onChatClosed() {
                told[0] = true;
            }
        };
        chat.chatBox.setText("xy");
        chat.onAction(8001, null);
        assertTrue("the first press deletes", chat.visible);
        assertFalse(told[0]);
        chat.onAction(8001, null);
        assertFalse(chat.visible);
        assertTrue(told[0]);
    }

    @Test
    public void theTextBoxCopiesItsTextOnlyOnOk() {
        ChatBox box = new ChatBox();
        TextBox text = new TextBox("chat", "typed", 40, TextField.ANY);
        TextBoxListener listener = new TextBoxListener(box, text);
        listener.commandAction(new Command(EffectImage.closeLabel, Command.CANCEL, 2), text);
        assertEquals("", box.getText());
        assertTrue(box.editingDone);
        listener.commandAction(new Command(EffectImage.acceptLabel, Command.OK, 1), text);
        assertEquals("typed", box.getText());
    }
}
