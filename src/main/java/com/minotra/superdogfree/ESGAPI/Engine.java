package com.minotra.superdogfree.ESGAPI;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Base of the game's engines. The canvas thread calls, every frame, OnGameLoop and OnGameLoopEnd
 * (a tick, skipped while a background job runs) and then OnPaint; key, pointer and visibility
 * events arrive on the UI thread.
 *
 * Keys: OnKeyPress/OnKeyRelease turn key codes into control bits (0x01 down, 0x02 up, 0x04 left,
 * 0x08 right, 0x10 fire, 0x20 left soft key, 0x40 right soft key). iCtrlKeyP holds the pressed
 * bits, iCtrlKeyC the bits a tick has already seen (consumed), iCtrlKeyPU the bits to drop at the
 * end of the tick. IsCtrlKeyPressed is true for a press once; iCtrlKeyP stays set while the key
 * is held.
 */
public abstract class Engine
{
	/**
	 * Frame counter, counted up by the canvas before each tick.
	 */
	public static volatile int iCounter;
	/**
	 * Not 0 while a background job runs; the canvas then skips ticks and paints the loader.
	 */
	public static volatile int iBckProcessState;
	protected int iBckProcessReq;
	protected int iState;
	protected Canvas iCanvas;

	public static volatile int iCtrlKeyP;
	protected static volatile int iCtrlKeyC;
	protected static volatile int iCtrlKeyPU;
	/**
	 * Code of the key last pressed; 0 once it is released.
	 */
	protected static volatile int iKeyCode;

	/**
	 * Root of the graphics files; null until the first engine has loaded the shared resources.
	 */
	protected static String iPathGfxRes;
	/**
	 * Number of the RAW file LoadImg reads.
	 */
	public static int iRAWGfxFileId;

	/**
	 * {tlX, tlY, brX, brY} in level pixels, br inclusive: the player's box.
	 */
	public static int[] iCollisionRc=new int[4];
	/**
	 * {left, top, right, bottom}, right and bottom exclusive: where BitBltWithClipping may draw.
	 */
	protected static int[] iClippingRc=new int[4];

	public static Random iRnd=new Random();

	/**
	 * SetPathStep results: 1/1024 pixel per step on each axis, and the axis of the longer
	 * distance (0 x, 1 y).
	 */
	public static int iPathStepX;
	public static int iPathStepY;
	public static int iPathMainAxis;

	private static final String KPathStrings="dat_X/";
	private static final String KTag="Engine";

	/**
	 * MIDP transform for each LoadImg orientation: bit 2 turns 90 degrees clockwise first, then
	 * bit 0 mirrors left-right and bit 1 flips top-bottom.
	 */
	private static final int[] KOrientTransform={0, 2, 1, 3, 5, 4, 7, 6};

	private static final Object KKeyLock=new Object();
	/**
	 * iCounter at the last tick end. When iCounter differs, a tick is running.
	 */
	private static int iTickEndCounter;
	/**
	 * Key events that arrived during a tick, as (code, 1 pressed / 0 released) pairs.
	 */
	private static int[] iKeyQueue=new int[16];
	private static int iKeyQueueLen;

	private static Thread iBckThread;

	public Engine(Canvas aCanvas)
	{
		iCanvas=aCanvas;
		iClippingRc[0]=0;
		iClippingRc[1]=0;
		iClippingRc[2]=aCanvas.getWidth();
		iClippingRc[3]=aCanvas.getHeight();
	}

	//-------------------------------------------------------------------------------------------
	// Life cycle
	//-------------------------------------------------------------------------------------------

	public abstract void OnInitialize(int aPar1, int aPar2) throws IOException;

	/**
	 * One tick. false ends the game.
	 */
	public abstract boolean OnGameLoop() throws IOException;

	/**
	 * Ends the tick: every key bit the tick could see counts as consumed, bits released before a
	 * tick saw them are dropped now, then key events that arrived during the tick are applied.
	 */
	public void OnGameLoopEnd()
	{
		synchronized(KKeyLock)
		{
			iCtrlKeyC|=iCtrlKeyP;
			iCtrlKeyP&=~iCtrlKeyPU;
			iCtrlKeyC&=~iCtrlKeyPU;
			iCtrlKeyPU=0;

			iTickEndCounter=iCounter;
			for(int i=0; i<iKeyQueueLen; i+=2)
				ApplyKey(iKeyQueue[i],iKeyQueue[i+1]!=0);
			iKeyQueueLen=0;
		}
	}

	public abstract void OnPaint(Graphics aG);

	/**
	 * The background job asked for with iBckProcessReq; runs on its own thread.
	 */
	protected abstract void OnBckProcess() throws IOException;

	public abstract void OnPointerPress(int aX, int aY);

	public abstract void OnPointerRelease(int aX, int aY);

	/**
	 * Marks the whole screen for repainting.
	 */
	public abstract void refreshPaint();

	/**
	 * The engine is being replaced; it holds nothing to free here.
	 */
	public void OnRelease()
	{
	}

	/**
	 * Releases may be lost while hidden, so all keys count as released.
	 */
	public void OnSuspend()
	{
		synchronized(KKeyLock)
		{
			iCtrlKeyP=iCtrlKeyC=iCtrlKeyPU=0;
			iKeyCode=0;
			iKeyQueueLen=0;
		}
	}

	public void OnResume()
	{
		refreshPaint();
	}

	/**
	 * Runs OnBckProcess with iBckProcessReq = aRequest on a new thread. iBckProcessState is set
	 * before this returns and cleared when the job ends, also when it throws. A job still
	 * running is waited for first.
	 */
	protected void StartBckProcess(int aRequest)
	{
		Thread prev=iBckThread;
		if(prev!=null && prev!=Thread.currentThread())
		{
			try
			{
				prev.join();
			}
			catch(InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}

		iBckProcessReq=aRequest;
		iBckProcessState=1;
		iBckThread=new Thread(new Runnable()
		{
			public void run()
			{
				RunBckProcess();
			}
		},"BckProcess");
		iBckThread.start();
	}

	private void RunBckProcess()
	{
		try
		{
			OnBckProcess();
		}
		catch(Exception e)
		{
			Log.e(KTag,"background job "+iBckProcessReq+" failed",e);
		}
		finally
		{
			// No tick ran meanwhile; the next one starts from here.
			synchronized(KKeyLock)
			{
				iTickEndCounter=iCounter;
			}
			iBckProcessState=0;
		}
	}

	//-------------------------------------------------------------------------------------------
	// Keys
	//-------------------------------------------------------------------------------------------

	/**
	 * Android codes from the touch controls and keyboards, the codes the engines' touch handlers
	 * send (9 up, 11 left, 12 fire, 13 right, 15 down) and the soft keys -6/-7.
	 */
	private static int GetCtrlKeyBits(int aKeyCode)
	{
		switch(aKeyCode)
		{
			case 15: case 20: return 0x01;
			case 9:  case 19: return 0x02;
			case 11: case 21: return 0x04;
			case 13: case 22: return 0x08;
			case 12: case 23: case 66: return 0x10;
			case -6: return 0x20;
			case -7: return 0x40;
			default: return 0;
		}
	}

	/**
	 * Events during a tick wait for its end, so that a tick sees its keys unchanged; once one
	 * waits, later ones queue behind it.
	 */
	private static boolean IsTickRunning()
	{
		return iKeyQueueLen!=0 || (iBckProcessState==0 && iCounter!=iTickEndCounter);
	}

	public void OnKeyPress(int aKeyCode)
	{
		synchronized(KKeyLock)
		{
			if(IsTickRunning())
				QueueKey(aKeyCode,1);
			else
				ApplyKey(aKeyCode,true);
		}
	}

	public void OnKeyRelease(int aKeyCode)
	{
		synchronized(KKeyLock)
		{
			if(IsTickRunning())
				QueueKey(aKeyCode,0);
			else
				ApplyKey(aKeyCode,false);
		}
	}

	private static void QueueKey(int aKeyCode, int aPressed)
	{
		if(iKeyQueueLen==iKeyQueue.length)
		{
			int[] queue=new int[iKeyQueueLen*2];
			System.arraycopy(iKeyQueue,0,queue,0,iKeyQueueLen);
			iKeyQueue=queue;
		}
		iKeyQueue[iKeyQueueLen++]=aKeyCode;
		iKeyQueue[iKeyQueueLen++]=aPressed;
	}

	/**
	 * A press sets its bits as new (not consumed, not to be dropped). A release clears bits a tick
	 * has seen at once; bits no tick has seen yet stay until the end of the next tick, so a short
	 * tap still acts once.
	 */
	private static void ApplyKey(int aKeyCode, boolean aPressed)
	{
		int bits=GetCtrlKeyBits(aKeyCode);
		if(aPressed)
		{
			iKeyCode=aKeyCode;
			iCtrlKeyP|=bits;
			iCtrlKeyC&=~bits;
			iCtrlKeyPU&=~bits;
		}
		else
		{
			if(iKeyCode==aKeyCode)
				iKeyCode=0;
			if((iCtrlKeyC & bits)==bits)
			{
				iCtrlKeyP&=~bits;
				iCtrlKeyC&=~bits;
			}
			else
				iCtrlKeyPU|=bits;
		}
	}

	/**
	 * True when one of the bits is pressed and not yet consumed, i.e. on the first tick of a
	 * press. No side effects.
	 */
	protected boolean IsCtrlKeyPressed(int aMask)
	{
		return (iCtrlKeyP & ~iCtrlKeyC & aMask)!=0;
	}

	//-------------------------------------------------------------------------------------------
	// Resources
	//-------------------------------------------------------------------------------------------

	/**
	 * Picture entry aImgId of RAW file iRAWGfxFileId (iPathGfxRes+"A/"+id+".raw"), with the
	 * colours of entry aColId and turned by aOrient: 0 as is, 1 mirrored left-right, 2 flipped
	 * top-bottom, 4 turned 90 degrees clockwise, 5 turned then mirrored (an up arrow then points
	 * left).
	 *
	 * The file is big-endian: u16 entry count, then per entry s32 length and the bytes. A picture
	 * entry is a PNG file. A colour entry is empty (colours kept) or (s32 fromARGB, s32 toARGB)
	 * pairs: pixels equal to from become to.
	 */
	public Image LoadImg(int aImgId, int aColId, int aOrient) throws IOException
	{
		String path=iPathGfxRes+"A/"+iRAWGfxFileId+".raw";
		byte[] png=null;
		byte[] col=null;

		DataInputStream dis=new DataInputStream(MIDlet.openResource(path));
		try
		{
			int cnt=dis.readUnsignedShort();
			if(aImgId<0 || aImgId>=cnt || aColId<0 || aColId>=cnt)
				throw new IOException(path+" has "+cnt+" entries, not "+aImgId+" and "+aColId);

			int last=Math.max(aImgId,aColId);
			for(int i=0; i<=last; i++)
			{
				int len=dis.readInt();
				if(i==aImgId || i==aColId)
				{
					byte[] data=new byte[len];
					dis.readFully(data);
					if(i==aImgId)
						png=data;
					if(i==aColId)
						col=data;
				}
				else
					SkipFully(dis,len);
			}
		}
		finally
		{
			dis.close();
		}

		Image img;
		try
		{
			img=Image.createImage(png,0,png.length);
		}
		catch(IllegalArgumentException e)
		{
			throw new IOException(path+" entry "+aImgId+" is not a PNG image");
		}

		if(col.length!=0)
		{
			if(col.length%8!=0)
				throw new IOException(path+" entry "+aColId+" is not a list of colour pairs");

			int w=img.getWidth();
			int h=img.getHeight();
			int[] rgb=new int[w*h];
			img.getRGB(rgb,0,w,0,0,w,h);
			for(int p=rgb.length; p-->0;)
			{
				for(int i=0; i<col.length; i+=8)
				{
					if(rgb[p]==GetIntValFromByteArray(col,i))
					{
						rgb[p]=GetIntValFromByteArray(col,i+4);
						break;
					}
				}
			}
			img=Image.createRGBImage(rgb,w,h,true);
		}

		if(aOrient!=0)
			img=Image.createImage(img,0,0,img.getWidth(),img.getHeight(),KOrientTransform[aOrient & 7]);

		return img;
	}

	private static void SkipFully(DataInputStream aDis, int aLen) throws IOException
	{
		while(aLen>0)
		{
			int n=aDis.skipBytes(aLen);
			if(n<=0)
			{
				if(aDis.read()<0)
					throw new EOFException();
				n=1;
			}
			aLen-=n;
		}
	}

	/**
	 * Reads "dat_X/"+aLang+"/strings.txt" (UTF-8, one string per line, backslash markup kept) into
	 * all of aStrings.
	 */
	protected void LoadStrings(String aLang, String[] aStrings) throws IOException
	{
		String path=KPathStrings+aLang+"/strings.txt";
		BufferedReader reader=new BufferedReader(new InputStreamReader(MIDlet.openResource(path),"UTF-8"));
		try
		{
			for(int i=0; i<aStrings.length; i++)
			{
				String line=reader.readLine();
				if(line==null)
					throw new IOException(path+" has "+i+" lines, "+aStrings.length+" needed");
				// A byte order mark is not part of the first string.
				if(i==0 && line.length()!=0 && line.charAt(0)=='\uFEFF')
					line=line.substring(1);
				aStrings[i]=line;
			}
		}
		finally
		{
			reader.close();
		}
	}

	//-------------------------------------------------------------------------------------------
	// Drawing
	//-------------------------------------------------------------------------------------------

	/**
	 * Draws the image with its top-left at (aX, aY). The clip is set to the image and left so.
	 */
	public static void BitBlt(Image aImg, Graphics aG, int aX, int aY)
	{
		aG.setClip(aX,aY,aImg.getWidth(),aImg.getHeight());
		aG.drawImage(aImg,aX,aY,Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the aW x aH region at (aSrcX, aSrcY) of the image at (aDstX, aDstY). The clip is set
	 * to the destination and left so.
	 */
	public static void BitBlt(Image aImg, Graphics aG, int aSrcX, int aSrcY, int aW, int aH, int aDstX, int aDstY)
	{
		aG.setClip(aDstX,aDstY,aW,aH);
		aG.drawImage(aImg,aDstX-aSrcX,aDstY-aSrcY,Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * As BitBlt, but only inside iClippingRc; the clip is left set to the part drawn.
	 */
	public static void BitBltWithClipping(Image aImg, Graphics aG, int aX, int aY)
	{
		BitBltWithClipping(aImg,aG,0,0,aImg.getWidth(),aImg.getHeight(),aX,aY);
	}

	public static void BitBltWithClipping(Image aImg, Graphics aG, int aSrcX, int aSrcY, int aW, int aH, int aDstX, int aDstY)
	{
		int l=Math.max(aDstX,iClippingRc[0]);
		int t=Math.max(aDstY,iClippingRc[1]);
		int r=Math.min(aDstX+aW,iClippingRc[2]);
		int b=Math.min(aDstY+aH,iClippingRc[3]);
		if(l>=r || t>=b)
			return;

		aG.setClip(l,t,r-l,b-t);
		aG.drawImage(aImg,aDstX-aSrcX,aDstY-aSrcY,Graphics.TOP | Graphics.LEFT);
	}

	//-------------------------------------------------------------------------------------------
	// Utilities
	//-------------------------------------------------------------------------------------------

	/**
	 * Stores aItem at aPos, first copying into a larger array if needed; returns the array.
	 */
	public static short[] AddItem2Stack(short aItem, short[] aStack, int aPos)
	{
		if(aPos>=aStack.length)
		{
			short[] stack=new short[Math.max(aPos+1,aStack.length*2)];
			System.arraycopy(aStack,0,stack,0,aStack.length);
			aStack=stack;
		}
		aStack[aPos]=aItem;
		return aStack;
	}

	/**
	 * Big-endian, 4 bytes from aOffset.
	 */
	public static void SetIntVal2ByteArray(int aVal, byte[] aArray, int aOffset)
	{
		aArray[aOffset]=(byte)(aVal>>24);
		aArray[aOffset+1]=(byte)(aVal>>16);
		aArray[aOffset+2]=(byte)(aVal>>8);
		aArray[aOffset+3]=(byte)aVal;
	}

	public static int GetIntValFromByteArray(byte[] aArray, int aOffset)
	{
		return (aArray[aOffset]<<24) | ((aArray[aOffset+1] & 0xFF)<<16)
			| ((aArray[aOffset+2] & 0xFF)<<8) | (aArray[aOffset+3] & 0xFF);
	}

	/**
	 * Big-endian, 2 bytes from aOffset.
	 */
	public static void SetShortVal2ByteArray(short aVal, byte[] aArray, int aOffset)
	{
		aArray[aOffset]=(byte)(aVal>>8);
		aArray[aOffset+1]=(byte)aVal;
	}

	public static short GetShortValFromByteArray(byte[] aArray, int aOffset)
	{
		return (short)((aArray[aOffset]<<8) | (aArray[aOffset+1] & 0xFF));
	}

	/**
	 * Whether {aTlX, aTlY, aBrX, aBrY} (br inclusive) overlaps iCollisionRc.
	 */
	public static boolean RcIntersects(int aTlX, int aTlY, int aBrX, int aBrY)
	{
		return aTlX<=iCollisionRc[2] && aBrX>=iCollisionRc[0]
			&& aTlY<=iCollisionRc[3] && aBrY>=iCollisionRc[1];
	}

	/**
	 * As RcIntersects; on overlap aOut gets the common part {tlX, tlY, brX, brY}.
	 */
	public static boolean RcIntersection(int[] aOut, int aTlX, int aTlY, int aBrX, int aBrY)
	{
		if(!RcIntersects(aTlX,aTlY,aBrX,aBrY))
			return false;

		aOut[0]=Math.max(aTlX,iCollisionRc[0]);
		aOut[1]=Math.max(aTlY,iCollisionRc[1]);
		aOut[2]=Math.min(aBrX,iCollisionRc[2]);
		aOut[3]=Math.min(aBrY,iCollisionRc[3]);
		return true;
	}

	/**
	 * Steps from (aX0, aY0) toward (aX1, aY1) in 1/1024 pixel: aSpeed pixels on the axis of the
	 * longer distance, proportionally less on the other. Example: (0,0) to (100,-50) at speed 2
	 * gives axis 0, x 2048, y -1024.
	 */
	public static void SetPathStep(int aX0, int aY0, int aX1, int aY1, int aSpeed)
	{
		int dx=aX1-aX0;
		int dy=aY1-aY0;
		int step=aSpeed*1024;

		if(Math.abs(dx)>=Math.abs(dy))
		{
			iPathMainAxis=0;
			iPathStepX=dx<0?-step:dx>0?step:0;
			iPathStepY=dx==0?0:dy*step/Math.abs(dx);
		}
		else
		{
			iPathMainAxis=1;
			iPathStepY=dy<0?-step:step;
			iPathStepX=dx*step/Math.abs(dy);
		}
	}

	/**
	 * Uniform in [0, aN).
	 */
	public static int GetRndInt(int aN)
	{
		return iRnd.nextInt(aN);
	}

	/**
	 * Index of aKey in the ascending aKeys, -1 if absent.
	 */
	public static int BinarySearchA(short[] aKeys, short aKey)
	{
		int lo=0;
		int hi=aKeys.length-1;
		while(lo<=hi)
		{
			int mid=(lo+hi)>>>1;
			if(aKeys[mid]<aKey)
				lo=mid+1;
			else if(aKeys[mid]>aKey)
				hi=mid-1;
			else
				return mid;
		}
		return -1;
	}

	/**
	 * Index of the greatest key not above aKey in the ascending aKeys (the object a search key
	 * inside a multi-tile object belongs to); -1 if all keys are above it.
	 */
	public static int BinarySearchB(short[] aKeys, short aKey)
	{
		int lo=0;
		int hi=aKeys.length-1;
		while(lo<=hi)
		{
			int mid=(lo+hi)>>>1;
			if(aKeys[mid]<=aKey)
				lo=mid+1;
			else
				hi=mid-1;
		}
		return hi;
	}

	/**
	 * Writes the decimal digits of aValue, most significant first, from aBuf[0] and returns their
	 * count, at most aMaxLen (the least significant digits are kept). aLeadingZeros pads to
	 * aMaxLen. A negative value gets a leading '-'.
	 */
	public static int ConvertInt2CharArray(int aValue, char[] aBuf, boolean aLeadingZeros, int aMaxLen)
	{
		int pos=0;
		long v=aValue;
		if(v<0)
		{
			aBuf[pos++]='-';
			v=-v;
		}

		int digits=0;
		for(long t=v; t!=0 || digits==0; t/=10)
			digits++;
		if(aLeadingZeros && digits<aMaxLen-pos)
			digits=aMaxLen-pos;
		if(digits>aMaxLen-pos)
			digits=aMaxLen-pos;

		for(int i=pos+digits; i-->pos;)
		{
			aBuf[i]=(char)('0'+v%10);
			v/=10;
		}
		return pos+digits;
	}
}
