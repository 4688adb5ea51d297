/*
 * Draws and drives a one-letter horizontal picker. A window of alphabet indices slides while an
 * arrow is held, and once the offset passes one square width every index rotates by one and the
 * offset resets. Touch hit-tests pick left, right or select, and getChar and getString read the
 * letter under the selector. All state is static, so only one picker exists. initVkey must run
 * first because it allocates chAlphabet and sets all geometry.
 */
package com.minotra.superdog;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class VKey {

	static char chars[] = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'}; 

	private static int iPosY = 0;
	private static  int iPosX = 0;	
	/**
	 * One entry per drawn slot. Each entry is an index into chars and is wrapped to stay within
	 * 0..25.
	 */
	static int chAlphabet[]; 
	static int iNbOfChars;
	private static int iWidth;
	private static int iKeyboardX = 0;
	private static int SqrW  = 25;
	private static int SqrH  = 25;
	private static int iPosXOffset = 0;
	private static int SqrPosY;
	static boolean keyReleased = false;
	static boolean allKeysReleased = false;
	
	static final int COLOR_BG       = 0xff5810;
	static final int COLOR_ARROWS   = 0xffffff;
	static final int COLOR_FONT     = 0;
	static final int COLOR_SELECTOR = 0xff0000;

	public static StringBuffer sb = new StringBuffer();
	private static int iMiddleY = 0;
	private static int displayW = 0;
	private static int displayH = 0;
	private static boolean moveLeft = false; 
	private static boolean moveRight = false;
	
	public static void initVkey(int w, int displayWidth, int displayHeight, Font fnt){
		displayW = displayWidth;
		displayH = displayHeight;
		iWidth = w;
		// Four slots more than fit across the width. For w=200 that is 200/25+4 = 12 slots, so
		// letters still cover the clipped edges while sliding.
		iNbOfChars = iWidth / SqrW + 4;
		chAlphabet = new int[iNbOfChars];
		
		// Aligns the slot grid to the screen centre. For example, displayW 320 and w 200 give 160
		// - 25*(100/25) = 60.
		iPosXOffset = (displayW >>1) - SqrW * ((iWidth >> 1 ) / SqrW);
		SqrPosY = (SqrH - fnt.getHeight()) >> 1;
		iMiddleY = fnt.getHeight() >> 1;
		
		for ( int i = 0; i < iNbOfChars; i++ ) chAlphabet[i] = i;	
		iKeyboardX = (displayW - iWidth) >> 1;
	}
	
	public static void setPosition(int y){
		iPosY = y;
	}
	
	public static char getChar(){
		// Reads the middle slot (index 6 of 12) and steps back one letter, wrapping below 0 to 25.
		// A middle index of 0 yields 'Z', and 5 yields 'E'.
		int i = (chAlphabet[iNbOfChars>>1]-1 < 0)? 25 : chAlphabet[iNbOfChars>>1] - 1; 
		return chars[i];		
	}

	public static String getString(){
		int i;
		sb.setLength(0);
		
		i = iNbOfChars>>1;
		// While the offset is positive, reads one slot further left before applying the same
		// step-back.
		if ( iPosX > 0 ) i--;
		i = (chAlphabet[i]-1 < 0)? 25 : chAlphabet[i] - 1; 
		return sb.append(chars[i]).toString();		
	}
	
	public static void updateKeyboard() {		
		// Set only after a release lands on a slot boundary. Scrolling then stays frozen until
		// keyPressed clears it.
		if ( allKeysReleased ) {
			return;
		}
		if (moveLeft) {
			// Each update call moves the offset 3 pixels.
			iPosX += 3;
		}
		
		if (moveRight ) {
			iPosX -= 3;
		}
		
		// Past 25 pixels the letters shift one whole slot. An offset of -27 adds one to each index
		// (25 wraps to 0), and a positive offset subtracts one.
		if ( Math.abs(iPosX) > SqrW )
		{
			int i;
			if ( iPosX < 0 ) for ( i = 0; i < iNbOfChars; i++ ) chAlphabet[i] = (chAlphabet[i]+1 > 25)? 0 : chAlphabet[i] + 1;
			if ( iPosX > 0 ) for ( i = 0; i < iNbOfChars; i++ ) chAlphabet[i] = (chAlphabet[i]-1 < 0)? 25 : chAlphabet[i] - 1;						
			iPosX = 0;
			// A release does not stop scrolling at once. Movement stops only at the next full-slot
			// step, so a letter always ends up centred.
			if ( keyReleased ) allKeysReleased = true;
		}		
	}
	
	public static void paint(Graphics g) {
		
		
		g.setClip( 0, 0, displayW, displayH );
		
		g.setColor(COLOR_BG);
		
		// The band is twice the half font height plus 10 pixels tall.
		g.fillRect(iKeyboardX , iPosY, iWidth, ((iMiddleY)<<1)+10);
		g.setColor(COLOR_ARROWS);
		
		g.fillTriangle(iKeyboardX, iPosY + iMiddleY, iKeyboardX+25, iPosY, iKeyboardX+25, iPosY+((iMiddleY)<<1));
		g.fillTriangle(iKeyboardX+ iWidth, iPosY + iMiddleY, iKeyboardX+iWidth-25, iPosY, iKeyboardX+iWidth -25, iPosY+((iMiddleY)<<1));
		
		// Narrows the clip by 26 pixels on each side so that letters are not drawn over the two
		// 25-pixel arrows.
		g.setClip( iKeyboardX + 26 , 0, iWidth - 52, displayH );		

		g.setColor(COLOR_FONT);
		for ( int x = 0; x < iNbOfChars; ++x ) {
			 // The (x - 1) term puts slot 0 one square left of the offset, so the extra slots fill
			 // the left edge.
			 g.drawString("" + chars[ chAlphabet[ x ] ], iPosX + (x - 1) * SqrW + iPosXOffset, iPosY-3, 0);
		}		
		g.setColor(COLOR_SELECTOR);
		// Two rectangles, 1 pixel apart, form a double outline centred in the keyboard around the
		// middle slot.
		g.drawRect(iKeyboardX + (iWidth >> 1) - ((SqrW - 1) >> 1 ), iPosY - SqrPosY, SqrW - 1, SqrH - 1);
		g.drawRect( iKeyboardX + (iWidth >> 1) - ((SqrW + 1) >> 1 ), iPosY - SqrPosY - 1, SqrW + 1, SqrH + 1);
		
	
	}	
	
	public static void keyReleased(){
		keyReleased = true;
	}
	public static void keyPressed(){
		keyReleased = false;
		allKeysReleased = false;
	}
	
	public static int getPosKeyboard(){
		return iPosY;
	}
	
	public static boolean isVKeyLeft(int x,int y){
		// The touch zone extends 12 pixels beyond the drawn band and the left arrow.
		return  y > iPosY - 12                  &&
                	y < iPosY + ((iMiddleY)<<1) + 12 && 
                	x > iKeyboardX-12 			 &&
                	x < iKeyboardX +25+12;
	}
	
	public static boolean isVKeyRight(int x,int y){
		return  y > iPosY-12 && 
				y < iPosY + ((iMiddleY)<<1) + 12 && 
				x > iKeyboardX+ iWidth - 25 - 12 &&
				x < iKeyboardX+ iWidth+12;
	}
	
	/**
	 * Select covers only the span between the two enlarged arrow zones.
	 */
	public static boolean isVKeySelect (int x, int y) {
		return 	y > iPosY-12 && 
				y < iPosY + ((iMiddleY)<<1) + 12 && 
				x < iKeyboardX + iWidth - 25 - 12 &&
				x > iKeyboardX + 25 + 12;
	}
	
	public static void movingLeft(boolean moving) {
		moveLeft = moving;
	}
	
	public static void movingRight(boolean moving) {
		moveRight = moving;
	}
}
