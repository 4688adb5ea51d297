/*
 * Stand-in for the J2ME bridge: puts the current Displayable's View into the Activity's layout
 * with id 790615 and drives the device's vibrator.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import javax.microedition.midlet.MIDlet;

public class Display {

    private static final int KContentLayoutId = 790615;
    private static Display iDisplay;
    private Displayable iCurrent;

    public static Display getDisplay(MIDlet midlet) {
        if (iDisplay == null) {
            iDisplay = new Display();
        }
        return iDisplay;
    }

    public void setCurrent(final Displayable next) {
        MIDlet.DEFAULT_MIDLET.invokeAndWait(new Runnable() {
            public void run() {
                ViewGroup layout = (ViewGroup) MIDlet.DEFAULT_ACTIVITY.getWindow().findViewById(KContentLayoutId);
                if (iCurrent != null) {
                    layout.removeView(iCurrent.getView());
                }
                iCurrent = next;
                if (next instanceof Canvas) {
                    Canvas.iCurrent = (Canvas) next;
                }
                View view = next.getView();
                layout.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view.requestFocus();
            }
        });
    }

    public boolean vibrate(int duration) {
        Vibrator vibrator = (Vibrator) MIDlet.DEFAULT_ACTIVITY.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return false;
        }
        // A negative duration cancels the vibrator here just as zero does, whereas MIDP throws
        // IllegalArgumentException for a negative duration.
        if (duration <= 0) {
            vibrator.cancel();
        } else if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(duration);
        }
        return true;
    }
}
