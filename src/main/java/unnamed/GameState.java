package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import paint.core.Device;

/**
 * The running game's saved state, which StateCodec writes to and reads from one record. Arrays
 * keep their sizes from save to load.
 */
public abstract class GameState extends Canvas
{
	Options options = new Options();
	boolean hasSave = false;
	Settings settings = new Settings();
	Device device = new Device();
	InputState input = new InputState();
	boolean cleared = false;
	int savedSection = 0;
	int savedStep = 0;
	int difficulty = 0;
	short timeLeft = 0;
	byte lives = 0;
	byte savedMap = 0;
	int speed = 0;
	byte tick = 0;
	byte lastKey = 0;
	byte[] keys = new byte[8];
	short[][] cells = new short[4][4];
	byte[][] tiles = new byte[4][4];
	byte[] gold = new byte[4];
	byte[] ammo = new byte[4];
	int[][] positions = new int[4][2];
	byte[] hp = new byte[4];
	int[][] attack = new int[4][2];
	int[][] defense = new int[4][2];
	/**
	 * Row 0 is the story flags themselves.
	 */
	byte[][] flags = {Settings.flags};
	short[] spawns = new short[4];
	Hud screen = new Hud();
	Saver saver = new Saver();
	boolean loaded = false;

	static class Options
	{
		boolean soundOn = true;
		boolean lastChoice = false;
		int vibrate = 0;
	}

	static class InputState
	{
		boolean waitingReset = false;
	}

	// Which play panels show the score and the level
	static class Hud
	{
		boolean[] score = new boolean[1];
		boolean[] level = new boolean[1];

		void showScore(int panel)
		{
			score[panel] = true;
		}

		void showLevel(int panel)
		{
			level[panel] = true;
		}

		void hideScore(int panel)
		{
			score[panel] = false;
		}

		void hideLevel(int panel)
		{
			level[panel] = false;
		}
	}

	// Moves SaveStore's records to and from a record store
	static class Saver
	{
		void saveTo(String name)
		{
			try {
				RecordStore rs = RecordStore.openRecordStore(name, true);
				for (int id = 1; id < SaveStore.records.length; id++) {
					byte[] data = SaveStore.records[id];
					if (data == null) {
						data = new byte[0];
					}
					if (rs.getNumRecords() < id) {
						rs.addRecord(data, 0, data.length);
					} else {
						rs.setRecord(id, data, 0, data.length);
					}
				}
				rs.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// False when the store holds no records
		boolean loadFrom(String name)
		{
			try {
				RecordStore rs = RecordStore.openRecordStore(name, false);
				for (int id = 1; id <= rs.getNumRecords() && id < SaveStore.records.length; id++) {
					SaveStore.records[id] = rs.getRecord(id);
				}
				rs.closeRecordStore();
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}
}
