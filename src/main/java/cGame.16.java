import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class cGame extends Canvas implements Runnable, DISPLAY 
{		
		static byte[]			s_infoRaceNumbers;
		static byte				s_infoRaceType[][];

		static int				s_challengeType;

		static int 				frameTime;

		static int				s_gameState;
		static int				s_gameSubState;
		static int				s_prevGameSubState;

		static Graphics			s_g;

		static cCar				s_playerCar;

// Fonts
		static ASprite			font_normal;

// Loading Screen
		static int				s_loadingStep;

	static boolean 			s_game_refreshAll;

		static int 			s_screenWidth, s_screenHeight;

		static int[] s_raceRoads;
		static int s_currentRace, s_nextRace;

		static int s_singleRaceState;

	static ASprite			s_interface;

		static int _keysPressed;

	static String			s_InterfaceMessage;
	static long 			s_maxMessageTime;
	static long				s_currentMessageTime;
	static int				s_interfMsgId;
	static int 				s_messageY;

	//MINIMAP VARIABLES
	//Minimap match ratio (full scale / minimap scale)
		static int				s_minimapScaleFactor;
	//Current Track

		static int				s_currentTrack;
		static int				s_currentSelectedTrack;
		static byte				s_currentSelectedRace;
		static byte				s_lastUnlockedTrack;

		static short[][]		s_missionsTime;

		static int				s_segmentsSkiped;

		static int 		s_stepArrow;
		static int 		direction;

private static void drawRoad(int roadNr, int startSegment, byte splineEndPoint, boolean includeIntersectionStart, boolean includeIntersectionEnd, int offsetX, int offsetY)
{
	// Y is negated so world y grows upward on the minimap.
	int xOld = (cRoad.getCenterX(roadNr, startSegment) / s_minimapScaleFactor) + offsetX;
	int yOld = (-cRoad.getCenterY(roadNr, startSegment) / s_minimapScaleFactor) + offsetY;

	int xCur = 0, yCur = 0;

	//walk towards the start of the road (0) or towards its end
	int increment = (splineEndPoint == 0)? -s_segmentsSkiped : s_segmentsSkiped;

	// Clamping keeps the first step on the road, so the loop always runs at least once and
	// xCur/yCur hold a real vertex for the intersection links below. s_segmentsSkiped must be
	// above 0, or j never changes and the loop never ends.
	int j = startSegment + increment;
	//the first step is clamped to the road
	if (j < 0)
	{ 
		j = 0; 
	}
	else if (j >= cRoad.s_vtxCount[roadNr]) 
	{
		j = cRoad.s_vtxCount[roadNr] - 1; 
	}
	
	// Only indices reachable in whole steps are drawn: 10 vertices, skip 3, start 1 draws to 4 and
	// 7 only.
	while (j < cRoad.s_vtxCount[roadNr] && j >= 0)
	{
		xCur = (cRoad.getCenterX(roadNr, j) / s_minimapScaleFactor) + offsetX;
		yCur = (-cRoad.getCenterY(roadNr, j) / s_minimapScaleFactor) + offsetY;
		
		drawLineMiniMap(s_g, xOld, yOld, xCur, yCur, 4, 0xFF);

		xOld = xCur;
		yOld = yCur;
		j = j + increment;
	}

	//DRAW CONNECTING ROADS
	if (includeIntersectionStart)
	{
		int curIntersection = cRoad.s_roadIntersection[roadNr][0];

		// When walking toward the start, the walk ends near vertex 0, so the start link continues
		// from the last drawn point. Otherwise it leaves from startSegment.
		if (splineEndPoint == 0)
		{
			xOld = xCur;
			yOld = yCur;
		}
		else 
		{
			xOld = (cRoad.getCenterX(roadNr, startSegment) / s_minimapScaleFactor) + offsetX;
			yOld = (-cRoad.getCenterY(roadNr, startSegment) / s_minimapScaleFactor) + offsetY;
		}

		int xNew = (cRoad.s_intersections[curIntersection].xCenter / s_minimapScaleFactor) + offsetX;
		int yNew = (-cRoad.s_intersections[curIntersection].yCenter / s_minimapScaleFactor) + offsetY;
		drawLineMiniMap(s_g, xOld, yOld, xNew, yNew, 4, 0xFF);
	}
	if (includeIntersectionEnd)
	{
		int curIntersection = cRoad.s_roadIntersection[roadNr][1];
		
		if (splineEndPoint == 1)
		{
			xOld = xCur;
			yOld = yCur;
		}
		else 
		{
			xOld = (cRoad.getCenterX(roadNr, startSegment) / s_minimapScaleFactor) + offsetX;
			yOld = (-cRoad.getCenterY(roadNr, startSegment) / s_minimapScaleFactor) + offsetY;
		}

		int xNew = (cRoad.s_intersections[curIntersection].xCenter / s_minimapScaleFactor) + offsetX;
		int yNew = (-cRoad.s_intersections[curIntersection].yCenter / s_minimapScaleFactor) + offsetY;
		drawLineMiniMap(s_g, xOld, yOld, xNew, yNew, 4, 0xFF);
	}
	
}

private static void drawRoadSegment(int roadNr, int startSegment, int endSegment, boolean includeIntersectionStart, boolean includeIntersectionEnd, int offsetX, int offsetY)
{
	if (startSegment > endSegment)
	{
		int temp = startSegment;
		startSegment = endSegment;
		endSegment = temp;
	}
	
	int xOld, yOld, xCur, yCur;

	// The do-while draws at least one line, a zero-length one when start equals end. Lines stop at
	// the last whole step: 0 to 7 with skip 3 draws 0-3 and 3-6.
	int j = startSegment + s_segmentsSkiped;
	if (j > endSegment)
		j = endSegment;

	//draw straight segment
	do
	{
		xOld = (cRoad.getCenterX(roadNr, startSegment) / s_minimapScaleFactor) + offsetX;
		yOld = (-cRoad.getCenterY(roadNr, startSegment) / s_minimapScaleFactor) + offsetY;

		xCur = (cRoad.getCenterX(roadNr, j) / s_minimapScaleFactor) + offsetX;
		yCur = (-cRoad.getCenterY(roadNr, j) / s_minimapScaleFactor) + offsetY;

		drawLineMiniMap(s_g, xOld, yOld, xCur, yCur, 4, 0xFF);

		startSegment = j;
		j = j + s_segmentsSkiped;
	} while (j <= endSegment);

	//DRAW CONNECTING ROADS
	if (includeIntersectionStart)
	{
		int curIntersection = cRoad.s_roadIntersection[roadNr][0]; //start intersection

		// Intersection links always use the road's first or last vertex, not the given segment
		// range.
		xOld = (cRoad.getCenterX(roadNr, 0) / s_minimapScaleFactor) + offsetX;
		yOld = (-cRoad.getCenterY(roadNr, 0) / s_minimapScaleFactor) + offsetY;

		int xNew = (cRoad.s_intersections[curIntersection].xCenter / s_minimapScaleFactor) + offsetX;
		int yNew = (-cRoad.s_intersections[curIntersection].yCenter / s_minimapScaleFactor) + offsetY;
		drawLineMiniMap(s_g, xOld, yOld, xNew, yNew, 4, 0xFF);
	}
	if (includeIntersectionEnd)
	{
		int curIntersection = cRoad.s_roadIntersection[roadNr][1];//end intersection

		xOld = (cRoad.getCenterX(roadNr, cRoad.s_vtxCount[roadNr] - 1) / s_minimapScaleFactor) + offsetX;
		yOld = (-cRoad.getCenterY(roadNr, cRoad.s_vtxCount[roadNr] - 1) / s_minimapScaleFactor) + offsetY;

		int xNew = (cRoad.s_intersections[curIntersection].xCenter / s_minimapScaleFactor) + offsetX;
		int yNew = (-cRoad.s_intersections[curIntersection].yCenter / s_minimapScaleFactor) + offsetY;
		drawLineMiniMap(s_g, xOld, yOld, xNew, yNew, 4, 0xFF);
	}
}

private static void drawLineMiniMap(Graphics g, int x1, int y1, int x2, int y2, int dim, int color)
{
	int offset;
	int diffX, diffY;
	int j;
	boolean isHorizontal;
	g.setColor(color);

	diffX = x2-x1;
	diffY = y2-y1;

	if (diffX < 0) diffX = -diffX;
	if (diffY < 0) diffY = -diffY;
	// Extra thickness goes across the main direction. Mostly horizontal lines are stacked
	// vertically; equal dx and dy count as vertical.
	isHorizontal = (diffX > diffY);
	offset = dim >> 1;
	int offM1 = (dim-1) >> 1;


    if(isHorizontal)
    {
    switch(dim)
    {
    	case 1: //draw line
    		g.drawLine( x1, y1, x2, y2 );
    	    break;
    	case 2:
    		g.drawLine( x1, y1-1, x2, y2-1 );
    		g.drawLine( x1, y1, x2, y2 );
    		// The 2x2 caps fill the gaps where consecutive thick segments meet.
    		g.fillRect( x1<x2 ? x1 : x1-1, y1-1, 2, 2 );
    		if(x2 < x1)
   	    		g.fillRect( x2, y2-1, 2, 2 );
   	    	else
    			g.fillRect( x2-1, y2-1, 2, 2 );
    		break;
    	case 3:
    		g.fillRect( x1-1, y1-1, 3, 3 );
    		g.fillRect( x2-1, y2-1, 3, 3 );
    		g.drawLine( x1, y1-1, x2, y2-1 );
    		g.drawLine( x1, y1, x2, y2 );
    		g.drawLine( x1, y1+1, x2, y2+1 );
    		break;
    	case 5:
    		g.fillRect( x1-1, y1-2, 3, 5 );
    		g.fillRect( x1-2, y1-1, 5, 2 );
    		g.fillRect( x2-1, y2-2, 3, 5 );
    		g.fillRect( x2-2, y2-1, 5, 2 );
    		g.drawLine( x1, y1-2, x2, y2-2 );
    		g.drawLine( x1, y1-1, x2, y2-1 );
    		g.drawLine( x1, y1, x2, y2 );
    		g.drawLine( x1, y1+1, x2, y2+1 );
    		g.drawLine( x1, y1+2, x2, y2+2 );
    		break;
    	default:
    		// Offsets run from -dim/2 to (dim-1)/2, so dim 4 draws 4 lines at -2..1.
    		for(j=-offset; j<=offM1; j++)
    			g.drawLine( x1, y1+j, x2, y2+j );
    }
    }
    else
    {
    	switch(dim)
        {
        	case 1: //draw line
        		g.drawLine( x1, y1, x2, y2 );
        	    break;
        	case 2:
        		g.drawLine( x1, y1, x2, y2);
        		g.drawLine( x1-1, y1, x2-1, y2 );
        		g.fillRect( x1-1, y1<y2 ? y1 : y1-1, 2, 2 );
        		if(y2 < y1)
        			g.fillRect( x2-1, y2, 2, 2 );
        		else
        			g.fillRect( x2-1, y2-1, 2, 2 );
        		break;
        	case 3:
        		g.fillRect( x1-1, y1-1, 3, 3 );
        		g.fillRect( x2-1, y2-1, 3, 3 );
        		g.drawLine( x1-1, y1, x2-1, y2 );
        		g.drawLine( x1, y1, x2, y2 );
        		g.drawLine( x1+1, y1, x2+1, y2 );
        		break;
        	case 5:
        		g.fillRect( x1-1, y1-2, 3, 5 );
        		g.fillRect( x1-2, y1-1, 5, 2 );
        		g.fillRect( x2-1, y2-2, 3, 5 );
        		g.fillRect( x2-2, y2-1, 5, 2 );
        		g.drawLine( x1-2, y1, x2-2, y2 );
        		g.drawLine( x1-1, y1, x2-1, y2 );
        		g.drawLine( x1, y1, x2, y2 );
        		g.drawLine( x1+1, y1, x2+1, y2 );
        		g.drawLine( x1+2, y1, x2+2, y2 );
        		break;
        	default:
        		for(j=-offset; j<=offM1; j++)
        			g.drawLine( x1+j, y1, x2+j, y2 );
        }
    }

}

private static void paintInterfaceMessage()
{
	// -1 means no message is active. It is set back to -1 once the slide-out ends.
	if (s_maxMessageTime == -1)
		return;
	
	long xpos = 0;

	s_currentMessageTime += frameTime;
	// The message time splits into quarters: slide in for the first quarter, hold at centre for
	// the middle half, slide out for the last quarter. With width 240 and 2000 ms, at 250 ms xpos
	// = 240 - 120*250/500 = 180. s_maxMessageTime must be -1 or at least 4, or the quarter is 0
	// and the slide-out divides by zero.
	if (s_currentMessageTime < (s_maxMessageTime >> 2))
	{
		//slide in from the right edge
		xpos = s_screenWidth - ((s_screenWidth >> 1) * s_currentMessageTime) / (s_maxMessageTime >> 2);
	}
	else if (s_currentMessageTime < s_maxMessageTime - (s_maxMessageTime >> 2))
	{
		xpos = (s_screenWidth >> 1);
	}
	else
	{
		//slide out to the left edge
		xpos = ((s_screenWidth >> 1) * (s_maxMessageTime - s_currentMessageTime)) / (s_maxMessageTime >> 2);
	}

	font_normal.SetCurrentPalette(0);
	font_normal.DrawString(s_g, s_InterfaceMessage, (int)xpos, s_messageY, 3);

	if (s_currentMessageTime >= s_maxMessageTime) 
	{ 
		s_maxMessageTime = -1; 
		s_interfMsgId = -1;
	}
}


private static void paintRaceIndicators()
{
	int curIntersection;
	int frame;
	int yPos;

	// The bob offset swings between -1 and 1. It is updated even when no arrow is shown.
	s_stepArrow += direction;
	if ( s_stepArrow >= 1 || s_stepArrow <= -1){
			direction*=-1;
	  }
	if (!(s_gameSubState == 6 &&
			(s_infoRaceType[s_currentTrack][ s_currentRace] == 0 ||
			 s_infoRaceType[s_currentTrack][ s_currentRace] == 4 ||
			  (s_challengeType == 2) )))
		return;

	curIntersection = nextIntersection(s_playerCar);

	int nextRaceIntersection = -1;
	for(int i=0;i<s_raceRoads.length;i++)
		if (s_playerCar.mCurrentRoad == s_raceRoads[i]) 
		{
			nextRaceIntersection = cRoad.s_raceRoadHelperPoints[ s_currentRace][i];
			break;
		}	
	frame = -1;
	// Frame 10 is shown when the next intersection is not the race's helper intersection.
	// Otherwise the arrow is chosen from the turn angle between the current road and the next race
	// road.
	if (s_playerCar.mCurrentIntersection == -1 && nextRaceIntersection != -1)
	{
		if ((curIntersection != nextRaceIntersection) && s_playerCar.mCurrentIntersection == -1)
		{
			frame = 10;
		}
		else
		{
			if (intersectionAhead(s_playerCar, 10) || s_playerCar.mCurrentIntersection != -1)
			{
			 
				int angleDif = 0;
				//TODO: (ANGLE)  optimizar para que se pida una sola vez las coordenadas y el angulo
				int next_road = cCar.getTheNextRoad(nextRaceIntersection, (byte)0);
				int endSegment = 0;
				if ( s_playerCar.mCurrentIntersection == -1)
				{
					endSegment = (s_playerCar.mWrongway)? 0 : cRoad.s_vtxCount[ s_playerCar.mCurrentRoad] - 2;

					angleDif =	cMath.subAngle(	cRoad.getRoadYaw( s_playerCar.mCurrentRoad, endSegment), ( s_playerCar.mWrongway)? 2048 : 0);
				}
				else
					angleDif = s_playerCar.mCarYaw;

				int endRoad = (cRoad.s_roadIntersection[next_road][0] == curIntersection)? 0 : 1;
				endSegment = (endRoad == 0)? 0 : cRoad.s_vtxCount[next_road] - 2;

				angleDif -= cMath.subAngle( cRoad.getRoadYaw(next_road, endSegment), (endSegment == 0)? 2048 : 0);

				angleDif = cMath.normAngle(angleDif);
				// Angles in [-1536,-512) give frame 9 and [512,1536) give frame 8. Anything else
				// gives frame 7.
				if (-1536 <= angleDif && angleDif < -512) frame = 9;
				else
				if (512 <= angleDif)
				{
					if (angleDif < 1536) frame = 8;
					else 
					if (s_playerCar.mCurrentIntersection != -1) frame = 10;
					else frame = 7;
				}
				else frame = 7;
			}
		}
	}

	// The clip is reset so the arrow is not cut by an earlier clip.
	s_g.setClip(0, 0, s_screenWidth, s_screenHeight);

	if (frame != -1)
	{
		// Frames 7 and 10 bob vertically; 8 and 9 bob horizontally.
		if(frame == 7 || frame == 10) yPos = 111 +s_stepArrow; else yPos = 111;
		s_interface.PaintFrame(s_g, frame, ((frame == 7 || frame == 10) ? (s_screenWidth >> 1) : (s_screenWidth >> 1 )+ s_stepArrow ), yPos, 0);
	}
}

private static void updateSelectedRace(boolean isSingleRace, int nextRaceIncrement)
{
	updateSelectedRace(isSingleRace, nextRaceIncrement, false);
}

private static void updateSelectedRace(boolean isSingleRace, int nextRaceIncrement, boolean isToFirstRace)
{
	// While a race is running, the selection follows it and the increment is ignored.
	if (s_currentRace != -1)
	{
		s_currentSelectedRace = (byte) s_currentRace;
		return;
	}

	if (nextRaceIncrement == 0 && s_currentSelectedTrack == 0) 
		nextRaceIncrement = 1;
	

	if (isSingleRace)
	{
		//Do-while to skip races of type 6 and 7
		do {
			// Adding the race count before the modulo keeps the index non-negative for an
			// increment of -1: count 5, race 0 gives (0+5-1)%5 = 4. The track needs at least one
			// race not of type 6 or 7, or this loop never ends.
			s_currentSelectedRace = (byte) ((s_currentSelectedRace + s_infoRaceNumbers[ s_currentSelectedTrack] + nextRaceIncrement) % s_infoRaceNumbers[ s_currentSelectedTrack]);
		} while (s_infoRaceType[ s_currentSelectedTrack][ s_currentSelectedRace] == 6 ||
				 s_infoRaceType[ s_currentSelectedTrack][ s_currentSelectedRace] == 7);
	}
	else
	{
		if (isToFirstRace)
		{
			//Skip races of type 7 and races that already have a time
			s_currentSelectedRace = 0;
			do
			{
				s_currentSelectedRace++;

				if(s_currentSelectedRace >= s_infoRaceNumbers[ s_currentSelectedTrack])
				{
					// The selection is now equal to the count, so an increment of 1 gives
					// (5+5+1)%5 = 1 for 5 races. Race 0 is never picked by the first-race search.
					updateSelectedRace(isSingleRace, 1, false);
					return;
				}
				
			} while (s_infoRaceType[ s_currentSelectedTrack][ s_currentSelectedRace] == 7 || s_missionsTime[ s_currentSelectedTrack][ s_currentSelectedRace] > 0);
		}
		else
		{
			//Skip races of type 7
			do { s_currentSelectedRace = (byte) ((s_currentSelectedRace + s_infoRaceNumbers[ s_currentSelectedTrack] + nextRaceIncrement) % s_infoRaceNumbers[ s_currentSelectedTrack]); } 
			while (s_infoRaceType[ s_currentSelectedTrack][ s_currentSelectedRace] == 7);
			}
	}
}

private static void updateMinimapFullScreen()
{
	
	if (( _keysPressed & 0x10000) != 0) // back
	{
		_keysPressed &= ~0x10000;
	
		if (s_gameState == 33)	
		{
			s_game_refreshAll = true; 
			s_singleRaceState = 1;
		} else {

			setSubState(s_prevGameSubState);
			initMinimap(s_currentTrack);
			Update_Level_Resume();
		}
	}
	

	// When opened from gameplay, fire is swallowed and track and race browsing is disabled.
	if (s_prevGameSubState != 0 && s_gameState != 33)
	{
		_keysPressed &= ~0xc020;
	}
	else
	{
		if (( _keysPressed & 0x2040) != 0) // right
				{
					s_game_refreshAll = true;
					updateSelectedRace(s_gameState == 33, 1);
				}

		
		if (( _keysPressed & 0x1010) != 0 ) // left
		{
			s_game_refreshAll = true;
			updateSelectedRace(s_gameState == 33, -1);
		}


		// Track browsing needs more than one unlocked track. The track wraps between 0 and
		// s_lastUnlockedTrack.
		if (( _keysPressed & 0x900) != 0 && s_lastUnlockedTrack > 0) // up
		{
			s_game_refreshAll = true;
			s_currentSelectedTrack--;
			s_currentSelectedRace = 0;

			if (s_currentSelectedTrack < 0)
			{
				s_currentSelectedTrack = s_lastUnlockedTrack;
			}
			updateSelectedRace(s_gameState == 33, 0);
		}
		
		if(( _keysPressed & 0x404) != 0 && s_lastUnlockedTrack > 0) // down
		{
			s_game_refreshAll = true;
			s_currentSelectedTrack++;
			s_currentSelectedRace = 0;

			if (s_currentSelectedTrack > s_lastUnlockedTrack)
			{
				s_currentSelectedTrack = 0;
			}
			updateSelectedRace(s_gameState == 33, 0);
		}

		// The back key in state 33 also sets this flag, so the minimap is rebuilt on that path
		// too.
		if (s_game_refreshAll == true)
		{
				initMinimap(s_currentSelectedTrack);
		}



		if (( (_keysPressed & 0xc020) != 0)) // fire
		{
			_keysPressed &= ~0xc020;
			if (s_gameState == 33)	
			{

				//if enabled
				if (s_missionsTime[ s_currentSelectedTrack][ s_currentSelectedRace] != -2)
				{
					s_currentTrack = s_currentSelectedTrack;					
					s_nextRace = s_currentSelectedRace;
					s_loadingStep = 0;
	
					updateUnloadGarage(0, true);
					setState(20);
	
				}
			}
			else 
			{//if enabled
				// Outside state 33, only type 5 races marked -2 are blocked.
				if (s_infoRaceType[s_currentSelectedTrack][s_currentSelectedRace] == 5 && 
						(s_missionsTime[ s_currentSelectedTrack][ s_currentSelectedRace] == -2))
					{
					
						return;
					}
				
								
					// State changes
					if (s_currentSelectedTrack != s_currentTrack)
					{
						setState(31);
					}
					else if (s_infoRaceType[ s_currentSelectedTrack][ s_currentSelectedRace] == 6)
					{
						setSubState(10);
						s_nextRace = s_currentSelectedRace;
						s_loadingStep = 0;
					}
					else
					{
						setSubState(2);
					}
	
					// The track comparison above must run before this assignment; once
					// s_currentTrack is overwritten, a track change can no longer be detected.
					s_currentTrack = s_currentSelectedTrack;
					s_nextRace = s_currentSelectedRace;
					s_loadingStep = 0;
				
			}
		}
	}
}


}
