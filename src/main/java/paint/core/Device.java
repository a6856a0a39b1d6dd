package paint.core;

import javax.microedition.lcdui.Image;

/**
 * The drawing device's saved settings: per channel a counter, a record and a level, and the
 * sprite sheets it holds.
 */
public class Device
{
	public boolean flash;
	public int lastSpan;
	public byte theme;
	int[] counters = new int[1];
	int[] records = new int[1];
	public int[] levels = new int[1];

	public int readCounter(int channel)
	{
		return counters[channel];
	}

	public int readRecord(int channel)
	{
		return records[channel];
	}

	public void configure(int channel, int counter, int record)
	{
		counters[channel] = counter;
		records[channel] = record;
	}

	public void setLevel(int channel, int level, int unused)
	{
		levels[channel] = level;
	}

	// The sprite sheets by number, /sprite/s{n}.png
	public static class SpriteLookup
	{
		public static Image[] sheets = new Image[2];

		public static void clear(int n)
		{
			sheets[n] = null;
		}

		public static void load(int n)
		{
			try {
				if (sheets[n] == null) {
					sheets[n] = Image.createImage("/sprite/s" + n + ".png");
				}
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}
	}
}
