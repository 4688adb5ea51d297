/*
 * Tests Engine's key handling through TestEngine.tick, which stands for one frame ending in
 * OnGameLoopEnd. Key codes map to control bits held in iCtrlKeyP. IsCtrlKeyPressed reports a press
 * only on the tick that first sees it, and a press released before that tick still counts once.
 * Events that arrive during a tick count from the next tick. Suspending, or the game marking a bit
 * in iCtrlKeyPU, clears held keys.
 */
package com.minotra.superdogfree.ESGAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minotra.superdog.J2meTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(J2meTestRunner.class)
public class EngineKeyTest {

    private TestEngine engine;

    @Before
    public void setUp() {
        engine = new TestEngine();
    }

    @Test
    public void keyCodesGiveTheControlBits() {
        // Each pair is a key code and the bit it gives: two codes for each bit from 0x01 to 0x10,
        // -6 and -7 for 0x20 and 0x40, and code 7 for no bit at all.
        int[][] codeToBits = {
            {15, 0x01}, {20, 0x01}, {9, 0x02}, {19, 0x02}, {11, 0x04}, {21, 0x04},
            {13, 0x08}, {22, 0x08}, {12, 0x10}, {23, 0x10}, {-6, 0x20}, {-7, 0x40}, {7, 0}};
        for (final int[] c : codeToBits) {
            engine.OnKeyPress(c[0]);
            engine.tick(() -> assertEquals("code " + c[0], c[1], Engine.iCtrlKeyP));
            engine.OnKeyRelease(c[0]);
            // A release outside a tick clears the bit at once.
            assertEquals(0, Engine.iCtrlKeyP);
        }
    }

    @Test
    public void aPressActsOnceAndAHeldKeyStaysHeld() {
        engine.OnKeyPress(21);
        engine.tick(() -> {
            assertTrue(engine.IsCtrlKeyPressed(0x04));
            assertTrue(engine.IsCtrlKeyPressed(0x04)); // asking has no side effect
            assertEquals(21, Engine.iKeyCode);
        });
        // On the second tick the key is still held in iCtrlKeyP but is no longer reported as a new
        // press.
        engine.tick(() -> {
            assertFalse(engine.IsCtrlKeyPressed(0x04));
            assertEquals(0x04, Engine.iCtrlKeyP);
        });
        engine.OnKeyRelease(21);
        assertEquals(0, Engine.iCtrlKeyP);
        // A release clears both the held bit and the last key code, so the next press is reported
        // again.
        assertEquals(0, Engine.iKeyCode);
        engine.OnKeyPress(21);
        engine.tick(() -> assertTrue(engine.IsCtrlKeyPressed(0x04)));
    }

    @Test
    public void aPressReleasedBetweenTwoTicksActsOnce() {
        engine.OnKeyPress(12);
        // Both events come before the tick, yet the press is reported once on that tick, and
        // afterwards no bit remains held.
        engine.OnKeyRelease(12);
        engine.tick(() -> assertTrue(engine.IsCtrlKeyPressed(0x10)));
        engine.tick(() -> {
            assertFalse(engine.IsCtrlKeyPressed(0x10));
            assertEquals(0, Engine.iCtrlKeyP);
        });
    }

    @Test
    public void keyEventsDuringATickCountFromTheNextTick() {
        engine.tick(() -> {
            engine.OnKeyPress(23);
            // A press made during a tick is not seen by that same tick.
            assertFalse(engine.IsCtrlKeyPressed(0x10));
        });
        engine.tick(() -> assertTrue(engine.IsCtrlKeyPressed(0x10)));
        engine.tick(() -> {
            engine.OnKeyRelease(23);
            // A release during a tick leaves the bit set until the tick ends; the check after it
            // finds the bit cleared.
            assertEquals(0x10, Engine.iCtrlKeyP);
        });
        assertEquals(0, Engine.iCtrlKeyP);
        engine.tick(() -> {
            // A press and release inside one tick give a single press on the following tick and
            // nothing after that.
            engine.OnKeyPress(-7);
            engine.OnKeyRelease(-7);
        });
        engine.tick(() -> assertTrue(engine.IsCtrlKeyPressed(0x40)));
        engine.tick(() -> assertEquals(0, Engine.iCtrlKeyP));
    }

    @Test
    public void aHeldBitTheGameMarksInPUIsDroppedUntilPressedAgain() {
        engine.OnKeyPress(20);
        // The game code sets bit 0x01 in iCtrlKeyPU. After that tick the held bit is gone even
        // though the key was never released, and only a new release and press reports it again.
        engine.tick(() -> Engine.iCtrlKeyPU |= 0x01);
        assertEquals(0, Engine.iCtrlKeyP);
        engine.OnKeyRelease(20);
        engine.OnKeyPress(20);
        engine.tick(() -> assertTrue(engine.IsCtrlKeyPressed(0x01)));
    }

    @Test
    public void suspendingReleasesAllKeys() {
        engine.OnKeyPress(19);
        engine.OnKeyPress(22);
        // OnSuspend drops both held keys, so the next tick sees no bits and no key code.
        engine.OnSuspend();
        engine.tick(() -> {
            assertEquals(0, Engine.iCtrlKeyP);
            assertEquals(0, Engine.iKeyCode);
        });
    }
}
