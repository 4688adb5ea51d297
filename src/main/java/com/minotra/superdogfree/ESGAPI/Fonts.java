/*
 * Holds a static current font and three cached sizes, with helpers that draw strings placed
 * relative to the graphics clip. All drawing goes through drawStr, which sets the current font
 * each time. font starts null, so initFont must run before any measuring or drawing. separateText
 * breaks a char array into lines no wider than a given pixel width.
 */
package com.minotra.superdogfree.ESGAPI;

import com.minotra.superdog.MyEngine;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class Fonts {
	static Font font;
	static Font fontLarge;
	static Font fontMedium;
	static Font fontSmall;
	static boolean bUseGraphicFont;
	static int iFontHeight;

	static
	{
		font = null;
		fontLarge = null;
		fontMedium = null;
		fontSmall = null;
	}

	static final void initFont()
	{
		fontLarge = Font.getFont(0, 0, 16);
		fontMedium = Font.getFont(0, 0, 12);
		fontSmall = Font.getFont(0, 0, 8);
		font = Font.getFont(0, 0, 16);
		// Sets font again and fills iFontHeight, which stays 0 until a setter runs.
		setFontSize(16);
	}

	static final void useGraphicFont()
	{
		bUseGraphicFont = false;
		iFontHeight = font.getHeight();
	}	

	static final void setFontSize(int size)
	{
		bUseGraphicFont = false;
		// Sizes other than 16, 12 and 8 keep the current font but still refresh iFontHeight.
		switch(size) {
			case 16: font = fontLarge; break;
			case 12: font = fontMedium; break;
			case 8: font = fontSmall; break;
		}
		iFontHeight = font.getHeight();
	}

	static final int strWidth(String str)
	{
		return font.stringWidth(str);
	}

	static final void drawStr(String str, int posx, int posy, Graphics graphics)
	{
		graphics.setFont(font);
		graphics.drawString(str, posx, posy, 36);
	}

	static final void drawStr(Graphics graphics, int posx, int posy, String str)
	{
		drawStr(str, posx, posy, graphics);
	}

	static final void drawCenterString(String s, int y, Graphics g, Canvas c)
	{
		// Centres inside the clip. Clip x 0, width 240 and a 100-pixel string give x = 70.
		int x = g.getClipX() + (g.getClipWidth() - strWidth(s)) / 2;
		drawStr(s, x, y, g);
	}

	static final void drawCenterString2(String s, int y, Graphics g, Canvas c)
	{
		// Averages the clip x with the canvas width minus the text width. With clip x 20, a
		// 240-pixel canvas and a 100-pixel string, x = (20+240-100)/2 = 80, not the clip centre.
		int x = (g.getClipX() + c.getWidth() - strWidth(s)) / 2;
		drawStr(s, x, y, g);
	}

	static final void drawLeftString(String s, int y, Graphics g, Canvas c)
	{
		int x = g.getClipX() + 3;
		drawStr(s, x, y, g);
	}

	static final void drawLeftButton(String s, Graphics g, Canvas c)
	{
		// Button labels go on the bottom row, at KScreenHeight - 1.
		drawLeftString(s, MyEngine.KScreenHeight - 1, g, c);
	}

	static final void drawRightString(String s, int y, Graphics g, Canvas c)
	{
		// Leaves a 3-pixel right margin, matching drawLeftString.
		int x = g.getClipX() + (g.getClipWidth() - strWidth(s) - 3);
		drawStr(s, x, y, g);
	}

	static final void drawRightButton(String s, Graphics g, Canvas c)
	{
		drawRightString(s, MyEngine.KScreenHeight - 1, g, c);
	}
	
	 /**
	  * Lines break only at spaces and newlines. lastOKindex keeps the last break position where
	  * the line still fit.
	  */
	 public static final Vector separateText(char[] str, Font fnt, int width){
    	System.out.println("priprava textu 1");
		Vector<String> result = new Vector<String>();
		System.out.println("priprava textu 2");
		int start=0;
	

		
		int len = str.length;
		int lastOKindex=0;
		System.out.println("dlzka textu: "+len);
		System.out.println("priprava textu 3");
		for (int i=0;i<len;i++) {
			System.out.println("i : "+i);
			if (i == 46) {
				int debugValue = 1;
				System.out.println(debugValue);
			}
			if (str[i]==' ' || str[i]=='\n') {
				// Measures from the line start up to the current break character, not including
				// it.
				if (fnt.charsWidth(str, start, i - start) < width) {
					if (str[i] == '\n') {
							result.addElement(new String(str,start,i - start));
							start=i+1;
							lastOKindex = start;
						}
					else
						lastOKindex=i;
				} else {
					// The text no longer fits, so the line is cut at the last fitting break and
					// the next line starts after it. For a newline, i-- tests it again against the
					// new line start.
					result.addElement(new String(str, start, lastOKindex-start));
					start=lastOKindex+1;
					lastOKindex=i;
					if (str[i]=='\n') i--;						
				}
			}
		}
		System.out.println("priprava textu 4");
		if (start<len) {//aby zision chybajuci sconajmenej jeden riadok
			// The leftover tail is added whole if it fits. Otherwise it is split once at the last
			// fitting break, which gives two lines.
			if (fnt.charsWidth(str, start, str.length - start) < width) {
				result.addElement(new String(str, start, len-start));
			} else {
				result.addElement(new String(str,start, lastOKindex - start));
				result.addElement(new String(str,lastOKindex+1, str.length - lastOKindex -1));
			}
		}

		return result;
	} 
}
