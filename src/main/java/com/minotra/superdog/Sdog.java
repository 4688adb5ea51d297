/*
 * Entry point of the MIDlet. On each start it registers the supported resolutions for the current
 * display width. The first start builds and shows the game canvas, and later starts resume that
 * canvas. installControls and closeControls add and remove a full-screen multitouch view in the
 * activity's layout, and both share the static MultitouchView. Pause suspends the canvas. Destroy
 * releases sound, saves engine state and then ends the MIDlet.
 */
package com.minotra.superdog;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import inlogic.android.app.InlogicMidletActivity;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Sdog extends MIDlet {

    public static   MyCanvas    iCanvas;
    static View MultitouchView = null;

    public static MIDlet singleton;
    
    public   Display           iDisplay;

    public void startApp() {
    	// Only these three branches exist. Width 800 registers 400x240 alone, and 427 is 854
    	// halved. Any other width registers all three fallback sizes.
    	if(InlogicMidletActivity.getDisplayWidth() == 800) {
    		InlogicMidletActivity.addSupportedResolution(400, 240);
    	} else if(InlogicMidletActivity.getDisplayWidth() == 854 || InlogicMidletActivity.getDisplayWidth() == 960) {
    		InlogicMidletActivity.addSupportedResolution(427, 240);
    	} else {
    		InlogicMidletActivity.addSupportedResolution(320, 240);
    		InlogicMidletActivity.addSupportedResolution(480, 320);	
    		InlogicMidletActivity.addSupportedResolution(550, 309);	
    	}    	
    	
    
        singleton = this;

        // iCanvas is static and is built only once. Later startApp calls, such as after pauseApp,
        // take the resume branch instead of creating a second canvas.
        if (iCanvas == null) {
            iCanvas = new MyCanvas(this);
            iDisplay = Display.getDisplay(this);
            iDisplay.setCurrent(iCanvas);
            iCanvas.startCanvas();
        }else {
            MyCanvas.OnResume();
            Log.e("RESUME APP","start onResume");
        } 
    }

    public static void installControls() {
        DEFAULT_MIDLET.invokeAndWait( 
            new Runnable() {
                public void run() {
                    // Uses the same fixed layout id that closeControls looks up, so both methods
                    // act on the same container.
                    RelativeLayout content_layout = (RelativeLayout)DEFAULT_ACTIVITY.getWindow().findViewById( 790615 );

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

                    // The new view is kept in the static field so that closeControls can later
                    // remove exactly this instance.
                    MultitouchView = new MultitouchView(DEFAULT_ACTIVITY);
                    content_layout.addView(MultitouchView, layoutParams);

                }
        });
    }
    
    
    public static void closeControls(){
    	DEFAULT_MIDLET.invokeAndWait( 
    		    new Runnable() {
    		        public void run() {
    		            RelativeLayout content_layout = (RelativeLayout)DEFAULT_ACTIVITY.getWindow().findViewById( 790615 );
    		            content_layout.removeView(MultitouchView);
    		        }
    		});
    }

    public void pauseApp() {
        Log.e("PAUSE APP","start onPause"); 
        MyCanvas.OnSuspend();
    }

    public void destroyApp(boolean unconditional) {
        Log.e("DESTROY APP","start onDestroy");        
        // Sound is released and state is saved before notifyDestroyed, since that call hands the
        // MIDlet back to be torn down.
        MyEngine.iSoundMng.Release();
        MyEngine.SaveRS();
        System.gc();
        notifyDestroyed();
    }
}
