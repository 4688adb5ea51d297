package com.minotra.superdogfree.ESGAPI;

/**
 * Holds the text of an input field. The name is typed in an Android dialog, so the field is not
 * drawn and takes no keys; the text is kept to the length set by Initialize.
 */
public class TextEdit
{
	private String iText;
	private int iMaxLen;

	/**
	 * aCharList lists the characters of each phone key for keypad entry, which the dialog
	 * replaces; it is not used.
	 */
	public TextEdit(char[][] aCharList)
	{
	}

	/**
	 * Position, size and font are those of the field on the screen; only aMaxLen is used.
	 */
	public void Initialize(int aMaxLen, int aX, int aY, int aWidth, int aHeight, BmpFont aFont)
	{
		iMaxLen=aMaxLen;
		SetText(iText);
	}

	/**
	 * null means no text. A longer text is cut to the maximum length.
	 */
	public void SetText(String aText)
	{
		if(aText!=null && iMaxLen>0 && aText.length()>iMaxLen)
			aText=aText.substring(0,iMaxLen);
		iText=aText;
	}

	public String GetText()
	{
		return iText;
	}

	/**
	 * Nothing to do: no keys reach the field.
	 */
	public void SetFocus(boolean aFocus)
	{
	}
}
