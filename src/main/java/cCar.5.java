public final class cCar {
	static int _speed_timer = 0;
	int mCarLength;
	int mCarHalfWidth;
	int mMaxSpeed;
	int mAccelerationMaxPitch;
	int mBrakeMaxPitch;
	int mMaxStearRoll;
	int mType;
	int mSpeed;
	int mPrevSpeed;
	int mDisplaySpeed;
	int mMaxAccel;
	boolean mWrongway;
	boolean mFlying;
	int mLandingFrames;
	int mVertAccel;
	int mGroundZ;
	int mPrevX;
	int mPrevY;
	int mPrevZ;
	int mX;
	int mY;
	int mZ;
	int oldX;
	int oldY;
	int mDistance;
	int mRoadRatio;
	int mZC[] = new int[4];
	int mCurrentRoad;
	int mCurrentIntersection;
	int mSegment;
	int mTotalSegment;
	boolean mDrifting;
	int mDriftDistance;
	int mYaw;
	int mPitch;
	int mRoll;

	int mCarYaw;
	int mSpeedYaw;
	int mCollisionYaw;
	int mCollisionSpeed;
	cCar mKillerCar;

	int mStearAngle;
	int mSpeedYawAccel;
	int mLastStear;
	boolean mCarCollision;
	boolean mSkidding;
	int mAccPitch;
	int mAccPrevPitch;
	int mBrakePitch;
	int mBrakePrevPitch;
	int mStearRoll;
	int mRoadPrevPitch;
	int mRoadPitch;
	int mRoadYaw;
	boolean mLeftOffroad;
	boolean mRightOffroad;
	boolean mEnabled;
	boolean mCrashed;
	int mGear;
	int mLifePoints;
	int mLap;
	int mNextRoad;
	int mOldId;
	int mNextHelper;
	int mLastHelper;
	byte nrOfHelpers;
	int mCamTargetX;
	int mCamTargetY;
	int mCamTargetZ;

	int mLane;

	int mNOSSpeed;
	int mNOSCamShakeFrames;
	boolean s_bShouldAddMoneyForJump;

	static boolean s_isInCollision = false;
	int mCollChangeAngle;
	static int s_lastPlayerColl = -1;

	final void UpdatePhysics() {
		if (!mEnabled)
			return;
		mLeftOffroad = false;
		mRightOffroad = false;
		cRoad.setSegment(mCurrentIntersection, mCurrentRoad, mSegment);

		mPrevX = mX;
		mPrevY = mY;
		mPrevZ = mZ;

		if (mLifePoints<=0) {
			if (!mCrashed) {
				mCrashed = true;

				// Destruction rewards are indexed by mType-2, so only types 2 and above may reach
				// here with the player as killer.
				if (mKillerCar == cGame.s_playerCar) {
					if (cGame.s_gameSubState == 0) {
						cGame.initSlideUpMessage(""+cGame.s_raceDistructionGain[mType-2]+"$");
					} else if (cGame.s_gameSubState == 6) {
						cGame.initSlideUpMessage(""+cGame.s_raceDistructionGain[mType-2]+"$");
						cGame.s_raceDistructionValue += cGame.s_raceDistructionGain[mType-2];
					}
					cGame.updateCash(cGame.s_raceDistructionGain[mType-2], true);
					
					if (mType == 2) {
						mKillerCar.addNOS(1000000);
						cGame.initBarMessage(cGame.getString(43));
					}
				}
						
				initCarCrash();	

				if ( (cGame.s_gameSubState == 6)
						&& ((cGame.s_infoRaceType[cGame.s_currentTrack][cGame.s_currentRace] == 3) || (cGame.s_challengeType == 1) || (cGame.s_challengeType == 4)) ) {
					if (mType == 2) {
						if (mKillerCar == cGame.s_playerCar) {
							if (cGame.s_challengeType == 4) {
								// In challenge type 4, wrecking the first enemy car ends the race
								// straight away, which skips the usual crash return path.
								if (this == cGame.s_enemyCar[0]) {
									cGame.s_beatThemAllPoints++;
									cGame.wasRaceCompleted();
									cGame.updateCash(cGame.s_raceRankValue, true);
									cGame.setSubState(7);
									return;
								}
							} else {
								cGame.s_beatThemAllPoints++;
							}
						}
					}
				}

				return;
			} else {
				updateCarCrash();
				return;
			}
		}
		if (mCollisionSpeed > 0) {
			// Speed times frame time is shifted down by 13 bits to give distance; cos and sin are
			// 12-bit fixed point, hence the >>12 below.
			int distance = mCollisionSpeed*cGame.frameTime>>13;
			int cgmX = cMath.cos(mCollisionYaw);
			int sgmX = cMath.sin(mCollisionYaw);
			mX += distance*cgmX>>12;
			mY += distance*sgmX>>12;
			
			// Collision push-back decays geometrically: each frame keeps 15/32 of the speed, so
			// 3200 becomes 1500, then 703, and integer division eventually reaches zero, which
			// ends the collision state.
			mCollisionSpeed = mCollisionSpeed*15>>5;
		} else {
			mCarCollision = false;
		}
		mDistance = (mSpeed+mNOSSpeed)*cGame.frameTime>>13;
		// drift input
		if (TestCarInput(256))
			mDistance>>=2;

		if (mDrifting) {
			mDriftDistance += mDistance;
		}
		int cgmX = cMath.cos(mSpeedYaw);
		int sgmX = cMath.sin(mSpeedYaw);
		mX += mDistance*cgmX>>12;
		mY += mDistance*sgmX>>12;

		// check if the car is still on the same road
		if (cRoad.isPointOnRoad(mX, mY, true)) {

			mRoadRatio = cRoad.getRoadRatio(cRoad.s_currentTriangle, mX, mY);

			if (!((cGame.s_currentRace != -1) && (mType==1) && (cGame.s_infoRaceType[cGame.s_currentTrack][cGame.s_currentRace] == 2)) ) {
				// Lane is the position across the section mapped into 9 lanes (0..8); driving the
				// wrong way mirrors it so lane 0 is always on the car's left.
				mLane = 9*mRoadRatio/cRoad.s_currentSectionWidth;
				if ( mWrongway ) {
					mLane = 9-mLane-1;
				}
			}

			if (mRoadRatio < cRoad.s_currentSideWidth + mCarHalfWidth) {
				if (mWrongway)
					mRightOffroad = true;
				else mLeftOffroad = true;
			} else if (mRoadRatio> cRoad.s_currentSectionWidth -(cRoad.s_currentSideWidth + mCarHalfWidth)) {
				if (!mWrongway)
					mRightOffroad = true;
				else mLeftOffroad = true;
			} else {
				mLeftOffroad = false;
				mRightOffroad = false;
			}
			// Inside an intersection the road edges do not apply, so offroad flags are cleared.
			if (cRoad.s_currentIntersection != -1) {
				mLeftOffroad = false;
				mRightOffroad = false;
			}
			mCurrentRoad = cRoad.s_currentSpline;
			mCurrentIntersection = cRoad.s_currentIntersection;
			mSegment = cRoad.s_currentSegment;
			mRoadYaw = cRoad.getRoadYaw(mSegment);
			oldX = mX;
			oldY = mY;
		} else if (mType==3) {
			mEnabled = false;
			return;
		}
		UpdateWrongWay();
		ComputeCornerXY();
		ComputeFenceCollision();


		mRoadPrevPitch = mRoadPitch;
		// Road pitch comes from the front and rear corner heights across the car length; a sharp
		// negative change against last frame (below -55) launches the car into flight.
		mRoadPitch = cMath.atan2(mCarLength, mZC[0]-mZC[2]);
		int ferrari_pitch = cMath.subAngleDistance(mRoadPitch, mRoadPrevPitch);
		mRoadPitch = cMath.interpolateAngle(mRoadPrevPitch, mRoadPitch, 50);
		mGroundZ = mZC[0]+mZC[2]+mZC[1]+mZC[3]>>2;
		if (!mFlying) {
			mZ = mGroundZ+45;
			if (ferrari_pitch < -55) {      
				mFlying = true;
				mVertAccel = mZ - mPrevZ;
				if (mVertAccel < 0) mVertAccel = 0;
			}
			if (s_bShouldAddMoneyForJump && (mType==1)) {

				if (cGame.s_gameSubState == 6)
					cGame.s_raceJumpValue +=cGame.s_raceJumpGain;
				cGame.updateCash(cGame.s_raceJumpGain, true);
				cGame.initSlideUpMessage(""+cGame.s_raceJumpGain+"$");
				addNOS(400);
			}
			s_bShouldAddMoneyForJump = false;
		} else {
			// While rising, vertical speed grows until it passes the jump target; once landing
			// starts, the flag stays set and gravity only reduces it.
			if (cRoad.s_carTargetZ > mVertAccel && ! cRoad.s_bCarIsLanding) 
				mVertAccel += cGame.frameTime>>1;
			else {
				cRoad.s_bCarIsLanding = true;
				mVertAccel -= cGame.frameTime>>3;
			}

			// At the 66 ms reference frame the vertical speed applies as is; any other frame time
			// scales it by frameTime/66, e.g. 33 ms applies half.
			mZ+=cGame.frameTime==66?mVertAccel:mVertAccel*cGame.frameTime/66;

			// Landing needs both the ground reached and downward motion, so a car starting its
			// takeoff at ground height does not land at once.
			if (mZ<=mGroundZ && mVertAccel<0) {
				mLandingFrames = 5;
				mVertAccel = 0;
				mZ = mGroundZ;
				mFlying = false;
				cRoad.endCarJump();
			}
			// The jump reward is only armed after the player climbs more than 50 units above
			// ground, and it is paid on the first grounded frame after that.
			if ((mFlying) && (mZ - mGroundZ > 50) && (mType==1) && (!s_bShouldAddMoneyForJump))
				s_bShouldAddMoneyForJump = true;
		}
		if (mZ<=mGroundZ)
			mZ=mGroundZ;

		mLandingFrames--;
		if (mLandingFrames<0)
			mLandingFrames = 0;



		// accelerate without brake
		if (TestCarInput(4) && !TestCarInput(8) && !mSkidding && !mFlying && !mDrifting) {
			if (mSpeed>mPrevSpeed) {
				mAccPrevPitch = mAccPitch;
				// Acceleration pitch scales with this frame's speed gain relative to mMaxAccel and
				// is capped at mAccelerationMaxPitch.
				mAccPitch = cMath.normAngle(mAccelerationMaxPitch*(mSpeed-mPrevSpeed)/mMaxAccel);
				mAccPitch = cMath.interpolateAngle(mAccPitch, mAccPrevPitch, 50);
				if (mAccPitch > mAccelerationMaxPitch)
					mAccPitch = mAccelerationMaxPitch;
			}
		} else {
			if (mAccPitch>3) {
				mAccPrevPitch=0;
				mAccPitch = cMath.interpolateAngle(mAccPitch, 0, 50);
			} else {
				mAccPitch = 0;
				mAccPrevPitch = 0;
			}
		}

		// brake
		if (TestCarInput(8) && !mFlying )  {
			if (mSpeed<mPrevSpeed) {
				mBrakePrevPitch = mBrakePitch;
				mBrakePitch = cMath.normAngle(mBrakeMaxPitch*(mSpeed-mPrevSpeed)/mMaxAccel);
				mBrakePitch = cMath.interpolateAngle(mBrakePitch, mBrakePrevPitch, 50);
				// Brake pitch is negative; its magnitude is clamped to mBrakeMaxPitch.
				if((mBrakePitch<0 ? -mBrakePitch : mBrakePitch) > mBrakeMaxPitch)
					mBrakePitch = -mBrakeMaxPitch;
			}
		} else {
			if ((mBrakePitch<0 ? -mBrakePitch : mBrakePitch)>3) {
				mBrakePitch = cMath.interpolateAngle(mBrakePitch, 0, 50);
				mBrakePrevPitch =0;
			} else {
				mBrakePitch = 0;
				mBrakePrevPitch = 0;
			}
		}

		if (!mFlying) {
			mPitch = mRoadPitch+mAccPitch+mBrakePitch;
		} else 
			if (cRoad.s_bCarIsLanding) {
				// During landing the airborne pitch shrinks toward level by 13/16 per reference
				// frame.
				mPitch = mPitch*(cGame.frameTime==66?13:13*cGame.frameTime/66)>>4;
			}

		if (mType == 3)
			return;

		mCamTargetX = mX;
		mCamTargetY = mY;
		mCamTargetZ = mZ;

		mYaw = mCarYaw + mCollChangeAngle;

		// ease the collision yaw offset back to zero
		mCollChangeAngle = cMath.interpolateAngle(mCollChangeAngle, 0, 8);

		// set stearing roll
		int wColl = mStearAngle == 0 ? 0 : (mLastStear*mSpeedYawAccel*mMaxStearRoll)/mStearAngle;

		mStearRoll = cMath.interpolateAngle(wColl, mStearRoll, 50);
		if ((mStearRoll<0 ? -mStearRoll : mStearRoll) > mMaxStearRoll)
			mStearRoll = mMaxStearRoll*(mStearRoll<0?-1:1);
		else if ((mStearRoll<0 ? -mStearRoll : mStearRoll) < 2)
			mStearRoll = 0;

		mRoll = mStearRoll;

		// Display speed divides by 227 and then scales by 100/90; for example 40860 gives 180,
		// 200, 200. Dividing first drops the remainder before scaling.
		int currentSpeeds = (mSpeed+mNOSSpeed);
		currentSpeeds/=227;
		currentSpeeds*=100;
		currentSpeeds/=90;
		mDisplaySpeed = currentSpeeds;
		mDisplaySpeed = mDisplaySpeed<0?-mDisplaySpeed:mDisplaySpeed;
		if (mType==1) {
			// The bonus timer only runs while the shown speed equals the shown top speed, computed
			// the same way; after 10<<10 time units of it, 100 cash is paid.
			if ( mDisplaySpeed == mMaxSpeed/227*100/90) {
				_speed_timer+=cGame.s_dt;
				if ( _speed_timer >= 10<<10 ) {
					_speed_timer = 0;
					if (cGame.s_gameSubState==6) {
						cGame.s_raceSpeedValue+=100;
					}
					cGame.updateCash(100, true);
				}
			} else {
				_speed_timer = 0;
			}
		}
		// Imperial units convert kilometres per hour to miles per hour by the 1000/1609 ratio.
		if (!cGame.s_metric) {
			mDisplaySpeed *= 1000;
			mDisplaySpeed /= 1609;
		}
		mGear = GetGear();
		// Collisions are only tested from the player car and from types 2 and 4 against their
		// lists; enemy cars skip themselves.
		if(mType==1 && mEnabled && !mCrashed)
		{
			s_lastPlayerColl = -1;
			s_isInCollision = false;

			for(int i=0;i<5;i++)
				ComputeCarCollision(cGame.s_enemyCar[i]);
			for(int i=0;i<10;i++)
				ComputeCarCollision( cGame.s_touristCar[i] );
			ComputeCarCollision(cGame.s_copCar);

			for(int i=0;i<cRoad.s_ObjectsInList;i++)
			{
				cObject pObj	= cRoad.s_objects[cRoad.s_objectList[i]];
				if(pObj.getType() == 0 && pObj.getPropCollidable() != 0){
					ComputeMeshCollision((cMesh)pObj,1600);
				}
			}

			if (cGame.s_playerCar.mCurrentIntersection!=-1)
				cRoad.s_intersections[mCurrentIntersection].computeRoadBlocksCollision();
			cRoad.computeObstaclesCollisions();
			
			if (cGame.s_gameSubState == 6) {				
				cGame.computeBonusCollision();
			}
			if (cGame.s_challengeType == 3) {
				cRoad.computeJumpPlatfotmCollision();
			}
		}

		if(mType==2 && mEnabled && !mCrashed)
		{
			for(int i=0;i<10;i++)
				ComputeCarCollision(cGame.s_touristCar[i]);
		}
		if(mType==2 && mEnabled && !mCrashed)
		{
			for(int i=0;i<5;i++)
			{
				if(cGame.s_enemyCar[i]==this)continue;
				ComputeCarCollision(cGame.s_enemyCar[i]);
			}
		}
		if(mType==4 && mEnabled && !mCrashed)
		{
			for(int i=0;i<10;i++)
				ComputeCarCollision(cGame.s_touristCar[i]);
		}

		updateRaceStatus();
		mNOSCamShakeFrames--;
		if (mNOSCamShakeFrames<0)
			mNOSCamShakeFrames=0;
		if ((cGame.s_gameSubState == 6) && (cRoad.s_raceNrHelperPoints[cGame.s_currentRace] > 0)) {
			if (mCurrentIntersection!=-1) {
				if (mType==1) {
					if (mNextRoad==-1) {
						
						int int_id = getHelperIdForIntersection(mCurrentIntersection);
						
						if (cGame.s_infoRaceType[cGame.s_currentTrack][cGame.s_currentRace] != 2) {
							mNextRoad = getTheNextRoad(mCurrentIntersection,nrOfHelpers);
						}
						// A helper point only counts if it is at most two points past the expected
						// one and not behind the previously seen id, which stops skipping ahead or
						// backtracking.
						if ((int_id>=mNextHelper) && ((int_id-mNextHelper) < 3) && (mOldId<=int_id)) {
							mLastHelper = mNextHelper;
							mNextHelper = (int_id+1)%cRoad.s_raceNrHelperPoints[cGame.s_currentRace];
							// Helper count is cast to byte, so it wraps past 127.
							nrOfHelpers = (byte)(cRoad.s_raceNrHelperPoints[cGame.s_currentRace]*mLap+int_id+1);
						}
						mOldId = int_id;
					}
				} else if (mType != 4) {
					if (mCurrentIntersection==cRoad.s_raceRoadHelperPoints[cGame.s_currentRace][mNextHelper]) {
						mLastHelper = mNextHelper;
						mNextHelper = (mNextHelper+1)%cRoad.s_raceNrHelperPoints[cGame.s_currentRace];
						nrOfHelpers++;
					}
				}
			} else if (mType == 1) {
				mNextRoad = -1;
			}
				
			if (mType != 4)
				mTotalSegment = updateRaceDistance();
		}
	}
	/**
	 * Returns the index of the intersection in the current race's helper list, or -1 when it is
	 * not a helper point.
	 */
	static int getHelperIdForIntersection(int int_id) {
		for (int vtx=0;vtx<cRoad.s_raceNrHelperPoints[cGame.s_currentRace];vtx++) {
			if (cRoad.s_raceRoadHelperPoints[cGame.s_currentRace][vtx]==int_id) {
				return vtx;
			}
		}			
		return -1;
	}
	/**
	 * Race distance is the full laps, plus the distance up to the last helper point, plus the
	 * segments along the current road counted from the end nearest that helper.
	 */
	final int updateRaceDistance() {  
		if (cRoad.s_raceNrHelperPoints[cGame.s_currentRace]<=0)
			return 0;
		int ret = mLap*cGame.s_raceDistances[cRoad.s_raceNrHelperPoints[cGame.s_currentRace]-1];
		int last_vtx = mLastHelper;
		if (last_vtx>=0) {
			ret+= cGame.s_raceDistances[last_vtx];
		}
		
		if(last_vtx==-1)
			return ret + (mWrongway? cRoad.s_vtxCount[mCurrentRoad]-mSegment:mSegment);

		int int_id = cRoad.s_raceRoadHelperPoints[cGame.s_currentRace][last_vtx];
		if ((cRoad.s_roadIntersection[mCurrentRoad][0] != int_id) && (cRoad.s_roadIntersection[mCurrentRoad][1] != int_id))
			int_id = cRoad.s_roadIntersection[mCurrentRoad][cRoad.s_roadIntersection[mCurrentRoad][0] != int_id?0:1];

		// Inside an intersection only the helper-based distance is returned.
		if (mCurrentIntersection!=-1)
			return ret;
		
		if (cRoad.s_roadIntersection[mCurrentRoad][0] == int_id)
			ret+= mSegment;
		else ret+=cRoad.s_vtxCount[mCurrentRoad]-mSegment;
		
		return ret;
	}
}
