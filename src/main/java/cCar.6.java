//### DECLARATION
public final class cCar
{

	// max speed values
	int mMaxSpeed                       = 0 ;
	int mAutoBrakeDist                  = 0 ;
	int mAutoBrakeEndSpeed              = 0 ;
	
	// car type ( 1 is the player car )
	int mType                           = 0 ;

	int mSpeed                          = 0 ;

	boolean mWrongway                   = false ;

	/////////////////////////////////////////////////////////////
	/////// position /////
	int mX                              = 0;  // in units
	int mY                              = 0;  // in units
	int mCurrentRoad                    = 0;
	// not -1 when the car is in an intersection
	int mCurrentIntersection            = 0;
	int mSegment                        = 0;
	int mTotalSegment                   = 0 ;

	// angle in regard with the current road
	int mCarYaw                         = 0;
	int mSpeedYaw                       = 0;

	/////////////// race helping variables ///////////////
	// to know what lap the car is on
	int mLap                            = 0;
	// to know what next checkpoint it has to take when on circuite or sprint( so it doesn't run checkpoints out of order )
	int mNextCheckPoint                 = 0;

	// race specific variables
	// next road that the car has to travel
	int mNextRoad                       = 0;

	int mOldId                          = 0;
	boolean mFinishedRace               = false;// flag for when a car finished the race

	/////////// AI specific variables ///////////////////////
	int mHelpYaw                        = 0;
	int mHelpDistance                   = 0;
	int enterX                          = 0;
	int enterY                          = 0;
	int mNextHelper                     = 0;
	int mLastHelper                     = 0;
	boolean mShouldBreakInIntersection  = false;
	byte nrOfHelpers                    = 0;

	int mOptimumSpeed ;// this is used to keep the car from
	// accelerating to max speed and
	// overtaking other cars

	int mAIFrontLimit = 0 ;
	int mAIBackLimit = 0 ;
	int mAIPercentage = 0 ;
	
	byte mAIType =0 ;
	// the default of the ai type
	byte mAIDefaultType = 0 ;

	byte mCopState = 0 ;

	// this is the default lane that the car keeps if he does not detect the player
	// car near it
	int mAINormalLane ;
	
	// 0 keeps its normal lane
	// 1 fight mode, follows the lane of the player car
	int mAIState = 0 ;
	
	int mAngleThreshold= 0 ;
	
	int mLane ;
	
	static boolean s_isInCollision = false ;
	
	
	//### METHOD
	
	private void updateRaceStatus() {

	if ( cGame.s_gameSubState == 6 )
	{
		switch ( cGame.s_infoRaceType[cGame.s_currentTrack][cGame.s_currentRace] )
		{
		case 0:// race
		case 4:// evasion
			// this method can only change the values of _nextCheckPoint and change the state in different cases
			// only when time out
			break;
		case 1:// circuit
		{
			// check all the checkpoints except the last one if all the checkpoints are zero
			// than the last one works like a checkpoint
			if ( cRoad.s_raceNrCheckPoints[cGame.s_currentRace] > mNextCheckPoint )// special case when there are no checkpoints
			{
				int dif ;
				
				// Absolute segment distance to the checkpoint; being within one segment of it on
				// the right road counts as reaching it.
				if ( cRoad.s_raceSegmentCheckPoints[cGame.s_currentRace][mNextCheckPoint]-mSegment <0 )
					dif = -(cRoad.s_raceSegmentCheckPoints[cGame.s_currentRace][mNextCheckPoint]-mSegment);
				else
					dif = cRoad.s_raceSegmentCheckPoints[cGame.s_currentRace][mNextCheckPoint]-mSegment;
				
				if ( cRoad.s_raceRoadCheckPoints[cGame.s_currentRace][mNextCheckPoint] == mCurrentRoad &&
						dif <= 1  )
				{
					mNextCheckPoint++;
					// Passing a checkpoint in a circuit gives time back: the race's time value
					// times 10000 is taken off the running race time, the same scale the time-out
					// check below uses.
					cGame.s_raceTime -= cRoad.s_raceTime[cGame.s_currentRace]*10000 ;
				}
			}
			
			// The stage ends as soon as the running race time goes past the race's time value
			// times 10000.
			if ( cRoad.s_raceTime[cGame.s_currentRace]*10000 - cGame.s_raceTime <0 )
			{
				cGame.s_stateTime = 0;
	
				// set the flag that the stage was completed
				cGame.wasRaceCompleted();
				
				cGame.updateCash(cGame.s_raceRankValue, true);
	
				// set the state to Wait Time
				cGame.setSubState(7);
	
			}
		}
			break;
		case 2:// drag
			break;
		case 3:// beat them all
			if ( cGame.s_beatThemAllPoints ==  cRoad.s_racePoints[cGame.s_currentRace] )
			{
				cGame.s_stateTime = 0;
	
				// set the flag that the stage was completed
				cGame.wasRaceCompleted();
	
				cGame.updateCash(cGame.s_raceRankValue, true);
	
				// set the state to Wait Time
				cGame.setSubState(7);
			}
			break;
		case 5:// challenge
			switch ( cGame.s_challengeType ){
			case 0:// beat this time or points
				if ( cGame.s_challengePoints >= cRoad.s_racePoints[cGame.s_currentRace]
				|| cGame.s_raceTime >= cRoad.s_raceTime[cGame.s_currentRace]*10000 )
				{
					cGame.s_stateTime = 0;

					// set the flag that the stage was completed
					cGame.wasRaceCompleted();

					cGame.updateCash(cGame.s_raceRankValue, true);

					// set the state to Wait Time
					cGame.setSubState(7);
				}
				break;
			case 1:// beat this time
				if ( cRoad.s_raceTime[cGame.s_currentRace]*10000 - cGame.s_raceTime <0 )
				{
					cGame.s_stateTime = 0;

					// set the flag that the stage was completed
					cGame.wasRaceCompleted();
				
					cGame.updateCash(cGame.s_raceRankValue, true);

					// set the state to Wait Time
					cGame.setSubState(7);
				}
				else
					if ( cGame.s_beatThemAllPoints  ==  cRoad.s_racePoints[cGame.s_currentRace] )
					{
						cGame.s_stateTime = 0;

						// set the flag that the stage was completed
						cGame.wasRaceCompleted();
						
						cGame.updateCash(cGame.s_raceRankValue, true);

						// set the state to Wait Time
						cGame.setSubState(7);
					}
				break;
			case 2:// beat this time or laps
				break;
			case 3:// beat this time or points and laps
				break;
			case 4:// pursuit

				// see if the enemy car has reached the end of the race

				int dif ;
				
				if ( cRoad.s_raceEndSegment[cGame.s_currentRace]-cGame.s_enemyCar[0].mSegment <0 )
					dif = -(cRoad.s_raceEndSegment[cGame.s_currentRace]-cGame.s_enemyCar[0].mSegment);
				else
					dif = cRoad.s_raceEndSegment[cGame.s_currentRace]-cGame.s_enemyCar[0].mSegment;
				
				if ( cRoad.s_raceEndRoad[cGame.s_currentRace] == cGame.s_enemyCar[0].mCurrentRoad &&
						dif <=1 )
				{
					// set the flag that the stage was completed
					cGame.wasRaceCompleted();

					cGame.updateCash(cGame.s_raceRankValue, true);

					// set the state to Wait Time
					cGame.setSubState(7);
				}

				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		// normally this condition will be verified at the last one
		if ( mNextCheckPoint < cRoad.s_raceNrCheckPoints[cGame.s_currentRace] )
		{
			// check to see if the car is near the checkpoint and if it is on the good road
			int dif ;
			
			if ( cRoad.s_raceSegmentCheckPoints[cGame.s_currentRace][mNextCheckPoint]-mSegment <0 )
				dif = -(cRoad.s_raceSegmentCheckPoints[cGame.s_currentRace][mNextCheckPoint]-mSegment);
			else
				dif = cRoad.s_raceSegmentCheckPoints[cGame.s_currentRace][mNextCheckPoint]-mSegment;
			
			
			if ( cRoad.s_raceRoadCheckPoints[cGame.s_currentRace][mNextCheckPoint] == mCurrentRoad &&
					dif <=1 )
			{
				mNextCheckPoint++;
			}
		}
		else
		{
			// see if the car has crossed the finishing line
			
			int dif ;
			
			if ( cRoad.s_raceEndSegment[cGame.s_currentRace]-mSegment <0 )
				dif = -(cRoad.s_raceEndSegment[cGame.s_currentRace]-mSegment);
			else
				dif = cRoad.s_raceEndSegment[cGame.s_currentRace]-mSegment;
			
			if ( cRoad.s_raceEndRoad[cGame.s_currentRace] == mCurrentRoad &&
					dif <=1 )
			{
				// In challenge types 0 and 1, crossing the finish line does nothing; those
				// challenges end only through the checks above.
				if ( cGame.s_challengeType == 0 || cGame.s_challengeType ==1 )
				{
				}
				else
				{
					// Starting a new lap clears the helper progress so the AI path search starts
					// again from the first helper.
					mLap++;
					mLastHelper = -1;
					mNextHelper = 0;
					mOldId = 0;

					if ( mLap < cRoad.s_raceNrOfLaps[cGame.s_currentRace] )
					{
						mNextCheckPoint = 0;
					}
					// after the last lap is done set this car has reached the end
					else
					{
						if ( mType == 1)
						{
							// in pursuit mode the end of the race is handled above
							if ( cGame.s_challengeType != 4 )
							{
								// reset the state time
								cGame.s_stateTime = 0 ;

								// set the flag that the stage was completed when the all the laps have been done
								cGame.wasRaceCompleted();
	
								cGame.updateCash(cGame.s_raceRankValue, true);

								// At the start of the game, the first finished race switches to
								// substate 8 instead of the wait state and stops here.
								if ( cGame.isGameBegining() && cGame.s_beginGameStep == 0 )
								{
									cGame.s_beginGameStep = 1 ;
									cGame.s_loadingStep = 0 ;
									cGame.setSubState(8);
									return ;
								}

								// set the state to Wait Time
								cGame.setSubState(7);
							}
						}
						else
						{
							// A finished AI car only gets flagged; UpdateAI then brakes it until
							// its speed is zero.
							mFinishedRace = true;
							return ;
						}
					}
				}
			}
		}
	}
}
	
	private void UpdateAI(){

		if ( mFinishedRace ){
			// stop the car
			if ( mSpeed != 0 ){
				// Input 8 is the brake input; it stays set until the car stops.
				SetCarInput ( 8 ) ;
			}
			return ;
		}
		
		// if this is a normal game than make him drive normal
		if (  cGame.s_currentRace == -1 )
		{
			UpdateAI_Racer();
			return ;
		}
		
		// All inputs are cleared each frame before the AI chooses new ones, so nothing carries
		// over from the last frame.
		UnsetCarInput(-1);

		cRoad.setSegment(mCurrentIntersection, mCurrentRoad, mSegment );

		switch ( cGame.s_infoRaceType[cGame.s_currentTrack][cGame.s_currentRace] )
		{
		case 0:
			UpdateAI_Racer();	
			break;
		case 1:
			break;
		case 2:
			UpdateAI_Drag();
			break;
		case 3:
			UpdateAI_BeatThemAll();
			break;
		case 4:
			UpdateAI_Racer();
			break;
		case 5:
			switch ( cGame.s_challengeType )
			{
			case 0:// beat this time or points
				break;
			case 1:// beat this time
				UpdateAI_Racer();
				break;
			case 2:// beat this time or laps
				UpdateAI_Racer();
				break;
			case 3:// beat this time or points and laps
				break;
			case 4:// pursuit
				// the first enemy car drives as a racer, the others use the beat them all logic
				if ( this == cGame.s_enemyCar [ 0 ] )
					UpdateAI_Racer();
				else
					UpdateAI_BeatThemAll();
				break;
			default:
				break;
			}
			break;
		case 7:// only cop
			UpdateAI_Racer();
			break;
		}
	}


	private void UpdateAI_Racer(){
		// if the car is not on a road than steer to it
		if ( mCurrentIntersection != -1 ){
			// steer to the current destination made precisly by steering to the next steering point
			UpdateAI_SteerIntersection();
			
			// adjust speed depending on the turns
			updateSpeed();
		}
		else{
			updateSpeed();

			AI_Keep_Normal_Lane ();
			
			mNextRoad = -1 ;
		}
	}

	private void UpdateAI_BeatThemAll(){
		// if the car is not on a road than steer to it
		if ( mCurrentIntersection != -1 ){
			// steer to the current destination made precisly by steering to the next steering point
			UpdateAI_SteerIntersection();
			
			if ( mCurrentIntersection != -1 )
			{
				// In an intersection the car speeds up below 15322. It brakes above 20430 only
				// when the exit angle was judged too sharp.
				if ( mSpeed < 15322 )
					SetCarInput(4);

				if ( mSpeed > 20430 && mShouldBreakInIntersection ){
					UnsetCarInput(-1);
					SetCarInput(8);
					return ;
				}
			}else{
				if ( cGame.s_challengeType != 1 )
				{
		
					//set the optimum speed proportional to the distance the player car has done
					SetCarInput(4);
		
					int dist = 0 ;
					
					// check to see if the car is in front or behind the player car so that to manage it
					if ( ( dist= ( mTotalSegment -cGame.s_playerCar.mTotalSegment ) ) > mAIFrontLimit )
					{
						// When ahead of the player by more than the front limit, the speed target
						// drops by 15*227 per segment. For example, 3 segments ahead lowers it by
						// 10215.
						mOptimumSpeed -= dist*15*227;
					}
					else if ( dist < mAIBackLimit ){
							// When behind, the target rises by the same rate but is capped at
							// mAIPercentage percent of max speed. For example, max 40000 at 80
							// gives a cap of 32000.
							mOptimumSpeed =
								mOptimumSpeed +(-dist*15*227 ) < mMaxSpeed*mAIPercentage/100 ?
									mOptimumSpeed +(-dist*15*227) :
										mMaxSpeed*mAIPercentage/100;
								}
					
					// Lower bound on the target, so a car far ahead still keeps moving.
					if ( mOptimumSpeed < 11350 )
						mOptimumSpeed =11350;
				}
				else
				{
					SetCarInput(4);
					// set ai differently when in survial
					if ( getCarDistance(this,cGame.s_playerCar) <= 1000
							&& getCarDistance(this,cGame.s_playerCar) != -1 )
						mOptimumSpeed = mMaxSpeed * 3 ;
					else
						mOptimumSpeed = mMaxSpeed;
					// Divides by 4. A car within 1000 of the player aims at 3/4 of its max speed,
					// otherwise at 1/4. Both are then raised to at least 11350.
					mOptimumSpeed >>= 2 ;
					if ( mOptimumSpeed < 11350 )
						mOptimumSpeed =11350;
				}
					
				//see if there is a intersection in sight and if there is one slow down so there will be no accident
				if ( cGame.intersectionAhead(this,mAutoBrakeDist ) && cGame.s_optionAutoBrake ){
					UnsetCarInput(-1);
					if ( mOptimumSpeed > mAutoBrakeEndSpeed )
						mOptimumSpeed = mAutoBrakeEndSpeed ;
				}
		
				if ( mSpeed > mOptimumSpeed ){
					UnsetCarInput(-1);
					// Below the target plus 2270 the car only coasts; above it, it brakes.
					if ( mSpeed > mOptimumSpeed +2270)
						SetCarInput(8);
				}
					
			}
		}
		else{
			SetCarInput(4);
			int dist = 0 ;
			
			// check to see if the car is in front or behind the player car so that to manage it
			if ( ( dist= ( mTotalSegment -cGame.s_playerCar.mTotalSegment ) ) > mAIFrontLimit )
			{
				mAIState = 0 ;//in the front of car
				mOptimumSpeed -= dist*20*227;
			}
			else if ( dist < mAIBackLimit ){
					mAIState = 0 ;
					mOptimumSpeed =
						mOptimumSpeed +(-dist*20*227 ) < mMaxSpeed ?
							mOptimumSpeed +(-dist*20*227) :
								mMaxSpeed;	
			}		
			else{
				// Inside the limits and not behind, the car holds its current speed and may switch
				// to fight mode, where it follows the player's lane.
				if ( dist >= 0 ){
					// the car is near the player
					mOptimumSpeed = mSpeed;
					// see if it can enter in the game with the swap state
					if ( canCarEnterInFightMode() ){
						// enter with the rammed state
						mAIState = 1;
					}
				}
				else{
					// the car is behind player car
					mAIState = 0;
				}
			}	
			
			if ( mOptimumSpeed < 11350 )
				mOptimumSpeed =11350;
			
			//see if there is a intersection in sight and if there is one slow down so there will be no accident
			if ( cGame.intersectionAhead(this,mAutoBrakeDist+2 ) && cGame.s_optionAutoBrake ){
				UnsetCarInput(-1);
				if ( mOptimumSpeed > mAutoBrakeEndSpeed )
					mOptimumSpeed = mAutoBrakeEndSpeed ;
			}
	
			// While in fight mode and a collision is flagged, the car copies the player's speed
			// instead of using its speed target.
			if ( mAIState == 1 &&
					s_isInCollision ){
				SetSpeed ( cGame.s_playerCar.mSpeed );
			}
			else if ( mSpeed > mOptimumSpeed ){
				UnsetCarInput(-1);
				if ( mSpeed > mOptimumSpeed +2270)
					SetCarInput(8);
			}
			
			AI_Keep_Normal_Lane ();
			mNextRoad = -1 ;
		}

		
	}


	final void AI_Keep_Lane(int laneNr)
	{
		boolean wrongWay = mWrongway ;
		
		// With race helpers, the driving direction is worked out from the next correct
		// intersection, not from mWrongway. Car types 3 and 4 keep mWrongway.
		if ( cGame.s_currentRace != -1 && 
				cRoad.s_raceNrHelperPoints[cGame.s_currentRace]>0
			&& mType != 4 && mType != 3 )
		{
			int inters = cGame.getNextCorrectIntersection(mCurrentRoad);
			
			// On the end road of a race with separate start and end roads, the car drives toward
			// the road's second intersection, so the test uses the other end.
			if ( mCurrentRoad == cRoad.s_raceEndRoad[cGame.s_currentRace]
					&& cRoad.s_raceStartRoad[cGame.s_currentRace] != cRoad.s_raceEndRoad[cGame.s_currentRace] &&
									mType != 4 )
				wrongWay = cRoad.s_roadIntersection[mCurrentRoad][1]==inters;						
			else wrongWay = cRoad.s_roadIntersection[mCurrentRoad][0]==inters;						
		}
		
		int lookAtSegment ;
		
		if ( wrongWay == false )
			lookAtSegment = mSegment + 2 <cRoad.s_vtxCount[mCurrentRoad]-1 ? mSegment + 2 : cRoad.s_vtxCount[mCurrentRoad]-1 ;
		else
			lookAtSegment = mSegment - 2 >0 ? mSegment - 2 : 0 ;

		mHelpYaw = cMath.atan2(
				cRoad.getLaneX(mCurrentRoad,laneNr,lookAtSegment) - mX,
				cRoad.getLaneY(mCurrentRoad,laneNr,lookAtSegment) - mY  );

			 // Turning gets faster with speed. For example, speed 30640 gives 10 + 10 = 20.
			 int turnSpeed = 10 + (mSpeed)/3064 ;
			
			// change the car yaw a little in the direction of the road center
	 		int temp ;
			temp = mCarYaw ;
			mSpeedYaw = cMath.interpolateAngle
			(mSpeedYaw, mHelpYaw   , turnSpeed
					
			);
			
			setCarYaw(mSpeedYaw);
	 		
			// After setCarYaw, the body yaw is pulled back toward its old value at rate 20. This
			// makes the body turn more slowly than the travel direction.
			mCarYaw 	= cMath.interpolateAngle
			(mCarYaw, temp	, 20
					
			);
	}
	
	private void AI_Keep_Normal_Lane(){

		if ( mAIState == 0 )
			AI_Keep_Lane(mAINormalLane);
		else{
			if ( !mWrongway  )
				AI_Keep_Lane (9 - cGame.s_playerCar.mLane -1);
			else
				AI_Keep_Lane (cGame.s_playerCar.mLane );
		}
	}

	private void UpdateAI_Drag(){

		UpdateAI_Racer();
	}

	
	private void UpdateAI_SteerIntersection(){
		
		// check to see if it has not changed the state
		if ( mNextRoad == -1 ){
			enterX = mX ;
			enterY = mY ;
		
			// check for the case of no helpings
			if ( cGame.s_currentRace != -1 && 
					cRoad.s_raceNrHelperPoints[cGame.s_currentRace]>0 
					&& mType != 4
					&& mType != 3 ){
				// Passing nrOfHelpers - 1 gives a negative helper index when nrOfHelpers is 0, and
				// getTheNextRoad then returns the start road.
				mNextRoad = getTheNextRoad(mCurrentIntersection,(byte) ( nrOfHelpers -1) );
	
				// aquire a new destination when there is no more helper to destination or
				// aquire a new one when it is the last helpign point
				if ( mNextRoad == -1 &&
						cRoad.s_raceStartRoad[cGame.s_currentRace] != cRoad.s_raceEndRoad[cGame.s_currentRace] )
					mNextRoad = cRoad.s_raceEndRoad[cGame.s_currentRace];
			}
			else
				
				// the cop not in cop state and the other cars take the first valid exit
			if ( (mType == 4 && mCopState == 0 ) ||
					mType != 4 ){
	
				
				{
					int t=0 ;
					// Takes the first exit that is neither the current road nor a road with a
					// missing end. If none fits, mNextRoad ends as -1 or as the current road.
					do 
					{
				
						// take the first exit of the intersection that is not the current road
						// and is not a dead-end road
						mNextRoad = cRoad.s_intersections[mCurrentIntersection].roads[t] ;
						if ( cRoad.s_roadIntersection[mNextRoad][0] == -1 ||
								cRoad.s_roadIntersection[mNextRoad][1] == -1 )
							mNextRoad = -1;
						t++ ;
					} while ( ( mNextRoad == mCurrentRoad
								|| mNextRoad == -1 )
								&& 	t<cRoad.s_intersections[mCurrentIntersection].nrRoads );
		
				}
			}
			else
				if ( mCurrentIntersection == cGame.s_playerCar.mCurrentIntersection &&
						cGame.s_playerCar.mNextRoad != -1 )
					mNextRoad = cGame.s_playerCar.mNextRoad ;
				else
					if ( -1 == cGame.s_playerCar.mCurrentIntersection &&
							( cRoad.s_roadIntersection[cGame.s_playerCar.mCurrentRoad][0] == mCurrentIntersection  ||
									cRoad.s_roadIntersection[cGame.s_playerCar.mCurrentRoad][1] == mCurrentIntersection  ) ){
						mNextRoad = cGame.s_playerCar.mCurrentRoad ;
					}
					else
						// check if there is a road that connects their 2 intersections that is simple
						if ( cGame.s_playerCar.mCurrentIntersection != -1 &&
								cRoad.getRoadBetweenIntersections(mCurrentIntersection,cGame.s_playerCar.mCurrentIntersection) != -1 ){
							mNextRoad = cRoad.getRoadBetweenIntersections(mCurrentIntersection,cGame.s_playerCar.mCurrentIntersection) ;
						}
						else {
							int t=0 ;
							do 
							{
						
								// take the first exit of the intersection that is not the current road
								// and is not a dead-end road
								mNextRoad = cRoad.s_intersections[mCurrentIntersection].roads[t] ;
								if ( cRoad.s_roadIntersection[mNextRoad][0] == -1 ||
										cRoad.s_roadIntersection[mNextRoad][1] == -1 )
									mNextRoad = -1;
								t++ ;
							} while ( ( mNextRoad == mCurrentRoad 
										|| mNextRoad == -1 ) 
										&& 	t<cRoad.s_intersections[mCurrentIntersection].nrRoads );
				
						}
		
				// if it is a dead-end road than go no where
				if ( mNextRoad == -1 ){
					return ;
				}
		
				cMath.rand ( 0,8 );
		
				// Aims at whichever end of the exit road touches this intersection.
				if ( cRoad.s_roadIntersection[mNextRoad][0] == mCurrentIntersection ){
					int x,y;
		
					x = cRoad.getCenterX(mNextRoad,0);
					y = cRoad.getCenterY(mNextRoad,0);
		
					mHelpYaw = cMath.atan2(
							x - mX,
							y - mY  );
				}
				else
				{
					int x,y;
					
					x = cRoad.getCenterX(mNextRoad,cRoad.s_vtxCount[mNextRoad]-1) ;
					y = cRoad.getCenterY(mNextRoad,cRoad.s_vtxCount[mNextRoad]-1);
		
					mHelpYaw = cMath.atan2(
							x - mX,
							y - mY  );
				}
				
				// Squared distance from the entry point to the intersection center; it is compared
				// later with the squared distance travelled, so no square root is needed.
				mHelpDistance =( cRoad.s_intersections[mCurrentIntersection].xCenter - mX)* ( cRoad.s_intersections[mCurrentIntersection].xCenter - mX)+
				( cRoad.s_intersections[mCurrentIntersection].yCenter - mY)*( cRoad.s_intersections[mCurrentIntersection].yCenter - mY ) ;
				
				// An exit more than 256 angle units off the current heading sets the brake flag
				// used in UpdateAI_BeatThemAll.
				if ( cMath.subAngleDistance(mSpeedYaw,mHelpYaw) <256 &&
						cMath.subAngleDistance(mSpeedYaw,mHelpYaw) >-256  )
					mShouldBreakInIntersection = false ;
				else
					mShouldBreakInIntersection = true ;
		}
	
		int angleDiff = cMath.subAngleDistance(mSpeedYaw,mHelpYaw);
		int distance = ( mX - enterX)* ( mX - enterX)+
		( mY - enterY)*( mY - enterY) ;
		
		// Once roughly aligned and more than half the squared entry distance covered, the aim
		// switches to the road's own yaw so the car straightens instead of turning too far.
		if ( angleDiff  < mAngleThreshold && angleDiff>-mAngleThreshold
				&& distance > ( mHelpDistance>>1 )
				){
			// see if the direction is going in, in wich case the car will have to reorent its direction so it won't turn
			// so much and crash
			if ( cRoad.s_roadIntersection[mNextRoad][0] == mCurrentIntersection ){
					mHelpYaw = cRoad.s_roadYaws[mNextRoad][0] ;
			}
			else
				mHelpYaw = cMath.addAngle(cRoad.s_roadYaws[mNextRoad][cRoad.s_vtxCount[mNextRoad]-1],2048 );
		
		}
		
		// turn angle
		int turnSpeed = 10 + (mSpeed)/3064 ;

		mSpeedYaw =cMath.interpolateAngle (
				mSpeedYaw, mHelpYaw   ,turnSpeed
					);
				
				setCarYaw(mSpeedYaw);
	}
	
	
	static int getTheNextRoad ( int inter, byte helperNumber ) {
		
		// Returns -1 when there is no race or the race has no helpers.
		if ( (cGame.s_currentRace == -1)||( cRoad.s_raceNrHelperPoints[cGame.s_currentRace]==0 ) )
			return -1;

		// The last helper intersection always leads to the end road.
		if ( cRoad.s_raceRoadHelperPoints[cGame.s_currentRace][cRoad.s_raceNrHelperPoints[cGame.s_currentRace]-1] 
                                                            == inter ) return cRoad.s_raceEndRoad[cGame.s_currentRace];

		int nr ;

		if ( helperNumber < 0 ) return cRoad.s_raceStartRoad[cGame.s_currentRace];

		// The search starts at the given helper, wraps with the modulo, and runs to the end of the
		// list. The road returned joins this helper to the next one, wrapping back to the first.
		nr = helperNumber %  cRoad.s_raceNrHelperPoints[cGame.s_currentRace]; 

		while ( nr < cRoad.s_raceNrHelperPoints[cGame.s_currentRace] )
		{

			if ( cRoad.s_raceRoadHelperPoints[cGame.s_currentRace][nr] == inter )
			{
				int t = (nr +1)% cRoad.s_raceNrHelperPoints[cGame.s_currentRace] ;

				return cRoad.getRoadBetweenIntersections (inter,cRoad.s_raceRoadHelperPoints[cGame.s_currentRace][t]);
			}

			nr ++ ;
		}
			
					
		// An intersection that is not among the remaining helpers falls back to the start road.
		return cRoad.s_raceStartRoad[cGame.s_currentRace];
	}
	
	
	
	/**
	 * The limits are in segments relative to the player and the percentage caps the catch-up
	 * speed. Types outside 0 to 3 keep 10, -10 and 80.
	 */
	private void initAI(){
		mAIFrontLimit = 10 ;
		mAIBackLimit = -10 ;
		mAIPercentage= 80 ;
		int val=0 ;
			switch ( mAIType )
			{
				case 0:
					// nextInt()%2 gives -1, 0 or 1; the absolute value turns it into a random 0 or
					// 1.
					val = cMath.randGen.nextInt()%2; 
					val = val<0 ? -val : val ;
					mAIFrontLimit = 1+val;
					val = cMath.randGen.nextInt()%2; 
					val = val<0 ? -val : val ;
					mAIBackLimit = -2 - val;
					mAIPercentage= 90 ;
					break;
				case 1:
					val = cMath.randGen.nextInt()%2; 
					val = val<0 ? -val : val ;
					mAIFrontLimit = 2+val;
					val = cMath.randGen.nextInt()%2; 
					val = val<0 ? -val : val ;
					mAIBackLimit = -1 - val;
					mAIPercentage= 95 ;
					break;
				case 2:
					val = cMath.randGen.nextInt()%2; 
					val = val<0 ? -val : val ;
					mAIFrontLimit = 3+val;
					mAIBackLimit = 0 ;
					mAIPercentage= 100 ;
					break;
				case 3:
					mAIFrontLimit = 4 ;
					mAIBackLimit = 0 ;
					mAIPercentage= 100 ;
					break;
			}
	}

	private void changeAIType(){ 
		
		// in the first half of the helpers the car uses the next ai type

		if ( cRoad.s_raceNrHelperPoints[cGame.s_currentRace]<=0 )
			return ;
		
		// During the first half of the helpers the car uses the next AI type. For example, with 6
		// helpers that is while mNextHelper is 0 to 2.
		if ( mNextHelper<cRoad.s_raceNrHelperPoints[cGame.s_currentRace]>>1  ){
			mAIType = (byte) ( mAIDefaultType ) ;
			mAIType ++ ;
			initAI();
		}
		else{
			mAIType = mAIDefaultType ;
			initAI();
		}
		
	}
}
