package core.data.events;

import java.io.InputStream;

/**
 * The map events of /event/events.txt, one a line in UTF-8: map, layer, column, row and the
 * text, parted by single spaces. An event id is its line number from 0; each event shows once.
 */
public class SpriteLookup
{
	static int[] places;
	static String[] texts;
	static boolean[] shown;

	static void load()
	{
		try {
			InputStream is = SpriteLookup.class.getResourceAsStream("/event/events.txt");
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			for (int c = is.read(); c != -1; c = is.read()) {
				bytes.write(c);
			}
			is.close();
			String all = new String(bytes.toByteArray(), "UTF-8");
			java.util.Vector lines = new java.util.Vector();
			for (int start = 0, end; start < all.length(); start = end + 1) {
				end = all.indexOf('\n', start);
				if (end < 0) {
					end = all.length();
				}
				if (end > start) {
					lines.addElement(all.substring(start, end));
				}
			}
			places = new int[lines.size() * 4];
			texts = new String[lines.size()];
			shown = new boolean[lines.size()];
			for (int i = 0; i < texts.length; i++) {
				String line = (String) lines.elementAt(i);
				int from = 0;
				for (int k = 0; k < 4; k++) {
					int space = line.indexOf(' ', from);
					places[i * 4 + k] = Integer.parseInt(line.substring(from, space));
					from = space + 1;
				}
				texts[i] = line.substring(from);
			}
		} catch (Exception e) {
			e.printStackTrace();
			places = new int[0];
			texts = new String[0];
			shown = new boolean[0];
		}
	}

	// The event at a tile that has not shown yet, or -1
	public static int find(int map, int layer, int col, int row)
	{
		if (texts == null) {
			load();
		}
		for (int i = 0; i < texts.length; i++) {
			if (!shown[i] && places[i * 4] == map && places[i * 4 + 1] == layer && places[i * 4 + 2] == col && places[i * 4 + 3] == row) {
				return i;
			}
		}
		return -1;
	}

	// The event's text; the event counts as shown
	public static String get(int id)
	{
		shown[id] = true;
		return texts[id];
	}
}
