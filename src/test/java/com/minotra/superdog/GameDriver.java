package com.minotra.superdog;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.minotra.superdogfree.ESGAPI.Engine;
import com.minotra.superdogfree.ESGAPI.SoundManager;
import com.minotra.superdogfree.ESGAPI.TextViewer;

import inlogic.android.app.InlogicMidletActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the launcher does and plays the host's part: keeps the main looper going
 * while the game thread runs, delivers keys and touches, reads the engine's state.
 */
public class GameDriver {

    public final ActivityController<InlogicMidletActivity> controller;
    public final InlogicMidletActivity activity;

    private GameDriver(ActivityController<InlogicMidletActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /**
     * Starts the app on a landscape display of width x height pixels in a language ("" for the
     * default). Statics of an earlier run are cleared first, as a new process would have them.
     */
    public static GameDriver start(int width, int height, String language) {
        clearStatics();
        RuntimeEnvironment.setQualifiers((language.isEmpty() ? "" : language + "-") + "w" + width + "dp-h" + height + "dp-land-mdpi");
        return new GameDriver(Robolectric.buildActivity(InlogicMidletActivity.class).setup());
    }

    /** The same app started again in this process, as after a restart. */
    public GameDriver restart() {
        stop();
        clearStatics();
        return new GameDriver(Robolectric.buildActivity(InlogicMidletActivity.class).setup());
    }

    static void clearStatics() {
        Sdog.iCanvas = null;
        Sdog.singleton = null;
        Sdog.MultitouchView = null;
        MyCanvas.iEngine = null;
        MyCanvas.gameEngine = null;
        MyCanvas.menuEngine = null;
        MyCanvas.gameEngineStart = false;
        MyCanvas.iCurEngineId = 0;
        MyEngine.KScreenWidth = 320;
        MyEngine.KScreenHeight = 240;
        MyEngine.KLanguageId = 0;
        MyEngine.iSfxCurPlListId = -1;
        MyEngine.iSaveData = null;
        MyEngine.iMnuId = -1;
        MyEngine.iDlgWinImgId = -1;
        MyEngine.iSoundMng = new SoundManager(2);
        MyEngine.iHSTable = new HighScoreTable();
        MyEngine.iTxtViewer = new TextViewer();
        GameEngine.plState = 0;
        SaveLevels.levels = 0;
        Engine.iBckProcessState = 0;
        Engine.iCounter = 0;
        setField(Engine.class, null, "iPathGfxRes", null);
        setField(Engine.class, null, "iCtrlKeyP", 0);
        setField(Engine.class, null, "iCtrlKeyC", 0);
        setField(Engine.class, null, "iCtrlKeyPU", 0);
        setField(Engine.class, null, "iKeyCode", 0);
    }

    /** A field that the tests read although it is not public (object null for a static one). */
    static Object field(Class<?> owner, Object object, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void setField(Class<?> owner, Object object, String name, Object value) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            f.set(object, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the app run for ms milliseconds. */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            idle();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition holds; false after timeoutMs. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle();
        }
        return true;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public MyEngine engine() {
        return MyCanvas.iEngine;
    }

    /** The current engine's state (MenuEngine's state number, GameEngine's state bits). */
    public int state() {
        return (Integer) field(Engine.class, engine(), "iState");
    }

    /** Waits until the current engine is of the class and, unless -1, in the state. */
    public boolean waitForState(Class<?> engineClass, int state, long timeoutMs) {
        return waitFor(() -> engineClass.isInstance(engine()) && Engine.iBckProcessState == 0 && (state == -1 || state() == state), timeoutMs);
    }

    /** Presses and releases an Android key, each seen by a frame of the game. */
    public void key(int keyCode) {
        press(keyCode);
        release(keyCode);
    }

    public void press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        run(120);
    }

    public void release(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        run(120);
    }

    /** A tap at display pixels (x, y). */
    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        run(120);
        touch(MotionEvent.ACTION_UP, x, y);
        run(120);
    }

    /** A tap at the game canvas' own coordinates. */
    public void tapCanvas(int x, int y) {
        View content = activity.getWindow().getDecorView();
        float scale = Math.min((float) content.getWidth() / MyEngine.KScreenWidth, (float) content.getHeight() / MyEngine.KScreenHeight);
        float offX = (content.getWidth() - MyEngine.KScreenWidth * scale) / 2;
        float offY = (content.getHeight() - MyEngine.KScreenHeight * scale) / 2;
        tap((int) (offX + (x + 0.5f) * scale), (int) (offY + (y + 0.5f) * scale));
    }

    /** One touch event (MotionEvent.ACTION_DOWN, ACTION_UP) at display pixels (x, y). */
    public void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** The window as shown: the game canvas and the on-screen buttons. */
    public Bitmap shot() {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    public void shot(File file) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            shot().compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /** Closes the app as the system would and waits for the game thread to end. */
    public void stop() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        final MyCanvas canvas = Sdog.iCanvas;
        if (canvas != null && canvas.iMainThread != null) {
            waitFor(() -> !canvas.iMainThread.isAlive(), 5000);
        }
    }
}
