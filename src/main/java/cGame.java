import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Transform;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import com.nokia.mid.ui.DirectUtils;

/**
 * All game state here is static, so every cGame instance shares one set of values; only nrUpdates
 * belongs to an instance. As a Canvas the class gets paint and key callbacks from the platform,
 * and as a Runnable it can be handed to a Thread.
 */
public final class cGame extends Canvas implements Runnable, DISPLAY {

    static  int s_phoneManufacturer 							= -1; 
    static  int s_phoneModel 									= 0;
    
    /**
     * Final fixes only the array reference; its elements stay writable.
     */
    /**
     * One entry per sound id. Its length sizes the four parallel arrays below, so adding a sound means
     * adding an entry here.
     */
    static final int[] s_sndDuration = 
	{
				     27000,
				     35000,
				     31000,
				     39000,
				     53000,
				     59000,
				      5000,
				      5000,
				      300,
				      4000
    };
		
    static int s_lastSoundId = -1;
    // loop count of the last sound that failed to start
    static int s_lastSoundLoop = 0;
    /**
     * These four arrays use the same sound index as s_sndDuration and must keep its length.
     */
    static  Player[] s_sndPlayer = new Player[s_sndDuration.length]; // Music buffer.
    static byte[][] s_sndData = new byte[s_sndDuration.length][];
    /**
     * Per-sound loop count: -1 not playing, 0 endless, otherwise the count passed to play.
     */
    static int[] s_sndLoop = new int[s_sndDuration.length];
    /**
     * Start time in s_updateTimer units, compared with s_sndDuration when getState is not used.
     */
    static long[] s_sndStart = new long[s_sndDuration.length];
    /**
     * Index of the current music, -1 for none.
     */
    static int s_sndPlaying = -1; // Music selector for play/stop.
    // When set, the big sounds are recreated before we try to play them.
    static boolean s_sndRecreateBigSounds = false;
    /**
     * This is public, so any class can change it, not only classes in the same package.
     */
    static public boolean is_soundPlay = true;
		
    /**
     * The sfx arrays use a literal 6 rather than a shared length, so all four must change
     * together.
     */
    static  Player[] s_sfxPlayer = new Player[6]; // Sfx buffer.
    static  byte[][] s_sfxData = new byte[6][]; 
    static int[] s_sfxLoop = new int[6];
    static long[] s_sfxStart = new long[6];
    static int s_sfxPlaying;     // Sfx selector for play/stop.
		
		static String err = "";

    /**
     * Millisecond values are kept in a long. An int counting milliseconds would wrap after 2^31
     * ms, which is about 24.8 days.
     */
    /**
     * Milliseconds spent in the current state, increased by frameTime on each painted frame.
     */
    static long  s_newStateTime 							= 0;
    static int s_conformQuestion 							= 2;
		
    /**
     * Only the reference is final; entries in this table can still be changed at run time.
     */
    /** car lists */
    /// Car list rows: [0] car properties index, [2] price, [3] name string id
    // [0] car model id - [1] unlock cost - [3] name string id
    static final int[][] k_car_list = 
            { 
	           new int[] {5,                0,              0,       197 },
	           new int[] {13,               15000,          12000,   205 },
	           new int[] {8,                32000,          15000,   200 },
	           new int[] {4,                50000,          19000,   196 },
	           new int[] {11,               70000,          26000,   203 },
	           
	           new int[] {7,                110000,         31000,   199 },
	           new int[] {9,                155000,         36000,   201 },
	           new int[] {6,                200000,         40000,   198 },
	           new int[] {12,               250000,         47000,   204 },
	           new int[] {10,               300000,         60000,   202 }
    };

    /**
     * Its length defines k_cityCount (5), which sizes s_citiesUnlocked, s_levelStartCutscenePlayed
     * and the per-city save fields. Since .length is not a constant, k_cityCount must be declared
     * after this line.
     */
    static final int[] s_menuTrackInfos = 
        { 0, 1, 2, 3, 4 };
    static int[] s_infoTrackNames;
    /**
     * Byte entries hold only -128..127. Storing a larger int needs a cast that wraps silently; for
     * example, 200 becomes -56.
     */
    static byte[] s_infoRaceNumbers;
    static byte[][] s_infoRaceType;
    static int[][] s_infoRaceX;
    static int[][] s_infoRaceY;
    /**
     * Short entries hold -32768..32767, so a value above 32767 wraps to a negative number when
     * cast in.
     */
    static short[][] s_infoRaceReward;
    static short[][] s_infoRaceRewardStep;
    static int[][] s_infoRaceName;
    static int[][] s_infoRaceDescription;

    static int s_challengeType = -1;

    /**
     * Five rows of seven values, as many rows as s_menuTrackInfos has entries.
     */
    static final int[][] s_menuCityEventData = 
    {	
		{2, 0, 0, 1, 0, 0, 3}, 
		{2, 2, 0, 1, 1, 0, 5}, 
		{2, 4, 0, 1, 1, 0, 4}, 
		{2, 6, 0, 1, 1, 0, 6}, 
		{2, 8, 0, 1, 1, 0, 7} 
    };
    /**
     * It is fixed once the class is initialized, but it cannot be used
     * where a constant expression is required.
     */
    /* Cities count */
    static final int k_cityCount = s_menuTrackInfos.length;

    /** Stores if each city is already unlocked */
    static boolean[] s_citiesUnlocked 		= new boolean[k_cityCount];  	//cities availability (not only the start place, but all the cities)
    static boolean s_gameFinished = false;

    /**
     * Final covers only the outer reference. The inner arrays and the bytes inside them can still
     * be replaced.
     */
    /** Level node information, multiple links */
    static final byte[][][] s_nextCity =
    {
    	new byte[][]{ new byte[]{10, 1}, new byte[]{29, 1}, new byte[]{7, 3}                    },
        new byte[][]{ new byte[]{28, 2}, new byte[]{29, 4}, new byte[]{30, 3}, new byte[]{31, 0}, new byte[]{32, 0} },
    	new byte[][]{ new byte[]{28, 1}, new byte[]{29, 1}, new byte[]{30, 3}, new byte[]{27, 4}                    },
       	new byte[][]{ new byte[]{27, 1}, new byte[]{29, 2}, new byte[]{28, 4}, new byte[]{30, 0}                    },
        new byte[][]{ new byte[]{ 3, 3}, new byte[]{26, 2}                                                          },
    };

    /**
     * Two values per entry laid out flat, so entry i uses indices 2*i and 2*i+1. There are five
     * pairs.
     */
    static final int[] k_skyLayerGlobalRanges = 
    {
              6,          20,
              6,          20,
              6,          50,
              6,          50,
              6,          50
    };
    //  hard-coded background color tables for each level
    static final int[] skyColors = 
    {  
    	0x018df1,  //S0
    	0x1c0c15,  //S1
    	0x0e0635,  //S2
    	0x00000020,
    	0x0000002e
    };
    static final int[] groundColors = 
    { 
    	0xdbb489,  //S0
    	0x00000000,//S1
    	0x00000000,//S2
    	0x00000000,
    	0x00000000
    };

    // states data
    /**
     * The four main-menu lists differ only in ids 23 and 24. IGP adds 23 after 21, GLIVE adds 24 after
     * 23, and NONGLIVE keeps 24 without 23.
     */
    static final int[] k_menuMainOption_IGP = 
     {20, 21, 23, 22, 26, 27, 28 };
    static final int[] k_menuMainOption_NONIGP = 
     {20, 21, 22, 26, 27, 28 };
    /**
     * Unlike the menu tables around it, this one is not final, so the reference can be reassigned
     * at run time.
     */
    /**
     * This starts as the non-IGP list; loadInit replaces it once IGP availability is known.
     */
    static int k_menuMainOption[] = k_menuMainOption_NONIGP;
    static final int[] k_menuMainOption_GLIVE = 
     {20, 21, 23, 24, 22, 26, 27, 28 };
    static final int[] k_menuMainOption_NONGLIVE = 
     {20, 21, 24, 22, 26, 27, 28 };
    static final int[] k_menuSelectLanguage = 
     {5, 6, 7, 8, 9, 10 };
    static final int[] k_menuConfirm = 
     {0, 1};
    /**
     * All three in-game lists start with 256 and end with 260, 261. Only the race lists carry 259,
     * only k_menuIngameRace carries 258, and only this one carries 40.
     */
    static final int[] k_menuIngame = 
     {256, 267, 40, 22, 26, 260, 261 };
    static final int[] k_menuIngameRace = 
     { 256, 259, 258, 267, 22, 26, 260, 261 };
    static final int[] k_menuIngameSingleRace = 
     {256, 259, 267, 22, 26, 260, 261 };
    static final int[] k_menuOptionsOption = 
     {29, 30, 34, 32, 33 };
    /**
     * The first three entries of k_menuOptionsOption, in the same order.
     */
    static final int[] k_menuOptionsOptionIngame = 
     {29, 30, 34 };

    // logic frame rate
    static int module_generic_height;
    /// Duration of the current frame
    static int frameTime = 66;
    /**
     * This is the only instance field. A second cGame would keep its own count here while sharing
     * every static field with the first.
     */
    int nrUpdates;

    static boolean s_bIsFlipped = false;
    static int s_pageWidth[] = new int[5];

    // last part of the game
    static int END_GAME_STEPS = 7;

    static int s_fov;
    static int s_fovChangeFrame;
    static int FOV_CHANGE_FRAMES = 20;

    // Game States
    //  The state of the game.
    /// Current game state
    static int s_gameState = -1;
    //  The substate of the game.
    // game subtState
    /// Current game sub state
    static int   s_gameSubState     = 0;
    static int s_prevGameSubState = -1;
    static int s_gameNextSubState = -1; // used for game flow
    static int s_prevGameState;        // used for game flow
    static int s_prevMenuSelection = 0;
    static int s_gameNextState;
    static int    s_skipRender      = 0;
    static int s_gameDayNight;
    static boolean s_isMapBlinking = false;

    /** Vibration OPTION */
    static boolean s_useVibration = false;

    static boolean b_isIGPNew = true;

    // Tuning Kit variables
    /**
     * The first three arrays are sized by k_car_list.length. The two status arrays use a literal
     * 10, which equals the car count and the ten bytes each status block gets in the save layout.
     * Adding a car therefore also requires changing those literals.
     */
    /** Engine kit fitted on each car */
    static byte[] 
		_tuningKitEngine			= new byte[k_car_list.length],
		_tuningKitSuspension		= new byte[k_car_list.length],
		_carStatus					= new byte[k_car_list.length],
		_tuningKitEngineStatus		= new byte[10],
		_tuningKitSuspensionStatus	= new byte[10];

    static int s_raceCash;
    /// The amount of money
    static int s_TotalCash;
    /** Highest cash amount reached, used to unlock kits */
    /* variable for storing the maximum total cash reached */
    static int s_maxTotalCash;
    static int s_bustedCashPenalty;
    static int s_beatThemAllPoints;
    static int s_challengePoints;

    // Q&A variables
    static int  s_hintStringID = -1;

    static int[] s_interfaceFlashingCopAnims = new int[]{-1, 3, 4, 3, -1, 5, 6, 5};

    /** graphics objects */
    // This Graphics object points to the graphics we use for doing BB rendering.
    // drawing buffer
    /// Graphic context
    /** Resources destinated to be painted in screen backbuffer */
    /* graphics resource used for 2d rendering */
    static Graphics s_g = null;
    // 3D graphics instance
    /* graphics resource used for 3D rendering */
    static Graphics3D s_g3d = null;

    /* camera resource used for 3D rendering */
    static Camera s_camera;
    static Transform s_cameraTransform;
    /// Common 3D background
    static Background s_background;
    // points to car controlled by player
    /// Player car object
    /** Player car mesh. */
    static cCar s_playerCar;
    // opponent cars in the race
    /// Array with enemy cars
    /* Array with enemy cars. */
    static cCar[] s_enemyCar;
    /// Array with tourist cars on the road
    static cCar[] s_touristCar;
    /// Police car on the road
    static cCar s_copCar;

    static int s_gameFelonyFlags;
    static int s_felonyPercent;
    static int s_felonyLevel;

    static boolean s_overSpeedLimitDetected;

    static int s_touristCarsTimer;
    static long s_copTimer;

    static int s_camPitch;
    static int s_camYaw;
    static int s_camX;
    static int s_camY;
    static int s_camZ;
    static int s_camLeverLength;
    static int s_camZDelta;
    static int s_camShakePitch;
    static int s_camShakeZDelta;
    static int s_camShakeFrames;
    static int s_camShakeFramesCount;
    static int s_camShakeDir = 1;

    // Game drawing buffer
    // Java screen image
    static Image s_imgBackBuffer;
    // Java screen graphics
    static Graphics s_gBackBuffer;

    //<time in miliseconds>
    static long   s_fpsTime         = 0;
    static int    s_slowMotionFrames= 0;
    static long   s_updateTimer     = 0;
    static long s_secondsTimer;
    static long s_renderCounter;
    /**
     * As a long this counter does not wrap in practice. An int counting 60 frames per second would
     * wrap after about 414 days.
     */
    static long   s_frameCounter    = 0;
    /// Current time in current state
    static long s_stateTime;
    static long s_raceTime;

    // Fonts
    /// Big font, 2D sprite
    /* Sprite for font */
    static ASprite font_normal;// fonts
    /// Small font, 2D sprite
    static ASprite font_small;
    static ASprite font_interface;
    static ASprite 	font_interface_numbers;
    
    /// Menu left right arrows, 2D sprite
    static ASprite menuArrows;// menu

    static Image smokePNG;// particle effects

    static ASprite[] s_minimapSprite = null;
    static ASprite[] s_minimapSpriteSky = null;
    static int s_LSK;
    // left and right soft key icons
    static int s_RSK;
    // the selected menu option
    static int s_menuPos;
    static int s_menuItemCount;
    // The menu background.
    static int s_menuBG;
    // Text id of the menu title, -1 for none.
    static int s_menuTitle;
    // The alignment of the menu title and of the menu options.
    static int s_menuAlignment;
    static int s_menuX;
    // Reset to -1 to make automatic positioning.
    static int s_menuY;
    /// Menu height distance between the options
    static int s_menuOptionsHeight;
    static int s_menuHeight;
    static int s_menuBgY;

    // particle effect system
	public static cParticleSystem mPartSys = null; 

    // SPLASH
    static int s_logoTimer;
    static Image s_logo;

    // current benchmark information
    static int s_game_frameDT = 0;
    static long s_game_totalExecutionTime = 0;
    /// Current frame number used for animation
    // Keep track of the current frame for aSprite painting
    static int s_game_currentFrameNB = 0;

    static int    s_dt                  = 0;

    /// Current loading step
    static int s_loadingStep;
    static boolean s_bGoToNextLoadingStep;

    // Language variables
    /**
     * Start offsets into _StrMgr_Pack. The last entry is the pack length.
     */
    static short[] _StrMgr_Offsets;
    static byte[] _StrMgr_Pack;

    static int s_current_language = -1;
    static boolean s_bChangeLanguage  = false;
    // If true it means that all the screen must be regenerated.
    /// Force to repaint all elements
    static boolean s_game_refreshAll   = false;
    // If true it means that the BB must be regenerated.
    static boolean s_game_refreshBB;
    // If true it means that the menu must be regenerated.
    static boolean s_game_refreshMenu  = false;

    static int s_menuSelectionX;
    static int s_menuSelectionW;
    /// The height of the selection bar
    static int s_menuSelectionH;
    // dimensions
    /// The width of screen
    /* width of 2d rendering view ( screen size ) */
    static int  s_screenWidth  = 240;
    /// The height of screen
    /* height of 2d rendering view ( screen size ) */
    static int  s_screenHeight = 320;

    static boolean s_soundEnabled = false;
    static boolean s_soundSfxEnabled = false;
    static boolean s_metric = false; //if this is metric or imperial units
    /** AUTOBRAKE OPTION */
    static boolean s_optionAutoBrake = false;

    /// Current menu options
    static int[] menuOptions = null;
    static int[] menuOptionsValues = null;

    static byte[] s_menuLoadGameText;
    static int s_softKeyAreaHeight;
    static int s_interfBottomBarMsg = 0;

    static int s_MENU_DATA_MUSIC;

    static boolean isPaused = false;
    static int s_nbFramesRefreshAllAtInterrupt=0;

    /* GAME IS PAUSED */
    static boolean bGamePaused = false;
    // Mode course rapide
    static boolean s_bIsInstantPlay;
    static volatile boolean s_bIsInPaint = false;

    static int s_menuHandAnimMaxHeight;
    static int s_menuArrowsMaxHeight;

    /** DEBUG */
    static Alert s_dbgOnPhone;

    /** ---- pentru meniul principal al jocului */
    /// Current selected car
    /* car id used in game */
    static int s_selectedMenuCar;
    // Animation init x pos (center)
    static int[] s_mainMenuAnimCenterPos;
    // Animation current x pos
    static int[] s_mainMenuAnimPos;

    static ASprite s_menuSplash;
    /* menu selected preview sprite */
    static ASprite s_menuSplashSelection;
    static ASprite s_menuSplashPressAnyKey;
    /* tuning kit icons */
    static ASprite s_tuning_kits;

    static ASprite s_cars_logo;

    //this is the sprite that will represent the hand
    static ASprite s_menuHandSprite;

    static ASprite[] s_storyCharacters;

    static cEffects s_effectStopLight;

    static byte[] s_font_mapping;

    static int s_interfaceTop;
    static int s_interfaceBottom_height;
    static int s_viewportHeight;
    static String s_midletVersion;

    static int gc_timer = 0;
    static boolean s_stateShouldPlaySound = false;

    static int s_statePlaySnd = 0; // the sound that will be played at the beginning of a state if the state needs it

    /** Q&A */
    static int s_askQuestionSelection = 0; // 0 - yes , 1 -no
    static byte[] s_askQuestion;
    /**
     * As a byte, any type value assigned from an int must fit -128..127 or it wraps.
     */
    static byte s_askQuestionType;
    static byte s_questionLineNumbers;

    // number of enemy cars
    static int s_numberOfEnemies = 3;

    /* race details */
    static int[] s_raceDistances;
    static int[] s_raceRoads;

    static final int[] s_raceDistructionGain = {600, 600, 600};
    static int s_raceJumpGain;

    // Car stat (Score card)
    static int s_raceRankValue = 0;
    static int s_raceDistructionValue = 0;
    static int s_raceSpeedValue = 0;
    static int s_raceJumpValue = 0;
    static int s_raceFelonyPenalty = 0; // percent
    static int s_raceBonusValue = 0; // second reward for beating more thenone rival
    static int s_scrollOffset = 0;

    static boolean s_askChangedTrack = false;

    static int s_currentRace = -1;
    static int s_nextRace = -1;
    static int s_lastRace = -1;

    static cCar s_followedCar = null;

    static int s_myCamLever = 800;
    static long s_camTimer = 0;

    //time between 2 palette change of a texture
    static int s_animatedTextureDelay = 0;
    static Image s_transparentImg = null;

    //array with all the colors for the life bar
    /**
     * Three colours in 0xRRGGBB order: red, yellow, green.
     */
    static final int[] LIFE_BAR_COLORS =
		{ 0x00ff0000, 0x00ffff00, 0x0000ff00 };
    static int prevTransparentColor = -1;

    static cBonus[] s_raceBonuses;
    static boolean s_gameRestarted = false;
    static int s_introSegment;
    static int s_targetIntroSegment;

    static int s_introX;
    static int s_introY;
    static int s_introZ;
    
    static int s_intrOldmX;
    static int s_intrOldmY;
    static int s_targetIntroYaw;
    static int s_introDirection; // 1-> counter clock wise; -1 -> clock wise
    static boolean s_useIntroCamera = false;

    // When unlocking something, need to know what to display, car or challenge
    static byte s_unlockType = -1;

    // Variables used to check if we're on the first call of the game loop
    static boolean firstTime = true;

    // Step index for beginGame
    static int s_beginGameStep = 0;

    static int s_singleRaceState;
    static int s_raceSoundId = -1;   

    static int s_endGame_Step = 0;
    static int _keysDisabled;
    static int _keys;
    /**
     *  Keys pressed since the last update
     */
    static int _keysPressed;
    /**
     *  Keys currently held down
     */
    static int _keysCurrent;
    /**
     * This is private, unlike the other key fields, so only code inside cGame can read or change
     * it.
     */
    private static int _keysOn;
    private static int _keysOff;
    static int _lib_nChunks;
    static int[] _lib_pOffset;
    static byte[][] _lib_pData;
    static InputStream _lib_is;
    static int _lib_currentOffset;
    static byte[] globalData;
    static int globalDataOffset;
    /* data of the last loaded file */
    static byte[] _file_data = null;
    static int _file_size;
    static ASprite s_hudInterface;
    static ASprite s_interface;
    static ASprite s_rpm;
    static byte s_copChaseInterfaceBlink;

    // Messages for the interface
    static String s_InterfaceMessage = "";    
    static long s_maxMessageTime = -1;
    static long s_currentMessageTime = 0;
    static int s_interfMsgId = -1;
    static int s_messageY = 0;
    static int s_minimapWidth = 0;
    //Minimap match ratio (full scale / minimap scale)
    static int s_minimapScaleFactor = 0;
    static int s_minimapOffsetX = 0;
    static int s_minimapOffsetY = 0;

    static int s_currentTrack;
    static int s_cityIsMineLastCity = -1;
    static int s_cityIsMineLastCar = -1;
    // track and race selected in the menus
    static int s_currentSelectedTrack;
    /**
     * Assigning an int here needs an explicit cast, and 128 would be stored as -128.
     */
    static  byte s_currentSelectedRace = 0;
    static  byte s_arrowOffset = 0;

    static  byte s_completedMissionsCount = 0;
    static  byte s_lastUnlockedTrack = 0;

    /**
     * Each time fits in a short, -32768..32767, so a larger value wraps when cast in.
     */
    static short[][] s_missionsTime;

    static int s_segmentsSkiped = 0;
    static  int s_stepArrow = 0;
    static int direction = 1 ;
    static long s_dialogStateTime;
    static int s_dialogH;
    static int s_dialogY;

    static int s_nextState;
    static int s_currentDialogPage;
    static int s_maxDialogPage;
    static int[] s_dialogMsgList;

    static String s_slideMessage = "";
    static long s_slideTimer = 0;
    static String s_barMessage = "";
    static long  s_barTimer = 0;
    static int blinkStr = -1;
    static int s_blinkY = -1;
    static boolean s_shouldBlink = false;

    static int s_optionPozMultilanguage = 1;
    static  int s_optionPozId = 1;

    /**
     * Four countdown entries. mCountDownYaws, mCountDownPos and mCountDownDistance hold four each
     * and must stay the same length.
     */
    static byte[] mCountDownFlags = new byte[]{2, 2, 2, 2}; 
    /**
     * Each step adds -16384 (2 * -8192), giving 0, -16384, -32768 and -49152.
     */
    static int[] mCountDownYaws = new int[]{0, -8192*2, -8192*4, -8192*6};

    static int mCountDownAngle;
    static int[][] mCountDownPos;

    static int[] mCountDownDistance;
    static int mCountDownX;
    static int mCountDownY;
    static int mCountDownZ;
    static int mFreezeCounter;
    static boolean mCanGOO;
    static boolean mIsCountdownAlive;
    static cFxObj mCountDown;
    static ASprite mCountDownSprite;

    static int minigameRPM;
    static boolean startWithTurbo;

    /*
     * 0 - current race miliseconds
     * 1 - current race time
     * 2 - best time
     */
    static int[] s_raceStat;

    /**
     * The RMS fields from here on are blank finals set during class initialization, not
     * compile-time constants. They cannot be used as switch case labels, and other classes read
     * them at run time instead of inlining them.
     */
    static final int RMS_RECORD_TUNING_KIT_ENGINE_SIZE;
    static final int RMS_RECORD_TUNING_KIT_SUSPENSION_SIZE;

    static final int RMS_RECORD_COMPLETED_RACES_SIZE;

    static final int RMS_RECORD_LAST_PALETTE_SIZE;

    static final int RMS_RECORD_CITIES_UNLOCKED_SIZE;
    static final int RMS_RECORD_CITIES_STORY_PLAYED_SIZE;

    static final int RMS_RECORD_CAR_STATUS_SIZE;
    static final int RMS_RECORD_KIT_ENGINE_STATUS;
    static final int RMS_RECORD_KIT_SUSPENSION_STATUS;
    static final int RMS_RECORD_TUNING_KIT_ENGINE;
    static final int RMS_RECORD_TUNING_KIT_SUSPENSION;
    static final int RMS_RECORD_COMPLETED_RACES;
    static final int RMS_RECORD_LAST_CITY;
    static final int RMS_RECORD_LAST_CAR;
    static final int RMS_RECORD_LAST_PALETTE;
    static final int RMS_RECORD_AUTOBRAKE;
    static final int RMS_RECORD_GAME_ENDED;
    static final int RMS_RECORD_CITIES_UNLOCKED;
    static final int RMS_RECORD_CITIES_STORY_PLAYED;
    static final int RMS_IGP_NEW;
    static final int RMS_RECORD_NEON_COLOR;
    static final int RMS_RECORD_SIZE;

    static boolean s_loadLanguage;

    /** Neon color selected. RGB values */
    static short[] s_neonColor;
    /** Current neon color used for kit selection (index of 's_neonColor') */
    static byte s_currentNeonSelection;
    /** Neon color before entering the neon selection. RGB values */
    static short[] s_prevNeonColor;
    /** Colour palette of the car before entering the colour selection */
    static int s_prevPalette;

    static int s_playerCarShakeDist; // computed once per frame instead of for each shake

    /**
     * The camera values from here through s_camViewportH are public, so any class can read and
     * write them.
     */
    public static int s_camTransformX;
    public static int s_camTransformY;
    public static int s_camTransformZ;
    public static int s_camNearView;

    public static int s_camViewX;
    public static int s_camViewY;
    public static int s_camViewZ;

    public static int s_camRightX;
    public static int s_camRightY;
    public static int s_camRightZ;

    public static int s_camUpX;
    public static int s_camUpY;
    public static int s_camUpZ;
    public static int s_camW;
    public static int s_camH;
    public static int s_camViewportW;
    public static int s_camViewportH;
    static int s_firstAboutLine;
    static int s_firstAboutLineY;

    static int[][] s_story_trigger;
    static int s_storyTriggerLength; //used to see when the storylevel will change
    static int[][] s_story_texts;
    static int s_last_Race_Id;
    static int s_last_City;
    static int s_lastStoryId; //used for showing the entire ending of the story
    static boolean s_showAfterRaceMessage;
    static long s_storyTimer;
    static boolean s_storyAvailable; //if there are story lines to be seen in the cities added
    /**
     * unlocked items warning sign
     */
    static byte s_unlockedChallenge;
    static byte s_unlockedCity;

    /** game sprint Saved IDs of sections of the line **/
    /**
     * For each intersection, the intersection it was reached from in updateSprintVector. -2 marks
     * one not reached yet.
     */
    static int[] s_sprint_intersections;

    /* to play cutscene at the begining of each level **/
    /**
     * store if a level cutscene was played
     */
    static boolean[] s_levelStartCutscenePlayed;

    /* cutscenes section */
    static boolean s_cutscene_canSkip;
    static int s_cutscene_id;
    static int s_cutscene_nextState;

    /** same trigger but inside the cutscene sequence*/
    static int s_cutsceneCurrentStep;
    static int s_cutsceneEnemy;
    static int s_cutsceneTourist;

    static final int[][] s_cutsceneNumberOfCars;
    static final int[] s_cutSceneNumberOfSteps;
    static final int[][] s_cutSceneStepTime; //in frames
    static final int[][] s_cutSceneCharacterType;
    /**
     * Start data per cutscene and car: [0] and [1] place the car, and [2] is its direction flag.
     */
    static final int[][][] s_cutSceneStart;
    /**
     * Keyframes per cutscene, car and step: [0] lane, [1] speed, [2] yaw change per frame.
     */
    static final int[][][][] s_cutScenePlayers;
    /**
     * Per cutscene and step: [0] is the car index to follow or -1 for a fixed camera, [1] goes to
     * both modes, [2..5] are the fixed camera values, and [6] is the height in tens.
     */
    static final int[][][] s_cutSceneCamera;
    /** Selectable body colours for each car */
    static final int[][] k_car_color;
    static final int[] k_cameraLength;

    // arrays that hold information about the states of the cars implicitly the
    // states that are accessible for a user
    /// Car data of the garage
    /* state of cars in garage */
    static int[][] car_garage;
    /// Initial car data, read from the car config
    /* init state of cars in garage */
    static int[][] car_garage_init;
    static int s_buyCost;

    static final int[] k_car_spec_names;
    static final int[] k_car_spec_mph_names;

    /// Garage option menu list
    static final int[] k_garage_selection;
    /// Garage option menu list, when entered from the main menu
    static final int[] k_garage_selection_mainmenu;

    /* car paint id */
    static int _car_palette;
    //position in the k_car_list
    //the id of the displayed car
    /** Currently selected car on garage */
    /* car id used */
    static int _car_current;
    //the currently selected option
    static int _current_selection;

    //used to return back to the initial car
    static int _initalCarModel;
    static int _initalCarPalette;

    /** Kit pack being selected at garage */
    static int _current_kit_pack;
    /** Kit currently selected at the garage */
    static int _current_kit;

    /** Engine kit fitted before entering the kit selection */
    static int _previous_kit_engine;
    /** Suspension kit fitted before entering the kit selection */
    static int _previous_kit_suspension;

    /**
     * String ids of the tuning kit packs. The id 216 selects the engine status table.
     */
    /**
     * String ids of the tuning categories
     */
    static final int[] k_tuning_kit_packs_names;

    /* parts offsets in a tuning kit array */
    /** Number of kits available in the current category */
    static short s_tuningKitCount;//number of kit packs
    /** Total amount of engine kits */
    static short s_tuningKitEngineCount;
    /** Engine kits */
    /**Engine tuning kit parameters */
    static short[][] s_tuningKitEngine;

    /** Total amount of suspension kits */
    static short s_tuningKitSuspensionCount;
    /** Suspension kits */
    /**Suspension tuning kit parameters */
    static short[][] s_tuningKitSuspension;

    /*a number representing the items counter*/
    static int s_unlockItemsCounter;
    /*a number representing the page number*/
    static int s_pageNumber;

    /*sprite which show the unlocked car*/
    static ASprite s_unlockedCar;
    /*index of last loaded unlocked car sprite*/
    static byte s_lastUnlockedCarSpriteIdx;

    /** Rotation angle for player mesh yaw. */
    static int s_meshYaw;
    /*variable for storing last selected car palette when changing from car*/
    static byte[] s_lastPlayerPalette;

    static Image2D s_garageImage2DCar;
    static Image2D s_garageImage2DWheel;
    static Image2D[] s_garageImage2DEnemyCar;

    /** Sprite for the garage car body */
    static ASprite s_garageSpriteCar;
    /** Sprite for the garage car wheels */
    static ASprite s_garageSpriteWheel;
    /** Sprites for enemy car textures */
    static ASprite[] s_garageSpriteEnemyCar;

    static String s_exception;

	// Countdown, race, save-record layout, story, cutscene and garage data
	static
	{
		// Unused tables kept from the original build
		String[] phoneModels =
		{
		    null,
		    "3250",
		    "5300",
		    "5500",
		    "5700",
		    "6085",
		    "6125",
		    "6131",
		    "6136",
		    "6151",
		    "6233",
		    "6234",
		    "6270",
		    "6280",
		    "6282",
		    "6288",
		    "6630",
		    "6680",
		    "6681",
		    "7370",
		    "7373",
		    "7390",
		    "E50",
		    "E60",
		    "E61",
		    "E62",
		    "E70",
		    "N70",
		    "N71",
		    "N72",
		    "N73",
		    "N75",
		    "N80",
		    "N90",
		    "N91",
		    "N93",
		};
		int[] sfxDurations = { 27000, 25000, 28000, 39000, 31000, 28000 };
		int[] levelColors = { 16185000, 10656903, 9073002, 13355911, 12171705 };

	   mCountDownAngle = 0;
	mCountDownPos =	new int[][]
	{  new int[]{0, 0, 0},
	   new int[]{0, 0, 0},
	   new int[]{0, 0, 0},
	   new int[]{0, 0, 0} 	
	};
	mCountDownDistance = new int[]{0, 0, 0, 0};
	mCountDownX = 0;
	mCountDownY = 0;
	mCountDownZ = 0;
	mFreezeCounter = 250;
	mCanGOO = false;
	mIsCountdownAlive = true;
	mCountDown = null;
	minigameRPM = 0;
	
	startWithTurbo = false;

	// 13 + 2 * 5 = 23 slots.
	s_raceStat = new int[13 + 2 * 5];
	
	// Save-record layout. Each offset is the previous one plus its size, so these lines must run
	// in this order. Inserting a field shifts every later offset, and records written before the
	// change would then be read from the wrong places. With ten cars, car status takes 10 bytes
	// and kit engine status starts at 14 + 10 = 24.
	RMS_RECORD_CAR_STATUS_SIZE                             = k_car_list.length; 
	
	RMS_RECORD_KIT_ENGINE_STATUS                           = 14 + RMS_RECORD_CAR_STATUS_SIZE;
	// Each of the two kit-status blocks gets ten bytes, matching the literal 10 in the status
	// arrays. Suspension status starts at 34 and the tuning kit engine block at 44.
	RMS_RECORD_KIT_SUSPENSION_STATUS                       = RMS_RECORD_KIT_ENGINE_STATUS + 10;
		
	RMS_RECORD_TUNING_KIT_ENGINE                           = RMS_RECORD_KIT_SUSPENSION_STATUS + 10;
	RMS_RECORD_TUNING_KIT_ENGINE_SIZE                      = k_car_list.length; 

	// The tuning kit suspension block starts at 54 and completed races at 64.
	RMS_RECORD_TUNING_KIT_SUSPENSION                       = RMS_RECORD_TUNING_KIT_ENGINE + RMS_RECORD_TUNING_KIT_ENGINE_SIZE;
	RMS_RECORD_TUNING_KIT_SUSPENSION_SIZE                  = k_car_list.length;

	RMS_RECORD_COMPLETED_RACES                             = RMS_RECORD_TUNING_KIT_SUSPENSION + RMS_RECORD_TUNING_KIT_SUSPENSION_SIZE;
	// 12 * 5 cities * 2 = 120 bytes, so the last city lands at 184 and the last car at 185.
	RMS_RECORD_COMPLETED_RACES_SIZE                        = 12 * k_cityCount * 2;

	RMS_RECORD_LAST_CITY                                   = RMS_RECORD_COMPLETED_RACES + RMS_RECORD_COMPLETED_RACES_SIZE;
	RMS_RECORD_LAST_CAR                                    = RMS_RECORD_LAST_CITY + 1;
	RMS_RECORD_LAST_PALETTE                                = RMS_RECORD_LAST_CAR + 1;
	RMS_RECORD_LAST_PALETTE_SIZE                           = k_car_list.length;
	// With ten cars the palette block spans 186..195, then autobrake is 196, game ended 197,
	// cities unlocked 198..202 and story played 203..207.
	RMS_RECORD_AUTOBRAKE                                   = RMS_RECORD_LAST_PALETTE + RMS_RECORD_LAST_PALETTE_SIZE;
	RMS_RECORD_GAME_ENDED                                  = RMS_RECORD_AUTOBRAKE + 1;
	RMS_RECORD_CITIES_UNLOCKED                             = RMS_RECORD_GAME_ENDED + 1;
	RMS_RECORD_CITIES_UNLOCKED_SIZE                        = k_cityCount;
	RMS_RECORD_CITIES_STORY_PLAYED                         = RMS_RECORD_CITIES_UNLOCKED + RMS_RECORD_CITIES_UNLOCKED_SIZE;
	RMS_RECORD_CITIES_STORY_PLAYED_SIZE                    = k_cityCount;
	
	// This comes out at 208.
	RMS_IGP_NEW                    						   = RMS_RECORD_CITIES_STORY_PLAYED + RMS_RECORD_CITIES_STORY_PLAYED_SIZE;
   
	RMS_RECORD_NEON_COLOR                                  = RMS_IGP_NEW + 0; 
	
	
	// Six bytes for the neon colour, enough for the three shorts of s_neonColor at two bytes each.
	// That makes the whole record 214 bytes.
	RMS_RECORD_SIZE                                        = RMS_RECORD_NEON_COLOR + 6;

s_loadLanguage = false;

//-----------------------------------------------------------------------------------------------------------------------------------
//
//STORY DATA AND MEMBERS
//
//-----------------------------------------------------------------------------------------------------------------------------------
    //distance under which the player's car should shake if it get hit by side
    s_playerCarShakeDist = -1;
    
    s_firstAboutLineY = 0;
   
    //these tables are for the story scene (when the trigger is executed
    s_story_trigger = new int[][]
    {
		{ 0, 1,  0, 42, 41, 30,  0 },
    	{ 0, 2,  1, -1, -1, -1, -1 },
    	{ 0, 3,  2, -1, -1, -1, -1 },
    	{ 0, 4,  3, -1, -1, -1, -1 },
    	{ 0, 5,  4, -1, -1, -1, -1 },
    	{ 0, 6,  5, -1, -1, -1, -1 },
    	{ 0, 7,  6, 35, -1, -1, -1 },
     	
   		{ 1, 0,  7, -1, -1, -1, -1 },
    	{ 1, 1,  8, -1, -1, -1, -1 },
    	{ 1, 2,  9, -1, -1, -1, -1 },
    	{ 1, 3, 10, -1, -1, -1, -1 },
    	{ 1, 4, 11, -1, -1, -1, -1 },
    	{ 1, 5, 12, -1, -1, -1, -1 },
    	{ 1, 6, 13, 36, -1, -1, -1 },
    	
   		{ 2, 0, 14, -1, -1, -1, -1 },
    	{ 2, 1, 19, -1, -1, -1, -1 },
    	{ 2, 2, 16, -1, -1, -1, -1 },
    	{ 2, 3, 17, -1, -1, -1, -1 },
    	{ 2, 4, 18, -1, -1, -1, -1 },
    	{ 2, 5, 15, -1, -1, -1, -1 },
    	{ 2, 6, 20, 37, -1, -1, -1 },
		
   		{ 3, 0, 21, -1, -1, -1, -1 },
    	{ 3, 1, 22, -1, -1, -1, -1 },
    	{ 3, 2, 23, -1, -1, -1, -1 },
    	{ 3, 3, 24, -1, -1, -1, -1 },
    	{ 3, 4, 25, -1, -1, -1, -1 },
    	{ 3, 5, 26, -1, -1, -1, -1 },
    	{ 3, 6, 27, 38, -1, -1, -1 },
		
   		{ 4, 0, 28, -1, -1, -1, -1 },
    	{ 4, 1, 29, -1, -1, -1, -1 },
    	{ 4, 2, 30, -1, -1, -1, -1 },
    	{ 4, 3, 31, -1, -1, -1, -1 },
    	{ 4, 4, 32, -1, -1, -1, -1 },
    	{ 4, 5, 33, -1, -1, -1, -1 },
    	{ 4, 6, 34, 39, -1, -1, -1 },
		
		{ 0, 0, 40, -1, -1, -1, -1 }
    };
    		
    s_storyTriggerLength = 39;
    
    s_story_texts = new int[][]
	{
				{ 119, 0, 57, 58 },
				{ 120, 0, 59 },
				{ 121, 0, 63, 64, 65 },
	    		{ 122, 0, 60, 61 },
	    		{ 123, 0, 62 },
	    		{ 124, 0, 66 },
	    		{ 125, 0, 67 },
    			
    			{ 126, 0, 68 },
	    		{ 127, 0, 69 },
	    		{ 128, 0, 70 },
	    	    { 129, 0, 71 },
	    		{ 130, 0, 73 },
	    		{ 131, 0, 72 },
	    		{ 132, 0, 74 },
		
    	        { 133, 0, 75 },
    	        { 134, 0, 76 },
 	      		{ 135, 0, 78 },
	      		{ 136, 0, 80 },
	      		{ 137, 0, 79 },
	    		{ 138, 0, 77 },
    	        { 139, 0, 81 },
		
	      		{ 140, 0, 82 },
	      		{ 141, 0, 84 },
	      		{ 142, 0, 86 },
	      		{ 143, 0, 83 },
	      		{ 144, 0, 87 },
	      		{ 145, 0, 85 },
    	        { 146, 0, 88 },
		
	      		{ 147, 0, 89 },
				{ 150, 0, 90 },
	    		{ 149, 0, 92 },
	    		{ 151, 0, 91 },
	      		{ 148, 0, 94 },
				{ 152, 0, 93 },
	      		{ 153, 0, 95 },
    			
    	        { -1, 0, 96 },
	      		{ -1, 0, 97 },
	      		{ -1, 0, 98 },
    	        { -1, 0, 99 },
	      		{ -1, 0, 100 },
    			{ -1, 0, 106, 107 },
    			{ -1, 0, 55, 56 },
    			{ 119, 0, 54 }
    	     };
        
    s_last_Race_Id 									= -1; 
	s_last_City 									= -1;

    s_lastStoryId			 				= -1;
    s_showAfterRaceMessage  				= false;
    
    /* Story Display */
       s_storyTimer = 0;
    
    /* A scene is available to be played */
       s_storyAvailable = false;
    
       s_unlockedChallenge = -1;
    
        s_unlockedCity = -1;

// Cutscene variables     
        s_levelStartCutscenePlayed = new boolean[k_cityCount];
    
    // Check if cutscene can be skipped
    s_cutscene_canSkip = false;
    
    // ID of the cutscene to be played
    s_cutscene_id = 0;
    
    //ID of next state
    s_cutscene_nextState = 0;
    
    // Current step of the cutscene
    s_cutsceneCurrentStep = 0;

    // There are five cutscenes, and every per-cutscene table below holds five rows in the same
    // order. The first value of each pair equals that cutscene's character count in
    // s_cutSceneCharacterType and s_cutSceneStart. Each s_cutSceneStepTime row has one entry more
    // than s_cutSceneNumberOfSteps and ends in 0.
    s_cutsceneNumberOfCars = new int[][]
    {
       new int[]
		        {
    	    		3, 1
    	    	},       	
       new int[]
		        {
    	    		6, 3
    	    	},                               
       new int[]
		        {
    	    		5, 3
    	    	},
       new int[]
		        {
    	    		3, 2
    	    	},
       new int[]
		    	{
    	    		3, 2
    	    	}
    }; 
    // Number of steps for cutscene
    s_cutSceneNumberOfSteps = new int[]
    {
    	7, 8, 7, 5, 5
    };
    
    // Time for each step of the cutscene
        s_cutSceneStepTime = new int[][]
        {
        	new int[] // Cutscene 0
			           {
        		            28, 40, 40, 30, 40, 30, 20, 0
        		       },
            new int[] // Cutscene 1
			           {
        		            43, 10, 10, 10, 20, 20, 20,  40,  0  
        		       },
            new int[] // Cutscene 2
			           {
            	            15,  8,  10, 40, 30, 20, 20, 0  
            	       },
			new int[] // Cutscene 3
			           {
            	        	40,  30, 30, 10, 30, 0
            	       },
			new int[] // Cutscene 4
			           {
	            	        30,  10, 20, 20, 30, 0
            	       }
        };
        
        // Character types
        s_cutSceneCharacterType = new int[][]
        {
        	new int[]{1, 2, 4},
        	new int[]{1, 3, 3, 2, 2, 2},
        	new int[]{1, 3, 2, 2, 2},
        	new int[]{1, 2, 2},
        	new int[]{1, 2, 2}
        };

       // One triple per character, in the same order as s_cutSceneCharacterType.
       s_cutSceneStart = new int[][][]
     {
    new int[][]{ new int[]{23, 5, 0}, new int[]{23, 5, 0}, new int[]{23, 4, 0} },
    new int[][]{ new int[]{25, 25, 1}, new int[]{25, 20, 1}, new int[]{25, 18, 1}, new int[]{23, 30, 0}, new int[]{24, 6, 1}, new int[]{24, 5, 1} },
    new int[][]{ new int[]{2, 5, 0}, new int[]{2, 8, 0}, new int[]{2, 3, 0}, new int[]{2, 3, 0}, new int[]{2, 2, 0} },
    new int[][]{ new int[]{13, 1, 0}, new int[]{13, 3, 0}, new int[]{13, 0, 0} },
    new int[][]{ new int[]{18, 5, 0}, new int[]{18, 4, 0}, new int[]{18, 4, 0} }
    };
        
       // Indexed by cutscene, then character, then step. Each character row holds one triple per
       // step plus one, matching that cutscene's s_cutSceneStepTime length (8, 9, 8, 6, 6).
       s_cutScenePlayers = new int[][][][]
       {
           new int[][][] // Cutscene 0
           {
               { {2, 100, 0}, {2, 120, 0}, {3, 120, 0}, {2, 120, 0}, {1, 110, 0}, {1, 110, 0}, {1, 0, 0}, {1, 0, 0} },
               { {3, 100, 0}, {3, 110, 0}, {3, 110, 0}, {3, 130, 0}, {3, 130, 0}, {3, 100, 0}, {3, 100, 0}, {3, 100, 0} },
               { {3, 100, 0}, {3, 110, 0}, {2, 120, 0}, {2, 130, 0}, {2, 120, 0}, {1, 110, 0}, {1, 0, 0}, {1, 0, 0} }
           },
           new int[][][] // Cutscene 1
           {
               { {2, 100, 0}, {3, 100, 0}, {4, 100, -1024}, {4, 100, 0}, {3, 100, 1024}, {3, 100, 0}, {3, 90, 0}, {4, 0, 0}, {3, 0, 0} },
               { {2, 60, 0}, {2, 60, 0}, {2, 60, 0}, {2, 60, 0}, {2, 30, 0}, {2, 20, 0}, {2, 10, 0}, {2, 0, 0}, {2, 0, 0} },
               { {4, 60, 0}, {4, 60, 0}, {4, 60, 0}, {4, 60, 0}, {4, 60, 0}, {4, 30, 0}, {4, 30, 0}, {4, 0, 0}, {4, 0, 0} },
               { {1, 0, 0}, {1, 0, 0}, {1, 0, 0}, {1, 0, 0}, {1, 0, 0}, {1, 100, 0}, {1, 80, 0}, {1, 0, 0}, {1, 0, 0} },
               { {1, 0, 1}, {1, 0, 1}, {1, 0, 1}, {1, 0, 1}, {1, 0, 1}, {1, 100, 1}, {1, 135, 1}, {1, 0, 1}, {1, 0, 1} },
               { {1, 0, 1}, {1, 0, 1}, {1, 0, 1}, {1, 0, 1}, {1, 0, 1}, {1, 100, 1}, {1, 110, 1}, {1, 0, 1}, {1, 0, 1} }
           },
           new int[][][] // Cutscene 2
           {
               { {2, 88, 0}, {3, 85, 0}, {3, 80, 1024}, {3, 80, 0}, {3, 90, 0}, {3, 90, 0}, {3, 20, 0}, {3, 0, 0} },
               { {2, 60, 0}, {2, 60, 0}, {2, 30, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0} },
               { {1, 90, 0}, {1, 90, 0}, {1, 80, 0}, {2, 140, 0}, {2, 90, 0}, {2, 90, 0}, {3, 10, 1024}, {3, 0, 1024} },
               { {5, 90, 0}, {5, 90, 0}, {5, 80, 0}, {4, 140, 0}, {3, 90, 0}, {3, 90, 0}, {3, 10, -1024}, {3, 0, -1024} },
               { {3, 90, 0}, {3, 90, 0}, {3, 80, 0}, {3, 130, 0}, {3, 90, 0}, {3, 90, 0}, {3, 30, 1024}, {3, 0, 1024} }
           },
           new int[][][] // Cutscene 3
           {
               { {2, 120, 0}, {3, 120, 0}, {3, 110, 0}, {2, 90, -1024}, {2, 90, -1024}, {2, 0, 0} },
               { {2, 100, 0}, {2, 100, 0}, {2, 100, 0}, {2, 100, 0}, {2, 100, 1024}, {2, 0, 0} },
               { {4, 120, 0}, {4, 130, 0}, {3, 130, 0}, {3, 90, 0}, {3, 95, 0}, {3, 0, -1024} }
           },
           new int[][][] // Cutscene 4
           {
               { {3, 110, 0}, {3, 110, 0}, {3, 110, 0}, {3, 130, 0}, {2, 80, 0}, {3, 0, 0} },
               { {2, 140, 0}, {2, 140, 0}, {2, 120, 0}, {2, 100, 0}, {1, 100, 0}, {2, 0, 1024} },
               { {4, 140, 0}, {4, 140, 0}, {4, 120, 0}, {3, 100, 0}, {2, 120, 0}, {3, 0, 0} }
           }
       };		

       // Each cutscene holds at least as many seven-value rows as it has steps.
       s_cutSceneCamera = new int[][][]
    {
    	    new int[][] 
    		          {
    	    		new int[] {-1, 800, 23, 7, 2, 0, 4},
    	    		new int[] { 2, 800, 0, 0, 0, 0, 40},
    	    		new int[] { 2, 500, 0, 0, 0, 0, 40},
    	    		new int[] { 2, 500, 0, 0, 0, 0, 40},
    	    		new int[] { 2, 500, 0, 0, 0, 0, 40},
    	    		new int[] { 2, 800, 0, 0, 0, 0, 40},
    	    		new int[] { 2, 1200, 0, 0, 0, 0, 40}
    	    	},
    	    
            new int[][] 
    				{
            	    	new int[] {0, 1000,   0,   0,   0,   0,  40},
            	    	new int[] {0,  200,   0,   0,   0,   0,  40},
            	    	new int[] {0,  200,   0,   0,   0,   0,  40},
            	    	new int[] {0,  800,   0,   0,   0,   0,  40},
            	    	new int[] {0,  200,   0,   0,   0,   0,  40},
            	    	new int[] {0,  800,   0,   0,   0,   0,  40},
            	    	new int[] {0,  800,   0,   0,   0,   0,  40},
            	    	new int[] {0, 1000,   0,   0,   0,   0,  40}
    				},
			
            new int[][]
			    		{                      
            	    	    new int[] {0, 800, 0, 0, 0, 0, 40},
            	    	    new int[] {0, 400, 0, 0, 0, 0, 40},
            	    	    new int[] {0, 800, 0, 0, 0, 0, 40},
            	    	    new int[] {0, 800, 0, 0, 0, 0, 40},
                	    	new int[] {0, 1200, 0, 0, 0, 0, 40},
                	    	new int[] {0, 1200, 0, 0, 0, 0, 40},
                	    	new int[] {0, 800, 0, 0, 0, 0, 40}
			    		},
			    		
			new int[][]
					   {
                    	    new int[] {0, 800, 0, 0, 0, 0, 40},
                    	    new int[] {0, 800, 0, 0, 0, 0, 40},
                    	    new int[] {0, 800, 0, 0, 0, 0, 40},
                    	    new int[] {0, 800, 0, 0, 0, 0, 40},
                    	    new int[] {0, 800, 0, 0, 0, 0, 40},
                    	    new int[] {0, 800, 0, 0, 0, 0, 40}
			    	    },
			    	    
			new int[][]
			      		{
        	    	    	new int[] {-1, 800, 18, 12,  3,   1,  30},
					    	new int[] {-1, 800, 18, 12,  3,   0,  30},
        	    	    	new int[] {0, 800, 0, 0, 0, 0,  40},
						    new int[] {0, 800, 0, 0, 0, 0,  40},
						    new int[] {0, 800, 0, 0, 0, 0,  40}
					    }
    };

       // Car colors, one row per car
       k_car_color = new int[][]
       {
           new int[] {2246064, 1823232, 13780736, 16125448},
           new int[] {6381772, 4449555, 11422151, 16744491},
           new int[] {3880778, 7968406, 16718876, 16767794},
           new int[] {596444, 6076461, 12457895, 14441225},
           new int[] {3889663, 4308280, 11747780, 11053206},
           new int[] {14090752, 2631720, 402887, 16764181},
           new int[] {4868682, 468173, 4631112, 12648459},
           new int[] {4013373, 868769, 12961221, 15261185},
           new int[] {16078080, 2105381, 15991809, 16302848},
           new int[] {4212045, 1270501, 9409927, 16743989}
       };
       // One entry per car, ten like k_car_list and k_car_color.
       k_cameraLength = new int[] {450, 530, 450, 500, 500, 550, 500, 550, 500, 480};
       k_car_spec_names = new int[] {211, 212, 213, 215};
       // Differs from k_car_spec_names only in the third id, 214 instead of 213.
       k_car_spec_mph_names = new int[] {211, 212, 214, 215};
       k_garage_selection = new int[] {206, 207, 208};
       k_garage_selection_mainmenu = new int[] {206, 41};
       _car_palette = 0;
       _car_current = 0;
       _current_selection = 0;
       _initalCarModel = -1;
       _initalCarPalette = -1;
       k_tuning_kit_packs_names = new int[] {218, 209, 216, 217};
       // Three components, and s_prevNeonColor is sized to match.
       s_neonColor = new short[] {128, 128, 128};
       s_prevNeonColor = new short[3];
       s_prevPalette = -1;
       s_unlockItemsCounter = 0;
       s_pageNumber = 1;
       s_unlockedCar = null;
       s_lastUnlockedCarSpriteIdx = -1;
       s_meshYaw = 0;
       // One palette byte per car, sized by k_car_list.length.
       s_lastPlayerPalette = new byte[k_car_list.length];
       // Mutable 128 x 64 and 32 x 32 RGB images. Both sides are powers of two, which M3G requires
       // of any image bound to a Texture2D.
       s_garageImage2DCar = new Image2D(Image2D.RGB, 128, 64);
       s_garageImage2DWheel = new Image2D(Image2D.RGB, 32, 32);
       s_garageImage2DEnemyCar = null;
       s_garageSpriteCar = null;
       s_garageSpriteWheel = null;
       s_garageSpriteEnemyCar = null;
   	   s_exception = null;
	}

    private static void DetectScreenDimensions() {
        s_screenWidth = ((Displayable) GloftNSR3.s_cGameInstance).getWidth();
        s_screenHeight = ((Displayable) GloftNSR3.s_cGameInstance).getHeight();
    }

    private static void SetResolutionSettings() {
        initViewPort();
    }

    private static void Update_Platform_Detection() {
        // For the first five frames the screen size is read again each frame; then the viewport is
        // set, state 0 begins and the counter restarts.
        if (s_frameCounter < 5) {
            DetectScreenDimensions();
        } else {
            SetResolutionSettings();
            setState(0);
            s_frameCounter = 0;
        }
    }

    private static void Paint_Platform_Detection() {
        // Fixed 500 by 500 fill, as the screen size is not yet settled during detection.
        s_g.setClip(0, 0, 500, 500);
        s_g.setColor(0);
        s_g.fillRect(0, 0, 500, 500);
    }

    private static void Snd_init() {
        s_sndPlaying = -1;
    }

    private static void Snd_loadSound(int soundId) {
        // Data already loaded is kept, so loading again does not reread it.
        if (s_sndData[soundId] == null)
            s_sndData[soundId] = Lib_GetData(soundId, false);

        if (PLATFORM.bPrefetchAllSounds)
            Snd_prepare(soundId);

        // -1 marks the sound as not playing; 0 would mean endless.
        s_sndLoop[soundId] = -1;
    }

    private static void Snd_unloadSound(int soundId) {
        Snd_unloadSound(soundId, true);
    }

    private static void Snd_unloadSound(int soundId, boolean unloadData) {
        if (unloadData)
            s_sndData[soundId] = null;

        if (s_sndPlayer[soundId] != null) {
            try {
                s_sndPlayer[soundId].stop();
                s_sndPlayer[soundId].deallocate();
                s_sndPlayer[soundId].close();
                s_sndPlayer[soundId] = null;
            } catch (Exception e) {
                s_sndPlayer[soundId] = null;
            }

        }
        // GC runs after every unload, so unloading all sounds runs it once per slot.
        Call_System_GC(false);
    }

    private static void Snd_unloadAllSounds() {
		// Also forgets the race sound id.
		s_raceSoundId = -1;

        for (int i = 0; i < s_sndPlayer.length; i++) {
            Snd_unloadSound(i);
        }
    }

    private static boolean Snd_prepare(int soundId) {
        // The playing index is cleared even when the player already exists, so it must be set
        // again after starting.
        s_sndPlaying = -1;

        if (s_sndPlayer[soundId] != null)
            return true;

        try {
            // On such platforms every other player is closed first, including one that is still
            // sounding.
            if (PLATFORM.bOnlyOnePrefetchedSound) {
                for (int i = 0; i < s_sndPlayer.length; i++) {
                    if (s_sndPlayer[i] != null) {
                        try {
                            s_sndPlayer[i].stop();
                            s_sndPlayer[i].deallocate();
                            s_sndPlayer[i].close();
                            s_sndPlayer[i] = null;
                        } catch (Exception e) {
                            s_sndPlayer[i] = null;
                        }
                    }
                }
            }
            // Null data makes the ByteArrayInputStream constructor throw, which ends in the false
            // return below.
            s_sndPlayer[soundId] =
                    Manager.createPlayer(new ByteArrayInputStream(s_sndData[soundId]), "audio/midi");

            s_sndPlayer[soundId].prefetch();
        } catch (Exception e) {
            // Any failure while creating or prefetching leaves the slot null.
            if (s_sndPlayer[soundId] != null) {
                try {
                    s_sndPlayer[soundId].stop();
                } catch (Exception e2) {
                }
                s_sndPlayer[soundId].deallocate();

                s_sndPlayer[soundId].close();
                s_sndPlayer[soundId] = null;
            }
            Call_System_GC(false);
            return false;
        }

        return true;
    }

    private static boolean Snd_play(int soundId, int times) {
		// In states 20 and 21 nothing is stopped or started.
		if( s_gameState == 20 || s_gameState == 21 )
        {
            return false;
        }
		
		// Music is stopped before the pause and enabled checks, so a call while paused or muted
		// still silences it.
		Snd_stop();
        if (isPaused)
            return false;
        // Disabled sound and negative ids count as success.
        if (!s_soundEnabled) {
            return true;
        }
        if (soundId < 0) {
            return true;
        }
        if (!Snd_prepare(soundId))
            return false;
        try {
            // One-shot: only the first long sound after the flag is set gets rebuilt; unloadData
            // false keeps the bytes so Snd_prepare can make a new player.
            if (s_sndRecreateBigSounds && s_sndDuration[soundId] > PLATFORM.mRecreateSoundsBiggerThanThis) {
                s_sndRecreateBigSounds = false;

                Snd_unloadSound(soundId, false);
                Snd_prepare(soundId);
            }
            // A count of 0 means endless: the player gets -1, while s_sndLoop keeps 0, which
            // Snd_isPlaying treats as always playing.
            s_sndPlayer[soundId].setLoopCount((times == 0) ? -1 : times);

            s_sndLoop[soundId] = times;
            ((VolumeControl) ((Controllable) s_sndPlayer[soundId]).getControl("VolumeControl")).setLevel(PLATFORM.mSoundVolume);

            s_sndPlayer[soundId].setMediaTime(0);
            s_sndPlayer[soundId].start();

            s_sndPlaying = soundId;
            s_sndStart[soundId] = s_updateTimer;
        } catch (Exception e) {
            // Remembers the failed request; a successful start clears it to -1.
            s_lastSoundId = soundId;
            s_lastSoundLoop = times;
            return false;
        }
        s_lastSoundId = -1;
        s_stateShouldPlaySound = false;

        return true;
    }

    private static boolean Snd_stop() {
        System.out.println("Snd_stop");
        try {
            // Stop all sounds, not only s_sndPlaying.
            for (int i = 0; i < s_sndPlayer.length; i++) {
                if (s_sndPlayer[i] != null) {
                    // Without bDeallocateOnStop the players stay prefetched and can restart
                    // without being rebuilt.
                    s_sndPlayer[i].stop();

                    // Release the player only where the platform asks for it.
                    if (PLATFORM.bDeallocateOnStop) {
                        s_sndPlayer[i].deallocate();
                        s_sndPlayer[i].close();
                        s_sndPlayer[i] = null;
                    }
                    s_sndPlaying = -1;
                    s_sndLoop[i] = -1;
                }
            }
        } catch (Exception e) {
            // An exception ends the loop, so players after the failing one are not stopped.
            s_sndPlaying = -1;
            e.printStackTrace();
            Call_System_GC(false);
            return false;
        }
        return true;
    }

    private static void Snd_pause() {
        System.out.println("Snd_pause");

		// Only the current music is stopped; s_sndPlaying keeps its index while the sound was
		// still playing.
		if( s_sndPlaying < 0 )
            return;

        if( s_sndPlayer[s_sndPlaying] == null )
            return;

        try {
			if( Snd_isPlaying() )
            {
                s_sndPlayer[s_sndPlaying].stop();
            }
            else
                s_sndPlaying = -1;

        }
        catch (Exception e) {
	        s_sndPlaying = -1;
        }
    }

    private static boolean Snd_isPlaying() {
        if (s_sndPlaying < 0) {
            return false;
        }
        // Only STARTED counts as playing; a stopped or paused player reads as idle.
        if (PLATFORM.bUseGetState) {
            if (s_sndPlayer[s_sndPlaying].getState() == Player.STARTED)
                return true;
            return false;
        }
        // Without getState, playing is estimated from elapsed update time; e.g. start 1000,
        // duration 3000, timer 3500 gives 2500 < 3000, so still playing.
        if ((s_sndLoop[s_sndPlaying] == 0) || (s_updateTimer - s_sndStart[s_sndPlaying] < s_sndDuration[s_sndPlaying])) {
            return true;
        }
        return false;
    }

    private static void Sfx_init() {
        s_sfxPlaying = -1;
    }

    private static void Sfx_loadSound(int soundId) {
        if (s_sfxData[soundId] == null)
            s_sfxData[soundId] = Lib_GetData(soundId, false);
        // Effects are always prefetched on load, whatever bPrefetchAllSounds says.
        Sfx_prepare(soundId);
        s_sfxLoop[soundId] = -1;
    }

    private static void Sfx_unloadSound(int soundId) {
        Sfx_unloadSound(soundId, true);
    }

    private static void Sfx_unloadSound(int soundId, boolean unloadData) {
        if (unloadData)
            s_sfxData[soundId] = null;

        if (s_sfxPlayer[soundId] != null) {
            try {
                s_sfxPlayer[soundId].stop();
                s_sfxPlayer[soundId].deallocate();
                s_sfxPlayer[soundId].close();
                s_sfxPlayer[soundId] = null;
            } catch (Exception e) {
                s_sfxPlayer[soundId] = null;
            }

        }
        Call_System_GC(false);
    }

    private static void Sfx_unloadAllSounds() {
        for (int i = 0; i < s_sfxPlayer.length; i++) {
            Sfx_unloadSound(i);
        }
    }

    private static boolean Sfx_prepare(int soundId) {
        s_sfxPlaying = -1;

		if( s_sfxPlayer[soundId] != null )
            return true;

		try {
            if (PLATFORM.bOnlyOnePrefetchedSound) {
                for (int i = 0; i < s_sfxPlayer.length; i++) {
                    if (s_sfxPlayer[i] != null) {
                        try {
                            s_sfxPlayer[i].stop();
                            s_sfxPlayer[i].deallocate();
                            s_sfxPlayer[i].close();
                            s_sfxPlayer[i] = null;
                        } catch (Exception e) {
                            s_sfxPlayer[i] = null;
                        }
                    }
                }
            }
            s_sfxPlayer[soundId] =
                    Manager.createPlayer(new ByteArrayInputStream(s_sfxData[soundId]), "audio/wav");

            s_sfxPlayer[soundId].prefetch();
        } catch (Exception e) {
            if (s_sfxPlayer[soundId] != null) {
                try {
                    s_sfxPlayer[soundId].stop();
                } catch (Exception e2) {
                }
                s_sfxPlayer[soundId].deallocate();

                s_sfxPlayer[soundId].close();
                s_sfxPlayer[soundId] = null;
            }
            Call_System_GC(false);
            return false;
        }

        return true;
    }

    static boolean Sfx_play(int soundId, int times) {
        // Unlike music, an effect never interrupts another: while one is STARTED the call returns
        // false.
        if (Sfx_isPlaying())
            return false;
        if (isPaused)
            return false;
        if (!s_soundSfxEnabled) {
            return true;
        }
        if (soundId < 0) {
            return true;
        }
		Sfx_stop();
        if (!Sfx_prepare(soundId))
            return false;
        try {
            s_sfxPlayer[soundId].setLoopCount((times == 0) ? -1 : times);

            s_sfxLoop[soundId] = times;
            ((VolumeControl) ((Controllable) s_sfxPlayer[soundId]).getControl("VolumeControl")).setLevel(PLATFORM.mSoundVolume);

			s_sfxPlayer[soundId].setMediaTime(0);
            s_sfxPlayer[soundId].start();

            s_sfxPlaying = soundId;
            s_sfxStart[soundId] = s_updateTimer;
        } catch (Exception e) {
        }
		// An exception while starting is swallowed and the call still returns true.
		return true;
    }

    private static boolean Sfx_stop() {
        try {
            for (int i = 0; i < s_sfxPlayer.length; i++) {
                if (s_sfxPlayer[i] != null) {
                    s_sfxPlayer[i].stop();

                    // Release the player only where the platform asks for it.
                    if (PLATFORM.bDeallocateOnStop) {
                        s_sfxPlayer[i].deallocate();
                        s_sfxPlayer[i].close();
                        s_sfxPlayer[i] = null;
                    }
                    s_sfxPlaying = -1;
                    s_sfxLoop[i] = -1;
                }
            }
            return true;
        } catch (Exception e) {
            s_sfxPlaying = -1;
            e.printStackTrace();
            Call_System_GC(false);
            return false;
        }
    }

    private static boolean Sfx_isPlaying() {
        if (s_sfxPlaying < 0) {
            return false;
        }
        // Effects rely on getState only, with no timer estimate.
        if (s_sfxPlayer[s_sfxPlaying].getState() == Player.STARTED)
            return true;
        return false;
    }

    private static int setState(int state) {
        // A sound that failed in the old state is not retried in the new one.
        s_lastSoundId = -1;
        s_prevGameState = s_gameState;

        s_gameState = state;

        s_game_refreshAll = true;
        s_game_refreshBB = true;

        s_stateTime = 0;
        s_newStateTime = 0;
        return state;
    }

    public static int setSubState(int state) {
        // Only substate 7 resets s_newStateTime; s_gameState is left unchanged.
        if (state == 7) {
            s_newStateTime = 0;
        }
        s_lastSoundId = -1;
        s_prevGameSubState = s_gameSubState;
		
		s_gameSubState = state;

        s_game_refreshAll = true;
        s_game_refreshBB = true;

        s_stateTime = 0;

        return state;
    }

    private static int setStateMenu(int state, int selectedText) {
        s_lastSoundId = -1;
        s_menuPos = selectedText;
        menuOptions = null;
        s_menuItemCount = 0;

        // Defaults for every menu; the cases below override only what differs.
        s_LSK = 270;
        s_RSK = 265;
        s_menuBG = 1;
        s_menuTitle = -1;
        s_menuAlignment = 6;
        s_menuX = s_screenWidth >> 1;
        // -1 asks the layout block below to center the list vertically.
        s_menuY = -1;
        s_game_refreshMenu = true;
        s_stateTime = 0;
        s_newStateTime = 0;
        
		s_menuSelectionH = s_menuHandAnimMaxHeight;
		
        int menuyDecalage = 0;
        switch (state) {

                case 4:
				// build menu from text array
                menuOptions = k_menuSelectLanguage;

                s_RSK = -1;
                s_menuBG = 1;
                s_menuTitle = 32;
                s_menuX = s_screenWidth >> 1;
                s_menuAlignment = 3;
                break;

			case 5:
                menuOptions = k_menuConfirm;
                s_RSK = -1;
                s_menuBG = 1;
                s_menuAlignment = 3;
                s_menuTitle = 251;
                break;

                case 7:
                // menu with no title nor right soft key
                s_menuPos = selectedText;
                menuOptions = k_menuMainOption;
                s_RSK = -1;
                s_menuSelectionH = s_menuSplashSelection.GetFrameHeight(0);
                s_menuSelectionX = 0;
                s_menuSelectionW = s_screenWidth;
				s_menuX = s_screenWidth - 17;

				s_menuY = s_screenHeight - (int)(8.5*s_menuSelectionH) >> 1;

				// Shift binds looser than minus, so this is (height - 9.5 rows) / 2; e.g. a 320
				// pixel screen with 20 pixel rows gives (320 - 190) >> 1 = 65.
				s_menuY = s_screenHeight - (int)(9.5*s_menuSelectionH) >> 1;

                s_menuAlignment = 10;
				s_lastSoundId = 0;
                s_newStateTime = 0;

                // Sound 0 keeps playing when coming back to this menu, and nothing is stopped
                // while paused.
                if ((Snd_isPlaying() || isPaused) && s_sndPlaying != 0) {
                    if (!isPaused) // Do not stop sounds when frozen
                        Snd_stop();
                }
                initMainMenu();
				s_prevGameSubState = -1;
				s_bIsInstantPlay = false;

                // Save the previous city and car.
                if (s_cityIsMineLastCity == -1)
                    s_cityIsMineLastCity = s_currentTrack;
                if (s_cityIsMineLastCar == -1)
                    s_cityIsMineLastCar = s_selectedMenuCar;
				s_currentRace = -1;

				break;

			case 8:
                if (s_sndPlaying == 0) {
                    // Stop menu music
                    Snd_stop();
                }
                menuOptions = k_menuOptionsOption;
                s_menuTitle = 22;
                s_menuX = s_screenWidth >> 1;
                s_menuAlignment = 3;

				break;

                case 9:
                if (s_sndPlaying == 0) {
                // Stop menu music
                    Snd_stop();
                }
                bGamePaused = true;
                s_menuBG = 1;
                // This menu has no menuOptions, so the layout block is skipped; s_menuPos is used
                // here as a text id, fitted into three quarters of the width.
                s_menuItemCount = 1;
                s_menuSelectionW = s_screenWidth - (s_screenWidth >> 2);
                s_menuLoadGameText = font_normal.Str_fitToFixedWidth(getString(s_menuPos).getBytes(), s_menuSelectionW);
                s_menuOptionsHeight = ASprite._text_h;
                break;

			case 11:
                menuOptions = k_menuConfirm;
				s_menuTitle = s_conformQuestion;
                // Uses the s_menuOptionsHeight left by the previous menu, because the layout block
                // below recomputes it only afterwards.
                menuyDecalage = s_menuOptionsHeight;
                
				s_menuAlignment = 3;

				// In states 7 and 8 the splash is painted into the back buffer, and background 1
				// then draws that buffer.
				if( s_gameState == 7 || s_gameState == 8 )
                {
					Menu_paintMenuSplash(s_gBackBuffer, 0);
                }
                else
                {
					s_menuBG = 3;
                    s_menuSelectionH = font_normal.GetFontHeight();
					s_menuSelectionX = 10;
                    s_menuSelectionW = s_screenWidth - 2 * s_menuSelectionX;
                }
                break;
				
                case 23:
                bGamePaused = true;
                // Substates 5, 6 and 7 get the race variants; all others get the general in-game
                // menu.
                if (s_gameSubState != 6 && s_gameSubState != 7 && s_gameSubState != 5)
                    menuOptions = k_menuIngame;
                else if (!s_bIsInstantPlay && (!isGameBegining() || s_beginGameStep != 0))
                    menuOptions = k_menuIngameRace;
                else
                    menuOptions = k_menuIngameSingleRace;
                s_menuBG = 3;
                s_menuSelectionH = font_normal.GetFontHeight();

                // Stop menu music
                if (Snd_isPlaying() && s_sndPlaying < 8)
                    Snd_stop();
                s_menuAlignment = 3;
				s_menuSelectionX = 10;
				s_menuX = s_screenWidth >> 1;
                s_menuSelectionW = s_screenWidth - 2 * s_menuSelectionX;
                break;

                case 30:
				// build menu from text array
                menuOptions = k_menuSelectLanguage;
                s_menuBG = 1;
                s_menuX = 17;
                s_menuTitle = 32;
                break;

			case 38:
                menuOptions = k_menuOptionsOptionIngame;
                s_menuBG = 3;
                s_menuSelectionH = font_normal.GetFontHeight();
                s_menuAlignment = 3;
				s_menuSelectionX = 10;
				s_menuX = s_screenWidth >> 1;

                s_menuSelectionW = s_screenWidth - 2 * s_menuSelectionX;
                break;

            default:
                break;
        }

		if ( menuOptions != null) {
            int iSpace = font_normal.GetLineSpacing();
            s_menuOptionsHeight = s_menuSelectionH + iSpace;
            s_menuItemCount = menuOptions.length;
			// No spacing after the last row; e.g. 20 pixel rows with 4 spacing and 5 options give
			// 24 * 5 - 4 = 116, centered on a 320 pixel screen at y = 102.
			s_menuHeight = s_menuOptionsHeight * s_menuItemCount - iSpace;
            if (s_menuY == -1) {
                s_menuY = (s_screenHeight - s_menuHeight) / 2 + menuyDecalage;
            }

            // Bit 2 moves the list down half a row and bit 0x20 a full row.
            if ((s_menuAlignment & 2) != 0) {
                s_menuY += s_menuSelectionH / 2;
            }

            if ((s_menuAlignment & 0x20) != 0) {
                s_menuY += s_menuSelectionH;
            }
            Menu_setOptionsValues();
        }
        // setState runs last, so it resets s_lastSoundId, s_stateTime and the refresh flags after
        // every case above.
        return setState(state);
    }

	private static void Menu_UpdateScrollMenu() {
        // previous option, wrapping to the last one
        if ((_keysPressed & 0x404) != 0) {
            // Wraps at both ends, e.g. with 5 options 0 goes to 4 and 4 goes to 0. With both key
            // groups in one frame the two moves cancel. With zero options the index becomes -1.
            s_menuPos = (s_menuPos > 0 ? s_menuPos : s_menuItemCount) - 1;
            s_game_refreshMenu = true;
        }
        // next option, wrapping to the first one
        if ((_keysPressed & 0x900) != 0) {
            s_menuPos = s_menuPos < s_menuItemCount - 1 ? s_menuPos + 1 : 0;
            s_game_refreshMenu = true;
        }
    }


     private static void DrawBackBuffer() {
        s_g.drawImage(s_imgBackBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    private static void Menu_PaintMenu() {
        // The background is redrawn only on a full or menu refresh; the flags are cleared only in
        // the second block, after this one has read them.
        if (s_game_refreshAll || s_game_refreshMenu) {
            s_g.setClip(0, 0, s_screenWidth, s_screenHeight);

            if (s_menuBG == 0) {
                s_g.setColor(0);
                s_g.fillRect(0, 0, s_screenWidth, s_screenHeight);
            }
            if (s_menuBG == 1)
                DrawBackBuffer();
            if (s_menuBG == 3)
                Menu_drawIngameBackground();
        }

        if (s_game_refreshAll || s_game_refreshMenu) {
            s_game_refreshAll = false;
	        s_game_refreshMenu = false;

            if (s_menuTitle >= 0) {
                font_normal.SetCurrentPalette(0);
                byte[] text = font_normal.Str_fitToFixedWidth(getString(s_menuTitle).getBytes(), s_screenWidth - 10);
                // The title sits two rows above the first option.
                font_normal.DrawPage(s_g, text, s_menuX, s_menuY - 2 * s_menuOptionsHeight, s_menuAlignment);
            }
            DrawSoftKeys();

            int i;
            for (i = 0; i < s_menuItemCount; i++) {
                int palette = 0;
                // Palette 2 marks the selected option.
                if (i == s_menuPos)
                    palette = 2;

                // Titles 32, 251 and 22 start the list at s_menuY; every other title pushes it one
                // row down.
                if (s_menuTitle == 32
						|| s_menuTitle == 251
                        || s_menuTitle == 22
						|| s_menuTitle == 32) {
                        drawMenuOption(i, s_menuX, s_menuY + i * s_menuOptionsHeight, s_menuAlignment, font_normal, palette);
                }
                // other titled menus start one row lower
                else if (s_menuTitle >= 0) {
                    drawMenuOption(i, s_menuX, s_menuY + (i + 1) * s_menuOptionsHeight, s_menuAlignment, font_normal, palette);
                } else {
                    drawMenuOption(i, s_menuX, s_menuY + i * s_menuOptionsHeight, s_menuAlignment, font_normal, palette);
                }
            }
        }
    }
    private static void Menu_PaintMainMenu()
    {
      

        DrawBackBuffer();  

       
      
          font_normal.SetCurrentPalette(1);
          font_normal.DrawString(s_g, 35, 10, s_screenHeight >> 4, Graphics.LEFT | Graphics.VCENTER);


     
        for(int i = 0; i < s_menuItemCount; ++i)
        {
            // the selected option slides towards its center position, the others slide back out
            if(i == s_menuPos && !isOptionLocked(i))
            {
                // The selected option moves 5 pixels per frame, the others 8. From s_menuX 120 to
                // a centre of 80 takes 8 frames in and 5 out. Both position arrays need at least
                // s_menuItemCount entries.
                if((s_mainMenuAnimPos[i] -= 5) < s_mainMenuAnimCenterPos[i])
                    s_mainMenuAnimPos[i] = s_mainMenuAnimCenterPos[i];
            }
            else
            {
                if((s_mainMenuAnimPos[i] += 8) > s_menuX)
                    s_mainMenuAnimPos[i] = s_menuX;
            }

            if (i != s_menuPos) 
            {
                s_menuSplashSelection.PaintFrame(s_g, 0, 0, s_menuY + (i * s_menuOptionsHeight), 0);
            }

            

           
            drawMenuOption(i, s_mainMenuAnimPos[i], s_menuY + (i * s_menuOptionsHeight),s_menuAlignment, font_normal,0 ); 
        }

     
        DrawSoftKeys();
    }

    private static void Menu_OptionsMenu()
    {
        if( s_game_refreshAll || s_game_refreshMenu )
        {
            s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
         

            DrawBackBuffer();
        }


        // The flags are cleared before drawing, so the menu is redrawn only after a change, a
        // resume or a refresh request.
        if( s_game_refreshAll || s_game_refreshMenu )
        {
            s_game_refreshAll = false;
            s_game_refreshMenu = false;

            if(s_menuTitle >= 0)
            {              
                font_normal.SetCurrentPalette(1);
                font_normal.DrawString(s_g, s_menuTitle, 10, s_menuY - 2*s_menuOptionsHeight, Graphics.LEFT | Graphics.VCENTER);
            }

        

            DrawSoftKeys();

       
            for(int i = 0; i < s_menuItemCount; ++i)
            {
                 if( i != s_menuPos )
                 {
                     s_menuSplashSelection.PaintFrame(s_g, 0, 0, s_menuY + (i * s_menuOptionsHeight), 0);
                 }

               // Option text starts at one eighth of the width, which is 30 pixels on a 240-wide
               // screen.
               drawMenuOption(i, s_screenWidth >> 3, s_menuY + (i * s_menuOptionsHeight), Graphics.LEFT | Graphics.VCENTER, font_normal,0);
                
            }         
        }
    }

    private static void drawGradientLine(Graphics gr, int beginX, int endX, int y, int col1, int col2)
    {
        drawGradientLine(gr, beginX, endX, y, 1, col1, col2);
    }

    private static void drawGradientLine(Graphics gr, int beginX, int endX, int y, int height, int col1, int col2)
    {       
        int minX = beginX < endX ? beginX : endX;
        int beginXabsoluteValue = minX;
        int endXcount = beginX > endX ? beginX : endX;
        // The span is split into ten strips, each at least one pixel wide; a span of 240 gives
        // step 24.
        int step = (endXcount - minX) / 10;
        if (step < 1) step = 1;

        int red1 = (col1 >> 16) & 0xFF;
        int green1 = (col1 >> 8) & 0xFF;
        int blue1 = col1 & 0xFF;

        int red2 = (col2 >> 16) & 0xFF;
        int green2 = (col2 >> 8) & 0xFF;
        int blue2 = col2 & 0xFF;
        int deltaRed = red2-red1;
        int deltaGreen = green2-green1;
        int deltaBlue = blue2-blue1;

        while (minX < endXcount)
        {
            // The colour weight is the distance left to endXcount, so the first strip gets col2
            // and the colour moves towards col1 going right. With 0xFF0000 to 0xFFFFFF over
            // 0..240, green runs 255, 229 and so on down to 25, so the line fades from white to
            // red. When beginX equals endX the loop never runs, so the divisor is never zero.
            gr.setColor(red1 + (deltaRed * (endXcount - minX)) / (endXcount - beginXabsoluteValue),
                        green1 + (deltaGreen * (endXcount - minX)) / (endXcount - beginXabsoluteValue),
                        blue1 + (deltaBlue * (endXcount - minX)) / (endXcount - beginXabsoluteValue));

            gr.fillRect(minX, y, step, height);
            minX += step;
        }
    }

    private static void Menu_drawIngameBackground()
    {

        if(s_game_refreshMenu)
        {
          
                Paint_Level_Play();

            // The level is painted first, so the options drawn over it must repaint in full.
            s_game_refreshAll = true;

            // The box fits all rows plus 10 pixels, with 3 extra rows for titles 32, 251 and 22
            // and 4 for any other title. For example, 4 rows of 20 with title 22 give 150, centred
            // at y 85 on a 320 screen.
            int h = (s_menuOptionsHeight * s_menuItemCount) + 10;
            if (s_menuTitle == 32 || s_menuTitle == 251 || s_menuTitle == 22 || s_menuTitle == 32)
           {
                  h += 3 * s_menuOptionsHeight  ;
            }
            
            else if(s_menuTitle >= 0)
            {
                h += (4 * s_menuOptionsHeight);
            }

            int y = (s_screenHeight - h) / 2;

           

            DrawSoftKeys();
            drawTransparentRect(0, y, s_screenWidth, h);
          
        }
    }

    private static void drawMenuOption(int id, int x, int y, int alignment, ASprite font,int COLOR_SELET)
    {
        
        if (id == s_menuPos && !isOptionLocked(id))
        {
            if (s_menuBG == 1)
            {
                // The clip limits the splash to the selected row, a band s_menuOptionsHeight tall
                // centred on y; the full-screen clip is restored afterwards.
                s_g.setClip(0, y - (s_menuOptionsHeight >> 1), s_screenWidth, s_menuOptionsHeight);
                s_menuSplash.SetCurrentPalette(1);
                s_menuSplash.PaintFrame(s_g, 0, 0, 0, 0);
               
            }

            // The two lines mark the top and bottom edges of the selected row, one pixel inside
            // the band.
            drawGradientLine(s_g, 0, s_screenWidth, y - (s_menuOptionsHeight >> 1) + 1, 0xFF0000, 0xFFFFFF);
            drawGradientLine(s_g, 0, s_screenWidth, y + (s_menuOptionsHeight >> 1) - 1, 0xFF0000, 0xFFFFFF);

            if (s_menuBG == 1)
                s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
        
        }

        int op = menuOptions[id];
        // The 0x1000 lock flag is stripped to get the string id; locked options keep the font's
        // current palette.
        if ((op & 0x1000) != 0)
        {
            op ^= 0x1000;
           
          
        }
        else
       
            font.SetCurrentPalette(COLOR_SELET);

           if (op == 23)
           {
               font.SetCurrentPalette(1);
           }

           if (op == 24)
           {
               font.SetCurrentPalette(1);
           }

           // A value of -1 from Menu_setOptionsValues draws the label alone.
           if (menuOptionsValues[id] >= 0)
           {
               font.DrawString(s_g, getString(op) + (getString(menuOptionsValues[id])), x, y, alignment);
           }
           else
           {
               font.DrawString(s_g, op, x, y, alignment);
           }



           if (op == 23 && b_isIGPNew && !IGP.wasVisited())
           {
              
               int nFrames = menuArrows.GetAFrames(0);

               // The arrow animates with the global frame count. It sits 25 pixels left of x minus
               // ASprite._text_w, read after the text is drawn.
               menuArrows.PaintAFrame(s_g, 0, s_game_currentFrameNB % nFrames, x - ASprite._text_w - 25, y, 0);

           }
         

            if (op==24 && b_isIGPNew && !IGP.wasGLiveVisited())
            {


                int nFrames = menuArrows.GetAFrames(0);
           
                menuArrows.PaintAFrame(s_g, 0, s_game_currentFrameNB % nFrames, x - ASprite._text_w - 25, y, 0);

            }

            if (op==24 && b_isIGPNew && !IGP.wasGLiveVisited() && IGP.wasVisited())
            {


                int nFrames = menuArrows.GetAFrames(0);
           
                menuArrows.PaintAFrame(s_g, 0, s_game_currentFrameNB % nFrames, x - ASprite._text_w - 25, y, 0);

            }


       
    }

    // an option flagged with 0x1000 is locked
    private static boolean isOptionLocked(int id)
    {
        // A null array or an out-of-range id counts as unlocked.
        if (menuOptions != null && id >= 0 && id < menuOptions.length)
        {
            if ((menuOptions[id] & 0x1000) != 0)
                return true;
        }

        return false;
    }

    private static void DrawSoftKeys()
    {
        DrawSoftKeyLabels();
    }

    private static void DrawSoftKeyLabels()
    {
       
        // State 9 shows no softkey labels.
        if( s_gameState == 9 )
            return;

        font_small.SetCurrentPalette(0);

        if ((PLATFORM.bInverseSoftkeys))
        {

            menuArrows.GetFrameWidth(1);

            // Labels with id 0 or below are hidden, and the left label also while the highlighted
            // option is locked.
            if (s_LSK > 0)
            {
                if (!isOptionLocked(s_menuPos))
                {
                    font_small.DrawString(s_g, s_LSK, 4, s_screenHeight - 4, Graphics.LEFT | Graphics.BOTTOM);
                }
            }
            if (s_RSK > 0)
            {

                font_small.DrawString(s_g, s_RSK, s_screenWidth - 4, s_screenHeight - 4, Graphics.RIGHT | Graphics.BOTTOM);

            }
        }
        else
        {


            if (s_LSK > 0)
            {
                if (!isOptionLocked(s_menuPos))
                {
                    font_small.DrawString(s_g, s_LSK, 4, s_screenHeight - 4, Graphics.LEFT | Graphics.BOTTOM);
                }
            }
            if (s_RSK > 0)
            {


                font_small.DrawString(s_g, s_RSK, s_screenWidth - 4, s_screenHeight - 4, Graphics.RIGHT | Graphics.BOTTOM);


            }
        }
    }

    private static void Menu_setOptionsValues()
    {
        // Ids 37 and 38 are the on and off value strings for toggles. s_menuItemCount must not
        // exceed the 11 entries of menuOptionsValues.
        for (int i = 0; i < s_menuItemCount; i++)
        {
            if (menuOptions[i] == 29)
                menuOptionsValues[i] = s_soundEnabled ? 37 : 38;
           
            else if (menuOptions[i] == 30)
                menuOptionsValues[i] = s_soundEnabled ? 37 : 38;
           
            else if (menuOptions[i] == 31)
                menuOptionsValues[i] = s_useVibration ? 37 : 38;

            else if (menuOptions[i] == 34)
                menuOptionsValues[i] = s_optionAutoBrake ? 37 : 38;
           
           
            else
                menuOptionsValues[i] = -1;
        }
    }

    private static void Menu_updateOptionValues()
    {
        boolean bUpdate = false;

        // Options 29 and 30 both toggle s_soundEnabled.
        if (menuOptions[s_menuPos] == 29)
        {
             System.out.println("music");
         
            s_soundEnabled = !s_soundEnabled;
            menuOptionsValues[s_menuPos] = s_soundEnabled ? 37 : 38;
              
            // In states 8 and 38, toggling starts sound 8 if nothing is playing.
            if (((s_gameState == 8) || (s_gameState == 38)))
            {
                
                if(!Snd_isPlaying())
                   Snd_play(8,1);

                s_game_refreshAll = true;
               

            }

            bUpdate = true;
           
            
        }
      
        else if (menuOptions[s_menuPos] == 30)
        {
              System.out.println("sound");
            s_soundEnabled = !s_soundEnabled;
            menuOptionsValues[s_menuPos] = s_soundEnabled ? 37 : 38;

            if (((s_gameState == 8) || (s_gameState == 38)))
            {
                if(!Snd_isPlaying())
                   Snd_play(8,1);

                s_game_refreshAll = true;

               
             
            }


            
            bUpdate = true;
           
        }
        else if (menuOptions[s_menuPos] == 31)
        {
            s_useVibration = !s_useVibration;
            menuOptionsValues[s_menuPos] = s_useVibration ? 37 : 38;

            if (s_gameState == 8)
                s_game_refreshAll = true;

            bUpdate = true;
           
        }

        else if (menuOptions[s_menuPos] == 34)
        {
            s_optionAutoBrake = !s_optionAutoBrake;
            menuOptionsValues[s_menuPos] = s_optionAutoBrake ? 37 : 38;
           
            if (s_gameState == 8)
                s_game_refreshAll = true;

            bUpdate = true;
           
        }

        else
        {
            // Any other option leaves s_game_refreshMenu unchanged.
            return;
        }

        s_game_refreshMenu = bUpdate;
       
    }
  
    
    private static void Menu_paintMenuSplash(Graphics g, int pal)
    {
        ASprite pic;

        if(s_gameState == 6)
        {
            pic = s_menuSplashPressAnyKey;
        }
        else
        {
            s_menuSplash.SetCurrentPalette(pal);
            pic = s_menuSplash;
        }

        pic.PaintFrame(g, 0, 0, 0, 0);
    }

    private static void UpdateTime()
    {
  
        if( s_slowMotionFrames > 0 )
        {
            // With more than 15 slow-motion frames left, frameTime is 4 ms. It then climbs back
            // towards 66 as the counter runs down: 15 left gives 6, 10 gives 26, 1 gives 62.
            frameTime = ( s_slowMotionFrames <= 15 ) ? ( 66 - ( s_slowMotionFrames * 4 ) ) : 4;
            s_slowMotionFrames--;
        }
        else
        {
            frameTime = 66;
        }
    }

    cGame()
    {
        setFullScreenMode(true);
        s_frameCounter = 0L;
        setState(100);
        setSubState(0);
        isPaused = false;
    }
    
    public final void hideNotify()
    {
        // Leaving the screen in states 6 or 7 clears is_soundPlay.
        if ((s_gameState == 7) || (s_gameState == 6) )
        {
            is_soundPlay = false;
          
           
           
         
        }
      
        Game_pause();
    }

    public final void showNotify()
    {
        // Each time the canvas is shown again, its size goes back to 240x320, replacing what
        // sizeChanged stored.
        s_screenWidth = 240;
        s_screenHeight = 320;
        s_screenWidth  = 240;
        s_screenHeight = 320;

        Game_resume();
       
    }

    static void Game_pause()
    {
        s_lastSoundId=((s_gameState == 7) || (s_gameState == 6) ) 
                    ? -1
                    : -1 ;


        // A second pause returns here, but s_lastSoundId above is reset either way.
        if( isPaused )
        {
            return;
        }

        s_updateTimer = System.currentTimeMillis();

        try
        {
            if (Snd_isPlaying())
            {
                // Sound ids below 8 are paused and the rest stopped; s_sndPlaying set to -1
                // records that nothing was playing.
                if( s_sndPlaying < 8 )
                {
                    Snd_pause();
                }
                else
                {
                    Snd_stop();
                }
            }
            else
            {
                 s_sndPlaying = -1;
            }
        }
        catch (Exception e)
        {e.printStackTrace();
        }

        isPaused = true;

        s_sndRecreateBigSounds = false;
         
         Sfx_stop();
         
        try
        {
            Thread.sleep( 200 );
        }
        catch( Exception e ){}
        Snd_stop();
    }

    static void Game_resume()
    {
       
        if( !isPaused )
        {
            return;
        }

        // Manufacturer 2 models 16 and 17 wait 200 ms before resuming.
        if( s_phoneManufacturer == 2 && ( s_phoneModel == 16 || s_phoneModel == 17 ) )
        {
            try
            {
                Thread.sleep( 200 );
            }
            catch( Exception e ){}
        }

        DisableKeys(0);
        // Restarting the timer keeps the fixed-step loop from replaying the time spent paused.
        s_updateTimer = System.currentTimeMillis();

        s_game_refreshAll = true;
        s_game_refreshMenu = true;
        bGamePaused = true;
        s_nbFramesRefreshAllAtInterrupt = 10;

       
            Snd_stop();

       
        if(s_gameState==22)
            s_updateTimer = System.currentTimeMillis();

        // During play (states 22 and 25), substates 0, 5 and 6 open menu 23 on resume; other
        // substates clear bGamePaused so play continues.
        if( s_gameState == 22 ||
            s_gameState == 25 )
        {
            if( s_gameSubState == 0 ||
                s_gameSubState == 6 ||
                s_gameSubState == 5 )
            {
                setStateMenu( 23, 0 );
                
            }
            else
            {
                
                bGamePaused       = false;
                
              
            }
        }

        if( s_gameState == 11 || s_gameState == 5)
            s_menuPos = 0;

        isPaused = false;
        s_newStateTime = 0L;

        if( s_gameState == 7 ||
            s_gameState == 6 ||
            s_gameState == 33 )
        {
            s_newStateTime = 0L;
        }

        if( !PLATFORM.bOnlyOnePrefetchedSound )
        {
            s_sndRecreateBigSounds = true;
        }
    }

    static void Game_destroy()
    {

       cTexture.poolUnload();

    }
      public final void run()
    {
     
        long lastFrameTime = 0;


        
        try
        {
            s_updateTimer = System.currentTimeMillis();
            s_fpsTime = s_updateTimer;

            
            while (true)
            {
                // State -1 ends the loop, and the MIDlet is then destroyed. The same happens when
                // any exception escapes the loop.
                if (s_gameState == -1)
                    break;

                if (isPaused)
                {
                    // While paused, nothing is updated or repainted. Manufacturer 2 models 16 and
                    // 17 sleep 10 ms instead of yielding.
                    if (s_phoneManufacturer == 2 &&
                        (s_phoneModel == 16 || s_phoneModel == 17))
                    {
                        try
                        {
                            Thread.sleep(10);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    else
                        Thread.yield();

                    continue;
                }

               

                // s_game_frameDT is measured from the timer value held before this pass's updates.
                lastFrameTime = s_updateTimer;
                UpdateTime();
                nrUpdates = 0;
            
              
                if (s_gameState == 22)
                {
                    long crt = System.currentTimeMillis();

                    // fixed-step updates, capped per rendered frame
                    while ((crt - s_updateTimer) >= 66)
                    {
                        if (nrUpdates >= PLATFORM.mMaxUpdatesPerFrame)
                        {
                            s_updateTimer = crt;
                            break;
                        }

                        if (s_skipRender > 0)
                        {
                            --s_skipRender;
                        }

                        // While paint runs, the step is retried without advancing s_updateTimer,
                        // so no update overlaps Game_paint.
                        if (s_bIsInPaint)
                        {
                            continue;
                        }

                        PreProcessKeys();

                        Game_update();

                        s_updateTimer += 66;
                        ++nrUpdates;
                    }
                        

                    
                }
                else
                {
                    if (s_skipRender > 0)
                    {
                        --s_skipRender;
                    }

                    if (s_bIsInPaint)
                    {
                        // Here continue restarts the outer loop, so this pass requests no repaint.
                        continue;
                    }

                    PreProcessKeys();
                    Game_update();

                    s_updateTimer = System.currentTimeMillis();
                }


               
           
               

                // Manufacturer 2 model 26 sleeps 10 ms on every pass.
                if (s_phoneManufacturer == 2 &&
                    s_phoneModel == 26)
                {
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch (Exception e)
                    {
                    }
                }


                // While s_skipRender is positive, no repaint is requested. serviceRepaints blocks
                // until paint finishes, so the frame time below includes drawing.
                if( s_skipRender <= 0)
                {
                    repaint();
                    serviceRepaints();
                }

                if (lastFrameTime != 0)
                    s_game_frameDT = (int)(System.currentTimeMillis() - lastFrameTime);

                // The frame time is stored as fixed point with 12 fractional bits per second: a 66
                // ms frame gives (66 << 12) / 1000 = 270.
                s_dt = (s_game_frameDT << 12) / 1000;


        System.currentTimeMillis();

        s_game_totalExecutionTime += s_game_frameDT;

                s_game_currentFrameNB++;


           
            }
        }
        catch (Exception e)
        {
        }
      
    
       GloftNSR3.s_midletInstance.destroyApp(true);
        GloftNSR3.s_midletInstance = null;
    }

    static void Call_System_GC(boolean allowed)
    {


        if( allowed )
        {
            System.gc();
        }
    }

 
    
    public final void paint(Graphics g)
    {
        // The flag lets run() skip updates while Game_paint draws, since both use the same static
        // state.
        s_bIsInPaint = true;

        Game_paint(g);
        

        s_bIsInPaint = false;


    }

    protected final void sizeChanged(int w, int h)
    {
        s_bIsFlipped = false;
        // These sizes mark the flipped layout on two devices; the pause and resume pair sets the
        // refresh flags for a full redraw.
        if( s_phoneManufacturer == 2 &&
			( ( s_phoneModel == 34 && w == 320 && h == 240 ) ||
              ( s_phoneModel == 25 && w == 416 && h == 352 ) ) )
        {
            s_bIsFlipped = true;
            Game_pause();
            Game_resume();
        }
        s_screenWidth = w;
        s_screenHeight = h;
 
           
    }
    
    private static void loadInit()
    {
    	// The CRC table is built before any sprite data is loaded.
    	ASprite.initCrcTable();

        Lib_Open( "/init", true );

        byte[] imgBuffer = Lib_GetData(0, false);
        s_logo = Image.createImage( imgBuffer, 0, imgBuffer.length );

     
	  Lib_Close();

        Lib_Open( "/font", true );

 
        // Entry 4 of the font pack is the character map, and ASprite._map_char is set to it before
        // each font is loaded.
        s_font_mapping = Lib_GetData(4, false);
        ASprite._map_char = s_font_mapping;
        font_normal = new ASprite();
        font_normal.Load(Lib_GetData(0, false), 0);
        font_small = new ASprite();
        font_small.Load(Lib_GetData(1, false), 0);
        font_small.SetLineSpacingToDefault();

        ASprite._map_char = s_font_mapping;
        font_interface = new ASprite();
        font_interface.Load(Lib_GetData(2, false), 0);

        ASprite._map_char = s_font_mapping;
        font_interface_numbers = new ASprite();
        font_interface_numbers.Load(Lib_GetData(3, false), 0);

        ASprite._map_char = s_font_mapping;

        Lib_Close();

        menuOptionsValues = new int[11];


      
          Snd_init();

          Sfx_init();

        
           
           
        s_midletVersion = GloftNSR3.s_midletInstance.getAppProperty("MIDlet-Version");
    
        
        // A missing or empty MIDlet-Version falls back to "0.0.0".
        if (s_midletVersion == null || s_midletVersion.length() == 0)
            s_midletVersion = "0.0.0";


        IGP.initialize(GloftNSR3.s_midletInstance, GloftNSR3.s_cGameInstance, 240, 320);

      
        // IGP and GLive availability choose the main menu list and END_GAME_STEPS; with neither
        // available, END_GAME_STEPS keeps its current value.
        if (IGP.IsAvailable && IGP.isGLiveAvailable())
       {
                System.out.println("vvvvv");
                END_GAME_STEPS=9;
                k_menuMainOption =  k_menuMainOption_GLIVE;
          
       }

        else
        if (IGP.IsAvailable && !IGP.isGLiveAvailable())
       {
              END_GAME_STEPS=8;
              k_menuMainOption = k_menuMainOption_IGP;
       
       }
  
        else
        if (!IGP.IsAvailable && IGP.isGLiveAvailable())
       {
                 System.out.println("33333333333333333");
                 END_GAME_STEPS=8;
                 k_menuMainOption = k_menuMainOption_NONGLIVE;
       }

        else
        {
            k_menuMainOption =  k_menuMainOption_NONIGP;
        }
       


        // Pages 0 to 3 use the full width; page 4 uses half the width plus 15, which is 135 on a
        // 240-wide screen.
        s_pageWidth[0] = s_pageWidth[1] = s_pageWidth[2] = s_pageWidth[3] = s_screenWidth;
        s_pageWidth[4] = (s_screenWidth >> 1) + 15;

        Game_resetData(); 
        
        Rms_loadSave(false);
        // A negative language after loading means none was saved. The code then starts at 0,
        // applies the locale, and uses 1 when the IGP catalog flag is set. s_bChangeLanguage marks
        // that the language was chosen here.
        if (s_current_language < 0)
        {
            
            s_current_language = 0;
            SetLanguageFromLocale();
            
            if (IGP.IsAvailable && IGP.bOrangeCatalog)
    	    {
            	s_current_language = 1;
    	    }
            
            

            s_bChangeLanguage = true;
        }

        Load_String_Pack(s_current_language);
    }

    private static void initViewPort()
    {
        int interfaceTopH = 0;
        int interfaceBottomH = 0;

        // The shared 5120-int sprite buffer is allocated once and reused.
        if (ASprite.temp == null)
            ASprite.temp = new int[5120];

        // Substates 20 and 3 reserve 30 pixels at the top and bottom, leaving a 260-pixel viewport
        // on a 320 screen.
        if (s_gameSubState == 20 || s_gameSubState == 3)
        {
            interfaceTopH = 30;
            interfaceBottomH = 30;
        }

        s_interfaceTop = interfaceTopH;
        s_interfaceBottom_height = interfaceBottomH;
        s_viewportHeight = s_screenHeight - interfaceTopH - interfaceBottomH;
    }

    private static void Load_String_Pack(int language)
    {
        int i = 0;
        Lib_Open(new StringBuffer().append("/TEXT_").append(language + 1).toString(), true);
        _StrMgr_Offsets = null;
        _StrMgr_Pack = null;
        s_current_language = language;
        byte[] data;
        int packSize;
        // Block 0 is the raw text of every string. Its length also ends the last string.
        _StrMgr_Pack = new byte[ (packSize = (data = Lib_GetData(0, false)).length) ];
        System.arraycopy(data, 0, _StrMgr_Pack, 0, packSize);
        data = Lib_GetData(1, false);
        // Block 1 starts with a little-endian 16-bit count. That count includes the end mark that
        // is written after the loop, so only nbOffsets-1 offsets are read from the data.
        int nbOffsets = data[i++] & 0xFF;
        nbOffsets += (data[i++] & 0xFF) << 8;
        _StrMgr_Offsets = new short[nbOffsets];
        for (int j = 0; j < nbOffsets - 1; j++)
        {
            // Each offset is two bytes, low byte first. The i++ operands run left to right, so the
            // low byte is the first one read.
            _StrMgr_Offsets[j] = (short)((data[i++] & 0xFF) + ((data[i++] & 0xFF) << 8));
        }
        // the last offset marks the end of the string pack
        _StrMgr_Offsets[nbOffsets - 1] = (short) packSize;
    }

    public static String getString(int iStringID)
    {
        // A string's bytes run from offset[id-1] up to offset[id], minus the last byte of that
        // span. Valid ids are 1 to nbOffsets-1, and id 0 indexes -1. Example: offsets 5 and 12
        // give getString(1) the bytes at 5 to 10, six bytes in all. Offsets are read as unsigned
        // 16-bit values, so positions above 65535 wrap.
        return new String(_StrMgr_Pack, (int) (_StrMgr_Offsets[iStringID - 1] & 0xFFFF), (int) ((_StrMgr_Offsets[iStringID] & 0xFFFF) - (_StrMgr_Offsets[iStringID - 1] & 0xFFFF) - 1));
    }

    private static void playStateSound()
    {
        s_stateShouldPlaySound = false;
        // For the first 500 ms of a state, the pending sound is cleared and the counter is kept at
        // 0. After that the counter rises on every call, so it equals 1 only on the first call
        // past 500 ms. The state sound therefore plays once, until s_newStateTime drops below 500
        // again.
        if (s_newStateTime < 500)
        {
            s_lastSoundId = -1;
            s_statePlaySnd = 0;
        }
        else if (++s_statePlaySnd == 1) s_stateShouldPlaySound = true;
        if (s_stateShouldPlaySound)
        {
            if (s_gameState == 7 || s_gameState == 6) if (is_soundPlay) Snd_play(0, 1);
            if (s_gameState == 33) Snd_play(s_raceSoundId, 1);
            // This is checked apart from state 33. When both conditions hold, the race sound is
            // started twice in the same call.
            if ((s_gameSubState == 33 || s_gameSubState == 11 || s_gameSubState == 12 || s_gameSubState == 13 || s_gameSubState == 15 || s_gameSubState == 16)) Snd_play(s_raceSoundId, 1);
            if (s_gameState == 22 && s_gameSubState == 7)
            {
                if (wasRaceCompleted()) Snd_play(6, 1);
                else Snd_play(7, 1);
            }
        }
    }

    private void Game_paint(Graphics g)
    {
        // Game screens are painted only at exactly 240x320. Any other size gets the portrait-mode
        // message below.
        if (getWidth() == 240 && getHeight() == 320)
        {
            gc_timer = (gc_timer + 1) % 25;
            if (gc_timer == 0) Runtime.getRuntime().freeMemory();
            try
            {
                // While flipped, every state except 0 and 100 gets a black screen and nothing else
                // is drawn.
                if (s_bIsFlipped && s_gameState != 0 && s_gameState != 100)
                {
                    g.setColor(0x000000);
                    g.fillRect(0, 0, 500, 500);
                    g.setColor(0xFFFFFF);
                    int fh = Font.getDefaultFont().getHeight();
                    return;
                }
                // On these models the frame is not drawn at all while paused, so the previous
                // screen content stays.
                if (s_phoneManufacturer == 2 && (s_phoneModel == 26 || s_phoneModel == 9) && isPaused)
                {
                    return;
                }
                ++s_renderCounter;
                s_g = g;
                if (PLATFORM.bUseNokiaUI) DirectUtils.getDirectGraphics(s_g);
                // On models 13 and 12, one full refresh is scheduled every 16 painted frames. This
                // happens only when no refresh is already pending, and never during level loading
                // (state 20).
                if ((s_phoneModel == 13 || s_phoneModel == 12) && (s_renderCounter & 0x0F) == 0 && s_nbFramesRefreshAllAtInterrupt <= 0 && s_gameState != 20)
                {
                    s_nbFramesRefreshAllAtInterrupt = 1;
                }
                // While s_lastSoundId is not -1, the sound is started again on every painted
                // frame.
                if (s_lastSoundId != -1)
                {
                    Snd_play(s_lastSoundId, s_lastSoundLoop);
                }
                // Time is added before playStateSound, so the 500 ms check includes this frame.
                s_newStateTime += frameTime;
                playStateSound();
                // Pending full refreshes are not used up while in state 1. They carry over to the
                // first state painted after it.
                if (s_nbFramesRefreshAllAtInterrupt > 0 && s_gameState != 1)
                {
                    --s_nbFramesRefreshAllAtInterrupt;
                    s_game_refreshAll = true;
                    s_game_refreshMenu = true;
                }
                switch (s_gameState)
                {
                    case 1:
                        Paint_Gameloft_logo();
                        break;
                    case 2:
                        Paint_Main_Loading();
                        break;
                    case 3:
                        Paint_Main_Menu_Loading();
                        break;
                    case 4:
                        Paint_Select_Language();
                        break;
                    case 5:
                        Paint_Sound_Question();
                        break;
                    case 6:
                        Paint_Press_Any_Key();
                        break;
                    case 7:
                        Paint_Main_Menu();
                        break;
                    case 8:
                        Paint_Menu_Options();
                        break;
                    case 9:
                        Paint_Menu_Help();
                        break;
                    case 10:
                        Paint_Menu_About();
                        break;
                    case 11:
                        Paint_Confirm();
                        break;
                    case 20:
                        Paint_Level_Loading();
                        break;
                    case 21:
                        Paint_Level_Unloading();
                        break;
                    case 22:
                        Paint_Level_Play();
                        break;
                    case 23:
                        Paint_Level_Paused();
                        break;
                    case 25:
                        Paint_Level_Paused();
                        break;
                    case 28:
                        Paint_Save_And_Quit();
                        break;
                    case 29:
                        IGP.paint(g);
                        break;
                    case 30:
                        Paint_Menu_Select_Language();
                        break;
                    case 31:
                    case 32:
                        Paint_Level_Loading();
                        break;
                    case 33:
                        Paint_SingleRaceMenu();
                        break;
                    case 40:
                        Paint_Level_Play();
                        s_game_refreshAll = true;
                    // Case 40 has no break. The loading screen is painted over the race frame, and
                    // refreshAll is forced on every frame while in this state.
                    case 34:
                        Paint_Level_Loading();
                        break;
                    case 35:
                        Paint_End_Game();
                        break;
                    case 36:
                        Paint_End_Loading();
                        break;
                    case 37:
                        Paint_End_Unloading();
                        break;
                    case 38:
                        Paint_Level_Paused_Options();
                        break;
                    case 45:
                        IGP.paint(g);
                        break;
                    case 100:
                        Paint_Platform_Detection();
                        break;
                    case 666:
                        String str = err.toString();
                        s_g.setColor(0xFFFFFF);
                        s_g.fillRect(0, 0, s_screenWidth, s_screenHeight);
                        s_g.setColor(0x000000);
                        int h = 0;
                        String line = "";
                        for (int i = 0; i < str.length(); i++)
                        {
                            line = new StringBuffer().append(line).append(str.charAt(i)).toString();
                            if (line.length() >= 20)
                            {
                                s_g.drawString(line, 0, h, 0);
                                h += 24;
                                line = "";
                            }
                        }
                        break;
                }
                long currentTime;
                // The frame limiter yields until at least 50 ms have passed since the last painted
                // frame. This caps painting at 20 frames per second. s_fpsTime is taken after the
                // wait, so time spent waiting counts toward the next frame.
                while ((currentTime = System.currentTimeMillis()) - s_fpsTime < 50)
                {
                    Thread.yield();
                }
                s_fpsTime = currentTime;
                if (s_exception != null)
                {
                    s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
                    s_g.setColor(0xFF0000);
                    s_g.drawString(s_exception, 0, 30, 0);
                }
                // s_g is only valid during this paint call. Painters that run outside paint must
                // not reuse it.
                s_g = null;
            }
            catch (Throwable e)
            {
                s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
                s_g.setColor(0);
                s_g.fillRect(0, 0, s_screenWidth, s_screenHeight);
            }
        }
        else
        {
            int scrW = getWidth();
            int scrH = getHeight();
            System.out.println(new StringBuffer().append(scrW).append(",").append(scrH).toString());
            g.setColor(0);
            g.setClip(0, 0, scrW, scrH);
            g.fillRect(0, 0, scrW, scrH);
            g.setColor(0xFFFFFF);
            if (s_current_language == 0)
            {
                String tip1 = "The game is not supported";
                // Anchor 17 is HCENTER|TOP. The lines sit at -26, -13, +13 and +26 from the
                // centre, leaving the middle row empty.
                g.drawString(tip1, scrW >> 1, (scrH >> 1) - 26, 17);
                String tip2 = "in landscape mode.";
                g.drawString(tip2, scrW >> 1, (scrH >> 1) - 13, 17);
                String tip3 = "Please switch your ";
                g.drawString(tip3, scrW >> 1, (scrH >> 1) + 13, 17);
            }
            else if (s_current_language == 2)
            {
                String tip1 = "Dieses spiel ist nicht";
                g.drawString(tip1, scrW >> 1, (scrH >> 1) - 26, 17);
                String tip2 = "im querformat spielbar.";
                g.drawString(tip2, scrW >> 1, (scrH >> 1) - 13, 17);
                String tip3 = "Stelle dein handy bitte ";
                g.drawString(tip3, scrW >> 1, (scrH >> 1) + 13, 17);
            }
            else if (s_current_language == 6)
            {
                String tip1 = "O jogo nao roda no";
                g.drawString(tip1, scrW >> 1, (scrH >> 1) - 26, 17);
                String tip2 = "modo paisagem.";
                g.drawString(tip2, scrW >> 1, (scrH >> 1) - 13, 17);
                String tip3 = "Favor mudar seu telefone";
                g.drawString(tip3, scrW >> 1, (scrH >> 1) + 13, 17);
            }
            else if (s_current_language == 1)
            {
                String tip1 = "Ce jeu n'est pas disponible";
                g.drawString(tip1, scrW >> 1, (scrH >> 1) - 26, 17);
                String tip2 = "en mode paysage.";
                g.drawString(tip2, scrW >> 1, (scrH >> 1) - 13, 17);
                String tip3 = "Veuillez passer ";
                g.drawString(tip3, scrW >> 1, (scrH >> 1) + 13, 17);
            }
            else if (s_current_language == 3)
            {
                String tip1 = "Non e possibile usare";
                g.drawString(tip1, scrW >> 1, (scrH >> 1) - 26, 17);
                String tip2 = "il gioco in mod. landscape.";
                g.drawString(tip2, scrW >> 1, (scrH >> 1) - 13, 17);
                String tip3 = "Riporta il telefono ";
                g.drawString(tip3, scrW >> 1, (scrH >> 1) + 13, 17);
            }
            else if (s_current_language == 4)
            {
                String tip1 = "El juego no es compatible";
                g.drawString(tip1, scrW >> 1, (scrH >> 1) - 26, 17);
                String tip2 = "con el modo panoramico.";
                g.drawString(tip2, scrW >> 1, (scrH >> 1) - 13, 17);
                String tip3 = "Por favor cambia tu ";
                g.drawString(tip3, scrW >> 1, (scrH >> 1) + 13, 17);
            }
            else if (s_current_language == 5)
            {
                String tip1 = "O jogo nao roda no";
                g.drawString(tip1, scrW >> 1, (scrH >> 1) - 26, 17);
                String tip2 = "modo paisagem.";
                g.drawString(tip2, scrW >> 1, (scrH >> 1) - 13, 17);
                String tip3 = "Favor mudar seu telefone ";
                g.drawString(tip3, scrW >> 1, (scrH >> 1) + 13, 17);
            }
            else if (true)
            {
                hideNotify();
                showNotify();
                return;
            }
            if (s_current_language == 0)
            {
                String tip4 = "phone to portrait mode.";
                g.drawString(tip4, scrW >> 1, (scrH >> 1) + 26, 17);
            }
            else if (s_current_language == 2)
            {
                String tip4 = "auf hochformat ein.";
                g.drawString(tip4, scrW >> 1, (scrH >> 1) + 26, 17);
            }
            else if (s_current_language == 6)
            {
                String tip4 = "para o modo retrato.";
                g.drawString(tip4, scrW >> 1, (scrH >> 1) + 26, 17);
            }
            else if (s_current_language == 1)
            {
                String tip4 = "en mode portrait.";
                g.drawString(tip4, scrW >> 1, (scrH >> 1) + 26, 17);
            }
            else if (s_current_language == 3)
            {
                String tip4 = "in mod. portrait.";
                g.drawString(tip4, scrW >> 1, (scrH >> 1) + 26, 17);
            }
            else if (s_current_language == 4)
            {
                String tip4 = "tel\ufffdfono a modo retrato.";
                g.drawString(tip4, scrW >> 1, (scrH >> 1) + 26, 17);
            }
            else if (s_current_language == 5)
            {
                String tip4 = "para o modo retrato.";
                g.drawString(tip4, scrW >> 1, (scrH >> 1) + 26, 17);
            }
            // hideNotify and showNotify are called directly after every paint in this mode.
            hideNotify();
            showNotify();
        }
    }

    private static void Paint_SingleRaceMenu()
    {
        switch (s_singleRaceState)
        {
            case 0:
                paintGarage_Selection();
                break;
            case 1:
                paintGarage_ChooseCar();
                break;
            case 2:
                paintTuning_SelectCategory();
                break;
            case 3:
                paintTuning_SelectKit();
                break;
            case 4:
                paintMinimapFullScreen();
                break;
        }
    }

    private static void Game_update()
    {
        try
        {
            if (s_bIsFlipped && s_gameState != 0 && s_gameState != 100)
            {
                return;
            }
            switch (s_gameState)
            {
                case 0:
                    loadInit();
                    setState(1);
                    s_frameCounter = 0;
                    break;
                case 1:
                    Update_Gameloft_Logo();
                    break;
                case 2:
                    Update_Main_Loading();
                    break;
                case 3:
                    // The flag is set to true before the step runs. A step that clears it is run
                    // again next frame with the same s_loadingStep.
                    s_bGoToNextLoadingStep = true;
                    if (Update_Load_Main_Menu(s_loadingStep))
                    {
                        // When coming back from state 29 the game goes straight to the menu.
                        // Otherwise it goes to the press-any-key screen.
                        if (s_prevGameState == 29)
                        {
                            setStateMenu(7, 0);
                        }
                        else
                        {
                            setState(6);
                        }
                    }
                    if (s_bGoToNextLoadingStep)
                    {
                        ++s_loadingStep;
                    }
                    break;
                case 4:
                    Update_Select_Language();
                    break;
                case 5:
                    Update_Sound_Question();
                    break;
                case 6:
                    Update_Press_Any_Key();
                    break;
                case 7:
                    Update_Main_Menu();
                    break;
                case 8:
                    Update_Menu_Options();
                    break;
                case 9:
                    Update_Menu_Help();
                    break;
                case 10:
                    Update_Menu_About();
                    break;
                case 11:
                    Update_Confirm();
                    break;
                case 20:
                    Update_Level_Loading();
                    break;
                case 21:
                    Update_Level_Unloading();
                    break;
                case 22:
                    Update_Level_Play();
                    break;
                case 23:
                    Update_Level_Paused();
                    break;
                case 25:
                    Update_Level_Resume();
                    break;
                case 28:
                    Update_Save_And_Quit();
                    break;
                case 29:
                    boolean exiting;
                    int igpmenuKey = 0;
                    // The first matching bit wins, so changing the order changes which IGP key is
                    // sent when several keys are pressed together.
                    if ((_keysPressed & 65536) != 0)
                    {
                        igpmenuKey = 26;
                    }
                    else if ((_keysPressed & 49152) != 0)
                    {
                        igpmenuKey = 25;
                    }
                    else if ((_keysPressed & 1024) != 0)
                    {
                        igpmenuKey = 21;
                    }
                    else if ((_keysPressed & 2048) != 0)
                    {
                        igpmenuKey = 32;
                    }
                    else if ((_keysPressed & 4096) != 0)
                    {
                        igpmenuKey = 23;
                    }
                    else if ((_keysPressed & 8192) != 0)
                    {
                        igpmenuKey = 24;
                    }
                    else if ((_keysPressed & 32) != 0)
                    {
                        igpmenuKey = 25;
                    }
                    else if ((_keysPressed & 4) != 0)
                    {
                        igpmenuKey = 21;
                    }
                    else if ((_keysPressed & 16) != 0)
                    {
                        igpmenuKey = 23;
                    }
                    else if ((_keysPressed & 64) != 0)
                    {
                        igpmenuKey = 24;
                    }
                    else if ((_keysPressed & 256) != 0)
                    {
                        igpmenuKey = 32;
                    }
                    if (exiting = IGP.update(igpmenuKey))
                    {
                        setStateMenu(7, 2);
                        is_soundPlay = true;
                    }
                    // A pending platform request ends the state machine (state -1) and skips one
                    // render. This check uses length > 2, and case 45 uses length > 3.
                    if (IGP.URLPlatformRequest != null && IGP.URLPlatformRequest.length() > 2)
                    {
                        setState(-1);
                        s_skipRender = 1;
                        return;
                    }
                    break;
                case 30:
                    Update_Menu_Select_Language();
                    break;
                case 31:
                    Update_Change_Track();
                    break;
                case 32:
                    Update_Load_SingleRaceMenu();
                    break;
                case 33:
                    Update_SingleRaceMenu();
                    break;
                case 34:
                    Update_Unload_SingleRaceMenu();
                    break;
                case 35:
                    Update_End_Game();
                    break;
                case 36:
                    Update_End_Game_Loading();
                    break;
                case 37:
                    Update_End_Game_Unloading();
                    break;
                case 38:
                    Update_Level_Paused_Options();
                    break;
                case 40:
                    // Only the player car and the first enemy car are updated here. After 6000 ms
                    // of accumulated frame time this state moves to level loading (state 20).
                    s_playerCar.UpdateInput();
                    s_playerCar.UpdatePhysics();
                    s_playerCar.UpdateFX();
                    s_enemyCar[0].UpdateInput();
                    s_enemyCar[0].UpdatePhysics();
                    s_stateTime += frameTime;
                    UpdateCameraPlay(s_playerCar);
                    if (s_stateTime > 6000)
                    {
                        setState(20);
                        return;
                    }
                    break;
                case 45:
                    igpmenuKey = 0;
                    if ((_keysPressed & 65536) != 0)
                    {
                        igpmenuKey = 26;
                    }
                    else if ((_keysPressed & 49152) != 0)
                    {
                        igpmenuKey = 25;
                    }
                    else if ((_keysPressed & 1024) != 0)
                    {
                        igpmenuKey = 21;
                    }
                    else if ((_keysPressed & 2048) != 0)
                    {
                        igpmenuKey = 32;
                    }
                    else if ((_keysPressed & 4096) != 0)
                    {
                        igpmenuKey = 23;
                    }
                    else if ((_keysPressed & 8192) != 0)
                    {
                        igpmenuKey = 24;
                    }
                    else if ((_keysPressed & 32) != 0)
                    {
                        igpmenuKey = 25;
                    }
                    else if ((_keysPressed & 4) != 0)
                    {
                        igpmenuKey = 21;
                    }
                    else if ((_keysPressed & 16) != 0)
                    {
                        igpmenuKey = 23;
                    }
                    else if ((_keysPressed & 64) != 0)
                    {
                        igpmenuKey = 24;
                    }
                    else if ((_keysPressed & 256) != 0)
                    {
                        igpmenuKey = 32;
                    }
                    if (exiting = IGP.update(igpmenuKey))
                    {
                        // After the end-game screen (state 35), the main menu is reloaded through
                        // state 3 from step 0 rather than entered directly.
                        if (s_prevGameState == 35)
                        {
                            setState(3);
                            s_loadingStep = 0;
                        }
                        else if (IGP.IsAvailable)
                        {
                            setStateMenu(7, 3);
                        }
                        else
                        {
                            setStateMenu(7, 2);
                        }
                        is_soundPlay = true;
                    }
                    if (IGP.URLPlatformRequest != null && IGP.URLPlatformRequest.length() > 3)
                    {
                        setState(-1);
                        s_skipRender = 1;
                        return;
                    }
                    break;
                case 100:
                    Update_Platform_Detection();
                    break;
            }
        }
        catch (Throwable e)
        {
            showAlert(new StringBuffer().append("update: ").append(e.toString()).toString());
        }
        ++s_frameCounter;
    }

    private static void initAskQuestion(byte questionType, int questionStringId)
    {
        initAskQuestion(questionType, getString(questionStringId));
    }

    private static void initAskQuestion(byte questionType, String question)
    {
        // Questions asked from substates 12 or 16 go to substate 13. All others go to substate 1.
        if (s_gameSubState != 12 && s_gameSubState != 16)
        {
            setSubState(1);
        }
        else
        {
            setSubState(13);
        }
        s_askQuestionType = questionType;
        // The question is wrapped to the screen width minus a 10-pixel margin.
        s_askQuestion = font_normal.Str_fitToFixedWidth(question.getBytes(), s_screenWidth - 10);
        // Example: a wrapped text height of 60 with spacing 2 and font height 10 gives 5 lines.
        // The result is cast to a byte.
        s_questionLineNumbers = (byte) (ASprite._text_h / (font_normal.GetLineSpacing() + font_normal.GetFontHeight()));
    }

    private static void updateAskQuestion()
    {
        // Either key pair flips the selection, and the & 1 keeps it at 0 or 1.
        if ((_keysPressed & 1028) != 0 || (_keysPressed & 2304) != 0)
        {
            s_askQuestionSelection++;
            s_askQuestionSelection &= 1;
        }
        else if ((_keysPressed & 49184) != 0)
        {
            switch (s_askQuestionType)
            {
                // For types 0 and 1, selection 0 cancels. The race is remembered in s_lastRace and
                // the current race is set to -1.
                case 0:
                    if (s_askQuestionSelection == 0)
                    {
                        setSubState(0);
                        s_lastRace = s_currentRace;
                        s_currentRace = -1;
                    }
                    else
                    {
                        s_loadingStep = 0;
                        setSubState(10);
                        s_nextRace = s_currentSelectedRace;
                    }
                    break;
                case 1:
                    if (s_askQuestionSelection == 0)
                    {
                        setSubState(0);
                        s_lastRace = s_currentRace;
                        s_currentRace = -1;
                    }
                    else
                    {
                        setSubState(2);
                        s_loadingStep = 0;
                    }
                    break;
                case 2:
                    if (s_askQuestionSelection == 0)
                    {
                        setSubState(0);
                        s_playerCar.mSkidding = false;
                        // When not reversing, a U-turn is started. When reversing, all input is
                        // cleared, bit 64 is removed from the previous input, and a fixed speed is
                        // set. Both paths then set input 4.
                        if (!s_playerCar.mReverse)
                        {
                            s_playerCar.initUTurn();
                            s_playerCar.SetCarInput(256);
                        }
                        else
                        {
                            s_playerCar.UnsetCarInput(-1);
                            s_playerCar.mPrevUserInput &= ~64;
                            s_playerCar.mReverse = false;
                            s_playerCar.SetSpeed(11350);
                        }
                        s_playerCar.SetCarInput(4);
                    }
                    else
                    {
                        setState(31);
                        // The track switches to the next town from the car's current road. The
                        // next race is cleared and loading starts from step 0.
                        s_currentTrack = getTheNextTown(s_playerCar.mCurrentRoad);
                        s_currentSelectedTrack = s_currentTrack;
                        s_nextRace = -1;
                        s_loadingStep = 0;
                    }
                    break;
                case 3:
                    // A purchase happens only on selection 1 when the cost is at most the cash, so
                    // the cash can reach exactly 0. If the player cannot afford it, the game
                    // returns to substate 12 with no change.
                    if (s_askQuestionSelection == 1 && s_buyCost <= s_TotalCash)
                    {
                        s_TotalCash -= s_buyCost;
                        _carStatus[_car_current] = 2;
                        setPlayerPalette(0);
                    }
                    setSubState(12);
                    break;
                case 4:
                    if (s_askQuestionSelection == 1 && s_buyCost <= s_TotalCash)
                    {
                        s_TotalCash -= s_buyCost;
                        // Kits from the pack whose name id is 216 are stored in the engine table.
                        // All other packs use the suspension table.
                        byte[] tuningKitStatus = (k_tuning_kit_packs_names[_current_kit_pack] == 216) ? _tuningKitEngineStatus : _tuningKitSuspensionStatus;
                        tuningKitStatus[_current_kit] = 2;
                    }
                    setSubState(16);
                    break;
            }
            // The selection is reset so the next question starts on option 0.
            s_askQuestionSelection = 0;
            DisableKeys(0);
        }
    }

    private static int getTheNextTown(int road) {
        for (int i = 0; i < s_nextCity[s_currentTrack].length; i++) {
            if (s_nextCity[s_currentTrack][i][0] == road) {
                return s_nextCity[s_currentTrack][i][1];
            }
        }
        // When no (road, town) pair matches the road, town 0 is returned.
        return 0;
    }

    private static void updateBusted() {
        // The confirm bits are cleared so the same press is not handled again later this frame.
        if ((_keysPressed & 0xc020) != 0) {
            _keysPressed &= ~0xc020;
            // Only in free roam is the player moved back after being busted.
            if (s_currentRace == -1) {
                replacePlayerAfterRace();
            }
            setSubState(s_prevGameSubState);
        }
    }

    static void initBusted() {
        if (isGameBegining()) {
            return;
        }
        if (s_currentRace == -1) {
            // The penalty is capped at 5000 and taken from total cash in free roam, or from race
            // cash during a race. A total of 3200 costs 3200; a total of 12000 costs 5000.
            s_bustedCashPenalty = (s_TotalCash > 5000) ? 5000 : s_TotalCash;
        } else {
            s_bustedCashPenalty = (s_raceCash > 5000) ? 5000 : s_raceCash;
        }
        updateCash(s_bustedCashPenalty, false);
        setSubState(21);
    }

    static void updateCash(int value, boolean addMoney) {
        // Substate 7 is the post-race result screen, so cash paid there goes straight to the
        // total. This is how line 423 moves the race winnings into s_TotalCash.
        if (s_currentRace != -1 && s_gameSubState != 7) {
            updateRaceCash(value, addMoney);
        } else {
            updateTotalCash(value, addMoney);
        }
    }

    /**
     * Every deduction is also added to s_raceFelonyPenalty in full, even when the clamp below
     * keeps less. With race cash 300 and a penalty of 500, race cash ends at 0 and the penalty
     * total still grows by 500.
     */
    private static void updateRaceCash(int value, boolean addMoney) {
        if (!addMoney) {
            s_raceFelonyPenalty += value;
        }
        s_raceCash = addMoney ? (s_raceCash + value) : (s_raceCash - value);

        if (s_raceCash < 0) {
            s_raceCash = 0;
        }
    }

    private static void updateTotalCash(int value, boolean addMoney) {
        if (addMoney) {
            // s_maxTotalCash only grows with earnings. Penalties lower s_TotalCash but never this
            // value.
            s_maxTotalCash+=value;
            s_TotalCash += value;
        } else {
            s_TotalCash -= value;
        }
        if (s_TotalCash < 0) {
            s_TotalCash = 0;
        }
    }

    

    private static void Init_SingleRace() {
      
        s_bIsInstantPlay = true;
        s_loadingStep = 0;
    }

    private static void Init_CityIsMine() {
        // A stored city or car is used once and then reset to -1.
        if (s_cityIsMineLastCity != -1) {
            s_currentTrack = s_cityIsMineLastCity;
            s_cityIsMineLastCity = -1;
        }
        if (s_cityIsMineLastCar != -1) {
            s_selectedMenuCar = s_cityIsMineLastCar;
            s_cityIsMineLastCar = -1;
        }
        // -1 marks free roam with no active race.
        s_currentRace = -1;
        s_currentSelectedTrack = s_currentTrack;

        // Column 4 of the city event data gives the day/night mode.
        s_gameDayNight = s_menuCityEventData[s_currentTrack][4];
    }

    private static void levelReset() {
        
        DisableKeys(0);
        if (s_currentRace == -1) {
            // Free roam always starts on road 18, segment 1.
            cRoad.setSegment(-1,
                    18,
                    1);
        } else {

            cRoad.setSegment(-1, cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace]);
            int x = cRoad.getCenterX(cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace]);
            int y = cRoad.getCenterY(cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace]);
            cRoad.isPointOnRoad(x, y, true);
        }

        
        for (int i = 0; i < cRoad.s_numberOfRoads; i++) {
            cRoad.s_availableRoads[i] = true;
        }
        s_playerCar.Reset();
        for (int tire = 0; tire < 4; tire++) {
            s_playerCar.initTireSamples(tire);
        }
        // The loops assume at least 5 enemy cars, 10 tourist cars and 23 race stat entries.
        for (int i = 0; i < 5; i++) {
            s_enemyCar[i].Reset();
            s_enemyCar[i].mEnabled = false;
        }
        for (int i = 0; i < 10; i++) {
            s_touristCar[i].Reset();
        }


        setState(22);
        setSubState(0);

        s_stateTime = 0;
        s_frameCounter = 0;
        s_camPitch = 0;
        bGamePaused = false;

        s_raceCash = 0;
        for (int i = 0; i < 23; i++) {
            s_raceStat[i] = 0;
        }
        s_secondsTimer = 0;
        s_beatThemAllPoints = 0;
        s_challengePoints = 0;
        s_felonyLevel = 0;
        s_copTimer = 0;

        // The random generator is reseeded from the clock on every reset.
        cMath.srand((int) System.currentTimeMillis());
        initCameraFov(60);
        s_fovChangeFrame = 0;
        s_touristCarsTimer = cCar.nextTouristTimer();
        blockOutOfTownRoads(false);
    }

    private static boolean updateAskRaceQuestion() {
        boolean askAboutRace = false;
        int lastRace = -1;
        for (int i = 0; i < cRoad.s_numberOfRaces; i++) {
            // Type 5 races whose mission time is -2 and all type 7 races are never offered.
            if (s_infoRaceType[s_currentTrack][i] == 5
                    && s_missionsTime[s_currentTrack][i] == -2) {
                continue;
            }
            if (s_infoRaceType[s_currentTrack][i] == 7) {
                continue;
            }
            // Races start near the player only on the same road and within 4 segments. The
            // distance below is Manhattan: dx -30 and dy 40 give 70, which is compared to the
            // marker radius.
            int dif = ((cRoad.s_raceStartSegment[i] - s_playerCar.mSegment) < 0) ? -(cRoad.s_raceStartSegment[i] - s_playerCar.mSegment) : (cRoad.s_raceStartSegment[i] - s_playerCar.mSegment);
            if (s_playerCar.mCurrentRoad == cRoad.s_raceStartRoad[i] && dif <= 4) {
                int x = cRoad.getCenterX(cRoad.s_raceStartRoad[i], cRoad.s_raceStartSegment[i]);
                int y = cRoad.getCenterY(cRoad.s_raceStartRoad[i], cRoad.s_raceStartSegment[i]);
                int dist = (x - s_playerCar.mX < 0 ? -(x - s_playerCar.mX) : x - s_playerCar.mX);
                dist += (y - s_playerCar.mY < 0 ? -(y - s_playerCar.mY) : (y - s_playerCar.mY));
                int radius = cRoad.s_raceMarker.getPropRadius();
                // A race stays unoffered after it was last asked about until the player drives
                // beyond its marker radius.
                if (s_lastRace != i) {
                    if (dist <= radius) {
                        askAboutRace = true;
                        lastRace = i;
                    }
                } else {
                    if (dist > radius) {
                        s_lastRace = -1;
                    }
                }
            }
        }
        // A race that is already current is not offered again. Otherwise s_currentRace takes the
        // last race found in range, or -1 when none is near.
        if (lastRace == s_currentRace && lastRace != -1) {
            askAboutRace = false;
        } else {
            s_currentRace = lastRace;
        }
        return askAboutRace;
    }

    private static boolean shouldAskChangeTrack() {
        // Passing an intersection arms the question. The next road with an open end at either side
        // fires it once and disarms it, so it is asked once per arrival.
        if (s_playerCar.mCurrentIntersection != -1) {
            s_askChangedTrack = true;
        } else if (cRoad.s_roadIntersection[s_playerCar.mCurrentRoad][0] == -1
                || cRoad.s_roadIntersection[s_playerCar.mCurrentRoad][1] == -1) {
            if (s_askChangedTrack) {
                s_askChangedTrack = false;
                return true;
            }
        }
        return false;
    }

    private static void updateLeverLength() {
        // The timer runs even when no car is followed.
        s_camTimer += frameTime;

        if (s_followedCar == null) {
            return;
        }
        if (s_camTimer < 3000) {
            // For the first 3000 ms the lever eases toward 5/4 of the base length, then back to
            // it. A base of 400 gives a target of 500; the product is taken before the shift.
            s_myCamLever = cMath.interpolateInt(s_myCamLever, 5 * cCar.s_cameraLeverLength >> 2, 10);
        } else {
            s_myCamLever = cMath.interpolateInt(s_myCamLever, cCar.s_cameraLeverLength, 10);
        }
    }

    private static void Update_Level_Play() {
        cRoad.s_rotationAngle = cMath.addAngle(cRoad.s_rotationAngle, 128);
        updateLeverLength();
        //Update the animated texture
        s_animatedTextureDelay++;
        // The animated texture advances on every fourth frame.
        if (s_animatedTextureDelay % 4 == 0) {
            cRoad.s_animTexObject.updateTexCoords();
        }
        // only the movie substates go on to the dialog page check below
        boolean checkDialog = false;
        switch (s_gameSubState) {
            case 0:
                s_stateTime += frameTime;
                updateUserInput();

                s_playerCar.UpdatePosition();
                s_playerCar.UpdateInput();
                s_playerCar.UpdatePhysics();
                s_playerCar.UpdateFX();

                s_copCar.UpdateInput();
                s_copCar.UpdatePhysics();
                s_copCar.UpdateFX();

                for (int i = 0; i < 10; i++) {
                    s_touristCar[i].UpdateInput();
                    s_touristCar[i].UpdatePhysics();
                    s_touristCar[i].UpdateFX();
                }
                updateCarsGeneration();

                // The seconds timer steps at most once per 1000 ms, and only while uncrashed in
                // gear 3 or higher.
                if (!s_playerCar.mCrashed && s_playerCar.mGear >= 3 && ((s_updateTimer - s_secondsTimer > 1000))) {
                    s_secondsTimer = s_updateTimer;
                }

                boolean isRace = updateAskRaceQuestion();
                //check for start a subrace
                if (isRace) {
                    byte qType;
                    int msgId;
                    if (s_infoRaceType[s_currentTrack][s_currentRace] == 6) {
                        qType = 0;
                        msgId = 193;
                    } else {
                        qType = 1;
                        msgId = 194;
                    }
                    initAskQuestion(qType, msgId);
                }

                //check for change track
                if (shouldAskChangeTrack()) {
                    initAskQuestion((byte) 2, getString(195)
                            + getString(s_infoTrackNames[getTheNextTown(s_playerCar.mCurrentRoad)]) + "?");
                }
                UpdateStoryMessage();
                break;
            case 1:
            case 13:
                updateAskQuestion();
                break;
            case 2:
                s_loadingStep++;
                updateRaceLoading(s_loadingStep, false);
                break;
            case 3:
                if ((_keysPressed & 0xc020) != 0) {
                    endPlayMovie();
                    DisableKeys(0);
                } else {
                    updatePlayMovie();
                }
                checkDialog = true;
                break;
            case 4:
                checkDialog = true;
                break;
            case 5:
                UpdatePlacesForAllCars();
                if (mCanGOO) {
                    s_playerCar.mStopped = false;
                    Snd_play(s_raceSoundId, 1);
                    setSubState(6);
                    if (PLATFORM.s_ingameSoundLoop == 1) {
                        Snd_stop();
                    }
                    s_camZDelta = 0;
                    s_camPitch = 0;
                    s_stateTime = 0;
                    countDownMinigameResult();
                }
                updateCountDown();
                updateCountDownMinigame();
                break;
            case 6:
                s_stateTime += frameTime;
                s_raceTime += frameTime;

                updateUserInput();
                for (int i = 0; i < 10; i++) {
                    s_touristCar[i].UpdateInput();
                    s_touristCar[i].UpdatePhysics();
                }
                updateCarsGeneration();

                for (int i = 0; i < s_numberOfEnemies; i++) {
                    s_enemyCar[i].UpdateInput();
                    s_enemyCar[i].UpdatePhysics();
                }

                s_copCar.UpdateInput();
                s_copCar.UpdatePhysics();
                s_copCar.UpdateFX();

                s_playerCar.UpdatePosition();
                s_playerCar.UpdateInput();
                s_playerCar.UpdatePhysics();
                s_playerCar.UpdateFX();
                UpdatePlacesForAllCars();

                // This key ends the race at once as a win. It sets first place and full points,
                // and adds the rank value plus 15000 to race cash. The return skips the camera and
                // field-of-view update for this frame.
                if ((_keysPressed & 0x40000) != 0) {
                    s_playerCar.mPlace = 0;
                    s_beatThemAllPoints = cRoad.s_racePoints[s_currentRace];

                    wasRaceCompleted();
                    updateCash(s_raceRankValue + 15000, true);
                    setSubState(7);
                    return;
                }
                break;
            case 7:
                // s_stateTime is 0 only on the first frame of the results screen, which resets the
                // menu cursor once.
                if (s_stateTime == 0) {
                    s_menuPos = 0;
                }
                s_stateTime += frameTime;
                s_playerCar.UnsetCarInput(-1);
                s_playerCar.SetCarInput(8);
                s_playerCar.UpdateInput();
                s_playerCar.UpdatePhysics();
                s_playerCar.UpdateFX();

                if (wasRaceCompleted()) {
                    // The 2000 ms wait keeps a key still held from the race from skipping the
                    // results.
                    if ((_keysPressed & 0xc020) != 0 && s_stateTime > 2000) {
                        s_unlockType = -1;
                        updateCash(s_raceCash, true);
                        if (itemUnlocked() || carsUnlocked()) {
                            if (s_bIsInstantPlay) {
                                setSubState(17);
                            } else {
                                initEndStoryMessage(s_currentTrack, s_currentRace, 17);
                            }
                        } else {
                            initEndStoryMessage(s_currentTrack, s_currentRace, 19);
                            s_loadingStep = 0;
                            DisableKeys(0);
                        }
                    }
                    break;
                }
                if ((_keysPressed & 0x404) != 0 || (_keysPressed & 0x900) != 0) {
                    // Left/right or up/down keys toggle between the two menu items: 0 retries, 1
                    // leaves.
                    s_menuPos = (s_menuPos + 1) % 2;
                }
                if ((_keysPressed & 0xc020) != 0) {
                    if (s_menuPos == 0) {
                        // levelReset sets substate 0, so the loading substate must be set after
                        // it.
                        levelReset();
                        setSubState(2);
                        s_loadingStep = 0;
                    } else {
                        setSubState(8);
                        s_loadingStep = 0;
                        s_showAfterRaceMessage = false;
                        DisableKeys(0);
                    }
                }
                break;
            case 8:
                s_loadingStep++;
                updateRaceUnloading(s_loadingStep, false);
                break;
            case 9:
                updateMinimapFullScreen();
                break;
            case 10:
                // The step is incremented after the call, so the garage loader first sees the
                // value set before entering, while the other loaders start at one more.
                updateLoadGarage(s_loadingStep, false);
                s_loadingStep++;
                break;
            case 11:
                updateGarage_Selection();
                break;
            case 12:
                updateGarage_ChooseCar();
                break;
            case 14:
                s_loadingStep++;
                updateUnloadGarage(s_loadingStep, false);
                break;
            case 15:
                updateTuning_SelectCategory();
                break;
            case 16:
                updateTuning_SelectKit();
                break;
            case 17:
                updateUnlockItemsMessage();
                break;
            case 18:
                if ((_keysPressed & 0xc020) != 0) {
                    setSubState(8);
                    s_unlockedCity = -1;
                    s_unlockedChallenge = -1;
                    DisableKeys(0);
                    if (s_currentTrack == 0) {
                        // With this text array, txt.length - 2 passes 3.
                        int[] txt = {-1, 0, 111, 112, 113};
                        initDialog(s_screenHeight >> 2, s_screenHeight >> 1, txt, 8, txt.length - 2);
                    }
                }
                break;
            case 19:
                updateUnlockNewTown();
                break;
            case 20:
                updateCutScene();
                break;
            case 21:
                updateBusted();
                break;
        }
        // Dialog pages advance only in the movie substates, and only after the dialog has been
        // shown for 1000 ms.
        if (checkDialog && (s_dialogStateTime >= 1000) && (_keysPressed & 0xc020) != 0) {
            dialogNextPage();
            DisableKeys(0);
        }
        if (mIsCountdownAlive && mCanGOO) {
            postUpdateCountDown();
        }
        
        UpdateCameraPlay(s_followedCar);
        // The field-of-view change grows by 4 per frame during the nitro shake and shrinks by 1
        // otherwise, clamped to [0, FOV_CHANGE_FRAMES]. With a limit of 20 it peaks in 5 frames
        // and takes 20 to recover.
        s_fovChangeFrame = (s_playerCar.mNOSCamShakeFrames > 0) ? s_fovChangeFrame + 4 : s_fovChangeFrame - 1;

        if (s_fovChangeFrame < 0) {
            s_fovChangeFrame = 0;
        }
        if (s_fovChangeFrame > FOV_CHANGE_FRAMES) {
            s_fovChangeFrame = FOV_CHANGE_FRAMES;
        }

        // This key opens the in-game menu only while driving, counting down or racing. In every
        // substate it returns before the minimap check.
        if ((_keysPressed & 0x8000) != 0) {
            if (s_gameSubState == 0
                    || s_gameSubState == 5
                    || s_gameSubState == 6) {
                Snd_stop();
                setStateMenu(23, 0);

                DisableKeys(1);
                // Key 6 is also masked off so the same held key cannot retrigger the menu.
                _keysOff |= getKeyMask(6);
            }
            return;
        }

        if (s_gameSubState == 0
                || s_gameSubState == 6
                || s_gameSubState == 5) {
            if ((_keysPressed & 0x10000) != 0 && (_keysPressed & 0x8000) == 0) {
                System.out.println("bbbbbbbbbbbbbbbbbbbbbbbbbbbb");
                Snd_stop();
                setSubState(9);

                // The current track and race become the selection shown on the minimap.
                s_currentSelectedTrack = s_currentTrack;
                s_currentSelectedRace = (byte) s_currentRace;

                updateSelectedRace(s_gameState == 33, 0, true);
                s_game_refreshAll = true;
                System.out.println("SUBSTATE_SHOW_MINIMAP");
                return;
            }
        }
    }

	//
	// ==================================================================================
	// METHODS
	// ==================================================================================

	private static final void Paint_Level_Play() {
		switch(cGame.s_gameSubState) {
		case 9:
			paintMinimapFullScreen();
			break;
		case 13:
			// buy confirmation over the car or kit selection
			if(cGame.s_prevGameSubState == 12) {
				paintGarage_ChooseCar();
				if(cGame.s_buyCost > cGame.s_TotalCash) {
					cGame.paintUnsuficientMoney();
				} else {
					cGame.paintAskQuestion();
				}
			} else {
				paintTuning_SelectKit();
				if(cGame.s_buyCost > cGame.s_TotalCash) {
					cGame.paintUnsuficientMoney();
				} else {
					cGame.paintAskQuestion();
				}
			}
			break;
		case 11:
			paintGarage_Selection();
			break;
		case 12:
			paintGarage_ChooseCar();
			break;
		case 15:
			paintTuning_SelectCategory();
			break;
		case 16:
			paintTuning_SelectKit();
			break;
		case 2:
		case 8:
		case 10:
		case 14:
			// Substate 14 loads with screen type 5 and all others with 6.
			Menu_DrawLevelLoadingScreen$2563266(cGame.s_gameSubState == 14 ? 5 : 6);
			break;
		default:
			// The shake direction flips on every frame drawn in the play states.
			s_camShakeDir *= -1;
			// Speed is capped at 200, so the field of view stays between 60 and 110. For example,
			// speed 120 gives 90.
			int speed = s_playerCar.mDisplaySpeed < 200 ? s_playerCar.mDisplaySpeed : 200;
			cGame.initCameraFov(60 + (speed >> 2));
			cGame.setCamera(cGame.s_camYaw, cMath.addAngle(cMath.normAngle(cGame.s_camPitch), cMath.normAngle(cGame.s_camShakePitch)), 0, cGame.s_camX, cGame.s_camY,
					cGame.s_camZ + cGame.s_camShakeZDelta);

			cGame.computeAltitudeZero(cGame.s_camPitch);

			// A 2D sky is drawn before begin3D, and a 3D sky only after it.
			if(!PLATFORM.bUse3DSky) {
				cRoad.renderSky(s_g, s_g3d, s_camYaw, s_camZ, false);
			}

			// compute sections and objects for current area, check clipping with sphere
			cRoad.setSegment(cGame.s_followedCar.mCurrentIntersection, cGame.s_followedCar.mCurrentRoad, cGame.s_followedCar.mSegment);
			if(cGame.s_gameSubState == 3) {
				// The intro state overrides the followed car's segment. This must come before the
				// section, object and intersection lists are rebuilt.
				cRoad.setSegment(-1, cGame.s_playerCar.mCurrentRoad, cGame.s_introSegment);
			}
			cRoad.updateSectionsList();
			cRoad.updateObjectsList();
			cRoad.updateIntersectionsList();

			cGame.begin3D(cRoad.s_skyColor);

			if(PLATFORM.bUse3DSky) {
				cRoad.renderSky(s_g, s_g3d, s_camYaw, s_camZ, true);
			}
			// draw road sections and street objects here
			cRoad.render(cGame.s_g3d);
			cGame.s_playerCar.renderSkidMarks(cGame.s_g3d);

			// draw touristas
			for(int count = 0; count < 10; count++) {
				// The first argument is the view radius squared: 8000*8000 = 64,000,000 with
				// double view distance, otherwise 5008*5008 = 25,080,064, which still fits in an
				// int.
				if(cRoad.inCamBoundingSphere(((PLATFORM.bDoubleViewDistance ? 0x1d4c : 0x119c) + 500) * ((PLATFORM.bDoubleViewDistance ? 0x1d4c : 0x119c) + 500),
						cGame.s_touristCar[count].mX, cGame.s_touristCar[count].mY)) {
					cGame.s_touristCar[count].render(cGame.s_g3d);
				}
			}

			// draw enemies
			for(int count = 0; count < cGame.s_numberOfEnemies; count++) {
				if(cRoad.inCamBoundingSphere(((PLATFORM.bDoubleViewDistance ? 0x1d4c : 0x119c) + 500) * ((PLATFORM.bDoubleViewDistance ? 0x1d4c : 0x119c) + 500),
						cGame.s_enemyCar[count].mX, cGame.s_enemyCar[count].mY)) {
					cGame.s_enemyCar[count].render(cGame.s_g3d);
				}
			}

			if(cRoad.inCamBoundingSphere(
					((PLATFORM.bDoubleViewDistance ? 0x1d4c : 0x119c) + 500) * ((PLATFORM.bDoubleViewDistance ? 0x1d4c : 0x119c) + 500), cGame.s_copCar.mX,
					cGame.s_copCar.mY)) {
				cGame.s_copCar.render(cGame.s_g3d);
			}

			// draw player
			cGame.s_playerCar.render(cGame.s_g3d);

			// draw cop sirens without a distance test
			cGame.s_copCar.renderSiren(cGame.s_g3d);

			// The 3D countdown must be drawn between begin3D and end3D, and the 2D one after
			// end3D.
			if(PLATFORM.bUseCountDown && !PLATFORM.bUse2DCountDown) {
				if((cGame.s_gameSubState == 5) || ((cGame.mIsCountdownAlive && (cGame.s_gameSubState == 6)))) {
					cGame.renderCountDown(cGame.s_g3d);
				}
			}

			cGame.end3D();

			if(PLATFORM.bUseCountDown) {
				if(PLATFORM.bUse2DCountDown) {
					if((cGame.s_gameSubState == 5) || ((cGame.mIsCountdownAlive && (cGame.s_gameSubState == 6)))) {
						cGame.render2DCountDown();
					}
				}
			}

			// SMOKE
			if(PLATFORM.bUseSmoke) {
				for(int count = 0; count < 2; count++) {
					cGame.s_playerCar.mSmoke[count].render(null);
				}
			}

			if(cGame.s_gameSubState == 6) {
				if(cGame.s_currentRace != (byte) (-1)) {
					// Position markers are shown only 500 time units into the race and only for a
					// valid race index.
					if(cGame.s_stateTime > 500) {
						for(int count = 0; count < cGame.s_numberOfEnemies; count++) {
							if(!cRoad.inCamBoundingSphere(((PLATFORM.bDoubleViewDistance ? 0x1d4c : 0x119c) + 500) * ((PLATFORM.bDoubleViewDistance ? 0x1d4c : 0x119c) + 500),
									cGame.s_enemyCar[count].mX, cGame.s_enemyCar[count].mY)) {
								continue;
							}
							// This sets cMath.s_viewportX and s_viewportY, which the marker
							// drawing below reads, so it must run right before that drawing. The
							// point projected is 400 units above the car.
							cMath.getScrCoorFrom3D(cGame.s_camNearView, cGame.s_camW, cGame.s_camH, cGame.s_camViewportW, cGame.s_camViewportH, cGame.s_camViewX,
									cGame.s_camViewY, cGame.s_camViewZ, cGame.s_camUpX, cGame.s_camUpY, cGame.s_camUpZ, cGame.s_camRightX, cGame.s_camRightY,
									cGame.s_camRightZ, cGame.s_camX, cGame.s_camY, cGame.s_camZ, cGame.s_enemyCar[count].mX, cGame.s_enemyCar[count].mY,
									cGame.s_enemyCar[count].mZ + 400);

							if((cGame.s_infoRaceType[cGame.s_currentTrack][cGame.s_currentRace] == 3) || (cGame.s_challengeType == 1)
									|| (cGame.s_challengeType == 4)) {
								drawCarLife(cGame.s_enemyCar[count], cMath.s_viewportX + (cGame.s_screenWidth >> 1), cGame.s_interfaceTop + (cGame.s_viewportHeight >> 1)
										- cMath.s_viewportY);
							} else {
								// Only the first three places have an icon, frames 31 to 33.
								if(cGame.s_enemyCar[count].mPlace < 3) {
									cGame.s_hudInterface.PaintFrame(cGame.s_g, 31 + cGame.s_enemyCar[count].mPlace, cMath.s_viewportX + (cGame.s_screenWidth >> 1),
											cGame.s_interfaceTop + (cGame.s_viewportHeight >> 1) - cMath.s_viewportY, 0);
								}
							}
						}
					}
				}
			}

			// No cop life bar is drawn in substates 3 and 20.
			if(cGame.s_copCar.mEnabled && cGame.s_gameSubState != 3 && cGame.s_gameSubState != 20) {
				if(cRoad.inCamBoundingSphere(
						((PLATFORM.bDoubleViewDistance ? 0x1d4c : 0x119c) + 500) * ((PLATFORM.bDoubleViewDistance ? 0x1d4c : 0x119c) + 500), cGame.s_copCar.mX,
						cGame.s_copCar.mY)) {

					cMath.getScrCoorFrom3D(cGame.s_camNearView, cGame.s_camW, cGame.s_camH, cGame.s_camViewportW, cGame.s_camViewportH, cGame.s_camViewX, cGame.s_camViewY,
							cGame.s_camViewZ, cGame.s_camUpX, cGame.s_camUpY, cGame.s_camUpZ, cGame.s_camRightX, cGame.s_camRightY, cGame.s_camRightZ, cGame.s_camX,
							cGame.s_camY, cGame.s_camZ, cGame.s_copCar.mX, cGame.s_copCar.mY, cGame.s_copCar.mZ + 250);
					drawCarLife(cGame.s_copCar, cMath.s_viewportX + (cGame.s_screenWidth >> 1), cGame.s_interfaceTop + (cGame.s_viewportHeight >> 1) - cMath.s_viewportY);
				}
			}

			if(cGame.s_gameSubState == 7) {
				cGame.paintRaceOver();
			}

			if(cGame.s_gameSubState == 17) {
				if(cGame.s_unlockType == 0) {
					cGame.paintUnlockKits();
				} else if(cGame.s_unlockType == 1) {
					cGame.paintUnlockCar();
				}
			}

			if(cGame.s_gameSubState == 18) {
				cGame.paintUnlockLevel();
			}

			// While paused, no question, busted screen or interface is drawn.
			if(!cGame.bGamePaused) {
				if(cGame.s_gameSubState == 1) {
					cGame.paintAskQuestion();
				} else if(cGame.s_gameSubState == 21) {
					cGame.paintBusted();
				} else {
					cGame.paintInterface();
				}
			}
		}

		// This runs on every paint, whatever the substate.
		cGame._keysOff |= cGame.getKeyMask(6);
	}

	// small life bar centered on the given screen position
	private static final void drawCarLife(cCar in_car, int in_x, int in_y) {
		// Bar width is life scaled to 20 pixels, so life 100 fills it and 50 gives 10.
		int size = in_car.mLifePoints * 20 / 100;
		// Index into LIFE_BAR_COLORS is life*100/3400, floored at 0. For example, life 100 gives
		// index 2, 50 gives 1 and 33 gives 0.
		int aux = 0 > (in_car.mLifePoints * 100) / 3400 ? 0 : (in_car.mLifePoints * 100) / 3400;

		int xPos = in_x - 10;
		int yPos = in_y - 3;
		cGame.s_g.setColor(0x000000);
		cGame.s_g.fillRect(xPos, yPos, 20, 6);
		cGame.s_g.setColor(cGame.LIFE_BAR_COLORS[aux]);
		cGame.s_g.fillRect(xPos, yPos, size, 6);
		cGame.s_g.setColor(0xFFFFFF);
		cGame.s_g.drawRect(xPos, yPos, 20, 6);
	}

	private static final void drawTransparentRect(int x, int y, int w, int h) {
		cGame.drawTransparentRect(x, y, w, h, 0x403C47, 0xFFFFFF);
	}

	private static final void drawTransparentRect(int x, int y, int w, int h, int in_color, int in_borderColor) {
		// The strip image is rebuilt only when it is missing or the fill color changes. The alpha
		// is always forced to 0xC4, whatever the caller passes.
		if((cGame.s_transparentImg == null) || (cGame.prevTransparentColor != in_color)) {
			cGame.s_transparentImg = null;
			cGame.prevTransparentColor = in_color;

			final int pixelSize = cGame.s_screenWidth * 10;
			int[] pixelMap = new int[pixelSize];
			in_color &= 0xFFFFFF;
			in_color |= 0xC4000000;

			for(int i = 0; i < pixelSize; i++) {
				pixelMap[i] = in_color;
			}

			cGame.s_transparentImg = Image.createRGBImage(pixelMap, cGame.s_screenWidth, 10, true);
		}

		cGame.s_g.setClip(x, y, w, h);

		// One extra 10-row strip covers the remainder, and the clip trims it. For example, h=45
		// draws 5 strips (50 rows) shown as 45.
		final int draws = (h / 10) + 1;
		for(int i = 0; i < draws; i++) {
			cGame.s_g.drawImage(cGame.s_transparentImg, 0, y + (i * 10), Graphics.TOP | Graphics.LEFT);
		}

		cGame.s_g.setColor(in_borderColor);
		// These border lines span the whole screen width but are still clipped to the rectangle.
		// The clip is reset to full screen only afterwards.
		cGame.s_g.drawLine(0, y, cGame.s_screenWidth, y);
		cGame.s_g.drawLine(0, y + h - 1, cGame.s_screenWidth, y + h - 1);
		cGame.s_g.setClip(0, 0, cGame.s_screenWidth, cGame.s_screenHeight);
	}

	private static final void paintAskQuestion() {
		cGame.font_normal.SetCurrentPalette(0);
		cGame.s_menuOptionsHeight = cGame.s_menuSelectionH = font_normal.GetFontHeight();
		cGame.s_menuOptionsHeight += (cGame.s_menuOptionsHeight >> 1);
		final int height = (cGame.s_questionLineNumbers + 2) * (font_normal.GetFontHeight() + font_normal.GetLineSpacing()) + (font_normal.GetFontHeight() << 1);
		int y = (cGame.s_screenHeight >> 1) - (height >> 1);
		cGame.drawTransparentRect(0, y, cGame.s_screenWidth, height);
		cGame.s_g.setClip(0, 0, cGame.s_screenWidth, cGame.s_screenHeight);
		y += font_normal.GetFontHeight() >> 1;
		cGame.font_normal.DrawString(cGame.s_g, cGame.s_askQuestion, cGame.s_screenWidth >> 1, y, 1);
		y += cGame.s_questionLineNumbers * (font_normal.GetFontHeight() + font_normal.GetLineSpacing()) + font_normal.GetFontHeight();
		(cGame.s_askQuestionSelection == 0 ? cGame.font_normal : font_normal).SetCurrentPalette(cGame.s_askQuestionSelection == 0 ? 2 : 0);
		// Draw first option
		cGame.font_normal.DrawString(cGame.s_g, 0, cGame.s_screenWidth >> 1, y, 3);
		// Draw second option
		y += font_normal.GetFontHeight() << 1;
		(cGame.s_askQuestionSelection == 1 ? cGame.font_normal : font_normal).SetCurrentPalette(cGame.s_askQuestionSelection == 1 ? 2 : 0);
		cGame.font_normal.DrawString(cGame.s_g, 1, cGame.s_screenWidth >> 1, y, 3);
		// This moves y back to the selected option. Selection 0 subtracts 2*fontH and selection 1
		// subtracts nothing.
		y -= (1 - cGame.s_askQuestionSelection) * (font_normal.GetFontHeight() << 1);
		// The two lines frame the selected option at half of 1.5 font heights. For example, fontH
		// 12 gives lines at y-8 and y+10.
		cGame.drawGradientLine(cGame.s_g, 0, cGame.s_screenWidth, y - (cGame.s_menuOptionsHeight >> 1) + 1, 0xFF0000, 0xFFFFFF);
		cGame.drawGradientLine(cGame.s_g, 0, cGame.s_screenWidth, y + (cGame.s_menuOptionsHeight >> 1) + 1, 0xFF0000, 0xFFFFFF);

		// Draw soft keys
		s_LSK = 270;
		cGame.s_RSK = -1;

		cGame.DrawSoftKeys();
	}

	private static final void paintUnsuficientMoney() {
		// This relies on s_menuSelectionH having been set by an earlier paintAskQuestion call.
		cGame.drawTransparentRect(0, (cGame.s_screenHeight >> 1) - 2 * cGame.s_menuSelectionH, cGame.s_screenWidth, 4 * cGame.s_menuSelectionH);
		cGame.s_g.setClip(0, 0, cGame.s_screenWidth, cGame.s_screenHeight);
		font_normal.SetCurrentPalette(0);
		font_normal.DrawString(cGame.s_g, 188, cGame.s_screenWidth >> 1, cGame.s_screenHeight >> 1, 3);

		// Draw soft keys
		s_LSK = 264;
		cGame.s_RSK = -1;

		cGame.DrawSoftKeys();
	}

	static boolean wasRaceCompleted() {
		boolean finished = false;

		// A negative track or race never counts as completed, and the rank value is left
		// untouched.
		if((s_currentTrack < 0) || (s_currentRace < 0)) {
			return (false);
		}

		// Race types not listed here are never completed.
		switch(s_infoRaceType[s_currentTrack][s_currentRace]) {
		case 0:
		case 2:
		case 4:
			// finished if its in 1st, 2nd or 3rd place
			if(s_playerCar.mPlace < 3) {
				finished = true;
				// The reward drops by one step per place. For example, reward 1000, step 200 and
				// place 2 give 600.
				s_raceRankValue = s_infoRaceReward[s_currentTrack][s_currentRace] - s_playerCar.mPlace * s_infoRaceRewardStep[s_currentTrack][s_currentRace];
			}
			break;
		case 1:
			// finished if the race time is within the track's time limit
			if(((cRoad.s_raceTime[s_currentRace] * 10000) - s_raceTime) >= 0) {
				finished = true;
				s_raceRankValue = s_infoRaceReward[s_currentTrack][s_currentRace];

			}
			break;
		case 3:
			// finished if at most two points short of the target
			if(s_beatThemAllPoints >= (cRoad.s_racePoints[s_currentRace] - 2)) {
				finished = true;
				s_raceRankValue = s_infoRaceReward[s_currentTrack][s_currentRace] - (cRoad.s_racePoints[s_currentRace] - s_beatThemAllPoints)
						* s_infoRaceRewardStep[s_currentTrack][s_currentRace];
			}
			break;
		case 5:
			switch(s_challengeType) {
			case 0:
				if(s_challengePoints >= cRoad.s_racePoints[s_currentRace]) {
					finished = true;
					s_raceRankValue = s_infoRaceReward[s_currentTrack][s_currentRace];
				}
				break;
			case 1:
				if(s_beatThemAllPoints >= cRoad.s_racePoints[s_currentRace]) {
					finished = true;
					s_raceRankValue = s_infoRaceReward[s_currentTrack][s_currentRace];
				}
				break;
			case 2:
				if(s_playerCar.mPlace == 0) {
					finished = true;
					s_raceRankValue = s_infoRaceReward[s_currentTrack][s_currentRace];
				}
				break;
			case 3:
				int count;
				int validJumps = 0;
				// Platforms 0 through s_lastJumpPlatform inclusive are counted, and only entries
				// equal to 1 count.
				for(count = 0; count <= cRoad.s_lastJumpPlatform; count++) {
					if(cRoad.s_jumpSucceeded[count] == 1) {
						validJumps++;
					}
				}
				if(validJumps >= cRoad.s_racePoints[s_currentRace]) {
					finished = true;
					s_raceRankValue = s_infoRaceReward[s_currentTrack][s_currentRace];
				}
				break;
			case 4:
				if(s_beatThemAllPoints >= cRoad.s_racePoints[s_currentRace]) {
					finished = true;
					s_raceRankValue = s_infoRaceReward[s_currentTrack][s_currentRace];
				}
				break;
			}
			break;
		}

		// store the race time as the mission's best time
		if(finished && !s_bIsInstantPlay && !isGameBegining()) {
			// -1 means no time is stored yet. Times are kept in whole thousands of s_raceTime and
			// truncated. For example, stored 65 and race time 64999 give 65000 > 64999, so 64 is
			// stored.
			if((s_missionsTime[s_currentTrack][s_currentRace] == -1) || ((s_missionsTime[s_currentTrack][s_currentRace] * 1000) > s_raceTime)) {
				s_missionsTime[s_currentTrack][s_currentRace] = (short) (s_raceTime / 1000);
			}
		}

		return (finished);
	}
	
	
	/*****************************************************************
     * GAME METHODS
     *****************************************************************/
	
	
	private static void paintRaceOver()
	{
		int value;
		String prefix;
		Graphics g = s_g;
		g.setClip(0, 0, s_screenWidth, s_screenHeight);

		g.setColor(0);

		if (wasRaceCompleted())
		{
			s_menuSplashSelection.PaintFrame(g, 0, s_screenWidth, s_menuSplashSelection.GetFrameHeight(0) >> 1, 1);
			font_normal.DrawString(g, 165, 5, s_menuSplashSelection.GetFrameHeight(0) >> 1, Graphics.LEFT | Graphics.VCENTER);

			int i = 0x403C47;
			drawTransparentRect(0, s_screenHeight >> 2, s_screenWidth, s_screenHeight >> 1, i, 0xFFFFFF);
			int y = (s_screenHeight >> 2) + 10;
		    font_normal.SetCurrentPalette(1);

			if (s_infoRaceType[s_currentTrack][s_currentRace] == 3)
	        {
	            // String ids are offset from 166. Here the offset is race points minus
	            // s_beatThemAllPoints, and elsewhere it is the 0-based place.
	            font_normal.DrawString(g, 166 + (cRoad.s_racePoints[s_currentRace]  - s_beatThemAllPoints), 10, y, Graphics.LEFT | Graphics.TOP);
	        }
	        
	        else if(getCurrentRaceType() == 5 || getCurrentRaceType() == 1)
	            {
	                font_normal.DrawString(g, 169, 10, y, Graphics.LEFT | Graphics.TOP);            
	            }
	            
	            else
	            {
	                font_normal.DrawString(g, 166 + s_playerCar.mPlace, 10, y, Graphics.LEFT | Graphics.TOP);            
	            }
	            
			font_normal.DrawString(g, new StringBuffer().append(s_raceRankValue).append("$").toString(), s_screenWidth - 10, y,
								   (Graphics.RIGHT | Graphics.TOP));
			font_normal.SetCurrentPalette(0);

			// Rows use strings 170..174, paired with the five values chosen in the switch.
			for (int line = 0; line < 5; line++)
			{
				// Each row advances 1.5 font heights, so a 10-pixel font gives a 15-pixel step.
				y += font_normal.GetFontHeight() + (font_normal.GetFontHeight() >> 1);
				font_normal.DrawString(g, 170 + line, 10, y, (Graphics.LEFT | Graphics.TOP));
				prefix = "";
				switch (line)
				{
					case 0:
						value = (s_raceDistructionValue);
						break;

					case 1:
						value = s_raceSpeedValue;
						break;

					case 2:
						value = s_raceJumpValue;
						break;

					case 3:
						value = s_raceBonusValue;
						break;

					case 4:
							// The felony penalty gets a minus sign only when positive.
							prefix = (s_raceFelonyPenalty > 0) ? "-" : "";
							value = (s_raceFelonyPenalty);

							break;

						default:
							continue;
					}

					font_normal.DrawString(g, new StringBuffer().append(prefix).append(value).append("$").toString(),
							   s_screenWidth - 10, y, Graphics.RIGHT | Graphics.TOP);
			}

			font_normal.SetCurrentPalette(1);
			font_normal.DrawString(g, new StringBuffer().append(getString(175)).append(" ").append(s_raceCash).append("$ !").
							   toString(), s_screenWidth >> 1, s_screenHeight - (s_screenHeight >> 2) - 10,
								   (Graphics.HCENTER | Graphics.BOTTOM));
			font_normal.SetCurrentPalette(0);
			return;
		}

		// Race not completed
		s_menuSplashSelection.PaintFrame(g, 0, s_screenWidth, s_menuSplashSelection.GetFrameHeight(0) >> 1, 1);
		// The title uses the selected track and race, while the completed branch reads
		// s_currentTrack and s_currentRace.
		font_normal.DrawString(g, s_infoRaceName[s_currentSelectedTrack][s_currentSelectedRace], 5,
							   s_menuSplashSelection.GetFrameHeight(0) >> 1, Graphics.LEFT | Graphics.VCENTER);

		int y = s_menuSplashSelection.GetFrameHeight(0);
		drawTransparentRect(0, y, s_screenWidth, s_screenHeight - y, 0x403C47, 0xFFFFFF);
		y += font_normal.GetFontHeight();
		font_normal.DrawString(g, 162, s_screenWidth >> 1, y, (Graphics.HCENTER | Graphics.VCENTER));
		y += 2 * font_normal.GetFontHeight();

		int textIdx;
		if (getCurrentRaceType() == 5)
		{
			textIdx = 101 + s_currentTrack;
		}
		else if (s_currentSelectedTrack == 0 && s_currentSelectedRace == 1)
		{
			textIdx = 53;
		}
		else
		{
			textIdx = 163;
		}
		byte[] endText = font_small.Str_fitToFixedWidth(getString(textIdx).getBytes(), s_screenWidth);
		font_small.SetCurrentPalette(0);
		font_small.DrawPage(g, endText, s_screenWidth >> 1, y, (Graphics.HCENTER | Graphics.TOP));

		// Options are anchored from the bottom. With a 320-pixel screen and a 12-pixel font, rows
		// sit at 224, 248 and 272.
		y = s_screenHeight - 8 * font_normal.GetFontHeight();
		font_normal.DrawString(g, 164, s_screenWidth >> 1, y, (Graphics.HCENTER | Graphics.VCENTER));
		y += 2 * font_normal.GetFontHeight();
		font_normal.DrawString(g, 1, s_screenWidth >> 1, y, (Graphics.HCENTER | Graphics.VCENTER));

		// s_menuPos 0 highlights the row of string 1, and 1 highlights string 0. Each line sits
		// half a font height plus one pixel from the row centre.
		if (s_menuPos == 0)
		{
			drawGradientLine(g, 0, s_screenWidth, (y - (font_normal.GetFontHeight() >> 1)) - 1, 0xFF0000, 0xFFFFFF);
			drawGradientLine(g, 0, s_screenWidth, (y + (font_normal.GetFontHeight() >> 1) + 1), 0xFF0000, 0xFFFFFF);
		}

		y += 2 * font_normal.GetFontHeight();
		font_normal.DrawString(g, 0, s_screenWidth >> 1, y, (Graphics.HCENTER | Graphics.VCENTER));

		if (s_menuPos == 1)
		{
			drawGradientLine(g, 0, s_screenWidth, (y - (font_normal.GetFontHeight() >> 1)) - 1, 0xFF0000, 0xFFFFFF);
			drawGradientLine(g, 0, s_screenWidth, (y + (font_normal.GetFontHeight() >> 1) + 1), 0xFF0000, 0xFFFFFF);
		}
	}

	private static void paintBusted()
	{
		Graphics g;
		int y;
		// Nothing is drawn unless a full refresh is requested, so the last drawn screen stays up
		// between refreshes.
		if (s_game_refreshAll)
		{
			g = s_g;
			s_menuSplashSelection.PaintFrame(g, 0, s_screenWidth, s_menuSplashSelection.GetFrameHeight(0) >> 1, 1);
			drawTransparentRect(0, s_menuSplashSelection.GetFrameHeight(0), s_screenWidth,
					   (s_screenHeight - s_menuSplashSelection.GetFrameHeight(0)), 0x403C47, 0xFFFFFF);

			byte[] message1 = font_small.Str_fitToFixedWidth(getString(185).getBytes(), (s_screenWidth - 10));
			byte[] message2 = font_small.Str_fitToFixedWidth(getString(186).getBytes(), (s_screenWidth - 10));
			// The palette markers switch colour for the penalty amount and back before the end of
			// the string.
			byte[] message3 = font_small.Str_fitToFixedWidth(new StringBuffer().append(getString(187)).append(" ").
								append(ASprite.AUTO_PALETTE_CHANGE[1]).append(s_bustedCashPenalty).append("$").
								append(ASprite.AUTO_PALETTE_CHANGE[0]).
								toString().getBytes(), (s_screenWidth - 10));

			font_normal.SetCurrentPalette(0);
			font_normal.DrawString(g, 184, 2, 4, (Graphics.LEFT));
			y = (s_menuSplashSelection.GetFrameHeight(0) + 40);
			font_small.DrawPage(g, message1, s_screenWidth >> 1, y, (Graphics.HCENTER));
			y += (ASprite._text_h + 10);
			font_small.DrawPage(g, message2, s_screenWidth >> 1, y, (Graphics.HCENTER));
			y += (ASprite._text_h + 20);

			// The penalty line is drawn only for a positive penalty.
			if (s_bustedCashPenalty > 0)
			{
				font_small.DrawPage(g, message3, s_screenWidth >> 1, y, (Graphics.HCENTER));
			}

			font_normal.DrawString(g, 264, 2, s_screenHeight - 4, (Graphics.LEFT | Graphics.BOTTOM));
		}
	}

	private static void updateUserInput()
	{
		// Clear the player's car input
		s_playerCar.UnsetCarInput( 0xFFFFFE7B );
		// Reset turbo if autobrake is on and the car should brake in the intersection
		if( s_optionAutoBrake && cCar.s_autobrakeOn )
		{
			if( s_playerCar.mShouldBreakInIntersection )
			{
				s_playerCar.UnsetCarInput( 4 );
				if( ( _keysCurrent & 0x404 ) != 0 )
				{
					s_playerCar.UnsetCarInput( 4 );
				}
			}
		}

		// Stopped
		if( s_playerCar.mStopped )
		{
			// Stop the car
			s_playerCar.SetSpeed( 0 );
			s_playerCar.UnsetCarInput( 4 );
		}

		// One-shot flag, cleared on first use, so flags 4 and 32 are forced for one frame only.
		if (startWithTurbo)
		{
			startWithTurbo = false;
			s_playerCar.SetCarInput( 4 );
			s_playerCar.SetCarInput( 32 );
		}

		// Not stopped
		if( !s_playerCar.mStopped )
		{

		if( ( _keysCurrent & 0x1 ) != 0 )
		{
			// if it's not already turning back, not going in reverse and not drifting
			if( !s_playerCar.TestCarInput( 256 ) && !s_playerCar.mReverse && !s_playerCar.mDrifting )
			{
				// if it's not a race, or the race's type is not 2
				if( s_currentRace == -1 || s_infoRaceType[s_currentTrack][s_currentRace] != 2 )
				{
					// Turn back
					s_playerCar.SetCarInput( 256 );
					s_playerCar.initUTurn();
				}
			}
		}

		// Turn direction, swapped when in reverse
		else if( ( _keysCurrent & 0x2040 ) != 0 )
		{
			// Steering flags 1 and 2 swap while reversing. Keys in the 0x2040 and 0x1010 groups
			// are ignored in a frame where key 0x1 is held.
			s_playerCar.SetCarInput( ( s_playerCar.mReverse ) ? 1 : 2 );
		}
		else if( ( _keysCurrent & 0x1010 ) != 0 )
		{
			s_playerCar.SetCarInput( ( s_playerCar.mReverse ) ? 2 : 1 );
		}


		// Sharp turn, except in races of type 2
		if( s_currentRace == -1 || s_currentRace != -1 && s_infoRaceType[s_currentTrack][s_currentRace] != 2 )
		{
			if( ( _keysCurrent & 0x8 ) != 0 && !s_playerCar.mStopped )
			s_playerCar.SetCarInput( ( ( s_playerCar.mReverse ) ? 1 : 2 ) | 16 );
			else if( ( _keysCurrent & 0x2 ) != 0 && !s_playerCar.mStopped )
			s_playerCar.SetCarInput( ( ( s_playerCar.mReverse ) ? 2 : 1 ) | 16 );
		}
		}

		// Flag 8 is set only while a 0x900 key is held or pressed and the car is moving forward.
		// Otherwise the nested tests may start reversing or accelerating.
		if( ( _keysCurrent & 0x900 ) == 0 && ( _keysPressed & 0x900 ) == 0 ||
				s_playerCar.mReverse || s_playerCar.mStopped )
		{
			if( ( _keysPressed & 0x4020 ) == 0 && ( _keysCurrent & 0x4020 ) == 0 || s_playerCar.mReverse )
			{
				// Reverse begins on a fresh 0x900 press while stopped, or continues while 0x900 is
				// held and already reversing. It never starts in race type 2.
				if( getCurrentRaceType() != 2 &&
					( ( _keysPressed & 0x900 ) != 0 && s_playerCar.mStopped && !s_playerCar.mReverse ||
					  ( _keysCurrent & 0x900 ) != 0 && s_playerCar.mReverse ) )
				{
					s_playerCar.SetCarInput( 64 );
					// Now it's in reverse
					s_playerCar.mReverse = true;
					// Now it's not stopped
					s_playerCar.mStopped = false;
				}
			}
			else
			{
				s_playerCar.UnsetCarInput( 8 );
				s_playerCar.SetCarInput( 4 );
				// Not stopped
				s_playerCar.mStopped = false;
			}
		}
		else
		{
			s_playerCar.SetCarInput( 8 );
		}

		// A fresh 0x404 press with no 0x900 key, moving forward, sets flag 4. Flag 32 is added
		// only if the car is not stopped.
		if( ( _keysCurrent & 0x900 ) == 0 && ( _keysPressed & 0x900 ) == 0 && ( _keysPressed & 0x404 ) != 0 && !s_playerCar.mReverse )
		{
			if( s_playerCar.mStopped )
			{
				s_playerCar.SetCarInput( 4 );
			}
			else
			{
				s_playerCar.SetCarInput( 4 );
				s_playerCar.SetCarInput( 32 );
			}
		}
	}

	private static void begin3D( int x, int y, int w, int h, int clearColor )
	{
		begin3D( s_g, x, y, w, h, clearColor ); 
	}

	private static void begin3D( Graphics g, int x, int y, int w, int h, int clearColor )
	{
		try
		{
			// Clip is set first so the bind and clear cover only x, y, w, h.
			g.setClip( x, y, w, h );

			s_g3d.bindTarget( g, true, 0 );
			s_background.setColor( clearColor );
			s_g3d.clear( s_background );
		}

		// On failure, release the target and bind again
        catch( Exception e )
        {
			// bindTarget throws if the target is still bound, so it is released and bound once
			// more. A second failure is not caught here.
			end3D();
			g.setClip( x, y, w, h );

			s_g3d.bindTarget( g, true, 0 );
			s_background.setColor( clearColor );
			s_g3d.clear( s_background );

			e.printStackTrace();

		}
	}

	private static void begin3D( int clearColor )
	{
		// The default 3D area starts at s_interfaceTop and spans s_viewportHeight rows across the
		// full width.
		begin3D( 0, s_interfaceTop, s_screenWidth, s_viewportHeight, clearColor );
	}

	private static void end3D()
	{
		s_g3d.releaseTarget();
	}

	/**
	 * mPlace counts the cars ahead, so 0 is the leader. With 3 enemies, a player behind two of
	 * them gets mPlace 2.
	 */
	private static void UpdatePlacesForAllCars()
	{
		// We start with the player
		s_playerCar.mPlace = 0;

		// Set all the positions at 0
		for( int i = 0; i < s_numberOfEnemies; i++ )
		s_enemyCar[i].mPlace = 0;

		// Compute the player's position
		for( int i = 0; i < s_numberOfEnemies; i++ )
		{
			// Test if the Opponent vehicle is ahead of the player
			if( getRelativePosition( s_enemyCar[i], s_playerCar ) == 0 )
				// Incrememt position
			s_playerCar.mPlace++;
		}

		for( int i = 0; i < s_numberOfEnemies; i++ )
		{
			// If the player is ahead of the Opponent car
			if( getRelativePosition( s_playerCar, s_enemyCar[i] ) == 0 )
				// Increment position
			s_enemyCar[i].mPlace++;

			// Loop on all the cars for relative position with the Opponet
			for( int j = 0; j < s_numberOfEnemies; j++ )
			{
				// Check against everyone
				if( j != i )
				{
					// If an Opponent is ahead of the Opponent
					if( getRelativePosition( s_enemyCar[j], s_enemyCar[i] ) == 0 )
						// Then increment the position
						s_enemyCar[i].mPlace++;
					}
				}
		}
	}

	/** Verifies the relative position between two vehicles
	*@param car1 First car we are testing
	*@param car2 Second car we are testing
	*@return 0 if car1 is in front, 1 if car2 is in front of car1
	*/
	static int getRelativePosition( cCar car1, cCar car2 )
	{
		// If car1 has covered more segments than car2
		if( car1.mTotalSegment > car2.mTotalSegment )
		{
			// car1 is in front
			return 0;
		}
		// If car1 has covered less segments than car2
		else if( car1.mTotalSegment < car2.mTotalSegment )
		{
			// car2 is in front
			return 1;
		}

		// Here, [car1.mTotalSegment == car2.mTotalSegment]

		// If car1 is not in an intersection
		if( car1.mCurrentIntersection == -1 )
		{
			// Road heading comes from the non-player car, so with the player as either argument
			// the same road direction is used.
			cCar refCar = car1;
			// Set as reference the car that is not the player
			if( car1 == s_playerCar )
			{
				refCar = car2;
			}

			// Angles here use 4096 units per turn, so 2048 is half a turn and 1024 a quarter. This
			// is the direction from car2 to car1, compared below with the road heading of refCar.
			int yaw = cMath.atan2( car1.mX - car2.mX , car1.mY - car2.mY );

			// If refCar is a wrong-way car
			if( refCar.mWrongway )
			{
				// Inverse its yaw
				yaw += 2048;
			}
			yaw = cMath.normAngle( yaw );

			// diff is taken against the road heading at refCar's segment. After the absolute value
			// it is in 0..2048, and under 1024 means car1 lies forward of car2 along the road.
			int diff = cMath.subAngle( yaw, cRoad.getRoadYaw( refCar.mCurrentRoad, refCar.mSegment ) );
			if( diff < 0 )
			{
				diff = -diff;
			}

			// If the offset is less than a quarter turn
			if( diff < 1024 )
			{
				// car1 is in front
				return 0;
			}

			// Else its car2
			return 1;

		}
		// Else car1 is in an intersection
		else
		{
			// In an intersection, the car with the larger mNextRoad picks the target road. If both
			// are -1 the result is 1, so car2 counts as ahead.
			cCar car = car2;
			// Take the car with the greater next road
			if( car1.mNextRoad > car2.mNextRoad )
			{
				car = car1;
			}

			int nextRoad = car.mNextRoad;
			// If there is no next road
			if( nextRoad == -1 )
			{
				return 1;
			}

			int segment = 0;
			// If the next road starts at car1's intersection
			if( cRoad.s_roadIntersection[nextRoad][0] == car1.mCurrentIntersection )
			{
				// Take the first segment
				segment = 0;
			}
			// If not, take the last segment
			else
			{
				// Last segment index is vtxCount - 1. The target is whichever end of the next road
				// touches car1's intersection.
				segment = cRoad.s_vtxCount[nextRoad] - 1;
			}

			// Take the target position on the next road
			int destX = cRoad.getCenterX( nextRoad, segment );
			int destY = cRoad.getCenterY( nextRoad, segment );

			// Compare the Manhattan distances of both cars to the target point
            if((((car1.mX - destX) < 0 ? -(car1.mX - destX):(car1.mX - destX)) + ((car1.mY - destY) < 0 ? -(car1.mY - destY):(car1.mY - destY))) <
			   (((car2.mX - destX) < 0 ? -(car2.mX - destX):(car2.mX - destX)) + ((car2.mY - destY) < 0 ? -(car2.mY - destY):(car2.mY - destY))) )
			{
				// car1 is ahead of car2
				return 0;
			}

			// If not, car2 is ahead of car1
			return 1;
		}
	}

	private static void initRaceCash()
	{
		// s_bustedCashPenalty and s_beatThemAllPoints are not reset here.
		s_raceRankValue = 0;
		s_raceDistructionValue = 0;
		s_raceSpeedValue = 0;
		s_raceJumpValue = 0;
		s_raceFelonyPenalty = 0;
		s_raceBonusValue = 0;
		s_raceCash = 0;
	}

	private static void resetTireMarks()
	{
		int tireCount = 0; // Number of tires
		// A null mesh entry or anchor group 3 means zero tires, so the loop is skipped.
		if( cMesh.s_mAnchorX[s_playerCar.mMesh.mMeshIndex] != null && cMesh.s_mAnchorX[s_playerCar.mMesh.mMeshIndex][3] != null )
		{
			tireCount = cMesh.s_mAnchorX[s_playerCar.mMesh.mMeshIndex][3].length;
		}

		for( int wheel = 0; wheel < tireCount; wheel += 1 )
		{
			s_playerCar.initTireSamples( wheel );
		}
	}
	
	/**
	 * Runs loading step loadingStep (1 to 6) of the current race, or all six in order when
	 * oneStepLoading is set. The steps are ordered: later ones read data that earlier ones build.
	 */
	private static void updateRaceLoading(int loadingStep, boolean oneStepLoading) {
		int i;
		
		// a queued race becomes the current one
		if (s_nextRace != -1) {
			s_currentRace = s_nextRace;
			s_nextRace = -1;
		}
		
		if (oneStepLoading) {
			for (i = 1; i < 7; i ++) {
				updateRaceLoading(i, false);
			}
			return;
		}
		
		switch(loadingStep) {
			case 1:
				resetTireMarks();
				saveUnlockedItems();
				Snd_stop();
				resetMessages((byte)0);
				if (!s_bIsInstantPlay)
					Rms_loadSave(true);
				s_game_refreshAll = true;
				// s_challengeType holds the track index only for race type 5 and is -1 otherwise.
				// Every later challenge check depends on this value.
				s_challengeType = (s_infoRaceType[s_currentTrack][s_currentRace] == 5) ? s_currentTrack : -1;
				initRaceCash();
					
				// position & reset player car
				s_playerCar.Reset();
				int x = cRoad.getCenterX(cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace]);
				int y = cRoad.getCenterY(cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace]);
				cRoad.isPointOnRoad(x, y, true);
				s_raceTime = 0;
			break;
			case 2:
				s_numberOfEnemies = cRoad.s_raceNumberOfEnemyes[s_currentRace];
				
				// position player car (player car is positioned first so enemyes can get an idea where they need to be !)
				s_playerCar.PlaceCarInRace(cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace], 0);
				
				// -1 when the start road begins at the first helper point, 1 otherwise
				int startSide = (cRoad.s_raceNrHelperPoints[s_currentRace] > 0 && cRoad.s_roadIntersection[cRoad.s_raceStartRoad[s_currentRace]][0] == cRoad.s_raceRoadHelperPoints[s_currentRace][0]) ? -1 : 1;
				
				// position enemyes
				for (i = 0; i < s_numberOfEnemies; i++) {
					s_enemyCar[i].setAIType();
					// Enemy i is placed at start + (i+1)*2*startSide here and in the default
					// branch. The race-type branches differ only in AI state and AI type.
					if (s_infoRaceType[s_currentTrack][s_currentRace] == 3)
						{
						s_enemyCar[i].mAIState = 0; // all randomly placed enemies should start in waiting state !
						s_enemyCar[i].PlaceCarInRace(cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace] + (i+1) * 2 * startSide, i);
						}
					else if (s_infoRaceType[s_currentTrack][s_currentRace] == 7)
						{
						s_enemyCar[i].PlaceCarInRace(cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace], i);
					   s_enemyCar[i].mAIType=2;
						}
					else if (s_infoRaceType[s_currentTrack][s_currentRace] == 2)
						s_enemyCar[i].PlaceCarInRace(cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace], i);
					else
						{
						if ( s_challengeType ==  1 || s_challengeType ==  2 )
							// place enemyes two segments from the start
							s_enemyCar[i].PlaceCarInRace(cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace] + 2 * startSide, i);
						else if( s_challengeType == 4 )
							{ // checkpoint races need the enemy to be in front of the player car
							if (i==0)
								{
								s_enemyCar[i].PlaceCarInRace(cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace] + 3* startSide, i);
								s_enemyCar[i].mAIType=1;
								}
							else
								s_enemyCar[i].PlaceCarInRace(cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace] - 2 + i, i);
							}
						else
							// default placement: always in front of player
							s_enemyCar[i].PlaceCarInRace(cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace] + (i+1) * 2 * startSide, i);
						}
		
				}
				
				Snd_unloadAllSounds();
				loadInRaceSounds();
			break;
			case 3:
				if (cRoad.s_raceNrHelperPoints[s_currentRace] > 0) {
					s_raceDistances = new int[cRoad.s_raceNrHelperPoints[s_currentRace]];
					s_raceRoads = new int[cRoad.s_raceNrHelperPoints[s_currentRace]];
					
					int road = cRoad.getRoadBetweenIntersections(cRoad.s_raceRoadHelperPoints[s_currentRace][0], cRoad.s_raceRoadHelperPoints[s_currentRace][cRoad.s_raceNrHelperPoints[s_currentRace] - 1]);
					if (road == -1) {
						s_raceRoads[0] = cRoad.s_raceStartRoad[s_currentRace];
						s_raceDistances[0] = cRoad.s_vtxCount[cRoad.s_raceStartRoad[s_currentRace]];
					} else {
						s_raceRoads[0] = road;
						s_raceDistances[0] = cRoad.s_vtxCount[road];
					}
							
					for (i = 1; i < cRoad.s_raceNrHelperPoints[s_currentRace]; i++) {
						road = cRoad.getRoadBetweenIntersections(cRoad.s_raceRoadHelperPoints[s_currentRace][i-1], cRoad.s_raceRoadHelperPoints[s_currentRace][i]);
						s_raceRoads[i] = road;
						// Each entry is the running total of vertex counts along the route. For
						// example, road lengths 10, 12 and 8 give s_raceDistances {10, 22, 30}.
						s_raceDistances[i] = s_raceDistances[i - 1] + cRoad.s_vtxCount[road];
					}
				}
				
				if (s_infoRaceType[s_currentTrack][s_currentRace] == 1)
					InitSprintIntersections();
					
				// enable computer mode of fork intersections
				// for challenge race deactivate all roads that are not part of challenge
				if (s_infoRaceType[s_currentTrack][s_currentRace] == 1 || s_challengeType == 0 || s_challengeType ==  1 || s_challengeType == 4)
					blockOutOfTownRoads(true);
				
				remapEnemiesPalette();
			break;
			case 4:
				// s_raceRoads is only built in step 3 under the same helper-point condition, so
				// this step must come after step 3. Every road outside the route, start road and
				// end road stays unavailable until unload step 2 sets them all back to true.
				if (cRoad.s_raceNrHelperPoints[s_currentRace] > 0 && s_challengeType != 4 && s_infoRaceType[s_currentTrack][s_currentRace] != 1) {
					// set all roads on path unavailable (so opponents can't take it for gotos)
					for (i = 0; i < cRoad.s_numberOfRoads; i++)
						cRoad.s_availableRoads[i] = false;
					
					// then activate roads in race
					for (i = 0; i < s_raceRoads.length; i++) 
						cRoad.s_availableRoads[s_raceRoads[i]] = true;

					cRoad.s_availableRoads[cRoad.s_raceStartRoad[s_currentRace]]	= true;
					cRoad.s_availableRoads[cRoad.s_raceEndRoad[s_currentRace]]		= true;
				}
				
				if (cRoad.s_raceBonusNr[s_currentRace] > 0) {
					s_raceBonuses = new cBonus[cRoad.s_raceBonusNr[s_currentRace]];
					for (i = 0; i < cRoad.s_raceBonusNr[s_currentRace]; i ++) 
						s_raceBonuses[i] = new cBonus(cRoad.s_raceBonusRoad[s_currentRace][i], cRoad.s_raceBonusSegment[s_currentRace][i], cRoad.s_raceBonusLane[s_currentRace][i], cRoad.s_raceBonusType[s_currentRace][i]);
				}
			break;
			case 5:
				if (s_challengeType == 3)
					cRoad.loadJumpPlatforms();
				
				// Challenge type 0 only gets obstacles. The break skips all road blocks, so none
				// are created for it.
				if (s_challengeType == 0) {
					cRoad.loadRoadObstacles(null);
					break;
				}
				
				// Activate road blocks on all helper nodes, if we are not doing a free ride.
				if (s_infoRaceType[s_currentTrack][s_currentRace] != 1) {
					int k;
					for (k = 0; k < cRoad.s_raceNrHelperPoints[s_currentRace]; k ++)
						cRoad.s_intersections[cRoad.s_raceRoadHelperPoints[s_currentRace][k]].createRoadBlocks(cRoad.s_raceRoadHelperPoints[s_currentRace][k]);
						
					// set roadblocks on start and end roads
					if (cRoad.s_raceNrHelperPoints[s_currentRace] > 0 && cRoad.s_raceStartSegment[s_currentRace] != cRoad.s_raceEndSegment[s_currentRace]) {
						// A block goes on the far intersection of the start road, the one that is
						// not the first helper point. The end road gets the same treatment against
						// the last helper point.
						if (cRoad.s_roadIntersection[cRoad.s_raceStartRoad[s_currentRace]][0] == cRoad.s_raceRoadHelperPoints[s_currentRace][0])
							cRoad.s_intersections[cRoad.s_roadIntersection[cRoad.s_raceStartRoad[s_currentRace]][1]].createRoadBlocks(cRoad.s_roadIntersection[cRoad.s_raceStartRoad[s_currentRace]][1]);
						else
							cRoad.s_intersections[cRoad.s_roadIntersection[cRoad.s_raceStartRoad[s_currentRace]][0]].createRoadBlocks(cRoad.s_roadIntersection[cRoad.s_raceStartRoad[s_currentRace]][0]);
						
						if (cRoad.s_roadIntersection[cRoad.s_raceEndRoad[s_currentRace]][0] == cRoad.s_raceRoadHelperPoints[s_currentRace][cRoad.s_raceNrHelperPoints[s_currentRace] - 1])
							cRoad.s_intersections[cRoad.s_roadIntersection[cRoad.s_raceEndRoad[s_currentRace]][1]].createRoadBlocks(cRoad.s_roadIntersection[cRoad.s_raceEndRoad[s_currentRace]][1]);
						else
							cRoad.s_intersections[cRoad.s_roadIntersection[cRoad.s_raceEndRoad[s_currentRace]][0]].createRoadBlocks(cRoad.s_roadIntersection[cRoad.s_raceEndRoad[s_currentRace]][0]);
					}
				}
			break;
			case 6:
				// calculate first place for all cars
				for (i = 0; i < s_numberOfEnemies; i ++ )
					s_enemyCar[i].mTotalSegment = s_enemyCar[i].updateRaceDistance();
				s_playerCar.mTotalSegment = s_playerCar.updateRaceDistance();
				
				UpdatePlacesForAllCars();
					
				if (s_challengeType == 3 || s_currentTrack < 3)
						s_copCar.mEnabled = false;
				
				
				//play intro movie if 1) it's the first race but not the beginning race 2) the game is not restarting due to car destroyed or race timeout
				if (!isGameBegining() && !s_gameRestarted&& !s_bIsInstantPlay)
					initPlayMovie();
				else
					endPlayMovie();
					
				// disable unused cars
				for (i = 0; i < 5; i++)
					s_enemyCar[i].mEnabled = false;
				for (i = 0; i < s_numberOfEnemies; i++)
					s_enemyCar[i].mEnabled = true;
				
				killAllTourists(8000);
				
				s_beatThemAllPoints = 0;
				s_challengePoints = 0;
				cCar.s_currentMaxGear = -1;
				Call_System_GC(true);		
			break;
		}
	}
	
	/**
	 * Undoes the loading steps in order 1 to 6. There is no step 5. The s_currentRace check runs
	 * on every step, and step 6 clears s_currentRace last.
	 */
	private static void updateRaceUnloading(int loadingStep, boolean oneStepUnloading) {
		if (oneStepUnloading) {
			for (int i = 1; i < 7; i ++) {
				updateRaceUnloading(i, false);
			}
			return;
		}
		
		if (s_currentRace == -1) return;
		
		switch(loadingStep) {
			case 1:
				resetTireMarks();
				Snd_stop();
				s_gameRestarted = false;
				resetMessages((byte)0);
				Rms_loadSave(true);
				s_game_refreshAll = true;
				
				for(int i = 0; i < 5; i++)
					s_enemyCar[i].mEnabled = false;
			break;	
			case 2:
				// This restores what loading step 4 restricted.
				for(int i = 0; i < cRoad.s_numberOfRoads; i++) 
					cRoad.s_availableRoads[i] = true;
			break;
			case 3:
				s_raceDistances = null;
				if (s_raceBonuses != null) {
					for (int i = 0; i < s_raceBonuses.length; i ++) 
						s_raceBonuses[i] = null;
					s_raceBonuses = null;
				}
			break;
			case 4:

				if (s_challengeType == 0)
					cRoad.unloadRoadObstacles();
				else if (s_challengeType == 3)
					cRoad.unloadJumpPlatforms();
				
				// Deactivate road blocks on all helper nodes.
				int k;
				// These mirror the road blocks that loading step 5 creates, using the same start
				// and end intersection choice.
				for (k = 0; k < cRoad.s_raceNrHelperPoints[s_currentRace]; k ++)
					cRoad.s_intersections[cRoad.s_raceRoadHelperPoints[s_currentRace][k]].unloadRoadBlocks();
				
				// remove roadblocks on start and end roads			
				if (cRoad.s_raceNrHelperPoints[s_currentRace] > 0 && cRoad.s_raceStartSegment[s_currentRace] != cRoad.s_raceEndSegment[s_currentRace]) {
					if (cRoad.s_roadIntersection[cRoad.s_raceStartRoad[s_currentRace]][0] == cRoad.s_raceRoadHelperPoints[s_currentRace][0])
						cRoad.s_intersections[cRoad.s_roadIntersection[cRoad.s_raceStartRoad[s_currentRace]][1]].unloadRoadBlocks();
					else
						cRoad.s_intersections[cRoad.s_roadIntersection[cRoad.s_raceStartRoad[s_currentRace]][0]].unloadRoadBlocks();	
						
					if (cRoad.s_roadIntersection[cRoad.s_raceEndRoad[s_currentRace]][0] == cRoad.s_raceRoadHelperPoints[s_currentRace][cRoad.s_raceNrHelperPoints[s_currentRace] - 1])
						cRoad.s_intersections[cRoad.s_roadIntersection[cRoad.s_raceEndRoad[s_currentRace]][1]].unloadRoadBlocks();
					else
						cRoad.s_intersections[cRoad.s_roadIntersection[cRoad.s_raceEndRoad[s_currentRace]][0]].unloadRoadBlocks();	
				}
				
				// disable computer mode for fork intersections
				unblockOutOfTownRoads();
				blockOutOfTownRoads(false);
			break;
			case 6:
				loadLevelSounds();
				s_lastRace = s_currentRace;
				s_currentRace = -1;

				if (s_bIsInstantPlay)
					setState(21);		
				else {
					if (isGameBegining() && s_gameState != 21)
						UpdateBeginGame();
					else if (s_nextRace == -1) {
						setSubState(0);
						replacePlayerAfterRace();
					} else {
						s_currentRace = s_nextRace;
						s_nextRace = -1;
						setSubState(2);
					}
					
					if (!isGameBegining()) killCops(20);
				}
				
				Call_System_GC(true);
			break;
		}
	}
	
	/**
	 * Puts the player back on a road after a race. At an intersection it picks a random connected
	 * road. It starts at segment 0 if that road begins there, otherwise at vtxCount-2, the road's
	 * last segment.
	 */
	private static void replacePlayerAfterRace() {
		int road;
		int segment;
		if (s_playerCar.mCurrentIntersection != -1) {
		   	int rIdx = cMath.rand(0, cRoad.s_intersections[s_playerCar.mCurrentIntersection].nrRoads - 1);
			road = cRoad.s_intersections[s_playerCar.mCurrentIntersection].roads[rIdx];
			segment = 0;
			if (cRoad.s_roadIntersection[road][1] == s_playerCar.mCurrentIntersection) 
				segment = cRoad.s_vtxCount[road] - 2;
		} else {
			road = s_playerCar.mCurrentRoad;
			segment = s_playerCar.mSegment;
		}
		s_playerCar.mCurrentRoad = road;
		s_playerCar.mSegment = segment;
		s_playerCar.mX = cRoad.getCenterX(s_playerCar.mCurrentRoad, s_playerCar.mSegment);
		s_playerCar.mY = cRoad.getCenterY(s_playerCar.mCurrentRoad, s_playerCar.mSegment);
			
		cRoad.isPointOnRoad(s_playerCar.mX, s_playerCar.mY, true);
	
		s_playerCar.SetSpeed(13620);
		s_playerCar.SetCarInput(4);
		Snd_play(getIdForFreeRunSound(), PLATFORM.s_ingameSoundLoop);
	}
	
	private static void initPlayMovie() {
		setSubState(3);
		initViewPort();
		
		s_stateTime = 0;
		s_useIntroCamera = true;
		
		// The intro camera starts 15 segments behind the player and moves 2 segments per step. It
		// is reversed when the start road ends at the first helper point.
		s_introSegment = s_playerCar.mSegment - 15;
		s_introDirection = 2;
		
		// change direction ?
		s_targetIntroSegment = s_introSegment + 2;
		if (cRoad.s_raceNrHelperPoints[s_currentRace] > 0 && cRoad.s_roadIntersection[cRoad.s_raceStartRoad[s_currentRace]][1] == cRoad.s_raceRoadHelperPoints[s_currentRace][0]) {
				s_introSegment = s_playerCar.mSegment + 15;
				s_introDirection = -2;
		}
		// The segment is clamped to 0..vtxCount-2 so getCenter and s_roadYaws stay within the
		// road.
		if (s_introSegment < 0) s_introSegment = 0;
		if (s_introSegment >= cRoad.s_vtxCount[s_playerCar.mCurrentRoad] - 2) s_introSegment = cRoad.s_vtxCount[s_playerCar.mCurrentRoad] - 2;
		
		s_targetIntroYaw = cRoad.s_roadYaws[s_playerCar.mCurrentRoad][s_introSegment];
		
		if (s_introDirection == -2)
			s_targetIntroYaw = cMath.addAngle(s_targetIntroYaw, 2048);
		
		s_targetIntroSegment = s_introSegment + s_introDirection;
				
		s_camYaw = s_targetIntroYaw;
		
		s_introX = cRoad.getCenterX(s_playerCar.mCurrentRoad, s_introSegment);
		s_introY = cRoad.getCenterY(s_playerCar.mCurrentRoad, s_introSegment);
		s_introZ = cRoad.getCenterZ(s_playerCar.mCurrentRoad, s_introSegment) + 300;
		// s_camZ starts 250 below s_introZ, and updatePlayMovie raises it toward s_introZ.
		s_camZ = s_introZ - 250;
		
		s_camLeverLength = cCar.s_cameraLeverIntroLength;

		s_intrOldmX = cRoad.getCenterX(s_playerCar.mCurrentRoad, s_targetIntroSegment);
		s_intrOldmY = cRoad.getCenterY(s_playerCar.mCurrentRoad, s_targetIntroSegment);
	}
	
	private static void updatePlayMovie() {
		final int divSpeed1 = 10, divSpeed2 = 20, divSpeed3 = 15;
		int steps;
		boolean change = false;
		
		s_stateTime += frameTime;
		s_camLeverLength = cCar.s_cameraLeverIntroLength;
		s_camZ = cMath.interpolateInt(s_camZ, s_introZ, divSpeed1);
		
		// follow car
		if (s_stateTime >= 300 && s_useIntroCamera) {
			// reached car
			if (s_targetIntroSegment == s_playerCar.mSegment) {
				s_useIntroCamera = false;
				s_intrOldmX = s_playerCar.mX;
				s_intrOldmY = s_playerCar.mY;
				s_targetIntroYaw = s_playerCar.mYaw ;
			} else {
				s_stateTime = 0;
				s_introSegment = s_targetIntroSegment;
				s_targetIntroYaw = cRoad.s_roadYaws[s_playerCar.mCurrentRoad][s_introSegment];
				s_targetIntroSegment = s_introSegment + s_introDirection;
				
				if (s_introDirection > 0) {
					// An overshoot past the player segment is clamped so the camera stops exactly
					// on the car.
					if (s_targetIntroSegment > s_playerCar.mSegment) change = true;
				} else {
					s_targetIntroYaw = cMath.addAngle(s_targetIntroYaw, 2048);
					if (s_targetIntroSegment < s_playerCar.mSegment) change = true;
				}
				
				if (change) {
					s_targetIntroSegment = s_playerCar.mSegment;
				} else {
					s_intrOldmX = cRoad.getCenterX(s_playerCar.mCurrentRoad, s_targetIntroSegment);
					s_intrOldmY = cRoad.getCenterY(s_playerCar.mCurrentRoad, s_targetIntroSegment);
				}
			}
		} else {
			steps = 15;
			// free roam ?
			if (s_infoRaceType[s_currentTrack][s_currentRace] == 1)
				steps = 5;
				
			// After the camera reaches the car, the movie ends once s_stateTime passes steps*300
			// ms: 4500 ms, or 1500 ms for race type 1. The timer is not reset at handoff.
			if (s_stateTime > steps * 300)
				endPlayMovie();
			s_introX = cMath.interpolateInt(s_introX, s_intrOldmX, divSpeed2);
			s_introY = cMath.interpolateInt(s_introY, s_intrOldmY, divSpeed2);

		}
		
		// Yaw follows with divisor 15 along the road, and with the faster divisor 8 once it tracks
		// the car.
		s_camYaw = s_useIntroCamera ? cMath.interpolateAngle(s_camYaw, s_targetIntroYaw, divSpeed3) : cMath.interpolateAngle(s_camYaw, s_targetIntroYaw, 8);
  }
  
  private static void endPlayMovie() {
  	// Running 35 camera updates settles the camera on the car. This also happens when no movie is
  	// played.
  	for (int i = 0; i < 35; i ++)
  		UpdateCameraPlay(s_playerCar);
  	
  	InitBeginStoryMessage(s_currentTrack, s_currentRace);
  }

    static void computeBonusCollision() {
        // Only the bonuses counted for the current race are tested. s_currentRace must not be -1
        // here.
        for (int i = 0; i < cRoad.s_raceBonusNr[s_currentRace]; i++) {
            s_raceBonuses[i].computeBonusCollision(s_playerCar);
        }
    }

    private static void blockOutOfTownRoads(boolean allRoads) {
        for (int i = 0; i < cRoad.s_numberOfRoads; i++) {
            if (cRoad.s_roadIntersection[i][0] == -1 ||
                    cRoad.s_roadIntersection[i][1] == -1) {
                // Out-of-town roads have -1 at one end. Picking the larger index selects the real
                // intersection at the other end.
                int inter = cRoad.s_roadIntersection[i][cRoad.s_roadIntersection[i][0] > cRoad.s_roadIntersection[i][1] ? 0 : 1];
                // With allRoads every out-of-town road is blocked. Otherwise only roads whose next
                // town is still locked are blocked.
                boolean shouldBlock = allRoads ? true : !s_citiesUnlocked[getTheNextTown(i)];
                if (shouldBlock) {
                    // A blocked road is marked unavailable, and its town-side intersection gets
                    // road blocks.
                    cRoad.s_availableRoads[i] = !shouldBlock;
                    cRoad.s_intersections[inter].createRoadBlocks(inter);
                }
            }
        }
    }

    private static void unblockOutOfTownRoads() {
        for (int i = 0; i < cRoad.s_numberOfRoads; i++) {
            if (cRoad.s_roadIntersection[i][0] == -1 ||
                    cRoad.s_roadIntersection[i][1] == -1) {
                int inter = cRoad.s_roadIntersection[i][cRoad.s_roadIntersection[i][0] > cRoad.s_roadIntersection[i][1] ? 0 : 1];
                // Reverses blockOutOfTownRoads for every out-of-town road, whatever the lock
                // state.
                cRoad.s_availableRoads[i] = true;
                cRoad.s_intersections[inter].unloadRoadBlocks();
            }
        }

    }

    private static void paintUnlockLevel() {
        s_menuSplashSelection.PaintFrame(s_g, 0, s_screenWidth, s_menuSplashSelection.GetFrameHeight(0) >> 1, 1);
        font_normal.DrawString(s_g, 183, s_screenWidth >> 1, s_menuSplashSelection.GetFrameHeight(0) >> 1, Graphics.HCENTER | Graphics.VCENTER);
        //transparent rectangle
        int y, height = 0;
        if (s_unlockedCity != -1) {
            // Each unlocked item takes four font lines. For example, with a font height of 10 and
            // both items unlocked, the box is 80 px tall, starting at (320 - 80) / 2 = 120 on a
            // 320 px screen, with text starting at 140.
            height += font_normal.GetFontHeight() << 2;
        }
        if (s_unlockedChallenge != -1) {
            height += font_normal.GetFontHeight() << 2;
        }
        drawTransparentRect(0, (s_screenHeight - height) >> 1, s_screenWidth, height, 0x403C47, 0xFFFFFF);
        y = ((s_screenHeight - height) >> 1) + (font_normal.GetFontHeight() << 1);
        if (s_unlockedCity != -1) {
            font_normal.SetCurrentPalette(0);
            // The label is left-aligned at x = 4. The unlocked name goes on the next line,
            // right-aligned 4 px from the right edge.
            font_normal.DrawString(s_g, 241, 4, y, 6);
            y += font_normal.GetFontHeight();
            font_normal.SetCurrentPalette(1);
            // s_unlockedCity and s_unlockedChallenge are indexes added to string 114. -1 means
            // nothing was unlocked.
            font_normal.DrawString(s_g, 114 + s_unlockedCity, s_screenWidth - 4, y, 10);
            y += font_normal.GetFontHeight() + 6;
        }
        if (s_unlockedChallenge != -1) {
            font_normal.SetCurrentPalette(0);
            font_normal.DrawString(s_g, 39, 4, y, 6);
            y += font_normal.GetFontHeight();
            font_normal.SetCurrentPalette(1);
            font_normal.DrawString(s_g, 114 + s_unlockedChallenge, s_screenWidth - 4, y, 10);
        }
        font_normal.SetCurrentPalette(0);
    }

    private static void Update_End_Game() {
        s_stateTime += frameTime;

        // Step 1 ignores keys and advances only after s_stateTime reaches 2000. Every other step
        // advances on a key in mask 0xc020.
        if (((_keysPressed & 0xc020) != 0 && s_endGame_Step != 1)
                || (s_endGame_Step == 1 && s_stateTime >= 2000)) {
            s_endGame_Step++;
            s_stateTime = 0;

            if (s_endGame_Step >= END_GAME_STEPS) {
                //end igp
                if (END_GAME_STEPS == 8) {
                    Call_System_GC(true);
                    if (s_storyCharacters != null) {
                        for (int storyIdx = 0; storyIdx < s_storyCharacters.length; storyIdx++) {
                            s_storyCharacters[storyIdx] = null;
                        }
                        s_storyCharacters = null;
                    }
                    setState(29);
                    b_isIGPNew = false;
                    //save progress and load igp new
                    Rms_loadSave(true);

                    IGP.enterIGP(getString(11 + s_current_language), s_current_language);
                } else {
                    setState(37);
                }
            }

            DisableKeys(0);
        }
    }

    private static void Paint_End_Loading() {
        Menu_DrawLevelLoadingScreen$2563266(4);
    }

    private static void Paint_End_Unloading() {
        Menu_DrawLevelLoadingScreen$2563266(61);
    }

    private static void Paint_End_Game() {
        // set clip
        s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
        //clear screen
        s_g.setColor(0x000000);
        s_g.fillRect(0, 0, s_screenWidth, s_screenHeight);
        // Each step shows the string at 154 + step.
        byte[] mess = font_small.Str_fitToFixedWidth(getString(154 + s_endGame_Step).getBytes(), s_screenWidth - 10);
        font_small.SetCurrentPalette(0);
        font_small.DrawPage(s_g, mess, s_screenWidth >> 1, s_screenHeight >> 2,
                3);

        {
            int frameNo = 0;
            // Steps 0 and 6 show frame 0, and steps 5 down to 2 show frames 1 to 4. Step 1 and
            // steps above 6 show no character.
            switch (s_endGame_Step) {
                case 0:
                case 6:
                    frameNo = 0;
                    break;
                case 5:
                    frameNo = 1;
                    break;
                case 4:
                    frameNo = 2;
                    break;
                case 3:
                    frameNo = 3;
                    break;
                case 2:
                    frameNo = 4;
                    break;
                default:
                    frameNo = -1;
                    break;
            }

            if (frameNo >= 0) {
                s_storyCharacters[frameNo].PaintFrame(s_g, 0, s_screenWidth, s_screenHeight,
                        0);
            }
        }

        // No key prompt is shown on step 1, because that step advances on its own after a delay.
        if (s_endGame_Step != 1) {
            font_normal.DrawString(s_g, 264, 2, s_screenHeight - 4, Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    private static void updateUnlockItemsMessage() {
        switch (s_unlockType) {
            case -1:
                // Items are shown before cars. When neither was unlocked, the type stays -1.
                if (itemUnlocked()) {
                    s_unlockType = 0;
                } else if (carsUnlocked()) {
                    s_unlockType = 1;
                    return;
                }
                break;
            case 0:
                if ((_keysPressed & 0xc020) != 0) {
                    s_pageNumber++;
                    // Two items per page, rounded up: for example, 5 items give 2 + 1 = 3 pages.
                    // Input stays on this screen until the page number passes that count.
                    int nrPages = s_unlockItemsCounter / 2 + (s_unlockItemsCounter % 2 == 0 ? 0 : 1);
                    if (nrPages >= s_pageNumber) {
                        break;
                    } else if (carsUnlocked()) {
                        s_unlockType = 1;
                        return;
                    }

                    saveUnlockedItems();

                    if (s_bIsInstantPlay) {
                        setState(21);
                    } else {
                        updateUnlockNewTown();
                    }
                    s_loadingStep = 0;
                    DisableKeys(0);
                }
                break;
            case 1:
                if ((_keysPressed & 0xc020) != 0) {
                    s_pageNumber++;
                    // One item per page, so the page count equals the item count.
                    int nrPages = s_unlockItemsCounter / 1 + (s_unlockItemsCounter % 1 == 0 ? 0 : 1);
                    if (nrPages >= s_pageNumber) {
                        break;
                    }
                    saveUnlockedItems();

                    if (s_bIsInstantPlay) {
                        setState(21);
                    } else {
                        updateUnlockNewTown();
                    }

                    s_loadingStep = 0;
                    DisableKeys(0);
                }
                break;

            default:
                break;
        }
    }

    static int getCurrentRaceType() {
        // Returns -1 when no race is selected.
        return s_currentRace != -1 ? s_infoRaceType[s_currentTrack][s_currentRace] : -1;
    }

    private static void remapEnemiesPalette() {
        if (s_challengeType == 4) {
            //all cops come from python
            for (int c = 2; c < 5; c++) {
                s_enemyCar[c].mMesh = s_enemyCar[1].mMesh;
                s_enemyCar[c].mMeshLod = s_enemyCar[1].mMeshLod;
                s_enemyCar[c].mWheels = s_enemyCar[1].mWheels;
            }
        } else {
            //2 cops and 2 civilians
            for (int c = 2; c < 5; c++) {
                // c & 1 alternates the source: cars 2 and 4 take car 0's models, and car 3 takes
                // car 1's. The models are shared by reference.
                s_enemyCar[c].mMesh = s_enemyCar[c & 1].mMesh;
                s_enemyCar[c].mMeshLod = s_enemyCar[c & 1].mMeshLod;
                s_enemyCar[c].mWheels = s_enemyCar[c & 1].mWheels;
            }
        }
    }

    private static void Update_Level_Loading() {
        // Every step advances by one per call unless a case clears this flag. Steps with no case
        // (5, and anything after 51) just pass through.
        s_bGoToNextLoadingStep = true;
        Call_System_GC(true);
        switch (s_loadingStep) {
            case 0:
                {
                    if (Snd_isPlaying() && s_sndPlaying == 0) {
                        Snd_stop();
                    }
                    // The menu music index cycles through 0..6.
                    s_MENU_DATA_MUSIC = (s_MENU_DATA_MUSIC + 1) % 7;
                    s_hintStringID = cMath.rand(0, 12);
                    // Hint string IDs start at 277, offset by a random value.
                    s_hintStringID += 277;
                    s_game_refreshAll = true;
                    //safe place to save
                    Rms_loadSave(true);
                }
                break;
            case 1:
                unloadMainMenu();
                break;
            case 2:
                loadLevelSounds();
                loadLevelSfx();
                break;
            case 3:
                cTexture.poolReset();
                // The half-second pause happens only on the first level load.
                if (firstTime) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                }
                break;
            case 4:
                {
                    Lib_Open("/pngs", true);
                }
                break;
            case 6:
                cRoad.s_ObjectsInList = 0;
                if (PLATFORM.bUseCountDown && PLATFORM.bUse2DCountDown) {
                    mCountDownSprite = new ASprite();
                    // The countdown sprite comes from library entry 2. The raw data is freed once
                    // the cache images are built.
                    mCountDownSprite.Load(Lib_GetData(2, false), 0);
                    Lib_FreeData(2);
                    mCountDownSprite.BuildCacheImages(0, 0, -1, -1);
                    mCountDownSprite.FreeCacheData();
                }
                // Load Level Characters
                s_storyCharacters = new ASprite[1];

                s_storyCharacters[0] = new ASprite();
                // Column 6 of the city event data holds the library index of this track's
                // character sprite.
                s_storyCharacters[0].Load(Lib_GetData(s_menuCityEventData[s_currentTrack][6], false), 0);
                Lib_FreeData(s_menuCityEventData[s_currentTrack][6]);
                break;
            case 7:
                if (PLATFORM.bUseSmoke) {
                    byte[] buffer;
                    smokePNG = Image.createImage(buffer = Lib_GetData(0, false), 0, buffer.length);
                }
                break;
            case 8:
                loadTrackData();
                break;
            case 9:
                LoadFileDataBuffer();
                s_background.setColorClearEnable(PLATFORM.bClearBackground);
                loadTrackSky();
                break;
            case 10:
                loadTrackGeometry();

                initMinimap(s_currentTrack);

                Call_System_GC(true);
                break;
            case 11:
                loadTrackObjects();
                // Bonuses
                cBonus.loadBonuses();

                try {
                    Tuning_dataLoad();
                    Call_System_GC(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 12:
                loadTrackTexture();
                break;
            case 13:
                loadCarConfig();
                Call_System_GC(false);
                break;
            case 14:
                loadCarMeshes();
                initCameraFov(60);
                computeAltitudeZero(0);
                break;
            case 15:
                if (PLATFORM.bUseCountDown && !PLATFORM.bUse2DCountDown) {
                    mCountDown = new cFxObj(9,
                            7);
                }
                break;
            case 16:
                cTexture.loadInitialize();
                break;
            /*
             * Loop in load textures from LIBs
             */
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                // Steps 17 to 26 share one pass that loads up to 3 textures per frame. When the
                // pass reports completion (result >= 0) the step jumps to 26, so the increment
                // below moves it to 27 with the pool reinitialized. Steps 17 to 25 advance even
                // while loading continues, and step 26 repeats until loading is done.
                if (cTexture.loadFromLibs(3) >= 0) {
                    s_bGoToNextLoadingStep = true;
                    s_loadingStep = 26;
                    cTexture.loadInitialize();
                } else if (s_loadingStep == 26) {
                    s_bGoToNextLoadingStep = false;
                }
                break;

            /*
             * Loop on loading (from PNGs) and decompressing textures
             */
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                // Same scheme as steps 17 to 26: each frame advances by one until step 36, which
                // repeats until loadFromFiles reports completion. Completion jumps straight to 36,
                // so loading continues at 27 + 10 = 37.
                if (cTexture.loadFromFiles(3) >= 0) {
                    s_bGoToNextLoadingStep = true;
                    s_loadingStep = 36;
                    cTexture.loadInitialize();
                } else if (s_loadingStep == 36) {
                    s_bGoToNextLoadingStep = false;
                }
                break;

            /*
             * Loop on assigning textures to sprites
             */
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
                // Last batched pass. Once done it moves on to 47, and if not done it stays at 46.
                // The pool is not reinitialized here because step 47 releases the texture sprites.
                if (cTexture.loadBuildTextureSprites(3) >= 0) {
                    s_bGoToNextLoadingStep = true;
                    s_loadingStep = 46;
                } else if (s_loadingStep == 46) {
                    s_bGoToNextLoadingStep = false;
                }
                break;
            case 47:

                // Cars 2 to 4 may share mesh objects with cars 0 and 1 (see remapEnemiesPalette),
                // so the same texture can be built more than once here.
                s_playerCar.mMesh.mTexture.buildTexture();
                s_playerCar.mWheels.mTexture.buildTexture();
                for (int c = 1; c < 5; c++) {
                    // Build bot car textures
                    s_enemyCar[c].mMesh.mTexture.buildTexture();
                }

                // The file data buffer loaded at step 9 is kept until every texture above has been
                // built.
                UnloadFileDataBuffer();

                cTexture.releaseTextureSprites();
                break;
            case 48:
                cFxObj.createFxMeshes();
                // Camera follows the player
                s_followedCar = s_playerCar;
                break;
            case 49:
                // Only on the first load does this stop at 49 and switch to state 40. firstTime is
                // cleared first, so on the next entry the step advances to 50 as normal.
                if (firstTime) {
                    firstTime = false;
                    s_bGoToNextLoadingStep = false;
                    s_stateTime = 0;
                    levelReset();
                    //fake load because enemy was doing something before
                    s_playerCar.Reset(-1, 0, 1, 1);
                    s_enemyCar[0].Reset(-1, 0, 2, 3);
                    setState(40);
                }
                break;
            case 50:
                try {
                    Call_System_GC(true);
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                break;
            case 51:
                // Step 51 waits for a key in mask 0x4020. Without one the flag is cleared and the
                // step stays at 51, which Paint_Level_Loading uses to show the blinking prompt.
                if ((_keysPressed & 0x4020) != 0) {
                    s_loadingStep = 0;

                    s_menuLoadGameText = null;

                    levelReset();

                    if (isGameBegining()) {
                        UpdateBeginGame();
                    } else if (!s_levelStartCutscenePlayed[s_currentTrack] && !s_bIsInstantPlay) {
                        s_bGoToNextLoadingStep = false;
                        initCutscene(6, 0 + s_currentTrack, true);
                    } else {
                        // The next race is type 6, which goes to the garage. A set s_nextRace, or
                        // instant play, reloads a race, and otherwise the player is placed for the
                        // next challenge.
                        if (s_nextRace != -1 && s_infoRaceType[s_currentTrack][s_nextRace] == 6) {
                            updateLoadGarage(0, true);
                        } else {
                            //race again
                            if (s_bIsInstantPlay || s_nextRace != -1) {
                                updateRaceLoading(0, true);
                            } else {
                                //race for the next challenge
                                replacePlayerAfterRace();
                            }
                        }
                    }

                    // Two frames are not rendered while the chosen loader takes over. The hint is
                    // hidden.
                    s_skipRender = 2;
                    s_hintStringID = -1;
                } else {
                    s_bGoToNextLoadingStep = false;
                }
                break;
            default:
                break;
        }
        if (s_bGoToNextLoadingStep) {
            s_loadingStep++;
        }
    }

    private static void UpdateBeginGame() {
        // The opening sequence exists only on track 0. Step 3 does nothing, and any call that
        // reaches the switch saves progress afterwards.
        if (s_currentTrack != 0) {
            return;
        }

        switch (s_beginGameStep) {
            case 0:
                s_nextRace = 0;
                s_challengeType = -1;
                updateRaceLoading(0, true);
                break;
            case 1:
                s_nextRace = 1;
                initCutscene(6, 0, true);
                break;
            case 2:
                s_dialogStateTime = 0;
                s_stateTime = 0;
                setState(22);
                int[] introTXT = {-1, 0, 109, 110};
                initDialog(s_screenHeight >> 2, s_screenHeight >> 1, introTXT, 6, introTXT.length - 2);
                break;
            case 3:
                break;
            case 4:
                s_loadingStep = 0;
                s_nextRace = 1;
                s_challengeType = -1;
                //safe place save progression
                Rms_loadSave(true);
                //Init race loading
                updateRaceLoading(0, true);
                break;
        }

        Rms_loadSave(true);
    }

    static boolean isGameBegining() {
        // Steps 0 to 3 of the opening run only on track 0 outside instant play.
        if (s_beginGameStep < 4 && !s_bIsInstantPlay && s_currentTrack == 0) {
            return true;
        } else {
            return false;
        }
    }

    private static void Paint_Level_Loading() {
        Menu_DrawLevelLoadingScreen$2563266(51); //51 == C_LEVEL_LOADING_END

        s_g.setClip(0, 0, s_screenWidth, s_screenHeight);

        if (s_hintStringID != -1) {
            byte[] hint = font_small.Str_fitToFixedWidth(getString(s_hintStringID).getBytes(),
                    s_screenWidth - 10);

            font_small.SetCurrentPalette(0);
            font_small.DrawPage(s_g, hint, s_screenWidth >> 1, (s_screenHeight >> 1) + 20,
                    1);
        }

        if (s_loadingStep == 51) { //51 == C_LEVEL_LOADING_END
            // The prompt blinks. It is drawn on frames 0 to 3 of every 8, and on the other frames
            // a full refresh erases it.
            if ((s_game_currentFrameNB % 8) < 4) {
                font_normal.DrawString(s_g, 19, s_screenWidth >> 1, s_screenHeight - 6,
                        33);
            } else {
                s_game_refreshAll = true;
            }
        }
    }

    private static void Update_Level_Unloading() {
        s_bGoToNextLoadingStep = true;
        Call_System_GC(true);
        switch (s_loadingStep) {
            case 0:
            case 1:
                Snd_stop();
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                break;
            // Cases are listed out of order, but they run by step number: 6 unloads the race, 7
            // stops sound, 8 frees the track, sounds and smoke image, and 9 saves.
            case 8:
                unloadTrack();
                cTexture.poolReset();
                Snd_unloadAllSounds();
                Sfx_unloadAllSounds();
                if (PLATFORM.bUseSmoke) {
                    smokePNG = null;
                }
                Call_System_GC(false);
                break;
            case 6:
                updateRaceUnloading(-1, true);
                break;
            case 7:
                Snd_stop();
                break;
            case 9:
                //safe place to save
                Rms_loadSave(true);
                break;
            default:
                // From step 10 on, the main menu loader runs with its own step count starting at
                // 0. Once it reports done, the menu becomes the active state and the menu song is
                // flagged to play.
                if (Update_Load_Main_Menu(s_loadingStep - 10)) {
                    System.out.println("ccccccccccccccccccccc");
                    setStateMenu(7, 0);
                    //play menu song
                    is_soundPlay = true;
                }
                break;
        }
        if (s_bGoToNextLoadingStep) {
            s_loadingStep++;
        }
    }

    private static void Paint_Level_Unloading() {
        Menu_DrawLoadingScreen$2563266(61);
    }

    private static void Update_Change_Track() {
        // The step is incremented before the switch, so the first call (step 0) runs case 1. Case
        // 3 resets it to 0 so the next track load starts from the beginning.
        s_loadingStep++;

        switch (s_loadingStep) {
            case 1:
                if (s_currentRace != -1) {
                    updateRaceUnloading(-1, true);
                }
                break;
            case 2:
                unloadTrack();
                break;
            case 3:
                //load track again;
                setState(20);
                s_loadingStep = 0;
                break;
            default:
                break;
        }
    }

    private static void Update_Load_SingleRaceMenu() {
        switch (s_loadingStep) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                updateLoadGarage(s_loadingStep, false);
                break;
            case 6:
                try {
                    Tuning_dataLoad();
                    Call_System_GC(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                loadCarConfig();

                loadCarMeshes();
                _car_current = 0;
                // Car 0 is loaded with the palette last chosen for it.
                loadPlayerCar(_car_current, s_lastPlayerPalette[_car_current]);
                s_playerCar.mEnabled = true;
                break;
            case 7:
                setState(33);
                _current_selection = 0;
                s_singleRaceState = 1; //garage
                break;
            default:
                break;
        }
        // Advances unconditionally. Steps 0 to 5 are garage loading steps, and each call runs
        // exactly one of them.
        s_loadingStep++;
    }

    private static void Update_SingleRaceMenu() {
        switch (s_singleRaceState) {
            case 0:
                UpdateSingleRaceMainMenu();
                break;
            case 1:
                updateGarageSingleRace();
                break;
            case 2:
                updateTuningSingleRace_SelectCategory();
                break;
            case 3:
                updateTuningSingleRace_SelectKit();
                break;
            case 4:
                updateMinimapSingleRace();
                break;
            default:
                break;
        }
    }

    private static void UpdateSingleRaceMainMenu() {
        updateGarage_Selection();
    }

    private static void updateGarageSingleRace() {
        updateGarage_ChooseCar();
    }

    private static void updateMinimapSingleRace() {
        updateMinimapFullScreen();
    }

    private static void updateTuningSingleRace_SelectCategory() {
        updateTuning_SelectCategory();
    }

    private static void updateTuningSingleRace_SelectKit() {
        updateTuning_SelectKit();
    }

    private static void Update_Unload_SingleRaceMenu() {
        // The garage is unloaded and menu sounds are reloaded before the menu state is set, so the
        // menu song can start right away.
        updateUnloadGarage(0, true);
        s_singleRaceState = 0;
        loadMenuSounds();
        Snd_prepare(0);
        //play menu song
        setStateMenu(7, 0);
        System.out.println("Update_Unload_SingleRaceMenu");
        is_soundPlay = true;
    }

    private static int getIdForFreeRunSound() {
        // Tracks 0 and 1 share sound 3, and tracks 3 and 4 share sound 2. Any other track uses 0.
        switch (s_currentTrack) {
            case 0:
                return 3;
            case 1:
                return 3;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 2;
            default:
                return 0;
        }
    }
    
    /**
     * Picks the race music id. It is -1 when no race is pending or running and the state is not
     * 32. Otherwise track 0 gives 0 and later tracks alternate between 4 and 5. Any of the
     * sub-states listed below, or state 32, replaces that choice with 2.
     */
    private static void setIdForInRaceSound() {
        useRaceMusic: {
            if (cGame.s_nextRace != -1 || cGame.s_currentRace != -1 || cGame.s_gameState == 32) {
                if (cGame.s_currentTrack == 0) {
                    cGame.s_raceSoundId = 0;
                }
                if (cGame.s_currentTrack > 0) {
                    // Worked values: track 1 gives (2 % 2) + 4 = 4, track 2 gives 5, track 3 gives
                    // 4 and track 4 gives 5. A negative track matches neither branch, so the
                    // previous id stays in place.
                    cGame.s_raceSoundId = (cGame.s_currentTrack + 1) % 2 + 4;
                }
                if (cGame.s_gameSubState != 33 && cGame.s_gameSubState != 11 && cGame.s_gameSubState != 12 && cGame.s_gameSubState != 13 && cGame.s_gameSubState != 15 && cGame.s_gameSubState != 16 && cGame.s_gameState != 32) {
                    return;
                }
                // Leaving the labelled block skips the -1 assignment and lands on the assignment
                // of 2.
                break useRaceMusic;
            }
            cGame.s_raceSoundId = -1;
            return;
        }
        cGame.s_raceSoundId = 2;
    }
    
    /**
     * Unloads every sound first, then loads only what a race uses. Sounds are prepared here only
     * when the platform does not prefetch all of them.
     */
    private static void loadInRaceSounds() {
        Snd_unloadAllSounds();
        Lib_Open("/sound", true);
        Snd_loadSound(8);
        // This must run before the conditional load below, since it decides which music id, if
        // any, is loaded.
        setIdForInRaceSound();
        if (cGame.s_raceSoundId != -1) {
            Snd_loadSound(cGame.s_raceSoundId);
        }
        Snd_loadSound(9);
        Snd_loadSound(6);
        Snd_loadSound(7);
        Snd_loadSound(getIdForFreeRunSound());
        Lib_Close();
        if (!PLATFORM.bPrefetchAllSounds) {
            Snd_prepare(9);
            if (cGame.s_raceSoundId != -1) {
                Snd_prepare(cGame.s_raceSoundId);
            }
            Snd_prepare(6);
            Snd_prepare(7);
        }
    }
    
    private static void loadLevelSounds() {
        Snd_unloadAllSounds();
        Lib_Open("/sound", true);
        Snd_loadSound(8);
        Snd_loadSound(getIdForFreeRunSound());
        Lib_Close();
        if (!PLATFORM.bPrefetchAllSounds) {
            Snd_prepare(8);
            Snd_prepare(getIdForFreeRunSound());
        }
    }
    
    private static void loadLevelSfx() {
        Sfx_unloadAllSounds();
        Lib_Open("/sfx", true);
        Sfx_loadSound(0);
        Sfx_loadSound(1);
        Sfx_loadSound(2);
        Sfx_loadSound(3);
        Sfx_loadSound(4);
        Sfx_loadSound(5);
        Lib_Close();
    }
    
    /**
     * s_missionsTime is allocated once, with k_cityCount rows of 12. Without track info every slot
     * is -3. Once the info exists and slot [0][0] still reads -3, race type 5 slots become -2 and
     * all other races become -1. Slots past a city's race count keep -3, and a city with more than
     * 12 races would index past its row. Times already set are kept, because the refill only runs
     * while [0][0] is -3.
     */
    private static void initRacesStats() {
        if (cGame.s_missionsTime == null) {
            cGame.s_missionsTime = new short[cGame.k_cityCount][12];
        }
        if (cGame.s_infoRaceType == null || cGame.s_infoRaceNumbers == null) {
            for (int i = 0; i < cGame.k_cityCount; ++i) {
                for (int j = 0; j < 12; ++j) {
                    cGame.s_missionsTime[i][j] = -3;
                }
            }
            return;
        }
        if (cGame.s_missionsTime[0][0] == -3) {
            for (int k = 0; k < cGame.k_cityCount; ++k) {
                for (int l = 0; l < cGame.s_infoRaceNumbers[k]; ++l) {
                    if (cGame.s_infoRaceType[k][l] == 5) {
                        cGame.s_missionsTime[k][l] = -2;
                    }
                    else {
                        cGame.s_missionsTime[k][l] = -1;
                    }
                }
            }
        }
    }
    
    /**
     * Uses the same one-step-per-call scheme. Steps 0 to 5 and 7 to 9 do nothing, and step 6 drops
     * the story portraits. From step 10 on, the main menu loader runs with its own count starting
     * at 0. The menu state is entered once that loader returns true.
     */
    private static void Update_End_Game_Unloading() {
        cGame.s_bGoToNextLoadingStep = true;
        Call_System_GC(true);
        switch (cGame.s_loadingStep) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9: {
                break;
            }
            case 6: {
                if (cGame.s_storyCharacters != null) {
                    for (int i = 0; i < cGame.s_storyCharacters.length; ++i) {
                        cGame.s_storyCharacters[i] = null;
                    }
                    cGame.s_storyCharacters = null;
                    break;
                }
                break;
            }
            default: {
                if (Update_Load_Main_Menu(cGame.s_loadingStep - 10)) {
                    setStateMenu(7, 0);
                    break;
                }
                break;
            }
        }
        if (cGame.s_bGoToNextLoadingStep) {
            ++cGame.s_loadingStep;
        }
    }
    
    /**
     * Performs one loading step per call and runs the collector first each time. The step advances
     * unless something called during it clears s_bGoToNextLoadingStep.
     */
    private static void Update_End_Game_Loading() {
        cGame.s_bGoToNextLoadingStep = true;
        Call_System_GC(true);
        switch (cGame.s_loadingStep) {
            case 0: {
                Snd_stop();
                Rms_loadSave(true);
                break;
            }
            case 1: {
                updateRaceUnloading(-1, true);
                break;
            }
            case 2: {
                unloadTrack();
                cTexture.poolReset();
                Snd_unloadAllSounds();
                Sfx_unloadAllSounds();
                // The library opened here stays open into the next step, which reads the portraits
                // from it and closes it. Keep steps 2 and 3 adjacent.
                Lib_Open("/pngs", true);
                break;
            }
            case 3: {
                cGame.s_storyCharacters = new ASprite[cGame.k_cityCount];
                for (int i = 0; i < cGame.k_cityCount; ++i) {
                    cGame.s_storyCharacters[i] = new ASprite();
                    cGame.s_storyCharacters[i].Load(Lib_GetData(cGame.s_menuCityEventData[i][6], false), 0);
                    // Each raw buffer is released as soon as its sprite is built, so only one
                    // buffer is held at a time.
                    Lib_FreeData(cGame.s_menuCityEventData[i][6]);
                }
                Lib_Close();
                break;
            }
            case 4: {
                cGame.s_endGame_Step = 0;
                setState(35);
                break;
            }
            // Any step past 4 sets 0 here, and the increment below turns it into 1. A further call
            // therefore restarts at step 1 and does not reload the save.
            default: {
                cGame.s_loadingStep = 0;
                break;
            }
        }
        if (cGame.s_bGoToNextLoadingStep) {
            ++cGame.s_loadingStep;
        }
    }
    
    private static void initCameraFov(int fov) {
        cGame.s_fov = fov;
        // The far distance, 2 * 7500 or 2 * 4500, is repeated in computeAltitudeZero, so change
        // both together.
        cGame.s_camera.setPerspective((float)cGame.s_fov, cGame.s_screenWidth / (float)cGame.s_viewportHeight, 10.0f / PLATFORM.mCoord2JsrDivider, 2 * (PLATFORM.bDoubleViewDistance ? 7500 : 4500) / PLATFORM.mCoord2JsrDivider);
        // This must stay equal to the 10.0f near plane passed to setPerspective above, or the
        // integer projection and the 3D camera disagree.
        cGame.s_camNearView = 10;
        // Converts half the field of view from degrees to the angle units of cMath, where 4096 is
        // a full turn. The halving is integer division, so an odd fov loses half a degree. For
        // example, fov 60 gives 30 * 4096 / 360 = 341.
        final int fovY = (int)(cGame.s_fov / 2 * 4096 / 360.0f);
        // Multiplication binds before the shift, so this is (sin * near * 2) << 7, divided by cos.
        // That is the near-plane height 2 * near * tan(fov/2) in 1/128 units. With fov 60 and near
        // 10: 20 * 0.577 * 128, about 1478.
        cGame.s_camH = (cMath.sin(fovY) * cGame.s_camNearView * 2 << 7) / cMath.cos(fovY);
        final int camViewportW = cGame.s_screenWidth;
        cGame.s_camViewportH = cGame.s_viewportHeight;
        cGame.s_camViewportW = camViewportW;
        // The width follows the viewport aspect. A 240 by 320 viewport turns a height of 1478 into
        // about 1108.
        cGame.s_camW = (int)((float)(cGame.s_camH * cGame.s_camViewportW) / cGame.s_camViewportH);
    }
    
    /**
     * Projects a point at the far distance along the camera pitch to find the screen row of the
     * horizon. 1024 is a quarter of the 4096 turn, so 1024 - camPitch is the complementary angle.
     * Call this after initCameraFov, because it reads s_camW, s_camH and the viewport sizes set
     * there.
     */
    private static void computeAltitudeZero(final int camPitch) {
        cMath.getScrCoorFrom3D(cGame.s_camNearView, cGame.s_camW, cGame.s_camH, cGame.s_camViewportW, cGame.s_camViewportH, cMath.sin(1024 - camPitch), 0, cMath.cos(1024 - camPitch), cMath.sin(-camPitch), 0, cMath.cos(-camPitch), 0, -4096, 0, 0, 0, cCar.s_cameraLeverZ, (PLATFORM.bDoubleViewDistance ? 7500 : 4500) * 2, 0, 0);
        // Relies on getScrCoorFrom3D having just updated cMath.s_viewportY for this projection.
        cRoad.s_skyAltitudeZeroScrY = cGame.s_interfaceTop + (cGame.s_viewportHeight >> 1) - cMath.s_viewportY;
    }
    
    /**
     * Loads only once; a non-null s_infoRaceNumbers marks the per-city tables as already filled.
     */
    private static void loadTrackInfo() {
        if (cGame.s_infoRaceNumbers != null) {
            return;
        }
        Lib_Open("/track_data", false);
        cGame.s_infoRaceNumbers = new byte[cGame.k_cityCount];
        cGame.s_infoRaceType = new byte[cGame.k_cityCount][];
        cGame.s_infoRaceX = new int[cGame.k_cityCount][];
        cGame.s_infoRaceY = new int[cGame.k_cityCount][];
        cGame.s_infoRaceReward = new short[cGame.k_cityCount][];
        cGame.s_infoRaceRewardStep = new short[cGame.k_cityCount][];
        cGame.s_infoRaceName = new int[cGame.k_cityCount][];
        cGame.s_infoRaceDescription = new int[cGame.k_cityCount][];
        cGame.s_infoTrackNames = new int[cGame.k_cityCount];
        cRoad.s_mapWorldMinX = new int[cGame.k_cityCount];
        cRoad.s_mapWorldMaxX = new int[cGame.k_cityCount];
        cRoad.s_mapWorldMaxY = new int[cGame.k_cityCount];
        for (int i = 0; i < cGame.k_cityCount; ++i) {
            cRoad.s_tempRoadData = Lib_GetData(cGame.s_menuTrackInfos[i], false);
            cRoad.loadTracksInfo(cRoad.s_tempRoadData, i);
            // Each city's buffer is dropped after parsing, so only one is held at a time.
            cRoad.s_tempRoadData = null;
        }
        Lib_Close();
    }
    
    private static void loadTrackData() {
        loadTrackData(cGame.s_currentTrack);
    }
    
    /**
     * Tracks 0 to 4 map to the libraries track_01 to track_05; any other value opens no library.
     */
    private static void loadTrackData(final int track) {
        switch (track) {
            case 0: {
                Lib_Open("/track_01", false);
                break;
            }
            case 1: {
                Lib_Open("/track_02", false);
                break;
            }
            case 2: {
                Lib_Open("/track_03", false);
                break;
            }
            case 3: {
                Lib_Open("/track_04", false);
                break;
            }
            case 4: {
                Lib_Open("/track_05", false);
                break;
            }
        }
        cRoad.s_tempRoadData = Lib_GetData(cGame.s_menuCityEventData[cGame.s_currentTrack][0], false);
        Lib_Close();
        // Resets the read offset into s_tempRoadData before geometry and objects are parsed from
        // it.
        cRoad.off = 0;
    }
    
    private static void loadTrackSky() {
        // Three sky slots are reserved per track and two are used here, so track 2 loads 6 and 7.
        cRoad.loadSky(0 + cGame.s_currentTrack * 3, 1 + cGame.s_currentTrack * 3);
        Call_System_GC(false);
    }
    
    /**
     * This must run before loadTrackObjects, which drops s_tempRoadData when it is done.
     */
    private static void loadTrackGeometry() {
        cRoad.loadRoadGeometry(cRoad.s_tempRoadData);
    }
    
    private static void loadTrackObjects() {
        cRoad.loadRaces(cRoad.s_tempRoadData);
        cRoad.loadObjects(cRoad.s_tempRoadData);
        cRoad.s_tempRoadData = null;
        Call_System_GC(false);
    }
    
    private static void loadTrackTexture() {
        // Two textures are used per track, so track 2 loads track texture 4 and fence texture 5.
        cRoad.loadTrackTexture(0 + (cGame.s_currentTrack << 1));
        cRoad.loadFenceTexture(1 + (cGame.s_currentTrack << 1));
        // k_skyLayerGlobalRanges also holds two entries per track, with layer 1 first.
        cRoad.s_skyLayer1GlobalRange = cGame.k_skyLayerGlobalRanges[cGame.s_currentTrack * 2 + 0];
        cRoad.s_skyLayer2GlobalRange = cGame.k_skyLayerGlobalRanges[cGame.s_currentTrack * 2 + 1];
        cRoad.setSegment(-1, 18, 1);
    }
    
    /**
     * Reads all three configs in one library pass. The player and the enemies share the selected
     * car's config, tourists use entry 0 and the cop uses entry 3. Each car is built only when its
     * slot is null, so repeated calls keep existing cars. In state 32 only the player car is
     * built.
     */
    private static void loadCarConfig() {
        Lib_Open("/carconfig", true);
        final byte[] configDataPlayerEnemy = Lib_GetData(cCar.s_mCarProperties[cGame.s_selectedMenuCar][2], false);
        final byte[] configDataTourist = Lib_GetData(cCar.s_mCarProperties[0][2], false);
        final byte[] configDataCop = Lib_GetData(cCar.s_mCarProperties[3][2], false);
        Lib_Close();
        if (cGame.s_playerCar == null) {
            cGame.s_playerCar = new cCar(1, cGame.s_selectedMenuCar);
            cGame.s_playerCar.LoadCarConfig(configDataPlayerEnemy);
            cGame.s_playerCar.addCarUpgrade(cGame._car_current);
            cGame.s_playerCar.InitCar();
        }
        if (cGame.s_gameState != 32) {
            if (cGame.s_copCar == null) {
                cGame.s_copCar = new cCar(4, 3);
                cGame.s_copCar.LoadCarConfig(configDataCop);
                cGame.s_copCar.InitCar();
            }
            if (cGame.s_enemyCar == null) {
                cGame.s_enemyCar = new cCar[5];
                for (int i = 0; i < 5; ++i) {
                    cGame.s_enemyCar[i] = new cCar(2, cGame.s_selectedMenuCar);
                    cGame.s_enemyCar[i].LoadCarConfig(configDataPlayerEnemy);
                    cGame.s_enemyCar[i].addCarUpgrade(cGame._car_current);
                    cGame.s_enemyCar[i].InitCar();
                    cGame.s_enemyCar[i].mEnabled = false;
                }
            }
            // pick one of three tourist car models from the clock
            int seed = (int)System.currentTimeMillis();
            if (seed < 0) {
                seed = -seed;
            }
            // The model is drawn on every call but only used when the tourist cars are first
            // created.
            final int touristModel = 0 + seed % 3;
            if (cGame.s_touristCar == null) {
                cGame.s_touristCar = new cCar[10];
                for (int j = 0; j < 10; ++j) {
                    cGame.s_touristCar[j] = new cCar(3, touristModel);
                    cGame.s_touristCar[j].LoadCarConfig(configDataTourist);
                    cGame.s_touristCar[j].InitCar();
                }
            }
        }
        Call_System_GC(false);
    }
    
    /**
     * Needs loadCarConfig to have run first. Meshes come from the selected car's library and
     * anchors from /meshprop. Car objects are set up only after both libraries are closed.
     */
    private static void loadCarMeshes() {
        String carLib;
        Lib_Open(carLib = cMesh.getLib(cCar.s_mCarProperties[cGame.s_selectedMenuCar][0]), true);
        cGame.s_playerCar.InitCarMesh();
        if (cGame.s_gameState != 32) {
            for (int i = 0; i < 2; ++i) {
                cGame.s_enemyCar[i].InitCarMesh(i);
            }
            // the remaining enemies share the meshes of the first two
            for (int i = 2; i < 5; ++i) {
                // i & 1 maps enemies 2, 3 and 4 onto the meshes of 0, 1 and 0.
                cGame.s_enemyCar[i].mMesh = cGame.s_enemyCar[i & 0x1].mMesh;
                cGame.s_enemyCar[i].mMeshLod = cGame.s_enemyCar[i & 0x1].mMeshLod;
                cGame.s_enemyCar[i].mWheels = cGame.s_enemyCar[i & 0x1].mWheels;
            }
            for (int j = 0; j < 10; ++j) {
                cGame.s_touristCar[j].InitCarMesh();
            }
            cGame.s_copCar.InitCarMesh();
        }
        Lib_Close();
        Lib_Open("/meshprop", true);
        cGame.s_playerCar.InitCarAnchors();
        if (cGame.s_gameState != 32) {
            for (int k = 0; k < 5; ++k) {
                cGame.s_enemyCar[k].InitCarAnchors();
            }
            for (int l = 0; l < 10; ++l) {
                cGame.s_touristCar[l].InitCarAnchors();
            }
            cGame.s_copCar.InitCarAnchors();
        }
        Lib_Close();
        cGame.s_playerCar.InitCarObject();
        if (cGame.s_gameState != 32) {
            for (int index = 0; index < 5; ++index) {
                cGame.s_enemyCar[index].InitCarObject();
            }
            for (int index2 = 0; index2 < 10; ++index2) {
                cGame.s_touristCar[index2].InitCarObject();
            }
            cGame.s_copCar.InitCarObject();
        }
    }
    
    /**
     * Every car slot must be set, since the enemy, tourist and cop loops dereference their cars
     * without checks. Afterwards all cars are null, so loadCarConfig rebuilds them on the next
     * load.
     */
    private static void unloadTrack() {
        cRoad.unload();
        cBonus.unloadBonuses();
        if (cGame.mCountDown != null) {
            cGame.mCountDown.unload();
            cGame.mCountDown = null;
        }
        if (cGame.mCountDownSprite != null) {
            cGame.mCountDownSprite.unload();
            cGame.mCountDownSprite = null;
        }
        if (cGame.s_storyCharacters != null) {
            for (int i = 0; i < cGame.s_storyCharacters.length; ++i) {
                cGame.s_storyCharacters[i] = null;
            }
            cGame.s_storyCharacters = null;
        }
        if (cGame.s_playerCar.mMesh != null) {
            cGame.s_playerCar.mMesh.unload();
            cGame.s_playerCar.mMesh = null;
        }
        if (cGame.s_playerCar.mWheels != null) {
            cGame.s_playerCar.mWheels.unload();
            cGame.s_playerCar.mWheels = null;
        }
        if (cGame.s_playerCar.mBacklight != null) {
            cGame.s_playerCar.mBacklight.unload();
            cGame.s_playerCar.mBacklight = null;
        }
        if (cGame.s_playerCar.mSiren != null) {
            cGame.s_playerCar.mSiren.unload();
            cGame.s_playerCar.mSiren = null;
        }
        if (cGame.s_playerCar.mSirenlight != null) {
            cGame.s_playerCar.mSirenlight.unload();
            cGame.s_playerCar.mSirenlight = null;
        }
        cGame.s_playerCar.mKillerCar = null;
        if (cGame.s_playerCar.mTirePosX != null) {
            for (int j = 0; j < cGame.s_playerCar.mTirePosX.length; ++j) {
                cGame.s_playerCar.mTirePosX[j] = null;
            }
            cGame.s_playerCar.mTirePosX = null;
        }
        if (cGame.s_playerCar.mTirePosY != null) {
            for (int k = 0; k < cGame.s_playerCar.mTirePosY.length; ++k) {
                cGame.s_playerCar.mTirePosY[k] = null;
            }
            cGame.s_playerCar.mTirePosY = null;
        }
        if (cGame.s_playerCar.mTirePosZ != null) {
            for (int l = 0; l < cGame.s_playerCar.mTirePosZ.length; ++l) {
                cGame.s_playerCar.mTirePosZ[l] = null;
            }
            cGame.s_playerCar.mTirePosZ = null;
        }
        cCar.mSpeedCurve = null;
        cCar.mGearShiftOff = null;
        for (int car = 0; car < 5; ++car) {
            if (cGame.s_enemyCar[car].mTirePosX != null) {
                for (int i = 0; i < cGame.s_enemyCar[car].mTirePosX.length; ++i) {
                    cGame.s_enemyCar[car].mTirePosX[i] = null;
                }
                cGame.s_enemyCar[car].mTirePosX = null;
            }
            if (cGame.s_enemyCar[car].mTirePosY != null) {
                for (int i = 0; i < cGame.s_enemyCar[car].mTirePosY.length; ++i) {
                    cGame.s_enemyCar[car].mTirePosY[i] = null;
                }
                cGame.s_enemyCar[car].mTirePosY = null;
            }
            if (cGame.s_enemyCar[car].mTirePosZ != null) {
                for (int i = 0; i < cGame.s_enemyCar[car].mTirePosZ.length; ++i) {
                    cGame.s_enemyCar[car].mTirePosZ[i] = null;
                }
                cGame.s_enemyCar[car].mTirePosZ = null;
            }
            cCar.mSpeedCurve = null;
            cCar.mGearShiftOff = null;
        }
        for (int car = 0; car < 10; ++car) {
            if (cGame.s_touristCar[car].mTirePosX != null) {
                for (int i = 0; i < cGame.s_touristCar[car].mTirePosX.length; ++i) {
                    cGame.s_touristCar[car].mTirePosX[i] = null;
                }
                cGame.s_touristCar[car].mTirePosX = null;
            }
            if (cGame.s_touristCar[car].mTirePosY != null) {
                for (int i = 0; i < cGame.s_touristCar[car].mTirePosY.length; ++i) {
                    cGame.s_touristCar[car].mTirePosY[i] = null;
                }
                cGame.s_touristCar[car].mTirePosY = null;
            }
            if (cGame.s_touristCar[car].mTirePosZ != null) {
                for (int i = 0; i < cGame.s_touristCar[car].mTirePosZ.length; ++i) {
                    cGame.s_touristCar[car].mTirePosZ[i] = null;
                }
                cGame.s_touristCar[car].mTirePosZ = null;
            }
            cCar.mSpeedCurve = null;
            cCar.mGearShiftOff = null;
        }
        if (cGame.s_copCar.mTirePosX != null) {
            for (int i = 0; i < cGame.s_copCar.mTirePosX.length; ++i) {
                cGame.s_copCar.mTirePosX[i] = null;
            }
            cGame.s_copCar.mTirePosX = null;
        }
        if (cGame.s_copCar.mTirePosY != null) {
            for (int i = 0; i < cGame.s_copCar.mTirePosY.length; ++i) {
                cGame.s_copCar.mTirePosY[i] = null;
            }
            cGame.s_copCar.mTirePosY = null;
        }
        if (cGame.s_copCar.mTirePosZ != null) {
            for (int i = 0; i < cGame.s_copCar.mTirePosZ.length; ++i) {
                cGame.s_copCar.mTirePosZ[i] = null;
            }
            cGame.s_copCar.mTirePosZ = null;
        }
        cCar.mSpeedCurve = null;
        cCar.mGearShiftOff = null;
        for (int i = 0; i < 2; ++i) {
            if (cGame.s_playerCar.mSmoke[i] != null) {
                cGame.s_playerCar.mSmoke[i].unload();
                cGame.s_playerCar.mSmoke[i] = null;
            }
            if (cGame.s_playerCar.mLandingSparks[i] != null) {
                cGame.s_playerCar.mLandingSparks[i].unload();
                cGame.s_playerCar.mLandingSparks[i] = null;
            }
        }
        cGame.s_playerCar.mSmoke = null;
        cGame.s_playerCar.mLandingSparks = null;
        if (cGame.s_playerCar.mSparks != null) {
            cGame.s_playerCar.mSparks.unload();
            cGame.s_playerCar.mSparks = null;
        }
        if (cGame.s_playerCar.mSpeedEffect != null) {
            cGame.s_playerCar.mSpeedEffect.unload();
            cGame.s_playerCar.mSpeedEffect = null;
        }
        cGame.s_playerCar = null;
        for (int i = 0; i < 5; ++i) {
            if (cGame.s_enemyCar[i].mMesh != null) {
                cGame.s_enemyCar[i].mMesh.unload();
                cGame.s_enemyCar[i].mMesh = null;
            }
            if (cGame.s_enemyCar[i].mWheels != null) {
                cGame.s_enemyCar[i].mWheels.unload();
                cGame.s_enemyCar[i].mWheels = null;
            }
            if (cGame.s_enemyCar[i].mBacklight != null) {
                cGame.s_enemyCar[i].mBacklight.unload();
                cGame.s_enemyCar[i].mBacklight = null;
            }
            cGame.s_enemyCar[i].mKillerCar = null;
            cGame.s_enemyCar[i] = null;
        }
        cGame.s_enemyCar = null;
        for (int i = 0; i < 10; ++i) {
            if (cGame.s_touristCar[i].mMesh != null) {
                cGame.s_touristCar[i].mMesh.unload();
                cGame.s_touristCar[i].mMesh = null;
            }
            if (cGame.s_touristCar[i].mFrontlight != null) {
                cGame.s_touristCar[i].mFrontlight.unload();
                cGame.s_touristCar[i].mFrontlight = null;
            }
            cGame.s_touristCar[i].mKillerCar = null;
            cGame.s_touristCar[i] = null;
        }
        cGame.s_touristCar = null;
        if (cGame.s_copCar.mMesh != null) {
            cGame.s_copCar.mMesh.unload();
            cGame.s_copCar.mMesh = null;
        }
        if (cGame.s_copCar.mSirenlight != null) {
            cGame.s_copCar.mSirenlight.unload();
            cGame.s_copCar.mSirenlight = null;
        }
        cGame.s_copCar.mKillerCar = null;
        cGame.s_copCar = null;
        if (cGame.mPartSys != null) {
            cGame.mPartSys.unload();
            cGame.mPartSys = null;
        }
        cTexture.releaseTextureSprites();
        cTexture.releaseTextures();
        Call_System_GC(false);
    }
    
    /**
     * Clears every key state so nothing pressed before the call is seen afterwards, and stores
     * frames as the disable count.
     */
    static void DisableKeys(final int frames) {
        cGame._keysDisabled = frames;
        cGame._keys = 0;
        cGame._keysPressed = 0;
        cGame._keysCurrent = 0;
        cGame._keysOn = 0;
        cGame._keysOff = 0;
    }
    
    protected final void keyPressed(final int keyCode) {
        // Events arriving while keys are disabled are dropped, not queued.
        if (cGame._keysDisabled > 0) {
            return;
        }
        final int keyMask = getKeyMask(keyCode);
        // Masks are ORed in, so presses that arrive before _keysOn is next read combine. This runs
        // on the host's event thread: the lock that PreProcessKeys holds keeps a press from landing
        // between its read and its clearing of _keysOn.
        synchronized (cGame.class) {
            cGame._keysOn |= keyMask;
        }
    }
    
    protected final void keyRepeated(final int keyCode) {
        if (cGame._keysDisabled > 0) {
            return;
        }
        // A repeat is recorded the same way as a fresh press.
        synchronized (cGame.class) {
            cGame._keysOn |= getKeyMask(keyCode);
        }
    }

	/**
	 * Each key maps to its own bit. Negative platform codes are folded to positive. The two
	 * soft-key bits swap when the platform inverts soft keys, and unknown keys give 0 so they are
	 * ignored.
	 */
	private static int getKeyMask(int keyCode) {
		int softkey6 = 32768;

		int softkey7 = 65536;

		
		if (PLATFORM.bInverseSoftkeys) {
			softkey6 = 65536;
			softkey7 = 32768;
		}


		keyCode = (keyCode < 0 ? -keyCode : keyCode);

		switch (keyCode) {
		case 1:
			return 1024;
		case 2:
			return 2048;
		case 3:
			return 4096;
		case 4:
			return 8192;
		case 5:
			return 16384;
		case 6:
			return softkey6;
		case 7:
			return softkey7;
		// Codes 48 to 57 are the characters '0' to '9', mapped to bits 1 to 512.
		case 48:
			return 1;
		case 49:
			return 2;
		case 50:
			return 4;
		case 51:
			return 8;
		case 52:
			return 16;
		case 53:
			return 32;
		case 54:
			return 64;
		case 55:
			return 128;
		case 56:
			return 256;
		case 57:
			return 512;
		case 11:
			return 0;
		case 42:
			return 262144;
		case 35:
			return 524288;
		case 255:
			return 131072;
		default:
			return 0;
		}
	}

	/**
	 * Released keys are cleared before pressed ones are set, so a key pressed and released within
	 * one frame still reads as down for that frame. Masking _keysOff with _keysOn keeps only those
	 * releases pending, to be applied on the next frame.
	 */
	private static synchronized void PreProcessKeys() {
		if (_keysDisabled > 0) {
			_keysDisabled--;
		}

		_keys &= ~_keysOff;
		_keys |= _keysOn;

		_keysOff &= _keysOn;
		_keysOn = 0;

		// Holds only the keys that went down since the last call, while _keysCurrent keeps the
		// full held state.
		_keysPressed = _keys & ~_keysCurrent;
		_keysCurrent = _keys;
	}

	

	protected final void keyReleased(int keyCode) {
		synchronized (cGame.class) {
			_keysOff |= getKeyMask(keyCode);
		}

	}

	/**
	 * Library layout: a 2-byte little-endian chunk count n, then n 4-byte little-endian offsets
	 * measured from the end of that header. Chunk i spans offset[i] to offset[i+1], so the last
	 * offset only marks the end and n-1 chunks are usable. With n=3 and offsets {0,100,250}, chunk
	 * 1 is 150 bytes starting at file byte 2+12+100=114.
	 */
	static boolean Lib_Open(String sLibFileName, boolean bRead) {
		
		// Only one library is open at a time. Opening a new one drops everything from the previous
		// one.
		Lib_Close();
		
		try {

			Call_System_GC(false);

			_lib_is = "a".getClass().getResourceAsStream(sLibFileName);

			Call_System_GC(false);

			_lib_currentOffset = 0;

			_lib_nChunks = _lib_is.read() & 255;

			_lib_nChunks += (_lib_is.read() & 255) << 8;

			_lib_currentOffset += 2;

			_lib_pOffset = new int[_lib_nChunks];

			for (int i = 0; i < _lib_nChunks; i++) {
				_lib_pOffset[i] = _lib_is.read() & 255;
				_lib_pOffset[i] += (_lib_is.read() & 255) << 8;
				_lib_pOffset[i] += (_lib_is.read() & 255) << 16;
				_lib_pOffset[i] += (_lib_is.read() & 255) << 24;

				_lib_currentOffset += 4;

			}
			// With bRead, every chunk is buffered and the stream is closed. Otherwise the stream
			// stays open and Lib_GetData reads chunks from it in order.
			if (bRead) {
				_lib_pData = new byte[_lib_nChunks][];

				for (int i = 0; i < _lib_nChunks - 1; i++) {
					int chunk_size;
					if ((chunk_size = _lib_pOffset[i + 1] - _lib_pOffset[i]) > 0) {
						_lib_pData[i] = new byte[chunk_size];

						// On platforms with this flag, bytes are read one at a time instead of
						// with a bulk read.
						if (PLATFORM.bStreamReadBug) {
							for (int j = 0; j < chunk_size; j++) {
								_lib_pData[i][j] = (byte) _lib_is.read();
							}
						}
						else {
							_lib_is.read(_lib_pData[i]);
						}
					}

				}

				_lib_is.close();
				_lib_is = null;
			}

			Call_System_GC(false);

			return true;
		}
		catch (Exception e) {

		}

		return false;
	}

	/**
	 * Resets the chunk count, so every later Lib_GetData returns null until a new library is
	 * opened.
	 */
	static void Lib_Close() {
		if (_lib_is != null) {
			try {
				_lib_is.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}

		_lib_is = null;
		_lib_pOffset = null;

		if (_lib_pData != null) {
			for (int i = 0; i < _lib_nChunks; i++) {
				_lib_pData[i] = null;
			}
			_lib_pData = null;
		}

		_lib_nChunks = 0;
		_lib_currentOffset = 0;

		Call_System_GC(false);

	}

	private static void Lib_FreeData(int index) {
		// Out-of-range indices are ignored. Only the library's reference is dropped, so a caller
		// that already loaded the chunk keeps its array.
		if (index < 0 || index >= _lib_nChunks - 1 || _lib_pData == null) {
			return;
		}

		_lib_pData[index] = null;
	}

	/**
	 * Returns null for an index outside 0..n-2 or for an empty chunk. Without bCopy, the caller
	 * shares the buffered array.
	 */
	static byte[] Lib_GetData(int index, boolean bCopy) {
		if (index < 0 || index >= _lib_nChunks - 1) {
			return null;
		}

		int chunk_size;
		if ((chunk_size = _lib_pOffset[index + 1] - _lib_pOffset[index]) == 0) {
			return null;
		}

		if (_lib_pData != null) {
			if (bCopy) {
				byte[] data = new byte[chunk_size];

				System.arraycopy(_lib_pData[index], 0, data, 0, chunk_size);

				return data;
			}

			return _lib_pData[index];
		}
		else {

			byte[] data = null;
			try {

				if (_lib_is == null) {
					return null;
				}
				// The stream only moves forward. Asking for a chunk that lies before the current
				// position returns null.
				int bytesToSkip;
				if ((bytesToSkip = 2 + 4 * _lib_nChunks + _lib_pOffset[index]
						- _lib_currentOffset) < 0) {
					return null;
				}
				_lib_is.skip(bytesToSkip);

				data = new byte[chunk_size];
				_lib_is.read(data);

				// Tracks the absolute file position so the next request can work out how far to
				// skip.
				_lib_currentOffset = 2 + 4 * _lib_nChunks + _lib_pOffset[index]
						+ chunk_size;
			}
			catch (Exception e) {

			}

			Call_System_GC(false);

			return data;
		}
	}

	static void Lib_BindData(byte[] data) {
		globalData = data;
		globalDataOffset = 0;
	}

	static void Lib_UnBindData() {
		globalData = null;
		globalDataOffset = 0;
	}

	static float Lib_ReadFloat() {
		return Float.intBitsToFloat(Lib_ReadU32());
	}

	/**
	 * Bytes are little-endian. Java evaluates operands left to right, so the four post-increments
	 * read consecutive bytes in order. Bytes 01 02 00 00 give 513.
	 */
	static int Lib_ReadU32() {
		return (globalData[globalDataOffset++] & 255) + ((globalData[globalDataOffset++] & 255) << 8)
				+ ((globalData[globalDataOffset++] & 255) << 16)
				+ ((globalData[globalDataOffset++] & 255) << 24);
	}

	private static int Lib_ReadU16() {
		return (globalData[globalDataOffset++] & 255) + ((globalData[globalDataOffset++] & 255) << 8);
	}

	private static int Lib_ReadU8() {
		return globalData[globalDataOffset++] & 255;
	}

	/**
	 * Every array is prefixed with a 4-byte element count. A count of 2^31 or more turns negative
	 * and the allocation throws.
	 */
	static int[][] Lib_ReadIntArray2() {
		int[][] ret = new int[Lib_ReadU32()][];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = Lib_ReadIntArray();
		}
		return ret;
	}

	static int[] Lib_ReadIntArray() {
		int[] ret = new int[Lib_ReadU32()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = Lib_ReadU32();
		}
		return ret;
	}

	static short[] Lib_ReadShortArray() {
		short[] ret = new short[Lib_ReadU32()];
		for (int i = 0; i < ret.length; i++) {
			// The cast sign-extends, so stored values above 32767 come back negative.
			ret[i] = (short) Lib_ReadU16();
		}
		return ret;
	}

	private static short[][] Lib_ReadShortArray2() {
		short[][] ret = new short[Lib_ReadU32()][];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = Lib_ReadShortArray();
		}
		return ret;
	}

	static byte[] Lib_ReadByteArray() {
		byte[] ret = new byte[Lib_ReadU32()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) Lib_ReadU8();
		}
		return ret;
	}

	/**
	 * The file starts with a 2-byte little-endian size, then the payload. _file_data must already
	 * be allocated by LoadFileDataBuffer and must hold _file_size bytes.
	 */
	public static void LoadFile(String fileName) {
		
		InputStream fileIs = null;
		try {
			
			
			fileIs = "".getClass().getResourceAsStream(fileName);
			_file_size = (fileIs.read() & 255) | ((fileIs.read() & 255) << 8);
			if(PLATFORM.bStreamReadBug) {
				for (int i = 0; i < _file_size; i++) {
					_file_data[i] = (byte) fileIs.read();
				}
			}
			else {
				fileIs.read(_file_data, 0, _file_size);
				
			}
			fileIs.close();

			Call_System_GC(false);
		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void LoadFileDataBuffer() {
		if (_file_data == null) {
			_file_data = new byte[32768];
		}
		
	}

	private static void UnloadFileDataBuffer() {
		_file_data = null;

		Call_System_GC(false);
	}

	/**
	 * Decodes from the shared buffer, so the next LoadFile overwrites it.
	 */
	public static Image CreateImage(String fileName) {
		LoadFile(fileName);
		return Image.createImage(_file_data, 0, _file_size);
	}

	private static void Update_Gameloft_Logo() {
		if (s_gameSubState == 0) {
			s_logoTimer = 0;
			s_gameSubState++;

			s_game_refreshMenu = true;

		}
		else {

			if (s_gameSubState == 1) {
				s_logoTimer += s_dt;
				// The logo stays up until 4096 units of s_dt have accumulated. After that, one
				// loading step runs per call, so the frame loop keeps running between heavy steps.
				if (s_logoTimer >= 2048 << 1) {
					s_logoTimer = 0;
					s_gameSubState++;
				}
			}
			else {

				s_game_refreshMenu = false;
				s_game_refreshAll = true;

				switch (s_loadingStep++) {
				case 0:
					break;

				case 1:
					cCar.s_cameraLeverLength = 0;
					if (cFx.sTempMatrix != null) {
						cFx.sTempMatrix[0] = 0.0F;
						cFx.sTempMatrix[1] = cFx.sTempMatrix[0];
					}
					if (cFxObj.mMatrix != null) {
						cFxObj.mMatrix[0] = 0.0F;
						cFxObj.mMatrix[1] = cFxObj.mMatrix[0];
					}
					if (cLine.vtx != null) {
						cLine.vtx[0] = 0;
						cLine.vtx[1] = cLine.vtx[0];
					}
					cMath.initMath();
					break;

				case 2:

					if (cMesh.mTempM != null) {
						cMesh.mTempM[0] = 0.0F;
						cMesh.mTempM[1] = cMesh.mTempM[0];
					}
					cParticle.instantion = 0;
					cParticle.instantion++;
					// Ends at 2: 0, then 1, then doubled.
					cParticle.instantion = 2 * cParticle.instantion;
					if (cParticle.instantion < 2) {
						cParticle.instantion++;
					}
					if (cParticleSystem.mMatrix != null) {
						cParticleSystem.mMatrix[0] = 0.0F;
						cParticleSystem.mMatrix[1] = cParticleSystem.mMatrix[0];
					}

					cRoad.s_sectionCount = null;
					cTexture.s_textureCount = 0;

					break;

				case 3:
					break;

				case 4:
					font_normal.BuildCacheImages(0, 0, -1, -1);
					font_normal.BuildCacheImages(1, 0, -1, -1);
					font_normal.BuildCacheImages(2, 0, -1, -1);
					font_normal.SetLineSpacingToDefault();

					font_interface.BuildCacheImages(0, 0, -1, -1);
					font_interface.SetLineSpacingToDefault();
					font_interface.FreeCacheData();

					font_interface_numbers.BuildCacheImages(0, 0, -1, -1);
					font_interface_numbers.SetLineSpacingToDefault();
					font_interface_numbers.FreeCacheData();

					cTexture.poolLoad();

					// Load skybox.
					if (PLATFORM.bUse3DSky) {
						cRoad.load3DSky();
					}

					for (int i = 0; i < k_cityCount; i++) {
						loadTrackData(i);
						cRoad.loadRoadGeometry(cRoad.s_tempRoadData, i, false);
						cRoad.buildFences(i);
						// Only one city's raw road data is held at a time.
						cRoad.s_tempRoadData = null;
					}

					break;

				case 5:

					LoadFileDataBuffer();

					Lib_Open("/menu", true);

					loadMainMenuSprites();
					break;
				
				case 6:

					s_menuHandSprite = new ASprite();
					s_menuHandSprite.Load(Lib_GetData(5, false), 0);
					s_menuHandSprite.BuildCacheImages(0, 0, -1, -1);
					s_menuHandSprite.FreeCacheData();
					
					s_menuHandSprite.GetAFrameWidth(0);
					s_menuHandAnimMaxHeight = s_menuHandSprite.GetAFrameHeight(0);
					
					s_interface = new ASprite();
					s_interface.Load(Lib_GetData(6, false), 0);
					Lib_FreeData(6);

					s_interface.BuildCacheImages(0, 0, -1, -1);
					s_interface.FreeCacheData();

					s_rpm = new ASprite();
					s_rpm.Load(Lib_GetData(7, false), 0);
					Lib_FreeData(7);

					s_rpm.BuildCacheImages(0, 0, -1, -1);
					s_rpm.BuildCacheImages(1, 0, -1, -1);
					s_rpm.FreeCacheData();

					
					break;
				case 7:

					menuArrows = new ASprite();
					menuArrows.Load(Lib_GetData(4, false), 0);
					menuArrows.BuildCacheImages(0, 0, -1, -1);
					menuArrows.FreeCacheData();
					
					s_softKeyAreaHeight = 0;
					
					int frame_height;
					for (int i = 0; i < menuArrows._modules_w.length; i++) {
						if ((frame_height = menuArrows.GetModuleHeight(i)) > s_softKeyAreaHeight) {
							s_softKeyAreaHeight = frame_height;
						}
					}
					// Soft-key area is the tallest arrow module plus 2 pixels.
					s_softKeyAreaHeight += 2;
					
					
					Lib_Close();

					break;
				case 8:

					s_imgBackBuffer = Image.createImage(s_screenWidth, s_screenHeight);
					s_gBackBuffer = s_imgBackBuffer.getGraphics();

					Call_System_GC(true);
					break;
				// Steps 0 to 8 are done. A language change goes to the menu, otherwise loading
				// restarts from step 0 in state 2.
				default:
					s_loadingStep = 1;

					if (s_bChangeLanguage) {
						setStateMenu(4, s_current_language);
					}
					else {
						s_loadingStep = 0;
						setState(2);
					}
					break;

				}

			}
		}

	}
	
	
	private static void Paint_Gameloft_logo() {

		// A full refresh clears to white once, then the flag is reset after this paint.
		if (s_game_refreshAll) {
			s_g.setColor(0xFFFFFF);
			s_g.fillRect(0, 0, s_screenWidth, s_screenHeight);
		}

		if ((s_game_refreshAll || s_game_refreshMenu) && s_logo != null) {
			s_g.drawImage(s_logo, s_screenWidth >> 1, s_screenHeight >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
		}

		s_game_refreshAll = false;
	}
	
	
	private static void Update_Select_Language() {
		Menu_UpdateScrollMenu();

		// 0xc020 is 32768|16384|32: the soft-key bit 32768, key code 5 and digit '5'.
		if ((_keysPressed & 0xc020) != 0) {
			
			int i;
			
			if (s_menuPos != s_current_language) {
				s_current_language = s_menuPos;
				i = 0;
			}
			else {
				i = 1;
			} 

			// 0 when the language changed, 1 when it is unchanged.
			s_loadingStep = i;

			Rms_loadSave(true);

			Menu_setMetricFromLanguage();

			setState(2);

		}

	}
	
	
	private static void Paint_Select_Language() {
		if (s_game_refreshBB) {
			s_game_refreshBB = false;

			Menu_paintMenuSplash(s_gBackBuffer, 0);

		}

		Menu_PaintMenu();

	}
	
	
	
	
	private static void Update_Main_Loading() {

		Call_System_GC(true);

		switch (s_loadingStep) {
		case 1:
			s_g3d = Graphics3D.getInstance();

			s_camera = new Camera();

			s_cameraTransform = new Transform();

			s_background = new Background();
			s_background.setColorClearEnable(false);

			cTexture.initTextures();
			break;
		case 2:

			if (s_bChangeLanguage) {
				s_bChangeLanguage = false;
				Load_String_Pack(s_current_language);

			}

			Menu_setMetricFromLanguage();

			break;
		case 3:
			
			Rms_loadSave(true);
			break;
		case 4:
			font_normal.BuildCacheImages(1, 0, -1, -1);
			font_normal.FreeCacheData();
			font_normal.SetLineSpacingToDefault();
			break;
		case 5:
			cRoad.loadSpecialObjects();
			s_garageSpriteEnemyCar = new ASprite[2];
			s_garageImage2DEnemyCar = new Image2D[2];

			for (int i = 0; i < 2; i++) {
				// 64x32 buffers, one per enemy car.
				s_garageImage2DEnemyCar[i] = new Image2D(Image2D.RGB, 64, 32);
			}
			
			
			break;
		case 7:

			s_menuLoadGameText = null;

			setStateMenu(5, 0);

			break;
		}

		s_loadingStep++;
	}
	
	private static void Paint_Main_Loading() {
		Menu_DrawLoadingScreen$2563266(7);
	}
	
	
	

	private static void Paint_Main_Menu_Loading() {
		Menu_DrawLoadingScreen$2563266(51);
	}

	/**
	 * Called once per step number. Numbers without a case do nothing. Returns true only at step
	 * 51, which also resets s_loadingStep.
	 */
	private static boolean Update_Load_Main_Menu(int loadingStep) {

		Call_System_GC(true);
		
		
		boolean sound = false;
		
		switch (loadingStep) {
		case 1:
			
			s_nextRace = -1;
			Rms_loadSave(true);
			
			if (s_imgBackBuffer == null) {
				s_imgBackBuffer = Image.createImage(s_screenWidth, s_screenHeight);
				s_gBackBuffer = s_imgBackBuffer.getGraphics();
			}
			s_background.setColorClearEnable(PLATFORM.bClearBackgroundMenu);
			break;

		case 2:
			s_logo = null;

			
			LoadFileDataBuffer();
			
			// "/menu" stays open until step 10, so steps 7 and 9 can still read chunks 4 and 5.
			Lib_Open("/menu", true);


			loadMainMenuSprites();
			break;
		case 7:
			// The null checks reuse sprites already built during the logo loading.
			if (menuArrows == null) {
				menuArrows = new ASprite();
				menuArrows.Load(Lib_GetData(4, false), 0);
				menuArrows.BuildCacheImages(0, 0, -1, -1);
				menuArrows.FreeCacheData();
			}

			
			int nFrames = menuArrows.GetFrames();
			for (int frame = 0; frame < nFrames; frame++) {
				// Only grows, since each frame's height is compared with the stored maximum.
				s_menuArrowsMaxHeight = Math.max(menuArrows.GetFrameHeight(frame), s_menuArrowsMaxHeight);					
			}
			
			
			break;
		case 9:

			if (s_menuHandSprite == null) {
				s_menuHandSprite = new ASprite();
				s_menuHandSprite.Load(Lib_GetData(5, false), 0);
				s_menuHandSprite.BuildCacheImages(0, 0, -1, -1);
				s_menuHandSprite.FreeCacheData();
			}

			break;
		case 10:

			Lib_Close();
			break;
		case 11:

			if (s_tuning_kits == null) {

				Lib_Open("/misc", true);

				s_tuning_kits = new ASprite();
				s_tuning_kits.Load(Lib_GetData(1, false), 0);
				Lib_Close();
			}

			break;
		case 12:

			if (s_unlockedCar == null) {
				s_unlockedCar = new ASprite();
			}

			break;
		case 13:

			loadMenuSounds();

			break;

		case 14:
			
			Snd_prepare(0);
			break;
		case 39:
			// "/pngs" stays open until step 49, where the minimap chunks are read.
			Lib_Open("/pngs", true);
			break;
		case 40:

			s_hudInterface = new ASprite();
			s_hudInterface.Load(Lib_GetData(1, false), 0);
			
			Lib_FreeData(1);
			
			s_hudInterface.BuildCacheImages(0, 0, -1, -1);
			s_hudInterface.FreeCacheData();

			// Créé l'effet des feux rouges d'accélération.
			if (s_effectStopLight == null) {
				s_effectStopLight = new cEffects();
				cEffects.createStopLightLight();
			}

			break;
		case 48:

			s_minimapSprite = new ASprite[k_cityCount];
			for (int i = 0; i < k_cityCount; i++) {
				s_minimapSprite[i] = new ASprite();
				s_minimapSprite[i].Load(Lib_GetData(i + 8, false), 0);
			}

			break;
		case 49:
			s_minimapSpriteSky = new ASprite[k_cityCount];
			for (int i = 0; i < k_cityCount; i++) {
				s_minimapSpriteSky[i] = new ASprite();
				// Sky chunks start 5 past the minimap chunks, so the two ranges stay apart only
				// while k_cityCount is at most 5.
				s_minimapSpriteSky[i].Load(Lib_GetData(i + 8 + 5, false), 0);
			}

			Lib_Close();
			break;

		case 50:
			loadTrackInfo();
			initRacesStats();
			break;

		case 51:
			Call_System_GC(false);
		
			
			
			s_loadingStep = 0;

			s_menuLoadGameText = null;
			
			sound = true;
			
			break;
		default:
			break;
		}
		
		return sound;
	}

	private static void loadMenuSounds() {
		Lib_Open("/sound", true);

		Snd_loadSound(0);
		
		Snd_loadSound(8);

		Lib_Close();

	}
	
	
	/**
	 * References are dropped before each collection so the memory can be reclaimed.
	 */
	private static void unloadMainMenu() {

		Call_System_GC(true);

		s_menuSplashPressAnyKey = null;

		s_imgBackBuffer = null;
		s_gBackBuffer = null;
		
		Call_System_GC(true);

		

		
		
		s_mainMenuAnimCenterPos = null;
		s_mainMenuAnimPos = null;

	}

	private static void initMainMenu() {

		// Allocated once, sized from k_menuMainOption, so the option count must stay the same
		// between calls.
		if (s_mainMenuAnimCenterPos == null) {
			s_mainMenuAnimCenterPos	= new int[k_menuMainOption.length];
			s_mainMenuAnimPos		= new int[k_menuMainOption.length];
		}
		
		for (int i = 0; i < s_mainMenuAnimPos.length; i++) {
			s_mainMenuAnimPos[i] = s_menuX;

			// 0x1000 marks a selectable option
			font_normal.UpdateStringSize((k_menuMainOption[i] & 0x1000) != 0 ?  k_menuMainOption[i] ^ 0x1000  :  k_menuMainOption[i]);

			s_mainMenuAnimCenterPos[i] = s_screenWidth - 50;	
		}

	}

	/* Menu engine */

	private static void loadMainMenuSprites()
	{
		if ( s_menuSplash == null ){		
			s_menuSplash = new ASprite();
			s_menuSplash.Load(Lib_GetData(0, false), 0);
		}

		if (s_menuSplashPressAnyKey == null) {		
			s_menuSplashPressAnyKey = new ASprite();
			s_menuSplashPressAnyKey.Load(Lib_GetData(1, false), 0);
		}
		
		if (s_menuSplashSelection == null) {
			s_menuSplashSelection = new ASprite();
			s_menuSplashSelection.Load(Lib_GetData(2, false), 0);

			ASprite alphamask = new ASprite();
			alphamask.Load(Lib_GetData(3, false), 0);

			// The alpha mask is a static on ASprite, so it is set only around this cache build and
			// cleared right after, leaving later builds unmasked.
			ASprite._alphaMask = alphamask;
			
			s_menuSplashSelection.BuildCacheImages(0, 0, -1, -1); 
		
			ASprite._alphaMask = null;

			// Runs only after BuildCacheImages, which still needs the cache data.
			s_menuSplashSelection.FreeCacheData(); // ImageCache can be removed
		}
	}

	private static void Update_Main_Menu()
	{	
		Menu_UpdateScrollMenu();
		
		if ((_keysPressed & 0xc020) != 0) 
		{
			switch (menuOptions[s_menuPos]) {
				
			case 20: 
				Snd_play(8, 1);
				Init_SingleRace();
				s_loadingStep = 0;
				setState(32);
				break;
			case 21:
				Snd_stop();
				Snd_play(8, 1);
				Init_CityIsMine();
				s_loadingStep = 0;
				setState(20);
				break;		
			case 22:
				setStateMenu(8, 0);
				break;
			case 26:
				setStateMenu(9, 244);
				break;
			case 23:
				Snd_stop();
				setState(29);
				Rms_loadSave(true);
				IGP.enterIGP(getString(11 + s_current_language), s_current_language);
				break;
			case 24:
				Snd_stop();
				setState(45);
				IGP.enterGLive(getString(11 + s_current_language), s_current_language);
				break;
				
			case 27:
				setState(10);
				Init_Menu_About();
				break;
				
			case 28:
					// Keeps the selection and the next state for the confirm dialog, then returns
					// so nothing else runs this frame.
					s_prevMenuSelection = s_menuPos;
									Snd_stop();
									
					initConfirmQuestion(292);
	s_gameNextState = 28;

					return;
			}
		}
	}
	
	private static void initConfirmQuestion(int question) {
		s_conformQuestion = question;
		setStateMenu(11, 0);
	}

	private static void 	Paint_Main_Menu() {
		if (s_game_refreshBB) { // Special variable for backbufferred functions (not only for menu)
			// Cleared first so the splash is drawn to the back buffer only once per request.
			s_game_refreshBB = false;		
			Menu_paintMenuSplash(s_gBackBuffer, 0);
		}
		Menu_PaintMainMenu();
	}

///////////////////////////////////////////////////////////////////////
//RACE

	private static void paintInterface() {
		s_g.setClip(0, 0, s_screenWidth, s_screenHeight);

		// In begin step 2 only the dialog is drawn, and soft keys appear once it has run for 2000.
		if ((isGameBegining()) && (s_beginGameStep == 2)) {
			
			drawDialog();
			if (s_dialogStateTime >= 2000) {
				paintInterfaceSoftKeys();
			}
			return;
		}
		else
		if ((s_gameSubState != 7) && (s_gameSubState != 17) && (s_gameSubState != 18) && (s_gameSubState != 19)) {
			paintInterfaceMiddle();
			paintInterfaceTop();
			paintInterfaceBottom();
		}
		else {
			paintInterfaceSoftKeys();
		}
	}

	private static void initMinimap(int track) {

		s_isMapBlinking = false;

		// Update last unlocked track
		if ((!s_bIsInstantPlay) && (s_lastUnlockedTrack < track)) {
			s_lastUnlockedTrack = (byte) track;
		}

		s_currentSelectedTrack = track;

		s_minimapWidth = cRoad.s_mapWorldMaxX[s_currentSelectedTrack] - cRoad.s_mapWorldMinX[s_currentSelectedTrack]; // World map width

		// Integer world units per minimap pixel, e.g. a world width of 4000 over 50 pixels between
		// modules 0 and 1 gives 80.
		s_minimapScaleFactor = s_minimapWidth / (s_minimapSprite[s_currentSelectedTrack].GetFrameModuleX(0, 1) - s_minimapSprite[s_currentSelectedTrack].GetFrameModuleX(0, 0));
		
		// Places world min X on module 0, e.g. module x 10, min X 800, scale 80 gives 10 - 10 = 0.
		s_minimapOffsetX = s_minimapSprite[s_currentSelectedTrack].GetFrameModuleX(0, 0) - cRoad.s_mapWorldMinX[s_currentSelectedTrack] / s_minimapScaleFactor;
		s_minimapOffsetY = (cRoad.s_mapWorldMaxY[s_currentSelectedTrack] / s_minimapScaleFactor) + (s_screenHeight - font_normal.GetFontHeight() - s_minimapSprite[s_currentSelectedTrack].GetFrameHeight(0) - 6) + s_minimapSprite[s_currentSelectedTrack].GetFrameModuleY(0, 0);

		s_copChaseInterfaceBlink = 0;

		{
			// Afterwards the value is at least the highest unlocked city index.
			for (int i = 0; i < k_cityCount; i++) {
				if ((s_citiesUnlocked[i]) && (i > s_lastUnlockedTrack)) {
					s_lastUnlockedTrack = (byte) i;
				}
			}
		}

		// Map slide-in
		s_scrollOffset = s_screenWidth;
	}
	
	/**
	 * Full-screen track map with title, mission info and soft keys. The static layout is painted
	 * only when s_game_refreshAll is set; the scroll text, arrows and mission icon repaint every
	 * frame, each restoring its own background under a local clip.
	 */
	private static final void paintMinimapFullScreen()
	{
		// Frame aster le scintillement du triangle
		if (s_game_currentFrameNB % 12 < 6 )
		{
				// Advances only on the first 6 of every 12 frames, then wraps modulo 8.
				s_arrowOffset = (byte) (++s_arrowOffset % 8);
		}
		
		// On affiche le nom de la carte
		if (s_game_refreshAll) 
		{
			s_minimapSpriteSky[s_currentSelectedTrack].PaintFrame(s_g, 0, 0, 0, 0);
					
			font_normal.SetCurrentPalette(0);
			font_normal.DrawString(s_g, s_infoTrackNames[s_currentSelectedTrack], s_screenWidth >> 1, 20, 3);
		
			// On affiche le trait de délimitation du nom de la piste
			drawGradientLine(s_g,0, s_screenWidth ,0  + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0), 0xFF0000,0XFFFFFF);

			// Keeps the splash and the map below the title bar and its separator line.
			s_g.setClip(0, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1, s_screenWidth, s_screenHeight );
						
			Menu_paintMenuSplash(s_g,0);
			
			font_normal.SetCurrentPalette(0);
			if (s_currentRace == -1)
			{
				// Mode selection de mission
				font_normal.DrawString(s_g, s_infoRaceName[s_currentSelectedTrack][s_currentSelectedRace],  s_screenWidth >> 1, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 , 3);
			}
			else if ( s_infoRaceType[s_currentTrack][s_currentRace] != 7 )
			{
				// Mode course (on affiche le nom de la mission en horizontal en haut de la minimap)
				font_normal.DrawString(s_g, s_infoRaceName[s_currentSelectedTrack][s_currentRace],  s_screenWidth >> 1, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 , 3);
			}
						
			drawGradientLine(s_g,0, s_screenWidth ,s_screenHeight - font_normal.GetFontHeight() - s_minimapSprite[s_currentSelectedTrack].GetFrameHeight(0) - 6 - 1, 0xFF0000,0XFFFFFF);
			
			s_minimapSprite[s_currentSelectedTrack].PaintFrame(s_g, 0, 0, s_screenHeight - font_normal.GetFontHeight() - s_minimapSprite[s_currentSelectedTrack].GetFrameHeight(0) - 6, 0);
			
			drawGradientLine(s_g,0, s_screenWidth ,s_screenHeight - font_normal.GetFontHeight() - s_minimapSprite[s_currentSelectedTrack].GetFrameHeight(0) - 6 +  s_minimapSprite[s_currentSelectedTrack].GetFrameHeight(0), 0xFF0000,0XFFFFFF);
	
			drawPath(s_minimapOffsetX,s_minimapOffsetY);
			drawEventsPosition(s_minimapOffsetX,s_minimapOffsetY);
			drawCheckPoints(s_minimapOffsetX,s_minimapOffsetY);
			drawEnemies(s_minimapOffsetX,s_minimapOffsetY);
			
			// Left soft-key label id depends on whether state 33 is active.
			s_LSK=  (s_gameState == 33 ? 264 : 270);
			s_RSK = 265 ;
			// Software Keys
			s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
			font_small.SetCurrentPalette(0);
							
			if (PLATFORM.bInverseSoftkeys == false)
			{

				if (s_missionsTime[s_currentSelectedTrack][s_currentSelectedRace]!=-2 && s_currentRace == -1) // Pas de restart si mission pas encore faite en career mode
				{
					font_small.DrawString(s_g, s_LSK, 2, s_screenHeight - 2, 36);
				}
				font_small.DrawString(s_g, s_RSK, s_screenWidth - 2, s_screenHeight - 2, 40);
			}
			else
			{
				font_small.DrawString(s_g, s_RSK, 2, s_screenHeight - 2, 36);
				if (s_missionsTime[s_currentSelectedTrack][s_currentSelectedRace]!=-2  && s_currentRace == -1) // Pas de restart si mission pas encore faite en career mode
				{
					font_small.DrawString(s_g, s_LSK, s_screenWidth - 2,  s_screenHeight - 2, 40);
				}
			}
		}

		drawEvents(0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1);

		{	
			s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
			
			if ( s_infoRaceType[s_currentSelectedTrack][s_currentSelectedRace] == 6 ) //Scroll text of mission
			{
				// A band two font heights tall around the scroll line. Repainting the splash only
				// inside it erases last frame's text without touching the static layout.
				s_g.setClip(0, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 + font_normal.GetFontHeight() + font_normal.GetLineSpacing() - (font_normal.GetFontHeight()  >> 1) , s_screenWidth, font_normal.GetFontHeight() << 1 );	
				Menu_paintMenuSplash(s_g,0);
                font_normal.SetCurrentPalette(1);
				font_normal.DrawString(s_g, 271, s_scrollOffset, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 + font_normal.GetFontHeight() + font_normal.GetLineSpacing() + (font_normal.GetFontHeight()  >> 1),  6);
				// The scroll runs at 3 pixels per frame, to the left.
				s_scrollOffset -= 3;
				// Called after drawing the same string id, before the wrap test below reads
				// ASprite._text_w.
				font_normal.UpdateStringSize(271);
			}
			else
			if ( s_infoRaceType[s_currentSelectedTrack][s_currentSelectedRace] == 5 && s_missionsTime[s_currentSelectedTrack][s_currentSelectedRace] == -2 )
			{
				if ( s_gameState == 33)
				{
					font_normal.SetCurrentPalette(2);
					font_normal.DrawString(s_g,180,  s_screenWidth >> 1, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 + font_normal.GetFontHeight() + font_normal.GetLineSpacing() + (font_normal.GetFontHeight()  >> 1),  3);
				}
				else
				{
					s_g.setClip(0, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 + font_normal.GetFontHeight() + font_normal.GetLineSpacing() - (font_normal.GetFontHeight()  >> 1) , s_screenWidth, font_normal.GetFontHeight() << 1 );	
					Menu_paintMenuSplash(s_g,0);
					font_normal.SetCurrentPalette(2);

					// The last city shows its own scrolling message, 272; every other city shows
					// 273.
					if ( s_currentSelectedTrack == k_cityCount - 1 )
					{
						font_normal.DrawString(s_g, 272, s_scrollOffset, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 + font_normal.GetFontHeight() + font_normal.GetLineSpacing() + (font_normal.GetFontHeight()  >> 1),  6);
						font_normal.UpdateStringSize(272);
					}
					else
					{
						font_normal.DrawString(s_g, 273, s_scrollOffset, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 + font_normal.GetFontHeight() + font_normal.GetLineSpacing() + (font_normal.GetFontHeight()  >> 1),  6);
						font_normal.UpdateStringSize(273);
					}
					s_scrollOffset -= 3;
				}
			}
			else
			{
				if ( isRaceCompleted(s_currentSelectedTrack,s_currentSelectedRace) == false && s_game_refreshAll == true && s_infoRaceType[s_currentSelectedTrack][s_currentSelectedRace] != 7
				&& !s_bIsInstantPlay)
				{	
					font_normal.SetCurrentPalette(2);
	
					font_normal.DrawString(s_g, 179, s_screenWidth >> 1, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 + font_normal.GetFontHeight() + font_normal.GetLineSpacing() + (font_normal.GetFontHeight()  >> 1), 3);
				}
				else if ( s_game_refreshAll == true && s_infoRaceType[s_currentSelectedTrack][s_currentSelectedRace] != 7 && !s_bIsInstantPlay)
				{
					font_normal.SetCurrentPalette(1);					
					font_normal.DrawString(s_g, 178, s_screenWidth >> 1, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 + font_normal.GetFontHeight() + font_normal.GetLineSpacing(), 3);
										
					// Display best time
					int min = s_missionsTime[s_currentSelectedTrack][s_currentSelectedRace] / 60;
					int sec = s_missionsTime[s_currentSelectedTrack][s_currentSelectedRace] % 60;
					
					// The stored time is in seconds; 125 gives min 2, sec 5, shown as 2'05 with
					// the zero padding.
					String bestTime = min+ "'" + (sec < 10 ? "0" : "")+ sec;
												
					font_normal.DrawString(s_g, getString(274) + bestTime, s_screenWidth >> 1, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 + font_normal.GetFontHeight() + font_normal.GetLineSpacing() + font_normal.GetFontHeight(), 3);

				}
			}
			
			if (s_gameState == 33 ) 
			{
				// Resetting to the screen width while -2 keeps the offset ready, so the text
				// starts at the right edge once a time exists.
				if ( s_missionsTime[s_currentSelectedTrack][s_currentSelectedRace]!=-2)
				{	
					s_g.setClip(0, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 + font_normal.GetFontHeight() + font_normal.GetLineSpacing() - (font_normal.GetFontHeight()  >> 1) , s_screenWidth, font_normal.GetFontHeight() << 1 );
					Menu_paintMenuSplash(s_g,0);
					font_normal.SetCurrentPalette(1);

					font_normal.DrawString(s_g, 297, s_scrollOffset,0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 + font_normal.GetFontHeight() + font_normal.GetLineSpacing() + (font_normal.GetFontHeight()  >> 1),  6  );
					s_scrollOffset -= 3;
					font_normal.UpdateStringSize(297);

				}
				else
					s_scrollOffset = s_screenWidth;
			}
		}									
		
		// Bouucle infini du text , le temps que tous les chars soient visibles
		if (s_scrollOffset < -ASprite._text_w )
		{
			// Once the text has moved fully past the left edge, it restarts from the right edge,
			// so the scroll loops forever.
			s_scrollOffset = s_screenWidth;
		}		

		// Cleared every frame, so the block above repaints the full static layout once per refresh
		// request.
		s_game_refreshAll = false;
		// On clignote l'arrow si pas de mission choisie en force si besoin de mettre à jour tous les elts du menu (entrée dans le menu par exemple)
		if (s_currentRace == -1 && (s_game_currentFrameNB % 12 < 6 || s_game_refreshAll) && s_lastUnlockedTrack > 0)
		{
			// Turns the 0..7 counter into a bounce of 0,1,2,3,3,2,1,0, so the arrows move out and
			// back; offset 5 gives 8 - 5 - 1 = 2.
			int varA = (s_arrowOffset < 4 ? s_arrowOffset : 8 - s_arrowOffset - 1);

			// On affiche la flèche au dessus du texte
			int yClip = 20 - (font_normal.GetFontHeight() >> 1) - 2;
			
			s_g.setClip(
			(s_screenWidth >> 1) - (s_hudInterface.GetFrameHeight(38) >> 1)  - 3 , 
			yClip -  (s_hudInterface.GetFrameWidth(38)) - 4 , 
			s_hudInterface.GetFrameHeight(38) + 2,
			s_hudInterface.GetFrameWidth(38) + 4 + 2);
			
			// The sky frame is repainted inside the arrow clip to erase the arrow's previous
			// position before it is drawn at the new offset.
			s_minimapSpriteSky[ s_currentSelectedTrack ].PaintFrame(s_g, 0, 0, 0, 0);
			s_hudInterface.PaintFrame(s_g,38, s_screenWidth >> 1, yClip - varA,  5);
			
			// On affiche la flèche en dessous du texte
			yClip = 20 + (font_normal.GetFontHeight() >> 1);		
			
			s_g.setClip(
			(s_screenWidth >> 1) - (s_hudInterface.GetFrameHeight(38) >> 1)  - 3 , 
			yClip , 
			s_hudInterface.GetFrameHeight(38) + 2,
			s_hudInterface.GetFrameWidth(38) + 4 + 2);
			
			s_minimapSpriteSky[ s_currentSelectedTrack ].PaintFrame(s_g, 0, 0, 0, 0);
			s_hudInterface.PaintFrame(s_g,38, (s_screenWidth >> 1)  - (s_hudInterface.GetFrameHeight(38) >> 1) - 2, yClip + 8 + varA,  4);
		}

		// Selected mission icon, blinking on the minimap
		if (s_currentRace == -1)
		{
			s_g.setClip(0,0,s_screenWidth,s_screenHeight);
			// Same projection as the player marker: world units divided by the scale, then shifted
			// by the map offset. Y is negated because world Y grows upward and screen Y downward.
			int x = s_infoRaceX[s_currentSelectedTrack][s_currentSelectedRace] / s_minimapScaleFactor + s_minimapOffsetX;
			int y = -s_infoRaceY[s_currentSelectedTrack][s_currentSelectedRace] / s_minimapScaleFactor + s_minimapOffsetY;
			int type = s_infoRaceType[s_currentSelectedTrack][s_currentSelectedRace];
			int selFrameNo;
			int frameNo;
			switch (type)
			{
				case 0:
					selFrameNo = 27;
					frameNo = 20;
					break;
				case 1:
					selFrameNo = 26;
					frameNo = 19;
					break;
				case 2:
					selFrameNo = 28;
					frameNo = 21;
					break;
				case 3:
					selFrameNo = 29;
					frameNo = 22;
					break;
				case 4:
					selFrameNo = 25;
					frameNo = 18;
					break;
				case 5:
					if (s_missionsTime[s_currentSelectedTrack][s_currentSelectedRace] == -2)
					{
						selFrameNo = 25;
						frameNo = 51;
					}
					else
					{
						selFrameNo = 30;
						frameNo = 23;
					}
					break;
				case 6:
					selFrameNo = 24;
					frameNo = 17;
					break;
				default:
					selFrameNo = 24;
					frameNo = 18;
					break;
			}

			// Blinks with a 12-frame period: the selected frame for 6 frames, the plain frame for
			// the next 6.
			if (s_game_currentFrameNB % 12 < 6)
			{
				s_hudInterface.PaintFrame(s_g, selFrameNo, x, y, 0);
			}
			else
			{
				// Restore the minimap under the icon before drawing the unselected frame
				s_g.setClip(
				x - (s_hudInterface.GetFrameWidth(selFrameNo) >> 1) - 1,
				y - (s_hudInterface.GetFrameHeight(selFrameNo) >> 1) - 1,
				s_hudInterface.GetFrameWidth(selFrameNo) + 2,
				s_hudInterface.GetFrameHeight(selFrameNo) + 2);
				// Repaints the minimap under the icon's bounds plus a 1-pixel margin, because the
				// larger selected frame would otherwise stay visible behind the plain one.
				s_minimapSprite[s_currentSelectedTrack].PaintFrame(s_g, 0, 0, s_screenHeight - font_normal.GetFontHeight() - s_minimapSprite[s_currentSelectedTrack].GetFrameHeight(0) - 6, 0);
				s_hudInterface.PaintFrame(s_g, frameNo, x, y, 0);
				// The completion mark is added only in sub-state 9 and never for types 6 and 7.
				if (isRaceCompleted(s_currentSelectedTrack,s_currentSelectedRace) && s_gameSubState == 9 && type != 6 && type != 7)
				{
					s_hudInterface.PaintFrame(s_g, 50, x, y, 0);
				}
			}
			s_g.setClip(0,0,s_screenWidth,s_screenHeight);	
		}

		drawPlayer(s_playerCar.mX / s_minimapScaleFactor + s_minimapOffsetX, -s_playerCar.mY / s_minimapScaleFactor + s_minimapOffsetY);
	}
	
	/**
	 * HUD minimap centred on the player. The map scrolls under a fixed window, and the player
	 * marker is always drawn at the window centre.
	 */
	private final static void paintMinimap()
	{
		final int scrPosX = s_interface.GetFrameModuleX(2, 0);
		final int scrPosY = s_interface.GetFrameModuleY(2, 0);

		// Fills the window inset by 2 pixels, then narrows the clip to 5 pixels in, so map content
		// stays inside the border that frame 2 paints on top afterwards.
		s_g.setClip( scrPosX + 2, scrPosY + 2, s_interface.GetFrameWidth(2) - 4, s_interface.GetFrameHeight(2) - 4 );
		s_g.setColor( 0x001F34 );
		s_g.fillRect( scrPosX + 2, scrPosY + 2, s_interface.GetFrameWidth(2) - 4, s_interface.GetFrameHeight(2) - 4 );
		s_g.setClip( scrPosX + 4 + 1, scrPosY + 4 + 1, s_interface.GetFrameWidth(2) - 8, s_interface.GetFrameHeight(2) - 8 );

		// Get the minimap offset in the minimap frame
		final int playerPosX = ( s_playerCar.mX - cRoad.s_mapWorldMinX[s_currentSelectedTrack] ) / s_minimapScaleFactor;
		// Player position relative to the map's top-left in minimap pixels. Y is measured down
		// from the world maximum, so it is negated.
		final int playerPosY = -( s_playerCar.mY - cRoad.s_mapWorldMaxY[s_currentSelectedTrack] ) / s_minimapScaleFactor;

        // Subtracting half the window size puts the player at the window centre; the frame's first
        // module position aligns the sprite origin with the map data.
        int minimapOffsetX = playerPosX - ( s_interface.GetFrameWidth(2) >> 1 ) + s_minimapSprite[s_currentSelectedTrack].GetFrameModuleX(0, 0);
        int minimapOffsetY = playerPosY - ( s_interface.GetFrameHeight(2) >> 1 ) + s_minimapSprite[s_currentSelectedTrack].GetFrameModuleY(0, 0);

		s_minimapSprite[s_currentSelectedTrack].PaintFrame(s_g, 0, scrPosX - minimapOffsetX, 4 - minimapOffsetY , 0 );

		// Draw stuff in the minimap
		final int positionOffsetX = scrPosX - minimapOffsetX - cRoad.s_mapWorldMinX[s_currentSelectedTrack] / s_minimapScaleFactor + s_minimapSprite[s_currentSelectedTrack].GetFrameModuleX(0, 0);
		final int positionOffsetY = 2 - minimapOffsetY + cRoad.s_mapWorldMaxY[s_currentSelectedTrack] / s_minimapScaleFactor + s_minimapSprite[s_currentSelectedTrack].GetFrameModuleY(0, 0);

		drawPath(positionOffsetX,positionOffsetY);
		drawEventsPosition(positionOffsetX,positionOffsetY);
		drawCheckPoints(positionOffsetX,positionOffsetY);
		drawEnemies(positionOffsetX,positionOffsetY);
		drawCop(positionOffsetX,positionOffsetY);
		// This matches the centre point the offsets above were computed for.
		drawPlayer(scrPosX + ( s_interface.GetFrameWidth(2) >> 1 ), 4 + ( s_interface.GetFrameHeight(2) >> 1 ));

		// Draw minimap interface, overdraw minimap borders
		s_g.setClip( scrPosX, scrPosY, s_interface.GetFrameWidth(2), s_interface.GetFrameHeight(2) );
		// Painted after the content so the window frame covers anything drawn past its inner edge.
		s_interface.PaintFrame(s_g, 2, scrPosX, scrPosY, 0);

		if ( ( s_copCar.mCopState == 1 || s_copCar.mCopState == 2 ) && ( s_gameSubState == 6 || s_gameSubState == 0 ) && ( s_currentRace == -1 || s_currentTrack >= 3 ) )
		{
			// Draw blinking sirens
			if ( s_interfaceFlashingCopAnims[ s_copChaseInterfaceBlink ] != -1)
				s_hudInterface.PaintFrame(s_g, s_interfaceFlashingCopAnims[ s_copChaseInterfaceBlink ], scrPosX, scrPosY, 0);
			
			// Advances even when the current entry is -1, so those entries act as dark frames in
			// the blink cycle; the array must not be empty for the modulo.
			s_copChaseInterfaceBlink = (byte) (++s_copChaseInterfaceBlink  % s_interfaceFlashingCopAnims.length);
		}

		s_g.setClip( 0, 0, s_screenWidth, s_screenHeight );
	}

  /**
   * The arrow is hidden in state 33 and whenever the track being viewed is not the one being
   * driven.
   */
  private static void drawPlayer(int playerPosX, int playerPosY) {
    if (s_gameState != 33 && s_currentTrack == s_currentSelectedTrack) {
      // arrow frame picked from the car's yaw, rounded to the nearest step
      int arrowDirection = s_playerCar.mYaw >= 0
          ? 11 + (s_playerCar.mYaw + 256 >> 9)
          : 11 - (-s_playerCar.mYaw + 256 >> 9);
      s_hudInterface.PaintFrame(s_g, arrowDirection, playerPosX, playerPosY, 0);
    }
  }

  private static void drawEnemies(int offsetX, int offsetY) {
    // Enemies are skipped in substate 0, with no race selected, and in race type 1.
    if ((s_gameSubState == 9 && s_prevGameSubState != 0 || s_gameSubState != 0)
        && s_currentRace != -1
        && s_infoRaceType[s_currentTrack][s_currentRace] != 1) {
      // Runs in reverse so enemy 0 is painted last and ends up on top. In challenge type 4, it
      // also gets its own frame.
      for (int i = s_numberOfEnemies - 1; i >= 0; --i) {
        int x = s_enemyCar[i].mX / s_minimapScaleFactor + offsetX;
        int y = -s_enemyCar[i].mY / s_minimapScaleFactor + offsetY;
        if (s_challengeType == 4 && i == 0) {
          s_hudInterface.PaintFrame(s_g, 0, x, y, 0);
        } else {
          s_hudInterface.PaintFrame(s_g, 2, x, y, 0);
        }
      }
    }
  }

  private static void drawCop(int offsetX, int offsetY) {
    if (s_gameState == 33) {
      return;
    }

    if (s_copCar.mEnabled) {
      int x = s_copCar.mX / s_minimapScaleFactor + offsetX;
      int y = -s_copCar.mY / s_minimapScaleFactor + offsetY;
      s_hudInterface.PaintFrame(s_g, 1, x, y, 0);
    }
  }

  private static void drawEventsPosition(int offsetX, int offsetY) {
    // Events are drawn only in state 33 or when no race is selected.
    if (s_gameState != 33 && s_currentRace != -1) {
      return;
    }

    for (int i = 0; i < s_infoRaceNumbers[s_currentSelectedTrack]; ++i) {
      int x = s_infoRaceX[s_currentSelectedTrack][i] / s_minimapScaleFactor
          + offsetX;
      int y = -s_infoRaceY[s_currentSelectedTrack][i]
          / s_minimapScaleFactor + offsetY;
      // Type 7 is kept as is. Outside substate 9 and state 33, every other event becomes -1, which
      // shows the generic frame 16. An exception is type 5 with mission time -2, which is then not
      // drawn at all.
      int type = s_infoRaceType[s_currentSelectedTrack][i] == 7
          ? (int) s_infoRaceType[s_currentSelectedTrack][i]
          : s_gameSubState != 9 && s_gameState != 33 ? -1
          : (int) s_infoRaceType[s_currentSelectedTrack][i];
      switch (type) {
        case 0 :
          s_hudInterface.PaintFrame(s_g, 20, x, y, 0);
          break;
        case 1 :
          s_hudInterface.PaintFrame(s_g, 19, x, y, 0);
          break;
        case 2 :
          s_hudInterface.PaintFrame(s_g, 21, x, y, 0);
          break;
        case 3 :
          s_hudInterface.PaintFrame(s_g, 22, x, y, 0);
          break;
        case 4 :
          s_hudInterface.PaintFrame(s_g, 18, x, y, 0);
          break;
        case 5 :
          if (s_missionsTime[s_currentSelectedTrack][i] == -2) {
            s_hudInterface.PaintFrame(s_g, 51, x, y, 0);
          } else {
            s_hudInterface.PaintFrame(s_g, 23, x, y, 0);
          }

          break;
        case 6 :
          if (s_gameState != 33) {
            s_hudInterface.PaintFrame(s_g, 17, x, y, 0);
          }

          break;
        case 7 :
          break;
        default :
          if (s_infoRaceType[s_currentSelectedTrack][i] != 5
              || s_missionsTime[s_currentSelectedTrack][i] != -2) {
            s_hudInterface.PaintFrame(s_g, 16, x, y, 0);
          }
      }

      // The completion mark appears only in substate 9, and never on type 6 or type 7 events.
      if (isRaceCompleted(s_currentSelectedTrack, i) && s_gameSubState == 9
          && type != 6 && type != 7) {
        s_hudInterface.PaintFrame(s_g, 50, x, y, 0);
      }
    }
  }

  private static void drawEvents(int y) {
    // Starts at -6 to cancel the gap after the last icon. Each icon adds its width + 6, so three
    // 10-pixel icons measure 42.
    int totalWidth = -6;
    y += s_hudInterface.GetFrameHeight(52) >> 1;
    if (s_gameState == 33 || s_currentRace == -1) {
      // measure the row of event icons so it can be centered
      for (int i = 0; i < s_infoRaceNumbers[s_currentSelectedTrack]; ++i) {
        int raceType = s_infoRaceType[s_currentSelectedTrack][i];
        int frameNo = -1;
        // This frame mapping must stay identical to the painting loop below and to
        // drawEventsPosition, or the measured width no longer matches what is drawn.
        switch (raceType) {
          case 0 :
            frameNo = 20;
            break;
          case 1 :
            frameNo = 19;
            break;
          case 2 :
            frameNo = 21;
            break;
          case 3 :
            frameNo = 22;
            break;
          case 4 :
            frameNo = 18;
            break;
          case 5 :
            frameNo = s_missionsTime[s_currentSelectedTrack][i] == -2 ? 51 : 23;
            break;
          case 6 :
            if (s_gameState != 33) {
              frameNo = 17;
            }

            break;
          case 7 :
            break;
          default :
            frameNo = 16;
        }

        if (frameNo != -1) {
          totalWidth += s_hudInterface.GetFrameWidth(frameNo) + 6;
        }
      }

      int startX;
      // Icons are painted at their center, so the half width of frame 18 moves x from the row's
      // left edge to the middle of the first icon. The row is centered exactly only when the first
      // icon is as wide as frame 18.
      int x = startX = s_screenWidth - totalWidth + s_hudInterface.GetFrameWidth(18)
          >> 1;

      if (s_game_refreshAll) {
        for (int i = 0; i < s_infoRaceNumbers[s_currentSelectedTrack]; ++i) {
          int raceType = s_infoRaceType[s_currentSelectedTrack][i];
          int frameNo = -1;
          switch (raceType) {
            case 0 :
              frameNo = 20;
              break;
            case 1 :
              frameNo = 19;
              break;
            case 2 :
              frameNo = 21;
              break;
            case 3 :
              frameNo = 22;
              break;
            case 4 :
              frameNo = 18;
              break;
            case 5 :
              frameNo = s_missionsTime[s_currentSelectedTrack][i] == -2 ? 51 : 23;
              break;
            case 6 :
              if (s_gameState != 33) {
                frameNo = 17;
              }

              break;
            case 7 :
              break;
            default :
              frameNo = 16;
          }

          if (frameNo != -1) {
            if (i == s_currentSelectedRace) {
              s_g.setColor(65280);
              int width = s_hudInterface.GetFrameWidth(frameNo);
              int height = s_hudInterface.GetFrameHeight(frameNo);
              // Draws a 3-pixel margin around the selected icon. Odd widths and heights get one
              // extra pixel so the box stays around a centered frame.
              s_g.drawRect(x - (width >> 1) - (width & 1) - 3, y - (height >> 1)
                  - (height & 1) - 3, s_hudInterface.GetFrameWidth(frameNo) + 6 + (width & 1), s_hudInterface.GetFrameHeight(frameNo) + 6 + (height & 1));
            }

            s_hudInterface.PaintFrame(s_g, frameNo, x, y, 0);
            x += s_hudInterface.GetFrameWidth(frameNo) + 6;
          }
        }
      }

      // blinking selection arrows on both sides of the row
      if (s_game_currentFrameNB % 12 < 6 || s_game_refreshAll) {
        // Turns s_arrowOffset 0..7 into 0,1,2,3,3,2,1,0, so the arrows slide out and back.
        int offset = s_arrowOffset < 4 ? (int) s_arrowOffset : 8 - s_arrowOffset - 1;
        int arrowX = startX - (s_hudInterface.GetFrameWidth(18) >> 1) - 8;
        // The clip limits both the Menu_paintMenuSplash call and the arrow to a box one
        // pixel larger than frame 38, plus 4 pixels of travel.
        s_g.setClip(arrowX - 4 - s_hudInterface.GetFrameWidth(38) - 1, y - (s_hudInterface.GetFrameHeight(38) >> 1) - 1,
            s_hudInterface.GetFrameWidth(38) + 4 + 2, s_hudInterface.GetFrameHeight(38) + 2);
        Menu_paintMenuSplash(s_g, 0);
        s_hudInterface.PaintFrame(s_g, 38, arrowX - offset, y, 1);
        arrowX = startX + totalWidth;
        s_g.setClip(arrowX, y - (s_hudInterface.GetFrameHeight(38) >> 1) - 1,
            s_hudInterface.GetFrameWidth(38) + 4 + 2, s_hudInterface.GetFrameHeight(38) + 2);
        Menu_paintMenuSplash(s_g, 0);
        s_hudInterface.PaintFrame(s_g, 38, arrowX + offset, y, 0);
      }
    }
  }

  private static void drawCheckPoints(int offsetX, int offsetY) {
    if (s_gameState == 33 || s_currentRace == -1) {
      return;
    }

    if (s_challengeType == 0 || s_challengeType == 1) {
      return;
    }

    int playerX = s_playerCar.mX / s_minimapScaleFactor + offsetX;
    int playerY = -s_playerCar.mY / s_minimapScaleFactor + offsetY;
    int widthHalf = s_interface.GetFrameWidth(2) >> 1;
    int heightHalf = s_interface.GetFrameHeight(2) >> 1;

    int markerSize = cGame.s_hudInterface.GetFrameWidth(37);
    if (s_infoRaceType[s_currentTrack][s_currentRace] == 0
        || s_infoRaceType[s_currentTrack][s_currentRace] == 1) {
      // Only the first three checkpoints get markers, matching frames 39..41 for upcoming and
      // 44..46 for passed ones.
      for (int i = 0; i < cRoad.s_raceNrCheckPoints[s_currentRace] && i < 3; ++i) {
        int x = cRoad.getCenterX(cRoad.s_raceRoadCheckPoints[s_currentRace][i], cRoad.s_raceSegmentCheckPoints[s_currentRace][i])
            / s_minimapScaleFactor + offsetX;
        int y = -cRoad.getCenterY(cRoad.s_raceRoadCheckPoints[s_currentRace][i], cRoad.s_raceSegmentCheckPoints[s_currentRace][i])
            / s_minimapScaleFactor + offsetY;
        if (i < s_playerCar.mNextCheckPoint) {
          s_hudInterface.PaintFrame(s_g, 44 + i, x, y, 0);
        } else {
          if (i > s_playerCar.mNextCheckPoint || s_gameSubState == 9
              || s_playerCar.mNextCheckPoint >= cRoad.s_raceNrCheckPoints[s_currentRace]) {
            s_hudInterface.PaintFrame(s_g, 39 + i, x, y, 0);
          } else {
            // keep the next checkpoint marker inside the minimap around the player
            x = (x - playerX < 0 ? -(x - playerX) : x - playerX) < widthHalf
                ? x
                : x > playerX ? playerX + widthHalf - markerSize : playerX - widthHalf + markerSize;
            y = (y - playerY < 0 ? -(y - playerY) : y - playerY) < heightHalf
                ? y
                : y > playerY ? playerY + heightHalf - markerSize : playerY - heightHalf + markerSize;
            s_hudInterface.PaintFrame(s_g, 39 + i, x, y, 0);
          }
        }
      }
    }

    int endX = cRoad.getCenterX(cRoad.s_raceEndRoad[s_currentRace], cRoad.s_raceEndSegment[s_currentRace])
        / s_minimapScaleFactor + offsetX;
    int endY = -cRoad.getCenterY(cRoad.s_raceEndRoad[s_currentRace], cRoad.s_raceEndSegment[s_currentRace])
        / s_minimapScaleFactor + offsetY;
    // The finish marker is pinned the same way once every checkpoint is passed, or when the race
    // has none. In substate 9 it is never pinned.
    if (s_gameSubState != 9
        && (s_playerCar.mNextCheckPoint >= cRoad.s_raceNrCheckPoints[s_currentRace]
            || cRoad.s_raceNrCheckPoints[s_currentRace] == 0)) {
      endX = (endX - playerX < 0 ? -(endX - playerX) : endX - playerX) < widthHalf
          ? endX
          : endX > playerX ? playerX + widthHalf - markerSize : playerX - widthHalf + markerSize;
      endY = (endY - playerY < 0 ? -(endY - playerY) : endY - playerY) < heightHalf
          ? endY
          : endY > playerY ? playerY + heightHalf - markerSize : playerY - heightHalf + markerSize;
    }

    cGame.s_hudInterface.PaintFrame(cGame.s_g, 37, endX, endY, 0);
  }

  private static void drawPath(int offsetX, int offsetY) {
    if (s_gameState == 33 || s_gameSubState == 7 || s_gameSubState == 17
        || s_gameSubState == 4 || s_gameSubState == 20 || s_currentRace == -1
        || s_gameSubState == 18
        || s_infoRaceType[s_currentTrack][s_currentRace] == 6) {
      return;
    }

    // Set to 1 in substate 9 and to 10 otherwise, before any road is drawn.
    s_segmentsSkiped = s_gameSubState == 9 ? 1 : 10;
    if (s_infoRaceType[s_currentTrack][s_currentRace] == 1) {
      int x = cRoad.getCenterX(cRoad.s_raceEndRoad[s_currentRace], cRoad.s_raceEndSegment[s_currentRace])
          / s_minimapScaleFactor + offsetX;
      int y = -cRoad.getCenterY(cRoad.s_raceEndRoad[s_currentRace], cRoad.s_raceEndSegment[s_currentRace])
          / s_minimapScaleFactor + offsetY;
      s_hudInterface.PaintFrame(s_g, 37, x, y, 0);
    } else if (s_infoRaceType[s_currentTrack][s_currentRace] == 5
        && s_challengeType == 0) {
      for (int i = 0; i < cRoad.s_raceNrObjects[s_currentRace]; ++i) {
        // Objects whose hit frame is -1 are left off the minimap.
        if (cRoad.s_roadObstaclesHitFrames[i] != -1) {
          int x = cRoad.getCenterX(cRoad.s_raceObjectsRoad[s_currentRace][i], cRoad.s_raceObjectsSegment[s_currentRace][i])
              / s_minimapScaleFactor + offsetX;
          int y = -cRoad.getCenterY(cRoad.s_raceObjectsRoad[s_currentRace][i], cRoad.s_raceObjectsSegment[s_currentRace][i])
              / s_minimapScaleFactor + offsetY;
          s_hudInterface.PaintFrame(s_g, 0, x, y, 0);
        }
      }
    } else if (cRoad.s_raceNrHelperPoints[s_currentRace] > 0
        && s_challengeType != 4) {
      cRoad.setSegment(s_playerCar.mCurrentIntersection,
          s_playerCar.mCurrentRoad, s_playerCar.mSegment);

      int startRoad;
      int startSegment;
      // When the car is on an intersection, the path starts on the road chosen by getTheNextRoad.
      // The start is at that road's vertex that touches the intersection: 0 for its first end, the
      // last vertex otherwise.
      if (cRoad.s_currentIntersection != -1) {
        startRoad = cCar.getTheNextRoad(cRoad.s_currentIntersection, (byte) 0);
        startSegment = cRoad.s_roadIntersection[startRoad][0] == cRoad.s_currentIntersection
            ? 0
            : cRoad.s_vtxCount[startRoad] - 1;
      } else {
        startRoad = s_playerCar.mCurrentRoad;
        startSegment = s_playerCar.mSegment;
      }

      int endRoad;
      int endSegment;
      // Race type 0 steers to the next unpassed checkpoint, and to the finish once all are passed.
      // Other types always steer to the finish.
      if (s_infoRaceType[s_currentTrack][s_currentRace] == 0) {
        if (s_playerCar.mNextCheckPoint < cRoad.s_raceNrCheckPoints[s_currentRace]) {
          endRoad = cRoad.s_raceRoadCheckPoints[s_currentRace][s_playerCar.mNextCheckPoint];
          endSegment = cRoad.s_raceSegmentCheckPoints[s_currentRace][s_playerCar.mNextCheckPoint];
        } else {
          endRoad = cRoad.s_raceEndRoad[s_currentRace];
          endSegment = cRoad.s_raceEndSegment[s_currentRace];
        }
      } else {
        endRoad = cRoad.s_raceEndRoad[s_currentRace];
        endSegment = cRoad.s_raceEndSegment[s_currentRace];
      }

      if (startRoad == endRoad) {
        drawRoadSegment(startRoad, startSegment, endSegment, false, false, offsetX, offsetY);
      } else {
        // follow the helper intersections road by road until the target road is drawn
        boolean shouldExit = false;
        int currentRoad = startRoad;
        int currentSegment = startSegment;
        int splineHead = 0;
        int nextIntersection = -1;
        int lastIntersection = 0;
        boolean includeEndIntersection = false;
        boolean includeStartIntersection = false;

        // This loop exits only after the road equal to endRoad has been drawn.
        while (!shouldExit) {
          lastIntersection = nextIntersection;
          nextIntersection = getNextCorrectIntersection(currentRoad);
          // On the start road, the direction is taken from the intersection it heads toward. On
          // the end road, it is taken from the intersection it was entered from.
          if (currentRoad == startRoad) {
            splineHead = cRoad.s_roadIntersection[currentRoad][0] == nextIntersection ? 0 : 1;
            includeStartIntersection = splineHead == 0;
            includeEndIntersection = splineHead == 1;
          }

          if (currentRoad == endRoad) {
            splineHead = cRoad.s_roadIntersection[currentRoad][0] == lastIntersection ? 0 : 1;
            includeStartIntersection = splineHead == 0;
            includeEndIntersection = splineHead == 1;
            currentSegment = endSegment;
            shouldExit = true;
          }

          drawRoad(currentRoad, currentSegment, (byte) splineHead, includeStartIntersection,
              includeEndIntersection, offsetX, offsetY);
          // Every road after the first is drawn whole, from segment 0 with both intersections
          // included.
          currentRoad = cCar.getTheNextRoad(nextIntersection, (byte) 0);
          currentSegment = 0;
          splineHead = 1;
          includeStartIntersection = true;
          includeEndIntersection = true;
        }
      }
    }

  }

  /**
   * Picks which end of roadId the path goes toward, from the helper ids of both ends. Adjacent ids
   * take the larger one, so 3 and 4 give 4. If one end has id -1, the other id is used, so -1 and
   * 5 give 5. Otherwise the smaller id is used, so 2 and 6 give 2. With no race selected it
   * returns 0.
   */
  static int getNextCorrectIntersection(int roadId) {
    if (s_currentRace == -1) {
      return 0;
    }

    int helperId1 = cCar.getHelperIdForIntersection(cRoad.s_roadIntersection[roadId][0]);
    int helperId2 = cCar.getHelperIdForIntersection(cRoad.s_roadIntersection[roadId][1]);
    if ((helperId1 - helperId2 < 0 ? -(helperId1 - helperId2) : helperId1 - helperId2) == 1) {
      return cRoad.s_raceRoadHelperPoints[s_currentRace][helperId1 > helperId2 ? helperId1 : helperId2];
    } else if ((helperId1 < helperId2 ? helperId1 : helperId2) == -1) {
      return cRoad.s_raceRoadHelperPoints[s_currentRace][helperId1 > helperId2 ? helperId1 : helperId2];
    } else {
      return cRoad.s_raceRoadHelperPoints[s_currentRace][helperId1 < helperId2 ? helperId1 : helperId2];
    }
  }

private static void drawRoad(int roadNr, int startSegment, byte splineEndPoint, boolean includeIntersectionStart, boolean includeIntersectionEnd, int offsetX, int offsetY)
{
	// Y is negated so world y grows upward on the minimap.
	int xOld = (cRoad.getCenterX(roadNr, startSegment) / s_minimapScaleFactor) + offsetX;
	int yOld = (-cRoad.getCenterY(roadNr, startSegment) / s_minimapScaleFactor) + offsetY;

	int xCur = 0, yCur = 0;

	//walk towards the start of the road (0) or towards its end
	int increment = (splineEndPoint == 0)? -s_segmentsSkiped : s_segmentsSkiped;

	// Clamping keeps the first step on the road, so the loop always runs at least once and
	// xCur/yCur hold a real vertex for the intersection links below. s_segmentsSkiped must be
	// above 0, or j never changes and the loop never ends.
	int j = startSegment + increment;
	//the first step is clamped to the road
	if (j < 0)
	{ 
		j = 0; 
	}
	else if (j >= cRoad.s_vtxCount[roadNr]) 
	{
		j = cRoad.s_vtxCount[roadNr] - 1; 
	}
	
	// Only indices reachable in whole steps are drawn: 10 vertices, skip 3, start 1 draws to 4 and
	// 7 only.
	while (j < cRoad.s_vtxCount[roadNr] && j >= 0)
	{
		xCur = (cRoad.getCenterX(roadNr, j) / s_minimapScaleFactor) + offsetX;
		yCur = (-cRoad.getCenterY(roadNr, j) / s_minimapScaleFactor) + offsetY;
		
		drawLineMiniMap(s_g, xOld, yOld, xCur, yCur, 4, 0xFF);

		xOld = xCur;
		yOld = yCur;
		j = j + increment;
	}

	//DRAW CONNECTING ROADS
	if (includeIntersectionStart)
	{
		int curIntersection = cRoad.s_roadIntersection[roadNr][0];

		// When walking toward the start, the walk ends near vertex 0, so the start link continues
		// from the last drawn point. Otherwise it leaves from startSegment.
		if (splineEndPoint == 0)
		{
			xOld = xCur;
			yOld = yCur;
		}
		else 
		{
			xOld = (cRoad.getCenterX(roadNr, startSegment) / s_minimapScaleFactor) + offsetX;
			yOld = (-cRoad.getCenterY(roadNr, startSegment) / s_minimapScaleFactor) + offsetY;
		}

		int xNew = (cRoad.s_intersections[curIntersection].xCenter / s_minimapScaleFactor) + offsetX;
		int yNew = (-cRoad.s_intersections[curIntersection].yCenter / s_minimapScaleFactor) + offsetY;
		drawLineMiniMap(s_g, xOld, yOld, xNew, yNew, 4, 0xFF);
	}
	if (includeIntersectionEnd)
	{
		int curIntersection = cRoad.s_roadIntersection[roadNr][1];
		
		if (splineEndPoint == 1)
		{
			xOld = xCur;
			yOld = yCur;
		}
		else 
		{
			xOld = (cRoad.getCenterX(roadNr, startSegment) / s_minimapScaleFactor) + offsetX;
			yOld = (-cRoad.getCenterY(roadNr, startSegment) / s_minimapScaleFactor) + offsetY;
		}

		int xNew = (cRoad.s_intersections[curIntersection].xCenter / s_minimapScaleFactor) + offsetX;
		int yNew = (-cRoad.s_intersections[curIntersection].yCenter / s_minimapScaleFactor) + offsetY;
		drawLineMiniMap(s_g, xOld, yOld, xNew, yNew, 4, 0xFF);
	}
	
}

private static void drawRoadSegment(int roadNr, int startSegment, int endSegment, boolean includeIntersectionStart, boolean includeIntersectionEnd, int offsetX, int offsetY)
{
	if (startSegment > endSegment)
	{
		int temp = startSegment;
		startSegment = endSegment;
		endSegment = temp;
	}
	
	int xOld, yOld, xCur, yCur;

	// The do-while draws at least one line, a zero-length one when start equals end. Lines stop at
	// the last whole step: 0 to 7 with skip 3 draws 0-3 and 3-6.
	int j = startSegment + s_segmentsSkiped;
	if (j > endSegment)
		j = endSegment;

	//draw straight segment
	do
	{
		xOld = (cRoad.getCenterX(roadNr, startSegment) / s_minimapScaleFactor) + offsetX;
		yOld = (-cRoad.getCenterY(roadNr, startSegment) / s_minimapScaleFactor) + offsetY;

		xCur = (cRoad.getCenterX(roadNr, j) / s_minimapScaleFactor) + offsetX;
		yCur = (-cRoad.getCenterY(roadNr, j) / s_minimapScaleFactor) + offsetY;

		drawLineMiniMap(s_g, xOld, yOld, xCur, yCur, 4, 0xFF);

		startSegment = j;
		j = j + s_segmentsSkiped;
	} while (j <= endSegment);

	//DRAW CONNECTING ROADS
	if (includeIntersectionStart)
	{
		int curIntersection = cRoad.s_roadIntersection[roadNr][0]; //start intersection

		// Intersection links always use the road's first or last vertex, not the given segment
		// range.
		xOld = (cRoad.getCenterX(roadNr, 0) / s_minimapScaleFactor) + offsetX;
		yOld = (-cRoad.getCenterY(roadNr, 0) / s_minimapScaleFactor) + offsetY;

		int xNew = (cRoad.s_intersections[curIntersection].xCenter / s_minimapScaleFactor) + offsetX;
		int yNew = (-cRoad.s_intersections[curIntersection].yCenter / s_minimapScaleFactor) + offsetY;
		drawLineMiniMap(s_g, xOld, yOld, xNew, yNew, 4, 0xFF);
	}
	if (includeIntersectionEnd)
	{
		int curIntersection = cRoad.s_roadIntersection[roadNr][1];//end intersection

		xOld = (cRoad.getCenterX(roadNr, cRoad.s_vtxCount[roadNr] - 1) / s_minimapScaleFactor) + offsetX;
		yOld = (-cRoad.getCenterY(roadNr, cRoad.s_vtxCount[roadNr] - 1) / s_minimapScaleFactor) + offsetY;

		int xNew = (cRoad.s_intersections[curIntersection].xCenter / s_minimapScaleFactor) + offsetX;
		int yNew = (-cRoad.s_intersections[curIntersection].yCenter / s_minimapScaleFactor) + offsetY;
		drawLineMiniMap(s_g, xOld, yOld, xNew, yNew, 4, 0xFF);
	}
}

private static void drawLineMiniMap(Graphics g, int x1, int y1, int x2, int y2, int dim, int color)
{
	int offset;
	int diffX, diffY;
	int j;
	boolean isHorizontal;
	g.setColor(color);

	diffX = x2-x1;
	diffY = y2-y1;

	if (diffX < 0) diffX = -diffX;
	if (diffY < 0) diffY = -diffY;
	// Extra thickness goes across the main direction. Mostly horizontal lines are stacked
	// vertically; equal dx and dy count as vertical.
	isHorizontal = (diffX > diffY);
	offset = dim >> 1;
	int offM1 = (dim-1) >> 1;


    if(isHorizontal)
    {
    switch(dim)
    {
    	case 1: //draw line
    		g.drawLine( x1, y1, x2, y2 );
    	    break;
    	case 2:
    		g.drawLine( x1, y1-1, x2, y2-1 );
    		g.drawLine( x1, y1, x2, y2 );
    		// The 2x2 caps fill the gaps where consecutive thick segments meet.
    		g.fillRect( x1<x2 ? x1 : x1-1, y1-1, 2, 2 );
    		if(x2 < x1)
   	    		g.fillRect( x2, y2-1, 2, 2 );
   	    	else
    			g.fillRect( x2-1, y2-1, 2, 2 );
    		break;
    	case 3:
    		g.fillRect( x1-1, y1-1, 3, 3 );
    		g.fillRect( x2-1, y2-1, 3, 3 );
    		g.drawLine( x1, y1-1, x2, y2-1 );
    		g.drawLine( x1, y1, x2, y2 );
    		g.drawLine( x1, y1+1, x2, y2+1 );
    		break;
    	case 5:
    		g.fillRect( x1-1, y1-2, 3, 5 );
    		g.fillRect( x1-2, y1-1, 5, 2 );
    		g.fillRect( x2-1, y2-2, 3, 5 );
    		g.fillRect( x2-2, y2-1, 5, 2 );
    		g.drawLine( x1, y1-2, x2, y2-2 );
    		g.drawLine( x1, y1-1, x2, y2-1 );
    		g.drawLine( x1, y1, x2, y2 );
    		g.drawLine( x1, y1+1, x2, y2+1 );
    		g.drawLine( x1, y1+2, x2, y2+2 );
    		break;
    	default:
    		// Offsets run from -dim/2 to (dim-1)/2, so dim 4 draws 4 lines at -2..1.
    		for(j=-offset; j<=offM1; j++)
    			g.drawLine( x1, y1+j, x2, y2+j );
    }
    }
    else
    {
    	switch(dim)
        {
        	case 1: //draw line
        		g.drawLine( x1, y1, x2, y2 );
        	    break;
        	case 2:
        		g.drawLine( x1, y1, x2, y2);
        		g.drawLine( x1-1, y1, x2-1, y2 );
        		g.fillRect( x1-1, y1<y2 ? y1 : y1-1, 2, 2 );
        		if(y2 < y1)
        			g.fillRect( x2-1, y2, 2, 2 );
        		else
        			g.fillRect( x2-1, y2-1, 2, 2 );
        		break;
        	case 3:
        		g.fillRect( x1-1, y1-1, 3, 3 );
        		g.fillRect( x2-1, y2-1, 3, 3 );
        		g.drawLine( x1-1, y1, x2-1, y2 );
        		g.drawLine( x1, y1, x2, y2 );
        		g.drawLine( x1+1, y1, x2+1, y2 );
        		break;
        	case 5:
        		g.fillRect( x1-1, y1-2, 3, 5 );
        		g.fillRect( x1-2, y1-1, 5, 2 );
        		g.fillRect( x2-1, y2-2, 3, 5 );
        		g.fillRect( x2-2, y2-1, 5, 2 );
        		g.drawLine( x1-2, y1, x2-2, y2 );
        		g.drawLine( x1-1, y1, x2-1, y2 );
        		g.drawLine( x1, y1, x2, y2 );
        		g.drawLine( x1+1, y1, x2+1, y2 );
        		g.drawLine( x1+2, y1, x2+2, y2 );
        		break;
        	default:
        		for(j=-offset; j<=offM1; j++)
        			g.drawLine( x1+j, y1, x2+j, y2 );
        }
    }

}

private static void paintInterfaceMessage()
{
	// -1 means no message is active. It is set back to -1 once the slide-out ends.
	if (s_maxMessageTime == -1)
		return;
	
	long xpos = 0;

	s_currentMessageTime += frameTime;
	// The message time splits into quarters: slide in for the first quarter, hold at centre for
	// the middle half, slide out for the last quarter. With width 240 and 2000 ms, at 250 ms xpos
	// = 240 - 120*250/500 = 180. s_maxMessageTime must be -1 or at least 4, or the quarter is 0
	// and the slide-out divides by zero.
	if (s_currentMessageTime < (s_maxMessageTime >> 2))
	{
		//slide in from the right edge
		xpos = s_screenWidth - ((s_screenWidth >> 1) * s_currentMessageTime) / (s_maxMessageTime >> 2);
	}
	else if (s_currentMessageTime < s_maxMessageTime - (s_maxMessageTime >> 2))
	{
		xpos = (s_screenWidth >> 1);
	}
	else
	{
		//slide out to the left edge
		xpos = ((s_screenWidth >> 1) * (s_maxMessageTime - s_currentMessageTime)) / (s_maxMessageTime >> 2);
	}

	font_normal.SetCurrentPalette(0);
	font_normal.DrawString(s_g, s_InterfaceMessage, (int)xpos, s_messageY, 3);

	if (s_currentMessageTime >= s_maxMessageTime) 
	{ 
		s_maxMessageTime = -1; 
		s_interfMsgId = -1;
	}
}


private static void paintRaceIndicators()
{
	int curIntersection;
	int frame;
	int yPos;

	// The bob offset swings between -1 and 1. It is updated even when no arrow is shown.
	s_stepArrow += direction;
	if ( s_stepArrow >= 1 || s_stepArrow <= -1){
			direction*=-1;
	  }
	if (!(s_gameSubState == 6 &&
			(s_infoRaceType[s_currentTrack][ s_currentRace] == 0 ||
			 s_infoRaceType[s_currentTrack][ s_currentRace] == 4 ||
			  (s_challengeType == 2) )))
		return;

	curIntersection = nextIntersection(s_playerCar);

	int nextRaceIntersection = -1;
	for(int i=0;i<s_raceRoads.length;i++)
		if (s_playerCar.mCurrentRoad == s_raceRoads[i]) 
		{
			nextRaceIntersection = cRoad.s_raceRoadHelperPoints[ s_currentRace][i];
			break;
		}	
	frame = -1;
	// Frame 10 is shown when the next intersection is not the race's helper intersection.
	// Otherwise the arrow is chosen from the turn angle between the current road and the next race
	// road.
	if (s_playerCar.mCurrentIntersection == -1 && nextRaceIntersection != -1)
	{
		if ((curIntersection != nextRaceIntersection) && s_playerCar.mCurrentIntersection == -1)
		{
			frame = 10;
		}
		else
		{
			if (intersectionAhead(s_playerCar, 10) || s_playerCar.mCurrentIntersection != -1)
			{
			 
				int angleDif = 0;
				//TODO: (ANGLE)  optimizar para que se pida una sola vez las coordenadas y el angulo
				int next_road = cCar.getTheNextRoad(nextRaceIntersection, (byte)0);
				int endSegment = 0;
				if ( s_playerCar.mCurrentIntersection == -1)
				{
					endSegment = (s_playerCar.mWrongway)? 0 : cRoad.s_vtxCount[ s_playerCar.mCurrentRoad] - 2;

					angleDif =	cMath.subAngle(	cRoad.getRoadYaw( s_playerCar.mCurrentRoad, endSegment), ( s_playerCar.mWrongway)? 2048 : 0);
				}
				else
					angleDif = s_playerCar.mCarYaw;

				int endRoad = (cRoad.s_roadIntersection[next_road][0] == curIntersection)? 0 : 1;
				endSegment = (endRoad == 0)? 0 : cRoad.s_vtxCount[next_road] - 2;

				angleDif -= cMath.subAngle( cRoad.getRoadYaw(next_road, endSegment), (endSegment == 0)? 2048 : 0);

				angleDif = cMath.normAngle(angleDif);
				// Angles in [-1536,-512) give frame 9 and [512,1536) give frame 8. Anything else
				// gives frame 7.
				if (-1536 <= angleDif && angleDif < -512) frame = 9;
				else
				if (512 <= angleDif)
				{
					if (angleDif < 1536) frame = 8;
					else 
					if (s_playerCar.mCurrentIntersection != -1) frame = 10;
					else frame = 7;
				}
				else frame = 7;
			}
		}
	}

	// The clip is reset so the arrow is not cut by an earlier clip.
	s_g.setClip(0, 0, s_screenWidth, s_screenHeight);

	if (frame != -1)
	{
		// Frames 7 and 10 bob vertically; 8 and 9 bob horizontally.
		if(frame == 7 || frame == 10) yPos = 111 +s_stepArrow; else yPos = 111;
		s_interface.PaintFrame(s_g, frame, ((frame == 7 || frame == 10) ? (s_screenWidth >> 1) : (s_screenWidth >> 1 )+ s_stepArrow ), yPos, 0);
	}
}

private static void updateSelectedRace(boolean isSingleRace, int nextRaceIncrement)
{
	updateSelectedRace(isSingleRace, nextRaceIncrement, false);
}

private static void updateSelectedRace(boolean isSingleRace, int nextRaceIncrement, boolean isToFirstRace)
{
	// While a race is running, the selection follows it and the increment is ignored.
	if (s_currentRace != -1)
	{
		s_currentSelectedRace = (byte) s_currentRace;
		return;
	}

	if (nextRaceIncrement == 0 && s_currentSelectedTrack == 0) 
		nextRaceIncrement = 1;
	

	if (isSingleRace)
	{
		//Do-while to skip races of type 6 and 7
		do {
			// Adding the race count before the modulo keeps the index non-negative for an
			// increment of -1: count 5, race 0 gives (0+5-1)%5 = 4. The track needs at least one
			// race not of type 6 or 7, or this loop never ends.
			s_currentSelectedRace = (byte) ((s_currentSelectedRace + s_infoRaceNumbers[ s_currentSelectedTrack] + nextRaceIncrement) % s_infoRaceNumbers[ s_currentSelectedTrack]);
		} while (s_infoRaceType[ s_currentSelectedTrack][ s_currentSelectedRace] == 6 ||
				 s_infoRaceType[ s_currentSelectedTrack][ s_currentSelectedRace] == 7);
	}
	else
	{
		if (isToFirstRace)
		{
			//Skip races of type 7 and races that already have a time
			s_currentSelectedRace = 0;
			do
			{
				s_currentSelectedRace++;

				if(s_currentSelectedRace >= s_infoRaceNumbers[ s_currentSelectedTrack])
				{
					// The selection is now equal to the count, so an increment of 1 gives
					// (5+5+1)%5 = 1 for 5 races. Race 0 is never picked by the first-race search.
					updateSelectedRace(isSingleRace, 1, false);
					return;
				}
				
			} while (s_infoRaceType[ s_currentSelectedTrack][ s_currentSelectedRace] == 7 || s_missionsTime[ s_currentSelectedTrack][ s_currentSelectedRace] > 0);
		}
		else
		{
			//Skip races of type 7
			do { s_currentSelectedRace = (byte) ((s_currentSelectedRace + s_infoRaceNumbers[ s_currentSelectedTrack] + nextRaceIncrement) % s_infoRaceNumbers[ s_currentSelectedTrack]); } 
			while (s_infoRaceType[ s_currentSelectedTrack][ s_currentSelectedRace] == 7);
			}
	}
}

private static void updateMinimapFullScreen()
{
	
	if (( _keysPressed & 0x10000) != 0) // back
	{
		_keysPressed &= ~0x10000;
	
		if (s_gameState == 33)	
		{
			s_game_refreshAll = true; 
			s_singleRaceState = 1;
		} else {

			setSubState(s_prevGameSubState);
			initMinimap(s_currentTrack);
			Update_Level_Resume();
		}
	}
	

	// When opened from gameplay, fire is swallowed and track and race browsing is disabled.
	if (s_prevGameSubState != 0 && s_gameState != 33)
	{
		_keysPressed &= ~0xc020;
	}
	else
	{
		if (( _keysPressed & 0x2040) != 0) // right
				{
					s_game_refreshAll = true;
					updateSelectedRace(s_gameState == 33, 1);
				}

		
		if (( _keysPressed & 0x1010) != 0 ) // left
		{
			s_game_refreshAll = true;
			updateSelectedRace(s_gameState == 33, -1);
		}


		// Track browsing needs more than one unlocked track. The track wraps between 0 and
		// s_lastUnlockedTrack.
		if (( _keysPressed & 0x900) != 0 && s_lastUnlockedTrack > 0) // up
		{
			s_game_refreshAll = true;
			s_currentSelectedTrack--;
			s_currentSelectedRace = 0;

			if (s_currentSelectedTrack < 0)
			{
				s_currentSelectedTrack = s_lastUnlockedTrack;
			}
			updateSelectedRace(s_gameState == 33, 0);
		}
		
		if(( _keysPressed & 0x404) != 0 && s_lastUnlockedTrack > 0) // down
		{
			s_game_refreshAll = true;
			s_currentSelectedTrack++;
			s_currentSelectedRace = 0;

			if (s_currentSelectedTrack > s_lastUnlockedTrack)
			{
				s_currentSelectedTrack = 0;
			}
			updateSelectedRace(s_gameState == 33, 0);
		}

		// The back key in state 33 also sets this flag, so the minimap is rebuilt on that path
		// too.
		if (s_game_refreshAll == true)
		{
				initMinimap(s_currentSelectedTrack);
		}



		if (( (_keysPressed & 0xc020) != 0)) // fire
		{
			_keysPressed &= ~0xc020;
			if (s_gameState == 33)	
			{

				//if enabled
				if (s_missionsTime[ s_currentSelectedTrack][ s_currentSelectedRace] != -2)
				{
					s_currentTrack = s_currentSelectedTrack;					
					s_nextRace = s_currentSelectedRace;
					s_loadingStep = 0;
	
					updateUnloadGarage(0, true);
					setState(20);
	
				}
			}
			else 
			{//if enabled
				// Outside state 33, only type 5 races marked -2 are blocked.
				if (s_infoRaceType[s_currentSelectedTrack][s_currentSelectedRace] == 5 && 
						(s_missionsTime[ s_currentSelectedTrack][ s_currentSelectedRace] == -2))
					{
					
						return;
					}
				
								
					// State changes
					if (s_currentSelectedTrack != s_currentTrack)
					{
						setState(31);
					}
					else if (s_infoRaceType[ s_currentSelectedTrack][ s_currentSelectedRace] == 6)
					{
						setSubState(10);
						s_nextRace = s_currentSelectedRace;
						s_loadingStep = 0;
					}
					else
					{
						setSubState(2);
					}
	
					// The track comparison above must run before this assignment; once
					// s_currentTrack is overwritten, a track change can no longer be detected.
					s_currentTrack = s_currentSelectedTrack;
					s_nextRace = s_currentSelectedRace;
					s_loadingStep = 0;
				
			}
		}
	}
}

	private static void paintInterfaceRPM()
	{
		ASprite aSprite;
		int palette;
		if (getCurrentRaceType() == 2)
		{
			aSprite = cGame.s_rpm;
			palette = 1;
		}
		else
		{
			aSprite = cGame.s_rpm;
			palette = 0;
		}
		aSprite.SetCurrentPalette(palette);
		// Sub-state 5 shows the minigame value instead of the car's rpm.
		final int rpm = (s_gameSubState == 5) ? minigameRPM : cGame.s_playerCar.GetRPM();
		cGame.s_g.setClip(0, 0, cGame.s_screenWidth, cGame.s_screenHeight);
		final int x1 = cGame.s_screenWidth + cGame.s_rpm.GetFrameModuleX(0, 0);
		final int y1 = cGame.s_screenHeight + cGame.s_rpm.GetFrameModuleY(0, 0);
		cGame.s_rpm.PaintFrame(cGame.s_g, 1, cGame.s_screenWidth, cGame.s_screenHeight, 0);
		// The needle is half of frame 1's width, less 7 pixels.
		final int length = (cGame.s_rpm.GetFrameWidth(1) >> 1) - 7;
		// needle angle grows with the rpm value
		final int angle = 1536 + rpm * 2248 / 5200;
		// The trig product is shifted right by 12, so cos and sin values are scaled by 4096.
		final int x2 = x1 + (cMath.cos(angle) * length >> 12);
		final int y2 = y1 + (cMath.sin(angle) * length >> 12);
		cGame.s_g.setColor(15599365);
		// A 3×3 spread of offset lines forms a thick outline. The thin line drawn after it must
		// stay last to show on top.
		for (int i = -1; i <= 1; ++i)
		{
			for (int j = -1; j <= 1; ++j)
			{
				cGame.s_g.drawLine(x1 + i, y1 + j, x2 + i, y2 + j);
			}
		}
		cGame.s_g.setColor(16700191);
		cGame.s_g.drawLine(x1, y1, x2, y2);
		// Each digit is frame 5 plus its value. For 127 that is frame 6, then 7, then 12. The
		// tests use the unreduced speed, so 105 still paints frame 5 as a zero in the middle slot.
		int mDisplaySpeed = cGame.s_playerCar.mDisplaySpeed;
		if (cGame.s_playerCar.mDisplaySpeed >= 100)
		{
			cGame.s_rpm.PaintFrame(cGame.s_g, 5 + mDisplaySpeed / 100, cGame.s_screenWidth + cGame.s_rpm.GetFrameModuleX(2, 0), cGame.s_screenHeight + cGame.s_rpm.GetFrameModuleY(2, 0), 0);
			mDisplaySpeed %= 100;
		}
		if (cGame.s_playerCar.mDisplaySpeed >= 10)
		{
			cGame.s_rpm.PaintFrame(cGame.s_g, 5 + mDisplaySpeed / 10, cGame.s_screenWidth + cGame.s_rpm.GetFrameModuleX(3, 0), cGame.s_screenHeight + cGame.s_rpm.GetFrameModuleY(3, 0), 0);
			mDisplaySpeed %= 10;
		}
		cGame.s_rpm.PaintFrame(cGame.s_g, 5 + mDisplaySpeed % 10, cGame.s_screenWidth + cGame.s_rpm.GetFrameModuleX(4, 0), cGame.s_screenHeight + cGame.s_rpm.GetFrameModuleY(4, 0), 0);
		if (getCurrentRaceType() == 2)
		{
			cGame.font_normal.SetCurrentPalette(0);
			cGame.font_normal.DrawString(cGame.s_g, 181, cGame.s_screenWidth + cGame.s_rpm.GetFrameModuleX(0, 0), cGame.s_screenHeight + cGame.s_rpm.GetFrameModuleY(1, 0) - (cGame.font_normal.GetFontHeight() << 1), 3);
			cGame.font_normal.DrawString(cGame.s_g, new StringBuffer().append(cCar.s_currentMaxGear + 1).append("/").append(cGame.s_playerCar.mGearNo).toString(), cGame.s_screenWidth + cGame.s_rpm.GetFrameModuleX(0, 0), cGame.s_screenHeight + cGame.s_rpm.GetFrameModuleY(1, 0) - cGame.font_normal.GetFontHeight(), 3);
		}
	}

	private static void paintInterfaceSoftKeys()
	{
		cGame.s_g.setClip(0, 0, cGame.s_screenWidth, cGame.s_screenHeight);
		cGame.font_normal.SetCurrentPalette(0);
		switch (cGame.s_gameSubState)
		{
			case 19:
			{
				return;
			}
			case 3:
			{
				cGame.font_normal.DrawString(cGame.s_g, 266, 2, cGame.s_screenHeight - 2, 36);
				return;
			}
			case 7:
			{
				// After a completed race, the key label appears only once 2000 ms have passed in
				// the state.
				if (wasRaceCompleted())
				{
					if (cGame.s_stateTime > 2000L)
					{
						cGame.font_normal.DrawString(cGame.s_g, 264, 2, cGame.s_screenHeight - 2, 36);
					}
					return;
				}
				cGame.font_normal.DrawString(cGame.s_g, 270, 2, cGame.s_screenHeight - 2, 36);
				return;
			}
			case 4:
			{
				if (cGame.s_dialogStateTime > 1000L)
				{
					cGame.font_normal.DrawString(cGame.s_g, 264, 2, cGame.s_screenHeight - 2, 36);
				}
				return;
			}
			// This default is taken only for sub-states not listed, even though it sits before 17,
			// 18 and 20. It returns, so nothing falls through.
			default:
			{
				cGame.s_interface.PaintFrame(cGame.s_g, 3, 0, cGame.s_screenHeight, 0);
				final ASprite font_normal = cGame.font_normal;
				int palette;
				// blink the map soft key label when requested
				if (cGame.s_isMapBlinking && cGame.s_game_currentFrameNB % 14 < 6)
				{
					// The highlight palette shows for 6 of every 14 frames.
					palette = 2;
				}
				else
				{
					palette = 0;
				}
				font_normal.SetCurrentPalette(palette);
				cGame.font_normal.DrawString(cGame.s_g, 267, cGame.s_screenWidth - 2, cGame.s_screenHeight - 2, 40);
				return;
			}
			case 17:
			case 18:
			{
				cGame.font_normal.DrawString(cGame.s_g, 264, 2, cGame.s_screenHeight - 2, 36);
				return;
			}
			case 20:
			{
				if (cGame.s_cutscene_canSkip)
				{
					cGame.font_normal.DrawString(cGame.s_g, 266, 2, cGame.s_screenHeight - 2, 36);
				}
			}
		}
	}

	private static void paintInterfaceNOS()
	{
		int w = 0;
		final int x = cGame.s_interface.GetFrameModuleX(0, 0);
		final int y = cGame.s_screenHeight + cGame.s_interface.GetFrameModuleY(0, 0);
		final int maxW = cGame.s_interface.GetFrameWidth(0);
		final int maxH = cGame.s_interface.GetFrameHeight(0);
		// The capacity is turned into a whole percent first, with 1 000 000 as a full bar. So 500
		// 000 gives 50, and the bar steps by 1% of maxW.
		w = (cGame.s_playerCar.mNOSCurrentCapacity * 100 / 1000000) * maxW / 100;
		// the filled part blinks while NOS is active
		if (cGame.s_playerCar.mNOSActive && cGame.s_stateTime % 500L > 250L)
		{
			w = 0;
		}
		// The filled frame is clipped to the left w pixels and the empty frame to the rest. With w
		// = 0 the whole bar shows empty.
		cGame.s_g.setClip(x, y, w, maxH);
		cGame.s_interface.PaintFrame(cGame.s_g, 1, 0, cGame.s_screenHeight, 0);
		cGame.s_g.setClip(x + w, y, maxW - w, maxH);
		cGame.s_interface.PaintFrame(cGame.s_g, 0, 0, cGame.s_screenHeight, 0);
	}

	private static void paintInterfaceTop()
	{
		// Sub-states 20 and 3 blank the top band and also skip race info and the minimap below.
		if (cGame.s_gameSubState == 20 || cGame.s_gameSubState == 3)
		{
			cGame.s_g.setClip(0, 0, cGame.s_screenWidth, cGame.s_interfaceTop);
			cGame.s_g.setColor(0);
			cGame.s_g.fillRect(0, 0, cGame.s_screenWidth, cGame.s_interfaceTop);
		}
		// -1 means no current race. This guard keeps the per-race arrays from being indexed with
		// it.
		if (cGame.s_currentRace != -1 && cGame.s_gameSubState != 20 && cGame.s_gameSubState != 3)
		{
			switch (cGame.s_infoRaceType[cGame.s_currentTrack][cGame.s_currentRace])
			{
				case 1:
				{
					// The limit is stored in 10 000 ms steps and the result is the remaining ms,
					// negative once over time. For a limit of 9 and a race time of 15 500, this
					// gives 74 500, shown as "1:14".
					long time = cRoad.s_raceTime[cGame.s_currentRace] * 10000 - cGame.s_raceTime;
					String sign = "";
					if (time < 0L)
					{
						time = -time;
						sign = "-";
					}
					int min = 0;
					int sec = (int)time;
					if (time >= 60000L)
					{
						min = (int)(time / 60000L);
						sec = (int)(time % 60000L);
					}
					String prefix = new StringBuffer().append(sign).append(min).append(":").toString();
					if (sec / 1000 < 10)
					{
						prefix = new StringBuffer().append(prefix).append("0").toString();
					}
					final String timeStr = new StringBuffer().append(prefix).append(sec / 1000).toString();
					drawInterfaceNumbers(timeStr, cGame.s_screenWidth - 20, 45, 24);
					break;
				}
				case 3:
				{
					final String objective = new StringBuffer().append("/ ").append(cRoad.s_racePoints[cGame.s_currentRace]).toString();
					final int labelW = drawInterfaceString(42, (cGame.s_screenWidth >> 1) + 3, 10, 17);
					// posX is half the label width plus one space right of the label's x, just
					// past a label centred there.
					final int posX = (cGame.s_screenWidth >> 1) + 3 + (labelW >> 1) + cGame.font_interface.GetFontSpaceWidth();
					drawInterfaceString(new StringBuffer().append(cGame.s_beatThemAllPoints).append("").toString(), posX, 10, 17);
					final int objectiveX = posX + cGame.font_interface.GetFontSpaceWidth();
					drawInterfaceNumbers(objective, objectiveX, 10, 20);
					break;
				}
				case 5:
				{
					switch (cGame.s_challengeType)
					{
						case 1:
						{
							final String objective = new StringBuffer().append("/ ").append(cRoad.s_racePoints[cGame.s_currentRace]).toString();
							final int labelW = drawInterfaceString(42, (cGame.s_screenWidth >> 1) + 3, 10, 17);
							final int posX = (cGame.s_screenWidth >> 1) + 3 + (labelW >> 1) + cGame.font_interface.GetFontSpaceWidth();
							drawInterfaceString(new StringBuffer().append(cGame.s_beatThemAllPoints).append("").toString(), posX, 10, 17);
							final int objectiveX = posX + cGame.font_interface.GetFontSpaceWidth();
							drawInterfaceNumbers(objective, objectiveX, 10, 20);
							long time = cRoad.s_raceTime[cGame.s_currentRace] * 10000 - cGame.s_raceTime;
							String sign = "";
							if (time < 0L)
							{
								time = -time;
								sign = "-";
							}
							int min = 0;
							int sec = (int)time;
							if (time > 60000L)
							{
								min = (int)(time / 60000L);
								sec = (int)(time % 60000L);
							}
							String prefix = new StringBuffer().append(sign).append(min).append(":").toString();
							if (sec / 1000 < 10)
							{
								prefix = new StringBuffer().append(prefix).append("0").toString();
							}
							final String timeStr = new StringBuffer().append(prefix).append(sec / 1000).toString();
							drawInterfaceNumbers(timeStr, cGame.s_screenWidth - 20, 45, 24);
							break;
						}
						case 0:
						{
							long time = cRoad.s_raceTime[cGame.s_currentRace] * 10000 - cGame.s_raceTime;
							final String objective = new StringBuffer().append("/").append(cRoad.s_racePoints[cGame.s_currentRace]).toString();
							final int space = cGame.font_interface.GetFontSpaceWidth() >> 1;
							final int labelW = drawInterfaceString(46, (cGame.s_screenWidth >> 1) + 2, 10, 17);
							final int posX = (cGame.s_screenWidth >> 1) + 2 + (labelW >> 1) + space;
							drawInterfaceString(new StringBuffer().append(cGame.s_challengePoints).append("").toString(), posX, 10, 20);
							int spaces;
							// A two-digit score pushes the objective one space width further
							// right, so the two do not overlap.
							if (cGame.s_challengePoints >= 10)
							{
								spaces = 4;
							}
							else
							{
								spaces = 3;
							}
							final int objectiveX = posX + spaces * cGame.font_interface.GetFontSpaceWidth();
							drawInterfaceNumbers(objective, objectiveX, 10, 24);
							String prefix = new StringBuffer().append(time / 60000L).append(":").toString();
							time %= 60000L;
							if (time > 10000L)
							{
								prefix = String.valueOf(prefix);
							}
							else
							{
								prefix = new StringBuffer().append(String.valueOf(prefix)).append("0").toString();
							}
							final String timeStr = new StringBuffer().append(prefix).append(time / 1000L).toString();
							drawInterfaceNumbers(timeStr, cGame.s_screenWidth - 20, 45, 24);
							break;
						}
						case 2:
						{
							final int space = cGame.font_interface.GetFontSpaceWidth() >> 1;
							drawInterfaceString(44, (cGame.s_screenWidth >> 1) - (space >> 1), 10, 24);
							// mPlace is zero-based, and the racer total adds the player to the
							// enemy count.
							drawInterfaceString(new StringBuffer().append(cGame.s_playerCar.mPlace + 1).append("").toString(), (cGame.s_screenWidth >> 1) + (space >> 1), 10, 20);
							final String racers = new StringBuffer().append("/").append(cRoad.s_raceNumberOfEnemyes[cGame.s_currentRace] + 1).toString();
							final int racersX = (cGame.s_screenWidth >> 1) + 3 * space;
							drawInterfaceNumbers(racers, racersX, 10, 20);
							drawInterfaceString(45, cGame.s_screenWidth - 32, 10, 24);
							// The lap shown is capped at the total, so a finished three-lap race
							// reads "3/3", not "4/3".
							final String laps = new StringBuffer().append((cGame.s_playerCar.mLap + 1 < cRoad.s_raceNrOfLaps[cGame.s_currentRace]) ? (cGame.s_playerCar.mLap + 1) : cRoad.s_raceNrOfLaps[cGame.s_currentRace]).append("/").append(cRoad.s_raceNrOfLaps[cGame.s_currentRace]).toString();
							drawInterfaceNumbers(laps, cGame.s_screenWidth - 3, 10, 24);
							break;
						}
						case 3:
						{
							final String objective = new StringBuffer().append("/ ").append(cRoad.s_racePoints[cGame.s_currentRace]).toString();
							final int labelW = drawInterfaceString(47, (cGame.s_screenWidth >> 1) + 3, 10, 17);
							final int posX = (cGame.s_screenWidth >> 1) + 3 + (labelW >> 1) + cGame.font_interface.GetFontSpaceWidth();
							int validJumps = 0;
							// Platforms 0 to s_lastJumpPlatform inclusive are counted. Only
							// entries equal to 1 count as valid jumps.
							for (int i = 0; i <= cRoad.s_lastJumpPlatform; ++i)
							{
								if (cRoad.s_jumpSucceeded[i] == 1)
								{
									++validJumps;
								}
							}
							drawInterfaceString(new StringBuffer().append(validJumps).append("").toString(), posX, 10, 17);
							final int objectiveX = posX + cGame.font_interface.GetFontSpaceWidth();
							drawInterfaceNumbers(objective, objectiveX, 10, 20);
							break;
						}
						default:
						{
							break;
						}
					}
					break;
				}
				default:
				{
					final int space = cGame.font_interface.GetFontSpaceWidth() >> 1;
					drawInterfaceString(44, (cGame.s_screenWidth >> 1) - (space >> 1), 10, 24);
					drawInterfaceString(new StringBuffer().append(cGame.s_playerCar.mPlace + 1).append("").toString(), (cGame.s_screenWidth >> 1) + (space >> 1), 10, 20);
					final String racers = new StringBuffer().append("/").append(cRoad.s_raceNumberOfEnemyes[cGame.s_currentRace] + 1).toString();
					final int racersX = (cGame.s_screenWidth >> 1) + 3 * space;
					drawInterfaceNumbers(racers, racersX, 10, 20);
					drawInterfaceString(45, cGame.s_screenWidth - 32, 10, 24);
					final String laps = new StringBuffer().append((cGame.s_playerCar.mLap + 1 < cRoad.s_raceNrOfLaps[cGame.s_currentRace]) ? (cGame.s_playerCar.mLap + 1) : cRoad.s_raceNrOfLaps[cGame.s_currentRace]).append("/").append(cRoad.s_raceNrOfLaps[cGame.s_currentRace]).toString();
					drawInterfaceNumbers(laps, cGame.s_screenWidth - 3, 10, 24);
				}
			}
		}
		if (cGame.s_gameSubState != 20 && cGame.s_gameSubState != 3)
		{
			paintMinimap();
		}
	}

	private static void paintInterfaceBottom()
	{
		if (cGame.s_gameSubState == 20 || cGame.s_gameSubState == 3)
		{
			cGame.s_g.setClip(0, cGame.s_screenHeight - cGame.s_interfaceBottom_height, cGame.s_screenWidth, cGame.s_interfaceBottom_height);
			cGame.s_g.setColor(0);
			cGame.s_g.fillRect(0, cGame.s_screenHeight - cGame.s_interfaceBottom_height, cGame.s_screenWidth, cGame.s_interfaceBottom_height);
		}
		// The gauge and NOS bar are hidden in dialog, 20 and 3, while soft keys are always
		// painted.
		if (cGame.s_gameSubState != 4 && cGame.s_gameSubState != 20 && cGame.s_gameSubState != 3)
		{
			paintInterfaceRPM();
			paintInterfaceNOS();
		}
		paintInterfaceSoftKeys();
	}

	private static void paintInterfaceMiddle()
	{
		cGame.s_g.setClip(0, 0, cGame.s_screenWidth, cGame.s_screenHeight);
		paintInterfaceMessage();
		paintRaceIndicators();
		if (cGame.s_gameSubState == 4)
		{
			drawDialog();
		}
		if (cGame.s_gameSubState == 0 && cGame.s_felonyPercent > 0)
		{
			// Subtraction binds tighter than the shift, so this is (screenWidth - frame width) /
			// 2, which centres the meter.
			final int wantedX = cGame.s_screenWidth - cGame.s_interface.GetFrameWidth(5) >> 1;
			final int wantedY = cGame.s_interface.GetFrameHeight(2) + 8;
			// The filled frame covers this percent of the frame width. For width 80 at 25%, that
			// is 20 pixels, with frame 5 for the rest.
			final int wantedLevel = cGame.s_interface.GetFrameWidth(5) * cGame.s_felonyPercent / 100;
			cGame.s_g.setClip(wantedX, wantedY, wantedLevel, cGame.s_interface.GetFrameHeight(5));
			cGame.s_interface.PaintFrame(cGame.s_g, 6, cGame.s_screenWidth >> 1, wantedY, 0);
			cGame.s_g.setClip(wantedX + wantedLevel, wantedY, cGame.s_interface.GetFrameWidth(5), cGame.s_interface.GetFrameHeight(5));
			cGame.s_interface.PaintFrame(cGame.s_g, 5, cGame.s_screenWidth >> 1, wantedY, 0);
			// The full-screen clip is restored for the messages drawn next.
			cGame.s_g.setClip(0, 0, cGame.s_screenWidth, cGame.s_screenHeight);
		}
		drawBlinkingMessage();
		drawSlideUpMessage();
		drawBarMessage();
	}

	/**
	 * dialogMsgList holds the title id or -1 in [0], a character frame or -1 in [1], then one text
	 * id per page from [2]. It must have at least maxDialogPage + 2 entries.
	 */
	private static void initDialog(int y, final int dialogH, final int[] dialogMsgList, final int nextState, final int maxDialogPage)
	{
		cGame.DisableKeys(5);
		cGame.setSubState(4);
		cGame.initViewPort();
		cGame.s_dialogStateTime = 0L;
		// without a title the slide-in animation is skipped
		if (dialogMsgList[0] == -1)
		{
			// 300 ms is the slide-in length used in drawDialog.
			cGame.s_dialogStateTime = 300L;
		}
		cGame.s_dialogY = y;
		cGame.s_dialogH = dialogH;
		cGame.s_maxDialogPage = maxDialogPage;
		cGame.s_currentDialogPage = 0;
		cGame.s_nextState = nextState;
		cGame.s_dialogMsgList = dialogMsgList;
	}

	private static void dialogNextPage()
	{
		++cGame.s_currentDialogPage;
		cGame.DisableKeys(5);
		if (cGame.s_currentDialogPage >= cGame.s_maxDialogPage)
		{
			// Going to sub-state 5 starts the countdown from the current camera yaw and car
			// position before the state switch.
			if (cGame.s_nextState == 5)
			{
				cGame.initCountDown(cGame.s_camYaw, cGame.s_playerCar.mX, cGame.s_playerCar.mY, cGame.s_playerCar.mZ);
				cGame.updateCountDown();
			}
			if (cGame.s_prevGameSubState == 20)
			{
				// When leaving sub-state 20, the first five enemy cars are disabled, so s_enemyCar
				// needs at least five entries.
				for (int i = 0; i < 5; ++i)
				{
					cGame.s_enemyCar[i].mEnabled = false;
				}
			}
			// During game start at step 2 this returns early. It neither sets s_nextState nor
			// re-enables keys here.
			if (isGameBegining() && cGame.s_beginGameStep == 2)
			{
				cGame.s_beginGameStep = 4;
				cGame.UpdateBeginGame();
				return;
			}
			cGame.setSubState(cGame.s_nextState);
			cGame.initViewPort();
		}
		cGame.DisableKeys(0);
	}

	/**
	 * Once the page index reaches the maximum, painting closes the dialog. A dialog with zero
	 * pages therefore ends on its first paint.
	 */
	private static void drawDialog()
	{
		if (cGame.s_currentDialogPage >= cGame.s_maxDialogPage)
		{
			cGame.dialogNextPage();
			return;
		}
		cGame.s_menuSelectionH = cGame.s_menuSplashSelection.GetFrameHeight(0);
		// Dialog time advances only while the dialog is painted, so all its timings follow paint
		// frames.
		cGame.s_dialogStateTime += cGame.frameTime;
		// At game start, text 108 stays for the first 2000 ms and keys stay disabled. The box only
		// appears after that.
		if (isGameBegining() && cGame.s_beginGameStep == 2)
		{
			cGame.Menu_paintMenuSplash(cGame.s_g, 1);
			if (cGame.s_dialogStateTime < 2000L)
			{
				cGame.s_g.setClip(0, 0, cGame.s_screenWidth, cGame.s_screenHeight);
				cGame.font_normal.SetCurrentPalette(0);
				cGame.font_normal.DrawString(cGame.s_g, 108, cGame.s_screenWidth >> 1, cGame.s_screenHeight >> 1, 3);
				cGame.DisableKeys(5);
				return;
			}
		}
		int height = cGame.s_dialogH;
		int dialogY = cGame.s_dialogY;
		int xPos = 0;
		// dialog slides in from the right during the first 300 ms
		if (cGame.s_dialogStateTime < 300L)
		{
			// For a width of 240 at 150 ms, xPos is 120, halfway in.
			xPos = cGame.s_screenWidth - (int)(cGame.s_screenWidth * cGame.s_dialogStateTime / 300L);
		}
		if (cGame.s_dialogMsgList == null)
		{
			return;
		}
		if (cGame.s_dialogMsgList[0] != -1)
		{
			// A title takes one selection-frame height off the top of the box.
			height = cGame.s_dialogH - cGame.s_menuSelectionH;
			dialogY = cGame.s_dialogY + cGame.s_menuSelectionH;
			cGame.s_menuSplashSelection.PaintFrame(cGame.s_g, 0, cGame.s_screenWidth + xPos, cGame.s_dialogY + cGame.s_menuSelectionH / 2, 1);
			cGame.font_normal.DrawString(cGame.s_g, cGame.s_dialogMsgList[0], xPos + 10, dialogY - cGame.s_menuSelectionH / 2 + 1, 6);
			cGame.s_g.setColor(16560708);
			cGame.s_g.drawLine(xPos, cGame.s_dialogY + 1, xPos + cGame.s_screenWidth, cGame.s_dialogY + 1);
		}
		if (cGame.s_dialogStateTime < 300L)
		{
			return;
		}
		// box grows open until 1000 ms, then the text is shown
		if (cGame.s_dialogStateTime < 1000L)
		{
			// For a height of 100 at 650 ms, the box is 100 × 350 / 700 = 50 pixels tall.
			height = (int)(height * (cGame.s_dialogStateTime - 300L) / 700L);
			cGame.drawTransparentRect(xPos, dialogY, cGame.s_screenWidth, height, 4209735, 16560708);
			return;
		}
		cGame.drawTransparentRect(xPos, dialogY, cGame.s_screenWidth, height, 4209735, 16560708);
		// Page text ids start at index 2, after the title and character entries.
		final byte[] str_fitToFixedWidth_From_Array = cGame.font_normal.Str_fitToFixedWidth_From_Array(cGame.getString(cGame.s_dialogMsgList[cGame.s_currentDialogPage + 2]).getBytes(), cGame.s_pageWidth);
		cGame.font_small.SetCurrentPalette(0);
		cGame.font_small.DrawPage(cGame.s_g, str_fitToFixedWidth_From_Array, xPos + 5, dialogY + 5, 20);
		// The full-screen clip is restored before the character is painted at the bottom-right
		// corner.
		cGame.s_g.setClip(0, 0, cGame.s_screenWidth, cGame.s_screenHeight);
		if (cGame.s_dialogMsgList[1] != -1)
		{
			cGame.s_storyCharacters[0].PaintFrame(cGame.s_g, cGame.s_dialogMsgList[1], cGame.s_screenWidth, cGame.s_screenHeight, 0);
		}
	}
    
    //------------------------------------------------------------------------------
    private static int drawInterfaceString(int idStrInterface, int x, int y, int align)
    {
    	//Set default mapping
		ASprite._map_char = s_font_mapping;
		
    	//Draw interface string
    	font_interface.UpdateStringSize(idStrInterface);
    	font_interface.DrawString(s_g, idStrInterface, x, y, align);
    	
    	//Reset default mapping
		ASprite._map_char = s_font_mapping;
		
		// Width of the text measured by UpdateStringSize.
		return ASprite._text_w;
    }
    
    //------------------------------------------------------------------------------
    private static void drawInterfaceString(String str, int x, int y, int align)
    {
    	//Set default mapping
		ASprite._map_char = s_font_mapping;
    	
    	//Draw interface string
    	font_interface.DrawString(s_g, str, x, y, align);
    	
    	//Reset default mapping
		ASprite._map_char = s_font_mapping;
    }
    
    //-----------------------------------------------------------------------------------
    private static void drawInterfaceNumbers(String str, int x, int y, int align)
    {
    	//Set default mapping
		ASprite._map_char = s_font_mapping;
    	
    	font_interface_numbers.DrawString(s_g, str, x, y, align);
    	
    	//Reset default mapping
		ASprite._map_char = s_font_mapping;
    }    

    //------------------------------------------------------------------------------    
    static void addFelonyPercent(int multiplier)
    {
        // A negative multiplier lowers the percent. The result is always kept within 0..100 before
        // the level is recomputed.
        s_felonyPercent += multiplier;
        
        //Clamp values
        if (s_felonyPercent > 100)
        {
            s_felonyPercent = 100;
        }
        else
        if (s_felonyPercent < 0)
        {
            s_felonyPercent = 0;
        }
        
        //Update interface values
        Interface_SetFelonyLevel(s_felonyPercent);
    }
    
    //-----------------------------------------------------------------------------------------------------
    private static void Interface_SetFelonyLevel(int percent)
    {

        // Levels by percent: 0 gives 0, 1-33 gives 1, 34-65 gives 2, 66-89 gives 3, and 90 or more
        // keeps the default 4.
        s_felonyLevel = 4;
        
        if (percent<1)
        {
            s_felonyLevel = 0; 
        }
        else
        if (percent < 34)
        {
            s_felonyLevel = 1; 
        }
        else
        if (percent < 66)
        {
            s_felonyLevel = 2; 
        }
        else
        if (percent < 90)
        {
            s_felonyLevel = 3; 
        }
    }

    //-----------------------------------------------------------------------------------------------------
    static void initBarMessage(String msg)
    {
        // Restarts the display time for the new message.
        s_barTimer   = 0;
        s_barMessage = msg;
    }
    
    //-----------------------------------------------------------------------------------------------------
    private static void drawBarMessage()
    {
        if (s_barMessage == "")
            return;
        
        // The bar message stays up for 1500 ms of accumulated frame time and is then cleared.
        s_barTimer += frameTime;

        if (s_barTimer >= 1500)
        {
            s_barMessage    = "";
            return;
        }

        s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
        s_menuSplashSelection.PaintFrame(s_g, 0, s_screenWidth, 100, 1);
        
        font_normal.SetCurrentPalette(2);
        font_normal.DrawString(s_g, s_barMessage, s_screenWidth >> 1, 100, 3);
    }
    
    //-----------------------------------------------------------------------------------------------------
    static void initSlideUpMessage(String szSlideMessage)
    {
    	s_slideTimer   = 0;
    	s_slideMessage = szSlideMessage;
    }
    
    //-----------------------------------------------------------------------------------------------------
    private static void drawSlideUpMessage()
    {
        if (s_slideMessage == "")
            return;
        
        // The slide message lasts 1000 ms.
        s_slideTimer += frameTime;

        if (s_slideTimer >= 1000)
        {
            s_slideMessage    = "";
            
            return;
        }

        s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
        
        // The message starts a quarter of the screen above the bottom and rises another quarter
        // over 1000 ms. With height 320 it moves from y 240 to 160.
        int yPos = s_screenHeight - ((s_screenHeight >> 1) >> 1) - (int)(s_slideTimer*(s_screenHeight >> 2)/1000);

        font_normal.SetCurrentPalette(0);
        font_normal.DrawString(s_g, s_slideMessage, s_screenWidth >> 1, yPos, 3);
    }
    
    //-----------------------------------------------------------------------------------------------------
    static void resetMessages(byte type)
    {
        // Type 0 clears every message and falls into type 4. Types 1, 2 and 3 clear the slide,
        // interface and bar message. Type 4 only stops blinking.
        switch (type)
        {
            case 0: s_slideMessage = "";
                    s_interfMsgId  = -1;
                    s_maxMessageTime  = -1;
                    s_barTimer  = -1;
                    s_barMessage = "";
                    // fall through: also stop the blinking message
            case 4: s_shouldBlink = false;
                    break;        
            case 1: s_slideMessage = "";
                    break;
        
            case 2: s_interfMsgId  = -1;
                    s_maxMessageTime  = -1;
                    break;
        
            case 3: s_barTimer  = -1;
                    s_barMessage = "";
                    break;
        }
    }
    
    //-----------------------------------------------------------------------------------------------------
    static void initBlinkingMesage(int str, int y)
    {
        // No blinking message is started or drawn while the sub-state is 20.
        if (s_gameSubState == 20)
            return;
        
        blinkStr      = str;
        s_shouldBlink    = true;
        s_blinkY         = y; 
    }

    //-----------------------------------------------------------------------------------------------------
    private static void drawBlinkingMessage()
    {
        if (s_shouldBlink)
        {
            if (s_gameSubState == 20)
                return;
            
            // 500 ms cycle: palette 0 for the first 250 ms, palette 2 for the rest.
            if ((s_stateTime%500) < 250)
            {
                font_small.SetCurrentPalette(0);
            }
            else
            {
                font_small.SetCurrentPalette(2);
            }
            
            font_small.DrawString(s_g, blinkStr, (s_screenWidth>>1) + 10, s_blinkY, 3);
        }
        
    }
    
    //-----------------------------------------------------------------------------------------------------
    private static boolean isRaceCompleted(int a_trackIndex, int a_raceIndex)
    {
        // check to see if game finished
        if(s_missionsTime[a_trackIndex][a_raceIndex] >= 0)
            return true;
        
        return false;
    }
    //-----------------------------------------------------------------------------------------------------
    private static void Update_Sound_Question()
    {
        Menu_UpdateScrollMenu();
        if ((_keysPressed & 0xc020) != 0)
        {
            // Row 0 turns both music and effects off. Any other row turns both on.
            s_soundEnabled      = (s_menuPos == 0)? false : true;
            s_soundSfxEnabled   = s_soundEnabled;
            
            // Loading restarts from step 0 after the state change.
            setState(3);
            
            //Init loading
            s_loadingStep = 0;            
        }
    }
    //-----------------------------------------------------------------------------------------------------
    private static void Paint_Sound_Question()
    {
        //Refresh backbuffer of this screen
        if (s_game_refreshBB)
        {
            s_game_refreshBB = false;
            Menu_paintMenuSplash(s_gBackBuffer, 0);
        }
        Menu_PaintMenu();
    }
    
    //-----------------------------------------------------------------------------------------------------
    private static void Update_Press_Any_Key()
    {
        //Check exit keys
        if (_keysPressed != 0)
        {
            setStateMenu(7, 0);
        }
    }
    //-----------------------------------------------------------------------------------------------------
    private static void Paint_Press_Any_Key()
    {
        //Refresh backbuffer of this screen
        if (s_game_refreshBB)
        {
            s_game_refreshBB = false;
            Menu_paintMenuSplash(s_gBackBuffer, 0);
        }
        
        //Draw bb
        DrawBackBuffer();
        
        //Blinking text
        if ((s_game_refreshAll) || ((s_game_currentFrameNB % 20) <= 10))
        {
            s_game_refreshAll = false;
            
            //draw string
            int options_y = MENU_PRESS_ANY_KEY_Y;
            font_small.DrawString(s_g, 18, s_screenWidth >> 1, options_y, 33);
        }
    }
    
    //-----------------------------------------------------------------------------------------------------
    private static void SetLanguageFromLocale()
    {
        // get current lang
        String strCurrLang = "";
        strCurrLang = GetPhoneDefaultLangage();

        // Only the first two characters of the locale (as in "fr-FR") are compared, upper-cased.
        // Unmatched languages keep the current setting. BR and PT both select 5.
        strCurrLang = strCurrLang.substring(0, 2);
        strCurrLang = strCurrLang.toUpperCase();
        
        // set new language
        if(strCurrLang.compareTo("EN") == 0)
            s_current_language = 0;
        else if(strCurrLang.compareTo("FR") == 0)
            s_current_language = 1;
        else if(strCurrLang.compareTo("DE") == 0)
            s_current_language = 2;
        else if(strCurrLang.compareTo("IT") == 0)
            s_current_language = 3;
        else if(strCurrLang.compareTo("ES") == 0)
            s_current_language = 4;
        else if((strCurrLang.compareTo("BR") == 0) || (strCurrLang.compareTo("PT") == 0))
            s_current_language = 5;
    }
    
    //-----------------------------------------------------------------------------------------------------
    private static String GetPhoneDefaultLangage()
    {
        // Comparing locale data
        String langCode = null;
         
        try 
        {     
            // Falls back to "EN" when the property is absent or reading it throws.
            langCode = System.getProperty("microedition.locale");
        }
        catch (Exception e)
        {       
            langCode = null;
        }
         
        // We should always have the langCode but just in case
        if(langCode == null)
        {
            return "EN";
        }
        return langCode;
    }
    
    //-----------------------------------------------------------------------------------------------------
    private static void Menu_setMetricFromLanguage()
    {
    	// Only language 0 uses non-metric units.
    	s_metric = (s_current_language == 0) ? false : true;
    }    
    //-----------------------------------------------------------------------------------------------------
    private static void Menu_drawLoadingBarBackground(int xPos, int yPos)
    {
        //Draw background
        Menu_paintMenuSplash(s_g, 1);
        
        //Draw progress bar text
        font_normal.SetCurrentPalette(0);
        // Loading strings are stored one per language at consecutive ids from 11.
        font_normal.DrawString(s_g, 11 + s_current_language, xPos, yPos, 33);
    }
    
    //-----------------------------------------------------------------------------------------------------
    private static void Menu_drawLoadingBar$3b4dfe4b(int currentState, int numStates)
    {
    	s_rpm.SetCurrentPalette(0);
    	
        int xf = (s_screenWidth>>1) + (s_rpm.GetFrameWidth(1)>>1) + 2;
        int yf = (s_screenHeight>>1) - 6;
         
        //Get speedo circle center
        int x  = xf + s_rpm.GetFrameModuleX(0,0);
        int y  = yf + s_rpm.GetFrameModuleY(0,0);
         
        // The clip limits the repaint to a band above the speedo position, so the rest of the
        // loading screen is kept.
        s_g.setClip(0, yf - s_rpm.GetFrameHeight(1) - 20, s_screenWidth, s_rpm.GetFrameHeight(1)+10);
         
        
        Menu_paintMenuSplash(s_g, 1);
        
        //Draw speedo
        s_rpm.PaintFrame(s_g, 1,
                        xf,
                        yf,
                         0
                         );
 
        //Draw speedo needle
        
        int radius = ((s_rpm.GetFrameWidth(1)>>1) -7);
        
        //Compute line angle
        int radians = 1024 + 512;
         
        // The needle sweeps 3072 angle units from a start of 1536. At step 5 of 10, (3*2048*5)>>1
        // = 15360, and 15360 / 10 = 1536, giving 3072. numStates must be above zero.
        radians += ((3*2048*currentState)>>1)/numStates;            

        // cMath cos and sin are scaled by 4096, hence the shift by 12.
        int x_end = x + ((radius * cMath.cos(radians)) >> 12);
        int y_end = y + ((radius * cMath.sin(radians)) >> 12);
        
         
        s_g.setColor(0x00EE0705);
        // Nine offset copies draw a thick red needle, then a thin yellow line is drawn over its
        // centre.
        for (int i = -1; i<=1; i++)
        {
            for (int j = -1; j<=1; j++)
                s_g.drawLine(x+i , y+j, x_end+i, y_end+j);
        } 
        
        
        s_g.setColor(0x00FED31F);
        s_g.drawLine(x, y, x_end, y_end);
        
        
        //Draw percent 
        int val = currentState*100/numStates;
        // Frame 5 + d shows digit d. For 57, the tens digit paints frame 10 and the units digit
        // frame 12.
        int i = val;
        
        int pr = val;
            
        if (i>=100)
        {
            s_rpm.PaintFrame(s_g, 5+i/100,
                    xf + s_rpm.GetFrameModuleX(2,0),
                    yf + s_rpm.GetFrameModuleY(2,0),
                     0
                     );
            i%=100;
        }            
        // The tens test uses the unreduced value so that 100 still draws a tens 0 after i becomes
        // 0.
        if (pr>=10)
        {
            s_rpm.PaintFrame(s_g, 5+i/10,
                    xf + s_rpm.GetFrameModuleX(3,0),
                    yf + s_rpm.GetFrameModuleY(3,0),
                     0
                     );        
            i%=10;
        }
        s_rpm.PaintFrame(s_g, 5+i%10,
                xf + s_rpm.GetFrameModuleX(4,0),
                yf + s_rpm.GetFrameModuleY(4,0),
                 0
                 );
        
      
        
    }
    
    //-----------------------------------------------------------------------------------------------------
        private static void Menu_DrawLoadingScreen$2563266(int nbLoadingSteps)
        {
            if (s_game_refreshAll)
            {
                s_game_refreshAll = false;
                
                //Clear screen
                s_g.setColor(0);
                // The screen is cleared and the background drawn only on a full refresh. Later
                // frames only redraw the speedo.
                s_g.fillRect(0, 0,
                             s_screenWidth, s_screenHeight);
                
                //Draw progress bar
                final int yPos = 55;
                Menu_drawLoadingBarBackground(s_screenWidth >> 1, yPos);
                
            }
    
            //Update progress bar
            Menu_drawLoadingBar$3b4dfe4b(s_loadingStep, nbLoadingSteps);
        }
        
    //-----------------------------------------------------------------------------------------------------
        private static void Menu_DrawLevelLoadingScreen$2563266(int nbLoadingSteps)
        {
            if (s_game_refreshAll)
            {
                s_game_refreshAll = false;
                
                //Clear screen
                s_g.setColor(0);
                s_g.fillRect(0, 0,
                             s_screenWidth, s_screenHeight);
                
                //Draw progress bar
                final int yPos = 55;
                Menu_drawLoadingBarBackground(s_screenWidth >> 1, yPos);
                
            }
    
            //Update progress bar
            Menu_drawLoadingBar$3b4dfe4b(s_loadingStep, nbLoadingSteps);
        }    
    
        //-----------------------------------------------------------------------------------------------------
        private static void showAlert(String msg)
        {
            s_dbgOnPhone = new Alert(msg);
            s_dbgOnPhone.setTimeout(Alert.FOREVER);
            
            s_dbgOnPhone.setString(msg);
            
            // FOREVER keeps the alert up until dismissed, then the display returns to the game
            // canvas.
            GloftNSR3.s_display.setCurrent(s_dbgOnPhone, GloftNSR3.s_cGameInstance);
        }
            
    
    /*************************************************************************************
    *
    *   Level Paused
    *
    **************************************************************************************/
    private static void Update_Level_Paused()
    {
        Menu_UpdateScrollMenu();
        
        // Going back restores the row that was selected before the menu opened.
        if ((s_RSK >= 0) && 
            ((_keysPressed & 0x10000) != 0)
           )
        {
            s_gameState        = 25;
            s_menuPos = s_prevMenuSelection;
        }
        
        if (((_keysPressed & 0xc020) != 0) || (_keysPressed & 0x8000) != 0)
        {       
            // Options 256 and 30 make no click here. Option 30 clicks on left or right below.
            if ((menuOptions[s_menuPos] != 256) && (menuOptions[s_menuPos] != 30))
                Snd_play(8, 1);
            
            switch(menuOptions[s_menuPos])
            {
                case 22:
                    setStateMenu(38, 0);
                    // The same condition picks the return row in cases 22, 26, 260 and 261. It
                    // differs by one row between the two branches, so change them together.
                    if( (s_gameSubState == 0) || s_bIsInstantPlay || ((isGameBegining()) && (s_beginGameStep == 0)))
                    {
                        s_prevMenuSelection = 3;
                    }
                    else
                    {
                        s_prevMenuSelection = 4;
                    }
                    break;
                    
                case 26:
                    setStateMenu(9, 0xF4);
                     
                    if( (s_gameSubState == 0) || s_bIsInstantPlay || ((isGameBegining()) && (s_beginGameStep == 0)))
                    {
                        s_prevMenuSelection = 4;
                    }
                    else
                    {
                        s_prevMenuSelection = 5;
                    }
                    
                    s_gameNextState = 22;
                    break;    
                    
                case 40:
                    setStateMenu(22, 0);
                    bGamePaused = false;
                    setSubState(10);
                    s_nextRace  = s_currentSelectedRace;
                    s_loadingStep = 0;
                    break;
                    
                case 256:
                	s_gameState=  25; 
                    break;
                    
                case 258:
                    // Ignored while the game is beginning.
                    if (isGameBegining())
                        return;
                    
                    initConfirmQuestion(290);
                    
                    s_prevMenuSelection = 2;
                    if (s_bIsInstantPlay)
                    {
						s_gameNextState     = 21;
                    }
                    else
                    {
                        s_gameNextState     = 22;
                        s_gameNextSubState  = 8;
                        s_loadingStep       = 0;
                        s_game_refreshAll	= true;
                        s_showAfterRaceMessage = false;
                    }
                    break;
                    
                case 259:
                    initConfirmQuestion(293);
                    
                    s_prevMenuSelection = 1;
                    s_gameNextState     = 22;
                    // With no current race the game goes back to sub-state 0. Otherwise the race
                    // is reloaded from step 0 as a restart.
                    if (s_currentRace == -1)
                    {
                        s_gameNextSubState = 0;
                    }
                    else
                    {
                        s_gameRestarted    = true;
                        s_gameNextSubState = 2;
                        s_loadingStep      = 0;
                    }
                    break;
                    
                case 260:
                    initConfirmQuestion(291);
                    
                    //Confirm question
                    s_gameNextState    = 21;
                    s_loadingStep          = 0;
                    
                    if (s_gameSubState == 0 || s_bIsInstantPlay || ((isGameBegining()) && (s_beginGameStep == 0)))
                    {
                        s_prevMenuSelection = 5;
                    }
                    else
                    {
                        s_prevMenuSelection = 6;
                    }
                    break;
                    
                case 261:
                    initConfirmQuestion(292);
                    s_prevMenuSelection = (s_gameSubState == 0 || s_bIsInstantPlay || ((isGameBegining()) && (s_beginGameStep == 0)))? 6 :7;
                     
                    //Confirm question
                    s_gameNextState    = 28;
                    
                    Menu_updateOptionValues();
                    break;
                    
                case 267:
                    setStateMenu(22, 0);
                    bGamePaused = false;
                    setSubState(9);
                    s_currentSelectedTrack = s_currentTrack;
                    s_currentSelectedRace  = (byte) s_currentRace;
                    updateSelectedRace(s_gameState == 33, 0, true);
                    s_game_refreshAll = true;
                    break;
                    
               default:
                    Menu_updateOptionValues();
                    break;
            }
        }
        
        // Left and right keys change option values. Only options 30 and 34 click.
        if ( ((_keysPressed & 0x1010) != 0) ||
             ((_keysPressed & 0x2040) != 0)
           )
        {
            Menu_updateOptionValues();
            if  ((menuOptions[s_menuPos] == 30) ||
                 (menuOptions[s_menuPos] == 34))
                Snd_play(8, 1);
        }
        
    }
    //-----------------------------------------------------------------------------------------------------
    private static void Paint_Level_Paused()
    {
        Menu_PaintMenu();
    }
    
    //-----------------------------------------------------------------------------------------------------
    private static void Update_Level_Resume()
    {
    	setState(22);
        bGamePaused = false;
        // Sub-state 0 resumes the looping free-run sound. Sub-state 6 replays the race sound once.
        if  (s_gameSubState == 0)
        {
            Snd_play(getIdForFreeRunSound(), PLATFORM.s_ingameSoundLoop);
        }
        else
        if (s_gameSubState == 6)
        {
            Snd_play(s_raceSoundId, 1);
        }
        
		setState(22);
        bGamePaused = false;
    }
    
    //-----------------------------------------------------------------------------------------------------
    private static void Update_Level_Paused_Options()
    {
        Menu_UpdateScrollMenu();
        
        if ((s_RSK >= 0) && ((_keysPressed & 0x10000) != 0))
        {
            setStateMenu(23, s_prevMenuSelection);
        }
        
        if (((_keysPressed & 0xc020) != 0) || 
          ((_keysPressed & 0x8000) != 0) ||
          ((_keysPressed & 0x1010) != 0) ||
          ((_keysPressed & 0x2040) != 0))
        {                              
            Menu_updateOptionValues();
        }
    }
    //-----------------------------------------------------------------------------------------------------
    private static void Paint_Level_Paused_Options()
    {
        Menu_PaintMenu();
    }
    
    private static void initCountDown(int angle, int centerX, int centerY, int centerZ)
    {
        mCountDownAngle = angle;
        mCountDownX = centerX;
        mCountDownY = centerY;
        mCountDownZ = centerZ;
        // Four countdown items start with only the rotating flag (2) and without the visible flag
        // (1). Their yaws are staggered a quarter turn apart, so they come into view one after
        // another.
        for (int i = 0; i < 4; i++)
        {
            mCountDownFlags[i] = 2;
            mCountDownDistance[i] = 0;
        }
        mCountDownYaws[0] = 0;
        mCountDownYaws[1] = -16384;
        mCountDownYaws[2] = -32768;
        mCountDownYaws[3] = -49152;
        // Starting at 250 means the first update does not wait for a freeze.
        mFreezeCounter = 250;
        mCanGOO = false;
        mIsCountdownAlive = true;
        Snd_play(9, 1);
    }
    
    private static void updateCountDown()
    {
        for (int i = 0; i < 4; i++)
        {
            // While frozen, the whole update waits 250 ms of accumulated frame time, and the break
            // skips every item. Only the frozen branch advances the counter.
            if (mFreezeCounter < 250)
            {
                mFreezeCounter += frameTime;
                break;
            }
            if ((mCountDownFlags[i] & 2) != 0)
            {
                // At 28 units per ms a quarter turn of 16384 takes about 585 ms.
                mCountDownYaws[i] += 28 * frameTime;
                if (mCountDownYaws[i] >= 0)
                {
                    // Once the yaw reaches 0 the item becomes visible and keeps rotating (both
                    // bits set).
                    mCountDownFlags[i] = (byte)(3);
                }
                if (mCountDownYaws[i] >= 16384)
                {
                    // Stops rotation exactly at 16384 and starts a 250 ms freeze before anything
                    // else moves.
                    mCountDownFlags[i] = (byte)(mCountDownFlags[i] & ~2);
                    mCountDownYaws[i] = 16384;
                    mFreezeCounter = 0;
                    break;
                }
            }
            if ((mCountDownFlags[i] & 2) == 0)
            {
                // Distance grows by 200 per frame, not per ms. After 5 frames it reaches 1000,
                // passes 800 and the item is hidden.
                mCountDownDistance[i] += 200;
            }
            if (mCountDownDistance[i] > 800)
            {
                mCountDownFlags[i] = (byte)(mCountDownFlags[i] & ~1);
            }
        }
        for (int i = 0; i < 4; i++)
        {
            // The yaw is kept at 16 times finer steps than the angle cMath takes, so a
            // quarter-turn yaw of 16384 adds 1024 here.
            int fi = mCountDownAngle + (mCountDownYaws[i] >> 4);
            // Places each item at the point (1000, 1000) rotated by fi about the countdown centre,
            // so x = cos - sin and y = sin + cos, scaled by 4096 and shifted back by 12.
            mCountDownPos[i][0] = mCountDownX + (((((1000 * cMath.cos(fi)) >> 12) - ((1000 * cMath.sin(fi)) >> 12))));
            mCountDownPos[i][1] = mCountDownY + (((((1000 * cMath.sin(fi)) >> 12) + ((1000 * cMath.cos(fi)) >> 12))));
            mCountDownPos[i][2] = mCountDownZ;
        }
        // GO is allowed once the last item has stopped rotating.
        if ((mCountDownFlags[3] & 2) == 0)
        {
            mCanGOO = true;
        }
    }
    
    private static void postUpdateCountDown()
    {
        if (mFreezeCounter < 250)
        {
            mFreezeCounter += frameTime;
            return;
        }
        // After GO only item 3 keeps moving out. The countdown ends once it is past 1200.
        mCountDownDistance[3] += 200;
        if (mCountDownDistance[3] > 1200)
        {
            mIsCountdownAlive = false;
        }
    }
    
    private static void renderCountDown(Graphics3D g3d)
    {
        // Drawn from item 3 down to 0.
        for (int i = 3; i >= 0; i--)
        {
            if ((mCountDownFlags[i] & 1) != 0)
            {
                int _angle = (s_camYaw - 2048);
                mCountDown.mModelTrans.setIdentity();
                mCountDown.mModelTrans.postTranslate(mCountDownPos[i][0] / PLATFORM.mCoord2JsrDivider, (mCountDownPos[i][1]) / PLATFORM.mCoord2JsrDivider, (mCountDownPos[i][2]) / PLATFORM.mCoord2JsrDivider);
                // postRotate takes degrees. Dividing by 11.37 converts the engine angle.
                mCountDown.mModelTrans.postRotate(_angle / 11.37F, 0.0F, 0.0F, 1.0F);
                mCountDown.mModelTrans.postTranslate(0.0F, mCountDownDistance[i] / PLATFORM.mCoord2JsrDivider, 0.0F);
                // Past 8192, halfway through its quarter turn, the item uses animation i. Before
                // that it uses 4 + i.
                if (mCountDownYaws[i] > 8192)
                {
                    mCountDown.renderAnim(g3d, 0, i);
                }
                else
                {
                    mCountDown.renderAnim(g3d, 0, 4 + i);
                }
            }
        }
    }
    
    private static void render2DCountDown()
    {
        // Only the highest-numbered visible item is considered, and it is drawn only once past the
        // halfway yaw.
        for (int i = 3; i >= 0; i--)
        {
            if ((mCountDownFlags[i] & 1) != 0)
            {
                if (mCountDownYaws[i] > 8192)
                {
                    mCountDownSprite.PaintFrame(s_g, i, s_screenWidth >> 1, s_screenHeight >> 1, 0);
                }
                break;
            }
        }
    }

    private static void updateCountDownMinigame()
    {
        if ((_keysCurrent & 0x4424) != 0)
        {
            // Rise and fall are per 1024 ms of frame time. With frameTime 50 the RPM gains 390
            // while a key in 0x4424 is held, or loses 341 otherwise.
            minigameRPM += (8000 * frameTime) >> 10;
        }
        else
        {
            minigameRPM -= (7000 * frameTime) >> 10;
        }
        if (minigameRPM < 0)
        {
            minigameRPM = 0;
        }
        if (minigameRPM >= 6000)
        {
            
            minigameRPM = 6000;
        }
    }

    private static void countDownMinigameResult()
    {
        startWithTurbo = false;
        // With the clamp at 6000, the turbo start window is 4500 to 6000 inclusive.
        if (minigameRPM >= 4500 && minigameRPM < 6500)
        {
            // A good start fills the NOS capacity.
            s_playerCar.mNOSCapacity = 1000000;
            startWithTurbo = true;
        }
    }

    private static void Update_Confirm()
    {
        Menu_UpdateScrollMenu();

        // 0x10000 is the back key. 0xc020 below covers the select keys.
        if ((_keysPressed & 0x10000) != 0)
        {
            setStateMenu(s_prevGameState, s_prevMenuSelection);
            is_soundPlay = false;
        }
        if ((_keysPressed & 0xc020) != 0)
        {
            // Click sound, not restarted while another sound is playing.
            if (!Snd_isPlaying()) Snd_play(8, 1);

            if (s_menuPos == 1)
            {
                setSubState(0);

                // Confirming from state 8 resets all progress. Game_resetData sets the language to
                // -1, so the language is kept aside, put back, and saved straight away.
                if(s_prevGameState == 8){
                    int tempLang = s_current_language;
                    Game_resetData();
                    s_current_language = tempLang;
                    Rms_loadSave(true);
                    setStateMenu(8, s_prevMenuSelection);
                }
                else if(s_gameNextState== 22)
                {
                    // Sub-state 0 restarts the level from zero race time. Any other sub-state
                    // resumes the paused race.
                    if(s_gameNextSubState==0)
                    {
                        levelReset();
                        s_raceTime = 0;
                    }
                    else
                    {
                        setState(s_gameNextState);
                        setSubState(s_gameNextSubState);
                        bGamePaused = false;
                    }

                    // Clears the pending sub-state and skips two frames of rendering.
                    s_gameNextSubState=-1;
                    s_skipRender     = 2;
                }
                else setState(s_gameNextState);
            }
            else
            {
            	System.out.println("tamsin");
                setStateMenu(s_prevGameState, s_prevMenuSelection);
                is_soundPlay = false;
            }
        }

    }

    private static void Paint_Confirm()
    {
        Menu_PaintMenu();
    }

    private static void Update_Save_And_Quit ()
    {
        // Steps, one per update: 0 stops music, 1 saves, 2 waits for the sound, 3 leaves with
        // setState(-1).
        if (s_gameSubState == 0)
        {
            // Only sounds below index 8 are stopped, so the click at index 8 can finish.
            if (s_sndPlaying < 8)
                Snd_stop ();
        }
        else if (s_gameSubState == 1)
        {
            Rms_loadSave (true);
        }
        else if (s_gameSubState == 2)
        {
            // The decrement cancels the increment below, so step 2 repeats until the sound ends.
            if (Snd_isPlaying ()) s_gameSubState--;
        }
        else
        {
            setState (-1);
        }

        s_gameSubState++;
    }

    private static void Paint_Save_And_Quit ()
    {
        if (s_game_refreshAll)
        {
            // Only a full refresh clears the screen to black.
            s_g.setColor (0);
            s_g.fillRect (0,0,s_screenWidth,s_screenHeight);
        }
    }

    /**
     * Reads or writes the single save record in store "NSR3D". It returns true on a save or when a
     * record was read, and false on a store error or an empty store.
     */
    private static boolean Rms_loadSave (boolean save)
    {
        RecordStore rs = null;
        RecordEnumeration re = null;
        try
        {
            // Every offset below indexes into this 200-byte buffer. k_cityCount is part of the
            // offsets, so changing it moves fields and breaks existing saves.
            byte[] record = new byte[RMS_RECORD_SIZE];
            rs = RecordStore.openRecordStore ("NSR3D", true);
            int recID;
            re = rs.enumerateRecords (null, null, false);

            if (save)
            {
                // Format byte. Loading accepts only a record whose first byte is 10.
                record[0] = 10; 					
                record[1] = (byte)s_current_language;
                record[2] = (byte)(s_soundEnabled ? 1 : 0);
                record[3] = (byte)(s_soundSfxEnabled ? 1 : 0);
                record[4] = (byte)(s_useVibration ? 1 : 0);
                record[5] = (byte)s_beginGameStep;
                // Big-endian: 70000 (0x00011170) is stored as 0x00, 0x01, 0x11, 0x70.
                record[6] = (byte)(s_TotalCash >>> 24);
                record[7] = (byte)(s_TotalCash >>> 16);
                record[8] = (byte)(s_TotalCash >>> 8);
                record[9] = (byte)(s_TotalCash & 0xff);
                record[10] = (byte)(s_maxTotalCash >>> 24);
                record[11] = (byte)(s_maxTotalCash >>> 16);
                record[12] = (byte)(s_maxTotalCash >>> 8);
                record[13] = (byte)(s_maxTotalCash & 0xff);
                {int i;
                for(i= 0;i<k_car_list.length;i++){
                    record[14+i]  = _carStatus[i];
                }
                for(i= 0;i<10;i++){
                    record[RMS_RECORD_KIT_ENGINE_STATUS+i]  = _tuningKitEngineStatus[i];
                }
                for(i= 0;i<10;i++){
                    record[RMS_RECORD_KIT_SUSPENSION_STATUS+i]  = _tuningKitSuspensionStatus[i];
                }
                for (i = 0; i < k_car_list.length; i++) {
                    record[RMS_RECORD_TUNING_KIT_ENGINE + i] = _tuningKitEngine[i];
                }
                for (i = 0; i < k_car_list.length; i++) {
                    record[RMS_RECORD_TUNING_KIT_SUSPENSION + i] = _tuningKitSuspension[i];
                }}
                {int i,j;
                for(i= 0;i< k_cityCount;i++){
                    for(j= 0;j<12;j++){
                        // Each race time takes two bytes, high byte first. -3 is stored as 0xFF,
                        // 0xFD.
                        record[RMS_RECORD_COMPLETED_RACES+i*12*2+j*2]  = (byte) (s_missionsTime[i][j] >>> 8);
                        record[RMS_RECORD_COMPLETED_RACES+i*12*2+j*2+1]=(byte)(s_missionsTime[i][j] & 0xff);
                    }
                }}
                // During instant play, the stored last city and car come from the s_cityIsMineLast
                // values, not from the current selection.
                record[RMS_RECORD_LAST_CITY]  = (byte)(s_bIsInstantPlay?s_cityIsMineLastCity:s_currentTrack);
                record[RMS_RECORD_LAST_CAR]   = (byte)(s_bIsInstantPlay?s_cityIsMineLastCar:s_selectedMenuCar);
                {int i;
                for (i = 0; i < k_car_list.length;i++)
                {
                    record[RMS_RECORD_LAST_PALETTE + i] = s_lastPlayerPalette[i];
                }}
                record[RMS_RECORD_AUTOBRAKE] = (byte)(s_optionAutoBrake?1:0);
                record[RMS_RECORD_GAME_ENDED] = (byte)(s_gameFinished?1:0);
                {int i;
                for (i = 0; i < k_cityCount; i++)
                {
                    record[RMS_RECORD_CITIES_UNLOCKED + i] = (byte)(s_citiesUnlocked[i]?1:0);
                }
                for (i = 0; i < k_cityCount; i++)
                {
                    record[RMS_RECORD_CITIES_STORY_PLAYED + i] = (byte)(s_levelStartCutscenePlayed[i]?1:0);
                }}
                {int i;
                for (i = 0; i < 3; i++)
                {
                    record[RMS_RECORD_NEON_COLOR + i*2] = (byte)(s_neonColor[i]>>>8);
                    record[RMS_RECORD_NEON_COLOR + i*2+1] = (byte)(s_neonColor[i]&0xff);
                }}
                // Only the first record is ever used: it is overwritten if present, and created
                // otherwise.
                if (re.hasNextElement ())
                {
                    recID = re.nextRecordId ();
                    rs.setRecord (recID, record, 0, record.length);
                }
                else
                {
                    rs.addRecord (record, 0, record.length);

                }
                return true;
            }
            else
            {
                int version;
                try
                {
                    // On an empty store this throws InvalidRecordIDException, which is caught
                    // below, so the call returns false.
                    recID  = re.nextRecordId();
                    if ((version = (record = rs.getRecord (recID))[0]) == 10)
                    {
                        s_current_language = record[1];
                        s_soundEnabled = record[2] != 0;
                        s_soundSfxEnabled = record[3] != 0;
                        s_useVibration = record[4] != 0;
                        s_beginGameStep = record[5];

                        // Bytes are signed in Java, so each one is masked with 0xff before
                        // shifting. Without that, a byte like 0x90 would fill the upper bits with
                        // ones.
                        s_TotalCash = ((record[6] & 0xff) << 24) | ((record[7] & 0xff) << 16) | ((record[8] & 0xff) << 8) | (record[9] & 0xff);
                        s_maxTotalCash = ((record[10] & 0xff) << 24) | ((record[11] & 0xff) << 16) | ((record[12] & 0xff) << 8) | (record[13] & 0xff);

                        {int i;
                        for (i = 0; i < k_car_list.length; i++)
                        {
                            _carStatus[i] = record[14 + i];
                        }
                        for (i = 0; i < 10; i++)
                        {
                            _tuningKitEngineStatus[i] = record[RMS_RECORD_KIT_ENGINE_STATUS + i];
                        }
                        for (i = 0; i < 10; i++)
                        {
                            _tuningKitSuspensionStatus[i] = record[RMS_RECORD_KIT_SUSPENSION_STATUS + i];
                        }
                        for (i = 0; i < k_car_list.length; i++)
                        {
                            _tuningKitEngine[i] = record[RMS_RECORD_TUNING_KIT_ENGINE + i];
                        }
                        for (i = 0; i < k_car_list.length; i++)
                        {
                            _tuningKitSuspension[i] = record[RMS_RECORD_TUNING_KIT_SUSPENSION + i];
                        }}
                        {int i,j;
                        for (i = 0; i < k_cityCount; i++)
                        {
                            for (j = 0; j < 12; j++)
                            {
                                // The cast back to short restores negatives: 0xFFFD reads as -3.
                                s_missionsTime[i][j] = (short) ((((record[RMS_RECORD_COMPLETED_RACES + i * 12 * 2 + j * 2])&0xff) << 8) | ((record[RMS_RECORD_COMPLETED_RACES + i * 12 * 2 + j * 2 + 1])&0xff));
                            }
                        }}

                        s_currentTrack=record[RMS_RECORD_LAST_CITY];
                        s_selectedMenuCar=record[RMS_RECORD_LAST_CAR];
                        {int i;
                        for (i = 0; i < k_car_list.length; i++)
                        {
                            s_lastPlayerPalette[i] = record[RMS_RECORD_LAST_PALETTE + i];
                        }}
                        s_optionAutoBrake = record[RMS_RECORD_AUTOBRAKE]!=0;
                        s_gameFinished = record[RMS_RECORD_GAME_ENDED]!=0;

                        {int i;
                        for (i = 0; i < k_cityCount; i++)
                        {
                            s_citiesUnlocked[i] = record[RMS_RECORD_CITIES_UNLOCKED + i]!=0;
                        }
                        for (i = 0; i < k_cityCount; i++)
                        {
                            s_levelStartCutscenePlayed[i] = record[RMS_RECORD_CITIES_STORY_PLAYED + i]!=0;
                        }}
                        {int i;
                        for (i = 0; i < 3; i++)
                        {
                            s_neonColor[i] = (short) ((record[RMS_RECORD_NEON_COLOR + i*2]&0xff)<<8|record[RMS_RECORD_NEON_COLOR + i*2 + 1]&0xff);
                        }}
                        return true;
                    }
                    else System.out.println("!!!!!!!!!!! DELETE THE RECORDSTORE !!!!!!!!!!!!!!");
                    // Also reached when the first byte is not 10. Then every field keeps its
                    // current value, yet the call still returns true.
                    return true;
                }
                catch (InvalidRecordIDException e)
                {
                    re.reset ();
                }
            }
        }
        catch (RecordStoreException e)
        {
        }
        finally
        {
            if (re != null)
                re.destroy ();
            if (rs != null)
            {
                try
                {
                    // A failure while closing is ignored.
                    rs.closeRecordStore ();
                }
                catch (RecordStoreException e)
                {
                }
            }
            // Runs after every load and save, including failed ones.
            Call_System_GC (false);
        }

        return false;
    }

    /**
     * All progress arrays except s_missionsTime must already be allocated. That one is created
     * here on first use.
     */
    private static void Game_resetData()
    {
        s_beginGameStep = 0;
        s_currentTrack = 0;
        // The language is left unset. Callers that want to keep it must restore it.
        s_current_language = -1;
        s_TotalCash=0;
        s_maxTotalCash=s_TotalCash;
        // Set initial car.

        _carStatus[0]=2;

        {int i;
        // Only car 0 starts with status 2. Every other car starts at 0.
        for(i =1;i<k_car_list.length;i++){
            _carStatus[i]=0;
        }
        for(i =0;i<10;i++){
            _tuningKitEngineStatus[i]=0;
        }
        for(i =0;i<10;i++){
            _tuningKitSuspensionStatus[i]=0;
        }
        for(i =0;i<k_car_list.length;i++){
            // Tuning kits start at -1, not 0.
            _tuningKitEngine[i]=-1;
        }
        for(i =0;i<k_car_list.length;i++){
            _tuningKitSuspension[i]=-1;
        }
        }
        s_selectedMenuCar= k_car_list[0][0];
        {int i;
        for(i =0;i< s_lastPlayerPalette.length;i++){
            s_lastPlayerPalette[i]=0;
        }
        }
        s_currentTrack = 0;
        s_currentSelectedTrack = s_currentTrack;
        s_lastUnlockedTrack = 0;
        {int i;
        for(i =0;i<k_cityCount;i++){
            s_levelStartCutscenePlayed[i]=false;
            s_citiesUnlocked[i]=false;
        }}
        // City 0 is the only one unlocked, and its start cutscene is marked as played.
        s_citiesUnlocked[0]=true; //accessible city at first time
        s_levelStartCutscenePlayed[0]=true;
        s_gameFinished = false;
        if (s_missionsTime == null)
            s_missionsTime = new short[k_cityCount][12];
        // Set before initRacesStats runs.
        s_missionsTime[0][0]=-3;
        initRacesStats();

        s_cityIsMineLastCity=-1;
        s_cityIsMineLastCar=-1;
        s_neonColor[0] = 200;
        s_neonColor[1] = 200;
        s_neonColor[2] = 255;
    }

    private static void Update_Menu_Options()
    {
        Menu_UpdateScrollMenu();

        if ((_keysPressed & 0x10000) != 0)
        {
            is_soundPlay = false;
            // Back goes to menu 7. The selected item is 4 when both IGP checks pass, 3 when one
            // passes, and 2 when neither does.
            if(IGP.IsAvailable && IGP.isGLiveAvailable()) setStateMenu(7, 4);
            else
            {
                if(!IGP.IsAvailable && IGP.isGLiveAvailable()) setStateMenu(7, 3);
                else
                {
                    if(IGP.IsAvailable && !IGP.isGLiveAvailable()) setStateMenu(7, 3);
                    else setStateMenu(7, 2);
                }
            }
        }
        // Select
        if ((_keysPressed & 0xc020) != 0)
        {
            if(menuOptions[s_menuPos]==33)
            {
                initConfirmQuestion(2);
                // The position to return to on the options screen once the confirm screen closes.
                s_prevMenuSelection = 2 + s_optionPozId + s_optionPozMultilanguage;
                s_gameNextState     =8;
            }
            else if(menuOptions[s_menuPos]==32)
            {
                setStateMenu(30, s_current_language);
                s_loadLanguage = false;
            }
            else
                Menu_updateOptionValues();

            // Option 34 gets no click on select. It sounds only on left or right.
            if(menuOptions[s_menuPos]!=34&&!Snd_isPlaying()) Snd_play(8, 1);
        }
        // Update values
        if (((_keysPressed & 0x1010) != 0) || ((_keysPressed & 0x2040) != 0))
        {
            // 0x1010 and 0x2040 are the left and right key groups.
            Menu_updateOptionValues();

            if (menuOptions[s_menuPos]==30 || menuOptions[s_menuPos]==34)
                if(!Snd_isPlaying()) Snd_play(8, 1);
        }



    }

    private static void Paint_Menu_Options()
    {
        if (s_game_refreshBB)
        {
            s_game_refreshBB = false;
            Menu_paintMenuSplash(s_gBackBuffer, 0);
        }
        Menu_OptionsMenu();
    }

    private static void Paint_Menu_Select_Language()
    {
        if (s_game_refreshBB)
        {
            s_game_refreshBB = false;
            Menu_paintMenuSplash(s_gBackBuffer, 0);
        }
        Menu_PaintMenu();
        if (s_loadLanguage)
            font_normal.DrawString(s_g, 11 + s_current_language, s_screenWidth>>1, s_screenHeight - s_softKeyAreaHeight, 33);
    }

    private static void Update_Menu_Select_Language()
    {
        if (!s_loadLanguage)
        {
            Menu_UpdateScrollMenu();
            if ((_keysPressed & 0xc020) != 0)
            {
                s_current_language = s_menuPos;
                // Loading takes two updates. The flag lets a paint show the language's string
                // before the next update loads the pack.
                s_loadLanguage = true;
            }
            else if ((_keysPressed & 0x10000) != 0)
            {
                setStateMenu(8, 2 + s_optionPozId);
            }
        }
        else
        {
            s_loadLanguage = false;

            //free old data
            _StrMgr_Offsets = null;
            // The old pack is dropped before the new one loads, so both are never held at once.
            _StrMgr_Pack = null;
            Call_System_GC(false);

            Load_String_Pack(s_current_language);
            Menu_setMetricFromLanguage();

            setStateMenu(8, 2 + s_optionPozId);
        }
    }

    private static void UpdateCameraPlay(cCar followedCar)
    {
        if (s_gameSubState == 3)
        {
            // Sub-state 3 is driven by the intro movie camera instead.
            UpdateCameraIntroMovie$118c1ced();
            return;
        }

        if (s_gameSubState == 20)
            return;

        int segment = followedCar.mSegment;
        cRoad.setSegment(followedCar.mCurrentIntersection, followedCar.mCurrentRoad, segment);
        UpdateCameraNormal(followedCar);

        //update cam shake frames
        s_camShakeFrames--;
        // Keeps the counter at 0 or above when there is no shake.
        if (s_camShakeFrames < 0)
            s_camShakeFrames = 0;
    }

    private static void UpdateCameraNormal(cCar followedCar)
    {
        int camLeverLength =s_myCamLever;
        int fromYaw,toYaw,cameraInterpolate;

        if (followedCar.mDrifting)
        {
            int tmp = 50;
            if(followedCar.mDriftState == 1)
                tmp = 10 + 40 * followedCar.mDriftDistance / followedCar.mDriftStartDistance;
            if(followedCar.mDriftState == 3)
                tmp = 50 - 40 * followedCar.mDriftDistance / followedCar.mDriftEndDistance;
            int targetYaw = cMath.interpolateAngle(followedCar.mSpeedYawSmooth, followedCar.mCarYawSmooth, 60);
            fromYaw = s_camYaw;
            toYaw = targetYaw;
            cameraInterpolate = tmp;
        }
        else
        {
            int tmp = 0;
            tmp = cMath.interpolateAngle(followedCar.mSpeedYawSmooth, followedCar.mCarYawSmooth, 60);
            fromYaw = tmp;
            // From and to are the reverse of the drift branch: this starts at the car direction
            // and blends toward the previous camera yaw.
            cameraInterpolate = 66;
            toYaw = s_camYaw;

        }
        int camYaw = cMath.interpolateAngle(fromYaw, toYaw, cameraInterpolate);

        s_camYaw = camYaw;

        //adjust for zoom
        if (s_fov > 60)
        {
            // The multiply binds before the shift, so fov 70 shortens the lever by (9 * 10) >> 1 =
            // 45.
            camLeverLength -= 9 * (s_fov - 60) >> 1;
        }

        if (s_gameSubState == 20)
            camLeverLength = 2 * cCar.s_cameraLeverLength;

        // The weights add up to 32, so each frame moves 5/32 of the way to the target. For
        // example, 320 toward 160 gives (8640 + 800) >> 5 = 295.
        s_camLeverLength = (s_camLeverLength * 27 + camLeverLength * 5) >> 5;

        // The camera sits 2048 angle units off the yaw from the target. The >> 12 takes the scale
        // of cMath.sin and cos back out of the product.
        s_camX = followedCar.mCamTargetX+ (s_camLeverLength * cMath.cos(s_camYaw - 2048) >> 12);
        s_camY = followedCar.mCamTargetY + (s_camLeverLength * cMath.sin(s_camYaw - 2048) >> 12);

        //calc z delta
        int zDelta = s_camZDelta;
        int camPitch = 0;
        s_camShakePitch=0;
        s_camShakeZDelta=0;
        if(s_camShakeFrames>0&&s_gameSubState!=1){
            // Pitch shake fades linearly from 32 to 0 over the shake frames. The sign comes from
            // s_camShakeDir.
            s_camShakePitch=(s_camShakeFrames*32)/s_camShakeFramesCount;
            s_camShakePitch*=s_camShakeDir;
        }

        //NOS's explosion shake effect
        if (followedCar.mNOSCamShakeFrames > 0 && followedCar.mNOSActive && (s_gameSubState == 6 || s_gameSubState == 0))
        {
            // Half the remaining NOS shake frames, so 20 frames gives a z offset of 10.
            s_camShakeZDelta = (10 * followedCar.mNOSCamShakeFrames) / 20;
            s_camShakeZDelta *= s_camShakeDir;
        }
        else
        if (s_gameSubState == 6 || s_gameSubState == 0)
        {
            // ShakeCam

            if (s_playerCarShakeDist <= 0)
            {
                // Picks a new random distance of 400 to 1000 after each bump. The bump itself
                // raises the camera by 5 for that one frame.
                s_playerCarShakeDist = cMath.rand(400, 1000);
                s_camShakeZDelta = 5;
            }
            else
            {
                // Uses s_playerCar's speed even when another car is followed.
                int curSpeed = (s_playerCar.mSpeed * frameTime) >> 13;
                s_playerCarShakeDist -= curSpeed;
            }

        }


        if (s_gameSubState != 5)
        {
            if (followedCar.mRoadPitch < 0 && followedCar.mEnabled && !followedCar.mCrashed)
            {
                zDelta = (s_camLeverLength * cMath.sin(followedCar.mPitch - 2048) >> 12);
                camPitch = cMath.interpolateAngle(followedCar.mPitch, 0, 50);
            }

            // Keeps 15/16 of the previous offset each frame.
            s_camZDelta = (s_camZDelta * 15 + zDelta) >> 4;

            camPitch = cMath.interpolateAngle(s_camPitch, camPitch, 7);
        }
        else
        {
            // In sub-state 5 the camera stays level with no z offset.
            s_camZDelta = 0;
            camPitch = 0;
        }
        s_camPitch = camPitch;

        //set cam z
        int camZ = followedCar.mCamTargetZ + cCar.s_cameraLeverZ + s_camZDelta;

        //adjust cam z if car landed
        if (followedCar.mLandingFrames == 4)
        {
            // On the landing frame, count how many frames of the freq 19 blend it takes to get
            // within 5 of the target, and shake for that many plus one.
            int itersToTarget = 0;
            int z = s_camZ;
            s_camShakeFrames = 0;
            while (true)
            {
                itersToTarget++;

                int delta = z - camZ < 0 ? -(z - camZ) : z - camZ;

                if (delta < 5)
                {
                    s_camShakeFrames = itersToTarget + 1;
                    s_camShakeFramesCount = s_camShakeFrames;
                    break;
                }

                // Same blend that s_camZ gets below with freq 19: 19/32 of the old height, 13/32
                // of the target. While the gap is 5 or more it shrinks on every pass, in either
                // direction, so the loop always ends. The pass count becomes the shake length.
                z = (19 * z + 13 * camZ) >> 5;
            }
        }

        int freq = 0;
        if (followedCar.mFlying || s_camShakeFrames > 0)
            freq = 19;

        // With freq 0 the camera height snaps to camZ. With 19 it eases: old 100, target 132 gives
        // (1900 + 1716) >> 5 = 113.
        s_camZ = (s_camZ * freq + camZ * (32 - freq)) >> 5;
    }

    private static void setCamera(int yaw, int pitch, int rotZ, int x, int y, int z) {
        s_camTransformX = x;
        s_camTransformY = y;
        s_camTransformZ = z;
        s_cameraTransform = null;
        s_cameraTransform = new Transform();
        // Each call builds a fresh Transform, so rotations never pile up across frames. The
        // rotations are post-multiplied, so their order (yaw, pitch, roll, then the fixed 90
        // degrees about X) is part of the result. Reordering them changes the view.
        s_cameraTransform.postTranslate(x / PLATFORM.mCoord2JsrDivider, y / PLATFORM.mCoord2JsrDivider,
                z / PLATFORM.mCoord2JsrDivider);
        // angles are in 1/4096 turn units; dividing by 11.37 gives degrees
        s_cameraTransform.postRotate(yaw / 11.37f - 90.0f, 0.0f, 0.0f, 1.0f);
        if (pitch != 0) {
            s_cameraTransform.postRotate(pitch / 11.37f, 1.0f, 0.0f, 0.0f);
        }
        if (rotZ != 0) {
            s_cameraTransform.postRotate(rotZ / 11.37f, 0.0f, 1.0f, 0.0f);
        }
        s_cameraTransform.postRotate(90.0f, 1.0f, 0.0f, 0.0f);
        s_g3d.setCamera(s_camera, s_cameraTransform);
        // Fixed point with 4096 as 1.0, as the >>12 shifts imply. The view vector is
        // (cosYaw*cosPitch, sinYaw*cosPitch, sinPitch), and right stays horizontal.
        int eyesP = cMath.cos(pitch);
        int sinYaw = cMath.sin(yaw);
        int cosYaw = cMath.cos(yaw);
        s_camViewX = (cosYaw * eyesP) >> 12;
        s_camViewY = (sinYaw * eyesP) >> 12;
        s_camViewZ = cMath.sin(pitch);
        s_camRightX = sinYaw;
        s_camRightY = -cosYaw;
        s_camRightZ = 0;
        // Up is right × view. With yaw 0 and pitch 0, view is (4096,0,0) and right is (0,-4096,0),
        // which gives up (0,0,4096), pointing along +Z.
        s_camUpX = ((s_camRightY * s_camViewZ) >> 12) - ((s_camRightZ * s_camViewY) >> 12);
        s_camUpY = ((s_camRightZ * s_camViewX) >> 12) - ((s_camRightX * s_camViewZ) >> 12);
        s_camUpZ = ((s_camRightX * s_camViewY) >> 12) - ((s_camRightY * s_camViewX) >> 12);
    }

    private static void UpdateCameraIntroMovie$118c1ced() {
        // In 1/4096 turn units 2048 is half a turn, so cos(yaw-2048) = -cos(yaw). The camera sits
        // lever length behind the point, not beside it.
        final int rad90 = 2048;
        s_camX = s_introX + ((s_camLeverLength * cMath.cos(s_camYaw - rad90)) >> 12);
        s_camY = s_introY + ((s_camLeverLength * cMath.sin(s_camYaw - rad90)) >> 12);
    }

    private static void UpdateCameraCutScene(final cCar car, final int road, final int seg, final int lane, final int lever, final int direction) {
        if (car != null) {
            final int rad90 = 2048;
            int carYaw = cMath.interpolateAngle(car.mSpeedYawSmooth, car.mCarYawSmooth, 60);
            s_camYaw = cMath.interpolateAngle(carYaw, s_camYaw, 66);
            s_camLeverLength = cMath.interpolateInt(s_camLeverLength, lever, 5);
            s_camX = car.mCamTargetX + ((s_camLeverLength * cMath.cos(s_camYaw - rad90)) >> 12);
            s_camY = car.mCamTargetY + ((s_camLeverLength * cMath.sin(s_camYaw - rad90)) >> 12);
            int z = car.mCamTargetZ + cCar.s_cameraLeverZ + s_camZDelta;
            // The old s_camZ is weighted by zero, so this yields z exactly as long as z<<5 fits in
            // an int.
            s_camZ = (s_camZ * 0 + (z << 5)) >> 5;
        } else {
            // With no car, the camera snaps to the lane point. A direction of 1 adds half a turn
            // and faces back along the road.
            s_camYaw = cRoad.s_roadYaws[road][seg] + direction * 2048;
            s_camX = cRoad.getLaneX(road, lane, seg);
            s_camY = cRoad.getLaneY(road, lane, seg);
        }
    }

    private static void Update_Menu_Help() {
        if ((_keysPressed & 0x1010) != 0 || (_keysPressed & 0x2040) != 0) {
            s_game_refreshMenu = true;
            s_menuPos = (_keysPressed & 0x2040) != 0 ? s_menuPos + 1 : s_menuPos - 1;
            // Help pages are string ids 244..250. The paint code hides an arrow at either end of
            // this range, so both must change together.
            if (s_menuPos > 250) {
                s_menuPos = 250;
            }
            if (s_menuPos < 244) {
                s_menuPos = 244;
            }
            // Sound is stopped on every page flip.
            Snd_stop();
        }
        if (s_game_refreshMenu) {
            s_menuLoadGameText = font_normal.Str_fitToFixedWidth(getString(s_menuPos).getBytes(), s_menuSelectionW);
            s_menuOptionsHeight = ASprite._text_h;
        }
        if ((_keysPressed & 0x10000) != 0) {
            is_soundPlay = false;
            // The selection returned to in state 7 depends on the IGP and GLive checks: both give
            // 5, exactly one gives 4, neither gives 3. The About exit uses the same scheme shifted
            // up by one.
            if (s_prevGameState == 7) {
                if (IGP.IsAvailable && IGP.isGLiveAvailable()) {
                    setStateMenu(7, 5);
                } else if (!IGP.IsAvailable && IGP.isGLiveAvailable()) {
                    setStateMenu(7, 4);
                } else if (IGP.IsAvailable && !IGP.isGLiveAvailable()) {
                    setStateMenu(7, 4);
                } else {
                    setStateMenu(7, 3);
                }
            } else {
                setStateMenu(s_prevGameState, s_prevMenuSelection);
            }
            s_menuLoadGameText = null;
        }
    }

    private static void Paint_Menu_Help() {
        s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
        if (s_prevGameState == 7) {
            if (s_game_refreshBB) {
                Menu_paintMenuSplash(s_gBackBuffer, 0);
                s_game_refreshBB = false;
            }
            DrawBackBuffer();
            font_normal.SetCurrentPalette(1);
            font_normal.DrawString(s_g, 26, 10, s_screenHeight >> 4, 6);
            s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
            // The back buffer has just covered the screen, so the page text is redrawn every frame
            // over the splash.
            s_game_refreshMenu = true;
        } else if (s_game_refreshMenu) {
            Menu_drawIngameBackground();
        }
        if (s_game_refreshMenu) {
            s_game_refreshMenu = false;
            font_normal.SetCurrentPalette(0);
            font_normal.DrawPage(s_g, s_menuLoadGameText, s_screenWidth >> 1, s_screenHeight >> 1, 3);
            font_small.SetCurrentPalette(0);
            font_small.DrawString(s_g, 265, s_screenWidth - 2, s_screenHeight - 2, 40);
            if (s_menuPos < 250) {
                menuArrows.PaintFrame(s_g, 4, s_screenWidth, s_screenHeight >> 1, 0);
            }
            if (s_menuPos > 244) {
                menuArrows.PaintFrame(s_g, 3, 0, s_screenHeight >> 1, 0);
            }
        }
    }

    private static void Init_Menu_About() {
        if (s_sndPlaying == 0) {
            Snd_stop();
        }
        // About text runs over string ids 306..383. Update ends the screen at 384, and the paint
        // loop stops at 383.
        s_firstAboutLine = 306;
        s_firstAboutLineY = s_screenHeight - s_softKeyAreaHeight;
    }

    private static void Update_Menu_About() {
        s_firstAboutLineY -= 2;
        font_small.Str_fitToFixedWidth(getString(s_firstAboutLine).getBytes(), s_screenWidth - 10);
        final int h = ASprite._text_h;
        // Once the top line has scrolled fully above y 14, it is dropped. Y moves down by its
        // height, so the remaining lines do not jump.
        if ((s_firstAboutLineY + h) <= 14) {
            s_firstAboutLineY += h;
            s_firstAboutLine++;
        }
        if (s_firstAboutLine >= 384 || (_keysPressed & 0x10000) != 0) {
            is_soundPlay = false;
            s_menuLoadGameText = null;
            if (IGP.IsAvailable && IGP.isGLiveAvailable()) {
                setStateMenu(7, 6);
                return;
            }
            if (IGP.IsAvailable && !IGP.isGLiveAvailable()) {
                setStateMenu(7, 5);
                return;
            }
            if (!IGP.IsAvailable && IGP.isGLiveAvailable()) {
                setStateMenu(7, 5);
                return;
            }
            setStateMenu(7, 4);
        }
    }

    private static void Paint_Menu_About() {
        module_generic_height = 14;
        s_menuBgY = (s_screenHeight - s_softKeyAreaHeight) - module_generic_height;
        if (s_game_refreshAll) {
            s_game_refreshAll = false;
            s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
            DrawBackBuffer();
            font_normal.SetCurrentPalette(1);
            font_normal.DrawString(s_g, 27, 10, s_screenHeight >> 3, 36);
            s_LSK = -1;
            s_RSK = 265;
            DrawSoftKeys();
        }
        // The clip leaves out the title band (top eighth) and the bottom strip, so scrolling text
        // never paints over them.
        s_g.setClip(0, s_screenHeight >> 3, s_screenWidth, (s_screenHeight - (s_screenHeight >> 3)) - module_generic_height);
        DrawBackBuffer();
        font_small.SetCurrentPalette(0);
        int y = s_firstAboutLineY;
        for (int i = s_firstAboutLine; i <= 383; i++) {
            if (y > s_menuBgY) {
                return;
            }
            // String 307 is the only line with the MIDlet version appended.
            s_menuLoadGameText = ((i == 307) ? new StringBuffer().append(getString(i)).append(s_midletVersion).toString() : getString(i)).getBytes();
            s_menuLoadGameText = font_small.Str_fitToFixedWidth(s_menuLoadGameText, s_screenWidth - 10);
            font_small.DrawPage(s_g, s_menuLoadGameText, s_screenWidth >> 1, y, 17);
            y += ASprite._text_h;
        }
    }

    private static void updateCarsGeneration() {
        // The spawn timer runs down even on frames that return early.
        s_touristCarsTimer -= s_game_frameDT;
        if (s_currentRace == -1 && s_gameSubState == 3) {
            return;
        }
        // Ten tourists, or only 2 in substate 6 when the race type is 0 or 4. Challenge types 0
        // and 3 have none. The count must not exceed the 10 cars that killAllTourists clears.
        int nbTourists = ((s_gameSubState != 6) ? 10 : (((s_infoRaceType[s_currentTrack][s_currentRace] != 0) && (s_infoRaceType[s_currentTrack][s_currentRace] != 4)) ? 10 : 2));
        if (s_challengeType == 0 || s_challengeType == 3) {
            nbTourists = 0;
        }
        if (s_touristCarsTimer < 0) {
            int idx = 0;
            // At most one tourist spawns per expiry. The timer is only re-armed when a free car
            // was found, so otherwise it stays negative and retries next frame.
            for (idx = 0; idx < nbTourists; idx++) {
                if (!s_touristCar[idx].mEnabled) {
                    s_touristCar[idx].placeTourist(s_playerCar);
                    s_touristCarsTimer = cCar.nextTouristTimer();
                    break;
                }
            }
        }
        for (int i = 0; i < nbTourists; i++) {
            if (s_touristCar[i].mEnabled) {
                int dist = 0;
                // The default distance is Manhattan. When both cars are on roads, outside
                // intersections, road distance replaces it.
                dist += (s_playerCar.mX - s_touristCar[i].mX < 0) ? (-(s_playerCar.mX - s_touristCar[i].mX)) : (s_playerCar.mX - s_touristCar[i].mX);
                dist += (s_playerCar.mY - s_touristCar[i].mY < 0) ? (-(s_playerCar.mY - s_touristCar[i].mY)) : (s_playerCar.mY - s_touristCar[i].mY);
                if (s_playerCar.mCurrentIntersection == -1 && s_touristCar[i].mCurrentIntersection == -1) {
                    dist = cRoad.getDistance(s_playerCar.mCurrentRoad, s_playerCar.mSegment, s_touristCar[i].mCurrentRoad, s_touristCar[i].mSegment);
                }
                // A distance of -1 means no road distance was found. That car is dropped like a
                // far one.
                if (dist > (PLATFORM.bDoubleViewDistance ? 7500 : 4500) || dist == -1) {
                    s_touristCar[i].mEnabled = false;
                }
            }
        }
    }

    /**
     * spawndelay becomes the wait before the next spawn.
     */
    private static void killAllTourists(final int spawndelay) {
        for (int i = 0; i < 10; i++) {
            s_touristCar[i].mEnabled = false;
        }
        s_touristCarsTimer = spawndelay;
    }

    private static void killCops(final int spawndelay) {
        s_copCar.mEnabled = false;
        s_copTimer = spawndelay;
    }

    private static int intersectionDistanceAhead(final cCar car) {
        int ret = 0;
        if (car.mCurrentIntersection == -1) {
            int extremitySeg;
            if (car.mWrongway) {
                extremitySeg = 0;
            } else {
                // A road with n vertices has n-1 segments, so n-2 is its last segment. Cars going
                // the wrong way head toward segment 0.
                extremitySeg = cRoad.s_vtxCount[car.mCurrentRoad] - 2;
            }
            ret = extremitySeg - car.mSegment;
            if (ret < 0) {
                ret = -ret;
            }
        }
        return ret;
    }

    static boolean intersectionAhead(final cCar car, final int segDistance) {
        boolean ret = true;
        if (car.mCurrentIntersection == -1) {
            // Inside an intersection the distance counts as 0, so this is always true there.
            ret = (intersectionDistanceAhead(car) <= segDistance);
        }
        return ret;
    }

    static int nextIntersection(final cCar car) {
        int intersectIdx = 0;
        if (car.mCurrentIntersection == -1) {
            // Slot 1 is the intersection at the far end of the road and slot 0 at the start. The
            // wrong way swaps them.
            intersectIdx = cRoad.s_roadIntersection[car.mCurrentRoad][car.mWrongway ? 0 : 1];
        } else {
            intersectIdx = car.mCurrentIntersection;
        }
        return intersectIdx;
    }

    static int prevIntersection(final cCar car) {
        int intersectIdx = 0;
        if (car.mCurrentIntersection == -1) {
            intersectIdx = cRoad.s_roadIntersection[car.mCurrentRoad][car.mWrongway ? 1 : 0];
        } else {
            intersectIdx = car.mCurrentIntersection;
        }
        return intersectIdx;
    }

    private static void InitBeginStoryMessage(final int cityId, final int raceId) {
        s_storyTimer = 0L;
        s_last_Race_Id = raceId;
        s_last_City = cityId;
        s_showAfterRaceMessage = false;
        // s_story_trigger rows hold city, race, begin text, end text, after-race text (-1 for
        // none), delay in tenths of a second, and the substate after that dialog.
        s_lastStoryId = getStoryTextId(s_last_City, s_last_Race_Id, 2);
        s_storyAvailable = isStoryAvailable(s_last_City, raceId);
        if ((s_lastStoryId != -1) && s_storyAvailable) {
            final int y = s_screenHeight >> 2;
            final int h = s_screenHeight >> 1;
            initDialog(y, h, s_story_texts[s_lastStoryId], 5, s_story_texts[s_lastStoryId].length - 2);
            // The dialog owns the text now. The flag arms UpdateStoryMessage for the after-race
            // text.
            s_lastStoryId = -1;
            s_showAfterRaceMessage = true;
        } else {
            setSubState(5);
            initViewPort();
            initCountDown(s_camYaw, s_playerCar.mX, s_playerCar.mY, s_playerCar.mZ);
        }
    }

    private static int getStoryTextId(final int cityId, final int raceId, final int poz) {
        for (int i = 0; i < s_storyTriggerLength; i++) {
            if (s_story_trigger[i][0] == cityId && s_story_trigger[i][1] == raceId) {
                return s_story_trigger[i][poz];
            }
        }
        return -1;
    }

    private static int getStoryId$4868d301(final int cityId, final int raceId) {
        for (int i = 0; i < s_storyTriggerLength; i++) {
            if (s_story_trigger[i][0] == cityId && s_story_trigger[i][1] == raceId) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isStoryAvailable(final int cityId, final int raceNumber) {
        // Substate 7 shows the story for any uncompleted race, even in instant play.
        if (s_gameSubState == 7 && !isRaceCompleted(cityId, raceNumber)) {
            return true;
        }
        if (isRaceCompleted(cityId, raceNumber) || s_bIsInstantPlay) {
            return false;
        }
        return true;
    }

    private static void UpdateStoryMessage() {
        if (s_last_Race_Id == -1 || s_last_City == -1 || s_gameSubState != 0) {
            return;
        }
        if (!s_showAfterRaceMessage) {
            return;
        }
        s_lastStoryId = getStoryId$4868d301(s_last_City, s_last_Race_Id);
        if (s_lastStoryId == -1) {
            s_last_City = -1;
            return;
        }
        if (s_story_trigger[s_lastStoryId][4] == -1) {
            return;
        }
        s_storyTimer += frameTime;
        // The delay is in tenths of a second: a value of 25 waits 2500 ms.
        if (s_storyTimer >= (1000 * s_story_trigger[s_lastStoryId][5]) / 10) {
            s_showAfterRaceMessage = false;
            if (s_last_City == 0 && s_last_Race_Id == 1) {
                s_isMapBlinking = true;
            }
            initDialog(s_screenHeight >> 2, s_screenHeight >> 1, s_story_texts[s_story_trigger[s_lastStoryId][4]], s_story_trigger[s_lastStoryId][6], s_story_texts[s_story_trigger[s_lastStoryId][4]].length - 2);
        }
    }

    private static void initEndStoryMessage(final int cityId, final int raceId, final int nextsubstate) {
        resetMessages((byte) 0);
        s_storyTimer = 0L;
        if (s_bIsInstantPlay) {
            setState(21);
            return;
        }
        if (!s_showAfterRaceMessage) {
            setSubState(nextsubstate);
            return;
        }
        // The lookup uses the race id stored when the race began, before raceId replaces it.
        s_lastStoryId = getStoryTextId(cityId, s_last_Race_Id, 3);
        s_last_Race_Id = raceId;
        s_last_City = cityId;
        if ((s_lastStoryId != -1) && s_storyAvailable) {
            initDialog(s_screenHeight >> 2, s_screenHeight >> 1, s_story_texts[s_lastStoryId], nextsubstate, s_story_texts[s_lastStoryId].length - 2);
            s_lastStoryId = -1;
            s_showAfterRaceMessage = true;
        } else {
            setSubState(nextsubstate);
        }
    }

    private static void updateUnlockNewTown() {
        int i;
        if (!s_gameFinished) {
            s_gameFinished = true;
            for (i = 0; i < k_cityCount; i++) {
                // Race index count-2 of each city is the one checked for finishing the game and
                // unlocking the last challenge.
                if (!isRaceCompleted(i, s_infoRaceNumbers[i] - 2)) {
                    s_gameFinished = false;
                }
            }
            if (s_gameFinished) {
                // Changing state does not return; the unlock checks below still run.
                setState(36);
            }
        }
        s_completedMissionsCount = 0;
        for (i = 0; i < s_infoRaceNumbers[cGame.s_currentTrack] - 1; i++) {
            if (isRaceCompleted(cGame.s_currentTrack, i)) {
                s_completedMissionsCount++;
            }
        }
        if (s_completedMissionsCount >= 4) {
            // In s_missionsTime, -2 marks a locked slot and -1 an unlocked slot with no time yet.
            // Four completed races in the city unlock its slot. The last city also requires slot
            // count-2 to be completed in every other city.
            if (cGame.s_currentTrack < k_cityCount - 1 && s_missionsTime[cGame.s_currentTrack][s_infoRaceNumbers[cGame.s_currentTrack] - 2] == -2) {
                s_missionsTime[cGame.s_currentTrack][s_infoRaceNumbers[cGame.s_currentTrack] - 2] = -1;
                final byte unlockedChallenge = (byte) cGame.s_currentTrack;
                s_unlockedChallenge = unlockedChallenge;
            } else {
                final int town = k_cityCount - 1;
                int completedMissionsCount = 0;
                for (i = 0; i < s_infoRaceNumbers[town] - 1; i++) {
                    if (isRaceCompleted(town, i)) {
                        completedMissionsCount++;
                    }
                }
                boolean unlockLastChallenge = true;
                for (i = 0; i < k_cityCount - 1; i++) {
                    if (!isRaceCompleted(i, s_infoRaceNumbers[i] - 2)) {
                        unlockLastChallenge = false;
                    }
                }
                if (unlockLastChallenge && completedMissionsCount >= 4) {
                    if (s_missionsTime[town][s_infoRaceNumbers[town] - 2] == -2) {
                        s_missionsTime[town][s_infoRaceNumbers[town] - 2] = -1;
                        final byte unlockedChallenge = (byte) town;
                        s_unlockedChallenge = unlockedChallenge;
                    }
                }
            }
        }
        int trackToCheck;
        if ((trackToCheck = cGame.s_currentTrack + 1) < k_cityCount && !s_citiesUnlocked[trackToCheck] && s_completedMissionsCount >= 4) {
            s_lastUnlockedTrack = (byte) trackToCheck;
            s_unlockedCity = s_lastUnlockedTrack;
            s_citiesUnlocked[trackToCheck] = true;
            // Roads are unblocked first and then blocked again, so the blocking matches the new
            // unlocked-city set.
            unblockOutOfTownRoads();
            blockOutOfTownRoads(false);
        }
        // Substate 18 shows the unlock, and 8 is used when nothing new opened.
        if (s_unlockedChallenge != -1 || s_unlockedCity != -1) {
            setSubState(18);
        } else {
            setSubState(8);
        }
    }

    private static void InitSprintIntersections() {
        if (s_sprint_intersections != null) {
            s_sprint_intersections = null;
        }
        if (s_currentRace == -1) {
            return;
        }
        // -2 marks an intersection not yet reached. Both ends of the race's end road are seeded
        // with -1.
        s_sprint_intersections = new int[cRoad.s_numberOfIntersections];
        for (int i = 0; i < cRoad.s_numberOfIntersections; i++) {
            s_sprint_intersections[i] = -2;
        }
        s_sprint_intersections[cRoad.s_roadIntersection[cRoad.s_raceEndRoad[cGame.s_currentSelectedRace]][0]] = -1;
        s_sprint_intersections[cRoad.s_roadIntersection[cRoad.s_raceEndRoad[cGame.s_currentSelectedRace]][1]] = -1;
        // Passes repeat until every intersection has been reached. Every intersection must
        // therefore connect to the end road, or this loop does not end.
        while (!isSprintVectorComplete()) {
            for (int i = 0; i < cRoad.s_numberOfIntersections; i++) {
                if (s_sprint_intersections[i] != -2) {
                    updateSprintVector(i);
                }
            }
        }
    }

    private static boolean isSprintVectorComplete() {
        for (int i = 0; i < cRoad.s_numberOfIntersections; i++) {
            if (s_sprint_intersections[i] == -2) {
                return false;
            }
        }
        return true;
    }

    private static void updateSprintVector(int inter)
    {
        for (int i = 0; i < cRoad.s_numberOfRoads; i++)
        {
            // Each intersection joined to inter by a road and still marked -2 records inter as the
            // one it was reached from. A road end of -1 has no intersection. An entry is written
            // only once, so the first road found wins.
            if ((cRoad.s_roadIntersection[i][0] == inter) && (cRoad.s_roadIntersection[i][1] != -1 && s_sprint_intersections[cRoad.s_roadIntersection[i][1]] == -2))
            {
                s_sprint_intersections[cRoad.s_roadIntersection[i][1]] = (inter);
            }

            if ((cRoad.s_roadIntersection[i][1] == inter) && (cRoad.s_roadIntersection[i][0] != -1 && s_sprint_intersections[cRoad.s_roadIntersection[i][0]] == -2))
            {
                s_sprint_intersections[cRoad.s_roadIntersection[i][0]] = (inter);
            }
        }
    }

    private static void initCutscene(int nextState, int type, boolean canSkip)
    {
        killAllTourists(8000);
        s_stateTime = 0;
        s_cutscene_canSkip = canSkip;
        s_cutscene_nextState = nextState;
        setSubState(20);

        s_cutsceneCurrentStep = 0;
        s_cutscene_id = type;
        // Row [0] is the number of cars in this cutscene, and [1] is the number of enemies.
        s_numberOfEnemies = s_cutsceneNumberOfCars[s_cutscene_id][1];

        cCar car = null;
        s_cutsceneEnemy = 0;
        s_cutsceneTourist = 0;
        // character types: 1 player, 2 enemy, 3 tourist, 4 police
        for (int i = 0; i < s_cutsceneNumberOfCars[s_cutscene_id][0]; i++)
        {
            if (s_cutSceneCharacterType[s_cutscene_id][i] == 1)
            {
                car = s_playerCar;
            }

            if (s_cutSceneCharacterType[s_cutscene_id][i] == 2)
            {
                car = s_enemyCar[s_cutsceneEnemy];
                s_cutsceneEnemy++;
            }

            if (s_cutSceneCharacterType[s_cutscene_id][i] == 4)
            {
                car = s_copCar;
            }

            // Tourists spawn with [2] == 1 as their direction flag. All other cars are reset with
            // the lane of keyframe 0, face along the road when [2] is 0, and are turned by 2048
            // otherwise.
            if (s_cutSceneCharacterType[s_cutscene_id][i] == 3)
            {
                car = s_touristCar[s_cutsceneTourist];
                car.spawnTourist(s_cutSceneStart[s_cutscene_id][i][0], s_cutSceneStart[s_cutscene_id][i][1], s_cutSceneStart[s_cutscene_id][i][2] == 1);
                s_cutsceneTourist++;
            }
            else
            {
                car.Reset(-1, s_cutSceneStart[s_cutscene_id][i][0], s_cutSceneStart[s_cutscene_id][i][1], s_cutScenePlayers[s_cutscene_id][i][s_cutsceneCurrentStep][0]);
                car.SetCarYaw(s_cutSceneStart[s_cutscene_id][i][2] == 0 ? cRoad.getRoadYaw(car.mCurrentRoad, car.mSegment) : cMath.addAngle(cRoad.getRoadYaw(car.mCurrentRoad, car.mSegment), 2048));
            }
        }

        DisableKeys(0);

        // Runs one update at once, so the cars and camera take their step 0 values right away.
        updateCutScene();

    }

    private static void updateCutScene()
    {
        s_stateTime += frameTime;

        // Bit 0x8000 ends the cutscene only if it was started as skippable. A skip leaves the cars
        // un-updated for this frame.
        if ((_keysPressed & 0x8000) != 0 && s_cutscene_canSkip)
        {

            endCutScene(false);
            DisableKeys(0);
            return;
        }

        // Step times are stored in tenths of a second, so 25 becomes 2500. On the last step the
        // cutscene ends and returns before the cars update, so the step count itself is never used
        // as an index.
        if (s_stateTime >= s_cutSceneStepTime[s_cutscene_id][s_cutsceneCurrentStep] * 1000 / 10)
        {
            s_stateTime = 0;
            s_cutsceneCurrentStep++;
            if (s_cutsceneCurrentStep >= s_cutSceneNumberOfSteps[s_cutscene_id])
            {
                endCutScene(true);
                return;
            }
        }
        cutSceneUpdatePlayersPosition();
    }

    private static void endCutScene(boolean useDialog)
    {
        s_stateTime = 0;
        s_loadingStep = 0;
        // Cutscene 0 hands back to the begin-game sequence at step 2.
        if (s_cutscene_id == 0)
        {
            s_beginGameStep = 2;
            UpdateBeginGame();
            return;
        }

        switch (s_cutscene_id)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            {
                // Cutscenes 1 to 4 mark the current track's start cutscene as played, then go to
                // state 20 from loading step 51.
                s_levelStartCutscenePlayed[s_currentTrack] = true;
                s_loadingStep = 51;
                setState(20);
                return;
            }
        }

        // Only a skip jumps to the stored next sub state. A cutscene that runs to the end keeps
        // sub state 20.
        if (!useDialog)
        {
            setSubState(s_cutscene_nextState);
        }

        initViewPort();

    }

    private static void cutSceneUpdatePlayersPosition()
    {
        cCar car = null;
        // The counters restart on every frame so enemies and tourists are taken in the same order
        // as in initCutscene, keeping row i bound to the same car.
        s_cutsceneEnemy = 0;
        s_cutsceneTourist = 0;
        for (int i = 0; i < s_cutsceneNumberOfCars[s_cutscene_id][0]; i++)
        {
            if (s_cutSceneCharacterType[s_cutscene_id][i] == 1)
            {
                car = s_playerCar;
            }

            if (s_cutSceneCharacterType[s_cutscene_id][i] == 2)
            {
                car = s_enemyCar[s_cutsceneEnemy];
                s_cutsceneEnemy++;
            }

            if (s_cutSceneCharacterType[s_cutscene_id][i] == 4)
            {
                car = s_copCar;
            }


            if (s_cutSceneCharacterType[s_cutscene_id][i] == 3)
            {
                car = s_touristCar[s_cutsceneTourist];
                s_cutsceneTourist++;
            }

                car.UnsetCarInput(-1);
                updateSpeedAndLane(car, i);
                car.UpdatePhysics();
                updateYaw(car, i);

                car.UpdateFX();

            // camera follows car i, or (-1) stays at a fixed road position
            if (s_cutSceneCamera[s_cutscene_id][s_cutsceneCurrentStep][0] == i)
            {
                s_camYaw = car.mSpeedYaw;
                UpdateCameraCutScene(car, 0, 0, 0, s_cutSceneCamera[s_cutscene_id][s_cutsceneCurrentStep][1], 0);
            }
            else
            {
                if (s_cutSceneCamera[s_cutscene_id][s_cutsceneCurrentStep][0] == -1)
                {
                    // The table height is multiplied by 10, so 15 gives 150.
                    s_camZ = s_cutSceneCamera[s_cutscene_id][s_cutsceneCurrentStep][6] * 100 / 10;
                    UpdateCameraCutScene(null, s_cutSceneCamera[s_cutscene_id][s_cutsceneCurrentStep][2], s_cutSceneCamera[s_cutscene_id][s_cutsceneCurrentStep][3], s_cutSceneCamera[s_cutscene_id][s_cutsceneCurrentStep][4], s_cutSceneCamera[s_cutscene_id][s_cutsceneCurrentStep][1], s_cutSceneCamera[s_cutscene_id][s_cutsceneCurrentStep][5]);
                }
            }
        }

    }

    private static void updateSpeedAndLane(cCar car, int id)
    {

        if (car.mCurrentIntersection == -1)
        {
            car.AI_Keep_Lane(s_cutScenePlayers[s_cutscene_id][id][s_cutsceneCurrentStep][0]);
        }
        // Table speeds are scaled by 227 and blended from this keyframe to the next over the step,
        // so each car row needs one keyframe more than the cutscene has steps. Speeds 10 then 20,
        // halfway through a 2500 step, go from 2270 to 4540, giving 3405 here.
        int auxSpeed = getInterValue((s_cutScenePlayers[s_cutscene_id][id][s_cutsceneCurrentStep][1]) * 227, (s_cutScenePlayers[s_cutscene_id][id][s_cutsceneCurrentStep + 1][1]) * 227, s_stateTime, s_cutSceneStepTime[s_cutscene_id][s_cutsceneCurrentStep] * 1000 / 10);

        car.SetSpeed(auxSpeed);

    }

    private static void updateYaw(cCar car, int id)
    {
        int auxAngle = getInterValue(s_cutScenePlayers[s_cutscene_id][id][s_cutsceneCurrentStep][2], s_cutScenePlayers[s_cutscene_id][id][s_cutsceneCurrentStep + 1][2], s_stateTime, s_cutSceneStepTime[s_cutscene_id][s_cutsceneCurrentStep] * 1000 / 10);
        // The blended value is added to the yaw on every frame, so it works as a turn per frame,
        // not an absolute heading. The total turn grows with the number of frames.
        car.mCarYaw = cMath.addAngle(car.mCarYaw, auxAngle);

    }

    private static int getInterValue(int min, int max, long cTime, long maxTime)
    {

        // cTime is always below maxTime here, because updateCutScene advances the step before the
        // cars update. The product is computed as a long, so it cannot overflow an int.
        int value = min + (int) ((max - min) * cTime / maxTime);
        return value;
    }

    private static void updateLoadGarage(int loadingStep, boolean oneStepLoading)
    {
        // Clears NOS, pitch and roll on the player car on every call, so the garage shows it
        // level.
        if (s_playerCar != null)
        {
            s_playerCar.mNOSActive = false;
            s_playerCar.mRoadPitch = 0;
            s_playerCar.mRoadPrevPitch = 0;
            s_playerCar.mAccPitch = 0;
            s_playerCar.mAccPrevPitch = 0;
            s_playerCar.mBrakePitch = 0;
            s_playerCar.mBrakePrevPitch = 0;
            s_playerCar.mPitch = 0;
            s_playerCar.mRoll = 0;
            s_playerCar.mStearRoll = 0;
            s_playerCar.mCollChangeAngle = 0;
        }

        // Runs steps 0 to 5 in order within one call. Each nested call clears the car again, which
        // changes nothing.
        if (oneStepLoading)
        {
            for (int i = 0; i < 6; i++)
            {
                updateLoadGarage(i, false);
            }
            return;
        }

        switch (loadingStep)
        {
            default:
                {
                    break;
                }
            case 0:
                {
                    Snd_stop();
                    saveUnlockedItems();

                    // Position of the menu car in k_car_list. The model and palette are kept as
                    // starting values.
                    _car_current = getCarID(s_selectedMenuCar);
                    _initalCarModel = s_selectedMenuCar;
                    _initalCarPalette = s_lastPlayerPalette[_car_current];
                    _current_selection = 0;
                    break;
                }
            case 1:
                {
                    if (s_menuSplash == null)
                    {
                        s_menuSplash = new ASprite();
                        s_menuSplash.Load(Lib_GetData(0, false), 0);
                    }
                    _previous_kit_engine = -1;
                    _previous_kit_suspension = -1;
                    s_background.setColorClearEnable(PLATFORM.bClearBackgroundMenu);

                    break;
                }
            case 2:
                {
                    Lib_Open("/misc", true);
                    s_cars_logo = new ASprite();
                    s_cars_logo.Load(Lib_GetData(2, false), 0);
                    Lib_Close();
                    break;
                }
            case 3:
                {
                    if (s_menuSplashSelection == null)
                    {
                        s_menuSplashSelection = new ASprite();
                        s_menuSplashSelection.Load(Lib_GetData(2, false), 0);
                        s_menuSplashSelection.BuildCacheImages(0, 0, -1, -1);
                        s_menuSplashSelection.FreeCacheData();
                    }
                    loadInRaceSounds();
                    break;
                }
            case 4:
                {
                    car_garage = new int[k_car_list.length][43];
                    car_garage_init = new int[k_car_list.length][43];
                    // The car config library stays open, because step 5 reads every car
                    // description from it. Step 4 must therefore run before step 5.
                    Lib_Open("/carconfig", true);
                    break;
                }
            case 5:
                {
                    byte[] configDataPlayerEnemy;
                    s_newStateTime = 0;
                    int[] k_garage_selection;

                    for (int i = 0; i < k_car_list.length; i++)
                    {
                        configDataPlayerEnemy = Lib_GetData(cCar.s_mCarProperties[k_car_list[i][0]][2], false);
                        // Replaces the row allocated in step 4 with the loaded description.
                        car_garage_init[i] = cCar.LoadCarDescription(configDataPlayerEnemy);
                        // Runs only after car i's init data has been loaded.
                        Tuning_resetCar(i);
                    }

                    // Outside state 32 the garage also switches to sub state 11 and uses the
                    // in-game option list. State 32 uses the main menu list.
                    if (s_gameState != 32)
                    {
                        setSubState(11);
                        k_garage_selection = cGame.k_garage_selection;
                    }
                    else
                    {
                        k_garage_selection = k_garage_selection_mainmenu;
                    }
                    menuOptions = k_garage_selection;
                    break;
                }
        }
    }

    private static void paintGarage_Common(int title)
    {
        int nFrames_new = menuArrows.GetAFrames(0);

        // Partial redraw: only the strips that change are repainted over the splash, each by
        // clipping, and the clip is set back to the full screen afterwards.
        if (!s_game_refreshAll)
        {
            // Car view band from y 35 to 157.
            s_g.setClip(0, 35, s_screenWidth,
                    122);
            Menu_paintMenuSplash(s_g, 0);

            if (s_gameSubState == 12
                    || s_gameSubState == 15
                    || s_gameState == 33 && s_singleRaceState == 1)
            {
                s_g.setClip(0, 163, s_screenWidth, s_menuSplashSelection
                        .GetFrameHeight(0));
                Menu_paintMenuSplash(s_g, 0);
            }

            if (s_gameSubState == 16)
            {
                if (k_tuning_kit_packs_names[_current_kit_pack] != 218
                        && k_tuning_kit_packs_names[_current_kit_pack] != 209)
                {
                    s_g.setClip(
                            0,
                            174 - (s_menuHandSprite.GetFrameHeight(0) >> 1),
                            s_screenWidth,
                            s_menuHandSprite.GetFrameHeight(0));
                }
                else
                {
                    s_g.setClip(0, 173, s_screenWidth, 32);
                }
                Menu_paintMenuSplash(s_g, 0);
            }

            if (s_gameState == 33)
            {
                // progress bar area
                s_g.setClip(0, 291 - (s_menuSplashSelection
                        .GetFrameHeight(0) >> 1) + 1,
                        s_screenWidth, s_menuSplashSelection.GetFrameHeight(0));
                Menu_paintMenuSplash(s_g, 0);
            }
            s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
        }
        else
        {
            // paint all window
            Menu_paintMenuSplash(s_g, 0);

            font_normal.SetCurrentPalette(0);
            font_normal.DrawString(s_g, title, 10, 10, 20);

            s_g.setColor(0xF7F7F2);
            s_g.fillRect(0, 32, s_screenWidth, 1);

            s_g.setColor(0x7E7C7C);
            s_g.fillRect(0, 33, s_screenWidth, 1);

            s_g.setColor(0x5C0404);
            s_g.fillRect(0, 157, s_screenWidth, 3);

            s_g.setColor(0x7C0404);
            s_g.fillRect(0, 160, s_screenWidth, 3);

            if (s_gameState != 33 && s_game_refreshAll)
            {
                s_menuSplashSelection.PaintFrame(s_g, 0, s_screenWidth, 291, 1);
                font_small.SetCurrentPalette(0);
                font_small.DrawString(s_g, 210, 10, 291, 6);

                int completedRaces = 0;
                int totalRaces = 0;
                for (int i = 0; i < k_cityCount; i++)
                {
                    // Counts every race of a city except the last one and races of type 7. With 3
                    // of 12 completed, this shows 25% and fills a quarter of the bar.
                    for (int j = 0; j < s_infoRaceNumbers[i] - 1; j++)
                    {
                        if (s_infoRaceType[i][j] != 7)
                        {
                            if (isRaceCompleted(i, j))
                            {
                                completedRaces++;
                            }
                            totalRaces++;
                        }
                    }
                }

                font_small.UpdateStringSize(210);
                font_small.DrawString(s_g, completedRaces * 100 / totalRaces + "%",
                        10 + ASprite._text_w, 291, 6);

                font_normal.SetCurrentPalette(1);
                font_normal.DrawString(s_g, s_TotalCash + " $ ", s_screenWidth, 291, 10);

                // percentage bar
                drawTransparentRect(0, 291 - (s_menuSplashSelection.GetFrameHeight(0) >> 1) + 1,
                        s_screenWidth * completedRaces / totalRaces, s_menuSplashSelection
                        .GetFrameHeight(0), 0x00FF00, 0x00FF00);

            }
        }

        if (s_gameState == 33)
        {
            s_menuSplashSelection.PaintFrame(s_g, 0, s_screenWidth, 291, 1);
        }
        // Logo frames are indexed by the position in k_car_list.
        s_cars_logo.PaintFrame(s_g, _car_current, 15, 45, 0);

        // Animation with arrows for buyable cars
        if (_carStatus[_car_current] == 1 && s_gameState != 33)
        {
            menuArrows.PaintAFrame(s_g, 0, s_game_currentFrameNB % nFrames_new, 15, 115, 0);
            if (s_gameState != 33)
            {
                font_normal.SetCurrentPalette(1);
                font_normal.DrawString(s_g, k_car_list[_car_current][2] + "$", s_screenWidth - 2, 34, 24);
            }
        }

        Paint_Menu_Car(75, 35, 160, 120, k_cameraLength[_car_current], 0);

    }

    private static void paintGarage_Selection()
    {
        paintGarage_Common(s_gameState != 33 ? 40 : 206);

        if (!s_game_refreshAll)
        {
            return;
        }
        // Cleared so later frames repaint only the changing strips.
        s_game_refreshAll = false;

        // center the options vertically in the lower area
        int totalHeight = menuOptions.length * s_menuOptionsHeight;
        // Centers the list in the 137 pixels below y 163. Four options of height 20 put the first
        // row at 163 + 28 = 191.
        int posY = 163 + ((137 - totalHeight) >> 1);

        font_normal.SetCurrentPalette(0);
        for (int i = 0; i < menuOptions.length; i++)
        {
            if (i == _current_selection)
            {
                drawGradientLine(s_g, 0, s_screenWidth, posY - (s_menuOptionsHeight >> 1) + 1, 0xff0000, 0xffffff);
                drawGradientLine(s_g, 0, s_screenWidth, posY + (s_menuOptionsHeight >> 1) - 1, 0xff0000, 0xffffff);
                font_normal.SetCurrentPalette(2);
            }
            font_normal.DrawString(s_g, menuOptions[i], 10, posY, 6);
            // The palette returns to 0 after every option, so only the selected one uses palette
            // 2.
            font_normal.SetCurrentPalette(0);
            posY += s_menuOptionsHeight;
        }

        if (s_gameSubState != 13)
        {
            font_small.SetCurrentPalette(0);
            font_small.DrawString(s_g, 3, 4, s_screenHeight - 4, 36);
            font_small.DrawString(s_g, 4, s_screenWidth - 4, s_screenHeight - 4,
                    Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    private static void paintGarage_ChooseCar()
    {
        int nFrames = s_menuHandSprite.GetAFrames(0);

        paintGarage_Common(206);
        s_menuSelectionH = s_menuSplashSelection.GetFrameHeight(0);
        int posY = 162 + (s_menuSelectionH >> 1);
        s_menuSplashSelection.PaintFrame(s_g, 0, s_screenWidth, posY, 1);

        font_normal.SetCurrentPalette(0);
        font_normal.DrawString(s_g, k_car_list[_car_current][3], s_screenWidth >> 1, posY, 3);

        // Width of the car name just drawn. It must be read before any other DrawString call, so
        // the hand sprites sit 17 pixels outside the name on each side.
        int textWidth = ASprite._text_w;
        int posX = (s_screenWidth - textWidth) / 2;

        //animation for arrow selection in garage
        s_menuHandSprite.PaintAFrame(s_g, 0, s_game_currentFrameNB % nFrames, posX + 17 + textWidth, posY, 0);
        s_menuHandSprite.PaintAFrame(s_g, 0, s_game_currentFrameNB % nFrames, posX - 17, posY, 1);

        if (!s_game_refreshAll)
        {
            return;
        }
        s_game_refreshAll = false;
        if (s_gameSubState != 13)
        {
            font_small.SetCurrentPalette(0);
            if (s_gameState == 33)
            {
                if (_carStatus[_car_current] != 0)
                {
                    font_small.DrawString(s_g, 264, 4, s_screenHeight
                            - 4, 36);
                }
                font_small.DrawString(s_g, 265, s_screenWidth - 4, s_screenHeight
                        - 4, 40);
            }
            else
            {
                if (s_gameSubState != 13)
                {
                    if (_carStatus[_car_current] == 1)
                    {
                        font_small.DrawString(s_g, 191, s_screenWidth >> 1,
                                201, 3);
                        font_small.DrawString(s_g, 268, 4, s_screenHeight
                                - 4, 36);
                    }
                    else if (_carStatus[_car_current] == 2)
                    {
                        font_small.DrawString(s_g, 192, s_screenWidth >> 1,
                                201, 3);
                        font_small.DrawString(s_g, 269, 4, s_screenHeight
                                - 4, 36);
                    }
                    font_small.DrawString(s_g, 265, s_screenWidth - 4, s_screenHeight
                            - 4, 40);
                }
            }
        }
        Tuning_drawEngineAndSuspension$34a261c(false, s_tuningKitEngine, 0);

    }

    /**
     * Adds up the step times car[3..7] until the step's speed car[8..12] reaches 20430, counting
     * that last step only in part. procent stretches every time, so 10 gives 110%. If no step
     * reaches 20430, the sum of all five steps is returned.
     */
    private static int computeAccelerationTime(int[] car, int procent)
    {
        int time = 0;
        for (int i = 0; i < 5; i++)
        {
            if (car[8 + i] >= 20430)
            {
                // only the part of this step below the limit speed counts
                time += (car[3 + i] * (100 + procent) / 100) * (20430 - car[8 + i - 1]) / (car[8 + i] - car[8 + i - 1]);
                break;
            }
            else
            {
                time += car[3 + i] * (100 + procent) / 100;
            }
        }
        return time;
    }

    /**
     * Applies the fitted engine kit, then the fitted suspension kit; -1 means none is fitted. Kit
     * rows are read as column 6 speed, 5 acceleration, 3 weight and 4 control, matching the
     * columns the garage preview shows. The second kit scales values the first already changed, so
     * +10 and +10 turn 1000 into 1100 and then 1210.
     */
    private static void addCarUpgrade(int[] carArray, int carIdx) {
        if (_tuningKitEngine[carIdx] != -1) {
            // The acceleration column is negated, so a positive value lowers entries 3 to 7.
            ApplyTuningModifiers(carArray, s_tuningKitEngine[_tuningKitEngine[carIdx]][6],
                                 -s_tuningKitEngine[_tuningKitEngine[carIdx]][5],
                                 s_tuningKitEngine[_tuningKitEngine[carIdx]][3],
                                 s_tuningKitEngine[_tuningKitEngine[carIdx]][4]);
        }
        if (_tuningKitSuspension[carIdx] != -1) {
            ApplyTuningModifiers(carArray, s_tuningKitSuspension[_tuningKitSuspension[carIdx]][6],
                                 -s_tuningKitSuspension[_tuningKitSuspension[carIdx]][5],
                                 s_tuningKitSuspension[_tuningKitSuspension[carIdx]][3],
                                 s_tuningKitSuspension[_tuningKitSuspension[carIdx]][4]);
        }
    }

    // scales the car data entries by the given percentages
    private static void ApplyTuningModifiers(int[] mainArray, int maxSpeed, int maxAccel,
                                             int weight, int control) {
        // Every value is multiplied before it is divided, so the percentage is applied before
        // truncation. Entry 2 at 1000 with maxSpeed 10 becomes 1000 * 110 / 100 = 1100. Entry 12
        // at 1000 gets half the bonus: 1000 * 105 / 100 = 1050. Entries 0 to 42 are changed, the
        // same 43 that Tuning_resetCar restores, so mainArray must hold at least 43 values.
        mainArray[2] = mainArray[2]
                              * (100 + maxSpeed) / 100;
        mainArray[12] = mainArray[12]
                              * (100 + maxSpeed / 2) / 100;
        mainArray[0] = mainArray[0]
                              * (100 + weight) / 100;
        for (int i = 0; i < 5; i++) {
            mainArray[3 + i] = mainArray[
                                                  3 + i]
                                                  * (100 + maxAccel) / 100;
        }
        mainArray[1] = mainArray[1] * (
                100 + control) / 100;

        // Entries 13 to 37 get half the control percentage. Entries 38 to 42 get a quarter of it,
        // in the opposite direction. Java division truncates toward zero, so control 5 gives ctrl
        // 2 and a 1 percent cut on 38 to 42, while control -10 gives ctrl -5 and scales 38 to 42
        // by 102 / 100.
        int ctrl = control / 2;
        for (int i = 0; i < 5; i++) {
            mainArray[13 + i] = mainArray[
                                                13 + i] *
                                                (100 + ctrl) / 100;
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 5; j++) {
                mainArray[18 + i * 5 + j] = mainArray[
                                                       18 + i * 5 +
                                                       j] * (100 + ctrl) / 100;
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 5; j++) {
                mainArray[28 + i * 5 + j] = mainArray[
                                                            28 +
                                                            i * 5 + j] *
                                                            (100 + ctrl) / 100;
            }
        }
        for (int i = 0; i < 5; i++) {
            mainArray[38 + i] = mainArray[
                                                38 + i] *
                                                (100 - ctrl / 2) / 100;
        }
    }

    /**
     * Handles one key group per call, in this priority: 0xc020 acts on the highlighted option,
     * 0x10000 leaves, then 0x404 and 0x900 step through menuOptions with wraparound. While
     * s_gameState is 33 the choices move s_singleRaceState instead of changing substate.
     */
    private static void updateGarage_Selection() {
        if ((_keysPressed & 0xc020) != 0) {
            s_game_refreshAll = true;
            // menuOptions must not be empty, since it is indexed by _current_selection.
            switch (menuOptions[_current_selection]) {
                case 41:
                case 208:
                    if (s_gameState
                        == 33) {
                        s_currentSelectedRace = 0;
                        updateSelectedRace(s_gameState == 33, 0);
                        s_game_refreshAll = true;
                        initMinimap(0);
                        s_singleRaceState = 4;
                        return;
                    } else {
                        // The loading step restarts at 0 so substate 14 runs its steps from the
                        // beginning.
                        s_loadingStep = 0;
                        setSubState(14);
                    }
                    break;
                case 206:
                    if (s_gameState ==
                        33) {
                        s_singleRaceState = 1;
                        return;
                    }
                    setSubState(12);
                    return;
                case 207:
                    _current_kit_pack = 0;
                    if (s_gameState
                        == 33) {
                        s_singleRaceState = 2;
                        return;
                    } else {
                        setSubState(
                                15);
                        return;
                    }
                default:
                    break;
            }
        } else if ((_keysPressed & 0x10000) != 0) {
            s_game_refreshAll = true;
            // The handled bit is cleared so later code reading _keysPressed this frame does not
            // act on the same press.
            _keysPressed &= ~0x10000;
            if (s_gameState ==
                33) {
                setState(34);
                return;
            } else {
                s_loadingStep = 0;
                setSubState(14);
            }
        } else if ((_keysPressed & 0x404) != 0) {
            s_game_refreshAll = true;
            _current_selection--;
            if (_current_selection
                < 0) {
                // Wraps from the first option to the last.
                _current_selection = menuOptions.length -
                                          1;
            }
        } else if ((_keysPressed & 0x900) != 0) {
            s_game_refreshAll = true;
            _current_selection++;
            if (_current_selection
                >= menuOptions.length) {
                _current_selection = 0;
            }
        }
    }

    /**
     * The displayed car's _carStatus decides what 0xc020 does. In state 33 any non-zero status
     * starts race 0 on track 0. Otherwise status 1 asks to buy at k_car_list[car][2], status 2
     * opens substate 15, and status 0 does nothing.
     */
    private static void updateGarage_ChooseCar() {
        if ((_keysPressed & 0xc020) != 0) {
            if (s_gameState == 33) {
                if (_carStatus[_car_current] !=
                    0) {
                    s_currentSelectedTrack = 0;
                    s_currentSelectedRace = 0;
                    initMinimap(s_currentSelectedTrack);

                    updateSelectedRace(s_gameState == 33, 0);
                    s_game_refreshAll = true;
                    s_singleRaceState = 4;
                    return;
                }
            } else if (_carStatus[_car_current] == 1)
            {
                // buy car question
                s_buyCost = k_car_list[_car_current][2];
                initAskQuestion((byte) 3,
                                     getString(294) + '\n' +
                                     ASprite.AUTO_PALETTE_CHANGE[1] +
                                     ( (s_buyCost)) + "$ ?");

                return;
            }
            else if (_carStatus[_car_current] == 2) {
                _current_kit_pack = 0;
                s_game_refreshAll = true;
                setSubState(15);
                s_loadingStep = 0;
            }

        } else if ((_keysPressed & 0x10000) != 0) {
            s_game_refreshAll = true;
            // go back to the car and palette that were selected before
            if (s_gameState == 33) {
                Snd_stop();
                s_selectedMenuCar = _initalCarModel;
                s_lastPlayerPalette[getCarID(s_selectedMenuCar)] = (byte)
                        _initalCarPalette;
                _car_current = getCarID(s_selectedMenuCar);
                setState(34);
                return;
            }
            // On leaving, a car with status 2 stays selected. Any other car reverts to the model
            // and palette held on entry and is reloaded with that palette.
            if (_carStatus[_car_current] !=
                         2) {
                s_selectedMenuCar = _initalCarModel;
                _car_current = getCarID(s_selectedMenuCar);

                s_lastPlayerPalette[_car_current] = (byte) _initalCarPalette;
                loadPlayerCar(0, s_lastPlayerPalette[_car_current]);
            }

            _keysPressed &= ~0x10000;
            setSubState(11);
        } else if ((_keysPressed & 0x1010) != 0) {
            s_game_refreshAll = true;
            loadPlayerCar( -1, -1);
            // A status 0 car uses palette index k_car_color[car].length, one past the last colour
            // entry. For other cars a stored palette equal to that index is reset to 0, so they
            // never use the extra index.
            int palette;
            if (_carStatus[_car_current]
                == 0) {
                _car_palette = k_car_color[_car_current].length;
                palette = _car_palette;
            } else {
                if (s_lastPlayerPalette[_car_current] ==
                    k_car_color[_car_current].length) {
                    s_lastPlayerPalette[_car_current] = 0;
                }
                palette = s_lastPlayerPalette[_car_current];
            }
            setPlayerPalette(palette);
        } else if ((_keysPressed & 0x2040) != 0) {
            s_game_refreshAll = true;
            loadPlayerCar(1, -1);
            int palette;
            if (_carStatus[_car_current]
                == 0) {
                _car_palette = k_car_color[_car_current].length;
                palette = _car_palette;
            } else {
                if (s_lastPlayerPalette[_car_current] ==
                    k_car_color[_car_current].length) {
                    s_lastPlayerPalette[_car_current] = 0;
                }
                palette = s_lastPlayerPalette[_car_current];

            }
            setPlayerPalette(palette);
        }
    }

    /**
     * Tears the garage down in steps 0 to 5, one per call as loadingStep advances, or all at once
     * when reinit is true. Step 2 must run before step 3: it hands car_garage to the player car,
     * and step 3 sets car_garage to null.
     */
    private static void updateUnloadGarage(int loadingStep, boolean reinit) {
        //when requested in one step, run every unload step
        if (reinit == true) {
            int ls0;
            for (ls0 = 0; ls0 < 6; ls0++) {
                // Steps run in ascending order, and loadingStep is ignored on this path.
                updateUnloadGarage(ls0, false);
            }
        } else {
            switch (loadingStep) {
                case 0: {
                    break;
                }

                case 1: {
                    //Reset the road
                    if (!s_bIsInstantPlay) {
                        // Outside instant play the next race becomes the last one in cRoad. In
                        // instant play s_nextRace must already hold a valid index, since it
                        // indexes the start tables below.
                        s_nextRace = cRoad.s_numberOfRaces - 1;
                    }
                    // In states 34 and 33 the road and player position are left as they are; step
                    // 5 makes the same exception.
                    if (s_gameState == 34 ||
                        s_gameState ==
                        33) {
                        break;
                    }
                    if (s_playerCar != null) {
                        // The car restarts one segment past the race's start segment.
                        s_playerCar.Reset( -1,
                                          cRoad.
                                          s_raceStartRoad[s_nextRace],
                                          cRoad.
                                          s_raceStartSegment[s_nextRace] +
                                          1, 3);
                    }
                    s_lastRace = s_nextRace;

                    initMinimap(s_currentTrack);
                    break;
                }

                case 2: {

                    if (s_playerCar != null) {
                        s_playerCar.
                                updatePlayerTuning(car_garage[
                                _car_current]);
                        s_playerCar.InitCar();
                        loadPlayerCar(0, s_lastPlayerPalette[_car_current]);
                    }
                    loadEnemies();
                    break;
                }

                case 3: {
                    //Frees the garage car data
                    for (int i = 0; i < k_car_list.length; i++) {
                        car_garage[i] = null;
                        car_garage_init[i] = null;
                    }
                    car_garage = null;
                    car_garage_init = null;

                    Call_System_GC(true);
                    try {
                        Thread.sleep(100);
                    } catch (Exception ex) {
                    }
                    break;
                }

                case 4: {
                    // s_playerCar is used here without a null check, so in state 34 it must exist
                    // by this step.
                    if (s_gameState == 34) {
                        if (s_playerCar.mMesh != null) {
                            s_playerCar.mMesh.unload();
                            s_playerCar.mMesh = null;
                        }
                        if (s_playerCar.mWheels != null) {
                            s_playerCar.mWheels.unload();
                            s_playerCar.mWheels = null;
                        }
                    }
                    //unload the sprites used in the garage
                    if (s_garageSpriteCar != null) {
                        s_garageSpriteCar.unload();
                        s_garageSpriteCar = null;
                    }
                    // Only two enemy sprite slots are released; s_garageSpriteEnemyCar must hold
                    // at least two entries.
                    for (int i = 0; i < 2; i++) {
                        if (s_garageSpriteEnemyCar[i] != null) {
                            s_garageSpriteEnemyCar[i].unload();
                            s_garageSpriteEnemyCar[i] = null;
                        }
                    }
                    if (s_garageSpriteWheel != null) {
                        s_garageSpriteWheel.unload();
                        s_garageSpriteWheel = null;
                    }

                    try {
                        Thread.sleep(100);
                    } catch (Exception ex1) {
                    }

                    Call_System_GC(true);
                    break;
                }

                case 5: {
                    if (s_gameState == 34 ||
                        s_gameState ==
                        33) {
                        break;
                    }

                    s_background.setColorClearEnable(PLATFORM.
                            bClearBackground);

                    try {
                        Thread.sleep(100);
                    } catch (Exception ex2) {
                    }

                    // -1 marks no current and no next race.
                    s_currentRace = -1;
                    s_nextRace = -1;
                    setSubState(0);
                    killCops(20);
                    replacePlayerAfterRace();
                    break;
                }

                default:
                {
                    break;
                }
            }

        }
    }

    /**
     * The engine table is read before the suspension table, which must match their order in the
     * data from /misc. Counts are narrowed to short.
     */
    private static void Tuning_dataLoad() throws Exception {
        Lib_Open("/misc", true);

        byte[] tmpTuning = Lib_GetData(0, false);

        Lib_BindData(tmpTuning);
        s_tuningKitEngine = Lib_ReadShortArray2();
        s_tuningKitEngineCount = (short) s_tuningKitEngine.length;
        s_tuningKitSuspension = Lib_ReadShortArray2();
        s_tuningKitSuspensionCount = (short) s_tuningKitSuspension.length;
        Lib_UnBindData();

        Lib_Close();
    }

    /**
     * Restores the 43 entries that ApplyTuningModifiers changes from the untouched copy, so both
     * rows must hold at least 43 values.
     */
    private static void Tuning_resetCar(int carID) {
        System.arraycopy(car_garage_init[carID], 0, car_garage[carID], 0,
                         43);
    }

    private static void Tuning_drawEngineAndSuspension$34a261c(boolean selected, short[][] currentSelectionPack,
            int yOffset) {
        s_g.setColor(0xF7F7F2);
        s_g.fillRect(0, Garage.k_line1_progression_y +
                     yOffset, s_screenWidth, 1);
        s_g.setColor(0x7E7C7C);
        s_g.fillRect(0, Garage.k_line2_progression_y +
                     yOffset, s_screenWidth, 1);
        s_g.setColor(0xF7F7F2);
        s_g.fillRect(0, Garage.k_line3_progression_y +
                     yOffset, s_screenWidth, 1);
        s_g.setColor(0x7E7C7C);
        s_g.fillRect(0, Garage.k_line4_progression_y +
                     yOffset, s_screenWidth, 1);

        // With selected false every increment is 0 and only base stats show. The pack is then not
        // read, so it may be null. Increment i comes from kit column i + 3: weight, control,
        // acceleration, speed.
        int[] tmp_car_spec_incr = new int[k_car_spec_names.length];

        for (int ii = 0; ii < k_car_spec_names.length; ii++) {
            tmp_car_spec_incr[ii] = selected == false ? 0 :
                    (int)
                    currentSelectionPack[_current_kit][ii + 3];
        }

        int _car_weight_calc = car_garage[_car_current][0];

        // Outside metric mode both the weight and its percentage are halved. 1200 with +10 shows
        // 1320 in metric and 600 * 105 / 100 = 630 otherwise.
        if (!s_metric) {
            _car_weight_calc = _car_weight_calc >> 1;
        }
        _car_weight_calc = (short) (_car_weight_calc * (100 + (!s_metric ?
                tmp_car_spec_incr[0] >> 1 : tmp_car_spec_incr[0])) / 100);
        int _car_control_calc = car_garage[_car_current][1];

        _car_control_calc = (short) (_car_control_calc * (100 + tmp_car_spec_incr[1]) /
                            100);

        int _car_accel_calc = computeAccelerationTime(car_garage[_car_current],
                -tmp_car_spec_incr[2]);

        int _car_speed_calc = car_garage[_car_current][2] *
                (100 + tmp_car_spec_incr[3]) / 100;
        // Dividing by 227 first truncates: 68100 gives 300, then 300 * 100 / 90 = 333.
        _car_speed_calc = _car_speed_calc / 227 * 100 / 90;

        int tmpTextHeight = k_car_spec_names.length *
                            (font_small.GetFontHeight() +
                             font_small.GetLineSpacing()) -
                            font_small.GetLineSpacing();

        // Centres the spec rows in a 60 pixel band below the second line. Four rows of height 10
        // with spacing 2 take 4 * 12 - 2 = 46 pixels, leaving a 7 pixel top margin.
        int tmpCarSpecTextY = Garage.k_line2_progression_y + 1 + ( (60 -
                tmpTextHeight) >> 1) + yOffset;

        Tuning_drawCarSpecs(_car_weight_calc, _car_control_calc, _car_accel_calc,
                            _car_speed_calc,
                            4,
                            Garage.k_car_specs_values_x,
                            tmpCarSpecTextY);

        if (_carStatus[_car_current] != 0) {
            // Each bar is 70 pixels at a reference value: weight 2500, control 100, an
            // acceleration time of 4000, or a shown speed of 300. computeAccelerationTime must not
            // return 0 here.
            int[] k_progress_bar_length = new int[k_car_spec_names.length];
            k_progress_bar_length[0] = 70 * car_garage[_car_current][0] / 2500;
            k_progress_bar_length[1] = 70 * car_garage[_car_current][1] / 100;
            k_progress_bar_length[2] = 280000 / computeAccelerationTime(car_garage[_car_current], 0);
            k_progress_bar_length[3] = 70 * (car_garage[_car_current][2] / 227 * 100 / 90) / 300;

            for (int i = 0; i < k_car_spec_names.length; i++) {
                s_g.setColor(0x2C8700);
                s_g.fillRect(64, tmpCarSpecTextY,
                                   k_progress_bar_length[i],
                                   font_small.GetFontHeight());

                // the tuning change: green when it adds, red when it takes away
                s_g.setColor(tmp_car_spec_incr[i] > 0 ? 0x02F825 : 0xff0000);

                // A positive change is drawn after the bar's end. A negative one starts inside the
                // bar and covers the share it removes: a 50 pixel bar with -20 gets a 10 pixel red
                // part at x 104.
                s_g.fillRect(64
                                   +
                                   k_progress_bar_length[i] +
                                   ( (tmp_car_spec_incr[i] <= 0)
                                    ? (int) ( (tmp_car_spec_incr[i]) *
                                             k_progress_bar_length[i] / 100)
                                    : 0),
                                   tmpCarSpecTextY,
                        ( (tmp_car_spec_incr[i] < 0)
                         ? (int) ( ( -tmp_car_spec_incr[i]) *
                                  k_progress_bar_length[i] / 100)
                         : (int) (tmp_car_spec_incr[i] *
                                  k_progress_bar_length[i] / 100)),
                                   font_small.GetFontHeight());
                tmpCarSpecTextY += (font_small.GetFontHeight() +
                                    font_small.GetLineSpacing());
            }
        }
    }

    private static void Tuning_drawCarSpecs(int _car_weight_calc, int _car_control_calc,
                                 int _car_accel_calc, int _car_speed_calc, int car_specs_names_x,
                                 int car_specs_values_x, int car_specs_yx) {
        // specs titles
        int titleY = car_specs_yx;
        cGame.font_small.SetCurrentPalette(1);
        for (int i = 0; i < k_car_spec_names.length; i++) {
            if (s_metric) {
                cGame.font_small.DrawString(cGame.s_g, k_car_spec_names[i],
                                            car_specs_names_x, titleY,
                                            Graphics.TOP | Graphics.LEFT);
            } else {
                cGame.font_small.DrawString(cGame.s_g, k_car_spec_mph_names[i],
                                            car_specs_names_x, titleY,
                                            Graphics.TOP | Graphics.LEFT);
            }
            titleY += cGame.font_small.GetFontHeight() +
                            cGame.font_small.GetLineSpacing();
        }

        // specs values
        cGame.font_small.SetCurrentPalette(0);
        // Values are drawn only for cars with non-zero status; status 0 gets "?" in each of the
        // four rows.
        if (_carStatus[_car_current] != 0) {
            cGame.font_small.DrawString(cGame.s_g,
                                        (new StringBuffer().
                                         append(_car_weight_calc).
                                         append(getString(304)).
                                         toString()).
                                        getBytes(), car_specs_values_x,
                                        car_specs_yx , Graphics.TOP | Graphics.RIGHT);
            car_specs_yx += cGame.font_small.GetFontHeight() +
                            cGame.font_small.GetLineSpacing();

            cGame.font_small.DrawString(cGame.s_g,
                                        (new StringBuffer().
                                         append(_car_control_calc).
                                         append(" %").toString()).
                                        getBytes(), car_specs_values_x,
                                        car_specs_yx , Graphics.TOP | Graphics.RIGHT);
            // The acceleration below pads the hundredths, so 4050 shows as 4.05 S. and 4567 as
            // 4.56 S.
            car_specs_yx += cGame.font_small.GetFontHeight() +
                            cGame.font_small.GetLineSpacing();

            // acceleration time in milliseconds, shown in seconds with two decimals
            cGame.font_small.DrawString(cGame.s_g,
                                        (new StringBuffer().
                                         append(_car_accel_calc / 1000).
                                         append(".").
                                         append(_car_accel_calc / 10 % 100 < 10 ? "0" : "").
                                         append(_car_accel_calc / 10 % 100).
                                         append(" S.").
                                         toString()), car_specs_values_x,
                                        car_specs_yx , Graphics.TOP | Graphics.RIGHT);
            car_specs_yx += cGame.font_small.GetFontHeight() +
                            cGame.font_small.GetLineSpacing();

            if (s_metric) {
                cGame.font_small.DrawString(cGame.s_g,
                                            (new StringBuffer().
                                             append(_car_speed_calc)
                                             .append(" KM/H").toString()),
                                            car_specs_values_x,
                                            car_specs_yx, Graphics.TOP | Graphics.RIGHT);
            } else {
                // Converts km/h to mph by * 1000 / 1609, so 333 shows as 206.
                cGame.font_small.DrawString(cGame.s_g,
                                            (new StringBuffer().
                                             append(_car_speed_calc * 1000 / 1609)
                                             .append(" MPH").toString()),
                                            car_specs_values_x,
                                            car_specs_yx, Graphics.TOP | Graphics.RIGHT);
            }

        } else {
            cGame.font_small.DrawString(cGame.s_g,
                                        ("? ").getBytes(),
                                        car_specs_values_x,
                                        car_specs_yx , Graphics.TOP | Graphics.RIGHT);
            car_specs_yx += cGame.font_small.GetFontHeight() +
                            cGame.font_small.GetLineSpacing();
            cGame.font_small.DrawString(cGame.s_g,
                                        ("? ").getBytes(),
                                        car_specs_values_x,
                                        car_specs_yx , Graphics.TOP | Graphics.RIGHT);
            car_specs_yx += cGame.font_small.GetFontHeight() +
                            cGame.font_small.GetLineSpacing();
            cGame.font_small.DrawString(cGame.s_g,
                                        "? ",
                                        car_specs_values_x,
                                        car_specs_yx, Graphics.TOP | Graphics.RIGHT);
            car_specs_yx += cGame.font_small.GetFontHeight() +
                            cGame.font_small.GetLineSpacing();
            if (s_metric) {
                cGame.font_small.DrawString(cGame.s_g,
                                            "? ",
                                            car_specs_values_x, car_specs_yx, Graphics.TOP | Graphics.RIGHT);
            } else {
                cGame.font_small.DrawString(cGame.s_g,
                                            "? ",
                                            car_specs_values_x, car_specs_yx, Graphics.TOP | Graphics.RIGHT);
            }
        }

    }

    private static void paintTuning_SelectCategory() {
        int tmpPackNumber = s_menuHandSprite.GetAFrames(0);
        short[][] currentSelectionPack = null;

        // Only pack names 216 and 217 have a kit table; for any other pack currentSelectionPack
        // stays null.
        switch (k_tuning_kit_packs_names[_current_kit_pack]) {
            case 216:
                currentSelectionPack = s_tuningKitEngine;
                break;
            case 217:
                currentSelectionPack = s_tuningKitSuspension;
                break;
            default:
                break;
        }

        paintGarage_Common(296);

        s_menuSelectionH = s_menuSplashSelection.GetFrameHeight(0);

        // The kit banner is centred at 162 plus half the selection frame's height.
        int kit_y = 162 +
                    (s_menuSelectionH >> 1);
        cGame.font_normal.SetCurrentPalette(0);

        s_menuSplashSelection.PaintFrame(s_g, 0,
                                         s_screenWidth, kit_y,
                                         1);
        cGame.font_normal.SetCurrentPalette(0);
        cGame.font_normal.
                DrawString(s_g, k_tuning_kit_packs_names[_current_kit_pack],
                           Garage.k_category_kit_x,
                           kit_y, Graphics.
                           HCENTER | Graphics.VCENTER);
        // Read straight after drawing the category name and used as its width, so the hands sit 17
        // pixels outside each end.
        int k_category_kit_name_x = (ASprite._text_w);
        int k_category_kit_x = (
                Garage.k_category_kit_x -
                (k_category_kit_name_x / 2));

        // hands on both sides of the category name
        s_menuHandSprite.
                PaintAFrame(s_g, 0,
                            s_game_currentFrameNB %
                            tmpPackNumber,
                            k_category_kit_x +
                            17 +
                            k_category_kit_name_x,
                            kit_y, 0);
        s_menuHandSprite.
                PaintAFrame(s_g, 0,
                            s_game_currentFrameNB %
                            tmpPackNumber,
                            k_category_kit_x -
                            17,
                            kit_y, 1);

        // The hands animate every frame. Everything below is repainted only when s_game_refreshAll
        // is set, and the flag is cleared here.
        if (!s_game_refreshAll) {
            return;
        } else {
            s_game_refreshAll = false;
        }

        Tuning_drawEngineAndSuspension$34a261c(false, currentSelectionPack, 0);

        cGame.font_small.SetCurrentPalette(0);
        // The 218 and 209 tests must stay ahead of the price check, which indexes
        // currentSelectionPack. The price is column 1 of the first kit times 1000.
        if (k_tuning_kit_packs_names[_current_kit_pack] !=
            218 &&
            k_tuning_kit_packs_names[_current_kit_pack] !=
            209 &&
            s_maxTotalCash < currentSelectionPack[0][1] * 1000) {
            cGame.font_small.DrawString(cGame.s_g, 189,
                                        s_screenWidth >> 1,
                                        201,
                                        Graphics.
                                        HCENTER |
                                        Graphics.VCENTER);
        } else {
            cGame.font_small.DrawString(cGame.s_g,
                                        190,
                                        s_screenWidth >>
                                             1,
                                        201,
                                        Graphics.
                                        HCENTER |
                                        Graphics.VCENTER);

            cGame.font_small.DrawString(cGame.s_g,
                                        3,
                                        4,
                                        s_screenHeight -
                                             4,
                                        Graphics.
                                        LEFT |
                                        Graphics.
                                        BOTTOM);
        }

        cGame.font_small.DrawString(cGame.s_g,
                                    4,
                                    s_screenWidth -
                                         4,
                                    s_screenHeight -
                                         4,
                                    Graphics.
                                    RIGHT |
                                    Graphics.
                                    BOTTOM);
    }


	private static void paintTuning_SelectKit()
	{
		// Both animations must have at least one frame, because the frame counter is taken modulo
		// these counts.
		int nFrames = s_menuHandSprite.GetAFrames(2);
		int nFrames_new = menuArrows.GetAFrames(0);

		short[][] tuningKit = null;
		byte[] carsTuningKit = null;
		byte[] carsTuningKitStatus = null;

		// Select the kit buffer for this category
		switch (k_tuning_kit_packs_names[_current_kit_pack])
		{
			case 216: // engine
				tuningKit = s_tuningKitEngine;
				carsTuningKit = _tuningKitEngine;
				carsTuningKitStatus = _tuningKitEngineStatus;
				break;

			case 217: // suspension
				tuningKit = s_tuningKitSuspension;
				carsTuningKit = _tuningKitSuspension;
				carsTuningKitStatus = _tuningKitSuspensionStatus;
				break;
			
			default:
				break;
		}

		// Draw common Garage section
		paintGarage_Common(207);

		int posY = 0;
		s_menuSplashSelection.PaintFrame(s_g, 0, (s_screenWidth) , 144, 1);

		font_normal.SetCurrentPalette(1);
		font_normal.DrawString(s_g, k_tuning_kit_packs_names[_current_kit_pack], Garage.k_category_kit_x , 144, Graphics.HCENTER | Graphics.VCENTER );

		int i, posX = 0;


		// tuningKit is set only for 216 and 217 by the switch above, and this block dereferences
		// it.
		if(k_tuning_kit_packs_names[_current_kit_pack] != 218 &&
		   k_tuning_kit_packs_names[_current_kit_pack] != 209 )
		{

			// Draw the currently being tuned Kit
			font_small.DrawString(s_g, tuningKit[_current_kit][0], (s_screenWidth >> 1), 174, Graphics.HCENTER | Graphics.VCENTER );
			
			// Compute text length && paint arrows
			posX = ASprite._text_w;
			// i is the left edge of the centred name; the two hands sit 17 px outside each end.
			i = (Garage.k_category_kit_x) - posX / 2;
			
			s_menuHandSprite.PaintAFrame(s_g, 2,
					(int)(s_game_currentFrameNB % nFrames),
					i + 17 + posX,
					174, 0);
			
			s_menuHandSprite.PaintAFrame(s_g, 2,
					(int)(s_game_currentFrameNB % nFrames),
					i - 17,
					174, 1);
			
			// When no kit name line is drawn, the area below starts lower (189).
			posY = 182;
		} else {
			posY = 189;
		}
		
		// The center Kit
		// and draw a selection box around selected item
		int startX = 0;
		int sX = 0;
		int kitOffsX = 0;
		int kitOffsY = 0;

		// Offset for making kit icon image starting at 0
		int kitIconOffs = (k_tuning_kit_packs_names[_current_kit_pack] == 216) ? 0 : 10;


		s_tuning_kits.SetCurrentPalette(0);

		switch(k_tuning_kit_packs_names[_current_kit_pack]){
			case 217:
			case 216:
				sX = startX = s_screenWidth >> 1;
				
				// First print the Kits icons
				for(i = 0; i < 10; i ++)
				{
					kitOffsY = posY + 16;
					kitOffsX = sX - _current_kit * 32;
					
					// Wrap icons that fall off the screen
					if(kitOffsX >= s_screenWidth)
						kitOffsX = startX - _current_kit * 32 - (10 - i) * 32;
					else
						if(kitOffsX < 0)
							kitOffsX = startX + (10 - _current_kit) * 32 + i * 32;

					// Kits not available
					if(i >= s_tuningKitCount)
					{
						// Palette 1 is switched on once, at the first index past the count, and
						// stays on for the rest of the loop. Line 187 sets palette 0 again on each
						// paint.
						if(i == s_tuningKitCount)
							s_tuning_kits.SetCurrentPalette(1);

						s_tuning_kits.PaintFrame(s_g, i + kitIconOffs, kitOffsX, kitOffsY, 0);
					}
					else
					{
						// Print normal kit
						s_tuning_kits.PaintFrame(s_g, i + kitIconOffs, kitOffsX, kitOffsY, 0);
						
						// Kit actually not bought
						if(carsTuningKitStatus[i] == 1)
						{
							menuArrows.PaintAFrame(s_g, 0, (int)(s_game_currentFrameNB % nFrames_new), kitOffsX, kitOffsY + 7, 0);
							// Draw kit cost
							font_normal.SetCurrentPalette(1);
							// The cost of the current kit is column 2 times 100; for example, 25
							// shows "2500$".
							font_normal.DrawString(s_g, (tuningKit[_current_kit][2] * 100) + "$", s_screenWidth, 34, Graphics.TOP | Graphics.RIGHT );
						}

						// Mark the kit fitted on the car
						if(carsTuningKit[_car_current] == i)
						{
							// The bottom of the marker lines up with the bottom of the 32 px box
							// that starts at posY.
							s_hudInterface.PaintFrame(s_g, 50, kitOffsX, posY + 32 - s_hudInterface.GetFrameHeight(50), 0);
						}
					}

					// To the next column!!
					sX += 32;
				}

				s_g.setColor(0x55FF00);
				// The box is centred on startX, where the current kit is always drawn.
				s_g.drawRect(startX - 16, posY, 32, 32);

				// Draw kit effect
				Tuning_drawEngineAndSuspension$34a261c(true, tuningKit, 0);

				// Do not update text after action has been chosen
	           	if(s_gameSubState == 13){
	           		return;
	           	}

				font_small.SetCurrentPalette(0);
				// Soft key text depends on whether the kit still has to be bought
				font_small.DrawString(s_g,
						 (carsTuningKitStatus[_current_kit] == 1) ? 268 : 270,
						 4, s_screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);

			break;
			
			// Color pallettes
			case 218:
				
				// Draw arrows
				i = (k_car_color[_car_current].length * 32 + 32) >> 1;
				
				s_menuHandSprite.PaintAFrame(s_g, 0,
						(int)(s_game_currentFrameNB % nFrames),
						(s_screenWidth >> 1) + i,
						posY, 0);
				
				s_menuHandSprite.PaintAFrame(s_g, 0,
						(int)(s_game_currentFrameNB % nFrames),
						(s_screenWidth >> 1) - i,
						posY, 1);

				// Draw colour pallette
				sX = (s_screenWidth - k_car_color[_car_current].length * 32) >> 1; // starting X

				for(i = 0; i < k_car_color[_car_current].length; i ++)
				{
					s_g.setColor(k_car_color[_car_current][i]);
					s_g.fillRect(sX + i * 32, posY - 16, 32, 32);
				}
				
				s_g.setColor(0x55FF00);
				s_g.drawRect(sX + _car_palette * 32 , posY - 16 , 32, 32);

				// On the colour screen the kit effect and soft keys are drawn only on frames where
				// s_game_refreshAll is set, and the flag is cleared here. The other categories
				// draw them every frame.
				if(s_game_refreshAll == false)
					return;
				
				s_game_refreshAll = false;
				
				// Draw kit effect
				Tuning_drawEngineAndSuspension$34a261c(false, tuningKit, 0);
				
				// Do not update text after action has been chosen
	           	if(s_gameSubState == 13)
	           		return;

	           	font_small.SetCurrentPalette(0);
				font_small.DrawString(s_g, 270, 4, s_screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);

				break;
				
			// Neon
			case 209:
				
				int x, y;
				
				byte totalNeonColorOptions = 3;
				
				s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
				
				// Draw rectangle frame
				s_g.setColor(0x00ff00);
				// The frame follows the selected channel row; rows are 26 px apart, starting at
				// posY.
				y = posY + s_currentNeonSelection * 26 - 4 - 4;
				s_g.drawRect(((s_screenWidth - (s_screenWidth >> 1)) >> 1) - 4,
							 y,
							 (s_screenWidth >> 1) + 8,
							 22);
				
				// Ypos for arrows
				y = posY - 26;

				// Top arrows
				s_menuHandSprite.PaintAFrame(s_g, 1,
						(int)(s_game_currentFrameNB % nFrames),
						(s_screenWidth >> 1),
						y, 0);
				// Bottom arrows
				y = posY + 26 * totalNeonColorOptions + 6;
				
				s_menuHandSprite.PaintAFrame(s_g, 1,
						(int)(s_game_currentFrameNB % nFrames),
						(s_screenWidth >> 1),
						y, 2);
				
				// Draw pick left/right arrows
				y = posY + s_currentNeonSelection * 26 + 2 + 1;
				s_hudInterface.PaintAFrame(s_g, 0,
										   (int)(s_game_currentFrameNB % s_hudInterface.GetAFrames(0)),
										   ((s_screenWidth - (s_screenWidth >> 1)) >> 1) - 8 - s_hudInterface.GetFrameWidth(38),
										   y, 1);
				
				s_hudInterface.PaintAFrame(s_g, 0,
										   (int)(s_game_currentFrameNB % s_hudInterface.GetAFrames(0)),
										   ((s_screenWidth - (s_screenWidth >> 1)) >> 1) + (s_screenWidth >> 1) + 8 + s_hudInterface.GetFrameWidth(38),
										   y, 0);
				
				// Red bar
				drawGradientLine(s_g, ((s_screenWidth - (s_screenWidth >> 1)) >> 1),
						             ((s_screenWidth - (s_screenWidth >> 1)) >> 1) + (s_screenWidth >> 1),
						             posY, 6, 0xFF0000, 0x400000);
				
				s_g.setColor(0xFFFFFF);
				// Channels run 128..255 and map onto the half-width bar. Example: width 176 gives
				// a bar from 44 to 132; 128 gives x 44 and 255 gives 44 + 127 * 88 / 128 = 131.
				x = ((s_screenWidth - (s_screenWidth >> 1)) >> 1) + ((s_neonColor[0] - 128) * (s_screenWidth >> 1) / 128);
				s_g.fillRect(x, posY - 4, 3, 14);
				
				posY += 26;
				// Green bar
				drawGradientLine(s_g, ((s_screenWidth - (s_screenWidth >> 1)) >> 1),
						             ((s_screenWidth - (s_screenWidth >> 1)) >> 1) + (s_screenWidth >> 1),
						             posY, 6, 0x00ff00, 0x004000);
				
				s_g.setColor(0xFFFFFF);
				x = ((s_screenWidth - (s_screenWidth >> 1)) >> 1) + ((s_neonColor[1] - 128) * (s_screenWidth >> 1) / 128);
				s_g.fillRect(x, posY - 4, 3, 14);

				posY += 26;
				// Blue bar
				drawGradientLine(s_g, ((s_screenWidth - (s_screenWidth >> 1)) >> 1),
						             ((s_screenWidth - (s_screenWidth >> 1)) >> 1) + (s_screenWidth >> 1),
				                     posY, 6, 0x0000ff, 0x000040);
				
				s_g.setColor(0xFFFFFF);
				x = ((s_screenWidth - (s_screenWidth >> 1)) >> 1) + ((s_neonColor[2] - 128) * (s_screenWidth >> 1) / 128);
				s_g.fillRect(x, posY - 4, 3, 14);
				
				font_small.DrawString(s_g, 270, 4, (s_screenHeight) - 4, Graphics.BOTTOM | Graphics.LEFT );
				break;
				
			default:
				return;
		}
		
		// Reached only when a case breaks. The default case and the early returns skip this soft
		// key.
		font_small.DrawString(s_g, 265, s_screenWidth - 4, (s_screenHeight) - 4, Graphics.BOTTOM | Graphics.RIGHT );

	}
	
	/**
	 * Prepares the engine kit list for the current car
	 */
	private static void setKitPackEngine(){
		
		s_tuningKitCount = 0;
		for(int i = 0; i < s_tuningKitEngineCount; i ++){
			// Kit must be affordable
			if(s_tuningKitEngine[i][1] * 1000 <= s_maxTotalCash){
				// The count is used as a prefix. Indices below it are treated as available and the
				// rest are drawn with palette 1, so it only matches the affordable kits when
				// entries are ordered by column 1. Example: a column 1 value of 5 needs
				// s_maxTotalCash of at least 5000.
				s_tuningKitCount ++;
			}
		}
		
		// No engine available
		if(s_tuningKitCount == 0){
			// With no affordable kit, the car and _current_kit are left untouched and the category
			// screen does not open the kit list.
			return;
		}
		
		// Reset current car status !
		Tuning_resetCar(_car_current);
		
		// Start from the kit fitted on the current car
		_current_kit = _tuningKitEngine[_car_current];
		_previous_kit_engine = _tuningKitEngine[_car_current];
		
		// Remove any engine tuning upgrade for the current car
		_tuningKitEngine[_car_current] = -1;
		
		// addCarUpgrade runs while the engine entry is -1, so the car's upgrades are applied
		// without its engine kit. The saved kit is written back right after, so the fitted kit
		// itself does not change.
		addCarUpgrade(car_garage[_car_current], _car_current);
		
		// Restore current engine
		_tuningKitEngine[_car_current] = (byte)_previous_kit_engine;
		
		// Go to first kit when the car has none fitted
		if(_current_kit < 0)
			_current_kit = 0;
	}
	
	/**
	 * Prepares the suspension kit list for the current car
	 */
	private static void setKitPackSuspension(){
		
		s_tuningKitCount = 0;
		for(int i = 0; i < s_tuningKitSuspensionCount; i ++){
			// Kit must be affordable
			if(s_tuningKitSuspension[i][1] * 1000 <= s_maxTotalCash){
				s_tuningKitCount ++;
			}
		}
		
		// No suspension available
		if(s_tuningKitCount == 0){
			return;
		}

		// Reset current car status !
		Tuning_resetCar(_car_current);
		
		// Start from the kit fitted on the current car
		_current_kit = _tuningKitSuspension[_car_current];
		_previous_kit_suspension = _tuningKitSuspension[_car_current];
		
		_tuningKitSuspension[_car_current] = -1;
		
		// addCarUpgrade runs while the suspension entry is -1, so the upgrades are applied without
		// the fitted suspension. The saved value is restored right after.
		addCarUpgrade(car_garage[_car_current], _car_current);
		
		// Restore current suspension
		_tuningKitSuspension[_car_current] = (byte)_previous_kit_suspension;
		
		// Go to first kit when the car has none fitted
		if(_current_kit < 0)
			_current_kit = 0;
	}
	
	private static void updateTuning_SelectCategory() {
		
		if((_keysPressed & 0xc020) != 0)
		{
			// Reinitialize subset of kits management
			s_game_refreshAll = true;
			
			// The index is reset here before setKitPackEngine or setKitPackSuspension replace it
			// with the fitted kit.
			_current_kit = 0;
			
			switch(k_tuning_kit_packs_names[_current_kit_pack]){
			case 209:
				
				// Memorize current neon color
				for(int i = 0; i < s_neonColor.length; i ++){
					s_prevNeonColor[i] = s_neonColor[i]; 
				}
				
				s_currentNeonSelection = 0;
				// :NOTE: No break command here
				
			case 218:
				// Neon falls through to this line, so entering either neon or colour records the
				// car's palette in s_prevPalette.
				s_prevPalette = s_lastPlayerPalette[_car_current];
				break;
				
			case 216:
				setKitPackEngine();
				break;

			case 217:
				setKitPackSuspension();
				break;
			
			default:
				break;
			}

			// Colour and neon are always selectable, other categories need an available kit
    		if(k_tuning_kit_packs_names[_current_kit_pack] == 218 ||
    		   k_tuning_kit_packs_names[_current_kit_pack] == 209    ||
    		   ((k_tuning_kit_packs_names[_current_kit_pack] != 218 &&
				 k_tuning_kit_packs_names[_current_kit_pack] != 209  ) &&
				 s_tuningKitCount > 0)
			) {
    			setSubState(16);
    		}
		}
		else
    	if((_keysPressed & 0x10000) != 0)
    	{
    		s_game_refreshAll = true;
    		
    		if(s_gameState == 33)
    		{
    			s_singleRaceState = 0;
			}
    		else
    		{
    			setSubState(11);
			}
    	}
    	else   	
		if( ( _keysPressed & 0x1010 ) != 0)
    	{
    		// Reinitialize subset of kits management
    		s_game_refreshAll = true;
    		
			// The category index wraps around both ends of k_tuning_kit_packs_names.
			if(--_current_kit_pack < 0)
					_current_kit_pack = k_tuning_kit_packs_names.length - 1;
    	}
    	else
    	if( ( _keysPressed & 0x2040 ) != 0)
    	{
    		// Reinitialize subset of kits management
    		s_game_refreshAll = true;
    		
			if(++_current_kit_pack >= k_tuning_kit_packs_names.length)
					_current_kit_pack = 0;
    	}
	}
	
	private static void updateTuning_SelectKit_Engine() {

		if((_keysPressed & 0xc020) != 0)
		{
	           // See if requires to pay for kit
				if( _tuningKitEngineStatus[_current_kit] == 1)
				{
					// The cost is column 2 times 100. Nothing is fitted in this branch.
					s_buyCost = s_tuningKitEngine[_current_kit][2] * 100;
					initAskQuestion((byte) 4, getString(295) + '\n' + ASprite.AUTO_PALETTE_CHANGE[1] + s_buyCost + "$ ?");
					return;
				}// Not required to pay for the kit
				else
				{

					// Engine kit available to pick up ?
					if( _tuningKitEngineStatus[_current_kit] == 2)
						_tuningKitEngine[_car_current] = (byte)_current_kit;
					
					s_game_refreshAll = true;
					
					// Reset the current car status
					Tuning_resetCar(_car_current);
					// Add all car upgrades
					addCarUpgrade(car_garage[_car_current], _car_current);
					
					// Back to the categories
		    		setSubState(15);
				}
		}
		else
		if((_keysPressed & 0x10000) != 0)
		{
			s_game_refreshAll = true;

			// Reset current car status !
			Tuning_resetCar(_car_current);
			
			// Cancel writes back the kit saved by setKitPackEngine. The int holds a byte value, so
			// the cast loses nothing.
			_tuningKitEngine[_car_current] = (byte) _previous_kit_engine;
			
			addCarUpgrade(car_garage[_car_current], _car_current);

    		if(s_gameState == 33)
    			s_singleRaceState = 2;
    		else
    			setSubState(15);
    	}
		else
		if((_keysPressed & 0x1010 ) != 0)
		{
    		s_game_refreshAll = true;
    		if(--_current_kit < 0)
    			_current_kit = s_tuningKitCount - 1;
    		
    		if(_current_kit >= 0)
		   		return;
		}
	    else
		if((_keysPressed & 0x2040 ) != 0)
		{
    		s_game_refreshAll = true;
    		
    		if(++_current_kit < s_tuningKitCount)
    			return;
		}
		else
			return;

		// Every branch that does not return ends here, so fitting a kit or cancelling leaves
		// _current_kit at 0. Stepping right past the last kit wraps to 0, and stepping left with
		// no kits (count 0 gives -1) lands on 0 as well.
		_current_kit = 0;
	}
	
	private static void updateTuning_SelectKit_Suspension() {

		if((_keysPressed & 0xc020) != 0)
		{
	           // See if requires to pay for kit
				if( _tuningKitSuspensionStatus[_current_kit] == 1)
				{
					s_buyCost = s_tuningKitSuspension[_current_kit][2] * 100;
					initAskQuestion((byte) 4, getString(295) + '\n' + ASprite.AUTO_PALETTE_CHANGE[1] + s_buyCost + "$ ?");
					return;
				}// Not required to pay for the kit
				else
				{

					// Suspension kit available to pick up ?
					if( _tuningKitSuspensionStatus[_current_kit] == 2)
						_tuningKitSuspension[_car_current] = (byte)_current_kit;
					
					s_game_refreshAll = true;
					
					// Reset the current car status
					Tuning_resetCar(_car_current);
					// Add all car upgrades
					addCarUpgrade(car_garage[_car_current], _car_current);
					
					// Back to the categories
		    		setSubState(15);
				}
		}
		else
		if((_keysPressed & 0x10000) != 0)
		{
			s_game_refreshAll = true;

			// Reset current car status !
			Tuning_resetCar(_car_current);
			
			_tuningKitSuspension[_car_current] = (byte) _previous_kit_suspension;
			
			addCarUpgrade(car_garage[_car_current], _car_current);

    		if(s_gameState == 33)
    			s_singleRaceState = 2;
    		else
    			setSubState(15);
    	}
		else
		if((_keysPressed & 0x1010 ) != 0)
		{
    		s_game_refreshAll = true;
    		if(--_current_kit < 0)
    			_current_kit = s_tuningKitCount - 1;
    		
    		if(_current_kit >= 0)
		   		return;
		}
	    else
		if((_keysPressed & 0x2040 ) != 0)
		{
    		s_game_refreshAll = true;
    		
    		if(++_current_kit < s_tuningKitCount)
    			return;
		}
		else
			return;

		// Same exit as the engine screen: confirm, cancel, wrap past the end and an empty list all
		// leave _current_kit at 0.
		_current_kit = 0;
	}

	private static void updateTuning_SelectKit_Neon() {

		if((_keysPressed & 0xc020) != 0)
		{
    		if(s_gameState == 33)
    			s_singleRaceState = 2;
    		else
    			setSubState(15);
		}
		else
		if((_keysPressed & 0x10000) != 0)
		{
			// Restore previous neon values
			for(int i = 0; i < s_neonColor.length; i ++){
				s_neonColor[i] = s_prevNeonColor[i];
			}

    		if(s_gameState == 33)
    			s_singleRaceState = 2;
    		else
    			setSubState(15);
    	}
    	else
    	if((_keysPressed & 0x404) != 0)
    	{
    		s_game_refreshAll = true;
    		
    		// The selection wraps over the three channel rows, 0..2.
    		if(--s_currentNeonSelection < 0)
    			s_currentNeonSelection = 2;
    	}
    	else
    	if((_keysPressed & 0x900) != 0)
    	{
    		s_game_refreshAll = true;
    		
    		if(++s_currentNeonSelection >= 3)
    			s_currentNeonSelection = 0;
    	}
    	else
    	if((_keysCurrent & 0x1010) != 0)
    	{
    		s_game_refreshAll = true;
    		
    		// Held keys (_keysCurrent) move the channel by 2 per update, clamped to 128..255. The
    		// cast below turns 128..255 into byte values -128..-1.
    		s_neonColor[s_currentNeonSelection] -= 2;
    		
    		if(s_neonColor[s_currentNeonSelection] < 128)
    			s_neonColor[s_currentNeonSelection] = 128;
    		
    		// Memorize neon color into neon effect
    		cNeon.SetColor((byte)s_neonColor[0], (byte)s_neonColor[1], (byte)s_neonColor[2]);
    	}
    	else
    	if((_keysCurrent & 0x2040) != 0)
    	{
    		s_game_refreshAll = true;
    		
    		s_neonColor[s_currentNeonSelection] += 2;
    		
    		if(s_neonColor[s_currentNeonSelection] > 255)
    			s_neonColor[s_currentNeonSelection] = 255;

    		// Memorize neon color into neon effect
    		cNeon.SetColor((byte)s_neonColor[0], (byte)s_neonColor[1], (byte)s_neonColor[2]);
    	}
	}


	private static void updateTuning_SelectKit_Color() {

		if((_keysPressed & 0xc020) != 0)
		{
    		if(s_gameState == 33)
    			s_singleRaceState = 2;
    		else
    			setSubState(15);
		}
		else
		if((_keysPressed & 0x10000) != 0)
		{
			// Cancel reloads the car with the palette saved when the category was entered.
			loadPlayerCar(0 , s_prevPalette);

    		if(s_gameState == 33)
    			s_singleRaceState = 2;
    		else
    			setSubState(15);
    	}
    	else
    	if( ( _keysPressed & 0x1010 ) != 0)
    	{
    		s_game_refreshAll = true;
    		
			// Select current color palette index
			--_car_palette;
			// The palette index wraps over the colours of the current car, and each step repaints
			// the car straight away.
			if(_car_palette < 0)
				_car_palette = k_car_color[_car_current].length - 1;
				
			// Repaint car with new color
			setPlayerPalette(_car_palette);
    	}
    	else
    	if( ( _keysPressed & 0x2040 ) != 0)
    	{
    		s_game_refreshAll = true;
    		
			// Select current color palette index
			++_car_palette;
			if(_car_palette >= k_car_color[_car_current].length)
				_car_palette = 0;
				
			// Repaint car with new color
			setPlayerPalette(_car_palette);
    	}
	}
	
	// Manages all the defined kit packs
	private static void updateTuning_SelectKit(){
		
		switch(k_tuning_kit_packs_names[_current_kit_pack]){
		case 209: // neon
			updateTuning_SelectKit_Neon();
			break;
			
		case 216: // engine
			updateTuning_SelectKit_Engine();
			break;
			
		case 217: // suspension
			updateTuning_SelectKit_Suspension();
			break;
			
		case 218: // colours
			updateTuning_SelectKit_Color();
			break;
			
		default:
			break;
		}
		
	}

	/**
	 * Counts kits that are still locked but affordable and resets paging to page 1. The condition
	 * must match paintUnlockKits and saveUnlockedItems, or the page count will not match what is
	 * drawn.
	 */
	private static boolean itemUnlocked()
	{
		s_unlockItemsCounter = 0;
		s_pageNumber = 1;
		for (int i = 0; i < s_tuningKitEngine.length; ++i)
		{
			// Kit costs are stored in thousands, so a stored cost of 15 needs a maximum cash of
			// 15000; car costs are compared unscaled.
			if (_tuningKitEngineStatus[i] == 0 && s_maxTotalCash >= (s_tuningKitEngine[i][1] * 1000))
			{
				++s_unlockItemsCounter;
			}	
		}
		for (int i = 0; i < s_tuningKitSuspension.length; ++i)
		{
			if (_tuningKitSuspensionStatus[i] == 0 && s_maxTotalCash >= (s_tuningKitSuspension[i][1] * 1000))
			{
				++s_unlockItemsCounter;
			}
		}
		if (s_unlockItemsCounter > 0)
		{
			return true;
		}
		return false;
	}

	private static boolean carsUnlocked()
	{
		s_unlockItemsCounter = 0;
		s_pageNumber = 1;
		for (int i = 0; i < k_car_list.length; ++i)
		{
			if (_carStatus[i] == 0 && s_maxTotalCash >= k_car_list[i][1])
			{
				++s_unlockItemsCounter;
			}
		}
		if (s_unlockItemsCounter > 0)
		{
			return true;
		}
		return false;
	}

	private static void paintUnlockCar()
	{
		int itemsToDrawMax = 1;
		// With one item per page, page 3 starts at the third eligible car, index 2.
		int firstDisplayedItem = (s_pageNumber - 1) * itemsToDrawMax;
		int currentItem = 0;
		byte[] unlockMsg;
		s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
		s_g.setColor(0x0);

		s_menuSplashSelection.PaintFrame(s_g, 0, s_screenWidth, s_menuSplashSelection.GetFrameHeight(0) >> 1, Graphics.HCENTER);
		font_normal.SetCurrentPalette(0);
		font_normal.DrawString(s_g, 183, s_screenWidth >> 1, s_menuSplashSelection.GetFrameHeight(0) >> 1, Graphics.HCENTER | Graphics.VCENTER);
		
		// For a screen height of 320, the panel spans from y 80 with height 188 and ends at 268.
		// The footer below is drawn two font heights above that edge.
		drawTransparentRect(0, s_screenHeight >> 2, s_screenWidth, (s_screenHeight >> 1) + 28, 0x403c47, 0xffffff);
		int y = (s_screenHeight >> 2) + font_normal.GetFontHeight() + 8;

		String unlockCarStr = getString(239);
		unlockMsg = font_normal.Str_fitToFixedWidth(unlockCarStr.getBytes(), s_screenWidth - 10);
		font_normal.SetCurrentPalette(0);
		font_normal.DrawString(s_g, unlockMsg, s_screenWidth >> 1, y, Graphics.HCENTER | Graphics.VCENTER);

		y += 2 * font_normal.GetFontHeight();
		for (int i = 0; i < k_car_list.length; ++i)
		{
			if (_carStatus[i] == 0 && s_maxTotalCash >= k_car_list[i][1])
			{
				// Every eligible item advances currentItem, even when it is off the current page,
				// so paging stays consistent between pages.
				if (currentItem >= firstDisplayedItem && ((currentItem - firstDisplayedItem) < itemsToDrawMax))
				{
					font_normal.SetCurrentPalette(2);
					font_normal.DrawString(s_g, k_car_list[i][3], s_screenWidth >> 1, y, Graphics.HCENTER | Graphics.VCENTER);
					
					
					loadUnlockedCarSprite(i);
					
					s_unlockedCar.PaintFrame(s_g, 0, s_screenWidth >> 1, (s_screenHeight >> 2) + ((s_screenHeight >> 1) + 28 >> 1), 0);
				}
				++currentItem;
			}
		}

		y = (s_screenHeight >> 2) + ((s_screenHeight >> 1) + 28) - (font_normal.GetFontHeight() << 1);
		font_normal.SetCurrentPalette(0);
		unlockMsg = font_normal.Str_fitToFixedWidth(getString(51).getBytes(), s_screenWidth - 10);
		font_normal.DrawString(s_g, unlockMsg, s_screenWidth >> 1, y, Graphics.HCENTER | Graphics.VCENTER);
	}

	private static void loadUnlockedCarSprite(int idx)
	{
		// This runs on every paint, so the sprite is reloaded only when the car index changes. The
		// resource id in "/misc" is 3 plus the car index.
		if (s_lastUnlockedCarSpriteIdx == idx)
		{
			return;
		}
		s_lastUnlockedCarSpriteIdx = (byte) idx;
		Lib_Open("/misc", true);
		s_unlockedCar.unload();
		s_unlockedCar.Load(Lib_GetData(3 + idx, false), 0);
		Lib_Close();
	}

	private static void paintUnlockKits()
	{
		int itemsToDrawMax = 2;
		// With two items per page, page 2 starts at the third eligible kit, index 2.
		int firstDisplayedItem = (s_pageNumber - 1) * itemsToDrawMax;
		int currentItem = 0;
		byte[] unlockMsg;
		s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
		s_g.setColor(0x0);

		s_menuSplashSelection.PaintFrame(s_g, 0, s_screenWidth, s_menuSplashSelection.GetFrameHeight(0) >> 1, Graphics.HCENTER);
		font_normal.SetCurrentPalette(0);
		font_normal.DrawString(s_g, 183, s_screenWidth >> 1, s_menuSplashSelection.GetFrameHeight(0) >> 1, Graphics.HCENTER | Graphics.VCENTER);
		
		drawTransparentRect(0, s_screenHeight >> 2, s_screenWidth, (s_screenHeight >> 1) + 16, 0x403c47, 0xffffff);
		int y = (s_screenHeight >> 2) + (font_normal.GetFontHeight() << 1);

		unlockMsg = font_normal.Str_fitToFixedWidth(getString(240).getBytes(), s_screenWidth - 10);
		font_normal.SetCurrentPalette(0);
		font_normal.DrawString(s_g, unlockMsg, s_screenWidth >> 1, y, Graphics.HCENTER | Graphics.VCENTER);

		y += 3 * font_normal.GetFontHeight();
		for (int i = 0; i < s_tuningKitEngine.length; ++i)
		{
			if (_tuningKitEngineStatus[i] == 0 && s_maxTotalCash >= (s_tuningKitEngine[i][1] * 1000))
			{
				if (currentItem >= firstDisplayedItem && ((currentItem - firstDisplayedItem) < itemsToDrawMax))
				{
					s_tuning_kits.SetCurrentPalette(0);
					// Engine kit icons use frames from 0 and suspension icons start at frame 10,
					// so engine kits must stay within frames 0 to 9.
					s_tuning_kits.PaintFrame(s_g, i + 0, 16, y, 0);
					int temp = s_tuning_kits.GetFrameWidth(i + 0);
					byte[] tempStrX = font_normal.Str_fitToFixedWidth(getString(s_tuningKitEngine[i][0]).getBytes(), s_screenWidth - temp - 12);
					font_normal.SetCurrentPalette(2);
					font_normal.DrawString(s_g, tempStrX, temp + 16, y, Graphics.VCENTER | Graphics.LEFT);
					y += s_tuning_kits.GetFrameHeight(i + 0) + 10;
				}
				++currentItem;
			}
		}
		for (int i = 0; i < s_tuningKitSuspension.length; ++i)
		{
			if (_tuningKitSuspensionStatus[i] == 0 && s_maxTotalCash >= (s_tuningKitSuspension[i][1] * 1000))
			{
				if (currentItem >= firstDisplayedItem && ((currentItem - firstDisplayedItem) < itemsToDrawMax))
				{
					s_tuning_kits.SetCurrentPalette(0);
					s_tuning_kits.PaintFrame(s_g, i + 10, 16, y, 0);
					int temp = s_tuning_kits.GetFrameWidth(i + 10);
					byte[] tempStrX = font_normal.Str_fitToFixedWidth(getString(s_tuningKitSuspension[i][0]).getBytes(), s_screenWidth - temp - 10);
					font_normal.SetCurrentPalette(2);
					font_normal.DrawString(s_g, tempStrX, temp + 16, y, Graphics.VCENTER | Graphics.LEFT);
					y += s_tuning_kits.GetFrameHeight(i + 10) + 10;
				}
				++currentItem;
			}
		}
		y = (s_screenHeight >> 2) + ((s_screenHeight >> 1) + 16) - (font_normal.GetFontHeight() << 1);
		font_normal.SetCurrentPalette(0);
		unlockMsg = font_normal.Str_fitToFixedWidth(getString(52).getBytes(), s_screenWidth - 10);
		font_normal.DrawString(s_g, unlockMsg, s_screenWidth >> 1, y, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Marks every affordable locked car and kit as unlocked, so carsUnlocked and itemUnlocked then
	 * return false for the same cash. If the kit tables are not loaded, cars are not updated
	 * either.
	 */
	private static void saveUnlockedItems() 
	{
		if (s_tuningKitEngine == null)
		{
			return;
		}
		for (int i = 0; i < k_car_list.length; ++i)
		{
			if (_carStatus[i] == 0 && s_maxTotalCash >= k_car_list[i][1])
			{
				_carStatus[i] = 1;
			}
		}
		for (int i = 0; i < s_tuningKitEngine.length; ++i)
		{
			if (_tuningKitEngineStatus[i] == 0 && s_maxTotalCash >= (s_tuningKitEngine[i][1] * 1000))
			{
				_tuningKitEngineStatus[i] = 1;
			}
		}
		for (int i = 0; i < s_tuningKitSuspension.length; ++i)
		{
			if (_tuningKitSuspensionStatus[i] == 0 && s_maxTotalCash >= (s_tuningKitSuspension[i][1] * 1000))
			{
				_tuningKitSuspensionStatus[i] = 1;
			}
		}
	}

	/**
	 * Paint menu car.
	 */
	private static void Paint_Menu_Car(int xPoz, int yPoz, int width, int height, int zPoz, int scrPoz)
	{
		// Defaults to a 4:3 aspect. These values set the camera aspect only, not the pixel size of
		// the viewport.
		Paint_Menu_Car(xPoz, yPoz, width, height, zPoz, 4, 3, scrPoz);
	}

	/**
	 * Paint menu car.
	 */
	private static void Paint_Menu_Car(int xPoz, int yPoz, int width, int height, int zPoz, int aspectW, int aspectH, int scrPoz)
	{
		// set clip
		s_g.setClip(xPoz, yPoz, width, height);
		// animate mesh yaw
		s_meshYaw = cMath.normAngle(cMath.addAngle(s_meshYaw, 11));
		//
		// Render car mesh
		//
		{
			// The camera is set up again on every call because the aspect may differ between
			// callers.
			setupMenuCamera(aspectW, aspectH);
			drawMenuCar(xPoz, yPoz, width, height, zPoz, -275, s_meshYaw, 0, true);
		}

		// reset clip
		s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
	}

	/**
	 * Setup 3D camera for car display on menu.
	 * @param viewPW Width of the viewport to draw the car to.
	 * @param viewPH Height of the viewport to draw the car to.
	 */
	private static void setupMenuCamera(int viewPW, int viewPH)
	{
		s_camera.setPerspective(60.0f, (float)viewPW / (float)viewPH, 10.0f / PLATFORM.mCoord2JsrDivider, 5000.0f / PLATFORM.mCoord2JsrDivider);
		s_camNearView = 10;
		s_camViewportW = viewPW;
		s_camViewportH = viewPH;
		// Precedence gives ((sin * near * 2) << 7) / cos. The sin/cos ratio cancels cMath's
		// fixed-point scale, so the result is 2 * near * tan(341) scaled by 128.
		s_camH = (cMath.sin(341) * s_camNearView * 2 << 7) / cMath.cos(341);
		// Keeps the viewport aspect; for 4:3, camW is camH * 4 / 3.
		s_camW = (int)((float)(s_camH * s_camViewportW) / (float)s_camViewportH);
	}

	/**
	 * Draw menu car.
	 * @param vX Viewport X.
	 * @param vY Viewport Y.
	 * @param vW Viewport width.
	 * @param vH Viewport height.
	 * @param camLever Camera lever.
	 * @param camPitch Camera pitch.
	 * @param meshYaw Player car mesh yaw.
	 * @param camXTranslate Camera X translate.
	 * @param paintCar If true car automaticaly painted.
	 */
	private static void drawMenuCar(int vX, int vY, int vW, int vH, int camLever, int camPitch, int meshYaw, int camXTranslate, boolean paintCar)
	{
		// set clip
		s_g.setClip(vX, vY, vW, vH);
		int camX = 0 + camXTranslate;
		// The shift by 12 removes the fixed-point scale from the trig product.
		int camY = (-500 - cMath.cos(camPitch) * camLever) >> 12;
		int camZ = (0 - cMath.sin(camPitch) * camLever) >> 12;
		// begin 3D rendering
		begin3D(s_g, vX, vY, vW, vH, 0);
		setCamera(1024, -275, 0, camX, camY, camZ);
		// The shared player car is placed at a fixed pose with zero speed, overwriting whatever
		// state it held.
		s_playerCar.mX = 0;
		s_playerCar.mY = 0;
		s_playerCar.mZ = -5;
		s_playerCar.mYaw = meshYaw;
		s_playerCar.mSpeed = 0;
		s_playerCar.mPitch = 0;
		//
		// Render player mesh
		//
		if (paintCar)
		{
			s_playerCar.render(s_g3d);
			// The neon effect is drawn only for unlocked cars.
			if (_carStatus[_car_current] != 0)
			{
				cNeon.render(s_g3d, s_playerCar.mX, s_playerCar.mY, s_playerCar.mZ, s_playerCar.mYaw, s_playerCar.mCarWidth, s_playerCar.mCarLength);
			}
		}
		// end 3D rendering
		end3D();
		// reset clip
		s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
	}

	/*function used for setting current player car palette*/
	private static void setPlayerPalette(int id)
	{
		/* load texture data from file */
		LoadFileDataBuffer();

		// Textures load only while the garage sprites are null. loadPlayerCar nulls them, so the
		// first call after a car change loads that car's textures.
		if (s_garageSpriteCar == null)
		{
			int meshIdx = cCar.s_mCarProperties[k_car_list[_car_current][0]][0];
			int textureIdx = cMesh.s_mMeshProperties[meshIdx][0];
			s_garageSpriteCar = new ASprite();
			LoadFile("/res/" + cTexture.s_textureFiles[textureIdx] + ".tex");
			s_garageSpriteCar.Load(_file_data, 0);
			s_playerCar.mMesh.mTexture.mSprite = s_garageSpriteCar;
			Lib_Close();
		}

		if (s_garageSpriteWheel == null)
		{
			int meshIdx = cCar.s_mCarProperties[k_car_list[_car_current][0]][1];
			int textureIdx = cMesh.s_mMeshProperties[meshIdx][0];
			s_garageSpriteWheel = new ASprite();
			LoadFile("/res/" + cTexture.s_textureFiles[textureIdx] + ".tex");
			s_garageSpriteWheel.Load(_file_data, 0);
			s_playerCar.mWheels.mTexture.mSprite = s_garageSpriteWheel;
			Lib_Close();
		}

		s_lastPlayerPalette[_car_current] = (byte)id;
		_car_palette = id;
		s_playerCar.mMesh.mTexture.setPalette(id);
		s_playerCar.mMesh.mTexture.buildTexture();
		// Wheels use palette 1 only when id equals the number of colours for the current car;
		// otherwise they use palette 0.
		s_playerCar.mWheels.mTexture.setPalette(id != k_car_color[_car_current].length ? 0 : 1);
		s_playerCar.mWheels.mTexture.buildTexture();

		/* free texture data */
		UnloadFileDataBuffer();

		// Requests a collection after the file buffer is released.
		Call_System_GC(false);
	}

	/**Load player car mesh and textures.
	 * @param direction Offset added to the current car index; wraps around the car list.
	 * @param index Car palette index, or -1 to leave the palette unchanged.
	 */
	private static void loadPlayerCar(int direction, int index)
	{
		if (s_playerCar.mMesh != null)
		{
			s_playerCar.mMesh.unload();
			s_playerCar.mMesh = null;
		}
		if (s_playerCar.mWheels != null)
		{
			s_playerCar.mWheels.unload();
			s_playerCar.mWheels = null;
		}

		// Wraps to the opposite end rather than taking a modulo, so only steps of -1, 0 or +1 keep
		// their offset. For example, -1 from car 0 gives the last car.
		_car_current += direction;
		if (_car_current < 0)
		{
			_car_current = k_car_list.length - 1;
		}
		if (_car_current >= k_car_list.length)
		{
			_car_current = 0;
		}
		
		// update car model in case we changed menu
		s_selectedMenuCar = k_car_list[_car_current][0];
		if (s_garageSpriteCar != null)
		{
			s_garageSpriteCar.unload();
			s_garageSpriteCar = null;
		}

		if (s_garageSpriteWheel != null)
		{
			s_garageSpriteWheel.unload();
			s_garageSpriteWheel = null;
		}

		s_playerCar.mModelType = s_selectedMenuCar;

		Lib_Open(cMesh.getLib(cCar.s_mCarProperties[s_selectedMenuCar][0]), true);
		s_playerCar.InitCarMesh();
		Lib_Close();

		Lib_Open("/meshprop", true);
		s_playerCar.InitCarAnchors();
		Lib_Close();


		// With -1 no texture is rebuilt here; the garage sprites stay null until setPlayerPalette
		// runs.
		if (index != -1)
		{
			_car_palette = index;
			s_lastPlayerPalette[_car_current] = (byte)(index - 1);
			setPlayerPalette(index);
		}

		//update car dimensions
		s_playerCar.mCarWidth = car_garage_init[_car_current][7];
		s_playerCar.mCarLength = car_garage_init[_car_current][8];
	}

	/** Load enemy car meshes and textures. */
	private static void loadEnemies()
	{
		// Does nothing without an enemy array. The loops below require at least five enemy cars
		// and two enemy sprites.
		if (s_enemyCar == null)
		{
			return;
		}
		for (int i = 0; i < 2; ++i)
		{
			if (s_garageSpriteEnemyCar[i] != null)
			{
				s_garageSpriteEnemyCar[i].unload();
				s_garageSpriteEnemyCar[i] = null;
			}
			if (s_enemyCar[i].mMesh != null)
			{
				s_enemyCar[i].mMesh.unload();
				s_enemyCar[i].mMesh = null;
			}
			if (s_enemyCar[i].mWheels != null)
			{
				s_enemyCar[i].mWheels.unload();
				s_enemyCar[i].mWheels = null;
			}
		}
		int carModel;
		// init enemy cars
		for (int i = 0; i < 2; ++i)
		{
			// Both loaded enemies use the model currently selected in the menu.
			carModel = s_selectedMenuCar;
			s_enemyCar[i].mModelType = carModel;
			Lib_Open(cMesh.getLib(cCar.s_mCarProperties[carModel][0]), true);
			s_enemyCar[i].InitCarMesh(i);
			Lib_Close();

			Lib_Open("/meshprop", true);
			s_enemyCar[i].InitCarAnchors();
			Lib_Close();
		}

		// remaining enemies share the meshes of the first two
		for (int i = 2; i < 5; ++i)
		{
			// With i & 1, enemies 2 and 4 share the objects of enemy 0 and enemy 3 shares those of
			// enemy 1. Unloading a shared mesh affects every car using it, which is why only
			// enemies 0 and 1 are unloaded above.
			s_enemyCar[i].mMesh = s_enemyCar[i & 1].mMesh;
			s_enemyCar[i].mMeshLod = s_enemyCar[i & 1].mMeshLod;
			s_enemyCar[i].mWheels = s_enemyCar[i & 1].mWheels;
		}

		LoadFileDataBuffer();

		for (int i = 0; i < 2; ++i)
		{
			if (s_garageSpriteEnemyCar[i] == null)
			{
				// The texture comes from the current car's mesh, matching the model loaded above.
				int meshIdx = cCar.s_mCarProperties[k_car_list[_car_current][0]][0];
				int textureIdx = cMesh.s_mMeshProperties[meshIdx][0];
				s_garageSpriteEnemyCar[i] = new ASprite();
				LoadFile("/res/" + cTexture.s_textureFiles[textureIdx] + ".tex");
				s_garageSpriteEnemyCar[i].Load(_file_data, 0);
				Lib_Close();
			}
			s_enemyCar[i].mMesh.mTexture.mSprite = s_garageSpriteEnemyCar[i];
			s_enemyCar[i].mMesh.mTexture.buildTexture();
		}

		// Player tuning is applied only to enemies 2 to 4.
		for (int i = 2; i < 5; ++i)
		{
			s_enemyCar[i].updatePlayerTuning(car_garage[_car_current]);
		}

		/* free texture data */
		UnloadFileDataBuffer();
	}

	/**
	 * Returns the first index in k_car_list whose model matches, or -1 when none does.
	 */
	static int getCarID(int carModel)
	{
		for (int i = 0; i < k_car_list.length; ++i)
		{
			if (k_car_list[i][0] == carModel)
			{
				return i;
			}
		}
		return -1;
	}
}
