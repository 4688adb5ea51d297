/*
 * Plays the shipped levels through the running game and checks their objects by reading the
 * engine's private fields. Each test opens the level select at 480 x 320 and starts one level. It
 * then alternates LevelMoves.place, which waits for a standing dog, moves it and its view while
 * paused, with held or tapped keys. Finally it polls with waitFor or hold until task data,
 * platform tables, flags or positions reach the expected values. The game field is set by each
 * test and stopped by tearDown after it.
 */
package com.minotra.superdog;

import static com.minotra.superdog.LevelMoves.D;
import static com.minotra.superdog.LevelMoves.R;
import static com.minotra.superdog.LevelMoves.U;
import static com.minotra.superdog.LevelMoves.defeated;
import static com.minotra.superdog.LevelMoves.enemy;
import static com.minotra.superdog.LevelMoves.enemyX;
import static com.minotra.superdog.LevelMoves.flags;
import static com.minotra.superdog.LevelMoves.frame;
import static com.minotra.superdog.LevelMoves.place;
import static com.minotra.superdog.LevelMoves.spinInto;
import static com.minotra.superdog.LevelMoves.state;
import static com.minotra.superdog.LevelMoves.task;
import static com.minotra.superdog.LevelPlay.get;
import static com.minotra.superdog.LevelPlay.getInt;
import static com.minotra.superdog.LevelPlay.hold;
import static com.minotra.superdog.LevelPlay.play;
import static com.minotra.superdog.LevelPlay.set;
import static com.minotra.superdog.LevelPlay.table;
import static com.minotra.superdog.LevelPlay.whilePaused;
import static com.minotra.superdog.LevelPlay.x;
import static com.minotra.superdog.LevelPlay.y;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.minotra.superdogfree.ESGAPI.Engine;
import com.minotra.superdogfree.ESGAPI.LayerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The objects of the shipped levels, each reached by playing the level that holds it (level ids
 * as GameEngine counts them, layouts in /work/gen/Levels.java and README.md "Levels").
 */
@RunWith(J2meTestRunner.class)
public class LevelObjectsTest {

    /**
     * Assigned at the start of every test; tearDown relies on it to stop the game loop between
     * tests.
     */
    private GameDriver game;

    @After
    public void tearDown() {
        game.stop();
    }

    /**
     * Reads the level's tile map, stored row by row: the cell at column cx, row cy is entry cx +
     * cy * iLevelW, so (22, 9) in a level 60 wide is entry 562.
     */
    private int cell(GameEngine engine, int cx, int cy) {
        return ((short[]) get(engine, "iDatMap"))[cx + cy * getInt(engine, "iLevelW")];
    }

    /** Level 1: the rope to the block, the high rope over the water (floor y 352). */
    @Test
    public void theDogClimbsTheRopeAndHangsOnTheHighOneAcrossTheWater() {
        game = LevelPlay.toLevelSelect(480, 320);
        GameEngine e = play(game, 1);
        // Puts the dog on the floor at y 352 left of the rope.
        place(game, e, 300, 352);
        // Up and right together make the dog jump at the rope; state 7 is the vertical rope.
        game.press(U);
        game.press(R);
        assertTrue("grips the rope", game.waitFor(() -> state(e) == 7, 2000));
        game.release(R);
        game.release(U);
        // Gripping snaps the dog to the centre of column 10: 10 * 32 + 16 = 336.
        assertEquals(10 * 32 + 16, x(e));
        // The top of the rope is y 3 * 32 + 18 = 114; climbing down and up again checks both
        // directions.
        assertTrue("climbs to the top", hold(game, U, () -> y(e) == 3 * 32 + 18, 5000));
        assertTrue("climbs down", hold(game, D, () -> y(e) >= 200, 3000));
        assertTrue(hold(game, U, () -> y(e) == 3 * 32 + 18, 3000));
        // task(e)[2] counts the balls taken, so 1 here and 2 on the high rope.
        assertTrue("jumps off onto the block and to the ball", hold(game, R, () -> y(e) == 160 && task(e)[2] == 1, 3000));

        place(game, e, 620, 288);
        // A tap of up from y 288 reaches the high rope; state 8 is the horizontal rope, where the
        // dog hangs at y 7 * 32 + 24 = 248.
        game.key(U);
        assertTrue("hangs on the high rope", game.waitFor(() -> state(e) == 8, 2000));
        assertEquals(7 * 32 + 16 + 8, y(e));
        assertTrue("moves along it to the ball", hold(game, R, () -> task(e)[2] == 2, 5000));
        // Past x 896 the dog must still hang (state 8) until down drops it onto the bank at y 288.
        assertTrue(hold(game, R, () -> x(e) >= 28 * 32, 3000));
        assertEquals(8, state(e));
        game.key(D);
        assertTrue("drops onto the far bank", game.waitFor(() -> state(e) == 0 && y(e) == 288, 2000));
    }

    /** Level 1: energy, life, mask and speed; the lift up to the speed bonus. */
    @Test
    public void powerUpsRefillAndProtectAndTheLiftCarriesTheDogToTheSpeedBonus() {
        game = LevelPlay.toLevelSelect(480, 320);
        GameEngine e = play(game, 1);
        // Energy and lives are lowered first, so the refills below show as 5 and 3.
        whilePaused(game, () -> {
            set(e, "iPlEnergy", 4);
            set(e, "iPlLifeCnt", 2);
        });
        // Walking right past x 222 picks up the energy, life, mask and score items.
        assertTrue(hold(game, R, () -> x(e) > 6 * 32 + 30, 4000));
        assertEquals(5, getInt(e, "iPlEnergy"));
        assertEquals(3, getInt(e, "iPlLifeCnt"));
        assertEquals(20, getInt(e, "iPlScore"));
        // The mask timer counts in ticks, so over 300 means it was just set.
        assertTrue("masked", getInt(e, "iPlBnsMaskTmr") > 300);
        Enemy frog = enemy(e, 1);
        place(game, e, 48 * 32, 352);
        assertTrue("the masked dog defeats the frog by touching it", hold(game, R, () -> defeated(frog), 8000));
        // Energy stays 5 after touching the frog, so the mask kept the dog from harm.
        assertEquals(5, getInt(e, "iPlEnergy"));

        place(game, e, 34 * 32 + 8, 352);
        // Waits until the lift (first vertical moving platform) is down at y 320 before jumping
        // on.
        assertTrue(game.waitFor(() -> table(e, "iVMPData")[0][5] == 320, 8000));
        game.press(R);
        game.key(U);
        // Bit 0x400000 of the dog's flags marks standing on a vertical moving platform.
        assertTrue("on the lift", game.waitFor(() -> (flags(e) & 0x400000) != 0, 2000));
        game.release(R);
        assertTrue("carried up to the ledge", game.waitFor(() -> y(e) == 128, 4000));
        assertTrue("the speed bonus", hold(game, R, () -> getInt(e, "iPlBnsSpeedTmr") > 0, 3000));
        // Waits for the game to be back in play after taking the bonus before measuring speed.
        assertTrue(game.waitFor(() -> game.state() == 0, 2000));
        game.press(R);
        int x0 = x(e);
        int ticks = Engine.iCounter;
        game.run(400);
        int x1 = x(e);
        int ticks1 = Engine.iCounter;
        game.release(R);
        // One tick is allowed as slack: if 20 ticks pass, the dog must have gone at least 6 * 19 =
        // 114 px.
        assertTrue("runs 7 px a tick", x1 - x0 >= 6 * (ticks1 - ticks - 1));
        assertEquals("the ball there too", 1, task(e)[2]);
    }

    /** Level 2: falling platforms over a ditch, a moving platform over the water, a sinking one. */
    @Test
    public void platformsFallMoveAndSinkUnderTheDog() {
        game = LevelPlay.toLevelSelect(480, 320);
        GameEngine e = play(game, 2);
        // fall[2] counts down the wait before the platform drops and is negative while it falls.
        short[] fall = table(e, "iFallPlatData")[0];
        place(game, e, 13 * 32 + 16, 320);
        // Checked right after placing, so the countdown has started but is at most 25 ticks.
        assertTrue("waits before it falls", fall[2] > 0 && fall[2] <= 25);
        assertTrue("falls", game.waitFor(() -> fall[2] < 0, 2000));
        // The dog rides the falling platform down to the ditch floor at y 352.
        assertTrue("and the dog with it", game.waitFor(() -> y(e) == 352, 2000));

        short[] moving = table(e, "iHMPData")[0];
        place(game, e, 24 * 32 + 16, 320);
        // moving[5] is the platform's x; the dog steps on only when it is at x 800 with bit 0x20
        // of moving[3] set.
        assertTrue(game.waitFor(() -> moving[5] == 25 * 32 && (moving[3] & 0x20) != 0, 8000));
        // Bit 0x800000 marks standing on a horizontal moving platform.
        assertTrue("steps on", hold(game, R, () -> (flags(e) & 0x800000) != 0, 1000));
        int x0 = x(e);
        assertTrue("carried across", game.waitFor(() -> moving[5] == 31 * 32, 4000));
        // The platform travels from x 800 to 992, 192 px, so the carried dog must have moved at
        // least 184.
        assertTrue(x(e) >= x0 + 6 * 32 - 8);
        assertTrue(hold(game, R, () -> x(e) > 32 * 32 + 16, 2000));
        assertEquals(320, y(e));

        short[] sinking = table(e, "iVMPData")[0];
        place(game, e, 40 * 32 + 16, 320);
        // The same 0x400000 flag as the lift, since the sinking platform is in the vertical table
        // too.
        assertTrue(hold(game, R, () -> (flags(e) & 0x400000) != 0, 1000));
        assertTrue("sinks under the dog", game.waitFor(() -> sinking[5] == 352 && y(e) == 352, 3000));
        game.press(U);
        game.press(R);
        // The jump must land on the bank right of x 1408 at floor height, standing or walking
        // (state 0 or 1).
        assertTrue("jumps off to the bank", game.waitFor(() -> x(e) > 44 * 32 && y(e) == 320 && state(e) <= 1, 3000));
        game.release(R);
        game.release(U);
        // Left without the dog, the platform rises back to y 320.
        assertTrue("and it comes back up", game.waitFor(() -> sinking[5] == 320, 4000));
    }

    /** Level 5: the six kinds of points, then the logs bobbing on the water; autumn's decorations. */
    @Test
    public void scoreItemsCountAndTheLogsCarryTheDogOverTheWater() {
        game = LevelPlay.toLevelSelect(480, 320);
        GameEngine e = play(game, 5);
        short[] fly = table(e, "iFlyDecSpData")[0];
        // The leaf's y is kept so a later check can tell it moved.
        int flyY = fly[2];
        assertTrue(hold(game, R, () -> x(e) > 8 * 32 + 30, 4000));
        // The six items give 80 + 10 + 150 + 50 + 200 + 20 = 510.
        assertEquals(80 + 10 + 150 + 50 + 200 + 20, getInt(e, "iPlScore"));
        assertEquals(6, ((int[]) get(e, "iLvlResScorePos"))[0]);
        short[] scores = new short[6];
        // Only the first six entries are compared, in the order they were picked up.
        System.arraycopy(((short[][]) get(e, "iLvlResScore"))[0], 0, scores, 0, 6);
        assertArrayEquals(new short[]{80, 10, 150, 50, 200, 20}, scores);
        assertTrue("a flying leaf moved", fly[2] != flyY);
        assertTrue("and the static decorations are there", ((short[][][]) get(e, "iDecSpData"))[0].length > 0);

        // Bit 0x1000000 marks standing on a log.
        assertTrue("onto the first log", hold(game, R, () -> (flags(e) & 0x1000000) != 0, 2000));
        boolean[] seen = new boolean[2];
        // Records the dog at 0 and 1 px below y 320; the log bobs only when both are seen, other
        // offsets are ignored.
        assertTrue("it bobs", game.waitFor(() -> {
            int d = y(e) - 320;
            if (d == 0 || d == 1) {
                seen[d] = true;
            }
            return seen[0] && seen[1];
        }, 2000));
        game.press(U);
        game.press(R);
        // The result is ignored: keys are let go once the dog is over x 388 so it lands on the
        // next log.
        game.waitFor(() -> x(e) >= 12 * 32 + 4, 1500);
        game.release(R);
        game.release(U);
        assertTrue("hops to the next one", game.waitFor(() -> state(e) == 0 && (flags(e) & 0x1000000) != 0, 2000));
        // The second log's centre is 12 * 32 + 16 = 400, with 12 px either way allowed.
        assertEquals(12 * 32 + 16, x(e), 12);
    }

    /** Level 4: the timed door and its countdown; the switch that locks the sliding bridge. */
    @Test
    public void aTimedSwitchOpensTheDoorForSixSecondsAndAnotherLocksTheSlidingBridge() {
        game = LevelPlay.toLevelSelect(480, 320);
        GameEngine e = play(game, 4);
        // timer[0] is the countdown in ticks, -1 when idle; timer[1] is the kind of switch.
        short[] timer = (short[]) get(e, "iActSwitchData");
        short[] door = table(e, "iDoorData")[1];
        place(game, e, 18 * 32 + 16, 320);
        game.key(D);
        assertTrue("the countdown starts", game.waitFor(() -> timer[0] > 0, 2000));
        assertEquals("the timed switch", 2, timer[1]);
        // Open, the door's state is 16 and its tile (22, 9) becomes empty (0); shut they are 58
        // and 2.
        assertTrue(game.waitFor(() -> door[2] == 16 && cell(e, 22, 9) == 0, 3000));
        assertTrue(game.waitFor(() -> game.state() == 0, 3000));
        int left = timer[0];
        // Six seconds at 25 ticks each is 150 ticks.
        assertTrue(left <= 6 * 25);
        game.run(500);
        byte[] shown = ((byte[][]) get(e, "iInfoBuf"))[0];
        int seconds = timer[0] / 25;
        assertTrue("counts down", timer[0] < left);
        // shown[1] is the ones digit and shown[2] the tens; 1 s of slack covers a tick passing
        // between the reads, e.g. 87 ticks gives 3 s.
        assertEquals("shows the seconds", seconds, shown[1] + 10 * shown[2], 1);
        assertTrue("runs out and the door shuts", game.waitFor(() -> timer[0] == -1 && door[2] == 58, 9000));
        assertEquals(2, cell(e, 22, 9));

        short[][] slides = table(e, "iSlidePlatData");
        assertTrue(game.waitFor(() -> game.state() == 0, 3000));
        place(game, e, 25 * 32 + 16, 320);
        game.key(D);
        // Every sliding platform must have bit 0x10 set, not just the first.
        assertTrue("the bridge locks solid", game.waitFor(() -> {
            for (short[] s : slides) {
                if ((s[2] & 0x10) == 0) {
                    return false;
                }
            }
            return true;
        }, 6000));
        assertTrue(game.waitFor(() -> game.state() == 0, 3000));
        int energy = getInt(e, "iPlEnergy");
        assertTrue("walks across", hold(game, R, () -> x(e) > 33 * 32, 4000));
        assertEquals(320, y(e));
        // Unchanged energy proves the dog crossed without falling or being hurt.
        assertEquals(energy, getInt(e, "iPlEnergy"));
    }

    /** Level 11: the four photo parts, then the big bonus they release. */
    @Test
    public void theFourPhotoPartsReleaseTheBigBonus() {
        game = LevelPlay.toLevelSelect(480, 320);
        GameEngine e = play(game, 11);
        short[] big = (short[]) get(e, "iBigBonusData");
        place(game, e, 12 * 32 + 16, 160);
        // Bits 1, 2, 4 and 8 of big[2] mark the four photo parts taken.
        assertTrue(hold(game, R, () -> (big[2] & 1) != 0, 2000));
        place(game, e, 29 * 32 + 16, 288);
        assertTrue(hold(game, R, () -> (big[2] & 2) != 0, 2000));
        place(game, e, 47 * 32 + 8, 128);
        assertTrue(hold(game, R, () -> (big[2] & 4) != 0, 2000));
        // Waits for play to resume after the third part before placing the dog again.
        assertTrue(game.waitFor(() -> game.state() == 0, 2000));
        place(game, e, 38 * 32 + 16, 352);
        assertTrue(hold(game, R, () -> (big[2] & 8) != 0, 2000));
        // Bit 0x100 marks the big bonus released.
        assertTrue("the big bonus falls in", game.waitFor(() -> (big[2] & 0x100) != 0 && game.state() == 0, 6000));
        int score = getInt(e, "iPlScore");
        place(game, e, 51 * 32 + 8, 352);
        // The third score list gets one entry when the big bonus is taken, worth 1000.
        assertTrue(hold(game, R, () -> ((int[]) get(e, "iLvlResScorePos"))[2] == 1, 4000));
        assertEquals(score + 1000, getInt(e, "iPlScore"));
    }

    /** Level 10: the flag, the thorns after it, and the restart at the flag; winter's decorations. */
    @Test
    public void theThornsHurtAndWithoutEnergyTheDogRestartsAtTheLastFlag() {
        game = LevelPlay.toLevelSelect(480, 320);
        GameEngine e = play(game, 10);
        short[] fly = table(e, "iFlyDecSpData")[0];
        int flyY = fly[2];
        place(game, e, 24 * 32 + 16, 320);
        byte[] player = (byte[]) get(e, "iPlayerData");
        // player[7] becomes 2 once the flag is touched.
        assertTrue("touches the flag", hold(game, R, () -> player[7] == 2, 2000));
        // With one energy left, a single thorn costs a life.
        whilePaused(game, () -> set(e, "iPlEnergy", 1));
        assertTrue("the thorns take the last energy", hold(game, R, () -> getInt(e, "iPlLifeCnt") == 2, 4000));
        // The restart puts the dog at the flag's column centre, 25 * 32 + 16 = 816, standing at y
        // 320 with full energy.
        assertTrue("restarts at the flag", game.waitFor(() -> x(e) == 25 * 32 + 16 && state(e) == 0, 5000));
        assertEquals(320, y(e));
        assertEquals(5, getInt(e, "iPlEnergy"));
        assertTrue("a snowflake moved", fly[2] != flyY);
    }

    /**
     * Level 0: the tutorial pictures at the start and over the hedgehog, with their key labels
     * (white digits under the picture); the spin defeats the walking hedgehog.
     */
    @Test
    public void tutorialsShowTheirKeysAndASpinDefeatsTheHedgehog() {
        game = LevelPlay.toLevelSelect(480, 320);
        GameEngine e = play(game, 0);
        // Runs 300 ms so the first tutorial picture is drawn.
        game.run(300);
        // tutorial 1 (right, key 6) at (102, 228), a 20 x 20 picture bobbing 4 px sideways
        assertTrue("label under the picture", whitePixels(e, 102 - 8, 228 + 22, 36, 14) > 0);
        // Entry 0 of the decorations is drawn under the dog and entry 1 over it.
        short[][][] decorations = (short[][][]) get(e, "iDecSpData");
        assertTrue("spring's decorations under and over the dog", decorations[0].length > 0 && decorations[1].length > 0);

        Enemy hedgehog = enemy(e, 1);
        place(game, e, 33 * 32, 320);
        int x0 = enemyX(hedgehog);
        // The result is ignored; the walk is asserted after the label check.
        game.waitFor(() -> enemyX(hedgehog) != x0, 2000);
        short[] tutor = e.iEnemyTutorData[hedgehog.iTutorialId];
        assertEquals(9, tutor[0]);
        // The picture's place is the hedgehog sprite's position less the tutorial offsets, 16 px
        // above the sprite's top.
        int hx = hedgehog.iSprite.getRefPixelX() - tutor[1];
        int hy = hedgehog.iSprite.getY() - 16 - tutor[2];
        assertTrue("its label", whitePixels(e, hx - 10, hy + 18, 40, 22) > 0);
        assertNotEquals("walks its path", x0, enemyX(hedgehog));
        assertTrue(spinInto(game, e, hedgehog, 8000));
        // The hedgehog's 50 points are the first entry of score list 1.
        assertEquals(50, ((short[][]) get(e, "iLvlResScore"))[1][0]);
    }

    /** Pure white pixels of the last frame in the level rectangle (x, y, w, h). */
    private int whitePixels(GameEngine e, int x, int y, int w, int h) {
        Bitmap frame = frame();
        // Turns level coordinates into frame pixels: subtract the view origin and add the status
        // bar height above the play area; e.g. level x 94 with the view at 0 is frame x 94.
        int sx = x - LayerManager.iVWX, sy = y - LayerManager.iVWY + e.KStBarHeight, n = 0;
        // The rectangle is clipped to the frame, so parts off screen count no pixels.
        for (int j = Math.max(0, sy); j < Math.min(frame.getHeight(), sy + h); j++) {
            for (int i = Math.max(0, sx); i < Math.min(frame.getWidth(), sx + w); i++) {
                // Only opaque pure white counts; grey or translucent label pixels do not.
                if (frame.getPixel(i, j) == 0xFFFFFFFF) {
                    n++;
                }
            }
        }
        return n;
    }
}
