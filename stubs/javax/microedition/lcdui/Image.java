/*
 * Stand-in for the J2ME bridge: a MIDP Image held in an ARGB_8888 Bitmap. Named images are PNG
 * files of the application (see MIDlet.openResource), decoded without density scaling.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

public class Image {

    private final Bitmap iBitmap;

    private Image(Bitmap bitmap) {
        iBitmap = bitmap;
    }

    public static Image createImage(String name) throws IOException {
        InputStream in = MIDlet.openResource(name);
        try {
            return decoded(BitmapFactory.decodeStream(in, null, options()), name);
        } finally {
            in.close();
        }
    }

    public static Image createImage(byte[] data, int offset, int length) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length, options());
        if (bitmap == null) {
            throw new IllegalArgumentException("not a PNG image");
        }
        return new Image(bitmap);
    }

    /** A mutable image, white. */
    public static Image createImage(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return new Image(bitmap);
    }

    /** A region of an image, turned by a MIDP Sprite transform. */
    public static Image createImage(Image src, int x, int y, int width, int height, int transform) {
        Matrix m = transformMatrix(width, height, transform);
        return new Image(Bitmap.createBitmap(src.iBitmap, x, y, width, height, m, false).copy(Bitmap.Config.ARGB_8888, true));
    }

    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (processAlpha) {
            bitmap.setPixels(rgb, 0, width, 0, 0, width, height);
        } else {
            int[] opaque = new int[width * height];
            for (int i = 0; i < opaque.length; i++) {
                opaque[i] = rgb[i] | 0xFF000000;
            }
            bitmap.setPixels(opaque, 0, width, 0, 0, width, height);
        }
        return new Image(bitmap);
    }

    public void getRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height) {
        iBitmap.getPixels(rgb, offset, scanlength, x, y, width, height);
    }

    public int getWidth() {
        return iBitmap.getWidth();
    }

    public int getHeight() {
        return iBitmap.getHeight();
    }

    public Graphics getGraphics() {
        return new Graphics(new android.graphics.Canvas(iBitmap), getWidth(), getHeight());
    }

    /** The pixels, for the bridge's own drawing. */
    public Bitmap getBitmap() {
        return iBitmap;
    }

    /**
     * Maps a width x height region at the origin onto its turned copy at the origin. MIDP
     * transforms: bit 2 swaps the axes (a quarter turn), 0 NONE, 1 MIRROR_ROT180, 2 MIRROR,
     * 3 ROT180, 4 MIRROR_ROT270, 5 ROT90, 6 ROT270, 7 MIRROR_ROT90.
     */
    static Matrix transformMatrix(int width, int height, int transform) {
        Matrix m = new Matrix();
        switch (transform) {
            case 1: m.setScale(1, -1); m.postTranslate(0, height); break;
            case 2: m.setScale(-1, 1); m.postTranslate(width, 0); break;
            case 3: m.setRotate(180); m.postTranslate(width, height); break;
            case 4: m.setRotate(270); m.preScale(-1, 1); break;
            case 5: m.setRotate(90); m.postTranslate(height, 0); break;
            case 6: m.setRotate(270); m.postTranslate(0, width); break;
            case 7: m.setRotate(90); m.preScale(-1, 1); m.postTranslate(height, width); break;
            default: break;
        }
        return m;
    }

    private static BitmapFactory.Options options() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return opts;
    }

    private static Image decoded(Bitmap bitmap, String name) throws IOException {
        if (bitmap == null) {
            throw new IOException("cannot decode image " + name);
        }
        return new Image(bitmap);
    }
}
