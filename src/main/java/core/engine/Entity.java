package core.engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import paint.core.Device;

/**
 * A set of animated sprites by index. Each sprite plays a pose of the pose table
 * /data/poses.txt, one line a pose: frames, ticks a frame, velocity x and y (a side pose moves
 * by its facing), box offset x and y, box width and height, and the pose that follows it. The
 * sheet /sprite/s0.png (player) or /sprite/s1.png holds one 32x32 cell a frame, one row a pose.
 */
public class Entity
{
	static int[] poses;
	public boolean initialized;
	public int count;
	boolean[] live;
	int[] x;
	int[] y;
	short[] action;
	byte[] cell;
	byte[] next;
	int[] frame;
	int[] frameTick;
	boolean[] left;
	boolean[] marked;
	boolean[] stepped;
	int[] stepX;
	int[] stepY;
	short[] life;
	int sheet;

	public Entity(boolean player)
	{
		count = player ? 24 : 48;
		sheet = player ? 0 : 1;
		live = new boolean[count];
		x = new int[count];
		y = new int[count];
		action = new short[count];
		cell = new byte[count];
		next = new byte[count];
		frame = new int[count];
		frameTick = new int[count];
		left = new boolean[count];
		marked = new boolean[count];
		stepped = new boolean[count];
		stepX = new int[count];
		stepY = new int[count];
		life = new short[count];
		try {
			if (poses == null) {
				poses = GameMap.readNumbers("/data/poses.txt");
			}
			Device.SpriteLookup.load(sheet);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	int pose(int i, int column)
	{
		return poses[cell[i] * 9 + column];
	}

	/**
	 * Places a sprite in the first free index and returns that index, or -1 when all are taken.
	 * The pose plays once and the sprite goes, unless life gives its time in updates.
	 * direction, layer, name, group and variant are not used by this engine.
	 */
	public int spawn(int x, int y, short action, byte direction, byte layer, boolean left, String name, byte pose, byte group, byte variant, short life)
	{
		for (int i = 0; i < count; i++) {
			if (!live[i]) {
				live[i] = true;
				this.x[i] = x;
				this.y[i] = y;
				this.action[i] = action;
				this.left[i] = left;
				this.life[i] = life;
				marked[i] = false;
				setState(i, pose, 0);
				return i;
			}
		}
		return -1;
	}

	public void remove(int i)
	{
		live[i] = false;
	}

	public boolean isLive(int i)
	{
		return live[i];
	}

	public int getX(int i)
	{
		return x[i];
	}

	public int getY(int i)
	{
		return y[i];
	}

	public int getVelX(int i)
	{
		if (stepped[i]) {
			return stepX[i];
		}
		return left[i] ? -pose(i, 2) : pose(i, 2);
	}

	public int getVelY(int i)
	{
		return stepped[i] ? stepY[i] : pose(i, 3);
	}

	public int getOffsetX(int i)
	{
		return pose(i, 4);
	}

	public int getOffsetY(int i)
	{
		return pose(i, 5);
	}

	public int getWidth(int i)
	{
		return pose(i, 6);
	}

	public int getHeight(int i)
	{
		return pose(i, 7);
	}

	public int getCell(int i)
	{
		return cell[i];
	}

	public int getFrame(int i)
	{
		return frame[i];
	}

	public int getFrameTick(int i)
	{
		return frameTick[i];
	}

	public int getAction(int i)
	{
		return action[i];
	}

	public boolean isMarked(int i)
	{
		return marked[i];
	}

	public void markAction(int i, boolean mark)
	{
		marked[i] = mark;
	}

	public void setFacing(int i, boolean left)
	{
		this.left[i] = left;
	}

	public boolean isFacingLeft(int i)
	{
		return left[i];
	}

	// Switches the pose now
	public void setState(int i, int pose, int frame)
	{
		cell[i] = (byte) pose;
		next[i] = (byte) pose(i, 8);
		this.frame[i] = frame;
		frameTick[i] = 0;
	}

	// The pose that follows when the current one ends
	public void setCell(int i, byte pose)
	{
		next[i] = pose;
	}

	// This tick's step, in place of the pose's velocity
	public void move(int i, byte dx, byte dy)
	{
		stepped[i] = true;
		stepX[i] = dx;
		stepY[i] = dy;
	}

	public void setPosition(int i, int x, int y)
	{
		this.x[i] = x;
		this.y[i] = y;
	}

	// Applies the step and advances the animation
	public void updateFrame(int i)
	{
		x[i] += getVelX(i);
		y[i] += getVelY(i);
		stepped[i] = false;
		if (life[i] > 0 && --life[i] == 0) {
			live[i] = false;
		}
		if (++frameTick[i] >= pose(i, 1)) {
			frameTick[i] = 0;
			if (++frame[i] >= pose(i, 0)) {
				if (life[i] < 0) {
					live[i] = false;
				}
				int after = next[i];
				setState(i, after, 0);
			}
		}
	}

	public void update(int i)
	{
		updateFrame(i);
	}

	public void keyPressed(int i)
	{
	}

	public void paint(Graphics g, int i)
	{
	}

	// Index 0 goes last, so what its update leaves behind is its own
	public void updateAll()
	{
		for (int i = count - 1; i >= 0; i--) {
			if (live[i]) {
				update(i);
			}
		}
	}

	// Draws each live index's pose frame, then its own paint
	public void paintAll(Graphics g)
	{
		Image image = Device.SpriteLookup.sheets[sheet];
		for (int i = 0; i < count; i++) {
			if (live[i]) {
				int sx = x[i] + getOffsetX(i) - GameMap.cameraX();
				int sy = y[i] + getOffsetY(i) - GameMap.cameraY();
				if (image != null) {
					g.setClip(sx, sy, getWidth(i), getHeight(i));
					g.drawImage(image, sx - frame[i] * 32, sy - cell[i] * 32, 0);
				}
				g.setClip(0, 0, GameMap.viewWidth, GameMap.viewHeight);
				paint(g, i);
			}
		}
	}
}
