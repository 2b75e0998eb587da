import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Transform;
import javax.microedition.media.Player;

/**
 * All game state here is static, so every cGame instance shares one set of values; only nrUpdates
 * belongs to an instance. As a Canvas the class gets paint and key callbacks from the platform,
 * and as a Runnable it can be handed to a Thread.
 */
public final class cGame extends Canvas implements Runnable, DISPLAY {

    static int s_phoneManufacturer;
    static int s_phoneModel;
    
    /**
     * A static final field with no initializer is a blank final, so it must be assigned exactly
     * once in a static initializer or the class does not compile. Final fixes only the array
     * reference; its elements stay writable.
     */
    static final int[] s_sndDuration;
		
    static int s_lastSoundId;
    static int s_lastSoundLoop;
    static Player[] s_sndPlayer; // Music buffer.
    static byte[][] s_sndData;
    static int[] s_sndLoop;
    static long[] s_sndStart;
    static int s_sndPlaying;     // Music selector for play/stop.
    static boolean s_sndRecreateBigSounds;
    /**
     * This is public, so any class can change it, not only classes in the same package.
     */
    public static boolean is_soundPlay;
		
    static Player[] s_sfxPlayer; // Sfx buffer.
    static byte[][] s_sfxData;
    static int[] s_sfxLoop;
    static long[] s_sfxStart;
    static int s_sfxPlaying;     // Sfx selector for play/stop.
		
		static String err;

    /**
     * Millisecond values are kept in a long. An int counting milliseconds would wrap after 2^31
     * ms, which is about 24.8 days.
     */
    static long s_newStateTime;
    static int s_conformQuestion;
		
    /**
     * Only the reference is final; entries in this table can still be changed at run time.
     */
    static final int[][] k_car_list;

    static final int[] s_menuTrackInfos;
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

    static int s_challengeType;

    static final int[][] s_menuCityEventData;
    /**
     * This is also a blank final. It is fixed once the class is initialized, but it cannot be used
     * where a constant expression is required.
     */
    static final int k_cityCount;

    static boolean[] s_citiesUnlocked;
    static boolean s_gameFinished;

    /**
     * Final covers only the outer reference. The inner arrays and the bytes inside them can still
     * be replaced.
     */
    static final byte[][][] s_nextCity;

    static final int[] k_skyLayerGlobalRanges;
    static final int[] skyColors;
    static final int[] groundColors;

    // states data
    static final int k_menuMainOption_IGP[];
    static final int k_menuMainOption_NONIGP[];
    /**
     * Unlike the menu tables around it, this one is not final, so the reference can be reassigned
     * at run time.
     */
    static int k_menuMainOption[];
    static final int k_menuMainOption_GLIVE[];
    static final int k_menuMainOption_NONGLIVE[];
    static final int k_menuSelectLanguage[];
    static final int k_menuConfirm[];
    static final int k_menuIngame[];
    static final int k_menuIngameRace[];
    static final int k_menuIngameSingleRace[];
    static final int k_menuOptionsOption[];
    static final int k_menuOptionsOptionIngame[];

    // logic frame rate
    static int module_generic_height;
    static int frameTime;
    /**
     * This is the only instance field. A second cGame would keep its own count here while sharing
     * every static field with the first.
     */
    int nrUpdates;

    static boolean s_bIsFlipped;
    static int[] s_pageWidth;

    // last part of the game
    static int END_GAME_STEPS;

    static int s_fov;
    static int s_fovChangeFrame;
    static int FOV_CHANGE_FRAMES;

    // Game States
    static int s_gameState;
    static int s_gameSubState;
    static int s_prevGameSubState;
    static int s_gameNextSubState;    // used for game flow
    static int s_prevGameState;        // used for game flow
    static int s_prevMenuSelection;
    static int s_gameNextState;
    static int s_skipRender;
    static int s_gameDayNight;
    static boolean s_isMapBlinking;

    /** Vibration OPTION */
    static boolean s_useVibration;

    static boolean b_isIGPNew;

    // Tuning Kit variables
    static byte[] _tuningKitEngine;
    static byte[] _tuningKitSuspension;

    static byte[] _carStatus;

    static byte[] _tuningKitEngineStatus;
    static byte[] _tuningKitSuspensionStatus;

    static int s_raceCash;
    static int s_TotalCash;
    static int s_maxTotalCash;
    static int s_bustedCashPenalty;
    static int s_beatThemAllPoints;
    static int s_challengePoints;

    // Q&A variables
    static int s_hintStringID;

    static int[] s_interfaceFlashingCopAnims;

    static Graphics s_g;
    static Graphics3D s_g3d;

    static Camera s_camera;
    static Transform s_cameraTransform;
    static Background s_background;
    static cCar s_playerCar;
    static cCar[] s_enemyCar;
    static cCar[] s_touristCar;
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
    static int s_camShakeDir;

    // Game drawing buffer
    static Image s_imgBackBuffer;
    static Graphics s_gBackBuffer;

    //<time in miliseconds>
    static long s_fpsTime;
    static int s_slowMotionFrames;
    static long s_updateTimer;
    static long s_secondsTimer;
    static long s_renderCounter;
    /**
     * As a long this counter does not wrap in practice. An int counting 60 frames per second would
     * wrap after about 414 days.
     */
    static long s_frameCounter;
    static long s_stateTime;
    static long s_raceTime;

    static ASprite font_normal;// fonts
    static ASprite font_small;
    static ASprite font_interface;
    static ASprite 	font_interface_numbers;
    
    static ASprite menuArrows;// menu

    static Image smokePNG;// particle effects

    static ASprite[] s_minimapSprite;
    static ASprite[] s_minimapSpriteSky;
    static int s_LSK;
    static int s_RSK;
    static int s_menuPos;
    static int s_menuItemCount;
    static int s_menuBG;
    static int s_menuTitle;
    static int s_menuAlignment;
    static int s_menuX;
    static int s_menuY;
    static int s_menuOptionsHeight;
    static int s_menuHeight;
    static int s_menuBgY;

    // particle effect system
	public static cParticleSystem mPartSys;

    // SPLASH
    static int s_logoTimer;
    static Image s_logo;

    // current benchmark information
    static int s_game_frameDT;
    static long s_game_totalExecutionTime;
    static int s_game_currentFrameNB;

    static int s_dt;

    static int s_loadingStep;
    static boolean s_bGoToNextLoadingStep;

    // Language variables
    static short[] _StrMgr_Offsets;
    static byte[] _StrMgr_Pack;

    static int s_current_language;
    static boolean s_bChangeLanguage;
    static boolean s_game_refreshAll;
    static boolean s_game_refreshBB;
    static boolean s_game_refreshMenu;

    static int s_menuSelectionX;
    static int s_menuSelectionW;
    static int s_menuSelectionH;
    static int s_screenWidth;
    static int s_screenHeight;

    static boolean s_soundEnabled;
    static boolean s_soundSfxEnabled;
    static boolean s_metric; //if this is metric or imperial units
    /** AUTOBRAKE OPTION */
    static boolean s_optionAutoBrake;

    static int[] menuOptions;
    static int[] menuOptionsValues;

    static byte[] s_menuLoadGameText;
    static int s_softKeyAreaHeight;
    static int s_interfBottomBarMsg;

    static int s_MENU_DATA_MUSIC;

    static boolean isPaused;
    static int s_nbFramesRefreshAllAtInterrupt;

    /* GAME IS PAUSED */
    static boolean bGamePaused;
    static boolean s_bIsInstantPlay;
    static boolean s_bIsInPaint;

    static int s_menuHandAnimMaxHeight;
    static int s_menuArrowsMaxHeight;

    /** DEBUG */
    static Alert s_dbgOnPhone;

    /** ---- pentru meniul principal al jocului */
    static int s_selectedMenuCar;
    static int[] s_mainMenuAnimCenterPos;
    static int[] s_mainMenuAnimPos;

    static ASprite s_menuSplash;
    static ASprite s_menuSplashSelection;
    static ASprite s_menuSplashPressAnyKey;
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

    static int gc_timer;
    static boolean s_stateShouldPlaySound;

    static int s_statePlaySnd; // the sound that will be played at the beginning of a state if the state needs it

    /** Q&A */
    static int s_askQuestionSelection;// 0 - yes , 1 -no
    static byte[] s_askQuestion;
    /**
     * As a byte, any type value assigned from an int must fit -128..127 or it wraps.
     */
    static byte s_askQuestionType;
    static byte s_questionLineNumbers;

    static int s_numberOfEnemies;

    /* race details */
    static int[] s_raceDistances;
    static int[] s_raceRoads;

    static final int[] s_raceDistructionGain;
    static int s_raceJumpGain;

    static int s_raceRankValue;
    static int s_raceDistructionValue;
    static int s_raceSpeedValue;
    static int s_raceJumpValue;
    static int s_raceFelonyPenalty; // percent
    static int s_raceBonusValue; // second reward for beating more thenone rival
    static int s_scrollOffset;

    static boolean s_askChangedTrack;

    static int s_currentRace;
    static int s_nextRace;
    static int s_lastRace;

    static cCar s_followedCar;

    static int s_myCamLever;
    static long s_camTimer;

    static int s_animatedTextureDelay;
    static Image s_transparentImg;

    //array with all the colors for the life bar
    static final int[] LIFE_BAR_COLORS;
    static int prevTransparentColor;

    static cBonus[] s_raceBonuses;
    static boolean s_gameRestarted;
    static int s_introSegment;
    static int s_targetIntroSegment;

    static int s_introX;
    static int s_introY;
    static int s_introZ;
    
    static int s_intrOldmX;
    static int s_intrOldmY;
    static int s_targetIntroYaw;
    static int s_introDirection; // 1-> counter clock wise; -1 -> clock wise
    static boolean s_useIntroCamera;

    static byte s_unlockType;

    static boolean firstTime;

    static int s_beginGameStep;

    static int s_singleRaceState;
    static int s_raceSoundId;

    static int s_endGame_Step;
    static int _keysDisabled;
    static int _keys;
    static int _keysPressed;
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
    static byte[] _file_data;
    static int _file_size;
    static ASprite s_hudInterface;
    static ASprite s_interface;
    static ASprite s_rpm;
    static byte s_copChaseInterfaceBlink;

    static String s_InterfaceMessage;
    static long s_maxMessageTime;
    static long s_currentMessageTime;
    static int s_interfMsgId;
    static int s_messageY;
    static int s_minimapWidth;
    static int s_minimapScaleFactor;
    static int s_minimapOffsetX;
    static int s_minimapOffsetY;

    static int s_currentTrack;
    static int s_cityIsMineLastCity;
    static int s_cityIsMineLastCar;
    static int s_currentSelectedTrack;
    /**
     * Assigning an int here needs an explicit cast, and 128 would be stored as -128.
     */
    static byte s_currentSelectedRace;
    static byte s_arrowOffset;

    static byte s_completedMissionsCount;
    static byte s_lastUnlockedTrack;

    /**
     * Each time fits in a short, -32768..32767, so a larger value wraps when cast in.
     */
    static short[][] s_missionsTime;

    static int s_segmentsSkiped;
    static int s_stepArrow;
    static int direction;
    static long s_dialogStateTime;
    static int s_dialogH;
    static int s_dialogY;

    static int s_nextState;
    static int s_currentDialogPage;
    static int s_maxDialogPage;
    static int[] s_dialogMsgList;

    static String s_slideMessage;
    static long s_slideTimer;
    static String s_barMessage;
    static long s_barTimer;
    static int blinkStr;
    static int s_blinkY;
    static boolean s_shouldBlink;

    static int s_optionPozMultilanguage;
    static int s_optionPozId;

    static byte[] mCountDownFlags;
    static int[] mCountDownYaws;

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

    static short[] s_neonColor;
    static byte s_currentNeonSelection;
    static short[] s_prevNeonColor;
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
    static byte s_unlockedChallenge;
    static byte s_unlockedCity;

    /** game sprint Saved IDs of sections of the line **/
    static int[] s_sprint_intersections;

    /* to play cutscene at the begining of each level **/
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
    static final int[][][] s_cutSceneStart;
    static final int[][][][] s_cutScenePlayers;
    static final int[][][] s_cutSceneCamera;
    static final int[][] k_car_color;
    static final int[] k_cameraLength;

    // arrays that hold information about the states of the cars implicitly the
    // states that are accessible for a user
    static int[][] car_garage;
    static int[][] car_garage_init;
    static int s_buyCost;

    static final int[] k_car_spec_names;
    static final int[] k_car_spec_mph_names;

    static final int[] k_garage_selection;
    static final int[] k_garage_selection_mainmenu;

    static int _car_palette;
    static int _car_current;
    static int _current_selection;

    static int _initalCarModel;
    static int _initalCarPalette;

    static int _current_kit_pack;
    static int _current_kit;

    static int _previous_kit_engine;
    static int _previous_kit_suspension;

    static final int[] k_tuning_kit_packs_names;

    /* parts offsets in a tuning kit array */
    static short s_tuningKitCount;//number of kit packs
    static short s_tuningKitEngineCount;
    static short[][] s_tuningKitEngine;

    static short s_tuningKitSuspensionCount;
    static short[][] s_tuningKitSuspension;

    static int s_unlockItemsCounter;
    static int s_pageNumber;

    static ASprite s_unlockedCar;
    static byte s_lastUnlockedCarSpriteIdx;

    static int s_meshYaw;
    static byte[] s_lastPlayerPalette;

    static Image2D s_garageImage2DCar;
    static Image2D s_garageImage2DWheel;
    static Image2D[] s_garageImage2DEnemyCar;

    static ASprite s_garageSpriteCar;
    static ASprite s_garageSpriteWheel;
    static ASprite[] s_garageSpriteEnemyCar;

    static String s_exception;
}
