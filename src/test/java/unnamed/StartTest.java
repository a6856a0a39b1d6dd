/*
 * Checks that the game starts on front-end scene 7 with a 240-wide screen and paints a white pixel
 * near the top-left corner.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class StartTest
{
	@Test
	public void startsOnTheSplashAndPaintsIt() throws Exception
	{
		// The suite's own game, whatever other tests ran before
		Game game = Play.suite != null ? Play.suite : Game.current;
		assertEquals(240, game.getWidth());
		assertEquals(7, game.frontEnd.scene);
		Image screen = Image.createImage(240, 320);
		game.paint(screen.getGraphics());
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, 5, 5, 1, 1);
		// Masking drops the alpha byte that getRGB returns.
		assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
	}
}
