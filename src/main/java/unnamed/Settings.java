package unnamed;

import java.io.ByteArrayOutputStream;

public class Settings
{
	public static byte[] slots = new byte[8];
	/**
	 * Story flags, 1 when set. Player's exits test them.
	 */
	public static byte[] flags = new byte[8];
	/**
	 * What fire does on an action-215 object: 0 idle pose, 1 a bomb, 2 base pose and a bomb.
	 */
	public static int mode = 0;
	public boolean aiOn = true;
	public boolean extraOn = false;
	public int score = 0;
	public byte level = 0;
	public ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public void setMode(int m)
	{
		mode = m;
	}
}
