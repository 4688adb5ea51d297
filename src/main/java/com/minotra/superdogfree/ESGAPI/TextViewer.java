package com.minotra.superdogfree.ESGAPI;

import javax.microedition.lcdui.Graphics;

/**
 * Word-wraps a text into packed line entries, then scrolls and draws them with a BmpFont.
 */
public class TextViewer
{

private static final int KFlgRedraw=0x01;
private static final int KFlgAllTxtWritten=0x02;
private static final int KFlgHCentreLines=0x04;
/**
 * Static, so redraw, end-of-text and centring state are shared by all viewers. FormaText on one
 * resets the others.
 */
private static int iFlags;

private static final int KLineFlgAlignLeft=0x0;//No position flag
private static final int KLineFlgAlignCentre=0x2000;
private static final int KLineFlgAlignRight=0x4000;
/**
 * An entry keeps the start index in the low 13 bits and the alignment above them, so starts must
 * stay below 8192. Example: a centred line at 120 is 0x2000|120.
 */
private static final int KLinePosMask=0x1FFF;

public int iPosX;
public int iPosY;

public int iWidth;
public int iHeight;
public int iLineSpace;

private String iText;//Pointer where the actual text is.
private short iLineList[]; //List of the actual lines

public static final char KChrFormatLineWrap='|';
public static final char KChrFormatAlignCentre='C';
public static final char KChrFormatAlignRight ='R';
public static final char KChrFormatAlignLeft  ='L';

private BmpFont iFont;

public static final int KDefLineSpace=0;
private int iFirstVisibleLine;

private static byte iRollUpDelay;
private static byte iRollDownDelay;

private static byte iRollDelay=4;

public TextViewer()
{
	iLineSpace=KDefLineSpace;
}


/**
 * A backslash must be followed by a character. '|' breaks the line. L, C or R set the next line's
 * alignment and also break, except at the very start. Any other character means right alignment.
 */
public void FormaText(String aText, BmpFont aFont, int aWidth)
{
	int charId=0;//Index to the current char being processed.
	int lineLen=0;//Pixel Line length.
	int lineTxtPreset=0;//Index where the current line starts.
	// -2 means no space on this line yet, -1 means after a space, and 0 or more is where the last
	// word starts.
	int lastWordCharId=-2;//Index to the current word in processed.
	boolean lineWarp=false;// If true a new line is going to be added.
    short lineEntry=KLineFlgAlignLeft;
	short nextLineAlignFlg=KLineFlgAlignLeft;
	int lineCnt=0;

	
	short buff[]=new short[30];

	iText=aText;
	iFont=aFont;
	iWidth=aWidth;
	
	while(charId<aText.length())
	{
		
		char chr=aText.charAt(charId);
		if(chr=='\\')
		{
			chr=aText.charAt(charId+1);

			if(chr!=KChrFormatLineWrap)
				nextLineAlignFlg=(short)(chr==KChrFormatAlignLeft?KLineFlgAlignLeft:
										  chr==KChrFormatAlignCentre?KLineFlgAlignCentre:
																		 KLineFlgAlignRight);

			if(chr!=KChrFormatLineWrap	&&
			     charId==0)
			{
				//No Line warp at the beggining of the file, simply
				//set alignment flas
                lineEntry=nextLineAlignFlg;

				charId+=2;//Skip 'format' character.
				lineTxtPreset=charId;
				continue;
			}

			charId+=2;
			lineWarp=true;
			lastWordCharId=-1;
		}
		else
		{
			if(chr==' ')
			{				
				lastWordCharId=-1;
				if(lineLen==0)//When starting a new line empty spaces can be ignored.
				{	
					lineTxtPreset++;
				}
			}

			lineLen+=iFont.GetCharWidth(chr)+iFont.iHSpacing;

			// On overflow the break goes back to the last word start. With no word start it breaks
			// at the current character, which is measured again on the new line.
			if(lineLen>iWidth)
			{			
				lineWarp=true;

			}
			else if(lastWordCharId==-1)
			{
				if(chr!=' ')
				//Remember where the current word starts.
					lastWordCharId=charId;
			}
		}

		if(lineWarp)
		{
			lineWarp=false;
					
			//Line entry: start position plus alignment flags.
			buff=Engine.AddItem2Stack((short)(lineEntry | lineTxtPreset),buff,lineCnt++);
			
			lineEntry=nextLineAlignFlg;
			lineTxtPreset=lastWordCharId>=0?lastWordCharId:charId;
			lastWordCharId=-2;
			lineLen=0;

			charId=lineTxtPreset;
			continue;

		}
		charId++;
	}

	// Adds the last, unterminated line.
	if(lineLen!=0)
		buff=Engine.AddItem2Stack((short)(lineEntry | lineTxtPreset),buff,lineCnt++);
		
	//Minimize the size of the array.
	iLineList=new short[lineCnt];
	System.arraycopy(buff,0,iLineList,0,lineCnt);
	
	iFirstVisibleLine=0;
		
	iRollUpDelay=0;
	iRollDownDelay=0;

	iFlags=KFlgRedraw;

}

public void SetPos(int aX, int aY, int aHeight)
{
	iPosX=aX;
	iPosY=aY;
	iHeight=aHeight;
}

public void HCentreLines(boolean aCentre)
{
	if(aCentre)
		iFlags|=KFlgHCentreLines;
	else
		iFlags&=~KFlgHCentreLines;
}

public void VCentreLines()
{
	int lx = GetTextHeight();
	if(lx<iHeight)
	{
		// Example: height 100 and text 60 move iPosY by 20 and leave height 80.
		iPosY+=(lx=(iHeight-lx)/2);
		iHeight-=lx;
	}
}
	
public int GetTextHeight()
{
	return iLineList.length*(iFont.iHeight+iLineSpace); 
}

public int GetLineCnt()
{
	return iLineList.length;
}

public void Redraw()
{
	iFlags|=KFlgRedraw;
}

public boolean IsReqRedraw()
{
	return (iFlags & KFlgRedraw)!=0;
}

public boolean CanScrollUp()
{
	return iFirstVisibleLine!=0; 
}

public boolean CanScrollDown()
{
	return (iFlags & KFlgAllTxtWritten)==0;
}

public void Process()
{

	//Key bit 0x01: scroll to next line
	if((Engine.iCtrlKeyP & 0x01)!=0)
	{
		// The first press scrolls at once; while held, it scrolls again every fifth call
		// (iRollDelay 4).
		if(iRollDownDelay--==0)
		{
			iRollDownDelay=iRollDelay;

			// KFlgAllTxtWritten is set by Paint, so scrolling down stops only after the last line
			// has been painted.
			if((iFlags & KFlgAllTxtWritten)==0)
			{
				iFirstVisibleLine++;
				iFlags|=KFlgRedraw;
			}
		}

	}
	else
		iRollDownDelay=0;

	//Key bit 0x02: scroll to previous line
	if((Engine.iCtrlKeyP & 0x02)!=0)
	{
		if(iRollUpDelay--==0)
		{
			iRollUpDelay=iRollDelay;

			if(iFirstVisibleLine!=0)
			{
				iFirstVisibleLine--;
				iFlags|=KFlgRedraw;
				iFlags&=~KFlgAllTxtWritten;
			}
		}
	}
	else 
		iRollUpDelay=0;

}

public void Paint(Graphics aG)
{

	if((iFlags & KFlgRedraw)!=0)
	{
		iFlags&=~KFlgRedraw;

		int lineId;

		int lineEntry;//Line start position and alignment flags
		int lineTxtPos;//Reference to the line in the actual text.
		int lineTxtLen;//Character count of the line.
		
		int lineHeight=iFont.iHeight+iLineSpace;
		int x;
		int y;
		// End index, not a count. Example: height 50, line height 10 and first line 3 draw lines 3
		// to 7.
		int lineCnt=(iHeight/lineHeight)+iFirstVisibleLine;
		
											
		if(lineCnt>=iLineList.length)
		{
			lineCnt=iLineList.length;
			iFlags|=KFlgAllTxtWritten;
		}

		x=iPosX;
		y=iPosY;
		//The next line entry decides where the current line ends.
		//In case we are outputing the last line in the list we 
		//must check until the end of the text.
		int w;
		for(lineId=iFirstVisibleLine;	lineId<lineCnt; lineId++)
		{
			lineEntry=iLineList[lineId];
			lineTxtPos=lineEntry & KLinePosMask;//Without atributes
			// A line ends where the next entry starts; the last line runs to the end of the text.
			if(lineId!=iLineList.length-1)
				lineTxtLen=(iLineList[lineId+1]& KLinePosMask)-lineTxtPos;
			else
				lineTxtLen=iText.length()-lineTxtPos;
		
			while(lineTxtLen>0 && iText.charAt(lineTxtPos+lineTxtLen-1)==' ')
				lineTxtLen--;

			if((iFlags & KFlgHCentreLines)!=0)
			{
				// Centring all lines overrides each line's own alignment.
				x+=(iWidth-iFont.GetTextWidth(iText,lineTxtPos,lineTxtLen))>>1;
					
			}
			else
			{
				if((lineEntry & ~KLinePosMask)!=0)
				{

					w=iFont.GetTextWidth(iText, lineTxtPos, lineTxtLen);

					if((lineEntry & KLineFlgAlignCentre)!=0)
						x+=(iWidth-w)>>1;
					else
						x+=(iWidth-w);
				}
			}


			iFont.DrawText(aG,x ,y,iText,lineTxtPos, lineTxtLen);
			
			x=iPosX;
			y+=lineHeight;
				
		}

	}
}  
}
