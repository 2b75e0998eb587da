import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Minimap positions are computed as x / s_minimapScaleFactor + offsetX and -y /
 * s_minimapScaleFactor + offsetY, so a larger world Y lands higher on screen. With scale 8 and
 * offset (100, 60), world (80, 40) maps to (110, 55).
 */
public final class cGame extends Canvas implements Runnable, DISPLAY {
  static byte[] s_infoRaceNumbers;

  static byte[][] s_infoRaceType;

  static int[][] s_infoRaceX;

  static int[][] s_infoRaceY;

  static int s_challengeType;

  static int s_gameState;

  static int s_gameSubState;

  static int s_prevGameSubState;

  static Graphics s_g;

  static cCar s_playerCar;

  static cCar[] s_enemyCar;

  static cCar s_copCar;

  static int s_game_currentFrameNB;

  static boolean s_game_refreshAll;

  static int s_screenWidth;

  static int s_numberOfEnemies;

  static int s_currentRace;

  static ASprite s_hudInterface;

  static ASprite s_interface;

  static int s_minimapScaleFactor;

  static int s_currentTrack;

  static int s_currentSelectedTrack;

  static byte s_currentSelectedRace;

  static byte s_arrowOffset;

  static short[][] s_missionsTime;

  static int s_segmentsSkiped;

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
        // The clip limits both the Menu_paintMenuSplash$11c48828 call and the arrow to a box one
        // pixel larger than frame 38, plus 4 pixels of travel.
        s_g.setClip(arrowX - 4 - s_hudInterface.GetFrameWidth(38) - 1, y - (s_hudInterface.GetFrameHeight(38) >> 1) - 1,
            s_hudInterface.GetFrameWidth(38) + 4 + 2, s_hudInterface.GetFrameHeight(38) + 2);
        Menu_paintMenuSplash$11c48828(s_g, 0);
        s_hudInterface.PaintFrame(s_g, 38, arrowX - offset, y, 1);
        arrowX = startX + totalWidth;
        s_g.setClip(arrowX, y - (s_hudInterface.GetFrameHeight(38) >> 1) - 1,
            s_hudInterface.GetFrameWidth(38) + 4 + 2, s_hudInterface.GetFrameHeight(38) + 2);
        Menu_paintMenuSplash$11c48828(s_g, 0);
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

}
