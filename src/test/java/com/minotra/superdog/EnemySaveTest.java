package com.minotra.superdog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** An enemy's saved record brings its state back whole. */
public class EnemySaveTest {

    @Test
    public void aSavedPiranhaKeepsItsRandomAttacks() {
        EnPiranha saved = new EnPiranha();
        saved.iFlags = 1 | 1 << 16; // waiting off screen, attacking at random
        byte[] data = new byte[saved.GetSaveDataSize()];
        assertEquals(data.length, saved.Save(data, 0));
        EnPiranha loaded = new EnPiranha();
        loaded.Load(data, 0);
        assertEquals(saved.iFlags, loaded.iFlags);
    }
}
