import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/*
 * This file holds one part of the cGame class. It covers confirm and save
 * screens, record store load and save, game data reset, option and language
 * menus, and camera updates during play.
 *
 * Members used here but declared in other parts of the class:
 * private static boolean Snd_play(int index, int loop)
 * private static boolean Snd_stop()
 * private static boolean Snd_isPlaying()
 * private static int setState(int newState)
 * public static int setSubState(int newState)
 * private static int setStateMenu(int newState, int newMenuPos)
 * private static void Menu_UpdateScrollMenu()
 * private static void Menu_PaintMenu()
 * private static void Menu_OptionsMenu()
 * private static void Menu_updateOptionValues()
 * private static void Menu_paintMenuSplash$11c48828(Graphics g, int pal)
 * static void Call_System_GC(boolean shouldCall)
 * private static void Load_String_Pack(int langId)
 * private static void levelReset()
 * private static void initRacesStats()
 * private static void initConfirmQuestion(int question)
 * private static void Menu_setMetricFromLanguage()
 * private static void UpdateCameraIntroMovie$118c1ced()
 */

public final class cGame extends Canvas implements Runnable, DISPLAY
{
    static int s_sndPlaying = -1;
    public static boolean is_soundPlay = false;
    static final int[][] k_car_list =
            {
                    {
                            VINSTAR  ,   cCar.CAR_TYPE_BMW_COUPE_2000		 ,cMath.IntToFixedPoint(254) ,cMath.IntToFixedPoint(20),8000,254
                    }, {
                    MINI     ,    cCar.CAR_TYPE_MINI							 ,cMath.IntToFixedPoint(268) ,cMath.IntToFixedPoint(10),6500,268
            }, {
                    BICHOK ,     cCar.CAR_TYPE_BMW_ISETTA					 ,cMath.IntToFixedPoint(281) ,cMath.IntToFixedPoint( 3),3500,281
            }, {
                    SPICHOK,    cCar.CAR_TYPE_BMW_ISETTA_UFO				 ,cMath.IntToFixedPoint(500) ,cMath.IntToFixedPoint(0),3200,294
            }, {
                    RUS      ,    cCar.CAR_TYPE_ZIL							 ,cMath.IntToFixedPoint(295) ,cMath.IntToFixedPoint(80),6900,280
            }, {
                    PICKUP 	 ,	   cCar.CAR_TYPE_SERRA_PICKUP				 ,cMath.IntToFixedPoint(350) ,cMath.IntToFixedPoint(40),7200,254
            }, {
                    ASSCAR   ,    cCar.CAR_TYPE_BMW_80_ASSCAR				 ,cMath.IntToFixedPoint(255) ,cMath.IntToFixedPoint(30),7800,254
            },{
                    TOYOTA    ,    cCar.CAR_TYPE_MAIK_CAR					 ,cMath.IntToFixedPoint(254) ,cMath.IntToFixedPoint(20),7500,254
            }, {
                    TEAPOT     ,    cCar.CAR_TYPE_BMW_80_ASSCAR				 ,cMath.IntToFixedPoint(254) ,cMath.IntToFixedPoint(20),7800,254
            }, {
                    SUPERASS  ,     cCar.CAR_TYPE_COOL_CAR					 ,cMath.IntToFixedPoint(254) ,cMath.IntToFixedPoint(20),8000,254
            }, {
                    WINSTEIN ,      cCar.CAR_TYPE_WINSTEIN_CAR				 ,cMath.IntToFixedPoint(254) ,cMath.IntToFixedPoint(20),7600,254
            }, {
                    SKOLLS   ,     cCar.CAR_TYPE_SKOLLS_CAR					 ,cMath.IntToFixedPoint(254) ,cMath.IntToFixedPoint(20),8000,254
            }
    };

    static final int k_cityCount  = 5;

    static boolean[] s_citiesUnlocked 		= new boolean[k_cityCount];  	//cities availability (not only the start place, but all the cities)
    static boolean s_gameFinished			= false;

    static int frameTime, s_fov;

    static int s_gameSubState;
    static int s_gameNextSubState;
    static int s_prevGameState;
    static int s_prevMenuSelection;

    static int s_gameNextState;

    static int s_skipRender;

    static boolean s_useVibration 		= USE_VIBRATION_ENABLED_BY_DEFAULT;

    static byte[]			_tuningKitEngine;
    static byte[]			_tuningKitSuspension;
    static byte[]			_carStatus;
    static byte[]			_tuningKitEngineStatus;
    static byte[]			_tuningKitSuspensionStatus;
    static int				s_TotalCash;
    static int				s_maxTotalCash;

    static Graphics s_g;
    static cCar s_playerCar;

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

    static Graphics s_gBackBuffer;

    static long s_raceTime;

    static ASprite font_normal;

    static int s_menuPos;

    static short[] _StrMgr_Offsets;
    static byte[] _StrMgr_Pack;

    static int s_current_language = 0;

    static boolean s_game_refreshAll;
    static boolean s_game_refreshBB;
    static int s_screenWidth,s_screenHeight;

    static boolean s_soundEnabled;
    static boolean s_soundSfxEnabled;

    static boolean s_optionAutoBrake = false;

    static int[] menuOptions;

    static int s_softKeyAreaHeight;

    static boolean bGamePaused = false;

    static boolean s_bIsInstantPlay;
    static int 	   s_selectedMenuCar;
    static int     s_myCamLever=0;
    static int 	   s_beginGameStep;
    static int _keysPressed ;
    static int s_currentTrack;
    static int s_cityIsMineLastCity, s_cityIsMineLastCar;
    static int  s_currentSelectedTrack;



    static byte  s_lastUnlockedTrack;
    static short[][] s_missionsTime;

    static int   s_optionPozMultilanguage,s_optionPozId;
    static final int  RMS_RECORD_KIT_ENGINE_STATUS			=11;
    static final int  RMS_RECORD_KIT_SUSPENSION_STATUS		=21;
    static final int  RMS_RECORD_TUNING_KIT_ENGINE 			=31;
    static final int  RMS_RECORD_TUNING_KIT_SUSPENSION		=41;
    static final int  RMS_RECORD_COMPLETED_RACES			=51;
    /**
     * 51 + 5*12*2 = 171, just past the 120 bytes of race times.
     */
    static final int  RMS_RECORD_LAST_CITY					=51+ k_cityCount*12*2;
    static final int  RMS_RECORD_LAST_CAR					=52+ k_cityCount*12*2;
    static final int  RMS_RECORD_LAST_PALETTE				=53+ k_cityCount*12*2;

    static final int  RMS_RECORD_AUTOBRAKE					=62+ k_cityCount*12*2;
    static final int  RMS_RECORD_GAME_ENDED					=63+ k_cityCount*12*2;
    static final int  RMS_RECORD_CITIES_UNLOCKED			=64+ k_cityCount*12*2;
    static final int  RMS_RECORD_CITIES_STORY_PLAYED		=64+ k_cityCount*12*2+k_cityCount*1;
    static final int  RMS_RECORD_NEON_COLOR					=64+ k_cityCount*12*2+k_cityCount*2;
    /**
     * 64 + 120 + 10 + 6 = 200 bytes.
     */
    static final int  RMS_RECORD_SIZE						=64+ k_cityCount*12*2+k_cityCount*2+3*2;

    static boolean s_loadLanguage;

    static int s_playerCarShakeDist;

    static boolean[] s_levelStartCutscenePlayed;
    static short[] s_neonColor;
    static byte[] s_lastPlayerPalette;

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
            Menu_paintMenuSplash$11c48828(s_gBackBuffer, 0);
        }
        Menu_OptionsMenu();
    }

    private static void Paint_Menu_Select_Language()
    {
        if (s_game_refreshBB)
        {
            s_game_refreshBB = false;
            Menu_paintMenuSplash$11c48828(s_gBackBuffer, 0);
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

}
