/*
 * Stand-in for the J2ME bridge: a MIDP Canvas shown as an Android View. Its size is the logical
 * screen size chosen before it is built; frames are drawn scaled to fit the View, and touches,
 * keys, size and visibility changes come back in the canvas' own coordinates.
 */
package javax.microedition.lcdui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import javax.microedition.midlet.MIDlet;

public abstract class Canvas extends Displayable {

    static Canvas iCurrent;
    private static int iLogicalWidth = 320;
    private static int iLogicalHeight = 240;

    private final int iWidth;
    private final int iHeight;
    private final Bitmap iFront;
    private final CanvasView iView;
    private boolean iHidden;
    private boolean iPortrait;

    /** Sets the size of the canvases made from now on; a canvas keeps its size. */
    public static void setLogicalSize(int width, int height) {
        iLogicalWidth = width;
        iLogicalHeight = height;
    }

    protected Canvas() {
        iWidth = iLogicalWidth;
        iHeight = iLogicalHeight;
        // square, so that it holds the landscape frame and the portrait rotate screen alike
        iFront = Bitmap.createBitmap(Math.max(iWidth, iHeight), Math.max(iWidth, iHeight), Bitmap.Config.ARGB_8888);
        final Activity activity = MIDlet.DEFAULT_ACTIVITY;
        iView = new CanvasView(activity);
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) {
                if (a == activity && iHidden) {
                    iHidden = false;
                    showNotify();
                }
            }

            public void onActivityPaused(Activity a) {
                if (a == activity && !iHidden) {
                    iHidden = true;
                    hideNotify();
                }
            }

            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }
        });
    }

    public int getWidth() {
        return iWidth;
    }

    public int getHeight() {
        return iHeight;
    }

    public void setFullScreenMode(boolean mode) {
    }

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void sizeChanged(int w, int h) {
    }

    /** False while the Activity is paused (between hideNotify and showNotify). */
    public boolean isShown() {
        return !iHidden;
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
    }

    protected abstract void paint(Graphics g);

    /** Delivers a key press to the current canvas; nothing happens while there is none. */
    public static void pressKey(int keyCode) {
        Canvas canvas = iCurrent;
        if (canvas != null) {
            canvas.keyPressed(keyCode);
        }
    }

    public static void releaseKey(int keyCode) {
        Canvas canvas = iCurrent;
        if (canvas != null) {
            canvas.keyReleased(keyCode);
        }
    }

    /** Shows a finished frame of the canvas' size. */
    protected final void showFrame(Bitmap frame) {
        synchronized (iFront) {
            new android.graphics.Canvas(iFront).drawBitmap(frame, 0, 0, null);
        }
        iView.postInvalidate();
    }

    View getView() {
        return iView;
    }

    private class CanvasView extends View {

        private float iScale = 1;
        private float iOffsetX;
        private float iOffsetY;
        private int iShownWidth = iWidth;
        private int iShownHeight = iHeight;

        CanvasView(Context context) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // a portrait View shows the canvas turned, where the game draws its rotate screen
            iShownWidth = h > w ? iHeight : iWidth;
            iShownHeight = h > w ? iWidth : iHeight;
            iScale = Math.min((float) w / iShownWidth, (float) h / iShownHeight);
            iOffsetX = (w - iShownWidth * iScale) / 2;
            iOffsetY = (h - iShownHeight * iScale) / 2;
            if ((h > w) != iPortrait) {
                iPortrait = h > w;
                sizeChanged(iShownWidth, iShownHeight);
            }
        }

        @Override
        protected void onDraw(android.graphics.Canvas canvas) {
            canvas.drawColor(Color.BLACK);
            canvas.save();
            canvas.translate(iOffsetX, iOffsetY);
            canvas.scale(iScale, iScale);
            canvas.clipRect(0, 0, iShownWidth, iShownHeight);
            synchronized (iFront) {
                canvas.drawBitmap(iFront, 0, 0, null);
            }
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int x = (int) ((event.getX() - iOffsetX) / iScale);
            int y = (int) ((event.getY() - iOffsetY) / iScale);
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                pointerPressed(x, y);
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                pointerReleased(x, y);
            }
            return true;
        }
    }
}
