package com.minotra.superdog;

/**
 * Screen-dependent layout setup: dialog window borders and label sizes, and the
 * status bar item positions, each chosen by the current screen size.
 */
public class GameEngine extends MyEngine {
	/**
	 * Dialog layout fields, assigned only by setDialogWinPos; each stays 0 until that method runs
	 * for a listed screen size.
	 */
	private int KMsgWinHBorder;
	private int KMsgWinTBorder;
	private int KMsgWinBBorder;
	private int KLvlResWinTBorder;
	private int KLvlResWinBBorder;
	private int KLvlResLblHBorder;
	private int KLvlResLblH;
	private int KLvlResImgPosX;
	private int KLvlResImgPosY;
	private int KLvlResLblTimePosY;
	private int KLvlResLblTimeW;
	private int KLvlResLblLevelPosY;
	private int KLvlResLinePosY;
	private int KLvlResLineVSpacing;
	private int KLvlResLineCol1W;
	private int KLvlResLineCol2W;
	/**
	 * The only public layout value here; every other field is private, so only this class reads
	 * it.
	 */
	public int KStBarHeight;
	/*Status bar*/
	private int KStBarPosXLine1;
	private int KStBarPosXLine2;
	private int KStBarPosXLine3;
	private int KStBarPosXIcoSnoopy;
	private int KStBarPosYIcoSnoopy;
	private int KStBarPosXIcoMask;
	private int KStBarPosYIcoMask;
	private int KStBarPosXIcoSpeed;
	private int KStBarPosYIcoSpeed;
	private int KStBarPosXLife;
	private int KStBarPosYLife;
	private int KStBarPosWLife;
	private int KStBarPosHLife;
	private int KStBarPosXEnergy;
	private int KStBarPosYEnergy;
	private int KStBarPosWEnergy;
	private int KStBarPosHEnergy;
	private int KStBarPosXPhoto;
	private int KStBarPosYPhoto;
	private int KStBarPosXScore;
	private int KStBarPosYScore;
	private int KStBarPosWScore;
	private int KStBarPosHScore;
	private int KStBarEnergyItemWidth;

	/**
	 * Picks dialog and level-result layout values by exact screen size. Branches are tested in
	 * order and the first match wins, so the width checks take priority over the height-only
	 * checks at the end. A size that matches no branch leaves every field at its previous value,
	 * which is zero if no earlier call set it.
	 */
	public void setDialogWinPos() {
		/*screen width 480*/
		if (KScreenWidth == 480) {
			KMsgWinHBorder = 6;
			KMsgWinTBorder = 88;
			KMsgWinBBorder = 50;
			KLvlResWinTBorder = 18;
			KLvlResWinBBorder = 24;
			KLvlResLblHBorder = 20;
			KLvlResLblH = 30;
			KLvlResImgPosX = 114;
			KLvlResImgPosY = 10;
			KLvlResLblTimePosY = 12;
			KLvlResLblTimeW = 62;
			KLvlResLblLevelPosY = 86;
			KLvlResLinePosY = 112;
			KLvlResLineVSpacing = 3;
			KLvlResLineCol1W = 66;
			KLvlResLineCol2W = 54;
		}
		/*screen width 360*/
		else if (KScreenWidth == 360) {
			KMsgWinHBorder = 6;
			KMsgWinTBorder = 88;
			KMsgWinBBorder = 50;
			KLvlResWinTBorder = 18;
			KLvlResWinBBorder = 24;
			KLvlResLblHBorder = 20;
			KLvlResLblH = 30;
			KLvlResImgPosX = 114;
			KLvlResImgPosY = 10;
			KLvlResLblTimePosY = 12;
			KLvlResLblTimeW = 62;
			KLvlResLblLevelPosY = 86;
			KLvlResLinePosY = 112;
			KLvlResLineVSpacing = 3;
			KLvlResLineCol1W = 66;
			KLvlResLineCol2W = 54;
		}
		/*screen width 352*/
		else if (KScreenWidth == 352) {
			KMsgWinHBorder = 8;
			KMsgWinTBorder = 120;
			KMsgWinBBorder = 80;
			KLvlResWinTBorder = 60;
			KLvlResWinBBorder = 70;
			KLvlResLblHBorder = 20;
			KLvlResLblH = 30;
			KLvlResImgPosX = 140;
			KLvlResImgPosY = 10;
			KLvlResLblTimePosY = 12;
			KLvlResLblTimeW = 62;
			KLvlResLblLevelPosY = 86;
			KLvlResLinePosY = 112;
			KLvlResLineVSpacing = 3;
			KLvlResLineCol1W = 66;
			KLvlResLineCol2W = 54;
		}
		/*screens 320x480*/
		else if (KScreenWidth == 320 && KScreenHeight == 480) {
			KMsgWinHBorder = 6;
			KMsgWinTBorder = 88;
			KMsgWinBBorder = 50;
			KLvlResWinTBorder = 18;
			KLvlResWinBBorder = 24;
			KLvlResLblHBorder = 20;
			KLvlResLblH = 30;
			KLvlResImgPosX = 114;
			KLvlResImgPosY = 10;
			KLvlResLblTimePosY = 12;
			KLvlResLblTimeW = 62;
			KLvlResLblLevelPosY = 86;
			KLvlResLinePosY = 112;
			KLvlResLineVSpacing = 3;
			KLvlResLineCol1W = 66;
			KLvlResLineCol2W = 54;
		}
		/*screens 320x240*/
		else if (KScreenWidth == 320 && KScreenHeight == 240) {
			KMsgWinHBorder = 4;
			KMsgWinTBorder = 60;
			KMsgWinBBorder = 34;
			KLvlResWinTBorder = 10;
			KLvlResWinBBorder = 10;
			KLvlResLblHBorder = 8;
			KLvlResLblH = 23;
			KLvlResImgPosX = 90;
			KLvlResImgPosY = 8;
			KLvlResLblTimePosY = 8;
			KLvlResLblTimeW = 52;
			KLvlResLblLevelPosY = 62;
			KLvlResLinePosY = 82;
			KLvlResLineVSpacing = 2;
			KLvlResLineCol1W = 46;
			KLvlResLineCol2W = 46;
		}
		/*screen width 240*/
		else if (KScreenWidth == 240) {
			KMsgWinHBorder = 6;
			KMsgWinTBorder = 88;
			KMsgWinBBorder = 50;
			KLvlResWinTBorder = 18;
			KLvlResWinBBorder = 24;
			KLvlResLblHBorder = 20;
			KLvlResLblH = 30;
			KLvlResImgPosX = 114;
			KLvlResImgPosY = 10;
			KLvlResLblTimePosY = 12;
			KLvlResLblTimeW = 62;
			KLvlResLblLevelPosY = 86;
			KLvlResLinePosY = 112;
			KLvlResLineVSpacing = 3;
			KLvlResLineCol1W = 66;
			KLvlResLineCol2W = 54;
		}
		/*screen width 400*/
		else if (KScreenWidth == 400) {
			KMsgWinHBorder = 4;
			KMsgWinTBorder = 60;
			KMsgWinBBorder = 34;
			KLvlResWinTBorder = 10;
			KLvlResWinBBorder = 10;
			KLvlResLblHBorder = 8;
			KLvlResLblH = 23;
			KLvlResImgPosX = 90;
			KLvlResImgPosY = 8;
			KLvlResLblTimePosY = 8;
			KLvlResLblTimeW = 52;
			KLvlResLblLevelPosY = 62;
			KLvlResLinePosY = 82;
			KLvlResLineVSpacing = 2;
			KLvlResLineCol1W = 46;
			KLvlResLineCol2W = 46;
		}
		/*screen width 427*/
		else if (KScreenWidth == 427) {
			KMsgWinHBorder = 4;
			KMsgWinTBorder = 60;
			KMsgWinBBorder = 34;
			KLvlResWinTBorder = 10;
			KLvlResWinBBorder = 10;
			KLvlResLblHBorder = 8;
			KLvlResLblH = 23;
			KLvlResImgPosX = 90;
			KLvlResImgPosY = 8;
			KLvlResLblTimePosY = 8;
			KLvlResLblTimeW = 52;
			KLvlResLblLevelPosY = 62;
			KLvlResLinePosY = 82;
			KLvlResLineVSpacing = 2;
			KLvlResLineCol1W = 46;
			KLvlResLineCol2W = 46;
		}
		/*screen width 176 or 208*/
		else if (KScreenWidth == 176 || KScreenWidth == 208) {
			// This branch comes before the height checks, so 176 and 208 wide screens use it
			// whatever their height. The height 176 branch below is reached only by other widths,
			// such as 220 by 176.
			KMsgWinHBorder = 4;
			KMsgWinTBorder = 60;
			KMsgWinBBorder = 34;
			KLvlResWinTBorder = 10;
			KLvlResWinBBorder = 10;
			KLvlResLblHBorder = 8;
			KLvlResLblH = 23;
			KLvlResImgPosX = 90;
			KLvlResImgPosY = 8;
			KLvlResLblTimePosY = 8;
			KLvlResLblTimeW = 52;
			KLvlResLblLevelPosY = 62;
			KLvlResLinePosY = 82;
			KLvlResLineVSpacing = 2;
			KLvlResLineCol1W = 46;
			KLvlResLineCol2W = 46;
		}
		/*screen height 176*/
		else if (KScreenHeight == 176) {
			// Height-only branches are reached only by widths not matched above, such as 220 or
			// 128.
			KMsgWinHBorder = 5;
			KMsgWinTBorder = 20;
			KMsgWinBBorder = 20;
			KLvlResWinTBorder = 18;
			KLvlResWinBBorder = 14;
			KLvlResLblHBorder = 8;
			KLvlResLblH = 18;
			KLvlResImgPosX = 115;
			KLvlResImgPosY = 6;
			KLvlResLblTimePosY = 6;
			KLvlResLblTimeW = 54;
			KLvlResLblLevelPosY = 46;
			KLvlResLinePosY = 62;
			KLvlResLineVSpacing = 1;
			KLvlResLineCol1W = 54;
			KLvlResLineCol2W = 54;
		}
		/*screen height 160*/
		else if (KScreenHeight == 160) {
			KMsgWinHBorder = 2;
			KMsgWinTBorder = 16;
			KMsgWinBBorder = 16;
			KLvlResWinTBorder = 16;
			KLvlResWinBBorder = 12;
			KLvlResLblHBorder = 4;
			KLvlResLblH = 17;
			KLvlResImgPosX = 68;
			KLvlResImgPosY = 6;
			KLvlResLblTimePosY = 4;
			KLvlResLblTimeW = 40;
			KLvlResLblLevelPosY = 42;
			KLvlResLinePosY = 56;
			KLvlResLineVSpacing = 1;
			KLvlResLineCol1W = 30;
			KLvlResLineCol2W = 34;
		}
		/*screen height 142*/
		else if (KScreenHeight == 142) {
			KMsgWinHBorder = 2;
			KMsgWinTBorder = 14;
			KMsgWinBBorder = 12;
			KLvlResWinTBorder = 8;
			KLvlResWinBBorder = 8;
			KLvlResLblHBorder = 4;
			KLvlResLblH = 15;
			KLvlResImgPosX = 68;
			KLvlResImgPosY = 6;
			KLvlResLblTimePosY = 4;
			KLvlResLblTimeW = 40;
			KLvlResLblLevelPosY = 38;
			KLvlResLinePosY = 52;
			KLvlResLineVSpacing = 1;
			KLvlResLineCol1W = 30;
			KLvlResLineCol2W = 34;
		}
		/*screen height 128*/
		else if (KScreenHeight == 128) {
			KMsgWinHBorder = 2;
			KMsgWinTBorder = 14;
			KMsgWinBBorder = 8;
			KLvlResWinTBorder = 4;
			KLvlResWinBBorder = 4;
			KLvlResLblHBorder = 4;
			KLvlResLblH = 14;
			KLvlResImgPosX = 68;
			KLvlResImgPosY = 6;
			KLvlResLblTimePosY = 4;
			KLvlResLblTimeW = 40;
			KLvlResLblLevelPosY = 32;
			KLvlResLinePosY = 45;
			KLvlResLineVSpacing = 1;
			KLvlResLineCol1W = 30;
			KLvlResLineCol2W = 34;
		}
	}

	/**
	 * Sets status bar item positions by screen width; height is used only to tell the two 320
	 * sizes apart. Widths 400 and 427, and 320 wide screens of other heights, match no branch, so
	 * their fields keep their previous values, which are zero if never set.
	 */
	public void setItemPos() {
		/*screen width 480*/
		if (KScreenWidth == 480) {
			// The score box ends at 178 + 59 = 237, so this set spans 240 pixels even on the 480
			// and 360 wide screens that share it.
			KStBarHeight = 24;
			/*Status bar*/
			KStBarPosXLine1 = 89;
			KStBarPosXLine2 = 119;
			KStBarPosXLine3 = 174;

			KStBarPosXIcoSnoopy = 6;
			KStBarPosYIcoSnoopy = 0;
			KStBarPosXIcoMask = 123;
			KStBarPosYIcoMask = 2;
			KStBarPosXIcoSpeed = 147;
			KStBarPosYIcoSpeed = 2;

			KStBarPosXLife = 35;
			KStBarPosYLife = 4;
			KStBarPosWLife = 19;
			KStBarPosHLife = 15;

			KStBarPosXEnergy = 58;
			KStBarPosYEnergy = 4;
			KStBarPosWEnergy = 25;
			KStBarPosHEnergy = 15;

			KStBarPosXPhoto = 96;
			KStBarPosYPhoto = 1;

			KStBarPosXScore = 178;
			KStBarPosYScore = 4;
			KStBarPosWScore = 59;
			KStBarPosHScore = 15;

			KStBarEnergyItemWidth = 5;
		}
		/*screen width 360*/
		else if (KScreenWidth == 360) {
			KStBarHeight = 24;
			/*Status bar*/
			KStBarPosXLine1 = 89;
			KStBarPosXLine2 = 119;
			KStBarPosXLine3 = 174;

			KStBarPosXIcoSnoopy = 6;
			KStBarPosYIcoSnoopy = 0;
			KStBarPosXIcoMask = 123;
			KStBarPosYIcoMask = 2;
			KStBarPosXIcoSpeed = 147;
			KStBarPosYIcoSpeed = 2;

			KStBarPosXLife = 35;
			KStBarPosYLife = 4;
			KStBarPosWLife = 19;
			KStBarPosHLife = 15;

			KStBarPosXEnergy = 58;
			KStBarPosYEnergy = 4;
			KStBarPosWEnergy = 25;
			KStBarPosHEnergy = 15;

			KStBarPosXPhoto = 96;
			KStBarPosYPhoto = 1;

			KStBarPosXScore = 178;
			KStBarPosYScore = 4;
			KStBarPosWScore = 59;
			KStBarPosHScore = 15;

			KStBarEnergyItemWidth = 5;
		}
		/*screen width 352*/
		else if (KScreenWidth == 352) {
			// For 352 the score box ends at 282 + 54 = 336, inside the screen width.
			KStBarHeight = 24;
			/*Status bar*/
			KStBarPosXLine1 = 108;
			KStBarPosXLine2 = 160;
			KStBarPosXLine3 = 264;

			KStBarPosXIcoSnoopy = 9;
			KStBarPosYIcoSnoopy = 0;
			KStBarPosXIcoMask = 175;
			KStBarPosYIcoMask = 2;
			KStBarPosXIcoSpeed = 227;
			KStBarPosYIcoSpeed = 2;

			KStBarPosXLife = 42;
			KStBarPosYLife = 4;
			KStBarPosWLife = 19;
			KStBarPosHLife = 15;

			KStBarPosXEnergy = 70;
			KStBarPosYEnergy = 4;
			KStBarPosWEnergy = 25;
			KStBarPosHEnergy = 15;

			KStBarPosXPhoto = 127;
			KStBarPosYPhoto = 1;

			KStBarPosXScore = 282;
			KStBarPosYScore = 4;
			KStBarPosWScore = 54;
			KStBarPosHScore = 15;

			KStBarEnergyItemWidth = 5;
		}
		/*screens 320x480*/
		else if (KScreenWidth == 320 && KScreenHeight == 480) {
			KStBarHeight = 24;
			/*Status bar*/
			KStBarPosXLine1 = 89;
			KStBarPosXLine2 = 119;
			KStBarPosXLine3 = 174;

			KStBarPosXIcoSnoopy = 6;
			KStBarPosYIcoSnoopy = 0;
			KStBarPosXIcoMask = 123;
			KStBarPosYIcoMask = 2;
			KStBarPosXIcoSpeed = 147;
			KStBarPosYIcoSpeed = 2;

			KStBarPosXLife = 35;
			KStBarPosYLife = 4;
			KStBarPosWLife = 19;
			KStBarPosHLife = 15;

			KStBarPosXEnergy = 58;
			KStBarPosYEnergy = 4;
			KStBarPosWEnergy = 25;
			KStBarPosHEnergy = 15;

			KStBarPosXPhoto = 96;
			KStBarPosYPhoto = 1;

			KStBarPosXScore = 178;
			KStBarPosYScore = 4;
			KStBarPosWScore = 59;
			KStBarPosHScore = 15;

			KStBarEnergyItemWidth = 5;
		}
		/*screens 320x240*/
		else if (KScreenWidth == 320 && KScreenHeight == 240) {
			KStBarHeight = 24;
			/*Status bar*/
			KStBarPosXLine1 = 89;
			KStBarPosXLine2 = 119;
			KStBarPosXLine3 = 174;

			KStBarPosXIcoSnoopy = 6;
			KStBarPosYIcoSnoopy = 0;
			KStBarPosXIcoMask = 123;
			KStBarPosYIcoMask = 2;
			KStBarPosXIcoSpeed = 147;
			KStBarPosYIcoSpeed = 2;

			KStBarPosXLife = 35;
			KStBarPosYLife = 4;
			KStBarPosWLife = 19;
			KStBarPosHLife = 15;

			KStBarPosXEnergy = 58;
			KStBarPosYEnergy = 4;
			KStBarPosWEnergy = 25;
			KStBarPosHEnergy = 15;

			KStBarPosXPhoto = 96;
			KStBarPosYPhoto = 1;

			KStBarPosXScore = 178;
			KStBarPosYScore = 4;
			KStBarPosWScore = 59;
			KStBarPosHScore = 15;

			KStBarEnergyItemWidth = 5;
		}
		/*screen width 240*/
		else if (KScreenWidth == 240) {
			KStBarHeight = 24;
			/*Status bar*/
			KStBarPosXLine1 = 89;
			KStBarPosXLine2 = 119;
			KStBarPosXLine3 = 174;

			KStBarPosXIcoSnoopy = 6;
			KStBarPosYIcoSnoopy = 0;
			KStBarPosXIcoMask = 123;
			KStBarPosYIcoMask = 2;
			KStBarPosXIcoSpeed = 147;
			KStBarPosYIcoSpeed = 2;

			KStBarPosXLife = 35;
			KStBarPosYLife = 4;
			KStBarPosWLife = 19;
			KStBarPosHLife = 15;

			KStBarPosXEnergy = 58;
			KStBarPosYEnergy = 4;
			KStBarPosWEnergy = 25;
			KStBarPosHEnergy = 15;

			KStBarPosXPhoto = 96;
			KStBarPosYPhoto = 1;

			KStBarPosXScore = 178;
			KStBarPosYScore = 4;
			KStBarPosWScore = 59;
			KStBarPosHScore = 15;

			KStBarEnergyItemWidth = 5;
		}
		/*screen width 220*/
		else if (KScreenWidth == 220) {
			KStBarHeight = 16;
			/*Status bar*/
			KStBarPosXLine1 = 76;
			KStBarPosXLine2 = 102;
			KStBarPosXLine3 = 156;

			KStBarPosXIcoSnoopy = 8;
			KStBarPosYIcoSnoopy = 0;
			KStBarPosXIcoMask = 108;
			KStBarPosYIcoMask = 1;
			KStBarPosXIcoSpeed = 136;
			KStBarPosYIcoSpeed = 1;

			KStBarPosXLife = 29;
			KStBarPosYLife = 1;
			KStBarPosWLife = 18;
			KStBarPosHLife = 14;

			KStBarPosXEnergy = 49;
			KStBarPosYEnergy = 2;
			KStBarPosWEnergy = 19;
			KStBarPosHEnergy = 11;

			KStBarPosXPhoto = 83;
			KStBarPosYPhoto = 1;

			KStBarPosXScore = 165;
			KStBarPosYScore = 1;
			KStBarPosWScore = 48;
			KStBarPosHScore = 14;

			KStBarEnergyItemWidth = 4;
		}
		/*screen width 208*/
		else if (KScreenWidth == 208) {
			KStBarHeight = 16;
			/*Status bar*/
			KStBarPosXLine1 = 72;
			KStBarPosXLine2 = 96;
			KStBarPosXLine3 = 144;

			KStBarPosXIcoSnoopy = 2;
			KStBarPosYIcoSnoopy = 0;
			KStBarPosXIcoMask = 101;
			KStBarPosYIcoMask = 1;
			KStBarPosXIcoSpeed = 125;
			KStBarPosYIcoSpeed = 1;

			KStBarPosXLife = 23;
			KStBarPosYLife = 1;
			KStBarPosWLife = 18;
			KStBarPosHLife = 14;

			KStBarPosXEnergy = 44;
			KStBarPosYEnergy = 2;
			KStBarPosWEnergy = 19;
			KStBarPosHEnergy = 11;

			KStBarPosXPhoto = 78;
			KStBarPosYPhoto = 1;

			KStBarPosXScore = 153;
			KStBarPosYScore = 1;
			KStBarPosWScore = 48;
			KStBarPosHScore = 14;

			KStBarEnergyItemWidth = 4;
		}
		/*screen width 176*/
		else if (KScreenWidth == 176) {
			KStBarHeight = 16;
			/*Status bar*/
			KStBarPosXLine1 = 60;
			KStBarPosXLine2 = 79;
			KStBarPosXLine3 = 119;

			KStBarPosXIcoSnoopy = 0;
			KStBarPosYIcoSnoopy = 0;
			KStBarPosXIcoMask = 82;
			KStBarPosYIcoMask = 1;
			KStBarPosXIcoSpeed = 102;
			KStBarPosYIcoSpeed = 1;

			KStBarPosXLife = 19;
			KStBarPosYLife = 1;
			KStBarPosWLife = 18;
			KStBarPosHLife = 14;

			KStBarPosXEnergy = 38;
			KStBarPosYEnergy = 2;
			KStBarPosWEnergy = 19;
			KStBarPosHEnergy = 11;

			KStBarPosXPhoto = 63;
			KStBarPosYPhoto = 1;

			KStBarPosXScore = 122;
			KStBarPosYScore = 1;
			KStBarPosWScore = 54;
			KStBarPosHScore = 14;

			KStBarEnergyItemWidth = 4;
		}
		/*screen width 128*/
		else if (KScreenWidth == 128) {
			// This branch leaves the Snoopy icon fields unassigned, so they keep whatever values
			// they held before.
			KStBarHeight = 10;
			/*Status bar*/
			KStBarPosXLine1 = 29;
			KStBarPosXLine2 = 45;
			KStBarPosXLine3 = 80;

			KStBarPosXIcoMask = 48;
			KStBarPosYIcoMask = 0;
			KStBarPosXIcoSpeed = 64;
			KStBarPosYIcoSpeed = 0;

			KStBarPosXLife = 1;
			// A Y of -2 starts the life box 2 pixels above the bar origin. With height 11 it
			// covers rows -2 to 8, inside the 10 pixel bar height.
			KStBarPosYLife = -2;
			KStBarPosWLife = 13;
			KStBarPosHLife = 11;

			KStBarPosXEnergy = 15;
			KStBarPosYEnergy = 1;
			KStBarPosWEnergy = 12;
			KStBarPosHEnergy = 7;

			KStBarPosXPhoto = 31;
			KStBarPosYPhoto = 0;

			KStBarPosXScore = 84;
			KStBarPosYScore = -2;
			KStBarPosWScore = 41;
			KStBarPosHScore = 11;

			KStBarEnergyItemWidth = 2;
		}
	}
}
