public final class cCar {

    int mWeight;
    int mDisplayControl;

    int mGearNo;
    int mMaxSpeed;
    int mRevMaxSpeed;
    int[] mGearShiftInterval;

    int[] mGearShiftSpeeds;

    int[] mGearStearPower;
    int[][] mGearSkidAngle;
    int[][] mGearSkidStearPower;
    int[] mGearSkidCarYawModifier;

    int[] mNOSLevelSpeedIncrement;
    int[] mNOSLevelPersistance;
    int[] mNOSLevelFadeTime;
    int[] mNOSLevelConsumption;

    int mType;

    int mPrevUserInput = 0;
    int mUserInput = 0;

    // physics
    int mSpeed;
    int mPrevSpeed;
    int mDisplaySpeed;

    static int[] mSpeedCurve;
    static int[] mGearShiftOff;

    byte  mSpeedIncTick;
    boolean mOverShift;
    boolean mUnderShift;
    boolean mChangedGear;
    int mOverShiftPenalty;
    int mIgnoreDragChangeLaneFrames;

    boolean mReverse;

    boolean mWrongway;

    boolean mFlying;
    boolean mTurnLeft;
    int mLandingFrames;
    int mGroundZ;

    int mX;
    int mY;
    int mZ;
    int oldX;
    int oldY;
    /**
     * current road is set when car reaches intersection but when is on road mCurrentIntersection=-1
     */
    int mCurrentRoad;
    int mCurrentIntersection;
    /**
     * car segment on road it is
     */
    int mSegment;
    boolean mDrifting;
    int mDriftingRoadRatio;
    int mTurnTime;
    int mTurnDestAngle;

    int mYaw;
    int mPitch;
    int mRoll;

    int mCarYaw;

    int mSpeedYaw;

    int mSpeedYawSmooth;
    int mCarYawSmooth;

    cCar mKillerCar;
    /**
     * difference from last steering angles required for good steering
     */
    int mSpeedYawAccel;

    int mCarYawAccel;


    int mLastStear;

    boolean mCarCollision;

    boolean mSkidding;
    int mSkidLevel;

    int mAccPitch;
    int mAccPrevPitch;
    int mBrakePitch;
    int mBrakePrevPitch;

    int mStearRoll;

    int mRoadPrevPitch;
    int mRoadPitch;
    int mRoadYaw;

    long mTimeSpeeding;
    int mSpeedInitSpeedOff;

    boolean mEnabled;

    boolean mStopped;

    boolean mCrashed;

    int mframesDisabled;

    int mGear;
    int mPrevGear;

    // ai
    int mLifePoints;
    /**
     * save player race result place here
     */
    int mPlace;
    /**
     * current lap
     */
    int mLap;
	/**
	 * next checkpoint crossed
	 */
	int mNextCheckPoint;
    int mOldId;
    boolean mFinishedRace;
    /**
     * next race helper object steer to use
     */
    int mNextHelper;
    int mLastHelper;
    boolean mShouldBreakInIntersection;
    byte nrOfHelpers;
    /**
     * speed to keep when steering for cut of turns
     */
    int mOptimumSpeed;
    byte mAIType;
    byte mAIDefaultType;
    int mAINormalLane;
    int mAIState;

    // rendering
    cMesh mMesh;
    cMesh mWheels;

    cParticleSystem[] mSmoke = new cParticleSystem[2];

    public int mSparksCounter = 0;
    public int mSmokeCounter = 0;
    public int mFrontSkidMarksCounter = 0;
    public int mRearSkidMarksCounter = 0;
    public int mBackLightsCounter = 0;

    public boolean mInitSmoke = true;
    public boolean mInitFrontSkidMarks = true;
    public boolean mInitRearSkidMarks = true;
    public boolean mRearSkidMarkCond = false;

    public boolean mBackLightCond1 = false;
    public boolean mBackLightCond2 = false;
    // camera
    int mCamTargetX;
    int mCamTargetY;
    int mCamTargetZ;
    /**
     * angle difference required to change lanes
     */
    int mAngleThreshold;

    /**
     * lane where car is
     */
    int mLane;

    int mNOSLevel;
    int mNOSTime;
    boolean mNOSActive;
    int mNOSCapacity;
    int mNOSSpeed;
    int mNOSCurrentCapacity;
    int mNOSCurrentCapacityPerFrame;
    int mNOSCamShakeFrames;

    static int framesAfterDrift = 100;
    static int s_currentPull = 0;
    static int s_currentMaxGear = -1;
    static byte s_lowMinRPM;

    final void Reset() {
        mLap = 0;
        mOldId = 0;
        mNextHelper = 0;
        mFinishedRace = false;
        mframesDisabled = 0;
        mCurrentIntersection = -1;
        mCurrentRoad = 18;
        mSegment = 1;
        mSpeedIncTick = 0;
        mOverShift = false;
        mOverShiftPenalty = 0;
        mUnderShift = false;
        mChangedGear = false;
        mIgnoreDragChangeLaneFrames = 0;

        // set up segment
        Reset(mCurrentIntersection, mCurrentRoad, 1);
    }

    private void setCarYaw(int yaw) {
        mSpeedYaw = yaw;
        mSpeedYawSmooth = mSpeedYaw;
        mCarYaw = mSpeedYaw;
        mCarYawSmooth = mCarYaw;

        mYaw = yaw;
    }

    final void PlaceCarInRace(int road, int seg, int place) {
        if (mType == 1) {
            // if drag race choose best lane
            if (cGame.s_infoRaceType[cGame.s_currentTrack][cGame.s_currentRace] == 2) {
                mLane = 3;
            } else {
                // player choose starting lane
                mLane = 1;
            }
        } else // choose ai starting lane based on param place
        {
            // first try to give every car opportunity to be in player lane
            // place on each even starting position
            if (cGame.s_infoRaceType[cGame.s_currentTrack][cGame.s_currentRace] == 2) {
                // In race type 2, AI cars take odd lanes 1, 3, 5 and so on. Any lane at or past
                // the player's lane is moved up by one, so this needs the player to be placed
                // first.
                mLane = 1 + (place << 1);

                // if ai has lower priority place it on next lane
                if (mLane >= cGame.s_playerCar.mLane) {
                    mLane += 1;
                }
            } else {
                // allow cars to spread, left to right
                mLane = 2 + place;
            }
            mAINormalLane = mLane;
        }
        Reset(-1, road, seg, mLane);

        // turn around when the first helper point lies at the start road's first intersection
        if (cRoad.s_raceNrHelperPoints[cGame.s_currentRace] > 0) {
            if (cRoad.s_roadIntersection
                    [cRoad.s_raceStartRoad[cGame.s_currentRace]][0]
                    == cRoad.s_raceRoadHelperPoints[cGame.s_currentRace][0]) {
                // Turns the car 2048 units, or half a circle, to face the first helper.
                mSpeedYaw = cMath.addAngle(mSpeedYaw, 2048);
            }
        }
        setCarYaw(mSpeedYaw);

        // init helper points
        mNextHelper = 0;
        mLastHelper = -1;
        mLap = 0;
		mNextCheckPoint = 0;

        mShouldBreakInIntersection = false;
        nrOfHelpers = 0;

        mOptimumSpeed = mMaxSpeed;

        // if ai must compute it's type here, after player was placed
        if (mType == 2)
            initAI();
    }

    final void setAIType() {
        mAIType = (byte) ((cGame.s_currentTrack < 2) ? 0
                : ((cGame.s_currentTrack >= 4 && (cGame.getCurrentRaceType() != 3)) ? 2
                : 1));
        mAIDefaultType = mAIType;
    }

    int cscmin;
    int cscmax;
    int cscmed;
    int cscoff;

    /**
     * The player starts in lane 3. All other cars start in lane 5, whichever mesh they use.
     */
    private void Reset(int intersection, int road, int seg) {
        if (mType == 1) {
            mLane = 3;
        } else if (mMesh.mMeshIndex == 1) {
            mLane = 5;
        } else {
            mLane = 5;
        }
        Reset(intersection, road, seg, mLane);
    }

    final void Reset(int intersection, int road, int seg, int lane) {
        mAIState = 0;
        mCurrentIntersection = intersection;
        mCurrentRoad = road;
        mSegment = seg;

        mframesDisabled = 0;
        mFinishedRace = false;

        mLane = lane;
        if (intersection == -1) {
            mX = cRoad.getLaneX(mCurrentRoad, mLane, mSegment);
            mY = cRoad.getLaneY(mCurrentRoad, mLane, mSegment);
            mZ = cRoad.getLaneZ(mCurrentRoad, mLane, mSegment);
        } else {
            mX = cRoad.s_intersections[intersection].xCenter;
            mY = cRoad.s_intersections[intersection].yCenter;
            mZ = cRoad.s_intersections[intersection].zCenter;
        }

        // The car is lifted 45 units above the lane or intersection surface. mGroundZ takes the
        // same raised value.
        mZ += 45;
        mGroundZ = mZ;

        oldX = mX;
        oldY = mY;
        ComputeCornerXY();
        ComputeCornerZ();

        mCamTargetX = mX;
        mCamTargetY = mY;
        mCamTargetZ = mZ;

        mSpeedYaw = cRoad.getRoadYaw(mCurrentRoad, mSegment);
        mSpeedYawSmooth = mSpeedYaw;
        mCarYaw = mSpeedYaw;
        mCarYawSmooth = mCarYaw;
        mCarCollision = false;

        mLastStear = 0;
        mSpeedYawAccel = 0;
        mCarYawAccel = 0;

        mYaw = mSpeedYaw;

        // The player gets 350 life points and every other type gets 100.
        mLifePoints = mType == 1 ? 350 : 100;
        mEnabled = true;
        mCrashed = false;

        mWrongway = false;

        mReverse = false;
        mStopped = true;
        mDrifting = false;
        mSpeed = 0;
        mPrevSpeed = 0;
        mGear = GetGear();
        mPrevGear = mGear;

        mSkidding = false;
        mSkidLevel = 0;
        mUserInput = 0;
        mPrevUserInput = 0;

        mTimeSpeeding = 0;

        mRoadPitch = 0;
        mRoadPrevPitch = 0;

        mAccPitch = 0;
        mAccPrevPitch = 0;
        mBrakePitch = 0;
        mBrakePrevPitch = 0;

        mPitch = 0;
        mRoll = 0;
        mStearRoll = 0;

        mCollChangeAngle = 0;
        // The tank starts full. The displayed capacity matches, so the turbo gauge does not
        // animate at the start.
        mNOSCapacity = 1000000;
        mNOSCurrentCapacity = 1000000;
        mNOSTime = 0;
        mNOSActive = false;
        mNOSSpeed = 0;
        mNOSLevel = -1;
        mNOSCurrentCapacity = mNOSCapacity;
        mNOSCurrentCapacityPerFrame = 0;
        mNOSCamShakeFrames = 0;

        mFlying = false;
        mLandingFrames = 0;

        mSparksCounter = 0;
        mSmokeCounter = 0;
        mFrontSkidMarksCounter = 0;
        mRearSkidMarksCounter = 0;
        mBackLightsCounter = 0;
        mInitSmoke = true;
        mInitFrontSkidMarks = true;
        mInitRearSkidMarks = true;
        mRearSkidMarkCond = false;
        mBackLightCond1 = false;
        mBackLightCond2 = false;
        for (int i = 0; i < 2; ++i) {
            if (mSmoke[i] != null) {
                mSmoke[i].systemInit(6);
                mSmoke[i].mStopGenerate = false;
            }
        }

        mDisplaySpeed = 0;

        mPrevUserInput = 0;
        // Passing -1 clears every input bit. The player is then given input 4.
        UnsetCarInput(-1);

        if (mType == 1) {
            SetCarInput(4);
        }

        if (mType == 2) {
            mAngleThreshold = cMath.rand(66, 176);
        }

        if (mType == 1) {
            mPlace = 0;
        } else if (mType == 3) {
            // traffic cars start disabled
            mEnabled = false;
        }
        cGame.minigameRPM = 0;

        mKillerCar = null;
        if (mType == 1) {
            mWheels.setCulling(160);
        }
    }

    /**
     * Maps a speed to its index in the 1024-entry speed curve. Zero and negative speeds give 0,
     * and speeds at or above mMaxSpeed give 1023. The binary-search bounds are kept in fields
     * instead of locals.
     */
    private int ComputeSpeedCurveOffset(int s) {
        if (s <= 0) {
            return 0;
        }
        if (s >= mMaxSpeed) {
            return 1023;
        }
        // binary search
        cscoff = -1;

        cscmin = 0;
        cscmax = 1023;
        cscmed = (cscmin + cscmax) >> 1;

        // A speed above the last curve entry returns the top index. Without this check the loop
        // could never find a bracketing pair.
        if (s > mSpeedCurve[cscmax]) {
            return cscmax;
        }

        // The loop ends only when some pair of neighbouring entries brackets s. So mSpeedCurve
        // must be non-decreasing and must start at or below any positive speed it is asked about.
        while (cscoff == -1) {
            // This reads cscmed + 1. That index stays in range because cscmed never reaches cscmax
            // while cscmin < cscmax.
            if (mSpeedCurve[cscmed] <= s && s <= mSpeedCurve[cscmed + 1]) {
                cscoff = cscmed;
                break;
            } else if (s < mSpeedCurve[cscmed]) {
                cscmax = cscmed;
                cscmed = (cscmin + cscmax) >> 1;
            } else {
                cscmin = cscmed;
                cscmed = (cscmin + cscmax) >> 1;
            }
        }
        return cscoff;
    }

    /**
     * Clamps the speed to mMaxSpeed, restarts the speeding timer and stores the curve offset for
     * s. A positive speed also clears mStopped. A zero or negative speed leaves mStopped as it
     * was.
     */
    public final int SetSpeed(int s) {
        if (s > mMaxSpeed) {
            s = mMaxSpeed;
        }
        mTimeSpeeding = 0;
        mSpeedInitSpeedOff = ComputeSpeedCurveOffset(s);
        mSpeed = s;
        if (mSpeed > 0) {
            mStopped = false;
        }
        return mSpeedInitSpeedOff;
    }

    /**
     * Returns -1 while reversing, stopped or at zero speed. Otherwise it finds the gear from
     * mGearShiftSpeeds, where index i holds the speed at which gear i starts. Entry 0 is never
     * read.
     */
    private int GetGear() {
        if (mReverse || mStopped || mSpeed == 0) {
            return -1;
        }

        if (mSpeed <= mGearShiftSpeeds[1]) {
            return 0;
        }

        // At or past the last shift speed, the top gear mGearNo - 1 is used.
        if (mSpeed >= mGearShiftSpeeds[mGearNo - 1]) {
            return mGearNo - 1;
        }

        // find the gear whose speed range holds the speed
        int gear = -1;
        // A speed that lands exactly on a boundary takes the lower gear index. This is because the
        // scan stops at the first match.
        for (int i = 1; i < mGearNo - 1; i++) {
            if (mGearShiftSpeeds[i] <= mSpeed
                    && mGearShiftSpeeds[i + 1] >= mSpeed) {
                gear = i;
                break;
            }
        }

        return gear;
    }

    // compute gear for a given speed instead of the car's speed
    private int GetGear(int speed) {
        if (mReverse || mStopped) {
            return -1;
        }

        if (speed <= mGearShiftSpeeds[1]) {
            return 0;
        }

        if (speed >= mGearShiftSpeeds[mGearNo - 1]) {
            return mGearNo - 1;
        }

        // find the gear whose speed range holds the speed
        int gear = -1;
        for (int i = 1; i < mGearNo - 1; i++) {
            if (mGearShiftSpeeds[i] <= speed
                    && mGearShiftSpeeds[i + 1] >= speed) {
                gear = i;
                break;
            }
        }

        return gear;
    }

    /**
     * interpolate RPM within the current gear's range of the speed curve
     */
    public final int GetRPM() {
        // The normal idle floor is 2000 RPM. In race type 2, before the first gear change, it can
        // drop to 1800 or 300 depending on s_lowMinRPM and on whether the gear is below
        // s_currentMaxGear.
        int minRPM = 2000;

        if (cGame.getCurrentRaceType() == 2) {
            if (!mChangedGear) {// not changed gear yet
                if (s_currentMaxGear > mGear) {
                    if (s_lowMinRPM == 0) {
                        minRPM = 1800;
                    } else {
                        minRPM = 300;
                    }
                } else if (s_lowMinRPM == 0 || s_lowMinRPM == -1) {
                    minRPM = 2000;
                } else {
                    minRPM = 300;
                }
            }
        }
        if (mStopped || mGear == -1) {
            return 0;
        }

        if (mReverse || mSpeed < 0) {
            // In reverse, RPM rises linearly from minRPM at speed 0 to 6000 at -mRevMaxSpeed. For
            // example, with minRPM 2000 and mRevMaxSpeed 100, a speed of -50 gives 4000.
            return minRPM + (-mSpeed * (6000 - minRPM)) / mRevMaxSpeed;
        }

        // The gear's band on the speed curve runs from the previous gear's shift offset, or from 0
        // for first gear, up to this gear's shift offset. RPM is interpolated from minRPM to 6000
        // across that band.
        int min = (mGear <= 0) ? 0 : mGearShiftOff[mGear - 1];
        int max = mGearShiftOff[mGear];

        int RPMresult = minRPM
                + ((ComputeSpeedCurveOffset(mSpeed) - min)
                * (6000 - minRPM)) / (max - min);
        if (cGame.getCurrentRaceType() == 2
                && (s_currentMaxGear > mGear) && mChangedGear == false) {
            if (s_lowMinRPM == 0 || s_lowMinRPM == -1) {
                // Before the first change in race type 2, RPM is squeezed into minRPM..2000 over
                // the band shortened by mChangedGearOffset. Otherwise it is minRPM plus a random
                // jitter of 0..60.
                RPMresult = minRPM + ((ComputeSpeedCurveOffset(mSpeed) - (min + mChangedGearOffset))
                        * (2000 - minRPM)) / (max - min - mChangedGearOffset);
                if (RPMresult >= 2000) {
                    RPMresult = 2000;
                }
            } else {
                RPMresult = minRPM + cMath.rand(0, 60);
            }
        }
        // Results are capped at 6000, which is the top of every scale used above.
        if (RPMresult >= 6000) {
            return 6000;
        }
        return RPMresult;
    }

    /**
     * computes Shift result based on RPMs of the speedometer
     */
    private int getDragChangeGearResult() {
        int rpmAngle;
        // RPM is converted to a needle angle. 0 RPM gives 1536 and 5200 RPM adds 2248, which gives
        // 3784. For example, 3000 RPM gives 1536 + 1296 = 2832, which still falls under 2860.
        rpmAngle = 1536 + GetRPM() * 2248 / 5200;

        // Returns -1 below 2860, 0 below 3500, 1 below 3900, and 2 otherwise.
        if (rpmAngle < 2860) //before the first arch
        {
            return -1;
        }

        if (rpmAngle < 3500) //if rpm is in between both archs
        {
            return 0;
        }

        if (rpmAngle < 3900) // between 3500 and 3900
        {
            return 1;
        } else
        {
            return 2;
        }
    }

    /**
     * A kit index of -1 means no kit is fitted. Column 5 of the kit table is passed negated,
     * unlike columns 6, 3 and 4.
     */
    public final void addCarUpgrade(int carIndex) {
        if (cGame._tuningKitEngine[carIndex] != -1) {
            ApplyTuningModifiers(cGame.s_tuningKitEngine[cGame._tuningKitEngine[carIndex]][6],
                    -cGame.s_tuningKitEngine[cGame._tuningKitEngine[carIndex]][5],
                    cGame.s_tuningKitEngine[cGame._tuningKitEngine[carIndex]][3],
                    cGame.s_tuningKitEngine[cGame._tuningKitEngine[carIndex]][4]);
        }
        if (cGame._tuningKitSuspension[carIndex] != -1) {
            ApplyTuningModifiers(cGame.s_tuningKitSuspension[cGame._tuningKitSuspension[carIndex]][6],
                    -cGame.s_tuningKitSuspension[cGame._tuningKitSuspension[carIndex]][5],
                    cGame.s_tuningKitSuspension[cGame._tuningKitSuspension[carIndex]][3],
                    cGame.s_tuningKitSuspension[cGame._tuningKitSuspension[carIndex]][4]);
        }
    }

    /**
     * update player car params with given tuning set
     */
    final void updatePlayerTuning(int[] car) {
        // Layout of the tuning row: 0 is weight, 1 is display control, 2 is max speed, 3 onward
        // are shift intervals, and 8 + gear are shift speeds. From 13 come steer power, from 18
        // the two skid-angle rows, from 28 the two skid steer rows, and from 38 the yaw modifiers.
        // The 10-slot spacing of the paired rows assumes mGearNo is at most 5.
        mMaxSpeed = car[2];
        // Only the top gear's shift speed is refreshed. The lower shift speeds keep their values.
        mGearShiftSpeeds[mGearNo - 1] = car[8 + mGearNo - 1];
        mWeight = car[0];
        System.arraycopy(car, 3, mGearShiftInterval, 0, mGearNo);
        mDisplayControl = car[1];
        System.arraycopy(car, 13, mGearStearPower, 0, mGearNo);
        System.arraycopy(car, 18, mGearSkidAngle[0], 0, mGearNo);
        System.arraycopy(car, 18 + mGearNo, mGearSkidAngle[1], 0, mGearNo);
        System.arraycopy(car, 28, mGearSkidStearPower[0], 0, mGearNo);
        System.arraycopy(car, 28 + mGearNo, mGearSkidStearPower[1], 0, mGearNo);
        System.arraycopy(car, 38, mGearSkidCarYawModifier, 0, mGearNo);
    }

    /**
     * Unlike setCarYaw, this leaves mCarYawSmooth and mYaw untouched.
     */
    final void SetCarYaw(int yaw) {
        mSpeedYaw = yaw;
        mCarYaw = yaw;
        mSpeedYawSmooth = yaw;
    }
    int mChangedGearOffset;
    int mCollChangeAngle;

    final void SetCarInput(int input) {
        mUserInput |= input;
    }

    final void UnsetCarInput(int input) {
        mUserInput &= ~input;
    }

    final boolean TestCarInput(int input) {
        return ((mUserInput & input) != 0);
    }

    /**
     * True only on the frame a bit turns on, judged against the previous frame's input.
     */
    private boolean TestSetNewCarInput(int input) {
        return (((mUserInput & input) != 0) && ((mPrevUserInput & input) == 0));
    }

    private boolean TestUnsetNewCarInput(int input) {
        return (((mUserInput & input) == 0) && ((mPrevUserInput & input) != 0));
    }

// turbo functions
    private void addNOS(int nosIncrease) {
        mNOSCapacity += nosIncrease;
        if (mNOSCapacity > 1000000) {
            mNOSCapacity = 1000000;
        }
        mNOSCurrentCapacityPerFrame = (mNOSCapacity - mNOSCurrentCapacity) >> 4;
    }

    /**
     * While NOS is active, the boost holds at the full level increment for the persistence time,
     * then fades linearly to 0 over the fade time. Fuel is drawn only in the hold phase, in
     * proportion to frameTime. When inactive, each call refills 400.
     */
    private void UpdateTurbo() {
        int i;
        if (mNOSActive) {
            if (mNOSTime < mNOSLevelPersistance[mNOSLevel] + mNOSLevelFadeTime[mNOSLevel]) {
                i = 0;
                if (mNOSTime < mNOSLevelPersistance[mNOSLevel]) {
                    i = mNOSLevelSpeedIncrement[mNOSLevel];
                    // Over a full persistence period, the amounts drawn add up to about the
                    // level's consumption value.
                    int NOSQuantity = (mNOSLevelConsumption[mNOSLevel] * cGame.frameTime) / mNOSLevelPersistance[mNOSLevel];
                    mNOSCapacity -= NOSQuantity;
                    // Running dry cancels the boost at once. Capacity is clamped to 0, but
                    // mNOSSpeed is then recomputed below from the last increment.
                    if (mNOSCapacity < 0) {
                        mNOSActive = false;
                        mNOSTime = 0;
                        mNOSLevel = -1;
                        mNOSSpeed = 0;
                        mNOSCapacity = 0;
                    }
                    // The display drops straight to a lower real capacity. It only animates when
                    // rising.
                    if (mNOSCapacity < mNOSCurrentCapacity) {
                        mNOSCurrentCapacity = mNOSCapacity;
                    }
                } else {
                    // For example, with an increment of 20, persistence of 1000 and fade of 500,
                    // at time 1250 the boost is 20 - 20*250/500 = 10 percent.
                    i = mNOSLevelSpeedIncrement[mNOSLevel] - ((mNOSLevelSpeedIncrement[mNOSLevel] * (mNOSTime - mNOSLevelPersistance[mNOSLevel])) / mNOSLevelFadeTime[mNOSLevel]);
                }
                mNOSSpeed = ((mSpeed * i) / 100);
            } else {
                mNOSActive = false;
                mNOSTime = 0;
                mNOSLevel = -1;
                mNOSSpeed = 0;
            }
            mNOSTime += cGame.frameTime;
        } else {
            mNOSTime = 0;
            mNOSLevel = -1;
            mNOSSpeed = 0;

            addNOS(400);
        }

        if (mNOSCapacity > mNOSCurrentCapacity) {
            if (mNOSCurrentCapacityPerFrame <= 0) {
                mNOSCurrentCapacityPerFrame = (mNOSCapacity - mNOSCurrentCapacity) >> 4;
            }
            mNOSCurrentCapacity += mNOSCurrentCapacityPerFrame;
        }

        // check here to keep for game start
        if (mNOSCapacity <= mNOSCurrentCapacity) {
            mNOSCurrentCapacity = mNOSCapacity;
            mNOSCurrentCapacityPerFrame = 0;
        }
    }

    final void UpdateWrongWay() {
        // The car counts as wrong-way when its heading differs from the road yaw by more than
        // 1024, which is a quarter of the 4096-unit angle circle implied by the 2048 U-turn.
        int dev = cMath.subAngleDistance(mSpeedYaw, mRoadYaw);
        mWrongway = ((dev < 0 ? -dev : dev) > 1024);
    }

    final void initUTurn() {
        mTurnTime = 0;

        if (mCurrentIntersection == -1) {
            // On a road the car turns toward the farther edge. The result is mirrored when driving
            // the wrong way.
            mTurnDestAngle = cMath.addAngle(mCarYaw, 2048);
            // determine turn left or right
            int lx = cRoad.getLeftX(mSegment);
            int rx = cRoad.getRightX(mSegment);
            int ly = cRoad.getLeftY(mSegment);
            int ry = cRoad.getRightY(mSegment);

            // Squared distances can overflow int when coordinates differ by more than about 32000.
            int ld = ((mX - lx) * (mX - lx)) + ((mY - ly) * (mY - ly));
            int rd = ((mX - rx) * (mX - rx)) + ((mY - ry) * (mY - ry));

            mTurnLeft = (ld > rd && !mWrongway) || (ld < rd && mWrongway) ? true : false;
            return;
        }

        mTurnDestAngle = cMath.subAngle(mSpeedYaw, 2048);
    }

    private void RespawnEnemyCar() {
        // respawn after being disabled for too many frames
        if (++mframesDisabled > 20) {
            Reset(mCurrentIntersection, mCurrentRoad, mSegment, cMath.rand(0, 8));
        }
    }

    private void UpdateSpeedYaw() {
        // look a little further up the road
        int lx = cRoad.getLeftX(mSegment + ((mWrongway) ? (-1) : 1) * 2);
        int ly = cRoad.getLeftY(mSegment + ((mWrongway) ? (-1) : 1) * 2);
        int rx = cRoad.getRightX(mSegment + ((mWrongway) ? (-1) : 1) * 2);
        int ry = cRoad.getRightY(mSegment + ((mWrongway) ? (-1) : 1) * 2);

        final int dX = lx + ((rx - lx) * mDriftingRoadRatio) / cRoad.s_currentSectionWidth - mX;
        final int dY = ly + ((ry - ly) * mDriftingRoadRatio) / cRoad.s_currentSectionWidth - mY;
      mSpeedYaw = cMath.normAngle(cMath.atan2(dX, dY));
      mSpeedYawSmooth = cMath.interpolateAngle(mSpeedYaw, mSpeedYawSmooth, 50);
    }

    boolean s_bShouldAddMoneyForJump;
}
