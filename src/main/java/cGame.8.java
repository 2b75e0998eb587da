import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

public final class cGame extends Canvas implements Runnable, DISPLAY
{

	static byte[][] s_infoRaceType;
	static int[][] s_infoRaceName;
	static int s_raceRankValue, s_raceDistructionValue, s_raceSpeedValue, s_raceJumpValue, s_raceFelonyPenalty;
	static int s_raceBonusValue, s_raceCash, s_bustedCashPenalty;
	static int s_beatThemAllPoints;
	static int s_currentTrack;
	// track and race selected in the menus
	static int s_currentSelectedTrack;
	static byte s_currentSelectedRace;
	static boolean startWithTurbo;
	static int _keysPressed;
	static int _keysCurrent;
	static int s_screenWidth; // dimensions
	static int s_screenHeight;
	static int s_currentRace;
	static boolean s_game_refreshAll;
	static int s_menuPos;
	static int s_interfaceTop;
	static boolean s_optionAutoBrake;
	static ASprite s_menuSplashSelection;
	static ASprite font_small;
	static ASprite font_normal;
	static Graphics s_g;// drawing buffer
	static Graphics3D s_g3d;// 3D graphics instance
	static int s_viewportHeight;
	static cCar[] s_enemyCar; // opponent cars in the race
	static cCar s_playerCar; // points to car controlled by player
	static int s_numberOfEnemies; // number of enemy cars
	static Background s_background;
	
	
	/*****************************************************************
     * GAME METHODS
     *****************************************************************/
	
	
	private static void paintRaceOver()
	{
		int value;
		String prefix;
		Graphics g = s_g;
		g.setClip(0, 0, s_screenWidth, s_screenHeight);

		g.setColor(0);

		if (wasRaceCompleted())
		{
			s_menuSplashSelection.PaintFrame(g, 0, s_screenWidth, s_menuSplashSelection.GetFrameHeight(0) >> 1, 1);
			font_normal.DrawString(g, 165, 5, s_menuSplashSelection.GetFrameHeight(0) >> 1, Graphics.LEFT | Graphics.VCENTER);

			int i = 0x403C47;
			drawTransparentRect(0, s_screenHeight >> 2, s_screenWidth, s_screenHeight >> 1, i, 0xFFFFFF);
			int y = (s_screenHeight >> 2) + 10;
		    font_normal.SetCurrentPalette(1);

			if (s_infoRaceType[s_currentTrack][s_currentRace] == 3)
	        {
	            // String ids are offset from 166. Here the offset is race points minus
	            // s_beatThemAllPoints, and elsewhere it is the 0-based place.
	            font_normal.DrawString(g, 166 + (cRoad.s_racePoints[s_currentRace]  - s_beatThemAllPoints), 10, y, Graphics.LEFT | Graphics.TOP);
	        }
	        
	        else if(getCurrentRaceType() == 5 || getCurrentRaceType() == 1)
	            {
	                font_normal.DrawString(g, 169, 10, y, Graphics.LEFT | Graphics.TOP);            
	            }
	            
	            else
	            {
	                font_normal.DrawString(g, 166 + s_playerCar.mPlace, 10, y, Graphics.LEFT | Graphics.TOP);            
	            }
	            
			font_normal.DrawString(g, new StringBuffer().append(s_raceRankValue).append("$").toString(), s_screenWidth - 10, y,
								   (Graphics.RIGHT | Graphics.TOP));
			font_normal.SetCurrentPalette(0);

			// Rows use strings 170..174, paired with the five values chosen in the switch.
			for (int line = 0; line < 5; line++)
			{
				// Each row advances 1.5 font heights, so a 10-pixel font gives a 15-pixel step.
				y += font_normal.GetFontHeight() + (font_normal.GetFontHeight() >> 1);
				font_normal.DrawString(g, 170 + line, 10, y, (Graphics.LEFT | Graphics.TOP));
				prefix = "";
				switch (line)
				{
					case 0:
						value = (s_raceDistructionValue);
						break;

					case 1:
						value = s_raceSpeedValue;
						break;

					case 2:
						value = s_raceJumpValue;
						break;

					case 3:
						value = s_raceBonusValue;
						break;

					case 4:
							// The felony penalty gets a minus sign only when positive.
							prefix = (s_raceFelonyPenalty > 0) ? "-" : "";
							value = (s_raceFelonyPenalty);

							break;

						default:
							continue;
					}

					font_normal.DrawString(g, new StringBuffer().append(prefix).append(value).append("$").toString(),
							   s_screenWidth - 10, y, Graphics.RIGHT | Graphics.TOP);
			}

			font_normal.SetCurrentPalette(1);
			font_normal.DrawString(g, new StringBuffer().append(getString(175)).append(" ").append(s_raceCash).append("$ !").
							   toString(), s_screenWidth >> 1, s_screenHeight - (s_screenHeight >> 2) - 10,
								   (Graphics.HCENTER | Graphics.BOTTOM));
			font_normal.SetCurrentPalette(0);
			return;
		}

		// Race not completed
		s_menuSplashSelection.PaintFrame(g, 0, s_screenWidth, s_menuSplashSelection.GetFrameHeight(0) >> 1, 1);
		// The title uses the selected track and race, while the completed branch reads
		// s_currentTrack and s_currentRace.
		font_normal.DrawString(g, s_infoRaceName[s_currentSelectedTrack][s_currentSelectedRace], 5,
							   s_menuSplashSelection.GetFrameHeight(0) >> 1, Graphics.LEFT | Graphics.VCENTER);

		int y = s_menuSplashSelection.GetFrameHeight(0);
		drawTransparentRect(0, y, s_screenWidth, s_screenHeight - y, 0x403C47, 0xFFFFFF);
		y += font_normal.GetFontHeight();
		font_normal.DrawString(g, 162, s_screenWidth >> 1, y, (Graphics.HCENTER | Graphics.VCENTER));
		y += 2 * font_normal.GetFontHeight();

		int textIdx;
		if (getCurrentRaceType() == 5)
		{
			textIdx = 101 + s_currentTrack;
		}
		else if (s_currentSelectedTrack == 0 && s_currentSelectedRace == 1)
		{
			textIdx = 53;
		}
		else
		{
			textIdx = 163;
		}
		byte[] endText = font_small.Str_fitToFixedWidth(getString(textIdx).getBytes(), s_screenWidth);
		font_small.SetCurrentPalette(0);
		font_small.DrawPage(g, endText, s_screenWidth >> 1, y, (Graphics.HCENTER | Graphics.TOP));

		// Options are anchored from the bottom. With a 320-pixel screen and a 12-pixel font, rows
		// sit at 224, 248 and 272.
		y = s_screenHeight - 8 * font_normal.GetFontHeight();
		font_normal.DrawString(g, 164, s_screenWidth >> 1, y, (Graphics.HCENTER | Graphics.VCENTER));
		y += 2 * font_normal.GetFontHeight();
		font_normal.DrawString(g, 1, s_screenWidth >> 1, y, (Graphics.HCENTER | Graphics.VCENTER));

		// s_menuPos 0 highlights the row of string 1, and 1 highlights string 0. Each line sits
		// half a font height plus one pixel from the row centre.
		if (s_menuPos == 0)
		{
			drawGradientLine(g, 0, s_screenWidth, (y - (font_normal.GetFontHeight() >> 1)) - 1, 0xFF0000, 0xFFFFFF);
			drawGradientLine(g, 0, s_screenWidth, (y + (font_normal.GetFontHeight() >> 1) + 1), 0xFF0000, 0xFFFFFF);
		}

		y += 2 * font_normal.GetFontHeight();
		font_normal.DrawString(g, 0, s_screenWidth >> 1, y, (Graphics.HCENTER | Graphics.VCENTER));

		if (s_menuPos == 1)
		{
			drawGradientLine(g, 0, s_screenWidth, (y - (font_normal.GetFontHeight() >> 1)) - 1, 0xFF0000, 0xFFFFFF);
			drawGradientLine(g, 0, s_screenWidth, (y + (font_normal.GetFontHeight() >> 1) + 1), 0xFF0000, 0xFFFFFF);
		}
	}

	private static void paintBusted()
	{
		Graphics g;
		int y;
		// Nothing is drawn unless a full refresh is requested, so the last drawn screen stays up
		// between refreshes.
		if (s_game_refreshAll)
		{
			g = s_g;
			s_menuSplashSelection.PaintFrame(g, 0, s_screenWidth, s_menuSplashSelection.GetFrameHeight(0) >> 1, 1);
			drawTransparentRect(0, s_menuSplashSelection.GetFrameHeight(0), s_screenWidth,
					   (s_screenHeight - s_menuSplashSelection.GetFrameHeight(0)), 0x403C47, 0xFFFFFF);

			byte[] message1 = font_small.Str_fitToFixedWidth(getString(185).getBytes(), (s_screenWidth - 10));
			byte[] message2 = font_small.Str_fitToFixedWidth(getString(186).getBytes(), (s_screenWidth - 10));
			// The palette markers switch colour for the penalty amount and back before the end of
			// the string.
			byte[] message3 = font_small.Str_fitToFixedWidth(new StringBuffer().append(getString(187)).append(" ").
								append(ASprite.AUTO_PALETTE_CHANGE[1]).append(s_bustedCashPenalty).append("$").
								append(ASprite.AUTO_PALETTE_CHANGE[0]).
								toString().getBytes(), (s_screenWidth - 10));

			font_normal.SetCurrentPalette(0);
			font_normal.DrawString(g, 184, 2, 4, (Graphics.LEFT));
			y = (s_menuSplashSelection.GetFrameHeight(0) + 40);
			font_small.DrawPage(g, message1, s_screenWidth >> 1, y, (Graphics.HCENTER));
			y += (ASprite._text_h + 10);
			font_small.DrawPage(g, message2, s_screenWidth >> 1, y, (Graphics.HCENTER));
			y += (ASprite._text_h + 20);

			// The penalty line is drawn only for a positive penalty.
			if (s_bustedCashPenalty > 0)
			{
				font_small.DrawPage(g, message3, s_screenWidth >> 1, y, (Graphics.HCENTER));
			}

			font_normal.DrawString(g, 264, 2, s_screenHeight - 4, (Graphics.LEFT | Graphics.BOTTOM));
		}
	}

	private static void updateUserInput()
	{
		// Clear the player's car input
		s_playerCar.UnsetCarInput( 0xFFFFFE7B );
		// Reset turbo if autobrake is on and the car should brake in the intersection
		if( s_optionAutoBrake && cCar.s_autobrakeOn )
		{
			if( s_playerCar.mShouldBreakInIntersection )
			{
				s_playerCar.UnsetCarInput( 4 );
				if( ( _keysCurrent & 0x404 ) != 0 )
				{
					s_playerCar.UnsetCarInput( 4 );
				}
			}
		}

		// Stopped
		if( s_playerCar.mStopped )
		{
			// Stop the car
			s_playerCar.SetSpeed( 0 );
			s_playerCar.UnsetCarInput( 4 );
		}

		// One-shot flag, cleared on first use, so flags 4 and 32 are forced for one frame only.
		if (startWithTurbo)
		{
			startWithTurbo = false;
			s_playerCar.SetCarInput( 4 );
			s_playerCar.SetCarInput( 32 );
		}

		// Not stopped
		if( !s_playerCar.mStopped )
		{

		if( ( _keysCurrent & 0x1 ) != 0 )
		{
			// if it's not already turning back, not going in reverse and not drifting
			if( !s_playerCar.TestCarInput( 256 ) && !s_playerCar.mReverse && !s_playerCar.mDrifting )
			{
				// if it's not a race, or the race's type is not 2
				if( s_currentRace == -1 || s_infoRaceType[s_currentTrack][s_currentRace] != 2 )
				{
					// Turn back
					s_playerCar.SetCarInput( 256 );
					s_playerCar.initUTurn();
				}
			}
		}

		// Turn direction, swapped when in reverse
		else if( ( _keysCurrent & 0x2040 ) != 0 )
		{
			// Steering flags 1 and 2 swap while reversing. Keys in the 0x2040 and 0x1010 groups
			// are ignored in a frame where key 0x1 is held.
			s_playerCar.SetCarInput( ( s_playerCar.mReverse ) ? 1 : 2 );
		}
		else if( ( _keysCurrent & 0x1010 ) != 0 )
		{
			s_playerCar.SetCarInput( ( s_playerCar.mReverse ) ? 2 : 1 );
		}


		// Sharp turn, except in races of type 2
		if( s_currentRace == -1 || s_currentRace != -1 && s_infoRaceType[s_currentTrack][s_currentRace] != 2 )
		{
			if( ( _keysCurrent & 0x8 ) != 0 && !s_playerCar.mStopped )
			s_playerCar.SetCarInput( ( ( s_playerCar.mReverse ) ? 1 : 2 ) | 16 );
			else if( ( _keysCurrent & 0x2 ) != 0 && !s_playerCar.mStopped )
			s_playerCar.SetCarInput( ( ( s_playerCar.mReverse ) ? 2 : 1 ) | 16 );
		}
		}

		// Flag 8 is set only while a 0x900 key is held or pressed and the car is moving forward.
		// Otherwise the nested tests may start reversing or accelerating.
		if( ( _keysCurrent & 0x900 ) == 0 && ( _keysPressed & 0x900 ) == 0 ||
				s_playerCar.mReverse || s_playerCar.mStopped )
		{
			if( ( _keysPressed & 0x4020 ) == 0 && ( _keysCurrent & 0x4020 ) == 0 || s_playerCar.mReverse )
			{
				// Reverse begins on a fresh 0x900 press while stopped, or continues while 0x900 is
				// held and already reversing. It never starts in race type 2.
				if( getCurrentRaceType() != 2 &&
					( ( _keysPressed & 0x900 ) != 0 && s_playerCar.mStopped && !s_playerCar.mReverse ||
					  ( _keysCurrent & 0x900 ) != 0 && s_playerCar.mReverse ) )
				{
					s_playerCar.SetCarInput( 64 );
					// Now it's in reverse
					s_playerCar.mReverse = true;
					// Now it's not stopped
					s_playerCar.mStopped = false;
				}
			}
			else
			{
				s_playerCar.UnsetCarInput( 8 );
				s_playerCar.SetCarInput( 4 );
				// Not stopped
				s_playerCar.mStopped = false;
			}
		}
		else
		{
			s_playerCar.SetCarInput( 8 );
		}

		// A fresh 0x404 press with no 0x900 key, moving forward, sets flag 4. Flag 32 is added
		// only if the car is not stopped.
		if( ( _keysCurrent & 0x900 ) == 0 && ( _keysPressed & 0x900 ) == 0 && ( _keysPressed & 0x404 ) != 0 && !s_playerCar.mReverse )
		{
			if( s_playerCar.mStopped )
			{
				s_playerCar.SetCarInput( 4 );
			}
			else
			{
				s_playerCar.SetCarInput( 4 );
				s_playerCar.SetCarInput( 32 );
			}
		}
	}

	private static void begin3D( int x, int y, int w, int h, int clearColor )
	{
		begin3D( s_g, x, y, w, h, clearColor ); 
	}

	private static void begin3D( Graphics g, int x, int y, int w, int h, int clearColor )
	{
		try
		{
			// Clip is set first so the bind and clear cover only x, y, w, h.
			g.setClip( x, y, w, h );

			s_g3d.bindTarget( g, true, 0 );
			s_background.setColor( clearColor );
			s_g3d.clear( s_background );
		}

		// On failure, release the target and bind again
        catch( Exception e )
        {
			// bindTarget throws if the target is still bound, so it is released and bound once
			// more. A second failure is not caught here.
			end3D();
			g.setClip( x, y, w, h );

			s_g3d.bindTarget( g, true, 0 );
			s_background.setColor( clearColor );
			s_g3d.clear( s_background );

			e.printStackTrace();

		}
	}

	private static void begin3D( int clearColor )
	{
		// The default 3D area starts at s_interfaceTop and spans s_viewportHeight rows across the
		// full width.
		begin3D( 0, s_interfaceTop, s_screenWidth, s_viewportHeight, clearColor );
	}

	private static void end3D()
	{
		s_g3d.releaseTarget();
	}

	/**
	 * mPlace counts the cars ahead, so 0 is the leader. With 3 enemies, a player behind two of
	 * them gets mPlace 2.
	 */
	private static void UpdatePlacesForAllCars()
	{
		// We start with the player
		s_playerCar.mPlace = 0;

		// Set all the positions at 0
		for( int i = 0; i < s_numberOfEnemies; i++ )
		s_enemyCar[i].mPlace = 0;

		// Compute the player's position
		for( int i = 0; i < s_numberOfEnemies; i++ )
		{
			// Test if the Opponent vehicle is ahead of the player
			if( getRelativePosition( s_enemyCar[i], s_playerCar ) == 0 )
				// Incrememt position
			s_playerCar.mPlace++;
		}

		for( int i = 0; i < s_numberOfEnemies; i++ )
		{
			// If the player is ahead of the Opponent car
			if( getRelativePosition( s_playerCar, s_enemyCar[i] ) == 0 )
				// Increment position
			s_enemyCar[i].mPlace++;

			// Loop on all the cars for relative position with the Opponet
			for( int j = 0; j < s_numberOfEnemies; j++ )
			{
				// Check against everyone
				if( j != i )
				{
					// If an Opponent is ahead of the Opponent
					if( getRelativePosition( s_enemyCar[j], s_enemyCar[i] ) == 0 )
						// Then increment the position
						s_enemyCar[i].mPlace++;
					}
				}
		}
	}

	/** Verifies the relative position between two vehicles
	*@param car1 First car we are testing
	*@param car2 Second car we are testing
	*@return 0 if car1 is in front, 1 if car2 is in front of car1
	*/
	static int getRelativePosition( cCar car1, cCar car2 )
	{
		// If car1 has covered more segments than car2
		if( car1.mTotalSegment > car2.mTotalSegment )
		{
			// car1 is in front
			return 0;
		}
		// If car1 has covered less segments than car2
		else if( car1.mTotalSegment < car2.mTotalSegment )
		{
			// car2 is in front
			return 1;
		}

		// Here, [car1.mTotalSegment == car2.mTotalSegment]

		// If car1 is not in an intersection
		if( car1.mCurrentIntersection == -1 )
		{
			// Road heading comes from the non-player car, so with the player as either argument
			// the same road direction is used.
			cCar refCar = car1;
			// Set as reference the car that is not the player
			if( car1 == s_playerCar )
			{
				refCar = car2;
			}

			// Angles here use 4096 units per turn, so 2048 is half a turn and 1024 a quarter. This
			// is the direction from car2 to car1, compared below with the road heading of refCar.
			int yaw = cMath.atan2( car1.mX - car2.mX , car1.mY - car2.mY );

			// If refCar is a wrong-way car
			if( refCar.mWrongway )
			{
				// Inverse its yaw
				yaw += 2048;
			}
			yaw = cMath.normAngle( yaw );

			// diff is taken against the road heading at refCar's segment. After the absolute value
			// it is in 0..2048, and under 1024 means car1 lies forward of car2 along the road.
			int diff = cMath.subAngle( yaw, cRoad.getRoadYaw( refCar.mCurrentRoad, refCar.mSegment ) );
			if( diff < 0 )
			{
				diff = -diff;
			}

			// If the offset is less than a quarter turn
			if( diff < 1024 )
			{
				// car1 is in front
				return 0;
			}

			// Else its car2
			return 1;

		}
		// Else car1 is in an intersection
		else
		{
			// In an intersection, the car with the larger mNextRoad picks the target road. If both
			// are -1 the result is 1, so car2 counts as ahead.
			cCar car = car2;
			// Take the car with the greater next road
			if( car1.mNextRoad > car2.mNextRoad )
			{
				car = car1;
			}

			int nextRoad = car.mNextRoad;
			// If there is no next road
			if( nextRoad == -1 )
			{
				return 1;
			}

			int segment = 0;
			// If the next road starts at car1's intersection
			if( cRoad.s_roadIntersection[nextRoad][0] == car1.mCurrentIntersection )
			{
				// Take the first segment
				segment = 0;
			}
			// If not, take the last segment
			else
			{
				// Last segment index is vtxCount - 1. The target is whichever end of the next road
				// touches car1's intersection.
				segment = cRoad.s_vtxCount[nextRoad] - 1;
			}

			// Take the target position on the next road
			int destX = cRoad.getCenterX( nextRoad, segment );
			int destY = cRoad.getCenterY( nextRoad, segment );

			// Compare the Manhattan distances of both cars to the target point
            if((((car1.mX - destX) < 0 ? -(car1.mX - destX):(car1.mX - destX)) + ((car1.mY - destY) < 0 ? -(car1.mY - destY):(car1.mY - destY))) <
			   (((car2.mX - destX) < 0 ? -(car2.mX - destX):(car2.mX - destX)) + ((car2.mY - destY) < 0 ? -(car2.mY - destY):(car2.mY - destY))) )
			{
				// car1 is ahead of car2
				return 0;
			}

			// If not, car2 is ahead of car1
			return 1;
		}
	}

	private static void initRaceCash()
	{
		// s_bustedCashPenalty and s_beatThemAllPoints are not reset here.
		s_raceRankValue = 0;
		s_raceDistructionValue = 0;
		s_raceSpeedValue = 0;
		s_raceJumpValue = 0;
		s_raceFelonyPenalty = 0;
		s_raceBonusValue = 0;
		s_raceCash = 0;
	}

	private static void resetTireMarks()
	{
		int tireCount = 0; // Number of tires
		// A null mesh entry or anchor group 3 means zero tires, so the loop is skipped.
		if( cMesh.s_mAnchorX[s_playerCar.mMesh.mMeshIndex] != null && cMesh.s_mAnchorX[s_playerCar.mMesh.mMeshIndex][3] != null )
		{
			tireCount = cMesh.s_mAnchorX[s_playerCar.mMesh.mMeshIndex][3].length;
		}

		for( int wheel = 0; wheel < tireCount; wheel += 1 )
		{
			s_playerCar.initTireSamples( wheel );
		}
	}
}
