/*
 * Callback through which a button reports its command number and parameter to whoever listens.
 */
package game5;

/**
 * Told when a button fires: its command and parameter.
 */
public interface ActionHandler {

    void onAction(int action, Object param);
}
