package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

import core.engine.Entity;
import core.engine.GameMap;

/**
 * The game canvas and its frame loop. State 0 runs the front end (GameScreen), state 3 play.
 */
public class Game extends GameState implements Runnable
{
	/**
	 * The app properties read into MathUtil.appProperties, in this order.
	 */
	static final String[] PROPERTY_NAMES = {"Sms-Channel", "Sms-OpCode", "Publisher", "Service-Phone", "Sms-Items", "Sms-Prices", "Sms-Spend-Limit", "Sms-Align", "Service-Email", "More-Games-URL", "Show-Service-Phone", "Extended-Menu", "Custom-Publisher"};
	static int screenWidth = 240;
	static int screenHeight = 320;
	static int viewWidth = GameMap.viewWidth;
	static int viewHeight = GameMap.viewHeight;
	static Font font = Font.getDefaultFont();
	static boolean extendedMenu = false;
	static boolean customPublisher = false;
	static Game current;
	static byte runState = 0;
	static boolean stopped = false;

	GameMidlet midlet;
	GameScreen frontEnd;
	ScrollText scrollText = new ScrollText();
	Image menuBackground;
	Image menuFrameImage;
	Image buttonImage;
	Image softKeyImage;
	Image musicPromptImage;
	Image[] menuItemImages;
	Image[] iconImages = new Image[4];
	String[] helpTitles = {"操作说明", "角色技能", "武器升级", "宝石合成", "宝石镶嵌", "自动回血"};
	TitleAnimation titleAnimation;
	int frameDelay = 55;
	int currentLevel = 0;
	int stateCounter = 0;
	Player player;
	StoryState state = new StoryState();
	Sound sound = new Sound();
	/**
	 * The player's form 0-2 (3 after a bomb), which picks his poses and skills.
	 */
	int form = 0;
	Effects objects = new Effects();
	int mapId = 0;
	int section = 0;
	byte spawnPoint = 0;
	Transition transition = new Transition();
	Feedback feedback = new Feedback();
	/**
	 * The skill id on keys 1, 3, 7 and 9, -1 for none.
	 */
	int[] equippedItems = {0, 1, 2, 3};
	/**
	 * Per skill id 0..17, column 3 is its point cost.
	 */
	int[][] itemTable = new int[18][4];
	boolean lowFunds = false;
	boolean fireHeld = false;
	StateCodec codec = new StateCodec(this);
	SmsPaymentScreen payment = new SmsPaymentScreen();
	boolean running;

	public Game(GameMidlet midlet) throws java.io.IOException
	{
		current = this;
		this.midlet = midlet;
		setFullScreenMode(true);
		for (int i = 0; i < PROPERTY_NAMES.length; i++) {
			MathUtil.appProperties[i] = midlet.getAppProperty(PROPERTY_NAMES[i]);
		}
		extendedMenu = "true".equals(MathUtil.appProperties[11]);
		customPublisher = "true".equals(MathUtil.appProperties[12]);
		for (int id = 0; id < itemTable.length; id++) {
			itemTable[id][3] = 20 + 10 * (id % 7);
		}
		menuBackground = Image.createImage("/menu/bg.png");
		menuFrameImage = Image.createImage("/menu/frame.png");
		buttonImage = Image.createImage("/menu/button.png");
		softKeyImage = Image.createImage("/menu/softkey.png");
		musicPromptImage = Image.createImage("/menu/music.png");
		titleAnimation = new TitleAnimation(Image.createImage("/menu/title.png"));
		loadMenuItems();
		for (int i = 0; i < iconImages.length; i++) {
			iconImages[i] = Image.createImage("/menu/icon" + i + ".png");
		}
		player = new Player(this);
		frontEnd = new GameScreen(this);
		hasSave = saver.loadFrom("xy") && SaveStore.read((byte) 1, 1)[0] == 0;
		payment.setColor(0xFFFFFF);
		payment.init(midlet, MathUtil.appProperties[0], MathUtil.appProperties[1], MathUtil.appProperties[4], MathUtil.appProperties[5], MathUtil.appProperties[3], "true".equals(MathUtil.appProperties[10]), Integer.parseInt(MathUtil.appProperties[6]), Integer.parseInt(MathUtil.appProperties[7]), screenWidth, screenHeight);
	}

	// The menu's entries in order; item2 is the link page, only in the extended menu
	void loadMenuItems() throws java.io.IOException
	{
		menuItemImages = new Image[extendedMenu ? 7 : 6];
		for (int i = 0, item = 0; i < menuItemImages.length; i++, item++) {
			if (item == 2 && !extendedMenu) {
				item++;
			}
			menuItemImages[i] = Image.createImage("/menu/item" + item + ".png");
		}
	}

	public static InputStream openResource(Class c, String name)
	{
		return c.getResourceAsStream(name);
	}

	public static boolean isStopped()
	{
		return stopped;
	}

	// Enters a state: 3 starts play, a new game or, after Continue, the saved one
	static void changeState(byte s)
	{
		Game game = current;
		if (s == 3) {
			if (GameScreen.continueRequested) {
				game.codec.deserialize();
				GameScreen.continueRequested = false;
				game.mapId = game.savedMap;
				game.section = game.savedSection;
				game.state.step = game.savedStep;
				game.loadMap();
				game.player.setPosition(0, Player.xPos, Player.yPos);
				GameMap.centerOn(Player.xPos, Player.yPos);
			} else {
				game.mapId = game.currentLevel;
				game.section = 0;
				game.spawnPoint = 0;
				game.loadMap();
			}
		}
		runState = s;
	}

	// Switches the state without entering it again
	static void changeScreen(byte s)
	{
		runState = s;
	}

	void resetGame()
	{
		player = new Player(this);
		objects = new Effects();
		state = new StoryState();
		feedback = new Feedback();
		form = 0;
		equipForm();
		lowFunds = false;
	}

	// Loads map mapId, section section, with the player at spawn point spawnPoint
	void loadMap()
	{
		try {
			GameMap.load(mapId, section);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 1; i < player.count; i++) {
			player.remove(i);
		}
		for (int i = 0; i < objects.count; i++) {
			objects.remove(i);
		}
		int x = GameMap.spawns[spawnPoint * 2];
		int y = GameMap.spawns[spawnPoint * 2 + 1];
		if (!player.initialized) {
			player.remove(0);
			player.spawn(x, y, (short) 0, (byte) 0, (byte) 0, false, "", (byte) 7, (byte) 0, (byte) 0, (short) 0);
			form = 0;
			player.initialized = true;
		}
		player.setPosition(0, x, y);
		for (int i = 0; i < GameMap.objects.length; i += 3) {
			player.spawn(GameMap.objects[i], GameMap.objects[i + 1], (short) 215, (byte) 0, (byte) 0, false, "", (byte) GameMap.objects[i + 2], (byte) 0, (byte) 0, (short) 0);
		}
		GameMap.centerOn(x, y);
	}

	// Keys 1/3/7/9 get the form's four skills: 0-3, 7-10 or 14-17
	void equipForm()
	{
		for (int slot = 0; slot < 4; slot++) {
			equippedItems[slot] = form * 7 + slot;
		}
	}

	boolean canAct()
	{
		return runState == 3 && !transition.active() && !feedback.blocking && !state.dialog.visible;
	}

	void vibrate(int n)
	{
		Display.getDisplay(midlet).vibrate(n * 100);
	}

	void start()
	{
		running = true;
		new Thread(this).start();
	}

	void stop()
	{
		running = false;
		stopped = true;
		sound.stop();
	}

	public void run()
	{
		while (running) {
			playMusic();
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
			}
		}
	}

	// Starts the queued music while music is on, and stops it when it goes off
	void playMusic()
	{
		if (!MathUtil.musicOn) {
			sound.stop();
		} else if (MathUtil.musicFile != null) {
			sound.start(MathUtil.musicFile, true);
			MathUtil.musicFile = null;
		}
	}

	protected synchronized void paint(Graphics g)
	{
		if (runState == 3) {
			playFrame(g);
		} else {
			frontEnd.paintScene(g);
		}
	}

	// Arrows and select become game actions; digits and the soft keys stay as they are
	int toKey(int code)
	{
		if (code == -6 || code == -7 || code == 35 || code == 42 || (code >= 48 && code <= 57)) {
			return code;
		}
		int action = getGameAction(code);
		return action != 0 ? action : code;
	}

	protected synchronized void keyPressed(int code)
	{
		int key = toKey(code);
		if (runState != 3) {
			frontEnd.handleKey(key);
		} else if (payment.state != payment.stateIdle) {
			paymentKey(key);
		} else if (lowFunds) {
			// The notice offers the points item
			if (confirms(key)) {
				payment.selectItem(0, 0);
			}
			lowFunds = false;
			feedback.blocking = false;
		} else if (state.dialog.visible || feedback.blocking) {
			state.dialog.visible = false;
			feedback.blocking = false;
			player.warpBlocked = false;
			player.blockedNotice = false;
		} else if (key == -6) {
			// Stands for the weapon menu: the next form and its skills
			form = form >= 2 ? 0 : form + 1;
			equipForm();
			player.setState(0, new int[] {7, 25, 41}[form], 0);
		} else if (key == -7) {
			save();
		} else {
			if (key == 8 || key == 53) {
				// Objects touched take the fire before the attack starts
				fireHeld = true;
				touchObjects();
			}
			player.keyDown(key);
		}
	}

	protected synchronized void keyReleased(int code)
	{
		int key = toKey(code);
		if (runState == 3) {
			if (key == 8 || key == 53) {
				fireHeld = false;
				for (int i = 1; i < player.count; i++) {
					player.markAction(i, false);
				}
			}
			player.keyUp(key);
		}
	}

	// Fire reaches each live index whose box overlaps the player's hit box, once a press
	void touchObjects()
	{
		for (int i = 1; i < player.count; i++) {
			if (player.isLive(i) && !player.isMarked(i) && Player.overlaps(Player.hitX, Player.hitY, Player.hitWidth, Player.hitHeight, player.getX(i), player.getY(i) - player.getHeight(i) / 2, player.getWidth(i), player.getHeight(i))) {
				player.keyPressed(i);
			}
		}
	}

	// The payment screen's confirm key is on the side of its alignment
	boolean confirms(int key)
	{
		return key == (payment.alignment == SmsPaymentScreen.ALIGN_LEFT ? -6 : -7);
	}

	void paymentKey(int key)
	{
		boolean back = key == (payment.alignment == SmsPaymentScreen.ALIGN_LEFT ? -7 : -6);
		if (payment.state == payment.stateReady) {
			if (confirms(key)) {
				payment.state = payment.stateConfirm;
			} else if (back) {
				payment.state = payment.stateIdle;
			}
		} else if (payment.state == payment.stateFailed) {
			if (confirms(key)) {
				payment.retryAfterFailure();
			} else if (back) {
				payment.resetFromFailure();
			}
		} else if (payment.state == payment.stateFinished && confirms(key)) {
			payment.state = payment.stateIdle;
		}
	}

	// Puts the live values into the record, writes it and returns to the title menu
	void save()
	{
		Player.xPos = player.getX(0);
		Player.yPos = player.getY(0);
		savedMap = (byte) mapId;
		savedSection = section;
		savedStep = state.step;
		hasSave = true;
		codec.serialize();
		frontEnd.scene = 0;
		runState = 0;
	}

	void playFrame(Graphics g)
	{
		if (payment.state == payment.stateSucceeded) {
			// The points item
			if (payment.currentIndex == 0) {
				Player.skillPoints = Player.maxSkillPoints;
			}
			payment.state = payment.stateFinished;
		}
		if (transition.active()) {
			transition.ticks--;
		} else if (!state.dialog.visible && !feedback.blocking && payment.state == payment.stateIdle) {
			player.updateAll();
			if (fireHeld) {
				player.keyPressed(0);
				touchObjects();
			}
			objects.updateAll();
			player.updateCamera();
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		GameMap.paint(g);
		objects.paintAll(g);
		player.paintAll(g);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0xFFFFFF);
		String hud = "技能点 " + Player.skillPoints;
		if (screen.level[0]) {
			hud += "  等级 " + Player.level;
		}
		if (screen.score[0]) {
			hud += "  分数 " + settings.score;
		}
		g.drawString(hud, 2, 2, 0);
		if (state.dialog.visible) {
			paintBox(g, state.dialog.text);
		} else if (lowFunds) {
			paintBox(g, "技能点不足。" + payment.getItemDescription(0) + "#r确定购买？");
		} else if (player.blockedNotice) {
			paintBox(g, "此路暂时不通");
		}
		if (transition.active()) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight * transition.ticks / Transition.LENGTH);
		}
		if (payment.state != payment.stateIdle) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			payment.paint(g);
		}
	}

	void paintBox(Graphics g, String text)
	{
		g.setColor(24, 120, 210);
		MathUtil.fillAlphaRect(g, 0, screenHeight - 110, screenWidth, 110, 200);
		scrollText.setText(text, screenWidth - 20, 100, false, 0, 0xFFFFFF);
		scrollText.paint(g, 10, screenHeight - 105);
	}

	// The story's progress
	static class StoryState
	{
		boolean busy = false;
		boolean pendingAck = false;
		boolean ready = false;
		int step = 0;
		int counter = 0;
		Dialog dialog = new Dialog();
	}

	// A text box that a key closes
	static class Dialog
	{
		boolean visible = false;
		String text;

		void show(String text)
		{
			this.text = text;
			visible = true;
		}
	}

	// Music and sound clips through javax.microedition.media; a machine without audio plays none
	static class Sound
	{
		static final String[] CLIPS = {"Fz_.mid"};
		int clipId = 0;
		javax.microedition.media.Player player;

		void play(int id, boolean loop)
		{
			clipId = id;
			start(CLIPS[id], loop);
		}

		void start(String file, boolean loop)
		{
			stop();
			try {
				player = Manager.createPlayer(openResource(getClass(), "/" + file), "audio/midi");
				player.setLoopCount(loop ? -1 : 1);
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		void stop()
		{
			if (player != null) {
				player.close();
				player = null;
			}
		}
	}

	// The fade on taking an exit; the exit, map and spawn point do not change it
	static class Transition
	{
		static final int LENGTH = 8;
		int ticks = 0;

		void start(int exit, int map, int spawn)
		{
			ticks = LENGTH;
		}

		boolean active()
		{
			return ticks > 0;
		}
	}

	static class Feedback
	{
		/**
		 * A notice waits for a key.
		 */
		boolean blocking = false;
		boolean confirmed = false;
	}

	// The effects in play
	static class Effects extends Entity
	{
		int phase = 0;
		int[] chain = new int[5];
		int chainIndex = 0;
		int chainFull = 0;
		int index = 0;

		Effects()
		{
			super(false);
		}
	}
}
