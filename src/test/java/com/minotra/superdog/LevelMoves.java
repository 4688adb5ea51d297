package com.minotra.superdog;

import static com.minotra.superdog.LevelPlay.get;
import static com.minotra.superdog.LevelPlay.getInt;
import static com.minotra.superdog.LevelPlay.player;
import static com.minotra.superdog.LevelPlay.set;
import static com.minotra.superdog.LevelPlay.whilePaused;
import static com.minotra.superdog.LevelPlay.x;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.minotra.superdogfree.ESGAPI.LayerManager;
import com.minotra.superdogfree.ESGAPI.TextViewer;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

/**
 * What the tests of the shipped levels' objects add to LevelPlay: putting the dog somewhere with
 * the view already there, the dog's state, the enemies, the text a dialog shows and the last
 * frame shown.
 */
final class LevelMoves {

    static final int L = KeyEvent.KEYCODE_DPAD_LEFT, R = KeyEvent.KEYCODE_DPAD_RIGHT, U = KeyEvent.KEYCODE_DPAD_UP,
            D = KeyEvent.KEYCODE_DPAD_DOWN, FIRE = KeyEvent.KEYCODE_DPAD_CENTER, CLOSE = KeyEvent.KEYCODE_MENU;

    private LevelMoves() {
    }

    /**
     * Puts the standing dog at (x, y) while paused and moves the view there at once (as the
     * loader does), so the objects and enemies around it are live when the game goes on.
     */
    static void place(GameDriver game, GameEngine engine, int x, int y) {
        // a dog put down while it falls would miss the floor it is put on
        assertTrue(game.waitFor(() -> game.state() == 0 && (engine.iLevelMode != 0 || state(engine) <= 6 && (flags(engine) & 3) == 0), 4000));
        whilePaused(game, () -> {
            player(engine).setRefPixelPosition(x, y);
            if (engine.iLevelMode == 0) {
                call(engine, "SetViewWindowPos");
            } else {
                set(engine, "iVWReqPosX", Math.max(0, player(engine).getX() - 32));
            }
            LayerManager.iVWX = getInt(engine, "iVWReqPosX");
            LayerManager.iVWY = getInt(engine, "iVWReqPosY");
            call(engine, "MoveViewWindow");
        });
    }

    private static void call(GameEngine engine, String method) {
        try {
            Method m = GameEngine.class.getDeclaredMethod(method);
            m.setAccessible(true);
            m.invoke(engine);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The dog's state (iPlayerData[0]: 0 stands, 7 vertical rope, 8 horizontal rope, 11 dies). */
    static int state(GameEngine engine) {
        return ((byte[]) get(engine, "iPlayerData"))[0];
    }

    static int flags(GameEngine engine) {
        return getInt(engine, "iPlFlags");
    }

    static short[] task(GameEngine engine) {
        return (short[]) get(engine, "iLvlTaskData");
    }

    static Enemy enemy(GameEngine engine, int i) {
        return ((Enemy[]) get(engine, "iEnemy"))[i];
    }

    static boolean defeated(Enemy enemy) {
        return (enemy.iFlags & (Enemy.KFlgDying | Enemy.KFlgDeath)) != 0;
    }

    /** The centre of the enemy's collision rectangle. */
    static int enemyX(Enemy enemy) {
        return (enemy.iColRcTlX + enemy.iColRcBrX) / 2;
    }

    /** Walks at the enemy, spinning (fire) all the way, until it is defeated. */
    static boolean spinInto(GameDriver game, GameEngine engine, Enemy enemy, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!defeated(enemy) && System.currentTimeMillis() < end) {
            int dx = enemyX(enemy) - x(engine);
            int key = dx > 20 ? R : dx < -20 ? L : 0;
            if (key != 0) {
                game.press(key);
            }
            game.key(FIRE);
            if (key != 0) {
                game.release(key);
            }
        }
        return defeated(enemy);
    }

    /** Waits for a dialog and closes it with the left soft key; returns the text it showed. */
    static String closeDialog(GameDriver game) {
        assertTrue("a dialog", game.waitFor(() -> (game.state() & 0x80) != 0, 5000));
        String text = shownText();
        game.key(CLOSE);
        return text;
    }

    static String shownText() {
        return (String) GameDriver.field(TextViewer.class, MyEngine.iTxtViewer, "iText");
    }

    /** The last frame the canvas showed, in the game's own pixels. */
    static Bitmap frame() {
        return ((Bitmap) GameDriver.field(Canvas.class, Sdog.iCanvas, "iFront")).copy(Bitmap.Config.ARGB_8888, false);
    }
}
