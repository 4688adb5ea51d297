package com.minotra.superdogfree.ESGAPI;

import javax.microedition.lcdui.Image;

/**
 * Test fonts whose glyphs are solid blocks of a colour made from their character, so that a row
 * of a painted image reads back as text: '.' for the white background, else the character.
 */
final class GlyphStrip {

    static final int HEIGHT = 5;

    private GlyphStrip() {
    }

    /** Glyph i is chars[i], widths[i] wide; ' ' has no pixels and sits at x 0, as in the game. */
    static BmpFont font(String chars, int[] widths, int hSpacing) {
        int n = chars.length();
        short[] codes = new short[n];
        short[] xPos = new short[n];
        byte[] w = new byte[n];
        int stripW = 0;
        for (int i = 0; i < n; i++) {
            codes[i] = (short) chars.charAt(i);
            w[i] = (byte) widths[i];
            xPos[i] = (short) (codes[i] == ' ' ? 0 : stripW);
            if (codes[i] != ' ') {
                stripW += widths[i];
            }
        }
        int[] rgb = new int[stripW * HEIGHT];
        for (int i = 0; i < n; i++) {
            for (int x = xPos[i]; codes[i] != ' ' && x < xPos[i] + w[i]; x++) {
                for (int y = 0; y < HEIGHT; y++) {
                    rgb[y * stripW + x] = 0xFF000000 | codes[i];
                }
            }
        }
        return new BmpFont(Image.createRGBImage(rgb, stripW, HEIGHT, true), codes, xPos, w, hSpacing, false);
    }

    static String row(Image img, int y) {
        int w = img.getWidth();
        int[] rgb = new int[w];
        img.getRGB(rgb, 0, w, 0, y, w, 1);
        StringBuilder row = new StringBuilder();
        for (int x = 0; x < w; x++) {
            row.append(rgb[x] == 0xFFFFFFFF ? '.' : (char) (rgb[x] & 0xFFFF));
        }
        return row.toString();
    }
}
