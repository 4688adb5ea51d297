/*
 * Stand-in for the J2ME bridge: an MMAPI player over android.media.MediaPlayer, with MMAPI's
 * state values. stop() pauses and keeps the position; setMediaTime(-1) rewinds.
 */
package javax.microedition.media;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class Player implements VolumeControl {

    public static final int CLOSED = 0;
    public static final int UNREALIZED = 100;
    public static final int REALIZED = 200;
    public static final int PREFETCHED = 300;
    public static final int STARTED = 400;

    private final String iLocator;
    private MediaPlayer iMedia;
    private volatile int iState = UNREALIZED;
    private boolean iLooping;
    private int iLevel = 100;

    Player(String locator) {
        iLocator = locator;
    }

    public synchronized void realize() throws IOException {
        // A closed player is left as it is by realize, and so by prefetch and start, whereas MMAPI
        // throws IllegalStateException on a closed player.
        if (iState == UNREALIZED) {
            // the file must be there: a missing sound fails here, as MMAPI's realize does
            MIDlet.DEFAULT_ACTIVITY.getAssets().openFd(iLocator).close();
            iState = REALIZED;
        }
    }

    public synchronized void prefetch() throws IOException {
        realize();
        if (iState == REALIZED) {
            AssetFileDescriptor fd = MIDlet.DEFAULT_ACTIVITY.getAssets().openFd(iLocator);
            MediaPlayer media = new MediaPlayer();
            try {
                media.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                media.prepare();
            } catch (IOException | RuntimeException e) {
                media.release();
                throw e;
            } finally {
                fd.close();
            }
            media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    iState = PREFETCHED;
                }
            });
            iMedia = media;
            iState = PREFETCHED;
            apply();
        }
    }

    public synchronized void start() throws IOException {
        prefetch();
        if (iState == PREFETCHED) {
            iMedia.start();
            iState = STARTED;
        }
    }

    public synchronized void stop() {
        if (iState == STARTED) {
            iMedia.pause();
            iState = PREFETCHED;
        }
    }

    public synchronized void setMediaTime(long now) {
        if (iMedia != null) {
            iMedia.seekTo(now < 0 ? 0 : (int) (now / 1000));
        }
    }

    /** -1 loops for ever; any other count plays once. */
    public synchronized void setLoopCount(int count) {
        // A count of 0 is accepted here and plays once, while MMAPI rejects 0 with
        // IllegalArgumentException.
        iLooping = count == -1;
        apply();
    }

    public synchronized void deallocate() {
        if (iState >= PREFETCHED) {
            iMedia.release();
            iMedia = null;
            iState = REALIZED;
        }
    }

    public synchronized void close() {
        deallocate();
        iState = CLOSED;
    }

    public int getState() {
        return iState;
    }

    public Object getControl(String type) {
        return type.endsWith("VolumeControl") ? this : null;
    }

    public synchronized int setLevel(int level) {
        iLevel = Math.max(0, Math.min(100, level));
        apply();
        return iLevel;
    }

    private void apply() {
        if (iMedia != null) {
            iMedia.setLooping(iLooping);
            iMedia.setVolume(iLevel / 100f, iLevel / 100f);
        }
    }
}
