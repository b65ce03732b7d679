/*
 * GameData implements it: lines become map chat, and closing clears its soft commands.
 */
package game5;

/**
 * Where the chat box sends its lines, and who it tells when it closes.
 */
public interface ChatSink {

    void sendChat(String text, String channel);

    void onChatClosed();
}
