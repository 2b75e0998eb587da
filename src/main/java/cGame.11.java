import javax.microedition.lcdui.Canvas;
import javax.microedition.m3g.Camera;

/**
 * Game canvas. All game state is held in static fields, so every instance shares it.
 */
public final class cGame extends Canvas implements Runnable, DISPLAY
{
    static final int[] s_menuTrackInfos;
    static int[] s_infoTrackNames;
    static byte[] s_infoRaceNumbers;
    static byte[][] s_infoRaceType;
    static int[][] s_infoRaceX;
    static int[][] s_infoRaceY;
    static short[][] s_infoRaceReward;
    static short[][] s_infoRaceRewardStep;
    static int[][] s_infoRaceName;
    static int[][] s_infoRaceDescription;
    static final int[][] s_menuCityEventData;
    static final int k_cityCount;
    static final int[] k_skyLayerGlobalRanges;
    static int s_fov;
    static int s_gameState;
    static int s_gameSubState;
    static Camera s_camera;
    static cCar s_playerCar;
    static cCar[] s_enemyCar;
    static cCar[] s_touristCar;
    static cCar s_copCar;
    public static cParticleSystem mPartSys;
    static int s_loadingStep;
    static boolean s_bGoToNextLoadingStep;
    static int s_screenWidth;
    static int s_selectedMenuCar;
    static ASprite[] s_storyCharacters;
    static int s_interfaceTop;
    static int s_viewportHeight;
    static int s_currentRace;
    static int s_nextRace;
    static int s_raceSoundId;
    static int s_endGame_Step;
    static int _keysDisabled;
    static int _keys;
    static int _keysPressed;
    static int _keysCurrent;
    private static int _keysOn;
    private static int _keysOff;
    static int s_currentTrack;
    static short[][] s_missionsTime;
    static cFxObj mCountDown;
    static ASprite mCountDownSprite;
    public static int s_camNearView;
    public static int s_camW;
    public static int s_camH;
    public static int s_camViewportW;
    public static int s_camViewportH;
    static int _car_current;
    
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
        // Masks are ORed in, so presses that arrive before _keysOn is next read combine.
        cGame._keysOn |= keyMask;
    }
    
    protected final void keyRepeated(final int keyCode) {
        if (cGame._keysDisabled > 0) {
            return;
        }
        // A repeat is recorded the same way as a fresh press.
        cGame._keysOn |= getKeyMask(keyCode);
    }
}
