/*
 * Runs the menu side of the game: the falling logo intro, the sound prompt, main menu, options,
 * instructions, quit and overwrite confirmations, the high score table and high score name entry.
 * iState selects the current screen. OnGameLoop advances it once per tick, and OnPaint draws it
 * according to the bits in iStateFlags. Screens that need images loaded are built in OnBckProcess,
 * which branches on iBckProcessReq, the value given to StartBckProcess. Touch input is turned into
 * the same key codes OnKeyPress handles. Typed high score names come back through dialogConfirmed
 * and dialogCancelled.
 */
package com.minotra.superdog;

import android.widget.EditText;

import com.minotra.superdogfree.ESGAPI.ListBox;
import com.minotra.superdogfree.ESGAPI.TextEdit;

import inlogic.android.app.InlogicMidletActivity;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu engine that also receives the result of the platform text entry dialog, since it implements
 * the dialog callback.
 */
public class MenuEngine extends MyEngine implements InlogicMidletActivity.DialogConfirmCallback {

	/**
	 * Holds logo.png during EStateLogo and is set to null once the logo has left the screen.
	 * OnBckProcess then loads splash.png into it, and that image is blitted at 0,0 as the
	 * background of every other screen.
	 */
	private Image iSplashImg;
	
	/**
	 * Values of iState; OnInitialize only has extra setup for EStateLogo, EStateMainMnu and
	 * EStateEnterHSName.
	 */
	public static final int EStateLogo = 0; 
	private static final int EStateSetSound = 1;
	public static final int EStateMainMnu = 2;
	private static final int EStateOptions = 3;
	private static final int EStateOverwriteGame = 4;
	private static final int EStateInstructions = 5;
	private static final int EStateHighScore = 6;
	private static final int EStateQuit = 7;
	public static final int EStateEnterHSName = 8;
	
	/**
	 * Request codes compared with iBckProcessReq in OnBckProcess; any value other than 0, 1 or 2
	 * only reloads resources and the music list.
	 */
	private static final int EBckReqInitSetSound = 0;
	private static final int EBckReqInitMainMnu = 1;
	private static final int EBckReqInitEnterHSName = 2;
	
	/**
	 * Bits in iStateFlags tested by OnPaint. The splash bit is cleared after one blit, while the
	 * menu, text and soft command bits stay set, so those layers are redrawn on every paint.
	 */
	private static final int KStateFlgRedrawSplash = 0x01;
	private static final int KStateFlgPaintMenu = 0x02;
	private static final int KStateFlgRedrawSoftCmds = 0x04;
	private static final int KStateFlgPaintText = 0x08;
	
	/**
	 * Logo phases stored in the same iStateFlags field: 0 falling, 1 holding, 2 leaving. They
	 * share values with the paint bits, which OnPaint ignores while in EStateLogo.
	 */
	private static final int KStateFlgLogoState0 = 0x00;
	private static final int KStateFlgLogoState1 = KStateFlgRedrawSplash;
	private static final int KStateFlgLogoState2 = KStateFlgPaintMenu;

	/**
	 * Background colour given to every menu, dialog window and soft command bar built here.
	 */
	private static final int KDlgWinBckColor = 0xFF5810;
	
	private int iStateFlags;
	/**
	 * Ticks left in the logo hold phase: set to 25 and decremented once per OnGameLoop, so the
	 * logo rests for 25 ticks.
	 */
	private int iLogoTimer;
	
	// variables and constants specific to high score table menu
	ListBox iLsbHSTable = new ListBox();
	/* These variables are for handling Dialogs */
	TextEdit iTxtHSName;
	TextEdit iTxtHSPassword;

	/* These variables and constants are for Highscore Name Entry */
	private static final char[][] KTxtEditSupCharList = {
		{'0'},
		{'1'},
		{'A', 'B', 'C', '2'},
		{'D', 'E', 'F', '3'},
		{'G', 'H', 'I', '4'},
		{'J', 'K', 'L', '5'},
		{'M', 'N', 'O', '6'},
		{'P', 'Q', 'R', 'S', '7'},
		{'T', 'U', 'V', '8'},
		{'W', 'X', 'Y', 'Z', '9'},
	};
	
	/**
	 * Gap between the bottom of the screen and the menu bar, whose top is KScreenHeight -
	 * KMnuBarBYOffset - KMnuBarHeight.
	 */
	public int KMnuBarBYOffset = 16;
	
	public MenuEngine(MyCanvas aCanvas) throws IOException {
		super(aCanvas);
	}
	
	/**
	 * Nulling the border image makes OnBckProcess reload the border and menu arrow images on its
	 * next run. The list box gets three columns and ten rows, matching the ten rows
	 * ShowHighScoreTable fills.
	 */
	public void initMenuEngine() {
		// release the dialog border image, it is reloaded in OnBckProcess
		iDlgWinBotBorderImg = null;
		
		iLsbHSTable.Initialize(3, 10, 18, 28, KDlgDefWidth-16, KDlgDefHeight-16, iFont[EFntNormal], 22);
		
		iLsbHSTable.SetColumn(0, 3, 9);
		iLsbHSTable.SetColumn(1, 7, 3);
		iLsbHSTable.SetColumn(2, 6, 9);
		iLsbHSTable.SetRows(iFont[EFntNormal].iHeight+4, 0, 0xFF0000);
		iLsbHSTable.Update();
		// if the content does not fit, make room for the scroll arrows
		if (iLsbHSTable.GetContentHeight() > iLsbHSTable.Height()) {
			// Takes room for one arrow above and one below, each arrow height plus 4 px, which is
			// where OnPaint blits the scroll arrows.
			iLsbHSTable.SetHeight(iLsbHSTable.Height()-2*(iTxtViewerArrow[0].getHeight()+4), true);
			iLsbHSTable.iPosY = (KDlgDefHeight - iLsbHSTable.Height())/2+20;
		}
		
		// dialogs
		iTxtHSName = new TextEdit(KTxtEditSupCharList);
		iTxtHSPassword = new TextEdit(KTxtEditSupCharList);

	}
	
	/**
	 * aPar1 is the starting state and aPar2 is not read. iState is assigned last for every value,
	 * so states without a branch here start directly.
	 */
	public void OnInitialize(int aPar1, int aPar2) throws IOException {
		if (aPar1 == EStateLogo) {
			iSplashImg = Image.createImage(KPathGfxRes2+"logo.png");
			// The logo is drawn with its top at iFallFxPos - height/2. For a 100 px logo, the
			// position is -50, the top is at -100 and the bottom at 0, so the fall starts just off
			// screen.
			iFallFxPos = -iSplashImg.getHeight()/2;
			iFallFxMaxSpeed = 24;
			iFallFxStep = 4;
			iFallFxCurSpeed = 4;
			
			iFallFxBouncePos = KScreenHeight/2;
			
			iStateFlags = KStateFlgLogoState0;
		} else if (aPar1 == EStateMainMnu) {
			StartBckProcess(EBckReqInitMainMnu, false);
		}
		else if(aPar1 == EStateEnterHSName)
		{
			StartBckProcess(EBckReqInitEnterHSName, false);
		}
		iState = aPar1;
	}
	
	/**
	 * Key code last sent by a touch; -99999 means none has been sent, and OnPointerRelease uses it
	 * to send the matching release.
	 */
	int lastPointedKey = -99999;
	/**
	 * Turns a touch into a synthetic key press for the current screen and remembers the code for
	 * release. Touches that hit nothing send nothing.
	 */
	public void OnPointerPress(int x, int y) {
		int softKey;

		switch (iState) {
			case EStateSetSound:
			case EStateOverwriteGame:
			case EStateQuit:
				softKey = getSoftComdsIn(x, y);
				switch (softKey) {
					case 1:
						lastPointedKey = -6;
						OnKeyPress(lastPointedKey);
						break;
					case 2:
						lastPointedKey = -7;
						OnKeyPress(lastPointedKey);
						break;
				}
				break;
			case EStateMainMnu:
			case MenuEngine.EStateOptions:
			{
				// In the options screen, menu result 0 sends 9 unless item 3 is selected; there,
				// and in the main menu, it sends 12.
				switch (getMenuIn(x, y)) {
					case 0:
						if (iState == MenuEngine.EStateOptions && iMnuItemId != 3) {
							lastPointedKey = 9;
							OnKeyPress(lastPointedKey);
						} else {
							lastPointedKey = 12;
							OnKeyPress(lastPointedKey);
						}
						break;
					case 1:
						lastPointedKey = 11;
						OnKeyPress(lastPointedKey);
						break;
					case 2:
						lastPointedKey = 13;
						OnKeyPress(lastPointedKey);
						break;
				}
			}break;
			case EStateInstructions:
			case EStateHighScore:
				softKey = getSoftComdsIn(x, y);
				if(softKey == 1)
				{
					lastPointedKey = -6;
					OnKeyPress(lastPointedKey);
				}
				else
				{
					// Touches in the top third of the screen send 9, the bottom third 15, and the
					// middle third nothing. For a 320 px screen: y < 106 sends 9 and y > 213 sends
					// 15.
					if(y < KScreenHeight/3) {
						lastPointedKey = 9;
						OnKeyPress(lastPointedKey);
					} else if(y > 2*KScreenHeight/3) {
						lastPointedKey = 15;
						OnKeyPress(lastPointedKey);
					}
				}
				break;
			case EStateEnterHSName:
				VKey.keyPressed();
				if (VKey.isVKeyLeft(x, y)) {
					VKey.movingLeft(true);
				} else if (VKey.isVKeyRight(x, y)) {
					VKey.movingRight(true);
				} else if (VKey.isVKeySelect(x, y)) {
					// The chosen virtual key string is appended to the name. When the field has no
					// text, it is used alone so that null is never concatenated.
					iTxtHSName.SetText(iTxtHSName.GetText() == null ? VKey.getString() : iTxtHSName.GetText() + VKey.getString());
				} else {
					softKey = getSoftComdsIn(x, y);
					switch (softKey) {
						case 1:
							lastPointedKey = -6;
							OnKeyPress(lastPointedKey);
							break;
						case 2:
							lastPointedKey = -7;
							OnKeyPress(lastPointedKey);
							break;
					}
				}
				break;
		}
	}

	/**
	 * Stops virtual keyboard movement in both directions on every release, whatever the state.
	 */
	public void OnPointerRelease(int x, int y) {
		if(lastPointedKey != -99999) {
			OnKeyRelease(lastPointedKey);
		}
		
		VKey.movingLeft(false);
		VKey.movingRight(false);
	}
	
	/**
	 * aCurItemId is the item to highlight. Callers returning from a sub-screen pass the item that
	 * opened it, so the cursor stays on it.
	 */
	private void InitializeMainMnu(int aCurItemId) throws IOException {
		// initialize menu
		InitMenu(EMnuMain, KScreenHeight-KMnuBarBYOffset-KMnuBarHeight, KDlgWinBckColor);
		// disable continue game option if no save exists
		if (iSaveData == null) {
			iMnuFlags = 62;
		}
		iMnuItemId = aCurItemId;
		iState = EStateMainMnu;
	}
	
	/**
	 * One menu tick. It returns false only when the quit confirmation's left soft command is
	 * chosen; every other path returns true.
	 */
	public boolean OnGameLoop() throws IOException {

		switch (iState) {
			case EStateEnterHSName:
				// The dialog answers through dialogConfirmed or dialogCancelled. The state then
				// switches to the high score table at once, so the dialog is opened only once.
				InlogicMidletActivity.openDialog_textEntry("Enter name","Player",this);
				ShowHighScoreTable(-1);
				break;
			case EStateLogo:
				
				if (iStateFlags == KStateFlgLogoState0) {
				if (ProcessFallFx() == 0) {
					iLogoTimer = 25;
					iStateFlags = KStateFlgLogoState1;
				}} else if (iStateFlags == KStateFlgLogoState1) {
					if (--iLogoTimer == 0) {
						iStateFlags = KStateFlgLogoState2;
						
						// make image jump out of the screen
						iFallFxCurSpeed = 0;
						// With zero speed and a bounce target below the screen, the logo drops
						// out. Phase 2 ends when iFallFxPos - height >= KScreenHeight, i.e. once
						// the drawn top lies at least half a logo height below the screen.
						iFallFxBouncePos = KScreenHeight+iSplashImg.getHeight();
					}
				} else if (iStateFlags == KStateFlgLogoState2) {
				
					ProcessFallFx();
					if (iFallFxPos-iSplashImg.getHeight() >= KScreenHeight) {
						// logo was completely displayed, release object from memory
						// and start background process to initialize main menu
						iSplashImg = null;
						// Applies the stored volume settings before the main menu loads.
						iSoundMng.SetVolume(0, KSfxVolLevel[iSettings[1]]);
						iSoundMng.SetVolume(1, KSfxVolLevel[iSettings[2]]);
						StartBckProcess(EBckReqInitMainMnu, false);
					}
				}
				
				break;
			case EStateSetSound:
			{
				iTxtViewer.Process();
				int softKey = ProcessSoftCmds();
				if (softKey != ESoftCmdResNone) {
					// Any soft command other than left sets both volume settings to 0; left keeps
					// the stored ones.
					if (softKey != ESoftCmdResLeft) {
						iSettings[1] = iSettings[2] = 0;
					}
					iSoundMng.SetVolume(0, KSfxVolLevel[iSettings[1]]);
					iSoundMng.SetVolume(1, KSfxVolLevel[iSettings[2]]);

					// settings done, switch to main menu
					StartBckProcess(EBckReqInitMainMnu, false);
				}
			}
			break;
			case EStateMainMnu:
				if (ProcessMenu() != EMnuResNone) {
					switch (iMnuItemId) {
						case 0:
						case 1:
							// Items 0 and 1 start the game engine with the item id as parameter.
							// Item 1 first asks to overwrite when save data exists.
							if (iMnuItemId == 1 && iSaveData != null) {
								InitDlgWin(10, 80, KDlgDefWidth, KDlgSmallDefHeight, KDlgWinBckColor, -1, iString[4]);
								InitSoftCmds(1, 0, KDlgWinBckColor);
								iStateFlags = KStateFlgRedrawSoftCmds|KStateFlgPaintText|KStateFlgRedrawSplash;
								iState = EStateOverwriteGame;
							} else {
								((MyCanvas)iCanvas).StartEngine(MyCanvas.EEngineGame, iMnuItemId, 0);								
							}							
						break;
						case 2:
							ShowHighScoreTable(-1);
							break;
						case 3:
							InitMenu(EMnuOptions, KScreenHeight-KMnuBarBYOffset-KMnuBarHeight, KDlgWinBckColor);
							// Option values come from iSettings[1..3], one index higher than the
							// menu item values.
							iMnuItemValId[0] = iSettings[1];
							iMnuItemValId[1] = iSettings[2];
							iMnuItemValId[2] = iSettings[3];
							iState = EStateOptions;
							break;
						case 4:
							InitDlgWin(10, 20, KDlgDefWidth, KDlgDefHeight, KDlgWinBckColor, -1,iString[8]);
							InitSoftCmds(1, -1, KDlgWinBckColor);
							iStateFlags = KStateFlgRedrawSoftCmds|KStateFlgPaintText|KStateFlgRedrawSplash;
							iState = EStateInstructions;
							break;
						case 5:
							InitDlgWin(10, 80, KDlgDefWidth, KDlgSmallDefHeight, KDlgWinBckColor, -1, iString[3]);
							iTxtViewer.HCentreLines(true);
							iTxtViewer.VCentreLines();
							InitSoftCmds(1, 0, KDlgWinBckColor);
							iStateFlags = KStateFlgRedrawSoftCmds|KStateFlgPaintText|KStateFlgRedrawSplash;
							iState = EStateQuit;
							break;
					}
				}
				break;
			case EStateOptions:
				// Once ProcessMenuOptions returns nonzero, the main menu is rebuilt on the options
				// item before the settings are saved.
				if (ProcessMenuOptions() != 0) {
					// options state done, switch to main menu
					InitializeMainMnu(3);
					
					// store settings
					MyEngine.SaveRS();
				}
				break;
			case EStateOverwriteGame:
			{
				iTxtViewer.Process();
				int softKey = ProcessSoftCmds();
				if (softKey != ESoftCmdResNone) {
					// Left starts the game with parameter 1, the same as choosing item 1 when no
					// save exists.
					if (softKey == ESoftCmdResLeft) {
						// start new game
						((MyCanvas)iCanvas).StartEngine(MyCanvas.EEngineGame, 1, 0);
					} else {
						// display main menu
						iStateFlags = KStateFlgRedrawSplash|KStateFlgPaintMenu;
						InitializeMainMnu(1);
					}
				}
			}
			break;
			case EStateInstructions:
			{
				iTxtViewer.Process();
				int softKey = ProcessSoftCmds();
				if (softKey != ESoftCmdResNone) {
					// display main menu
					iStateFlags = KStateFlgRedrawSplash|KStateFlgPaintMenu;
					InitializeMainMnu(4);
				}
			}
			break;
			case EStateHighScore:
			{
				iLsbHSTable.Process();
				int softKey = ProcessSoftCmds();
				if (softKey != ESoftCmdResNone) {
					// display main menu
					iStateFlags = KStateFlgRedrawSplash|KStateFlgPaintMenu;
					InitializeMainMnu(2);
				}
			}
			break;
			case EStateQuit:
			{
				iTxtViewer.Process();
				int softKey = ProcessSoftCmds();
				if (softKey != ESoftCmdResNone) {
					if (softKey == ESoftCmdResLeft) {
						// exit application
						return false;
					} else {
						// display main menu
						iStateFlags = KStateFlgRedrawSplash|KStateFlgPaintMenu;
						InitializeMainMnu(5);
					}
				}
			}
			break;
		}
		return true;
	}
	
	/**
	 * Stores the typed name in the row recorded in iLastEditedItemId, shows the table with that
	 * row selected, then saves. If an IOException occurs, it is only printed and the name stays in
	 * memory.
	 */
	public void dialogConfirmed(EditText et) {
		iHSTable.iListName[iHSTable.iLastEditedItemId] = et.getText().toString(); 
		try {
			ShowHighScoreTable(iHSTable.iLastEditedItemId);
			MyEngine.SaveRS();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancelling shows the table with no row selected and saves nothing.
	 */
	public void dialogCancelled(EditText et) {
		try {
			ShowHighScoreTable(-1);
		} catch (IOException e) {
			e.printStackTrace();		
		}
	}

	/*
	 * Marks the visible parts of the current state for repainting.
	 */
	public void refreshPaint() {
		switch (iState) {
		case EStateSetSound:
		case EStateOverwriteGame:
		case EStateInstructions:
		case EStateQuit:
		case EStateEnterHSName:
			iStateFlags |= KStateFlgRedrawSplash;
			iStateFlags |= KStateFlgRedrawSoftCmds;
			iDlgWinFlags |= KDlgWinFlgReqRedraw;
			iTxtViewer.Redraw();
			break;
		case EStateMainMnu:
		case EStateOptions:
			iStateFlags |= KStateFlgRedrawSplash;
			iDlgWinFlags |= KDlgWinFlgReqRedraw;
			break;
		// The list box is marked as well, because OnPaint redraws the table only when the list
		// box's own redraw flag is set.
		case EStateHighScore:
			iStateFlags |= KStateFlgRedrawSplash;
			iStateFlags |= KStateFlgRedrawSoftCmds;
			iDlgWinFlags |= KDlgWinFlgReqRedraw;
			iLsbHSTable.iFlags |= ListBox.KFlgRedraw;
			break;
		}
	}
	
	public void OnPaint(Graphics aG) {
		// paint display
		if (aG != null) {
			if (iState == EStateLogo) {
				// draw logo
				aG.setColor(0x000000);
				aG.fillRect(0, 0, KScreenWidth, KScreenHeight);
				BitBlt(iSplashImg, aG, (KScreenWidth-iSplashImg.getWidth())/2, iFallFxPos-iSplashImg.getHeight()/2);
			} else {
				// draw splash
				if ((iStateFlags & KStateFlgRedrawSplash) != 0) {
					// Clearing the bit makes the splash blit once per request; the layers below
					// are drawn over it.
					iStateFlags &= ~KStateFlgRedrawSplash;
					BitBlt(iSplashImg, aG, 0, 0);
				}
				
				// paint menu
				if ((iStateFlags & KStateFlgPaintMenu) != 0) {
					PaintMenu(aG);
				}
				
				if ((iStateFlags & KStateFlgPaintText) != 0) {
					PaintDlgWin(aG);
				}

				if (iState == EStateHighScore) {
					if ((iLsbHSTable.iFlags & ListBox.KFlgRedraw) != 0) {
						// The dialog window is repainted first so the table is drawn over a fresh
						// background. The arrows are centred horizontally in the dialog, 4 px
						// outside the list.
						iDlgWinFlags |= KDlgWinFlgReqRedraw;
						PaintDlgWin(aG);
						iLsbHSTable.Paint(aG);
						if (iLsbHSTable.CanScrollUp()) {
							BitBlt(iTxtViewerArrow[0], aG, iDlgWinPosX + (iDlgWinWidth-iTxtViewerArrow[0].getWidth())/2, 
									iLsbHSTable.iPosY-4-iTxtViewerArrow[0].getHeight());
						}
						if (iLsbHSTable.CanScrollDown()) {
							BitBlt(iTxtViewerArrow[1], aG, iDlgWinPosX + (iDlgWinWidth-iTxtViewerArrow[1].getWidth())/2, 
									iLsbHSTable.iPosY+iLsbHSTable.Height()+4);
						}
					}
				} else if(iState == EStateEnterHSName){
					PaintDlgWin(aG);
				}

				// paint soft commands
				
				if ((iStateFlags & KStateFlgRedrawSoftCmds) != 0) {
					PaintSoftCmds(aG);
				}
				
			}
		}
	}
	
	protected void OnBckProcess() throws IOException {		
		// load resources shared by the menu states (splash, dialogs etc.)
		if (iSplashImg == null) {
			iSplashImg = Image.createImage(KPathGfxRes2+"splash.png");
		}
		
		if (iDlgWinBotBorderImg == null) {
			// LoadImg reads from iRAWGfxFileId, so it is set before the three loads.
			iRAWGfxFileId = 60;
			iDlgWinBotBorderImg = LoadImg(0, 2, 0);
			
			iMnuArrowImg[1] = LoadImg(5, 8, 0);
			iMnuArrowImg[3] = LoadImg(5, 8, 1);
		}
				
		if (iBckProcessReq == EBckReqInitSetSound) {
			// init set sound options dialog
			InitDlgWin(10, 80, KDlgDefWidth, KDlgSmallDefHeight, KDlgWinBckColor, -1, iString[2]);
			iTxtViewer.HCentreLines(true);
			iTxtViewer.VCentreLines();
			InitSoftCmds(1, 0, KDlgWinBckColor);
			
			iState = EStateSetSound;
			iStateFlags = KStateFlgRedrawSplash|KStateFlgPaintText|KStateFlgRedrawSoftCmds;
		} else {
			if (iBckProcessReq == EBckReqInitMainMnu) {
				// init main menu
				InitializeMainMnu((iSaveData == null) ? 1 : 0);
				iStateFlags = KStateFlgRedrawSplash|KStateFlgPaintMenu;
			} else if(iBckProcessReq == EBckReqInitEnterHSName){
				// Position -1,-1 is passed for this dialog, and its text joins two strings with
				// escape markers.
				InitDlgWin(-1, -1, KDlgDefWidth, KDlgSmallDefHeight, KDlgWinBckColor, -1,
						"\\C" +
						iString[7]+
						"\\L\\|" +
						iString[5]
					);
					// The viewer is shrunk to its text so the name field can sit 8 px under the
					// text.
					iTxtViewer.iHeight = iTxtViewer.GetTextHeight();
					InitSoftCmds(1, 0, KDlgWinBckColor);
					
					iTxtHSName.Initialize(7, 18, iTxtViewer.iPosY+iTxtViewer.iHeight+8, KDlgDefWidth-16, iFont[EFntNormal].iHeight+4, iFont[EFntNormal]);
					iTxtHSName.SetText(iHSTable.iLastEnteredName);
					iTxtHSName.SetFocus(true);
					iState = EStateEnterHSName;
					iStateFlags = KStateFlgRedrawSplash|KStateFlgRedrawSoftCmds;
					
					VKey.initVkey(KDlgDefWidth-KDlgDefWidth/8, KScreenWidth, KScreenHeight, Font.getDefaultFont());
					// The keyboard goes 10 px below the name field. If the text ends at y 60 with
					// a 14 px font, the field spans 68 to 86 and the keyboard starts at 60+18+8+10
					// = 96.
					int vkeyY = iTxtViewer.iPosY+iTxtViewer.iHeight+(iFont[EFntNormal].iHeight+4)+8+10;
					VKey.setPosition(vkeyY);
			}

			// start loading sfx play list if not already playing
			if (iSfxCurPlListId != KSfxListIdMainMenu) {
			LoadPlayList(KSfxListIdMainMenu);
			iSoundMng.Play(KPlL0BckMusic, -1);
			}
		}
	}
	
	/**
	 * Fills all ten rows from iHSTable and selects aSelItemId when it is not negative; -1 leaves
	 * the selection unchanged. The position column shows the stored position if it is above 0.
	 * Otherwise it shows the row number when the table is not synchronized, and an empty cell when
	 * it is. ConvertInt2CharArray returns the length written; the two buffers are reused because
	 * each new String copies its characters.
	 */
	public void ShowHighScoreTable(int aSelItemId) throws IOException {
		InitDlgWin(-1, -1, KDlgDefWidth, KDlgDefHeight, KDlgWinBckColor, -1, null);
		InitSoftCmds(1, -1, KDlgWinBckColor);
		iStateFlags = KStateFlgRedrawSplash|KStateFlgRedrawSoftCmds;
		iState = EStateHighScore;
		
		char[] pos = new char[3];
		char[] score = new char[6];
		for (int rowId = 0; rowId < 10; rowId++) {
			String txt;
			if (iHSTable.iListPosition[rowId] > 0) {
				txt = new String(pos, 0, ConvertInt2CharArray(iHSTable.iListPosition[rowId], pos, false, 3));
			} else if (!iHSTable.iIsSynchronized) {
				txt = "" + (rowId+1);
			} else {
				txt = null;
			}
			iLsbHSTable.SetCell(0, rowId, txt);
			iLsbHSTable.SetCell(1, rowId, iHSTable.iListName[rowId]);
			txt = new String(score, 0, ConvertInt2CharArray(iHSTable.iListScore[rowId], score, false, 6));
			iLsbHSTable.SetCell(2, rowId, txt);
		}
		if(aSelItemId >=0)		
			iLsbHSTable.SetActRow(aSelItemId);
	}
}
