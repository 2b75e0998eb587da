import javax.microedition.lcdui.Canvas;

public final class cGame extends Canvas implements Runnable, DISPLAY {
	static byte[][] s_infoRaceType;
	static int s_challengeType;

	static int s_gameState;
	static int s_beatThemAllPoints;
	static int s_challengePoints;
	static cCar s_playerCar;
	static cCar[] s_enemyCar;

	static cCar s_copCar;
	
	static int s_camYaw;
	static int s_camZ;
	static int s_camLeverLength;
	
	static long s_stateTime;
	static long s_raceTime;
	static boolean s_game_refreshAll;
	
	static boolean s_bIsInstantPlay;
	static int s_numberOfEnemies;
	static int[] s_raceDistances;
	static int[] s_raceRoads;
	
	static int s_currentRace;
	static int s_nextRace;
	static int s_lastRace;
	
	static cBonus[] s_raceBonuses;
	static boolean s_gameRestarted;
	
	static int s_introSegment;
	static int s_targetIntroSegment;
	
	static int s_introX;
	static int s_introY;
	static int s_introZ;
	static int s_intrOldmX;
	static int s_intrOldmY;
	static int s_targetIntroYaw;
	static int s_introDirection;
	static boolean s_useIntroCamera;
	
	static int frameTime;
	static int s_currentTrack;
	
	/**
	 * Runs loading step loadingStep (1 to 6) of the current race, or all six in order when
	 * oneStepLoading is set. The steps are ordered: later ones read data that earlier ones build.
	 */
	private static void updateRaceLoading(int loadingStep, boolean oneStepLoading) {
		int i;
		
		// a queued race becomes the current one
		if (s_nextRace != -1) {
			s_currentRace = s_nextRace;
			s_nextRace = -1;
		}
		
		if (oneStepLoading) {
			for (i = 1; i < 7; i ++) {
				updateRaceLoading(i, false);
			}
			return;
		}
		
		switch(loadingStep) {
			case 1:
				resetTireMarks();
				saveUnlockedItems();
				Snd_stop();
				resetMessages((byte)0);
				if (!s_bIsInstantPlay)
					Rms_loadSave(true);
				s_game_refreshAll = true;
				// s_challengeType holds the track index only for race type 5 and is -1 otherwise.
				// Every later challenge check depends on this value.
				s_challengeType = (s_infoRaceType[s_currentTrack][s_currentRace] == 5) ? s_currentTrack : -1;
				initRaceCash();
					
				// position & reset player car
				s_playerCar.Reset();
				int x = cRoad.getCenterX(cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace]);
				int y = cRoad.getCenterY(cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace]);
				cRoad.isPointOnRoad(x, y, true);
				s_raceTime = 0;
			break;
			case 2:
				s_numberOfEnemies = cRoad.s_raceNumberOfEnemyes[s_currentRace];
				
				// position player car (player car is positioned first so enemyes can get an idea where they need to be !)
				s_playerCar.PlaceCarInRace(cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace], 0);
				
				// -1 when the start road begins at the first helper point, 1 otherwise
				int startSide = (cRoad.s_raceNrHelperPoints[s_currentRace] > 0 && cRoad.s_roadIntersection[cRoad.s_raceStartRoad[s_currentRace]][0] == cRoad.s_raceRoadHelperPoints[s_currentRace][0]) ? -1 : 1;
				
				// position enemyes
				for (i = 0; i < s_numberOfEnemies; i++) {
					s_enemyCar[i].setAIType();
					// Enemy i is placed at start + (i+1)*2*startSide here and in the default
					// branch. The race-type branches differ only in AI state and AI type.
					if (s_infoRaceType[s_currentTrack][s_currentRace] == 3)
						{
						s_enemyCar[i].mAIState = 0; // all randomly placed enemies should start in waiting state !
						s_enemyCar[i].PlaceCarInRace(cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace] + (i+1) * 2 * startSide, i);
						}
					else if (s_infoRaceType[s_currentTrack][s_currentRace] == 7)
						{
						s_enemyCar[i].PlaceCarInRace(cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace], i);
					   s_enemyCar[i].mAIType=2;
						}
					else if (s_infoRaceType[s_currentTrack][s_currentRace] == 2)
						s_enemyCar[i].PlaceCarInRace(cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace], i);
					else
						{
						if ( s_challengeType ==  1 || s_challengeType ==  2 )
							// place enemyes two segments from the start
							s_enemyCar[i].PlaceCarInRace(cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace] + 2 * startSide, i);
						else if( s_challengeType == 4 )
							{ // checkpoint races need the enemy to be in front of the player car
							if (i==0)
								{
								s_enemyCar[i].PlaceCarInRace(cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace] + 3* startSide, i);
								s_enemyCar[i].mAIType=1;
								}
							else
								s_enemyCar[i].PlaceCarInRace(cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace] - 2 + i, i);
							}
						else
							// default placement: always in front of player
							s_enemyCar[i].PlaceCarInRace(cRoad.s_raceStartRoad[s_currentRace], cRoad.s_raceStartSegment[s_currentRace] + (i+1) * 2 * startSide, i);
						}
		
				}
				
				Snd_unloadAllSounds();
				loadInRaceSounds();
			break;
			case 3:
				if (cRoad.s_raceNrHelperPoints[s_currentRace] > 0) {
					s_raceDistances = new int[cRoad.s_raceNrHelperPoints[s_currentRace]];
					s_raceRoads = new int[cRoad.s_raceNrHelperPoints[s_currentRace]];
					
					int road = cRoad.getRoadBetweenIntersections(cRoad.s_raceRoadHelperPoints[s_currentRace][0], cRoad.s_raceRoadHelperPoints[s_currentRace][cRoad.s_raceNrHelperPoints[s_currentRace] - 1]);
					if (road == -1) {
						s_raceRoads[0] = cRoad.s_raceStartRoad[s_currentRace];
						s_raceDistances[0] = cRoad.s_vtxCount[cRoad.s_raceStartRoad[s_currentRace]];
					} else {
						s_raceRoads[0] = road;
						s_raceDistances[0] = cRoad.s_vtxCount[road];
					}
							
					for (i = 1; i < cRoad.s_raceNrHelperPoints[s_currentRace]; i++) {
						road = cRoad.getRoadBetweenIntersections(cRoad.s_raceRoadHelperPoints[s_currentRace][i-1], cRoad.s_raceRoadHelperPoints[s_currentRace][i]);
						s_raceRoads[i] = road;
						// Each entry is the running total of vertex counts along the route. For
						// example, road lengths 10, 12 and 8 give s_raceDistances {10, 22, 30}.
						s_raceDistances[i] = s_raceDistances[i - 1] + cRoad.s_vtxCount[road];
					}
				}
				
				if (s_infoRaceType[s_currentTrack][s_currentRace] == 1)
					InitSprintIntersections();
					
				// enable computer mode of fork intersections
				// for challenge race deactivate all roads that are not part of challenge
				if (s_infoRaceType[s_currentTrack][s_currentRace] == 1 || s_challengeType == 0 || s_challengeType ==  1 || s_challengeType == 4)
					blockOutOfTownRoads(true);
				
				remapEnemiesPalette();
			break;
			case 4:
				// s_raceRoads is only built in step 3 under the same helper-point condition, so
				// this step must come after step 3. Every road outside the route, start road and
				// end road stays unavailable until unload step 2 sets them all back to true.
				if (cRoad.s_raceNrHelperPoints[s_currentRace] > 0 && s_challengeType != 4 && s_infoRaceType[s_currentTrack][s_currentRace] != 1) {
					// set all roads on path unavailable (so opponents can't take it for gotos)
					for (i = 0; i < cRoad.s_numberOfRoads; i++)
						cRoad.s_availableRoads[i] = false;
					
					// then activate roads in race
					for (i = 0; i < s_raceRoads.length; i++) 
						cRoad.s_availableRoads[s_raceRoads[i]] = true;

					cRoad.s_availableRoads[cRoad.s_raceStartRoad[s_currentRace]]	= true;
					cRoad.s_availableRoads[cRoad.s_raceEndRoad[s_currentRace]]		= true;
				}
				
				if (cRoad.s_raceBonusNr[s_currentRace] > 0) {
					s_raceBonuses = new cBonus[cRoad.s_raceBonusNr[s_currentRace]];
					for (i = 0; i < cRoad.s_raceBonusNr[s_currentRace]; i ++) 
						s_raceBonuses[i] = new cBonus(cRoad.s_raceBonusRoad[s_currentRace][i], cRoad.s_raceBonusSegment[s_currentRace][i], cRoad.s_raceBonusLane[s_currentRace][i], cRoad.s_raceBonusType[s_currentRace][i]);
				}
			break;
			case 5:
				if (s_challengeType == 3)
					cRoad.loadJumpPlatforms();
				
				// Challenge type 0 only gets obstacles. The break skips all road blocks, so none
				// are created for it.
				if (s_challengeType == 0) {
					cRoad.loadRoadObstacles(null);
					break;
				}
				
				// Activate road blocks on all helper nodes, if we are not doing a free ride.
				if (s_infoRaceType[s_currentTrack][s_currentRace] != 1) {
					int k;
					for (k = 0; k < cRoad.s_raceNrHelperPoints[s_currentRace]; k ++)
						cRoad.s_intersections[cRoad.s_raceRoadHelperPoints[s_currentRace][k]].createRoadBlocks(cRoad.s_raceRoadHelperPoints[s_currentRace][k]);
						
					// set roadblocks on start and end roads
					if (cRoad.s_raceNrHelperPoints[s_currentRace] > 0 && cRoad.s_raceStartSegment[s_currentRace] != cRoad.s_raceEndSegment[s_currentRace]) {
						// A block goes on the far intersection of the start road, the one that is
						// not the first helper point. The end road gets the same treatment against
						// the last helper point.
						if (cRoad.s_roadIntersection[cRoad.s_raceStartRoad[s_currentRace]][0] == cRoad.s_raceRoadHelperPoints[s_currentRace][0])
							cRoad.s_intersections[cRoad.s_roadIntersection[cRoad.s_raceStartRoad[s_currentRace]][1]].createRoadBlocks(cRoad.s_roadIntersection[cRoad.s_raceStartRoad[s_currentRace]][1]);
						else
							cRoad.s_intersections[cRoad.s_roadIntersection[cRoad.s_raceStartRoad[s_currentRace]][0]].createRoadBlocks(cRoad.s_roadIntersection[cRoad.s_raceStartRoad[s_currentRace]][0]);
						
						if (cRoad.s_roadIntersection[cRoad.s_raceEndRoad[s_currentRace]][0] == cRoad.s_raceRoadHelperPoints[s_currentRace][cRoad.s_raceNrHelperPoints[s_currentRace] - 1])
							cRoad.s_intersections[cRoad.s_roadIntersection[cRoad.s_raceEndRoad[s_currentRace]][1]].createRoadBlocks(cRoad.s_roadIntersection[cRoad.s_raceEndRoad[s_currentRace]][1]);
						else
							cRoad.s_intersections[cRoad.s_roadIntersection[cRoad.s_raceEndRoad[s_currentRace]][0]].createRoadBlocks(cRoad.s_roadIntersection[cRoad.s_raceEndRoad[s_currentRace]][0]);
					}
				}
			break;
			case 6:
				// calculate first place for all cars
				for (i = 0; i < s_numberOfEnemies; i ++ )
					s_enemyCar[i].mTotalSegment = s_enemyCar[i].updateRaceDistance();
				s_playerCar.mTotalSegment = s_playerCar.updateRaceDistance();
				
				UpdatePlacesForAllCars();
					
				if (s_challengeType == 3 || s_currentTrack < 3)
						s_copCar.mEnabled = false;
				
				
				//play intro movie if 1) it's the first race but not the beginning race 2) the game is not restarting due to car destroyed or race timeout
				if (!isGameBegining() && !s_gameRestarted&& !s_bIsInstantPlay)
					initPlayMovie();
				else
					endPlayMovie();
					
				// disable unused cars
				for (i = 0; i < 5; i++)
					s_enemyCar[i].mEnabled = false;
				for (i = 0; i < s_numberOfEnemies; i++)
					s_enemyCar[i].mEnabled = true;
				
				killAllTourists(8000);
				
				s_beatThemAllPoints = 0;
				s_challengePoints = 0;
				cCar.s_currentMaxGear = -1;
				Call_System_GC(true);		
			break;
		}
	}
	
	/**
	 * Undoes the loading steps in order 1 to 6. There is no step 5. The s_currentRace check runs
	 * on every step, and step 6 clears s_currentRace last.
	 */
	private static void updateRaceUnloading(int loadingStep, boolean oneStepUnloading) {
		if (oneStepUnloading) {
			for (int i = 1; i < 7; i ++) {
				updateRaceUnloading(i, false);
			}
			return;
		}
		
		if (s_currentRace == -1) return;
		
		switch(loadingStep) {
			case 1:
				resetTireMarks();
				Snd_stop();
				s_gameRestarted = false;
				resetMessages((byte)0);
				Rms_loadSave(true);
				s_game_refreshAll = true;
				
				for(int i = 0; i < 5; i++)
					s_enemyCar[i].mEnabled = false;
			break;	
			case 2:
				// This restores what loading step 4 restricted.
				for(int i = 0; i < cRoad.s_numberOfRoads; i++) 
					cRoad.s_availableRoads[i] = true;
			break;
			case 3:
				s_raceDistances = null;
				if (s_raceBonuses != null) {
					for (int i = 0; i < s_raceBonuses.length; i ++) 
						s_raceBonuses[i] = null;
					s_raceBonuses = null;
				}
			break;
			case 4:

				if (s_challengeType == 0)
					cRoad.unloadRoadObstacles();
				else if (s_challengeType == 3)
					cRoad.unloadJumpPlatforms();
				
				// Deactivate road blocks on all helper nodes.
				int k;
				// These mirror the road blocks that loading step 5 creates, using the same start
				// and end intersection choice.
				for (k = 0; k < cRoad.s_raceNrHelperPoints[s_currentRace]; k ++)
					cRoad.s_intersections[cRoad.s_raceRoadHelperPoints[s_currentRace][k]].unloadRoadBlocks();
				
				// remove roadblocks on start and end roads			
				if (cRoad.s_raceNrHelperPoints[s_currentRace] > 0 && cRoad.s_raceStartSegment[s_currentRace] != cRoad.s_raceEndSegment[s_currentRace]) {
					if (cRoad.s_roadIntersection[cRoad.s_raceStartRoad[s_currentRace]][0] == cRoad.s_raceRoadHelperPoints[s_currentRace][0])
						cRoad.s_intersections[cRoad.s_roadIntersection[cRoad.s_raceStartRoad[s_currentRace]][1]].unloadRoadBlocks();
					else
						cRoad.s_intersections[cRoad.s_roadIntersection[cRoad.s_raceStartRoad[s_currentRace]][0]].unloadRoadBlocks();	
						
					if (cRoad.s_roadIntersection[cRoad.s_raceEndRoad[s_currentRace]][0] == cRoad.s_raceRoadHelperPoints[s_currentRace][cRoad.s_raceNrHelperPoints[s_currentRace] - 1])
						cRoad.s_intersections[cRoad.s_roadIntersection[cRoad.s_raceEndRoad[s_currentRace]][1]].unloadRoadBlocks();
					else
						cRoad.s_intersections[cRoad.s_roadIntersection[cRoad.s_raceEndRoad[s_currentRace]][0]].unloadRoadBlocks();	
				}
				
				// disable computer mode for fork intersections
				unblockOutOfTownRoads();
				blockOutOfTownRoads(false);
			break;
			case 6:
				loadLevelSounds();
				s_lastRace = s_currentRace;
				s_currentRace = -1;

				if (s_bIsInstantPlay)
					setState(21);		
				else {
					if (isGameBegining() && s_gameState != 21)
						UpdateBeginGame();
					else if (s_nextRace == -1) {
						setSubState(0);
						replacePlayerAfterRace();
					} else {
						s_currentRace = s_nextRace;
						s_nextRace = -1;
						setSubState(2);
					}
					
					if (!isGameBegining()) killCops(20);
				}
				
				Call_System_GC(true);
			break;
		}
	}
	
	/**
	 * Puts the player back on a road after a race. At an intersection it picks a random connected
	 * road. It starts at segment 0 if that road begins there, otherwise at vtxCount-2, the road's
	 * last segment.
	 */
	private static void replacePlayerAfterRace() {
		int road;
		int segment;
		if (s_playerCar.mCurrentIntersection != -1) {
		   	int rIdx = cMath.rand(0, cRoad.s_intersections[s_playerCar.mCurrentIntersection].nrRoads - 1);
			road = cRoad.s_intersections[s_playerCar.mCurrentIntersection].roads[rIdx];
			segment = 0;
			if (cRoad.s_roadIntersection[road][1] == s_playerCar.mCurrentIntersection) 
				segment = cRoad.s_vtxCount[road] - 2;
		} else {
			road = s_playerCar.mCurrentRoad;
			segment = s_playerCar.mSegment;
		}
		s_playerCar.mCurrentRoad = road;
		s_playerCar.mSegment = segment;
		s_playerCar.mX = cRoad.getCenterX(s_playerCar.mCurrentRoad, s_playerCar.mSegment);
		s_playerCar.mY = cRoad.getCenterY(s_playerCar.mCurrentRoad, s_playerCar.mSegment);
			
		cRoad.isPointOnRoad(s_playerCar.mX, s_playerCar.mY, true);
	
		s_playerCar.SetSpeed(13620);
		s_playerCar.SetCarInput(4);
		Snd_play(getIdForFreeRunSound(), PLATFORM.s_ingameSoundLoop);
	}
	
	private static void initPlayMovie() {
		setSubState(3);
		initViewPort();
		
		s_stateTime = 0;
		s_useIntroCamera = true;
		
		// The intro camera starts 15 segments behind the player and moves 2 segments per step. It
		// is reversed when the start road ends at the first helper point.
		s_introSegment = s_playerCar.mSegment - 15;
		s_introDirection = 2;
		
		// change direction ?
		s_targetIntroSegment = s_introSegment + 2;
		if (cRoad.s_raceNrHelperPoints[s_currentRace] > 0 && cRoad.s_roadIntersection[cRoad.s_raceStartRoad[s_currentRace]][1] == cRoad.s_raceRoadHelperPoints[s_currentRace][0]) {
				s_introSegment = s_playerCar.mSegment + 15;
				s_introDirection = -2;
		}
		// The segment is clamped to 0..vtxCount-2 so getCenter and s_roadYaws stay within the
		// road.
		if (s_introSegment < 0) s_introSegment = 0;
		if (s_introSegment >= cRoad.s_vtxCount[s_playerCar.mCurrentRoad] - 2) s_introSegment = cRoad.s_vtxCount[s_playerCar.mCurrentRoad] - 2;
		
		s_targetIntroYaw = cRoad.s_roadYaws[s_playerCar.mCurrentRoad][s_introSegment];
		
		if (s_introDirection == -2)
			s_targetIntroYaw = cMath.addAngle(s_targetIntroYaw, 2048);
		
		s_targetIntroSegment = s_introSegment + s_introDirection;
				
		s_camYaw = s_targetIntroYaw;
		
		s_introX = cRoad.getCenterX(s_playerCar.mCurrentRoad, s_introSegment);
		s_introY = cRoad.getCenterY(s_playerCar.mCurrentRoad, s_introSegment);
		s_introZ = cRoad.getCenterZ(s_playerCar.mCurrentRoad, s_introSegment) + 300;
		// s_camZ starts 250 below s_introZ, and updatePlayMovie raises it toward s_introZ.
		s_camZ = s_introZ - 250;
		
		s_camLeverLength = cCar.s_cameraLeverIntroLength;

		s_intrOldmX = cRoad.getCenterX(s_playerCar.mCurrentRoad, s_targetIntroSegment);
		s_intrOldmY = cRoad.getCenterY(s_playerCar.mCurrentRoad, s_targetIntroSegment);
	}
	
	private static void updatePlayMovie() {
		final int divSpeed1 = 10, divSpeed2 = 20, divSpeed3 = 15;
		int steps;
		boolean change = false;
		
		s_stateTime += frameTime;
		s_camLeverLength = cCar.s_cameraLeverIntroLength;
		s_camZ = cMath.interpolateInt(s_camZ, s_introZ, divSpeed1);
		
		// follow car
		if (s_stateTime >= 300 && s_useIntroCamera) {
			// reached car
			if (s_targetIntroSegment == s_playerCar.mSegment) {
				s_useIntroCamera = false;
				s_intrOldmX = s_playerCar.mX;
				s_intrOldmY = s_playerCar.mY;
				s_targetIntroYaw = s_playerCar.mYaw ;
			} else {
				s_stateTime = 0;
				s_introSegment = s_targetIntroSegment;
				s_targetIntroYaw = cRoad.s_roadYaws[s_playerCar.mCurrentRoad][s_introSegment];
				s_targetIntroSegment = s_introSegment + s_introDirection;
				
				if (s_introDirection > 0) {
					// An overshoot past the player segment is clamped so the camera stops exactly
					// on the car.
					if (s_targetIntroSegment > s_playerCar.mSegment) change = true;
				} else {
					s_targetIntroYaw = cMath.addAngle(s_targetIntroYaw, 2048);
					if (s_targetIntroSegment < s_playerCar.mSegment) change = true;
				}
				
				if (change) {
					s_targetIntroSegment = s_playerCar.mSegment;
				} else {
					s_intrOldmX = cRoad.getCenterX(s_playerCar.mCurrentRoad, s_targetIntroSegment);
					s_intrOldmY = cRoad.getCenterY(s_playerCar.mCurrentRoad, s_targetIntroSegment);
				}
			}
		} else {
			steps = 15;
			// free roam ?
			if (s_infoRaceType[s_currentTrack][s_currentRace] == 1)
				steps = 5;
				
			// After the camera reaches the car, the movie ends once s_stateTime passes steps*300
			// ms: 4500 ms, or 1500 ms for race type 1. The timer is not reset at handoff.
			if (s_stateTime > steps * 300)
				endPlayMovie();
			s_introX = cMath.interpolateInt(s_introX, s_intrOldmX, divSpeed2);
			s_introY = cMath.interpolateInt(s_introY, s_intrOldmY, divSpeed2);

		}
		
		// Yaw follows with divisor 15 along the road, and with the faster divisor 8 once it tracks
		// the car.
		s_camYaw = s_useIntroCamera ? cMath.interpolateAngle(s_camYaw, s_targetIntroYaw, divSpeed3) : cMath.interpolateAngle(s_camYaw, s_targetIntroYaw, 8);
  }
  
  private static void endPlayMovie() {
  	// Running 35 camera updates settles the camera on the car. This also happens when no movie is
  	// played.
  	for (int i = 0; i < 35; i ++)
  		UpdateCameraPlay(s_playerCar);
  	
  	InitBeginStoryMessage(s_currentTrack, s_currentRace);
  }
}
