/** Main class for cars */
@SuppressWarnings({"UnusedDeclaration"})
public final class cCar {
    int mMaxSpeed;      // maximum achievable speed
    int mAutoBrakeDist; // distance from start of intersection to begin autobrake
    int mAutoBrakeEndSpeed; // speed for autobrake
    int mSpeed;
    boolean mWrongway;   // travelling the right way or the wrong way
    boolean mFlying;     // off the ground
    int mX, mY, mZ;
    int mGroundZ;

    int mCurrentRoad;
    int mCurrentIntersection;
    int mSegment;
    int mTotalSegment;

    int mYaw, mPitch, mRoll;
    int mCarYaw, mSpeedYaw;
    boolean mCarCollision;
    boolean mEnabled;
    boolean mStopped;
    boolean mCrashed;
    int mLifePoints;

    int mNextRoad;
    boolean mShouldBreakInIntersection;
    int mOptimumSpeed;
    int mAIFrontLimit;
    int mAIBackLimit;
    int mAIPercentage;
    byte mCopState;

    int mAINormalLane;

    int mAngleThreshold;

    int mLane;

    private void updateSpeed() {
	if (mCurrentIntersection != -1) {
	    changeAIType();
	    if (mSpeed < 15322) {
		SetCarInput(4);
	    }

	    // In an intersection, input is cut only above 20430 and only when braking there is
	    // requested. Below 15322, input 4 keeps the car moving.
	    if (mSpeed <= 20430 || !mShouldBreakInIntersection) {
		return;
	    }

	    UnsetCarInput(-1);
	} else {
	    if (cGame.s_challengeType != 1) {
		SetCarInput(4);
		// Adjust speed to stay within the allowed distance of the player
		int dist = mTotalSegment - cGame.s_playerCar.mTotalSegment;
		if (dist > mAIFrontLimit) {
		    // Slows by 15*227 per segment beyond the front limit. Trailing adds 25*227 per segment
		    // but is capped at mAIPercentage of max speed.
		    mOptimumSpeed = mOptimumSpeed - dist * 15 * 227;
		} else if (dist < mAIBackLimit) {
		    int limit = mMaxSpeed * mAIPercentage / 100;
		    int speed = mOptimumSpeed + -dist * 25 * 227;
		    mOptimumSpeed = speed < limit ? speed : limit;
		}

		// Floor of three quarters of max speed. For example, mMaxSpeed 40000 gives 10000 + 20000 =
		// 30000.
		if (mOptimumSpeed < (mMaxSpeed >> 2) + (mMaxSpeed >> 1)) {
		    mOptimumSpeed = (mMaxSpeed >> 2) + (mMaxSpeed >> 1);
		}
	    } else {
		SetCarInput(4);
		// -1 means no distance could be measured, so it counts as far away.
		if (getCarDistance(this, cGame.s_playerCar) <= 1000 && getCarDistance(this, cGame.s_playerCar) != -1) {
		    mOptimumSpeed = (mMaxSpeed * 3) >> 2;
		} else {
		    mOptimumSpeed = mMaxSpeed >> 2;
		}

		if (mOptimumSpeed < 11350) {
		    mOptimumSpeed = 11350;
		}
	    }

	    if (cGame.intersectionAhead(this, mAutoBrakeDist) && cGame.s_optionAutoBrake) {
		UnsetCarInput(-1);
		if (mOptimumSpeed > mAutoBrakeEndSpeed) {
		    mOptimumSpeed = mAutoBrakeEndSpeed;
		}
	    }

	    if (mSpeed <= mOptimumSpeed) {
		return;
	    }
	    UnsetCarInput(-1);
	    // Between optimum and optimum+4540 the car only stops accelerating. Above that band input
	    // 8 is set. This hysteresis avoids toggling every frame.
	    if (mSpeed <= (mOptimumSpeed + 4540)) {
		return;
	    }
	}

	SetCarInput(8);
    }

    private static boolean canCarEnterInFightMode() {
	for (int i = 0; i < cGame.s_numberOfEnemies; i++) {
	    if (cGame.s_enemyCar[i].mAIState == 1) {
		return false;
	    }
	}
	return true;
    }

    public final void spawnTourist(int road, int segment, boolean wrongway) {
	if (!wrongway) {
	    int i = 0;

	    // Up to eight random lanes are tried. If all of them overlap another tourist, the last
	    // lane drawn is used anyway.
	    while (i < 8) {
		mLane = cMath.rand(1, 4);
		if (!touristOverlap(road, segment, mLane)) {
		    break;
		}
		i++;
	    }
	} else {
	    int i = 0;

	    while (i < 8) {
		mLane = cMath.rand(5, 7);
		if (!touristOverlap(road, segment, mLane)) {
		    break;
		}
		i++;
	    }
	}

	mAINormalLane = mLane;
	Reset(-1, road, segment, mAINormalLane);
	mAngleThreshold = cMath.rand(66, 176);
	// Wrong-way tourists get the road yaw reversed.
	setCarYaw(cMath.addAngle(cRoad.getRoadYaw(mCurrentRoad, mSegment), wrongway ? 2048 : 0));
	mCarCollision = false;
	mLifePoints = 5;
	mWrongway = wrongway;
	mSpeed = cMath.rand(9080, 18160);
	mEnabled = true;
	mNextRoad = -1;
    }

    public final boolean placeTourist(cCar refCar) {

	// Java's % keeps the sign of nextInt(), so the raw value is in -99..99. Folding negatives
	// gives 0..99, and the 50 split below is a fair coin.
	int trafficCode = cMath.randGen.nextInt() % 100;
	if (trafficCode < 0) {
	    trafficCode = -trafficCode;
	}

	boolean counterTraffic = false;
	boolean infront = true;
	if (trafficCode >= 50 && cGame.s_playerCar.mSpeed < 4540) {
	    infront = false;
	}

	if (trafficCode < 50) {
	    counterTraffic = true;
	}
	if (refCar.mWrongway) {
            counterTraffic = !counterTraffic;
            infront = !infront;
	}

	int seg = -999999;
	int intersectIdx = -1;

	if (refCar.mCurrentIntersection == -1) {
	    // The car whose proximity the tourist is spawned into is mid-segment.
	    // Choose way of spawn
	    int SPAWN_DISTANCE = 4500;

	    if (PLATFORM.bDoubleViewDistance) {
		SPAWN_DISTANCE = 7500;
	    }

	    int distance = cMath.rand(SPAWN_DISTANCE >> 1 >> 1, SPAWN_DISTANCE >> 1);

	    seg = cRoad.getSegmentDistance(refCar.mSegment, distance, infront);
	} else {
	    intersectIdx = refCar.mCurrentIntersection;
	}

	// -999999 means the reference car is in an intersection. A segment within two of the road's
	// end is handled the same way, spawning on a road across the intersection instead.
	if ((seg == -999999) || (seg > cRoad.s_vtxCount[refCar.mCurrentRoad] - 2)) {
	    if (intersectIdx == -1) {
		if (!refCar.mWrongway) {
		    intersectIdx = cRoad.s_roadIntersection[refCar.mCurrentRoad][1];
		} else {
		    intersectIdx = cRoad.s_roadIntersection[refCar.mCurrentRoad][0];
		}
	    }

	    if (intersectIdx == -1) {
		return false;
	    }

	    cIntersection intersect = cRoad.s_intersections[intersectIdx];
	    int road = 0;

	    for (int i = 0; i < intersect.nrRoads; i++) {
		if (cRoad.s_availableRoads[intersect.roads[i]]) {
		    road++;
		}
	    }

	    if (road < 3) {
		return false;
	    }

            // This retry loop always ends, because at least three available roads were counted and
            // only one of them can be the reference car's road.
            road = intersect.roads[cMath.rand(0, intersect.nrRoads)];
            while (road == refCar.mCurrentRoad || !cRoad.s_availableRoads[road]){
                road = intersect.roads[cMath.rand(0, intersect.nrRoads)];
            }

            if (cRoad.s_roadIntersection[road][0] == intersectIdx) {
                counterTraffic = true;
                int distance = cMath.rand(2, 16 < cRoad.s_vtxCount[road] ? 16 : cRoad.s_vtxCount[road]);
                seg = distance;
                spawnTourist(road, seg, counterTraffic);
            }else{
                int distance = cMath.rand(0 > cRoad.s_vtxCount[road] - 14 ? 0 : cRoad.s_vtxCount[road] - 14, cRoad.s_vtxCount[road] - 4);
                counterTraffic = false;
                seg = distance;
                spawnTourist(road, seg, counterTraffic);
            }
	}else{
            spawnTourist(cGame.s_playerCar.mCurrentRoad, seg, counterTraffic);
        }

        return true;
    }

    public static int nextTouristTimer() {
        return cMath.rand(2000, 5000);
    }

    private static boolean touristOverlap(int road, int segment, int lane) {
	// Check that tourist is not overlapping position of any other tourist car
	int nbTourists = (cGame.s_gameSubState == 6 && (cGame.s_infoRaceType[cGame.s_currentTrack][cGame.s_currentRace] == 0 || cGame.s_infoRaceType[cGame.s_currentTrack][cGame.s_currentRace] == 4)) ? 2 : 10;
	for (int i = 0; i < nbTourists; i++) {
	    if (cGame.s_touristCar[i].mEnabled) {
		if (road == cGame.s_touristCar[i].mCurrentRoad) {
		    if (segment == cGame.s_touristCar[i].mSegment) {
			if (lane == cGame.s_touristCar[i].mAINormalLane) {
			    return true;
			}
		    }
		}
	    }
	}
	return false;
    }

    private void UpdateTourist() {
	if (mCurrentIntersection != -1) {
	    UpdateAI_SteerIntersection();
	} else {
	    AI_Keep_Normal_Lane();
	    SetSpeed(13620);
	    mNextRoad = -1;
	}
    }

    private void placeCop() {
	if (cGame.s_challengeType == 3) {
	    return;
	}

	if (cGame.s_currentRace != -1) {
	    if (cGame.s_currentTrack < 3) {
		return;
	    }
	}

	// Post-decrement: the timer drops on every call, and placement runs only once it was already 0
	// or below.
	if (cGame.s_copTimer-- > 0) {
	    return;
	}

	int nextRoad;
	cCar player = cGame.s_playerCar;

	setCopState(0);

	// Distance in world units: half the minimap frame width scaled to the world, plus a margin.
	// Cops are placed at or beyond it.
	int outDist = ((cGame.s_interface.GetFrameWidth(2) >> 1) * cGame.s_minimapScaleFactor) + 1500;


	nextRoad = -1;
	int HEAD = -1;

	if (player.mCurrentIntersection == -1) {
	    // Manhattan distances from the player to the first and last centre points of its road. A
	    // far enough end lets the cop spawn on the player's own road.
	    int dist0 = (cRoad.getCenterX(player.mCurrentRoad, 0) - player.mX < 0 ? -(cRoad.getCenterX(player.mCurrentRoad, 0) - player.mX) : cRoad.getCenterX(player.mCurrentRoad, 0) - player.mX) + (cRoad.getCenterY(player.mCurrentRoad, 0) - player.mY < 0 ? -(cRoad.getCenterY(player.mCurrentRoad, 0) - player.mY) : cRoad.getCenterY(player.mCurrentRoad, 0) - player.mY);
	    int dist1 = (cRoad.getCenterX(player.mCurrentRoad, cRoad.s_vtxCount[player.mCurrentRoad] - 1) - player.mX < 0 ? -(cRoad.getCenterX(player.mCurrentRoad, cRoad.s_vtxCount[player.mCurrentRoad] - 1) - player.mX) : cRoad.getCenterX(player.mCurrentRoad, cRoad.s_vtxCount[player.mCurrentRoad] - 1) - player.mX) + (cRoad.getCenterY(player.mCurrentRoad, cRoad.s_vtxCount[player.mCurrentRoad] - 1) - player.mY < 0 ? -(cRoad.getCenterY(player.mCurrentRoad, cRoad.s_vtxCount[player.mCurrentRoad] - 1) - player.mY) : cRoad.getCenterY(player.mCurrentRoad, cRoad.s_vtxCount[player.mCurrentRoad] - 1) - player.mY);

	    if (dist0 > outDist) {
		nextRoad = player.mCurrentRoad;
		HEAD = 0;
	    } else if (dist1 > outDist) {
		nextRoad = player.mCurrentRoad;
		HEAD = 1;
	    }
	}

	if (nextRoad == -1) {
	    int nextInter;

	    if (player.mCurrentIntersection == -1) {
		// Pick a random end of the player's road, falling back to the other end
                int side = (cMath.rand(0, 1000) > 400 ? 0 : 1);
		// Roughly a 60/40 choice of end 0 versus end 1. A dead end (-1) falls back to the other
		// end.
		nextInter = cRoad.s_roadIntersection[player.mCurrentRoad][side];
                if (nextInter == -1)
                    nextInter = cRoad.s_roadIntersection[player.mCurrentRoad][(side + 1) % 2];
            } else {
		nextInter = player.mCurrentIntersection;
	    }
            int i = 0;
	    do {
                nextRoad = cRoad.s_intersections[nextInter].roads[i++];
	    } while (i != cRoad.s_intersections[nextInter].nrRoads && (nextRoad == -1 || nextRoad == player.mCurrentRoad));
	    HEAD = cRoad.s_roadIntersection[nextRoad][0] == nextInter ? 0 : 1;
	}


        int currSegment;
	int step = 10;

	if (nextRoad == player.mCurrentRoad) {
	    currSegment = player.mSegment;
	    if (HEAD == 0) {
		step = -10;
	    }
	} else {
	    currSegment = (HEAD == 0) ? 0 : (cRoad.s_vtxCount[nextRoad] - 1);
	    if (HEAD == 1) {
		step = -10;
	    }
	}

	int currDist;
	do {
	    currDist = (cRoad.getCenterX(nextRoad, currSegment) - player.mX < 0 ? -(cRoad.getCenterX(nextRoad, currSegment) - player.mX) : cRoad.getCenterX(nextRoad, currSegment) - player.mX) + (cRoad.getCenterY(nextRoad, currSegment) - player.mY < 0 ? -(cRoad.getCenterY(nextRoad, currSegment) - player.mY) : cRoad.getCenterY(nextRoad, currSegment) - player.mY);

	} while (((currSegment += step) >= 0) && (currSegment <= (cRoad.s_vtxCount[nextRoad] - 1)) && (currDist < outDist));
	// Undoes the last step, which either went past a road end or past the first far-enough point,
	// so currSegment is the last segment actually measured and stays in 0..vtxCount-1.
	currSegment -= step;

	boolean z;
	if (nextRoad == player.mCurrentRoad) {
	    // The cop faces back toward the player. On the player's road it faces the opposite way to
	    // the walk. On another road it faces reverse when placed from the start end.
	    z = HEAD != 0;
	} else {
	    z = HEAD == 0;
	}
	boolean versusStart = z;

	placeCop(nextRoad, currSegment, 6, versusStart);
    }

    private void placeCop(int road, int segm, int lane, boolean ver) {
	mX = cRoad.getCenterX(road, segm);
	mY = cRoad.getCenterY(road, segm);
	mZ = cRoad.getCenterZ(road, segm);
	mGroundZ = mZ;
	mSpeedYaw = cRoad.s_roadYaws[road][segm];
	if (ver) {
	    // Adding 2048 reverses the heading, the same offset spawnTourist uses for wrong-way cars.
	    mSpeedYaw += 2048;
	}
	mYaw = mSpeedYaw;
	mPitch = 0;
	mRoll = 0;
	mCarYaw = mSpeedYaw;
	mCarCollision = false;
	mLifePoints = 100;
	mCrashed = false;
	mEnabled = true;
	mStopped = false;
	mFlying = false;
	mCurrentIntersection = -1;

	mCurrentRoad = road;
	mSegment = segm;
	mLane = lane;
	mAINormalLane = lane;
	mAngleThreshold = 176;
	SetSpeed(cGame.s_playerCar.mSpeed);
    }

    private void UpdateCop() {
	if (!mEnabled) {
	    placeCop();
	    return;
	}

	UnsetCarInput(-1);
	detectFelony();

        cRoad.setSegment(mCurrentIntersection, mCurrentRoad, mSegment);
	updateCopAI();
    }

    private void setCopState(int newState) {
	mCopState = (byte) newState;
    }
    static boolean s_shouldPlayPoliceSound = false;
    static int mLastCollisionPointX;
    static int mLastCollisionPointY;

    private void updateCopAI() {
	int distanceToPlayer = getCarDistance(this, cGame.s_playerCar);

	switch (mCopState) {
	    case 0:
		// Distance -1 is treated as unknown and never triggers a state change toward the player.
		if ((distanceToPlayer < 4400) && (distanceToPlayer != -1) && (cGame.s_felonyPercent > 70)) {
		    setCopState(1);
		}

		copCruise();

		updateCopSpeed();
		s_shouldPlayPoliceSound = true;
		break;

	    case 1:
		if (distanceToPlayer < 400 && (distanceToPlayer != -1)) {
		    setCopState(2);
		} else if (distanceToPlayer > 4400 || (distanceToPlayer == -1)) {
		    setCopState(0);
		}

		copFollowPlayer();

		updateCopSpeed();
		checkBusted();
		s_shouldPlayPoliceSound = true;
		break;

	    case 2:
		if (distanceToPlayer > 400) {
		    setCopState(1);
		}

		attackPlayerCar();

		updateCopSpeed();
		checkBusted();
		// The siren plays once per entry into state 2. States 0 and 1 re-arm the flag.
		if (s_shouldPlayPoliceSound) {
		    s_shouldPlayPoliceSound = false;
		    cGame.Sfx_play(2, 1);
		}
	}

    }

    private void updateCopSpeed() {
	if (mCurrentIntersection != -1) {
	    if (mSpeed < 15322) {
		SetCarInput(4);
	    }

	    if (mSpeed <= 20430 || !mShouldBreakInIntersection) {
		return;
	    }

	    UnsetCarInput(-1);
	} else {
	    switch (mCopState) {
		case 0:
		    // Any value below 18160 is raised to that floor below, so cruising runs at 18160.
		    mOptimumSpeed = 60;
		    break;

		case 1:
		    mOptimumSpeed = mMaxSpeed;
		    break;
		case 2:
		    if (cGame.getRelativePosition(this, cGame.s_playerCar) == 0) {
			mOptimumSpeed = cGame.s_playerCar.mSpeed - 4540;
		    } else {
			mOptimumSpeed = cGame.s_playerCar.mSpeed + 4540;
		    }
	    }

	    // Floor on the target speed. It also keeps the state-2 value (player speed - 4540) from
	    // going low or negative.
	    if (mOptimumSpeed < 18160) {
		mOptimumSpeed = 18160;
	    }

	    SetCarInput(4);
	    if (mSpeed <= mOptimumSpeed) {
		return;
	    }
	    UnsetCarInput(-1);
	    if (mSpeed <= (mOptimumSpeed + 3405)) {
		return;
	    }
	}

	SetCarInput(8);
    }

    private void checkBusted() {
	if ((cGame.s_playerCar.mSpeed == 0) && mEnabled) {
            int segmentDist = (mSegment - cGame.s_playerCar.mSegment < 0 ? -(mSegment - cGame.s_playerCar.mSegment) : mSegment - cGame.s_playerCar.mSegment);
	    // Busted if the player is stopped and the cop is within three segments on the same road,
	    // or both are in the same intersection.
	    if (segmentDist < 4 && mCurrentRoad == cGame.s_playerCar.mCurrentRoad ||
                    mCurrentIntersection == cGame.s_playerCar.mCurrentIntersection && mCurrentIntersection != -1) {
		cGame.addFelonyPercent(-100);
		setCopState(0);
		cGame.initBusted();
		cGame.s_overSpeedLimitDetected = false;
	    }
	}
    }

    private void detectFelony() {
	int speed;
	// The speed felony is added only once until s_overSpeedLimitDetected is cleared, which happens
	// when busted.
	if (!cGame.s_overSpeedLimitDetected) {
	    // Converts raw speed to display units. For example, mSpeed 27240 gives 27240/227 = 120,
	    // then 120*100/90 = 133 km/h, which is over 120. In imperial mode it becomes 82 mph, which
	    // is not.
	    speed = (mSpeed / 227) * 100 / 90;
	    speed = (speed < 0 ? -speed : speed);
	    if (!cGame.s_metric) {
		speed = (speed * 1000) / 1609;
	    }
	    if (120 < speed) {
		cGame.addFelonyPercent(10);
		cGame.s_overSpeedLimitDetected = true;
	    }
	}

	if ((cGame.s_gameFelonyFlags & 2) != 0) {
	    cGame.addFelonyPercent(8);
	    // Clearing the bit makes each flagged event add felony exactly once.
	    cGame.s_gameFelonyFlags &= ~2;
	}

	if ((cGame.s_gameFelonyFlags & 4) != 0) {
	    cGame.addFelonyPercent(6);
	    cGame.s_gameFelonyFlags &= ~4;
	}

	if ((cGame.s_gameFelonyFlags & 8) != 0) {
	    cGame.addFelonyPercent(100);
	    cGame.s_gameFelonyFlags &= ~8;
	}
    }

    private boolean isBehindPlayerCar() {
	// Behind means a lower segment index when the player drives the right way, and a higher index
	// when the player drives the wrong way.
	if (((mSegment - cGame.s_playerCar.mSegment) < 0) && !cGame.s_playerCar.mWrongway) {
	    return true;
	} else if (((mSegment - cGame.s_playerCar.mSegment) > 0) && cGame.s_playerCar.mWrongway) {
	    return true;
	}

	return false;
    }

    private void copFollowPlayer() {
	cCar player = cGame.s_playerCar;

	if (mCurrentIntersection != -1) {
	    UpdateAI_SteerIntersection();
	    return;
	}

	AI_Keep_Normal_Lane();

	if (mCurrentRoad != player.mCurrentRoad) {
	    mNextRoad = -1;
            boolean isOnGoodRoad;
            // On a different road that shares an intersection with the player's road, the cop
            // turns around, except when both head to the same next intersection or the player came
            // from it.
            if((isOnGoodRoad = cGame.nextIntersection(player) == cGame.nextIntersection(this) || 
                    cGame.nextIntersection(player) == cGame.prevIntersection(this) || 
                    cGame.prevIntersection(player) == cGame.nextIntersection(this) || 
                    cGame.prevIntersection(player) == cGame.prevIntersection(this)) && cGame.nextIntersection(player) != cGame.nextIntersection(this) && cGame.prevIntersection(player) != cGame.nextIntersection(this)){
                mSpeedYaw += 2048;
                mCarYaw = mSpeedYaw;
            }
	    return;
	} else {
	    if ((cGame.nextIntersection(cGame.s_playerCar) != (cGame.nextIntersection(this)))
			&& isBehindPlayerCar()) {
		mSpeedYaw += 2048;
		mCarYaw = mSpeedYaw;
	    }

	    if ((cGame.nextIntersection(cGame.s_playerCar) == (cGame.nextIntersection(this)))
			&& !isBehindPlayerCar() && (getCarDistance(this, cGame.s_playerCar) > 1400)) {
		mSpeedYaw += 2048;
		mCarYaw = mSpeedYaw;
	    }
	}

	UpdateWrongWay();
    }

    private void attackPlayerCar() {
	int realCopLane;
	if (mCurrentIntersection != -1) {
	    UpdateAI_SteerIntersection();
	} else {
	    realCopLane = cGame.s_playerCar.mLane;
	    if (mWrongway != cGame.s_playerCar.mWrongway) {
		// Mirrors the lane when cop and player face opposite ways, so the cop targets the same
		// physical lane. For example, player lane 2 gives 9 - 2 - 1 = 6.
		realCopLane = ((9 - realCopLane) - 1);
	    }
	    mAINormalLane = realCopLane;
	    AI_Keep_Normal_Lane();
	}
    }

    private boolean copIsOnMap() {
	cCar player = cGame.s_playerCar;

	int outDist = ((cGame.s_interface.GetFrameWidth(2) >> 1) * cGame.s_minimapScaleFactor) + 3000;

	int dist;
	dist = ((mX - player.mX) < 0 ? -(mX - player.mX) : mX - player.mX)
                + ((mY - player.mY) < 0 ? -(mY - player.mY) : mY - player.mY);

	if (dist > outDist) {
	    return false;
	}
	return true;
    }

    private void copCruise() {
	// If cop is far from player we will place cop elsewhere
	if (!copIsOnMap()) {
	    placeCop();
	    return;
	}

	if (mCurrentIntersection != -1) {
	    UpdateAI_SteerIntersection();
	} else {
	    AI_Keep_Normal_Lane();
	    mNextRoad = -1;
	}
    }
}
