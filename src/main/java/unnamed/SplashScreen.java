package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The studio splash. In state 0 it shows the logo and, past 15 ticks, asks whether to turn music
 * on; once answered (state 1) it holds the logo for pages times 10 ticks and is finished. Its
 * statics draw and key the link page and the exit prompt.
 */
public class SplashScreen
{
	/**
	 * 1 once the exit prompt is armed.
	 */
	static int confirmState = 0;
	boolean finished = false;
	int state = 0;
	int ticks = 0;
	int width;
	int height;
	int pages;
	boolean askMusic;
	Image logo;

	public SplashScreen(int width, int height, int pages, boolean askMusic, boolean showLogo)
	{
		this.width = width;
		this.height = height;
		this.pages = pages;
		this.askMusic = askMusic;
		if (showLogo) {
			try {
				logo = Image.createImage("/splash/logo.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void paint(Graphics g)
	{
		ticks++;
		if (logo != null) {
			g.drawImage(logo, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
		}
		if (state == 0 && ticks > 15) {
			if (askMusic) {
				g.setColor(0);
				g.drawString("是否开启音乐？", width / 2, height - 60, Graphics.TOP | Graphics.HCENTER);
				drawSoftKeys(g, "是", "否");
			} else {
				state = 1;
				ticks = 0;
			}
		} else if (state == 1 && ticks > pages * 10) {
			finished = true;
		}
	}

	// The music answer: true for yes; either answer moves the splash on
	public boolean confirmKey(int key, int yes, int no, int yes2, int yes3)
	{
		if (key == yes || key == yes2 || key == yes3 || key == no) {
			state = 1;
			ticks = 0;
		}
		return key == yes || key == yes2 || key == yes3;
	}

	public void dispose()
	{
		logo = null;
	}

	static void drawSoftKeys(Graphics g, String left, String right)
	{
		g.drawString(left, 5, Game.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(right, Game.screenWidth - 5, Game.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Keys on the link page and the armed exit prompt: confirm opens the link and answers 1,
	 * any other key answers 0.
	 */
	static int handleMenuKey(int key, int confirm, int back, int confirm2, int confirm3, MIDlet midlet)
	{
		if (key == confirm || key == confirm2 || key == confirm3) {
			try {
				midlet.platformRequest(MathUtil.appProperties[9]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 1;
		}
		return 0;
	}

	static void paintLinkPage(Graphics g)
	{
		g.setColor(0xFFFFFF);
		g.drawString("更多精彩游戏", Game.screenWidth / 2, Game.screenHeight / 2 - 30, Graphics.TOP | Graphics.HCENTER);
		g.drawString(MathUtil.appProperties[9], Game.screenWidth / 2, Game.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
		drawSoftKeys(g, "确定", "返回");
	}

	static void paintExitPrompt(Graphics g)
	{
		g.setColor(0xFFFFFF);
		if (confirmState == 0) {
			g.drawString("确定退出游戏吗？", Game.screenWidth / 2, Game.screenHeight / 2 - 10, Graphics.TOP | Graphics.HCENTER);
			drawSoftKeys(g, "是", "否");
		} else {
			g.drawString("访问更多精彩游戏？", Game.screenWidth / 2, Game.screenHeight / 2 - 10, Graphics.TOP | Graphics.HCENTER);
			drawSoftKeys(g, "确定", "退出");
		}
	}
}
