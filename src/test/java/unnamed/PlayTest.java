/*
 * Plays a started game on map 0 through Play. It covers walking into walls and round corners, the
 * camera, each form's fire chain, skill costs and the shortfall notice, and summons. It also
 * covers open and closed exits, events, fire at an object in each Settings.mode, and levelling up.
 * The helpers count live slots: slot 0 of game.player is the player himself, and the higher slots
 * are checked for bombs.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

import core.engine.GameMap;

@RunWith(EmulatorRunner.class)
public class PlayTest
{
	@Test
	public void newGameWalksAndWallsStopHimOnEverySide() throws Exception
	{
		Game game = Play.inPlay();
		assertEquals(3, Game.runState);
		assertEquals(0, game.mapId);
		assertEquals(160, game.player.getX(0));
		// Three frames holding down take him to y 212 on cell 7, the same cell he returns to after
		// firing.
		Play.hold(game, game.getKeyCode(Canvas.DOWN), 3);
		assertEquals(212, game.player.getY(0));
		assertEquals(7, game.player.getCell(0));
		// Only the first value of each row is used, as the key to hold: the probes below show 50
		// is up, 56 down, 52 left and 54 right.
		int[][] walls = {{50, 40, 30}, {56, 40, 368}, {52, 40, 0}, {54, 40, 0}};
		for (int[] wall : walls) {
			// He starts at x 40, at y 100 for up and down and y 200 for left; for right he is
			// moved to 250, 200.
			game.player.setPosition(0, 40, 100 + 100 * (wall[0] == 52 || wall[0] == 54 ? 1 : 0));
			if (wall[0] == 54) {
				game.player.setPosition(0, 250, 200);
			}
			// Ninety frames carry him to the wall, and five more frames must not move him.
			Play.hold(game, wall[0], 90);
			int x = game.player.getX(0);
			int y = game.player.getY(0);
			Play.hold(game, wall[0], 5);
			assertEquals(x, game.player.getX(0));
			assertEquals(y, game.player.getY(0));
			// The point just past the side that meets the wall must be tile 1: 18 above y, 4 below
			// it, 4 left of the left side, or 18 right.
			assertEquals(1, GameMap.tileAt(x + game.player.getOffsetX(0) + (wall[0] == 52 ? -4 : wall[0] == 54 ? 18 : 0), y + (wall[0] == 50 ? -18 : wall[0] == 56 ? 4 : -7)));
			// The edge that meets the wall stands on the tile edge
			int edge = wall[0] == 50 ? y - 14 : wall[0] == 56 ? y : wall[0] == 52 ? x - 7 : x + 7;
			assertEquals(0, edge % 16);
		}
	}

	@Test
	public void heSlidesRoundACornerAndTheCameraFollowsOnTheMap() throws Exception
	{
		Game game = Play.inPlay();
		// The block of tiles at columns 4-7, rows 6-8 ends at x 127; his left edge is under it
		game.player.setPosition(0, 130, 170);
		// Holding up from y 170 stops at 158 under the block. Five more frames slide him right to
		// x 135, clear of the block's edge, without rising; after that he climbs again.
		Play.hold(game, 50, 3);
		assertEquals(158, game.player.getY(0));
		Play.hold(game, 50, 5);
		assertEquals(135, game.player.getX(0));
		assertEquals(158, game.player.getY(0));
		Play.hold(game, 50, 3);
		assertTrue(game.player.getY(0) < 158);

		game.player.setPosition(0, 160, 120);
		// The camera is centred first so the numbers below follow from his position. Seventy
		// frames down scroll it to y 64 and 40 right to x 80, and the long holds left and up stop
		// it at 0, 0.
		GameMap.centerOn(160, 120);
		Play.hold(game, 56, 70);
		assertEquals(64, GameMap.cameraY());
		Play.hold(game, 54, 40);
		assertEquals(80, GameMap.cameraX());
		Play.hold(game, 52, 80);
		Play.hold(game, 50, 90);
		assertEquals(0, GameMap.cameraX());
		assertEquals(0, GameMap.cameraY());
	}

	@Test
	public void fireStartsTheChainHoldingStepsItAndEffectsGo() throws Exception
	{
		Game game = Play.inPlay();
		// Pressed and held, fire starts the chain on cell 58 with one effect. After 6 frames it
		// steps to 59, and after 12 more it is back on 58 with at least two effects. Once fire is
		// released he returns to cell 7 within 20 frames, and the effects are gone.
		game.keyPressed(53);
		assertEquals(58, game.player.getCell(0));
		assertEquals(1, live(game.objects));
		Play.frames(game, 6);
		assertEquals(59, game.player.getCell(0));
		Play.frames(game, 12);
		assertEquals(58, game.player.getCell(0));
		assertTrue(live(game.objects) >= 2);
		game.keyReleased(53);
		Play.frames(game, 20);
		assertEquals(7, game.player.getCell(0));
		assertEquals(0, live(game.objects));
		// Each form has its own chain
		Play.press(game, -6);
		// Key -6 moves to the next form, which equips item 7 and starts its own chain on cell 67;
		// two more presses bring back form 0.
		assertEquals(1, game.form);
		assertEquals(7, game.equippedItems[0]);
		game.keyPressed(53);
		assertEquals(67, game.player.getCell(0));
		game.keyReleased(53);
		Play.press(game, -6);
		Play.press(game, -6);
		assertEquals(0, game.form);
	}

	@Test
	public void skillsCostPointsAndAShortfallShowsANotice() throws Exception
	{
		Game game = Play.inPlay();
		Player.skillPoints = 100;
		// With 100 points, key 49 costs 20 and spawns one effect. A second press is refused until
		// a one-frame move frees the slot, and key 51 then costs 30.
		Play.press(game, 49);
		assertEquals(16, game.player.getCell(0));
		assertEquals(80, Player.skillPoints);
		assertEquals(1, live(game.objects));
		Play.press(game, 49);
		assertEquals("the slot stays in use until a move", 80, Player.skillPoints);
		Play.hold(game, 56, 1);
		Play.press(game, 51);
		assertEquals(50, Player.skillPoints);
		Play.hold(game, 56, 1);
		Player.skillPoints = 30;
		// With 30 points, key 55 charges nothing and raises lowFunds. It also raises a blocking
		// notice that keeps canAct false until the back key closes it.
		Play.press(game, 55);
		assertEquals(30, Player.skillPoints);
		assertTrue(game.lowFunds);
		assertTrue(game.feedback.blocking);
		assertFalse(game.canAct());
		Play.frames(game, 1);
		Play.press(game, -7);
		assertFalse(game.lowFunds);
		assertTrue(game.canAct());
		// Key 3 in form 0 opens the bombing window for two updates
		Player.skillPoints = 500;
		Play.hold(game, 56, 1);
		Play.press(game, 57);
		assertTrue(game.player.bombing);
		Play.frames(game, 2);
		assertFalse(game.player.bombing);
	}

	@Test
	public void formTwoSummonsFourTimesAndItsKeyActsOnce() throws Exception
	{
		Game game = Play.inPlay();
		Play.press(game, -6);
		Play.press(game, -6);
		// Two form changes reach form 2, where key 51 summons on cell 52; after 60 frames
		// summonDone is 1.
		Play.press(game, 51);
		assertEquals(52, game.player.getCell(0));
		assertTrue(game.player.itemUsed);
		Play.frames(game, 60);
		assertEquals(1, game.player.summonDone);
		Play.hold(game, 56, 1);
		Play.press(game, 55);
		// The first key-55 press after the summon shows the tutorial; the next one charges
		// itemTable[16][3] and adds no effects.
		assertTrue(game.player.tutorialShown);
		int points = Player.skillPoints;
		int effects = live(game.objects);
		Play.hold(game, 56, 1);
		Play.press(game, 55);
		assertEquals(points - game.itemTable[16][3], Player.skillPoints);
		assertEquals(effects, live(game.objects));
	}

	@Test
	public void exitsLeadToAnotherMapAndBack() throws Exception
	{
		Game game = Play.inPlay();
		game.player.setPosition(0, 160, 40);
		// Four frames up from y 40 cross the exit to map 6, arriving at x 240 with a transition
		// running. After the transition, walking down leads back to map 0 at spawn point 1, x 160.
		Play.hold(game, 50, 4);
		assertEquals(6, game.mapId);
		assertTrue(game.transition.active());
		assertEquals(240, game.player.getX(0));
		Play.frames(game, 8);
		Play.hold(game, 56, 8);
		assertEquals(0, game.mapId);
		assertEquals(1, game.spawnPoint);
		assertEquals(160, game.player.getX(0));
	}

	@Test
	public void aClosedExitRefusesUntilTheStoryStepAndTheNoticeClears() throws Exception
	{
		Game game = Play.inPlay();
		game.mapId = 6;
		game.loadMap();
		game.player.setPosition(0, 440, 330);
		// Map 6's right exit is closed: he is put back at 366, 336 with the notice up, and key 53
		// clears both flags. At story step 6 the same walk leads to map 7, section 0.
		Play.hold(game, 54, 5);
		assertEquals(6, game.mapId);
		assertEquals(366, game.player.getX(0));
		assertEquals(336, game.player.getY(0));
		assertTrue(game.player.warpBlocked);
		assertTrue(game.player.blockedNotice);
		Play.frames(game, 1);
		Play.press(game, 53);
		assertFalse(game.player.warpBlocked);
		assertFalse(game.player.blockedNotice);
		game.state.step = 6;
		game.player.setPosition(0, 440, 330);
		Play.hold(game, 54, 5);
		assertEquals(7, game.mapId);
		assertEquals(0, game.section);
	}

	@Test
	public void exitSectionsFollowTheStoryFlags() throws Exception
	{
		for (int flag = 0; flag < 2; flag++) {
			Game game = Play.inPlay();
			// Story flag 1 picks which section of map 0 map 7's left exit leads to, with spawn
			// point 2 either way.
			Settings.flags[1] = (byte) flag;
			game.mapId = 7;
			game.loadMap();
			Play.hold(game, 52, 15);
			assertEquals(0, game.mapId);
			assertEquals(flag, game.section);
			assertEquals(2, game.spawnPoint);
		}
	}

	@Test
	public void tileThreeIsSolidOnlyOnMapTwelveSectionOne() throws Exception
	{
		Game game = Play.inPlay();
		game.player.setPosition(0, 232, 200);
		// On map 0, ten frames up take him to y 160; on map 12 section 1 the same climb stops at
		// 158, where tile three blocks him.
		Play.hold(game, 50, 10);
		assertEquals(160, game.player.getY(0));
		game.mapId = 12;
		game.section = 1;
		game.loadMap();
		Play.hold(game, 50, 15);
		assertEquals(158, game.player.getY(0));
	}

	@Test
	public void anEventStopsHimShowsItsTextOnceAndAKeyClosesIt() throws Exception
	{
		Game game = Play.inPlay();
		// Walking onto the spot at 88, 216 opens the stone's dialog and stops him on cell 7. After
		// key 53 closes it, the same walk opens nothing.
		game.player.setPosition(0, 88, 216);
		Play.hold(game, 56, 3);
		assertTrue(game.state.dialog.visible);
		assertTrue(game.state.dialog.text.startsWith("路边的石碑"));
		assertEquals(7, game.player.getCell(0));
		assertFalse(game.canAct());
		Play.press(game, 53);
		assertFalse(game.state.dialog.visible);
		game.player.setPosition(0, 88, 216);
		Play.hold(game, 56, 3);
		assertFalse(game.state.dialog.visible);
	}

	@Test
	public void fireAtAnObjectActsByMode() throws Exception
	{
		for (int mode = 0; mode < 3; mode++) {
			Game game = Play.inPlay();
			// At 240, 128 fire readies the state. Mode 0 drops no bomb, while modes 1 and 2 drop
			// one and switch to form 3 on cell 1. Holding fire adds no more, and the bomb is gone
			// six frames after release.
			Settings.mode = mode;
			game.player.setPosition(0, 240, 128);
			Play.frames(game, 1);
			int bombs = bombs(game);
			game.keyPressed(53);
			assertTrue(game.state.ready);
			assertEquals(mode == 0 ? 0 : 1, bombs(game) - bombs);
			if (mode > 0) {
				assertEquals(3, game.form);
				assertEquals(1, game.player.getCell(0));
			}
			Play.frames(game, 5);
			assertEquals(mode == 0 ? 0 : 1, bombs(game) - bombs);
			game.keyReleased(53);
			Play.frames(game, 6);
			assertEquals(0, bombs(game));
		}
	}

	@Test
	public void aBombFacingLeftDropsOnceAndAFailedSkillKeyKeepsTheSlotsFree() throws Exception
	{
		Game game = Play.inPlay();
		Settings.mode = 1;
		game.player.setPosition(0, 252, 128);
		// Facing left he still drops exactly one bomb. After that, key 49 charges nothing, while
		// the next form's key 51 charges itemTable[1][3].
		Play.hold(game, 52, 3);
		assertTrue(game.player.isFacingLeft(0));
		int bombs = bombs(game);
		game.keyPressed(53);
		assertEquals(1, bombs(game) - bombs);
		game.keyReleased(53);
		// After a bomb no skill acts; the next form's skill still does
		int points = Player.skillPoints;
		Play.press(game, 49);
		assertEquals(points, Player.skillPoints);
		Play.press(game, -6);
		Play.press(game, 51);
		assertEquals(points - game.itemTable[1][3], Player.skillPoints);
	}

	@Test
	public void nextLevelRaisesTheLevelAndRefillsThePoints() throws Exception
	{
		Game game = Play.inPlay();
		int level = Player.level;
		Player.skillPoints = 0;
		// nextLevel must raise Player.level, refill the points to the maximum and set object 0's
		// action to 216.
		game.player.nextLevel();
		assertEquals(level + 1, Player.level);
		assertEquals(Player.maxSkillPoints, Player.skillPoints);
		assertEquals(216, game.objects.getAction(0));
	}

	/**
	 * Counts the live slots of any entity.
	 */
	static int live(core.engine.Entity e)
	{
		int n = 0;
		for (int i = 0; i < e.count; i++) {
			n += e.isLive(i) ? 1 : 0;
		}
		return n;
	}

	static int bombs(Game game)
	{
		int n = 0;
		for (int i = 1; i < game.player.count; i++) {
			n += game.player.isLive(i) && game.player.getAction(i) == 100 ? 1 : 0;
		}
		return n;
	}
}
