package com.minotra.superdog;

import static com.minotra.superdog.LevelPlay.play;
import static com.minotra.superdog.LevelPlay.x;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.minotra.superdogfree.ESGAPI.Engine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The on-screen buttons in play: 60 px tiles, left and right at the bottom left, down at the bottom right. */
@RunWith(J2meTestRunner.class)
public class OverlayButtonsTest {

    private GameDriver game;

    @After
    public void tearDown() {
        game.stop();
    }

    @Test
    public void theRightButtonWalksTheDogAndDownIsReleasedWithTheFinger() {
        game = LevelPlay.toLevelSelect(320, 240);
        GameEngine engine = play(game, 0);
        game.shot(); // the overlay lays out its buttons when it is drawn
        int x0 = x(engine);
        game.touch(MotionEvent.ACTION_DOWN, 60 + 12 + 30, 240 - 30);
        assertTrue(game.waitFor(() -> x(engine) > x0 + 20, 3000));
        game.touch(MotionEvent.ACTION_UP, 60 + 12 + 30, 240 - 30);
        game.run(200);

        game.touch(MotionEvent.ACTION_DOWN, 320 - 29, 240 - 29);
        game.run(200);
        assertEquals("down held", 1, Engine.iCtrlKeyP & 1);
        game.touch(MotionEvent.ACTION_UP, 320 - 29, 240 - 29);
        game.run(200);
        assertEquals("down released", 0, Engine.iCtrlKeyP & 1);
        assertEquals("no key held", 0, GameDriver.field(Engine.class, null, "iKeyCode"));
    }
}
