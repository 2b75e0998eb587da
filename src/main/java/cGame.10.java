import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;

public final class cGame extends Canvas implements Runnable, DISPLAY {

    static int s_sndPlaying;
    public static boolean is_soundPlay;
    static byte[][] s_infoRaceType;
    static int s_challengeType;

    static final int[][] s_menuCityEventData;

    static boolean[] s_citiesUnlocked;
    static int frameTime;

    static int END_GAME_STEPS;

    static int s_skipRender;

    static boolean b_isIGPNew;

    static int s_hintStringID;
    static Graphics s_g;
    static Background s_background;
    static cCar s_playerCar;
    static cCar[] s_enemyCar;
    static long s_stateTime;
    static ASprite font_normal;
    static ASprite font_small;
    
    static Image smokePNG;

    static int s_game_currentFrameNB;

    static int s_loadingStep;
    static boolean s_bGoToNextLoadingStep;

    static int s_current_language;
    static boolean s_game_refreshAll;
    static int s_screenWidth;
    static int s_screenHeight;
    static byte[] s_menuLoadGameText;
    static int s_MENU_DATA_MUSIC;
    static boolean s_bIsInstantPlay;
    static ASprite s_menuSplashSelection;
    static ASprite[] s_storyCharacters;
    static int s_currentRace;
    static int s_nextRace;
    static cCar s_followedCar;
    static cBonus[] s_raceBonuses;
    static byte s_unlockType;
    static boolean firstTime;
    static int s_beginGameStep;
    static int s_singleRaceState;
    static int s_endGame_Step;
    static int _keysPressed;
    static int s_currentTrack;
    static long s_dialogStateTime;
    static cFxObj mCountDown;
    static ASprite mCountDownSprite;
    /**
     * unlocked items warning sign
     */
    static byte s_unlockedChallenge;
    static byte s_unlockedCity;
    /**
     * store if a level cutscene was played
     */
    static boolean[] s_levelStartCutscenePlayed;
    static int _car_current;
    static int _current_selection;
    static int s_unlockItemsCounter;
    static int s_pageNumber;
    static byte[] s_lastPlayerPalette;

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
}
