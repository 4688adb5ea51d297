package com.minotra.superdogfree.ESGAPI;

import android.app.Activity;

import org.robolectric.Robolectric;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * An engine with empty hooks on a canvas of a Robolectric activity. tick() stands for one frame
 * of the canvas loop: count the frame, run the game code, end the tick.
 */
class TestEngine extends Engine {

    Runnable bckJob;

    TestEngine() {
        super(newCanvas());
        OnSuspend();
        iCounter = 0;
        OnGameLoopEnd();
    }

    private static Canvas newCanvas() {
        MIDlet.DEFAULT_ACTIVITY = Robolectric.buildActivity(Activity.class).setup().get();
        return new Canvas() {
            protected void paint(Graphics g) {
            }
        };
    }

    void tick(Runnable gameCode) {
        iCounter++;
        gameCode.run();
        OnGameLoopEnd();
    }

    public void OnInitialize(int aPar1, int aPar2) {
    }

    public boolean OnGameLoop() {
        return true;
    }

    public void OnPaint(Graphics aG) {
    }

    protected void OnBckProcess() {
        bckJob.run();
    }

    public void OnPointerPress(int aX, int aY) {
    }

    public void OnPointerRelease(int aX, int aY) {
    }

    public void refreshPaint() {
    }
}
