/*
 * Checks saving and loading. It saves from play and then continues in a new Game on the same
 * store, and continues with no save. It also round-trips every record field through serialize and
 * deserialize, and checks the values loading derives from difficulty and mode.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import paint.core.Device;

@RunWith(EmulatorRunner.class)
public class SaveTest
{
	@Test
	public void saveThenContinueInANewGameOnTheSameStore() throws Exception
	{
		Game game = Play.inPlay();
		game.player.setPosition(0, 160, 40);
		// Moves to map 6 and a few steps left, so the saved position is not a spawn point.
		Play.hold(game, 50, 4);
		assertEquals(6, game.mapId);
		Play.frames(game, 8);
		Play.hold(game, 52, 5);
		int x = game.player.getX(0);
		int y = game.player.getY(0);
		// These values are set after the move, so the save must carry them.
		Player.level = 4;
		Settings.mode = 2;
		game.state.step = 5;
		// The back key saves and returns to the menu.
		Play.press(game, -7);
		assertEquals(0, Game.runState);
		assertEquals(0, game.frontEnd.scene);
		assertTrue(game.hasSave);

		// Resetting the level means the continue has to restore 4 from the record.
		Player.level = 1;
		Game next = Play.onMenu(false);
		assertTrue(next.hasSave);
		next.frontEnd.menuIndex = 1;
		Play.press(next, 53);
		assertEquals(3, Game.runState);
		// Continuing clears the request flag.
		assertFalse(GameScreen.continueRequested);
		assertEquals(6, next.mapId);
		assertEquals(0, next.section);
		assertEquals(x, next.player.getX(0));
		assertEquals(y, next.player.getY(0));
		assertEquals(4, Player.level);
		assertEquals(2, Settings.mode);
		assertEquals(5, next.state.step);
		assertTrue(next.player.initialized);
		// One frame checks that the restored game paints.
		Play.frames(next, 1);
	}

	@Test
	public void continueWithoutASaveShowsTheNoSavePrompt() throws Exception
	{
		Game game = Play.onMenu(true);
		game.hasSave = false;
		game.frontEnd.menuIndex = 1;
		// With hasSave false, continue opens the no-save prompt, and confirming it starts a new
		// game on map 0.
		Play.press(game, 53);
		assertEquals(1, game.frontEnd.scene);
		assertEquals(0, Game.runState);
		Play.press(game, 53);
		assertEquals(3, Game.runState);
		assertEquals(0, game.mapId);
	}

	@Test
	public void everyRecordFieldRoundTrips() throws Exception
	{
		Game game = Play.newGame();
		game.options.soundOn = false;
		game.hasSave = true;
		game.settings.aiOn = false;
		game.device.flash = true;
		game.input.waitingReset = true;
		game.settings.extraOn = true;
		game.cleared = true;
		// The values test widths and signs: 70000 and 123456 need more than a short, -100000 and 1
		// << 30 need the high bytes, and 30000 and -1234 need the full short.
		game.device.configure(0, 77, -5);
		Settings.mode = 1;
		Settings.slots[3] = 9;
		Settings.flags[2] = 1;
		game.savedSection = 123456;
		game.savedStep = -2;
		Player.xPos = 70000;
		Player.yPos = -3;
		game.device.lastSpan = 31;
		Player.maxHp = 900;
		Player.exp = 12;
		Player.money = 345;
		Player.level = 7;
		Player.items[7] = 66;
		Player.skill = 4;
		Player.cooldown = 5;
		Player.speed = 6;
		Player.shield = 8;
		game.difficulty = 2;
		game.timeLeft = (short) -1234;
		game.lives = 3;
		game.savedMap = 12;
		game.settings.score = 99999;
		game.device.theme = 2;
		game.settings.level = 5;
		game.tick = 11;
		game.lastKey = 53;
		game.keys[7] = 1;
		game.cells[3][3] = (short) 30000;
		game.tiles[2][1] = -7;
		game.gold[3] = 4;
		game.ammo[0] = 5;
		game.positions[3][1] = -100000;
		game.hp[2] = 6;
		game.attack[3][1] = 1 << 30;
		game.defense[1][0] = -1;
		game.spawns[3] = (short) -2;
		game.codec.serialize();

		// The statics are reset and soundOn is set to the opposite value, so each assertion shows
		// a value read back from the record.
		Settings.mode = 0;
		Settings.slots[3] = 0;
		Settings.flags[2] = 0;
		Player.items[7] = 0;
		Game loaded = Play.newGame();
		loaded.options.soundOn = true;
		loaded.codec.deserialize();
		assertFalse(loaded.options.soundOn);
		assertTrue(loaded.hasSave);
		assertFalse(loaded.settings.aiOn);
		assertTrue(loaded.device.flash);
		assertTrue(loaded.input.waitingReset);
		assertTrue(loaded.settings.extraOn);
		assertTrue(loaded.cleared);
		assertEquals(77, loaded.device.readCounter(0));
		assertEquals(-5, loaded.device.readRecord(0));
		assertEquals(1, Settings.mode);
		assertEquals(9, Settings.slots[3]);
		assertEquals(1, Settings.flags[2]);
		assertEquals(123456, loaded.savedSection);
		assertEquals(-2, loaded.savedStep);
		assertEquals(70000, Player.xPos);
		assertEquals(-3, Player.yPos);
		assertEquals(31, loaded.device.lastSpan);
		assertEquals(900, Player.maxHp);
		assertEquals(12, Player.exp);
		assertEquals(345, Player.money);
		assertEquals(7, Player.level);
		assertEquals(66, Player.items[7]);
		assertEquals(4, Player.skill);
		assertEquals(5, Player.cooldown);
		assertEquals(6, Player.speed);
		assertEquals(8, Player.shield);
		assertEquals(2, loaded.difficulty);
		assertEquals(-1234, loaded.timeLeft);
		assertEquals(3, loaded.lives);
		assertEquals(12, loaded.savedMap);
		assertEquals(99999, loaded.settings.score);
		assertEquals(2, loaded.device.theme);
		assertEquals(5, loaded.settings.level);
		assertEquals(11, loaded.tick);
		assertEquals(53, loaded.lastKey);
		assertEquals(1, loaded.keys[7]);
		assertEquals(30000, loaded.cells[3][3]);
		assertEquals(-7, loaded.tiles[2][1]);
		assertEquals(4, loaded.gold[3]);
		assertEquals(5, loaded.ammo[0]);
		assertEquals(-100000, loaded.positions[3][1]);
		assertEquals(6, loaded.hp[2]);
		assertEquals(1 << 30, loaded.attack[3][1]);
		assertEquals(-1, loaded.defense[1][0]);
		assertEquals(-2, loaded.spawns[3]);
		// Loading also marks the game as loaded and fills sprite sheet 0.
		assertTrue(loaded.loaded);
		assertNotNull(Device.SpriteLookup.sheets[0]);
	}

	@Test
	public void loadingMapsDifficultyToLevelAndModeToSpeed() throws Exception
	{
		// The expected device level for difficulties 0 to 3.
		int[] levels = {6, 24, 40, 0};
		for (int difficulty = 0; difficulty < 4; difficulty++) {
			for (int mode = 0; mode < 2; mode++) {
				Game game = Play.newGame();
				game.difficulty = difficulty;
				Settings.mode = mode;
				game.options.vibrate = 3;
				game.options.lastChoice = true;
				game.codec.serialize();
				game.codec.deserialize();
				assertEquals(levels[difficulty], game.device.levels[0]);
				// Speed takes the difficulty only in mode 1. Loading also clears vibrate and
				// lastChoice, and the first score and level flags.
				assertEquals(mode < 1 ? 0 : difficulty, game.speed);
				assertEquals(0, game.options.vibrate);
				assertFalse(game.options.lastChoice);
				assertTrue(game.screen.score[0] == false && game.screen.level[0] == false);
			}
		}
	}
}
