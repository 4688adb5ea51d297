/*
 * Tests BmpFont on GlyphStrip fonts whose glyphs paint their own character, so a painted row reads
 * back as text. The tests cover text widths with per-glyph spacing and markup, spaces that advance
 * without painting, and the fast number font's digit arrays and drawing.
 */
package com.minotra.superdogfree.ESGAPI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.minotra.superdog.J2meTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

@RunWith(J2meTestRunner.class)
public class BmpFontTest {

    @Test
    public void textWidthAddsSpacingPerGlyphAndSkipsMarkup() {
        BmpFont font = GlyphStrip.font("AB ", new int[] {3, 5, 2}, 1);
        // Each glyph counts its width plus 1 px of spacing: A 3+1, B 5+1, space 2+1, A again 3+1,
        // which makes 17.
        assertEquals(4 + 6 + 3 + 4, font.GetTextWidth("AB A"));
        // The \C and \| sequences add no width, so only A and B count.
        assertEquals(4 + 6, font.GetTextWidth("\\CA\\|B"));
        // The '#' adds nothing here.
        assertEquals(4, font.GetTextWidth("A#"));
        // Lower-case letters measure as the upper-case glyphs.
        assertEquals(4 + 6, font.GetTextWidth("ab"));
        // This counts the characters at indices 1 and 2, B and the space.
        assertEquals(6 + 3, font.GetTextWidth("AB A", 1, 2));
        // This is the bare glyph width, with no spacing.
        assertEquals(5, font.GetCharWidth('B'));
    }

    @Test
    public void spacesAdvanceWithoutPainting() {
        BmpFont font = GlyphStrip.font("0AB ", new int[] {1, 1, 1, 2}, 0);
        Image img = Image.createImage(8, GlyphStrip.HEIGHT);
        font.DrawText(img.getGraphics(), 1, 0, "A B");
        // Drawn from x 1 with no spacing, A lands at 1, the 2 px space paints nothing, and B lands
        // at 4.
        assertEquals(".A..B...", GlyphStrip.row(img, 2));
    }

    @Test
    public void fastNumberFontDrawsTheMostSignificantDigitFirst() {
        BmpFont font = GlyphStrip.font("0123456789x:/ ", new int[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, 0);
        byte[] buf = new byte[6];
        BmpFont.ConvertNum2FastNumFontArray(305, buf, 0);
        // In the result, buf[0] is 3, the digit count, and the digits follow least significant
        // first: 5, 0, 3.
        assertArrayEquals(new byte[] {3, 5, 0, 3, 0, 0}, buf);
        assertEquals("305.....", draw(font, buf));

        // the game's timer: seconds at 0, ':' at 3, minutes at 3, all five drawn
        buf = new byte[] {0, 0, 0, 11, 0, 0};
        BmpFont.ConvertNum2FastNumFontArray(5, buf, 0);
        BmpFont.ConvertNum2FastNumFontArray(1, buf, 3);
        // Setting the count to 5 draws entries 1 to 5 back to front. Those are 5, 0, 11, 1, 0, so
        // the output is 0, 1, ':', 0, 5. The zeros left in the array pad each number, and entry 11
        // is ':' in this font.
        buf[0] = 5;
        assertEquals(5, font.GetFastNumFontArrayWidth(buf));
        assertEquals("01:05...", draw(font, buf));
    }

    private static String draw(BmpFont font, byte[] buf) {
        // iClippingRc is a static field of Engine, so each draw sets it to cover the whole image.
        Engine.iClippingRc[0] = 0;
        Engine.iClippingRc[1] = 0;
        Engine.iClippingRc[2] = 8;
        Engine.iClippingRc[3] = GlyphStrip.HEIGHT;
        Image img = Image.createImage(8, GlyphStrip.HEIGHT);
        Graphics g = img.getGraphics();
        font.DrawArrayWithFastNumFont(g, 0, 0, buf);
        // Row 2 lies inside the 5 px glyph height.
        return GlyphStrip.row(img, 2);
    }
}
