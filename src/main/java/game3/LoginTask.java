/*
 * Runs the login sequence once: starts the game, sends the stored login data, connects to the
 * configured server, starts the session, then marks the state connected.
 */
package game3;

public final class LoginTask implements Runnable
{
	private MapManager owner;

	LoginTask(MapManager mapManager)
	{
		this.owner = mapManager;
	}

	@Override
	public final void run()
	{
		try
		{
			game3.nhquyet.main.GameMain.start();

			this.owner.sendLogin(MapManager.loginData);

			ActionSender.instance().login(ServerConfig.host, ServerConfig.port, "1.4.3");

			MapManager.startSession();

			// Reached only when every earlier step returned without throwing.
			ActionSender.instance().setState(LoginState.CONNECTED);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
