package com.minotra.superdog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HighScoreTable
{
	public static final int KItemFlgLocal = 1 << 0;
	public static final int KItemFlgLocalSent = 1 << 1;
	public static final int KItemFlgLocalDefault = 1 << 2;
	public static final int KItemFlgForeign = 1 << 3;
	public static final int KItemCnt = 10;
	public static final int KLocalItemCnt = 5;
	public static final int KMaxNameLen = 7;
	public static final int KMaxPasswordLen = 7;

	public String[] iListName = new String[KItemCnt];
	public String[] iListPassword = new String[KItemCnt];
	public int[] iListScore = new int[KItemCnt];
	public short[] iListPosition = new short[KItemCnt];
	public byte[] iListFlags = new byte[KItemCnt];
	public int iLastEditedItemId;
	public String iLastEnteredName;
	public String iLastEnteredPassword;
	public boolean iIsSynchronized;

	public HighScoreTable()
	{
		Reset();
	}

	public void Reset()
	{
		for (int cnt = 0; cnt < KItemCnt; ++cnt)
		{
			iListName[cnt] = "PLAYER";
			iListPassword[cnt] = "";
			// Defaults run 1500, 1350 … 150. InsertScore relies on this descending order.
			iListScore[cnt] = 150 * (KItemCnt - cnt);
			iListPosition[cnt] = -1;
			iListFlags[cnt] = KItemFlgLocalDefault;
		}

		iIsSynchronized = false;
	}

	public void Load(DataInputStream aDIS)
	{
		// The buffer is shared by name and password, so stored lengths must not exceed
		// KMaxNameLen.
		char[] loadBuf = new char[KMaxNameLen];

		try
		{
			for (int cnt = 0; cnt < KItemCnt; ++cnt)
			{
				int len = aDIS.readByte();
				if (len != 0)
				{
					for (int chCnt = 0; chCnt < len; ++chCnt)
						loadBuf[chCnt] = aDIS.readChar();

					iListName[cnt] = new String(loadBuf, 0, len);
				}
				else iListName[cnt] = null;

				len = aDIS.readByte();
				if (len != 0)
				{
					for (int chCnt = 0; chCnt < len; ++chCnt)
						loadBuf[chCnt] = aDIS.readChar();

					iListPassword[cnt] = new String(loadBuf, 0, len);
				}
				else iListPassword[cnt] = null;

				iListScore[cnt] = aDIS.readInt();
				iListPosition[cnt] = aDIS.readShort();
				iListFlags[cnt] = aDIS.readByte();
			}
		}
		catch (IOException e)
		{
			Reset();
		}
	}

	/**
	 * The field order must match Load. A null name or password (Load's empty one) is written as
	 * length 0.
	 */
	public void Save(DataOutputStream aDOS) throws IOException
	{
		for (int cnt = 0; cnt < KItemCnt; ++cnt)
		{
			if (iListName[cnt] != null)
			{
				aDOS.writeByte(iListName[cnt].length());
				aDOS.writeChars(iListName[cnt]);
			}
			else aDOS.writeByte(0);
			if (iListPassword[cnt] != null)
			{
				aDOS.writeByte(iListPassword[cnt].length());
				aDOS.writeChars(iListPassword[cnt]);
			}
			else aDOS.writeByte(0);
			aDOS.writeInt(iListScore[cnt]);
			aDOS.writeShort(iListPosition[cnt]);
			aDOS.writeByte(iListFlags[cnt]);
		}
	}

	private int GetLocalItemCnt()
	{
		int localItemCnt = 0;
		for (int cnt = KItemCnt; cnt > 0; --cnt)
		{
			if ((iListFlags[cnt - 1] & (KItemFlgLocalDefault | KItemFlgLocalSent | KItemFlgLocal)) != 0)
				++localItemCnt;
		}
		return localItemCnt;
	}

	/**
	 * The list is sorted descending, and ties go below existing equal scores. Returns the slot, or
	 * -1 if rejected.
	 */
	public int InsertScore(int aScore)
	{
		// find insert position

		int insertPos = 0;

		while (insertPos < KItemCnt && iListScore[insertPos] >= aScore)
			++insertPos;

		// Below every entry, the score is still kept while fewer than KLocalItemCnt local entries
		// exist. The lowest foreign entry is dropped and the new score goes to the bottom slot.
		if (insertPos == KItemCnt)
		{
			// new item is smaller or equal to smallest item
			// try to add it anyway if there are less than KLocalItemCnt local items in the list
			if (GetLocalItemCnt() >= KLocalItemCnt)
				return -1;

			// move position to the last foreign item
			insertPos = KItemCnt;
			do
				--insertPos;
			while (insertPos >= 0 && (iListFlags[insertPos] & KItemFlgForeign) == 0);

			// move all items below the foreign item up 1 item, forget the foreign item
			for (; insertPos < KItemCnt - 1; ++insertPos)
			{
				iListName[insertPos] = iListName[insertPos + 1];
				iListPassword[insertPos] = iListPassword[insertPos + 1];
				iListScore[insertPos] = iListScore[insertPos + 1];
				iListPosition[insertPos] = iListPosition[insertPos + 1];
				iListFlags[insertPos] = iListFlags[insertPos + 1];
			}
		}
		else
		{
			// move all items which are below the new item down 1 item, forget item at bottom
			for (int cnt = KItemCnt - 1; cnt > insertPos; --cnt)
			{
				iListName[cnt] = iListName[cnt - 1];
				iListPassword[cnt] = iListPassword[cnt - 1];
				iListScore[cnt] = iListScore[cnt - 1];
				iListPosition[cnt] = iListPosition[cnt - 1];
				iListFlags[cnt] = iListFlags[cnt - 1];
			}
		}

		// set item
		iListScore[insertPos] = aScore;
		iListPosition[insertPos] = -1;
		iListFlags[insertPos] = KItemFlgLocal;
		iLastEditedItemId = insertPos;

		return insertPos;
	}
}
