import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public final class cGame extends Canvas implements Runnable, DISPLAY {
    static int s_sndPlaying;
    public static boolean is_soundPlay;
    static byte[] s_infoRaceNumbers;
    static byte[][] s_infoRaceType;
    static int s_challengeType;
    static final int k_cityCount;
    static boolean[] s_citiesUnlocked;
    static boolean s_gameFinished;
    static int module_generic_height;
    static int frameTime;
    static int s_gameSubState;
    static int s_prevGameState;
    static int s_prevMenuSelection;
    static boolean s_isMapBlinking;
    static Graphics s_g;
    static Graphics3D s_g3d;
    static Camera s_camera;
    static Transform s_cameraTransform;
    static cCar s_playerCar;
    static cCar[] s_touristCar;
    static cCar s_copCar;
    static int s_touristCarsTimer;
    static long s_copTimer;
    static int s_camYaw;
    static int s_camX;
    static int s_camY;
    static int s_camZ;
    static int s_camLeverLength;
    static int s_camZDelta;
    static Graphics s_gBackBuffer;
    static ASprite font_normal;
    static ASprite font_small;
    static ASprite menuArrows;
    static int s_LSK;
    static int s_RSK;
    static int s_menuPos;
    static int s_menuOptionsHeight;
    static int s_menuBgY;
    static int s_game_frameDT;
    static boolean s_game_refreshAll;
    static boolean s_game_refreshBB;
    static boolean s_game_refreshMenu;
    static int s_menuSelectionW;
    static int s_screenWidth;
    static int s_screenHeight;
    static byte[] s_menuLoadGameText;
    static int s_softKeyAreaHeight;
    static boolean s_bIsInstantPlay;
    static String s_midletVersion;
    static int s_currentRace;
    static int s_introX;
    static int s_introY;
    static int _keysPressed;
    static int s_currentTrack;
    static byte s_currentSelectedRace;
    static byte s_completedMissionsCount;
    static byte s_lastUnlockedTrack;
    static short[][] s_missionsTime;
    public static int s_camTransformX;
    public static int s_camTransformY;
    public static int s_camTransformZ;
    public static int s_camViewX;
    public static int s_camViewY;
    public static int s_camViewZ;
    public static int s_camRightX;
    public static int s_camRightY;
    public static int s_camRightZ;
    public static int s_camUpX;
    public static int s_camUpY;
    public static int s_camUpZ;
    static int s_firstAboutLine;
    static int s_firstAboutLineY;
    static int[][] s_story_trigger;
    static int s_storyTriggerLength;
    static int[][] s_story_texts;
    static int s_last_Race_Id;
    static int s_last_City;
    static int s_lastStoryId;
    static boolean s_showAfterRaceMessage;
    static long s_storyTimer;
    static boolean s_storyAvailable;
    static byte s_unlockedChallenge;
    static byte s_unlockedCity;
    static int[] s_sprint_intersections;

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
                Menu_paintMenuSplash$11c48828(s_gBackBuffer, 0);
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
}
