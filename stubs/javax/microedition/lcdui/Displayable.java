/*
 * Stand-in for the J2ME bridge: a MIDP screen, shown on Android as one View.
 */
package javax.microedition.lcdui;

import android.view.View;

public abstract class Displayable {

    abstract View getView();
}
