/*
 * Checks the game's jobs on shipped level 1 through the running app: each test reaches the level
 * select through LevelPlay, plays level id 0, moves the dog with held keys or by placing it while
 * the game is paused, and reads the engine's private fields to check the result. Positions are in
 * pixels of 32-pixel cells, so cell n starts at x n * 32. tearDown stops the game after every test
 * so its thread does not run into the next one.
 */
package com.minotra.superdog;

import static com.minotra.superdog.LevelPlay.get;
import static com.minotra.superdog.LevelPlay.getInt;
import static com.minotra.superdog.LevelPlay.hold;
import static com.minotra.superdog.LevelPlay.play;
import static com.minotra.superdog.LevelPlay.teleport;
import static com.minotra.superdog.LevelPlay.whilePaused;
import static com.minotra.superdog.LevelPlay.x;
import static com.minotra.superdog.LevelPlay.y;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import com.minotra.superdogdeluxe.R;
import com.minotra.superdogfree.ESGAPI.Engine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The game's jobs on the shipped level 1 (id 0), through the app. Its floor is row 10 (the dog
 * stands at y 320); from the start (x 80): coins in cells 5..7, a snake walking x 592..688, a
 * flag at cell 24, an invisible checkpoint at 26, water at 27..28, the exit at cells 46..49.
 */
@RunWith(J2meTestRunner.class)
public class LevelJobsTest {

    /**
     * Floor row 10 times the 32-pixel cell size gives y 320 for a dog standing on it.
     */
    private static final int KFloorY = 320;
    /**
     * Each test assigns this first; tearDown stops it unconditionally.
     */
    private GameDriver game;

    @After
    public void tearDown() {
        game.stop();
    }

    @Test
    public void newGameOpensTheLevelSelectWhereLockedLevelsCannotBeChosen() {
        game = LevelPlay.toLevelSelect(320, 240);
        // No level finished yet, so the cursor starts on level 1 (item 0); two presses right leave
        // it there because level 2 is locked.
        assertEquals(0, MyEngine.iSettings[0]);
        assertEquals(0, MyEngine.iMnuItemId);
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("level 2 is locked", 0, MyEngine.iMnuItemId);
        // 256 is the level select state that the other tests wait for.
        assertEquals(256, game.state());
    }

    @Test
    public void aLevelLoadsWithItsBriefingAndTheStatusBar() {
        game = LevelPlay.toLevelSelect(480, 320);
        GameEngine engine = LevelPlay.choose(game, 0);
        // The level opens on its briefing (state 0x80); MENU closes it and state 0 means playing.
        assertEquals("briefing", 0x80, game.state());
        assertEquals(6, ((byte[][]) get(engine, "iLvlDlgWinData"))[0][0]);
        game.key(KeyEvent.KEYCODE_MENU);
        assertTrue(game.waitFor(() -> game.state() == 0, 3000));
        // A few frames must pass before the status bar has been drawn and its redraw flag cleared.
        game.run(200);
        assertEquals("status bar drawn", 0, getInt(engine, "iStBarRedrawFlg"));
        assertEquals(3, getInt(engine, "iPlLifeCnt"));
        assertEquals(5, getInt(engine, "iPlEnergy"));
        assertEquals(0, getInt(engine, "iPlScore"));
        assertEquals(80, x(engine));
        assertEquals(KFloorY, y(engine));
        Object[] stBar = (Object[]) get(engine, "iStBarImg");
        for (int i = 0; i < 6; i++) {
            assertNotNull("status bar picture " + i, stBar[i]);
        }
    }

    @Test
    public void theDogWalksAndJumps() {
        game = LevelPlay.toLevelSelect(480, 320);
        GameEngine engine = play(game, 0);
        int x0 = x(engine);
        game.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        game.run(500);
        game.release(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Half a second of holding right must move the dog by more than 30 pixels.
        assertTrue("walked right", x(engine) > x0 + 30);
        game.press(KeyEvent.KEYCODE_DPAD_UP);
        // Holding up makes the dog leave the floor by more than 30 pixels; after release it must
        // land back exactly on y 320.
        assertTrue("in the air", game.waitFor(() -> y(engine) < KFloorY - 30, 1000));
        game.release(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue("back on the floor", game.waitFor(() -> y(engine) == KFloorY, 3000));
    }

    @Test
    public void walkingOverCoinsRaisesTheScore() {
        game = LevelPlay.toLevelSelect(320, 240);
        GameEngine engine = play(game, 0);
        // 7 * 32 + 40 = 264 lies past cell 7 (224..255), so all three coins in cells 5..7 are
        // crossed; the extra 300 ms lets the last pickup count.
        assertTrue(hold(game, KeyEvent.KEYCODE_DPAD_RIGHT, () -> x(engine) > 7 * 32 + 40, 5000));
        game.run(300);
        assertEquals("three 10-point coins", 30, getInt(engine, "iPlScore"));
        // Slot 0 of the result counters holds the number of scoring bonuses taken.
        assertEquals(3, ((int[]) get(engine, "iLvlResScorePos"))[0]);
    }

    @Test
    public void walkingIntoTheSnakeCostsEnergy() {
        game = LevelPlay.toLevelSelect(550, 309);
        GameEngine engine = play(game, 0);
        // x 520 is left of the snake's walk range (592..688), so walking right meets it head on;
        // exactly one energy point is lost and byte 9 of the player data shows the blinking.
        teleport(game, engine, 520, KFloorY);
        assertTrue(hold(game, KeyEvent.KEYCODE_DPAD_RIGHT, () -> getInt(engine, "iPlEnergy") < 5, 6000));
        assertEquals(4, getInt(engine, "iPlEnergy"));
        assertTrue("blinks", ((byte[]) get(engine, "iPlayerData"))[9] > 0);
    }

    @Test
    public void landingOnTheSnakeBouncesTheDogAndAFallAttackDefeatsIt() {
        game = LevelPlay.toLevelSelect(550, 309);
        GameEngine engine = play(game, 0);
        // The snake is the level's first enemy.
        Enemy snake = ((Enemy[]) get(engine, "iEnemy"))[0];
        assertTrue(snake instanceof EnSnake);
        // The dog is placed 64 pixels above the floor over the snake while paused, so it falls
        // onto it; the stomp raises the score multiplier without costing energy.
        whilePaused(game, () -> LevelPlay.player(engine).setRefPixelPosition(snake.iSprite.getRefPixelX(), KFloorY - 64));
        assertTrue("stomped: bounce and multiplier", game.waitFor(() -> getInt(engine, "iPlScoreMultiVal") > 0, 2000));
        assertEquals(5, getInt(engine, "iPlEnergy"));
        // down while falling: the fall attack (a few tries, the snake walks on meanwhile)
        for (int i = 0; i < 3 && (snake.iFlags & (Enemy.KFlgDying | Enemy.KFlgDeath)) == 0; i++) {
            game.run(1000);
            whilePaused(game, () -> LevelPlay.player(engine).setRefPixelPosition(snake.iSprite.getRefPixelX(), KFloorY - 64));
            hold(game, KeyEvent.KEYCODE_DPAD_DOWN, () -> (snake.iFlags & (Enemy.KFlgDying | Enemy.KFlgDeath)) != 0, 1500);
        }
        assertTrue("defeated", (snake.iFlags & (Enemy.KFlgDying | Enemy.KFlgDeath)) != 0);
        assertTrue(getInt(engine, "iPlScore") >= 25);
        // Slot 1 of the result counters counts defeated enemies.
        assertEquals(1, ((int[]) get(engine, "iLvlResScorePos"))[1]);
    }

    @Test
    public void theDogTouchesTheFlagDrownsAndRestartsBeforeTheWater() {
        game = LevelPlay.toLevelSelect(320, 240);
        GameEngine engine = play(game, 0);
        // 24 * 32 + 16 = 784 is the middle of the flag's cell; byte 7 of the player data turns to
        // 1 and the flag is shown at 776.
        teleport(game, engine, 24 * 32 + 16, KFloorY);
        assertTrue(game.waitFor(() -> ((byte[]) get(engine, "iPlayerData"))[7] == 1, 1000));
        assertEquals("flag shown", 24 * 32 + 8, getInt(engine, "iActCheckPointPosX"));
        game.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Walking right reaches the water in cells 27..28, and byte 0 of the player data reads 11
        // while drowning.
        assertTrue("drowning", game.waitFor(() -> ((byte[]) get(engine, "iPlayerData"))[0] == 11, 4000));
        game.release(KeyEvent.KEYCODE_DPAD_RIGHT);
        // The dog comes back at 26 * 32 + 16 = 848, the invisible checkpoint in cell 26 before the
        // water, having lost one energy point but no life.
        assertTrue("restarted", game.waitFor(() -> x(engine) == 26 * 32 + 16 && ((byte[]) get(engine, "iPlayerData"))[0] == 0, 5000));
        assertEquals(KFloorY, y(engine));
        assertEquals(4, getInt(engine, "iPlEnergy"));
        assertEquals(3, getInt(engine, "iPlLifeCnt"));
    }

    /** Puts the dog before level 1's exit and walks it out until the results show. */
    private void walkOutOfTheExit(GameEngine engine) {
        // 45 * 32 = 1440 is the cell before the exit cells 46..49; the results are state 0x80 with
        // bit 4 of the dialog flags set.
        teleport(game, engine, 45 * 32, KFloorY);
        game.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue("results", game.waitFor(() -> game.state() == 0x80 && (MyEngine.iDlgWinFlags & 4) != 0, 8000));
        game.release(KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    @Test
    public void reachingTheExitShowsTheResultsAndUnlocksTheNextLevel() {
        game = LevelPlay.toLevelSelect(320, 240);
        GameEngine engine = play(game, 0);
        walkOutOfTheExit(engine);
        // Finishing level 1 raises the count of finished levels from 0 to 1.
        assertEquals(1, MyEngine.iSettings[0]);
        int seconds = getInt(engine, "iLvlResTime");
        game.run(1500);
        // The result time read once must stay the same while the results stay on screen.
        assertEquals("the time is divided once", seconds, getInt(engine, "iLvlResTime"));
        game.key(KeyEvent.KEYCODE_MENU);
        // MENU leaves the results for the level select with the cursor on level 2 (item 1).
        assertTrue(game.waitForState(GameEngine.class, 256, 10000));
        assertEquals("cursor on the next level", 1, MyEngine.iMnuItemId);
    }

    @Test
    public void replayingAnEarlierLevelKeepsTheLaterLevelsUnlocked() {
        game = LevelPlay.toLevelSelect(320, 240);
        // Set to 3 before playing, as if three levels were finished; finishing level 1 must not
        // lower it, in memory or in what SaveLevels stores.
        MyEngine.iSettings[0] = 3;
        GameEngine engine = play(game, 0);
        walkOutOfTheExit(engine);
        assertEquals(3, MyEngine.iSettings[0]);
        assertEquals("stored for the next new game", 3, SaveLevels.loadLevels());
    }

    @Test
    public void afterTheLastLevelNewGameOpensOnTheLastLevel() {
        game = GameDriver.start(320, 240, "");
        assertTrue(game.waitForState(MenuEngine.class, MenuEngine.EStateMainMnu, 20000));
        SaveLevels.loadLevels();
        // Storing 15 makes all 15 levels finished; main menu item 1 then opens the level select
        // with the cursor on the last level, id 14.
        SaveLevels.saveLevels((byte) 15); // what finishing level 15 stores
        MyEngine.iMnuItemId = 1;
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(game.waitForState(GameEngine.class, 256, 10000));
        assertEquals(14, MyEngine.iMnuItemId);
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Loading is over once the background process state is 0 and the state has left the level
        // select.
        assertTrue("level 15 loads", game.waitFor(() -> Engine.iBckProcessState == 0 && game.state() != 256, 10000));
        assertEquals(14, getInt(game.engine(), "iLevelId"));
    }

    @Test
    public void losingTheLastLifeShowsGameOver() {
        game = LevelPlay.toLevelSelect(320, 240);
        GameEngine engine = play(game, 0);
        // One life, one energy point and 9000 points while paused, with the dog at 848 just before
        // the water, so walking right costs the last life.
        whilePaused(game, () -> {
            LevelPlay.set(engine, "iPlLifeCnt", 1);
            LevelPlay.set(engine, "iPlEnergy", 1);
            LevelPlay.set(engine, "iPlScore", 9000);
            LevelPlay.player(engine).setRefPixelPosition(26 * 32 + 16, KFloorY);
        });
        game.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Either bit of 0x6000 means the game over sequence has begun; it must settle at exactly
        // 0x4000 before CENTER goes on.
        assertTrue("game over", game.waitFor(() -> (game.state() & 0x6000) != 0, 8000));
        game.release(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, getInt(engine, "iPlLifeCnt"));
        assertTrue(game.waitFor(() -> game.state() == 0x4000, 5000));
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // the score qualifies: the name entry opens the name dialog over the high score table
        assertTrue(game.waitForState(MenuEngine.class, 6, 10000));
        // The name dialog is filled and confirmed by hand, and the table's top entry must then be
        // REX with 9000.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("REX");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        game.run(200);
        assertEquals("REX", MyEngine.iHSTable.iListName[0]);
        assertEquals(9000, MyEngine.iHSTable.iListScore[0]);
    }

    @Test
    public void thePauseMenuStopsTheGameAndContinues() {
        game = LevelPlay.toLevelSelect(480, 320);
        GameEngine engine = play(game, 0);
        // BACK opens the pause menu; over 600 ms neither the dog nor the level clock may move, and
        // item 0 resumes play.
        game.key(KeyEvent.KEYCODE_BACK);
        assertTrue(game.waitFor(() -> game.state() == LevelPlay.KStatePause, 3000));
        int x0 = x(engine);
        int counter = getInt(engine, "iLvlResTime");
        game.run(600);
        assertEquals(x0, x(engine));
        assertEquals("the clock stops", counter, getInt(engine, "iLvlResTime"));
        MyEngine.iMnuItemId = 0;
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(game.waitFor(() -> game.state() == 0, 3000));
        assertTrue(hold(game, KeyEvent.KEYCODE_DPAD_RIGHT, () -> x(engine) > x0 + 20, 3000));
    }

    @Test
    public void quittingSavesTheLevelAndContinueRestoresIt() {
        game = LevelPlay.toLevelSelect(320, 240);
        GameEngine engine = play(game, 0);
        assertTrue(hold(game, KeyEvent.KEYCODE_DPAD_RIGHT, () -> x(engine) > 7 * 32 + 40, 5000));
        game.run(300);
        // After three coins (score 30) the level is quit through pause menu item 3 (state 0x1000),
        // and MENU returns to the main menu with save data present.
        game.key(KeyEvent.KEYCODE_BACK);
        assertTrue(game.waitFor(() -> game.state() == LevelPlay.KStatePause, 3000));
        int x0 = x(engine);
        int score = getInt(engine, "iPlScore");
        assertEquals(30, score);
        MyEngine.iMnuItemId = 3;
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(game.waitFor(() -> game.state() == 0x1000, 3000));
        game.key(KeyEvent.KEYCODE_MENU);
        assertTrue(game.waitForState(MenuEngine.class, MenuEngine.EStateMainMnu, 10000));
        assertNotNull(MyEngine.iSaveData);

        // The restart clears the statics, MyEngine.iSaveData among them, so what the continue
        // restores must come from stored data rather than that field.
        game = game.restart();
        assertTrue(game.waitForState(MenuEngine.class, MenuEngine.EStateMainMnu, 20000));
        MyEngine.iMnuItemId = 0;
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // A new GameEngine, not the one from before the restart, loaded and playing.
        assertTrue(game.waitFor(() -> game.engine() instanceof GameEngine && game.engine() != engine
                && com.minotra.superdogfree.ESGAPI.Engine.iBckProcessState == 0 && game.state() == 0, 10000));
        GameEngine restored = (GameEngine) game.engine();
        game.run(200);
        assertEquals(0, restored.iLevelId);
        assertEquals(score, getInt(restored, "iPlScore"));
        assertEquals(x0, x(restored));
        assertEquals(KFloorY, y(restored));
        // Column 2 of a bonus row is -1 once taken: the three coins (bonuses 0..2) must be taken
        // and bonus 3 not.
        short[][] bonus = LevelPlay.table(restored, "iBonusData");
        for (int i = 0; i < 3; i++) {
            assertEquals("coin " + i + " taken", -1, bonus[i][2]);
        }
        assertNotEquals(-1, bonus[3][2]);
        assertEquals(3, ((int[]) get(restored, "iLvlResScorePos"))[0]);
        // The pixel two columns from the right edge on the top row must have the status bar's
        // colour, so the restored level draws its status bar.
        assertEquals("the loaded level draws its status bar", 0xD1ECDC, LevelMoves.frame().getPixel(MyEngine.KScreenWidth - 2, 1) & 0xffffff);
    }
}
