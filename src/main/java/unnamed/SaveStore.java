package unnamed;

/**
 * Builds a record in a buffer, little-endian, and keeps the stored records by id until
 * GameState.Saver writes them to or reads them from a record store.
 */
public class SaveStore
{
	static byte[] buffer = new byte[0];
	static int offset = 0;
	static byte[][] records = new byte[2][];

	public static void begin()
	{
		offset = 0;
	}

	public static void allocate(int n)
	{
		buffer = new byte[n];
	}

	public static void writeByte(byte b)
	{
		buffer[offset++] = b;
	}

	public static void writeShort(short s)
	{
		writeByte((byte) s);
		writeByte((byte) (s >> 8));
	}

	public static void writeInt(int v)
	{
		writeShort((short) v);
		writeShort((short) (v >> 16));
	}

	public static int getOffset()
	{
		return offset;
	}

	// Stores the first length bytes of the buffer as the record with this id
	public static void writeRecord(int length, byte id)
	{
		records[id] = new byte[length];
		System.arraycopy(buffer, 0, records[id], 0, length);
	}

	// The record's first n bytes; bytes it does not hold read as -1
	public static byte[] read(byte id, int n)
	{
		byte[] data = new byte[n];
		for (int i = 0; i < n; i++) {
			data[i] = records[id] != null && i < records[id].length ? records[id][i] : -1;
		}
		return data;
	}

	public static int toInt(byte a, byte b, byte c, byte d)
	{
		return StateCodec.combineInt(a, b, c, d);
	}

	public static short toShort(byte a, byte b)
	{
		return StateCodec.combineShort(a, b);
	}
}
