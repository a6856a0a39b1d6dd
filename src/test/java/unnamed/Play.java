package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Drives a fresh Game by hand: frames painted one at a time, keys pressed and released.
 */
class Play
{
	static Image screen = Image.createImage(240, 320);
	static int quits;
	/**
	 * The game the suite started with.
	 */
	static Game suite;

	// A new Game on the running suite's MIDlet, with the statics as at start
	static Game newGame() throws Exception
	{
		if (suite == null) {
			suite = Game.current;
		}
		Game.current.running = false;
		Game.runState = 0;
		Game.stopped = false;
		Game.extendedMenu = false;
		Game.customPublisher = false;
		GameScreen.continueRequested = false;
		SplashScreen.confirmState = 0;
		MathUtil.musicOn = false;
		MathUtil.musicFile = null;
		Settings.mode = 0;
		for (int i = 0; i < Settings.flags.length; i++) {
			Settings.flags[i] = 0;
		}
		Player.skillPoints = Player.maxSkillPoints;
		Game game = new Game(Game.current.midlet);
		game.midlet = new GameMidlet() {
			public void quit()
			{
				quits++;
			}
		};
		return game;
	}

	static void frames(Game game, int n)
	{
		for (int i = 0; i < n; i++) {
			game.paint(screen.getGraphics());
		}
	}

	static void press(Game game, int key)
	{
		game.keyPressed(key);
		game.keyReleased(key);
	}

	// A game on the title menu, its intro done
	static Game onMenu(boolean extended) throws Exception
	{
		Game game = newGame();
		Game.extendedMenu = extended;
		game.loadMenuItems();
		game.frontEnd.scene = 0;
		frames(game, 21);
		return game;
	}

	// A new game in play on map 0 at spawn point 0
	static Game inPlay() throws Exception
	{
		Game game = onMenu(false);
		press(game, 53);
		return game;
	}

	// Holds a key for a number of frames
	static void hold(Game game, int key, int n)
	{
		game.keyPressed(key);
		frames(game, n);
		game.keyReleased(key);
	}
}
