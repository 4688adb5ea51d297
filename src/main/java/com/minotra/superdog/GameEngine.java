package com.minotra.superdog;

/**
 * Declares only constants: E-prefixed names index fields of int-array records or save buffers,
 * K-prefixed names give sizes, limits and flag values.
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
	private static final int EDecWDataCollsionCnt			= 1;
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
	private static final int ESaveOffSPlatLooPos				= 0;
	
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
	
	
}
