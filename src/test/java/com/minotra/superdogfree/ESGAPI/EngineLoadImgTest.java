/*
 * Writes a RAW file of four length-prefixed entries and tests Engine.LoadImg against it. The
 * entries are a PNG, a colour table, the same PNG again and an empty entry. Each picture pixel
 * encodes its own position, so every result pixel can be checked against the source position it
 * should come from. setUp sets Engine.iPathGfxRes and iRAWGfxFileId, and LoadImg uses them to
 * reach the file.
 */
package com.minotra.superdogfree.ESGAPI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.minotra.superdog.J2meTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * LoadImg on a RAW file written to the test class path, where MIDlet.openResource finds it.
 * Pixel (x, y) of the 2x3 picture is 0xFF0000xy, so each result reads back as source positions.
 */
@RunWith(J2meTestRunner.class)
public class EngineLoadImgTest {

    private static final int W = 2;
    private static final int H = 3;
    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;

    private TestEngine engine;
    private File rawFile;

    @Before
    public void setUp() throws Exception {
        engine = new TestEngine();
        // The file is placed in the directory that holds robolectric.properties, which puts it on
        // the test class path.
        File root = new File(getClass().getClassLoader().getResource("robolectric.properties").toURI()).getParentFile();
        rawFile = new File(root, "test_gfx/A/7.raw");
        rawFile.getParentFile().mkdirs();
        // Entry 1 maps pixel(1, 1) to red and pixel(0, 2) to blue. Entry 3 is empty, so using it
        // as the colour entry changes nothing.
        writeRaw(rawFile, picture(), colours(pixel(1, 1), RED, pixel(0, 2), BLUE), picture(), new byte[0]);
        Engine.iPathGfxRes = "test_gfx/";
        Engine.iRAWGfxFileId = 7;
    }

    @After
    public void tearDown() {
        rawFile.delete();
    }

    @Test
    public void orientationsMirrorFlipAndTurn() throws IOException {
        // In these calls the first argument picks the picture entry, the second the colour entry
        // and the third the orientation. Orientation 0 keeps pixels in place, 1 mirrors each row
        // and 2 reverses the row order.
        assertPixels(engine.LoadImg(0, 3, 0), W, H, new int[][] {{0, 0}, {1, 0}, {0, 1}, {1, 1}, {0, 2}, {1, 2}});
        assertPixels(engine.LoadImg(0, 3, 1), W, H, new int[][] {{1, 0}, {0, 0}, {1, 1}, {0, 1}, {1, 2}, {0, 2}});
        assertPixels(engine.LoadImg(0, 3, 2), W, H, new int[][] {{0, 2}, {1, 2}, {0, 1}, {1, 1}, {0, 0}, {1, 0}});
        // 4: a quarter turn clockwise, so the left column becomes the top row
        assertPixels(engine.LoadImg(0, 3, 4), H, W, new int[][] {{0, 2}, {0, 1}, {0, 0}, {1, 2}, {1, 1}, {1, 0}});
        // 5: turned, then mirrored: the top row (an up arrow's tip) ends up as the left column
        assertPixels(engine.LoadImg(0, 3, 5), H, W, new int[][] {{0, 0}, {0, 1}, {0, 2}, {1, 0}, {1, 1}, {1, 2}});
    }

    @Test
    public void colourEntriesReplaceExactColoursOrKeepThem() throws IOException {
        // Picture entry 2 with colour entry 1 changes only the two listed colours.
        int[] recoloured = pixels(engine.LoadImg(2, 1, 0));
        assertEquals(RED, recoloured[1 * W + 1]);
        assertEquals(BLUE, recoloured[2 * W]);
        // A pixel whose colour is not a from-value keeps its colour.
        assertEquals(pixel(0, 1), recoloured[1 * W]);
        assertEquals(pixel(1, 2), recoloured[2 * W + 1]);

        // When mirrored, result (0, 1) comes from source (1, 1), so the replacement follows the
        // pixel to its new place.
        assertEquals(RED, pixels(engine.LoadImg(0, 1, 1))[1 * W]);
        assertEquals(pixel(1, 1), pixels(engine.LoadImg(0, 3, 0))[1 * W + 1]);
    }

    private static int pixel(int x, int y) {
        // Alpha is full, x sits in bits 4 to 7 and y in bits 0 to 3; for example (1, 2) gives
        // 0xFF000012.
        return 0xFF000000 | (x << 4) | y;
    }

    private static byte[] picture() {
        Bitmap bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                bmp.setPixel(x, y, pixel(x, y));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so decoding gives back exactly pixel(x, y).
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** (from, to) pairs */
    private static byte[] colours(int... pairs) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        for (int c : pairs) {
            // Each colour is a 4-byte big-endian int, written as from then to.
            out.writeInt(c);
        }
        return buf.toByteArray();
    }

    private static void writeRaw(File file, byte[]... entries) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // The layout is a 2-byte entry count, then for each entry a 4-byte length followed by
            // that many bytes.
            out.writeShort(entries.length);
            for (byte[] e : entries) {
                out.writeInt(e.length);
                out.write(e);
            }
        }
    }

    private static int[] pixels(Image img) {
        int[] rgb = new int[img.getWidth() * img.getHeight()];
        // A scan length equal to the width packs the rows one after another.
        img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return rgb;
    }

    /** sources: the source position of each result pixel, row by row. */
    private static void assertPixels(Image img, int w, int h, int[][] sources) {
        assertEquals(w, img.getWidth());
        assertEquals(h, img.getHeight());
        int[] expected = new int[sources.length];
        for (int i = 0; i < sources.length; i++) {
            expected[i] = pixel(sources[i][0], sources[i][1]);
        }
        assertArrayEquals(expected, pixels(img));
    }
}
