/*
 * Drives the front end through Play one frame and one key at a time. It covers the splash and its
 * music question, the cutscene, the title menu and its wrapping, and the music, help, about, link,
 * exit and continue pages. It also checks ScrollText's line breaking. Each test builds its Game
 * through Play.newGame, so the statics it resets start from known values.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class FrontEndTest
{
	@Test
	public void splashAsksAboutMusicThenGoesToTheCutscene() throws Exception
	{
		Game game = Play.newGame();
		Play.frames(game, 10);
		// After ten ticks the music prompt is not up yet, since it appears past 15, so this key
		// must leave the splash in state 0.
		Play.press(game, -6);
		assertFalse("no answer before 15 ticks", game.frontEnd.splash.state != 0);
		Play.frames(game, 6);
		// Sixteen ticks in, the prompt is up and this key answers yes.
		Play.press(game, -6);
		assertTrue(MathUtil.musicOn);
		// These frames are enough for the held logo to run out and the cutscene scene to start.
		Play.frames(game, 31);
		assertEquals(9, game.frontEnd.scene);
		assertEquals("Fz_.mid", MathUtil.musicFile);
		// Playing the queued file clears musicFile, so the null check shows the file was taken.
		game.playMusic();
		assertNull(MathUtil.musicFile);

		game = Play.newGame();
		Play.frames(game, 16);
		// Answering no leaves no music queued after the splash.
		Play.press(game, -7);
		assertFalse(MathUtil.musicOn);
		Play.frames(game, 31);
		assertEquals(9, game.frontEnd.scene);
		assertNull(MathUtil.musicFile);
	}

	@Test
	public void cutsceneAdvancesEveryThirdPaintAndEndsOnTheMenu() throws Exception
	{
		Game game = Play.newGame();
		game.frontEnd.scene = 9;
		// The cutscene steps one frame per three paints, so 3 × 47 paints land on frame 47.
		Play.frames(game, 3 * 47);
		assertEquals(47, game.frontEnd.cutscene.frame);
		// The remaining frames end the cutscene: the menu comes up with its frame delay, and the
		// cutscene drops its images.
		Play.frames(game, 3 * (game.frontEnd.cutscene.data.length - 47));
		assertEquals(0, game.frontEnd.scene);
		assertEquals(10, game.frameDelay);
		assertNull(game.frontEnd.cutscene.images);
	}

	@Test
	public void menuWaitsForTheTitleThenWrapsBothWays() throws Exception
	{
		Game game = Play.newGame();
		game.frontEnd.scene = 0;
		// The title is still dropping in, so menu keys do nothing until it comes to rest.
		Play.press(game, 56);
		assertEquals(0, game.frontEnd.menuIndex);
		// TitleAnimation needs 20 paints to come to rest, so the 21st paint is on the settled
		// menu.
		Play.frames(game, 21);
		assertEquals(55, game.frameDelay);
		for (boolean extended : new boolean[] {false, true}) {
			game = Play.onMenu(extended);
			int last = extended ? 6 : 5;
			assertEquals(last + 1, game.menuItemImages.length);
			// Moving up from entry 0 wraps to the last entry, and moving on from the last entry
			// wraps to 0; keys 52 and 56 wrap the same way.
			Play.press(game, game.getKeyCode(Canvas.UP));
			assertEquals(last, game.frontEnd.menuIndex);
			Play.press(game, game.getKeyCode(Canvas.RIGHT));
			assertEquals(0, game.frontEnd.menuIndex);
			Play.press(game, 52);
			assertEquals(last, game.frontEnd.menuIndex);
			Play.press(game, 56);
			assertEquals(0, game.frontEnd.menuIndex);
		}
	}

	@Test
	public void musicPageFlipsTheMusicAndItStopsAndStarts() throws Exception
	{
		Game game = Play.onMenu(false);
		game.frontEnd.menuIndex = 2;
		Play.press(game, -6);
		assertEquals(2, game.frontEnd.scene);
		// On this page key 53 toggles the music: turning it on queues the theme, and turning it
		// off stops the player.
		Play.press(game, 53);
		assertTrue(MathUtil.musicOn);
		assertEquals("Fz_.mid", MathUtil.musicFile);
		game.playMusic();
		Play.press(game, 53);
		assertFalse(MathUtil.musicOn);
		game.playMusic();
		assertNull(game.sound.player);
		Play.press(game, -7);
		assertEquals(0, game.frontEnd.scene);
	}

	@Test
	public void helpOpensAPageAndBacksOutInTwoSteps() throws Exception
	{
		Game game = Play.onMenu(false);
		game.frontEnd.menuIndex = 3;
		Play.press(game, 53);
		assertEquals(3, game.frontEnd.scene);
		// Key 50 wraps the help selection to 5; two presses of 56 and then key 53 open page 2.
		Play.press(game, 50);
		assertEquals(5, game.frontEnd.helpPage);
		Play.press(game, 56);
		Play.press(game, 56);
		Play.press(game, 53);
		assertEquals(2, game.frontEnd.pageIndex);
		assertTrue(game.scrollText.text.startsWith("角色每把武器"));
		Play.frames(game, 1);
		// The first back key closes the page but stays in help; the second one returns to the
		// menu.
		Play.press(game, -7);
		assertEquals(0, game.frontEnd.pageIndex);
		assertEquals(3, game.frontEnd.scene);
		Play.press(game, -7);
		assertEquals(0, game.frontEnd.scene);
	}

	@Test
	public void aboutShowsThePublisherTextAndPages() throws Exception
	{
		Game game = Play.onMenu(false);
		game.frontEnd.menuIndex = 4;
		Play.press(game, 53);
		assertEquals(4, game.frontEnd.scene);
		Play.frames(game, 1);
		// The default about text carries the placeholder number; once customPublisher is set, the
		// next paint rebuilds the text.
		assertTrue(game.frontEnd.infoText.indexOf("000-00000000") > 0);
		Game.customPublisher = true;
		Play.frames(game, 1);
		assertTrue(game.frontEnd.infoText.startsWith("游戏名称：#r圣殿龙骑士#r代理发行：#rPublisher#r"));
		assertTrue(game.frontEnd.infoText.endsWith("service@publisher.example"));
		// A screen too low for the whole text gives pages, kept across paints
		Game.screenHeight = 100;
		try {
			Play.frames(game, 1);
			assertTrue(game.scrollText.pageCount() > 1);
			Play.press(game, 56);
			Play.frames(game, 1);
			assertEquals(2, game.scrollText.currentPage());
			Play.press(game, 50);
			Play.frames(game, 1);
			assertEquals(1, game.scrollText.currentPage());
		} finally {
			Game.screenHeight = 320;
		}
		// Leaving the about page empties the shared ScrollText.
		Play.press(game, -7);
		assertEquals(0, game.frontEnd.scene);
		assertTrue(game.scrollText.isEmpty());
	}

	@Test
	public void linkPageAndExitPromptInTheExtendedMenu() throws Exception
	{
		Game game = Play.onMenu(true);
		game.frontEnd.menuIndex = 2;
		Play.press(game, 53);
		assertEquals(6, game.frontEnd.scene);
		Play.frames(game, 1);
		Play.press(game, -7);
		assertEquals(0, game.frontEnd.scene);
		Play.press(game, 53);
		// Play's GameMidlet counts quit calls instead of quitting.
		int quits = Play.quits;
		Play.press(game, -6);
		assertEquals(quits + 1, Play.quits);

		game = Play.onMenu(true);
		game.frontEnd.menuIndex = 6;
		Play.press(game, 53);
		assertEquals(11, game.frontEnd.scene);
		Play.frames(game, 1);
		Play.press(game, -7);
		assertEquals(0, game.frontEnd.scene);
		game.frontEnd.menuIndex = 6;
		Play.press(game, 53);
		// On the exit prompt the first yes arms confirmState rather than quitting; the back key on
		// the armed prompt then quits.
		Play.press(game, -6);
		assertEquals(1, SplashScreen.confirmState);
		assertEquals(quits + 1, Play.quits);
		Play.frames(game, 1);
		Play.press(game, -7);
		assertEquals(quits + 2, Play.quits);
	}

	@Test
	public void plainMenuLastEntryQuitsAndContinueWithoutSaveAsks() throws Exception
	{
		Game game = Play.onMenu(false);
		int quits = Play.quits;
		// Up from entry 0 wraps to the plain menu's last entry, which quits.
		Play.press(game, 50);
		Play.press(game, 53);
		assertEquals(quits + 1, Play.quits);
		game.hasSave = false;
		game.frontEnd.menuIndex = 1;
		Play.press(game, 53);
		assertEquals(1, game.frontEnd.scene);
		Play.frames(game, 1);
		Play.press(game, -7);
		assertEquals(0, game.frontEnd.scene);
	}

	@Test
	public void scrollTextBreaksAtMarksAndWidthAndPages()
	{
		ScrollText text = new ScrollText();
		// A height of two lines with no spacing gives 2 lines per page, so three lines need two
		// pages.
		text.setText("一#r二#r三", 200, Game.font.getHeight() * 2, false, 0, 0);
		assertEquals(3, text.lines.size());
		assertEquals(2, text.pageCount());
		assertFalse(text.hasPrevious());
		text.nextPage();
		assertFalse(text.hasNext());
		// Setting the same text again keeps the page at 2.
		text.setText("一#r二#r三", 200, Game.font.getHeight() * 2, false, 0, 0);
		assertEquals(2, text.currentPage());
		// A width of three characters breaks the eight characters into lines of 3, 3 and 2.
		text.setText("一二三四五六七八", Game.font.stringWidth("一二三"), 100, false, 0, 0);
		assertEquals("一二三", text.lines.elementAt(0));
		assertEquals(3, text.lines.size());
	}
}
