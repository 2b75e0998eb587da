import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;

public final class cGame extends Canvas implements Runnable, DISPLAY
{
    static long s_newStateTime;

    /// Car list rows: [0] car properties index, [2] price, [3] name string id
    static final int k_car_list[][];

    static byte s_infoRaceNumbers[];

    static byte s_infoRaceType[][];

    static final int k_cityCount;

    /* Game General */
    /// Duration of the current frame
    static int frameTime;
    /// Current game state
    static int s_gameState;
    /// Current game sub state
    static int s_gameSubState;
    /// Status of each car (buyable, locked, ...)
    static byte _carStatus[];
    /// The amount of money
    static int s_TotalCash;
    /*  Common */
    /// Graphic context
    static Graphics s_g;
    /// Common 3D background
    static Background s_background;
    /* Player */
    /// Player car object
    static cCar s_playerCar;
    /// Array with enemy cars
    static cCar s_enemyCar[];
    /// Array with tourist cars on the road
    static cCar s_touristCar[];
    /// Police car on the road
    static cCar s_copCar;
    static int s_camYaw;
    static int s_camZ;
    /// Current time in current state
    static long s_stateTime;
    /* Common 2D */
    /// Big font, 2D sprite
    static ASprite font_normal;

    /// Small font, 2D sprite
    static ASprite font_small;

    /// Menu left right arrows, 2D sprite
    static ASprite menuArrows;
    /// Menu height distance between the options
    static int s_menuOptionsHeight;
    /// Current frame number used for animation
    static int s_game_currentFrameNB;
    /// Current loading step
    static int s_loadingStep;
    /// Force to repaint all elements
    static boolean s_game_refreshAll;
    /// The height of the selection bar
    static int s_menuSelectionH;
    /// The width of screen
    static int s_screenWidth;
    /// The height of screen
    static int s_screenHeight;
    /// Current menu options
    static int menuOptions[];
    /// Current selected car
    static int s_selectedMenuCar;
    static ASprite s_menuSplash;
    static ASprite s_menuSplashSelection;
    static ASprite s_cars_logo;
    static ASprite s_menuHandSprite;
    static int s_numberOfEnemies;
    static int s_beginGameStep;
    static int s_singleRaceState;
    static int _keysPressed;
    static int s_currentTrack;

    /**
     * For each intersection, the intersection it was reached from in updateSprintVector. -2 marks
     * one not reached yet.
     */
    static int s_sprint_intersections[];
    static boolean s_levelStartCutscenePlayed[];
    static boolean s_cutscene_canSkip;
    static int s_cutscene_id;
    static int s_cutscene_nextState;
    static int s_cutsceneCurrentStep;
    static int s_cutsceneEnemy;
    static int s_cutsceneTourist;
    static final int s_cutsceneNumberOfCars[][];
    static final int s_cutSceneNumberOfSteps[];
    static final int s_cutSceneStepTime[][];
    static final int s_cutSceneCharacterType[][];
    /**
     * Start data per cutscene and car: [0] and [1] place the car, and [2] is its direction flag.
     */
    static final int s_cutSceneStart[][][];
    /**
     * Keyframes per cutscene, car and step: [0] lane, [1] speed, [2] yaw change per frame.
     */
    static final int s_cutScenePlayers[][][][];
    /**
     * Per cutscene and step: [0] is the car index to follow or -1 for a fixed camera, [1] goes to
     * both modes, [2..5] are the fixed camera values, and [6] is the height in tens.
     */
    static final int s_cutSceneCamera[][][];
    static final int k_cameraLength[];
    /// Car data of the garage
    static int car_garage[][];
    /// Initial car data, read from the car config
    static int car_garage_init[][];
    /// Garage option menu list
    static final int k_garage_selection[];
    /// Garage option menu list, when entered from the main menu
    static final int k_garage_selection_mainmenu[];

    static int _car_current;  //position in the k_car_list
    static int _current_selection;
    static int _initalCarModel;
    static int _initalCarPalette;
    static int _current_kit_pack;
    static int _previous_kit_engine;
    static int _previous_kit_suspension;
    static final int k_tuning_kit_packs_names[];
    static short s_tuningKitEngine[][];
    static byte s_lastPlayerPalette[];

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
            Menu_paintMenuSplash$11c48828(s_g, 0);

            if (s_gameSubState == 12
                    || s_gameSubState == 15
                    || s_gameState == 33 && s_singleRaceState == 1)
            {
                s_g.setClip(0, 163, s_screenWidth, s_menuSplashSelection
                        .GetFrameHeight(0));
                Menu_paintMenuSplash$11c48828(s_g, 0);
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
                Menu_paintMenuSplash$11c48828(s_g, 0);
            }

            if (s_gameState == 33)
            {
                // progress bar area
                s_g.setClip(0, 291 - (s_menuSplashSelection
                        .GetFrameHeight(0) >> 1) + 1,
                        s_screenWidth, s_menuSplashSelection.GetFrameHeight(0));
                Menu_paintMenuSplash$11c48828(s_g, 0);
            }
            s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
        }
        else
        {
            // paint all window
            Menu_paintMenuSplash$11c48828(s_g, 0);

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
}
