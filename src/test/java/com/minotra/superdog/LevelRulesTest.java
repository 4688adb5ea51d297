/*
 * Plays the shipped levels through the running app and checks the rules they set up, reading the
 * game engine's private state to do it. Each test gets to a level through LevelPlay, puts the dog
 * at spots given in 32-pixel tiles, and presses keys or lets the game run. It then checks the task
 * counters, the dialog texts taken from MyEngine.iString, the enemies' flags, positions and
 * scores, and the unlocked level count in MyEngine.iSettings[0]. Every test must set game before
 * anything can fail, because tearDown calls stop on it.
 */
package com.minotra.superdog;

import static com.minotra.superdog.LevelMoves.D;
import static com.minotra.superdog.LevelMoves.FIRE;
import static com.minotra.superdog.LevelMoves.L;
import static com.minotra.superdog.LevelMoves.U;
import static com.minotra.superdog.LevelMoves.closeDialog;
import static com.minotra.superdog.LevelMoves.defeated;
import static com.minotra.superdog.LevelMoves.enemy;
import static com.minotra.superdog.LevelMoves.enemyX;
import static com.minotra.superdog.LevelMoves.place;
import static com.minotra.superdog.LevelMoves.spinInto;
import static com.minotra.superdog.LevelMoves.state;
import static com.minotra.superdog.LevelMoves.task;
import static com.minotra.superdog.LevelPlay.get;
import static com.minotra.superdog.LevelPlay.getInt;
import static com.minotra.superdog.LevelPlay.hold;
import static com.minotra.superdog.LevelPlay.play;
import static com.minotra.superdog.LevelPlay.table;
import static com.minotra.superdog.LevelPlay.x;
import static com.minotra.superdog.LevelPlay.y;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.minotra.superdogdeluxe.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The rules the shipped levels start: the tasks and their dialogs, the enemies, the rides and
 * their mini-games, the end of the game.
 */
@RunWith(J2meTestRunner.class)
public class LevelRulesTest {

    /**
     * The driver of the running test. brief or LevelPlay.toLevelSelect sets it at the start of
     * each test.
     */
    private GameDriver game;

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so the app of one test is stopped before the
        // next one starts its own.
        game.stop();
    }

    /** Opens the level with its briefing, checks the briefing's text and closes it. */
    private GameEngine brief(int level, int text) {
        // Unlike play, this leaves the briefing open, so its text can be checked before
        // closeDialog closes it.
        game = LevelPlay.toLevelSelect(480, 320);
        GameEngine e = LevelPlay.choose(game, level);
        assertEquals(MyEngine.iString[text], closeDialog(game));
        // Closing the dialog does not hand back control at once, so the test waits up to 3 s for
        // play state 0 before it moves the dog.
        assertTrue(game.waitFor(() -> game.state() == 0, 3000));
        return e;
    }

    /** Walks to the exit, which is shut: its dialog, with its text. */
    private void exitShut(GameEngine e, int x, int y) {
        place(game, e, x, y);
        // Right is held while the exit dialog opens, and released only after closeDialog returns
        // its text. The task state must still be 0, which shows that walking into a shut exit does
        // not count toward the task.
        game.press(LevelMoves.R);
        assertEquals(MyEngine.iString[28], closeDialog(game));
        game.release(LevelMoves.R);
        assertEquals(0, getInt(e, "iLvlTaskState"));
    }

    private boolean results() {
        // Counts as the results screen when state 0x80 shows (the same state play treats as the
        // briefing) and either of the bits 0xc of the dialog window flags is set.
        return game.state() == 0x80 && (MyEngine.iDlgWinFlags & 0xc) != 0;
    }

    /** Level 6: four boxes; the exit stays shut until the last one. */
    @Test
    public void collectingTheBoxesOpensTheExit() {
        GameEngine e = brief(6, 15);
        // The exit is at tile 55, so x = 55 * 32 = 1760, on the floor at y = 352.
        exitShut(e, 55 * 32, 352);
        place(game, e, 6 * 32, 352);
        // task(e)[2] counts the boxes taken. Each hold walks right from a spot just before a box
        // until the counter steps up by one, failing after 3 s.
        assertTrue(hold(game, LevelMoves.R, () -> task(e)[2] == 1, 3000));
        place(game, e, 15 * 32 + 8, 288);
        assertTrue(hold(game, LevelMoves.R, () -> task(e)[2] == 2, 3000));
        place(game, e, 33 * 32 + 16, 128);
        assertTrue(hold(game, LevelMoves.R, () -> task(e)[2] == 3, 3000));
        place(game, e, 48 * 32 + 16, 352);
        // The fourth box also finishes the task, and its dialog opens while right is held. So the
        // key is pressed, the dialog is closed, and only then is the key released.
        game.press(LevelMoves.R);
        assertEquals("task done", MyEngine.iString[25], closeDialog(game));
        game.release(LevelMoves.R);
        assertEquals(4, task(e)[2]);
        assertEquals(1, getInt(e, "iLvlTaskState"));
        place(game, e, 55 * 32, 352);
        // With iLvlTaskState now 1, the same walk that showed the shut dialog goes on to the
        // results.
        assertTrue("leaves", hold(game, LevelMoves.R, this::results, 6000));
    }

    /** Level 2: the two snakes; the task-done dialog after the second. */
    @Test
    public void defeatingTheSnakesDoesTheTask() {
        GameEngine e = brief(2, 11);
        Enemy snake = enemy(e, 0);
        int x0 = enemyX(snake);
        // x0 is read before the wait, so the snake must move off its first x within 2 s. That
        // shows it follows its path before the dog comes near.
        assertTrue("walks its path", game.waitFor(() -> enemyX(snake) != x0, 2000));
        place(game, e, 4 * 32, 320);
        assertTrue(spinInto(game, e, snake, 8000));
        // task(e)[4] counts the snakes beaten. After one of two, the task state is still 0 and no
        // dialog has opened.
        assertEquals(1, task(e)[4]);
        assertEquals(0, getInt(e, "iLvlTaskState"));
        place(game, e, 44 * 32, 320);
        assertTrue(spinInto(game, e, enemy(e, 1), 8000));
        // Only the second snake brings up the task-done dialog, and its text is iString[26].
        assertEquals("task done", MyEngine.iString[26], closeDialog(game));
        assertEquals(2, task(e)[4]);
        assertEquals(1, getInt(e, "iLvlTaskState"));
    }

    /** Level 4: the switches of group 1 (the door's and the signal's); the exit shut till then. */
    @Test
    public void turningOnTheTaskSwitchesOpensTheExit() {
        GameEngine e = brief(4, 13);
        exitShut(e, 55 * 32, 320);
        place(game, e, 7 * 32 + 16, 320);
        game.key(D);
        // Pressing down at the first switch opens the door. The test takes iDoorData[0][2]
        // reaching 16 as open, and the switch counts in task(e)[5].
        assertTrue("the door opens", game.waitFor(() -> table(e, "iDoorData")[0][2] == 16, 3000));
        assertEquals(1, task(e)[5]);
        // Waits for play state 0 before placing the dog again, since the door's switch may hold
        // the game in another state.
        assertTrue(game.waitFor(() -> game.state() == 0, 3000));
        place(game, e, 40 * 32 + 16, 320);
        game.key(D);
        assertEquals("task done", MyEngine.iString[27], closeDialog(game));
        // The second switch of the group finishes the task. It also sets iSwImgData[0][3] to 1,
        // the signal's green picture.
        assertEquals("the signal turns green", 1, table(e, "iSwImgData")[0][3]);
        assertEquals(1, getInt(e, "iLvlTaskState"));
        assertTrue(game.waitFor(() -> game.state() == 0, 3000));
        place(game, e, 55 * 32, 320);
        assertTrue("leaves", hold(game, LevelMoves.R, this::results, 6000));
    }

    /** Level 9: a door, the platform a switch starts, and the last switch ends the level. */
    @Test
    public void theThreeSwitchesStartThePlatformAndTheLastEndsTheLevel() {
        game = LevelPlay.toLevelSelect(480, 320);
        GameEngine e = play(game, 9);
        place(game, e, 8 * 32 + 16, 320);
        game.key(D);
        assertTrue(game.waitFor(() -> table(e, "iDoorData")[0][2] == 16 && game.state() == 0, 4000));
        // The row is kept as a reference and read while the game runs. The still check looks at
        // bit 1 of [3], and the move check waits for [5] to leave 24 * 32 = 768.
        short[] platform = table(e, "iHMPData")[0];
        assertEquals("still", 0, platform[3] & 1);
        place(game, e, 21 * 32 + 16, 320);
        game.key(D);
        assertTrue("moves", game.waitFor(() -> platform[5] != 24 * 32, 4000));
        assertTrue(game.waitFor(() -> game.state() == 0, 3000));
        place(game, e, 44 * 32 + 16, 320);
        game.key(D);
        assertEquals("task done", MyEngine.iString[29], closeDialog(game));
        // Level 9 needs no exit walk: the last switch's dialog leads straight to the results.
        // iSettings[0] becomes 10, one past the level played.
        assertTrue("the results, no exit needed", game.waitFor(this::results, 5000));
        assertEquals(10, MyEngine.iSettings[0]);
    }

    /** Level 5: the piranha leaping from the water, the spider on its thread, the jumping stone. */
    @Test
    public void piranhaSpiderAndStoneMoveAndScore() {
        game = LevelPlay.toLevelSelect(480, 320);
        GameEngine e = play(game, 5);
        short[] scores = ((short[][]) get(e, "iLvlResScore"))[1];
        Enemy fish = enemy(e, 0);
        int low = 0;
        // Up to three tries, since a spin can miss the leaping fish. Each try waits for flag 4
        // (under water) and keeps the fish's top y there as low. It then waits for the leap and
        // jumps up-right with fire. Keys are released once the fish is beaten, once state 11
        // shows, or after 1.5 s. The try ends when state 0 is back.
        for (int i = 0; i < 3 && !defeated(fish); i++) {
            place(game, e, 20 * 32 + 16, 320);
            assertTrue("under water", game.waitFor(() -> (fish.iFlags & 4) != 0, 6000));
            low = fish.iColRcTlY;
            assertTrue("leaps", game.waitFor(() -> (fish.iFlags & 4) == 0, 6000));
            game.press(U);
            game.press(LevelMoves.R);
            game.key(FIRE);
            game.waitFor(() -> defeated(fish) || state(e) == 11, 1500);
            game.release(LevelMoves.R);
            game.release(U);
            game.waitFor(() -> state(e) == 0, 4000);
        }
        assertTrue("spun in the air", defeated(fish));
        // The fish must have been beaten more than 64 px (two tiles) above its under-water top, so
        // it was hit mid-leap.
        assertTrue("above the water", fish.iColRcTlY < low - 64);
        // iLvlResScore[1] holds one score per enemy, in the same order as enemy(e, i). The fish is
        // worth 200, the others 50.
        assertEquals(200, scores[0]);

        Enemy spider = enemy(e, 1);
        place(game, e, 26 * 32, 320);
        int top = spider.iColRcTlY;
        // top is read once the dog stands at tile 26. The spider must then move more than 32 px
        // from it within 3 s.
        assertTrue("goes up and down its thread", game.waitFor(() -> Math.abs(spider.iColRcTlY - top) > 32, 3000));
        assertTrue(spinInto(game, e, spider, 6000));
        assertEquals(50, scores[1]);

        Enemy stone = enemy(e, 2);
        place(game, e, 37 * 32 + 16, 320);
        int x0 = enemyX(stone), y0 = stone.iColRcTlY;
        assertTrue("jumps at the dog", game.waitFor(() -> enemyX(stone) != x0 || stone.iColRcTlY != y0, 8000));
        assertTrue(spinInto(game, e, stone, 8000));
        assertEquals(50, scores[2]);
    }

    /** Level 6: the walking stone, the frog, the wasp. */
    @Test
    public void walkingStoneFrogAndWaspMoveAndScore() {
        game = LevelPlay.toLevelSelect(480, 320);
        GameEngine e = play(game, 6);
        short[] scores = ((short[][]) get(e, "iLvlResScore"))[1];
        Enemy stone = enemy(e, 0);
        // The dog is put 60 px right of the stone so that the stone can find it.
        place(game, e, stone.iSprite.getRefPixelX() + 60, 352);
        // Both bits must be set together: bit 17 and the attacking flag. steps is a one-item array
        // so that the lambda can change it. A sample counts only if the stone's sprite frame is
        // also not 0, so three such samples show a walk toward the dog that keeps going.
        int walkingAtTheDog = 1 << 17 | Enemy.KFlgStateAttacking;
        int[] steps = {0};
        assertTrue("the stone finds the dog and walks at it, its walk going on", game.waitFor(() -> {
            if ((stone.iFlags & walkingAtTheDog) == walkingAtTheDog && stone.iSprite.iSprite.getFrame() != 0) {
                steps[0]++;
            }
            return steps[0] >= 3;
        }, 8000));
        // One spot for each enemy index 0 to 2: the stone, the frog and the wasp, as the last
        // check of the test confirms.
        int[][] at = {{39 * 32, 352}, {45 * 32, 352}, {29 * 32 + 16, 352}};
        for (int i = 0; i < 3; i++) {
            Enemy enemy = enemy(e, i);
            place(game, e, at[i][0], at[i][1]);
            int x0 = enemyX(enemy), y0 = enemy.iColRcTlY;
            assertTrue("moves " + i, game.waitFor(() -> enemyX(enemy) != x0 || enemy.iColRcTlY != y0, 5000));
            if (enemy instanceof EnWasp) {
                // A wasp must also switch to attacking, which it does once it dives at the dog
                // below.
                assertTrue("dives at the dog below", game.waitFor(() -> (enemy.iFlags & Enemy.KFlgStateAttacking) != 0, 5000));
            }
            assertTrue("defeated " + i, spinInto(game, e, enemy, 8000));
            assertEquals(50, scores[i]);
        }
        assertTrue(enemy(e, 0) instanceof EnStone && enemy(e, 1) instanceof EnFrog && enemy(e, 2) instanceof EnWasp);
    }

    /** Level 10: winter's bat (the wasp of this world) and the lizard. */
    @Test
    public void theBatAndTheLizardMoveAndScore() {
        game = LevelPlay.toLevelSelect(480, 320);
        GameEngine e = play(game, 10);
        short[] scores = ((short[][]) get(e, "iLvlResScore"))[1];
        Enemy bat = enemy(e, 0);
        // Level 10 is in world 2, where the enemy built as EnWasp is the bat.
        assertTrue("a wasp in winter is a bat", bat instanceof EnWasp && e.iWorldId == 2);
        place(game, e, 13 * 32, 320);
        int x0 = enemyX(bat);
        assertTrue("flies", game.waitFor(() -> enemyX(bat) != x0, 3000));
        assertTrue(spinInto(game, e, bat, 8000));
        assertEquals(50, scores[0]);

        Enemy lizard = enemy(e, 1);
        place(game, e, 37 * 32, 320);
        int x1 = enemyX(lizard);
        assertTrue("crawls", game.waitFor(() -> enemyX(lizard) != x1, 3000));
        assertTrue(spinInto(game, e, lizard, 8000));
        // The lizard scores 100, twice what the bat does.
        assertEquals(100, scores[1]);
    }

    /** Level 3 (spring ride): the pump on the hill, failed without fire and won with it. */
    @Test
    public void theSpringRideNeedsThePumpUpTheHill() {
        game = LevelPlay.toLevelSelect(480, 320);
        GameEngine e = play(game, 3);
        // iLevelMode 1 marks a ride level. Standing at x = 624, just before tile 20, puts the dog
        // on the hill, which is state 1.
        assertEquals(1, e.iLevelMode);
        place(game, e, 19 * 32 + 16, 320);
        assertTrue("on the hill", game.waitFor(() -> state(e) == 1, 4000));
        // With no fire pressed, the pump fails. iPlEnergy drops to 4, the dog is sent back before
        // x = 640 in state 0, and then climbs back into state 1.
        assertTrue("the pump runs dry", game.waitFor(() -> getInt(e, "iPlEnergy") == 4, 5000));
        assertTrue("back at the mark", game.waitFor(() -> x(e) < 20 * 32 && state(e) == 0, 5000));
        assertTrue(game.waitFor(() -> state(e) == 1, 5000));
        // Each fire press pumps. The loop stops as soon as the state leaves 1, or after 40
        // presses.
        for (int i = 0; i < 40 && state(e) == 1; i++) {
            game.key(FIRE);
        }
        assertEquals("pumped up to the top", 160, y(e));
        assertTrue(getInt(e, "iMGCurVal") > 25);
        // A won climb ends at y = 160 with iMGCurVal above 25, and it costs no energy beyond the
        // one failure (still 4).
        assertEquals(4, getInt(e, "iPlEnergy"));
    }

    /** Level 8 (autumn ride): downhill, to the end of the level. */
    @Test
    public void theAutumnRideRollsDownhillToTheEnd() {
        game = LevelPlay.toLevelSelect(480, 320);
        GameEngine e = play(game, 8);
        place(game, e, 15 * 32, 288);
        assertTrue("downhill", game.waitFor(() -> state(e) == 2, 3000));
        // The slope ends with state 0 on the floor at y = 352. Putting the dog at 60 * 32 = 1920
        // then reaches the end, where iSettings[0] becomes 9.
        assertTrue(game.waitFor(() -> state(e) == 0 && y(e) == 352, 3000));
        place(game, e, 60 * 32, 352);
        assertTrue("the end of the ride", game.waitFor(this::results, 8000));
        assertEquals(9, MyEngine.iSettings[0]);
    }

    /** Level 13 (winter ride): the balance on the hill, lost alone and kept with left and right. */
    @Test
    public void theWinterRideNeedsTheBalanceUpTheHill() {
        game = LevelPlay.toLevelSelect(480, 320);
        GameEngine e = play(game, 13);
        place(game, e, 19 * 32 + 16, 320);
        assertTrue("on the hill", game.waitFor(() -> state(e) == 1, 4000));
        assertTrue("falls over", game.waitFor(() -> getInt(e, "iPlEnergy") == 4, 5000));
        assertTrue(game.waitFor(() -> x(e) < 20 * 32 && state(e) == 0, 5000));
        assertTrue(game.waitFor(() -> state(e) == 1, 5000));
        // held is the key pressed now, 0 for none. The loop goes on while the dog is in state 1,
        // for at most 6 s of wall time.
        int held = 0;
        long end = System.currentTimeMillis() + 6000;
        while (state(e) == 1 && System.currentTimeMillis() < end) {
            int tilt = getInt(e, "iMGCurVal");
            // Leans against the tilt: above 0 presses left, below 0 presses right, and 0 presses
            // nothing. For example, a tilt of 3 gives L.
            int key = tilt > 0 ? L : tilt < 0 ? LevelMoves.R : 0;
            if (key != held) {
                // Keys are changed only when the needed key differs, so a held key stays pressed
                // between reads. Otherwise the game runs 20 ms.
                if (held != 0) {
                    game.release(held);
                }
                if (key != 0) {
                    game.press(key);
                }
                held = key;
            } else {
                game.run(20);
            }
        }
        // Releases the last key so that none stays held after the loop.
        if (held != 0) {
            game.release(held);
        }
        assertEquals("balanced up to the top", 160, y(e));
        assertEquals(4, getInt(e, "iPlEnergy"));
    }

    /** Level 14: out through the exit; the results, then the name for the high scores. */
    @Test
    public void leavingTheLastLevelEndsTheGame() {
        game = LevelPlay.toLevelSelect(480, 320);
        GameEngine e = play(game, 14);
        place(game, e, 56 * 32, 320);
        assertTrue(hold(game, LevelMoves.R, this::results, 8000));
        int score = getInt(e, "iPlScore");
        // A run of the last level alone scores 200 by the time its results show.
        assertEquals(200, score);
        // Closing the results moves to menu state 6, the high-score table, and opens the name
        // dialog.
        game.key(LevelMoves.CLOSE);
        assertTrue("the name entry", game.waitForState(MenuEngine.class, 6, 10000)
                && game.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("ACE");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        game.run(200);
        int place = 0;
        // Finds the row the score went to: the first row whose score is not above it, capped at
        // index 9.
        while (place < 9 && MyEngine.iHSTable.iListScore[place] > score) {
            place++;
        }
        assertEquals("ACE", MyEngine.iHSTable.iListName[place]);
        assertEquals(score, MyEngine.iHSTable.iListScore[place]);
        // Finishing level 14 unlocks up to 15.
        assertEquals(15, MyEngine.iSettings[0]);
    }
}
