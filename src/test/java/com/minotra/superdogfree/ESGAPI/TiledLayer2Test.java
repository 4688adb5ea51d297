package com.minotra.superdogfree.ESGAPI;

import static org.junit.Assert.assertEquals;

import com.minotra.superdog.J2meTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A 10x8 map of 4x4 px tiles (ids 1-4 from a 2x2 tile set, 0 the background colour) seen through a
 * 10x6 px viewport drawn at (2, 3). Every tile pixel has its own colour, so each frame must match
 * the map pixel for pixel, while the layer scrolls by less than a tile, crosses tile edges both
 * ways on both axes, and jumps.
 */
@RunWith(J2meTestRunner.class)
public class TiledLayer2Test {

    private static final int T = 4;
    private static final int COLS = 10;
    private static final int ROWS = 8;
    private static final int VP_W = 10;
    private static final int VP_H = 6;
    private static final int DST_X = 2;
    private static final int DST_Y = 3;
    private static final int BCK = 0x123456;

    @Test
    public void drawsTheMapsTilesWhereverItScrolls() {
        byte[] map = new byte[COLS * ROWS];
        Random rnd = new Random(7);
        for (int i = 0; i < map.length; i++) {
            map[i] = (byte) rnd.nextInt(5);
        }
        TiledLayer2 layer = layer(0, map);

        // view positions (map pixels): right, down, left, up, diagonally, then jumps
        int[][] path = {{0, 0}, {1, 0}, {3, 0}, {6, 0}, {9, 0}, {13, 0}, {17, 0}, {21, 0}, {25, 0}, {30, 0},
                {30, 3}, {30, 7}, {30, 10}, {30, 14}, {30, 18}, {30, 22}, {30, 26},
                {27, 26}, {23, 26}, {19, 26}, {16, 26}, {12, 26}, {8, 26}, {5, 26}, {1, 26},
                {1, 23}, {1, 19}, {1, 16}, {1, 12}, {1, 9}, {1, 5}, {1, 2},
                {4, 5}, {7, 9}, {11, 12}, {14, 15}, {17, 19}, {14, 17}, {11, 13}, {9, 11},
                {29, 3}, {2, 25}, {18, 14}};
        for (int[] view : path) {
            assertFrame(map, view[0], view[1], paint(layer, view[0], view[1]));
        }
    }

    /** A sub-layer holding only the lower rows: a tile changed in it shows in its own cell. */
    @Test
    public void anUpdatedTileOfALowerSubLayerShowsInItsCell() {
        byte[] map = new byte[COLS * ROWS];
        for (int i = 2 * COLS; i < map.length; i++) {
            map[i] = (byte) (i % 5);
        }
        TiledLayer2 layer = layer(2, java.util.Arrays.copyOfRange(map, 2 * COLS, map.length));
        paint(layer, 8, 12);
        int cell = 4 * COLS + 3;
        map[cell] = (byte) (map[cell] % 4 + 1);
        layer.UpdateTile(3, 4, map[cell], 0);
        assertFrame(map, 8, 12, paint(layer, 8, 12));
    }

    /** A layer of the whole map with one sub-layer from map row aRow down. */
    private static TiledLayer2 layer(int aRow, byte[] aSubMap) {
        int[] set = new int[2 * T * 2 * T];
        for (int id = 1; id <= 4; id++) {
            for (int y = 0; y < T; y++) {
                for (int x = 0; x < T; x++) {
                    set[((id - 1) / 2 * T + y) * 2 * T + (id - 1) % 2 * T + x] = tilePixel(id, x, y);
                }
            }
        }
        TiledLayer2 layer = new TiledLayer2();
        layer.Initialize(COLS, ROWS, 1);
        layer.SetTileSet(Image.createRGBImage(set, 2 * T, 2 * T, false), T, T);
        layer.SetSubLayer(0, aRow, ROWS - aRow, aSubMap);
        layer.SetViewPort(VP_W, VP_H, BCK);
        return layer;
    }

    /** Paints the layer with the view at map pixel (x, y) and returns the screen. */
    private static Image paint(TiledLayer2 layer, int x, int y) {
        layer.setPosition(-x, -y);
        Image screen = Image.createImage(DST_X + VP_W + 2, DST_Y + VP_H + 2);
        Graphics g = screen.getGraphics();
        g.setClip(DST_X, DST_Y, VP_W, VP_H);
        layer.paint(g);
        return screen;
    }

    private static int tilePixel(int id, int x, int y) {
        return 0xFF000000 | id * 60 << 16 | x * 60 << 8 | y * 60;
    }

    private static void assertFrame(byte[] map, int viewX, int viewY, Image screen) {
        int w = screen.getWidth();
        int h = screen.getHeight();
        int[] rgb = new int[w * h];
        screen.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int expected = 0xFFFFFFFF;
                if (x >= DST_X && x < DST_X + VP_W && y >= DST_Y && y < DST_Y + VP_H) {
                    int mx = viewX + x - DST_X;
                    int my = viewY + y - DST_Y;
                    int id = map[my / T * COLS + mx / T];
                    expected = id == 0 ? 0xFF000000 | BCK : tilePixel(id, mx % T, my % T);
                }
                assertEquals("view (" + viewX + ", " + viewY + ") pixel (" + x + ", " + y + ")",
                        Integer.toHexString(expected), Integer.toHexString(rgb[y * w + x]));
            }
        }
    }
}
