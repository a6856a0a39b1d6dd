package core.engine;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map of the current map id and section, in 16-pixel tiles, with its camera. Each map is a
 * text file of numbers, /map/m{map}_{section}.txt: width and height in tiles, the tiles row by
 * row, then the spawn points (count, then x y in pixels), the exits (count, then column, row,
 * width and height in tiles, destination map and spawn point; the exit index is the order) and
 * the objects (count, then x y pose). A section with no file of its own uses section 0.
 */
public class GameMap
{
	public static int width;
	public static int height;
	public static byte[] tiles;
	public static int[] spawns;
	public static int[] exits;
	public static int[] objects;
	public static int viewWidth = 240;
	public static int viewHeight = 320;
	static int camX;
	static int camY;
	static Image tileImage;

	public static void load(int map, int section) throws java.io.IOException
	{
		int[] n = readNumbers("/map/m" + map + "_" + section + ".txt");
		if (n == null) {
			n = readNumbers("/map/m" + map + "_0.txt");
		}
		width = n[0];
		height = n[1];
		tiles = new byte[width * height];
		int p = 2;
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = (byte) n[p++];
		}
		spawns = new int[n[p] * 2];
		System.arraycopy(n, p + 1, spawns, 0, spawns.length);
		p += 1 + spawns.length;
		exits = new int[n[p] * 6];
		System.arraycopy(n, p + 1, exits, 0, exits.length);
		p += 1 + exits.length;
		objects = new int[n[p] * 3];
		System.arraycopy(n, p + 1, objects, 0, objects.length);
		camX = 0;
		camY = 0;
		if (tileImage == null) {
			tileImage = Image.createImage("/map/tiles.png");
		}
	}

	/**
	 * Reads a resource of whole numbers parted by white space; null when there is none.
	 */
	public static int[] readNumbers(String path) throws java.io.IOException
	{
		InputStream is = GameMap.class.getResourceAsStream(path);
		if (is == null) {
			return null;
		}
		int[] n = new int[64];
		int count = 0;
		int value = 0;
		boolean inNumber = false;
		boolean negative = false;
		for (int c = is.read(); ; c = is.read())
		{
			if (c == '-') {
				negative = true;
			} else if (c >= '0' && c <= '9') {
				value = value * 10 + c - '0';
				inNumber = true;
			} else if (inNumber) {
				if (count == n.length) {
					int[] grown = new int[count * 2];
					System.arraycopy(n, 0, grown, 0, count);
					n = grown;
				}
				n[count++] = negative ? -value : value;
				value = 0;
				inNumber = false;
				negative = false;
			}
			if (c == -1) {
				break;
			}
		}
		is.close();
		int[] result = new int[count];
		System.arraycopy(n, 0, result, 0, count);
		return result;
	}

	// 0 free, 1 solid, 3 solid on some maps, 4 ladder; outside the map is solid
	public static int tileAt(int x, int y)
	{
		int col = columnOf(x);
		int row = rowOf(y);
		if (col < 0 || row < 0 || col >= width || row >= height) {
			return 1;
		}
		return tiles[row * width + col];
	}

	public static int columnOf(int x)
	{
		return x >> 4;
	}

	public static int rowOf(int y)
	{
		return y >> 4;
	}

	public static int rowTop(int row)
	{
		return row << 4;
	}

	public static int tileLeftX(int col)
	{
		return col << 4;
	}

	public static int cameraX()
	{
		return camX;
	}

	public static int cameraY()
	{
		return camY;
	}

	public static void setCameraX(int d)
	{
		camX += d;
	}

	public static void setCameraY(int d)
	{
		camY += d;
	}

	// Keeps the view on the map
	public static void clampCamera()
	{
		camX = Math.max(0, Math.min(camX, width * 16 - viewWidth));
		camY = Math.max(0, Math.min(camY, height * 16 - viewHeight));
	}

	// Centres the view on a point, then keeps it on the map
	public static void centerOn(int x, int y)
	{
		camX = x - viewWidth / 2;
		camY = y - viewHeight / 2;
		clampCamera();
	}

	// {destination map, spawn point, exit index} of the exit at a point, or {-1, 0, 0}
	public static short[] warpAt(int x, int y)
	{
		int col = columnOf(x);
		int row = rowOf(y);
		for (int i = 0; i < exits.length; i += 6) {
			if (col >= exits[i] && col < exits[i] + exits[i + 2] && row >= exits[i + 1] && row < exits[i + 1] + exits[i + 3]) {
				return new short[] {(short) exits[i + 4], (short) exits[i + 5], (short) (i / 6)};
			}
		}
		return new short[] {-1, 0, 0};
	}

	public static void paint(Graphics g)
	{
		for (int row = camY >> 4; row <= (camY + viewHeight) >> 4 && row < height; row++) {
			for (int col = camX >> 4; col <= (camX + viewWidth) >> 4 && col < width; col++) {
				int x = (col << 4) - camX;
				int y = (row << 4) - camY;
				g.setClip(x, y, 16, 16);
				g.drawImage(tileImage, x - tiles[row * width + col] * 16, y, 0);
			}
		}
		g.setClip(0, 0, viewWidth, viewHeight);
	}
}
