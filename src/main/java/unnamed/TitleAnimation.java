package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The title drops in from above the screen over 20 frames and stays.
 */
public class TitleAnimation
{
	Image title;
	int step = 0;

	public TitleAnimation(Image title)
	{
		this.title = title;
	}

	// Draws the title; true once it has come to rest
	public boolean play(Graphics g)
	{
		if (step < 20) {
			step++;
		}
		g.drawImage(title, Game.screenWidth / 2, (40 + title.getHeight()) * step / 20 - title.getHeight(), Graphics.TOP | Graphics.HCENTER);
		return step == 20;
	}
}
