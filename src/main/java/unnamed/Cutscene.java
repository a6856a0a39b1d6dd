package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.engine.GameMap;

/**
 * A sequence of frame images; its data file gives, for each cutscene frame in turn, the image
 * shown.
 */
public class Cutscene
{
	Image[] images;
	int[] data;
	int frame = 0;

	public void loadFrames(String prefix, int count) throws java.io.IOException
	{
		images = new Image[count];
		for (int i = 0; i < count; i++) {
			images[i] = Image.createImage(prefix + i + ".png");
		}
	}

	public void loadData(String path) throws java.io.IOException
	{
		data = GameMap.readNumbers(path);
	}

	public void prepare()
	{
		frame = 0;
	}

	public void draw(Graphics g, int cx, int cy)
	{
		g.drawImage(images[data[frame]], cx, cy, Graphics.VCENTER | Graphics.HCENTER);
	}

	// Moves to the next frame; true when the cutscene is over
	public boolean advance()
	{
		frame++;
		return frame >= data.length;
	}

	public void release()
	{
		images = null;
	}
}
