package com.minotra.superdog;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.minotra.superdogfree.ESGAPI.Engine;

/**
 * What the level tests share: getting from the start to a level, and reading and setting the
 * game engine's private state. State is set only while the pause menu shows, when the game
 * thread leaves the level alone.
 */
final class LevelPlay {

    static final int KStatePause = 0x200;

    private LevelPlay() {
    }

    /** Starts the app, opens New game and waits for the level select. */
    static GameDriver toLevelSelect(int width, int height) {
        GameDriver game = GameDriver.start(width, height, "");
        assertTrue(game.waitForState(MenuEngine.class, MenuEngine.EStateMainMnu, 20000));
        MyEngine.iMnuItemId = 1;
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(game.waitForState(GameEngine.class, 256, 10000));
        return game;
    }

    /** Chooses a level in the level select (unlocking it first) and waits until it is loaded. */
    static GameEngine choose(GameDriver game, int level) {
        MyEngine.iSettings[0] = (byte) Math.max(MyEngine.iSettings[0], level);
        MyEngine.iMnuItemId = level;
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue("level " + level + " loads", game.waitFor(() -> Engine.iBckProcessState == 0 && game.state() != 256, 10000));
        return (GameEngine) game.engine();
    }

    /** Starts the app and plays a level from its start, the briefing closed. */
    static GameEngine play(GameDriver game, int level) {
        GameEngine engine = choose(game, level);
        if (game.state() == 0x80) {
            game.key(KeyEvent.KEYCODE_MENU);
        }
        assertTrue(game.waitFor(() -> game.state() == 0, 3000));
        return engine;
    }

    /** Opens the pause menu, runs aChange, and goes on playing. */
    static void whilePaused(GameDriver game, Runnable aChange) {
        game.key(KeyEvent.KEYCODE_BACK);
        assertTrue(game.waitFor(() -> game.state() == KStatePause, 3000));
        game.run(200);
        aChange.run();
        MyEngine.iMnuItemId = 0;
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(game.waitFor(() -> game.state() == 0, 3000));
    }

    /** Puts the dog at (x, y) (its reference point) while paused. */
    static void teleport(GameDriver game, GameEngine engine, int x, int y) {
        whilePaused(game, () -> player(engine).setRefPixelPosition(x, y));
    }

    /** Holds a key until the condition holds or the time runs out. */
    static boolean hold(GameDriver game, int keyCode, java.util.function.BooleanSupplier until, long timeoutMs) {
        game.press(keyCode);
        boolean ok = game.waitFor(until, timeoutMs);
        game.release(keyCode);
        return ok;
    }

    static com.minotra.superdogfree.ESGAPI.Sprite player(GameEngine engine) {
        return (com.minotra.superdogfree.ESGAPI.Sprite) get(engine, "iSpPlayer");
    }

    /**
     * The dog's position as the last tick left it (OnPaint moves the sprite to screen
     * coordinates for a moment, so the sprite is not read while the game runs).
     */
    static int x(GameEngine engine) {
        return getInt(engine, "iPlNewX");
    }

    static int y(GameEngine engine) {
        return getInt(engine, "iPlNewY");
    }

    static Object get(Object engine, String name) {
        return GameDriver.field(GameEngine.class, engine, name);
    }

    static int getInt(Object engine, String name) {
        return ((Number) get(engine, name)).intValue();
    }

    static void set(Object engine, String name, Object value) {
        GameDriver.setField(GameEngine.class, engine, name, value);
    }

    static short[][] table(GameEngine engine, String name) {
        return (short[][]) get(engine, name);
    }

    static short[] keys(GameEngine engine, String name) {
        return (short[]) get(engine, name);
    }
}
