import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class cGame extends Canvas implements Runnable, DISPLAY
{
	static byte[][] s_infoRaceType;
	static int s_challengeType;
	static int frameTime;
	static int[] s_pageWidth;
	static int s_gameSubState;
	static int s_prevGameSubState;
	static boolean s_isMapBlinking;
	static int s_beatThemAllPoints;
	static int s_challengePoints;
	static Graphics s_g;
	static cCar s_playerCar;
	static cCar[] s_enemyCar;
	static int s_felonyPercent;
	static int s_camYaw;
	static long s_stateTime;
	static long s_raceTime;
	static ASprite font_normal;
	static ASprite font_small;
	static ASprite font_interface;
	static int s_game_currentFrameNB;
	static int s_menuSelectionH;
	static int s_screenWidth;
	static int s_screenHeight;
	static ASprite s_menuSplashSelection;
	static ASprite[] s_storyCharacters;
	static int s_interfaceTop;
	static int s_interfaceBottom_height;
	static int s_currentRace;
	static int s_beginGameStep;
	static ASprite s_interface;
	static ASprite s_rpm;
	static int s_currentTrack;
	static long s_dialogStateTime;
	static int s_dialogH;
	static int s_dialogY;
	static int s_nextState;
	static int s_currentDialogPage;
	static int s_maxDialogPage;
	static int[] s_dialogMsgList;
	static int minigameRPM;
	static boolean s_cutscene_canSkip;

	private static void paintInterfaceRPM()
	{
		ASprite aSprite;
		int palette;
		if (getCurrentRaceType() == 2)
		{
			aSprite = cGame.s_rpm;
			palette = 1;
		}
		else
		{
			aSprite = cGame.s_rpm;
			palette = 0;
		}
		aSprite.SetCurrentPalette(palette);
		// Sub-state 5 shows the minigame value instead of the car's rpm.
		final int rpm = (s_gameSubState == 5) ? minigameRPM : cGame.s_playerCar.GetRPM();
		cGame.s_g.setClip(0, 0, cGame.s_screenWidth, cGame.s_screenHeight);
		final int x1 = cGame.s_screenWidth + cGame.s_rpm.GetFrameModuleX(0, 0);
		final int y1 = cGame.s_screenHeight + cGame.s_rpm.GetFrameModuleY(0, 0);
		cGame.s_rpm.PaintFrame(cGame.s_g, 1, cGame.s_screenWidth, cGame.s_screenHeight, 0);
		// The needle is half of frame 1's width, less 7 pixels.
		final int length = (cGame.s_rpm.GetFrameWidth(1) >> 1) - 7;
		// needle angle grows with the rpm value
		final int angle = 1536 + rpm * 2248 / 5200;
		// The trig product is shifted right by 12, so cos and sin values are scaled by 4096.
		final int x2 = x1 + (cMath.cos(angle) * length >> 12);
		final int y2 = y1 + (cMath.sin(angle) * length >> 12);
		cGame.s_g.setColor(15599365);
		// A 3×3 spread of offset lines forms a thick outline. The thin line drawn after it must
		// stay last to show on top.
		for (int i = -1; i <= 1; ++i)
		{
			for (int j = -1; j <= 1; ++j)
			{
				cGame.s_g.drawLine(x1 + i, y1 + j, x2 + i, y2 + j);
			}
		}
		cGame.s_g.setColor(16700191);
		cGame.s_g.drawLine(x1, y1, x2, y2);
		// Each digit is frame 5 plus its value. For 127 that is frame 6, then 7, then 12. The
		// tests use the unreduced speed, so 105 still paints frame 5 as a zero in the middle slot.
		int mDisplaySpeed = cGame.s_playerCar.mDisplaySpeed;
		if (cGame.s_playerCar.mDisplaySpeed >= 100)
		{
			cGame.s_rpm.PaintFrame(cGame.s_g, 5 + mDisplaySpeed / 100, cGame.s_screenWidth + cGame.s_rpm.GetFrameModuleX(2, 0), cGame.s_screenHeight + cGame.s_rpm.GetFrameModuleY(2, 0), 0);
			mDisplaySpeed %= 100;
		}
		if (cGame.s_playerCar.mDisplaySpeed >= 10)
		{
			cGame.s_rpm.PaintFrame(cGame.s_g, 5 + mDisplaySpeed / 10, cGame.s_screenWidth + cGame.s_rpm.GetFrameModuleX(3, 0), cGame.s_screenHeight + cGame.s_rpm.GetFrameModuleY(3, 0), 0);
			mDisplaySpeed %= 10;
		}
		cGame.s_rpm.PaintFrame(cGame.s_g, 5 + mDisplaySpeed % 10, cGame.s_screenWidth + cGame.s_rpm.GetFrameModuleX(4, 0), cGame.s_screenHeight + cGame.s_rpm.GetFrameModuleY(4, 0), 0);
		if (getCurrentRaceType() == 2)
		{
			cGame.font_normal.SetCurrentPalette(0);
			cGame.font_normal.DrawString(cGame.s_g, 181, cGame.s_screenWidth + cGame.s_rpm.GetFrameModuleX(0, 0), cGame.s_screenHeight + cGame.s_rpm.GetFrameModuleY(1, 0) - (cGame.font_normal.GetFontHeight() << 1), 3);
			cGame.font_normal.DrawString(cGame.s_g, new StringBuffer().append(cCar.s_currentMaxGear + 1).append("/").append(cGame.s_playerCar.mGearNo).toString(), cGame.s_screenWidth + cGame.s_rpm.GetFrameModuleX(0, 0), cGame.s_screenHeight + cGame.s_rpm.GetFrameModuleY(1, 0) - cGame.font_normal.GetFontHeight(), 3);
		}
	}

	private static void paintInterfaceSoftKeys()
	{
		cGame.s_g.setClip(0, 0, cGame.s_screenWidth, cGame.s_screenHeight);
		cGame.font_normal.SetCurrentPalette(0);
		switch (cGame.s_gameSubState)
		{
			case 19:
			{
				return;
			}
			case 3:
			{
				cGame.font_normal.DrawString(cGame.s_g, 266, 2, cGame.s_screenHeight - 2, 36);
				return;
			}
			case 7:
			{
				// After a completed race, the key label appears only once 2000 ms have passed in
				// the state.
				if (wasRaceCompleted())
				{
					if (cGame.s_stateTime > 2000L)
					{
						cGame.font_normal.DrawString(cGame.s_g, 264, 2, cGame.s_screenHeight - 2, 36);
					}
					return;
				}
				cGame.font_normal.DrawString(cGame.s_g, 270, 2, cGame.s_screenHeight - 2, 36);
				return;
			}
			case 4:
			{
				if (cGame.s_dialogStateTime > 1000L)
				{
					cGame.font_normal.DrawString(cGame.s_g, 264, 2, cGame.s_screenHeight - 2, 36);
				}
				return;
			}
			// This default is taken only for sub-states not listed, even though it sits before 17,
			// 18 and 20. It returns, so nothing falls through.
			default:
			{
				cGame.s_interface.PaintFrame(cGame.s_g, 3, 0, cGame.s_screenHeight, 0);
				final ASprite font_normal = cGame.font_normal;
				int palette;
				// blink the map soft key label when requested
				if (cGame.s_isMapBlinking && cGame.s_game_currentFrameNB % 14 < 6)
				{
					// The highlight palette shows for 6 of every 14 frames.
					palette = 2;
				}
				else
				{
					palette = 0;
				}
				font_normal.SetCurrentPalette(palette);
				cGame.font_normal.DrawString(cGame.s_g, 267, cGame.s_screenWidth - 2, cGame.s_screenHeight - 2, 40);
				return;
			}
			case 17:
			case 18:
			{
				cGame.font_normal.DrawString(cGame.s_g, 264, 2, cGame.s_screenHeight - 2, 36);
				return;
			}
			case 20:
			{
				if (cGame.s_cutscene_canSkip)
				{
					cGame.font_normal.DrawString(cGame.s_g, 266, 2, cGame.s_screenHeight - 2, 36);
				}
			}
		}
	}

	private static void paintInterfaceNOS()
	{
		int w = 0;
		final int x = cGame.s_interface.GetFrameModuleX(0, 0);
		final int y = cGame.s_screenHeight + cGame.s_interface.GetFrameModuleY(0, 0);
		final int maxW = cGame.s_interface.GetFrameWidth(0);
		final int maxH = cGame.s_interface.GetFrameHeight(0);
		// The capacity is turned into a whole percent first, with 1 000 000 as a full bar. So 500
		// 000 gives 50, and the bar steps by 1% of maxW.
		w = (cGame.s_playerCar.mNOSCurrentCapacity * 100 / 1000000) * maxW / 100;
		// the filled part blinks while NOS is active
		if (cGame.s_playerCar.mNOSActive && cGame.s_stateTime % 500L > 250L)
		{
			w = 0;
		}
		// The filled frame is clipped to the left w pixels and the empty frame to the rest. With w
		// = 0 the whole bar shows empty.
		cGame.s_g.setClip(x, y, w, maxH);
		cGame.s_interface.PaintFrame(cGame.s_g, 1, 0, cGame.s_screenHeight, 0);
		cGame.s_g.setClip(x + w, y, maxW - w, maxH);
		cGame.s_interface.PaintFrame(cGame.s_g, 0, 0, cGame.s_screenHeight, 0);
	}

	private static void paintInterfaceTop()
	{
		// Sub-states 20 and 3 blank the top band and also skip race info and the minimap below.
		if (cGame.s_gameSubState == 20 || cGame.s_gameSubState == 3)
		{
			cGame.s_g.setClip(0, 0, cGame.s_screenWidth, cGame.s_interfaceTop);
			cGame.s_g.setColor(0);
			cGame.s_g.fillRect(0, 0, cGame.s_screenWidth, cGame.s_interfaceTop);
		}
		// -1 means no current race. This guard keeps the per-race arrays from being indexed with
		// it.
		if (cGame.s_currentRace != -1 && cGame.s_gameSubState != 20 && cGame.s_gameSubState != 3)
		{
			switch (cGame.s_infoRaceType[cGame.s_currentTrack][cGame.s_currentRace])
			{
				case 1:
				{
					// The limit is stored in 10 000 ms steps and the result is the remaining ms,
					// negative once over time. For a limit of 9 and a race time of 15 500, this
					// gives 74 500, shown as "1:14".
					long time = cRoad.s_raceTime[cGame.s_currentRace] * 10000 - cGame.s_raceTime;
					String sign = "";
					if (time < 0L)
					{
						time = -time;
						sign = "-";
					}
					int min = 0;
					int sec = (int)time;
					if (time >= 60000L)
					{
						min = (int)(time / 60000L);
						sec = (int)(time % 60000L);
					}
					String prefix = new StringBuffer().append(sign).append(min).append(":").toString();
					if (sec / 1000 < 10)
					{
						prefix = new StringBuffer().append(prefix).append("0").toString();
					}
					final String timeStr = new StringBuffer().append(prefix).append(sec / 1000).toString();
					drawInterfaceNumbers(timeStr, cGame.s_screenWidth - 20, 45, 24);
					break;
				}
				case 3:
				{
					final String objective = new StringBuffer().append("/ ").append(cRoad.s_racePoints[cGame.s_currentRace]).toString();
					final int labelW = drawInterfaceString(42, (cGame.s_screenWidth >> 1) + 3, 10, 17);
					// posX is half the label width plus one space right of the label's x, just
					// past a label centred there.
					final int posX = (cGame.s_screenWidth >> 1) + 3 + (labelW >> 1) + cGame.font_interface.GetFontSpaceWidth();
					drawInterfaceString(new StringBuffer().append(cGame.s_beatThemAllPoints).append("").toString(), posX, 10, 17);
					final int objectiveX = posX + cGame.font_interface.GetFontSpaceWidth();
					drawInterfaceNumbers(objective, objectiveX, 10, 20);
					break;
				}
				case 5:
				{
					switch (cGame.s_challengeType)
					{
						case 1:
						{
							final String objective = new StringBuffer().append("/ ").append(cRoad.s_racePoints[cGame.s_currentRace]).toString();
							final int labelW = drawInterfaceString(42, (cGame.s_screenWidth >> 1) + 3, 10, 17);
							final int posX = (cGame.s_screenWidth >> 1) + 3 + (labelW >> 1) + cGame.font_interface.GetFontSpaceWidth();
							drawInterfaceString(new StringBuffer().append(cGame.s_beatThemAllPoints).append("").toString(), posX, 10, 17);
							final int objectiveX = posX + cGame.font_interface.GetFontSpaceWidth();
							drawInterfaceNumbers(objective, objectiveX, 10, 20);
							long time = cRoad.s_raceTime[cGame.s_currentRace] * 10000 - cGame.s_raceTime;
							String sign = "";
							if (time < 0L)
							{
								time = -time;
								sign = "-";
							}
							int min = 0;
							int sec = (int)time;
							if (time > 60000L)
							{
								min = (int)(time / 60000L);
								sec = (int)(time % 60000L);
							}
							String prefix = new StringBuffer().append(sign).append(min).append(":").toString();
							if (sec / 1000 < 10)
							{
								prefix = new StringBuffer().append(prefix).append("0").toString();
							}
							final String timeStr = new StringBuffer().append(prefix).append(sec / 1000).toString();
							drawInterfaceNumbers(timeStr, cGame.s_screenWidth - 20, 45, 24);
							break;
						}
						case 0:
						{
							long time = cRoad.s_raceTime[cGame.s_currentRace] * 10000 - cGame.s_raceTime;
							final String objective = new StringBuffer().append("/").append(cRoad.s_racePoints[cGame.s_currentRace]).toString();
							final int space = cGame.font_interface.GetFontSpaceWidth() >> 1;
							final int labelW = drawInterfaceString(46, (cGame.s_screenWidth >> 1) + 2, 10, 17);
							final int posX = (cGame.s_screenWidth >> 1) + 2 + (labelW >> 1) + space;
							drawInterfaceString(new StringBuffer().append(cGame.s_challengePoints).append("").toString(), posX, 10, 20);
							int spaces;
							// A two-digit score pushes the objective one space width further
							// right, so the two do not overlap.
							if (cGame.s_challengePoints >= 10)
							{
								spaces = 4;
							}
							else
							{
								spaces = 3;
							}
							final int objectiveX = posX + spaces * cGame.font_interface.GetFontSpaceWidth();
							drawInterfaceNumbers(objective, objectiveX, 10, 24);
							String prefix = new StringBuffer().append(time / 60000L).append(":").toString();
							time %= 60000L;
							if (time > 10000L)
							{
								prefix = String.valueOf(prefix);
							}
							else
							{
								prefix = new StringBuffer().append(String.valueOf(prefix)).append("0").toString();
							}
							final String timeStr = new StringBuffer().append(prefix).append(time / 1000L).toString();
							drawInterfaceNumbers(timeStr, cGame.s_screenWidth - 20, 45, 24);
							break;
						}
						case 2:
						{
							final int space = cGame.font_interface.GetFontSpaceWidth() >> 1;
							drawInterfaceString(44, (cGame.s_screenWidth >> 1) - (space >> 1), 10, 24);
							// mPlace is zero-based, and the racer total adds the player to the
							// enemy count.
							drawInterfaceString(new StringBuffer().append(cGame.s_playerCar.mPlace + 1).append("").toString(), (cGame.s_screenWidth >> 1) + (space >> 1), 10, 20);
							final String racers = new StringBuffer().append("/").append(cRoad.s_raceNumberOfEnemyes[cGame.s_currentRace] + 1).toString();
							final int racersX = (cGame.s_screenWidth >> 1) + 3 * space;
							drawInterfaceNumbers(racers, racersX, 10, 20);
							drawInterfaceString(45, cGame.s_screenWidth - 32, 10, 24);
							// The lap shown is capped at the total, so a finished three-lap race
							// reads "3/3", not "4/3".
							final String laps = new StringBuffer().append((cGame.s_playerCar.mLap + 1 < cRoad.s_raceNrOfLaps[cGame.s_currentRace]) ? (cGame.s_playerCar.mLap + 1) : cRoad.s_raceNrOfLaps[cGame.s_currentRace]).append("/").append(cRoad.s_raceNrOfLaps[cGame.s_currentRace]).toString();
							drawInterfaceNumbers(laps, cGame.s_screenWidth - 3, 10, 24);
							break;
						}
						case 3:
						{
							final String objective = new StringBuffer().append("/ ").append(cRoad.s_racePoints[cGame.s_currentRace]).toString();
							final int labelW = drawInterfaceString(47, (cGame.s_screenWidth >> 1) + 3, 10, 17);
							final int posX = (cGame.s_screenWidth >> 1) + 3 + (labelW >> 1) + cGame.font_interface.GetFontSpaceWidth();
							int validJumps = 0;
							// Platforms 0 to s_lastJumpPlatform inclusive are counted. Only
							// entries equal to 1 count as valid jumps.
							for (int i = 0; i <= cRoad.s_lastJumpPlatform; ++i)
							{
								if (cRoad.s_jumpSucceeded[i] == 1)
								{
									++validJumps;
								}
							}
							drawInterfaceString(new StringBuffer().append(validJumps).append("").toString(), posX, 10, 17);
							final int objectiveX = posX + cGame.font_interface.GetFontSpaceWidth();
							drawInterfaceNumbers(objective, objectiveX, 10, 20);
							break;
						}
						default:
						{
							break;
						}
					}
					break;
				}
				default:
				{
					final int space = cGame.font_interface.GetFontSpaceWidth() >> 1;
					drawInterfaceString(44, (cGame.s_screenWidth >> 1) - (space >> 1), 10, 24);
					drawInterfaceString(new StringBuffer().append(cGame.s_playerCar.mPlace + 1).append("").toString(), (cGame.s_screenWidth >> 1) + (space >> 1), 10, 20);
					final String racers = new StringBuffer().append("/").append(cRoad.s_raceNumberOfEnemyes[cGame.s_currentRace] + 1).toString();
					final int racersX = (cGame.s_screenWidth >> 1) + 3 * space;
					drawInterfaceNumbers(racers, racersX, 10, 20);
					drawInterfaceString(45, cGame.s_screenWidth - 32, 10, 24);
					final String laps = new StringBuffer().append((cGame.s_playerCar.mLap + 1 < cRoad.s_raceNrOfLaps[cGame.s_currentRace]) ? (cGame.s_playerCar.mLap + 1) : cRoad.s_raceNrOfLaps[cGame.s_currentRace]).append("/").append(cRoad.s_raceNrOfLaps[cGame.s_currentRace]).toString();
					drawInterfaceNumbers(laps, cGame.s_screenWidth - 3, 10, 24);
				}
			}
		}
		if (cGame.s_gameSubState != 20 && cGame.s_gameSubState != 3)
		{
			paintMinimap();
		}
	}

	private static void paintInterfaceBottom()
	{
		if (cGame.s_gameSubState == 20 || cGame.s_gameSubState == 3)
		{
			cGame.s_g.setClip(0, cGame.s_screenHeight - cGame.s_interfaceBottom_height, cGame.s_screenWidth, cGame.s_interfaceBottom_height);
			cGame.s_g.setColor(0);
			cGame.s_g.fillRect(0, cGame.s_screenHeight - cGame.s_interfaceBottom_height, cGame.s_screenWidth, cGame.s_interfaceBottom_height);
		}
		// The gauge and NOS bar are hidden in dialog, 20 and 3, while soft keys are always
		// painted.
		if (cGame.s_gameSubState != 4 && cGame.s_gameSubState != 20 && cGame.s_gameSubState != 3)
		{
			paintInterfaceRPM();
			paintInterfaceNOS();
		}
		paintInterfaceSoftKeys();
	}

	private static void paintInterfaceMiddle()
	{
		cGame.s_g.setClip(0, 0, cGame.s_screenWidth, cGame.s_screenHeight);
		paintInterfaceMessage();
		paintRaceIndicators();
		if (cGame.s_gameSubState == 4)
		{
			drawDialog();
		}
		if (cGame.s_gameSubState == 0 && cGame.s_felonyPercent > 0)
		{
			// Subtraction binds tighter than the shift, so this is (screenWidth - frame width) /
			// 2, which centres the meter.
			final int wantedX = cGame.s_screenWidth - cGame.s_interface.GetFrameWidth(5) >> 1;
			final int wantedY = cGame.s_interface.GetFrameHeight(2) + 8;
			// The filled frame covers this percent of the frame width. For width 80 at 25%, that
			// is 20 pixels, with frame 5 for the rest.
			final int wantedLevel = cGame.s_interface.GetFrameWidth(5) * cGame.s_felonyPercent / 100;
			cGame.s_g.setClip(wantedX, wantedY, wantedLevel, cGame.s_interface.GetFrameHeight(5));
			cGame.s_interface.PaintFrame(cGame.s_g, 6, cGame.s_screenWidth >> 1, wantedY, 0);
			cGame.s_g.setClip(wantedX + wantedLevel, wantedY, cGame.s_interface.GetFrameWidth(5), cGame.s_interface.GetFrameHeight(5));
			cGame.s_interface.PaintFrame(cGame.s_g, 5, cGame.s_screenWidth >> 1, wantedY, 0);
			// The full-screen clip is restored for the messages drawn next.
			cGame.s_g.setClip(0, 0, cGame.s_screenWidth, cGame.s_screenHeight);
		}
		drawBlinkingMessage();
		drawSlideUpMessage();
		drawBarMessage();
	}

	/**
	 * dialogMsgList holds the title id or -1 in [0], a character frame or -1 in [1], then one text
	 * id per page from [2]. It must have at least maxDialogPage + 2 entries.
	 */
	private static void initDialog(int y, final int dialogH, final int[] dialogMsgList, final int nextState, final int maxDialogPage)
	{
		cGame.DisableKeys(5);
		cGame.setSubState(4);
		cGame.initViewPort();
		cGame.s_dialogStateTime = 0L;
		// without a title the slide-in animation is skipped
		if (dialogMsgList[0] == -1)
		{
			// 300 ms is the slide-in length used in drawDialog.
			cGame.s_dialogStateTime = 300L;
		}
		cGame.s_dialogY = y;
		cGame.s_dialogH = dialogH;
		cGame.s_maxDialogPage = maxDialogPage;
		cGame.s_currentDialogPage = 0;
		cGame.s_nextState = nextState;
		cGame.s_dialogMsgList = dialogMsgList;
	}

	private static void dialogNextPage()
	{
		++cGame.s_currentDialogPage;
		cGame.DisableKeys(5);
		if (cGame.s_currentDialogPage >= cGame.s_maxDialogPage)
		{
			// Going to sub-state 5 starts the countdown from the current camera yaw and car
			// position before the state switch.
			if (cGame.s_nextState == 5)
			{
				cGame.initCountDown(cGame.s_camYaw, cGame.s_playerCar.mX, cGame.s_playerCar.mY, cGame.s_playerCar.mZ);
				cGame.updateCountDown();
			}
			if (cGame.s_prevGameSubState == 20)
			{
				// When leaving sub-state 20, the first five enemy cars are disabled, so s_enemyCar
				// needs at least five entries.
				for (int i = 0; i < 5; ++i)
				{
					cGame.s_enemyCar[i].mEnabled = false;
				}
			}
			// During game start at step 2 this returns early. It neither sets s_nextState nor
			// re-enables keys here.
			if (isGameBegining() && cGame.s_beginGameStep == 2)
			{
				cGame.s_beginGameStep = 4;
				cGame.UpdateBeginGame();
				return;
			}
			cGame.setSubState(cGame.s_nextState);
			cGame.initViewPort();
		}
		cGame.DisableKeys(0);
	}

	/**
	 * Once the page index reaches the maximum, painting closes the dialog. A dialog with zero
	 * pages therefore ends on its first paint.
	 */
	private static void drawDialog()
	{
		if (cGame.s_currentDialogPage >= cGame.s_maxDialogPage)
		{
			cGame.dialogNextPage();
			return;
		}
		cGame.s_menuSelectionH = cGame.s_menuSplashSelection.GetFrameHeight(0);
		// Dialog time advances only while the dialog is painted, so all its timings follow paint
		// frames.
		cGame.s_dialogStateTime += cGame.frameTime;
		// At game start, text 108 stays for the first 2000 ms and keys stay disabled. The box only
		// appears after that.
		if (isGameBegining() && cGame.s_beginGameStep == 2)
		{
			cGame.Menu_paintMenuSplash$11c48828(cGame.s_g, 1);
			if (cGame.s_dialogStateTime < 2000L)
			{
				cGame.s_g.setClip(0, 0, cGame.s_screenWidth, cGame.s_screenHeight);
				cGame.font_normal.SetCurrentPalette(0);
				cGame.font_normal.DrawString(cGame.s_g, 108, cGame.s_screenWidth >> 1, cGame.s_screenHeight >> 1, 3);
				cGame.DisableKeys(5);
				return;
			}
		}
		int height = cGame.s_dialogH;
		int dialogY = cGame.s_dialogY;
		int xPos = 0;
		// dialog slides in from the right during the first 300 ms
		if (cGame.s_dialogStateTime < 300L)
		{
			// For a width of 240 at 150 ms, xPos is 120, halfway in.
			xPos = cGame.s_screenWidth - (int)(cGame.s_screenWidth * cGame.s_dialogStateTime / 300L);
		}
		if (cGame.s_dialogMsgList == null)
		{
			return;
		}
		if (cGame.s_dialogMsgList[0] != -1)
		{
			// A title takes one selection-frame height off the top of the box.
			height = cGame.s_dialogH - cGame.s_menuSelectionH;
			dialogY = cGame.s_dialogY + cGame.s_menuSelectionH;
			cGame.s_menuSplashSelection.PaintFrame(cGame.s_g, 0, cGame.s_screenWidth + xPos, cGame.s_dialogY + cGame.s_menuSelectionH / 2, 1);
			cGame.font_normal.DrawString(cGame.s_g, cGame.s_dialogMsgList[0], xPos + 10, dialogY - cGame.s_menuSelectionH / 2 + 1, 6);
			cGame.s_g.setColor(16560708);
			cGame.s_g.drawLine(xPos, cGame.s_dialogY + 1, xPos + cGame.s_screenWidth, cGame.s_dialogY + 1);
		}
		if (cGame.s_dialogStateTime < 300L)
		{
			return;
		}
		// box grows open until 1000 ms, then the text is shown
		if (cGame.s_dialogStateTime < 1000L)
		{
			// For a height of 100 at 650 ms, the box is 100 × 350 / 700 = 50 pixels tall.
			height = (int)(height * (cGame.s_dialogStateTime - 300L) / 700L);
			cGame.drawTransparentRect(xPos, dialogY, cGame.s_screenWidth, height, 4209735, 16560708);
			return;
		}
		cGame.drawTransparentRect(xPos, dialogY, cGame.s_screenWidth, height, 4209735, 16560708);
		// Page text ids start at index 2, after the title and character entries.
		final byte[] str_fitToFixedWidth_From_Array = cGame.font_normal.Str_fitToFixedWidth_From_Array(cGame.getString(cGame.s_dialogMsgList[cGame.s_currentDialogPage + 2]).getBytes(), cGame.s_pageWidth);
		cGame.font_small.SetCurrentPalette(0);
		cGame.font_small.DrawPage(cGame.s_g, str_fitToFixedWidth_From_Array, xPos + 5, dialogY + 5, 20);
		// The full-screen clip is restored before the character is painted at the bottom-right
		// corner.
		cGame.s_g.setClip(0, 0, cGame.s_screenWidth, cGame.s_screenHeight);
		if (cGame.s_dialogMsgList[1] != -1)
		{
			cGame.s_storyCharacters[0].PaintFrame(cGame.s_g, cGame.s_dialogMsgList[1], cGame.s_screenWidth, cGame.s_screenHeight, 0);
		}
	}
}
