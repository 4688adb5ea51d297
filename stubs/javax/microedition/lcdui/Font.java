/*
 * Stand-in for the J2ME bridge: a MIDP Font backed by an Android text Paint. MIDP sizes 0, 8
 * and 16 are small, medium and large; other values are taken as pixel sizes.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;

public class Font {

    private static Font iDefault;
    private final Paint iPaint = new Paint();

    private Font(int pixels) {
        iPaint.setAntiAlias(false);
        iPaint.setTextSize(pixels);
    }

    public static Font getDefaultFont() {
        if (iDefault == null) {
            iDefault = new Font(14);
        }
        return iDefault;
    }

    public static Font getFont(int face, int style, int size) {
        return new Font(size == 8 ? 12 : size == 16 ? 18 : size == 0 ? 14 : size);
    }

    public int getHeight() {
        Paint.FontMetricsInt fm = iPaint.getFontMetricsInt();
        return fm.descent - fm.ascent;
    }

    public int getBaselinePosition() {
        return -iPaint.getFontMetricsInt().ascent;
    }

    public int stringWidth(String str) {
        return (int) Math.ceil(iPaint.measureText(str));
    }

    public int charsWidth(char[] ch, int offset, int length) {
        return (int) Math.ceil(iPaint.measureText(ch, offset, length));
    }

    Paint getPaint() {
        return iPaint;
    }
}
