public final class cCar {
    int mCarAngleCorner;
    int mCarCenterToCorner;
    int mGearNo;
    int mMaxSpeed;
    int mBrakeDeccel;
    int[] mGearShiftSpeeds;
    int mAutoBrakeDist;
    int mAutoBrakeStartSpeed;
    int mAutoBrakeEndSpeed;
    static boolean s_autobrakeOn;
    int[] mNOSLevelConsumption;
    int mType;
    int mSpeed;
    int mPrevSpeed;
    int mMaxSpeedTime;
    static int[] mSpeedCurve;
    byte mSpeedIncTick;
    boolean mOverShift;
    boolean mUnderShift;
    boolean mChangedGear;
    int mOverShiftPenalty;
    int mIgnoreDragChangeLaneFrames;
    boolean mReverse;
    boolean mWrongway;
    int mVertAccel;
    int mGroundZ;
    int mX;
    int mY;
    int mZ;
    int[] mXC = new int[4];
    int[] mYC = new int[4];
    int[] mZC = new int[4];
    int mCurrentRoad;
    int mCurrentIntersection;
    int mSegment;
    int mYaw;
    int mPitch;
    int mRoll;
    int mCarYaw;
    int mSpeedYaw;
    int mCollisionYaw;
    int mCollisionSide;
    cCar mKillerCar;
    int mSpeedYawAccel;
    int mCarYawAccel;
    int mFenceCollision;
    int mRoadPitch;
    long mTimeSpeeding;
    int mSpeedInitSpeedOff;
    int mSpeedTimeOff;
    boolean mEnabled;
    boolean mStopped;
    boolean mCrashed;
    int mCrashFrames;
    int mLifePoints;
    int mNextRoad;
    int mHelpYaw;
    boolean mShouldBreakInIntersection;
    byte nrOfHelpers;
    cMesh mMesh;
    cMesh mWheels;
    int mLane;
    int mNOSLevel;
    int mNOSTime;
    boolean mNOSActive;
    int mNOSCapacity;
    int mNOSSpeed;
    int mNOSCamShakeFrames;

    static int s_currentMaxGear = -1;
    static byte s_lowMinRPM;

    private void updateDragRaceInput() {
        mPrevSpeed = mSpeed;
        if (mReverse) {
            s_currentMaxGear = -1;
            SetSpeed(0);
            UnsetCarInput(-1);
        }
        // A press of input bit 32 always leaves the "no gear" state at -1, but it raises a
        // selected gear only while a higher gear exists and the shift result is not -1.
        if ((cGame._keysPressed & 32) != 0 && (s_currentMaxGear < mGearNo - 1 && getDragChangeGearResult() != -1 || s_currentMaxGear < 0)) {
            s_currentMaxGear++;
            mChangedGear = true;
        }
        // At -1 no gear is engaged, so the car keeps braking until it stops and the prompt is
        // shown again unless message 255 is already up.
        if (s_currentMaxGear < 0) {
            if (cGame.s_interfMsgId != 255) {
                cGame.initBarMessage(cGame.getString(255));
            }
            if (mSpeed > 0) {
                SetCarInput(8);
            }
        }
        if (mCurrentIntersection == -1 && s_currentMaxGear >= 0) {
            int laneStep = 1;
            if (mWrongway) {
                laneStep = -1;
            }
            // A lane change is taken only when the 20-frame hold-off has run out; otherwise the
            // input is cleared so one press cannot move the car more than one lane. Lanes are then
            // held to 1..7, and laneStep is reversed on the wrong way so left and right stay the
            // same for the player.
            if (TestCarInput(1)) {
                if (mIgnoreDragChangeLaneFrames != 0) {
                    UnsetCarInput(1);
                } else {
                    mIgnoreDragChangeLaneFrames = 20;
                    this.mLane += laneStep;
                }
            } else if (TestCarInput(2)) {
                if (mIgnoreDragChangeLaneFrames != 0) {
                    UnsetCarInput(2);
                } else {
                    mIgnoreDragChangeLaneFrames = 20;
                    this.mLane -= laneStep;
                }
            }
            if (this.mLane >= 8) {
                this.mLane = 7;
            }
            if (this.mLane < 1) {
                this.mLane = 1;
            }
            if (mIgnoreDragChangeLaneFrames > 0) {
                mIgnoreDragChangeLaneFrames--;
            }
        }
        if (TestCarInput(8)) {
            if (mSpeed > 0) {
                mSpeed -= (mBrakeDeccel * cGame.frameTime) >> 10;
            }
            // Braking to a stop resets the selected gear to -1, so the race has to be started
            // again with a new shift.
            if (mSpeed <= 0) {
                mStopped = true;
                mSpeed = 0;
                s_currentMaxGear = -1;
                UnsetCarInput(4);
            }
            // While braking, the selected gear drops by one per call until it matches the gear for
            // the current speed.
            if (s_currentMaxGear > GetGear()) {
                s_currentMaxGear--;
            }
        } else if (TestUnsetNewCarInput(8)) {
            SetSpeed(mSpeed);
        } else if (s_currentMaxGear >= 0) {
            if (TestSetNewCarInput(4)) {
                mStopped = false;
                SetSpeed(mSpeed);
            }
            if (mSpeed < mMaxSpeed && s_currentMaxGear != -1) {
                if (s_currentMaxGear < mGearNo - 1 && getDragChangeGearResult() == 2 && cGame.s_interfMsgId != 255) {
                    cGame.initBarMessage(cGame.getString(255));
                }
                // The curve index is elapsed time scaled to 0..1023 plus the start offset, for
                // example with mTimeSpeeding 500, frameTime 66 and mMaxSpeedTime 4000 it is (566
                // << 10) / 4000 = 144 plus mSpeedInitSpeedOff. Time only advances while that index
                // stays inside the 1024-entry curve and its gear is known and not above the gear
                // the player has reached.
                if ((((int) ((mTimeSpeeding + cGame.frameTime) << 10) / mMaxSpeedTime + mSpeedInitSpeedOff) < 1024) && (GetGear(mSpeedCurve[(int) ((mTimeSpeeding + cGame.frameTime) << 10) / mMaxSpeedTime + mSpeedInitSpeedOff]) <= s_currentMaxGear) && (GetGear(mSpeedCurve[(int) ((mTimeSpeeding + cGame.frameTime) << 10) / mMaxSpeedTime + mSpeedInitSpeedOff]) != -1)) {
                    if (mChangedGear) {
                        s_lowMinRPM = 0;
                        if (getDragChangeGearResult() == 0) {
                            mUnderShift = true;
                            s_lowMinRPM = -1;
                        } else if (getDragChangeGearResult() == 2 && s_currentMaxGear > 0) {
                            mOverShift = true;
                            s_lowMinRPM = 1;
                        }
                        cGame.resetMessages((byte) 3);
                        if (mUnderShift) {
                            cGame.initBarMessage(cGame.getString(252));
                        } else if (mOverShift) {
                            cGame.initBarMessage(cGame.getString(254));
                        } else if (s_currentMaxGear > 0) {
                            cGame.initBarMessage(cGame.getString(253));
                        }
                        mChangedGear = false;
                    }
                    if (mSpeed >= mGearShiftSpeeds[s_currentMaxGear]) {
                        mUnderShift = false;
                    }
                    if (mOverShift && (mOverShiftPenalty++) > 10) {
                        mOverShift = false;
                        mOverShiftPenalty = 0;
                    }
                    if (mUnderShift) {
                        // While undershifted, time advances only once every gearDiff + 1 calls,
                        // where gearDiff is twice the gap between the selected gear and the gear
                        // matching the current speed, so a two-gear gap slows the climb to one
                        // step in five.
                        int gearDiff = (s_currentMaxGear - GetGear(mSpeed)) << 1;
                        if ((mSpeedIncTick++) == gearDiff) {
                            mTimeSpeeding += cGame.frameTime;
                            mSpeedIncTick = 0;
                        }
                    } else if (!mOverShift || (mOverShiftPenalty++) % 4 == 0) {
                        mTimeSpeeding += cGame.frameTime;
                    }
                }
                // mSpeedTimeOff is recomputed from the total time on every call, so speed is read
                // from the curve rather than integrated, and it is left unchanged once the index
                // reaches 1024.
                mSpeedTimeOff = (int) (mTimeSpeeding << 10) / mMaxSpeedTime;
                if (mSpeedTimeOff + mSpeedInitSpeedOff < 1024) {
                    mSpeed = mSpeedCurve[mSpeedTimeOff + mSpeedInitSpeedOff];
                }
            } else {
                mSpeed = mMaxSpeed;
            }
        }
        if (mCurrentIntersection == -1) {
            cRoad.setSegment(mCurrentIntersection, mCurrentRoad, mSegment);
            AI_Keep_Lane(mLane);
        } else {
            // The next road is picked only once per intersection. The segment starts at whichever
            // end of that road touches the intersection, and the lane number is mirrored (8 -
            // lane) when the direction of travel flips across it.
            if (mNextRoad == -1) {
                mNextRoad = getTheNextRoad(mCurrentIntersection, (byte) (nrOfHelpers - 1));
                if (mNextRoad == -1 && cRoad.s_raceStartRoad[cGame.s_currentRace] != cRoad.s_raceEndRoad[cGame.s_currentRace]) {
                    mNextRoad = cRoad.s_raceEndRoad[cGame.s_currentRace];
                }
                boolean reversed = cRoad.s_roadIntersection[mNextRoad][1] == mCurrentIntersection;
                mWrongway = (cRoad.s_roadIntersection[mCurrentRoad][0] == mCurrentIntersection);
                this.mSegment = (reversed ? (cRoad.s_vtxCount[mNextRoad] - 1) : 0);
                if (reversed != mWrongway) {
                    this.mLane = 8 - this.mLane;
                }
            }
            int laneX = cRoad.getLaneX(mNextRoad, this.mLane, this.mSegment);
            int laneY = cRoad.getLaneY(mNextRoad, this.mLane, this.mSegment);
            int angle = cMath.atan2(laneX - this.mX, laneY - this.mY);
            // The step size of the turn toward the target lane point grows with speed, adding 1
            // for every 3064 speed units on top of 10.
            setCarYaw(cMath.interpolateAngle(mYaw, cMath.normAngle(angle), 10 + mSpeed / 3064));
        }
        if (mSpeed == 0) {
            this.mSpeedYawAccel = 0;
            this.mCarYawAccel = 0;
            this.mSpeedYaw = mCarYaw;
        }
        // Only one nitro step fits here, since mNOSLevel + 1 < 2, and it fires only when enough
        // capacity is left for that step.
        if (TestCarInput(32) && s_currentMaxGear >= 0 && mNOSLevel + 1 < 2 && mNOSCapacity >= mNOSLevelConsumption[mNOSLevel + 1]) {
            mNOSLevel++;
            mNOSActive = true;
            mNOSTime = 0;
            mNOSSpeed = 0;
            mNOSCamShakeFrames = 20;
            cGame.Sfx_play(4, 1);
        }
        UpdateTurbo();
        mPrevSpeed = mSpeed;
    }

    private void UpdatePlayer() {
        // With no helper points for the current race, auto-braking is left exactly as it was.
        if (cRoad.s_raceNrHelperPoints[cGame.s_currentRace] <= 0) {
            return;
        }
        // Autobrake is armed when the speed is above the start speed within mAutoBrakeDist of an
        // intersection. It stays armed until the speed drops below the end speed, and then input
        // bit 4 is set once.
        if (cGame.intersectionAhead(this, mAutoBrakeDist)) {
            int nextIntersection = cGame.nextIntersection(this);
            int nextRoad = getTheNextRoad(nextIntersection, (byte) 0);
            int nextX, nextY;
            if (cRoad.s_roadIntersection[nextRoad][0] == nextIntersection) {
                nextX = cRoad.getCenterX(nextRoad, 0);
                nextY = cRoad.getCenterY(nextRoad, 0);
            } else {
                nextX = cRoad.getCenterX(nextRoad, cRoad.s_vtxCount[nextRoad] - 1);
                nextY = cRoad.getCenterY(nextRoad, cRoad.s_vtxCount[nextRoad] - 1);
            }
            int currentX;
            int currentY;
            int currentSegment;
            if (cRoad.s_roadIntersection[cGame.s_playerCar.mCurrentRoad][0] == nextIntersection) {
                currentX = cRoad.getCenterX(cGame.s_playerCar.mCurrentRoad, 0);
                currentY = cRoad.getCenterY(cGame.s_playerCar.mCurrentRoad, 0);
                currentSegment = 0;
            } else {
                currentX = cRoad.getCenterX(cGame.s_playerCar.mCurrentRoad, cRoad.s_vtxCount[cGame.s_playerCar.mCurrentRoad] - 1);
                currentY = cRoad.getCenterY(cGame.s_playerCar.mCurrentRoad, cRoad.s_vtxCount[cGame.s_playerCar.mCurrentRoad] - 1);
                currentSegment = cRoad.s_vtxCount[cGame.s_playerCar.mCurrentRoad] - 1;
            }
            int currentYaw = cRoad.s_roadYaws[cGame.s_playerCar.mCurrentRoad][currentSegment];
            mHelpYaw = cMath.atan2(nextX - currentX, nextY - currentY);
            int subAngleDistance = cMath.subAngleDistance(currentYaw, mHelpYaw);
            // A turn is counted as sharp when the angle from the current road's end to the next
            // road's end is at least 256 angle units either way. Only sharp turns trigger the
            // brake.
            this.mShouldBreakInIntersection = (subAngleDistance >= 256 || subAngleDistance <= -256);
            if (mSpeed > mAutoBrakeStartSpeed) {
                s_autobrakeOn = true;
            } else if (mSpeed < mAutoBrakeEndSpeed) {
                if (s_autobrakeOn) {
                    SetCarInput(4);
                }
                s_autobrakeOn = false;
            }
        } else {
            s_autobrakeOn = false;
        }
        if (cGame.s_optionAutoBrake && s_autobrakeOn && mShouldBreakInIntersection) {
            SetCarInput(8);
        }
    }

    private void initCarCrash() {
        this.mCrashFrames = 20;
        if (mType == 1) {
            this.mCrashFrames = 29;
            cGame.s_slowMotionFrames = 30;
            this.mWheels.setCulling(162);
            this.mVertAccel = 60;
            SetSpeed(34050);
        } else {
            this.mVertAccel = ((mType == 3) ? 30 : 60);
        }
        // Both branches take over the player's speed. A side-1 hit keeps the car's own heading,
        // unless it is type 1 touching a fence, while other hits head halfway between the
        // collision direction and the car's heading.
        if (mCollisionSide == 1 && (mType != 1 || mFenceCollision < 0)) {
            this.mSpeed = cGame.s_playerCar.mSpeed;
            this.mSpeedYaw = this.mCarYaw;
        } else {
            this.mSpeed = cGame.s_playerCar.mSpeed;
            this.mSpeedYaw = cMath.interpolateAngle(mCollisionYaw, this.mCarYaw, 50);
        }
        if (mKillerCar != null && mKillerCar.mType == 3 && mType == 1) {
            this.mKillerCar.mCrashed = true;
        }
    }

    private void updateCarCrash() {
        if (!mCrashed) {
            return;
        }
        // When the crash frames run out, type 1 recovers with 350 life points and a 100-frame
        // timer. Other types are disabled, and every type except 2 also sets a felony flag.
        if ((--this.mCrashFrames) <= 0) {
            if (mType == 1) {
                this.mCrashed = false;
                this.mLifePoints = 350;
                this.mCrashFrames = 100;
                this.mWheels.setCulling(160);
                SetSpeed(0);
            } else {
                if (mType != 2) {
                    if (mType == 4) {
                        cGame.s_gameFelonyFlags |= 8;
                    } else {
                        cGame.s_gameFelonyFlags |= 2;
                    }
                }
                this.mEnabled = false;
            }
        } else {
            // Speed times frameTime is shifted down by 13 to give distance, and side-1 hits travel
            // one sixteenth as far. The sin and cos values are fixed point scaled by 4096, which
            // is why each result is shifted down by 12.
            int distance = (this.mSpeed * cGame.frameTime) >> 13;
            if (mCollisionSide == 1) {
                distance >>= 4;
            }
            int cosYaw = cMath.cos(mSpeedYaw);
            int sinYaw = cMath.sin(mSpeedYaw);
            this.mX += distance * cosYaw >> 12;
            this.mY += distance * sinYaw >> 12;
            int height;
            // -999999 means there is no road height at this point, so the last ground height is
            // kept.
            if ((height = cRoad.getRoadHeight(this.mX, this.mY)) != -999999) {
                this.mGroundZ = height;
            }
            if (this.mSpeed > 0) {
                if (mType == 3) {
                    // Rotations are tuned for 66 ms frames and scaled by frameTime / 66 for other
                    // frame times. The scaling divides last, so small per-frame values round
                    // toward zero.
                    this.mYaw += (cGame.frameTime == 66) ? (this.mSpeed >> 9) : ((this.mSpeed >> 9) * cGame.frameTime / 66);
                    this.mRoll += (cGame.frameTime == 66) ? (this.mSpeed >> 9) : ((this.mSpeed >> 9) * cGame.frameTime / 66);
                    this.mPitch -= (cGame.frameTime == 66) ? (this.mSpeed >> 10) : ((this.mSpeed >> 10) * cGame.frameTime / 66);
                } else {
                    this.mYaw += (cGame.frameTime == 66) ? (this.mSpeed >> 8) : ((this.mSpeed >> 8) * cGame.frameTime / 66);
                    this.mRoll += ((mCollisionSide == 2) ? ((cGame.frameTime == 66) ? (this.mSpeed >> 7) : ((this.mSpeed >> 7) * cGame.frameTime / 66)) : (-((cGame.frameTime == 66) ? (this.mSpeed >> 7) : ((this.mSpeed >> 7) * cGame.frameTime / 66))));
                    this.mPitch -= ((mCollisionSide == 1) ? ((cGame.frameTime == 66) ? (this.mSpeed >> 7) : ((this.mSpeed >> 7) * cGame.frameTime / 66)) : ((cGame.frameTime == 66) ? (this.mSpeed >> 10) : ((this.mSpeed >> 10) * cGame.frameTime / 66)));
                }
            }
            if (mType == 1) {
                this.mZ = this.mGroundZ + ((cMesh.s_length[this.mMesh.mMeshIndex] * cMath.sin(this.mPitch) >> 12 < 0) ? (-(cMesh.s_length[this.mMesh.mMeshIndex] * cMath.sin(this.mPitch) >> 12)) : (cMesh.s_length[this.mMesh.mMeshIndex] * cMath.sin(this.mPitch) >> 12));
                this.mZ += ((cMesh.s_width[this.mMesh.mMeshIndex] * cMath.sin(this.mRoll) >> 12 < 0) ? (-(cMesh.s_width[this.mMesh.mMeshIndex] * cMath.sin(this.mRoll) >> 12)) : (cMesh.s_width[this.mMesh.mMeshIndex] * cMath.sin(this.mRoll) >> 12));
                this.mVertAccel -= (cGame.frameTime >> 5);
            } else {
                if (mCollisionSide == 1) {
                    this.mZ = this.mGroundZ + (((cMesh.s_length[this.mMesh.mMeshIndex] >> 1) * cMath.sin(this.mPitch) >> 12 < 0) ? (-((cMesh.s_length[this.mMesh.mMeshIndex] >> 1) * cMath.sin(this.mPitch) >> 12)) : ((cMesh.s_length[this.mMesh.mMeshIndex] >> 1) * cMath.sin(this.mPitch) >> 12));
                    this.mZ += (((cMesh.s_width[this.mMesh.mMeshIndex] >> 1) * cMath.sin(this.mRoll) >> 12 < 0) ? (-((cMesh.s_width[this.mMesh.mMeshIndex] >> 1) * cMath.sin(this.mRoll) >> 12)) : ((cMesh.s_width[this.mMesh.mMeshIndex] >> 1) * cMath.sin(this.mRoll) >> 12));
                } else {
                    this.mZ += ((cGame.frameTime == 66) ? this.mVertAccel : (this.mVertAccel * cGame.frameTime / 66));
                    int halfLengthHeight = ((cMesh.s_length[this.mMesh.mMeshIndex] >> 1) * cMath.sin(this.mPitch) >> 12 < 0) ? (-((cMesh.s_length[this.mMesh.mMeshIndex] >> 1) * cMath.sin(this.mPitch) >> 12)) : ((cMesh.s_length[this.mMesh.mMeshIndex] >> 1) * cMath.sin(this.mPitch) >> 12);
                    // The car's lowest point, half its length times sin(pitch), is not allowed
                    // below ground. When it would be, the car is lifted back up and its speed is
                    // cut to zero.
                    if (this.mZ - halfLengthHeight < this.mGroundZ) {
                        this.mZ = this.mGroundZ + halfLengthHeight;
                        this.mSpeed = 0;
                    }
                }
                if (this.mKillerCar != null && mType == 1) {
                    this.mKillerCar.mZ += ((cGame.frameTime == 66) ? (this.mVertAccel >> 3) : ((this.mVertAccel >> 3) * cGame.frameTime / 66));
                    this.mKillerCar.mPitch -= ((cGame.frameTime == 66) ? (this.mVertAccel - 40) : ((this.mVertAccel - 40) * cGame.frameTime / 66));
                    if (this.mKillerCar.mZ < this.mKillerCar.mGroundZ) {
                        this.mKillerCar.mZ = this.mKillerCar.mGroundZ;
                        this.mKillerCar.mPitch = this.mKillerCar.mRoadPitch;
                    }
                }
                this.mVertAccel -= (cGame.frameTime >> 4);
            }
            // Speed keeps dropping by 4 per millisecond of frame time and can go negative, which
            // stops the rotations above.
            this.mSpeed -= cGame.frameTime * 4;
        }
    }

    /**
     * Corners 0 and 1 lie at plus and minus mCarAngleCorner from the heading, and corners 3 and 2
     * are their mirror images through the center, so the four corners form a rectangle.
     */
    private void ComputeCornerXY() {
        this.mXC[0] = this.mX + (cMath.cos(this.mCarYaw + this.mCarAngleCorner) * this.mCarCenterToCorner >> 12);
        this.mYC[0] = this.mY + (cMath.sin(this.mCarYaw + this.mCarAngleCorner) * this.mCarCenterToCorner >> 12);
        this.mXC[1] = this.mX + (cMath.cos(this.mCarYaw - this.mCarAngleCorner) * this.mCarCenterToCorner >> 12);
        this.mYC[1] = this.mY + (cMath.sin(this.mCarYaw - this.mCarAngleCorner) * this.mCarCenterToCorner >> 12);
        this.mXC[2] = this.mX - (this.mXC[1] - this.mX);
        this.mYC[2] = this.mY - (this.mYC[1] - this.mY);
        this.mXC[3] = this.mX - (this.mXC[0] - this.mX);
        this.mYC[3] = this.mY - (this.mYC[0] - this.mY);
    }

    /**
     * Returns 1 when any corner lies off the road, where the height is -999999, and -1 otherwise.
     * Every corner's height is stored either way.
     */
    private int ComputeCornerZ() {
        boolean fenceCollision = false;
        for (int i = 0; i < 4; ++i) {
            this.mZC[i] = cRoad.getRoadHeight(this.mXC[i], this.mYC[i]);
            if (this.mZC[i] == -999999) {
                fenceCollision = true;
            }
        }
        return fenceCollision ? 1 : -1;
    }
}
