package unnamed;

import javax.microedition.lcdui.Graphics;

public class MathUtil
{
	public static boolean musicOn = false;
	/**
	 * The music file queued to play; the game plays it while musicOn holds, then clears it.
	 */
	public static String musicFile;
	/**
	 * The app properties named in Game.PROPERTY_NAMES, in that order.
	 */
	public static String[] appProperties = new String[Game.PROPERTY_NAMES.length];

	// Fills a rectangle in the current colour at the given alpha (0..255)
	public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int alpha)
	{
		int[] row = new int[w];
		int argb = (alpha << 24) | (g.getColor() & 0xFFFFFF);
		for (int i = 0; i < w; i++) {
			row[i] = argb;
		}
		for (int j = 0; j < h; j++) {
			g.drawRGB(row, 0, w, x, y + j, w, 1, true);
		}
	}
}
