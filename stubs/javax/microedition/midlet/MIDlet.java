/*
 * Stand-in for the J2ME bridge: the MIDP 2.0 MIDlet on Android. The launcher Activity sets
 * DEFAULT_ACTIVITY, creates the MIDlet and drives startApp/pauseApp/destroyApp.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

public abstract class MIDlet {

    public static MIDlet DEFAULT_MIDLET;
    public static Activity DEFAULT_ACTIVITY;

    private volatile boolean destroyed;

    protected MIDlet() {
        DEFAULT_MIDLET = this;
    }

    protected abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional);

    /** Runs the task on the UI thread and returns when it is done (inline on the UI thread). */
    public void invokeAndWait(final Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runLogged(task);
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                runLogged(task);
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void runLogged(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            Log.e("MIDlet", "invokeAndWait", e);
        }
    }

    /** Only "locale" is known: the device's language code, "en" when none is set. */
    public String getAppProperty(String key) {
        if ("locale".equals(key)) {
            String lang = DEFAULT_ACTIVITY.getResources().getConfiguration().getLocales().get(0).getLanguage();
            return lang.length() == 0 ? "en" : lang;
        }
        return null;
    }

    /** The MIDlet has ended: the Activity finishes and the game thread stops at its next frame. */
    public void notifyDestroyed() {
        destroyed = true;
        final Activity activity = DEFAULT_ACTIVITY;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.finish();
            }
        });
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** Opens a file of the application: from the assets, else from the class path. */
    public static InputStream openResource(String name) throws IOException {
        if (name.startsWith("/")) {
            name = name.substring(1);
        }
        try {
            return DEFAULT_ACTIVITY.getAssets().open(name);
        } catch (IOException e) {
            InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
            if (in == null) {
                throw new IOException("no such resource: " + name);
            }
            return in;
        }
    }
}
