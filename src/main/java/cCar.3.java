public final class cCar {
	int mGearNo;								// Maximum gear number
	int mMaxSpeed;								// maximum speed
	int mBrakeDeccel;							// car deceleration value when braking
	int mRevMaxSpeed;							// maximum reverse speed
	int mRevAccel;								// reverse acceleration vale when reversing
	int mGearShiftSpeeds[];						// shift gear divider array
	int mGearStearPower[];						// stear power value for each gear
	int mGearSkidAngle[][];						// maximum angle of stearing left/right until the car starts skidding
	int mGearSkidSpeedModifier[];				// car speed modifier after each skid corner
	int mGearIntersectionSpeedModDist;			// distance used to modify car modifier when approaching an intersection (tracks only)
	int mGearSkidIntersectionSpeedModifier[];	// car speed modifier after each skid corner when approaching an intersection (tracks only)
	int mGearIntersectionCaryawModDist;			// distance used to modify car modifier when approaching an intersection (tracks only)
	int mGearSkidIntersectionCaryawModifier[];	// car yaw (drawing coordinates) modifier after each skid corner when approaching an intersection (tracks only)
	int mGearSkidStearPower[][];				// stear power after reaching some max stear angles (mGearSkidAngle[][])
	int mGearSkidCarYawModifier[];				// apply speed to car yaw modifier (3d car model yaw)
	int mMaxSkidCarYawAngle[];					// maximum angle between car and driving direction (stear angle)
	int mNOSLevelConsumption[];							// NOS fuel consumption value for both NOS levels
	
	int mType;									// type defines the type of the car
	
	// Car level variables (used in game logic)
	int mPrevUserInput = 0;						// Input status from last frame
	int mUserInput = 0;							// User input for current frame
	int mSpeed;									// car speed value
	int mPrevSpeed;								// car speed from last frame
	int mDisplaySpeed;							// speed that is displayed on the screen
	int mMaxSpeedTime;							// acceleration time
	static int[] mSpeedCurve;					// aceleration curve
	
	boolean mReverse;							// reversing state
	boolean mWrongway;							// driving against traffic state (tracks only)
	boolean mTurnLeft;							// this is used in turbo states to detrermin car turn direction
	
	int mX;										// car x position from its road center (distance instead of positition)
	int mY;										// car y position from its road center (distance instead of positition)
												// x/y positions are always relative to their road center, because they are used as curve (road) offsets
	int mCurrentRoad;							// road index where the car is (for tracks only)
	int mCurrentIntersection;					// intersection index
	int mSegment;								// interpolated (intermediate) road segment 
	int mSection;								// road section where the car is (for tracks only)
	
	boolean mDrifting;
	int mDriftingRoadRatio;
	int mDriftStrafeAccel;
	int mDriftDistance;							// distance travelling in a drift, used for drift state macinhe
	int mDriftState;							// state in corner (1 = intering, 2 = driving the corner, 3 = exiting the corner)
	int mDriftSteer;
	int mDriftSectionPull;
	int mDriftCurvePull = 0;
	int mDriftUserPull;
	
	int mTurnTime;
	int mTurnDestAngle;
	int mCarYaw;								// car direction yaw
	int mSpeedYaw;								// driving direction yaw
	int mSpeedYawSmooth;
	int mCarYawSmooth;
	int mStearAngle;							// can be negative to indicate turning left
	int mSpeedYawAccel;							// stearing acceleration speed in one direction (left or right)
	int mCarYawAccel;							// car yaw acceleration speed (used for 3D car model rotation)
	int mLastStear;								// last steering direction
	int mCurrentStearAngle;						// current stearing angle until the car will hit its maximum angle and starts skidding
	boolean mSkidding;							// driving state
	int mSkidLevel;								// used to check levels of skidding (from less aggressive skid to the aggressive one)
	long mTimeSpeeding;							// count the time spent car accelerating
	int mSpeedInitSpeedOff;						// speed value used in acceleration (time to maximum speed)
	int mSpeedTimeOff;							// index used in acceleration (time to maximum speed)
	
	// Car level input flags
	boolean mLeftOffroad;						// off-road input flag
	boolean mRightOffroad;						// off-road input flag
	boolean mEnabled;							// indicates that the car is running in the current race
	boolean mStopped;							// indicates that the car speed is 0
	boolean mCrashed;							// indicates that the car has an animation
	int mGear;									// gear index
	int mPrevGear;								// gear index from last frame
	int mLifePoints;							// remaining life points

	int mDriftStartSpeed = 22700;
	int mInwardsDriftSpeed = 300;
	int mOutwardsDriftSpeed = 400;
	
	int mNOSLevel;								// NOS level
	int mNOSTime;								// Used to animate NOS effect
	boolean mNOSActive;							// NOS usage flag
	int mNOSSpeed;								// Car speed offset used to increase the speed when NOS is active
	int mNOSCapacity;							// NOS capacity
	int mNOSCamShakeFrames;						// Used to animate camera when NOS activates

	static int framesAfterDrift = 100;			// frames elapsed since the last drift
	static int s_currentPull = 0;				// section pull target used while drifting

	private boolean isDriftFinished(int roadIndex,int roadSegment,boolean bWrongway){
	//**************************** IS DRIFT ALREADY FINISHED?
			if(isSectionDriftable(roadIndex,roadSegment,bWrongway)==-1)
				return true;
			else
				return false;

	}
	private int isSectionDriftable(int roadIndex,int roadSegment,boolean bWrongway){
	//********************************* Check if the section is driftable and change sign of mDriftSteer, return drift section
		int i;
		// Segments within 4 of either road end never count as driftable, so drifts never start or
		// continue at road joins.
		if(roadSegment>=cRoad.s_vtxCount[roadIndex]-4||roadSegment<=4){
			return -1;
		}
		// The drift pull target follows the displayed speed less 50; when not metric the displayed
		// value is scaled by 1609/1000 first, and the result is narrowed to short.
		s_currentPull=  (short)((cGame.s_metric?cGame.s_playerCar.mDisplaySpeed:cGame.s_playerCar.mDisplaySpeed*1609/1000)-50) ;

		for(i=0;i<cRoad.s_numberOfDrifts;i++)
			if(roadIndex==cRoad.s_driftRoads[i]){
				if(!bWrongway&&roadSegment>=cRoad.s_driftStartSeg[i] && roadSegment<=cRoad.s_driftEndSeg[i])
				{
							
					int yaw1=cRoad.getRoadYaw(roadIndex,cRoad.s_driftStartSeg[i]);
					int yaw2=cRoad.getRoadYaw(roadIndex,cRoad.s_driftEndSeg[i]);
					
					
					// Steer sign is chosen from the turn between the drift's start and end yaw; it
					// is -1 when subAngle is positive, otherwise 1.
					mDriftSteer=cMath.subAngle(yaw1,yaw2)>0?-1:1;
					return i;
				}else
				if(bWrongway && roadSegment<=cRoad.s_driftStartSeg[i] && roadSegment>=cRoad.s_driftEndSeg[i])
				{
					int yaw1=cRoad.getRoadYaw(roadIndex,cRoad.s_driftStartSeg[i]);
					int yaw2=cRoad.getRoadYaw(roadIndex,cRoad.s_driftEndSeg[i]);
					
					//correct yaw
					yaw1+=2048; yaw2+=2048;
					mDriftSteer=cMath.subAngle(yaw1,yaw2)>0?-1:1;
					return i;
				}
			}
			
		
		return -1;
	}
	private static boolean canReallyStartDrift(int roadIndex,int roadSegment, boolean bWrongway,int oldDrift){
		short value=70; 
	//returns true to enable drift
		//not in critical sections
		if(roadSegment>=cRoad.s_vtxCount[roadIndex]-4||roadSegment<=4||oldDrift==-1)
			return false;

		int percent;		
		//if usual driving way
		if(!bWrongway&&roadSegment>=cRoad.s_driftStartSeg[oldDrift]&&roadSegment<=cRoad.s_driftEndSeg[oldDrift])
			if((percent=100*(roadSegment-cRoad.s_driftStartSeg[oldDrift])/(cRoad.s_driftEndSeg[oldDrift]-cRoad.s_driftStartSeg[oldDrift]))<=value)
				return true;
			else
				return false;
		if(bWrongway&&roadSegment<=cRoad.s_driftStartSeg[oldDrift]&&roadSegment>=cRoad.s_driftEndSeg[oldDrift])
			if((percent=100-(100*(roadSegment-cRoad.s_driftEndSeg[oldDrift])/(cRoad.s_driftStartSeg[oldDrift]-cRoad.s_driftEndSeg[oldDrift])))<=value)
				return true;
			else return false;
					
		return false;
	}
	final void UpdatePosition() {
	//*********************************** UPDATE POSITION
	
		
		s_currentPull=0;
		
		final short s_driftPull=1024;
		framesAfterDrift++;
		
		// The counter wraps back to 100 rather than 0 so it never re-enters the small values the
		// post-drift checks depend on.
		if(framesAfterDrift>1000)
			framesAfterDrift=100;
		
		// Drift logic needs a road section, so at an intersection drifting is cancelled and
		// nothing else is updated.
		if(mCurrentIntersection != -1) {
			mDrifting = false;
			return;
		}

		
		cRoad.setSegment(mCurrentIntersection, mCurrentRoad,mSegment);
		mSection=cRoad.s_currentSection;
		
			UpdateWrongWay();//update wrongway parameter
			
			int oldDriftIndex=-1;
			//************* INDICATOR (not shown in drag races)
			if((oldDriftIndex=isSectionDriftable(mCurrentRoad, mSegment,mWrongway))>=0&&(cGame.s_currentRace==-1||cGame.s_currentRace!=-1&&cGame.s_infoRaceType[cGame.s_currentTrack][cGame.s_currentRace]!=2) &&!mDrifting&&mSpeed > mDriftStartSpeed){
					//can START drift?
				if(canReallyStartDrift(mCurrentRoad, mSegment,mWrongway, oldDriftIndex)){
					cGame.initBlinkingMesage(275, 52);
					mDriftSteer = cRoad.s_sectionSteer;
				}	
				else
					cGame.resetMessages((byte) 4);
			}
				else
					cGame.resetMessages((byte) 4);
					 
				
					//************* SECTION *************
					if(isDriftFinished(mCurrentRoad, mSegment,mWrongway)){
						if(mDrifting){
							cGame.DisableKeys(3);
							mSpeedYaw=cRoad.s_roadYaws[mCurrentRoad][mSegment];
							if(mWrongway)
								mSpeedYaw=cMath.addAngle(mSpeedYaw, 2048);
						}
						
						mDrifting=false;
						//FREE FROM DRIFT
						if(framesAfterDrift>5){
							mDriftSteer = 0;
							mDriftSectionPull=cRoad.s_sectionPull=0;
						}
					}
					//CHECK IF INPUT TOWARDS DRIFT
					boolean input_towards_drift = ((TestCarInput(1) && mDriftSteer == 1) || (TestCarInput(2) && mDriftSteer == -1)) && TestCarInput(16) && mSpeed > mDriftStartSpeed; 
					//START DRIFT
					if(mDriftSteer!=0&&input_towards_drift&&!mDrifting&&canReallyStartDrift(mCurrentRoad, mSegment,mWrongway, oldDriftIndex))
					{
						mDrifting = true;
						mDriftState = 2;
						mDriftCurvePull = s_driftPull;
						mDriftUserPull = s_driftPull;
						mDriftingRoadRatio = cRoad.getRoadRatio(mSegment * 2,mX,mY);
					}
					
		if(mDrifting) {
			mDriftSectionPull = cRoad.s_sectionPull =(short) cMath.interpolateInt(cRoad.s_sectionPull, s_currentPull, 10);
			
			framesAfterDrift=0;
			
			UpdateSpeedYaw();
			// Falling below the drift start speed ends the drift and aligns driving direction with
			// the car body.
			if(mSpeed < mDriftStartSpeed) {
				mDrifting = false;
				mDriftDistance = 0;
				mSpeedYaw = mCarYaw;
				mSpeedYawAccel = 0;
				mCarYawAccel = 0;
			} else {
				//check if we are at the side of the road and push the car back
				if(mDriftStrafeAccel > 10) {
					// Near the road edge the ratio is pushed back toward the centre, and the push
					// halves each frame until it drops to 10 or below.
					mDriftingRoadRatio = (mDriftingRoadRatio > cRoad.s_currentSectionWidth >> 1) ? mDriftingRoadRatio - mDriftStrafeAccel : mDriftingRoadRatio + mDriftStrafeAccel;
					mDriftStrafeAccel = mDriftStrafeAccel >> 1;
				} else {
					mDriftStrafeAccel = 0;
				}
			}
		}
	}
	
	final void UpdateInput() {
	//********************************* UPDATE INPUT
		//if enable = false return
		if(!mEnabled) {
			// Disabled enemy cars are respawned and disabled cops re-placed; other disabled cars
			// do nothing.
			if(mType == 2) {
				RespawnEnemyCar();
				return;
			} else if(mType == 4) {
				placeCop();
			}
			return;
		}
		
		if(mType == 1) {

			//drag races use their own input handling
			if(cGame.s_gameSubState==6&&cGame.s_currentRace != -1){
			if(cGame.s_infoRaceType[cGame.s_currentTrack][cGame.s_currentRace] == 2) {
					updateDragRaceInput();
					return;
			}
			
			//otherwise regular player input
			UpdatePlayer();
			}
		} else if(mType == 2) {
			UpdateAI();
		} else if(mType == 3) {
			UpdateTourist();
			// Tourist cars skip the shared physics entirely.
			return;
		} else if(mType == 4) {
			UpdateCop();
		}
			
		
		//******************** COMMON USED CODE
		//if life <=0 or it is an animation return
		if(mLifePoints <= 0 || mCrashed) {
			return;
		}
		
		mPrevGear = mGear;
		mGear = GetGear();
		int configGear = 0;
		if(mGear > 0) {
			configGear = mGear;
		}
	
		mPrevSpeed = mSpeed;

		//TURBO TURN
		if(TestCarInput(256)) {
			if(mSpeed > 3405) {
				UnsetCarInput(4);
			}
			
			mTurnTime += cGame.s_game_frameDT;
			// For the first second of a turbo turn the car brakes at speed 11350 and above;
			// afterwards it rotates 100 units per frame until within 55 of the target angle, then
			// resumes accelerating.
			if(mTurnTime <= 1000) {
				if(mSpeed >= 11350) {
					SetCarInput(8);
				}
			} else {
				if(mTurnLeft) {
					mSpeedYaw = cMath.addAngle(mSpeedYaw, 100);
				} else {
					mSpeedYaw = cMath.subAngle(mSpeedYaw, 100);
				}
				mCarYaw = mSpeedYaw;
				
				int dif = cMath.subAngleDistance(mSpeedYaw, mTurnDestAngle);
				if(dif < 0) {
					dif = -dif;
				}
				if(dif <= 55) {
					UnsetCarInput(256);
					SetCarInput(4);
				}
			}
		}else 
		if(mDrifting) {
			UnsetCarInput(4);
			
			if(mDriftState == 2) {
				boolean nostear = !TestCarInput(1) && !TestCarInput(2);
				boolean input_towards_drift = (TestCarInput(1) && mDriftSteer == 1) || (TestCarInput(2) && mDriftSteer == -1);
			
				//input pulls towards section pull ratio
				if(nostear) {
					// With no steering the user pull decays toward zero at the section pull rate;
					// steering toward the drift lowers it, steering away raises it up to 2048.
					mDriftUserPull -= (mDriftSectionPull * cGame.frameTime) >> 10;
					if(mDriftUserPull < 0) {
						mDriftUserPull = 0;
					}
				} else if(input_towards_drift) {
					mDriftUserPull -= (mInwardsDriftSpeed * cGame.frameTime) >> 10;
					if(mDriftUserPull < 0) {
						mDriftUserPull = 0;
					}
				} else {
					mDriftUserPull += (mOutwardsDriftSpeed * cGame.frameTime) >> 10;
					if(mDriftUserPull > 2048) {
						mDriftUserPull = 2048;
					}
				}
			
				int control = mDriftUserPull - mDriftCurvePull;

				// The lateral change is tuned for a 66 ms frame; other frame times scale it
				// linearly, e.g. control 500 at 33 ms moves the ratio by 100*33/66 = 50 per frame,
				// and the sign flips when driving wrong way.
				mDriftingRoadRatio += (mWrongway ? -1 : 1) * ((cGame.frameTime == 66) ? mDriftSteer * (control / 5) : mDriftSteer * (control / 5) * (cGame.frameTime) / 66);
			
				// The car is kept at least 300 units from either side of the current section.
				if(mDriftingRoadRatio < 300) {
					mDriftingRoadRatio = 300;
				}
				if(mDriftingRoadRatio > cRoad.s_currentSectionWidth-300) {
					mDriftingRoadRatio = cRoad.s_currentSectionWidth-300;
				}
			
				// The yaw correction is 1.5 times control, clamped to ±512.
				int controlYaw = (control < -512) ? -512 : ((control > 512) ? 512: (3 * control) / 2);
				
				int carYaw = mSpeedYawSmooth + (330 * mDriftSteer) - (((controlYaw * mDriftSteer) * 275) / 512);
				
				mCarYaw = cMath.interpolateAngle(carYaw, mCarYaw, 85);
			}
			
			mCarYawSmooth = cMath.interpolateAngle(mCarYaw, mCarYawSmooth, 50);
		} else {
			if(framesAfterDrift<10&&!mDrifting){
				mDriftUserPull -= (mDriftSectionPull * cGame.frameTime) >> 10;
				if(mDriftUserPull < 0) {
					mDriftUserPull = 0;
				}					
			}
			
			
			mStearAngle = 0;
			//STEAR
			if(TestCarInput(1) || TestCarInput(2)) {
				//left or right
				mLastStear = TestCarInput(1) ? 1 : -1;
				
				//steering just started: reset the stear angle
				if(TestSetNewCarInput(1) || TestSetNewCarInput(2)) {
					// A fresh press on either side restarts the stear angle build-up and the skid
					// level.
					mCurrentStearAngle = 0;
					mSkidLevel = 0;
				}
				//increment currentStearAngle
				mCurrentStearAngle += mSpeedYawAccel;
				// Crossing the first skid angle of the gear starts skidding, never while
				// reversing; crossing the second raises the skid level and cancels NOS.
				if(mCurrentStearAngle >= mGearSkidAngle[0][configGear] && !mSkidding && !mReverse) {
					mSkidding = true;
					mSkidLevel = 0;
					
					cGame.Sfx_play(5, 1);
				} else {
					if(mSkidding) {
						if(mCurrentStearAngle >= mGearSkidAngle[1][configGear] && mSkidLevel == 0) {
							mSkidLevel = 1;
							if(mNOSActive) {
								mNOSActive = false;
								mNOSTime = 0;
								mNOSLevel = -1;
								mNOSSpeed = 0;
							}
						}
					}
				}
				
				
				if(!mSkidding) {
					int stearpower = 0;
					if(configGear < mGearNo - 1) {
						// Steer power is linearly interpolated between this gear's and the next
						// gear's power by where mSpeed lies between their shift speeds; the top
						// gear has no upper bound, so it uses its own power directly.
						stearpower = ((mGearShiftSpeeds[configGear + 1] - mSpeed) * mGearStearPower[configGear] + (mSpeed - mGearShiftSpeeds[configGear]) * mGearStearPower[configGear + 1]) / (mGearShiftSpeeds[configGear + 1] - mGearShiftSpeeds[configGear]);
					} else {
						stearpower = mGearStearPower[configGear];
					}
					
					mStearAngle = (stearpower * cGame.frameTime) >> 10;
					mSpeedYawAccel = (mType != 1) ? cMath.interpolateAngle(mSpeedYawAccel, mStearAngle, 40) : mStearAngle; 
					mCarYawAccel = mSpeedYawAccel;
				} else {
					int stearpower = 0;
					if(configGear < mGearNo - 1) {
						stearpower = ((mGearShiftSpeeds[configGear + 1] - mSpeed) * mGearSkidStearPower[mSkidLevel][configGear] + (mSpeed - mGearShiftSpeeds[configGear]) * mGearSkidStearPower[mSkidLevel][configGear + 1]) / (mGearShiftSpeeds[configGear + 1] - mGearShiftSpeeds[configGear]);
					} else {
						if(mSkidLevel == 0) {
							int difMaxSkid = mGearSkidStearPower[mSkidLevel + 1][configGear] - mGearSkidStearPower[mSkidLevel][configGear];
							int cAngle = mCurrentStearAngle;
							int difAngle = mGearSkidAngle[mSkidLevel + 1][configGear] - mGearSkidAngle[mSkidLevel][configGear]; 
							// In the top gear at skid level 0, power grows with the current stear
							// angle toward level 1's power, scaled by the angle gap between the
							// two skid thresholds; a non-positive power difference keeps the level
							// 0 value.
							stearpower = (difMaxSkid > 0) ? mGearSkidStearPower[mSkidLevel][configGear] + (cAngle * difMaxSkid) / difAngle : mGearSkidStearPower[mSkidLevel][configGear];
						} else {
							stearpower = mGearSkidStearPower[mSkidLevel][configGear];
						}
					}
					
					mStearAngle = (stearpower * cGame.frameTime) >> 10;
					mSpeedYawAccel = cMath.interpolateAngle(mSpeedYawAccel, mStearAngle, (mType != 1) ? 20 : 70);
					
					int caryawmod = mGearSkidCarYawModifier[configGear];
					if((mCurrentIntersection == -1 && cGame.intersectionAhead(this, mGearIntersectionCaryawModDist)) || mCurrentIntersection != -1) {
						caryawmod = mGearSkidIntersectionCaryawModifier[configGear];
					}
					mCarYawAccel = cMath.interpolateAngle(mCarYawAccel, (caryawmod * mSpeedYawAccel) >> 8, (mType != 1) ? 20 : 70);
						
					int skid = cMath.subAngle(mCarYaw, mSpeedYaw);
					// Counter-steering against the current slip quarters the steering
					// acceleration.
					if(((skid > 0) && TestCarInput(2)) || ((skid < 0) && TestCarInput(1))) {
						mSpeedYawAccel = mSpeedYawAccel >> 2;
					}
				}
				
				if(mSpeed != 0) {
					mSpeedYaw = cMath.addAngle(mSpeedYaw, mLastStear * mSpeedYawAccel);
					mCarYaw = cMath.addAngle(mCarYaw, mLastStear * mCarYawAccel);
					
					if(mSkidding) {
						int a = cMath.subAngle(mCarYaw, mSpeedYaw);
						// While skidding the body may not turn further than the gear's maximum
						// skid angle from the driving direction.
						if(((a < 0) ? -a : a) > mMaxSkidCarYawAngle[configGear]) {
							mCarYaw = cMath.addAngle(mSpeedYaw, mLastStear * mMaxSkidCarYawAngle[configGear]);
						}
					}
				}
			}
			
			if(mSpeed == 0) {
				mSpeedYawAccel = 0;
				mCarYawAccel = 0;
				mSpeedYaw = mCarYaw;
			}
		}

		if(!mDrifting) {
			//SKID TRACK NO INPUT
			if(mSkidding) {
				if(!TestCarInput(1) && !TestCarInput(2)) {
					// Without input the body swings back faster the smaller the slip: lerp ranges
					// from 25 down to 5, and skidding ends once slip is below 5.
					int dev = cMath.subAngle(mCarYaw, mSpeedYaw) / 11;
					
					dev = (dev < 0) ? -dev : dev;
					if(dev > 20) dev = 20;
					
					int lerp = 20 - dev + 5;
				//interpolate carYaw
					mCarYaw = cMath.interpolateAngle(mCarYaw, mSpeedYaw, lerp);
					
					dev = cMath.subAngleDistance(mSpeedYaw, mCarYaw);
					dev = (dev < 0) ? -dev : dev;
					
					if(dev < 5) {
						mSkidding = false;
						mSkidLevel = 0;
						
						mCarYaw = mSpeedYaw;
					}
					
					mSpeedYaw = cMath.interpolateAngle(mSpeedYaw, mCarYaw, 15);
				}
			} else {
				mCarYaw = cMath.interpolateAngle(mCarYaw, mSpeedYaw, 13);
			}
			mCarYawSmooth = mCarYaw;
		}
		mSpeedYawSmooth = cMath.interpolateAngle(mSpeedYaw, mSpeedYawSmooth, 50);

		//braking
		if(TestCarInput(8)) {
			if(mNOSActive) {
				mNOSActive = false;
				mNOSTime = 0;
				mNOSLevel = -1;
				mNOSSpeed = 0;
			}
			if(mSpeed > 0) {
				// Braking reduces speed by mBrakeDeccel scaled per 1024 ms of frame time and stops
				// at 0, also dropping the accelerate input.
				mSpeed -= ((mBrakeDeccel*cGame.frameTime)>>10);
			}
			if(mSpeed <= 0) {
				mStopped = true;
				mSpeed = 0;
				
				UnsetCarInput(4);
			}
		} 
		else if(TestUnsetNewCarInput(8)) {
			// On brake release the speed is re-applied so acceleration resumes from the current
			// speed.
			SetSpeed(mSpeed);
		} 
		//accelerating
		else {
			boolean accelerate = true;
			if((mType == 1) && (mLeftOffroad || mRightOffroad)) {
				// Off-road the player only accelerates up to 7/32 of top speed.
				if(mSpeed > ((mMaxSpeed * 7) >> 5)) {
					accelerate = false;
				}
			}
			if(TestCarInput(4) && accelerate) {
				if(TestSetNewCarInput(4)) {
					mStopped = false;
					SetSpeed(mSpeed);
				} else {
					if(mSkidding) {
						int speedmod = mGearSkidSpeedModifier[configGear];
						if((mCurrentIntersection == -1 && cGame.intersectionAhead(this, mGearIntersectionSpeedModDist)) || mCurrentIntersection != -1) {
							speedmod = mGearSkidIntersectionSpeedModifier[configGear];
						}
						if(mSpeed > (mGearShiftSpeeds[1] >> 1)) {
							SetSpeed((mSpeed * speedmod) >> 10);
							mPrevSpeed = mSpeed;
							// mPrevSpeed was just assigned mSpeed, so this test always holds and
							// the gear is always lowered after a skid slowdown.
							if(mPrevSpeed == mSpeed) {
								mGear--;
							}
						}
					}
					
					if(mSpeed < mMaxSpeed) {
						mTimeSpeeding += (long)cGame.frameTime;
						// Elapsed accelerating time is mapped to a 0..1023 index (time << 10 /
						// mMaxSpeedTime), offset by the starting index so acceleration resumes
						// from the current speed; indexes past 1023 leave mSpeed unchanged.
						mSpeedTimeOff = (int)(mTimeSpeeding << 10) / mMaxSpeedTime;
						if((mSpeedTimeOff + mSpeedInitSpeedOff) < 1024) {
							mSpeed = mSpeedCurve[mSpeedTimeOff + mSpeedInitSpeedOff];
						}
					} else {
						mSpeed = mMaxSpeed;
					}				
				}
			}
		}

		// reverse car logic
		// increase car reverse speed
		if(TestCarInput(64)) {
			mSpeed -= (mRevAccel * cGame.frameTime) >> 10;
			if(mSpeed < -mRevMaxSpeed) {
				mSpeed = -mRevMaxSpeed;
			}
		
		} else if(TestUnsetNewCarInput(64)) {
			// Releasing reverse switches to reverse braking, which brings speed back up to 0 and
			// then clears reversing.
			SetCarInput(128);   
		}
		// reverse braking
				
		if(TestCarInput(128)) {
			mSpeed += (mBrakeDeccel * cGame.frameTime) >> 10;
			
			if(mSpeed >= 0) {
				mSpeed = 0;
				mStopped = true;
				mReverse = false;
				
				UnsetCarInput(128);
			}
		}
		// activate NOS mode
		if(TestCarInput(32) && ((!mDrifting || !mSkidding) || (mSkidding && mSkidLevel == 0)) && ((mNOSLevel + 1) < 2) && (mNOSCapacity >= mNOSLevelConsumption[mNOSLevel + 1])) {
			mNOSLevel++;
			mNOSActive = true;
			mNOSTime = 0;
			mNOSSpeed = 0;
			mNOSCamShakeFrames = 20;
			cGame.Sfx_play(4, 1);
		}
		
		UpdateTurbo();
		
		// Saving input last lets the next frame detect fresh presses and releases.
		mPrevUserInput = mUserInput;
		
	} 

}
