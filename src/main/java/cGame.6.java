import javax.microedition.lcdui.Canvas;

public final class cGame extends Canvas implements Runnable, DISPLAY {

    static final int[][] s_menuCityEventData;
    static int[] s_infoTrackNames;
    static byte[][] s_infoRaceType;
    static final byte[][][] s_nextCity;
    static int frameTime;
    static int s_fovChangeFrame;
    static int FOV_CHANGE_FRAMES;
    static int s_gameState;
    static int s_gameSubState;
    static int s_prevGameSubState;
    static int s_gameDayNight;
    static int s_raceCash;
    static int s_TotalCash;
    static int s_maxTotalCash;
    static int s_bustedCashPenalty;
    static int s_beatThemAllPoints;
    static int s_challengePoints;
    static cCar s_playerCar;
    static cCar[] s_enemyCar;
    static cCar[] s_touristCar;
    static cCar s_copCar;
    static int s_felonyLevel;
    static int s_touristCarsTimer;
    static long s_copTimer;
    static int s_camPitch;
    static int s_camZDelta;
    static long s_updateTimer;
    static long s_secondsTimer;
    static long s_frameCounter;
    static long s_stateTime;
    static long s_raceTime;
    static int s_menuPos;
    static int s_loadingStep;
    static boolean s_game_refreshAll;
    static int s_screenHeight;
    static boolean bGamePaused;
    static boolean s_bIsInstantPlay;
    static int s_selectedMenuCar;
    static int s_numberOfEnemies;
    static int s_raceRankValue;
    static int s_raceFelonyPenalty;
    static boolean s_askChangedTrack;
    static int s_currentRace;
    static int s_lastRace;
    static cCar s_followedCar;
    static int s_myCamLever;
    static long s_camTimer;
    static int s_animatedTextureDelay;
    static byte s_unlockType;
    static int s_raceSoundId;
    static int _keysPressed;
    private static int _keysOff;
    static int s_currentTrack;
    static int s_cityIsMineLastCity;
    static int s_cityIsMineLastCar;
    static int s_currentSelectedTrack;
    static byte s_currentSelectedRace;
    static short[][] s_missionsTime;
    static long s_dialogStateTime;
    static boolean mCanGOO;
    static boolean mIsCountdownAlive;
    static int[] s_raceStat;
    static boolean s_showAfterRaceMessage;
    static byte s_unlockedChallenge;
    static byte s_unlockedCity;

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

}// End of cGame class
