/*
 * Checks that the level count survives in its store: the first load gives 0, and a saved 7 comes
 * back from a fresh load.
 */
package com.minotra.superdog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import javax.microedition.midlet.MIDlet;

@RunWith(J2meTestRunner.class)
public class SaveLevelsTest {

    @Before
    public void setUp() {
        MIDlet.DEFAULT_ACTIVITY = Robolectric.buildActivity(Activity.class).setup().get();
        SaveLevels.levels = 0;
    }

    @Test
    public void firstLoadCreatesTheStoreAndASavedLevelReadsBack() {
        assertEquals(0, SaveLevels.loadLevels());
        SaveLevels.saveLevels((byte) 7);
        // Clearing the static field first means the 7 checked next can only come from the store.
        SaveLevels.levels = 0;
        assertEquals(7, SaveLevels.loadLevels());
    }
}
