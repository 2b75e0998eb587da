import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;

public final class cGame extends Canvas
  implements Runnable, DISPLAY {
    static final int[][] k_car_list;
    static int s_gameState;
    static int s_maxTotalCash;
    static Graphics s_g;
    static Background s_background;
    static cCar s_playerCar;
    static ASprite font_normal;
    static ASprite font_small;
    static int s_game_currentFrameNB;
    static int s_loadingStep;
    static boolean s_game_refreshAll;
    static int s_menuSelectionH;
    static int s_screenWidth;
    static int s_screenHeight;
    static boolean s_metric;
    static int[] menuOptions;
    static boolean s_bIsInstantPlay;
    static int s_selectedMenuCar;
    static ASprite s_menuSplashSelection;
    static ASprite s_menuHandSprite;
    static int s_currentRace;
    static int s_nextRace;
    static int s_lastRace;
    static int s_singleRaceState;
    static int _keysPressed;
    static int s_currentTrack;
    static int s_currentSelectedTrack;
    static byte s_currentSelectedRace;
    static final int[][] k_car_color;
    static int[][] car_garage;
    static int[][] car_garage_init;
    static int s_buyCost;
    static final int[] k_car_spec_names;
    static final int[] k_car_spec_mph_names;

    static int _car_palette;
    static int _car_current;     //the id of the displayed car
    static int _current_selection; //the currently selected option

    static int _initalCarModel;  //used to return back to the initial car
    static int _initalCarPalette;

    static int _current_kit_pack;
    static int _current_kit;
    static final int[] k_tuning_kit_packs_names;

    //Tuning data
    static short s_tuningKitEngineCount;
    static short[][] s_tuningKitEngine;
    static byte[] _tuningKitEngine;

    static short s_tuningKitSuspensionCount;
    static short[][] s_tuningKitSuspension;
    static byte[] _tuningKitSuspension;

    static byte[] _carStatus;
    static byte[] s_lastPlayerPalette;

    static ASprite s_garageSpriteCar;
    static ASprite s_garageSpriteWheel;
    static ASprite[] s_garageSpriteEnemyCar;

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

}
