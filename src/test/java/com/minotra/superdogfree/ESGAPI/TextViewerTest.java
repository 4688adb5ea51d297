/*
 * Lays out marked-up text with one-pixel glyphs in a 5 px wide TextViewer, then reads each painted
 * line back as text. This checks word wrapping, line breaks and centring.
 */
package com.minotra.superdogfree.ESGAPI;

import static org.junit.Assert.assertEquals;

import com.minotra.superdog.J2meTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import javax.microedition.lcdui.Image;

@RunWith(J2meTestRunner.class)
public class TextViewerTest {

    @Test
    public void linesWrapAtWordsAndFollowTheMarkup() {
        BmpFont font = GlyphStrip.font("ABC ", new int[] {1, 1, 1, 1}, 0);
        TextViewer viewer = new TextViewer();
        // \C centres the first line, \L breaks and aligns left, \| breaks; 5 px per line
        viewer.FormaText("\\CAB\\LABC ABC\\|AB", font, 5);
        // The height is four glyph lines, so every line gets painted.
        viewer.SetPos(0, 0, 4 * GlyphStrip.HEIGHT);
        assertEquals(4, viewer.GetLineCnt());

        Image img = Image.createImage(5, 4 * GlyphStrip.HEIGHT);
        viewer.Paint(img.getGraphics());
        // AB is 2 px wide in a 5 px line, so centring puts it at x 1.
        assertEquals(".AB..", GlyphStrip.row(img, 2));
        assertEquals("ABC..", GlyphStrip.row(img, 2 + GlyphStrip.HEIGHT));
        // "ABC ABC" would take 7 px, more than the 5 px line, so it wraps at the space.
        assertEquals("ABC..", GlyphStrip.row(img, 2 + 2 * GlyphStrip.HEIGHT));
        assertEquals("AB...", GlyphStrip.row(img, 2 + 3 * GlyphStrip.HEIGHT));
    }
}
