package com.minotra.superdogfree.ESGAPI;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A font cut from one image strip: glyph i is the character aChars[i], drawn from x aXPos[i] with
 * width aWidths[i] and the image's height. Each glyph advances its width plus iHSpacing.
 *
 * The fast number font draws glyph indices instead of characters: 0-9 digits, 10 'x', 11 ':',
 * 12 '/', 13 ' ' (the first 14 glyphs of the game's fonts).
 */
public class BmpFont
{
	public int iHeight;
	public int iHSpacing;
	/**
	 * Widest digit and widest glyph, for column widths.
	 */
	public int iMaxNumChrWidth;
	public int iMaxTxtChrWidth;

	private static final int KGlyphSpace=13;

	private Image iImg;
	private short[] iXPos;
	private byte[] iWidths;
	/**
	 * Glyph index + 1 of each character code, 0 for none.
	 */
	private short[] iGlyphOfChar;

	/**
	 * aNumFont marks the number fonts; glyphs are looked up the same way for both kinds.
	 */
	public BmpFont(Image aImg, short[] aChars, short[] aXPos, byte[] aWidths, int aHSpacing, boolean aNumFont)
	{
		iImg=aImg;
		iXPos=aXPos;
		iWidths=aWidths;
		iHeight=aImg.getHeight();
		iHSpacing=aHSpacing;

		int maxChr=0;
		for(int i=aChars.length; i-->0;)
			if(aChars[i]>maxChr)
				maxChr=aChars[i];

		iGlyphOfChar=new short[maxChr+1];
		for(int i=aChars.length; i-->0;)
		{
			iGlyphOfChar[aChars[i]]=(short)(i+1);

			if(aWidths[i]>iMaxTxtChrWidth)
				iMaxTxtChrWidth=aWidths[i];
			if(aChars[i]>='0' && aChars[i]<='9' && aWidths[i]>iMaxNumChrWidth)
				iMaxNumChrWidth=aWidths[i];
		}
	}

	/**
	 * Glyph index of a character, -1 for none. A lower-case letter without a glyph uses its
	 * upper-case glyph (the fonts hold capitals only).
	 */
	private int GetGlyph(char aChr)
	{
		if(aChr<iGlyphOfChar.length && iGlyphOfChar[aChr]!=0)
			return iGlyphOfChar[aChr]-1;

		char upper=Character.toUpperCase(aChr);
		if(upper!=aChr && upper<iGlyphOfChar.length && iGlyphOfChar[upper]!=0)
			return iGlyphOfChar[upper]-1;

		return -1;
	}

	/**
	 * Glyph width without iHSpacing; 0 for a character without a glyph.
	 */
	public int GetCharWidth(char aChr)
	{
		int glyph=GetGlyph(aChr);
		return glyph<0?0:iWidths[glyph];
	}

	public int GetTextWidth(String aText)
	{
		return GetTextWidth(aText,0,aText.length());
	}

	/**
	 * Sum of width plus iHSpacing over the characters. Backslash pairs (TextViewer markup) and
	 * characters without a glyph count nothing.
	 */
	public int GetTextWidth(String aText, int aOffset, int aLen)
	{
		int w=0;
		int end=aOffset+aLen;
		for(int i=aOffset; i<end; i++)
		{
			char chr=aText.charAt(i);
			if(chr=='\\')
			{
				i++;
				continue;
			}
			int glyph=GetGlyph(chr);
			if(glyph>=0)
				w+=iWidths[glyph]+iHSpacing;
		}
		return w;
	}

	public void DrawText(Graphics aG, int aX, int aY, String aText)
	{
		DrawText(aG,aX,aY,aText,0,aText.length());
	}

	/**
	 * (aX, aY) is the top-left of the text. A space only advances, backslash pairs and characters
	 * without a glyph are skipped. Each glyph sets the clip to itself (BitBlt).
	 */
	public void DrawText(Graphics aG, int aX, int aY, String aText, int aOffset, int aLen)
	{
		int end=aOffset+aLen;
		for(int i=aOffset; i<end; i++)
		{
			char chr=aText.charAt(i);
			if(chr=='\\')
			{
				i++;
				continue;
			}
			int glyph=GetGlyph(chr);
			if(glyph<0)
				continue;

			if(chr!=' ')
				Engine.BitBlt(iImg,aG,iXPos[glyph],0,iWidths[glyph],iHeight,aX,aY);
			aX+=iWidths[glyph]+iHSpacing;
		}
	}

	/**
	 * Writes the digits of aValue, least significant first, to aBuf[aOffset+1...] and sets
	 * aBuf[0] to aOffset plus the digit count. Example: 305 at offset 0 gives {3, 5, 0, 3}. A
	 * negative value is written without its sign.
	 */
	public static void ConvertNum2FastNumFontArray(int aValue, byte[] aBuf, int aOffset)
	{
		if(aValue<0)
			aValue=-aValue;
		int pos=aOffset;
		do
		{
			aBuf[++pos]=(byte)(aValue%10);
			aValue/=10;
		}
		while(aValue!=0);
		aBuf[0]=(byte)pos;
	}

	/**
	 * Width of the glyph indices aBuf[1..aBuf[0]].
	 */
	public int GetFastNumFontArrayWidth(byte[] aBuf)
	{
		int w=0;
		for(int i=aBuf[0]; i>0; i--)
			w+=iWidths[aBuf[i]]+iHSpacing;
		return w;
	}

	/**
	 * Draws the glyph indices from aBuf[aBuf[0]] down to aBuf[1], left to right from (aX, aY), so
	 * the digits of ConvertNum2FastNumFontArray read most significant first. Drawn with
	 * BitBltWithClipping, so only inside Engine.iClippingRc; glyph 13 (space) only advances.
	 */
	public void DrawArrayWithFastNumFont(Graphics aG, int aX, int aY, byte[] aBuf)
	{
		for(int i=aBuf[0]; i>0; i--)
		{
			int glyph=aBuf[i];
			if(glyph!=KGlyphSpace)
				Engine.BitBltWithClipping(iImg,aG,iXPos[glyph],0,iWidths[glyph],iHeight,aX,aY);
			aX+=iWidths[glyph]+iHSpacing;
		}
	}
}
