/*
 * Builds the Game on the first start only, shows it and starts its frame thread; a failed build
 * ends the app, and destroying it stops the loop and music.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
	Game game;

	protected void startApp()
	{
		// A resume after a pause finds the game already built and does nothing.
		if (game == null) {
			try {
				game = new Game(this);
			} catch (Exception e) {
				e.printStackTrace();
				notifyDestroyed();
				return;
			}
			Display.getDisplay(this).setCurrent(game);
			game.start();
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		if (game != null) {
			game.stop();
		}
	}

	public void quit()
	{
		destroyApp(true);
		notifyDestroyed();
	}
}
