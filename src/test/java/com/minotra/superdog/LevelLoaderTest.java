/*
 * Writes a small level file in memory and to a place the app's resource loading reaches, and
 * points level id 0's entry in the private KLevelFile table at it before each test; tearDown puts
 * the entry back and deletes the file. The tests load that level through the level select and
 * compare the engine's private structures, cell flags, search keys and zone lists with what the
 * file describes, then quit and continue it to check the save. The last test plays all 15 shipped
 * levels.
 */
package com.minotra.superdog;

import static com.minotra.superdog.LevelPlay.get;
import static com.minotra.superdog.LevelPlay.getInt;
import static com.minotra.superdog.LevelPlay.hold;
import static com.minotra.superdog.LevelPlay.keys;
import static com.minotra.superdog.LevelPlay.table;
import static com.minotra.superdog.LevelPlay.x;
import static com.minotra.superdog.LevelPlay.y;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.minotra.superdogfree.ESGAPI.Engine;
import com.minotra.superdogfree.ESGAPI.LayerManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/**
 * InitializeLevel on a level file this test writes (dat_X/A/lvl9.dat on the class path, which
 * MIDlet.openResource falls back to; level 1 is pointed at it for the test), and on the shipped
 * levels. The test level: 40 x 14 cells of world 0, floor row 12 (the dog stands at y 384),
 * water in cells 20..21, one object of each kind.
 */
@RunWith(J2meTestRunner.class)
public class LevelLoaderTest {

    /**
     * 40 x 14 cells with the floor on row 12, so a dog standing on it is at y 12 * 32 = 384.
     */
    private static final int KW = 40, KH = 14, KFloor = 12;
    private GameDriver game;
    private File file;
    /**
     * Entry 0 as shipped, kept so tearDown can put its first two bytes back.
     */
    private byte[] levelFile0;

    @Before
    public void writeLevel() throws Exception {
        // The directory holding robolectric.properties on the test class path is the root; the
        // level file is written under it.
        File root = new File(LevelLoaderTest.class.getClassLoader().getResource("robolectric.properties").toURI()).getParentFile();
        file = new File(root, "dat_X/A/lvl9.dat");
        file.getParentFile().mkdirs();
        byte[] level = testLevel();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // The file holds a short 1, the level's length as an int, and then the level bytes.
        d.writeShort(1);
        d.writeInt(level.length);
        d.write(level);
        FileOutputStream out = new FileOutputStream(file);
        out.write(b.toByteArray());
        out.close();
        // Cloned before bytes 0 and 1 of entry 0 change, since the table itself is altered in
        // place.
        levelFile0 = levelFile()[0].clone();
        levelFile()[0][0] = 9;
        levelFile()[0][1] = 0;
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, failed or not, so later tests find the shipped entry; game is
        // null when no game was started or it was already stopped.
        levelFile()[0][0] = levelFile0[0];
        levelFile()[0][1] = levelFile0[1];
        file.delete();
        if (game != null) {
            game.stop();
        }
    }

    private static byte[][] levelFile() {
        // Read with a null object, as for a static field.
        return (byte[][]) get(null, "KLevelFile");
    }

    /** The test level in the layout of README.md, "Levels". */
    private static byte[] testLevel() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // World 0, width and height, then one type byte per cell row by row: 0 above the floor, 5
        // in cells 20 and 21 of the floor rows, 2 elsewhere; cell (2,12) thus loads as 0x2 | 0x800
        // and (20,12) as 0x400.
        d.writeByte(0);
        d.writeByte(KW);
        d.writeByte(KH);
        for (int y = 0; y < KH; y++) {
            for (int x = 0; x < KW; x++) {
                d.writeByte(y < KFloor ? 0 : x == 20 || x == 21 ? 5 : 2);
            }
        }
        // Two tile layers, each a 6-byte header and one byte per cell: layer 0 all 63, layer 1 set
        // to 1 only on the floor rows.
        for (int layer = 0; layer < 2; layer++) {
            d.write(new byte[]{32, 32, 32, 0, KW, KH});
            for (int i = 0; i < KW * KH; i++) {
                d.writeByte(layer == 0 ? 63 : i / KW >= KFloor ? 1 : 0);
            }
        }
        d.write(new byte[]{0, 2});                                   // start: checkpoint 0, right
        // The exit spans x 1120..1279 at y 384, as iLvlExit is checked later.
        shorts(d, 35 * 32, 39 * 32 + 31, KFloor * 32);               // exit
        d.writeByte(2);
        d.writeByte(1);                                              // task 1: collect one item 10
        shorts(d, 10, 1);
        d.write(new byte[]{-1, -1, -1, -1, 2, -1});                  // no briefing
        d.write(new byte[]{0, 2, 78, 80});                           // RAW 51 pictures
        // Checkpoints in cells (2,12) and (15,12), which become search keys (2 << 7) + 12 and (15
        // << 7) + 12; the flag offset -16 is checked later.
        d.write(new byte[]{2, 2, KFloor, 0, 15, KFloor, 1, -16});    // checkpoints, flag offset
        d.writeByte(3);                                              // bonuses: 10 points, item, photo part
        // 5 * 32 + 4 = 164 and 11 * 32 + 4 = 356 place the first bonus in cell (5,11), giving
        // search key (5 << 7) + 11.
        shorts(d, 5 * 32 + 4, 11 * 32 + 4);
        d.writeByte(1);
        shorts(d, 6 * 32 + 4, 11 * 32 + 4);
        d.writeByte(10);
        shorts(d, 8 * 32 + 4, 11 * 32 + 4);
        d.writeByte(13);
        d.writeByte(1);                                              // big bonus
        shorts(d, 25 * 32, 5 * 32);
        d.write(new byte[]{1, 2});                                   // vertical platform
        // The lift in column 10 runs between rows 6 and 10, so cells (10,6)..(10,10) get bit 0x40.
        shorts(d, 10 * 32, 6 * 32, 10 * 32, 10 * 32);
        d.writeByte(0x0B);
        d.write(new byte[]{1, 3});                                   // horizontal platform
        // The platform runs along row 8 from cell 8 to cell 21, so those cells get bit 0x80.
        shorts(d, 8 * 32, 8 * 32, 21 * 32, 8 * 32);
        d.writeByte(0x0D);
        d.writeByte(0);                                              // water platforms
        d.writeByte(1);                                              // falling platform
        // Cell (30,10), which loads as 0x4001.
        shorts(d, 30 * 32 + 16, 10 * 32);
        d.write(new byte[]{1, 100, 40, 80});                         // sliding platform, locked solid
        // Cell (22,11), which loads as 0x1, a solid cell.
        shorts(d, 22 * 32, 11 * 32);
        d.write(new byte[]{0x50, 0, 1, 1, 0});                       // + one group {0}
        d.writeByte(1);                                              // switch: opens door 0
        // x 388 and y 376 put the switch in cell (12,11), flagged 0x2000.
        shorts(d, 12 * 32 + 4, KFloor * 32 - 8);
        d.write(new byte[]{0, 2, 0, 0, 0});
        d.writeByte(1);                                              // door, closed
        // Cell (18,11) stays blocked (0x2) until the switch opens it.
        shorts(d, 18 * 32, KFloor * 32);
        d.writeByte(0);
        d.writeByte(1);                                              // switch image
        shorts(d, 26 * 32, 9 * 32);
        d.writeByte(0);
        d.writeByte(1);                                              // vertical rope
        // x 464 is column 14, and rows 4..10 get bit 0x20.
        shorts(d, 14 * 32 + 16, 4 * 32, 10 * 32);
        d.writeByte(1);                                              // horizontal rope
        shorts(d, 5 * 32 + 16, 8 * 32, 21 * 32 + 31);
        d.writeByte(1);                                              // tutorial 2
        d.writeByte(2);
        shorts(d, 3 * 32, 9 * 32);
        d.writeByte(2);                                              // decorations, layer 0: thorns, bush
        // y 376 puts the thorns across cells (16,11) and (16,12), both flagged 0x1000.
        shorts(d, 16 * 32, KFloor * 32 + 16 - 24);
        d.writeByte(12);
        shorts(d, 32, KFloor * 32 + 16 - 22);
        d.writeByte(0);
        d.writeByte(1);                                              // layer 1: grass
        shorts(d, 30 * 32, KFloor * 32 + 4);
        d.writeByte(4);
        d.writeByte(1);                                              // path: 96 px right
        d.writeByte(2);
        // The first value, 96, reappears as the hedgehog's iPath[0].
        shorts(d, 96, 0, 28 * 32 - 32, KFloor * 32 - 64, 32 * 32, KFloor * 32 + 32);
        d.writeByte(1);                                              // a hedgehog
        d.write(new byte[]{0, 0, 0, 0});
        // x 912 is cell 28 on the floor row.
        shorts(d, 28 * 32 + 16, KFloor);
        // The last three bytes come back as the engine's first enemy tutorial row {7, 16, 34}.
        d.write(new byte[]{1, 0, 7, 16, 34});                        // enemy tutorial
        return b.toByteArray();
    }

    private static void shorts(DataOutputStream d, int... values) throws IOException {
        // DataOutputStream writes each value as two big-endian bytes.
        for (int v : values) {
            d.writeShort(v);
        }
    }

    private int cell(GameEngine engine, int cx, int cy) {
        // Row-major with KW cells a row: cell (20,12) is index 20 + 12 * 40 = 500.
        return ((short[]) get(engine, "iDatMap"))[cx + cy * KW];
    }

    private static boolean has(short[] list, int item) {
        // A null list is a zone with no objects.
        if (list != null) {
            for (short s : list) {
                if (s == item) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The test level has no briefing, so choosing it leads straight to state 0; 200 ms let the
     * first frames run.
     */
    private GameEngine load(int width, int height) {
        game = LevelPlay.toLevelSelect(width, height);
        GameEngine engine = LevelPlay.choose(game, 0);
        assertEquals("no briefing: playing", 0, game.state());
        game.run(200);
        return engine;
    }

    @Test
    public void theLevelFileFillsTheLevelStructures() throws Exception {
        GameEngine engine = load(320, 240);
        assertEquals(KW, getInt(engine, "iLevelW"));
        assertEquals(KW * 32, getInt(engine, "iLevelPixW"));
        assertEquals(KH * 32, getInt(engine, "iLevelPixH"));
        assertEquals(0, engine.iLevelMode);
        assertEquals(0, engine.iWorldId);

        // cells: types and the flags of the objects
        assertEquals(0x2 | 0x800, cell(engine, 2, KFloor));
        assertEquals(0x2 | 0x800, cell(engine, 15, KFloor));
        assertEquals(0x400, cell(engine, 20, KFloor));
        assertEquals(0x200, cell(engine, 5, 11));
        assertEquals(0x2000, cell(engine, 12, 11));
        assertEquals("closed door", 0x2, cell(engine, 18, 11));
        assertEquals("solid sliding platform", 0x1, cell(engine, 22, 11));
        assertEquals(0x4001, cell(engine, 30, 10));
        for (int y = 6; y <= 10; y++) {
            assertTrue((cell(engine, 10, y) & 0x40) != 0);
        }
        for (int x = 8; x <= 21; x++) {
            assertTrue((cell(engine, x, 8) & 0x80) != 0);
            assertTrue((cell(engine, x, 5) & 0x10) != 0);
        }
        for (int y = 4; y <= 10; y++) {
            assertTrue((cell(engine, 14, y) & 0x20) != 0);
        }
        assertTrue("thorns", (cell(engine, 16, 11) & 0x1000) != 0 && (cell(engine, 16, KFloor) & 0x1000) != 0);

        // objects and their search keys
        assertArrayEquals(new short[]{(2 << 7) + KFloor, (15 << 7) + KFloor}, keys(engine, "iCheckPointSearchKey"));
        assertArrayEquals(new short[]{(5 << 7) + 11, (6 << 7) + 11, (8 << 7) + 11}, keys(engine, "iBonusSearchKey"));
        assertArrayEquals(new short[]{(10 << 7) + 6}, keys(engine, "iVMPSearchKey"));
        assertArrayEquals(new short[]{(8 << 7) + 8}, keys(engine, "iHMPSearchKey"));
        assertArrayEquals(new short[]{(30 << 7) + 10}, keys(engine, "iFallPlatSearchKey"));
        assertArrayEquals(new short[]{(12 << 7) + 11}, keys(engine, "iSwitchSearchKey"));
        assertArrayEquals(new short[]{(14 << 7) + 4}, keys(engine, "iVRopeSearchKey"));
        assertArrayEquals(new short[]{(5 << 7) + 8}, keys(engine, "iHRopeSearchKey"));
        short[] lift = table(engine, "iVMPData")[0];
        assertArrayEquals(new short[]{10 * 32, 6 * 32, 10 * 32}, new short[]{lift[0], lift[1], lift[2]});
        assertTrue("moving", (lift[3] & 1) != 0);
        assertArrayEquals(new short[]{30 * 32 + 16, 10 * 32, 999}, table(engine, "iFallPlatData")[0]);
        assertArrayEquals(new short[]{12 * 32 + 4, KFloor * 32 - 8, 0, 2 << 8, 0, 0}, table(engine, "iSwitchData")[0]);
        assertArrayEquals(new short[]{18 * 32, KFloor * 32, 58, 0, 0}, table(engine, "iDoorData")[0]);
        assertArrayEquals(new short[]{35 * 32, 39 * 32 + 31, KFloor * 32}, (short[]) get(engine, "iLvlExit"));
        assertArrayEquals(new short[]{25 * 32, 5 * 32, 0}, (short[]) get(engine, "iBigBonusData"));
        short[][] score = (short[][]) get(engine, "iLvlResScore");
        assertEquals("scoring bonuses", 2, score[0].length);
        assertEquals("enemies", 1, score[1].length);
        assertEquals("big bonus", 1, score[2].length);
        assertArrayEquals(new short[]{10, 1, 0}, (short[]) get(engine, "iLvlTaskData"));
        assertEquals(0, getInt(engine, "iLvlTaskState"));
        // The item the task asks for (item 10) doubles as the task icon.
        assertEquals("the item is the task icon", ((Object[]) get(engine, "iBonusImg"))[10], ((Object[]) get(engine, "iIcoImg"))[3]);
        assertNotNull(((Object[]) get(engine, "iBonusImg"))[14]);
        assertNotNull(((Object[]) get(engine, "iStBarImg"))[6]);
        assertNotNull(((Object[]) get(engine, "iSwImgImg"))[1]);
        assertNotNull(MyEngine.iDlgWinBotBorderImg);
        assertEquals(-16, getInt(engine, "iActCheckPointOffsetY"));

        // enemies
        Enemy[] enemies = (Enemy[]) get(engine, "iEnemy");
        assertEquals(1, enemies.length);
        assertTrue(enemies[0] instanceof EnHedgehog);
        assertSame(engine, Enemy.iEngine);
        assertEquals(0, enemies[0].iTutorialId);
        assertArrayEquals(new short[]{7, 16, 34}, engine.iEnemyTutorData[0]);
        assertEquals(96, enemies[0].iPath[0]);

        // the two tile layers in the layer manager, the dog on the start checkpoint
        assertEquals(2, GameDriver.field(LayerManager.class, get(engine, "iLayerMng"), "iLayerCnt"));
        // Checkpoint 0 is cell 2, so the dog starts at its middle, x 80, on y 384.
        assertEquals(2 * 32 + 16, x(engine));
        assertEquals(KFloor * 32, y(engine));
        byte[] player = (byte[]) get(engine, "iPlayerData");
        assertEquals("invisible start", 0, player[8]);
        assertEquals(-1, player[7]);
        assertEquals(-1, ((short[]) get(engine, "iActSwitchData"))[0]);
        assertEquals(-1, ((byte[]) get(engine, "iFallPlatActList"))[3]);
    }

    @Test
    public void theZoneListsFollowTheScreenSize() {
        // 320 x 240: zones of 10 x 7 cells, 4 x 2 of them
        GameEngine engine = load(320, 240);
        // 40 columns in zones of 10 give 4 zone columns and 14 rows in zones of 7 give 2 zone
        // rows, 8 zones; index is row * 4 + column, so cell (5,11) is zone 4 and (12,11) zone 5.
        assertEquals(4, getInt(engine, "iLvlZoneColCnt"));
        short[][] list1 = table(engine, "iLvlZoneGameObjList1");
        short[][] list2 = table(engine, "iLvlZoneGameObjList2");
        assertEquals(8, list1.length);
        assertTrue("bonus 0 in zone (0,1)", has(list1[4], 0));
        assertTrue("switch in zone (1,1)", has(list1[5], 1 << 8));
        for (int z = 0; z < 3; z++) {
            assertTrue("horizontal rope in zone " + z, has(list2[z], 1 << 8));
            assertTrue("horizontal platform in zone " + (4 + z), has(list2[4 + z], 3 << 8));
        }
        assertTrue(!has(list2[3], 1 << 8));
        assertEquals("thorns in zone (1,1)", 1, ((byte[]) get(engine, "iColDecSpPerZoneCnt"))[5]);
        // Stopped before load assigns a new game, so only one game thread runs.
        game.stop();

        // 550 x 309: zones of 18 x 9 cells, 3 x 2 of them
        engine = load(550, 309);
        // Zones of 18 cells give 3 columns (40 / 18 rounded up) and 2 rows, 6 zones; cells (5,11)
        // and (12,11) both fall in zone 3.
        assertEquals(3, getInt(engine, "iLvlZoneColCnt"));
        list1 = table(engine, "iLvlZoneGameObjList1");
        list2 = table(engine, "iLvlZoneGameObjList2");
        assertEquals(6, list1.length);
        assertTrue("bonus 0 in zone (0,1)", has(list1[3], 0));
        assertTrue("switch in zone (0,1)", has(list1[3], 1 << 8));
        assertTrue(has(list2[0], 1 << 8) && has(list2[1], 1 << 8) && !has(list2[2], 1 << 8));
        assertTrue("horizontal platform in row 0", has(list2[0], 3 << 8) && has(list2[1], 3 << 8));
        assertEquals("thorns in zone (0,1)", 1, ((byte[]) get(engine, "iColDecSpPerZoneCnt"))[3]);
        byte[][][] decoZones = (byte[][][]) get(engine, "iDecSpZoneId");
        // Zone 3 lists decorations in file order: the thorns (0) and then the bush (1).
        assertArrayEquals("thorns first, then the bush", new byte[]{0, 1}, decoZones[0][3]);
        assertNull(decoZones[1][0]);
    }

    @Test
    public void aContinuedGameRestoresTheSavedLevel() {
        GameEngine engine = load(480, 320);
        // take the coin, the item and the photo part, then open the door at the switch
        assertTrue(hold(game, KeyEvent.KEYCODE_DPAD_RIGHT, () -> x(engine) >= 12 * 32 + 8, 6000));
        game.run(300);
        game.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue("door open", game.waitFor(() -> table(engine, "iDoorData")[0][3] == 1, 5000));
        assertTrue(game.waitFor(() -> game.state() == 0, 3000));
        game.key(KeyEvent.KEYCODE_BACK);
        assertTrue(game.waitFor(() -> game.state() == LevelPlay.KStatePause, 3000));
        int x0 = x(engine);
        assertEquals(160, getInt(engine, "iPlScore"));
        // Pause menu item 3 quits, then main menu item 0 continues in the same process, unlike
        // LevelJobsTest, which restarts first.
        MyEngine.iMnuItemId = 3;
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(game.waitFor(() -> game.state() == 0x1000, 3000));
        game.key(KeyEvent.KEYCODE_MENU);
        assertTrue(game.waitForState(MenuEngine.class, MenuEngine.EStateMainMnu, 10000));

        MyEngine.iMnuItemId = 0;
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(game.waitFor(() -> game.engine() instanceof GameEngine && game.engine() != engine
                && Engine.iBckProcessState == 0 && game.state() == 0, 10000));
        GameEngine restored = (GameEngine) game.engine();
        game.run(200);
        assertEquals(160, getInt(restored, "iPlScore"));
        assertEquals(x0, x(restored));
        short[][] bonus = table(restored, "iBonusData");
        for (int i = 0; i < 3; i++) {
            assertEquals(-1, bonus[i][2]);
            // 5 + (i == 2 ? 3 : i) maps bonuses 0, 1 and 2 to cells 5, 6 and 8; a taken bonus
            // clears the cell's 0x200 bit.
            assertEquals(0, cell(restored, 5 + (i == 2 ? 3 : i), 11) & 0x200);
        }
        assertEquals("task done", 1, getInt(restored, "iLvlTaskState"));
        assertEquals("photo part 0", 1, ((short[]) get(restored, "iBigBonusData"))[2]);
        assertEquals("door open", 1, table(restored, "iDoorData")[0][3]);
        assertEquals(16, table(restored, "iDoorData")[0][2]);
        // The opened door leaves cell (18,11) with no flags at all.
        assertEquals(0, cell(restored, 18, 11));
        assertEquals(1, table(restored, "iSwitchData")[0][2]);
        assertEquals(0, getInt(restored, "iLoadLevelFlg"));
    }

    @Test
    public void everyShippedLevelLoadsAndPlays() throws Exception {
        int[][] sizes = {{320, 240}, {550, 309}, {600, 375}};
        // Byte 0 of entry 0 is put back before the shipped levels are played; byte 1 keeps the 0
        // that writeLevel set.
        levelFile()[0][0] = levelFile0[0];
        for (int level = 0; level < 15; level++) {
            // Sizes cycle with the level id: levels 0, 3, 6... at 320 x 240, 1, 4, 7... at 550 x
            // 309.
            int[] size = sizes[level % 3];
            game = LevelPlay.toLevelSelect(size[0], size[1]);
            GameEngine engine = LevelPlay.play(game, level);
            // Only levels 3, 8 and 13 load with level mode 1.
            assertEquals("rides", level == 3 || level == 8 || level == 13 ? 1 : 0, engine.iLevelMode);
            // The condition is never true, so right is held for the full second and the result is
            // ignored.
            hold(game, KeyEvent.KEYCODE_DPAD_RIGHT, () -> false, 1000);
            assertTrue("level " + level + " runs", Sdog.iCanvas.iMainThread.isAlive());
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // No logged message may begin with "background job"; a null message passes.
                assertTrue("level " + level + ": " + item.msg, item.msg == null || !item.msg.startsWith("background job"));
            }
            game.stop();
        }
        // Already stopped in the loop, so tearDown has no game to stop.
        game = null;
    }
}
