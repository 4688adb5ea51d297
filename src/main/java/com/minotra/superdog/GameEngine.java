package com.minotra.superdog;

import android.util.Log;
import com.minotra.superdogfree.ESGAPI.BmpFont;
import com.minotra.superdogfree.ESGAPI.LayerManager;
import com.minotra.superdogfree.ESGAPI.Sprite;
import com.minotra.superdogfree.ESGAPI.TiledLayer1;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Holds level-select, message-window, status-bar and in-game state for the engine. The public
 * fields are iWorldId, iLevelId, iLevelMode, iEnemyTutorData, KStBarHeight, KVWWidth and KVWHeight,
 * the statics plState, vkImg, vkPosX, vkPosY, vkBtnW and vkBtnH, and five E-prefixed constants.
 * The K-prefixed instance fields are not final, so any code in this class can reassign them.
 */
public class GameEngine extends MyEngine
{
	//MP stands for Moving Platforms
	private static final int KCurMPDataSize			= 4;
	private static final int ECurMPDataId			= 0;
	private static final int ECurMPDataPosA			= 1;
	private static final int ECurMPDataPosB1		= 2;
	private static final int ECurMPDataPosB2		= 3;
	private static final int EMPDataPosA			= 0;
	private static final int EMPDataPosB1			= 1;
	private static final int EMPDataPosB2			= 2;
	private static final int EMPDataFlags			= 3;
	private static final int EMPDataDelayCnt		= 4;
	private static final int EMPDataCurPosB			= 5;
	private static final int EMPDataPrevPosB		= 6; 
	private static final int EMPDataRedrawId		= 7;
	
	private static final int KFallPlatMaxFallSpeed			= 16;
	/**
	 * A marker far above KFallPlatDataActiveLen (25) and KFallPlatDataDeactive (5), so it cannot
	 * be mistaken for either value.
	 */
	private static final int KFallPlatDataNotActive			= 999;
	private static final int KFallPlatDataActiveLen			= 25;
	private static final int KFallPlatDataDeactive			= 5;
	private static final int KFallPlatFrameCnt				= 3;
	
	private static final int EActSwitchDataTimeout			= 0;
	private static final int EActSwitchDataId				= 1;
	/**
	 * Covers EActSwitchDataTimeout and EActSwitchDataId, indices 0 and 1.
	 */
	private static final int KActSwitchDataSize				= 2;
	
	//SP stands for Static Platforms
	private static final int ESPDataPosX					= 0;
	private static final int ESPDataPosY					= 1;
	private static final int ESPDataFlags					= 2;
	private static final int ESPDataLoopOffset				= 3;
	private static final int ESPDataMapId					= 4;
	
	//checkpoint data
	private static final int ECPDataPosX					= 0;
	private static final int ECPDataPosY					= 1;
	private static final int ECPDataIsVisible				= 2;
	private static final int KCPDataSize					= 3;
	
	private static final int EFPDataPosX					= 0;
	private static final int EFPDataPosY					= 1;
	private static final int EFPDataData					= 2;
	private static final int KFPDataSize					= 3;
	
	private static final int EDecWDataStaticCnt				= 0;
	private static final int EDecWDataCollisionCnt			= 1;
	private static final int EDecWDataFlyCnt				= 2;
	
	//StatDec contains static decorations
	private static final int EDecSpDataPosX					= 0;
	private static final int EDecSpDataPosY					= 1;
	private static final int EDecSpDataType					= 2;
	private static final int EDecSpDataData					= 3;
	private static final int KDecSpDataSize					= 4;
	private static final int KDecSpLayerCnt					= 2;
	private static final int KColDecSpLayerId				= 0;
	
	private static final int EFlyDecSpDataPosX				= 0;
	private static final int EFlyDecSpDataSpeedX			= 1;
	private static final int EFlyDecSpDataPosY				= 2;
	private static final int EFlyDecSpDataSpeedY			= 3;
	private static final int EFlyDecSpDataType				= 4;
	
	//animated tile data
	private static final int EAnimTlDataCDataId				= 0;
	private static final int EAnimTlDataSeqPos				= 1;
	private static final int EAnimTlDataAnimTimer			= 2;
	private static final int KAnimTlDataSize				= 3;
	//animated tile control data
	private static final int ECAnimTlDataSeqLen				= 0;
	private static final int ECAnimTlDataAnimSpeed			= 1;
	private static final int ECAnimTlDataAnimSeq			= 2;
	//tile set data
	private static final int ETlSetDataAnimTlCnt			= 0;
	private static final int ETlSetDataAnimTlId				= 1;
	
	//cell files
	private static final int KCellFileWall1					= 1;
	private static final int KCellFileWall2					= 2;
	private static final int KCellFileSplayRU				= 3;
	private static final int KCellFileSplayLU				= 4;
	private static final int KCellFileWater					= 5;
	private static final int KCellFileIce					= 6;
	//cell flags
	private static final int KCellFlgWall1					= 0x0001;
	private static final int KCellFlgWall2					= 0x0002;
	/**
	 * Union of KCellFlgWall1 and KCellFlgWall2 (0x1 | 0x2), so a masked test is true for either
	 * wall type.
	 */
	private static final int KCellFlgWall					= 0x0003;
	private static final int KCellFlgSplayRU				= 0x0004;
	private static final int KCellFlgSplayLU				= 0x0008;
	/**
	 * Union of the two splay bits (0x4 | 0x8).
	 */
	private static final int KCellFlgSplay					= 0x000C;
	private static final int KCellFlgHRope					= 0x0010;
	private static final int KCellFlgVRope					= 0x0020;
	private static final int KCellFlgVMovPlat				= 0x0040;
	private static final int KCellFlgHMovPlat				= 0x0080;
	private static final int KCellFlgWaterPlat				= 0x0100;
	private static final int KCellFlgBonus					= 0x0200;
	private static final int KCellFlgWater					= 0x0400;
	private static final int KCellFlgCheckPoint				= 0x0800;
	private static final int KCellFlgDeathObstacle			= 0x1000;
	private static final int KCellFlgSwitch					= 0x2000;
	/**
	 * Not a single bit: 0x4001 is 0x4000 plus the KCellFlgWall1 bit, so a cell with this value
	 * also passes a (flags & KCellFlgWall) test. Telling it apart needs (flags &
	 * KCellFlgFallingPlat) == KCellFlgFallingPlat.
	 */
	private static final int KCellFlgFallingPlat			= 0x4001;
	
	//Switch data structure
	private static final int ESwitchDataPosX				= 0;
	private static final int ESwitchDataPosY				= 1;
	private static final int ESwitchDataState				= 2;
	private static final int ESwitchDataObject				= 3;
	/**
	 * Declared out of order: group sits at index 5, after timeout at 4, so a switch record spans
	 * indices 0..5.
	 */
	private static final int ESwitchDataGroup				= 5;
	private static final int ESwitchDataTimeout				= 4;
	
	//switch object type
	private static final int ESwitchObjTypeHMovPlat			= 0;
	private static final int ESwitchObjTypeVMovPlat			= 1;
	private static final int ESwitchObjTypeDoor				= 2;
	private static final int ESwitchObjTypeSlidePlat		= 3;
	private static final int ESwitchObjTypeGroupOfSlidePlat	= 4;
	private static final int ESwitchObjTypeSwImg			= 5;
	
	//switch state 
	private static final int ESwitchStateOff				= 0;
	private static final int ESwitchStateOn					= 1;
	private static final int ESwitchStateTurningOff			= 2;
	private static final int ESwitchStateTurningOn			= 3;
	
	//Door data structure
	private static final int EDoorDataPosX					= 0;
	private static final int EDoorDataPosY					= 1;
	private static final int EDoorDataCurHeight				= 2;
	private static final int EDoorDataFlags					= 3;
	/**
	 * Counts five slots, indices 0..4, including EDoorDataRedrawId declared on the next line.
	 */
	private static final int KDoorDataSize					= 5;
	private static final int EDoorDataRedrawId				= 4;
	private static final int KDoorMoveSpeed					= 4;
	/**
	 * The travel range is 58 - 16 = 42, which is not a multiple of the speed 4. Ten steps up from
	 * 16 reach 56, and an eleventh would reach 60, past the maximum.
	 */
	private static final int KDoorMinHeight					= 16;
	private static final int KDoorMaxHeight					= 58;
	//door flags
	private static final int KDoorFlgOpen					= 0x01;
	private static final int KDoorFlgClosing				= 0x02;
	private static final int KDoorFlgOpening				= 0x04;	
	/**
	 * A three-bit field (0x10 | 0x20 | 0x40) that overlaps none of the other door flags; all door
	 * flags fit in one byte.
	 */
	private static final int KDoorFlgShowTimeIcon			= 0x70;
	private static final int KDoorFlgSavedWithCurHeight		= 0x80;	//door encodes cur height

	private static final int KDoorMaxActCnt					= 4;
	
	//HRope data
	private static final int EHRopeDataPosY					= 0;
	private static final int EHRopeDataPosLX				= 1;
	private static final int EHRopeDataPosRX				= 2;
	private static final int EHRopeDataRedrawId				= 3;
	
	//VRope data
	private static final int EVRopeDataPosX					= 0;
	private static final int EVRopeDataPosTY				= 1;
	private static final int EVRopeDataPosBY				= 2;
	private static final int EVRopeDataRedrawId				= 3;
	
	//story tutor data
	private static final int EStTutorDataId					= 0;
	private static final int EStTutorDataPosX				= 1;
	private static final int EStTutorDataPosY				= 2;
	private static final int EStTutorDataRedrawId			= 3;
	//format: id|posX|posY|redrawId
	
	//enemy tutor data
	public static final int EEnTutorDataId					= 0;
	public static final int EEnTutorDataOffsetX				= 1;
	public static final int EEnTutorDataOffsetY				= 2;
	private static final int KEnTutorDataSize				= 3;
	//format: mapId|offsetX|offsetY
	
	//SwImgDataPosX
	private static final int ESwImgDataPosX					= 0;
	private static final int ESwImgDataPosY					= 1;
	private static final int ESwImgDataState				= 3;
	private static final int ESwImgDataRedrawId				= 4;
	
	//bonus image data
	private static final int EBnsDataPosX					= 0;
	private static final int EBnsDataPosY					= 1;
	private static final int EBnsDataType					= 2;
	private static final int KBnsDataSize					= 3;
	
	//number effect data structure
	private static final int ENumFxDataTimer				= 0;
	private static final int ENumFxDataPosX					= 1;
	private static final int ENumFxDataPosY					= 2;
	private static final int ENumFxDataFntId				= 3;
	
	//Bonus animation effect data structure
	private static final int EBnsFxDataPosX					= 0;
	private static final int EBnsFxDataPosY					= 1;
	private static final int EBnsFxDataCtrlSeqPos			= 2;
	private static final int EBnsFxDataCtrlSeqTimer			= 3;
	private static final int KBnsFxDataSize					= 4;
	//Bonus animation effect control seq data structure
	private static final int EBnsFxCSDataOffsetX			= 0;
	private static final int EBnsFxCSDataOffsetY			= 1;
	private static final int EBnsFxCSDataDelay				= 2;
	private static final int KBnsFxCSDataSize				= 3;
	//Bonus animation effect image data structure
	private static final int EBnsFxIDataPosX				= 0;
	private static final int EBnsFxIDataPosY				= 1;
	private static final int EBnsFxIDataAnimTimer			= 2;
	private static final int KBnsFxIDataSize				= 3;
	//block bonus data structure
	private static final int EBBnsDataPosX					= 0;
	private static final int EBBnsDataPosY					= 1;
	private static final int EBBnsDataFlags					= 2;
	private static final int KBBnsDataSize					= 3;
	//block bonus flags
	private static final int KBBnsFlgDoesExist				= 0x100;
	private static final int KBBnsFlgIsVisible				= 0x200;
	//block bonus properties
	private static final int KBBnsWidth						= 51;
	private static final int KBBnsHeight					= 42;
	private static final int KBBnsMaxMoveSpeed				= 24;
	private static final int KBBnsValue						= 1000;
	
	//bonus description data
	private static final int EBnsRestIdMask					= 0;
	private static final int EBnsRestIdSpeed				= 1;
	private static final int KBnsRestIdCnt					= 2;
	
	//player restore data
	private static final int EPlM0StateStandStill				= 0;
	private static final int EPlM0StateIdleA					= 2;
	private static final int EPlM0StateIdleB					= 3;
	private static final int EPlM0StateIdleC					= 4;
	public static final int  EPlM0StateDoubleJump				= 10;
	private static final int EPlM0StateDrown					= 11;
	private static final int EPlM0StateSitting					= 15 ;
	private static final int EPlM0StateFallAttack				= 14;

	private static final int EPlM0StateRoll						= 6;
	public static final int EPlM0StateJump						= 9;
	private static final int EPlM0StateDeath					= 16;
	private static final int EPlM0StateHClimb					= 8;
	private static final int EPlM0StateKarateSpin1				= 12;
	private static final int EPlM0StateKarateSpin2				= 13;
	private static final int EPlM0StateRun						= 1;
	private static final int EPlM0StateVClimb					= 7;
	private static final int EPlM0StateWobble					= 5;
	private static final int EPlM0StateExitLevel				= 17;
	
	/**
	 * Mode-1 states are numbered 0..6 independently of the mode-0 states, so the same number means
	 * different states in the two modes.
	 */
	private static final int EPlM1StateRideHorizontal1			= 0; // ride horizontal forward 
	private static final int EPlM1StateRideCrosswaysUp			= 1; // ride the crossways uphill 
	private static final int EPlM1StateRideCrosswaysDown		= 2; // ride the down hill forward
	private static final int EPlM1StateJumpHorizontal			= 3; // jumping or falling forward 
	private static final int EPlM1StateJumpCrosswaysUp			= 4; // jumping or falling up rises off the slope has motion 
	private static final int EPlM1StateJumpCrosswaysDown		= 5; // Down jumping or falling on the slope has motion 
	private static final int EPlM1StateRideHorizontal2			= 6; // ride horizontal backward 

	//player frame set ids
	private static final int EFrSetIdPlM0StandStill				= 0;
	private static final int EFrSetIdPlM0Run					= 1;
	private static final int EFrSetIdPlM0DoubleJump				= 2;
	private static final int EFrSetIdPlM0VClimb					= 3;
	private static final int EFrSetIdPlM0HClimb					= 4;
	private static final int EFrSetIdPlM0Wobble					= 5;
	private static final int EFrSetIdPlM0Drown					= 6;
	private static final int EFrSetIdPlM0KarateSpin				= 7;
	private static final int EFrSetIdPlM0FallAttack				= 8;
	private static final int EFrSetIdPlM0Sitting				= 9;
	private static final int EFrSetIdPlM0IdleA					= 10;
	private static final int EFrSetIdPlM0IdleB					= 11;
	private static final int EFrSetIdPlM0IdleC					= 12;
	
	private static final int EFrSetIdPlM1Horizontal1			= 0;
	private static final int EFrSetIdPlM1CrosswaysDown			= 1;
	private static final int EFrSetIdPlM1Horizontal2			= 2;
	private static final int EFrSetIdPlM1CrosswaysUp			= 3;
	
	//frame set description
	private static final int EFrSetDscFrameW					= 0;
	private static final int EFrSetDscFrameH					= 1;
	private static final int EFrSetDscRefPixX					= 2;
	private static final int EFrSetDscRefPixY					= 3;
	private static final int EFrSetDscColRcTlX					= 4;
	private static final int EFrSetDscColRcTlY					= 5;
	private static final int EFrSetDscColRcBrX					= 6;
	private static final int EFrSetDscColRcBrY					= 7;

	
	private static final int EPlStDataFrSetId					= 0;
	private static final int EPlStDataAnimDelay					= 1;
	private static final int EPlStDataHMoveSpeed				= 2;
	private static final int EPlStDataFlags						= 3;
	//stand data flags
	private static final int EPlStTypeStand						= 0x00;
	private static final int EPlStTypeFall						= 0x01;
	private static final int EPlStTypeWobble					= 0x02;
	private static final int EPlStTypeDrown						= 0x03;
	private static final int EPlStTypeClimb						= 0x04;
	
	private static final int EPlFxDataFrSetId					= 0;
	private static final int EPlFxDataPosX						= 1;
	private static final int EPlFxDataPosY						= 2;
	private static final int EPlFxDataFrId						= 3;
	private static final int EPlFxDataNextFrDelay				= 4;
	
	private static final int EPlFxJump						= 0;
	private static final int EPlFxAttackHit					= 1;
	private static final int EPlFxSpeed						= 2;
	private static final int EPlFxTransformation				= 3;
	
	
	private static final int EPlFxFrSetDataAnimSpeed			= 0;
	private static final int EPlFxFrSetDataFrWidth				= 1;
	private static final int EPlFxFrSetDataFrHeight				= 2;
	private static final int EPlFxFrSetDataFrCnt				= 3;
	
	private static final int KBnsFxFrameWidth						= 17;
	private static final int KBnsFxFrameHeight						= 22;
	private static final int KBnsFxFrameCnt							= 3;
	private static final int KBnsFxAnimSpeed						= 5;
	
	/**
	 * Single bits, so a diagonal direction is the OR of two; for example, left and up give 0x05.
	 */
	private static final int EPlMoveDirLeft						= 0x01;
	private static final int EPlMoveDirRight					= 0x02;
	private static final int EPlMoveDirUp						= 0x04;
	private static final int EPlMoveDirDown						= 0x08;
	
	//PL0 player data structure
	private static final int EPlDataState						= 0;
	private static final int EPlDataMoveDir						= 1;
	private static final int EPlDataRotation					= 2;
	private static final int EPlDataColRcTlX					= 3;
	private static final int EPlDataColRcTlY					= 4;
	private static final int EPlDataColRcBrX					= 5;
	private static final int EPlDataColRcBrY					= 6;
	private static final int EPlDataCheckPoint1					= 7;
	private static final int EPlDataCheckPoint2					= 8;
	private static final int EPlDataInvulnerableCnt				= 9;
	private static final int EPlDataEnemyColDetDelay			= 10;
	private static final int EPlDataAnimDelay					= 11;
	private static final int EPlDataRemYawnCnt					= 12;
	private static final int EPlDataCurSpeed					= 13;
	private static final int EPlDataReqSpeed					= 14;	//player request Speed
	private static final int EPlDataSetSpeedDelay				= 15;
	
	//player mask frame sequence data
	private static final int EPlFrSetMaskDataId					= 0;
	private static final int EPlFrSetMaskDataPosX				= 1;
	private static final int EPlFrSetMaskDataPosY				= 2;

	
	//player data structure
	private static final int ESaveOffPlState						= 0;
	private static final int ESaveOffPlMoveDir						= 1;
	private static final int ESaveOffPlCheckPoint1					= 2;
	private static final int ESaveOffPlCheckPoint2					= 3;
	private static final int ESaveOffPlInvulnerableCnt				= 4;
	private static final int ESaveOffPlEnemyColDetDelay				= 5;
	private static final int ESaveOffPlCurSpeed						= 6;
	private static final int ESaveOffPlReqSpeed						= 7;	//player request Speed
	private static final int ESaveOffPlSetSpeedDelay				= 8;
	private static final int ESaveOffPlFlags						= 9;
	private static final int ESaveOffPlPosX							= 13;
	private static final int ESaveOffPlPosY							= 15;
	private static final int ESaveOffPlScore						= 21;
	private static final int ESaveOffPlEnergy						= 25;	
	private static final int ESaveOffPlLifeCnt						= 26;
	private static final int ESaveOffPlScoreMultiVal				= 27;
	private static final int ESaveOffPlTimer						= 28;
	//bonus restore data
	private static final int ESaveOffPlBnsMaskTimer					= 30;
	private static final int ESaveOffPlBnsSpeedTimer				= 32;
	
	//player
	private static final int ESaveOffPlIsVisible					= 34;
	private static final int ESaveOffPlCurVRopeId					= 35;
	private static final int ESaveOffPlCurHRopeId					= 36;
	
	//Player control sequence
	private static final int ESaveOffPlCtrlSeqId					= 17;
	private static final int ESaveOffPlCtrlSeqPos					= 18;
	private static final int ESaveOffPlCtrlSeqCnt					= 19;
	private static final int ESaveOffPlCurJumpLen					= 20;
	
	
	private static final int EWPDataPosX						= 0; 
	private static final int EWPDataPosY						= 1;
	
	
	//VW current position
	private static final int ESaveOffBasicVWCurPosX					= 7;		//VW stands for virtual world
	private static final int ESaveOffBasicVWCurPosY					= 9;
	//VW requested position
	private static final int ESaveOffBasicVWReqPosX					= 11;
	private static final int ESaveOffBasicVWReqPosY					= 13;		
	//VW offset
	private static final int ESaveOffBasicVWOffsetY					= 15;
	//ACT stands for level acts (e.g. door, etc.)
	//checkpoint
	private static final int ESaveOffBasicActCPPosX					= 17;
	private static final int ESaveOffBasicActCPPosY					= 19;
	private static final int KActCheckPointOffsetX					= 8;
	
	//level restore data
	private static final int ESaveOffBasicLevelId					= 0;
	private static final int ESaveOffBasicState						= 1;
	
	//background request
	private static final int EBckReqInitLvlSelect					= 0;
	private static final int EBckReqInitLevel						= 1;
	
	
	private static final int EIcoTime								= 0;
	private static final int EIcoEnemies							= 1;
	private static final int EIcoBigBonus							= 2;
	private static final int EIcoTask								= 3;
	
	/**
	 * Bonus type ids run 0..12, thirteen in all: group 1 is 0..5, group 2 is 6..9 and group 3 is
	 * 10..12. The four typed bonuses below, 6 to 9, all lie in group 2.
	 */
	private static final int KBonusTypeCnt							= 13;
	private static final int KBonusType1MaxId						= 5;
	private static final int KBonusType2MaxId						= 9;
	private static final int KBonusType3MaxId						= 12;
	/**
	 * Image ids 13 and 14 come right after the last bonus type id, 12, so they cannot clash with a
	 * bonus type.
	 */
	private static final int KBonusBigBnsImgId						= 13;
	private static final int KBonusFotoImgId						= 14;
	private static final int EBonusTypeEnergy						= 6;
	private static final int EBonusTypeLife							= 7;
	private static final int EBonusTypeMask							= 8;
	private static final int EBonusTypeSpeed						= 9;
	
	private static final int EInfoBufTimeout						= 0;
	private static final int EInfoBufTaskProgress					= 1;
	
	
	//Level task types
	private static final int ELvlTaskGoToExit						= 0;
	private static final int ELvlTaskColBonus						= 1;
	private static final int ELvlTaskKillEnemy						= 2;
	private static final int ELvlTaskTurnOnSwitches					= 3;
	
	//Task general
	private static final int ETaskTypeDataParCnt					= 0;
	private static final int ETaskTypeDataFileParCnt				= 1;
	private static final int ETaskTypeDataSaveByteCnt				= 2;
	
	//Task turn on switches data
	private static final int ETask3DataIcoRAWFileId					= 1;
	private static final int ETask3DataIcoRAWGfxId					= 2;
	private static final int ETask3DataSwitchCnt					= 4;
	private static final int ETask3DataSwitchOnCnt					= 5;
	private static final int ETask3DataSwitchOnMask					= 6;
	private static final int ETask3DataEndLevel						= 3;
	private static final int ETask3DataSwitchGroupId				= 0;
	
	//Task kill enemy data
	private static final int ETask2DataIcoRAWFileId					= 2;
	private static final int ETask2DataIcoRAWGfxId					= 3;
	private static final int ETask2DataEnemyCnt						= 1;
	private static final int ETask2DataEnemyKillCnt					= 4;
	private static final int ETask2DataEnemyId						= 0;
	
	//Task collect bonus data
	private static final int ETask1DataBonusCnt						= 1;
	private static final int ETask1DataBonusColCnt					= 2;			
	private static final int ETask1DataBonusId						= 0;
	
	
	//Level task state
	private static final int ESaveOffLvlTaskState					= 0;
	private static final int ESaveOffLvlTaskData					= 1;
	
	
	//level selection image data and entry data
	private static final int ELvlSelImgBackground					= 0;
	private static final int ELvlSelImgSnoopy						= 1;
	private static final int ELvlSelImgArrow						= 2;
	private static final int ELvlSelImgLock							= 3;
	private static final int ELvlSelImgPoint						= 4;	
	private static final int ELvlSelImgFlyDeco						= 5;
	
	//Level results data
	private static final int ELvlResScoreBonus						= 0;
	private static final int ELvlResScoreEnemy						= 1;
	private static final int ELvlResScoreBigBonus					= 2;
	
	
	private static final int ELvlResScrDataListId					= 0;
	private static final int ELvlResScrDataListPos					= 1;
	private static final int ELvlResScrDataListScore				= 2;
	private static final int ELvlResScrDataScore					= 3;
	
	
	//tutor image data
	private static final int ETutorImgDataFileId					= 0;
	private static final int ETutorImgDataFlip						= 1;
	//Tutor Collision Data
	private static final int ETutorCDataOffsetX						= 0;
	private static final int ETutorCDataOffsetY						= 1;
	private static final int ETutorCDataImgId						= 2;
	private static final int ETutorCDataKey							= 3;
	private static final int ETutorCDataFlags						= 4;
	//Tutor Collision Data Keys
	private static final int KCtrlKeyDownLeft						= (1 << 16);
	private static final int KCtrlKeyDownRight						= (1 << 17);
	
	//saved data structure
	
	private static final int ESaveOffDoorState						= 0;
	private static final int ESaveOffDoorCurHeight					= 1;
	
	
	private static final int ESaveOffMPlatCurId						= 0;
	
	//Switch saved values
	private static final int ESaveOffSwitchCurId					= 0;
	/**
	 * The switch timeout takes two positions, 1 and 2, so the action id follows at 3.
	 */
	private static final int ESaveOffSwitchActTimeout				= 1;
	private static final int ESaveOffSwitchActId					= 3;
	private static final int ESaveOffSwitchState					= 4;
	
	private static final int ESaveOffPauseTmr						= 5;
	
	//platform item data structure
	private static final int ESaveOffMPlatItemFlags				= 0;
	/**
	 * Data and DelayCnt share offset 1, while CurPos and PrevPos take two positions each, at 2..3
	 * and 4..5.
	 */
	private static final int ESaveOffMPlatItemData				= 1;
	private static final int ESaveOffMPlatItemDelayCnt			= 1;
	private static final int ESaveOffMPlatItemCurPos			= 2;
	private static final int ESaveOffMPlatItemPrevPos			= 4;
	
	//static platform item data structure
	private static final int ESaveOffSPlatItemFlags				= 0;
	private static final int ESaveOffSPlatItemLoopOffset		= 1;
	private static final int ESaveOffSPlatItemData				= 2;
	/**
	 * Shares offset 0 with ESaveOffSPlatItemFlags.
	 */
	private static final int ESaveOffSPlatLoopPos				= 0;
	
	//Bonus saved values
	private static final int ESaveOffBnsRestData					= 0;
	/**
	 * Shares offset 0 with ESaveOffBnsRestData; the position takes two slots (0..1) before the
	 * speed at 2.
	 */
	private static final int ESaveOffBBnsCurPosY					= 0;
	private static final int ESaveOffBBnsCurSpeed					= 2;
	private static final int ESaveOffBBnsFlags						= 3;
	private static final int ESaveOffBnsData						= 4;
	
	//level selection menu last access entry
	private static final int ESaveOffLvlResTime						= 3;
	private static final int ESaveOffLvlResPos0						= 0;	
	private static final int ESaveOffLvlResPos1						= 1;
	private static final int ESaveOffLvlResPos2						= 2;
	private static final int ESaveOffLvlResScore					= 7;

	
	//Dialogs
	private static final int KDlgCnt						= 3;
	/**
	 * A 24-bit 0xRRGGBB value with no alpha byte.
	 */
	private static final int KDlgWinBckColor				= 0xFFFDE5;
	//Dialog data
	private static final int EDlgDataTextId					= 0;
	private static final int EDlgDataImgId					= 1;
	private static final int KDlgDataSize					= 2;
	
	
	//Dialog ids 
	private static final int EDlgBriefing					= 0;
	private static final int EDlgTaskCompleted				= 1;
	private static final int EDlgCantExit					= 2;
	
	
    /**
     * Column 4 is -1 in rows 0 and 2; it is the only negative value, so code reading that column
     * must handle it.
     */
    private final static byte KWorldGfxId[][] = {
        {0, 2, 4, 8, -1, 12, 16},
        {0, 2, 4, 8, 18, 12, 16},
        {0, 2, 4, 8, -1, 12, 16},
    };

    private final static byte KWorldTileSetId[][] = {
        {0, 1},
        {2, 3},
        {4, 5},
    };

    /*Data - Status Bar*/
    /**
     * The rows tile an 18 by 21 area with no gaps: two columns 9 wide at x 0 and 9, and two rows
     * at y 0 (10 high) and y 10 (11 high).
     */
    private final static byte KStBarPhotoPartRc[][] =
    {
        {0, 0, 9, 10},
        {9, 0, 9, 10},
        {0,10, 9, 11},
        {9,10, 9, 11}
    };

    private final static byte KTlSetData[][] =
    {
        {0, -1},
        {0, -1},
        {20, 0},
        {0, -1},
        {0, -1},
        {0, -1},
    };

	//Constants
    /**
     * Each row holds two leading bytes and then four values; the first byte, 4, equals that count.
     */
    private final static byte KAnimTlData[][] =
    {
        {0x04, 0x03, 33, 34, 35, 34},
        {0x04, 0x03, 97, 98, 99, 100},
        {0x04, 0x03, 1, 2, 3, 4},
        {0x04, 0x03, 101, 102, 103, 104},
        {0x04, 0x03, 105, 106, 107, 106},
        {0x04, 0x03, 13, 14, 15, 14},
        {0x04, 0x03, 108, 109, 110, 109},
        {0x04, 0x03, 57, 58, 59, 58},
        {0x04, 0x03, 49, 50, 51, 50},
        {0x04, 0x03, 60, 61, 62, 61},
        {0x04, 0x03, 44, 45, 46, 45},
        {0x04, 0x03, 41, 42, 43, 42},
        {0x04, 0x03, 28, 29, 30, 29},
        {0x04, 0x03, 36, 37, 38, 37},
        {0x04, 0x03, 52, 53, 54, 53},
        {0x04, 0x03, 25, 26, 27, 26},
        {0x04, 0x03, 17, 18, 19, 18},
        {0x04, 0x03, 20, 21, 22, 21},
        {0x04, 0x03, 5, 6, 7, 8},
        {0x04, 0x03, 9, 10, 11, 12},
    };

    private final static byte KLevelFile[][] = {
        {0, 0},
        {0, 1},
        {0, 2},
        {1, 0},
        {1, 1},
        {1, 2},
        {2, 0},
        {2, 1},
        {3, 0},
        {4, 0},
        {4, 1},
        {5, 0},
        {5, 1},
        {6, 0},
        {6, 1},
    };

    /**
     * Not final, so the table can be changed at run time. The leading zeros make these octal
     * literals; every value is below 8, so each equals its decimal value, and writing 08 would not
     * compile.
     */
    private static byte[][] KTaskTypeParCnt = new byte[][] {
        {0, 00, 00},
        {3, 02, 01},
        {5, 04, 01},
        {7, 04, 03},
    };

    /**
     * Sixteen x,y pairs stored flat, so point i is at indexes 2*i and 2*i+1.
     */
    private final static byte[] KPlStarPosList = {
        0,6,  3,9,
        6,10, 10,11,
        13,11, 16,11,
        19,10, 22,9,
        25,6, 22,2,
        19,1, 15,0,
        12,0, 9,0,
        6,1, 3,2
    };

    private final static byte KFrSetPlM0Dsc[][] =
    {
        {36,45,15,27,-11,-24, 14, 16},
        {35,47,15,27,-13,-24, 14, 16},
        {28,28,14,11,-13, -11, 12, 15},
        {26, 50, 19, 27, -18, -26, 3, 22},
        {29, 49, 19, 27, -16, -24, 7, 19},
        {38, 38,19,21,-13,-19, 16, 15},
        {35,36,17,16,0,0, 0, 0},
        {36,41,18,28,-20,-26, 19, 12},
        {29,44,12,30,-12,-19,14,13},
        {31,38,13,19,-10,-17,11,17},
        {30,44,15,26,-14,-23,9,16},
        {31,38,16,20,-15,-18,11,16},
        {44,27,29,4,-27, 2, 13, 17}
    };

    private final static byte KFrSetPlM1Dsc[][][] = {
        {
            {45,54,23,33,-18,-29, 16, 20},
            {56,53,14,21,0,-19, 39, 20},
            {51,40,23,19,-18,-18, 21, 20},
            {53,56,41,21,-39,-19, 0, 20}
        },
        {
            {49,49,25,31,-13,-29, 16, 14},
            {44,56,20,34,-10,-32, 19, 20},
            {48,40,25,22,-7,-20, 17, 14}
        },
        {
            {45,48,22,30,-16,-28, 16, 16},
            {48,55,14,26, -1,-20, 27, 16},
            {50,37,22,19,-9,-16, 22, 16},
            {55,48,42,17,-36,-11, 0, 17}
        }
    };

    /**
     * Each row's length here matches the length of the same row in KPlM0StateAnimSeq (2, 6, 4, 4,
     * 4, 4, 2, 4, 2, 1, 2, 1, 1), so keep the two tables in step.
     */
    private final static byte[][][] KPlFrSetMaskData = {
        {{0,8,6},{0,9,7}},
        {{0,8,7},{0,8,7},{0,8,8},{0,8,8},{0,8,6},{0,8,8}},
        {{12,13,1},{13,15,13},{14,4,15},{15,1,3}},
        {{6,1,4},{6,2,4},{6,2,5},{6,2,4}},
        {{2,3,5},{2,3,6},{2,3,5},{2,3,6}},
        {{1,22,4},{1,22,3},{1,22,4},{1,23,5}},
        {{2,9,5},{2,9,13}},
        {{11,10,6},{8,10,6},{9,10,6},{10,10,6}},
        {{5,11,12},{5,11,12}},
        {{4,6,5}},
        {{7,2,4},{7,2,4}},
        {{2,3,5}},
        {{3,4,12}},
    };

    //sekvence skoka: parovi vrednosti, dodeljuju se u drugom delu klase
    private final static byte KPlM0JumpCtrlSeq[][] = {
        {6,7,1,6,1,4,1,3},
        {4,7,1,6,1,4,1,3},
        {3,7,1,6,1,4,1,3}
    };
    /**
     * The two rows differ in length (8 and 6), unlike the fixed-length rows above.
     */
    private final static byte KPlM1JumpCtrlSeq[][] = {
        {4,7,2,6,1,5,1,3},
        {1,6,1,4,1,3},
    };

    private final static byte[][] KPlFxFrSetData = {
        {2,0,0,4},
        {2,31,29,3},
        {2,27,26,5},
        {1,37,50,4}
    };

    /* collision result type (0..3) to player state conversion */
    private final static byte KPlConvStType2State[] = {0,9,5,0xb};

    /* player state table, column 3 (bits 0-2) holds the collision result type of the state */
    private final static byte[][] KPlM0StateData = {
        {0,5,5,8},
        {1,2,5,8},
        {10,3,5,8},
        {11,5,5,24},
        {12,0,5,8},
        {5,2,5,10},
        {2,2,5,8},
        {3,3,0,4},
        {4,3,3,4},
        {1,2,5,1},
        {2,2,5,1},
        {6,4,0,19},
        {7,2,0,24},
        {7,2,5,17},
        {8,2,0,1},
        {9,12,0,24},
        {9,50,0,24},
        {1,2,0,8},
    };

    private final static byte[][] KPlM1StateData =
    {
        {0,1,0,16},
        {3,1,0,40},
        {1,1,0,64},
        {0,1,0,17},
        {3,1,0,33},
        {1,1,0,65},
        {2,1,0,24},
    };

    private final static byte KPlM1StateDefMoveSpeed[][] = {
            {4,2,5,4,4,4,4},
            {3,0,4,3,0,3,3},
            {4,2,5,4,4,4,4},
        };

    /**
     * Rows have different lengths, so read each row's own length rather than assuming one.
     */
    private final static int KPlM0StateAnimSeq[][] = {
        {0,1},
        {0,1,2,3,4,5},
        {0,1,2,3},
        {0,1,2,3},
        {0,1,2,3},
        {0,1,2,3},
        {0,1},
        {0,1,2,3},
        {0,1},
        {0},
        {0,1},
        {0},
        {0},
    };

    /** variant, seqId, fr subseq **/
    private final static int KPlM1StateAnimSeq[][][] = {
    {
        {0,1,2,3},
        {0,1,2,3},
        {0,1,2,3},
        {0,1,2,3},
        {0,1,2,3},
        {0,1,2,3},
        {0}
    },
    {
        {0,1,2,3},
        null,
        {0,1},
        {4},
        null,
        {2},
        {0}
    },
    {
        {0,1},
        {0,1},
        {0,1},
        {0,1},
        {0,1},
        {0,1},
        {0}
    }
    };

    /* collision check points per world and animation state */
    private final static byte[][][][] KPlRide2FallPos = {
    {
        {{-16,0}, {14,0}, {-8,0}, {6,0}},
        {{-12,-12}, {9,9}},
        {{-16,0}, {14,0}, {-8,0}, {6,0}},
        {{-12,12}, {9,-9}}
    },
    {
        {{-11,0},{10,0}},
        {{-11,-11},{16,6}},
        {{-11,0},{10,0}}
    },
    {
        {{-15,0},{15,0},{-6,0},{6,0}},
        {{-10,-9},{7,8}},
        {{-15,1},{15,1},{-6,1},{6,1}},
        {{-9,10},{8,-7}}
    }};

    private final static byte KWorldMiniGame[] = {
            0,
            -1,
            1,
    };

	// Tutorial image load data (indexed by tutorial image id)
    private final static byte[][] KTutorImgData = new byte[][] {
        {16, 5},
        {16, 4},
        {16, 0},
        {18, 0},
        {22, 0},
        {20, 0},
        {16, 2},
        {16, 2},
        {24, 0},
    };

	//[X, Y, imgID, addKeyOffset, flags] for flags & 3 - horizontal offset, & 12 - vertical offset
    /**
     * The third value of each entry runs 0 to 8, the row range of the nine-row KTutorImgData. Row
     * 08 holds two entries, and row 10 has a negative fourth value.
     */
    private final static byte[][][] KTutorCData =
    {
    /* 00 */    {{0,0,0,4,1}},
    /* 01 */    {{0,0,1,6,2}},
    /* 02 */    {{0,0,2,2,4}},
    /* 03 */    {{0,0,3,3,6}},
    /* 04 */    {{0,0,4,9,10}},
    /* 05 */    {{0,0,5,8,8}},
    /* 06 */    {{0,0,7,8,8}},
    /* 07 */    {{0,0,6,5,8}},
    /* 08 */    {{0,0,2,2,4},
                 {20,0,6,8,8}},
    /* 09 */    {{0,0,5,5,8}},
    /* 10 */    {{0,0,8,-3,6}}
    };

    /**
     * Colors are 0xRRGGBB with no alpha byte.
     */
    private final static int KRopeWorldColor[][] = {
        {0x867758,0xBEB093},
        {0x867758,0xBEB093},
        {0x375468,0x606981},
    };

    private final static byte KBnsRestId2Type[] = {
        8,
        9,
    };
    /**
     * Declared short because values such as 150 and 200 exceed the byte maximum of 127.
     */
    private final static short KBonusValue[] = {
        80,10,
        150,50,
        200,20,
        0,0,0,0,0,0,0,
        150,150,150,150
    };

    private final static byte KMG1ArrowOffset[] =
    {
        0,0, 2,0, 4,0, 6,0, 8,1,
        10,1, 12,2, 14,3, 16,4,
        18,5, 20,6, 22,8, 24,10,
    };

    private final static byte KBnsFxCtrlSeq1[] = {
        0,0
    };
    private final static byte KBnsFxCtrlSeq2[] = {
        -8,-7, 7, 8, 0, 7, 0, 7,
    };

    //data - levels - flying objects
    private final static byte KDecSpWorldData[][] = {
        {12, 2, 0},
        {12, 2, 3},
        {12, 2, 3},
    };

    private final static byte KColDecSpColRc[][][] = {
        {{1, 1, 28, 23},{1,5,29,26}},
        {{1, 1, 28, 23},{1,5,29,26}},
        {{1, 1, 28, 23},{1,0,28,20}}
    };

    /**
     * Static, so every instance shares this image and these positions.
     */
    public static Image vkImg = null;
    public static int vkPosX = 0, vkPosY = 0, vkBtnW = 0, vkBtnH = 0;

	// ------------------------ GAME GLOBAL -------------------------

    // world id and level mode
	// Current world Id
	public int iWorldId;

	
    // ------------------------ LEVEL SELECT ------------------------
    
	private int[] iRc = new int[4]; // buffer to store 4 integers describing rectangle (X, Y, width, height)

    //izbor nivoa
	/**
	 * The arrow offset starts at 2, which is inside the 0..3 range allowed by
	 * KLvlSelArrowMaxYOffset.
	 */
	private int KLvlSelArrowYOffset = 2; // Y offset of level select arrow, used to move arrow up and down
	private int KLvlSelArrowMaxYOffset = 3; // Max Y offset of level select arrow
	
	private int KLvlSelPointXOffset = 2; // X offset for level select point
	private int KLvlSelPointYOffset = 16; // Y offset for level select point 
	/**
	 * Levels are laid out in rows of five points.
	 */
	private int KLvlSelPointsPerLine = 5; // Number of points per line of points in level select window
	
	private int KLvlSelPointXPos = 40; // X position of level select point
	private int KLvlSelPointYPos = 44; // Y position of first line of level select points
	
	private int KLvlSelLockYPos = 66; // Y position of lock icon
	private int KLvlSelSnoopyYPos = 164; // Y position of Snoopy
	
	/**
	 * These are short values, so each X position must stay within -32768..32767.
	 */
    private short KLvlSelWorldXPos[] = {0,160,320};
    private int KLvlSelWorldWidth[] = {160,160,160};

	private int iLvlSelMaxFlyDecoWidth; // maximal width of flying deco in level select window

	
	// ------------------------ MESSAGE WINDOW ----------------------

    //game over 
	private int KGameOverPosY; // Y position of "Game Over" message
	
    //prozor poruke
	// General level result consts
	// Game Over message window
	private int KMsgWinHBorder; // left and right border of message window
	private int KMsgWinTBorder; // top border of message window
	private int KMsgWinBBorder; // bottom border of message window

    //rezultat nivoa
	private int KLvlResWinTBorder; // top border of level result window
	private int KLvlResWinBBorder; // bottom border of level result window
	
	private int KLvlResLblHBorder; // left and right border of all labels in level result screen
	private int KLvlResLblH; // height of all labels in level result screen

	private int KLvlResImgPosX; // X position of image on level result screen
	private int KLvlResImgPosY; // Y position of image on level result screen

	private int KLvlResLblTimePosY; // Y position of label with level result time
	private int KLvlResLblTimeW; // width of label with level result time
	private int KLvlResLblLevelPosY; // Y position of caption label on level result screen

	private int KLvlResLinePosY; // first line Y position on level result screen
	private int KLvlResLineVSpacing; // spacing between lines on level result screen
	private int KLvlResLineCol1W; // Width of first column on level result screen
	private int KLvlResLineCol2W; // Width of second column on level result screen
	
	// Module data
	private byte[][] iLvlDlgWinData; // level result window data

	/**
	 * Score entries are shorts and must stay within -32768..32767.
	 */
	private short[][] iLvlResScore; // level result score data array
	private int[] iLvlResScorePos; // level result score positions
	private short[] iLvlResScreenData; // level result screen data

	
    // ------------------------ STATUS BAR --------------------------

    //statusna linija
    // Status bar images
    private Image[] iStBarImg;
	/**
	 * The only public layout value here; every other field is private, so only this class reads
	 * it.
	 */
    /*Statusbar Cfg*/
    // Status bar dimensions
    public int KStBarHeight; // height of status bar

	/*Status bar*/
	// Status bar positions
	private int KStBarPosXLine1; // X position of status bar line 1
	private int KStBarPosXLine2; // X position of status bar line 2
	private int KStBarPosXLine3; // X position of status bar line 3

	private int KStBarPosXIcoSnoopy; // X position of Snoopy icon in status bar
	private int KStBarPosYIcoSnoopy; // Y position of Snoopy icon in status bar

	private int KStBarPosXIcoMask; // X position of mask icon in status bar
	private int KStBarPosYIcoMask; // Y position of mask icon in status bar

	private int KStBarPosXIcoSpeed; // X position of speed icon in status bar
	private int KStBarPosYIcoSpeed; // Y position of speed icon in status bar

	private int KStBarPosXLife; // X position of life bar in status bar
	private int KStBarPosYLife; // Y position of life bar in status bar
	private int KStBarPosWLife; // width of life bar in status bar
	private int KStBarPosHLife; // height of life bar in status bar

	private int KStBarPosXEnergy; // X position of energy bar in status bar
	private int KStBarPosYEnergy; // Y position of energy bar in status bar
	private int KStBarPosWEnergy; // width of energy bar
	private int KStBarPosHEnergy; // height of energy bar
	private int KStBarEnergyItemWidth; // width of energy blocks

	private int KStBarPosXPhoto; // X position of photo icon in status bar
	private int KStBarPosYPhoto; // Y position of photo icon in status bar

	private int KStBarPosXScore; // score X position in status bar
	private int KStBarPosYScore; // score Y position in status bar
	private int KStBarPosWScore; // score width in status bar
	private int KStBarPosHScore; // score height in status bar

	private byte[] iStBarPhotoBlink; // photo blinking data
	/**
	 * Being an int, this holds at most 32 separate flag bits.
	 */
    /**
     * Status bar redraw bits: 0x80 full repaint, 0x20 score, 4 photos, 0x40 whole energy bar, 2
     * energy tail, 1 lives, 8 mask icon, 0x10 speed icon.
     */
	private int iStBarRedrawFlg; // redraw flags for status bar refresh
	private int iStBarPhotoBlinkCnt; // photo icon blink counter

	private Image[] iIcoImg; // icon images
    
	
    // ------------------------ IN-GAME -----------------------------

    private int iPauseTmr; // pause timer

    private int KVWMaxOffsetY; // maximal view window Y offset
    
    //Views of the world *view window 
    public int KVWWidth; // view window width (pixels)
    public int KVWHeight; // view window height (pixels)
    
    private int iVWOffsetY; // view window Y offset

    /* VW data */
	private int iVWReqPosX; // requested X position for view window origin
	private int iVWReqPosY; // requested Y position for view window origin

    // view window move offsets
	/**
	 * This is an array, so it must be assigned before any element is read.
	 */
/**
 * Field initializers run after super(aCanvas) returns, so this uses the screen sizes MyEngine
 * holds at that moment and is computed only once. Division comes before multiplication: for width
 * 176, 176/3*2 = 58*2 = 116, not 117.
 */
private int KVWMoveOffset[] = {
KScreenWidth/2, KScreenWidth/3*2,
KScreenWidth/3,	KScreenHeightGame/3*2,	KScreenHeightGame/3*2, KScreenHeightGame/3
		};	
    
    //zone nivoa
    private int KLvlZoneWidth; // width of one level zone in pixels
    private int KLvlZoneHeight; // height of one level zone in pixels

    private int iLvlZoneRowCnt; // number of zone rows
    private int iLvlZoneColCnt; // number of zone columns
    private int iVisLvlZoneCnt; // number of visible zones
    
    // Array of zone Ids which are currently visible on screen
    private int[] iVisLvlZoneList;

    // Tile set images
    private Image[] iTlSet; // tile set images

/* --==Zone Objects==-- */
    // Level data arrays
    private short[][] iLvlZoneGameObjList1; // game objects of each zone, list 1
    private short[][] iLvlZoneGameObjList2; // game objects of each zone, list 2
    
    // Tile map data cache        
    private TiledLayer1[] iTlLayer; // tile layers

    // Module data
    private Image[] iDoorImg; // door image array
    private byte[] iDoorActList; // door states
    
    /**
     * The exit position is stored as shorts, so its coordinates are limited to -32768..32767.
     */
    private short[] iLvlExit; // level exit position
    
    // Sliding platform properties
    private short[][] iSlidePlatData; // sliding platform data
    private byte[][] iSlidePlatGroup; // sliding platform groups
    private int iSlidePlatLoopPos; // sliding platform animation loop position
    private int iSlidePlatLoopLen; // sliding platform animation loop length
    private int iSlidePlatLoopOnS; // sliding platform animation loop start
    private int iSlidePlatLoopOnE; // sliding platform animation loop end
    
	// Live switch - [0] remaining ticks, [1] switch id
    private short[] iActSwitchData; // active switch data
    private short[][] iSwitchData; // switch data
    private short[] iSwitchSearchKey; // switch data search key
    /**
     * This is a byte timer, so counting past 127 wraps it to -128.
     */
    private byte iSwitchAnimTimer; // switch animation timer
    private Image iSwitchImg; // switches image
    private short[][] iSwImgData; // switch image data
    private Image[] iSwImgImg; // switch images
    
	// Tutorial images
    private Image[] iTutorImg;
    
    // Tutorial elements properties
    private short[][] iStaticTutorData; // static tutorial data array
    private byte[] iTutorKeyBuf; // tutorial key buffer
    
    // Platform properties
    private short[] iCurVMPData; // current vertical moving platform data
    private short[] iCurHMPData; // current horizontal moving platform data
    private Image[] iMPImg; // moving platform image array
    private Image[] iFrSetWP; // water platform image array
    private Image[] iFrSetFallPlat; // fall platform image array
    private Image[] iFrSetSlidePlat; // sliding platform image array
    private byte[] iFallPlatActList; // fall platform states
    
    // Bonus properties
    private short[] iBigBonusData; // big bonus data
    
    private short[] iBonusRestData; // bonus restoration data
	// Temp data - bonus piece animation
    private short[][] iBonusFxData; // bonus get animation data
    private byte[][] iBonusFxCtrlSeq; // bonus get animation control sequences
    private short[][] iBonusFxItemData; // bonus get item data
    
    private Image[] iBonusImg; // bonus images

    // Info buffer
    private int KInfoBufPosY; // Y position of info buffer window
    /**
     * Each row is a byte array, so every stored value lies in -128..127.
     */
    private byte[][] iInfoBuf; // info buffer rows
    private short[] iInfoBufPos; // info buffer position data
	
    private short[] iPlM0JumpLen; // player jump lengths
    /**
     * Being a byte, the current jump length is limited to -128..127.
     */
    private byte iPlCurJumpLen; // current player jump length
    // reference data
    private byte[] iPlayerData; // player data

    private short[][] iWPData; // water platform data
    /**
     * A byte frame index wraps to negative after 127, so there can be no more than 128 usable
     * frames.
     */
    private byte iWPCurFrameId; // current water platform frame index
    private short[] iWPSearchKey; // water platform search key
    
    // vertical moving platforms
    private short[][] iVMPData; // vertical moving platform data
    private int iVMPMoveSpeed; // moving platform movement speed
    private short[] iVMPSearchKey; // vertical moving platform search key
    
    private short[][] iVRopeData; // vertical rope data
    private int iVRopeLastPlGripPos; // last vertical rope grip position of player
    private short[] iVRopeSearchKey; // vertical rope search key
    
/* --==Decoration Sprites==-- */
    /**
     * Decoration data is indexed three levels deep, and any inner array may still be null until it
     * is filled.
     */
    private short[][][] iDecSpData; // decoration sprite data
    private byte[][][] iDecSpZoneId; // decoration sprite zone Ids
    
    private short[][] iFlyDecSpData; // flying decoration sprite data
    
    private int iPlTimer; // player timer
	/**
	 * As an int, this gives room for up to 32 independent flag bits.
	 */
	private int iPlFlags; // player flags

    // Player M0 vars
	// New player position (from player movement)
	private int iPlNewX; // new player X position
	private int iPlNewY; // new player Y position

    private int iPlEnergy; // player energy
	/**
	 * An int score overflows to a negative value past 2147483647.
	 */
	private int iPlScore; // player score
	private int iPlScoreMultiVal; // player score multiplier value
    
    private int iPlLastColRcBrY; // last collision rectangle bottom-right Y

	/**
	 * Id, position and counter are all bytes, so each one wraps to -128 after 127.
	 */
	private byte iPlCtrlSeqId; // control sequence Id
	private byte iPlCtrlSeqPos; // position in control sequence
	private byte iPlCtrlSeqCnt; // control sequence counter

	private Image iPlZZZImg; // player ZZZ image
	private Image iPlShadowImg; // player shadow image
	
    private int iPlFxTransformTmr; // player transformation effect timer

    /**
     * The life count starts at 0 until it is set.
     */
    private int iPlLifeCnt; // number of lives

	// Image collections
	private Image[] iPlFxFrSet; // player effects images
    
	// Player data
    private short[][] iPlFxData; // player effects data
    private int iPlFxCnt; // player effects counter
    
    private int iNumFxCnt; // number effects counter
    private short[][] iNumFxData; // number effects data
    /**
     * Digits are kept as bytes, one byte per digit value.
     */
    private byte[][] iNumFxValue; // number effect value digits
    
    private byte[] iPlFxActList; // active player effects
    
	private Sprite iSpPlayer; // player sprite
	private Sprite iSpPlayerMask; // player mask sprite
	private Image[] iPlStarImg; // player star images
	private int iPlStarPosListPos; // position in player star position list
	
	private int iPlBnsSpeedTmr; // speed bonus timer
	private int iPlBnsMaskTmr; // mask bonus timer

	// Level task properties
    private short[] iLvlTaskData; // level task data
    private byte iLvlTaskId; // level task Id
    private byte iLvlTaskState; // level task state

    // Mini-game bar
    private Image iMGBarArrowImg;
    private Image iMGBarImg;
    // mini game value
    private int iMGCurVal;

	
	/**
	 * This field has no access modifier, so any class in com.minotra.superdog can read and write
	 * it.
	 */
	int lastPointedKey;
	/**
	 * A boolean field starts as false until it is assigned.
	 */
	private boolean controlsClosed;
	/**
	 * This field is package-private like lastPointedKey, so any class in the same package can
	 * change it.
	 */
    /**
     * Blink counter for the second level select text: shown for values 0 to 14, hidden for 15 to
     * 29, then it wraps to 0, giving a 30 frame cycle.
     */
	int iBlick;

    private byte[][][] iAnimTlData;
    private byte[][] iAnimTlList;
    private short[][] iBonusData;
    private short[] iBonusSearchKey;
    private short[][] iCheckPointData;
    private short[] iCheckPointSearchKey;
    private byte[] iColDecSpPerZoneCnt;
    private Image[] iDecSpImg;
    private short[][] iDoorData;
    private short[][] iEnemyPath;
    private short[][] iEnemyPathRc;
    public short[][] iEnemyTutorData;
    private int iFlyDecSpMaxHeight;
    private int iFlyDecSpMaxWidth;
    private Image[] iFrSetPlayer;
    private LayerManager iLayerMng;
    public int iLevelId;
    public int iLevelMode;
    private int iLoadLevelFlg;

	public static int plState;

	private byte iActCheckPointFlashLen;
	private byte iActCheckPointOffsetY;
	private short iActCheckPointPosX;
	private short iActCheckPointPosY;
	private int iBonusFxCnt;
	private int iBonusPosOffset;
	private int iBonusPosOffsetStep;
	private int iDoorActListSize;

	//
	// All enemies present in the current level
	private Enemy[] iEnemy;
	private int iEnemyActCnt;

	// Enemies actions scheduler
	//
	// Actually active enemies
	private byte[] iEnemyActList;

	private Image iGameOverImg;
	private int iHMPMoveSpeed;
	private byte iLvlExitDir;
    /*Data - Level Select menu*/
	private Image[] iLvlSelImg;

	private Image iActCheckPointImg;
	private Image iFrSetBonusFx;
	private int iBonusFxItemCnt;
	private int iInfoBufBlinkTmr;
	private int iFlyDecSpVWPosX;
	private int iFlyDecSpVWPosY;
	private int iLvlSelMaxFlyDecoHeight;

    // vertical rope data
    private int
        iCurVRopeId,
        iCurVRopeIdTileId;

    // horizontal rope data
    private short[]
        iHRopeSearchKey;
    private short[][]
        iHRopeData;
    private int
        iCurHRopeId,
        iCurHRopeIdTileId;

    /* level map data */
    private short[]
        iDatMap;
    private int
        iLevelW,
        iLevelPixW, iLevelPixH;

    // horizontal moving platforms
    private short[][]
        iHMPData;
    private short[]
        iHMPSearchKey;

    // fall platform
    private short[][]
        iFallPlatData;
    private int
        iFallPlatActCnt;
    private short[]
        iFallPlatSearchKey;
    private int
        iFallPlatLastSearchKey;

    // moving water platform
    private int
        iCurWPId,
        iCurWPIdTileId;

	private byte
		iCurSwitch;			// Current spotted switch --> used to activate switch.
	private int iLvlResTime; // 1/25th of sec., seconds once the results show

	/**
	 * Every size derived here uses KScreenWidth and KScreenHeightGame as MyEngine set them during
	 * super(aCanvas).
	 */
	public GameEngine(MyCanvas aCanvas) throws IOException {
	super(aCanvas);
        //izbor nivoa
        KLvlSelArrowYOffset = 2;
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 2;
        KLvlSelPointYOffset = 16;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 40;
        KLvlSelPointYPos = 44;
        KLvlSelLockYPos = 66;
        KLvlSelSnoopyYPos = 164;
        // These defaults equal the width-480 branch of setGameGraphicsPos; they replace the field
        // initializers above and remain in effect for any width that method does not list.
        KLvlSelWorldXPos = new short[] {0,160,320};
        KLvlSelWorldWidth = new int[] {160,160,160};
        //games over
        KGameOverPosY = 395;
       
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
        iLvlDlgWinData = new byte [KDlgCnt] [KDlgDataSize];
        //statusna linija
        iStBarImg = new Image [7];
        KStBarHeight = 24	;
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
        iStBarPhotoBlink = new byte [4] ;
        iIcoImg = new Image [4];
        //Views of the world *view window 
        KVWWidth= KScreenWidth;
        // The view window excludes the status bar, so it is 24 pixels shorter than the game area.
        KVWHeight = KScreenHeightGame - KStBarHeight;
        KVWMaxOffsetY = KScreenHeightGame/2;
        //broj zona od 32 piksela koje pokrivaju prozor, zaokruzeno navise
        KLvlZoneWidth = (KVWWidth / 32) + (((KVWWidth%32)==0)? 0:1);
        KLvlZoneHeight = (KVWHeight / 32) + (((KVWHeight%32)==0)? 0:1);
        iVisLvlZoneList = new int [4];
        iLvlExit = new short[3];
        // One jump length per control sequence, so KPlM0JumpCtrlSeq must already hold its rows
        // when the constructor runs.
        iPlM0JumpLen = new short[KPlM0JumpCtrlSeq.length];    
        iPlayerData = new byte [16];
        	iPlFxFrSet = new Image [4];
    	iPlFxData = new short[8][5];
    	iPlFxActList = new byte [8] ;
    	iLvlResScore = new short[3][];
    	iLvlResScorePos = new int[3];
    	iLvlResScreenData = new short[4];
    	iPlStarImg = new Image [2];
    	iTutorKeyBuf = new byte [5];
    	
    	iCurVMPData = new short[KCurMPDataSize];
    	iCurHMPData = new short[KCurMPDataSize];
    	iMPImg = new Image [2];
    	iFrSetWP = new Image [2];
    	iFallPlatActList = new byte [4];
    	iFrSetFallPlat = new Image [KFallPlatFrameCnt];
    	iFrSetSlidePlat = new Image [3];
	iBigBonusData = new short[KBBnsDataSize];
	iBonusImg = new Image[15];
	iBonusRestData = new short [KBnsRestIdCnt] ;
	iBonusFxData = new short[4][KBnsFxDataSize];
	iBonusFxCtrlSeq = new byte[4][];
	iBonusFxItemData = new short[8][KBnsFxIDataSize];
	iNumFxData = new short[4][4];
	iNumFxValue = new byte[4][7];
	iDecSpData = new short[KDecSpLayerCnt][][];
	iDecSpZoneId = new byte[KDecSpLayerCnt][][];
	iFlyDecSpData = new short[24][5];
	// The info buffer is drawn 2 pixels below the status bar, at y = 26.
	KInfoBufPosY = KStBarHeight + 2;
	
	iInfoBuf = new byte[2][6];
	iInfoBufPos = new short[2];
	iActSwitchData = new short[KActSwitchDataSize];
	iDoorImg = new Image[2];
	iDoorActList = new byte[KDoorMaxActCnt];
	iSwImgImg = new Image[2];
	
	lastPointedKey = -99999;
	controlsClosed = false;
	
}
	/**
	 * Sets tutorial and info buffer start values and fills iPlM0JumpLen, which the constructor
	 * only allocates. Running it again gives the same jump lengths.
	 */
	public void initGameEngine(){
		iDlgWinBotBorderImg = null;
		iInfoBuf[0][3] = 11;
		iInfoBufPos[0] = 4;
		iTutorKeyBuf[2] = 13;
		iTutorKeyBuf[3] = 10;
		iTutorKeyBuf[4] = 2;
		System.out.println("KVWWidth: "+KVWWidth);
		System.out.println("KVWHeight: "+KVWHeight);
		
	int i = KPlM0JumpCtrlSeq.length;
	//duzina skoka = zbir proizvoda parova vrednosti iz kontrolne sekvence
	while(i-->0)
	{
		int jumpLen = 0;
		// Each row is read as (a, b) pairs from the end, so its length must be even: with an odd
		// length j passes 1 and index -1 throws. An empty row gives length 0. For a row {2,3,1,4}
		// the length is 2*3 + 1*4 = 10.
		for (int j = KPlM0JumpCtrlSeq[i].length; j != 0; j -= 2)
			jumpLen += ((KPlM0JumpCtrlSeq[i][j - 2]) * (KPlM0JumpCtrlSeq[i][j - 1]));
		// The sum is narrowed to short, so totals above 32767 wrap to negative values.
		iPlM0JumpLen[i] = (short)jumpLen;
	}

	}
	
	

/**
 * Only the level-select layout changes here. A screen width not matched below keeps the previous
 * values. The checks for 600, 550 and 604 are separate ifs outside the else-if chain; the widths
 * never overlap, so their position does not change the result.
 */
public void setGameGraphicsPos(){

	if (KScreenWidth == 600)
	{ 
	        KLvlSelArrowYOffset = 2;	
	        KLvlSelArrowMaxYOffset = 3;      
	        KLvlSelPointXOffset = 2;
	        KLvlSelPointYOffset = 16;
	        KLvlSelPointsPerLine = 5;
	        KLvlSelPointXPos = 55;
	        KLvlSelPointYPos = 44;
	        KLvlSelLockYPos = 66;
	        KLvlSelSnoopyYPos = 164;
	        KLvlSelWorldXPos = new short[] {0,183,366};
	        KLvlSelWorldWidth = new int[] {183,183,183};	
	}
	
	if (KScreenWidth == 600)
	{ 
	        KLvlSelArrowYOffset = 2;	
	        KLvlSelArrowMaxYOffset = 3;      
	        KLvlSelPointXOffset = 2;
	        KLvlSelPointYOffset = 16;
	        KLvlSelPointsPerLine = 5;
	        KLvlSelPointXPos = 55;
	        KLvlSelPointYPos = 44;
	        KLvlSelLockYPos = 66;
	        KLvlSelSnoopyYPos = 164;
	        KLvlSelWorldXPos = new short[] {0,183,366};
	        KLvlSelWorldWidth = new int[] {183,183,183};	
	} 

	if (KScreenWidth == 550)
	{ 
	        KLvlSelArrowYOffset = 2;	
	        KLvlSelArrowMaxYOffset = 3;      
	        KLvlSelPointXOffset = 2;
	        KLvlSelPointYOffset = 16;
	        KLvlSelPointsPerLine = 5;
	        KLvlSelPointXPos = 55;
	        KLvlSelPointYPos = 44;
	        KLvlSelLockYPos = 66;
	        KLvlSelSnoopyYPos = 164;
	        KLvlSelWorldXPos = new short[] {0,183,366};
	        KLvlSelWorldWidth = new int[] {183,183,183};	
	} 

	if (KScreenWidth == 480)
	{
		KLvlSelArrowYOffset = 2;	
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 2;
        KLvlSelPointYOffset = 16;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 40;
        KLvlSelPointYPos = 44;
        KLvlSelLockYPos = 66;
        KLvlSelSnoopyYPos = 164;
        KLvlSelWorldXPos = new short[] {0,160,320};
        KLvlSelWorldWidth = new int[] {160,160,160};	
	}
	
	else if (KScreenWidth == 360)
	{
		KLvlSelArrowYOffset = 2;	
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 2;
        KLvlSelPointYOffset = 16;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 28;
        KLvlSelPointYPos = 44;
        KLvlSelLockYPos = 66;
        KLvlSelSnoopyYPos = 164;
        KLvlSelWorldXPos = new short[] {0,120,240};
        KLvlSelWorldWidth = new int[] {120,120,120};	
	}
	
	else if (KScreenWidth == 352 && KScreenHeight == 416)
	{
		KLvlSelArrowYOffset = 2;	
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 6;
        KLvlSelPointYOffset = 16;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 19;
        KLvlSelPointYPos = 70;
        KLvlSelLockYPos = 100;
        KLvlSelSnoopyYPos = 210;
        // In this branch and the 220, 208, 176 and 128 branches each world column starts where the
        // previous one ends, and the three widths add up to the screen width: 117 + 118 + 117 =
        // 352.
        KLvlSelWorldXPos = new short[] {0,117,235};
        KLvlSelWorldWidth = new int[] {117,118,117};	
	}

	else if (KScreenWidth == 320)
	{
		KLvlSelArrowYOffset = 2;	
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 2;
        KLvlSelPointYOffset = 16;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 25;
        KLvlSelPointYPos = 44;
        KLvlSelLockYPos = 66;
        KLvlSelSnoopyYPos = 164;
        KLvlSelWorldXPos = new short[] {0,106,213};
        KLvlSelWorldWidth = new int[] {106,106,106};	
	}

	else if (KScreenWidth == 400)
	{
		KLvlSelArrowYOffset = 2;	
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 2;
        KLvlSelPointYOffset = 16;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 35;
        KLvlSelPointYPos = 44;
        KLvlSelLockYPos = 66;
        KLvlSelSnoopyYPos = 120;
        KLvlSelWorldXPos = new short[] {0,133,266};
        KLvlSelWorldWidth = new int[] {133,133,133};	
	}

	else if (KScreenWidth == 427)
	{
		KLvlSelArrowYOffset = 2;	
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 2;
        KLvlSelPointYOffset = 16;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 35;
        KLvlSelPointYPos = 44;
        KLvlSelLockYPos = 66;
        KLvlSelSnoopyYPos = 120;
        KLvlSelWorldXPos = new short[] {0,142,284};
        KLvlSelWorldWidth = new int[] {142,143,142};	
	}

	else if (KScreenWidth == 240)
	{
		KLvlSelArrowYOffset = 2;	
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 2;
        KLvlSelPointYOffset = 16;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 8;
        KLvlSelPointYPos = 44;
        KLvlSelLockYPos = 66;
        KLvlSelSnoopyYPos = 164;
        KLvlSelWorldXPos = new short[] {0,80,160};
        KLvlSelWorldWidth = new int[] {80,80,80};	
	}
	
	else if (KScreenWidth == 220)
	{
		KLvlSelArrowYOffset = 2;	
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 2;
        KLvlSelPointYOffset = 14;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 10;
        KLvlSelPointYPos = 27;
        KLvlSelLockYPos = 42;
        KLvlSelSnoopyYPos = 94;
        KLvlSelWorldXPos = new short[] {0,73,147};
        KLvlSelWorldWidth = new int[] {73,74,73};	
	}
	
	else if (KScreenWidth == 208)
	{
		KLvlSelArrowYOffset = 2;	
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 1;
        KLvlSelPointYOffset = 16;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 10;
        KLvlSelPointYPos = 32;
        KLvlSelLockYPos = 50;
        KLvlSelSnoopyYPos = 130;
        KLvlSelWorldXPos = new short[] {0,69,139};
        KLvlSelWorldWidth = new int[] {69,70,69};	
	}
	
	else if (KScreenWidth == 176)
	{
		KLvlSelArrowYOffset = 2;	
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 2;
        KLvlSelPointYOffset = 16;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 5;
        KLvlSelPointYPos = 30;
        KLvlSelLockYPos = 48;
        KLvlSelSnoopyYPos = 120;
        KLvlSelWorldXPos = new short[] {0,59,117};
        KLvlSelWorldWidth = new int[] {59,58,59};	
	}
	
	else if (KScreenWidth == 128)
	{
		KLvlSelArrowYOffset = 2;	
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 1;
        KLvlSelPointYOffset = 16;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 2;
        KLvlSelPointYPos = 18;
        KLvlSelLockYPos = 32;
        // A height other than 128, 142 or 160 keeps the previous KLvlSelSnoopyYPos.
        if ( KScreenHeight == 128)
        {
        	KLvlSelSnoopyYPos = 56;
        }
        else 
        	if ( KScreenHeight == 142)
        	{
        		KLvlSelSnoopyYPos = 70;
        	}
        	else 
        		if ( KScreenHeight == 160)
        		{
        			KLvlSelSnoopyYPos = 88;
        		}
        KLvlSelWorldXPos = new short[] {0,43,85};
        KLvlSelWorldWidth = new int[] {43,42,43};	
	}
	
	if (KScreenWidth == 604)
	{ 
	        KLvlSelArrowYOffset = 2;	
	        KLvlSelArrowMaxYOffset = 3;      
	        KLvlSelPointXOffset = 2;
	        KLvlSelPointYOffset = 16;
	        KLvlSelPointsPerLine = 5;
	        KLvlSelPointXPos = 55;
	        KLvlSelPointYPos = 44;
	        KLvlSelLockYPos = 66;
	        KLvlSelSnoopyYPos = 164;
	        KLvlSelWorldXPos = new short[] {0,183,366};
	        KLvlSelWorldWidth = new int[] {183,183,183};	
	}

}

/**
 * Controls are closed before the position is chosen. A height not listed keeps the last
 * KGameOverPosY, which is 395 if the constructor set it.
 */
public void setGameOverPos()
{
	Sdog.closeControls();
	if (KScreenHeight == 696) KGameOverPosY = 440;
	else if (KScreenHeight == 640) KGameOverPosY = 405;
	else if (KScreenHeight == 330) KGameOverPosY = 188;
	else if (KScreenHeight == 240) KGameOverPosY = 155;
	else if (KScreenHeight == 480) KGameOverPosY = 345;
	else if (KScreenHeight == 432) KGameOverPosY = 265;
	else if (KScreenHeight == 416 || KScreenHeight == 400) KGameOverPosY = 248;
	else if (KScreenHeight == 320 || KScreenHeight == 307 || KScreenHeight == 300 || KScreenHeight == 208 || KScreenHeight == 206 || KScreenHeight == 205) KGameOverPosY = 188;
	else if (KScreenHeight == 160 || KScreenHeight == 176) KGameOverPosY = 124;
	else if (KScreenHeight == 142) KGameOverPosY = 110;
	else if (KScreenHeight == 128) KGameOverPosY = 115;
	
	// This check runs after the chain and overrides it; 309 does not appear in the chain.
	if (KScreenHeight == 309) KGameOverPosY = 185;
}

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

    public void setRestVal() {

        // screen sizes that get a fixed game area
        if (KScreenWidth == 480) {
            KScreenWidth = 480;
            KScreenHeightGame = 320;
        }
        if (KScreenHeight == 330) {
            KScreenWidth = 550;
            KScreenHeightGame = 330;
        }
        if (KScreenWidth == 400) {
            KScreenWidth = 400;
            KScreenHeightGame = 240;
        }
        if (KScreenWidth == 427) {
            KScreenWidth = 427;
            KScreenHeightGame = 240;
        }
        if (KScreenWidth == 600) {
            KScreenWidth = 600;
            KScreenHeightGame = 361;
        }
        if (KScreenHeight == 375) {
            KScreenWidth = 600;
            KScreenHeightGame = 375;
        }
        if (KScreenHeight == 309) {
            KScreenWidth = 550;
            KScreenHeightGame = 309;
        }
        KVWWidth = KScreenWidth;
        // This uses whatever KStBarHeight holds at the time of the call.
        KVWHeight = KScreenHeightGame - KStBarHeight;
        KVWMaxOffsetY = KScreenHeightGame / 2;
        // This rounds up to whole 32-pixel tiles: a width of 480 gives 15 and a width of 427 gives
        // 14.
        KLvlZoneWidth = (KVWWidth / 32) +
                (((KVWWidth % 32) == 0) ? 0 : 1);
        KLvlZoneHeight = (KVWHeight / 32) +
                (((KVWHeight % 32) == 0) ? 0 : 1);
        KInfoBufPosY = KStBarHeight + 2;
        // The first three entries come from the width and the last three from the height. Each
        // divides before multiplying, so at 480x320 the array is {240, 320, 160, 212, 212, 106},
        // not 213 for the two-thirds of 320.
        KVWMoveOffset = new int[]{KScreenWidth / 2, (KScreenWidth / 3) * 2,
                KScreenWidth / 3,
                (KScreenHeightGame / 3) * 2,
                (KScreenHeightGame / 3) * 2,
                KScreenHeightGame / 3};

        // The layer manager is built only after the view size is known, because it takes KVWWidth
        // and KVWHeight.
        iLayerMng = new LayerManager(10, KVWWidth, KVWHeight);

    }

    static void createKeyboard(int yPoint) {

        vkPosY = yPoint;
        try {

            vkImg = Image.createImage(KPathGfxRes2 + "vk.png");

            // the virtual keypad is a 3x3 grid of buttons
            vkBtnW = vkImg.getWidth() / 3;
            vkBtnH = vkImg.getHeight() / 3;

        } catch (Exception ex) {
            System.out.println("ex: " + ex.toString());
        }

    }

    /**
     * The grid numbers keys row by row: code = 8 + column + 3 * row, so the top row gives 8..10
     * and the bottom row 14..16. A touch on or above vkPosY, or outside the three columns or rows,
     * returns 17.
     */
    static int returnTouchedKey(int x, int y) {

        int keyCode = 17;
        if (y > vkPosY) {
            int xButton = x / vkBtnW;
            int yButton = (y - vkPosY) / vkBtnH;
            if (xButton == 0 && yButton == 0) {
                keyCode = 8;
            }
            if (xButton == 0 && yButton == 1) {
                keyCode = 11;
            }
            if (xButton == 0 && yButton == 2) {
                keyCode = 14;
            }
            if (xButton == 1 && yButton == 0) {
                keyCode = 9;
            }
            if (xButton == 1 && yButton == 1) {
                keyCode = 12;
            }
            if (xButton == 1 && yButton == 2) {
                keyCode = 15;
            }
            if (xButton == 2 && yButton == 0) {
                keyCode = 10;
            }
            if (xButton == 2 && yButton == 1) {
                keyCode = 13;
            }
            if (xButton == 2 && yButton == 2) {
                keyCode = 16;
            }
        }
        return keyCode;
    }

    @Override
    public void OnKeyPress(int aKeyCode) {

        int ctrlBits = 0;
        // Only the four corner keys 8, 10, 14 and 16 become control bits. 8 and 10 share the bit
        // with value 2, adding 4 or 8 respectively. Setting a bit clears it in iCtrlKeyC and
        // iCtrlKeyPU so it starts out as a fresh press.
        if (aKeyCode == 8) {
            ctrlBits = 6;
        } else {
            if (aKeyCode == 10) {
                ctrlBits = 10;
            } else {
                if (aKeyCode == 14) {
                    ctrlBits = KCtrlKeyDownLeft;
                } else {
                    if (aKeyCode == 16) {
                        ctrlBits = KCtrlKeyDownRight;
                    }
                }
            }
        }
        if (ctrlBits != 0) {
            iCtrlKeyP |= ctrlBits;
            iCtrlKeyC &= ~ctrlBits;
            iCtrlKeyPU &= ~ctrlBits;
        } else {
            super.OnKeyPress(aKeyCode);
        }
    }

    @Override
    public void OnKeyRelease(int aKeyCode) {

        int ctrlMask = 0;
        // The mask is a complement, so it is never 0 for the four mapped keys, and 0 marks every
        // other code. A release clears that key's bits from all three masks.
        if (aKeyCode == 8) {
            ctrlMask = ~6;
        } else {
            if (aKeyCode == 10) {
                ctrlMask = ~10;
            } else {
                if (aKeyCode == 14) {
                    ctrlMask = ~KCtrlKeyDownLeft;
                } else {
                    if (aKeyCode == 16) {
                        ctrlMask = ~KCtrlKeyDownRight;
                    }
                }
            }
        }
        if (ctrlMask != 0) {
            iCtrlKeyP &= ctrlMask;
            iCtrlKeyC &= ctrlMask;
            iCtrlKeyPU &= ctrlMask;

        } else {
            super.OnKeyRelease(aKeyCode);
        }

    }

    @Override
    public void OnPointerPress(int x, int y) {


        switch (iState) {
            case 0:

                if (vkImg != null) {
                    lastPointedKey = returnTouchedKey(x, y);
                    OnKeyPress(lastPointedKey);
                }

                break;

            case 128:


                if (getSoftComdsIn(x, y) == 1) {
                    lastPointedKey = -6;
                    OnKeyPress(lastPointedKey);
                } else {
                    // A touch above the viewer's top minus 4 pixels sends 9, and one below it
                    // sends 15. A touch exactly on that line sends nothing.
                    if (y < iTxtViewer.iPosY - 4) {
                        lastPointedKey = 9;
                        OnKeyPress(lastPointedKey);
                    } else {


                        if (y > iTxtViewer.iPosY - 4) {

                            lastPointedKey = 15;
                            OnKeyPress(lastPointedKey);
                        }

                    }
                }
                break;

            case 256:
                int ixPosHereToPlay = iDlgWinPosX + iDlgWinWidth / 2 -
                        iFont[0].GetTextWidth(iString[9]) / 2;
                // The offset is (38 - font height) * -2 / 2, which is just the negative of (38 -
                // height); with a 14-pixel font the text sits 24 pixels above iDlgWinPosY. The hit
                // box then spans one text height above and below that line.
                int iyPosHereToPlay = iDlgWinPosY + (38 -
                        iFont[0].iHeight) * -2 / 2;
                int iHereToPlayTextWidth = iFont[0].GetTextWidth(iString[9]);
                int iHereToPlayTextHeight = iFont[0].iHeight;
                // a touch on the text starts the game; then falls through to the menu handling
                if (x > ixPosHereToPlay && x < ixPosHereToPlay + iHereToPlayTextWidth && y > iyPosHereToPlay - iHereToPlayTextHeight && y < iyPosHereToPlay + iHereToPlayTextHeight) {
                    lastPointedKey = 12;
                    OnKeyPress(12);
                }
            case 512:
            case 1024:

                switch (getMenuIn(x, y)) {
                    case 0:

                        // In state 1024, the first menu hit sends 9 unless item 3 is selected. In
                        // every other case it sends 12.
                        if (iState == 1024 && iMnuItemId != 3) {
                            lastPointedKey = 9;
                            OnKeyPress(9);

                        } else {
                            lastPointedKey = 12;
                            OnKeyPress(12);
                        }
                        break;
                    case 1:
                        lastPointedKey = 11;
                        OnKeyPress(11);
                        break;
                    case 2:
                        lastPointedKey = 13;
                        OnKeyPress(13);

                }
                break;

            case 2048:
                if (getSoftComdsIn(x, y) == 1) {
                    lastPointedKey = -6;
                    OnKeyPress(lastPointedKey);
                } else {
                    // A touch in the top third sends 9 and one in the bottom third sends 15. The
                    // middle third sends nothing.
                    if (y < KScreenHeight / 3) {
                        lastPointedKey = 9;
                        OnKeyPress(9);
                    } else {


                        if (y > KScreenHeight * 2 / 3) {

                            lastPointedKey = 15;
                            OnKeyPress(15);
                        }

                    }
                }
                break;
            case 4096:
                switch (getSoftComdsIn(x, y)) {
                    case 1: // left cmd
                        lastPointedKey = -6;
                        OnKeyPress(lastPointedKey);

                        break;

                    case 2: // right command
                        lastPointedKey = -7;
                        OnKeyPress(-7);
                }
                break;
            case 16384:
                lastPointedKey = 12;
                OnKeyPress(12);
                break;
        }
    }

    @Override
    public void OnPointerRelease(int x, int y) {

        // Nothing shown sets lastPointedKey to -99999. A touch that maps to no key leaves the
        // previous code, and that code is released again here.
        if (lastPointedKey != -99999) {
            OnKeyRelease(lastPointedKey);
        }
    }

    @Override
    public void OnRelease() {
        // 0x100 is the bit that pointer handling treats as state 256, so sound is kept while that
        // state is set.
        if ((iState & 0x100) == 0) {
            iSoundMng.Release();
        }
    }

    @Override
    public void OnSuspend() {
        super.OnSuspend();
        // 0x7f80 covers every state bit from 128 to 16384, so the pause menu only opens while none
        // of those states is set. If InitMenu throws, the 0x200 bit stays unset and the state is
        // left as it was.
        if ((iState & 0x7f80) == 0) {
            try {
                InitMenu(EMnuPause, (KScreenHeightGame - KMnuBarHeight) / 2,
                        0xFFC66B);
                iState |= 0x200;
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void OnInitialize(int aPar1, int aPar2) throws IOException {
        // Starting at -1 makes the first InitializeWorldGfx call load, because iLevelId / 5 never
        // equals -1 for a non-negative level.
        iWorldId = -1;
        iLevelMode = -1;
        iRAWGfxFileId = 40;
        iPlShadowImg = LoadImg(4, 5, 0);

        iRAWGfxFileId = 60;
        iMnuArrowImg[1] = LoadImg(5, 7, 0);
        iMnuArrowImg[3] = LoadImg(5, 7, 1);
        if (aPar1 == 0)
        {

            iSoundMng.Release();
            iLoadLevelFlg = 1;
            iLevelId = iSaveData[0][0];
            StartBckProcess(EBckReqInitLevel, true);
            Sdog.installControls();
        } else

        {
            // This branch calls SaveLevels.loadLevels twice, once for the level and once for
            // iSettings[0].
            iLevelId = SaveLevels.loadLevels();
            iLoadLevelFlg = 2;
            iSettings[0] = SaveLevels.loadLevels();
            StartBckProcess(EBckReqInitLvlSelect, true);
            Sdog.closeControls();

        }

        // The loader sits 77 pixels (38 + 29 + 10) above the menu bar offset from the bottom of
        // the game area.
        iLoaderYPos = KScreenHeightGame - MyCanvas.menuEngine.KMnuBarBYOffset - 38 - 29 - 10;

    }

    private void InitializePlayerGfx() throws IOException {
        ReleasePlayerGfx();
        if (iLevelMode == 0) {
            iFrSetPlayer = new Image[14];
            for (int i = 0; i < 14; i++) {
                iFrSetPlayer[i] = Image.createImage("gfx_A/" +
                        "PlFrSet" + i + ".png");
            }
        } else {
            // iWorldId indexes this table, so the world graphics must be loaded first; while
            // iWorldId is -1 this throws. Frame i reads file entries 2i and 2i+1.
            iFrSetPlayer = new Image[KFrSetPlM1Dsc[iWorldId].length];
            iRAWGfxFileId = 41 + iWorldId;
            for (int i = 0; i < iFrSetPlayer.length; i++) {
                iFrSetPlayer[i] = LoadImg(i << 1, (i << 1) + 1, 0);
            }
        }
        iSpPlayer = new Sprite(iFrSetPlayer[0]);
    }

    private void ReleasePlayerGfx() {
        iSpPlayer = null;
        iFrSetPlayer = null;
        System.gc();
    }

    private void InitializeWorldGfx() throws IOException {
        // Five levels make a world, so level 7 is world 1. Nothing is reloaded while the world
        // stays the same.
        int worldId = iLevelId / 5;
        if (worldId != iWorldId) {
            ReleaseWorldGfx();
            iWorldId = worldId;
            iRAWGfxFileId = 44;
            iPlFxFrSet[0] = LoadImg(worldId << 1,
                    (worldId << 1) + 1, 0);
            // These values are written into the static table, which replaces the stored frame
            // size. For example, a 256-pixel strip with 8 frames gives a frame width of 32.
            KPlFxFrSetData[0][1] = (byte) (iPlFxFrSet[0].getWidth() /
                    KPlFxFrSetData[0][3]);
            KPlFxFrSetData[0][2] = (byte) iPlFxFrSet[0].getHeight();
            iRAWGfxFileId = 30 + worldId;
            byte[] worldGfx = KWorldGfxId[worldId];
            iMPImg[0] = LoadImg(worldGfx[0], worldGfx[0] + 1, 0);
            iMPImg[1] = LoadImg(worldGfx[1], worldGfx[1] + 1, 0);
            iDoorImg[0] = LoadImg(worldGfx[5], worldGfx[5] + 1, 0);
            iDoorImg[1] = LoadImg(worldGfx[5] + 2, worldGfx[5] + 3, 0);
            iSwitchImg = LoadImg(worldGfx[6], worldGfx[6] + 1, 0);
            int i = 3;
            while (i-- != 0) {
                // The three frames use entries base+0..base+2, and all of them share base+3 as
                // their second entry.
                iFrSetFallPlat[i] = LoadImg(worldGfx[3] + i,
                        worldGfx[3] + 3, 0);
            }
            i = 3;
            while (i-- != 0) {
                iFrSetSlidePlat[i] = LoadImg(worldGfx[2] + i,
                        worldGfx[2] + 3, 0);
            }
            // -1 means the world has no WP frames, and the slots keep the null left by
            // ReleaseWorldGfx.
            if (worldGfx[4] != -1) {

                iFrSetWP[0] = LoadImg(worldGfx[4], worldGfx[4] + 1, 0);
                iFrSetWP[1] = LoadImg(worldGfx[4] + 2, worldGfx[4] + 3, 0);
            }
            byte decSpTbl[] = KDecSpWorldData[worldId];
            iDecSpImg = new Image[decSpTbl[0] + decSpTbl[1] + decSpTbl[2]];
            if (decSpTbl[2] != 0) // world has flying decoration sprites

            {
                iFlyDecSpMaxWidth = iFlyDecSpMaxHeight = 0;
                iRAWGfxFileId = (worldId << 1) + 1;
                // Only the flying sprites in the last decSpTbl[2] slots load here. With {2, 3, 4}
                // the array holds 9 slots, and slots 5..8 load entry pairs 6/7, 8/9, 10/11 and
                // 12/13.
                i = iDecSpImg.length - decSpTbl[2];
                int imgId = (decSpTbl[1]) << 1;
                for (int f = iDecSpImg.length; i < f;
                     i++, imgId += 2) {
                    iDecSpImg[i] = LoadImg(imgId, imgId + 1, 0);
                    if (iDecSpImg[i].getWidth() > iFlyDecSpMaxWidth) {
                        iFlyDecSpMaxWidth = iDecSpImg[i].getWidth();
                    }
                    if (iDecSpImg[i].getHeight() > iFlyDecSpMaxHeight) {
                        iFlyDecSpMaxHeight = iDecSpImg[i].getHeight();
                    }
                }
            }
            // A negative value means the world has no mini game; 0 selects entries 12/13 and any
            // other value selects 14/15. i is reassigned on the next statement.
            if ((i = KWorldMiniGame[worldId]) >= 0) {
                iRAWGfxFileId = 40;
                i = (i == 0) ? 12 : 14;
                iMGBarImg = LoadImg(i, i + 1, 0);
            }
            iTlSet = new Image[i = KWorldTileSetId[worldId].length];
            iAnimTlData = new byte[i][][];
            iAnimTlList = new byte[i][];
            int tlSetId;
            int animTlId;
            int animCount;
            while (i-- != 0) {
                iTlSet[i] = Image.createImage(
                        "gfx_A/A/" +
                                "Tls" +
                                (tlSetId = KWorldTileSetId[worldId][i]) +
                                ".png");
                if ((animCount = KTlSetData[tlSetId][0]) != 0) {
                    // Only byte 0 of each three-byte row is filled here. The animated tiles are
                    // consecutive ids starting at KTlSetData[tlSetId][1], and tile sets without
                    // animation keep null rows.
                    iAnimTlData[i] = new byte[animCount][3];
                    iAnimTlList[i] = new byte[animCount];
                    while (animCount-- != 0) {
                        animTlId = KTlSetData[tlSetId][1] + animCount;
                        iAnimTlData[i][animCount][0] = (byte) animTlId;
                        iAnimTlList[i][animCount] = KAnimTlData[animTlId][2];
                    }
                }
            }

            System.gc();
        }
    }

    private void ReleaseWorldGfx() {
        iTlSet = null;
        iAnimTlData = null;
        iAnimTlList = null;
        iPlFxFrSet[0] = null;
        iMGBarImg = null;
        iMPImg[1] = iMPImg[0] = null;
        iDoorImg[1] = iDoorImg[0] = null;
        iDecSpImg = null;
        iSwitchImg = null;
        iFrSetWP[1] = iFrSetWP[0] = null;
        iFrSetFallPlat[2] = iFrSetFallPlat[1] = iFrSetFallPlat[0] = null;
        int i = 3;
        while (i-- != 0) {
            iFrSetSlidePlat[i] = null;
        }
        // Resetting the id forces the next InitializeWorldGfx call to reload.
        iWorldId = -1;
        System.gc();
    }

    private void ReleaseLevel() {
        int i = 3;
        while (i-- != 0) {
            iLvlResScore[i] = null;
        }
        iLvlZoneGameObjList2 = null;
        iLvlZoneGameObjList1 = null;
        // The layer manager is released before its tiled layers are dropped.
        iLayerMng.release();
        iTlLayer = null;
        iDatMap = null;
        iLvlTaskData = null;
        // Only the level-specific slots are cleared: icon 3, bonus 14, status bar 6, the first two
        // decoration tables and each switch image. The arrays themselves stay allocated.
        iIcoImg[3] = null;
        iCheckPointData = null;
        iCheckPointSearchKey = null;
        iTutorImg = null;
        iStaticTutorData = null;
        iHRopeData = null;
        iVRopeData = null;
        iVRopeSearchKey = null;
        iHMPData = null;
        iVMPData = null;
        iHMPSearchKey = iVMPSearchKey = null;
        iWPData = null;
        iWPSearchKey = null;
        iFallPlatData = null;
        iFallPlatSearchKey = null;
        iSlidePlatData = null;
        iSlidePlatGroup = null;
        iDoorData = null;
        iBonusImg[14] = iStBarImg[6] = null;
        iBonusData = null;
        iBonusSearchKey = null;
        iColDecSpPerZoneCnt = null;
        i = 2;
        while (i-- != 0) {
            iDecSpZoneId[i] = null;
            iDecSpData[i] = null;
        }
        iSwitchData = null;
        iSwitchSearchKey = null;
        iSwImgData = null;
        i = iSwImgImg.length;
        while (i-- != 0) {
            iSwImgImg[i] = null;
        }
        iEnemyPathRc = null;
        iEnemyPath = null;
        iEnemy = null;
        iEnemyActList = null;
        iEnemyTutorData = null;
        System.gc();
    }

	@Override
	public boolean OnGameLoop()
			throws IOException
	{		
		if ((iState & 0x7f80) != 0) {
			Sdog.closeControls();
			controlsClosed = true;
			
			if ((iState & 0x100) != 0) {
				if (IsCtrlKeyPressed(64)) {
					Log.d("DEBUG", "" + (int) iSettings[0]);
					Log.d("DEBUG", "BACK!");
					((MyCanvas) iCanvas).StartEngine(MyCanvas.EEngineMenu, MenuEngine.EStateMainMnu, 0);
				} else if (ProcessMenu() != EMnuResNone) {
					iLvlSelImg = null;
					if (iSfxCurPlListId != 1) {
						iSoundMng.Release();
					}
					// First potential point of context switch, so give the
					// garbage collector a hint...
					System.gc();
					iLevelId = iMnuItemId;
					StartBckProcess(EBckReqInitLevel, true);
					iLoaderYPos = KScreenHeightGame - MyCanvas.menuEngine.KMnuBarBYOffset - 38 - 29 - 10;
				}
				
			} else {
				if ((iState & 0x6000) != 0) {
					if (iState == 8192) {
						// Game over image falling in
						if (ProcessFallFx() == 0) {
							iState = 16384;
						}
					} else if (IsCtrlKeyPressed(16)) {
						iSaveData = null;
						((MyCanvas) iCanvas).StartEngine(MyCanvas.EEngineMenu, iHSTable.InsertScore(iPlScore) >= 0 ? MenuEngine.EStateEnterHSName : MenuEngine.EStateMainMnu, 0);
					}
					
				} else if ((iState & 0x80) != 0) {
					
					if ((iDlgWinFlags & KDlgWinFlgLvlRes1Content) != 0) {
						// Level results: advance to the next score item, skip finished score types
						while (++iLvlResScreenData[1] == iLvlResScorePos[iLvlResScreenData[0]]) {
							iLvlResScreenData[1] = -1;
							iLvlResScreenData[2] = 0;
							if (++iLvlResScreenData[0] == 3) {
								iDlgWinFlags &= ~KDlgWinFlgLvlRes1Content;
								iDlgWinFlags |= KDlgWinFlgLvlRes2Content;
								break;
							}
						}

						if ((iDlgWinFlags & KDlgWinFlgLvlRes1Content) != 0) {
							int score = iLvlResScore[iLvlResScreenData[0]][iLvlResScreenData[1]];
							// Slot 2 is the running total for the current score type and slot 3
							// the grand total; both grow by one item per frame.
							iLvlResScreenData[2] += score;
							iLvlResScreenData[3] += score;
						}
					} else if ((iDlgWinFlags & KDlgWinFlgTxtContent) != 0) {
						iTxtViewer.Process();
					}

					if (ProcessSoftCmds() != ESoftCmdResNone) {
						iState &= ~0x80;
						iStBarRedrawFlg = 128;
						if ((iDlgWinFlags & (KDlgWinFlgLvlRes1Content | KDlgWinFlgLvlRes2Content)) != 0) {
							iSoundMng.Stop();
							ReleaseLevel();

							// Levels run 0..14. After level 14 the game ends: engine screen 8 if
							// the score entered the high-score table, else 2.
							if (++iLevelId != 15) {
								StartBckProcess(EBckReqInitLvlSelect, true);
								return true;
							}

							iSaveData = null;
							((MyCanvas) iCanvas).StartEngine(MyCanvas.EEngineMenu, iHSTable.InsertScore(iPlScore) >= 0 ? MenuEngine.EStateEnterHSName : MenuEngine.EStateMainMnu, 0);
							return true;
						}
					}
				}
				
				if ((iState & 0x1e00) != 0) {
					ProcessMenuPause();
				}
			}
				
		} else {
			
			if (controlsClosed) Sdog.installControls();
			controlsClosed = false;

			if (IsCtrlKeyPressed(96)) {
				Log.d("DEBUG", "BACK!");
				InitMenu(EMnuPause, (KScreenHeightGame - KMnuBarHeight) / 2, 0xFFC66B);
				iState |= 0x200;
				return true;
			}
			
			// Animated tiles
			for (int ii = iAnimTlData.length; --ii >= 0;) {

				if (iAnimTlData[ii] != null) {

					for (int jj = iAnimTlData[ii].length; --jj >= 0;) {

						// Post-decrement, so a tile holds its frame for delay+1 frames. Each
						// KAnimTlData row is [frame count, delay, tile ids...], which is why the
						// tile id is read at index + 2.
						if (iAnimTlData[ii][jj][2]-- == 0) {

							byte[] tlData = iAnimTlData[ii][jj];
							int animId = tlData[0];
							tlData[2] = KAnimTlData[animId][1];

							if (++tlData[1] == KAnimTlData[animId][0]) {
								tlData[1] = 0;
							}

							iAnimTlList[ii][jj] = KAnimTlData[animId][tlData[1] + 2];
						}
					}
				}
			}
			
			if (iStBarPhotoBlinkCnt != 0) {
				for (int ii = 4, jj = iStBarPhotoBlinkCnt; --ii >= 0 && jj != 0;) {
					if (iStBarPhotoBlink[ii] != 0) {
						if (--iStBarPhotoBlink[ii] == 0) {
							iStBarPhotoBlinkCnt--;
						}
						jj--;
						iStBarRedrawFlg |= 4;
					}
				}
			}
			
			if (iActCheckPointFlashLen != 0) {
				iActCheckPointFlashLen--;
			}
			
			// Player's effects; the active list is compacted while processing
			for (int ii = 0, jj = iPlFxCnt, kk = 0; ii < jj; ii++) {

				if (--iPlFxData[iPlFxActList[ii]][4] == 0) {

					iPlFxData[iPlFxActList[ii]][4] = KPlFxFrSetData[iPlFxData[iPlFxActList[ii]][0]][0];

					// Type 3 loops its animation until iPlFxTransformTmr runs out; only its end
					// clears state bit 0x8000.
					if (iPlFxData[iPlFxActList[ii]][0] == EPlFxTransformation && iPlFxTransformTmr-- == 0) {
						// Effect end
						iPlFxData[iPlFxActList[ii]][0] = -1;
						iPlFxCnt--;
						iState &= ~0x8000;

					} else if (++iPlFxData[iPlFxActList[ii]][3] == KPlFxFrSetData[iPlFxData[iPlFxActList[ii]][0]][3]) {

						if (iPlFxData[iPlFxActList[ii]][0] != EPlFxTransformation) {
							// Effect end
							iPlFxData[iPlFxActList[ii]][0] = -1;
							iPlFxCnt--;
						} else {
							// Repeat the whole animation
							iPlFxData[iPlFxActList[ii]][3] = 0;
							iPlFxActList[kk++] = iPlFxActList[ii];
						}

					} else {
						iPlFxActList[kk++] = iPlFxActList[ii];
					}

				} else {
					iPlFxActList[kk++] = iPlFxActList[ii];
				}
			}

			// Platform the player is attached to is not moved here while a state is active
			int curPlatId = (iState != 0 && (iPlFlags & 0x400000) != 0) ? iCurVMPData[0] : -1;
			
			// Vertical moving platforms
			if (iVMPData != null) {
				for (int ii = iVMPData.length; --ii >= 0;) {
					if (ii == curPlatId) {
						continue;
					}

					short[] mpData = iVMPData[ii];
					int posY = mpData[5];
					// Previous position
					mpData[6] = (short) posY;
					int flags = mpData[3];

					if ((flags & 1) != 0) {

						if ((flags & 0x10) == 0) {

							if ((flags & 0x20) != 0) {
								// The timer is set to 25, so the platform rests for 25 frames and
								// moves again on the 26th. Without flag 8 the wait bit is cleared
								// at once.
								if ((flags & 8) != 0 && mpData[4]-- != 0) {
									continue;
								}
								mpData[3] &= ~0x20;
							}

							if ((flags & 2) != 0) {
								// Moving up
								posY -= iVMPMoveSpeed;
								if (posY <= mpData[1]) {
									posY = mpData[1];
									mpData[3] &= ~2;
									// At the top, direction bit 2 is swapped for bit 4 and the
									// wait bit 0x20 is set.
									mpData[3] |= 0x24;
									mpData[4] = 25;
								}
							} else {
								// Moving down
								posY += iVMPMoveSpeed;
								if (posY >= mpData[2]) {
									posY = mpData[2];
									mpData[3] &= ~4;
									mpData[3] |= 0x22;
									mpData[4] = 25;
								}
							}

						} else if ((iPlFlags & 0x400000) != 0 && iCurVMPData[0] == ii) {
							// Sinking under the player
							posY += iVMPMoveSpeed;
							if (posY > mpData[2]) {
								posY = mpData[2];
							}

						} else if (posY != mpData[1]) {
							// Returning up at half speed
							posY -= iVMPMoveSpeed >> 1;
							if (posY < mpData[1]) {
								posY = mpData[1];
							}
						}

						mpData[5] = (short) posY;
					}
				}
			}

			curPlatId = (iState != 0 && (iPlFlags & 0x800000) != 0) ? iCurHMPData[0] : -1;

			// Horizontal moving platforms
			if (iHMPData != null) {
				for (int ii = iHMPData.length; --ii >= 0;) {
					if (ii == curPlatId) {
						continue;
					}

					short[] mpData = iHMPData[ii];
					int posX = mpData[5];
					mpData[6] = (short) posX;
					int flags = mpData[3];

					if ((flags & 1) != 0) {

						if ((flags & 0x20) != 0) {
							if ((flags & 8) != 0 && mpData[4]-- != 0) {
								continue;
							}
							mpData[3] &= ~0x20;
						}

						if ((flags & 2) != 0) {
							posX -= iHMPMoveSpeed;
							if (posX <= mpData[1]) {
								posX = mpData[1];
								mpData[3] &= ~2;
								mpData[3] |= 0x24;
								mpData[4] = 25;
							}
						} else {
							posX += iHMPMoveSpeed;
							if (posX >= mpData[2]) {
								posX = mpData[2];
								mpData[3] &= ~4;
								mpData[3] |= 0x22;
								mpData[4] = 25;
							}
						}

						mpData[5] = (short) posX;
					}
				}
			}
			
			if (iState == 0 || (iState & 8) != 0) {
				
				if (++iSlidePlatLoopPos == iSlidePlatLoopLen) {
					iSlidePlatLoopPos = 0;
				}
			}
			
			if (iSwitchAnimTimer != 0 && --iSwitchAnimTimer == 0) {
				for (int ii = iSwitchData.length; --ii >= 0;) {
					int swState = iSwitchData[ii][2];
					if (swState > 1) {
						// Switch animation states end here: 2 settles to 0 and 3 to 1.
						iSwitchData[ii][2] = (short) (swState == 2 ? 0 : 1);
					}
				}
			}

			// Doors in motion; the active list is compacted while processing
			if (iDoorActListSize != 0) {

				for (int ii = 0, jj = iDoorActListSize, kk = 0, curHeight; ii < jj; ii++) {
					short[] doorData = iDoorData[iDoorActList[ii]];
					curHeight = doorData[2];

					if ((doorData[3] & KDoorFlgOpening) != 0) {

						// Doors move 4 pixels per frame between 16 and 58. Closing from 58 takes
						// 11 frames (58, 54 ... 18, then 14 is clamped to 16).
						if ((curHeight -= KDoorMoveSpeed) <= KDoorMinHeight) {
							doorData[2] = KDoorMinHeight;
							doorData[3] = (short) (doorData[3] & ~KDoorFlgOpening | KDoorFlgOpen);
							iDoorActListSize--;
						} else {
							doorData[2] = (short) curHeight;
							iDoorActList[kk++] = iDoorActList[ii];
						}
					} else {

						if ((curHeight += KDoorMoveSpeed) >= KDoorMaxHeight) {
							doorData[2] = KDoorMaxHeight;
							doorData[3] &= ~(KDoorFlgClosing | KDoorFlgShowTimeIcon);
							iDoorActListSize--;
						} else {
							doorData[2] = (short) curHeight;
							iDoorActList[kk++] = iDoorActList[ii];
						}

					}

				}
			}

			iBonusPosOffset += iBonusPosOffsetStep;
			// The offset swings from -4 to 3 and back, a 14-frame cycle.
			if (iBonusPosOffset > 2) {
				iBonusPosOffsetStep = -1;
			} else if (iBonusPosOffset < -3) {
				iBonusPosOffsetStep = 1;
			}

			// Four slots; a slot is in use when slot 0 >= 0. The scan stops once iBonusFxCnt used
			// slots have been seen.
			for (int ii = iBonusFxCnt, jj = 4; ii != 0;) {
				short[] fxData = iBonusFxData[--jj];
				if (fxData[0] >= 0) {
					ii--;
					if (fxData[3] != 0) {
						fxData[3]--;
					} else {
						StartBnsFxItem(jj);
					}
				}
			}

			// Only one state is handled per frame, in this priority order, and the player isn't
			// processed until iState is 0.
			if (iState != 0) {

				if ((iState & 2) != 0) {
					if (--iPauseTmr == 0) {
						iState &= ~2;
					}
					return true;
				}

				if ((iState & 1) != 0) {
					MoveViewWindow();

					if (LayerManager.iVWX == iVWReqPosX && LayerManager.iVWY == iVWReqPosY) {
						iState &= ~1;
					}
					return true;
				}

				if ((iState & 4) != 0) {
					TurnSwitch(false);
					return true;
				}

				if ((iState & 0x10) != 0) {
					// Big bonus completed - its picture falls in
					if ((iBigBonusData[2] & KBBnsFlgDoesExist) == 0) {
						// Bit 0x100 marks that the fall has started; the first frame only sets it
						// up.
						iBigBonusData[2] |= KBBnsFlgDoesExist;
						iFallFxPos = KStBarHeight - iBonusImg[13].getHeight() / 2;
						iFallFxCurSpeed = 24;
						iFallFxMaxSpeed = 24;
						iFallFxStep = 4;
						iFallFxBouncePos = KStBarHeight + (iBigBonusData[1] - LayerManager.iVWY);
						return true;
					}

					if (ProcessFallFx() == 0) {
						SetViewWindowPos();
						// After the landing, a 12-frame pause runs first because bit 2 is checked
						// before bit 1, then the view scrolls.
						iState |= 3;
						iState &= ~0x10;
						iPauseTmr = 12;
					}
					return true;
				}

				if ((iState & 0x60) != 0) {
					if (iPlLifeCnt == 0) {
						ReleaseLevel();
						ReleaseWorldGfx();

						iDlgWinImg = Image.createImage("gfx_A/go.png");
						iGameOverImg = Image.createImage("gfx_A/" + KSupportedLanguages[KLanguageId] + "/go.png");
						iFallFxMaxSpeed = 28;
						iFallFxStep = 4;
						iFallFxCurSpeed = 4;
						iFallFxPos = -iGameOverImg.getHeight();
						iFallFxBouncePos = KGameOverPosY;
						iState = 8192;
						InitializeSfx();
						Sdog.closeControls();
						return true;
					}

					// Restart from the checkpoint
					int cpId;
					// The two death kinds prefer different checkpoint slots. One of slots 7 and 8
					// must be >= 0, or the lookup below indexes -1.
					if ((iState & 0x20) != 0) {
						cpId = iPlayerData[7];
						if (cpId < 0) {
							cpId = iPlayerData[8];
						}
					} else {
						cpId = iPlayerData[8];
						if (cpId < 0) {
							cpId = iPlayerData[7];
						}
					}

					iPlayerData[9] = 50;
					iPlFlags = 32;
					short[] cpd = iCheckPointData[cpId];
					// Cell to pixels: cell (5,3) gives x 176 (tile centre) and y 96 (tile top).
					iSpPlayer.setRefPixelPosition(cpd[0] * 32 + 16, cpd[1] * 32);

					if (iLevelMode == 0) {
						SetPlayerM0State(0, iPlayerData[2]);

						// Operate the switch if its timer is still running
						if ((iState & 0x20) != 0 && iActSwitchData[0] > 0) {
							iCurSwitch = (byte) iActSwitchData[1];
							TurnSwitch(false);

							// When the switch animation starts, the frame ends here and the
							// view-window setup below is skipped on this path.
							if ((iState & 4) != 0) {
								iState &= ~0x20;
								return true;
							}
							iPauseTmr = 25;
							iState |= 2;
						}
					} else {
						SetPlayerM1State(0);
						iPlayerData[13] = iPlayerData[14];
						// The view starts 32 pixels left of the player, clamped at 0.
						iVWReqPosX = iSpPlayer.getX() - 32;
						if (iVWReqPosX < 0) {
							iVWReqPosX = 0;
						}
					}

					iState &= ~0x60;
					SetViewWindowPos();
					iState |= 1;
					return true;
				}

				if ((iState & 8) != 0) {
					iState &= ~8;
					return true;
				}

				if ((iState & 0x10000) != 0) {
					iState &= ~0x10000;
					ShowDlgWinLvlRes();
				}

				return true;
			}

			iLvlResTime++;

			// Toggles every 5 ticks: counter 0..4 gives 0, 5..9 gives 1.
			iWPCurFrameId = (byte) ((iCounter / 5 & 1) == 0 ? 0 : 1);

			// Switch timer
			if (iActSwitchData[0] >= 0) {

				// -1 means idle. A timer that reached 0 last frame goes idle here, one frame after
				// the switch was turned back.
				if (iActSwitchData[0] == 0) {
					iActSwitchData[0] = -1;

				} else {
					iActSwitchData[0]--;

					if (iActSwitchData[0] % 25 == 0) {
						UpdateInfoBuf(0);
					}

					if (iActSwitchData[0] == 0) {
						iCurSwitch = (byte) iActSwitchData[1];
						TurnSwitch(false);

						if (iState != 0) {
							return true;
						}
					}
				}
			}

			if (iLevelMode == 0) {
				ProcessPlayerM0();
			} else {
				ProcessPlayerM1();
			}

			// This local shadows the static plState field, so changes below don't reach the field.
			int plState = iPlayerData[0];

			iSpPlayer.setRefPixelPosition(iPlNewX, iPlNewY);

			if (iLevelMode == 0 || (iPlFlags & 0x80) == 0) {
				SetViewWindowPos();
				MoveViewWindow();
			}

			// Player's collision rectangle and the map cells it covers
			int tlX = (iCollisionRc[0] = iPlNewX + iPlayerData[3]) / 32;
			int brX = (iCollisionRc[2] = iPlNewX + iPlayerData[5]) / 32;
			int tlY = (iCollisionRc[1] = iPlNewY + iPlayerData[4]) / 32;
			int brY = (iCollisionRc[3] = iPlNewY + iPlayerData[6]) / 32;

			if (iLevelMode == 0) {
				
				if (iPlNewX >= iLvlExit[0] && iPlNewX <= iLvlExit[1]) {
					
					// Flag 0x4000000 keeps the dialog to once per stay in the exit range. Leaving
					// the range clears it.
					if (iPlNewY == iLvlExit[2] && plState <= 6) {
						
						if (iLvlTaskState == 0) {
							if ((iPlFlags & 0x4000000) == 0) {
								ShowDlgWin(EDlgCantExit);
							}
							
						} else if (iLevelMode == 0 && plState <= 6) {
							plState = 17;
							SetPlayerM0State(plState, iLvlExitDir);
						}
						
						iPlFlags |= 0x4000000;
					}
					
				} else {
					iPlFlags &= ~0x4000000;
				}
			}

			// Row-major cell index; the bounds test below covers cells outside the map.
			int mapId = tlX + iLevelW * tlY;
			for (int yy = tlY; yy <= brY; yy++) {

				int xx;
				for (xx = tlX; xx <= brX; xx++, mapId++) {
					// The mask combines the switch, harm, checkpoint and bonus bits; other cells are
					// skipped.
					if (mapId < 0 || mapId >= iDatMap.length || (iDatMap[mapId] & (KCellFlgSwitch | KCellFlgDeathObstacle | KCellFlgCheckPoint | KCellFlgBonus)) == 0) {
						continue;
					}

					int mapCell = iDatMap[mapId];

					if ((mapCell & KCellFlgCheckPoint) != 0) {
						// Checkpoint
						int cpId = BinarySearchB(iCheckPointSearchKey, (short) ((xx << 7) + yy));

						if (iCheckPointData[cpId][2] != 0) {

							if (iPlayerData[7] != cpId) {
								iPlayerData[7] = (byte) cpId;
								short[] cpd = iCheckPointData[cpId];
								iActCheckPointPosX = (short) (cpd[0] * 32 + 8);
								iActCheckPointPosY = (short) (cpd[1] * 32 + iActCheckPointOffsetY);
								iActCheckPointFlashLen = 50;
								iSoundMng.Play(9, 1);
							}

						} else if (iPlayerData[8] != cpId) {
							iPlayerData[8] = (byte) cpId;
						}
					}

					if ((mapCell & KCellFlgBonus) != 0) {
						// Bonus item
						short[] bnsData = iBonusData[BinarySearchA(iBonusSearchKey, (short) ((xx << 7) + yy))];
						int sfxId = 3;
						int bnsType = bnsData[2];

						// Types 13..16 are big-bonus parts 0..3, 10..12 are task items, 6..9 are
						// power-ups and 0..5 use the default sound.
						if (bnsType > 12) {
							// Big bonus part
							sfxId = 4;
							int partId = bnsData[2] - 13;
							iBigBonusData[2] |= 1 << partId;

							// Exact compare: true only when all four part bits are set and no
							// higher bit is.
							if (iBigBonusData[2] == 15) {
								ShowGameObject(iBigBonusData[0], iBigBonusData[1], 51, 42);
								iState |= 0x10;
							}
							
							iStBarPhotoBlink[partId] = 50;
							iStBarPhotoBlinkCnt++;
							iStBarRedrawFlg |= 4;

						} else if (bnsType > 9) {
							// Level task item
							sfxId = 4;

							if (++iLvlTaskData[2] == iLvlTaskData[1]) {
								ShowDlgWin(EDlgTaskCompleted);
								iLvlTaskState = 1;
								// 100 means no sound is played here, but the effect, score and
								// removal below still happen.
								sfxId = 100;
							}
							
							if (iLvlTaskData[1] > 1) {
								UpdateInfoBuf(1);
							}

						} else if (bnsType > 5) {

							// -1 leaves the item in the map when its power-up is already at its
							// cap or its timer is running.
							sfxId = -1;
							if (bnsType == 6) {
								if (iPlEnergy != 5) {
									iPlEnergy++;
									iStBarRedrawFlg |= 0x40;
									sfxId = 4;
								}
							} else if (bnsType == 7) {
								if (iPlLifeCnt != 9) {
									iPlLifeCnt++;
									iStBarRedrawFlg |= 1;
									sfxId = 4;
								}
							} else {
								if (bnsType == 8) {
									if (iPlBnsMaskTmr == 0) {
										iPlBnsMaskTmr = 375;
										iStBarRedrawFlg |= 8;
										sfxId = 4;
										iBonusRestData[0] = (short) mapId;
									}
								} else if (bnsType == 9 && iPlBnsSpeedTmr == 0) {
									iPlBnsSpeedTmr = 250;
									iStBarRedrawFlg |= 0x10;
									sfxId = 4;
									iBonusRestData[1] = (short) mapId;
								}

								if (iLevelMode == 0 && sfxId >= 0) {
									ShowPlFx(EPlFxTransformation, iPlNewX, iPlNewY);
								}
							}
						}

						if (sfxId >= 0) {

							if (sfxId < 100) {
								iSoundMng.Play(sfxId, 1);
							}

							int fxX = xx * 32 + 16;
							int fxY = yy * 32 + 16;
							StartBnsFx(fxX, fxY, KBnsFxCtrlSeq1);
							int value = KBonusValue[bnsType];

							if (value != 0) {
								StartNumFx(fxX, fxY, value, 0);
								iPlScore += value;
								// Each collected value is recorded for the level results screen.
								iLvlResScore[0][iLvlResScorePos[0]++] = (short) value;
								iStBarRedrawFlg |= 0x20;
							}

							iDatMap[mapId] &= ~KCellFlgBonus;
							bnsData[2] = -1;
						}

					} else if ((mapCell & KCellFlgDeathObstacle) != 0) {
						// Harmful decorating sprites in the zone
						if ((iPlFlags & 0x20) == 0 && iPlBnsMaskTmr == 0) {

							// Zone index, e.g. zone width 8, height 6 and 4 zone columns put cell
							// (17,13) in zone 2 + 2*4 = 10.
							int zoneId = xx / KLvlZoneWidth + yy / KLvlZoneHeight * iLvlZoneColCnt;

							for (int spIdx = iColDecSpPerZoneCnt[zoneId]; --spIdx >= 0;) {
								short[] spData = iDecSpData[0][iDecSpZoneId[0][zoneId][spIdx]];
								int spX = spData[0];
								int spY = spData[1];
								// The sprite id minus the world's first decor id selects that
								// world's collision rectangle.
								byte[] colRc = KColDecSpColRc[iWorldId][spData[2] - KDecSpWorldData[iWorldId][0]];

								if (RcIntersects(colRc[0] + spX, colRc[1] + spY, colRc[2] + spX, colRc[3] + spY)) {
									DecPlayerEnergy(false);
									// At most one energy loss per cell per frame.
									break;
								}
							}
						}

					} else if ((mapCell & KCellFlgSwitch) != 0) {
						// Switch
						iPlFlags |= 0x10000000;

						if ((iPlFlags & 8) != 0) {

							// Flag 8 is a one-shot request; clearing it stops the switch from
							// toggling every frame while the player stands on it.
							iPlFlags &= ~8;
							int key = (xx << 7) + yy;

							int swId = iSwitchSearchKey.length;
							while (swId-- != 0 && iSwitchSearchKey[swId] != key) {
								;
							}

							iCurSwitch = (byte) swId;
							TurnSwitch(true);
						}
					}
				}

				// Steps to the first cell of the next row. With width 100, tlX 4 and brX 5, index
				// 206 becomes 304.
				mapId += iLevelW - (xx - tlX);
			}

			// Check big bonus collision
			if ((iBigBonusData[2] & KBBnsFlgIsVisible) != 0 && iBigBonusData[0] <= iCollisionRc[2] && iBigBonusData[0] + 51 > iCollisionRc[0]
					&& iBigBonusData[1] <= iCollisionRc[3] && iBigBonusData[1] + 42 > iCollisionRc[1]) {

				// Clearing 0x200 makes the big bonus collectable only once.
				iBigBonusData[2] &= ~(KBBnsFlgDoesExist | KBBnsFlgIsVisible);

				int fxX = iBigBonusData[0] + 25;
				int fxY = iBigBonusData[1] + 21;
				StartBnsFx(fxX, fxY, KBnsFxCtrlSeq2);
				StartNumFx(fxX, fxY, 1000, 0);
				iPlScore += 1000;
				iLvlResScore[2][iLvlResScorePos[2]++] = 1000;
				iStBarRedrawFlg |= 0x20;
				iSoundMng.Play(4, 1);
			}

			if (iEnemy != null) {

				if (iPlayerData[10] != 0) {
					iPlayerData[10]--;
				}

				// For 4 frames after a stomp, enemy contacts are ignored.
				boolean testCollision = iPlayerData[10] == 0 && (iPlFlags & 0x80) == 0;

				for (int enemyListId = iEnemyActCnt; --enemyListId >= 0;) {

					Enemy enemy = iEnemy[iEnemyActList[enemyListId]];

					if ((enemy.iFlags & Enemy.KFlgDying) != 0) {
						continue;
					}

					// The enemy's top before Process() is kept, so the stomp test compares both
					// sides' previous positions.
					int lastColRcTlY = enemy.iColRcTlY;
					enemy.Process();

					if ((enemy.iFlags & (Enemy.KFlgDying | Enemy.KFlgInactive)) == 0 && testCollision && RcIntersection(iRc, enemy.iColRcTlX, enemy.iColRcTlY,
							enemy.iColRcBrX, enemy.iColRcBrY)) {

						// 0 - nothing, 1 - player hurt, 2 - enemy killed
						int colResult = 0;
						int numFxValue = 0;

						if (iLevelMode == 0 && (plState == 12 || plState == 13 || (iPlFlags & 0x40) != 0)) {
							colResult = 2;
						}

						if (colResult == 0) {
							// Landing on the enemy from above
							if ((iPlFlags & 2) != 0 && iPlLastColRcBrY < iCollisionRc[3] && iPlLastColRcBrY <= lastColRcTlY
									&& iCollisionRc[3] >= enemy.iColRcTlY) {

								iPlayerData[10] = 4;
								iPlFlags |= 0x2000000;

								if (iLevelMode == 0) {

									SetPlayerM0JumpState(iPlayerData[0], iPlayerData[1]);

									if ((enemy.iFlags & Enemy.KFlgCantJumpOnIt) != 0) {
										colResult = 1;
									} else {

										if (iPlScoreMultiVal < 5) {
											iPlScoreMultiVal++;
											// The shown multiplier is capped at 6 (value 5 + 1);
											// bit 0x1000000 marks a multiplier popup.
											numFxValue = iPlScoreMultiVal + 1 | 0x1000000;
										}
										iSoundMng.Play(8, 1);
									}

								} else {

									SetPlayerM1JumpState();
									colResult = 2;
									iSoundMng.Play(7, 1);
								}

							} else {
								colResult = 1;
							}
						}

						if (colResult == 1 && iPlBnsMaskTmr == 0) {
							DecPlayerEnergy(false);
							// After a hit, flag 0x80 stops tests against the remaining enemies
							// this frame.
							if ((iPlFlags & 0x80) != 0) {
								testCollision = false;
							}

						} else if (colResult != 0) {

							if (iLvlTaskId == ELvlTaskKillEnemy && enemy.GetId() == iLvlTaskData[0]) {
								if (++iLvlTaskData[4] == iLvlTaskData[1]) {
									ShowDlgWin(EDlgTaskCompleted);
									iLvlTaskState = 1;
								}

								UpdateInfoBuf(1);
							}

							enemy.Kill();

							ShowPlFx(EPlFxAttackHit, iRc[0] + ((iRc[2] - iRc[0]) >> 1), iRc[1] + ((iRc[3] - iRc[1]) >> 1));

							if (iLevelMode == 0 && (iPlFlags & 0x40) != 0) {
								iPlScoreMultiVal++;
							}

							numFxValue = enemy.iScore;
							// Score is (multiplier + 1) × enemy score, e.g. multiplier 2 on a
							// 100-point enemy gives 300, recorded for the results screen.
							iPlScore += (iLvlResScore[1][iLvlResScorePos[1]++] = (short) ((iPlScoreMultiVal + 1) * numFxValue));

							if (iPlScoreMultiVal != 0) {
								numFxValue |= 0x2000000;
							}

							iStBarRedrawFlg |= 0x20;
						}

						if (numFxValue != 0) {
							StartNumFx(enemy.iColRcTlX + ((enemy.iColRcBrX - enemy.iColRcTlX) >> 1), enemy.iColRcTlY,
									numFxValue, numFxValue > 0 ? 1 : 2);
						}
					}
				}
			}
		}
		
		return true;
	}

    private void ProcessPlayerM0() throws IOException {
        int i, d, gripOffsetX;
        // 0 - no animation, bit 0 set - next frame, otherwise previous frame
        int animDir = 1;
        // We need to get initial values before any object coords are updated
        plState = iPlayerData[0];
        int plMoveDir = iPlayerData[1];
        // 0x200 is set again only by idle frames. Near the end, a frame without it clears 0x400,
        // so the idle countdown restarts after any other activity.
        iPlFlags &= ~0x200;
        int x1 = iSpPlayer.getRefPixelX();
        iPlNewX = x1;
        int y1 = iSpPlayer.getRefPixelY();
        iPlNewY = y1;
        // Correct player coords if he/she was carried by an object
        if ((iPlFlags & 0x1c00000) != 0) {
            if ((iPlFlags & 0x400000) != 0) {
                y1 = iVMPData[iCurVMPData[0]][5];
                iPlNewY = y1;
            } else {
                if ((iPlFlags & 0x800000) != 0) {
                    x1 = iPlNewX + (iHMPData[iCurHMPData[0]][5] - iHMPData[iCurHMPData[0]][6]);
                    iPlNewX = x1;
                } else {
                    y1 = iWPData[iCurWPId][1] - 6;
                    if (iWPCurFrameId != 0) {
                        y1++;
                    }
                    iPlNewY = y1;
                }
            }
        }
        // Bottom player's collision point
        iPlLastColRcBrY = iPlayerData[6] + y1;
        if ((iPlFlags & 0x80) == 0) {
            // Handle player's horizontal movement
            d = KPlM0StateData[plState][2];
            if (iPlBnsSpeedTmr != 0) {
                // The status bar redraws every frame during the last 75 frames of the bonus. At 0
                // the bonus is restored.
                if (--iPlBnsSpeedTmr <= 75) {
                    iStBarRedrawFlg |= 0x10;
                }
                if (iPlBnsSpeedTmr == 0) {
                    RestoreBonus(EBnsRestIdSpeed);
                }
                // The speed bonus scales by 1.5 with truncation, e.g. 4 becomes 6 and 3 becomes 4.
                d += d >> 1;
            }
            if (d != 0) {
                // && binds tighter than ||. State 6 uses keys 0x30000 for direction, every other
                // state uses 0xc.
                if (plState != 6 && (iCtrlKeyP & 0xc) != 0
                        || plState == 6 && (iCtrlKeyP & (KCtrlKeyDownLeft | KCtrlKeyDownRight)) != 0) {
                    // Keys 0x4 and 0x10000 mean left: negative speed, direction 1.
                    if ((iCtrlKeyP & (0x4 | KCtrlKeyDownLeft)) != 0) {
                        d = -d;
                        plMoveDir = EPlMoveDirLeft;
                    } else {
                        plMoveDir = EPlMoveDirRight;
                    }
                    if (plState <= 5) {
                        plState = 1;
                    }
                    SetPlayerM0State(plState, plMoveDir);
                } else {
                    if (plState == 1 || plState == 6) {
                        plState = 0;
                        SetPlayerM0State(plState, plMoveDir);
                    }
                    d = 0;
                }
                // Acceleration or slowing down
                if ((iPlFlags & 0x8000000) != 0 && d != iPlayerData[13]) {
                    if (--iPlayerData[15] == 0) {
                        iPlayerData[15] = 4;
                        iPlayerData[13] += d > iPlayerData[13] ? 1 : -1;
                    }
                    d = iPlayerData[13];
                }
                if (d != 0) {
                    iPlNewX += d;
                    PlHorizontalMove(x1);
                }
                // The speed is stored even without acceleration, so acceleration always starts
                // from last frame's speed.
                iPlayerData[13] = (byte) d;
            }
            // The state may change by the fall test before the following checks
            if (plState <= 5 && (plState = PlM0VerticalMoveDown(x1, y1)) <= 5) {
                if (plState != 5) {
                    if (IsCtrlKeyPressed(16)) {
                        plState = 12;
                        SetPlayerM0State(plState, plMoveDir);
                    } else if (plState == 0) {
                        if (IsCtrlKeyPressed(1)) {
                            // 0x10000000 is cleared at the end of every frame, so it only chooses
                            // between 8 and 0x1000 on the frame it was set.
                            if ((iPlFlags & 0x10000000) != 0) {
                                iPlFlags |= 8;
                            } else {
                                iPlFlags |= 0x1000;
                            }
                        } else if (IsCtrlKeyPressed(KCtrlKeyDownLeft | KCtrlKeyDownRight)) {
                            plMoveDir &= ~(EPlMoveDirLeft | EPlMoveDirRight);
                            plMoveDir |= IsCtrlKeyPressed(KCtrlKeyDownLeft) ? EPlMoveDirLeft : EPlMoveDirRight;
                            plState = 6;
                            SetPlayerM0State(plState, plMoveDir);
                        } else if (iKeyCode == 0) {
                            // Idle player
                            if ((iPlFlags & 0x400) == 0) {
                                iPlFlags |= 0x400;
                                // Idle cycle: 125 frames in state 0, then 25 in state 2, repeated.
                                // When this counter of 3 runs out, state 3 plays and then changes
                                // to state 4.
                                iPlayerData[12] = 3;
                                iPlTimer = 125;
                            }
                            iPlFlags |= 0x200;
                            if (--iPlTimer == 0) {
                                plState = 2;
                                SetPlayerM0State(plState, plMoveDir);
                                iPlTimer = 25;
                            }
                        }
                    } else if (plState == 2) {
                        iPlFlags |= 0x200;
                        if (--iPlTimer == 0) {
                            if (--iPlayerData[12] == 0) {
                                plState = 3;
                                SetPlayerM0State(plState, plMoveDir);
                                iPlTimer = 25;
                            } else {
                                plState = 0;
                                SetPlayerM0State(plState, plMoveDir);
                                iPlTimer = 125;
                            }
                        }
                    } else if (plState == 4 && --iPlTimer == 0) {
                        // The timer left over from state 3 carries into state 4, which then flips
                        // 0x800 every 25 frames.
                        iPlTimer = 25;
                        if ((iPlFlags & 0x800) == 0) {
                            iPlFlags |= 0x800;
                        } else {
                            iPlFlags &= ~0x800;
                        }
                    }
                }
                // The up key is consumed before the probe. The probe checks 16 px above, then
                // iPlNewY is restored, so it moves nothing.
                if ((iCtrlKeyP & 2) != 0) {
                    // Start a jump if there is room above the player
                    iCtrlKeyC |= 2;
                    i = iPlNewY;
                    iPlNewY -= 16;
                    if (PlVerticalMoveUp(y1) == 0) {
                        plState = 9;
                        SetPlayerM0JumpState(plState, plMoveDir);
                    }
                    iPlNewY = i;
                }
            } else if (plState == 6) {
                plState = PlM0VerticalMoveDown(x1, y1);
            } else if (plState == 7) {
                // Player is on the vertical rope
                if ((iPlFlags & 4) != 0 && IsCtrlKeyPressed(1)) {
                    iCtrlKeyC |= 1;
                    plState = 9;
                    SetPlayerM0State(plState, plMoveDir);
                    iPlFlags |= 2;
                } else {
                    if ((iCtrlKeyP & 2) != 0) {
                        // Player is going up
                        if (IsCtrlKeyPressed(12)) {
                            iCtrlKeyC |= (iCtrlKeyP & 0xe);
                            plMoveDir &= ~(EPlMoveDirLeft | EPlMoveDirRight);
                            plState = 9;
                            if ((iCtrlKeyP & 4) != 0) {
                                plMoveDir |= EPlMoveDirLeft;
                            } else {
                                plMoveDir |= EPlMoveDirRight;
                            }
                            SetPlayerM0JumpState(plState, plMoveDir);
                            iCtrlKeyC |= (iCtrlKeyP & 0xe);
                        } else {
                            if (iPlBnsSpeedTmr == 0) {
                                d = 3;
                            } else {
                                d = 4;
                            }
                            iPlNewY -= d;
                            i = iVRopeData[iCurVRopeId][1];
                            // Climbing stops 18 px below the rope top. Descending stops 15 px
                            // above the rope bottom.
                            if (iPlNewY - 18 < i) {
                                iPlNewY = i + 18;
                            }
                            iPlFlags &= ~4;
                        }
                    } else if ((iCtrlKeyP & 1) != 0) {
                        // Player is going down
                        animDir = 2;
                        if (iPlBnsSpeedTmr == 0) {
                            d = 3;
                        } else {
                            d = 4;
                        }
                        iPlNewY += d;
                        i = iVRopeData[iCurVRopeId][2];
                        if (iPlNewY + 15 > i) {
                            iPlNewY = i - 15;
                            // Player has reached the bottom end of the rope
                            iPlFlags |= 4;
                            iCtrlKeyPU |= 1;
                        }
                    } else if (IsCtrlKeyPressed(4)) {
                        // A side key first turns the player to face that side. Pressed again while
                        // facing it, the player jumps off.
                        if ((plMoveDir & EPlMoveDirRight) != 0) {
                            plMoveDir = (plMoveDir & ~EPlMoveDirRight) | EPlMoveDirLeft;
                            SetPlayerM0State(7, plMoveDir);
                        } else {
                            plState = 9;
                            SetPlayerM0JumpState(plState, EPlMoveDirLeft);
                        }
                    } else if (IsCtrlKeyPressed(8)) {
                        if ((plMoveDir & EPlMoveDirLeft) != 0) {
                            plMoveDir = (plMoveDir & ~EPlMoveDirLeft) | EPlMoveDirRight;
                            SetPlayerM0State(7, plMoveDir);
                        } else {
                            plState = 9;
                            SetPlayerM0JumpState(plState, EPlMoveDirRight);
                        }
                    }
                    if (plState == 7) {
                        // The climbing animation freezes when the position did not change.
                        if (iPlNewY == y1) {
                            animDir = 0;
                        }
                    }
                }
            } else if (plState == 8) {
                // Player is on the horizontal rope
                if (x1 < iPlNewX) {
                    d = iPlNewX + 8;
                    i = iHRopeData[iCurHRopeId][2];
                    if (d > i) {
                        iPlNewX = i - 8;
                    }
                } else if (x1 > iPlNewX) {
                    d = iPlNewX - 8;
                    i = iHRopeData[iCurHRopeId][1];
                    if (d < i) {
                        iPlNewX = i + 8;
                    }
                }
                // Down or either 0x30000 key drops off the rope.
                if (IsCtrlKeyPressed(1 | KCtrlKeyDownLeft | KCtrlKeyDownRight)) {
                    iCtrlKeyC |= (iCtrlKeyP & 1);
                    plState = 9;
                    SetPlayerM0State(plState, plMoveDir);
                    iPlFlags |= 2;
                } else if (x1 == iPlNewX) {
                    animDir = 0;
                }
            } else if (plState == 17) {
                // Player is leaving the level
                if (iLvlExitDir == EPlMoveDirRight) {
                    iPlNewX += 5;
                    // The 15 px margin ends the level only once the player is fully past the edge.
                    if (iPlNewX - 15 >= iLevelPixW) {
                        ShowDlgWinLvlRes();
                    }
                } else {
                    iPlNewX -= 5;
                    if (iPlNewX + 15 <= 0) {
                        ShowDlgWinLvlRes();
                    }
                }
            } else if ((plState == 12 || plState == 13) && IsCtrlKeyPressed(16)) {
                iPlFlags |= 0x100;
            }
            // Show speed bonus effect while running
            if (iPlBnsSpeedTmr != 0 && (iCounter & 1) == 0) {
                if (plState == 1 || plState == 6) {
                    ShowPlFx(EPlFxSpeed, iPlNewX + (((plMoveDir & EPlMoveDirRight) != 0) ? -16 : 16),
                            iPlNewY + 16 - 6);
                }
            }
            // Player is jumping or falling
            if ((iPlFlags & 3) != 0) {
                if (plState == 9 && IsCtrlKeyPressed(16)) {
                    plState = 13;
                    SetPlayerM0State(plState, plMoveDir);
                    iPlFlags |= 0x10;
                } else if (plState != 13 && IsCtrlKeyPressed(1)) {
                    plState = 14;
                    SetPlayerM0State(plState, plMoveDir);
                    iPlFlags &= ~1;
                    // 0x42 forces falling and sets 0x40, which is cleared when state 15's
                    // animation ends.
                    iPlFlags |= 0x42;
                }
                // Step through the jump control sequence (pairs of duration and vertical step)
                if ((iPlFlags & 1) != 0 && (iPlCtrlSeqCnt--) == 0) {
                    if ((iPlFlags & 2) == 0) {
                        if ((iPlCtrlSeqPos += 2) == KPlM0JumpCtrlSeq[iPlCtrlSeqId].length) {
                            iPlCtrlSeqPos -= 2;
                            iPlFlags |= 2;
                        }
                    } else {
                        if ((iPlCtrlSeqPos -= 2) < 0) {
                            iPlFlags &= ~1;
                        }
                    }
                    // Once falling has walked past the first pair the position is -2, so this
                    // guard keeps the table from being read at a negative index.
                    if (iPlCtrlSeqPos >= 0) {
                        iPlCtrlSeqCnt = KPlM0JumpCtrlSeq[iPlCtrlSeqId][iPlCtrlSeqPos];
                    }
                }
                if ((iPlFlags & 2) == 0) {
                    i = KPlM0JumpCtrlSeq[iPlCtrlSeqId][iPlCtrlSeqPos + 1];
                    iPlNewY -= i;
                    iPlCurJumpLen += i;
                    if (PlVerticalMoveUp(y1) != 0) {
                        iPlFlags |= 2;
                    } else if (plState == 9 && IsCtrlKeyPressed(2)
                            && (iPlFlags & 0x10) == 0) {
                        // Holding up during a plain jump stretches the current step by the unused
                        // jump height divided by 7, e.g. (70 - 28) / 7 = 6 extra frames. It is
                        // skipped once 0x10 marks a roll started in the air.
                        i = (iPlM0JumpLen[iPlCtrlSeqId] - iPlCurJumpLen) / 7;
                        plState = 10;
                        SetPlayerM0JumpState(plState, plMoveDir);
                        iPlCtrlSeqCnt += i;
                    }
                } else {
                    if ((iPlFlags & 1) != 0) {
                        iPlNewY += KPlM0JumpCtrlSeq[iPlCtrlSeqId][iPlCtrlSeqPos + 1];
                    } else {
                        // Once the sequence is over, falling is a fixed 7 px per frame, or 10 in
                        // state 14.
                        iPlNewY += (plState != 14) ? 7 : 10;
                    }
                    plState = PlM0VerticalMoveDown(x1, y1);
                }
                if (plState == 9 || plState == 10 || plState == 13) {
                    if (plState == 9 && iPlNewX == x1) {
                        animDir = 0;
                        // A jump with no horizontal movement shows a fixed frame 4.
                        iSpPlayer.iSprite.setFrame(4);
                    }
                    // Test if player is catched at the rope or not
                    plState = TestRopeGripping(x1, y1);
                }
            }
        } else {
            // Player is dead
            if (plState == 11) {
                if (!iSpPlayer.isVisible()) {
                    animDir = 0;
                    if (--iPlTimer == 0) {
                        // All delays after death have elapsed
                        iState |= iPlEnergy != 0 ? 64 : 32;
                    }
                }
            } else if (plState != 16) {
                // fall down
                iPlNewY += 7;
                plState = PlM0VerticalMoveDown(x1, y1);
            }
        }
        // Slot 11 is a per-frame delay counter, reloaded from column 1 of the state table. It only
        // ticks while animation is enabled.
        if (animDir != 0 && iPlayerData[11] > 0) {
            if (--iPlayerData[11] == 0) {
                iPlayerData[11] = KPlM0StateData[plState][1];
                // Column 3 bit 0x10 marks animations that play once and stop on their last frame.
                if ((KPlM0StateData[plState][3] & 0x10) != 0
                        && iSpPlayer.iSprite.getFrame() == iSpPlayer.iSprite.getFrameSequenceLength() - 1) {
                    // The last frame of a one-shot animation has been reached
                    if (plState == 11) {
                        iSpPlayer.setVisible(false);
                        iPlTimer = 12;
                    } else if (plState == 12 || plState == 13) {
                        // Holding key 16 during 12/13 sets 0x100, which replays the animation from
                        // frame 0.
                        if ((iPlFlags & 0x100) != 0) {
                            iPlFlags &= ~0x100;
                            iSpPlayer.iSprite.setFrame(0);
                        } else {
                            SetPlayerM0State((plState == 12) ? 0 : 9, plMoveDir);
                        }
                    } else if (plState == 15) {
                        plState = 0;
                        SetPlayerM0State(plState, plMoveDir);
                        iPlFlags &= ~0x40;
                    } else if (plState == 16) {
                        iState |= 0x20;
                    } else if (plState == 3) {
                        plState = 4;
                        SetPlayerM0State(plState, plMoveDir);
                    }
                } else if ((animDir & 1) != 0) {
                    iSpPlayer.iSprite.nextFrame();
                } else {
                    iSpPlayer.iSprite.prevFrame();
                }
            }
        }
        // Scroll the view down while the player looks down
        if ((iPlFlags & 0x1000) != 0) {
            if ((iCtrlKeyP & 1) != 0) {
                if (iVWOffsetY != KVWMaxOffsetY) {
                    iVWOffsetY += 8;
                    if (iVWOffsetY >= KVWMaxOffsetY) {
                        iVWOffsetY = KVWMaxOffsetY;
                    }
                }
            } else {
                iPlFlags &= ~0x1000;
            }
        } else {
            if (iVWOffsetY != 0) {
                iVWOffsetY -= 24;
                if (iVWOffsetY < 0) {
                    iVWOffsetY = 0;
                }
            }
        }
        if ((iPlFlags & 0x200) == 0) {
            iPlFlags &= ~0x400;
        }
        iPlFlags &= ~0x10000000;
        // The last grip position is offset 10 px in the facing direction.
        if (iPlayerData[2] == EPlMoveDirRight) {
            gripOffsetX = 10;
        } else {
            gripOffsetX = -10;
        }
        iVRopeLastPlGripPos = iPlNewX + gripOffsetX;
    }

    /**
     * Runs one frame of the player: auto-scroll, input, the mini-games, jump stepping, collisions
     * and animation. The current speed is written back to iPlayerData[13] at the end, except on
     * the early return while bit 0x80 is set.
     */
    private void ProcessPlayerM1() throws IOException
    {
        int lVWX;

        int lPlState;
        byte[] FrDsc;

        int         lPlRefPixelX;
        int         lPlRefPixelY;

        int         lPlMoveSpeed;
        int         lPlPixelMoved;

        lPlState = iPlayerData[ 0 ];
        FrDsc = KFrSetPlM1Dsc[iWorldId][ KPlM1StateData[ lPlState ][ 0 ] ];

        lPlRefPixelX = iSpPlayer.getRefPixelX();
        iPlNewX = lPlRefPixelX;
        lPlRefPixelY = iSpPlayer.getRefPixelY();
        iPlNewY = lPlRefPixelY;

        iPlLastColRcBrY = lPlRefPixelY + iPlayerData[ 6 ];

        lPlMoveSpeed = iPlayerData[ 13 ];

        // move speed approaches its maximum by one step every 5 frames
        if ( lPlMoveSpeed != iPlayerData[ 14 ] )
        {
            // iPlayerData[15] counts down only while current and target speed differ, so each
            // one-unit step takes 5 frames.
            if ( --iPlayerData[ 15 ] == 0 )
            {
                byte lMoveSpeedDiff;

                lMoveSpeedDiff = ( byte ) ( iPlayerData[ 14 ] - lPlMoveSpeed < 0 ? -1 : 1 );
                lPlMoveSpeed += lMoveSpeedDiff;

                iPlayerData[ 15 ] = 5;
            }
        }

        if ( ( iPlFlags & 0x80 ) == 0 )
        {
            if ( lPlMoveSpeed != 0 )
            {
                iPlNewX += lPlMoveSpeed;
                LayerManager.iVWX += lPlMoveSpeed;

                // The view is clamped so its right edge never passes the level. With iLevelPixW
                // 1000 and a 240 wide screen, iVWX stops at 760.
                if ( LayerManager.iVWX + KScreenWidth > iLevelPixW )
                {
                    LayerManager.iVWX = iLevelPixW - KScreenWidth;

                    // lVWX is reused here as the sprite's left edge; FrDsc[0] is the frame width
                    // and FrDsc[2] the reference pixel offset.
                    lVWX = iPlNewX - FrDsc[2];

                    if ( lVWX + FrDsc[0] > iLevelPixW )
                    {
                        // States with any of the low three bits of column 3 set are held at the
                        // level edge. Other states end the level, and the result dialog opens only
                        // once the left edge has passed the level width.
                        if ( ( KPlM1StateData[ lPlState ][ 3 ] & 7 ) != 0 )
                        {
                            iPlNewX = iLevelPixW - FrDsc[0] + FrDsc[2];
                        }
                        else
                        {
                            // end of level reached
                            iPlFlags |= 0x4000000;

                            if ( lVWX >= iLevelPixW )
                            {
                                ShowDlgWinLvlRes();
                            }
                        }
                    }
                }

                iVWReqPosX = LayerManager.iVWX;
            }
        }

        // After the end-of-level bit is set, input, collisions and jumping are skipped; only speed
        // and animation keep running.
        if ( ( iPlFlags & 0x4000000 ) == 0 )
        {
            if ( lPlState == 0 || lPlState == 2 )
            {
                if ( IsCtrlKeyPressed( 2 ) )
                {
                    // Probes 16 px above the player and starts a jump only if that spot is free;
                    // the real Y is restored afterwards, so the probe never moves the player.
                    lVWX = iPlNewY;

                    iPlNewY -= 16;

                    if ( PlVerticalMoveUp( lPlRefPixelY ) == 0 )
                    {
                        lPlState = SetPlayerM1JumpState();
                    }

                    iPlNewY = lVWX;
                }
                else if ( IsCtrlKeyPressed( 1 ) )
                {
                    if ( lPlState == 0 )
                    {
                        lPlState = 6;
                        SetPlayerM1State( lPlState );
                    }
                }
            }
            else if ( lPlState == 6 )
            {
                // State 6 lasts only while bit 1 of the key state is held.
                if ( ( iCtrlKeyP & 1 ) == 0 )
                {
                    lPlState = 0;
                    SetPlayerM1State( lPlState );
                }
            }
            else if ( lPlState == 1 )
            {
                if ( KWorldMiniGame[ iWorldId ] == 0 )
                {
                    int     lPlMoveSpeedNew;

                    lPlMoveSpeedNew = iPlayerData[ 14 ];

                    if ( IsCtrlKeyPressed( 16 ) )
                    {
                        iMGCurVal += 5;

                        if ( iMGCurVal > 100 )
                        {
                            iMGCurVal = 100;
                        }

                        if ( iMGCurVal >= 25 )
                        {
                            if ( lPlMoveSpeedNew != KPlM1StateDefMoveSpeed[ iWorldId ][ 1 ] )
                            {
                                lPlMoveSpeedNew = KPlM1StateDefMoveSpeed[ iWorldId ][ 1 ];
                            }
                        }
                    }
                    else
                    {
                        iMGCurVal -= 1;

                        // The value drops by exactly 1 per frame, so the checks for 25 and 0 are
                        // always hit on the way down.
                        if ( iMGCurVal == 25 )
                        {
                            lPlMoveSpeedNew = KPlM1StateDefMoveSpeed[ iWorldId ][ 1 ] - 1;

                            if ( lPlMoveSpeedNew == 0 )
                            {
                                lPlMoveSpeedNew = 1;
                            }
                        }
                        else
                        {
                            if ( iMGCurVal == 0 )
                            {
                                DecPlayerEnergy( true );

                                // Re-read so the rest of the frame uses the state DecPlayerEnergy
                                // leaves in iPlayerData[0].
                                lPlState = iPlayerData[ 0 ];
                            }
                        }
                    }

                    if ( lPlMoveSpeedNew != iPlayerData[ 14 ] )
                    {
                        // If the speed had already reached the old target, the new target applies
                        // at once; otherwise it is reached through the 5-frame ramp.
                        if ( iPlayerData[ 14 ] == lPlMoveSpeed )
                        {
                            lPlMoveSpeed = (byte) lPlMoveSpeedNew;
                        }

                        iPlayerData[ 14 ] = (byte) lPlMoveSpeedNew;
                    }
                }
                else if ( KWorldMiniGame[ iWorldId ] == 1 )
                {
                    if ( iMGCurVal == 0 )
                    {
                        // The timer is post-decremented, so while balanced a tilt event comes
                        // every 11 frames (10 down to 0, then -1, then reset).
                        if ( iPlTimer-- == 0 )
                        {
                            int             lRndInt;
                            final byte      lPlMG1ImpedimentRate = 2;

                            lRndInt = iRnd.nextInt();

                            // Bit 0x4000 is only ever set here, at most once; after that every
                            // event tilts to +2 or -2 with even odds.
                            if ( ( lRndInt & 1 ) == 0 && ( iPlFlags & 0x4000 ) == 0 )
                            {
                                iPlFlags |= 0x4000;
                            }
                            else
                            {
                                iMGCurVal = ( ( lRndInt & 0x7f ) < 64 ? -lPlMG1ImpedimentRate : lPlMG1ImpedimentRate );
                            }

                            iPlTimer = 10;
                        }
                    }
                    else
                    {
                        // Once tilted, the value grows by 2 per frame away from zero until it is
                        // pushed back.
                        iMGCurVal += ( iMGCurVal < 0 ? -2 : 2 );
                    }

                    // Input is taken only while tilted or during the last frames before the next
                    // event.
                    if ( iMGCurVal != 0 || iPlTimer < 4 )
                    {
                        if ( ( iCtrlKeyP & 4 ) != 0 )
                        {
                            if ( iMGCurVal > 0 )
                            {
                                if ( ( iMGCurVal -= 4 ) < 0 )
                                {
                                    iMGCurVal = 0;
                                }
                            }
                            else
                            {
                                --iMGCurVal;
                            }
                        }
                        else if ( ( iCtrlKeyP & 8 ) != 0 )
                        {
                            if ( iMGCurVal < 0 )
                            {
                                if ( ( iMGCurVal +=4 ) > 0 )
                                {
                                    iMGCurVal = 0;
                                }
                            }
                            else
                            {
                                ++iMGCurVal;
                            }
                        }
                    }

                    // balance lost once the arrow leaves the offset table
                    if ( Math.abs( iMGCurVal ) / 3 >= ( KMG1ArrowOffset.length >> 1 ) )
                    {
                        DecPlayerEnergy( true );

                        lPlState = iPlayerData[ 0 ];
                    }
                }
            }

            // Re-fetched because the state may have changed above.
            FrDsc = KFrSetPlM1Dsc[iWorldId][ KPlM1StateData[ lPlState ][ 0 ] ];

            // Bits 0x1000 and 0x2000 are cleared every frame and set again below only when a
            // sideways step was not clamped.
            iPlFlags &= ~0x3000;

            if ( ( KPlM1StateData[ lPlState ][ 3 ] & 8 ) == 0 && ( iPlFlags & 0x80 ) == 0 )
            {
                if ( ( iCtrlKeyP & 8 ) != 0 )
                {
                    // iPlNewX already includes the scroll speed. The 2 px step is capped at 6 px
                    // per frame in total, so speed 5 plus 2 becomes 6.
                    if ( ( iPlNewX += 2 ) - lPlRefPixelX > 6 )
                    {
                        iPlNewX = lPlRefPixelX + 6;
                    }

                    if ( iPlNewX - FrDsc[2] + FrDsc[0] - LayerManager.iVWX > KScreenWidth )
                    {
                        iPlNewX = LayerManager.iVWX + KScreenWidth - FrDsc[0] + FrDsc[2];
                    }
                    else
                    {
                        iPlFlags |= 0x1000;
                    }
                }
                else if ( ( iCtrlKeyP & 4 ) != 0 )
                {
                    // Backing off is allowed only while the view has not reached the level end,
                    // and never behind the view's left edge.
                    if ( LayerManager.iVWX + KScreenWidth < iLevelPixW )
                    {
                        if ( ( iPlNewX -= 2 ) - FrDsc[2] < LayerManager.iVWX )
                        {
                            iPlNewX = LayerManager.iVWX + FrDsc[2];
                        }
                        else
                        {
                            iPlFlags |= 0x2000;
                        }
                    }
                }
            }

            if ( lPlRefPixelX != iPlNewX && PlHorizontalMove( lPlRefPixelX ) != 0 )
            {
                // Being pushed behind the view's left edge by a collision costs energy.
                if ( iPlNewX < LayerManager.iVWX )
                {
                    DecPlayerEnergy( true );

                    lPlState = iPlayerData[ 0 ];
                }
            }

            if ( lPlState >= 3 && lPlState <= 5 )
            {
                lVWX = iPlFlags;

                // step through the jump control sequence: up, then back down in reverse
                if ( ( lVWX & 1 ) != 0 )
                {
                    if ( iPlCtrlSeqCnt-- == 0 )
                    {
                        if ( ( lVWX & 2 ) == 0 )
                        {
                            iPlCtrlSeqPos += 2;

                            if ( iPlCtrlSeqPos == KPlM1JumpCtrlSeq[iPlCtrlSeqId].length )
                            {
                                iPlCtrlSeqPos -= 2;

                                lVWX |= 2;
                                iPlFlags = lVWX;
                            }
                        }
                        else
                        {
                            iPlCtrlSeqPos -= 2;

                            if ( iPlCtrlSeqPos < 0 )
                            {
                                lVWX &= ~1;
                                iPlFlags = lVWX;
                            }
                        }

                        // The position goes to -2 when the descent ends, so the table is not read
                        // then.
                        if ( iPlCtrlSeqPos >= 0 )
                        {
                            iPlCtrlSeqCnt = KPlM1JumpCtrlSeq[iPlCtrlSeqId][iPlCtrlSeqPos];
                        }
                    }
                }

                if ( ( lVWX & 1 ) != 0 )
                {
                    lPlPixelMoved = KPlM1JumpCtrlSeq[iPlCtrlSeqId][iPlCtrlSeqPos + 1];

                    if ( ( iPlFlags & 2 ) == 0 )
                    {
                        iPlNewY -= lPlPixelMoved;

                        if ( PlVerticalMoveUp( lPlRefPixelY ) != 0 )
                        {
                            iPlFlags |= 2;
                        }
                    }
                    else
                    {
                        // The descent moves one pixel more per frame than the matching ascent.
                        iPlNewY += lPlPixelMoved + 1;
                    }
                }
                else
                {
                    // With no sequence active the player falls 8 px per frame, or 10 px while bit
                    // 0x80 is set. In that case bit 0x20 of iState is raised once the sprite top
                    // is below the view.
                    if ( ( lVWX & 0x80 ) == 0 )
                    {
                        iPlNewY += 8;
                    }
                    else
                    {
                        iPlNewY += 10;

                        if ( iSpPlayer.getY() >= LayerManager.iVWY + LayerManager.iVWH )
                        {
                            iState |= 0x20;
                        }
                    }
                }

                if ( ( iPlFlags & 0x80 ) != 0 )
                {
                    return;
                }
            }

            // Ground collision runs only when the player is not moving up.
            if ( lPlRefPixelY <= iPlNewY )
            {
                PlM1VerticalMoveDown( lPlRefPixelX, lPlRefPixelY );
            }
        }

        if ( iPlayerData[ 11 ]-- == 0 )
        {
            // The animation delay is max(0, 6 - dx). At dx 6 the frame changes every frame; at dx
            // 2 it changes every 5th frame.
            lPlPixelMoved = ( 2 - ( iPlNewX - lPlRefPixelX - 4 ) );

            iPlayerData[ 11 ] = (byte) ( lPlPixelMoved < 0 ? 0 : lPlPixelMoved );

            iSpPlayer.iSprite.nextFrame();
        }

        iPlayerData[ 13 ] = (byte) lPlMoveSpeed;
    }

    /**
     * Bits 0x200, 0x400, 0x800 and 0x1000 of iState select the pause menu, options, text view and
     * confirmation; exactly one is set while paused.
     */
    private void ProcessMenuPause() throws IOException
    {
        int lRes;

        Sdog.closeControls();

        if ( ( iState & 0x200 ) != 0 )
        {
            lRes = ProcessMenu();

            if ( lRes != EMnuResNone )
            {
                switch ( iMnuItemId )
                {
                    // Clears all four pause bits, 0x1e00, which resumes the game.
                    case 0:        iState &= ~0x1e00; break;
                    case 1:

                        InitMenu( EMnuOptions, ( KScreenHeightGame - KMnuBarHeight ) / 2, 0xFFC66B );

                        iMnuItemValId[ 0 ] = iSettings[ 1 ];
                        iMnuItemValId[ 1 ] = iSettings[ 2 ];
                        iMnuItemValId[ 2 ] = iSettings[ 3 ];

                        iState &= ~0x200;
                        iState |= 0x400;
                        break;
                    case 2:

                        InitDlgWin( 10, 20, KDlgDefWidth, KDlgDefHeight, KDlgWinBckColor, -1, iString[ 8 ] );
                        InitSoftCmds( 1, -1, 0xFFC66B );

                        iState &= ~0x200;
                        iState |= 0x800;
                        break;
                    case 3:

                        InitDlgWin( 10, 80, KDlgDefWidth, KDlgSmallDefHeight, KDlgWinBckColor, -1, iString[ 3 ] );
                        iTxtViewer.HCentreLines(true);
                        iTxtViewer.VCentreLines();

                        InitSoftCmds( 1, 0, 0xFFC66B );

                        iState &= ~0x200;
                        iState |= 0x1000;
                        break;
                    default:
                        break;
                }
            }
        }
        else if ( ( iState & 0x400 ) != 0 )
        {
            lRes = ProcessMenuOptions();

            if ( lRes != 0 )
            {
                InitMenu( EMnuPause, ( KScreenHeightGame - KMnuBarHeight ) / 2, 0xFFC66B );
                // Restores the menu cursor to the item that opened the sub-view.
                iMnuItemId = 1;

                iState &= ~0x400;
                iState |= 0x200;
            }
        }
        else if ( ( iState & 0x800 ) != 0 )
        {
            iTxtViewer.Process();

            lRes = ProcessSoftCmds();

            if ( lRes != ESoftCmdResNone )
            {
                InitMenu( EMnuPause, ( KScreenHeightGame - KMnuBarHeight ) / 2, 0xFFC66B );
                iMnuItemId = 2;

                iState &= ~0x800;
                iState |= 0x200;

                iStBarRedrawFlg = 128;
            }
        }
        else if ( ( iState & 0x1000 ) != 0 )
        {
            iTxtViewer.Process();

            lRes = ProcessSoftCmds();

            if ( lRes != ESoftCmdResNone )
            {
                if ( lRes == ESoftCmdResLeft )
                {
                    SaveGame();
                    ( (MyCanvas) iCanvas ).StartEngine( MyCanvas.EEngineMenu, MenuEngine.EStateMainMnu, 0 );
                }
                else
                {
                    InitMenu( EMnuPause, ( KScreenHeightGame - KMnuBarHeight ) / 2, 0xFFC66B );
                    iMnuItemId = 3;

                    iState &= ~0x1000;
                    iState |= 0x200;
                }
            }
        }
    }

    /**
     * Fills a decoration entry. [0] is x, [1] is drift -2..2, [2] is y, [3] is 1 or 2 for drift
     * -1..1 and else 2, and [4] is r mod the world's column 2. Example: r 37 gives drift 0, [3] =
     * 2.
     */
    private void SetFlyingDeco( short[] aData, int aY )
    {
        int r, lTrans;

        r = GetRndInt( KVWWidth );

        aData[ 0 ] = (short) ( r );
        aData[ 2 ] = (short) ( aY );
        aData[ 4 ] = (short) ( r % KDecSpWorldData[ iWorldId ][ 2 ] );

        lTrans = r % 5 - 2;

        aData[ 1 ] = (short) ( lTrans );
        aData[ 3 ] = (short) ( lTrans >= -1 && lTrans <= 1? ( 1 + ( r & 1 ) ) : 2 );
    }

    /**
     * Same as above, but x spans the given world's width in level select.
     */
    private void SetFlyingDeco( short[] aData, int aY, int aWorldId )
    {
        int r, lTrans;

        r = GetRndInt( KLvlSelWorldWidth[ aWorldId ] );

        aData[ 0 ] = (short) ( r );
        aData[ 2 ] = (short) ( aY );
        aData[ 4 ] = (short) ( r % KDecSpWorldData[ aWorldId ][ 2 ] );

        lTrans = r % 5 - 2;

        aData[ 1 ] = (short) ( lTrans );
        aData[ 3 ] = (short) ( lTrans >= -1 && lTrans <= 1? ( 1 + ( r & 1 ) ) : 2 );
    }

    @Override
    public void refreshPaint()
    {
        // Matches only when iState holds exactly one of these values; any extra bit falls to
        // default and nothing is redrawn.
        switch ( iState )
        {
            case 128:
                iDlgWinFlags |= KDlgWinFlgReqRedraw;
                iTxtViewer.Redraw();
                break;
            case 512:
            case 1024:
                iDlgWinFlags |= KDlgWinFlgReqRedraw;
                break;
            case 2048:
            case 4096:
                iDlgWinFlags |= KDlgWinFlgReqRedraw;
                iTxtViewer.Redraw();
                break;
            default:
                break;
        }
    }

	//===========================================================================]
	// <NAME>OnPaint</NAME>
	// OPIS:
	// Paintowanie grafiki do bufora
	//===========================================================================]
	@Override
	public void OnPaint(Graphics g)
	{
		// 0x100 is level select. Other states in this mask show the game-over screen.
		if ((iState & 0x6100) != 0)
		{
			if (iState == 256)
			{
				PaintLvlSelect(g);
			}
			else
			{
				g.setClip(0, 0, KScreenWidth, KScreenHeight);

				g.setColor(0x970101);
				g.fillRect(0, 0, KScreenWidth, KScreenHeight);
				BitBlt(iDlgWinImg, g, (KScreenWidth - iDlgWinImg.getWidth()) / 2, (KScreenHeight - iDlgWinImg.getHeight()) / 2);
				BitBlt(iGameOverImg, g, (KScreenWidth - iGameOverImg.getWidth()) / 2, iFallFxPos);
			}
		}
		else
		{
			int bmpW, i, a, b, p;
			int k, j, n, x, y;
			int w0, h0;
			Image bmp;

			int vx,vy;

			vx = LayerManager.iVWX;
			vy = LayerManager.iVWY;

			// Converts world y to screen y: screen = world - vy + KStBarHeight.
			int kVWYH = vy - KStBarHeight;

			// The world is drawn outside the 0x7f80 states, or inside them when dialog flag 1 asks
			// for it.
			if ((iState & 0x7f80) == 0 || (iDlgWinFlags & KDlgWinFlgReqRedraw) != 0)
			{
				iClippingRc[0] = 0;
				iClippingRc[2] = KVWWidth;

				if (iStBarRedrawFlg != 0)
					PaintStBar(g);

				iClippingRc[1] = KStBarHeight;
				iClippingRc[3] = KScreenHeightGame;
				iLayerMng.paint(g, 0, KStBarHeight);

				// Dekoracje i obiekty pod postacia
				for (int u = iVisLvlZoneCnt-1; u>=0 ;u--)
				{
					i = iVisLvlZoneList[u];
					if (iDecSpZoneId[0][i] != null)
					{
						for (j = iDecSpZoneId[0][i].length-1; j >= 0; j--)
						{
							short[] iDecSpDataBuf = iDecSpData[0][iDecSpZoneId[0][i][j]];
							// The stamp holds the current iCounter so an object listed in several
							// visible zones is drawn only once per frame.
							if (iDecSpDataBuf[3] != (short) iCounter)
							{
								iDecSpDataBuf[3] = (short) iCounter;
								BitBltWithClipping(iDecSpImg[iDecSpDataBuf[2]], g, iDecSpDataBuf[0] - vx, iDecSpDataBuf[1] - kVWYH);
							}
						}
					}
					if (iLvlZoneGameObjList1[i] != null)
					{
						for (b = iLvlZoneGameObjList1[i].length-1; b >=0 ; b--)
						{
							int gameObj = iLvlZoneGameObjList1[i][b];
							// High byte is the object type, low byte its index, so each type holds
							// at most 256 objects.
							switch (gameObj >> 8)
							{
								case 0:
									short[] iBonusDataBuf = iBonusData[gameObj & 0xFF];
									if (iBonusDataBuf[2] < 0)
										break;

									// Values 0..12 have their own image. Values from 13 pick a
									// quarter of iBonusImg[14]: bit 0 of the value minus 13
									// selects the right half, bit 1 the bottom half. For example
									// 16 gives the bottom-right quarter.
									if (iBonusDataBuf[2] < 13)
									{
										// Even and odd entries bob in opposite directions.
										BitBltWithClipping(iBonusImg[iBonusDataBuf[2]], g, iBonusDataBuf[0] - vx, iBonusDataBuf[1] - kVWYH + ((b & 1) == 0 ? iBonusPosOffset : -iBonusPosOffset));
										continue;
									}
									k = (iBonusImg[14].getWidth() >> 1);
									n = (iBonusImg[14].getHeight() >> 1);
									w0 = iBonusDataBuf[2] - 13;
									BitBltWithClipping(iBonusImg[14], g, (w0 & 1) == 0 ? 0 : k, (w0 & 2) == 0 ? 0 : n, k, n, iBonusDataBuf[0] - vx, iBonusDataBuf[1] - kVWYH + ((b & 1) == 0 ? iBonusPosOffset : -iBonusPosOffset));
									break;

								case 1:
									k = iSwitchImg.getWidth() / 3;
									short[] iSwitchDataBuf = iSwitchData[gameObj & 0xFF];
									j = iSwitchDataBuf[2];
									// State 0 uses column 0, states 2 and up column 1, state 1 and
									// negatives column 2.
									j = (j <= 1) ? (j == 0 ? 0 : (k << 1)) : k;

									BitBltWithClipping(iSwitchImg, g, j, 0, k, iSwitchImg.getHeight(), iSwitchDataBuf[0] - vx, iSwitchDataBuf[1] - kVWYH);
									break;

								case 2:
									short[] iFallPlatDataBuf = iFallPlatData[gameObj & 0xFF];
									// 999 marks an idle platform. Counting and falling ones are
									// drawn from the active list below.
									if (iFallPlatDataBuf[2] == 999)
									{
										BitBltWithClipping(iFrSetFallPlat[0], g, iFallPlatDataBuf[0] - ((iFrSetFallPlat[0].getWidth() >> 1)) - vx, iFallPlatDataBuf[1] - kVWYH);
									}
									break;

								case 3:
									short[] iSlidePlatDataBuf = iSlidePlatData[gameObj & 0xFF];
									n = iSlidePlatDataBuf[2];
									if ((n & 0x30) != 0)
									{
										if ((n & 0x10) != 0)
										{
											j = 2;
										}
										else
										{
											j = 0;
										}
									}
									else
									{
										// Loop phase p = (iSlidePlatLoopPos + own offset) %
										// iSlidePlatLoopLen picks the frame: solid (2) from OnS up
										// to OnE, warning (1) for the 3 steps before OnS and from
										// OnE on, retracted (0) otherwise. With OnS=10, OnE=20,
										// len=30: p 0..6 gives 0, 7..9 gives 1, 10..19 gives 2,
										// 20..29 gives 1.
										j = (p = (iSlidePlatLoopPos + iSlidePlatDataBuf[3]) % iSlidePlatLoopLen) < iSlidePlatLoopOnS - 3 ? 0 : (p >= iSlidePlatLoopOnS && p < iSlidePlatLoopOnE ? 2 : 1);
										if (j == 2)
										{
											// Bit 0x40 remembers the solid state, so the iDatMap
											// bit is set or cleared only on a transition. Bits
											// 0x10 and 0x20, latched when flag 4 or 2 is set, lock
											// the platform at frame 2 or frame 0 from then on.
											if ((n & 0x40) == 0)
											{
												if ((n & 4) != 0)
												{
													iSlidePlatDataBuf[2] |= 0x10;
												}
												iSlidePlatDataBuf[2] |= 0x40;
												iDatMap[iSlidePlatDataBuf[4]] |= KCellFlgWall1;
											}
										}
										else
										{
											if (j == 0)
											{
												if ((n & 0x40) != 0)
												{
													if ((n & 2) != 0)
													{
														iSlidePlatDataBuf[2] |= 0x20;
													}
													iSlidePlatDataBuf[2] &= ~0x40;
													iDatMap[iSlidePlatDataBuf[4]] &= ~KCellFlgWall1;
												}
											}
										}
									}
									BitBltWithClipping(iFrSetSlidePlat[j], g, iSlidePlatDataBuf[0] - vx, iSlidePlatDataBuf[1] - kVWYH);
									break;

								case 4:
									bmp = iFrSetWP[iWPCurFrameId];
									short[] iWPDataBuf = iWPData[gameObj & 0xFF];
									BitBltWithClipping(bmp, g, iWPDataBuf[0] - (bmp.getWidth() >> 1) - vx, (iWPCurFrameId == 0 ? 0 : 1) + iWPDataBuf[1] - kVWYH);
									break;
							}
						}
					}
				}

				// Rysowanie checkPointa
				if (iActCheckPointPosX != 0 && iActCheckPointPosX < KVWWidth + vx && iActCheckPointPosY < KVWHeight + vy && iActCheckPointPosX + iActCheckPointImg.getWidth() > vx && iActCheckPointPosY + iActCheckPointImg.getHeight() > vy && ((iActCheckPointFlashLen >> 1) & 1) == 0)
				{
					BitBltWithClipping(iActCheckPointImg, g, iActCheckPointPosX - vx, iActCheckPointPosY - kVWYH);
				}

				// Liny, ruchome platformy, drzwi i podpowiedzi
				for (int u = iVisLvlZoneCnt-1; u>=0 ;u--)
				{
					i = iVisLvlZoneList[u];
					if (iLvlZoneGameObjList2[i] != null)
					{
						short[] objData;

						for (b = iLvlZoneGameObjList2[i].length - 1; b >= 0; b--)
						{
							switch (iLvlZoneGameObjList2[i][b] >> 8)
							{
								case 0:
									objData = iVRopeData[iLvlZoneGameObjList2[i][b] & 0xFF];
									if (objData[3] != (short) iCounter)
									{
										k = objData[0] - 1;
										// Ropes are three pixels wide, starting one left of the
										// stored x: two outer lines in the first world colour and
										// a centre line in the second.
										if (k < KVWWidth + vx && k + 3 > vx)
										{
											p = objData[1];
											if (p < KVWHeight + vy)
											{
												n = objData[2];
												if (n > vy)
												{
													objData[3] = (short) iCounter;
													g.setClip(0, KStBarHeight, KVWWidth, KVWHeight);
													k -= vx;
													p -= kVWYH;
													n -= kVWYH;
													g.setColor(KRopeWorldColor[iWorldId][0]);
													g.drawLine(k, p, k, n);
													g.drawLine(k + 2, p, k + 2, n);
													g.setColor(KRopeWorldColor[iWorldId][1]);
													g.drawLine(k + 1, p, k + 1, n);
												}
											}
										}
									}
									break;
								case 1:
									objData = iHRopeData[iLvlZoneGameObjList2[i][b] & 0xFF];
									if (objData[3] != (short) iCounter)
									{
										k = objData[0] - 1;
										if (k < KVWHeight + vy && k + 3 > vy)
										{
											p = objData[1];
											if (p < KVWWidth + vx)
											{
												n = objData[2];
												if (n > vx)
												{
													objData[3] = (short) iCounter;
													g.setClip(0, KStBarHeight, KVWWidth, KVWHeight);
													k -= kVWYH;
													p -= vx;
													n -= vx;
													g.setColor(KRopeWorldColor[iWorldId][0]);
													g.drawLine(p, k, n, k);
													g.drawLine(p, k + 2, n, k + 2);
													g.setColor(KRopeWorldColor[iWorldId][1]);
													g.drawLine(p, k + 1, n, k + 1);
												}
											}
										}
									}
									break;
								case 2:
									objData = iVMPData[iLvlZoneGameObjList2[i][b] & 0xFF];

									if (objData[7] != (short) iCounter)
									{
										objData[7] = (short) iCounter;
										// Vertical platforms keep x in [0] and y in [5].
										// Horizontal ones swap them.
										BitBltWithClipping(iMPImg[(objData[3] & 0x10) == 0 ? 0 : 1], g, objData[0] - vx, objData[5] - kVWYH);
									}
									break;
								case 3:
									objData = iHMPData[iLvlZoneGameObjList2[i][b] & 0xFF];
									if (objData[7] != (short) iCounter)
									{
										objData[7] = (short) iCounter;
										BitBltWithClipping(iMPImg[0], g, objData[5] - vx, objData[0] - kVWYH);
									}
									break;
								case 4:
									objData = iDoorData[iLvlZoneGameObjList2[i][b] & 0xFF];
									if (objData[4] != (short) iCounter)
									{
										objData[4] = (short) iCounter;
										Image img = iDoorImg[0];
										p = objData[0];
										if (p < KVWWidth + vx && p + img.getWidth() > vx)
										{
											// [1] + 32 is the door's bottom. Only the top [2]
											// pixels of the door image are drawn, ending at that
											// bottom.
											p = objData[1] + 32;
											if (p > vy && p - objData[2] < KVWHeight + vy)
											{
												j = img.getWidth();
												x = objData[0] - vx;
												y = (objData[1] + 32) - kVWYH;
												BitBltWithClipping(img, g, 0, 0, j, (objData[2]), x, y - (objData[2]));
												BitBltWithClipping(iDoorImg[1], g, x, y - iDoorImg[1].getHeight());
												// Ikona nad drzwiami
												if ((objData[3] & KDoorFlgShowTimeIcon) != 0)
												{
													// The icon blinks every four counts unless the
													// switch value is above 225 or door flag 2 is set.
													if (iActSwitchData[0] > 225 || ((iCounter >> 2) & 1) == 0 || (objData[3] & KDoorFlgClosing) != 0)
													{
														k = (img.getWidth() - iIcoImg[0].getWidth()) / 2;
														n = iIcoImg[0].getHeight() / 2;
														BitBltWithClipping(iIcoImg[0], g, k + x, y - 32 - n);
													}
												}
											}
										}
									}
									break;
								case 5:
									objData = iSwImgData[iLvlZoneGameObjList2[i][b] & 0xFF];
									if (objData[4] != (short) iCounter)
									{
										objData[4] = (short) iCounter;
										BitBltWithClipping(iSwImgImg[objData[3]], g, objData[0] - vx, objData[1] - kVWYH);
									}
									break;
								case 6:
									objData = iStaticTutorData[iLvlZoneGameObjList2[i][b] & 0xFF];
									if (objData[3] != (short) iCounter)
									{
										objData[3] = (short) iCounter;

										PaintTutorial(g, objData[1] - vx, objData[2] - kVWYH, objData[0]);
									}
									break;
							}
						}
					}
				}

				// Duzy bonus
				if ((iBigBonusData[2] & KBBnsFlgDoesExist) != 0)
				{
					bmp = iBonusImg[13];
					// Bit 0x200 is cleared every frame and set again only when the 51x42 box
					// overlaps the view, so it records this frame's visibility.
					iBigBonusData[2] &= ~KBBnsFlgIsVisible;
					k = iBigBonusData[0];
					if (k < KVWWidth + vx && k + 51 > vx)
					{
						j = iBigBonusData[1] + iBonusPosOffset;
						if (j < KVWHeight + vy && j + 42 > vy)
						{
							iBigBonusData[2] |= KBBnsFlgIsVisible;
							BitBltWithClipping(bmp, g, k - vx, (iState & 0x10) == 0 ? j - kVWYH : iFallFxPos);
						}
					}
				}

				// Spadajace platformy
				if (iFallPlatActCnt != 0)
				{
					n = iFallPlatActCnt;
					// Four slots, -1 marks a free one. The loop stops once it has drawn as many
					// platforms as were active on entry. Timers advance only when iState is 0, so
					// a paused game freezes them.
					for (j=4-1; j>=0 ; j--)
					{
						if (iFallPlatActList[j] < 0) continue;
						short[] iFallPlatDataBuf = iFallPlatData[iFallPlatActList[j]];
						a = iFallPlatDataBuf[2];
						if (iState == 0)
						{
							// A positive value counts down to the drop. At zero it becomes -2 and
							// the 32-pixel map tile under the platform loses bits 0x1 and 0x4000.
							if (a > 0)
							{
								a--;
								if (a == 0)
								{
									a = -2;
									iDatMap[(iFallPlatDataBuf[0] / 32) + ((iFallPlatDataBuf[1] / 32) * iLevelW)] &= ~KCellFlgFallingPlat;
								}
							}
							else
							{
								// A negative value is the fall speed. Its magnitude grows by one
								// per frame up to 16, so the platform moves 3, 4, ... 16 pixels.
								// Its slot is freed once it passes below the view.
								a *= -1;
								if (a < 16)
								{
									a++;
								}
								if ((iFallPlatDataBuf[1] += a) - vy > KVWHeight)
								{
									iFallPlatActList[j] = -1;
									iFallPlatActCnt--;
								}
								a *= -1;
							}
							iFallPlatDataBuf[2] = (short)a;
						}
						// Frame 2 while falling, frame 1 for the last four countdown ticks, frame
						// 0 before that.
						i = a <= 0 ? 2 : (a < 5 ? 1 : 0);
						BitBltWithClipping(iFrSetFallPlat[i], g, iFallPlatDataBuf[0] - ((iFrSetFallPlat[i].getWidth() >> 1)) - vx, iFallPlatDataBuf[1] - kVWYH);
						if (--n == 0)
							break;
					}
				}

				// Rysowanie bonusowej grafiki
				n = iBonusFxItemCnt;
				// Assumes iBonusFxItemCnt equals the number of slots with [0] >= 0. A larger count
				// would run j below zero. Each effect shows frames 0..2 for five ticks each and
				// frees its slot at age 15.
				j = 2;
				while (n != 0)
				{
					j--;
					if (iBonusFxItemData[j][0] < 0)
						continue;
					n--;
					short[] iBonusFxDataBuf = iBonusFxItemData[j];
					p = iBonusFxDataBuf[2] / 5;
					if (p == 3)
					{
						iBonusFxDataBuf[0] = -1;
						iBonusFxItemCnt--;
						continue;
					}
					BitBltWithClipping(iFrSetBonusFx, g, 17 * p, 0, 17, 22, iBonusFxDataBuf[0] - 8 - vx, iBonusFxDataBuf[1] - 11 - kVWYH);
					iBonusFxDataBuf[2]++;
				}

				// Liczby nad zebranymi bonusami
				n = iNumFxCnt;
				// Same rule with four slots, [0] == 0 meaning free. [0] is the remaining lifetime
				// and the number rises one pixel per frame.
				j = 4;
				while (n != 0)
				{
					j--;
					if (iNumFxData[j][0] == 0)
						continue;
					n--;
					short[] iNumFxDataBuf = iNumFxData[j];
					if (--iNumFxDataBuf[0] == 0)
					{
						iNumFxCnt--;
					}
					iNumFxDataBuf[2]--;
					iFont[1].DrawArrayWithFastNumFont(g, iNumFxDataBuf[1] - vx, iNumFxDataBuf[2] - kVWYH, iNumFxValue[j]);
				}

				// Rysowanie postaci
				g.setClip(0, KStBarHeight, KVWWidth, KVWHeight);

				if (iEnemyActCnt != 0)    // Rysowanie wrogow
				{
					for (j=iEnemyActCnt-1; j>=0; j--)
						iEnemy[iEnemyActList[j]].Paint(g);
				}

				if ((iState & 0x8000) == 0)
				{
					p = iPlayerData[9];
					// iPlayerData[9] counts down the blink. The player shows on even values, and
					// at zero flag 0x20 is cleared and the sprite is shown again.
					if (p != 0 && iState == 0)
					{
						if ((p = --iPlayerData[9]) == 0)
						{
							iPlFlags &= ~0x20;
							iSpPlayer.setVisible(true);
						}
						else
						{
							iSpPlayer.setVisible(p % 2 == 0);
						}
					}

					x = iSpPlayer.getRefPixelX();
					y = iSpPlayer.getRefPixelY();

					if (iLevelMode == 0 && (KPlM0StateData[iPlayerData[0]][3] & 8) != 0)
					{
						BitBltWithClipping(iPlShadowImg, g, x - 15 - vx, y + 16 + 1 - 4 - kVWYH);
					}

					g.setClip(0, KStBarHeight, KVWWidth, KVWHeight);
					// The sprite keeps world coordinates. It is moved to screen coordinates just
					// for painting, then put back.
					iSpPlayer.setRefPixelPosition(x - vx, y - kVWYH);
					iSpPlayer.paint(g);
					iSpPlayer.setRefPixelPosition(x, y);

					if (iLevelMode == 0)
					{
						// x sluzy tu jako flaga rysowania maski, a potem jako przesuniecie maski
						if (iPlBnsMaskTmr != 0)
						{
							x = 1;
							// During the last 75 ticks the mask blinks (hidden on even ticks) and
							// the status bar is redrawn. At zero the bonus is restored.
							if (--iPlBnsMaskTmr <= (75))
							{
								iStBarRedrawFlg |= 8;
								if (iPlBnsMaskTmr == 0)
								{
									RestoreBonus(EBnsRestIdMask);
								}
								if ((iPlBnsMaskTmr & 1) == 0)
								{
									x = 0;
								}
							}
							if (x != 0)
							{
								i = KPlM0StateData[iPlayerData[0]][0];
								byte[] frSetMaskData = KPlFrSetMaskData[i][iSpPlayer.iSprite.getFrame()];
								iSpPlayerMask.iSprite.setFrame(frSetMaskData[0]);
								// Facing 2 draws the mask unflipped with its stored offset.
								// Otherwise it is mirrored and the offset is measured from the
								// frame's far side.
								if (iPlayerData[2] == EPlMoveDirRight)
								{
									iSpPlayerMask.setTransform(0);
									x = frSetMaskData[1];
								}
								else
								{
									iSpPlayerMask.setTransform(2);
									x = KFrSetPlM0Dsc[i][0] - frSetMaskData[1] - 17;
								}
								iSpPlayerMask.setPosition(iSpPlayer.getX() + x - vx, iSpPlayer.getY() + frSetMaskData[2] - kVWYH);
								iSpPlayerMask.paint(g);
							}
						}

						// Gwiazdki nad postacia
						if (iPlayerData[0] == 16)
						{
							Image img;
							a = iSpPlayer.getY() - kVWYH - 14;
							i = iSpPlayer.getRefPixelX() - vx - 13;

							n = iPlStarPosListPos;
							int KPlStarPosListPosJump = 2;
							int KPlStarPosListBlockLen = 8;

							// Four stars are read as x,y pairs spaced 8 bytes apart. The start
							// moves one pair per frame and wraps only on an exact match, so the
							// list length must be even and at least 8.
							for (j = 0; j < 4; j++)
							{
								img = iPlStarImg[0];
								BitBltWithClipping(img, g, KPlStarPosList[n] - ((img.getWidth() >> 1)) + i, KPlStarPosList[n + 1] - (img.getHeight() >> 1) + a);
								n += KPlStarPosListBlockLen;
								if (n >= KPlStarPosList.length)
									n -= KPlStarPosList.length;
							}
							if ((iPlStarPosListPos += KPlStarPosListPosJump) == KPlStarPosList.length)
								iPlStarPosListPos = 0;
						}
						// Wyswietlanie zzz gdy postac spi
						if (iPlayerData[0] == 4 && (iPlFlags & 0x800) != 0)
						{
							Image img = iPlZZZImg;
							bmpW =  31;
							// Alternates two 31-pixel frames of the strip every two counts.
							if (((iCounter / 2) & 1) == 0)
							{
								i = 0;
							}
							else
							{
								i = bmpW;
							}
							a = iSpPlayer.getX();

							int KPlZZZXOffset = 10;
							int KPlZZZYOffset = 25;
							int KPlZZZHeight = 29;

							BitBltWithClipping(img,g,i,0,bmpW,KPlZZZHeight,a + ((iPlayerData[1] & EPlMoveDirLeft) != 0 ? 23 : KPlZZZXOffset) - vx,iSpPlayer.getY() - KPlZZZYOffset - kVWYH);
						}
					}
					else
					{
						if (iPlayerData[0] == 1)
						{
							if (KWorldMiniGame[iWorldId]==0)
							{
								bmp = iMGBarImg;
								x = x - 50 - vx;
								// Keeps the bar from leaving the view's left edge.
								x = (x < 0) ? 0 : x;

								y = y - 50 - kVWYH;
								BitBltWithClipping(bmp, g, x, y);
								// Maps a 0..100 value onto 46 pixels of bar. 50 gives 23.
								b = iMGCurVal * 46 / 100;

								BitBltWithClipping(iMGBarArrowImg, g, x + 1 + b - (iMGBarArrowImg.getWidth() >> 1), (bmp.getHeight() >> 1) + y - iMGBarArrowImg.getHeight());
							}
							else
							{
								bmp = iMGBarImg;
								x = x - 50 - vx;
								x = (x < 0) ? 0 : x;

								y = y - 50 - kVWYH;
								BitBltWithClipping(bmp, g, x, y);

								// The table holds (x, y) pairs indexed by |value| / 3. The sign
								// mirrors x around the bar centre. -7 reads entries 4 and 5 with x
								// negated.
								b = (Math.abs((iMGCurVal)) / 3) << 1;
								a = KMG1ArrowOffset[b];
								i = (bmp.getWidth() >> 1) - (iMGBarArrowImg.getWidth() >> 1);
								x += ((iMGCurVal) < 0 ? -a : a) + i;
								bmp = iMGBarArrowImg;
								BitBltWithClipping(bmp, g, x, KMG1ArrowOffset[b + 1] + y - bmp.getHeight());
							}
						}
					}
				}

				// Efekty specjalne
				for (j=iPlFxCnt-1; j >= 0; j--)
				{
					short[] iPlFxDataBuf = iPlFxData[iPlFxActList[j]];
					n = iPlFxDataBuf[0];

					w0 = KPlFxFrSetData[n][1];
					h0 = KPlFxFrSetData[n][2];
					BitBltWithClipping(iPlFxFrSet[n], g, w0 * iPlFxDataBuf[3], 0, w0, h0, iPlFxDataBuf[1] - vx, iPlFxDataBuf[2] - kVWYH);
				}

				// Dekoracje nad postacia
				for (int u = iVisLvlZoneCnt-1; u>=0 ;u--)
				{
					i = iVisLvlZoneList[u];
					if (iDecSpZoneId[1][i] != null)
					{
						for (j = iDecSpZoneId[1][i].length-1; j >= 0; j--)
						{
							short[] iDecSpDataBuf = iDecSpData[1][iDecSpZoneId[1][i][j]];
							if (iDecSpDataBuf[3] != (short) iCounter)
							{
								iDecSpDataBuf[3] = (short) iCounter;
								BitBltWithClipping(iDecSpImg[iDecSpDataBuf[2]], g, iDecSpDataBuf[0] - vx, iDecSpDataBuf[1] - kVWYH);
							}
						}
					}
				}

				// Latajace dekoracje przesuwane razem z widokiem
				if (KDecSpWorldData[iWorldId][2] != 0)
				{
					// Flying items use the last KDecSpWorldData[iWorldId][2] images of iDecSpImg.
					k = iDecSpImg.length - KDecSpWorldData[iWorldId][2];
					a = iFlyDecSpVWPosX - LayerManager.iVWX;
					b = iFlyDecSpVWPosY - LayerManager.iVWY;
					iFlyDecSpVWPosX = LayerManager.iVWX;
					iFlyDecSpVWPosY = LayerManager.iVWY;
					for (j = 8 - 1; j >= 0; j--)
					{
						short[] iFlyDecSpDataBuf = iFlyDecSpData[j];
						// Each item moves by its own speed plus the camera shift since the last
						// frame. It wraps across the view width, so with KVWWidth 240 and max
						// width 30, x = 245 becomes -25.
						x = iFlyDecSpDataBuf[0] + iFlyDecSpDataBuf[1] + a;
						if (x <= -iFlyDecSpMaxWidth)
						{
							x = KVWWidth + (iFlyDecSpMaxWidth + x);
						}
						else if (x >= KVWWidth)
						{
							x = -iFlyDecSpMaxWidth + (x - KVWWidth);
						}
						iFlyDecSpDataBuf[0] = (short) x;
						y = iFlyDecSpDataBuf[2] + iFlyDecSpDataBuf[3] + b;
						if (y <= -iFlyDecSpMaxHeight)
						{
							y = KVWHeight + (iFlyDecSpMaxHeight + y);
							// Vertical wrap respawns the item through SetFlyingDeco.
							SetFlyingDeco(iFlyDecSpDataBuf, y);
						}
						else if (y >= KVWHeight)
						{
							y = -iFlyDecSpMaxHeight + (y - KVWHeight);
							SetFlyingDeco(iFlyDecSpDataBuf, y);
						}
						else
						{
							iFlyDecSpDataBuf[2] = (short) y;
						}
						BitBltWithClipping(iDecSpImg[iFlyDecSpDataBuf[4] + k], g, x, KStBarHeight + y);
					}
				}

				// Rysowanie infa
				if (iActSwitchData[0] >= 0)
				{
					bmp = iIcoImg[0];
					bmpW = iInfoBufPos[0];
					BitBlt(bmp, g, bmpW, KInfoBufPosY);
					// Above 225 uses the same font that stops the door icon blinking.
					BmpFont fontInfo = iFont[(iActSwitchData[0] > 225) ? 1 : 2];
					fontInfo.DrawArrayWithFastNumFont(g, bmpW + bmp.getWidth() + 2, KInfoBufPosY + ((bmp.getHeight() - fontInfo.iHeight) / 2), iInfoBuf[0]);
				}

				if (iIcoImg[3] != null)
				{
					bmp = iIcoImg[3];
					bmpW = iInfoBufPos[1] - (bmp.getWidth() + 2);
					BitBlt(bmp, g, bmpW, KInfoBufPosY);

					if (iInfoBufBlinkTmr != 0)
					{
						iInfoBufBlinkTmr--;
					}
					// While the timer runs, the text is hidden for two ticks out of every four. At
					// zero it stays visible.
					if (((iInfoBufBlinkTmr >> 1) & 1) == 0)
					{
						iFont[1].DrawArrayWithFastNumFont(g, iInfoBufPos[1], KInfoBufPosY + ((bmp.getHeight() - iFont[1].iHeight) / 2), iInfoBuf[1]);
					}
				}

				if ((iState == 0) || ((iState & 0x1e00) != 0))
				{
					if (vkImg != null)
					{
						g.setClip(0, 0, KScreenWidth, KScreenHeight);
						// 20 is Graphics.TOP | Graphics.LEFT.
						g.drawImage(vkImg, 0, KScreenHeightGame, 20);
					}
				}
				if ((iState & 0x80) != 0)
				{
					PaintDlgWin(g);
					if ((iDlgWinFlags & KDlgWinFlgLvlRes1Content) != 0)
						PaintLvlResDlgWin(g);
				}
			}

			if ((iState & 0x80) != 0)
			{
				PaintDlgWin(g);
				if ((iDlgWinFlags & KDlgWinFlgLvlRes1Content) != 0)
				{
					PaintLvlResLine(g, iLvlResScreenData[0]);
					PaintLvlResLine(g, 3);
				}
				PaintSoftCmds(g);
			}
			if ((iState & 0x1e00) != 0)
			{
				if ((iState & 0x600) != 0)
				{
					PaintMenu(g);
				}
				else if ((iState & 0x1800) != 0)
				{
					PaintDlgWin(g);
					if ((iState & 0x1800) != 0)
					{
						PaintSoftCmds(g);
					}
				}
			}
		}
	}

	@Override
	protected void OnBckProcess() throws IOException
	{
		switch (iBckProcessReq)
		{
			case EBckReqInitLvlSelect:
			{
				// count the flying decorations of all worlds
				int decoCnt = 0;
				for (int worldId = 2; worldId >= 0; worldId--)
				{
					decoCnt += KDecSpWorldData[worldId][2];
				}
				// Five fixed slots come first: the level select image, the player frame set and
				// three loaded images. Decorations start at index 5.
				iLvlSelImg = new Image[decoCnt + 5];
				iLvlSelImg[0] = Image.createImage(new StringBuilder(String.valueOf(KPathGfxRes2))
						.append("lvlSel.png").toString());
				iLvlSelImg[1] = Image.createImage("gfx_A/PlFrSet1.png");
				iRAWGfxFileId = 60;
				for (int fileId = 13; fileId <= 17; fileId += 2)
				{
					// File pairs 13/14, 15/16 and 17/18 go to slots 2, 3 and 4.
					iLvlSelImg[(fileId - 13 >> 1) + 2] = LoadImg(fileId, fileId + 1, 0);
				}
				if (decoCnt != 0)
				{
					int imgId = 5;
					iLvlSelMaxFlyDecoHeight = 0;
					for (int worldId = 2; worldId >= 0; worldId--)
					{
						int worldDecoCnt = KDecSpWorldData[worldId][2];
						if (worldDecoCnt != 0)
						{
							iRAWGfxFileId = worldId * 2 + 1;
							int fileId = KDecSpWorldData[worldId][1] * 2;
							while (worldDecoCnt-- != 0)
							{
								if ((iLvlSelImg[imgId] = LoadImg(fileId, fileId + 1, 0)).getHeight()
										> iLvlSelMaxFlyDecoHeight)
								{
									iLvlSelMaxFlyDecoHeight = iLvlSelImg[imgId].getHeight();
								}
								if (iLvlSelImg[imgId].getWidth() > iLvlSelMaxFlyDecoWidth)
								{
									iLvlSelMaxFlyDecoWidth = iLvlSelImg[imgId].getWidth();
								}
								imgId++;
								fileId += 2;
							}
						}
					}
					// spread the flying decorations vertically over the screen
					for (int worldId = 2; worldId >= 0; worldId--)
					{
						if (KDecSpWorldData[worldId][2] != 0)
						{
							for (int k = 0; k < 8; k++)
							{
								// Each world owns 8 entries from worldId * 8. Entry 0 starts one
								// full decoration height above the screen.
								SetFlyingDeco(iFlyDecSpData[worldId * 8 + k],
										KScreenHeightGame / 8 * k - iLvlSelMaxFlyDecoHeight,
										worldId);
							}
						}
					}
				}
				// One menu item more than iSettings[0], capped at 15.
				int itemCnt = iSettings[0] + 1;
				if (itemCnt >= 15)
				{
					itemCnt = 15;
				}
				InitOwnerDrawMenu(itemCnt, KScreenHeightGame - MyCanvas.menuEngine.KMnuBarBYOffset - KMnuBarHeight,
						0xFFC66B);
				iMnuItemId = Math.min(iLevelId, itemCnt - 1);
				iMnuFlags |= 0x1000000;
				iState = 256;
				Sdog.closeControls();
				InitializeSfx();
				return;
			}
			case EBckReqInitLevel:
				InitializeLevel();
				break;
			default:
				break;
		}
	}

	private void DecPlayerEnergy(boolean aRestart)
	{
		// After flag 0x80 is set, further hits are ignored.
		if ((iPlFlags & 0x80) == 0)
		{
			// This local shadows the static plState field.
			int plState = iPlayerData[0];
			if ((iPlFlags & 0x20) == 0 || aRestart)
			{
				iSoundMng.Play(5, 1);
				if (iSettings[3] == 0)
				{
					MyCanvas.iMIDlet.iDisplay.vibrate(1000);
				}
			}
			// Energy drops once per hit, and only while flag 0x20 is clear.
			if ((iPlFlags & 0x20) == 0)
			{
				iPlFlags |= 0x20;
				iPlayerData[9] = 50;
				iPlEnergy--;
			}
			if (aRestart || iPlEnergy == 0)
			{
				iPlayerData[9] = 0;
				iPlFlags |= 0x80;
				iSpPlayer.setVisible(true);
				if (iPlEnergy == 0)
				{
					// A life is lost only when energy runs out, and energy refills to 5 only if
					// lives remain. When none remain, energy stays 0.
					if (--iPlLifeCnt != 0)
					{
						iPlEnergy = 5;
					}
					iStBarRedrawFlg |= 3;
				}
				if (iLevelMode != 0)
				{
					SetPlayerM1JumpState();
				}
				else if (plState != 11)
				{
					iPlStarPosListPos = 0;
					plState = KPlM0StateData[plState][3] & 7;
					if (plState == 0 || plState == 2)
					{
						SetPlayerM0State(16, iPlayerData[1]);
					}
				}
			}
			iStBarRedrawFlg |= 2;
		}
	}

	public boolean CanAttackPlayer()
	{
		return (KPlM0StateData[iPlayerData[0]][3] & 3) == 0;
	}

	private void SetPlayerM0State(int aState, int aMoveDir)
	{
		int oldState = iPlayerData[0];
		int moveDir = iPlayerData[1] & (EPlMoveDirLeft | EPlMoveDirRight);
		// State 5 keeps the stored direction byte.
		if (aState != 5)
		{
			iPlayerData[1] = (byte) aMoveDir;
		}
		int dir = aMoveDir & (EPlMoveDirLeft | EPlMoveDirRight);
		if (oldState != aState || moveDir != dir)
		{
			byte[] stateData = KPlM0StateData[aState];
			int frSetId = stateData[0];
			byte[] frSetData = KFrSetPlM0Dsc[frSetId];
			if (oldState != aState)
			{
				iPlayerData[0] = (byte) aState;
				// A negative old state means no frame set is loaded yet. The image and reference
				// pixel are swapped only when the frame set changes, and the on-screen position is
				// kept.
				if (oldState < 0 || KPlM0StateData[oldState][0] != frSetId)
				{
					int posX = 0;
					int posY = 0;
					if (oldState >= 0)
					{
						posX = iSpPlayer.getRefPixelX();
						posY = iSpPlayer.getRefPixelY();
					}
					iSpPlayer.iSprite.setImage(iFrSetPlayer[frSetId], frSetData[0], frSetData[1]);
					iSpPlayer.defineRefPixel(frSetData[2], frSetData[3]);
					if (oldState >= 0)
					{
						iSpPlayer.setRefPixelPosition(posX, posY);
					}
					iSpPlayer.iSprite.setFrameSequence(KPlM0StateAnimSeq[frSetId]);
					if (aState == 12 || aState == 13)
					{
						iSoundMng.Play(6, 1);
					}
				}
				iPlayerData[11] = stateData[1];
			}
			if (dir != 0)
			{
				if (dir != iPlayerData[2])
				{
					iPlayerData[2] = (byte) dir;
					iSpPlayer.setTransform((dir & EPlMoveDirLeft) != 0 ? 2 : 0);
				}
			}
			else
			{
				iSpPlayer.setTransform(0);
			}
			iPlayerData[4] = frSetData[5];
			iPlayerData[6] = frSetData[7];
			// mirrored collision box when facing left
			if ((dir & EPlMoveDirLeft) != 0)
			{
				// Facing left mirrors the box around the reference pixel: offsets -5..9 become
				// -9..5.
				iPlayerData[3] = (byte) -frSetData[6];
				iPlayerData[5] = (byte) -frSetData[4];
			}
			else
			{
				iPlayerData[3] = frSetData[4];
				iPlayerData[5] = frSetData[6];
			}
			if ((KPlM0StateData[aState][3] & 7) != 1)
			{
				iPlScoreMultiVal = 0;
			}
		}
	}

	private void SetPlayerM1State(int aState)
	{
		int oldState = iPlayerData[0];
		if (oldState != aState)
		{
			byte[] stateData = KPlM1StateData[aState];
			int frSetId = stateData[0];
			byte[] frSetData = KFrSetPlM1Dsc[iWorldId][frSetId];
			iPlayerData[0] = (byte) aState;
			if (oldState < 0 || KPlM1StateData[oldState][0] != frSetId)
			{
				int posX = 0;
				int posY = 0;
				if (oldState >= 0)
				{
					posX = iSpPlayer.getRefPixelX();
					posY = iSpPlayer.getRefPixelY();
				}
				iSpPlayer.iSprite.setImage(iFrSetPlayer[frSetId], frSetData[0], frSetData[1]);
				iSpPlayer.defineRefPixel(frSetData[2], frSetData[3]);
				if (oldState >= 0)
				{
					iSpPlayer.setRefPixelPosition(posX, posY);
				}
			}
			iSpPlayer.setTransform(0);
			iSpPlayer.iSprite.setFrameSequence(KPlM1StateAnimSeq[iWorldId][aState]);
			iPlayerData[4] = frSetData[5];
			iPlayerData[6] = frSetData[7];
			iPlayerData[3] = frSetData[4];
			iPlayerData[5] = frSetData[6];
			int plDir = iPlayerData[1];
			if ((stateData[3] & 0x30) != 0)
			{
				plDir = plDir & ~EPlMoveDirDown | EPlMoveDirUp;
			}
			else
			{
				plDir = plDir & ~EPlMoveDirUp | EPlMoveDirDown;
			}
			iPlayerData[1] = (byte) plDir;
			int speed = KPlM1StateDefMoveSpeed[iWorldId][aState];
			// A new default speed also sets iPlayerData[15] to 5.
			if (iPlayerData[14] != speed)
			{
				iPlayerData[14] = (byte) speed;
				iPlayerData[15] = 5;
			}
			iPlayerData[11] = stateData[1];
			if (aState == 1)
			{
				iPlTimer = 0;
			}
		}
	}

	private void SetPlayerM0JumpState(int aJumpState, int aMoveDir)
	{
		SetPlayerM0State(aJumpState, aMoveDir);
		iPlFlags |= 1;
		// Clears bit 0x2 and the 0xF00000 and 0x9000000 bits, which include the 0x300000 bits that
		// PlHorizontalMove tests. Bit 0x2000000 is left set so it can choose sequence 2 below, and
		// it is cleared there.
		iPlFlags &= 0xf60ffffd;
		if ((iPlFlags & 0x2000000) == 0)
		{
			iPlCtrlSeqId = (byte) (aJumpState == 9 ? 0 : 1);
		}
		else
		{
			iPlFlags &= 0xfdffffff;
			iPlCtrlSeqId = 2;
		}
		byte[] ctrlSeq = KPlM0JumpCtrlSeq[iPlCtrlSeqId];
		iPlCtrlSeqPos = 0;
		iPlCtrlSeqCnt = ctrlSeq[0];
		iPlCurJumpLen = 0;
		iCtrlKeyPU |= 2;
	}

	private int SetPlayerM1JumpState()
	{
		int state = iPlayerData[0];
		if ((iPlFlags & 0x80) == 0 && iWorldId != 1)
		{
			state = 3;
		}
		else
		{
			state = KPlM1StateData[state][3];
			if ((state & 0x10) != 0)
			{
				state = 3;
			}
			else if ((state & 0x40) != 0)
			{
				state = 5;
			}
			else
			{
				state = 4;
			}
		}
		SetPlayerM1State(state);
		iPlFlags |= 1;
		iPlFlags &= ~2;
		iPlFlags &= ~0x300000;
		// Control sequence 1 is used if either flag 0x2000000 or 0x80 is set.
		iPlCtrlSeqId = (byte) ((iPlFlags & 0x2000080) != 0 ? 1 : 0);
		byte[] ctrlSeq = KPlM1JumpCtrlSeq[iPlCtrlSeqId];
		iPlCtrlSeqPos = 0;
		iPlCtrlSeqCnt = ctrlSeq[0];
		iPlFlags &= 0xfdffffff;
		return state;
	}

	private int PlHorizontalMove(int aX)
	{
		if ((iPlFlags & 0x300000) == 0)
		{
			int mapPosA;
			int mapPosB;
			int slopeMask;
			if (aX < iPlNewX)
			{
				mapPosA = aX;
				mapPosB = iPlNewX;
				slopeMask = KCellFlgSplayRU;
			}
			else
			{
				mapPosA = iPlNewX;
				mapPosB = aX;
				slopeMask = KCellFlgSplayLU;
			}
			mapPosA /= 32;
			mapPosB /= 32;
			int mapId = iPlNewY / 32 * iLevelW;
			// slope tiles on the row the player stands on
			while (mapPosA <= mapPosB)
			{
				if ((iDatMap[mapId + mapPosA] & slopeMask) == 0)
				{
					mapPosA++;
					continue;
				}
				int slopeX = iPlNewY % 32;
				if (slopeMask == KCellFlgSplayRU)
				{
					// Descending slope surface: with tile column 3 and y 10 inside the tile, x =
					// 96 + 21 = 117. Only the first slope tile in the span is tested, because of
					// the break below.
					slopeX = mapPosA * 32 + (32 - slopeX - 1);
					if (aX <= slopeX && iPlNewX >= slopeX)
					{
						iPlNewX = slopeX;
						return 1;
					}
				}
				else
				{
					// Rising slope surface: same tile and y give x = 96 + 10 = 106.
					slopeX += mapPosA * 32;
					if (aX >= slopeX && iPlNewX <= slopeX)
					{
						iPlNewX = slopeX;
						return 1;
					}
				}
				break;
			}
			// iPlayerData[3] and [5] are the left and right box offsets, so only the edge facing
			// the movement is tested.
			int edgeX = iPlNewX + iPlayerData[iPlNewX < aX ? 3 : 5];
			if (edgeX < 0)
			{
				iPlNewX -= edgeX;
				return 1;
			}
			if (edgeX >= iLevelPixW)
			{
				// Keeps the edge on the last level pixel: width 640 and edge 645 move the player
				// back by 6.
				iPlNewX -= edgeX + 1 - iLevelPixW;
				return 1;
			}
			// solid tiles along the player's leading edge
			mapPosA = (iPlNewY + iPlayerData[4]) / 32;
			// The bottom row is taken from iPlNewY - 1, so the tile row under the feet is not
			// treated as a wall.
			mapPosB = (iPlNewY - 1) / 32;
			mapId = edgeX / 32 + iLevelW * mapPosA;
			for (; mapPosA <= mapPosB; mapPosA++)
			{
				if ((iDatMap[mapId] & KCellFlgWall2) != 0)
				{
					mapId = mapId % iLevelW * 32;
					// mapId now holds the blocking column's left pixel. Moving left puts the left
					// edge at that column's right side; moving right puts the right edge one pixel
					// before the column.
					iPlNewX = iPlNewX < aX ? mapId + 32 - iPlayerData[3] : mapId - 1 - iPlayerData[5];
					return 1;
				}
				mapId += iLevelW;
			}
			return 0;
		}
		return 0;
	}

	private int PlVerticalMoveUp(int aY)
	{
		int result = 1;
		int colRcTlY = iPlayerData[4];
		int mapY = iPlNewY + colRcTlY;
		if (mapY < 0)
		{
			iPlNewY -= mapY;
		}
		else
		{
			mapY /= 32;
			if (mapY == (aY + colRcTlY) / 32)
			{
				result = 0;
			}
			else
			{
				int plLX;
				int plRX;
				if (iLevelMode == 0)
				{
					if (iPlayerData[2] == EPlMoveDirRight)
					{
						plLX = -8;
						plRX = 8;
					}
					else
					{
						plLX = -8;
						plRX = 8;
					}
				}
				else
				{
					plLX = iPlayerData[3];
					plRX = iPlayerData[5];
				}
				plLX += iPlNewX;
				plRX += iPlNewX;
				plLX /= 32;
				mapY *= iLevelW;
				if ((iDatMap[plLX + mapY] & KCellFlgWall2) == 0)
				{
					plRX /= 32;
					if (plRX == plLX || (iDatMap[plRX + mapY] & KCellFlgWall2) == 0)
					{
						return 0;
					}
				}
				// push the player below the ceiling tile
				iPlNewY = (mapY / iLevelW + 1) * 32 - colRcTlY;
			}
		}
		return result;
	}

    /**
     * aX, aY are the position before this step. iPlNewX and iPlNewY hold the new position and are
     * corrected in place. res is a collision result type 0..3 indexing KPlConvStType2State, and
     * the player state is returned.
     */
    private int PlM0VerticalMoveDown(int aX, int aY) {
        int[] mapDat = new int[2];
        int[] plMapX = new int[2];
        int plMapY1 = iPlNewY / 32;
        int plMapY2 = aY / 32;
        int plRotation = iPlayerData[2];
        int res = 0;
        int limitPosLX = 0;
        int limitPosRX = 0;
        boolean testWobble = false;
        boolean isOnIce = (iPlFlags & 0x8000000) != 0;
        // The ice flag is cleared on every call and set again only while on ice. isOnIce keeps the
        // previous value, so iPlayerData[15] is set to 4 only on the first frame on ice.
        iPlFlags &= ~0x8000000;

        // player bottom borders
        int plLX = iPlNewX - 8;
        int plRX = iPlNewX + 8;
        int flags = iPlFlags;

        search: {
            /** PART 1: keep contact with the platform the player stands on **/
            if ((flags & 0x400000) != 0) {
                // vertical moving platform
                limitPosLX = iVMPData[iCurVMPData[0]][0];
                limitPosRX = limitPosLX + 32;
                testWobble = true;
                // Contact is kept when there is no horizontal move or the feet span (center ±8)
                // still overlaps the platform. Otherwise the flag is dropped and the step goes on
                // to the floor test.
                if (aX == iPlNewX || plRX >= limitPosLX && plLX <= limitPosRX) {
                    break search;
                }
                iPlFlags &= ~0x400000;
            } else if ((flags & 0x800000) != 0) {
                // horizontal moving platform
                limitPosLX = iHMPData[iCurHMPData[0]][5];
                limitPosRX = limitPosLX + 32;
                testWobble = true;
                if (aX == iPlNewX || plRX >= limitPosLX && plLX <= limitPosRX) {
                    break search;
                }
                iPlFlags &= ~0x800000;
            } else if ((flags & 0x1000000) != 0) {
                // water platform
                limitPosLX = iWPData[iCurWPId][0] - 12;
                limitPosRX = limitPosLX + 25;
                testWobble = true;
                if (aX == iPlNewX || plRX >= limitPosLX && plLX <= limitPosRX) {
                    break search;
                }
                iPlFlags &= ~0x1000000;
            } else {
                int rideOn = flags & 0x300000;
                if (rideOn == 0) {
                    // look for a slope under the player
                    int tileX = iPlNewX / 32;
                    // With no vertical move the row above is also checked, so walking up onto a
                    // slope finds it.
                    for (int tileY = aY != iPlNewY ? plMapY2 : plMapY2 - 1; tileY <= plMapY1; tileY++) {
                        int mapId = tileX + iLevelW * tileY;
                        if ((iDatMap[mapId] & KCellFlgSplay) != 0) {
                            // The surface height follows the X offset inside the tile, and bit 4
                            // mirrors it. For x 70 in row 3, offX is 6, which gives slopeY 102, or
                            // 96+25=121 with bit 4.
                            int offX = iPlNewX % 32;
                            int slopeLeft = iDatMap[mapId] & KCellFlgSplayRU;
                            if (slopeLeft != 0) {
                                offX = 32 - offX - 1;
                            }
                            int slopeY = tileY * 32 + offX;
                            // While moving down, the player keeps falling until the new Y reaches
                            // the slope surface.
                            if (aY != iPlNewY && iPlNewY < slopeY) {
                                res = 1;
                                break search;
                            }
                            iPlNewY = slopeY;
                            iPlFlags |= slopeLeft != 0 ? 0x100000 : 0x200000;
                            break search;
                        }
                    }
                } else {
                    // slide along the slope
                    if (aX == iPlNewX) {
                        break search;
                    }
                    boolean rideRight = (rideOn & 0x100000) != 0;
                    // On a slope Y changes by the horizontal distance moved, one pixel per pixel,
                    // with the sign chosen by the ride flag.
                    iPlNewY += rideRight ? aX - iPlNewX : iPlNewX - aX;
                    plMapY1 = iPlNewY / 32;
                    if (((rideRight ? KCellFlgSplayRU : KCellFlgSplayLU) & iDatMap[iPlNewX / 32 + iLevelW * plMapY1]) != 0) {
                        break search;
                    }
                    // slope left, continue as regular move
                    iPlFlags &= ~0x300000;
                    // After leaving the slope, Y snaps to a row boundary, one row lower if the
                    // player moved up. aY is set equal so that the floor test below runs on that
                    // row.
                    if (iPlNewY < aY) {
                        plMapY1++;
                    }
                    plMapY2 = plMapY1;
                    aY = plMapY1 * 32;
                    iPlNewY = aY;
                }
            }

            /** PART 2: test floor **/
            testWobble = true;
            plMapX[0] = plLX / 32;
            plMapX[1] = plRX / 32;
            int rowOffset = plMapY1 * iLevelW;
            mapDat[0] = iDatMap[plMapX[0] + rowOffset];
            mapDat[1] = iDatMap[plMapX[1] + rowOffset];

            // The floor is tested only when the move crosses into a new tile row or the feet are
            // exactly on a row boundary.
            if (plMapY1 != plMapY2 || iPlNewY % 32 == 0) {
                int floorL = mapDat[0] & (KCellFlgWall | KCellFlgFallingPlat);
                int floorR = mapDat[1] & (KCellFlgWall | KCellFlgFallingPlat);
                if (floorL != 0 || floorR != 0) {
                    iPlNewY = plMapY1 * 32;
                    // When standing still over a single solid tile, the edge limits shrink to that
                    // tile. If only the right tile is solid, the left limit is its left pixel. If
                    // only the left tile is solid, the right limit is its last pixel
                    // (column*32+31).
                    if (aX == iPlNewX) {
                        if (floorL == 0) {
                            limitPosLX = plMapX[1] * 32;
                        } else if (floorR == 0) {
                            limitPosRX = plMapX[0] * 32 + 31;
                        }
                    }
                    // 0x4001 marks a fall platform tile. Any other floor only checks for ice,
                    // which needs both bits of 0x402 on one of the two tiles.
                    if (floorL != KCellFlgFallingPlat && floorR != KCellFlgFallingPlat) {
                        // ice floor
                        if ((mapDat[0] & (KCellFlgWater | KCellFlgWall2)) != (KCellFlgWater | KCellFlgWall2) && (mapDat[1] & (KCellFlgWater | KCellFlgWall2)) != (KCellFlgWater | KCellFlgWall2)) {
                            break search;
                        }
                        if (!isOnIce) {
                            iPlayerData[15] = 4;
                        }
                        iPlFlags |= 0x8000000;
                        break search;
                    }
                    // fall platform - activate it
                    if (iFallPlatActCnt != 4) {
                        // The key packs the tile column and row as (column << 7) + row, so a row
                        // must stay below 128 to keep keys distinct. The left tile is used when it
                        // is the fall platform, otherwise the right one.
                        int searchKey = (plMapX[floorL == KCellFlgFallingPlat ? 0 : 1] << 7) + plMapY1;
                        // The last key is remembered so that standing on the same fall platform
                        // tile does not search for it again every frame.
                        if (iFallPlatLastSearchKey != searchKey) {
                            iFallPlatLastSearchKey = searchKey;
                            int platId = BinarySearchB(iFallPlatSearchKey, (short) searchKey);
                            // 999 marks an inactive platform and 25 is its first activation time.
                            // A free slot in iFallPlatActList is one holding a negative value,
                            // searched from slot 3 down. The count check above keeps at most 4
                            // platforms active.
                            if (iFallPlatData[platId][2] == 999) {
                                int slot = 3;
                                while (slot >= 0 && iFallPlatActList[slot] >= 0) {
                                    slot--;
                                }
                                iFallPlatActList[slot] = (byte) platId;
                                iFallPlatActCnt++;
                                // set first activation time
                                iFallPlatData[platId][2] = 25;
                            }
                        }
                    }
                    break search;
                }
            }

            /** PART 3: test moving platforms **/
            int cols = plMapX[0] == plMapX[1] ? 1 : 2;

            // vertical moving platforms
            for (int col = cols - 1; col >= 0; col--) {
                // Both feet edges in one tile column give cols 1. Each loop checks the right
                // column first.
                if ((mapDat[col] & KCellFlgVMovPlat) != 0) {
                    // iCurVMPData caches the platform index, its tile column and its tile row
                    // range, so the binary search runs only outside that range. This key is
                    // (column << 7) + row, while the horizontal platform key is (row << 7) +
                    // column.
                    if (iCurVMPData[1] != plMapX[col] || plMapY1 < iCurVMPData[2] || plMapY1 > iCurVMPData[3]) {
                        iCurVMPData[0] = (short) BinarySearchB(iVMPSearchKey, (short) ((plMapX[col] << 7) + plMapY1));
                        short[] found = iVMPData[iCurVMPData[0]];
                        iCurVMPData[1] = (short) (found[0] / 32);
                        iCurVMPData[2] = (short) (found[1] / 32);
                        iCurVMPData[3] = (short) (found[2] / 32);
                    }
                    short[] data = iVMPData[iCurVMPData[0]];
                    int platX = data[0];
                    // Overlap means the platform's left edge lies within the feet span, or the
                    // feet's left edge lies within the 32-pixel platform.
                    if (platX >= plLX && platX <= plRX || plLX > platX && plLX < platX + 32) {
                        // Landing requires data[5] or data[6] to lie between the old and new Y,
                        // that is, to have been crossed during this step.
                        if (data[5] >= aY && data[5] <= iPlNewY || data[6] >= aY && data[6] <= iPlNewY) {
                            iPlNewY = data[5];
                            iPlFlags |= 0x400000;
                            limitPosLX = data[0];
                            limitPosRX = limitPosLX + 32;
                            break search;
                        }
                    }
                }
            }

            // horizontal moving platforms
            for (int col = cols - 1; col >= 0; col--) {
                if ((mapDat[col] & KCellFlgHMovPlat) != 0) {
                    if (iCurHMPData[1] != plMapY1 || plMapX[col] < iCurHMPData[2] || plMapX[col] > iCurHMPData[3]) {
                        iCurHMPData[0] = (short) BinarySearchB(iHMPSearchKey, (short) ((plMapY1 << 7) + plMapX[col]));
                        short[] found = iHMPData[iCurHMPData[0]];
                        iCurHMPData[1] = (short) (found[0] / 32);
                        iCurHMPData[2] = (short) (found[1] / 32);
                        iCurHMPData[3] = (short) (found[2] / 32);
                    }
                    short[] data = iHMPData[iCurHMPData[0]];
                    int platX = data[5];
                    if (platX >= plLX && platX <= plRX || plLX > platX && plLX < platX + 32) {
                        if (data[0] >= aY && data[0] <= iPlNewY) {
                            iPlNewY = data[0];
                            iPlFlags |= 0x800000;
                            limitPosLX = data[5];
                            limitPosRX = limitPosLX + 32;
                            break search;
                        }
                    }
                }
            }

            // water platforms
            for (int col = cols - 1; col >= 0; col--) {
                if ((mapDat[col] & KCellFlgWaterPlat) != 0) {
                    int mapId = plMapX[col] + iLevelW * plMapY1;
                    if (iCurWPIdTileId != mapId) {
                        iCurWPIdTileId = mapId;
                        iCurWPId = BinarySearchB(iWPSearchKey, (short) ((plMapX[col] << 7) + plMapY1));
                    }
                    short[] data = iWPData[iCurWPId];
                    int platLX = data[0] - 12;
                    if (platLX >= plLX && platLX <= plRX || plLX > platLX && plLX < platLX + 25) {
                        int platY = data[1] - 6;
                        // The surface is 6 pixels above data[1] and is caught up to 7 pixels below
                        // the new Y.
                        if (platY >= aY && platY < iPlNewY + 7) {
                            iPlNewY = platY;
                            iPlFlags |= 0x1000000;
                            limitPosLX = data[0] - 12;
                            limitPosRX = limitPosLX + 25;
                            break search;
                        }
                    }
                }
            }

            // nothing under the player - falling or deadly tile
            if ((mapDat[0] & KCellFlgWater) == 0 && (mapDat[1] & KCellFlgWater) == 0) {
                // With no 0x400 bit on either tile the player falls. Otherwise res 3 snaps Y to
                // the row and turns off the wobble test.
                res = 1;
            } else {
                res = 3;
                testWobble = false;
                iPlNewY = plMapY1 * 32;
            }
        }

        // player stands on the edge
        if (testWobble && aX == iPlNewX) {
            // A limit of 0 means no edge is known, so an edge at pixel 0 never starts the wobble.
            // The center must be at least 4 pixels past the edge: a left limit of 64 with a center
            // at 60 gives res 2 and rotation 1.
            if (limitPosLX != 0 && aX + 4 <= limitPosLX) {
                res = 2;
                plRotation = EPlMoveDirLeft;
            }
            if (limitPosRX != 0 && aX - 4 >= limitPosRX) {
                res = 2;
                plRotation = EPlMoveDirRight;
            }
        }

        // state changed, update animation state and direction
        int state = iPlayerData[0];
        // Column 3 of the state table holds the collision result type, and only a change of type
        // switches state. The two low direction bits are replaced by plRotation.
        int oldRes = KPlM0StateData[state][3] & 7;
        if (oldRes != res) {
            if (oldRes == 1) {
                iPlFlags &= ~0x13;
            }
            int newState = KPlConvStType2State[res];
            if (newState == 11) {
                SetPlayerM0State(11, iPlayerData[1] & ~(EPlMoveDirLeft | EPlMoveDirRight) | plRotation);
                DecPlayerEnergy(true);
                state = 11;
            } else {
                if (newState == 9) {
                    iPlFlags |= 2;
                    // 0x1c00000 combines the three platform contact flags.
                    iPlFlags &= ~0x1c00000;
                    if (state == 6) {
                        newState = 10;
                    }
                } else {
                    if (oldRes == 1) {
                        ShowPlFx(EPlFxJump, iPlNewX, iPlNewY + 16);
                    }
                    if ((iPlFlags & 0x80) != 0) {
                        newState = 16;
                    } else if (state == 14) {
                        newState = 15;
                        iSoundMng.Play(7, 1);
                    }
                }
                state = newState;
                SetPlayerM0State(newState, iPlayerData[1] & ~(EPlMoveDirLeft | EPlMoveDirRight) | plRotation);
            }
        }
        return state;
    }

    private int PlM1VerticalMoveDown(int aX, int aY) {
        int[] mapDat = new int[2];
        int plMapY1 = iPlNewY / 32;
        int plMapY2 = aY / 32;
        int res = iPlayerData[0];
        int rideOn = iPlFlags & 0x300000;

        if (rideOn == 0) {
            // look for a slope under the player
            int tileX = iPlNewX / 32;
            for (int tileY = aY != iPlNewY ? plMapY2 : plMapY2 - 1; tileY <= plMapY1; tileY++) {
                int mapId = tileX + iLevelW * tileY;
                if ((iDatMap[mapId] & KCellFlgSplay) != 0) {
                    int offX = iPlNewX % 32;
                    int slopeLeft = iDatMap[mapId] & KCellFlgSplayRU;
                    int slopeY = tileY * 32 + (slopeLeft != 0 ? 32 - offX - 1 : offX);
                    // Once a slope tile is found the method returns, even if Y is still above the
                    // surface.
                    if (aY == iPlNewY || iPlNewY >= slopeY) {
                        iPlNewY = slopeY;
                        if (slopeLeft != 0) {
                            iPlFlags |= 0x100000;
                            res = 1;
                            SetPlayerM1State(res);
                            // iMGCurVal starts at 50 when this world's KWorldMiniGame entry is 0,
                            // otherwise at 0.
                            iMGCurVal = KWorldMiniGame[iWorldId] == 0 ? 50 : 0;
                        } else {
                            iPlFlags |= 0x200000;
                            res = 2;
                            SetPlayerM1State(res);
                        }
                    }
                    return res;
                }
            }

            // test the collision points of the current animation state
            byte[][] pos = KPlRide2FallPos[iWorldId][KPlM1StateData[res][0]];
            // Points 0 and 1 test the floor. Points 2 and 3 pair with them, so energy is lost only
            // when both points of a pair hit a 0x400 tile.
            for (int point = 1; point >= 0; point--) {
                mapDat[point] = iDatMap[(iPlNewX + pos[point][0]) / 32 + (iPlNewY + pos[point][1]) / 32 * iLevelW];
                if ((mapDat[point] & KCellFlgWall) != 0) {
                    if ((KPlM1StateData[res][3] & 7) != 0) {
                        // landed
                        res = 0;
                        SetPlayerM1State(res);
                        // Y snaps to the top of the tile row holding the point, without
                        // subtracting the point offset. Y 100 with offset 10 gives 96.
                        iPlNewY = (iPlNewY + pos[point][1]) / 32 * 32;
                        iPlFlags &= ~3;
                    }
                } else if ((mapDat[point] & KCellFlgWater) != 0 && (iDatMap[(iPlNewX + pos[point + 2][0]) / 32
                        + (iPlNewY + pos[point + 2][1]) / 32 * iLevelW] & KCellFlgWater) != 0) {
                    DecPlayerEnergy(true);
                    res = iPlayerData[0];
                    return res;
                }
            }
            // no floor - start falling
            if ((KPlM1StateData[res][3] & 7) == 0 && (mapDat[0] & KCellFlgWall) == 0 && (mapDat[1] & KCellFlgWall) == 0) {
                // Falling starts only from a state of type 0 with neither point on a solid tile.
                res = 3;
                SetPlayerM1State(res);
                iPlFlags |= 2;
            }
            return res;
        }

        // slide along the slope
        boolean rideRight = (rideOn & 0x100000) != 0;
        iPlNewY += rideRight ? aX - iPlNewX : iPlNewX - aX;
        plMapY1 = iPlNewY / 32;
        int slopeMask = rideRight ? KCellFlgSplayRU : KCellFlgSplayLU;
        int tile = iDatMap[iPlNewX / 32 + iLevelW * plMapY1];
        if ((tile & slopeMask) == 0) {
            // slope left
            iPlFlags &= ~0x300000;
            // Leaving a slope with mask 8 and no solid tile starts the fall in state 5. Otherwise
            // Y snaps to the row and the player stands.
            if (slopeMask == KCellFlgSplayLU && (tile & KCellFlgWall) == 0) {
                SetPlayerM1State(5);
                iPlFlags |= 2;
                res = 5;
            } else {
                if (iPlNewY < aY) {
                    plMapY1++;
                }
                iPlNewY = plMapY1 * 32;
                SetPlayerM1State(0);
                res = 0;
            }
        }
        return res;
    }

    private int TestRopeGripping(int aX, int aY) {
        int plRotation = iPlayerData[2];

        // 1. test vertical rope at the player's hand
        int y1 = iPlNewY - 18;
        // The rope must span from 18 pixels above to 15 below the player Y. The hand is 10 pixels
        // ahead of the center.
        int y2 = iPlNewY + 15;
        int tlPosB = y2 / 32;
        int handOffX = plRotation == EPlMoveDirRight ? 10 : -10;
        int x1 = iPlNewX + handOffX;
        int tlPosA1 = x1 / 32;
        int tlPosA2 = (aX + handOffX) / 32;
        // Columns between the old and new hand position are scanned in ascending order.
        if (tlPosA2 < tlPosA1) {
            int tmp = tlPosA1;
            tlPosA1 = tlPosA2;
            tlPosA2 = tmp;
        }
        // step tile by tile
        for (; tlPosA1 <= tlPosA2; tlPosA1++) {
            if ((iDatMap[y1 / 32 * iLevelW + tlPosA1] & KCellFlgVRope) != 0) {
                int mapId = tlPosA1 + iLevelW * tlPosB;
                if ((iDatMap[mapId] & KCellFlgVRope) != 0) {
                    // both positions have ropes - read the rope
                    if (iCurVRopeIdTileId != mapId) {
                        iCurVRopeId = BinarySearchB(iVRopeSearchKey, (short) ((tlPosA1 << 7) + tlPosB));
                        iCurVRopeIdTileId = mapId;
                    }
                    short[] data = iVRopeData[iCurVRopeId];
                    if (data[1] <= y1 && data[2] >= y2) {
                        // With rotation 1, the hand must be at or left of the rope while the last
                        // grip position is right of it. The other rotation mirrors this.
                        int ropePos = data[0];
                        // grip only when the rope was crossed in the move direction
                        if (plRotation == EPlMoveDirLeft ? x1 <= ropePos && iVRopeLastPlGripPos > ropePos
                                : x1 >= ropePos && iVRopeLastPlGripPos < ropePos) {
                            iPlNewX = ropePos;
                            iPlFlags &= ~0x17;
                            SetPlayerM0State(7, iPlayerData[1]);
                            iCtrlKeyPU |= iCtrlKeyP;
                            return 7;
                        }
                    }
                }
            }
        }

        // 2. now check horizontal rope
        int x2;
        if (plRotation == EPlMoveDirRight) {
            x1 = iPlNewX - 8;
            x2 = iPlNewX + 8;
        } else {
            x1 = iPlNewX - 8;
            x2 = iPlNewX + 8;
        }
        tlPosB = x2 / 32;
        y1 = iPlNewY - 7;
        tlPosA1 = y1 / 32;
        y2 = aY - 7;
        tlPosA2 = y2 / 32;
        if (tlPosA2 < tlPosA1) {
            int tmp = tlPosA1;
            tlPosA1 = tlPosA2;
            tlPosA2 = tmp;
        }
        // step tile by tile
        for (; tlPosA1 <= tlPosA2; tlPosA1++) {
            int mapId = tlPosA1 * iLevelW;
            if ((iDatMap[x1 / 32 + mapId] & KCellFlgHRope) != 0) {
                mapId += tlPosB;
                if ((iDatMap[mapId] & KCellFlgHRope) != 0) {
                    // both positions have ropes - read the rope
                    if (iCurHRopeIdTileId != mapId) {
                        iCurHRopeIdTileId = mapId;
                        iCurHRopeId = BinarySearchB(iHRopeSearchKey, (short) ((tlPosA1 << 7) + tlPosB));
                    }
                    short[] data = iHRopeData[iCurHRopeId];
                    int ropePos = data[0];
                    if ((y2 >= y1 || y2 < ropePos && y1 >= ropePos) && (y2 <= y1 || y2 > ropePos && y1 <= ropePos)
                            && data[1] <= x1 && data[2] >= x2) {
                        // The player hangs 8 pixels below the rope.
                        iPlNewY = data[0] + 8;
                        iPlFlags &= ~0x17;
                        SetPlayerM0State(8, iPlayerData[1]);
                        return 8;
                    }
                }
            }
        }
        return iPlayerData[0];
    }


    private void SetViewWindowPos() {
        // get player direction
        int mDir = iPlayerData[1];
        int tX, tY;

        // Only level mode 0 scrolls horizontally; otherwise iVWReqPosX keeps its value.
        if (iLevelMode == 0) {
            // view window X must be recalculated
            tX = iSpPlayer.getRefPixelX();
            // get direction
            if ((mDir & EPlMoveDirLeft) == 0) {
                // center shift
                if ((mDir & EPlMoveDirRight) != 0) {
                    tX -= KVWMoveOffset[2];
                } else {
                    tX -= KVWMoveOffset[0];
                }
            } else {
                tX -= KVWMoveOffset[1];
            }

            // now check X to see if there is a need to set it

            if (tX < 0) {
                iVWReqPosX = 0;
            } else if (tX > (iLevelPixW - KScreenWidth)) {
                iVWReqPosX = iLevelPixW - KScreenWidth;
            } else {
                iVWReqPosX = tX;
            }
        }

        tY = iSpPlayer.getRefPixelY();

        // get direction
        if ((mDir & EPlMoveDirUp) != 0) {
            tY -= KVWMoveOffset[4];
        } else if ((mDir & EPlMoveDirDown) != 0) {
            tY -= KVWMoveOffset[5];
        } else {
            tY -= KVWMoveOffset[3];
        }

        // add the vertical offset
        tY += iVWOffsetY;
        // keep the view window inside the level
        if (tY < 0) {
            iVWReqPosY = 0;
        } else if (tY > (iLevelPixH - KScreenHeightGame + KStBarHeight)) {
            iVWReqPosY = iLevelPixH - KScreenHeightGame + KStBarHeight;
        } else {
            iVWReqPosY = tY;
        }

    }

	///////////////////////////////////////////////////////////////////////////
	// Private engine methods
	///////////////////////////////////////////////////////////////////////////
	private boolean ShowGameObject(int aObjPosX, int aObjPosY, int aObjWidth, int aObjHeight)
	{
		// Always operate relatively to current Viewport
		int vwX = LayerManager.iVWX, vwY = LayerManager.iVWY, 
			vwCheckX = vwX + KVWWidth, vwCheckY = vwY + KVWHeight;
		boolean	vwIsMoved = false;
		
		// Check if viewport movement is required
		if(	aObjPosX < vwX || aObjPosX + aObjWidth > vwCheckX 
			|| aObjPosY < vwY || aObjPosY + aObjHeight > vwCheckY){
			
			// Shrink the viewport by a quarter on each side. With KVWWidth 240 the inner band is
			// x+60..x+180. The view recentres only on the axis where the object leaves that band.
			vwX += (KVWWidth / 4);
			vwY += (KVWHeight / 4);
			vwCheckX -= (KVWWidth / 4);
			vwCheckY -= (KVWHeight / 4);
			
			if(aObjPosX < vwX || aObjPosX + aObjWidth > vwCheckX){

				iVWReqPosX = aObjPosX + (aObjWidth >> 1) - (KVWWidth / 2);
				if (iVWReqPosX < 0)
					iVWReqPosX = 0;
				else if (iVWReqPosX + KVWWidth > iLevelPixW)
					iVWReqPosX = iLevelPixW - KVWWidth;
			}
			if(aObjPosY < vwY || aObjPosY + aObjHeight > vwCheckY){
				iVWReqPosY = aObjPosY + (aObjHeight >> 1) - (KVWHeight / 2);
				if (iVWReqPosY < 0)
					iVWReqPosY = 0;
				else if (iVWReqPosY + KVWHeight > iLevelPixH)
					iVWReqPosY = iLevelPixH - KVWHeight;
			}
			// Bit 1 makes MoveViewWindow scroll at 24 px per tick instead of 8.
			iState |= 1;
			vwIsMoved = true;
		}
		return vwIsMoved;
	}

	private void MoveViewWindow()
	{
		// Move viewport towards requested position (iVWReqPosX, iVWReqPosY); faster when flag 1 of iState is set
		int vwSpeed, vwX, vwY;

		vwSpeed = ((iState & 1) == 0) ? 8 : 24;
		vwX = LayerManager.iVWX;
		vwY = LayerManager.iVWY;
		
		// Each step is clamped to the requested position so the view never overshoots.
		if(vwX < iVWReqPosX){ vwX += vwSpeed; if(vwX > iVWReqPosX) { vwX = iVWReqPosX; }}
		else if(vwX > iVWReqPosX){ vwX -= vwSpeed; if(vwX < iVWReqPosX) { vwX = iVWReqPosX; } }
		if(vwY < iVWReqPosY) { vwY += vwSpeed; if(vwY > iVWReqPosY) { vwY = iVWReqPosY; }}
		else if(vwY > iVWReqPosY){ vwY -= vwSpeed; if(vwY < iVWReqPosY) { vwY = iVWReqPosY; }}
		LayerManager.iVWX = vwX;
		LayerManager.iVWY = vwY;

		// Update list of visible level zones
		int
			iLvlZoneSX = vwX / (KLvlZoneWidth * 32),
			iLvlZoneEX = (vwX + KVWWidth - 1) / (KLvlZoneWidth * 32),
			iLvlZoneSY = vwY / (KLvlZoneHeight * 32),
			iLvlZoneEY = (vwY + KVWHeight - 1) / (KLvlZoneHeight * 32),
			zoneListCnt = 0;
		

		for (int y = iLvlZoneSY; y <= iLvlZoneEY; y++){
			for (int x = iLvlZoneSX; x <= iLvlZoneEX; x++) {
				iVisLvlZoneList[zoneListCnt++] = iLvlZoneColCnt * y + x;
			}
		}
		iVisLvlZoneCnt = zoneListCnt;
		
		// Schedule enemies whose path intersects the viewport
		if(iEnemy != null) {
			int i = iEnemy.length;
			iEnemyActCnt = 0;
			while (i-- != 0){
				Enemy enemy = iEnemy[i];
				if ((enemy.iFlags & Enemy.KFlgDeath) != 0){
					continue;
				}
	
				short enemyRc[] = enemy.iPathRc;
				// An enemy is scheduled when its path rectangle [0..2]x[1..3] overlaps the
				// viewport. The list fills in descending enemy index.
				if (enemyRc[0] < (LayerManager.iVWX + KVWWidth) && enemyRc[2] >= LayerManager.iVWX
						&& enemyRc[1] < (LayerManager.iVWY + KVWHeight) && enemyRc[3] >= LayerManager.iVWY){
	
					iEnemyActList[iEnemyActCnt++] = (byte) i;
				}
			}
		}
	}

	private void TurnSwitch(boolean aPlaySfx) throws IOException
	{
		short sw[] = iSwitchData[iCurSwitch];
		int swObject = sw[3], objTyp = (swObject >> 8), objID = (swObject & 0xff);
		boolean turnObjectOn;
		int turnStatus;

		// First call starts switch animation, second call finishes the switching
		if ((iState & 4) == 0){
			iState |= 4;
			// Bit 0 of sw[2] is the on state. 3 means "animating towards on", 2 "animating towards
			// off", so bit 0 already holds the new state when turnObjectOn is read below.
			sw[2] = (short)((sw[2] & 1) == 0 ? 3 : 2);
			iSwitchAnimTimer = 5;
			turnStatus = 0;
		} else {
			iState &= (~4);
			turnStatus = 1;
			SetViewWindowPos();
		}

		turnObjectOn = (sw[2] & 1) != 0;
		
		if (turnStatus == 0){
		
			// Timed switch - keep it active as long as switch is turned ON
			if (sw[4] != 0){
				if (turnObjectOn){
					if (iActSwitchData[0] < 0 || iSwitchData[iActSwitchData[1]][5] != sw[5]){
						// Activate Switch --> value * 25 ticks
						iActSwitchData[0] = (short)(sw[4] * 25 + 1);
						iActSwitchData[1] = iCurSwitch;
						
						UpdateInfoBuf(0);
					}
				} else {
					// Deactivate active switch
					if (iActSwitchData[0] >= 0 && iSwitchData[iActSwitchData[1]][5] == sw[5]){
						if (iActSwitchData[0] != 0){
							iActSwitchData[0] = -1;
						}
					}
				}
			}
			
			// Level task: switch pattern
			if (iLvlTaskId == ELvlTaskTurnOnSwitches && sw[5] == iLvlTaskData[0]){
				int lvlTaskPattern = iLvlTaskData[6];
				
				if (turnObjectOn){
					// The pattern bit is indexed by the switch's position in iSwitchData. The
					// result is stored in a short, so only switches 0..15 can take part.
					lvlTaskPattern |= (1 << iCurSwitch);
				} else {
					lvlTaskPattern &= ~(1 << iCurSwitch);
				}

				iLvlTaskData[6] = (short)lvlTaskPattern;
				
				// Count, how many buttons are in that position!
				iLvlTaskData[5] = 0;
				// Only bits 0..iLvlTaskData[4]-1 are counted. The task is complete when all of
				// them are set.
				for (int i = iLvlTaskData[4]; i-- != 0;){
					if (((1 << i) & lvlTaskPattern) != 0){
						iLvlTaskData[5]++;
					}
				}

				// Print current buttons configuration!
				UpdateInfoBuf(1);
				iLvlTaskState = (byte)((iLvlTaskData[5] == iLvlTaskData[4]) ? 1 : 0);
				if (iLvlTaskState != 0){
					ShowDlgWin(EDlgTaskCompleted);
					// Completing the task shows a dialog instead of playing the switch sound.
					aPlaySfx = false;
					if (iLvlTaskData[3] != 0){
						iState |= 0x10000;
					}
				}
			}
			
		}
		
		int lastExecResult = TurnObject(objTyp, objID, turnObjectOn, turnStatus);
		
		// When switch is turned off, turn off all switches of the same group
		if (lastExecResult != 0){
			if (!turnObjectOn && sw[5] != 0){
				for (int i = iSwitchData.length; i-- != 0;){
					if (iSwitchData[i][5] == sw[5]){
						sw = iSwitchData[i];
						sw[2] = 0;
						swObject = sw[3];
						objTyp = (swObject >> 8);
						objID = (swObject & 0xff);
						
						TurnObject(objTyp, objID, false, 1);
					}
				}
			}
		
			if ((iState & 4) == 0){
				iPauseTmr = 25;
				iState |= 3;
			} else
				iState &= (~4);
		}
		
		if (aPlaySfx){
			iSoundMng.Play(1,1);
		}
	}

	/**
	 * Returns 0 while the viewport still has to scroll to the object, which defers the change.
	 * Nonzero means the change was applied now. Turning a moving platform off never scrolls.
	 */
	private int TurnObject(int aObjTyp, int aObjID, boolean aTurnOn, int aStatus)
	{
		// aStatus == 0: first show object (move viewport if needed), otherwise apply the change
		switch (aObjTyp){
		
		case 0:		// Horizontal moving platform
		case 1:		// Vertical moving platform
			short movingItem[];

			movingItem = (aObjTyp == 0) ? iHMPData[aObjID] : iVMPData[aObjID];
				if (aStatus == 0 && (!aTurnOn || !ShowGameObject(16 + movingItem[(aObjTyp == 0) ? 5 : 0], 16 + movingItem[(aObjTyp == 0) ? 0 : 5], 32, 32)))
					aStatus = 1;
				
				if (aStatus != 0){
					if (aTurnOn){
						movingItem[3] |= 1;
					} else
						movingItem[3] &= ~1;
				}
			
			break;
		
		case 2:		// Door
			short door[] = iDoorData[aObjID];
			
				if (aStatus == 0 && !ShowGameObject(door[0], door[1], 32, 64))
					aStatus = 1;
				
				if (aStatus != 0){
					door[3] = (short)(door[3] | (aTurnOn ? KDoorFlgOpening : KDoorFlgClosing));
					iDoorActList[iDoorActListSize++] = (byte)aObjID;
					
					// Marks the map cell one tile row above the door's top edge: 0 when open, 2
					// when closed. door[1] must be at least 32.
					iDatMap[(door[1] / 32 - 1) * iLevelW + (door[0] / 32)] = (short)(aTurnOn ? 0 : KCellFlgWall2);

					if (!aTurnOn){
						// Check if player stands inside door region and if so - hurt him
						iCollisionRc[0] = iPlNewX + iPlayerData[3];
						iCollisionRc[2] = iPlNewX + iPlayerData[5];
						iCollisionRc[1] = iPlNewY + iPlayerData[4];
						iCollisionRc[3] = iPlNewY + iPlayerData[6];
						if (RcIntersects(door[0], door[1], door[0] + 32, door[1] + 64)){
							DecPlayerEnergy(true);
						}
					} else {
						if (iSwitchData[iCurSwitch][4] != 0){
							// A door opened by a timed switch gets flags 0x70.
							door[3] |= KDoorFlgShowTimeIcon;
						}
					}
				}

			
			break;
		case 3:		// Sliding platform
			short slPlatform[] = iSlidePlatData[aObjID];
			
				if (aStatus == 0 && !ShowGameObject(slPlatform[0], slPlatform[1], 32, 32))
					aStatus = 1;
				
				if (aStatus != 0){
					// Set direction
					iState |= 8;			// Force slide platforms fetching!
					// Clears the direction bits 0x36 before setting 4 (on) or 2 (off).
					// slPlatform[3] holds the ticks until the loop reaches the start or end point.
					slPlatform[2] = (short)(slPlatform[2] & ~0x36);
					if (aTurnOn){
						slPlatform[2] |= 4;
						slPlatform[3] = (short)(iSlidePlatLoopLen - iSlidePlatLoopPos + (iSlidePlatLoopOnS-3));
					} else {
						slPlatform[2] |= 2;
						slPlatform[3] = (short)(iSlidePlatLoopLen - iSlidePlatLoopPos + iSlidePlatLoopOnE);
					}
				}

			
			break;
		case 4:		// Sliding platform group
			if (aStatus == 0){
				slPlatform = iSlidePlatData[iSlidePlatGroup[aObjID][0]];
				if (!ShowGameObject(slPlatform[0], slPlatform[1], 32, 32))
					aStatus = 1;
			}
			
				if (aStatus != 0){
					// Set direction
					int slPltFrmCnt = iSlidePlatGroup[aObjID].length;
					iState |= 8;			// Force slide platforms fetching!
					int dirFlg, remain;
					
					if (aTurnOn){
						remain = (iSlidePlatLoopLen - iSlidePlatLoopPos + (iSlidePlatLoopOnS-3));
						dirFlg = 4;
					} else {
						remain = iSlidePlatLoopLen - iSlidePlatLoopPos + iSlidePlatLoopOnE;
						dirFlg = 2;
					}
					
					while(slPltFrmCnt-- != 0){
						slPlatform = iSlidePlatData[iSlidePlatGroup[aObjID][slPltFrmCnt]];
						slPlatform[2] = (short)(slPlatform[2] & ~0x36);
						slPlatform[2] |= dirFlg;
						slPlatform[3] = (short)remain;
					}

				}
			break;

		case 5:		// Switch image
			short swImg[] = iSwImgData[aObjID];
			
				if (aStatus == 0 && !ShowGameObject(swImg[0], swImg[1], iSwImgImg[0].getWidth(), iSwImgImg[0].getHeight()))
					aStatus = 1;
				
				if (aStatus != 0){
					swImg[3] = (short)(aTurnOn ? 1 : 0);
				}
				
			
			break;

		default:
			break;
		}
		
		return aStatus;
	}

	private void UpdateInfoBuf(int aBufId)
	{
		byte[] buf = iInfoBuf[aBufId];
		if (aBufId == 0){
			// For example, 1501 ticks is 60 s. Seconds (0) go at index 0 and minutes (1) at index
			// 3.
			int seconds = iActSwitchData[0] / 25;
			
			// Clear empty items for Font blits!
			buf[5] = 0;
			buf[2] = 0;
			
			BmpFont.ConvertNum2FastNumFontArray(seconds % 60, buf, 0);
			BmpFont.ConvertNum2FastNumFontArray(seconds / 60, buf, 3);
			// Set after both conversions, so it replaces whatever the first one left in buf[0].
			buf[0] = 5;
		} else {
			// Find out what we have to display!
			int current, required, idx;
			
			if (iLvlTaskId == ELvlTaskColBonus){
				current = iLvlTaskData[2];
				required = iLvlTaskData[1];	
			} else if(iLvlTaskId == ELvlTaskKillEnemy){
				current = iLvlTaskData[4];
				required = iLvlTaskData[1];	
			} else {
				current = iLvlTaskData[5];
				required = iLvlTaskData[4];
			}
			
			// Single-digit values use the short layout, with the separator at index 2.
			if (current < 10 && required < 10){
				idx = 2;
				buf[2] = 12;
			} else {
				idx = 3;
				
				// Clear empty items for Font blits!
				buf[5] = 0;
				buf[2] = 0;
				buf[3] = 12; // '/'
			} 
			
			BmpFont.ConvertNum2FastNumFontArray(required, buf, 0);
			BmpFont.ConvertNum2FastNumFontArray(current, buf, idx);
			
			if (idx == 3){
				buf[0] = 5;
			}
			// Right-aligned position
			iInfoBufPos[aBufId] = (short)(KScreenWidth - 4 - iFont[1].GetFastNumFontArrayWidth(buf));
			iInfoBufBlinkTmr =  50;
		}
	}

	private void GetTutorialRc(int aTutorialId) throws IOException
	{
		if (iTutorImg == null)
			iTutorImg = new Image[KTutorImgData.length];
		
		iRAWGfxFileId = 40;
		
		byte[][] tutGfx = KTutorCData[aTutorialId];
		// The minimums start at 0, so the rectangle always includes the tutorial origin. The
		// maximums start low so the first image sets them.
		iCollisionRc[0] = iCollisionRc[1] = 0;
		iCollisionRc[2] = iCollisionRc[3] = -99999;
		
		// Load missing images and compute bounding rectangle
		for (int ii = 0; ii < tutGfx.length; ii++){
			byte data[] = tutGfx[ii]; 
			if (iTutorImg[data[2]] == null){
				iTutorImg[data[2]] = LoadImg(KTutorImgData[data[2]][0], KTutorImgData[data[2]][0] + 1, KTutorImgData[data[2]][1]);
				
			}
			int val;
			if(iCollisionRc[0] > (val = data[0]))
				iCollisionRc[0] = val;
			if(iCollisionRc[1] > (val = data[1]))
				iCollisionRc[1] = val;
			
			Image img = iTutorImg[data[2]];
			if(iCollisionRc[2] < (val = (data[0] + img.getWidth())))
				iCollisionRc[2] = val;
			
			val = data[1] + img.getHeight();
			// Leaves room for the key label line below the image.
			if(data[3] != 0)
				val += iFont[1].iHeight + 2;
			if(iCollisionRc[3] < val)
				iCollisionRc[3] = val;
		}
	}
	
	private void StartBnsFx(int aPosX, int aPosY, byte[] aCtrlSeq)
	{
		// Start Bonus FX (up to 4 simultaneous)
		if (iBonusFxCnt != 4){
			iBonusFxCnt++;
			int idx;
			// Scans down from slot 3 for a free slot, marked by [0] < 0. The count check
			// guarantees one exists. aPosX must be non-negative or the slot reads as free.
			for (idx = 4; iBonusFxData[--idx][0] >= 0;)
				;
			iBonusFxData[idx][0] = (short)aPosX;
			iBonusFxData[idx][1] = (short)aPosY;
			iBonusFxData[idx][2] = 0;	// Current control word
			iBonusFxData[idx][3] = 0; 	// Current word-stay delay
			
			iBonusFxCtrlSeq[idx] = aCtrlSeq;
		}
		}
	
	private void StartBnsFxItem(int aBnsFxId)
	{
		if (iBonusFxItemCnt != 2){
			iBonusFxItemCnt++;
			int idx;
			for (idx = 2; iBonusFxItemData[--idx][0] >= 0;)
				;

			short bnsFx[] = iBonusFxData[aBnsFxId];
			byte bnsCtrlData[] = iBonusFxCtrlSeq[aBnsFxId];
			short itemFx[] = iBonusFxItemData[idx];

			// Each control step takes 3 bytes: X offset, Y offset, pause. When the sequence ends,
			// the parent bonus FX slot is freed.
			idx = bnsFx[2];
			
			itemFx[0] = (short)(bnsFx[0] + bnsCtrlData[idx+0]);	// X
			itemFx[1] = (short)(bnsFx[1] + bnsCtrlData[idx+1]);	// Y
			itemFx[2] = 0;

			bnsFx[2] += 3;	// CMD + Xo + Yo

			if (bnsFx[2] >= bnsCtrlData.length){
				// We do not need data any more - free it!
				bnsFx[0] = -1;
				iBonusFxCnt--;
			} else
				bnsFx[3] = bnsCtrlData[idx+2];	// Pause 
			}
		}
	
	private void StartNumFx(int aPosX, int aPosY, int aValue, int aFntId)
	{
		if (iNumFxCnt != 4){
			iNumFxCnt++;

			int offset = 0;
			
			int idx = 4;
			
			// Upper 8 bits hold flags for special font characters
			int specFontChars = aValue & ~0xffffff, realVal = aValue & 0xffffff;
			
			// A free slot has duration [0] == 0. The count check below 4 guarantees the loop finds
			// one.
			while (true){
				idx--;
				if(iNumFxData[idx][0] != 0)
					continue;
				break;
			}
			
			// Flag 0x1000000 puts character 10 before the number. Flag 0x2000000 appends character
			// 10 and then the score multiplier plus one.
			if((specFontChars & 0x1000000) != 0){
				iNumFxValue[idx][1] = 10;
				offset = 1;
			}
			BmpFont.ConvertNum2FastNumFontArray(realVal, iNumFxValue[idx], offset);
			
			if ((specFontChars & 0x2000000) != 0){
				offset = iNumFxValue[idx][0] + 1;
				iNumFxValue[idx][offset] = 10;
				offset++;
				iNumFxValue[idx][0] = (byte)offset;
				iNumFxValue[idx][offset] = (byte)(iPlScoreMultiVal + 1);
			}
			
			short numFx[] = iNumFxData[idx];
			numFx[0] = 30;		// Duration
			// Centred horizontally on aPosX and raised by one font height. It lasts 30 ticks.
			numFx[1] = (short)(aPosX - (iFont[aFntId].GetFastNumFontArrayWidth(iNumFxValue[idx]) >> 1));
			numFx[2] = (short)(aPosY - iFont[aFntId].iHeight);
			numFx[3] = (short)aFntId;
		}
	
	}

	public void PaintTutorial(Graphics aG, int aX, int aY, int aId)
	{
		int i = 0;
		byte tutorGfxs[][] = KTutorCData[aId], data[];
		for (i = tutorGfxs.length; i-- != 0;){
			Image img = iTutorImg[(data = tutorGfxs[i])[2]];
			int x0 = data[0] + aX, y0 = data[1] + aY;
			// Adjust moving offset
			if((data[4] & 3) != 0)
				x0 += ((data[4] & 1) == 0) ? iBonusPosOffset : -iBonusPosOffset;
			if((data[4] & (3 << 2)) != 0)
				y0 += ((data[4] & (1 << 2)) == 0) ? iBonusPosOffset : -iBonusPosOffset;
			
			BitBltWithClipping(img, aG, x0, y0);
			if(data[3] != 0){	// Key button
				// The sign of data[3] picks key style 1 or 4. Its magnitude is the button index.
				iTutorKeyBuf[0] = (byte)((data[3] > 0) ? 1 : 4);
				iTutorKeyBuf[1] = (byte)Math.abs(data[3]);	// Index for the button
				
				x0 = x0 + (img.getWidth() - iFont[1].GetFastNumFontArrayWidth(iTutorKeyBuf)) / 2;
				iFont[1].DrawArrayWithFastNumFont(aG, x0, y0 + img.getHeight() + 2, iTutorKeyBuf);
			}
		}
	}

    private void PaintLvlSelect(final Graphics aG) {

        //draw background
        BitBlt(iLvlSelImg[0], aG, 0, 0);

        int _level_number = 0;

        // The point sheet holds 3 frames side by side: 0 normal, 1 selected, 2 for levels above
        // iSettings[0]; frame 2 wins over selection.
        int _point_width = iLvlSelImg[4].getWidth()/3;
        int _point_height = iLvlSelImg[4].getHeight();
        int _lock_width = iLvlSelImg[3].getWidth()/2;

        //images of the flying objects are at the end of the array
        int _image_index = iLvlSelImg.length;

        // Only Y and height are reset here; X and right edge are set per world before its flying
        // objects are drawn.
        iClippingRc[1] = 0;//restore Y and H
        iClippingRc[3] = KScreenHeightGame;
        int _x;
        int _y;

        for(byte worldNr=0; worldNr<3; worldNr++) {
            _x = KLvlSelWorldXPos[worldNr] + KLvlSelPointXPos;
            _y = KLvlSelPointYPos;

            for(byte worldLvlNr=0; worldLvlNr<5; worldLvlNr++) {

                int selected_point_index = (_level_number>iSettings[0] ? 2 : (_level_number==iMnuItemId ? 1 : 0));
                BitBlt(iLvlSelImg[4], aG,
                    _point_width * selected_point_index,
                    0, _point_width, _point_height,
                    _x, _y);

                if(_level_number==iMnuItemId) {
                    // Bobs the arrow back and forth: with a max of 3, iCounter % 6 gives
                    // 0,1,2,3,4,5, which maps to offsets 0,1,2,3,2,1.
                    int lOffsetY = iCounter % (KLvlSelArrowMaxYOffset<<1);
                    if (lOffsetY >= KLvlSelArrowMaxYOffset)
                        lOffsetY = KLvlSelArrowMaxYOffset - (lOffsetY - KLvlSelArrowMaxYOffset);

                    Image _image = iLvlSelImg[2];
                    BitBlt(_image, aG, _x - ((_image.getWidth()- _point_width)/2), _y - KLvlSelArrowYOffset - _image.getHeight() - lOffsetY);

                    // Recomputed every frame; widths not listed keep the field's current value.
                    if(KScreenWidth == 480)
                    	KLvlSelSnoopyYPos = 180; 
                    else if(KScreenWidth == 550)
                        KLvlSelSnoopyYPos = 180;
                    else if (KScreenWidth == 320)
                    	KLvlSelSnoopyYPos = 118;
                    	
                    //show gamer image
                    BitBlt(iPlShadowImg,aG,_x-((31-_point_width)/2),KLvlSelSnoopyYPos+27+16+1-4);

                    int _snoopy_width = KFrSetPlM0Dsc[1][0];
                    Image _snoopy_img = iLvlSelImg[1];
                    int _snoopy_fr_cnt = _snoopy_img.getWidth() / _snoopy_width;
                    // Each animation frame is held for 3 ticks; with 4 frames, iCounter % 12 / 3
                    // steps 0,1,2,3.
                    int _snoopy_index = iCounter % (_snoopy_fr_cnt * 3) / 3;
                    BitBlt(_snoopy_img, aG, _snoopy_width * _snoopy_index,
                            0,
                            _snoopy_width, _snoopy_img.getHeight(),
                            _x - ((_snoopy_width-_point_width)/2),
                            KLvlSelSnoopyYPos);
                }
                _x += KLvlSelPointXOffset + _point_width;
                // With 5 points per line and 5 levels per world, this only fires after the last
                // point; _y is reset for the next world anyway.
                if(((worldLvlNr + 1) % KLvlSelPointsPerLine) == 0) {
                    _y += KLvlSelPointYOffset + _point_height;
                }
                // Runs across all worlds (0 to 14), so after a world's loop it is the first level
                // number of the next world.
                _level_number++;
            }

            iClippingRc[0] = KLvlSelWorldXPos[worldNr];
            // Index 2 is stored as a right edge (left plus width), not as a width.
            iClippingRc[2] = iClippingRc[0] + KLvlSelWorldWidth[worldNr];

            int lDecObjNr = KDecSpWorldData[worldNr][2]; //how many objects to paint

            if(lDecObjNr != 0) {
                _image_index -= lDecObjNr;
                short[] _object;

                //show flying objects
                for(int decId = 8; decId-- != 0;) {

                    _object = iFlyDecSpData[worldNr * 8 + decId];

                    //repaint X
                    if((_x = _object[0] + _object[1]) <= -iLvlSelMaxFlyDecoWidth)
                        _x = KLvlSelWorldWidth[worldNr] + (iLvlSelMaxFlyDecoWidth + _x);
                    else if(_x >= KLvlSelWorldWidth[worldNr])
                        _x = -iLvlSelMaxFlyDecoWidth;
                    _object[0] = (short)_x;

                    //repaint Y
                    if((_y = (_object[2] + _object[3])) >= KScreenHeightGame) {
                        _y = -iLvlSelMaxFlyDecoHeight;
                        SetFlyingDeco(_object, _y, worldNr);
                    }
                    else
                        _object[2] = (short)_y;

                    // _x is reused here; this is safe only because the point loop for this world
                    // has finished.
                    BitBltWithClipping(iLvlSelImg[_image_index + _object[4]], aG, KLvlSelWorldXPos[worldNr]+_x, _y);
                }
            }


            Image _image = iLvlSelImg[3];

            // The lock frame depends on the first level of the next world: world 0 uses frame 1
            // while 5 > iSettings[0].
            int _lock_index = (_level_number>iSettings[0] ? 1 : 0);

            BitBlt(_image, aG,
                    _lock_width * _lock_index, 0,
                    _lock_width, _image.getHeight(),
                    KLvlSelWorldXPos[worldNr] + ((KLvlSelWorldWidth[worldNr]- _lock_width)/2),
                    KLvlSelLockYPos);
        }

        iDlgWinFlags|=KDlgWinFlgReqRedraw;
        PaintMenu(aG);
        // iMnuItemId is 0-based; players see level numbers starting at 1.
        String mMessage  = iString[0]+" "+(iMnuItemId+1);
        String mMessage1 = iString[9];
        iFont[0].DrawText( aG, iDlgWinPosX + iDlgWinWidth/2 - iFont[0].GetTextWidth(mMessage)/2, iDlgWinPosY + (38 - iFont[0].iHeight)/2, mMessage );
        
        if ((iBlick < 15)){
       	 
	       	iBlick++;
	        // (38 - h) * -2 / 2 equals -(38 - h), so this line is drawn above the title line.
	        iFont[0].DrawText( aG, iDlgWinPosX + iDlgWinWidth/2 - iFont[0].GetTextWidth(mMessage1)/2, iDlgWinPosY + (38 - iFont[0].iHeight)*-2/2, mMessage1 );
	        
        }else if ((iBlick >= 15)&&( iBlick < 30)) {
       	
	        	iBlick++;
	            if (iBlick == 30) {
	           	
	           	iBlick = 0;
            }
       }                   
    }
    //*********************************************************************************************************************************************
    //*********  'Star Bar' Methods  **************************************************************************************************************
    //*********************************************************************************************************************************************
    private void PaintStBar(final Graphics aG) {
        iClippingRc[1] = 0;
        iClippingRc[3] = KStBarHeight;
        
        //background
        if( (iStBarRedrawFlg & 0x80) !=0 ) {
            aG.setColor(0xD1ECDC);
            aG.fillRect(0, 0, KScreenWidth, KStBarHeight - 1);
            //paint the bold bottom line...
            aG.setColor(0x203848);
            aG.drawLine(0, KStBarHeight, KScreenWidth, KStBarHeight);
            aG.setColor(0x203848);
            aG.drawLine(0, KStBarHeight-1, KScreenWidth, KStBarHeight-1);
            
            //paint segment borders
            aG.setColor(0xB0D8C0);
            
            aG.drawLine(KStBarPosXLine1, 0, KStBarPosXLine1, KStBarHeight-2);
            aG.drawLine(KStBarPosXLine2, 0, KStBarPosXLine2, KStBarHeight-2);
            aG.drawLine(KStBarPosXLine3, 0, KStBarPosXLine3, KStBarHeight-2);
//-----------            
            //paint the energy elements border
            aG.setColor(0x203848);            
            aG.drawLine(KStBarPosXEnergy, KStBarPosYEnergy-1,
                        KStBarPosXEnergy+KStBarPosWEnergy-1, KStBarPosYEnergy-1);
            aG.drawLine(KStBarPosXEnergy, KStBarPosYEnergy+KStBarPosHEnergy,
                        KStBarPosXEnergy+KStBarPosWEnergy-1, KStBarPosYEnergy+KStBarPosHEnergy);
            aG.drawLine(KStBarPosXEnergy-1, KStBarPosYEnergy,
                        KStBarPosXEnergy-1, KStBarPosYEnergy+KStBarPosHEnergy-1);
            aG.drawLine(KStBarPosXEnergy+KStBarPosWEnergy, KStBarPosYEnergy,
                        KStBarPosXEnergy+KStBarPosWEnergy, KStBarPosYEnergy+KStBarPosHEnergy-1);
//-----------
            BitBlt(iStBarImg[0], aG, KStBarPosXIcoSnoopy, KStBarPosYIcoSnoopy);
            //redraw all the rest
            iStBarRedrawFlg |= 0x7f;
        }
        //score
        if ((iStBarRedrawFlg & 0x20)!=0) {
            aG.setClip(0, 0, KScreenWidth, KScreenHeight);
            
            aG.setColor(0xD1ECDC); //background
            aG.fillRect( KStBarPosXScore, KStBarPosYScore, KStBarPosWScore, KStBarPosHScore);
            //painting score
            byte[] _int_array = new byte[7];
            // Index 0 is assigned after the conversion, so 6 is the value drawn there.
            BmpFont.ConvertNum2FastNumFontArray(iPlScore, _int_array, 0);
            _int_array[0] = 6;
            iFont[1].DrawArrayWithFastNumFont(aG, KStBarPosXScore + (KStBarPosWScore - iFont[1].GetFastNumFontArrayWidth(_int_array))/2, KStBarPosYScore, _int_array);          

            iStBarRedrawFlg &= ~0x20;
            // Each section clears its own bit and returns once nothing is left to paint.
            if (iStBarRedrawFlg == 0)
                return;
        }
 //-----------
        //collected photos
        if ( (iStBarRedrawFlg & 4) !=0 ) {
        	//paint the background of the photo array
            BitBlt(iStBarImg[3], aG, KStBarPosXPhoto, KStBarPosYPhoto);
            
            //paint collected photos
            int _found_parts = iBigBonusData[2];

            if (_found_parts != 0) {
                final Image _image = iStBarImg[6];
                //image splited into 4 parts
                for (int i=4; i-- != 0;) {                	
                    // Bits 0 to 3 of iBigBonusData[2] mark found photo parts; a part whose blink
                    // byte has bit 1 set is skipped this frame.
                    if ( ((1 << i) & _found_parts) != 0) {
                        if ((iStBarPhotoBlink[i] >>1 & 1) == 0) {
                            byte[] _rect = KStBarPhotoPartRc[i];
                            BitBlt(_image, aG, _rect[0], _rect[1],
                                _rect[2], _rect[3], KStBarPosXPhoto + _rect[0], KStBarPosYPhoto + _rect[1]);
                        }
                    }
                }
            }
            iStBarRedrawFlg&=~4;
            if (iStBarRedrawFlg == 0)
                return;
        }
//-----------
        //energy
        if((iStBarRedrawFlg & 0x42) !=0) {
        	//paint the elements according to the current energy
            aG.setClip(0, 0, KScreenWidth, KScreenHeightGame);

            //Redraw if required or in case the energy is full
            int _plEnergy = iPlEnergy;
            // Energy ranges 0 to 5. The full bar is drawn at 5 or when bit 0x40 forces it;
            // otherwise only the emptied tail is repainted.
            if ( (_plEnergy == 5) || ( (iStBarRedrawFlg & 0x40) !=0) ) {
                aG.setColor(0xFA5C48);
                aG.fillRect(KStBarPosXEnergy, KStBarPosYEnergy, KStBarPosWEnergy, 4);
    
                aG.fillRect(KStBarPosXEnergy, KStBarPosYEnergy+5, KStBarPosWEnergy, 6);
    
                aG.setColor(0xFF8879);
                aG.drawLine(KStBarPosXEnergy, KStBarPosYEnergy+4,
                            KStBarPosXEnergy+KStBarPosWEnergy-1, KStBarPosYEnergy+4);
                aG.setColor(0xE03721);
                aG.fillRect(KStBarPosXEnergy, KStBarPosYEnergy+11, KStBarPosWEnergy, 4);
            }
            if( (_plEnergy != 5) ) {
                // Width 50, item 10, energy 3: x = X + 50 - 20 = X + 30, w = 20. Energy 0 clears
                // the whole bar whatever the item width.
                int _x = KStBarPosXEnergy + ((_plEnergy == 0) ? 0 : (KStBarPosWEnergy - (5-_plEnergy) * KStBarEnergyItemWidth));
                int _w = KStBarPosXEnergy + KStBarPosWEnergy - _x;

                aG.setColor(0xB0D8C0);
                aG.fillRect(_x, KStBarPosYEnergy, _w, 2);

                //borders
                aG.drawLine(KStBarPosXEnergy+KStBarPosWEnergy-1, KStBarPosYEnergy+2,
                            KStBarPosXEnergy+KStBarPosWEnergy-1, KStBarPosYEnergy+KStBarPosHEnergy-1);
                //background
                aG.setColor(0xD1ECDC);
                aG.fillRect(_x, KStBarPosYEnergy+2,
                    _w-1, KStBarPosHEnergy-2);
            }
            
            iStBarRedrawFlg &= ~0x42;
            if (iStBarRedrawFlg == 0)
                return;            
        }
//-----------
        //lives
        if ( (iStBarRedrawFlg & 1) !=0) {
            aG.setClip(0, 0, KScreenWidth, KScreenHeightGame);
            aG.setColor(0xD1ECDC);
            aG.fillRect(KStBarPosXLife, KStBarPosYLife, KStBarPosWLife, KStBarPosHLife);         
            byte[] _int_array = new byte[3];
            
            //Showing Life 
            _int_array[1] = 10;
            BmpFont.ConvertNum2FastNumFontArray(iPlLifeCnt, _int_array, 1);         
            iFont[1].DrawArrayWithFastNumFont(aG, KStBarPosXLife, KStBarPosYLife, _int_array);
            
            iStBarRedrawFlg &= ~1;
            if (iStBarRedrawFlg == 0)
                return;                      
        }
//-----------
        //mask bonus icon
        if( (iStBarRedrawFlg & 8) !=0) {
            // At 75 or above the active icon stays; below it, odd values show frame 4, so the icon
            // blinks; a timer of 0 shows frame 4.
            int _img_nr = iPlBnsMaskTmr != 0 ? (iPlBnsMaskTmr >= 75 ? 1 : ((iPlBnsMaskTmr % 2) == 0 ? 1 : 4)) : 4;
            BitBlt(iStBarImg[_img_nr], aG, KStBarPosXIcoMask,
                KStBarPosYIcoMask);
        }

        //speed bonus icon
        if( (iStBarRedrawFlg & 0x10) !=0) {
            int _img_nr =   iPlBnsSpeedTmr != 0 ? (iPlBnsSpeedTmr >= 75 ? 2 : ((iPlBnsSpeedTmr % 2) == 0 ? 2 : 5)) : 5;
            BitBlt( iStBarImg[_img_nr], aG, KStBarPosXIcoSpeed,
                    KStBarPosYIcoSpeed);
        }

        // The mask and speed sections never clear their own bits; this clears them.
        iStBarRedrawFlg = 0;
    }

    
    //*********************************************************************************************************************************************
    //*********   **************************************************************************************************************************
    //*********************************************************************************************************************************************
    private void RestoreBonus(int aId) {
        int _pos  = iBonusRestData[aId];
        iDatMap[_pos] |= KCellFlgBonus;
        // The key packs column << 7 plus row: width 100, position 305 gives column 5, row 3, key
        // 643. Rows must stay below 128 for keys to be unique.
        int _bonus_pos = BinarySearchA(iBonusSearchKey, (short)(((_pos % iLevelW)<<7) + _pos/iLevelW));
        iBonusData[_bonus_pos][2] = KBnsRestId2Type[aId];
    } 
    
    
    //*********************************************************************************************************************************************
    //***************               PLAYER Stuff                       ****************************************************************************
    //*********************************************************************************************************************************************
    private void ShowPlFx(int aFrSetId, int aX, int aY) {
        // At most 8 effects can be active; further requests are dropped.
        if (iPlFxCnt == 8)
            return;

        int _half_w = KPlFxFrSetData[aFrSetId][1] >> 1;
        int _half_h = KPlFxFrSetData[aFrSetId][2] >> 1;

        if (aFrSetId == EPlFxTransformation) {
            //the transformation effect is shown only once at a time
            if ((iState & 0x8000) != 0)
                return;
            iState |= 0x8000;
            iPlFxTransformTmr = 8;
            // Together with the later half size subtraction, this puts the effect's top left at aX
            // - 18, aY - 26 whatever its size.
            aX -= 18 - _half_w;
            aY -= 26 - _half_h;
        }

        //look for a free slot (frame set id < 0)
        int _slot = 8;
        // Free slots have a negative frame set id. This relies on iPlFxCnt matching the used
        // slots, or _slot reaches -1.
        while (--_slot >= 0 && iPlFxData[_slot][0] >= 0) {
        }

        short[] _data = iPlFxData[_slot];
        _data[0] = (short)aFrSetId;
        _data[1] = (short)(aX - _half_w);
        _data[2] = (short)(aY - _half_h);
        _data[3] = 0;
        _data[4] = KPlFxFrSetData[aFrSetId][0];
        iPlFxActList[iPlFxCnt++] = (byte)_slot;
    }

    //*********************************************************************************************************************************************
    //***************               Dialog Windows                       **************************************************************************
    //*********************************************************************************************************************************************
    private void ShowDlgWin(int aDlgWinId) throws IOException {
        int _txt_id = iLvlDlgWinData[aDlgWinId][0];
        // A text id of -1 shows no window; only the soft commands are set.
        if (_txt_id != -1) {
            InitDlgWin(-1, -1, KScreenWidth - KMsgWinHBorder * 2, KScreenHeight - (KMsgWinTBorder + KMsgWinBBorder),
                    KDlgWinBckColor, iLvlDlgWinData[aDlgWinId][1], iString[_txt_id + 10]);
            // This must match the 0x80 that ShowDlgWinLvlRes assigns as the whole state.
            iState |= 0x80;
            if (aDlgWinId == EDlgTaskCompleted)
                iSoundMng.Play(4, 1);
        }
        InitSoftCmds(1, -1, 0xFFC66B);
    }

    //*********************************************************************************************************************************************
    //***************               Level Result Screen Stuff                       ***************************************************************
    //*********************************************************************************************************************************************
    private void ShowDlgWinLvlRes() throws IOException {
        Sdog.closeControls();
        //unlock the next level
        if (iLevelId + 1 > iSettings[0])
            iSettings[0] = (byte)(iLevelId + 1);
        SaveLevels.saveLevels(iSettings[0]);

        InitDlgWin(KMsgWinHBorder, KLvlResWinTBorder, KScreenWidth - KMsgWinHBorder * 2,
                KScreenHeight - (KLvlResWinTBorder + KLvlResWinBBorder), KDlgWinBckColor, 0, null);
        iDlgWinImgId = -1;
        iDlgWinFlags |= KDlgWinFlgLvlRes1Content;
        InitSoftCmds(1, -1, 0xFFC66B);

        iLvlResScreenData[3] = 0;
        iLvlResScreenData[2] = 0;
        iLvlResScreenData[0] = 0;
        iLvlResScreenData[1] = -1;
        // ticks to seconds, once
        iLvlResTime /= 25;

        iSoundMng.Stop();
        iSoundMng.Play(2, 1);

        int _actual_level = iLevelId + 1;
        Log.e("LEVEL", "" + _actual_level);
        // Assigning rather than OR-ing clears every other state bit, including the 0x8000
        // transform flag.
        iState = 128;
    }

    private void PaintLvlResDlgWin(Graphics aG)
    {
    	int i;
    	// This offset centres a text line vertically inside a label. Labels shorter than the font
    	// give a negative offset.
    	int txtYOffset = (KLvlResLblH - iFont[0].iHeight) / 2;
        byte[] txtBuf = new byte[10];
        
        // Draw window.
        BitBlt(iDlgWinImg, aG, KMsgWinHBorder + KLvlResImgPosX, KLvlResWinTBorder + KLvlResImgPosY);
        StringBuffer txtBuf1 = new StringBuffer(iString[0]);
        txtBuf1.append(iLevelId+1);
        String txt1 = txtBuf1.toString();
		iFont[0].DrawText(aG, KMsgWinHBorder+ (iDlgWinWidth-iFont[0].GetTextWidth(txt1))/2, KLvlResWinTBorder+ KLvlResLblLevelPosY,txt1 );
		
		// Draw level time label.
        aG.setClip(0, 0, KScreenWidth, KScreenHeight);	
        PaintLvlResLabelBck(aG, KMsgWinHBorder + KLvlResLblHBorder, KLvlResWinTBorder + KLvlResLblTimePosY, KLvlResLblTimeW, KLvlResLblH);        
        // The second label starts one pixel above the bottom of the first, so the two share a row.
        // The divider line below is drawn on that shared row.
        PaintLvlResLabelBck(aG, KMsgWinHBorder + KLvlResLblHBorder, KLvlResWinTBorder + KLvlResLblTimePosY + KLvlResLblH - 1, KLvlResLblTimeW, KLvlResLblH);
        aG.setColor(0x00c8c593);
        aG.drawLine(KMsgWinHBorder + KLvlResLblHBorder + 1, KLvlResWinTBorder + KLvlResLblTimePosY + KLvlResLblH - 1, KMsgWinHBorder + KLvlResLblHBorder + KLvlResLblTimeW - 2,
                    KLvlResWinTBorder + KLvlResLblTimePosY + KLvlResLblH - 1);
        Image img;
        img = iIcoImg[0];
        BitBlt(img, aG, KMsgWinHBorder + KLvlResLblHBorder + ((KLvlResLblTimeW - (img.getWidth()))/2), KLvlResWinTBorder + KLvlResLblTimePosY + ((KLvlResLblH - (img.getHeight()))/2));
        
        txtBuf[2] = 0;
        txtBuf[3] = 11;
        
        // Seconds are written at offset 0 and minutes at offset 3. For example, 61 seconds is
        // drawn as 1 minute and 1 second.
        BmpFont.ConvertNum2FastNumFontArray(iLvlResTime % 60, txtBuf, 0); // seconds
        BmpFont.ConvertNum2FastNumFontArray(iLvlResTime / 60, txtBuf, 3); // minutes
		iFont[1].DrawArrayWithFastNumFont(aG, KMsgWinHBorder + KLvlResLblHBorder + ((KLvlResLblTimeW - (iFont[1].GetFastNumFontArrayWidth(txtBuf)))/2), 
												   KLvlResWinTBorder + KLvlResLblTimePosY + KLvlResLblH + txtYOffset, txtBuf);
				
		// Paint level results lines.
		for (i = 0; i < 4; ++i)
            PaintLvlResLine(aG, i); 
    }
    
    private void PaintLvlResLabelBck(Graphics aG, int aX, int aY, int aW, int aH)
	{
		aG.setColor(0xdfdcae);		
		// The fill is inset by one pixel at each side, and the side lines are one pixel shorter at
		// each end. The four corner pixels stay unpainted, which rounds the corners. The width
		// must be at least 2.
		aG.fillRect(aX + 1, aY, aW - 2, aH);
		aG.drawLine(aX, aY + 1, aX, aY + aH - 2);
		aG.drawLine(aX + aW - 1, aY + 1, aX + aW - 1, aY + aH - 2);
	}
    
    private void PaintLvlResLine(Graphics aG, int aLineId)
	{
        iClippingRc[3] = KScreenHeight;
		int k, lineY = KLvlResWinTBorder + KLvlResLinePosY + ((KLvlResLblH + KLvlResLineVSpacing)*aLineId);
		int lineW = iDlgWinWidth - 2*KLvlResLblHBorder;
		int txtYOffset = (KLvlResLblH - iFont[0].iHeight)/2;
		byte[] txtBuf;
        Image img;
        txtBuf = new byte[10];
         		
        // Paint line base.
        aG.setClip(0, 0, KScreenWidth, KScreenHeight);
        PaintLvlResLabelBck(aG, KMsgWinHBorder + KLvlResLblHBorder, lineY, lineW, KLvlResLblH);
                
        // Paint column divider; the score line (3) has no first divider.
        aG.setColor(0x00c8c593);
        if (aLineId != 3)
        {
            k = KMsgWinHBorder + KLvlResLblHBorder + KLvlResLineCol1W;
            aG.drawLine(k, lineY + 1, k, lineY + KLvlResLblH - 2);
        }
        k = KMsgWinHBorder + KLvlResLblHBorder + KLvlResLineCol1W + KLvlResLineCol2W;
        aG.drawLine(k, lineY + 1, k, lineY + KLvlResLblH - 2);
        
        // Paint column content.        
        if (aLineId != 3)
        {
            if (aLineId == 0)
                img = iBonusImg[1];
                
            else if (aLineId == 1)
                img = iIcoImg[1];
                
            else
                img = iIcoImg[2]; 
            BitBlt(img, aG, KMsgWinHBorder + KLvlResLblHBorder + ((KLvlResLineCol1W - (img.getWidth()))/2), (KLvlResLblH - (img.getHeight()))/2 + lineY);            
            // The line shows the entry count, a separator glyph, then a second number. txtBuf[0]
            // holds the digit count, so the second number starts right after the separator.
            BmpFont.ConvertNum2FastNumFontArray(iLvlResScore[aLineId].length, txtBuf, 0);
            // txtBuf[0] holds the digit count; append the separator glyph after it.
            txtBuf[txtBuf[0] + 1] = 12;
            
            // A negative value is shown as 0. Any other value is shown one higher, so 4 appears as
            // 5.
            k = iLvlResScreenData[1];
            if (k < 0)
                k = 0;
            else
                ++k;
            BmpFont.ConvertNum2FastNumFontArray(k, txtBuf, txtBuf[0] + 1);
            iFont[1].DrawArrayWithFastNumFont(aG, KMsgWinHBorder + KLvlResLblHBorder + KLvlResLineCol1W + ((KLvlResLineCol2W - (iFont[1].GetFastNumFontArrayWidth(txtBuf)))/2), lineY + txtYOffset, txtBuf);            
        }
        else
        {            
			iFont[0].DrawText(aG, KMsgWinHBorder + KLvlResLblHBorder + ((KLvlResLineCol1W - (iFont[0].GetTextWidth(iString[1])))/2), lineY + txtYOffset, iString[1]);
        }
        BmpFont.ConvertNum2FastNumFontArray(iLvlResScreenData[aLineId != 3 ? 2 : 3], txtBuf, 0);
        iFont[1].DrawArrayWithFastNumFont(aG, KMsgWinHBorder + KLvlResLblHBorder + KLvlResLineCol1W + KLvlResLineCol2W +
                                                   ((lineW - KLvlResLineCol1W - KLvlResLineCol2W - (iFont[1].GetFastNumFontArrayWidth(txtBuf)))/2), lineY + txtYOffset, txtBuf);
	}
    
    public void SaveGame()
    {
        int i, j, k;
        byte bx;
        
        // Clear save data.
        iSaveData = null;
        System.gc();
        iSaveData = new byte[14][];
        
        // Save data block #0.
        iSaveData[0] = new byte[21];
        // Block 0 is 21 bytes: the level (1 byte), iState (4 bytes at 1), then eight shorts at 5
        // to 19. Each value keeps only its low 16 bits.
        iSaveData[0][0] = (byte)iLevelId;
        SetIntVal2ByteArray(iState, iSaveData[0], 1);
        SetShortVal2ByteArray((short)iPauseTmr, iSaveData[0], 5);
        SetShortVal2ByteArray((short)LayerManager.iVWX, iSaveData[0], 7);
        SetShortVal2ByteArray((short)LayerManager.iVWY, iSaveData[0], 9);
        SetShortVal2ByteArray((short)iVWReqPosX, iSaveData[0], 11);
        SetShortVal2ByteArray((short)iVWReqPosY, iSaveData[0], 13);
        SetShortVal2ByteArray((short)iVWOffsetY, iSaveData[0], 15);
        SetShortVal2ByteArray(iActCheckPointPosX, iSaveData[0], 17);
        SetShortVal2ByteArray(iActCheckPointPosY, iSaveData[0], 19);
        
        // Save data block #1.
        iSaveData[1] = new byte[37];
        iSaveData[1][0] = iPlayerData[0];
        iSaveData[1][1] = iPlayerData[1];
        iSaveData[1][2] = iPlayerData[7];
        iSaveData[1][3] = iPlayerData[8];
        iSaveData[1][4] = iPlayerData[9];        
        iSaveData[1][5] = iPlayerData[10];
        iSaveData[1][6] = iPlayerData[13];
        iSaveData[1][7] = iPlayerData[14];
        iSaveData[1][8] = iPlayerData[15];        
        SetIntVal2ByteArray(iPlFlags, iSaveData[1], 9);
        SetShortVal2ByteArray((short)iSpPlayer.getRefPixelX(), iSaveData[1], 13);
        SetShortVal2ByteArray((short)iSpPlayer.getRefPixelY(), iSaveData[1], 15);
        iSaveData[1][17] = iPlCtrlSeqId;
        iSaveData[1][18] = iPlCtrlSeqPos;
        iSaveData[1][19] = iPlCtrlSeqCnt;
        iSaveData[1][20] = iPlCurJumpLen;
        SetIntVal2ByteArray(iPlScore, iSaveData[1], 21);
        
        // Energy, life count and multiplier keep only their low 8 bits. The timers at 28 to 33
        // keep 16 bits.
        iSaveData[1][25] = (byte)iPlEnergy;
        iSaveData[1][26] = (byte)iPlLifeCnt;
        iSaveData[1][27] = (byte)iPlScoreMultiVal;
        SetShortVal2ByteArray((short)iPlTimer, iSaveData[1], 28);
        SetShortVal2ByteArray((short)iPlBnsMaskTmr, iSaveData[1], 30);
        SetShortVal2ByteArray((short)iPlBnsSpeedTmr, iSaveData[1], 32);
        iSaveData[1][34] = (byte)(iSpPlayer.isVisible() ? 1 : 0);
        iSaveData[1][35] = (byte)iCurVRopeId;
        iSaveData[1][36] = (byte)iCurHRopeId;
        
        // Save data block #2.       
        iSaveData[2] = new byte[7 + 2*(iLvlResScorePos[0] + iLvlResScorePos[1] + iLvlResScorePos[2])];
        iSaveData[2][0] = (byte)iLvlResScorePos[0];
        iSaveData[2][1] = (byte)iLvlResScorePos[1];
        iSaveData[2][2] = (byte)iLvlResScorePos[2];
        SetIntVal2ByteArray(iLvlResTime, iSaveData[2], 3);
        k = 7;
        for (i = 0; i < 3; ++i)
        {
            for (j = 0; j < iLvlResScorePos[i]; ++j)
            {
                SetShortVal2ByteArray(iLvlResScore[i][j], iSaveData[2], k);
                k += 2;
            }
        }
        
        // Save data block #3.
        iSaveData[3] = new byte[1 + KTaskTypeParCnt[iLvlTaskId][2]];
        iSaveData[3][0] = iLvlTaskState;
        if (iLvlTaskId == ELvlTaskColBonus)
            iSaveData[3][1] = (byte)iLvlTaskData[2];
        
        else if (iLvlTaskId == ELvlTaskKillEnemy)
            iSaveData[3][1] = (byte)iLvlTaskData[4];
        
        else if (iLvlTaskId == ELvlTaskTurnOnSwitches)
        {
            iSaveData[3][1] = (byte)iLvlTaskData[5];
            SetShortVal2ByteArray(iLvlTaskData[6], iSaveData[3], 2);
        }
        
        // Save data block #4.
        iSaveData[4] = new byte[4 + (iBonusData.length + 7)/8];
        for (i = 0; i < 2; ++i)
            SetShortVal2ByteArray(iBonusRestData[i], iSaveData[4], 0 + (i << 1));
              
        for (i = 4, k = 0; i < iSaveData[4].length; ++i)
        {
            bx = 0;
            for (j = 0; j < 8 && k < iBonusData.length; ++j, ++k)
            {
                if (iBonusData[k][2] >= 0)
                    bx |= (1 << j);
            }
            iSaveData[4][i] = bx;
        }       

        // Save data block #5.
        iSaveData[5] = new byte[5];
        // Only bytes 3 and 4 are written; bytes 0 to 2 stay zero.
        SetShortVal2ByteArray(iBigBonusData[2], iSaveData[5], 3);
        
        // Save data blocks #6 and #7.
        // Save iHMPData
        if (iHMPData != null)
        {
            // The layout is the current platform id, then 6 bytes per platform: two single bytes
            // and two shorts.
            iSaveData[6] = new byte[1 + iHMPData.length*(6)];
            iSaveData[6][0] = (byte)iCurHMPData[0];
            
            for (i = 0, j = 1; i < iHMPData.length; ++i)
            {
                iSaveData[6][j + 0] = (byte)iHMPData[i][3];
                iSaveData[6][j + 1] = (byte)iHMPData[i][4];
                SetShortVal2ByteArray(iHMPData[i][5], iSaveData[6], j + 2);
                SetShortVal2ByteArray(iHMPData[i][6], iSaveData[6], j + 4); 
                j += 6;
            }
        }
        
        // Save iVMPData
        if (iVMPData != null)
        {
            iSaveData[7] = new byte[1 + iVMPData.length*(6)];
            iSaveData[7][0] = (byte)iCurVMPData[0];
            for (i = 0, j = 1; i < iVMPData.length; ++i)
            {
                iSaveData[7][j + 0] = (byte)iVMPData[i][3];
                iSaveData[7][j + 1] = (byte)iVMPData[i][4];
                SetShortVal2ByteArray(iVMPData[i][5], iSaveData[7], j + 2);
                SetShortVal2ByteArray(iVMPData[i][6], iSaveData[7], j + 4); 
                j += 6;
            }
        }
        
        // Save data block #8.
        if (iFallPlatData != null)
        {
            iSaveData[8] = new byte[(iFallPlatData.length + 7)/8];            
            for (i = 0, k = 0; i < iSaveData[8].length; ++i)
            {
                bx = 0;
                for (j = 0; j < 8 && k < iFallPlatData.length; ++j, ++k)
                {
                    // A bit is set only for platforms whose column 2 equals 999.
                    if (iFallPlatData[k][2] == 999)
                        bx |= (1 << j);
                }
                iSaveData[8][i] = bx;
            }
        }
        
        // Save data block #9.
        if (iSlidePlatData != null)
        {
            // The first pass counts entries with a 0x06 bit set, because those take 3 bytes
            // instead of 1. The counting order does not matter.
            for (i = iSlidePlatData.length, k = 0; i-- != 0;)
            {
                if ((iSlidePlatData[i][2] & 0x06) != 0)
                    ++k;
            }
            // The size is 2 bytes for the loop position plus the entry bytes. For example, 5
            // platforms with 2 extended give 2 + 3 + 6 = 11 bytes.
            iSaveData[9] = new byte[2 + 1*(iSlidePlatData.length - k) + 3*k];
            SetShortVal2ByteArray((short)iSlidePlatLoopPos, iSaveData[9], 0);
            for (i = 0, k = 2; i < iSlidePlatData.length; ++i)
            {
                if ((iSlidePlatData[i][2] & 0x06) == 0)
                {
                    iSaveData[9][k + 0] = (byte)iSlidePlatData[i][2];
                    ++k;
                }
                else
                {
                    // The high bit marks an entry that is followed by a short from column 3.
                    iSaveData[9][k + 0] = (byte)(iSlidePlatData[i][2] | 0x80);
                    SetShortVal2ByteArray(iSlidePlatData[i][3], iSaveData[9], k + 1);
                    k += 3;
                }                
            }
        }
        
        // Save data block #10.
        if (iDoorData != null)
        {
        	for (i = iDoorData.length, k = 0; i-- != 0;)
            {
                if ((iDoorData[i][3] & (KDoorFlgClosing | KDoorFlgOpening)) != 0)
                    ++k;
            }
            // A door with a 0x06 bit takes 2 bytes: the flagged state, then column 2. Every other
            // door takes 1 byte.
            iSaveData[10] = new byte[2*k + 1*(iDoorData.length - k)];
            for (i = 0, k = 0; i < iDoorData.length; ++i)
            {
                j = iDoorData[i][3];
                if ((j & (KDoorFlgClosing | KDoorFlgOpening)) != 0)
                {
                    iSaveData[10][k + 0] = (byte)(j | KDoorFlgSavedWithCurHeight);
                    iSaveData[10][k + 1] = (byte)iDoorData[i][2];
                    k += 2;
                }
                else
                {
                    iSaveData[10][k] = (byte)j;
                    ++k;
                }
            }
        }
        
        // Save data block #11.
        if (iSwitchData != null)
        {
            // The layout is the current switch, a short, a byte, then one byte per switch.
            iSaveData[11] = new byte[4 + 1*iSwitchData.length];
            iSaveData[11][0] = iCurSwitch;            
            SetShortVal2ByteArray(iActSwitchData[0], iSaveData[11], 1);
            iSaveData[11][3] = (byte)iActSwitchData[1];
            for (i = 0, k = 4; i < iSwitchData.length; ++i, ++k)
                iSaveData[11][k] = (byte)iSwitchData[i][2];           
        }
        
        // Save data block #12.
        if (iSwImgData != null)
        {
            iSaveData[12] = new byte[(iSwImgData.length + 7)/8];            
            for (i = 0, k = 0; i < iSaveData[12].length; ++i)
            {
                bx = 0;
                for (j = 0; j < 8 && k < iSwImgData.length; ++j, ++k)
                {
                    // A bit is set for each entry whose column 3 is non-zero.
                    if (iSwImgData[k][3] != 0)
                        bx |= (1 << j);
                }
                iSaveData[12][i] = bx;
            }
        }
        
        // Save data block #13.
        if (iEnemy != null)
        {
            // Sizes are summed first so the buffer can be allocated once. Each Save call gets the
            // running offset and returns the next one, so GetSaveDataSize must match what Save
            // writes.
            for (i = iEnemy.length, k = 0; i-- != 0; )
                k += iEnemy[i].GetSaveDataSize();            
            
            iSaveData[13] = new byte[k];
            for (i = 0, j = 0; i < iEnemy.length; ++i)
                j = iEnemy[i].Save(iSaveData[13], j);
        }
    }

    /**
     * Restores a saved game from save slots 0 to 13. Each slot is read at fixed offsets, so its
     * layout and field order must match the writer exactly. The level's object arrays must already
     * be allocated, because they are indexed here.
     */
    private void LoadGame() {

        byte saveData[] = iSaveData[0];
        iState = GetIntValFromByteArray(saveData, 1);
        // Bits in mask 0x9e00 are cleared, so they are never restored from the save.
        iState &= ~0x9e00;
        iPauseTmr = GetShortValFromByteArray(saveData, 5);
        iActCheckPointPosX = GetShortValFromByteArray(saveData, 17);
        iActCheckPointPosY = GetShortValFromByteArray(saveData, 19);

        saveData = iSaveData[1];

        iPlayerData[7] = saveData[2];
        iPlayerData[8] = saveData[3];
        iPlayerData[9] = saveData[4];
        iPlayerData[10] = saveData[5];

        iPlayerData[13] = saveData[6];
        iPlayerData[14] = saveData[7];
        iPlayerData[15] = saveData[8];
        // This value is always 3 after a load and is not read from the save.
        iPlayerData[12] = 3;
        iPlCtrlSeqId = saveData[17];
        iPlCtrlSeqPos = saveData[18];
        iPlCtrlSeqCnt = saveData[19];
        iPlCurJumpLen = saveData[20];
        // Mode 0 restores two state bytes; other modes restore only the first.
        if (iLevelMode == 0) {
            SetPlayerM0State(saveData[0], saveData[1]);
        } else {
            SetPlayerM1State(saveData[0]);
        }

        iSpPlayer.setRefPixelPosition(GetShortValFromByteArray(saveData, 13), GetShortValFromByteArray(saveData, 15));
        iSpPlayer.setVisible(saveData[34] != 0);
        iPlFlags = GetIntValFromByteArray(saveData, 9);
        iPlScore = GetIntValFromByteArray(saveData, 21);
        // Single-byte fields are sign-extended, so stored values above 127 come back negative.
        iPlEnergy = saveData[25];
        iPlLifeCnt = saveData[26];
        iPlScoreMultiVal = saveData[27];
        iPlTimer = GetShortValFromByteArray(saveData, 28);
        iPlBnsMaskTmr = GetShortValFromByteArray(saveData, 30);
        iPlBnsSpeedTmr = GetShortValFromByteArray(saveData, 32);

        iCurVRopeId = saveData[35];
        iCurHRopeId = saveData[36];

        saveData = iSaveData[0];

        LayerManager.iVWX = GetShortValFromByteArray(saveData, 7);
        LayerManager.iVWY = GetShortValFromByteArray(saveData, 9);
        iVWReqPosX = GetShortValFromByteArray(saveData, 11);
        iVWReqPosY = GetShortValFromByteArray(saveData, 13);
        iVWOffsetY = GetShortValFromByteArray(saveData, 15);
        // All view-window fields must be set before this call uses them.
        MoveViewWindow();

        saveData = iSaveData[2];

        iLvlResScorePos[0] = saveData[0];
        iLvlResScorePos[1] = saveData[1];
        iLvlResScorePos[2] = saveData[2];
        iLvlResTime = GetIntValFromByteArray(saveData, 3);

        int k, bt, secId;
        k = 7;
        // Each section's count comes from bytes 0 to 2, and its shorts follow in order from offset
        // 7. For example, counts 2,1,0 read shorts at offsets 7 and 9 for section 0, then 11 for
        // section 1.
        for (secId = 0; secId < 3; secId++) {
            for (int i = 0; i < iLvlResScorePos[secId]; i++) {
                iLvlResScore[secId][i] = GetShortValFromByteArray(saveData, k);
                k += 2;
            }
        }

        saveData = iSaveData[3];

        iLvlTaskState = saveData[0];
        if (iLvlTaskId == ELvlTaskColBonus) {
            iLvlTaskData[2] = saveData[1];
        } else if (iLvlTaskId == ELvlTaskKillEnemy) {
            iLvlTaskData[4] = saveData[1];
        } else if (iLvlTaskId == ELvlTaskTurnOnSwitches) {
            iLvlTaskData[5] = saveData[1];
            iLvlTaskData[6] = GetShortValFromByteArray(saveData, 2);
        }

        saveData = iSaveData[4];

        for (int i = 0; i < 2; i++) {
            iBonusRestData[i] = GetShortValFromByteArray(saveData, i << 1);
        }
        // one bit per bonus after the two shorts; a cleared bit removes the bonus
        k = 0;
        // Bonus k uses bit k%8 of byte 4+k/8. Bits past the last bonus are ignored. The map cell
        // is x/32 + (y/32)*iLevelW, so (100,70) with width 20 gives cell 43.
        for (int i = 4; i < saveData.length; i++) {
            bt = saveData[i];
            for (int j = 0; j < 8 && k < iBonusData.length; k++, j++) {
                if ((bt & (1 << j)) == 0) {
                    iBonusData[k][2] = -1;
                    iDatMap[iBonusData[k][0] / 32 + (iBonusData[k][1] / 32) * iLevelW] &= ~KCellFlgBonus;
                }
            }
        }

        saveData = iSaveData[5];
        iBigBonusData[2] = GetShortValFromByteArray(saveData, 3);

        // Optional sections are read only when the level has those objects. Each keeps its fixed
        // slot number either way.
        if (iHMPData != null) {
            saveData = iSaveData[6];
            iCurHMPData[0] = saveData[0];

            k = 1;
            // After the leading byte, each platform takes 6 bytes: two single bytes, then two
            // shorts.
            for (int i = 0; i < iHMPData.length; i++) {
                iHMPData[i][3] = saveData[k + 0];
                iHMPData[i][4] = saveData[k + 1];
                iHMPData[i][5] = GetShortValFromByteArray(saveData, k + 2);
                iHMPData[i][6] = GetShortValFromByteArray(saveData, k + 4);
                k += 6;
            }
        }
        if (iVMPData != null) {
            saveData = iSaveData[7];
            iCurVMPData[0] = saveData[0];

            k = 1;
            for (int i = 0; i < iVMPData.length; i++) {
                iVMPData[i][3] = saveData[k + 0];
                iVMPData[i][4] = saveData[k + 1];
                iVMPData[i][5] = GetShortValFromByteArray(saveData, k + 2);
                iVMPData[i][6] = GetShortValFromByteArray(saveData, k + 4);
                k += 6;
            }
        }
        if (iFallPlatData != null) {
            saveData = iSaveData[8];
            // one bit per falling platform; a cleared bit removes the platform
            k = 0;
            for (int i = 0; i < saveData.length; i++) {
                bt = saveData[i];
                for (int j = 0; j < 8 && k < iFallPlatData.length; k++, j++) {
                    if ((bt & (1 << j)) == 0) {
                        iFallPlatData[k][2] = 0;
                        iDatMap[iFallPlatData[k][0] / 32 + (iFallPlatData[k][1] / 32) * iLevelW] &= ~KCellFlgFallingPlat;
                    }
                }
            }
        }
        if (iSlidePlatData != null) {
            saveData = iSaveData[9];
            iSlidePlatLoopPos = GetShortValFromByteArray(saveData, 0);
            // Entries after the leading short are 1 or 3 bytes long, so they must be read in
            // sequence.
            k = 2;
            for (int i = 0; i < iSlidePlatData.length; i++) {
                // high bit set: a short value follows the state byte
                if ((saveData[k + 0] & 0x80) == 0) {
                    iSlidePlatData[i][2] = saveData[k + 0];
                    k++;
                } else {
                    iSlidePlatData[i][2] = (short) (saveData[k + 0] & ~0x80);
                    iSlidePlatData[i][3] = GetShortValFromByteArray(saveData, k + 1);
                    k += 3;
                }
                // Index 4 is used directly as the map cell index. State bit 0x40 sets or clears
                // bit 1 of that cell.
                int mapxy = iSlidePlatData[i][4];
                if ((iSlidePlatData[i][2] & 0x40) != 0) {
                    iDatMap[mapxy] |= KCellFlgWall1;
                } else {
                    iDatMap[mapxy] &= ~KCellFlgWall1;
                }
            }
        }
        if (iDoorData != null) {
            saveData = iSaveData[10];
            k = 0;
            for (int i = 0; i < iDoorData.length; i++) {
                // A door entry is 1 byte, or 2 bytes if the high bit is set. The size counter is
                // not reset here, so doors are appended after any existing entries.
                bt = saveData[k + 0];
                iDoorData[i][3] = (short) (bt & (~KDoorFlgSavedWithCurHeight));
                if ((bt & KDoorFlgSavedWithCurHeight) == 0) {
                    iDoorData[i][2] = (short) ((bt & KDoorFlgOpen) == 0 ? KDoorMaxHeight : KDoorMinHeight);
                    k++;
                } else {
                    iDoorData[i][2] = saveData[k + 1];
                    k += 2;
                    iDoorActList[iDoorActListSize++] = (byte) i;
                }
                // The affected cell is one row above the door's own cell.
                int xy = iDoorData[i][0] / 32 + (iDoorData[i][1] / 32 - 1) * iLevelW;
                iDatMap[xy] = (short) ((bt & (KDoorFlgOpen | KDoorFlgOpening)) != 0 ? 0 : KCellFlgWall2);
            }
        }
        if (iSwitchData != null) {
            saveData = iSaveData[11];
            iCurSwitch = saveData[0];
            iActSwitchData[1] = saveData[3];
            // -1 means no active switch, and the info buffer is updated only otherwise.
            if ((iActSwitchData[0] = GetShortValFromByteArray(saveData, 1)) != -1) {
                UpdateInfoBuf(0);
            }
            k = 4;
            for (int i = 0; i < iSwitchData.length; i++) {
                iSwitchData[i][2] = saveData[k++];
            }
        }
        if (iSwImgData != null) {
            saveData = iSaveData[12];
            // one bit per switch image
            k = 0;
            for (int i = 0; i < saveData.length; i++) {
                bt = saveData[i];
                for (int j = 0; j < 8 && k < iSwImgData.length; j++) {
                    iSwImgData[k++][3] = (short) ((bt & (1 << j)) != 0 ? 1 : 0);
                }
            }
        }

        if (iEnemy != null) {
            k = 0;
            saveData = iSaveData[13];
            for (int i = 0; i < iEnemy.length; i++) {
                // Load returns the offset after its own record, so enemies must be read in array
                // order.
                k = iEnemy[i].Load(saveData, k);
            }
        }
    }

	/**
	 * Loads the play list for the state just entered: game over (8192) gets list 2 and plays its
	 * melody once, level select (256) gets the game list with no music. iSfxCurPlListId is cleared
	 * first because Release keeps it and LoadPlayList skips an unchanged id.
	 */
	private void InitializeSfx() {
		iSfxCurPlListId = -1;
		if (iState == 8192) {
			LoadPlayList(KSfxListIdGameOver);
			iSoundMng.Play(0, 1);
		} else {
			LoadPlayList(KSfxListIdGame);
		}
	}

	/**
	 * Builds level iLevelId on the background thread. The level is entry KLevelFile[iLevelId][1]
	 * of file dat_X/A/lvl<KLevelFile[iLevelId][0]>.dat (layout in README.md, "Levels"). Loads
	 * the world's, the player's and the level's images, fills the level structures, builds the
	 * search keys and the zone lists for this screen, creates the enemies, puts the player on the
	 * start checkpoint and, for a continued game, restores the save.
	 */
	private void InitializeLevel() throws IOException {
		int i, j, k, n, x, y;
		short[] d;
		Image img;

		// start values: free slots are -1, counters 0
		for (i = iPlayerData.length; i-- != 0;) {
			iPlayerData[i] = 0;
		}
		iPlayerData[0] = iPlayerData[7] = iPlayerData[8] = -1;
		for (i = 8; i-- != 0;) {
			iPlFxData[i][0] = -1;
			iBonusFxItemData[i][0] = -1;
		}
		for (i = 4; i-- != 0;) {
			iBonusFxData[i][0] = -1;
			iFallPlatActList[i] = -1;
			iNumFxData[i][0] = 0;
			iStBarPhotoBlink[i] = 0;
		}
		iLvlResScorePos[0] = iLvlResScorePos[1] = iLvlResScorePos[2] = 0;
		iPlFxCnt = iBonusFxCnt = iBonusFxItemCnt = iNumFxCnt = iFallPlatActCnt = iDoorActListSize = iEnemyActCnt = 0;
		iStBarPhotoBlinkCnt = iLvlResTime = iSlidePlatLoopPos = iBonusPosOffset = iInfoBufBlinkTmr = iPauseTmr = 0;
		iPlFlags = iPlTimer = iPlBnsMaskTmr = iPlBnsSpeedTmr = iVWOffsetY = iMGCurVal = 0;
		iActCheckPointPosX = 0;
		iActCheckPointFlashLen = iSwitchAnimTimer = 0;
		iBonusPosOffsetStep = 1;
		iActSwitchData[0] = -1;
		// lookups cached from an earlier level
		iCurVMPData[1] = iCurHMPData[1] = -1;
		iCurWPIdTileId = iCurVRopeIdTileId = iCurHRopeIdTileId = iFallPlatLastSearchKey = -1;

		DataInputStream dis = new DataInputStream(MIDlet.openResource(KPathDatRes + "lvl" + KLevelFile[iLevelId][0] + ".dat"));
		try {
			// a RAW-like container: u16 count, then per level s32 length and the level
			dis.readUnsignedShort();
			for (i = KLevelFile[iLevelId][1]; i-- != 0;) {
				dis.readFully(new byte[dis.readInt()]);
			}
			dis.readInt();

			iLevelMode = dis.read();
			InitializeWorldGfx();
			InitializePlayerGfx();

			if (iStBarImg[0] == null) {
				// shared level images: RAW 50, picture 2i with colours 2i+1
				iRAWGfxFileId = 50;
				k = 0;
				for (i = 0; i < 6; i++, k += 2) {
					iStBarImg[i] = LoadImg(k, k + 1, 0);
				}
				for (i = 0; i < 3; i++, k += 2) {
					iIcoImg[i] = LoadImg(k, k + 1, 0);
				}
				for (i = 0; i < 14; i++, k += 2) {
					iBonusImg[i] = LoadImg(k, k + 1, 0);
				}
				for (i = 1; i < 4; i++, k += 2) {
					iPlFxFrSet[i] = LoadImg(k, k + 1, 0);
				}
				iPlStarImg[0] = LoadImg(k, k + 1, 0);
				iFrSetBonusFx = LoadImg(k + 2, k + 3, 0);
				iPlZZZImg = LoadImg(k + 4, k + 5, 0);
				iActCheckPointImg = LoadImg(k + 6, k + 7, 0);
				iMGBarArrowImg = LoadImg(k + 8, k + 9, 0);
				img = LoadImg(k + 10, k + 11, 0);
				iSpPlayerMask = new Sprite(img, 17, img.getHeight());
			}
			if (iDecSpImg[0] == null) {
				// static decorations from RAW 2w, collision ones from RAW 2w+1 (before the flying ones)
				iRAWGfxFileId = iWorldId << 1;
				for (i = 0; i < KDecSpWorldData[iWorldId][EDecWDataStaticCnt]; i++) {
					iDecSpImg[i] = LoadImg(i << 1, (i << 1) + 1, 0);
				}
				iRAWGfxFileId++;
				for (j = 0; j < KDecSpWorldData[iWorldId][EDecWDataCollisionCnt]; j++, i++) {
					iDecSpImg[i] = LoadImg(j << 1, (j << 1) + 1, 0);
				}
			}
			// initGameEngine dropped the border; in-game colours
			iRAWGfxFileId = 60;
			iDlgWinBotBorderImg = LoadImg(0, 1, 0);

			// cell map: one type byte per cell, turned into flags
			iLevelW = dis.read();
			n = dis.read();
			iLevelPixW = iLevelW * 32;
			iLevelPixH = n * 32;
			iDatMap = new short[iLevelW * n];
			for (i = 0; i < iDatMap.length; i++) {
				switch (dis.read()) {
					case KCellFileWall1:	iDatMap[i] = KCellFlgWall1; break;
					case KCellFileWall2:	iDatMap[i] = KCellFlgWall2; break;
					case KCellFileSplayRU:	iDatMap[i] = KCellFlgSplayRU; break;
					case KCellFileSplayLU:	iDatMap[i] = KCellFlgSplayLU; break;
					case KCellFileWater:	iDatMap[i] = KCellFlgWater; break;
					case KCellFileIce:		iDatMap[i] = KCellFlgWater | KCellFlgWall2; break;
				}
			}

			// zones are as big as the view (in cells), so they depend on the screen
			iLvlZoneColCnt = (iLevelW + KLvlZoneWidth - 1) / KLvlZoneWidth;
			iLvlZoneRowCnt = (n + KLvlZoneHeight - 1) / KLvlZoneHeight;
			n = iLvlZoneColCnt * iLvlZoneRowCnt;
			iLvlZoneGameObjList1 = new short[n][];
			iLvlZoneGameObjList2 = new short[n][];
			iColDecSpPerZoneCnt = new byte[n];

			// tile layers, back to front: tile width, height, move factor, flags, columns, rows, map
			iTlLayer = new TiledLayer1[iTlSet.length];
			for (i = 0; i < iTlLayer.length; i++) {
				TiledLayer1 layer = iTlLayer[i] = new TiledLayer1();
				layer.setTileSet(iTlSet[i], dis.read(), dis.read(), iAnimTlList[i]);
				layer.iMoveFactor = dis.read();
				layer.iFlags = dis.read();
				layer.loadTiledMap(dis, dis.read(), dis.read());
				iLayerMng.append(layer);
			}

			int startCp = dis.read();
			int startDir = dis.read();
			iLvlExit[0] = dis.readShort();
			iLvlExit[1] = dis.readShort();
			iLvlExit[2] = dis.readShort();
			iLvlExitDir = dis.readByte();

			iLvlTaskId = dis.readByte();
			iLvlTaskData = new short[KTaskTypeParCnt[iLvlTaskId][ETaskTypeDataParCnt]];
			for (i = 0; i < KTaskTypeParCnt[iLvlTaskId][ETaskTypeDataFileParCnt]; i++) {
				iLvlTaskData[i] = dis.readShort();
			}
			iLvlTaskState = (byte) (iLvlTaskId == ELvlTaskGoToExit ? 1 : 0);

			for (i = 0; i < KDlgCnt; i++) {
				iLvlDlgWinData[i][EDlgDataTextId] = dis.readByte();
				iLvlDlgWinData[i][EDlgDataImgId] = dis.readByte();
			}

			// level pictures, RAW 51 entries (-1 none): photo parts, status bar photo, switch image off/on
			iRAWGfxFileId = 51;
			if ((i = dis.readByte()) >= 0) {
				iBonusImg[KBonusFotoImgId] = LoadImg(i, i + 1, 0);
			}
			if ((i = dis.readByte()) >= 0) {
				iStBarImg[6] = LoadImg(i, i + 1, 0);
			}
			for (j = 0; j < 2; j++) {
				if ((i = dis.readByte()) >= 0) {
					iSwImgImg[j] = LoadImg(i, i + 1, 0);
				}
			}

			// Objects come in search key order. Keys are (column << 7) + row of the object's
			// first cell, (row << 7) + column for horizontal platforms and ropes.
			n = dis.read();
			iCheckPointData = new short[n][KCPDataSize];
			iCheckPointSearchKey = new short[n];
			for (i = 0; i < n; i++) {
				d = iCheckPointData[i];
				x = d[0] = (short) dis.read();
				y = d[1] = (short) dis.read();
				d[2] = (short) dis.read();
				iCheckPointSearchKey[i] = (short) ((x << 7) + y);
				iDatMap[x + y * iLevelW] |= KCellFlgCheckPoint;
			}
			iActCheckPointOffsetY = dis.readByte();

			n = dis.read();
			iBonusData = new short[n][KBnsDataSize];
			iBonusSearchKey = new short[n];
			for (i = k = 0; i < n; i++) {
				d = iBonusData[i];
				x = d[0] = dis.readShort();
				y = d[1] = dis.readShort();
				d[2] = (short) dis.read();
				iBonusSearchKey[i] = (short) ((x / 32 << 7) + y / 32);
				SetCellFlag(x, y, x, y, KCellFlgBonus);
				// one zone only: even and odd list places bob the other way
				AddToZones(iLvlZoneGameObjList1, i, x, y, 1, 1);
				if (KBonusValue[d[2]] != 0) {
					k++;
				}
			}
			iLvlResScore[ELvlResScoreBonus] = new short[k];

			iBigBonusData[2] = 0;
			iLvlResScore[ELvlResScoreBigBonus] = new short[n = dis.read()];
			for (i = 0; i < n; i++) {
				iBigBonusData[0] = dis.readShort();
				iBigBonusData[1] = dis.readShort();
			}

			// moving platforms {fixed, min, max, flags, delay, cur, prev, stamp}
			n = dis.read();
			iVMPMoveSpeed = dis.read();
			iVMPData = new short[n][8];
			iVMPSearchKey = new short[n];
			for (i = 0; i < n; i++) {
				d = iVMPData[i];
				x = d[0] = dis.readShort();
				y = d[1] = dis.readShort();
				d[2] = dis.readShort();
				d[5] = d[6] = dis.readShort();
				d[3] = (short) dis.read();
				iVMPSearchKey[i] = (short) ((x / 32 << 7) + y / 32);
				SetCellFlag(x, y, x + 31, d[2], KCellFlgVMovPlat);
				img = iMPImg[(d[3] & 0x10) == 0 ? 0 : 1];
				AddToZones(iLvlZoneGameObjList2, 2 << 8 | i, x, y, img.getWidth(), d[2] - y + img.getHeight());
			}
			n = dis.read();
			iHMPMoveSpeed = dis.read();
			iHMPData = new short[n][8];
			iHMPSearchKey = new short[n];
			img = iMPImg[0];
			for (i = 0; i < n; i++) {
				d = iHMPData[i];
				y = d[0] = dis.readShort();
				x = d[1] = dis.readShort();
				d[2] = dis.readShort();
				d[5] = d[6] = dis.readShort();
				d[3] = (short) dis.read();
				iHMPSearchKey[i] = (short) ((y / 32 << 7) + x / 32);
				SetCellFlag(x, y, d[2] + 31, y, KCellFlgHMovPlat);
				AddToZones(iLvlZoneGameObjList2, 3 << 8 | i, x, y, d[2] - x + img.getWidth(), img.getHeight());
			}

			// water platforms {centre x, y}; the dog stands at y - 6
			n = dis.read();
			iWPData = new short[n][2];
			iWPSearchKey = new short[n];
			for (i = 0; i < n; i++) {
				x = iWPData[i][0] = dis.readShort();
				y = iWPData[i][1] = dis.readShort();
				iWPSearchKey[i] = (short) (((x - 12) / 32 << 7) + (y - 6) / 32);
				SetCellFlag(x - 12, y - 6, x + 12, y - 6, KCellFlgWaterPlat);
				img = iFrSetWP[0];
				AddToZones(iLvlZoneGameObjList1, 4 << 8 | i, x - img.getWidth() / 2, y, img.getWidth(), img.getHeight() + 1);
			}

			// falling platforms {centre x, y}
			n = dis.read();
			// none is null: the save keeps no empty record
			iFallPlatData = n == 0 ? null : new short[n][KFPDataSize];
			iFallPlatSearchKey = new short[n];
			img = iFrSetFallPlat[0];
			for (i = 0; i < n; i++) {
				d = iFallPlatData[i];
				x = d[0] = dis.readShort();
				y = d[1] = dis.readShort();
				d[2] = KFallPlatDataNotActive;
				iFallPlatSearchKey[i] = (short) ((x / 32 << 7) + y / 32);
				SetCellFlag(x, y, x, y, KCellFlgFallingPlat);
				AddToZones(iLvlZoneGameObjList1, 2 << 8 | i, x - img.getWidth() / 2, y, img.getWidth(), img.getHeight());
			}

			// sliding platforms: loop length, solid from, solid to; {x, y, flags, loop offset}; groups
			n = dis.read();
			iSlidePlatLoopLen = dis.read();
			iSlidePlatLoopOnS = dis.read();
			iSlidePlatLoopOnE = dis.read();
			iSlidePlatData = new short[n][5];
			img = iFrSetSlidePlat[0];
			for (i = 0; i < n; i++) {
				d = iSlidePlatData[i];
				x = d[0] = dis.readShort();
				y = d[1] = dis.readShort();
				d[2] = (short) dis.read();
				d[3] = (short) dis.read();
				d[4] = (short) (x / 32 + y / 32 * iLevelW);
				if ((d[2] & 0x40) != 0) {
					iDatMap[d[4]] |= KCellFlgWall1;
				}
				AddToZones(iLvlZoneGameObjList1, 3 << 8 | i, x, y, img.getWidth(), img.getHeight());
			}
			iSlidePlatGroup = new byte[dis.read()][];
			for (i = 0; i < iSlidePlatGroup.length; i++) {
				dis.readFully(iSlidePlatGroup[i] = new byte[dis.read()]);
			}

			// switches {x, y, state, object type, object id, timeout s, group}
			n = dis.read();
			iSwitchData = new short[n][6];
			iSwitchSearchKey = new short[n];
			for (i = 0; i < n; i++) {
				d = iSwitchData[i];
				x = d[0] = dis.readShort();
				y = d[1] = dis.readShort();
				d[2] = (short) dis.read();
				d[3] = (short) (dis.read() << 8 | dis.read());
				d[4] = (short) dis.read();
				d[5] = (short) dis.read();
				iSwitchSearchKey[i] = (short) ((x / 32 << 7) + y / 32);
				SetCellFlag(x, y, x, y, KCellFlgSwitch);
				AddToZones(iLvlZoneGameObjList1, 1 << 8 | i, x, y, iSwitchImg.getWidth() / 3, iSwitchImg.getHeight());
				// switches of the task's group (listed first) count for the task
				if (iLvlTaskId == ELvlTaskTurnOnSwitches && d[5] == iLvlTaskData[ETask3DataSwitchGroupId]) {
					iLvlTaskData[ETask3DataSwitchCnt]++;
				}
			}

			// doors {x, y, flags}; the cell above the door's cell blocks while closed
			n = dis.read();
			iDoorData = new short[n][KDoorDataSize];
			for (i = 0; i < n; i++) {
				d = iDoorData[i];
				x = d[0] = dis.readShort();
				y = d[1] = dis.readShort();
				d[3] = (short) dis.read();
				d[2] = (short) ((d[3] & KDoorFlgOpen) != 0 ? KDoorMinHeight : KDoorMaxHeight);
				iDatMap[(y / 32 - 1) * iLevelW + x / 32] = (short) ((d[3] & KDoorFlgOpen) != 0 ? 0 : KCellFlgWall2);
				AddToZones(iLvlZoneGameObjList2, 4 << 8 | i, x, y - 32, iDoorImg[0].getWidth(), 64);
			}

			// switch images {x, y, state}
			n = dis.read();
			iSwImgData = n == 0 ? null : new short[n][5];
			for (i = 0; i < n; i++) {
				d = iSwImgData[i];
				x = d[0] = dis.readShort();
				y = d[1] = dis.readShort();
				d[3] = (short) dis.read();
				AddToZones(iLvlZoneGameObjList2, 5 << 8 | i, x, y, iSwImgImg[0].getWidth(), iSwImgImg[0].getHeight());
			}

			// ropes {x, top y, bottom y} and {y, left x, right x}
			n = dis.read();
			iVRopeData = new short[n][4];
			iVRopeSearchKey = new short[n];
			for (i = 0; i < n; i++) {
				d = iVRopeData[i];
				x = d[0] = dis.readShort();
				y = d[1] = dis.readShort();
				d[2] = dis.readShort();
				iVRopeSearchKey[i] = (short) ((x / 32 << 7) + y / 32);
				SetCellFlag(x, y, x, d[2], KCellFlgVRope);
				AddToZones(iLvlZoneGameObjList2, i, x - 1, y, 3, d[2] - y);
			}
			n = dis.read();
			iHRopeData = new short[n][4];
			iHRopeSearchKey = new short[n];
			for (i = 0; i < n; i++) {
				d = iHRopeData[i];
				y = d[0] = dis.readShort();
				x = d[1] = dis.readShort();
				d[2] = dis.readShort();
				iHRopeSearchKey[i] = (short) ((y / 32 << 7) + x / 32);
				SetCellFlag(x, y, d[2], y, KCellFlgHRope);
				AddToZones(iLvlZoneGameObjList2, 1 << 8 | i, x, y - 1, d[2] - x, 3);
			}

			// tutorials {id, x, y}; they bob by up to 4 pixels
			n = dis.read();
			iStaticTutorData = new short[n][4];
			for (i = 0; i < n; i++) {
				d = iStaticTutorData[i];
				d[0] = (short) dis.read();
				x = d[1] = dis.readShort();
				y = d[2] = dis.readShort();
				GetTutorialRc(d[0]);
				AddToZones(iLvlZoneGameObjList2, 6 << 8 | i, x + iCollisionRc[0] - 4, y + iCollisionRc[1] - 4,
						iCollisionRc[2] - iCollisionRc[0] + 8, iCollisionRc[3] - iCollisionRc[1] + 8);
			}

			// decorations {x, y, image}, under and over the player; collision ones first in layer 0
			k = KDecSpWorldData[iWorldId][EDecWDataStaticCnt];
			for (j = 0; j < KDecSpLayerCnt; j++) {
				short[][] zones = new short[iColDecSpPerZoneCnt.length][];
				iDecSpData[j] = new short[n = dis.read()][KDecSpDataSize];
				for (i = 0; i < n; i++) {
					d = iDecSpData[j][i];
					x = d[0] = dis.readShort();
					y = d[1] = dis.readShort();
					d[2] = (short) dis.read();
					img = iDecSpImg[d[2]];
					AddToZones(zones, i, x, y, img.getWidth(), img.getHeight());
					if (j == KColDecSpLayerId && d[2] >= k) {
						byte[] rc = KColDecSpColRc[iWorldId][d[2] - k];
						SetCellFlag(x + rc[0], y + rc[1], x + rc[2], y + rc[3], KCellFlgDeathObstacle);
					}
				}
				iDecSpZoneId[j] = new byte[zones.length][];
				for (i = zones.length; i-- != 0;) {
					if (zones[i] != null) {
						iDecSpZoneId[j][i] = new byte[zones[i].length];
						for (n = zones[i].length; n-- != 0;) {
							iDecSpZoneId[j][i][n] = (byte) zones[i][n];
							if (j == KColDecSpLayerId && iDecSpData[j][zones[i][n]][2] >= k) {
								iColDecSpPerZoneCnt[i]++;
							}
						}
					}
				}
			}

			// enemy paths: values, then the rectangle that wakes the enemy
			n = dis.read();
			iEnemyPath = new short[n][];
			iEnemyPathRc = new short[n][4];
			for (i = 0; i < n; i++) {
				iEnemyPath[i] = new short[dis.read()];
				for (j = 0; j < iEnemyPath[i].length; j++) {
					iEnemyPath[i][j] = dis.readShort();
				}
				for (j = 0; j < 4; j++) {
					iEnemyPathRc[i][j] = dis.readShort();
				}
			}

			// enemies: type, then the record the enemy reads
			Enemy.iEngine = this;
			n = dis.read();
			iEnemy = new Enemy[n];
			iEnemyActList = new byte[n];
			iLvlResScore[ELvlResScoreEnemy] = new short[n];
			for (i = 0; i < n; i++) {
				switch (dis.read()) {
					case Enemy.EEnemyHedgehog:	iEnemy[i] = new EnHedgehog(); break;
					case Enemy.EEnemySnake:		iEnemy[i] = new EnSnake(); break;
					case Enemy.EEnemyPiranha:	iEnemy[i] = new EnPiranha(); break;
					case Enemy.EEnemyWasp:		iEnemy[i] = new EnWasp(); break;
					case Enemy.EEnemySpider:	iEnemy[i] = new EnSpider(); break;
					case Enemy.EEnemyFrog:		iEnemy[i] = new EnFrog(); break;
					case Enemy.EEnemyStone:		iEnemy[i] = new EnStone(); break;
					case Enemy.EEnemyLizard:	iEnemy[i] = new EnLizard(); break;
				}
				iEnemy[i].Initialize(dis, iEnemyPath, iEnemyPathRc);
			}

			// enemy tutorials: enemy, tutorial id, x and y offset
			n = dis.read();
			iEnemyTutorData = new short[n][KEnTutorDataSize];
			for (i = 0; i < n; i++) {
				iEnemy[dis.read()].iTutorialId = (byte) i;
				d = iEnemyTutorData[i];
				d[0] = (short) dis.read();
				d[1] = dis.readByte();
				d[2] = dis.readByte();
				GetTutorialRc(d[0]);
			}

			// task icon: the item's bonus picture, or the RAW picture the task names
			if (iLvlTaskId == ELvlTaskColBonus) {
				iIcoImg[EIcoTask] = iBonusImg[iLvlTaskData[ETask1DataBonusId]];
			} else if (iLvlTaskId != ELvlTaskGoToExit) {
				i = iLvlTaskId == ELvlTaskKillEnemy ? ETask2DataIcoRAWFileId : ETask3DataIcoRAWFileId;
				iRAWGfxFileId = iLvlTaskData[i];
				iIcoImg[EIcoTask] = LoadImg(iLvlTaskData[i + 1], iLvlTaskData[i + 1] + 1, 0);
			}

			// the player on the start checkpoint (after the frame set, which moves the reference
			// point), the view on the player (on rides 32 px left of it)
			if (iLevelMode == 0) {
				SetPlayerM0State(EPlM0StateStandStill, startDir);
			} else {
				SetPlayerM1State(EPlM1StateRideHorizontal1);
				iPlayerData[13] = iPlayerData[14];
			}
			d = iCheckPointData[startCp];
			iPlayerData[d[ECPDataIsVisible] != 0 ? EPlDataCheckPoint1 : EPlDataCheckPoint2] = (byte) startCp;
			iSpPlayer.setRefPixelPosition(d[0] * 32 + 16, d[1] * 32);
			iVWReqPosX = iSpPlayer.getX() - 32;
			if (iVWReqPosX < 0) {
				iVWReqPosX = 0;
			}
			SetViewWindowPos();
			LayerManager.iVWX = iVWReqPosX;
			LayerManager.iVWY = iVWReqPosY;
			MoveViewWindow();
			if (KDecSpWorldData[iWorldId][EDecWDataFlyCnt] != 0) {
				for (i = 0; i < 8; i++) {
					SetFlyingDeco(iFlyDecSpData[i], KVWHeight / 8 * i - iFlyDecSpMaxHeight);
				}
			}
			iFlyDecSpVWPosX = LayerManager.iVWX;
			iFlyDecSpVWPosY = LayerManager.iVWY;
		} finally {
			dis.close();
		}

		// the world's melody, the bonus one on rides
		KSfxPlayList[KSfxListIdGame][KPlL1BckMusic] = (byte) (iLevelMode == 0 ? KSfxMelodySpring + iWorldId : KSfxMelodyBonusLvl);
		iSfxCurPlListId = -1;
		LoadPlayList(KSfxListIdGame);
		iSoundMng.Play(KPlL1BckMusic, -1);

		iState = 0;
		if (iLoadLevelFlg == 1) {
			LoadGame();
		} else {
			if (iLoadLevelFlg == 2) {
				// new game
				iPlEnergy = 5;
				iPlLifeCnt = 3;
				iPlScore = 0;
				iPlScoreMultiVal = 0;
			}
			ShowDlgWin(EDlgBriefing);
		}
		// later levels of this engine are no new or continued game
		iLoadLevelFlg = 0;
		if (iLvlTaskId != ELvlTaskGoToExit) {
			UpdateInfoBuf(EInfoBufTaskProgress);
		}
		iStBarRedrawFlg = 0x80;
	}

	/**
	 * Sets aFlag in the cells under the pixels (aX0, aY0) to (aX1, aY1).
	 */
	private void SetCellFlag(int aX0, int aY0, int aX1, int aY1, int aFlag) {
		for (int y = aY0 / 32; y <= aY1 / 32; y++) {
			for (int x = aX0 / 32; x <= aX1 / 32; x++) {
				iDatMap[x + y * iLevelW] |= aFlag;
			}
		}
	}

	/**
	 * Appends aItem to the lists of the zones the rectangle (aX, aY, aW, aH) overlaps. The
	 * rectangle lies inside the level.
	 */
	private void AddToZones(short[][] aZones, int aItem, int aX, int aY, int aW, int aH) {
		int zoneW = KLvlZoneWidth * 32, zoneH = KLvlZoneHeight * 32;
		for (int y = aY / zoneH; y <= (aY + aH - 1) / zoneH; y++) {
			for (int x = aX / zoneW; x <= (aX + aW - 1) / zoneW; x++) {
				short[] list = aZones[y * iLvlZoneColCnt + x];
				short[] grown = new short[list == null ? 1 : list.length + 1];
				if (list != null) {
					System.arraycopy(list, 0, grown, 0, list.length);
				}
				grown[grown.length - 1] = (short) aItem;
				aZones[y * iLvlZoneColCnt + x] = grown;
			}
		}
	}
}

