/*
 * Runs the login sequence step by step: it prepares the game, connects to the configured server,
 * logs in with stored credentials and a fixed client string, starts the session and sends the
 * login mode.
 */
package unnamed;

public final class StartupTask implements Runnable {
    private MapManager owner;

    StartupTask(MapManager owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            nhquyet.main.game.prepareLogin();
            owner.connect(MapManager.serverAddress);
            ActionSender.getInstance().login(ServerConfig.username, ServerConfig.password, "1.4.3");
            MapManager.startSession();
            ActionSender.getInstance().sendMode(LoginState.mode);
        } catch (Exception e) {
            // Any failure is printed and ends the sequence, so later steps are skipped.
            e.printStackTrace();
        }
    }
}
