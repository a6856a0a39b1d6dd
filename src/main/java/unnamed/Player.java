/*
 * Drives the key-controlled entity of a MIDP tile game. Key events pick walking, standing, firing
 * and skill poses for forms 0 to 2, or the base handlers used for form 3 and any other form value.
 * They spawn shots and effects through game.objects and spend skillPoints on equipped items. Each
 * update call applies map-exit rules that depend on progress, publishes a static hit box, moves
 * the entity with tile collision through moveEntity and its corner sensors, opens map events, runs
 * timed spawns and then advances the frame; updateCamera scrolls to keep a target inside a centred
 * box, and nextLevel grows the level-based stats. Most calls address entity slot 0 directly, and
 * the key handlers share pressedDirection, firing and selectedItem, so a release only undoes the
 * pose of the last direction pressed.
 */
package unnamed;

import core.data.events.SpriteLookup;
import core.engine.Entity;
import core.engine.GameMap;
import javax.microedition.lcdui.Graphics;

public class Player extends Entity {
	/**
	 * Owning game; map ids, sections, form, object spawner, sound and dialog state are all reached
	 * through it.
	 */
	Game game;
	int[] frameData;
	public int lives = 1;
	/**
	 * hitX, hitY, hitWidth and hitHeight are static and rewritten on every update call from the
	 * slot being updated: x, y minus half the height, width and height, so readers see the box of
	 * the last slot updated.
	 */
	public static int hitX;
	public static int hitY;
	public static int hitWidth;
	public static int hitHeight;
	public int experience = 0;
	public int gold = 0;
	/**
	 * Static, so every instance and other classes share one level; the two limits below read it
	 * only once, when an instance is built.
	 */
	public static int level = 1;
	// Experience needed for the next level
	public int levelLimit = ((Player.level - 1) * (Player.level - 1) + 60) / 2 * (Player.level - 1) * 2 + 60 + 60;
	public static int pauseTicks = 0;
	/**
	 * Same formula as levelLimit. At level 1 the (level - 1) factor is zero, so both start at 60 +
	 * 60 = 120; nextLevel later updates levelLimit only.
	 */
	public int nextLevelLimit = ((Player.level - 1) * (Player.level - 1) + 60) / 2 * (Player.level - 1) * 2 + 60 + 60;
	public int continues = 3;
	/**
	 * nextLevel grows scoreGoal by an integer tenth, 1000000 to 1100000, and resets scoreTarget to
	 * match.
	 */
	public static int scoreGoal = 1000000;
	public static int scoreTarget = 1000000;
	public boolean dead = false;
	/**
	 * maxSkillPoints caps the refill done by nextLevel, while selectItem subtracts item costs from
	 * skillPoints.
	 */
	public static int maxSkillPoints = 500;
	public static int skillPoints = 500;
	/**
	 * Four attributes; nextLevel adds 3 to the first three only, so after one level they read 303,
	 * 303, 303 and 300.
	 */
	public static int[] attributes = {300, 300, 300, 300};
	public static int killCount = 0;
	public static int spawnRate = 20;
	public static int comboCount;
	public static int baseAttack = 10;
	public static int blastRange = 10;
	public static int powerupDelay = 30;
	public int combo = 0;
	public static int stageCount = 0;
	public static int savedX;
	public static int savedY;
	public static int savedMap;
	public static int savedSection;
	// Saved by StateCodec
	public static int xPos;
	public static int yPos;
	public static int maxHp;
	public static int exp;
	public static int money;
	public static int[] items = new int[8];
	public static int skill;
	public static int cooldown;
	public static int speed;
	public static int shield;
	public final int originX;
	public final int bodyWidth;
	public final int bodyHeight;
	public final int halfWidth;
	public final int halfHeight;
	public boolean jumping;
	public boolean falling;
	public boolean attacking;
	public boolean hurt;
	public boolean invincible;
	public boolean paused;
	public int hurtTimer;
	final int startFrame;
	/**
	 * Slot index recorded by update when that slot's action is 100; keyPressed marks it together
	 * with the pressed slot in mode 0.
	 */
	int pendingAction;
	boolean hitFlag;
	boolean fadeIn;
	byte fadeStep;
	byte facing;
	byte direction;
	byte lastDirection;
	int idleTicks;
	/**
	 * Tile ids that moveEntity treats as blocking: solidTiles {1} normally and altSolidTiles {3,
	 * 1} on map 12 section 1, so tile 3 also blocks there.
	 */
	int[] solidTiles;
	int[] ladderTiles;
	int[] altSolidTiles;
	/**
	 * Distance at which dropBomb probes neighbouring tiles and spawns its object, in getX and getY
	 * units.
	 */
	int moveDistance;
	int lastX;
	int lastY;
	/**
	 * warpLocked skips all exit handling in update; warpBlocked and warpHeld, once set there, keep
	 * a warp from loading the target map.
	 */
	boolean warpLocked;
	boolean warpBlocked;
	boolean blockedNotice;
	boolean onGround;
	boolean onLadder;
	boolean warpHeld;
	/**
	 * eventSeen lets the step-13 exit of map 11 open section 1 only once; summonDone becomes 1
	 * when the fourth summon spawns.
	 */
	byte eventSeen;
	byte summonDone;
	int flashTimer;
	/**
	 * Screen-space box of the camera target, rewritten on each updateCamera call.
	 */
	int drawX;
	int drawY;
	int drawW;
	int drawH;
	/**
	 * Per-axis scroll limits: absolute velocity of the target, or defaultClamp 8 when it is still,
	 * reduced to maxClamp - 2 = 14 once it reaches maxClamp 16.
	 */
	int clampX;
	int clampY;
	/**
	 * Entity slot the camera follows.
	 */
	byte targetIndex;
	byte defaultClamp;
	byte maxClamp;
	/**
	 * Used only to centre the 80 by 80 camera box: (240 - 80) / 2 = 80 across and (320 - 80) / 2 =
	 * 120 down.
	 */
	int screenWidth;
	int screenHeight;
	int scrollOffset;
	/**
	 * Extra levels added in one nextLevel call, then cleared.
	 */
	public int pendingLevels;
	public boolean levelUp;
	public boolean gameOver;
	public boolean victory;
	/**
	 * Last direction key pressed, 1 to 4 for up, down, left and right; key-up handlers restore a
	 * standing pose only when the released key matches it.
	 */
	int pressedDirection;
	/**
	 * True while fire is held in forms 0 to 2; keyPressed advances a fire chain only while it is
	 * set.
	 */
	public boolean firing;
	public int dialogIndex;
	boolean visible;
	int shakeTimer;
	boolean shaking;
	boolean bombing;
	/**
	 * bombing stays true for two update calls: bombTimer goes from 0 to 1, then to 2, which is
	 * above 1 and clears both.
	 */
	int bombTimer;
	boolean respawning;
	byte lastSkill;
	/**
	 * Equipped slot 0 to 3 of the item last used, or -1 for none; while set, no item key is
	 * accepted, and releasing a direction or fire key, or reaching cell 49, 50 or 51, clears it.
	 */
	int selectedItem;
	public boolean tutorialShown;
	public boolean itemUsed;
	/**
	 * Offset and tick counter for the four summon spawns that update runs after slot 15 sets
	 * itemUsed.
	 */
	public int summonDistance;
	public int summonTimer;
	boolean hasKey;

	/**
	 * Sets per-instance defaults; the final body sizes can only be assigned here, and selectedItem
	 * starts at -1 so the first item key is accepted.
	 */
	public Player(Game game) {
		super(true);
		originX = 0;
		bodyWidth = 20;
		bodyHeight = 20;
		halfWidth = 10;
		halfHeight = 10;
		jumping = false;
		falling = false;
		attacking = false;
		hurt = false;
		invincible = false;
		paused = false;
		hurtTimer = 0;
		startFrame = 0;
		pendingAction = 0;
		hitFlag = false;
		fadeIn = false;
		fadeStep = 0;
		facing = 0;
		direction = 0;
		lastDirection = 0;
		idleTicks = 0;
		solidTiles = new int[]{1};
		ladderTiles = new int[]{4};
		altSolidTiles = new int[]{3, 1};
		moveDistance = 20;
		warpLocked = false;
		warpBlocked = false;
		blockedNotice = false;
		onGround = false;
		onLadder = false;
		warpHeld = false;
		eventSeen = 0;
		summonDone = 0;
		flashTimer = 0;
		targetIndex = 0;
		defaultClamp = 8;
		maxClamp = 16;
		screenWidth = 240;
		screenHeight = 320;
		scrollOffset = 0;
		pendingLevels = 0;
		levelUp = false;
		gameOver = false;
		victory = false;
		firing = false;
		visible = true;
		shakeTimer = 0;
		shaking = false;
		bombing = false;
		bombTimer = 0;
		respawning = false;
		lastSkill = 0;
		selectedItem = -1;
		tutorialShown = false;
		itemUsed = false;
		summonDistance = 60;
		summonTimer = 0;
		hasKey = false;
		this.game = game;
	}

	/**
	 * Handles a press event for slot i by its action: action 215 resolves a pending state, a
	 * mode-based pose change or a bomb drop, and action 0 advances held fire chains. Other actions
	 * are ignored.
	 */
	public void keyPressed(int i) {
		switch (getAction(i)) {
			case 215:
				// Checks run in priority order: while the state is busy only the slot is marked
				// and hitFlag set, so pendingAck and the mode branches wait until busy clears.
				if (game.state.busy) {
					markAction(i, true);
					hitFlag = true;
				}
				else if (game.state.pendingAck) {
					// pendingAck is cleared before the clip plays, so one acknowledgement plays it
					// once.
					game.state.pendingAck = false;
					game.sound.play(game.sound.clipId, true);
					markAction(i, true);
				} else if (Settings.mode == 0) {
					// Mode 0 sets ready, marks both the pressed slot and the slot saved in
					// pendingAction, and copies facing into game.form, which picks the pose table
					// below.
					game.state.ready = true;
					markAction(i, true);
					markAction(pendingAction, true);
					game.form = facing;
					// Each form maps its walking, base and standing cells onto its standing pose:
					// form 0 sends 9, 0 or 6 to 6, then 10, 1 or 7 to 7, and 11, 2 or 8 to 8;
					// forms 1 and 2 follow the same pattern at 24 and 40.
					if (game.form == 0) {
						if (getCell(0) == 9 || getCell(0) == 0 || getCell(0) == 6)
							setState(0, 6, 0);
						else if (getCell(0) == 10 || getCell(0) == 1 || getCell(0) == 7)
							setState(0, 7, 0);
						else if (getCell(0) == 11 || getCell(0) == 2 || getCell(0) == 8) {
							// Left and right share one side pose, told apart only by the facing
							// flag, so the current facing is passed back to setFacing with the
							// pose change.
							setFacing(0, isFacingLeft(0));
							setState(0, 8, 0);
						}
					} else if (game.form == 1) {
						if (getCell(0) == 27 || getCell(0) == 24 || getCell(0) == 0)
							setState(0, 24, 0);
						else if (getCell(0) == 28 || getCell(0) == 25 || getCell(0) == 1)
							setState(0, 25, 0);
						else if (getCell(0) == 29 || getCell(0) == 26 || getCell(0) == 2) {
							setFacing(0, isFacingLeft(0));
							setState(0, 26, 0);
						}
					} else if (game.form == 2) {
						if (getCell(0) == 43 || getCell(0) == 40 || getCell(0) == 0)
							setState(0, 40, 0);
						else if (getCell(0) == 44 || getCell(0) == 41 || getCell(0) == 1)
							setState(0, 41, 0);
						else if (getCell(0) == 45 || getCell(0) == 42 || getCell(0) == 2) {
							setFacing(0, isFacingLeft(0));
							setState(0, 42, 0);
						}
					}
				}
				else if (Settings.mode == 1) {
					// Mode 1 drops a bomb from the current pose and then sets ready; dropBomb also
					// switches game.form to 3.
					dropBomb();
					game.state.ready = true;
					markAction(i, true);
				}
				else if (Settings.mode == 2) {
					// Mode 2 first maps walking and standing cells of the current form to base
					// poses 0, 1 or 2, which sit in dropBomb's three cell groups in that order,
					// and then drops the bomb. Base cells themselves are not remapped here.
					if (game.form == 0) {
						if (getCell(0) == 9 || getCell(0) == 6)
							setState(0, 0, 0);
						else if (getCell(0) == 10 || getCell(0) == 7)
							setState(0, 1, 0);
						else if (getCell(0) == 11 || getCell(0) == 8) {
							setFacing(0, isFacingLeft(0));
							setState(0, 2, 0);
						}
					} else if (game.form == 1) {
						if (getCell(0) == 27 || getCell(0) == 24)
							setState(0, 0, 0);
						else if (getCell(0) == 28 || getCell(0) == 25)
							setState(0, 1, 0);
						else if (getCell(0) == 29 || getCell(0) == 26) {
							setFacing(0, isFacingLeft(0));
							setState(0, 2, 0);
						}
					} else if (game.form == 2) {
						if (getCell(0) == 43 || getCell(0) == 40)
							setState(0, 0, 0);
						else if (getCell(0) == 44 || getCell(0) == 41)
							setState(0, 1, 0);
						else if (getCell(0) == 45 || getCell(0) == 42) {
							setFacing(0, isFacingLeft(0));
							setState(0, 2, 0);
						}
					}
					dropBomb();
					game.state.ready = true;
					markAction(i, true);
				}
				else {
					// Any other mode only marks the slot.
					markAction(i, true);
				}
				break;

			case 0:
				// Steps the fire animation chain of the current form while the fire key is held
				if (firing) {
					if (getCell(0) == 55)
						setCell(0, (byte) 56);
					else if (getCell(0) == 56)
						setCell(0, (byte) 57);
					else if (getCell(0) == 57) {
						// At the end of the first chain, phase 0 moves on to phase 1 and stops
						// the firing. Otherwise the chain loops back to 55 and spawns again.
						if (game.objects.phase == 0) {
							game.objects.phase = 1;
							firing = false;
						} else {
							game.objects.spawn(getX(0), getY(0), (short) 200, (byte) 0, (byte) 0, false, "", (byte) 55, (byte) 0, (byte) 3, (short) -1);
							setCell(0, (byte) 55);
						}
					} else if (getCell(0) == 58)
						setCell(0, (byte) 59);
					else if (getCell(0) == 59)
						setCell(0, (byte) 60);
					else if (getCell(i) == 60) {
						// Loop point of the 58 to 60 chain: back to 58 with another type 200 spawn
						// whose final argument is 6, the same as the first shot spawned by
						// form0KeyDown.
						setCell(0, (byte) 58);
						game.objects.spawn(getX(0), getY(0), (short) 200, (byte) 0, (byte) 0, false, "", (byte) 55, (byte) 0, (byte) 6, (short) -1);
					} else if (getCell(0) == 61) {
						// The side chain 61 to 63 re-applies the current facing at each step and,
						// unlike the other two chains, passes isFacingLeft to spawn.
						setFacing(0, isFacingLeft(0));
						setCell(0, (byte) 62);
					} else if (getCell(0) == 62) {
						setFacing(0, isFacingLeft(0));
						setCell(0, (byte) 63);
					} else if (getCell(i) == 63) {
						setCell(0, (byte) 61);
						game.objects.spawn(getX(0), getY(0), (short) 200, (byte) 0, (byte) 0, isFacingLeft(0), "", (byte) 55, (byte) 0, (byte) 9, (short) -1);
					}
					// Form 1 chains 64 to 72 spawn type 204 and form 2 chains 73 to 81 spawn type
					// 206, looping at every last cell. The three if chains cover disjoint cell
					// ranges and each step stays inside its range, so one call advances at most
					// one step.
					if (getCell(0) == 64)
						setCell(0, (byte) 65);
					else if (getCell(0) == 65)
						setCell(0, (byte) 66);
					else if (getCell(0) == 66) {
						game.objects.spawn(getX(0), getY(0), (short) 204, (byte) 0, (byte) 0, false, "", (byte) 55, (byte) 0, (byte) 7, (short) -1);
						setCell(0, (byte) 64);
					} else if (getCell(0) == 67)
						setCell(0, (byte) 68);
					else if (getCell(0) == 68)
						setCell(0, (byte) 69);
					else if (getCell(i) == 69) {
						setCell(0, (byte) 67);
						game.objects.spawn(getX(0), getY(0), (short) 204, (byte) 0, (byte) 0, false, "", (byte) 55, (byte) 0, (byte) 10, (short) -1);
					} else if (getCell(0) == 70) {
						setFacing(0, isFacingLeft(0));
						setCell(0, (byte) 71);
					} else if (getCell(0) == 71) {
						setFacing(0, isFacingLeft(0));
						setCell(0, (byte) 72);
					} else if (getCell(i) == 72) {
						setCell(0, (byte) 70);
						game.objects.spawn(getX(0), getY(0), (short) 204, (byte) 0, (byte) 0, isFacingLeft(0), "", (byte) 55, (byte) 0, (byte) 13, (short) -1);
					}
					if (getCell(0) == 73)
						setCell(0, (byte) 74);
					else if (getCell(0) == 74)
						setCell(0, (byte) 75);
					else if (getCell(0) == 75) {
						game.objects.spawn(getX(0), getY(0), (short) 206, (byte) 0, (byte) 0, false, "", (byte) 55, (byte) 0, (byte) 5, (short) -1);
						setCell(0, (byte) 73);
					} else if (getCell(0) == 76)
						setCell(0, (byte) 77);
					else if (getCell(0) == 77)
						setCell(0, (byte) 78);
					else if (getCell(i) == 78) {
						setCell(0, (byte) 76);
						game.objects.spawn(getX(0), getY(0), (short) 206, (byte) 0, (byte) 0, false, "", (byte) 55, (byte) 0, (byte) 8, (short) -1);
					} else if (getCell(0) == 79) {
						setFacing(0, isFacingLeft(0));
						setCell(0, (byte) 80);
					} else if (getCell(0) == 80) {
						setFacing(0, isFacingLeft(0));
						setCell(0, (byte) 81);
					} else if (getCell(i) == 81) {
						setCell(0, (byte) 79);
						game.objects.spawn(getX(0), getY(0), (short) 206, (byte) 0, (byte) 0, isFacingLeft(0), "", (byte) 55, (byte) 0, (byte) 11, (short) -1);
					}
				}

				// Cells 49, 50 and 51 are the poses of form 2 slot 14; reaching one frees the item
				// lock even while keys are still held.
				if (getCell(i) == 49 || getCell(i) == 50 || getCell(i) == 51) {
					selectedItem = -1;
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Draws only for action 0 and only while fadeIn is set: a vertical beam centred on the
	 * entity's x, starting at its screen y and running downward, with colours symmetric around a
	 * white centre column.
	 */
	public void paint(Graphics g, int i) {
		switch (getAction(i)) {
			case 0:
				// setClip replaces any earlier clip, so the beam may cover the whole view.
				g.setClip(0, 0, Game.viewWidth, Game.viewHeight);
				if (fadeIn) {
					switch (fadeStep) {
						// Steps 0 to 2 draw seven 1-pixel columns, from x - 3 to x + 3.
						case 0:
						case 1:
						case 2:
							g.setColor(72, 82, 118);
							g.fillRect((getX(i) - GameMap.cameraX()) - 3, getY(i) - GameMap.cameraY(), 1, Game.viewHeight - getY(i));
							g.setColor(96, 176, 199);
							g.fillRect((getX(i) - GameMap.cameraX()) - 2, getY(i) - GameMap.cameraY(), 1, Game.viewHeight - getY(i));
							g.setColor(183, 214, 228);
							g.fillRect((getX(i) - GameMap.cameraX()) - 1, getY(i) - GameMap.cameraY(), 1, Game.viewHeight - getY(i));
							g.setColor(255, 255, 255);
							g.fillRect(getX(i) - GameMap.cameraX(), getY(i) - GameMap.cameraY(), 1, Game.viewHeight - getY(i));
							g.setColor(183, 214, 228);
							g.fillRect(getX(i) - GameMap.cameraX() + 1, getY(i) - GameMap.cameraY(), 1, Game.viewHeight - getY(i));
							g.setColor(96, 176, 199);
							g.fillRect(getX(i) - GameMap.cameraX() + 2, getY(i) - GameMap.cameraY(), 1, Game.viewHeight - getY(i));
							g.setColor(72, 82, 118);
							g.fillRect(getX(i) - GameMap.cameraX() + 3, getY(i) - GameMap.cameraY(), 1, Game.viewHeight - getY(i));
							break;

						// Steps 3 to 5 draw a 13-pixel beam from x - 6 to x + 6 in columns of 2,
						// 1, 2, 3, 2, 1 and 2 pixels.
						case 3:
						case 4:
						case 5:
							g.setColor(72, 82, 118);
							g.fillRect((getX(i) - GameMap.cameraX()) - 6, getY(i) - GameMap.cameraY(), 2, Game.viewHeight - getY(i));
							g.setColor(96, 176, 199);
							g.fillRect((getX(i) - GameMap.cameraX()) - 4, getY(i) - GameMap.cameraY(), 1, Game.viewHeight - getY(i));
							g.setColor(183, 214, 228);
							g.fillRect((getX(i) - GameMap.cameraX()) - 3, getY(i) - GameMap.cameraY(), 2, Game.viewHeight - getY(i));
							g.setColor(255, 255, 255);
							g.fillRect((getX(i) - GameMap.cameraX()) - 1, getY(i) - GameMap.cameraY(), 3, Game.viewHeight - getY(i));
							g.setColor(183, 214, 228);
							g.fillRect(getX(i) - GameMap.cameraX() + 2, getY(i) - GameMap.cameraY(), 2, Game.viewHeight - getY(i));
							g.setColor(96, 176, 199);
							g.fillRect(getX(i) - GameMap.cameraX() + 4, getY(i) - GameMap.cameraY(), 1, Game.viewHeight - getY(i));
							g.setColor(72, 82, 118);
							g.fillRect(getX(i) - GameMap.cameraX() + 5, getY(i) - GameMap.cameraY(), 2, Game.viewHeight - getY(i));
							break;

						default:
							break;
					}
					// fadeStep rises by one per paint and holds at 5, so three narrow frames are
					// followed by the wide beam on every later paint while fadeIn stays set.
					fadeStep++;
					if (fadeStep > 5)
						fadeStep = 5;
				}
				break;

			default:
				break;
		}
	}

	// Spawns an object on the first free neighbouring tile and resets the pose of the current direction
	public void dropBomb() {
		// The first group holds every up-key pose (0, 3, 6, 9, 24, 27, 40, 43); it tries x - 20, x
		// + 20, then y - 20, and the first spot whose tile is not in solidTiles gets a type 100
		// object tagged 0.
		if (getCell(0) == 0 || getCell(0) == 9 || getCell(0) == 27 || getCell(0) == 43 || getCell(0) == 3 || getCell(0) == 6 || getCell(0) == 24 || getCell(0) == 40) {
			// If all three spots are solid nothing is spawned, but the pose and form still change
			// below.
			if (!tileIn(getX(0) - moveDistance, getY(0), solidTiles)) {
				spawn(getX(0) - moveDistance, getY(0), (short) 100, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0, (short) 11);
			} else if (!tileIn(getX(0) + moveDistance, getY(0), solidTiles)) {
				spawn(getX(0) + moveDistance, getY(0), (short) 100, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0, (short) 11);
			} else if (!tileIn(getX(0), getY(0) - moveDistance, solidTiles)) {
				spawn(getX(0), getY(0) - moveDistance, (short) 100, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0, (short) 11);
			}
			// After the spawn the pose drops to base pose 0, and form 3 routes direction keys
			// to baseKeyDown.
			setState(0, 0, 0);
			game.form = 3;
		} else if (getCell(0) == 1 || getCell(0) == 10 || getCell(0) == 28 || getCell(0) == 44 || getCell(0) == 7 || getCell(0) == 4 || getCell(0) == 25 || getCell(0) == 41) {
			// Down-key poses (1, 4, 7, 10, 25, 28, 41, 44) try x + 20, x - 20, then y + 20, and
			// tag the object with 1.
			if (!tileIn(getX(0) + moveDistance, getY(0), solidTiles)) {
				spawn(getX(0) + moveDistance, getY(0), (short) 100, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 1, (short) 11);
			} else if (!tileIn(getX(0) - moveDistance, getY(0), solidTiles)) {
				spawn(getX(0) - moveDistance, getY(0), (short) 100, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 1, (short) 11);
			} else if (!tileIn(getX(0), getY(0) + moveDistance, solidTiles)) {
				spawn(getX(0), getY(0) + moveDistance, (short) 100, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 1, (short) 11);
			}
			setState(0, 1, 0);
			game.form = 3;
		} else if (getCell(0) == 2 || getCell(0) == 11 || getCell(0) == 29 || getCell(0) == 45 || getCell(0) == 8 || getCell(0) == 5 || getCell(0) == 26 || getCell(0) == 42) {
			// Side poses (2, 5, 8, 11, 26, 29, 42, 45) try the side opposite the facing first,
			// then below and above; the flag given to spawn is true when facing left and false
			// otherwise.
			if (isFacingLeft(0)) {
				if (!tileIn(getX(0) + moveDistance, getY(0), solidTiles)) {
					spawn(getX(0) + moveDistance, getY(0), (short) 100, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 2, (short) 11);
				} else if (!tileIn(getX(0), getY(0) + moveDistance, solidTiles)) {
					spawn(getX(0), getY(0) + moveDistance, (short) 100, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 2, (short) 11);
				} else if (!tileIn(getX(0), getY(0) - moveDistance, solidTiles)) {
					spawn(getX(0), getY(0) - moveDistance, (short) 100, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 2, (short) 11);
				}
				setFacing(0, isFacingLeft(0));
				setState(0, 2, 0);
				game.form = 3;
			} else {
				if (!tileIn(getX(0) - moveDistance, getY(0), solidTiles)) {
					spawn(getX(0) - moveDistance, getY(0), (short) 100, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 2, (short) 11);
				} else if (!tileIn(getX(0), getY(0) + moveDistance, solidTiles)) {
					spawn(getX(0), getY(0) + moveDistance, (short) 100, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 2, (short) 11);
				} else if (!tileIn(getX(0), getY(0) - moveDistance, solidTiles)) {
					spawn(getX(0), getY(0) - moveDistance, (short) 100, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 2, (short) 11);
				}
				setFacing(0, isFacingLeft(0));
				setState(0, 2, 0);
				game.form = 3;
			}
		}
	}

	/**
	 * Runs one tick for slot index: exit handling, hit box, movement for action 0, map events,
	 * timed spawns for skill poses and summons, then updateFrame. Exit and event checks read slot
	 * 0's position whatever index is.
	 */
	public void update(int index) {
		// Map exits; some lead elsewhere or are refused depending on progress
		short[] warp = GameMap.warpAt(getX(0), getY(0));
		// warp[0] is the target map, or -1 for none; warp[1] becomes game.spawnPoint, and warp[2]
		// selects the section rule and is handed to the transition.
		if (!warpLocked && warp[0] != -1) {
			// The rules below only rewrite game.section from Settings.flags, game.state.step and
			// similar progress values; a branch that leaves section alone still warps unless it
			// sets warpBlocked or warpHeld.
			if (game.mapId == 3 && game.section == 0 && Settings.flags[0] == 1 && warp[2] == 0) {
				game.section = 1;
			}
			// On map 4 section 1, flag 6 lets exit 1 keep section 1; without it both exits give
			// section 0.
			if (game.mapId == 4 && game.section == 1) {
				if (Settings.flags[6] == 1) {
					if (warp[2] == 0) {
						game.section = 0;
					} else if (warp[2] == 1) {
						game.section = 1;
					}
				} else if (warp[2] == 0) {
					game.section = 0;
				} else if (warp[2] == 1) {
					game.section = 0;
				}
			} else if (game.mapId == 5 && game.section == 0) {
				if (Settings.flags[0] == 1) {
					if (warp[2] == 0) {
						game.section = 1;
					} else if (warp[2] == 1) {
						game.section = 0;
					}
				} else if (warp[2] == 0) {
					game.section = 1;
				} else if (warp[2] == 1) {
					game.section = 0;
				}
			} else if (game.mapId == 5 && game.section == 1) {
				if (Settings.flags[1] == 1) {
					if (warp[2] == 1) {
						game.section = 1;
					} else if (warp[2] == 0) {
						game.section = 1;
					}
				} else if (warp[2] == 1) {
					game.section = 0;
				} else if (warp[2] == 0) {
					game.section = 1;
				}
			} else if (game.mapId == 6 && game.section == 0) {
				if (warp[2] == 1) {
					// Map 6 exit 1 opens only at step 6. Otherwise the player gets its form's
					// standing pose, or base pose 0 in form 3, is put back at (366, 336), and
					// warpBlocked is set.
					if (game.state.step == 6) {
						game.section = 0;
					} else {
						if (game.form == 0) {
							setState(0, 6, 0);
						} else if (game.form == 1) {
							setState(0, 24, 0);
						} else if (game.form == 2) {
							setState(0, 40, 0);
						} else {
							setState(0, 0, 0);
						}
						setPosition(0, 366, 336);
						warpBlocked = true;
					}
				} else if (warp[2] == 0) {
					game.section = 0;
				}
			} else if (game.mapId == 6 && game.section == 1) {
				if (Settings.flags[1] == 1) {
					if (warp[2] == 0) {
						game.section = 1;
					} else if (warp[2] == 1) {
						// Same step-6 gate as section 0, reached only with flag 1 set; without
						// that flag no section rule applies here and the warp goes ahead.
						if (game.state.step == 6) {
							game.section = 0;
						} else {
							if (game.form == 0) {
								setState(0, 6, 0);
							} else if (game.form == 1) {
								setState(0, 24, 0);
							} else if (game.form == 2) {
								setState(0, 40, 0);
							} else {
								setState(0, 0, 0);
							}
							setPosition(0, 366, 336);
							warpBlocked = true;
						}
					} else if (warp[2] == 2) {
						game.section = 0;
					}
				}
			} else if (game.mapId == 7 && game.section == 0) {
				// Without flag 1 every exit from map 7 section 0 leads to section 0; with it only
				// exit 0 changes section, to 1.
				if (Settings.flags[1] == 1) {
					if (warp[2] == 0) {
						game.section = 1;
					}
				} else {
					game.section = 0;
				}
			} else if (game.mapId == 9) {
				if (warp[2] == 0) {
					game.section = 1;
				}
			} else if (game.mapId == 10 && game.section == 0) {
				if (warp[2] == 1) {
				}
			} else if (game.mapId == 11 && game.section == 0) {
				if (Settings.flags[2] == 1) {
					if (warp[2] == 1) {
						// Exit 1 here needs flag 2, step 13 and eventSeen 0; passing sets
						// eventSeen, so the next use of this exit pushes the player back to (297,
						// 100).
						if (game.state.step == 13 && eventSeen == 0) {
							eventSeen = 1;
							game.section = 1;
						} else {
							if (game.form == 0) {
								setState(0, 6, 0);
							} else if (game.form == 1) {
								setState(0, 24, 0);
							} else if (game.form == 2) {
								setState(0, 40, 0);
							} else {
								setState(0, 0, 0);
							}
							setPosition(0, 297, 100);
							warpBlocked = true;
						}
					}
				} else if (warp[2] == 0) {
					game.section = 0;
				} else if (warp[2] == 1) {
					game.section = 0;
				} else if (warp[2] == 2) {
					game.section = 0;
				}
			} else if (game.mapId == 12 && game.section == 1) {
				if (Settings.flags[2] == 1) {
					if (warp[2] == 0) {
						// With flag 2 set, exit 0 of map 12 section 1 waits for
						// feedback.confirmed; until then warpHeld is set, which skips both the
						// warp and the blocked notice.
						if (game.feedback.confirmed) {
							game.section = 0;
						} else {
							warpHeld = true;
						}
					}
				} else if (warp[2] == 0) {
					game.section = 0;
				}
			} else if (game.mapId == 15 && game.section == 0) {
				if (Settings.flags[3] == 1) {
					if (warp[2] == 1) {
						game.section = 1;
					} else if (warp[2] == 0) {
						game.section = 0;
					}
				} else if (warp[2] == 1) {
					game.section = 0;
				} else if (warp[2] == 0) {
					game.section = 0;
				}
			} else if (game.mapId != 16 || game.section != 0) {
				if (game.mapId == 16 && game.section == 1) {
					if (Settings.flags[3] == 1) {
						if (warp[2] == 1) {
							game.section = 0;
						}
						if (warp[2] == 0) {
							game.section = 0;
						}
					}
				} else if (game.mapId == 24 && game.section == 0 && warp[2] == 1) {
					// Map 24 exit 1 opens only at step 26 with counter 0; otherwise the push-back
					// to (253, 200) applies.
					if (game.state.step == 26 && game.state.counter == 0) {
						game.section = 0;
					} else {
						if (game.form == 0) {
							setState(0, 6, 0);
						} else if (game.form == 1) {
							setState(0, 24, 0);
						} else if (game.form == 2) {
							setState(0, 40, 0);
						} else {
							setState(0, 0, 0);
						}
						setPosition(0, 253, 200);
						warpBlocked = true;
					}
				}
			}
			// A held warp does nothing, and a blocked one raises feedback.blocking and
			// blockedNotice instead of loading. Otherwise spawnPoint and mapId are written before
			// changeScreen(3), loadMap and the transition, which receives the raw warp values.
			if (!warpHeld) {
				if (!warpBlocked) {
					game.spawnPoint = (byte) warp[1];
					game.mapId = warp[0];
					Game.changeScreen((byte) 3);
					game.loadMap();
					game.transition.start(warp[2], warp[0], warp[1]);
				} else {
					game.feedback.blocking = true;
					blockedNotice = true;
				}
			}
		}
		// Set before movement, so the static box holds the position from the start of this tick.
		hitX = getX(index);
		hitY = getY(index) - getHeight(index) / 2;
		hitWidth = getWidth(index);
		hitHeight = getHeight(index);
		switch (getAction(index)) {
			case 0:
				// lastX and lastY keep the position from before moveEntity in this tick.
				lastX = getX(index);
				lastY = getY(index);
				if (game.mapId == 12 && game.section == 1) {
					// clamp is false, so this movement is not held inside the camera view.
					moveEntity(this, index, false, altSolidTiles);
				} else {
					moveEntity(this, index, false, solidTiles);
				}
				if (bombing) {
					bombTimer++;
					if (bombTimer > 1) {
						bombTimer = 0;
						bombing = false;
					}
				}
				// Cell 82 adds a move of 0 across and -5 vertically on each tick it is shown.
				if (getCell(index) == 82) {
					move(index, (byte) 0, (byte) -5);
				}
				break;

			case 100:
				// Saves this slot for keyPressed, which marks it in mode 0.
				pendingAction = index;
				break;

			default:
				break;
		}
		// Walking onto a map event stops the player and shows its text
		if (getAction(index) == 0 && (getVelX(index) != 0 || getVelY(index) != 0)) {
			// The lookup takes the map id, 0 and slot 0's tile column and row; a negative result
			// means no event. Only ticks where the slot has nonzero velocity check it.
			int eventId = SpriteLookup.find(game.mapId, 0, GameMap.columnOf(getX(0)), GameMap.rowOf(getY(0)));
			if (eventId >= 0) {
				// Walking cells of each form are swapped for standing cells (9 to 6, 27 to 24, 43
				// to 40 and so on) before the dialog opens; other cells keep their pose.
				if (getCell(0) == 9) {
					setState(0, 6, 0);
				} else if (getCell(0) == 10) {
					setState(0, 7, 0);
				} else if (getCell(0) == 11) {
					setState(0, 8, 0);
				} else if (getCell(0) == 27) {
					setState(0, 24, 0);
				} else if (getCell(0) == 28) {
					setState(0, 25, 0);
				} else if (getCell(0) == 29) {
					setState(0, 26, 0);
				} else if (getCell(0) == 43) {
					setState(0, 40, 0);
				} else if (getCell(0) == 44) {
					setState(0, 41, 0);
				} else if (getCell(0) == 45) {
					setState(0, 42, 0);
				}
				setFacing(0, isFacingLeft(0));
				game.state.dialog.show(SpriteLookup.get(eventId));
			}
		}
		// Cells 21, 22 and 23 are the form 0 slot 2 poses; on frame 1 at tick 1 each spawns two
		// type 203 objects, and the second is stored in game.objects.chain.
		if (getCell(index) == 21) {
			if (getFrame(index) == 1 && getFrameTick(index) == 1) {
				game.objects.spawn(getX(0), getY(0), (short) 203, (byte) 0, (byte) 0, false, "", (byte) 23, (byte) 0, (byte) 2, (short) -1);
				game.objects.chain[game.objects.chainIndex] = game.objects.spawn(getX(0), getY(0), (short) 203, (byte) 0, (byte) 0, false, "", (byte) 21, (byte) 0, (byte) 3, (short) -1);
				// chain is a ring of five entries: after storing at index 4 the index reaches 5,
				// exceeds 4, wraps to 0, and chainFull becomes 1.
				game.objects.chainIndex++;
				if (game.objects.chainIndex > 4) {
					game.objects.chainFull = 1;
					game.objects.chainIndex = 0;
				}
			}
		} else if (getCell(index) == 22) {
			if (getFrame(index) == 1 && getFrameTick(index) == 1) {
				game.objects.spawn(getX(0), getY(0), (short) 203, (byte) 0, (byte) 0, false, "", (byte) 22, (byte) 0, (byte) 1, (short) -1);
				game.objects.chain[game.objects.chainIndex] = game.objects.spawn(getX(0), getY(0), (short) 203, (byte) 0, (byte) 0, false, "", (byte) 22, (byte) 0, (byte) 4, (short) -1);
				game.objects.chainIndex++;
				if (game.objects.chainIndex > 4) {
					game.objects.chainFull = 1;
					game.objects.chainIndex = 0;
				}
			}
		} else if (getCell(index) == 23 && getFrame(index) == 1 && getFrameTick(index) == 1) {
			game.objects.spawn(getX(0), getY(0), (short) 203, (byte) 0, (byte) 0, isFacingLeft(0), "", (byte) 23, (byte) 0, (byte) 2, (short) -1);
			game.objects.chain[game.objects.chainIndex] = game.objects.spawn(getX(0), getY(0), (short) 203, (byte) 0, (byte) 0, isFacingLeft(0), "", (byte) 23, (byte) 0, (byte) 5, (short) -1);
			game.objects.chainIndex++;
			if (game.objects.chainIndex > 4) {
				game.objects.chainFull = 1;
				game.objects.chainIndex = 0;
			}
		}
		// Spawns four objects around the player, one every ten ticks
		if (itemUsed) {
			summonTimer++;
			// Spawns go to y + 60, x - 60, y - 60 and x + 60; the fourth passes 1 where the others
			// pass 0 and sets summonDone. The timer keeps counting past 40 with no further spawns
			// here.
			if (summonTimer == 10) {
				game.objects.spawn(getX(0), getY(0) + summonDistance, (short) 206, (byte) 0, (byte) 0, false, "", (byte) 52, (byte) 0, (byte) 4, (short) -1);
			} else if (summonTimer == 20) {
				game.objects.spawn(getX(0) - summonDistance, getY(0), (short) 206, (byte) 0, (byte) 0, false, "", (byte) 52, (byte) 0, (byte) 4, (short) -1);
			} else if (summonTimer == 30) {
				game.objects.spawn(getX(0), getY(0) - summonDistance, (short) 206, (byte) 0, (byte) 0, false, "", (byte) 52, (byte) 0, (byte) 4, (short) -1);
			} else if (summonTimer == 40) {
				game.objects.spawn(getX(0) + summonDistance, getY(0), (short) 206, (byte) 0, (byte) 0, false, "", (byte) 52, (byte) 1, (byte) 4, (short) -1);
				summonDone = 1;
			}
		}
		// The frame advances last, after every check above has read getFrame and getFrameTick for
		// this tick.
		updateFrame(index);
	}

	/**
	 * Absolute value by a sign test; Integer.MIN_VALUE stays negative, as with Math.abs.
	 */
	public int absolute(int i) {
		return i >= 0 ? i : -i;
	}

	// Scrolls the camera when the target leaves the 80x80 box in the middle of the screen
	public void updateCamera() {
		// Target position in screen space: world position plus its offset, minus the camera
		// origin.
		drawX = getX(targetIndex) + getOffsetX(targetIndex) - GameMap.cameraX();
		drawY = getY(targetIndex) + getOffsetY(targetIndex) - GameMap.cameraY();
		drawW = getWidth(targetIndex);
		drawH = getHeight(targetIndex);
		// Example: a velocity of -3 gives clampX 3, a still target gives 8, and 20 is cut to 14.
		clampX = absolute(getVelX(targetIndex)) != 0 ? absolute(getVelX(targetIndex)) : defaultClamp;
		clampY = absolute(getVelY(targetIndex)) != 0 ? absolute(getVelY(targetIndex)) : defaultClamp;
		clampX = clampX >= maxClamp ? maxClamp - 2 : clampX;
		clampY = clampY >= maxClamp ? maxClamp - 2 : clampY;
		int bx = (screenWidth - 80) / 2;
		int by = (screenHeight - 80) / 2;

		// An edge past the right side of the box passes the overshoot, capped at the clamp; an
		// edge past the left side passes the negative overshoot; inside the box 0 is passed.
		// Example: right edge 170 against box edge 160 with clampX 8 overshoots by 10, so 8 is
		// passed.
		if (drawX + drawW > bx + 80 && absolute((drawX + drawW) - (bx + 80)) > clampX) {
			GameMap.setCameraX(clampX);
		} else if (drawX + drawW > bx + 80 && absolute((drawX + drawW) - (bx + 80)) <= clampX) {
			GameMap.setCameraX(absolute((drawX + drawW) - (bx + 80)));
		} else if (drawX < bx && absolute(drawX - bx) > clampX) {
			GameMap.setCameraX(-clampX);
		} else if (drawX < bx && absolute(drawX - bx) <= clampX) {
			GameMap.setCameraX(-absolute(drawX - bx));
		} else {
			GameMap.setCameraX(0);
		}

		// Vertical test mirrors the horizontal one, with the box running from 120 to 200.
		if (drawY + drawH > by + 80 && absolute((drawY + drawH) - (by + 80)) > clampY) {
			GameMap.setCameraY(clampY);
		} else if (drawY + drawH > by + 80 && absolute((drawY + drawH) - (by + 80)) <= clampY) {
			GameMap.setCameraY(absolute((drawY + drawH) - (by + 80)));
		} else if (drawY < by && absolute(drawY - by) > clampY) {
			GameMap.setCameraY(-clampY);
		} else if (drawY < by && absolute(drawY - by) <= clampY) {
			GameMap.setCameraY(-absolute(drawY - by));
		} else {
			GameMap.setCameraY(0);
		}

		GameMap.clampCamera();
	}

	/**
	 * When the head point (x, y - height/2) is in tile 1 while moving up, the entity slides toward
	 * a free side: left if the tile one width to the left is free, else right, else it is placed
	 * below the row. The left move passes velY as both deltas, so with velY negative it goes left
	 * and up by the same amount.
	 */
	public void handleCeiling(int i) {
		if (GameMap.tileAt(getX(i), getY(i) - getHeight(i) / 2) == 1 && getVelY(i) < 0) {
			if (GameMap.tileAt(getX(i) - getWidth(i), getY(i) - getHeight(i) / 2) != 1) {
				move(i, (byte) getVelY(i), (byte) getVelY(i));
			} else if (GameMap.tileAt(getX(i) + getWidth(i), getY(i) - getHeight(i) / 2) != 1) {
				move(i, (byte) Math.abs(getVelY(i)), (byte) getVelY(i));
			} else {
				// Example: with height 20 and the head in row r, y becomes rowTop(r + 1) + 1 + 10.
				setPosition(i, getX(i), GameMap.rowTop(GameMap.rowOf(getY(i) - getHeight(i) / 2) + 1) + 1 + getHeight(i) / 2);
			}
		}
	}

	/**
	 * Mirrors handleCeiling at the foot point (x, y) while moving down: -velY sends the left slide
	 * left and down, abs(velY) the right slide right and down. If both sides are tile 1, y is set
	 * one pixel above the row top minus height/6, which is 3 for a height of 20.
	 */
	public void handleFloor(int i) {
		if (GameMap.tileAt(getX(i), getY(i)) == 1 && getVelY(i) > 0) {
			if (GameMap.tileAt(getX(i) - getWidth(i), getY(i)) != 1) {
				move(i, (byte) -getVelY(i), (byte) getVelY(i));
			} else if (GameMap.tileAt(getX(i) + getWidth(i), getY(i)) != 1) {
				move(i, (byte) Math.abs(getVelY(i)), (byte) getVelY(i));
			} else {
				setPosition(i, getX(i), GameMap.rowTop(GameMap.rowOf(getY(i))) - 1 - getHeight(i) / 6);
			}
		}
	}

	/**
	 * Applies while moving left and facing left, with tile 1 at (x + offsetX, y + offsetY/2). If
	 * the tile one full height above is free it moves left and up by velX, else if the tile at y +
	 * height/4 is free it moves left and down, else x snaps to one pixel past the left edge of the
	 * next column, less offsetX.
	 */
	public void handleLeftWall(int i) {
		if (GameMap.tileAt(getX(i) + getOffsetX(i), getY(i) + getOffsetY(i) / 2) == 1 && getVelX(i) < 0 && isFacingLeft(i)) {
			if (GameMap.tileAt(getX(i) + getOffsetX(i), getY(i) - getHeight(i)) != 1) {
				move(i, (byte) getVelX(i), (byte) getVelX(i));
			} else if (GameMap.tileAt(getX(i) + getOffsetX(i), getY(i) - getHeight(i) / 4 + getHeight(i) / 2) != 1) {
				move(i, (byte) getVelX(i), (byte) Math.abs(getVelX(i)));
			} else {
				setPosition(i, GameMap.tileLeftX(GameMap.columnOf(getX(i) + getOffsetX(i)) + 1) + 1 - getOffsetX(i), getY(i));
			}
		}
	}

	/**
	 * Applies while moving right and not facing left, with tile 1 at the right edge at y -
	 * height/4 or at y. The step up probes y - 3/4 of the height and the step down y + height/4;
	 * otherwise x is set so the right edge sits one pixel left of that column's left edge.
	 */
	public void handleRightWall(int i) {
		if ((GameMap.tileAt(getX(i) + getOffsetX(i) + getWidth(i), getY(i) - getHeight(i) / 4) == 1 || GameMap.tileAt(getX(i) + getOffsetX(i) + getWidth(i), getY(i)) == 1) && getVelX(i) > 0 && !isFacingLeft(i)) {
			if (GameMap.tileAt(getX(i) + getOffsetX(i) + getWidth(i), getY(i) - getHeight(i) / 4 - getHeight(i) / 2) != 1) {
				move(i, (byte) getVelX(i), (byte) (-getVelX(i)));
			} else if (GameMap.tileAt(getX(i) + getOffsetX(i) + getWidth(i), getY(i) - getHeight(i) / 4 + getHeight(i) / 2) != 1) {
				move(i, (byte) getVelX(i), (byte) getVelX(i));
			} else {
				setPosition(i, GameMap.tileLeftX(GameMap.columnOf(getX(i) + getOffsetX(i) + getWidth(i))) - 1 - (getWidth(i) + getOffsetX(i)), getY(i));
			}
		}
	}

	/**
	 * Tile 3 at the head point places the head one pixel below the top of the next row, as the
	 * fallback in handleCeiling does; velocity is not checked.
	 */
	public void handleSlope(int i) {
		if (GameMap.tileAt(getX(i), getY(i) - getHeight(i) / 2) == 3) {
			setPosition(i, getX(i), GameMap.rowTop(GameMap.rowOf(getY(i) - getHeight(i) / 2) + 1) + 1 + getHeight(i) / 2);
		}
	}

	// Raises the level and the stats
	public void nextLevel() {
		pauseTicks = 0;
		// Spawns a type 216 object at 20 above y plus offsetY before any stat changes.
		game.objects.spawn(getX(0), getY(0) + getOffsetY(0) - 20, (short) 216, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) -1);
		level++;

		// Adds the step for the new level: at level 2 it is ((1 + 60) / 2) * 2 + 120 = 30 * 2 +
		// 120 = 180, so a starting 120 becomes 300. pendingLevels is added only after this, so the
		// step uses the level reached by the single increment.
		levelLimit += (((level - 1) * (level - 1) + 60) / 2) * ((level - 1) * 2) + 60 + 60;
		level += pendingLevels;

		// Integer tenths: 1000000 becomes 1100000, then 1210000.
		scoreGoal += scoreGoal / 10;
		scoreTarget = scoreGoal;
		powerupDelay++;
		blastRange++;
		stageCount++;

		// This uses the same tenth growth, 500 to 550. skillPoints is refilled to the new value, so
		// spent points come back on each level.
		maxSkillPoints += maxSkillPoints / 10;
		skillPoints = maxSkillPoints;
		// Only attributes 0 to 2 grow, by 3 each; attributes[3] is left as it is.
		attributes[0] = attributes[0] + 3;
		attributes[1] = attributes[1] + 3;
		attributes[2] = attributes[2] + 3;

		spawnRate += 10;

		pendingLevels = 0;
	}

	// Box overlap test by centre distance
	public static boolean overlaps(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
		// Centres are position plus half the size via >> 1, which floors for odd sizes.
		int dx = Math.abs((ax + (aw >> 1)) - (bx + (bw >> 1)));
		int dy = Math.abs((ay + (ah >> 1)) - (by + (bh >> 1)));
		// + binds tighter than >>, so the limit is (aw + bw) >> 1. The test is strict: boxes of
		// width 20 at x 0 and 15 have centres 10 and 25, and 15 < 20, so they overlap; at x 0 and
		// 20 the distance 20 is not below 20, so touching edges do not count.
		if (dx < Math.abs(aw + bw >> 1) && dy < Math.abs(ah + bh >> 1)) {
			return true;
		}
		return false;
	}

	// Direction and fire keys go to the handler of the current form; other keys use an item slot
	public void keyDown(int i) {
		// Each pair couples a digit key code with a Canvas game action: 50/1 up, 56/6 down, 52/2
		// left, 54/5 right and 53/8 fire. Form 0-2 picks one of three handlers, and any other
		// value, such as the 3 set by dropBomb, goes to baseKeyDown.
		if (i == 50 || i == 1) {
			if (game.form == 0) {
				form0KeyDown(i);
			} else if (game.form == 1) {
				form1KeyDown(i);
			} else if (game.form == 2) {
				form2KeyDown(i);
			} else {
				baseKeyDown(i);
			}
		} else if (i == 56 || i == 6) {
			if (game.form == 0) {
				form0KeyDown(i);
			} else if (game.form == 1) {
				form1KeyDown(i);
			} else if (game.form == 2) {
				form2KeyDown(i);
			} else {
				baseKeyDown(i);
			}
		} else if (i == 52 || i == 2) {
			if (game.form == 0) {
				form0KeyDown(i);
			} else if (game.form == 1) {
				form1KeyDown(i);
			} else if (game.form == 2) {
				form2KeyDown(i);
			} else {
				baseKeyDown(i);
			}
		} else if (i == 54 || i == 5) {
			if (game.form == 0) {
				form0KeyDown(i);
			} else if (game.form == 1) {
				form1KeyDown(i);
			} else if (game.form == 2) {
				form2KeyDown(i);
			} else {
				baseKeyDown(i);
			}
		} else if (i == 53 || i == 8) {
			if (game.form == 0) {
				form0KeyDown(i);
			} else if (game.form == 1) {
				form1KeyDown(i);
			} else if (game.form == 2) {
				form2KeyDown(i);
			} else {
				baseKeyDown(i);
			}
		} else if (selectedItem == -1) {
			if (game.canAct()) {
				selectItem(i);
			}
		}
	}

	/**
	 * Routes the same ten direction and fire codes as keyDown to the current form's release
	 * handler; other keys are ignored, so releasing an item key keeps the item lock.
	 */
	public void keyUp(int i) {
		if (i == 50 || i == 1 || i == 56 || i == 6 || i == 52 || i == 2 || i == 54 || i == 5 || i == 53 || i == 8) {
			if (game.form == 0) {
				form0KeyUp(i);
			} else if (game.form == 1) {
				form1KeyUp(i);
			} else if (game.form == 2) {
				form2KeyUp(i);
			} else {
				baseKeyUp(i);
			}

			// Releasing any direction or fire key clears the item lock set by selectItem.
			if (selectedItem != -1) {
				selectedItem = -1;
			}
		}
	}

	/**
	 * Poses for form 3 and any other form value: up 3, down 4, and 5 for both sides, with the
	 * facing flag telling left from right. Each branch stores its direction in pressedDirection
	 * for the matching release.
	 */
	public void baseKeyDown(int i) {
		if (i == 1 || i == 50) {
			setFacing(0, false);
			setState(0, 3, 0);
			pressedDirection = 1;
		} else if (i == 6 || i == 56) {
			setFacing(0, false);
			setState(0, 4, 0);
			pressedDirection = 2;
		} else if (i == 2 || i == 52) {
			setFacing(0, true);
			setState(0, 5, 0);
			pressedDirection = 3;
		} else if (i == 5 || i == 54) {
			setFacing(0, false);
			setState(0, 5, 0);
			pressedDirection = 4;
		}
	}

	/**
	 * Returns to base standing pose 0, 1 or 2 only when the released key is the last direction
	 * pressed. Example: hold left, press up, release left; pressedDirection is 1, not 3, so the up
	 * pose stays.
	 */
	public void baseKeyUp(int i) {
		if (i == 1 || i == 50) {
			if (pressedDirection == 1) {
				setState(0, 0, 0);
			}
		} else if (i == 6 || i == 56) {
			if (pressedDirection == 2) {
				setState(0, 1, 0);
			}
		} else if (i == 2 || i == 52) {
			if (pressedDirection == 3) {
				setState(0, 2, 0);
			}
		} else if (i == 5 || i == 54) {
			if (pressedDirection == 4) {
				setState(0, 2, 0);
			}
		}
	}

	/**
	 * Form 0 walking poses are 9, 10 and 11. Fire starts or advances the chain for the pose group:
	 * 55 to 57 for 9 or 6, 58 to 60 for 10 or 7, and 61 to 63 for 11 or 8.
	 */
	public void form0KeyDown(int i) {
		if (i == 1 || i == 50) {
			setFacing(0, false);
			setState(0, 9, 0);
			pressedDirection = 1;
		} else if (i == 6 || i == 56) {
			setFacing(0, false);
			setState(0, 10, 0);
			pressedDirection = 2;
		} else if (i == 2 || i == 52) {
			setFacing(0, true);
			setState(0, 11, 0);
			pressedDirection = 3;
		} else if (i == 5 || i == 54) {
			setFacing(0, false);
			setState(0, 11, 0);
			pressedDirection = 4;
		} else if (i == 53 || i == 8) {
			firing = true;
			// Outside the chain, fire spawns one type 200 object with final argument 3 and starts
			// at 55; inside, it steps once, and at 57 it does nothing, leaving the loop to
			// keyPressed.
			if (getCell(0) == 9 || getCell(0) == 6 || getCell(0) == 55 || getCell(0) == 56 || getCell(0) == 57) {
				if (getCell(0) != 55 && getCell(0) != 56 && getCell(0) != 57) {
					game.objects.spawn(getX(0), getY(0), (short) 200, (byte) 0, (byte) 0, false, "", (byte) 55, (byte) 0, (byte) 3, (short) -1);
					setState(0, 55, 0);
				} else if (getCell(0) == 55) {
					setCell(0, (byte) 56);
				} else if (getCell(0) == 56) {
					setCell(0, (byte) 57);
				}
			} else if (getCell(0) == 10 || getCell(0) == 7 || getCell(0) == 58 || getCell(0) == 59 || getCell(0) == 60) {
				if (getCell(0) != 58 && getCell(0) != 59 && getCell(0) != 60) {
					game.objects.spawn(getX(0), getY(0), (short) 200, (byte) 0, (byte) 0, false, "", (byte) 55, (byte) 0, (byte) 6, (short) -1);
					setState(0, 58, 0);
				} else if (getCell(0) == 58) {
					setCell(0, (byte) 59);
				} else if (getCell(0) == 59) {
					setCell(0, (byte) 60);
				}
			} else if (getCell(0) == 11 || getCell(0) == 8 || getCell(0) == 61 || getCell(0) == 62 || getCell(0) == 63) {
				if (getCell(0) != 61 && getCell(0) != 62 && getCell(0) != 63) {
					// Side shots pass isFacingLeft to spawn, and the facing is re-applied at each
					// step because left and right share cells 61 to 63.
					game.objects.spawn(getX(0), getY(0), (short) 200, (byte) 0, (byte) 0, isFacingLeft(0), "", (byte) 55, (byte) 0, (byte) 9, (short) -1);
					setFacing(0, isFacingLeft(0));
					setState(0, 61, 0);
				} else if (getCell(0) == 61) {
					setFacing(0, isFacingLeft(0));
					setCell(0, (byte) 62);
				} else if (getCell(0) == 62) {
					setFacing(0, isFacingLeft(0));
					setCell(0, (byte) 63);
				}
			}
		}
	}

	/**
	 * Releasing a key returns to form 0 standing pose 6, 7 or 8 under the same pressedDirection
	 * rule as baseKeyUp.
	 */
	public void form0KeyUp(int i) {
		if (i == 1 || i == 50) {
			if (pressedDirection == 1) {
				setState(0, 6, 0);
			}
		} else if (i == 6 || i == 56) {
			if (pressedDirection == 2) {
				setState(0, 7, 0);
			}
		} else if (i == 2 || i == 52) {
			if (pressedDirection == 3) {
				setState(0, 8, 0);
			}
		} else if (i == 5 || i == 54) {
			if (pressedDirection == 4) {
				setState(0, 8, 0);
			}
		} else if (i == 53 || i == 8) {
			// firing is true only while fire is held, and keyPressed advances the chain only
			// then.
			firing = false;
		}
	}

	/**
	 * Form 1 counterpart of form0KeyDown: walking poses 27 to 29, chains 64 to 66, 67 to 69 and 70
	 * to 72 from poses 27/24, 28/25 and 29/26, and type 204 shots with final arguments 7, 10 and
	 * 13, the same ones keyPressed uses on each loop.
	 */
	public void form1KeyDown(int i) {
		if (i == 1 || i == 50) {
			setFacing(0, false);
			setState(0, 27, 0);
			pressedDirection = 1;
		} else if (i == 6 || i == 56) {
			setFacing(0, false);
			setState(0, 28, 0);
			pressedDirection = 2;
		} else if (i == 2 || i == 52) {
			setFacing(0, true);
			setState(0, 29, 0);
			pressedDirection = 3;
		} else if (i == 5 || i == 54) {
			setFacing(0, false);
			setState(0, 29, 0);
			pressedDirection = 4;
		} else if (i == 53 || i == 8) {
			firing = true;
			if (getCell(0) == 27 || getCell(0) == 24 || getCell(0) == 64 || getCell(0) == 65 || getCell(0) == 66) {
				if (getCell(0) != 64 && getCell(0) != 65 && getCell(0) != 66) {
					game.objects.spawn(getX(0), getY(0), (short) 204, (byte) 0, (byte) 0, false, "", (byte) 55, (byte) 0, (byte) 7, (short) -1);
					setState(0, 64, 0);
				} else if (getCell(0) == 64) {
					setCell(0, (byte) 65);
				} else if (getCell(0) == 65) {
					setCell(0, (byte) 66);
				}
			} else if (getCell(0) == 28 || getCell(0) == 25 || getCell(0) == 67 || getCell(0) == 68 || getCell(0) == 69) {
				if (getCell(0) != 67 && getCell(0) != 68 && getCell(0) != 69) {
					game.objects.spawn(getX(0), getY(0), (short) 204, (byte) 0, (byte) 0, false, "", (byte) 55, (byte) 0, (byte) 10, (short) -1);
					setState(0, 67, 0);
				} else if (getCell(0) == 67) {
					setCell(0, (byte) 68);
				} else if (getCell(0) == 68) {
					setCell(0, (byte) 69);
				}
			} else if (getCell(0) == 29 || getCell(0) == 26 || getCell(0) == 70 || getCell(0) == 71 || getCell(0) == 72) {
				if (getCell(0) != 70 && getCell(0) != 71 && getCell(0) != 72) {
					game.objects.spawn(getX(0), getY(0), (short) 204, (byte) 0, (byte) 0, isFacingLeft(0), "", (byte) 55, (byte) 0, (byte) 13, (short) -1);
					setFacing(0, isFacingLeft(0));
					setState(0, 70, 0);
				} else if (getCell(0) == 70) {
					setFacing(0, isFacingLeft(0));
					setCell(0, (byte) 71);
				} else if (getCell(0) == 71) {
					setFacing(0, isFacingLeft(0));
					setCell(0, (byte) 72);
				}
			}
		}
	}

	/**
	 * Restores standing pose 24, 25 or 26 for the last direction pressed, and clears firing when
	 * fire is released.
	 */
	public void form1KeyUp(int i) {
		if (i == 1 || i == 50) {
			if (pressedDirection == 1) {
				setState(0, 24, 0);
			}
		} else if (i == 6 || i == 56) {
			if (pressedDirection == 2) {
				setState(0, 25, 0);
			}
		} else if (i == 2 || i == 52) {
			if (pressedDirection == 3) {
				setState(0, 26, 0);
			}
		} else if (i == 5 || i == 54) {
			if (pressedDirection == 4) {
				setState(0, 26, 0);
			}
		} else if (i == 53 || i == 8) {
			firing = false;
		}
	}

	/**
	 * Form 2 counterpart: walking poses 43 to 45, chains 73 to 75, 76 to 78 and 79 to 81 from
	 * 43/40, 44/41 and 45/42, and type 206 shots with final arguments 5, 8 and 11.
	 */
	public void form2KeyDown(int i) {
		if (i == 1 || i == 50) {
			setFacing(0, false);
			setState(0, 43, 0);
			pressedDirection = 1;
		} else if (i == 6 || i == 56) {
			setFacing(0, false);
			setState(0, 44, 0);
			pressedDirection = 2;
		} else if (i == 2 || i == 52) {
			setFacing(0, true);
			setState(0, 45, 0);
			pressedDirection = 3;
		} else if (i == 5 || i == 54) {
			setFacing(0, false);
			setState(0, 45, 0);
			pressedDirection = 4;
		} else if (i == 53 || i == 8) {
			firing = true;
			if (getCell(0) == 43 || getCell(0) == 40 || getCell(0) == 73 || getCell(0) == 74 || getCell(0) == 75) {
				if (getCell(0) != 73 && getCell(0) != 74 && getCell(0) != 75) {
					game.objects.spawn(getX(0), getY(0), (short) 206, (byte) 0, (byte) 0, false, "", (byte) 55, (byte) 0, (byte) 5, (short) -1);
					setState(0, 73, 0);
				} else if (getCell(0) == 73) {
					setCell(0, (byte) 74);
				} else if (getCell(0) == 74) {
					setCell(0, (byte) 75);
				}
			} else if (getCell(0) == 44 || getCell(0) == 41 || getCell(0) == 76 || getCell(0) == 77 || getCell(0) == 78) {
				if (getCell(0) != 76 && getCell(0) != 77 && getCell(0) != 78) {
					game.objects.spawn(getX(0), getY(0), (short) 206, (byte) 0, (byte) 0, false, "", (byte) 55, (byte) 0, (byte) 8, (short) -1);
					setState(0, 76, 0);
				} else if (getCell(0) == 76) {
					setCell(0, (byte) 77);
				} else if (getCell(0) == 77) {
					setCell(0, (byte) 78);
				}
			} else if (getCell(0) == 45 || getCell(0) == 42 || getCell(0) == 79 || getCell(0) == 80 || getCell(0) == 81) {
				if (getCell(0) != 79 && getCell(0) != 80 && getCell(0) != 81) {
					game.objects.spawn(getX(0), getY(0), (short) 206, (byte) 0, (byte) 0, isFacingLeft(0), "", (byte) 55, (byte) 0, (byte) 11, (short) -1);
					setFacing(0, isFacingLeft(0));
					setState(0, 79, 0);
				} else if (getCell(0) == 79) {
					setFacing(0, isFacingLeft(0));
					setCell(0, (byte) 80);
				} else if (getCell(0) == 80) {
					setFacing(0, isFacingLeft(0));
					setCell(0, (byte) 81);
				}
			}
		}
	}

	/**
	 * Standing poses 40 to 42 for released direction keys; releasing fire clears firing.
	 */
	public void form2KeyUp(int i) {
		if (i == 1 || i == 50) {
			if (pressedDirection == 1) {
				setState(0, 40, 0);
			}
		} else if (i == 6 || i == 56) {
			if (pressedDirection == 2) {
				setState(0, 41, 0);
			}
		} else if (i == 2 || i == 52) {
			if (pressedDirection == 3) {
				setState(0, 42, 0);
			}
		} else if (i == 5 || i == 54) {
			if (pressedDirection == 4) {
				setState(0, 42, 0);
			}
		} else if (i == 53 || i == 8) {
			firing = false;
		}
	}

	// Plays the skill's pose and spawns its effect; returns false if the skill does not belong to the current form
	public boolean useItemSlot(int i) {
		// lastSkill is written before the form check, so it records even a slot rejected with
		// false.
		lastSkill = (byte) i;
		// Slots 0 to 3 belong to form 0, 7 to 10 to form 1 and 14 to 17 to form 2; form 3 accepts
		// none.
		if (game.form == 0) {
			if (i == 0) {
				// Each branch sets the skill pose for its pose group, spawns a type 201 effect
				// tagged with that pose, then sets the cell to the group's standing cell 6, 7 or
				// 8.
				if (getCell(0) == 9 || getCell(0) == 6) {
					setState(0, 15, 0);
					game.objects.spawn(getX(0), getY(0), (short) 201, (byte) 0, (byte) 0, false, "", (byte) 15, (byte) 0, (byte) 0, (short) -1);
					setCell(0, (byte) 6);
				} else if (getCell(0) == 10 || getCell(0) == 7) {
					setState(0, 16, 0);
					game.objects.spawn(getX(0), getY(0), (short) 201, (byte) 0, (byte) 0, false, "", (byte) 16, (byte) 0, (byte) 1, (short) -1);
					setCell(0, (byte) 7);
				} else if (getCell(0) == 11 || getCell(0) == 8) {
					if (isFacingLeft(0)) {
						setState(0, 17, 0);
						game.objects.spawn(getX(0), getY(0), (short) 201, (byte) 0, (byte) 0, true, "", (byte) 17, (byte) 0, (byte) 2, (short) -1);
						setCell(0, (byte) 8);
					} else {
						setState(0, 17, 0);
						game.objects.spawn(getX(0), getY(0), (short) 201, (byte) 0, (byte) 0, false, "", (byte) 17, (byte) 0, (byte) 2, (short) -1);
						setCell(0, (byte) 8);
					}
				}
				// true is returned even when the cell matches no group, for example during a fire
				// chain, so selectItem still charges the cost.
				return true;
			} else if (i == 1) {
				if (getCell(0) == 9 || getCell(0) == 6) {
					setState(0, 18, 0);
					game.objects.spawn(getX(0), getY(0), (short) 202, (byte) 0, (byte) 0, false, "", (byte) 18, (byte) 0, (byte) 0, (short) -1);
					setCell(0, (byte) 6);
				} else if (getCell(0) == 10 || getCell(0) == 7) {
					setState(0, 19, 0);
					game.objects.spawn(getX(0), getY(0), (short) 202, (byte) 0, (byte) 0, false, "", (byte) 19, (byte) 0, (byte) 1, (short) -1);
					setCell(0, (byte) 7);
				} else if (getCell(0) == 11 || getCell(0) == 8) {
					if (isFacingLeft(0)) {
						setState(0, 20, 0);
						game.objects.spawn(getX(0), getY(0), (short) 202, (byte) 0, (byte) 0, true, "", (byte) 20, (byte) 0, (byte) 2, (short) -1);
						setCell(0, (byte) 8);
					} else {
						setState(0, 20, 0);
						game.objects.spawn(getX(0), getY(0), (short) 202, (byte) 0, (byte) 0, false, "", (byte) 20, (byte) 0, (byte) 2, (short) -1);
						setCell(0, (byte) 8);
					}
				}
				return true;
			} else if (i == 2) {
				// Only the first group spawns here; update also spawns type 203 objects when cells
				// 21, 22 or 23 reach frame 1.
				if (getCell(0) == 9 || getCell(0) == 6) {
					setState(0, 21, 0);
					game.objects.spawn(getX(0), getY(0), (short) 203, (byte) 0, (byte) 0, false, "", (byte) 21, (byte) 0, (byte) 0, (short) -1);
					setCell(0, (byte) 6);
				} else if (getCell(0) == 10 || getCell(0) == 7) {
					setState(0, 22, 0);
					setCell(0, (byte) 7);
				} else if (getCell(0) == 11 || getCell(0) == 8) {
					if (isFacingLeft(0)) {
						setState(0, 23, 0);
						setCell(0, (byte) 8);
					} else {
						setState(0, 23, 0);
						setCell(0, (byte) 8);
					}
				}
				return true;
			} else if (i == 3) {
				// Slots 3, 10 and 17 only start the two-tick bombing window that update counts.
				bombing = true;
				bombTimer = 0;
				return true;
			}
		} else if (game.form == 1) {
			if (i == 7) {
				if (getCell(0) == 27 || getCell(0) == 24) {
					setState(0, 33, 0);
					game.objects.spawn(getX(0), getY(0), (short) 205, (byte) 0, (byte) 0, false, "", (byte) 33, (byte) 0, (byte) 0, (short) -1);
					setCell(0, (byte) 24);
				} else if (getCell(0) == 28 || getCell(0) == 25) {
					setState(0, 34, 0);
					game.objects.spawn(getX(0), getY(0), (short) 205, (byte) 0, (byte) 0, false, "", (byte) 34, (byte) 0, (byte) 1, (short) -1);
					setCell(0, (byte) 25);
				} else if (getCell(0) == 29 || getCell(0) == 26) {
					if (isFacingLeft(0)) {
						setState(0, 35, 0);
						game.objects.spawn(getX(0), getY(0), (short) 205, (byte) 0, (byte) 0, true, "", (byte) 35, (byte) 0, (byte) 2, (short) -1);
						setCell(0, (byte) 26);
					} else {
						setState(0, 35, 0);
						game.objects.spawn(getX(0), getY(0), (short) 205, (byte) 0, (byte) 0, false, "", (byte) 35, (byte) 0, (byte) 2, (short) -1);
						setCell(0, (byte) 26);
					}
				}
				return true;
			} else if (i == 8) {
				if (getCell(0) == 27 || getCell(0) == 24) {
					setState(0, 36, 0);
					game.objects.spawn(getX(0), getY(0), (short) 204, (byte) 0, (byte) 0, false, "", (byte) 36, (byte) 0, (byte) 3, (short) -1);
					setCell(0, (byte) 24);
				} else if (getCell(0) == 28 || getCell(0) == 25) {
					setState(0, 37, 0);
					game.objects.spawn(getX(0), getY(0), (short) 204, (byte) 0, (byte) 0, false, "", (byte) 37, (byte) 0, (byte) 4, (short) -1);
					setCell(0, (byte) 25);
				} else if (getCell(0) == 29 || getCell(0) == 26) {
					if (isFacingLeft(0)) {
						setState(0, 38, 0);
						game.objects.spawn(getX(0), getY(0), (short) 204, (byte) 0, (byte) 0, true, "", (byte) 38, (byte) 0, (byte) 5, (short) -1);
						setCell(0, (byte) 26);
					} else {
						setState(0, 38, 0);
						game.objects.spawn(getX(0), getY(0), (short) 204, (byte) 0, (byte) 0, false, "", (byte) 38, (byte) 0, (byte) 5, (short) -1);
						setCell(0, (byte) 26);
					}
				}
				return true;
			} else if (i == 9) {
				// Slot 9 uses pose 39 and type 204 with final argument 6 for every group, changing
				// only the facing flag and the cell set afterwards.
				if (getCell(0) == 27 || getCell(0) == 24) {
					setState(0, 39, 0);
					game.objects.spawn(getX(0), getY(0), (short) 204, (byte) 0, (byte) 0, false, "", (byte) 39, (byte) 0, (byte) 6, (short) -1);
					setCell(0, (byte) 24);
				} else if (getCell(0) == 28 || getCell(0) == 25) {
					setState(0, 39, 0);
					game.objects.spawn(getX(0), getY(0), (short) 204, (byte) 0, (byte) 0, false, "", (byte) 39, (byte) 0, (byte) 6, (short) -1);
					setCell(0, (byte) 25);
				} else if (getCell(0) == 29 || getCell(0) == 26) {
					if (isFacingLeft(0)) {
						setState(0, 39, 0);
						game.objects.spawn(getX(0), getY(0), (short) 204, (byte) 0, (byte) 0, true, "", (byte) 39, (byte) 0, (byte) 6, (short) -1);
						setCell(0, (byte) 26);
					} else {
						setState(0, 39, 0);
						game.objects.spawn(getX(0), getY(0), (short) 204, (byte) 0, (byte) 0, false, "", (byte) 39, (byte) 0, (byte) 6, (short) -1);
						setCell(0, (byte) 26);
					}
				}
				return true;
			} else if (i == 10) {
				bombing = true;
				bombTimer = 0;
				return true;
			}
		} else if (game.form == 2) {
			if (i == 14) {
				if (getCell(0) == 43 || getCell(0) == 40) {
					setState(0, 49, 0);
					game.objects.spawn(getX(0), getY(0), (short) 207, (byte) 0, (byte) 0, false, "", (byte) 49, (byte) 0, (byte) 0, (short) -1);
					setCell(0, (byte) 40);
				} else if (getCell(0) == 44 || getCell(0) == 41) {
					setState(0, 50, 0);
					// Slot 14 varies the sixth argument by group instead: 0, then 1, then 2 when
					// facing left and 3 when facing right.
					game.objects.spawn(getX(0), getY(0), (short) 207, (byte) 0, (byte) 0, false, "", (byte) 50, (byte) 1, (byte) 0, (short) -1);
					setCell(0, (byte) 41);
				} else if (getCell(0) == 45 || getCell(0) == 42) {
					if (isFacingLeft(0)) {
						setState(0, 51, 0);
						game.objects.spawn(getX(0), getY(0), (short) 207, (byte) 0, (byte) 0, true, "", (byte) 51, (byte) 2, (byte) 0, (short) -1);
						setCell(0, (byte) 42);
					} else {
						setState(0, 51, 0);
						game.objects.spawn(getX(0), getY(0), (short) 207, (byte) 0, (byte) 0, false, "", (byte) 51, (byte) 3, (byte) 0, (short) -1);
						setCell(0, (byte) 42);
					}
				}
				return true;
			} else if (i == 15) {
				// Slot 15 runs once per itemUsed: it sets pose 52, turns the entity to face right
				// and spawns, and update then runs the four timed summons. Later calls still
				// return true.
				if (!itemUsed) {

					itemUsed = true;
					setState(0, 52, 0);
					setCell(0, (byte) 42);
					if (isFacingLeft(0)) {
						setFacing(0, false);
					}
					game.objects.spawn(getX(0), getY(0), (short) 206, (byte) 0, (byte) 0, false, "", (byte) 52, (byte) 2, (byte) 3, (short) -1);
				}
				return true;
			} else if (i == 16) {
				// Slot 16 runs once per tutorialShown; it resets game.objects.index and sets
				// hasKey before spawning type 207 with pose 53.
				if (!tutorialShown) {

					tutorialShown = true;
					game.objects.index = 0;
					hasKey = true;
					setState(0, 53, 0);
					setCell(0, (byte) 41);
					game.objects.spawn(getX(0), getY(0), (short) 207, (byte) 0, (byte) 0, false, "", (byte) 53, (byte) 0, (byte) 0, (short) -1);
				}
				return true;
			} else if (i == 17) {
				bombing = true;
				bombTimer = 0;
				return true;
			}
		}

		return false;
	}

	// Uses the item bound to the key if enough points are left
	public boolean selectItem(int i) {
		// Digit keys 1, 3, 7 and 9 (codes 49, 51, 55 and 57) use equipped slots 0 to 3, where -1
		// means empty, and the cost is column 3 of itemTable for that item. Example: 500 points
		// and a cost of 120 leave 380 and lock slot 0 until a direction or fire key is released.
		if (i == 49) {
			if (game.equippedItems[0] != -1) {
				if (selectedItem == -1) {
					if (skillPoints >= game.itemTable[game.equippedItems[0]][3]) {
						if (useItemSlot(game.equippedItems[0])) {
							skillPoints -= game.itemTable[game.equippedItems[0]][3];
							selectedItem = 0;
						}
					} else {
						// Too few points raise lowFunds and feedback.blocking without using the
						// item.
						game.lowFunds = true;
						game.feedback.blocking = true;
					}
				}
			}
			// This keeps skillPoints from staying below zero.
			if (skillPoints <= 0) {
				skillPoints = 0;
			}
		} else if (i == 51) {
			if (game.equippedItems[1] != -1) {
				if (selectedItem == -1) {
					if (skillPoints >= game.itemTable[game.equippedItems[1]][3]) {
						if (useItemSlot(game.equippedItems[1])) {
							skillPoints -= game.itemTable[game.equippedItems[1]][3];
							selectedItem = 1;
						}
					} else {
						game.lowFunds = true;
						game.feedback.blocking = true;
					}
				}
			}
			if (skillPoints <= 0) {
				skillPoints = 0;
			}
		} else if (i == 55) {
			if (game.equippedItems[2] != -1) {
				if (selectedItem == -1) {
					if (skillPoints >= game.itemTable[game.equippedItems[2]][3]) {
						if (useItemSlot(game.equippedItems[2])) {
							skillPoints -= game.itemTable[game.equippedItems[2]][3];
							selectedItem = 2;
						}
					} else {
						game.lowFunds = true;
						game.feedback.blocking = true;
					}
				}
			}
			if (skillPoints <= 0) {
				skillPoints = 0;
			}
		} else if (i == 57) {
			if (game.equippedItems[3] != -1) {
				if (selectedItem == -1) {
					if (skillPoints >= game.itemTable[game.equippedItems[3]][3]) {
						if (useItemSlot(game.equippedItems[3])) {
							skillPoints -= game.itemTable[game.equippedItems[3]][3];
							selectedItem = 3;
						}
					} else {
						game.lowFunds = true;
						game.feedback.blocking = true;
					}
				}
			}
			if (skillPoints <= 0) {
				skillPoints = 0;
			}
		}
		// Returns true in every case, whether or not an item was used.
		return true;
	}

	// Moves the entity by its velocity with tile collision
	public static void moveEntity(Entity e, int idx, boolean clamp, int[] solid) {
		// Keep entity inside camera view
		if (clamp) {
			clampToView(e, idx);
		}

		// Velocity is read after any clamping; the resolvers then probe tiles one velocity ahead
		// and may move the entity through the snap helpers.
		int vx = e.getVelX(idx);
		int vy = e.getVelY(idx);

		// resolveHorizontal handles vertical motion and returns the sideways nudge, and
		// resolveVertical the reverse; the second sees any snap the first has made.
		int xStep = resolveHorizontal(e, idx, vx, vy, solid);
		int yStep = resolveVertical(e, idx, vx, vy, solid);

		// move is called only when a nudge is nonzero.
		if (xStep != 0 || yStep != 0) {
			e.move(idx, (byte) xStep, (byte) yStep);
		}
	}

	// Keep entity inside camera viewport
	public static void clampToView(Entity e, int idx) {
		// The box's left edge is x + offsetX. Example: camera x 100, offsetX -10 and x 105 give 95
		// < 100, so x becomes 110 and the edge sits on the camera's left side. Each axis corrects
		// at most one side per call.
		if (e.getX(idx) + e.getOffsetX(idx) < GameMap.cameraX()) {
			e.setPosition(idx, GameMap.cameraX() - e.getOffsetX(idx), e.getY(idx));
		} else if (e.getX(idx) + e.getOffsetX(idx) + e.getWidth(idx) > GameMap.cameraX() + Game.viewWidth) {
			e.setPosition(idx, GameMap.cameraX() + Game.viewWidth - e.getWidth(idx) - e.getOffsetX(idx), e.getY(idx));
		}

		if (e.getY(idx) + e.getOffsetY(idx) < GameMap.cameraY()) {
			e.setPosition(idx, e.getX(idx), GameMap.cameraY() - e.getOffsetY(idx));
		} else if (e.getY(idx) + e.getOffsetY(idx) + e.getHeight(idx) > GameMap.cameraY() + Game.viewHeight) {
			e.setPosition(idx, e.getX(idx), GameMap.cameraY() + Game.viewHeight - e.getHeight(idx) - e.getOffsetY(idx));
		}
	}

	// Collision while moving vertically; returns a sideways nudge (-1, 0 or 1) around corners
	public static int resolveHorizontal(Entity e, int idx, int vx, int vy, int[] solid) {
		int step = 0;

		// Moving down: both bottom corners or the bottom middle blocked snaps to the bottom; a
		// single blocked corner snaps and nudges 1 away from it if the free side's top and middle
		// sensors are clear. A vy of 0 returns 0.
		if (vy > 0) {
			if ((bottomLeftBlocked(e, idx, solid) && bottomRightBlocked(e, idx, solid)) || bottomMidBlocked(e, idx, solid)) {
				snapBottom(e, idx);
				e.move(idx, (byte) 0, (byte) 0);
			} else if (bottomLeftBlocked(e, idx, solid) && !bottomRightBlocked(e, idx, solid)) {
				snapBottom(e, idx);
				if (!topRightBlocked(e, idx, solid) && !midRightBlocked(e, idx, solid)) {
					step = 1;
				}
			} else if (bottomRightBlocked(e, idx, solid) && !bottomLeftBlocked(e, idx, solid)) {
				snapBottom(e, idx);
				if (!topLeftBlocked(e, idx, solid) && !midLeftBlocked(e, idx, solid)) {
					step = -1;
				}
			}
		} else if (vy < 0) {
			// Moving up mirrors this with the top sensors and snapTop; the free side is checked
			// with its bottom and middle sensors.
			if ((topLeftBlocked(e, idx, solid) && topRightBlocked(e, idx, solid)) || topMidBlocked(e, idx, solid)) {
				snapTop(e, idx);
				e.move(idx, (byte) 0, (byte) 0);
			} else if (topLeftBlocked(e, idx, solid) && !topRightBlocked(e, idx, solid)) {
				snapTop(e, idx);
				if (!bottomRightBlocked(e, idx, solid) && !midRightBlocked(e, idx, solid)) {
					step = 1;
				}
			} else if (topRightBlocked(e, idx, solid) && !topLeftBlocked(e, idx, solid)) {
				snapTop(e, idx);
				if (!bottomLeftBlocked(e, idx, solid) && !midLeftBlocked(e, idx, solid)) {
					step = -1;
				}
			}
		}

		return step;
	}

	// Collision while moving horizontally; returns a vertical nudge (-1, 0 or 1) around corners
	public static int resolveVertical(Entity e, int idx, int vx, int vy, int[] solid) {
		int step = 0;

		// Moving right: both right corners or the right middle blocked snaps the right edge; if
		// only top-right is blocked the nudge is 1, and if only bottom-right is blocked it is -1,
		// each only when the probes on the far side are clear.
		if (vx > 0) {
			if ((topRightBlocked(e, idx, solid) && bottomRightBlocked(e, idx, solid)) || midRightBlocked(e, idx, solid)) {
				snapRight(e, idx);
				e.move(idx, (byte) 0, (byte) 0);
			} else if (topRightBlocked(e, idx, solid) && !bottomRightBlocked(e, idx, solid)) {
				snapRight(e, idx);
				if (!bottomLeftBlocked(e, idx, solid) && !bottomMidBlocked(e, idx, solid)) {
					step = 1;
				}
			} else if (bottomRightBlocked(e, idx, solid) && !topRightBlocked(e, idx, solid)) {
				snapRight(e, idx);
				if (!topLeftBlocked(e, idx, solid) && !topMidBlocked(e, idx, solid)) {
					step = -1;
				}
			}
		} else if (vx < 0) {
			// Moving left uses the left sensors and snapLeft with the same choice of nudge.
			if ((topLeftBlocked(e, idx, solid) && bottomLeftBlocked(e, idx, solid)) || midLeftBlocked(e, idx, solid)) {
				snapLeft(e, idx);
				e.move(idx, (byte) 0, (byte) 0);
			} else if (topLeftBlocked(e, idx, solid) && !bottomLeftBlocked(e, idx, solid)) {
				snapLeft(e, idx);
				if (!bottomRightBlocked(e, idx, solid) && !bottomMidBlocked(e, idx, solid)) {
					step = 1;
				}
			} else if (bottomLeftBlocked(e, idx, solid) && !topLeftBlocked(e, idx, solid)) {
				snapLeft(e, idx);
				if (!topRightBlocked(e, idx, solid) && !topMidBlocked(e, idx, solid)) {
					step = -1;
				}
			}
		}

		return step;
	}

	// Resets the position from the bottom edge
	public static void snapBottom(Entity e, int idx) {
		// Rounds the bottom edge up to a multiple of 16 and places the entity so its bottom sits
		// there. Example: y 30, offsetY 0 and height 20 give a bottom of 50, which rounds to 64,
		// so y becomes 44; a bottom of exactly 48 stays at 48.
		int y = (((e.getY(idx) + e.getOffsetY(idx)) + e.getHeight(idx) + 15) / 16) * 16 - (e.getHeight(idx) + e.getOffsetY(idx));
		e.setPosition(idx, e.getX(idx), y);
	}

	// Resets the position from the top edge
	public static void snapTop(Entity e, int idx) {
		// Floors the top edge to a multiple of 16, so a top at 37 moves to 32. Java division
		// truncates toward zero, so a negative top such as -5 rounds up to 0.
		int y = ((e.getY(idx) + e.getOffsetY(idx)) / 16) * 16 - e.getOffsetY(idx);
		e.setPosition(idx, e.getX(idx), y);
	}

	// Resets the position from the right edge
	public static void snapRight(Entity e, int idx) {
		// Rounds the right edge up to a multiple of 16, as snapBottom does vertically: an edge at
		// 70 becomes 80.
		int x = (((e.getX(idx) + e.getOffsetX(idx)) + e.getWidth(idx) + 15) / 16) * 16 - (e.getWidth(idx) + e.getOffsetX(idx));
		e.setPosition(idx, x, e.getY(idx));
	}

	// Resets the position from the left edge
	public static void snapLeft(Entity e, int idx) {
		// Floors the left edge to a multiple of 16, as snapTop does for the top edge.
		int x = ((e.getX(idx) + e.getOffsetX(idx)) / 16) * 16 - e.getOffsetX(idx);
		e.setPosition(idx, x, e.getY(idx));
	}

	// Sensor helpers — each probes one corner/edge at entity + velocity + offset
	public static boolean topLeftBlocked(Entity e, int idx, int[] solid) {
		// Velocity is read here rather than passed in, so a snap made earlier in the same tick
		// changes the probed position but not the shift.
		int vx = e.getVelX(idx);
		int vy = e.getVelY(idx);
		return tileIn(e.getX(idx) + e.getOffsetX(idx) + vx, e.getY(idx) + e.getOffsetY(idx) + vy, solid);
	}

	public static boolean bottomLeftBlocked(Entity e, int idx, int[] solid) {
		int vx = e.getVelX(idx);
		int vy = e.getVelY(idx);
		return tileIn(e.getX(idx) + e.getOffsetX(idx) + vx, e.getY(idx) + e.getOffsetY(idx) + e.getHeight(idx) + vy, solid);
	}

	public static boolean topRightBlocked(Entity e, int idx, int[] solid) {
		int vx = e.getVelX(idx);
		int vy = e.getVelY(idx);
		return tileIn(e.getX(idx) + e.getOffsetX(idx) + e.getWidth(idx) + vx, e.getY(idx) + e.getOffsetY(idx) + vy, solid);
	}

	public static boolean bottomRightBlocked(Entity e, int idx, int[] solid) {
		int vx = e.getVelX(idx);
		int vy = e.getVelY(idx);
		return tileIn(e.getX(idx) + e.getOffsetX(idx) + e.getWidth(idx) + vx, e.getY(idx) + e.getOffsetY(idx) + e.getHeight(idx) + vy, solid);
	}

	public static boolean topMidBlocked(Entity e, int idx, int[] solid) {
		int vx = e.getVelX(idx);
		int vy = e.getVelY(idx);
		// Middle probes use width / 2 and height / 2, which floor for odd sizes.
		return tileIn(e.getX(idx) + e.getOffsetX(idx) + e.getWidth(idx) / 2 + vx, e.getY(idx) + e.getOffsetY(idx) + vy, solid);
	}

	public static boolean bottomMidBlocked(Entity e, int idx, int[] solid) {
		int vx = e.getVelX(idx);
		int vy = e.getVelY(idx);
		return tileIn(e.getX(idx) + e.getOffsetX(idx) + e.getWidth(idx) / 2 + vx, e.getY(idx) + e.getOffsetY(idx) + e.getHeight(idx) + vy, solid);
	}

	public static boolean midLeftBlocked(Entity e, int idx, int[] solid) {
		int vx = e.getVelX(idx);
		int vy = e.getVelY(idx);
		return tileIn(e.getX(idx) + e.getOffsetX(idx) + vx, e.getY(idx) + e.getOffsetY(idx) + e.getHeight(idx) / 2 + vy, solid);
	}

	public static boolean midRightBlocked(Entity e, int idx, int[] solid) {
		int vx = e.getVelX(idx);
		int vy = e.getVelY(idx);
		return tileIn(e.getX(idx) + e.getOffsetX(idx) + e.getWidth(idx) + vx, e.getY(idx) + e.getOffsetY(idx) + e.getHeight(idx) / 2 + vy, solid);
	}

	// Check if tile at (x,y) matches any of the given IDs
	public static boolean tileIn(int x, int y, int[] ids) {
		// An empty id list returns false; tileAt is queried once per id until the first match.
		for (int i = 0; i < ids.length; i++) {
			if (GameMap.tileAt(x, y) == ids[i]) {
				return true;
			}
		}
		return false;
	}
}
