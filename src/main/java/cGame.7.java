import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;

public final class cGame extends Canvas implements Runnable, DISPLAY
{
	// ==================================================================================
	// FIELDS
	// ==================================================================================
	static byte[][] s_infoRaceType;
	static short[][] s_infoRaceReward;
	static short[][] s_infoRaceRewardStep;
	static int s_challengeType;
	static int s_gameSubState;		// game subtState
	static int s_prevGameSubState;
	static int s_TotalCash;
	static int s_beatThemAllPoints;
	static int s_challengePoints;
	static Graphics s_g;
	static Graphics3D s_g3d;
	static cCar s_playerCar;
	static cCar[] s_enemyCar;
	static cCar[] s_touristCar;
	static cCar s_copCar;

	static int s_camPitch;
	static int s_camYaw;
	static int s_camX;
	static int s_camY;
	static int s_camZ;
	static int s_camShakePitch;
	static int s_camShakeZDelta;
	static int s_camShakeDir;

	static long s_stateTime;
	static long s_raceTime;
	static ASprite font_normal;
	static int s_LSK;
	static int s_RSK;
	static int s_menuOptionsHeight;
	static int s_menuSelectionH;
	static int s_screenWidth;
	static int s_screenHeight;
	static boolean bGamePaused;
	static boolean s_bIsInstantPlay;
	static int s_interfaceTop;
	static int s_viewportHeight;
	static int s_askQuestionSelection;
	static byte[] s_askQuestion;
	static byte s_questionLineNumbers;
	static int s_numberOfEnemies;
	static int s_raceRankValue;

	static int s_currentRace;
	static cCar s_followedCar;

	static Image s_transparentImg;

	static final int[] LIFE_BAR_COLORS;
	static int prevTransparentColor;
	static int s_introSegment;
	static byte s_unlockType;

	private static int _keysOff;
	static ASprite s_hudInterface;
	static int s_currentTrack;
	static short[][] s_missionsTime;
	static boolean mIsCountdownAlive;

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
	static int s_buyCost;

	//
	// ==================================================================================
	// METHODS
	// ==================================================================================

	private static final void Paint_Level_Play() {
		switch(cGame.s_gameSubState) {
		case 9:
			paintMinimapFullScreen();
			break;
		case 13:
			// buy confirmation over the car or kit selection
			if(cGame.s_prevGameSubState == 12) {
				paintGarage_ChooseCar();
				if(cGame.s_buyCost > cGame.s_TotalCash) {
					cGame.paintUnsuficientMoney();
				} else {
					cGame.paintAskQuestion();
				}
			} else {
				paintTuning_SelectKit();
				if(cGame.s_buyCost > cGame.s_TotalCash) {
					cGame.paintUnsuficientMoney();
				} else {
					cGame.paintAskQuestion();
				}
			}
			break;
		case 11:
			paintGarage_Selection();
			break;
		case 12:
			paintGarage_ChooseCar();
			break;
		case 15:
			paintTuning_SelectCategory();
			break;
		case 16:
			paintTuning_SelectKit();
			break;
		case 2:
		case 8:
		case 10:
		case 14:
			// Substate 14 loads with screen type 5 and all others with 6.
			Menu_DrawLevelLoadingScreen$2563266(cGame.s_gameSubState == 14 ? 5 : 6);
			break;
		default:
			// The shake direction flips on every frame drawn in the play states.
			s_camShakeDir *= -1;
			// Speed is capped at 200, so the field of view stays between 60 and 110. For example,
			// speed 120 gives 90.
			int speed = s_playerCar.mDisplaySpeed < 200 ? s_playerCar.mDisplaySpeed : 200;
			cGame.initCameraFov(60 + (speed >> 2));
			cGame.setCamera(cGame.s_camYaw, cMath.addAngle(cMath.normAngle(cGame.s_camPitch), cMath.normAngle(cGame.s_camShakePitch)), 0, cGame.s_camX, cGame.s_camY,
					cGame.s_camZ + cGame.s_camShakeZDelta);

			cGame.computeAltitudeZero(cGame.s_camPitch);

			// A 2D sky is drawn before begin3D, and a 3D sky only after it.
			if(!PLATFORM.bUse3DSky) {
				cRoad.renderSky(s_g, s_g3d, s_camYaw, s_camZ, false);
			}

			// compute sections and objects for current area, check clipping with sphere
			cRoad.setSegment(cGame.s_followedCar.mCurrentIntersection, cGame.s_followedCar.mCurrentRoad, cGame.s_followedCar.mSegment);
			if(cGame.s_gameSubState == 3) {
				// The intro state overrides the followed car's segment. This must come before the
				// section, object and intersection lists are rebuilt.
				cRoad.setSegment(-1, cGame.s_playerCar.mCurrentRoad, cGame.s_introSegment);
			}
			cRoad.updateSectionsList();
			cRoad.updateObjectsList();
			cRoad.updateIntersectionsList();

			cGame.begin3D(cRoad.s_skyColor);

			if(PLATFORM.bUse3DSky) {
				cRoad.renderSky(s_g, s_g3d, s_camYaw, s_camZ, true);
			}
			// draw road sections and street objects here
			cRoad.render(cGame.s_g3d);
			cGame.s_playerCar.renderSkidMarks(cGame.s_g3d);

			// draw touristas
			for(int count = 0; count < 10; count++) {
				// The first argument is the view radius squared: 8000*8000 = 64,000,000 with
				// double view distance, otherwise 5008*5008 = 25,080,064, which still fits in an
				// int.
				if(cRoad.inCamBoundingSphere(((PLATFORM.bDoubleViewDistance ? 0x1d4c : 0x119c) + 500) * ((PLATFORM.bDoubleViewDistance ? 0x1d4c : 0x119c) + 500),
						cGame.s_touristCar[count].mX, cGame.s_touristCar[count].mY)) {
					cGame.s_touristCar[count].render(cGame.s_g3d);
				}
			}

			// draw enemies
			for(int count = 0; count < cGame.s_numberOfEnemies; count++) {
				if(cRoad.inCamBoundingSphere(((PLATFORM.bDoubleViewDistance ? 0x1d4c : 0x119c) + 500) * ((PLATFORM.bDoubleViewDistance ? 0x1d4c : 0x119c) + 500),
						cGame.s_enemyCar[count].mX, cGame.s_enemyCar[count].mY)) {
					cGame.s_enemyCar[count].render(cGame.s_g3d);
				}
			}

			if(cRoad.inCamBoundingSphere(
					((PLATFORM.bDoubleViewDistance ? 0x1d4c : 0x119c) + 500) * ((PLATFORM.bDoubleViewDistance ? 0x1d4c : 0x119c) + 500), cGame.s_copCar.mX,
					cGame.s_copCar.mY)) {
				cGame.s_copCar.render(cGame.s_g3d);
			}

			// draw player
			cGame.s_playerCar.render(cGame.s_g3d);

			// draw cop sirens without a distance test
			cGame.s_copCar.renderSiren(cGame.s_g3d);

			// The 3D countdown must be drawn between begin3D and end3D, and the 2D one after
			// end3D.
			if(PLATFORM.bUseCountDown && !PLATFORM.bUse2DCountDown) {
				if((cGame.s_gameSubState == 5) || ((cGame.mIsCountdownAlive && (cGame.s_gameSubState == 6)))) {
					cGame.renderCountDown(cGame.s_g3d);
				}
			}

			cGame.end3D();

			if(PLATFORM.bUseCountDown) {
				if(PLATFORM.bUse2DCountDown) {
					if((cGame.s_gameSubState == 5) || ((cGame.mIsCountdownAlive && (cGame.s_gameSubState == 6)))) {
						cGame.render2DCountDown();
					}
				}
			}

			// SMOKE
			if(PLATFORM.bUseSmoke) {
				for(int count = 0; count < 2; count++) {
					cGame.s_playerCar.mSmoke[count].render(null);
				}
			}

			if(cGame.s_gameSubState == 6) {
				if(cGame.s_currentRace != (byte) (-1)) {
					// Position markers are shown only 500 time units into the race and only for a
					// valid race index.
					if(cGame.s_stateTime > 500) {
						for(int count = 0; count < cGame.s_numberOfEnemies; count++) {
							if(!cRoad.inCamBoundingSphere(((PLATFORM.bDoubleViewDistance ? 0x1d4c : 0x119c) + 500) * ((PLATFORM.bDoubleViewDistance ? 0x1d4c : 0x119c) + 500),
									cGame.s_enemyCar[count].mX, cGame.s_enemyCar[count].mY)) {
								continue;
							}
							// This sets cMath.s_viewportX and s_viewportY, which the marker
							// drawing below reads, so it must run right before that drawing. The
							// point projected is 400 units above the car.
							cMath.getScrCoorFrom3D(cGame.s_camNearView, cGame.s_camW, cGame.s_camH, cGame.s_camViewportW, cGame.s_camViewportH, cGame.s_camViewX,
									cGame.s_camViewY, cGame.s_camViewZ, cGame.s_camUpX, cGame.s_camUpY, cGame.s_camUpZ, cGame.s_camRightX, cGame.s_camRightY,
									cGame.s_camRightZ, cGame.s_camX, cGame.s_camY, cGame.s_camZ, cGame.s_enemyCar[count].mX, cGame.s_enemyCar[count].mY,
									cGame.s_enemyCar[count].mZ + 400);

							if((cGame.s_infoRaceType[cGame.s_currentTrack][cGame.s_currentRace] == 3) || (cGame.s_challengeType == 1)
									|| (cGame.s_challengeType == 4)) {
								drawCarLife(cGame.s_enemyCar[count], cMath.s_viewportX + (cGame.s_screenWidth >> 1), cGame.s_interfaceTop + (cGame.s_viewportHeight >> 1)
										- cMath.s_viewportY);
							} else {
								// Only the first three places have an icon, frames 31 to 33.
								if(cGame.s_enemyCar[count].mPlace < 3) {
									cGame.s_hudInterface.PaintFrame(cGame.s_g, 31 + cGame.s_enemyCar[count].mPlace, cMath.s_viewportX + (cGame.s_screenWidth >> 1),
											cGame.s_interfaceTop + (cGame.s_viewportHeight >> 1) - cMath.s_viewportY, 0);
								}
							}
						}
					}
				}
			}

			// No cop life bar is drawn in substates 3 and 20.
			if(cGame.s_copCar.mEnabled && cGame.s_gameSubState != 3 && cGame.s_gameSubState != 20) {
				if(cRoad.inCamBoundingSphere(
						((PLATFORM.bDoubleViewDistance ? 0x1d4c : 0x119c) + 500) * ((PLATFORM.bDoubleViewDistance ? 0x1d4c : 0x119c) + 500), cGame.s_copCar.mX,
						cGame.s_copCar.mY)) {

					cMath.getScrCoorFrom3D(cGame.s_camNearView, cGame.s_camW, cGame.s_camH, cGame.s_camViewportW, cGame.s_camViewportH, cGame.s_camViewX, cGame.s_camViewY,
							cGame.s_camViewZ, cGame.s_camUpX, cGame.s_camUpY, cGame.s_camUpZ, cGame.s_camRightX, cGame.s_camRightY, cGame.s_camRightZ, cGame.s_camX,
							cGame.s_camY, cGame.s_camZ, cGame.s_copCar.mX, cGame.s_copCar.mY, cGame.s_copCar.mZ + 250);
					drawCarLife(cGame.s_copCar, cMath.s_viewportX + (cGame.s_screenWidth >> 1), cGame.s_interfaceTop + (cGame.s_viewportHeight >> 1) - cMath.s_viewportY);
				}
			}

			if(cGame.s_gameSubState == 7) {
				cGame.paintRaceOver();
			}

			if(cGame.s_gameSubState == 17) {
				if(cGame.s_unlockType == 0) {
					cGame.paintUnlockKits();
				} else if(cGame.s_unlockType == 1) {
					cGame.paintUnlockCar();
				}
			}

			if(cGame.s_gameSubState == 18) {
				cGame.paintUnlockLevel();
			}

			// While paused, no question, busted screen or interface is drawn.
			if(!cGame.bGamePaused) {
				if(cGame.s_gameSubState == 1) {
					cGame.paintAskQuestion();
				} else if(cGame.s_gameSubState == 21) {
					cGame.paintBusted();
				} else {
					cGame.paintInterface();
				}
			}
		}

		// This runs on every paint, whatever the substate.
		cGame._keysOff |= cGame.getKeyMask(6);
	}

	// small life bar centered on the given screen position
	private static final void drawCarLife(cCar in_car, int in_x, int in_y) {
		// Bar width is life scaled to 20 pixels, so life 100 fills it and 50 gives 10.
		int size = in_car.mLifePoints * 20 / 100;
		// Index into LIFE_BAR_COLORS is life*100/3400, floored at 0. For example, life 100 gives
		// index 2, 50 gives 1 and 33 gives 0.
		int aux = 0 > (in_car.mLifePoints * 100) / 3400 ? 0 : (in_car.mLifePoints * 100) / 3400;

		int xPos = in_x - 10;
		int yPos = in_y - 3;
		cGame.s_g.setColor(0x000000);
		cGame.s_g.fillRect(xPos, yPos, 20, 6);
		cGame.s_g.setColor(cGame.LIFE_BAR_COLORS[aux]);
		cGame.s_g.fillRect(xPos, yPos, size, 6);
		cGame.s_g.setColor(0xFFFFFF);
		cGame.s_g.drawRect(xPos, yPos, 20, 6);
	}

	private static final void drawTransparentRect(int x, int y, int w, int h) {
		cGame.drawTransparentRect(x, y, w, h, 0x403C47, 0xFFFFFF);
	}

	private static final void drawTransparentRect(int x, int y, int w, int h, int in_color, int in_borderColor) {
		// The strip image is rebuilt only when it is missing or the fill color changes. The alpha
		// is always forced to 0xC4, whatever the caller passes.
		if((cGame.s_transparentImg == null) || (cGame.prevTransparentColor != in_color)) {
			cGame.s_transparentImg = null;
			cGame.prevTransparentColor = in_color;

			final int pixelSize = cGame.s_screenWidth * 10;
			int[] pixelMap = new int[pixelSize];
			in_color &= 0xFFFFFF;
			in_color |= 0xC4000000;

			for(int i = 0; i < pixelSize; i++) {
				pixelMap[i] = in_color;
			}

			cGame.s_transparentImg = Image.createRGBImage(pixelMap, cGame.s_screenWidth, 10, true);
		}

		cGame.s_g.setClip(x, y, w, h);

		// One extra 10-row strip covers the remainder, and the clip trims it. For example, h=45
		// draws 5 strips (50 rows) shown as 45.
		final int draws = (h / 10) + 1;
		for(int i = 0; i < draws; i++) {
			cGame.s_g.drawImage(cGame.s_transparentImg, 0, y + (i * 10), Graphics.TOP | Graphics.LEFT);
		}

		cGame.s_g.setColor(in_borderColor);
		// These border lines span the whole screen width but are still clipped to the rectangle.
		// The clip is reset to full screen only afterwards.
		cGame.s_g.drawLine(0, y, cGame.s_screenWidth, y);
		cGame.s_g.drawLine(0, y + h - 1, cGame.s_screenWidth, y + h - 1);
		cGame.s_g.setClip(0, 0, cGame.s_screenWidth, cGame.s_screenHeight);
	}

	private static final void paintAskQuestion() {
		cGame.font_normal.SetCurrentPalette(0);
		cGame.s_menuOptionsHeight = cGame.s_menuSelectionH = font_normal.GetFontHeight();
		cGame.s_menuOptionsHeight += (cGame.s_menuOptionsHeight >> 1);
		final int height = (cGame.s_questionLineNumbers + 2) * (font_normal.GetFontHeight() + font_normal.GetLineSpacing()) + (font_normal.GetFontHeight() << 1);
		int y = (cGame.s_screenHeight >> 1) - (height >> 1);
		cGame.drawTransparentRect(0, y, cGame.s_screenWidth, height);
		cGame.s_g.setClip(0, 0, cGame.s_screenWidth, cGame.s_screenHeight);
		y += font_normal.GetFontHeight() >> 1;
		cGame.font_normal.DrawString(cGame.s_g, cGame.s_askQuestion, cGame.s_screenWidth >> 1, y, 1);
		y += cGame.s_questionLineNumbers * (font_normal.GetFontHeight() + font_normal.GetLineSpacing()) + font_normal.GetFontHeight();
		(cGame.s_askQuestionSelection == 0 ? cGame.font_normal : font_normal).SetCurrentPalette(cGame.s_askQuestionSelection == 0 ? 2 : 0);
		// Draw first option
		cGame.font_normal.DrawString(cGame.s_g, 0, cGame.s_screenWidth >> 1, y, 3);
		// Draw second option
		y += font_normal.GetFontHeight() << 1;
		(cGame.s_askQuestionSelection == 1 ? cGame.font_normal : font_normal).SetCurrentPalette(cGame.s_askQuestionSelection == 1 ? 2 : 0);
		cGame.font_normal.DrawString(cGame.s_g, 1, cGame.s_screenWidth >> 1, y, 3);
		// This moves y back to the selected option. Selection 0 subtracts 2*fontH and selection 1
		// subtracts nothing.
		y -= (1 - cGame.s_askQuestionSelection) * (font_normal.GetFontHeight() << 1);
		// The two lines frame the selected option at half of 1.5 font heights. For example, fontH
		// 12 gives lines at y-8 and y+10.
		cGame.drawGradientLine(cGame.s_g, 0, cGame.s_screenWidth, y - (cGame.s_menuOptionsHeight >> 1) + 1, 0xFF0000, 0xFFFFFF);
		cGame.drawGradientLine(cGame.s_g, 0, cGame.s_screenWidth, y + (cGame.s_menuOptionsHeight >> 1) + 1, 0xFF0000, 0xFFFFFF);

		// Draw soft keys
		s_LSK = 270;
		cGame.s_RSK = -1;

		cGame.DrawSoftKeys();
	}

	private static final void paintUnsuficientMoney() {
		// This relies on s_menuSelectionH having been set by an earlier paintAskQuestion call.
		cGame.drawTransparentRect(0, (cGame.s_screenHeight >> 1) - 2 * cGame.s_menuSelectionH, cGame.s_screenWidth, 4 * cGame.s_menuSelectionH);
		cGame.s_g.setClip(0, 0, cGame.s_screenWidth, cGame.s_screenHeight);
		font_normal.SetCurrentPalette(0);
		font_normal.DrawString(cGame.s_g, 188, cGame.s_screenWidth >> 1, cGame.s_screenHeight >> 1, 3);

		// Draw soft keys
		s_LSK = 264;
		cGame.s_RSK = -1;

		cGame.DrawSoftKeys();
	}

	static boolean wasRaceCompleted() {
		boolean finished = false;

		// A negative track or race never counts as completed, and the rank value is left
		// untouched.
		if((s_currentTrack < 0) || (s_currentRace < 0)) {
			return (false);
		}

		// Race types not listed here are never completed.
		switch(s_infoRaceType[s_currentTrack][s_currentRace]) {
		case 0:
		case 2:
		case 4:
			// finished if its in 1st, 2nd or 3rd place
			if(s_playerCar.mPlace < 3) {
				finished = true;
				// The reward drops by one step per place. For example, reward 1000, step 200 and
				// place 2 give 600.
				s_raceRankValue = s_infoRaceReward[s_currentTrack][s_currentRace] - s_playerCar.mPlace * s_infoRaceRewardStep[s_currentTrack][s_currentRace];
			}
			break;
		case 1:
			// finished if the race time is within the track's time limit
			if(((cRoad.s_raceTime[s_currentRace] * 10000) - s_raceTime) >= 0) {
				finished = true;
				s_raceRankValue = s_infoRaceReward[s_currentTrack][s_currentRace];

			}
			break;
		case 3:
			// finished if at most two points short of the target
			if(s_beatThemAllPoints >= (cRoad.s_racePoints[s_currentRace] - 2)) {
				finished = true;
				s_raceRankValue = s_infoRaceReward[s_currentTrack][s_currentRace] - (cRoad.s_racePoints[s_currentRace] - s_beatThemAllPoints)
						* s_infoRaceRewardStep[s_currentTrack][s_currentRace];
			}
			break;
		case 5:
			switch(s_challengeType) {
			case 0:
				if(s_challengePoints >= cRoad.s_racePoints[s_currentRace]) {
					finished = true;
					s_raceRankValue = s_infoRaceReward[s_currentTrack][s_currentRace];
				}
				break;
			case 1:
				if(s_beatThemAllPoints >= cRoad.s_racePoints[s_currentRace]) {
					finished = true;
					s_raceRankValue = s_infoRaceReward[s_currentTrack][s_currentRace];
				}
				break;
			case 2:
				if(s_playerCar.mPlace == 0) {
					finished = true;
					s_raceRankValue = s_infoRaceReward[s_currentTrack][s_currentRace];
				}
				break;
			case 3:
				int count;
				int validJumps = 0;
				// Platforms 0 through s_lastJumpPlatform inclusive are counted, and only entries
				// equal to 1 count.
				for(count = 0; count <= cRoad.s_lastJumpPlatform; count++) {
					if(cRoad.s_jumpSucceeded[count] == 1) {
						validJumps++;
					}
				}
				if(validJumps >= cRoad.s_racePoints[s_currentRace]) {
					finished = true;
					s_raceRankValue = s_infoRaceReward[s_currentTrack][s_currentRace];
				}
				break;
			case 4:
				if(s_beatThemAllPoints >= cRoad.s_racePoints[s_currentRace]) {
					finished = true;
					s_raceRankValue = s_infoRaceReward[s_currentTrack][s_currentRace];
				}
				break;
			}
			break;
		}

		// store the race time as the mission's best time
		if(finished && !s_bIsInstantPlay && !isGameBegining()) {
			// -1 means no time is stored yet. Times are kept in whole thousands of s_raceTime and
			// truncated. For example, stored 65 and race time 64999 give 65000 > 64999, so 64 is
			// stored.
			if((s_missionsTime[s_currentTrack][s_currentRace] == -1) || ((s_missionsTime[s_currentTrack][s_currentRace] * 1000) > s_raceTime)) {
				s_missionsTime[s_currentTrack][s_currentRace] = (short) (s_raceTime / 1000);
			}
		}

		return (finished);
	}
}
