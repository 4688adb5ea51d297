/*
 * Stand-in for the J2ME bridge: MIDP drawing on an android.graphics.Canvas. Anchors keep their
 * MIDP values, setClip replaces the clip, and nothing is anti-aliased.
 */
package javax.microedition.lcdui;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class Graphics {

    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    private final android.graphics.Canvas iCanvas;
    private final Paint iPaint = new Paint();
    private final int iBaseSave;
    private int iClipX, iClipY, iClipW, iClipH;
    private Font iFont = Font.getDefaultFont();

    Graphics(android.graphics.Canvas canvas, int width, int height) {
        iCanvas = canvas;
        iPaint.setAntiAlias(false);
        iPaint.setFilterBitmap(false);
        iPaint.setColor(0xFF000000);
        iBaseSave = canvas.save();
        setClip(0, 0, width, height);
    }

    public void setColor(int rgb) {
        iPaint.setColor(0xFF000000 | rgb);
    }

    public int getColor() {
        return iPaint.getColor() & 0xFFFFFF;
    }

    public void setClip(int x, int y, int w, int h) {
        iCanvas.restoreToCount(iBaseSave);
        iCanvas.save();
        iCanvas.clipRect(x, y, x + w, y + h);
        iClipX = x;
        iClipY = y;
        iClipW = w;
        iClipH = h;
    }

    public int getClipX() {
        return iClipX;
    }

    public int getClipY() {
        return iClipY;
    }

    public int getClipWidth() {
        return iClipW;
    }

    public int getClipHeight() {
        return iClipH;
    }

    public void fillRect(int x, int y, int w, int h) {
        if (w > 0 && h > 0) {
            iPaint.setStyle(Paint.Style.FILL);
            iCanvas.drawRect(x, y, x + w, y + h, iPaint);
        }
    }

    /** Outlines w + 1 by h + 1 pixels, as MIDP does. */
    public void drawRect(int x, int y, int w, int h) {
        fillRect(x, y, w, 1);
        fillRect(x, y + h, w + 1, 1);
        fillRect(x, y, 1, h);
        fillRect(x + w, y, 1, h);
    }

    /** Covers both end pixels. */
    public void drawLine(int x1, int y1, int x2, int y2) {
        iPaint.setStyle(Paint.Style.STROKE);
        iPaint.setStrokeWidth(0);
        iCanvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, iPaint);
        iPaint.setStyle(Paint.Style.FILL);
        iCanvas.drawRect(x1, y1, x1 + 1, y1 + 1, iPaint);
        iCanvas.drawRect(x2, y2, x2 + 1, y2 + 1, iPaint);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.close();
        iPaint.setStyle(Paint.Style.FILL);
        iCanvas.drawPath(path, iPaint);
    }

    public void setFont(Font font) {
        iFont = font == null ? Font.getDefaultFont() : font;
    }

    public void drawString(String str, int x, int y, int anchor) {
        Paint paint = iFont.getPaint();
        paint.setColor(iPaint.getColor());
        int w = iFont.stringWidth(str);
        x -= (anchor & HCENTER) != 0 ? w / 2 : (anchor & RIGHT) != 0 ? w : 0;
        // VCENTER is ignored here, so the text's top sits at y; MIDP instead rejects VCENTER for
        // strings with IllegalArgumentException.
        float top = y - ((anchor & BOTTOM) != 0 ? iFont.getHeight() : (anchor & BASELINE) != 0 ? iFont.getBaselinePosition() : 0);
        iCanvas.drawText(str, x, top - paint.ascent(), paint);
    }

    /** Draws with the anchor's point of the image at (x, y); 0 means TOP | LEFT. */
    public void drawImage(Image img, int x, int y, int anchor) {
        // BASELINE is ignored here, so the image's top sits at y; MIDP rejects BASELINE for images
        // with IllegalArgumentException.
        iCanvas.drawBitmap(img.getBitmap(), anchorX(x, img.getWidth(), anchor), anchorY(y, img.getHeight(), anchor), iPaint);
    }

    /** Draws a region of the image turned by a MIDP Sprite transform. */
    public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor) {
        boolean swap = (transform & 4) != 0;
        int w = swap ? height : width;
        int h = swap ? width : height;
        int x = anchorX(xDest, w, anchor);
        int y = anchorY(yDest, h, anchor);
        // A transform outside 0 to 7 gives an unturned copy here and the source region is not
        // checked against the image, while MIDP throws IllegalArgumentException in both cases.
        Matrix m = Image.transformMatrix(width, height, transform);
        m.preTranslate(-xSrc, -ySrc);
        m.postTranslate(x, y);
        iCanvas.save();
        iCanvas.clipRect(x, y, x + w, y + h);
        iCanvas.drawBitmap(src.getBitmap(), m, iPaint);
        iCanvas.restore();
    }

    private static int anchorX(int x, int w, int anchor) {
        return (anchor & HCENTER) != 0 ? x - w / 2 : (anchor & RIGHT) != 0 ? x - w : x;
    }

    private static int anchorY(int y, int h, int anchor) {
        return (anchor & VCENTER) != 0 ? y - h / 2 : (anchor & BOTTOM) != 0 ? y - h : y;
    }
}
