/*
 * Saves and restores the game state as one flat byte record. serialize turns option booleans into
 * inverted flag bytes, then streams scalars and arrays from the game, the player and the settings
 * slots through SaveStore in a fixed order, stores them as record 1 and calls the saver with key
 * "xy". deserialize reads that record back with getStateSize bytes, walks the same order with a
 * running offset, then pushes the values into the device, settings and options and loads from the
 * same key. Both passes depend on the field order, the array shapes and getStateSize agreeing. The
 * flag fields are shared by both passes and keep the last saved or loaded values.
 */
package unnamed;

import paint.core.Device;

public class StateCodec {

    GameState game;
    boolean ready = false;
    int index = 0;
    /**
     * Flag bytes like this one hold 0 when the matching option is on and 1 when it is off;
     * serialize fills them from the game before writing, and deserialize fills them from the
     * record before turning them back into booleans.
     */
    byte aiDisabled = 0;
    byte mode = 0;
    int selectedSlot = 0;
    int recordValue = 0;
    byte flashDisabled = 0;
    byte resetDisabled = 0;
    byte extraDisabled = 0;
    byte clearedDisabled = 0;
    byte saveDisabled = 0;
    byte soundDisabled = 0;
    /**
     * Target of the writeByte, writeShort and writeInt methods below; each write stores at
     * position and advances it by the number of bytes stored.
     */
    byte[] buffer;
    short position = 0;

    public StateCodec(GameState gs) {
        game = gs;
    }

    /**
     * Starts a SaveStore pass and allocates getBaseOffset bytes, which is a fixed 100.
     */
    public void writeHeader() {
        SaveStore.begin();

        SaveStore.allocate(getBaseOffset());
    }

    /**
     * Reads 100 bytes of record 1; the returned array is not kept.
     */
    public void writeMarker() {
        SaveStore.read((byte)1,getBaseOffset());
    }

    public int getBaseOffset() {
        return 100;
    }

    public void serialize() {
        // save game settings; each flag is stored as 0 when the option is on

        soundDisabled = (byte) (game.options.soundOn?0:1);

        // Example: with no save present hasSave is false, so 1 is stored here, and deserialize
        // turns that 1 back into hasSave false.
        saveDisabled = (byte) (game.hasSave?0:1);

        aiDisabled = (byte) (game.settings.aiOn?0:1);

        flashDisabled = (byte) (game.device.flash?0:1);

        resetDisabled = (byte) (game.input.waitingReset?0:1);

        extraDisabled = (byte) (game.settings.extraOn?0:1);

        // The counter and record of device slot 0 are captured here and written straight after
        // saveDisabled.
        selectedSlot = game.device.readCounter(0);
        clearedDisabled = (byte) (game.cleared?0:1);
        recordValue = game.device.readRecord(0);

        mode = (byte) game.settings.mode;

        // A fresh pass sized by getStateSize; everything written below must fit that size and
        // follow exactly the order deserialize reads.
        SaveStore.begin();
        SaveStore.allocate(getStateSize());

        SaveStore.writeByte(this.saveDisabled);
        SaveStore.writeInt(this.selectedSlot);
        SaveStore.writeInt(this.recordValue);

        // One byte per settings slot, so the slot count must be the same when the record is
        // loaded.
        for (int s = 0; s < Settings.slots.length; s++)
            SaveStore.writeByte(Settings.slots[s]);

        SaveStore.writeInt(game.savedSection);
        SaveStore.writeInt(game.savedStep);

        SaveStore.writeByte(mode);

        SaveStore.writeInt(Player.xPos);

        SaveStore.writeInt(game.device.lastSpan);

        SaveStore.writeInt(Player.yPos);

        SaveStore.writeInt(Player.maxHp);

        SaveStore.writeInt(Player.exp);

        SaveStore.writeInt(Player.money);

        SaveStore.writeInt(Player.level);

        for(int i=0;i<Player.items.length;i++)
            SaveStore.writeInt(Player.items[i]);

        SaveStore.writeInt(Player.skill);

        SaveStore.writeInt(Player.cooldown);

        SaveStore.writeInt(Player.speed);

        SaveStore.writeInt(Player.shield);

        SaveStore.writeInt(game.difficulty);

        SaveStore.writeShort(game.timeLeft);

        SaveStore.writeByte(game.lives);

        SaveStore.writeByte(game.savedMap);

        SaveStore.writeByte(extraDisabled);

        SaveStore.writeByte(clearedDisabled);

        SaveStore.writeByte(aiDisabled);

        SaveStore.writeInt(game.settings.score);

        SaveStore.writeByte(game.device.theme);

        SaveStore.writeInt(game.speed);

        SaveStore.writeByte(game.settings.level);

        SaveStore.writeByte(game.tick);

        SaveStore.writeByte(game.lastKey);

        SaveStore.writeByte(soundDisabled);

        for(int k=0;k< game.keys.length;k++)
            SaveStore.writeByte(game.keys[k]);

        for(int i=0;i< game.cells.length;i++)
            for(int j=0;j< game.cells[i].length;j++)
                SaveStore.writeShort(game.cells[i][j]);

        for(int i=0;i< game.tiles.length;i++)
            for(int j=0;j< game.tiles[i].length;j++)
                SaveStore.writeByte(game.tiles[i][j]);

        for(int i=0;i< game.gold.length;i++)
            SaveStore.writeByte(game.gold[i]);

        for(int i=0;i< game.ammo.length;i++)
            SaveStore.writeByte(game.ammo[i]);

        for(int i=0;i< game.positions.length;i++)
            for(int j=0;j< game.positions[i].length;j++)
                SaveStore.writeInt(game.positions[i][j]);

        for(int i=0;i< game.hp.length;i++)
            SaveStore.writeByte(game.hp[i]);

        for(int i=0;i< game.attack.length;i++)
            for(int j=0;j< game.attack[i].length;j++)
                SaveStore.writeInt(game.attack[i][j]);

        for(int i=0;i< game.defense.length;i++)
            for(int j=0;j< game.defense[i].length;j++)
                SaveStore.writeInt(game.defense[i][j]);

        // Each row writes flags[0].length bytes, the same count deserialize reads per row.
        for(int i=0;i< game.flags.length;i++)
            for(int j=0;j< game.flags[0].length;j++)
                SaveStore.writeByte(game.flags[i][j]);

        for(int i=0;i< game.spawns.length;i++)
            SaveStore.writeShort(game.spawns[i]);

        // The two flags written last are the ones readTrailingFlags reads back.
        SaveStore.writeByte(flashDisabled);

        SaveStore.writeByte(resetDisabled);

        // Commits what was written as record 1, the record id deserialize reads.
        SaveStore.writeRecord(SaveStore.getOffset(),(byte)1);

        SaveStore.begin();
        game.screen.showScore(0);
        game.screen.showLevel(0);

        // Any failure while clearing sprite lookup 0 is swallowed, so the save call below still
        // runs.
        try {
            Device.SpriteLookup.clear(0);
        } catch(Exception e) {

        }

        game.saver.saveTo("xy");
    }

    public void deserialize() {
        // Settings bytes are reset and the game is marked loaded before any field is read.
        game.settings.bytes.reset();
        game.loaded = true;
        // Reads exactly getStateSize bytes of record 1, so that size must not be smaller than what
        // serialize wrote.
        byte[] data = SaveStore.read((byte)1,getStateSize());
        int offset = 0;
        this.saveDisabled = data[offset++];

        // Java evaluates arguments left to right, so the four offset++ reads take consecutive
        // bytes in stored order and advance offset by 4.
        this.selectedSlot = SaveStore.toInt(data[offset++], data[offset++], data[offset++], data[offset++]);
        this.recordValue = SaveStore.toInt(data[offset++], data[offset++], data[offset++], data[offset++]);

        for (int slot = 0; slot < Settings.slots.length; slot++)
            Settings.slots[slot] = data[offset++];

        game.savedSection = SaveStore.toInt(data[offset++], data[offset++], data[offset++], data[offset++]);
        game.savedStep = SaveStore.toInt(data[offset++], data[offset++], data[offset++], data[offset++]);

        mode = data[offset++];

        Player.xPos = SaveStore.toInt(data[offset++], data[offset++], data[offset++], data[offset++]);

        game.device.lastSpan = SaveStore.toInt(data[offset++], data[offset++], data[offset++], data[offset++]);

        Player.yPos = SaveStore.toInt(data[offset++], data[offset++], data[offset++], data[offset++]);

        Player.maxHp = SaveStore.toInt(data[offset++], data[offset++], data[offset++], data[offset++]);

        Player.exp = SaveStore.toInt(data[offset++], data[offset++], data[offset++], data[offset++]);

        Player.money = SaveStore.toInt(data[offset++], data[offset++], data[offset++], data[offset++]);

        Player.level = SaveStore.toInt(data[offset++], data[offset++], data[offset++], data[offset++]);

        for(int it=0;it<Player.items.length;it++)
            Player.items[it] = SaveStore.toInt(data[offset++], data[offset++], data[offset++], data[offset++]);

        Player.skill = SaveStore.toInt(data[offset++], data[offset++], data[offset++], data[offset++]);

        Player.cooldown = SaveStore.toInt(data[offset++], data[offset++], data[offset++], data[offset++]);

        Player.speed = SaveStore.toInt(data[offset++], data[offset++], data[offset++], data[offset++]);

        Player.shield = SaveStore.toInt(data[offset++], data[offset++], data[offset++], data[offset++]);

        game.difficulty = SaveStore.toInt(data[offset++], data[offset++], data[offset++], data[offset++]);

        // A short takes two bytes here, matching writeShort in serialize.
        game.timeLeft = SaveStore.toShort(data[offset++], data[offset++]);

        game.lives = data[offset++];

        game.savedMap = data[offset++];

        this.extraDisabled = data[offset++];

        this.clearedDisabled = data[offset++];

        this.aiDisabled = data[offset++];

        game.settings.score = SaveStore.toInt(data[offset++], data[offset++], data[offset++], data[offset++]);

        game.device.theme = data[offset++];

        game.speed = SaveStore.toInt(data[offset++], data[offset++], data[offset++], data[offset++]);

        game.settings.level = data[offset++];

        game.tick = data[offset++];

        game.lastKey = data[offset++];

        this.soundDisabled = data[offset++];

        for(int k=0;k< game.keys.length;k++)
            game.keys[k] = data[offset++];

        // Cells come back as two-byte values in the same row-by-row order they were written.
        for(int i=0;i< game.cells.length;i++) {
            for(int j=0;j< game.cells[i].length;j++)
                game.cells[i][j] = SaveStore.toShort(data[offset++], data[offset++]);
        }

        for(int i=0;i< game.tiles.length;i++) {
            for(int j=0;j< game.tiles[i].length;j++)
                game.tiles[i][j] = data[offset++];
        }

        for(int i=0;i< game.gold.length;i++)
            game.gold[i] = data[offset++];

        for(int i=0;i< game.ammo.length;i++)
            game.ammo[i] = data[offset++];

        for(int i=0;i< game.positions.length;i++) {
            for(int j=0;j<game.positions[i].length;j++)
                game.positions[i][j] = SaveStore.toInt(data[offset++], data[offset++], data[offset++], data[offset++]);
        }

        for(int i=0;i< game.hp.length;i++)
            game.hp[i] = data[offset++];

        for(int i=0;i< game.attack.length;i++) {
            for(int j=0;j< game.attack[i].length;j++)
                game.attack[i][j] = SaveStore.toInt(data[offset++], data[offset++], data[offset++], data[offset++]);
        }

        for(int i=0;i< game.defense.length;i++) {
            for(int j=0;j< game.defense[i].length;j++)
                game.defense[i][j] = SaveStore.toInt(data[offset++], data[offset++], data[offset++], data[offset++]);
        }

        for(int i=0;i< game.flags.length;i++) {
            for(int j=0;j< game.flags[0].length;j++)
                game.flags[i][j] = data[offset++];
        }

        for(int i=0;i< game.spawns.length;i++)
            game.spawns[i] = SaveStore.toShort(data[offset++],data[offset++]);

        // offset is passed by value, so the advance inside readTrailingFlags is not seen here;
        // nothing else is read after it.
        readTrailingFlags(data,offset);

        // Flags map back to booleans with 0 meaning on.
        if(flashDisabled == 0)
            game.device.flash = true;
        else
            game.device.flash = false;

        if(resetDisabled == 0)
            game.input.waitingReset = true;
        else
            game.input.waitingReset = false;

        if(extraDisabled == 0)
            game.settings.extraOn = true;
        else
            game.settings.extraOn = false;

        // Any exception while hiding the level and score displays is ignored, so loading
        // continues.
        try { game.screen.hideLevel(0); game.screen.hideScore(0); } catch (Exception e) { }

        Device.SpriteLookup.load(0);
        game.options.lastChoice = false;

        // Device slot 0 gets back the counter and record read at the start of the record.
        game.device.configure(0, selectedSlot, recordValue);

        // Difficulty picks the second setLevel argument: 0 gives 6, 1 gives 24, 2 gives 40 and any
        // other value gives 0.
        if(game.difficulty == 0)
            game.device.setLevel(0, 6, 0);
        else if(game.difficulty == 1)
            game.device.setLevel(0, 24, 0);
        else if(game.difficulty == 2)
            game.device.setLevel(0, 40, 0);
        else
            game.device.setLevel(0, 0, 0);

        // Replaces the speed read from the record with the difficulty, e.g. difficulty 2 gives
        // speed 2, unless the mode check below sets it to 0.
        game.speed = game.difficulty;

        game.settings.setMode(mode);

        game.options.vibrate = 0;

        // Loads from the same key that serialize saves to.
        game.saver.loadFrom("xy");

        if(clearedDisabled == 0)
            game.cleared = true;
        else
            game.cleared = false;

        if(aiDisabled == 0)
            game.settings.aiOn = true;
        else
            game.settings.aiOn = false;

        // Runs after setMode, so it sees the mode as setMode left it; a mode below 1 forces speed
        // to 0 whatever the difficulty.
        if(game.settings.mode < 1)
            game.speed = 0;

        if(saveDisabled == 0)
            game.hasSave = true;
        else
            game.hasSave = false;

        if(soundDisabled == 0)
            game.options.soundOn = true;
        else
            game.options.soundOn = false;
    }

    /**
     * Reads flash then reset, the last two bytes serialize writes.
     */
    private void readTrailingFlags(byte[] data, int offset) {
        flashDisabled = data[offset++];

        resetDisabled = data[offset++];
    }

    public void writeByte(byte data) {
        this.buffer[this.position++] = data;
    }

    /**
     * Low byte first: 0x1234 stores 0x34 then 0x12.
     */
    public void writeShort(short data) {
        this.buffer[this.position++] = (byte) (data & 255);
        this.buffer[this.position++] = (byte) ((data >> 8) & 255);
    }

    /**
     * Four bytes, least significant first: 0x12345678 stores 0x78, 0x56, 0x34, 0x12.
     */
    public void writeInt(int data) {
        this.buffer[this.position++] = (byte) (data & 255);
        this.buffer[this.position++] = (byte) ((data >> 8) & 255);
        this.buffer[this.position++] = (byte) ((data >> 16) & 255);
        this.buffer[this.position++] = (byte) ((data >> 24) & 255);
    }

    /**
     * Masking after the shift drops the sign bits added when a byte is promoted to int;
     * combineShort(0x34, 0x12) gives 0x1234, and two 0xFF bytes give 0xFFFF, which the cast turns
     * into -1.
     */
    static short combineShort(byte a, byte b) {
        return (short) ((a & 255) | ((b << 8) & 0xFF00));
    }

    /**
     * Inverse of writeInt: each byte is masked into its own position, so a negative byte such as
     * 0x80 cannot fill the higher bytes with ones; (0x78, 0x56, 0x34, 0x12) gives 0x12345678.
     */
    static int combineInt(byte a, byte b, byte c, byte d) {
        return (a & 255) | ((b << 8) & 0xFF00) | ((c << 16) & 0xFF0000) | ((d << 24) & 0xFF000000);
    }

    /**
     * Adds array dimensions times element widths to fixed constant terms; the result sizes both
     * the allocation in serialize and the read in deserialize, so any new field or changed array
     * shape must keep it at least equal to the number of bytes serialize writes.
     */
    public int getStateSize() {
        return (game.cells.length*game.cells[0].length)*2+4+4+4+4+4+4+4+(Player.items.length)*4+4+4+4+4+4+4+2+(game.tiles.length)*(game.tiles[0].length)+game.gold.length+game.ammo.length+1+4+4
                +Settings.slots.length+1+(game.positions.length)*(game.positions[0].length)*4+(game.hp.length)+(game.defense.length)*(game.defense[0].length)*4+(game.hp.length)*(game.attack[0].length)*4+3+(game.spawns.length)*2+1+1+4+8+100+5+1+4+4+1+1+1+1;
    }
}
