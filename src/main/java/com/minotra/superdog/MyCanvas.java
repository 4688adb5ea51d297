package com.minotra.superdog;

import com.minotra.superdogfree.ESGAPI.Engine;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class MyCanvas extends GameCanvas implements Runnable {

	/** Engine identification constants */
	public static final int EEngineGame = 0;
	public static final int EEngineMenu = 1;
	
	/** Main Thread */
	public Thread iMainThread; 
	
	
	/** Canvas pause status */
	private boolean iPaused;
	
	/** Main MIDlet */
	public static Sdog iMIDlet; 
	
	/** Application engines */
	public static MyEngine iEngine;
	public static int iCurEngineId;
	public static GameEngine gameEngine;
	public static MenuEngine menuEngine;
	public static boolean gameEngineStart;

	
	private Image rotImg;

	
	
	private boolean paintRot=false;
	private int paintRotWidth=0;
	private int paintRotHeight=0;
	
	
	/**
	 * Constructor
	 */
	MyCanvas(Sdog aMIDlet) 
	{		
		// false keeps key events delivered to keyPressed and keyReleased.
		super(false);

		
		this.setFullScreenMode(true);
			
		// Store reference to main midlet
		iMIDlet = aMIDlet; 
	}
	
	/**
	 * Starts the main thread
	 */
	public void startCanvas()
	{		
		iMainThread = new Thread(this);
		iMainThread.start();		
	}	
	
	/**
	 * Clear paused status and resume the engine
	 */
	protected void showNotify() 
	{
		// Resumes only after an earlier hideNotify, so a first showing does not call OnResume. The
		// game stays paused while the rotation screen shows.
		if (iPaused)
		{
			iPaused = paintRot;

			if (iEngine != null)
				iEngine.OnResume();
		}
	}
	
	/**
	 * Set paused status to true
	 */
	protected void hideNotify() 
	{
		iPaused = true;
		if (iEngine != null)
			iEngine.OnSuspend();
	}
	
	/** 
	 * Application main loop
	 */
	public void run()
	{					
		iPaused = false;

		try
		{
			StartEngine (MyCanvas.EEngineMenu, 0, 0);
			
			long iDelta;
			
			// Main loop	
			while (true) 
			{				
				Graphics g = this.getGraphics();			
				if (g != null)
				{
					// Frame start time
					iDelta = System.currentTimeMillis();

					if (!iPaused)
					{
						Engine.iCounter ++;
						
						// Engine game loop (dont draw if not needed)
						if (Engine.iBckProcessState == 0)
						{
							// When OnGameLoop returns false, the loop ends and the MIDlet is
							// destroyed. Any exception does the same.
							if (!iEngine.OnGameLoop ())
								break;
							
							// End of game loop (necessary for menu engine)
							iEngine.OnGameLoopEnd ();
						}
						
		               	// Draw only if no background loading needed
		               	if (Engine.iBckProcessState == 0)
		               		iEngine.OnPaint (g);
		               	else
		               		iEngine.PaintLoader(g);

		               	
		               	// The clip is reset after every frame so a clip narrowed by an engine does
		               	// not carry into the next frame.
		               	flushGraphics();

		               	// restore originall CLIP
		               	g.setClip(0,0,MyEngine.KScreenWidth, MyEngine.KScreenHeight);
					}
	               
	               	// Paint rotation screen while paused
					else if (paintRot ) {
						paintRot(g);
						flushGraphics();
					}
					
					
					// Frames are budgeted at 40 ms. A 30 ms frame sleeps 10 ms, and an overrun
					// sleeps 2 ms.
					iDelta = 40 - (System.currentTimeMillis() - iDelta);

					if (iDelta < 0)						
						iDelta = 2;
					
					// Simple frame limiting
                	try 
					{
						Thread.sleep (iDelta);
					} 
                	catch (InterruptedException e) 
                	{
					}					
				}
			}
		}
		catch (Exception ex)
		{
		    ex.printStackTrace();
		}
			
		// Game ended -- call destroyapp on main midlet
		iMIDlet.destroyApp (true); 
	}
	
	/** 
	 *	Engine calls
	 */
	public boolean StartEngine (int aEngine, int aPar1, int aPar2) throws IOException
	{
		/**
		 * Always uninit the current engine before a new one is allocated
		 */
		if (iEngine != null)
		{
			// The outgoing engine gets a pointer release at (0,0) and OnRelease before its
			// reference is dropped.
			iEngine.OnPointerRelease (0,0);
			iEngine.OnRelease ();
			iEngine = null;
			
			System.gc ();
		}
		
		/** Create new engine */
		if (aEngine == EEngineGame)
		{
			iEngine = new GameEngine (this);		
			// gameEngine and menuEngine are never cleared, so they keep the last engine of each
			// kind after a switch.
			gameEngine = (GameEngine)iEngine;
			iEngine.initGraphics(this, false);
			((GameEngine)iEngine).initGameEngine ();
			gameEngineStart = true;
		}
		else
		{
			iEngine = new MenuEngine (this);
			menuEngine = (MenuEngine)iEngine;
			iEngine.initGraphics(this, true);
			((MenuEngine)iEngine).initMenuEngine ();
			gameEngineStart = false;
		}			

		// Reset counter
		Engine.iCounter = 0;

		// Initialize
		iEngine.OnInitialize (aPar1, aPar2);

		// Store current engine type
		iCurEngineId = aEngine;
		
		return true;
	}
	
	public static boolean isGameEngineStarted() {
		return gameEngineStart;
	}
	
	/**
	 * Key pressed event
	 * @param aKeyCode Pressed key code
	 */
	protected void keyPressed (int aKeyCode)
	{
		
		// The engine is read once: StartEngine may clear it on the game thread meanwhile.
		MyEngine engine = iEngine;
		if (engine != null)
			engine.OnKeyPress (aKeyCode);
	
	}
	
	/**
	 * Key released event
	 * @param aKeyCode Released key code
	 */
	protected void keyReleased (int aKeyCode)
	{
		// Releases and pointer events are dropped while the rotation screen shows. Key presses are
		// not.
		if (!paintRot) {
			MyEngine engine = iEngine;
			if (engine != null)
				engine.OnKeyRelease (aKeyCode);
		}
	}
	
	/**
	 * Pointer pressed event
	 * @param x X screen coordinate
	 * @param y Y screen coordinate
	 */
	protected void pointerPressed (int x, int y)
	{
		if (!paintRot) {
			MyEngine engine = iEngine;
			if (engine != null)
				engine.OnPointerPress (x, y);
		}
	}
	
	/**
	 * Pointer released event
	 * @param x X screen coordinate
	 * @param y Y screen coordinate
	 */
	protected void pointerReleased (int x, int y)
	{
		if (!paintRot) {
			MyEngine engine = iEngine;
			if (engine != null)
				engine.OnPointerRelease (x, y);
		}
	}
	
	protected void sizeChanged (int w, int h)
	{
	
		if (iEngine != null) {
			// A width other than KScreenWidth counts as rotated. The game loop is paused and only
			// the rotation screen is drawn until the width matches again; a hidden canvas stays
			// paused until showNotify.
			if (w != MyEngine.KScreenWidth) {
				paintRotWidth=w;
				paintRotHeight=h;
				paintRot = true;
				iPaused = true;
			} else {
				paintRot = false;
				iPaused = !isShown();
				try {
					iEngine.refreshPaint();
				} catch (Exception e) {}
			}
		}
	}
	
	public void paintRot(Graphics g) {
		g.setColor(0);
		g.setClip(0, 0, paintRotWidth, paintRotHeight);
		g.fillRect(0, 0, paintRotWidth , paintRotHeight);
		if (rotImg != null) {
			g.drawImage(rotImg, paintRotWidth/2, paintRotHeight/2, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			try {
				// The image is loaded on the first call and drawn from the next frame on. Load
				// failures leave it null, and loading is tried again each frame.
				rotImg = Image.createImage(MyEngine.KPathGfxRes2 + "rot.png");
			} catch (Exception e) {
				
			}
		}
	}
	
	
	public static void OnSuspend() {

		// The menu engine is null when the app is paused before the game thread has built it.
		if(isGameEngineStarted()) {
			gameEngine.OnSuspend();
		} else if(menuEngine != null) {
			menuEngine.OnSuspend();
		}
	
	}
	
	public static void OnResume() {
		
		// The same engine as OnSuspend: the game engine while a game runs, else the menu engine.
		if(isGameEngineStarted()) {
			gameEngine.OnResume();
		} else if(menuEngine != null) {
			menuEngine.OnResume();
		}
		
	}
	
	
	
}
