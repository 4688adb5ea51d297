/*
 * Stand-in for the J2ME bridge: the part of the MIDP 2.0 Sprite the game calls. Frames are cut
 * left to right, then top to bottom, from the image; the position is the top-left corner of the
 * transformed frame, and the reference pixel keeps its place when the transform or image changes.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    private static final int TRANS_MIRROR_ROT180 = 1;
    private static final int TRANS_MIRROR = 2;
    private static final int TRANS_ROT180 = 3;
    private static final int TRANS_MIRROR_ROT270 = 4;
    private static final int TRANS_ROT90 = 5;
    private static final int TRANS_ROT270 = 6;
    private static final int TRANS_MIRROR_ROT90 = 7;

    private Image iImage;
    private int iFrameW;
    private int iFrameH;
    private int iRawFrameCnt;
    private int iFramesPerRow;
    private int[] iSequence;
    private boolean iCustomSequence;
    private int iFrame;
    private int iRefX;
    private int iRefY;
    private int iTransform;
    private int iX;
    private int iY;
    private boolean iVisible = true;

    /** One frame: the whole image. */
    public Sprite(Image image) {
        this(image, image.getWidth(), image.getHeight());
    }

    public Sprite(Image image, int frameWidth, int frameHeight) {
        setFrames(image, frameWidth, frameHeight);
        iSequence = defaultSequence(iRawFrameCnt);
    }

    /**
     * Changes the frames. With at least as many frames as before, the current frame and a custom
     * sequence stay; with fewer, the default sequence from frame 0 is used.
     */
    public void setImage(Image img, int frameWidth, int frameHeight) {
        int refX = getRefPixelX();
        int refY = getRefPixelY();
        int oldCnt = iRawFrameCnt;
        setFrames(img, frameWidth, frameHeight);
        if (iRawFrameCnt < oldCnt) {
            iCustomSequence = false;
            iFrame = 0;
        }
        if (!iCustomSequence) {
            iSequence = defaultSequence(iRawFrameCnt);
        }
        setRefPixelPosition(refX, refY);
    }

    /** null restores the default sequence; the current frame becomes entry 0. */
    public void setFrameSequence(int[] sequence) {
        if (sequence == null) {
            iSequence = defaultSequence(iRawFrameCnt);
            iCustomSequence = false;
        } else {
            if (sequence.length == 0) {
                throw new IllegalArgumentException("empty frame sequence");
            }
            for (int i = 0; i < sequence.length; i++) {
                if (sequence[i] < 0 || sequence[i] >= iRawFrameCnt) {
                    throw new ArrayIndexOutOfBoundsException("no raw frame " + sequence[i]);
                }
            }
            iSequence = sequence.clone();
            iCustomSequence = true;
        }
        iFrame = 0;
    }

    /** An index into the frame sequence. */
    public void setFrame(int sequenceIndex) {
        if (sequenceIndex < 0 || sequenceIndex >= iSequence.length) {
            throw new IndexOutOfBoundsException("no sequence entry " + sequenceIndex);
        }
        iFrame = sequenceIndex;
    }

    public int getFrame() {
        return iFrame;
    }

    public int getFrameSequenceLength() {
        return iSequence.length;
    }

    /** Wraps from the last entry to the first. */
    public void nextFrame() {
        iFrame = (iFrame + 1) % iSequence.length;
    }

    /** Wraps from the first entry to the last. */
    public void prevFrame() {
        iFrame = (iFrame + iSequence.length - 1) % iSequence.length;
    }

    /** A pixel of the untransformed frame; the sprite does not move. */
    public void defineReferencePixel(int x, int y) {
        iRefX = x;
        iRefY = y;
    }

    public int getRefPixelX() {
        return iX + transformedRefX();
    }

    public int getRefPixelY() {
        return iY + transformedRefY();
    }

    public void setRefPixelPosition(int x, int y) {
        iX = x - transformedRefX();
        iY = y - transformedRefY();
    }

    /** MIDP TRANS_* value; the reference pixel stays where it is. */
    public void setTransform(int transform) {
        if (transform < 0 || transform > 7) {
            throw new IllegalArgumentException("bad transform " + transform);
        }
        int refX = getRefPixelX();
        int refY = getRefPixelY();
        iTransform = transform;
        setRefPixelPosition(refX, refY);
    }

    public int getX() {
        return iX;
    }

    public int getY() {
        return iY;
    }

    /** Width of the transformed frame. */
    public int getWidth() {
        return (iTransform & 4) != 0 ? iFrameH : iFrameW;
    }

    public int getHeight() {
        return (iTransform & 4) != 0 ? iFrameW : iFrameH;
    }

    public void setPosition(int x, int y) {
        iX = x;
        iY = y;
    }

    public void setVisible(boolean visible) {
        iVisible = visible;
    }

    public boolean isVisible() {
        return iVisible;
    }

    /** Draws the current frame at the position, inside the current clip, when visible. */
    public void paint(Graphics g) {
        if (iVisible) {
            int raw = iSequence[iFrame];
            g.drawRegion(iImage, (raw % iFramesPerRow) * iFrameW, (raw / iFramesPerRow) * iFrameH, iFrameW, iFrameH,
                    iTransform, iX, iY, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void setFrames(Image image, int frameWidth, int frameHeight) {
        if (frameWidth < 1 || frameHeight < 1 || image.getWidth() % frameWidth != 0
                || image.getHeight() % frameHeight != 0) {
            throw new IllegalArgumentException("frames " + frameWidth + "x" + frameHeight + " do not tile an image of "
                    + image.getWidth() + "x" + image.getHeight());
        }
        iImage = image;
        iFrameW = frameWidth;
        iFrameH = frameHeight;
        iFramesPerRow = image.getWidth() / frameWidth;
        iRawFrameCnt = iFramesPerRow * (image.getHeight() / frameHeight);
    }

    private static int[] defaultSequence(int count) {
        int[] seq = new int[count];
        for (int i = 0; i < count; i++) {
            seq[i] = i;
        }
        return seq;
    }

    /** Where the reference pixel lands inside the transformed frame. */
    private int transformedRefX() {
        switch (iTransform) {
            case TRANS_MIRROR:
            case TRANS_ROT180:
                return iFrameW - 1 - iRefX;
            case TRANS_MIRROR_ROT270:
            case TRANS_ROT270:
                return iRefY;
            case TRANS_ROT90:
            case TRANS_MIRROR_ROT90:
                return iFrameH - 1 - iRefY;
            default:
                return iRefX;
        }
    }

    private int transformedRefY() {
        switch (iTransform) {
            case TRANS_MIRROR_ROT180:
            case TRANS_ROT180:
                return iFrameH - 1 - iRefY;
            case TRANS_MIRROR_ROT270:
            case TRANS_ROT90:
                return iRefX;
            case TRANS_ROT270:
            case TRANS_MIRROR_ROT90:
                return iFrameW - 1 - iRefX;
            default:
                return iRefY;
        }
    }
}
