/*
 * Stand-in for the J2ME bridge: a MIDP GameCanvas drawing into an off-screen buffer that holds the
 * canvas turned either way, which flushGraphics shows. The buffer keeps its content between frames.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class GameCanvas extends Canvas {

    private final Image iBuffer;
    private final Graphics iGraphics;
    private final MIDlet iMIDlet = MIDlet.DEFAULT_MIDLET;

    protected GameCanvas(boolean suppressKeyEvents) {
        iBuffer = Image.createImage(Math.max(getWidth(), getHeight()), Math.max(getWidth(), getHeight()));
        iGraphics = iBuffer.getGraphics();
    }

    protected Graphics getGraphics() {
        stopIfDestroyed();
        return iGraphics;
    }

    public void flushGraphics() {
        stopIfDestroyed();
        showFrame(iBuffer.getBitmap());
    }

    public void paint(Graphics g) {
        g.drawImage(iBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /** Ends the game thread quietly once the MIDlet is destroyed. */
    @SuppressWarnings("deprecation")
    private void stopIfDestroyed() {
        if (iMIDlet != null && iMIDlet.isDestroyed()) {
            throw new ThreadDeath();
        }
    }
}
