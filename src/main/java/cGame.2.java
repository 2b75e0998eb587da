import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.media.Player;

/**
 * Every field here is static, so all instances share one game state. The static block at the end
 * reads k_car_list and k_cityCount, and Java initializes statics in textual order, so that block
 * has to stay after both.
 */
public final class cGame extends Canvas implements Runnable, DISPLAY {
	static  int s_phoneManufacturer 							= -1; 
	static  int s_phoneModel 									= 0;
	
  	static int s_lastSoundId = -1;
  	static int s_lastSoundLoop = 0;
    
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
	/**
	 * These four arrays use the same sound index as s_sndDuration and must keep its length.
	 */
	static  Player[] s_sndPlayer = new Player[s_sndDuration.length];
	static byte[][] s_sndData = new byte[s_sndDuration.length][];
	static int[] s_sndLoop = new int[s_sndDuration.length];
	static long[] s_sndStart = new long[s_sndDuration.length];
	static public boolean is_soundPlay = true;
	
	/**
	 * The sfx arrays use a literal 6 rather than a shared length, so all four must change
	 * together.
	 */
	static  Player[] s_sfxPlayer = new Player[6];
	static  byte[][] s_sfxData = new byte[6][]; 
	static int[] s_sfxLoop = new int[6];
	static long[] s_sfxStart = new long[6];
	static String err = "";
	static long  s_newStateTime 							= 0;
	static int s_conformQuestion 							= 2;

	/** car lists */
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
	
	/* Cities count */
    static final int k_cityCount = s_menuTrackInfos.length;
    
    /** Stores if each city is already unlocked */
	static boolean[] s_citiesUnlocked = new boolean[k_cityCount];

	static boolean s_gameFinished = false;
	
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

	

/**
 * The four main-menu lists differ only in ids 23 and 24. IGP adds 23 after 21, GLIVE adds 24 after
 * 23, and NONGLIVE keeps 24 without 23.
 */
static final int[] k_menuMainOption_IGP = 
     {20, 21, 23, 22, 26, 27, 28 };

static final int[] k_menuMainOption_NONIGP = 
     {20, 21, 22, 26, 27, 28 };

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
     
static int frameTime = 0;   

    static boolean s_bIsFlipped = false;
	static int s_pageWidth[] = new int[5];

static int END_GAME_STEPS = 7;
static int FOV_CHANGE_FRAMES = 20;

   
static int s_gameState = -1;
static int s_prevGameSubState = -1;
static int s_gameNextSubState = -1;
static int s_prevMenuSelection = 0;
static boolean s_isMapBlinking = false;
static boolean s_useVibration = false;
static boolean b_isIGPNew = true;

   /**
    * The first three arrays are sized by k_car_list.length. The two status arrays use a literal
    * 10, which equals the car count and the ten bytes each status block gets in the save layout.
    * Adding a car therefore also requires changing those literals.
    */
   static byte[] 
		_tuningKitEngine			= new byte[k_car_list.length],
		_tuningKitSuspension		= new byte[k_car_list.length],
		_carStatus					= new byte[k_car_list.length],
		_tuningKitEngineStatus		= new byte[10],
		_tuningKitSuspensionStatus	= new byte[10];
   
static int  s_hintStringID = -1;

static int[] s_interfaceFlashingCopAnims = new int[]{-1, 3, 4, 3, -1, 5, 6, 5};
   
/** graphics objects */
static Graphics s_g = null;
static Graphics3D s_g3d = null;

	static int s_camShakeDir = 1;
    
	static ASprite[] s_minimapSprite = null;
	static ASprite[] s_minimapSpriteSky = null;

	public static cParticleSystem mPartSys = null; 

	static int s_game_frameDT = 0;
	
	static long s_game_totalExecutionTime = 0;
	static int s_game_currentFrameNB = 0;

	static int s_current_language = -1;
	static boolean s_soundEnabled = false;
	static boolean s_soundSfxEnabled = false;

	static boolean s_metric = false;
	static boolean s_optionAutoBrake = false;
		  
    static int s_interfBottomBarMsg = 0;
	static boolean s_bIsInPaint = false;
	static int gc_timer = 0;
    
  
	static boolean s_stateShouldPlaySound = false;
	static int s_statePlaySnd = 0;
	static int s_askQuestionSelection = 0;
	static int s_numberOfEnemies = 3;
	static final int[] s_raceDistructionGain = {600, 600, 600};

	 // Car stat (Score card)
    static int s_raceRankValue = 0;
    static int s_raceDistructionValue = 0;
    static int s_raceSpeedValue = 0;
    static int s_raceJumpValue = 0;
    static int s_raceFelonyPenalty = 0;
    static int s_raceBonusValue = 0;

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

	/**
	 * Three colours in 0xRRGGBB order: red, yellow, green.
	 */
	static final int[] LIFE_BAR_COLORS =
		{ 0x00ff0000, 0x00ffff00, 0x0000ff00 };

	static int prevTransparentColor = -1;

	static boolean s_gameRestarted = false;

	static boolean s_useIntroCamera = false;

// When unlocking something, need to know what to display, car or challenge
    static byte s_unlockType = -1;
    
    
// Variables used to check if we're on the first call of the game loop
    static boolean firstTime = true;
   
    // Step index for beginGame
    static int s_beginGameStep = 0;

	static int s_raceSoundId = -1;   
	static int s_endGame_Step = 0;
    
	static byte[] _file_data = null;

// Messages for the interface
    static String s_InterfaceMessage = "";    
    static long s_maxMessageTime = -1;
    static long s_currentMessageTime = 0;
    static int s_interfMsgId = -1;
    static int s_messageY = 0;

	static int s_minimapWidth = 0;
	static int s_minimapScaleFactor = 0;
	static int s_minimapOffsetX = 0;
	static int s_minimapOffsetY = 0;
    
	static int s_cityIsMineLastCity = -1;
	static int s_cityIsMineLastCar = -1;

	static  byte s_currentSelectedRace = 0;
	static  byte s_arrowOffset = 0;
	static  byte s_completedMissionsCount = 0;
	static  byte s_lastUnlockedTrack = 0;
	
	
	static int s_segmentsSkiped = 0;
	
	
	static  int s_stepArrow = 0;
	static int direction = 1 ;
	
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
       // 99 is Image2D.RGB, so these are mutable 128 x 64 and 32 x 32 RGB images. Both sides are
       // powers of two, which M3G requires of any image bound to a Texture2D.
       s_garageImage2DCar = new Image2D(99, 128, 64);
       s_garageImage2DWheel = new Image2D(99, 32, 32);
       s_garageImage2DEnemyCar = null;
       s_garageSpriteCar = null;
       s_garageSpriteWheel = null;
       s_garageSpriteEnemyCar = null;
   	   s_exception = null;
	}
}
