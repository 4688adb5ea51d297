/*
 * A grid of text or image cells, drawn with a bitmap font, that the user scrolls or selects
 * through with key bits. Initialize allocates the column data and the [column][row] cell arrays.
 * SetRows and SetColumn supply row and column sizes, which Update then turns into column positions
 * and a visible row count, so Update must come after both. Each frame, Process reads
 * Engine.iCtrlKeyP, moves the selection or the view and returns an EResXxx code. Paint draws only
 * while KFlgRedraw is set, and SetCell, SetActRow and Process set that flag. Row counts for
 * scrolling and painting come from the text cell array.
 */
package com.minotra.superdogfree.ESGAPI;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListBox
{
//Returned results
public static final int EResNone=0;
/**
 * Also returned when the view scrolls in a list without row selection.
 */
public static final int EResActRowChanged=1;//Active row changed or list scrolled.
public static final int EResMoveLeft=2;
public static final int EResMoveRight=3;

//Column flags
public static final int KColFlgConNumbers=0x01;//Content to show numbers
public static final int KColFlgConText   =0x02;//Content to show text
public static final int KColFlgPosCentre =0x04;
public static final int KColFlgPosRight	 =0x08;
/**
 * With this flag SetColumn takes aMaxContentLen as a pixel width instead of a character count.
 */
public static final int KColFlgLenInPixels=0x10;//iColData[1] in pixels. 

//Listbox flags
public static final int KFlgRedraw			=0x01;
public static final int KFlgStyleRowSelect	=0x02;//Row is selectable and change style
public static final int KFlgContainText		=0x04;//Listbox is initialized to contain text strings.
public static final int KFlgContainImages	=0x08;//Listbox is initialized to contain images.
public static final int KFlgVCentre			=0x10;
public static final int KFlgHCentre			=0x20;

public static final int KMinColSpace=1;

private static final int EColDataPosX=0;
private static final int EColDataWidth=1;
private static final int EColDataFlags=2;

/**
 * Each iColData entry holds x offset, width and flags, at indices EColDataPosX, EColDataWidth and
 * EColDataFlags.
 */
private static final int KColDataSize=3;

public int iPosX;
public int iPosY;

private int iWidth;
private int iHeight;
//Color of Selected row
private int iRowActColor;

private int iRowHeight;
private int iRowSpace;
private int iColSpace;

//data particular to the columns.
private short iColData[][];

//Text
private String iCellTxt[][];
//Images
private Image iCellImg[][];

//Number of rows that fit into the listbox
private int iRowVisibleCnt;

//First row to be visible
private int iRowFirstVisible;
//Actual selected row
private int iRowActId;

/**
 * Key bit that started the current repeat delay, so the delay only throttles that same key.
 */
private int iLastKeyDown;
/**
 * Counts down once per Process call; after it is set to 4, a held key is ignored for three calls
 * and acts again on the fourth.
 */
private int iNextKeyDelay;
private static final int KNextKeyDelay=4;

private BmpFont iFont;
public int iFlags;

public ListBox()
{
}

public void Initialize(  int aColCnt,
						 int aRowCnt,
						 int aPosX,
						 int aPosY,
						 int aWidth,
						 int aHeight,
						 BmpFont aFont,
						 int aFlags)
{
	iPosX=aPosX;
	iPosY=aPosY;
	iWidth=aWidth;
	iHeight=aHeight;
	iFont=aFont;
	iColData=new short[aColCnt][KColDataSize];

	iCellTxt=null;
	iCellImg=null;

	//In case to save memory
	if((aFlags & ListBox.KFlgContainText)!=0)			
		iCellTxt=new String[aColCnt][aRowCnt];
		
	if((aFlags & ListBox.KFlgContainImages)!=0)
		iCellImg=new Image[aColCnt][aRowCnt];		
	
	iNextKeyDelay=0;
	iFlags=aFlags;
	
}

/**
 * Lays out the columns from the widths set by SetColumn. Example without centring: width 100 and
 * three columns of 20, 30 and 10 give lx=60 and a gap of 40/2=20, so the x offsets are 0, 40 and
 * 90.
 */
public void Update()
{
	int lx=0;
	for(int i=iColData.length; i-->0;)
		lx+=iColData[i][EColDataWidth];

	if((iFlags & ListBox.KFlgHCentre)!=0)
	{
		// Centring the block: a width of 100 with content of 50 moves the list 25 px right, and
		// the columns then touch with no gap.
		iPosX+=(iWidth-lx)/2;
		iWidth=lx;
		iColSpace=0;
	}
	else
	{
		if(iColData.length>1)
		{
			iColSpace=(iWidth-lx)/(iColData.length-1);
			// When the columns are wider than iWidth the gap is clamped to 1 px, so the last
			// column can extend past iWidth.
			if(iColSpace<ListBox.KMinColSpace)
				iColSpace=ListBox.KMinColSpace;		
		}
		else
		{
			//A list with just one column
			iColData[0][EColDataWidth]=(short)iWidth;
		}
	}

	iColData[0][EColDataPosX]=0;
	
	for(int i=1; i<iColData.length; i++)
		iColData[i][EColDataPosX]=(short)(iColData[i-1][EColDataPosX]+iColData[i-1][EColDataWidth]+iColSpace);



	// Trims the height to whole rows and resets the first visible and active rows to 0.
	SetHeight(iHeight,true);
	if((iFlags & ListBox.KFlgVCentre)!=0)
	{
		//Center the Whole column
		int contentHeight=GetContentHeight();
		// Only shrinks the list. Content height counts a row space after the last row as well.
		if(iHeight>contentHeight)
		{
			iPosY+=(iHeight-contentHeight)/2;
			iHeight=contentHeight;
		}
	}

}

/**
 * Precondition: SetRows must have set a nonzero row height plus space, since that sum is the
 * divisor. Example with row height 10 and space 5: a height of 50 gives 50/15=3, and 45+10=55>50,
 * so 3 rows, aligned to 40 px. A height of 55 fits a 4th row, because the last row needs no
 * trailing space.
 */
public void SetHeight(int aHeight,						
						boolean aAlign)
{
	iHeight=aHeight;
	iRowVisibleCnt=iHeight/(iRowHeight+iRowSpace);

	if((iRowVisibleCnt*(iRowHeight+iRowSpace))+iRowHeight<=iHeight)
		iRowVisibleCnt++;

	iRowFirstVisible=0;
	iRowActId=0;

	if(aAlign)
	{
		iHeight=iRowVisibleCnt*(iRowHeight+iRowSpace);		
		iHeight-=iRowSpace;
	}
}

public int Height()
{
	return iHeight;
}

//Would be best to use pixel width per column.
//a column for numbers, 
//a column for text
//a column for images.
public void SetColumn(  int aColId,			
						int aMaxContentLen,
						int aFlags)
{
	// Width is aMaxContentLen times the widest glyph of the requested kinds, with the larger one
	// winning if both flags are set. Example: 5 characters, numbers 6 px and text 8 px gives 40
	// px. With no content flag and no pixel flag the width is 0.
	int fontW=0;
	if((aFlags & KColFlgConNumbers)!=0)
		fontW=iFont.iMaxNumChrWidth;

	if((aFlags & KColFlgConText)!=0)
		if(fontW<iFont.iMaxTxtChrWidth)
			fontW=iFont.iMaxTxtChrWidth;

	iColData[aColId][EColDataWidth]=(short)((aFlags & KColFlgLenInPixels)==0?aMaxContentLen*fontW:aMaxContentLen);
	iColData[aColId][EColDataFlags]=(short)aFlags;
}

public void SetRows(int aRowHeight,
					int aRowSpace,
					int aActRowColor)
{
	iRowHeight=aRowHeight;
	iRowSpace=aRowSpace;
	iRowActColor=aActRowColor;
}

public void SetCell(int aColId, int aRowId, String aText)
{
	iCellTxt[aColId][aRowId]=aText;
	iFlags|=KFlgRedraw;
}

public void SetCell(int aColId, int aRowId, Image aImage)
{
	iCellImg[aColId][aRowId]=aImage;
	iFlags|=KFlgRedraw;
}

/**
 * Scrolls as little as possible to keep the row visible. Example: with 4 visible rows and first
 * row 0, selecting row 6 sets the first row to 3, showing rows 3 to 6. The row id is not
 * range-checked here.
 */
public void SetActRow(int aRowId)
{
	iRowActId=aRowId;
	if(iRowActId<iRowFirstVisible)
	{
		//Position selected item at top of list.
		iRowFirstVisible=iRowActId;
	}
	else if(iRowActId>=iRowFirstVisible+iRowVisibleCnt)
	{
		//Position selected items at bottom.
		iRowFirstVisible=iRowActId-iRowVisibleCnt+1;
	}
	iFlags|=KFlgRedraw;
}

public int ActRow()
{
	return iRowActId;
}

/**
 * Returns the widest non-null text (font-measured) or image in the column, or 0 if there is none.
 * Text is measured when the text flag is set, even if images are present.
 */
public int GetReqColWidth(int aColId)
{

	int width=0;
	// The row count comes from whichever cell array the list was set up with.
	for(int i=(iCellTxt!=null ? iCellTxt : iCellImg)[0].length;i-->0;)
	{

		if((iFlags & KFlgContainText)!=0)
		{
			if(iCellTxt[aColId][i]!=null)
			{
			    int w=iFont.GetTextWidth(iCellTxt[aColId][i]);
				if(w>width)
					width=w;
			}
		}
		else if((iFlags & KFlgContainImages)!=0)
		{
			if(iCellImg[aColId][i]!=null)
			{
				int w=iCellImg[aColId][i].getWidth();
				if(w>width)
					width=w;
			}		
		}
	}
	return width;
}

/**
 * Returns the larger of the font height and the tallest image in any cell.
 */
public int GetReqRowHeight()
{
	int maxHeight=0;
	
	if((iFlags & KFlgContainText)!=0)
		maxHeight=iFont.iHeight;

	if((iFlags & KFlgContainImages)!=0)
	{
		int h;
	    for(int i=iCellImg.length;i-->0;)
	    {
		    for(int j=iCellImg[0].length; j-->0;)
			    if(iCellImg[i][j]!=null)
			    {
				    h=iCellImg[i][j].getHeight();
				    if(h>maxHeight)
					    maxHeight=h;
			    }
	    }
	}
	return maxHeight;


}

public int GetContentHeight()
{
	return iCellTxt[0].length*(iRowHeight+iRowSpace);
}

public boolean CanScrollUp()
{
	return iRowFirstVisible!=0; 
}

public boolean CanScrollDown()
{
	return iRowFirstVisible+iRowVisibleCnt<iCellTxt[0].length;
}

/**
 * Handles only one key bit per call, checked in order: 0x01 next row, 0x02 previous row, 0x04
 * left, 0x08 right.
 */
public int Process()
{
	int res=EResNone;
	
	if(iNextKeyDelay!=0)
		iNextKeyDelay--;
	
	//Key bit 0x01: next row
	if((Engine.iCtrlKeyP & 0x01)!=0)
	{
		// The delay only blocks a repeat of the same key, so pressing a different key acts at
		// once.
		if(	iNextKeyDelay!=0&&
			iLastKeyDown==0x01)
			return res;

		iNextKeyDelay=KNextKeyDelay;
		iLastKeyDown=0x01;

		// In row-select style the active row moves and the view follows through SetActRow.
		// Otherwise the view scrolls by one row with no selection.
		if((iFlags & KFlgStyleRowSelect)!=0)
		{
			if(iRowActId+1<iCellTxt[0].length)
			{
				SetActRow(iRowActId+1);
				res=EResActRowChanged;
			}
		}
		else
		{
			if(iRowFirstVisible+iRowVisibleCnt<iCellTxt[0].length)
			{
				iRowFirstVisible++;
				iFlags|=KFlgRedraw;
				res=EResActRowChanged;
			}
		}		
	}
	//Key bit 0x02: previous row
	else if((Engine.iCtrlKeyP & 0x02)!=0)
	{

		if(iNextKeyDelay!=0&&iLastKeyDown==0x02)
			return res;
	
		iNextKeyDelay=KNextKeyDelay;
		iLastKeyDown=0x02;

		if((iFlags & KFlgStyleRowSelect)!=0)
		{
			if(iRowActId!=0)
			{
				SetActRow(iRowActId-1);
				res=EResActRowChanged;
			}
		}
		else
		{
			if(iRowFirstVisible!=0)
			{
				iRowFirstVisible--;
				iFlags|=KFlgRedraw;
				res=EResActRowChanged;
			}
		}		
	}
	//Key bit 0x04: move left
	else if((Engine.iCtrlKeyP & 0x04)!=0)
	{
		if(	iNextKeyDelay!=0&&
			iLastKeyDown==0x04)
			return res;

		iNextKeyDelay=KNextKeyDelay;
		iLastKeyDown=0x04;
		
		// Left and right do not change the list and are only reported to the caller.
		res=EResMoveLeft;
	}
	
	//Key bit 0x08: move right
	else if((Engine.iCtrlKeyP & 0x08)!=0)
	{
		if(	iNextKeyDelay!=0&&
			iLastKeyDown==0x08)
			return res;

		iNextKeyDelay=KNextKeyDelay;
		iLastKeyDown=0x08;		

		res=EResMoveRight;
	}
	
	else
	{
		// With no key held the delay is cleared, so the next press acts immediately.
		iNextKeyDelay=0;

	}

	return res;
}

/**
 * Clears KFlgRedraw before drawing, so the rows are repainted only after something sets it again.
 */
public void Paint(Graphics aG)
{
	if((iFlags & KFlgRedraw)!=0)
	{
		iFlags&=~KFlgRedraw;
	
		int y=iPosY;
		int rowId;
		int colId;
		// The last row to draw is clipped to the row count, for lists shorter than the view.
		int rowLId=iRowFirstVisible+iRowVisibleCnt-1;
		int x;
		int verticalTxtOffset=(iRowHeight-iFont.iHeight)/2;

		if(rowLId>=iCellTxt[0].length)
			rowLId=iCellTxt[0].length-1;

		for(rowId=iRowFirstVisible; rowId<=rowLId;rowId++)
		{
			if(rowId==iRowActId)
			{
				if((iFlags & KFlgStyleRowSelect)!=0)
				{
					// In row-select style the active row is filled across the full list width
					// before its cells are drawn over it.
					aG.setClip(iPosX, y, iWidth,iRowHeight);
					aG.setColor(iRowActColor);
					aG.fillRect(iPosX, y, iWidth,iRowHeight);
				}
			}

			for(colId=0;colId<iColData.length; colId++)
			{
				x=iColData[colId][EColDataPosX]+iPosX;
				int colFlags=iColData[colId][EColDataFlags];//Get Column flags.


				// Text cells take precedence. The image branch is only reached when the text flag
				// is clear or this text cell is null.
				if((iFlags & KFlgContainText)!=0 && iCellTxt[colId][rowId]!=null)
				{
					if((colFlags & (ListBox.KColFlgPosCentre | ListBox.KColFlgPosRight))!=0)
					{
						// Example: column width 40 and text width 24 give a right offset of 16, or
						// 8 when centred. The offset is negative when the content is wider than
						// the column.
						int offsetX=iColData[colId][EColDataWidth]-iFont.GetTextWidth(iCellTxt[colId][rowId]);

						if((colFlags & ListBox.KColFlgPosCentre)!=0)
							offsetX/=2;

						x+=offsetX;
					}
					
					iFont.DrawText(aG, x, y+verticalTxtOffset, iCellTxt[colId][rowId]);
				}
				else if((iFlags & KFlgContainImages)!=0)
				{
					if(iCellImg[colId][rowId]!=null)
					{
						if((colFlags & (ListBox.KColFlgPosCentre | ListBox.KColFlgPosRight))!=0)
						{
							int offsetX=iColData[colId][EColDataWidth]-iCellImg[colId][rowId].getWidth();

							if((colFlags & ListBox.KColFlgPosCentre)!=0)
								offsetX/=2;
							x+=offsetX;
						}
						// The image is centred vertically in the row, while text uses the single
						// offset computed from the font height.
						Engine.BitBlt(iCellImg[colId][rowId],
								  aG,
								  x,
								  y+(iRowHeight-iCellImg[colId][rowId].getHeight())/2);
					}
				}
			}
			y+=iRowHeight+iRowSpace;
		}
	}
}
}
