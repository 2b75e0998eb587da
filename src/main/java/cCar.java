/*
 * Simulates one car in a 3D racing game, and mType sets its role: 1 the player, 2 a rival racer, 3
 * a traffic car, 4 a police car. Setup runs in this order: LoadCarConfig fills the tuning fields
 * from a binary blob, InitCarMesh and InitCarObject create the meshes, lights and particle
 * systems, InitCar derives the corner geometry and the static 1024-entry speed curve that every
 * car shares, and Reset or PlaceCarInRace puts the car on a road. The per-frame updates are these:
 * UpdatePosition manages drift sections; UpdateInput picks player, drag-race, AI, traffic or cop
 * logic by role and turns the input bits in mUserInput into speed and yaw; UpdatePhysics moves the
 * car along mSpeedYaw, resolves fence, car and prop collisions and advances checkpoints and laps.
 * UpdateFX and render then draw the lights, skid marks, smoke, sparks and meshes. Road geometry
 * and race tables come from cRoad statics and game state from cGame statics, and this code writes
 * to several of both.
 */
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/** Car: stored configuration, loading of meshes and effects, and setup of the speed and gear curves. */
public final class cCar
{
	/// <summary>
	///  0 - vehicle model ID
	///  1 - wheel model ID
	///  2 - FxBehind model
	///  3 - vehicle LOD model ID
	/// </summary>
	static final int[][] s_mCarProperties =
	{
		{ 150, 	-1, 	0, 	-1	}, // 0
		{ 151, 	-1, 	0, 	-1	}, // 1
		{ 152, 	-1, 	0, 	-1	}, // 2
		{ 149, 	-1, 	1, 	-1	}, // 3
		{ 153, 	155, 	2, 	154	}, // 4
		{ 156, 	158, 	3, 	157	}, // 5
		{ 159, 	161, 	4, 	160	}, // 6
		{ 162, 	164, 	5, 	163	}, // 7
		{ 165, 	167, 	6, 	166	}, // 8
		{ 168, 	170, 	7, 	169	}, // 9
		{ 171, 	173, 	8, 	172	}, // 10
		{ 174, 	176, 	9, 	175	}, // 11
		{ 177, 	179, 	10, 178	}, // 12
		{ 180, 	182, 	11, 181	} // 13
	};

	/**
	 * Adds up cGame.s_dt while the player's displayed speed equals the display value of mMaxSpeed.
	 * UpdatePhysics pays 100 cash each time it reaches 10<<10, and during a race also adds to
	 * s_raceSpeedValue. Any other speed resets it to zero.
	 */
	static int _speed_timer = 0;
	//camera
	static int s_cameraLeverLength;  // for racing
	/**
	 * Like the other lever statics, LoadCarConfig fills this only for cars whose type is not 3 or
	 * 4. The last such car loaded therefore sets the camera for every car.
	 */
	static int s_cameraLeverIntroLength; // for rivals intro
	static int s_cameraLeverZ;
	/**
	 * UpdateFX computes the speed-effect alpha as 53 + 48*(cGame.s_camLeverLength -
	 * s_cameraLeverLength)/(s_cameraLeverLengthBoost - s_cameraLeverLength). The alpha is
	 * therefore 53 at the racing length and 101 at this boost length.
	 */
	static int s_cameraLeverLengthBoost;

	// ****variables****
	// Car variables:
	int mCarWidth;
	/**
	 * Width and length come from the first two words of the config blob. The length is halved for
	 * the corner geometry and also serves as the Manhattan early-out radius in CheckCarCollision
	 * and CheckMeshCollision.
	 */
	int mCarLength;	

	/**
	 * Half width and half length, set by InitCar with a one-bit shift. The half width also widens
	 * the off-road margin in UpdatePhysics and offsets the side sparks and landing sparks in
	 * UpdateFX.
	 */
	int mCarHalfWidth;
	int mCarHalfLength;
	/**
	 * Angle from the heading to a front corner, computed in InitCar as atan2(halfLength,
	 * halfWidth). ComputeCornerXY adds and subtracts it from mCarYaw to place the corners, and
	 * ComputeCollisionSide uses it as the border between the front, flank and rear sectors.
	 */
	int mCarAngleCorner;
	/**
	 * Distance from the centre to each corner: the square root of the sum of the squared halves,
	 * so halves of 400 and 300 give 500.
	 */
	int mCarCenterToCorner;

	// NitroAccel Variables:
	int mWeight;
	int mDisplayControl;
	// Maximum gear number
	int mGearNo;
	// max speed values
	// maximum speed
	// maximum achievable speed
	int mMaxSpeed                       = 0 ;
	// car deceleration value when braking
	int mBrakeDeccel;
	// maximum reverse speed
	int mRevMaxSpeed;
	// reverse acceleration vale when reversing
	int mRevAccel;
	/**
	 * Read as floats multiplied by 11, then truncated. UpdatePhysics scales the acceleration pitch
	 * by the speed gained over mMaxAccel and caps it at mAccelerationMaxPitch. The brake pitch and
	 * steering roll are bounded by the next two fields in the same way.
	 */
	int mAccelerationMaxPitch;    // TODO: convert to short int
	int mBrakeMaxPitch;           // TODO: convert to short int
	int mMaxStearRoll;            // TODO: convert to short int
	/**
	 * Duration of each gear. InitCar sums them into mMaxSpeedTime and gives each gear its share of
	 * the 1024 speed-curve entries. ApplyTuningModifiers scales them by (100+prMaxAccel)%, and
	 * addCarUpgrade passes the kit's acceleration value negated, so a positive acceleration
	 * upgrade shortens the gears.
	 */
	int[] mGearShiftInterval;
	// shift gear divider array
	int[] mGearShiftSpeeds;
	// stear power value for each gear
	int[] mGearStearPower;
	// maximum angle of stearing left/right until the car starts skidding
	int[][] mGearSkidAngle;
	// car speed modifier after each skid corner
	int[] mGearSkidSpeedModifier;
	// distance used to modify car modifier when approaching an intersection (tracks only)
	int mGearIntersectionSpeedModDist; // TODO: convert to short int
	// car speed modifier after each skid corner when approaching an intersection (tracks only)
	int[] mGearSkidIntersectionSpeedModifier;
	// distance used to modify car modifier when approaching an intersection (tracks only)
	int mGearIntersectionCaryawModDist; // TODO: convert to short int
	// car yaw (drawing coordinates) modifier after each skid corner when approaching an intersection (tracks only)
	int[] mGearSkidIntersectionCaryawModifier;
	// stear power after reaching some max stear angles (mGearSkidAngle[][])
	int[][] mGearSkidStearPower;
	// apply speed to car yaw modifier (3d car model yaw)
	int[] mGearSkidCarYawModifier;
	// maximum angle between car and driving direction (stear angle)
	int[] mMaxSkidCarYawAngle;
	// distance from start of intersection to begin autobrake
	int mAutoBrakeDist                  = 0 ; // TODO: convert to short int
	/**
	 * Near an intersection, UpdatePlayer arms auto-brake once mSpeed exceeds this value. It
	 * disarms it, pressing accelerate again, once speed falls below mAutoBrakeEndSpeed. AI speed
	 * control also caps its target at the end speed.
	 */
	int mAutoBrakeStartSpeed;
	// speed for autobrake
	int mAutoBrakeEndSpeed              = 0 ;
	/**
	 * Shared auto-brake latch; only UpdatePlayer sets or clears it, so it reflects the player car.
	 */
	static boolean s_autobrakeOn;

	// speed for different nitro levels
	int[] mNOSLevelSpeedIncrement;

	// speed bar persistance for each nitro level
	int[] mNOSLevelPersistance;

	// speed bar delay time of fadeing for each nitro level
	int[] mNOSLevelFadeTime;

	// nitro consumption for setting in seconds
	// NOS fuel consumption value for both NOS levels
	int[] mNOSLevelConsumption;
	// car type ( 1 is the player car )
	// type defines the type of the car
	int mType                           = 0 ; // car role: 1 - player, 2 - enemy
	/**
	 * Row of s_mCarProperties to load; also the key passed to cGame.getCarID when choosing
	 * palettes.
	 */
	int mModelType;

	// Input status from last frame
	int mPrevUserInput = 0;
	// User input for current frame
	int mUserInput = 0;	// actual user input, even if car is rebounding etc. Bits: 1 = mLeft, 2 = mRight, 4 = mUp, 8 = mDown
	// car speed value
	int mSpeed                          = 0 ; // actual car velocity
	// car speed from last frame
	int mPrevSpeed;
	// speed that is displayed on the screen
	int mDisplaySpeed;
	// acceleration time
	int mMaxSpeedTime;
	// aceleration curve
	static int[] mSpeedCurve;
	/**
	 * Speed-curve index where each gear ends, that is, where gear i hands over to gear i+1. GetRPM
	 * maps a speed between the previous end and this end onto the RPM range. It is static, like
	 * mSpeedCurve, so InitCar for one car replaces it for all cars.
	 */
	static int[] mGearShiftOff;
	/**
	 * Largest step between neighbouring speed-curve entries, found while InitCar builds the curve.
	 * UpdatePhysics divides each frame's speed change by it to scale the acceleration and brake
	 * pitch. InitCar only ever raises it.
	 */
	int mMaxAccel;
	/**
	 * Frame counter in updateDragRaceInput. After an undershift, acceleration time advances only
	 * on the frame this counter reaches twice the gear gap; the counter then restarts at zero.
	 */
	byte mSpeedIncTick;
	boolean mOverShift;     // boolean, ture if set overshift - results in over stear
	boolean mUnderShift;     // boolean, true if set undershift - results in no stear
	boolean mChangedGear;    // we have down shift or up shift
	int mOverShiftPenalty;  // frames that pull car away from road
	/**
	 * Drag-race lane-change lockout. A lane change sets it to 20 and each updateDragRaceInput on
	 * the road lowers it by one. While it is non-zero, further left or right presses are cleared.
	 */
	int mIgnoreDragChangeLaneFrames;
	// reversing state
	boolean mReverse;
	// driving against traffic state (tracks only)
	// travelling the right way or the wrong way
	boolean mWrongway                   = false ;
	// off the ground
	boolean mFlying;
	// this is used in turbo states to detrermin car turn direction
	boolean mTurnLeft;
	/**
	 * Set to 5 on touchdown and counted down once per UpdatePhysics. While it is positive,
	 * UpdateFX emits landing sparks, smoke and both sets of skid marks.
	 */
	int mLandingFrames;
	/**
	 * Set for the player while flying more than 50 above the ground. The next grounded
	 * UpdatePhysics pays cGame.s_raceJumpGain, adds 400 nitro and clears it.
	 */
	boolean s_bShouldAddMoneyForJump;
	int mVertAccel;      // vertical accel value
	/**
	 * Mean road height under the four corners. While the car is not flying, UpdatePhysics holds mZ
	 * 45 above it, and the crash and landing logic clamp mZ to it.
	 */
	int mGroundZ;
	// car-road intersection/colision variables:
	int mPrevX;// previous positions
	/**
	 * Position at the start of the current UpdatePhysics. ComputeCollisionSide measures the
	 * direction of a hit from here, and ComputeCarCollision passes each car's previous point to
	 * the other car.
	 */
	int mPrevY;
	int mPrevZ;
	/////////////////////////////////////////////////////////////
	/////// position /////
	// car position coordinates (also used for car mesh center)
	// car x position from its road center (distance instead of positition)
	int mX                              = 0;  // in units
	// car y position from its road center (distance instead of positition)
	// x/y positions are always relative to their road center, because they are used as curve (road) offsets
	int mY                              = 0;  // in units
	/**
	 * Height; Reset and UpdatePhysics place a grounded car 45 units above the road.
	 */
	int mZ;
	/**
	 * Last centre position that was on the road. When the first push-out leaves the centre off the
	 * road, ComputeFenceCollision uses this as the origin for its second push-out.
	 */
	int oldX;//for off road situations
	int oldY;
	/**
	 * Distance driven in this UpdatePhysics, (mSpeed+mNOSSpeed)*frameTime>>13, quartered during a
	 * U-turn. While drifting it is also added to mDriftDistance.
	 */
	int mDistance;
	/**
	 * Lateral offset across the current section, from cRoad.getRoadRatio. UpdatePhysics turns it
	 * into a lane 0..8 as 9*ratio/sectionWidth; for example, ratio 4600 on a section 9000 wide
	 * gives lane 4.
	 */
	int mRoadRatio;
	// Front left, front right, rear left, rear right
	int[] mXC = new int[4];			// car corner X
	/**
	 * Corner order set by ComputeCornerXY: 0 and 1 are the front corners at mCarYaw plus and minus
	 * mCarAngleCorner, and 2 and 3 mirror 1 and 0 through the centre. So 0-3 and 1-2 are
	 * diagonals, and 0,2,3,1 walks the outline, which is the order the edge tests use.
	 */
	int[] mYC = new int[4];			// car corner Y
	/**
	 * Road heights under the corners, from ComputeCornerZ. A value of -999999 marks a corner off
	 * the road until ComputeFenceCollision replaces it with a valid height.
	 */
	int[] mZC = new int[4];			// car corner Z
	/**
	 * current road is set when car reaches intersection but when is on road mCurrentIntersection=-1
	 */
	// road index where the car is (for tracks only)
	int mCurrentRoad                    = 0;
	// not -1 when the car is in an intersection
	// intersection index
	int mCurrentIntersection            = 0;
	/**
	 * car segment on road it is
	 */
	// interpolated (intermediate) road segment
	int mSegment                        = 0;
	// road section where the car is (for tracks only)
	int mSection;
	/**
	 * Race progress in segments, from updateRaceDistance. AI speed control compares it with the
	 * player's value to decide whether to slow down or catch up.
	 */
	int mTotalSegment                   = 0 ;
	//
	boolean mDrifting;
	/**
	 * Lateral target across the section while drifting. UpdateSpeedYaw aims two segments ahead at
	 * this distance from the left edge, and UpdateInput moves it with drift input and keeps it 300
	 * from either side.
	 */
	int mDriftingRoadRatio;
	/**
	 * Push back toward the middle while drifting. While it is above 10, UpdatePosition moves
	 * mDriftingRoadRatio by it toward the section centre and halves it; otherwise it is zeroed.
	 */
	int mDriftStrafeAccel;
	// distance travelling in a drift, used for drift state macinhe
	int mDriftDistance;
	// state in corner (1 = intering, 2 = driving the corner, 3 = exiting the corner)
	int mDriftState;			// 0 - not drifting, 1 - in drift
	int mDriftSteer;			// -1 = left, 0 = straight, + = right
	int mDriftSectionPull;		// drift lateral movement value. Caused by walking to section borders
	int mDriftCurvePull = 0;		// drift lateral movement value. Caused by drifting in curves
	/**
	 * Player-controlled drift pull: 1024 when a drift starts, kept within 0..2048 by UpdateInput.
	 * Its difference from mDriftCurvePull shifts the drift line and the car's angle.
	 */
	int mDriftUserPull;
	/**
	 * Time spent in a U-turn, added up from cGame.s_game_frameDT. The first 1000 are spent
	 * braking; after that the car rotates.
	 */
	int mTurnTime;      // counts number of frames in a turning
	/**
	 * Heading the U-turn ends at, set by initUTurn; the turn stops once the car is within 55 of
	 * it.
	 */
	int mTurnDestAngle; // angle model should turn
	// car physics angles:
	int mYaw;// Y axis angle (major)
	int mPitch;// X axis angle (from road plane)
	int mRoll;// Z axis angle (-> road ratio)
	// angle in regard with the current road
	// car direction yaw
	int mCarYaw                         = 0; // all purpose angle -> Y-axis angle
	// driving direction yaw
	int mSpeedYaw                       = 0; // speed direction Y-axis
	/**
	 * Lagging copy of mSpeedYaw, eased toward it with weight 50 in UpdateInput and UpdateSpeedYaw.
	 * The drift code builds the body angle on this copy.
	 */
	int mSpeedYawSmooth;
	int mCarYawSmooth;
	/**
	 * Push-out direction and speed from the last car or prop collision. UpdatePhysics moves the
	 * car mCollisionSpeed*frameTime>>13 along mCollisionYaw and multiplies the speed by 15/32 on
	 * each call, for example 1000, then 468, then 219.
	 */
	int mCollisionYaw;
	int mCollisionSpeed;
	/**
	 * Side that was hit: 1 front, 2 and 4 the two flanks, 8 rear. It comes from
	 * ComputeCollisionSide, or from which corners left the road in ComputeFenceCollision.
	 */
	int mCollisionSide;
	/**
	 * Incremented on every ComputeCarCollision against an enabled, intact car. Damage, speed
	 * nudges and killer links apply only when it exceeds 10, which resets it.
	 */
	int mCarCollisionFrames;// player/curren car -> collision with other car
	/**
	 * On contact, set to 7 for the car that was hit and 4 for the caller; then doubled or zeroed
	 * depending on which of the two is against a fence.
	 */
	int mCollisionInputFrames;
	/**
	 * Angle of ±220 given to a car knocked on its flank. UpdatePhysics adds it to mYaw for drawing
	 * and eases it back to zero with weight 8.
	 */
	int mCollChangeAngle;
	/**
	 * Set when the player and a rival collide; while it is set, a rival in fight mode copies the
	 * player's speed. UpdatePhysics clears it at the start of the player's collision pass.
	 */
	static boolean s_isInCollision = false;
	/**
	 * Side on which another car last struck the player. A following hit on the opposite flank
	 * makes the striking car count as the hitter.
	 */
	static int s_lastPlayerColl = -1;
	/**
	 * Last point tested in CheckMeshCollision, either a mesh anchor or a car corner.
	 */
	static int mLastCollisionPointX;
	static int mLastCollisionPointY;
	/**
	 * Other car in the last car collision, set only after the cooldown; Reset and prop collisions
	 * set it back to null. When this car's life reaches zero and the killer is the player,
	 * UpdatePhysics pays the destruction reward.
	 */
	cCar mKillerCar;
	        
	// can be negative to indicate turning left
	int mStearAngle;    // from 0 to SEAR_ANGLE
	/**
	 * difference from last steering angles required for good steering
	 */
	// stearing acceleration speed in one direction (left or right)
	int mSpeedYawAccel;// for jumps
	// car yaw acceleration speed (used for 3D car model rotation)
	int mCarYawAccel;// for car yaw speeds modifier
	// last steering direction
	int mLastStear;
	// current stearing angle until the car will hit its maximum angle and starts skidding
	int mCurrentStearAngle;
	/**
	 * 1 when ComputeCornerZ found a corner off the road, -1 otherwise.
	 */
	int mFenceCollision;
	boolean mCarCollision; // 1 - true if authorship is player/current car
	// driving state
	boolean mSkidding;
	// used to check levels of skidding (from less aggressive skid to the aggressive one)
	int mSkidLevel;
	/**
	 * Pitch from acceleration and its previous value. It eases up with the speed gained, eases
	 * back down with weight 50, and snaps to zero once it is 3 or less.
	 */
	int mAccPitch;// Gas
	int mAccPrevPitch;// Gas
	/**
	 * Braking counterparts of mAccPitch; negative while braking.
	 */
	int mBrakePitch;// Brake
	int mBrakePrevPitch;// Brake
	int mStearRoll;
	//DRIFT
	int mRoadPrevPitch;
	/**
	 * Smoothed pitch of the road under the car, from the front-to-rear height difference of the
	 * corners. A grounded car's mPitch is this plus the acceleration and brake pitch.
	 */
	int mRoadPitch; // road rotaion over the X axis, in physics speeds direction mY instead of mZ
	int mRoadYaw; //road rotation over the Y axis, not used till implemented 
	// time speeding
	// count the time spent car accelerating
	long mTimeSpeeding;
	// speed value used in acceleration (time to maximum speed)
	int mSpeedInitSpeedOff;
	// index used in acceleration (time to maximum speed)
	int mSpeedTimeOff;
	// off-road input flag
	boolean mLeftOffroad;
	// off-road input flag
	boolean mRightOffroad;
	// indicates that the car is running in the current race
	boolean mEnabled;
	// indicates that the car speed is 0
	boolean mStopped;//used when replacing car after collision and when crashed
	// indicates that the car has an animation
	boolean mCrashed;
	/**
	 * Crash animation countdown in updateCarCrash: 20 for AI cars and 29 for the player, then 100
	 * after the player recovers.
	 */
	int mCrashFrames;
	/**
	 * Counts UpdateInput calls while a rival is disabled; once it passes 20, RespawnEnemyCar puts
	 * the rival back on the road.
	 */
	int mframesDisabled;
	//
	// gear index
	int mGear;
	// gear index from last frame
	int mPrevGear;
	// remaining life points
	int mLifePoints;
	/**
	 * save player race result place here
	 */
	int mPlace;
	/////////////// race helping variables ///////////////
	// to know what lap the car is on
	/**
	 * current lap
	 */
	int mLap                            = 0;
	// to know what next checkpoint it has to take when on circuite or sprint( so it doesn't run checkpoints out of order )
	/**
	 * next checkpoint crossed
	 */
	int mNextCheckPoint                 = 0;
	// race specific variables
	// next road that the car has to travel
	int mNextRoad                       = 0;
	/**
	 * Helper index of the last intersection the player passed, so a lower id at a later
	 * intersection is not counted as progress.
	 */
	int mOldId                          = 0;
	boolean mFinishedRace               = false;// flag for when a car finished the race
	// AI:
	/////////// AI specific variables ///////////////////////
	int mHelpYaw                        = 0;
	/**
	 * Squared distance from the point where the car entered the intersection to the intersection
	 * centre.
	 */
	int mHelpDistance                   = 0;
	/**
	 * Point where the car entered the current intersection. UpdateAI_SteerIntersection compares
	 * the squared distance from here with half of mHelpDistance.
	 */
	int enterX                          = 0;
	int enterY                          = 0;
	/**
	 * next race helper object steer to use
	 */
	int mNextHelper                     = 0;
	/**
	 * Helper index most recently passed, or -1 before the first one; updateRaceDistance adds its
	 * cumulative distance.
	 */
	int mLastHelper                     = 0;
	/**
	 * True when the exit needs a turn of 256 or more away from the approach heading; the AI and
	 * auto-brake slow down only in that case.
	 */
	boolean mShouldBreakInIntersection  = false;
	/**
	 * Helpers passed, counting laps; for the player it is lap*count + index + 1. getTheNextRoad
	 * receives this minus one, so -1 before the first helper selects the start road.
	 */
	byte nrOfHelpers                    = 0;
	//
	/**
	 * speed to keep when steering for cut of turns
	 */
	// this is used to keep the car from
	// accelerating to max speed and
	// overtaking other cars
	int mOptimumSpeed;
	/**
	 * Segment-gap limits for rubber-banding. More than mAIFrontLimit ahead of the player, the car
	 * slows down; below mAIBackLimit, it speeds up, to at most mAIPercentage of mMaxSpeed. initAI
	 * fills them according to mAIType.
	 */
	int mAIFrontLimit = 0 ;
	int mAIBackLimit = 0 ;
	int mAIPercentage = 0 ;
	byte mAIType =0 ;
	// the default of the ai type
	byte mAIDefaultType = 0 ;
	/**
	 * Police state, switched in updateCopAI: 0 cruising, 1 chasing, 2 ramming.
	 */
	byte mCopState = 0 ;
	/**
	 * Lets the siren sound play once per entry into ramming: states 0 and 1 set it, and state 2
	 * plays the sound and clears it.
	 */
	static boolean s_shouldPlayPoliceSound = false;
	//
	// this is the default lane that the car keeps if he does not detect the player
	// car near it
	int mAINormalLane;
	// 0 keeps its normal lane
	// 1 fight mode, follows the lane of the player car
	int mAIState = 0 ;
	//wheel rotation from 0 to 4095
	int mWheelRot;

	// OBJECTS:
	cMesh mMesh;
	/**
	 * Low-detail mesh, loaded for rivals only. Beyond 3000 units from the camera (squared distance
	 * 9000000), render switches to it and then skips the wheels.
	 */
	cMesh mMeshLod;
	boolean mLodOn;
	cMesh mWheels;
	cMesh mSiren;
	cFxObj mBacklight;
	cFxObj mFrontlight;
	cFxObj mSirenlight;

	/**
	 * Particle systems, created by InitCarObject for the player only; mSmoke is created only when
	 * PLATFORM.bUseSmoke is set, and each place that uses it checks that flag or null first.
	 */
	cParticleSystem mSparks;
	cParticleSystem [] mSmoke = new cParticleSystem[2];
	cParticleSystem mSpeedEffect;
	cParticleSystem [] mLandingSparks = new cParticleSystem[2];

	/**
	 * Frames left for each effect. A triggering event sets a fresh count and each update lowers it
	 * by one, so an effect outlasts its cause by a few frames.
	 */
	public int mSparksCounter = 0;
	public int mSmokeCounter = 0;
	public int mFrontSkidMarksCounter = 0;
	public int mRearSkidMarksCounter = 0;
	public int mBackLightsCounter = 0;
	public int mFrontLightsCounter = 0;
	public int mSirenCounter = 0;
	/**
	 * Direction of the siren ramp, +1 or -1; updateSiren reverses it at 0 and at 500.
	 */
	public int mSirenCounterIncrement = 1;

	/**
	 * Request to reseed the matching effect. It is set when the effect's counter restarts from
	 * zero, so a new trail or puff does not join the previous one.
	 */
	public boolean mInitSmoke = true;
	public boolean mInitFrontSkidMarks = true;
	public boolean mInitRearSkidMarks = true;
	/**
	 * Skid state from the previous frame. Rear marks start only on the frame a skid begins, while
	 * braking and landing keep triggering them continuously.
	 */
	public boolean mRearSkidMarkCond = false;//only used for rear skidmarks
	public boolean mBackLightCond1 = false;  //these two bool variables are needed to reduce
	public boolean mBackLightCond2 = false;  //flickering effect on back lights

	// camera
	//......................................................
	int mCamTargetX;
	int mCamTargetY;
	int mCamTargetZ;
	/**
	 * angle difference required to change lanes
	 */
	int mAngleThreshold= 0 ;
	/**
	 * lane where car is
	 */
	int mLane;

	//......................................................

	//stuff needed for wheel skidmarks initialization
	public int[][] mTirePosX = new int[4][20];
	/**
	 * Ring buffers of 20 samples per tire. mTireCurrIdx is the next slot to write and
	 * mTireStartIdx the oldest sample kept; both wrap at 20.
	 */
	public int[][] mTirePosY = new int[4][20];
	public short[][] mTirePosZ = new short[4][20];
	public int[] mTireCurrIdx = {1, 1 , 1, 1};
	public int[] mTireStartIdx = {0 , 0 , 0 , 0};
	/**
	 * Car position at each tire's latest sample. renderSkidMarks draws a tire's trail only while
	 * the car is within 1000 units of this point (squared distance 1000000).
	 */
	public int[] mLastTiresCenterX = new int[] { 0, 0, 0, 0 };
	public int[] mLastTiresCenterY = new int[] { 0, 0, 0, 0 };
	public int[] mLastTiresCenterZ = new int[] { 10000, 10000, 10000, 10000 };

	//drift variables
	int mDriftStartSpeed = 22700;
	int mDriftStartDistance = 2500;	// distance from edge to enter drift
	int mDriftEndDistance = 2000;	// distance from edge to exit drift
	int mInwardsDriftSpeed = 300;	// car drifting speed from edge
	int mOutwardsDriftSpeed = 400;	// car drifting speed to edge
	static int framesAfterDrift = 100;			// frames elapsed since the last drift
	static int s_currentPull = 0;				// section pull target used while drifting

	// NOS variables:
	// NOS level
	int mNOSLevel;
	// Used to animate NOS effect
	int mNOSTime;
	// NOS usage flag
	boolean mNOSActive;
	// NOS capacity
	int mNOSCapacity;
	// Car speed offset used to increase the speed when NOS is active
	int mNOSSpeed;
	int mNOSCurrentCapacity;
	int mNOSCurrentCapacityPerFrame;
	// Used to animate camera when NOS activates
	int mNOSCamShakeFrames;
	static int s_nos_rand = 0;

	boolean mBreakLights = false;

	// *************************************************
	// methods - files - management - for car
	// *************************************************

	cCar(int carType, int modelType)
	{
		mType = carType;
		mModelType = modelType;
	}

	/** Reads the minimal car description needed for the garage car view.
	 * Inputs: car config data in BIN format
	 * Outputs: - array with data */
	static int[] LoadCarDescription(byte[] data)
	{
		int[] carValues = new int[43];
		int j, i = 0;

		cGame.Lib_BindData(data);
		int w = cGame.Lib_ReadU32();
		int h = cGame.Lib_ReadU32();

		for (j = 0; j < 7; j++)
		{
			cGame.Lib_ReadU32(); // skip
		}

		i++;
		carValues[0] = (int)cGame.Lib_ReadU32();

		cGame.Lib_ReadU32();// skip
		i++;
		carValues[1] = (int)cGame.Lib_ReadU32();

		cGame.Lib_ReadU32();// skip
		cGame.Lib_ReadU32();// skip
		i++;
		carValues[2] = (int)cGame.Lib_ReadU32() * 227 * 90 / 100;

		for (j = 0; j < 8; j++)
		{
			cGame.Lib_ReadU32(); // skip
		}

		for (j = 0; j < 5; j++)
		{
			carValues[i++] = (int)cGame.Lib_ReadU32();
		}

		cGame.Lib_ReadU32(); // skip

		for (j = 0; j < 5; j++)
		{
			carValues[i++] = (int)cGame.Lib_ReadU32() * 227 * 90 / 100;
		}

		for (j = 0; j < 4; j++)
		{
			cGame.Lib_ReadU32(); // skip
		}

		for (j = 0; j < 5; j++)
		{
			carValues[i++] = (int)cGame.Lib_ReadU32() * 11;
		}

		cGame.Lib_ReadU32(); // skip
		cGame.Lib_ReadU32(); // skip

		for (j = 0; j < 5; j++)
		{
			carValues[i++] = (int)cGame.Lib_ReadU32() * 11;
		}

		cGame.Lib_ReadU32(); // skip

		for (j = 0; j < 5; j++)
		{
			carValues[i++] = (int)cGame.Lib_ReadU32() * 11;
		}

		for (j = 0; j < 8; j++)
		{
			cGame.Lib_ReadU32(); // skip
		}

		for (j = 0; j < 5; j++)
		{
			carValues[i++] = cGame.Lib_ReadU32() * 11;
		}

		cGame.Lib_ReadU32(); // skip

		for (j = 0; j < 5; j++)
		{
			carValues[i++] = (int)cGame.Lib_ReadU32() * 11;
		}

		cGame.Lib_ReadU32(); // skip

		for (j = 0; j < 5; j++)
		{
			carValues[i++] = (int)cGame.Lib_ReadU32();
		}

		cGame.Lib_UnBindData();

		carValues[7] = w;// mCarWidth
		carValues[8] = h;// mCarLength

		return carValues;
	}

	/** Loads the car configuration into the car's fields.
	 * Inputs: car config data in BIN format */
	public final void  LoadCarConfig(byte[] data)
	{
		int j = 0;
		cGame.Lib_BindData(data);
		mCarWidth  = (int)cGame.Lib_ReadU32();   
		mCarLength = (int)cGame.Lib_ReadU32();    

		// don't read camera settings for ferderal car it's always the same
		if (mType == 3)
		{
			cGame.Lib_UnBindData();
			return;
		}

		if (mType == 4)
		{
			// don't read camera settings for rivals car it's always the same
		}
		else
		{

			s_cameraLeverLength      = (int)cGame.Lib_ReadU32();
			s_cameraLeverIntroLength = (int)cGame.Lib_ReadU32();
			s_cameraLeverZ           = (int)cGame.Lib_ReadU32();

			cGame.Lib_ReadU32();//mAngleThreshold

			s_cameraLeverLengthBoost = (int)cGame.Lib_ReadU32();

			cGame.Lib_ReadU32();//mCamTargetX
			cGame.Lib_ReadU32();//mCamTargetZ
		}
		mWeight = (int)cGame.Lib_ReadU32();
		cGame.Lib_ReadU32();//mMaxWeightMaxSpeedPercent

		mDisplayControl = (int)cGame.Lib_ReadU32();

		cGame.Lib_ReadU32();//mDamageMax
		cGame.Lib_ReadU32();//mDriftCnt

		// nitro start ------------------------------ 

		mMaxSpeed = (int)cGame.Lib_ReadU32() * 227 * 90 / 100;
		mBrakeDeccel = (int)cGame.Lib_ReadU32() * 227 * 90 / 100;
		mRevMaxSpeed = (int)cGame.Lib_ReadU32() * 227 * 90 / 100;
		mRevAccel = (int)cGame.Lib_ReadU32() * 227 * 90 / 100;
		mAccelerationMaxPitch = (int)(cGame.Lib_ReadFloat() * 11.0f);
		mBrakeMaxPitch = (int)(cGame.Lib_ReadFloat() * 11.0f);
		mMaxStearRoll = (int)(cGame.Lib_ReadFloat() * 11.0f);

		mGearNo = (int)cGame.Lib_ReadU32();
		mGearShiftInterval = cGame.Lib_ReadIntArray();
		mGearShiftSpeeds = cGame.Lib_ReadIntArray();

		for (int i = 0; i < mGearNo; i++)
		{
			mGearShiftSpeeds[i] = mGearShiftSpeeds[i] * 227 * 90 / 100;
		}

		mAutoBrakeStartSpeed = (int)cGame.Lib_ReadU32() * 227 * 90 / 100;
		mAutoBrakeEndSpeed = (int)cGame.Lib_ReadU32() * 227 * 90 / 100;
		mAutoBrakeDist = (int)cGame.Lib_ReadU32();

		mGearStearPower = cGame.Lib_ReadIntArray();
		for (int i = 0; i < mGearNo; i++)
		{
			mGearStearPower[i] = mGearStearPower[i] * 11;
		}

		mGearSkidAngle = cGame.Lib_ReadIntArray2();
		for (int i = 0; i < 2; i++)
		{
			for ( j = 0; j < mGearNo; j++)
			{
				mGearSkidAngle[i][j] = mGearSkidAngle[i][j] * 11;
			}
		}

		mGearSkidSpeedModifier = cGame.Lib_ReadIntArray();

		mGearSkidStearPower = cGame.Lib_ReadIntArray2();
		for (int i = 0; i < 2; i++)
		{
			for (j = 0; j < mGearNo; j++)
			{
				mGearSkidStearPower[i][j] = mGearSkidStearPower[i][j] * 11;
			}
		}

		mGearSkidCarYawModifier = cGame.Lib_ReadIntArray();

		mMaxSkidCarYawAngle = cGame.Lib_ReadIntArray();
		for (int i = 0; i < mGearNo; i++)
		{
			mMaxSkidCarYawAngle[i] = mMaxSkidCarYawAngle[i] * 11;
		}

		mGearIntersectionSpeedModDist = (int)cGame.Lib_ReadU32(); 
		mGearSkidIntersectionSpeedModifier = cGame.Lib_ReadIntArray();

		mGearIntersectionCaryawModDist = (int)cGame.Lib_ReadU32();
		mGearSkidIntersectionCaryawModifier = cGame.Lib_ReadIntArray();

		mNOSLevelSpeedIncrement       = cGame.Lib_ReadIntArray();
		mNOSLevelPersistance          = cGame.Lib_ReadIntArray();

		// multiply the first two elements by 1000 for sec to ms conversion
		for (int i = 0; i < 2; i++) mNOSLevelPersistance[i] *= 1000;

		mNOSLevelFadeTime             = cGame.Lib_ReadIntArray();

		// multiply the first two elements by 1000 for sec to ms conversion
		for (int i = 0; i < 2; i++) mNOSLevelFadeTime[i] *= 1000;

		mNOSLevelConsumption          = cGame.Lib_ReadIntArray();
		cGame.Lib_ReadU32();
		cGame.Lib_UnBindData();
	}

	/** Apply player upgrades to car specifications
	     *  Inputs: upgrade percentages
	     *  Outputs: car specifications */
	private void ApplyTuningModifiers(int prMaxSpeed, int prMaxAccel, int prWeight, int prControl)
	{		
		//upgrade modifier
		mMaxSpeed = ((100 + prMaxSpeed) * mMaxSpeed) / 100;
		mGearShiftSpeeds[mGearNo - 1] = ((100 + prMaxSpeed / 2) * mGearShiftSpeeds[mGearNo - 1]) / 100;
		mWeight = mWeight * (100 + prWeight) / 100;

		for (int i = 0; i < mGearNo; i++)
		{
			mGearShiftInterval[i] = ((100 + prMaxAccel) * mGearShiftInterval[i]) / 100;
		}

		mDisplayControl = (mDisplayControl * (100 + prControl)) / 100;
		prControl /= 2;

		for (int i = 0; i < mGearNo; i++)
		{
			mGearStearPower[i] = ((100 + prControl) * mGearStearPower[i]) / 100;
		}

		for (int i = 0; i < 2; i++)
		{
			for (int j = 0; j < mGearNo; j++)
			{
				mGearSkidAngle[i][j] = ((100 + prControl) * mGearSkidAngle[i][j]) / 100;
			}
		}

		for (int i = 0; i < 2; i++)
		{
			for (int j = 0; j < mGearNo; j++)
			{
				mGearSkidStearPower[i][j] = ((100 + prControl) * mGearSkidStearPower[i][j]) / 100;
			}
		}

		for (int i = 0; i < mGearNo; i++)
		{
			mGearSkidCarYawModifier[i] = ((100 - prControl / 2) * mGearSkidCarYawModifier[i]) / 100;
		}

	}


	static int s_currentMaxGear = -1;
	static byte s_lowMinRPM;

	int cscmin, cscmax, cscmed, cscoff;
	int mChangedGearOffset;


	// ********car methods********
	/** Initializes the car meshes for the first enemy skin
	 * Calls: cMesh,cGame
	 * Loads .RM for car
	 * Outputs: -Mcar object */
	final void InitCarMesh()
	{
		InitCarMesh(0);
	}


	/** Also selects garage car skin
	 * Initializes the car meshes
	 * Calls: cMesh,cGame
	 * Loads .RM for car
	 * Outputs: -Mcar object */
	final void InitCarMesh(int enemyID)
	{
		int meshId    = s_mCarProperties[mModelType][0];
		int meshIdLod = s_mCarProperties[mModelType][3];

		// load car model; data is only fetched when the mesh is not loaded yet
		mMesh = new cMesh();
		mMesh.load(meshId, (cMesh.isLoaded(meshId)) ? null : cGame.Lib_GetData(meshId, false));

		if (mType == 1)// player owned car
		{
			// texture change
			mMesh.mTexture.mImage2D=cGame.s_garageImage2DCar;
			mMesh.mTexture.mTexture.setImage(cGame.s_garageImage2DCar);

			mMesh.mTexture.mFlags |= 2;

			// palette setting operation
			mMesh.mTexture.setPalette(cGame.s_lastPlayerPalette[cGame.getCarID(mModelType)]);
		}
		else if (mType == 2)// enemy car
		{
			int idx = enemyID % 2;
			int carIdx = cGame.getCarID(mModelType);
			int carPalNumber = cGame.k_car_color[carIdx].length;
			int palette = (cGame.s_lastPlayerPalette[carIdx] + 1 + idx) % carPalNumber;
			
			// texture change
			mMesh.mTexture.mImage2D = cGame.s_garageImage2DEnemyCar[idx];
			mMesh.mTexture.mTexture.setImage(cGame.s_garageImage2DEnemyCar[idx]);
			mMesh.mTexture.mFlags |= 2;
			mMesh.mTexture.setPalette(palette);
			mMesh.mTexture.mFlags |= 4;	
			
			mMeshLod = new cMesh();
			mMeshLod.load(meshIdLod, (cMesh.isLoaded(meshIdLod)) ? null : cGame.Lib_GetData(meshIdLod, false));
			
			// texture change
			mMeshLod.mTexture.mImage2D = cGame.s_garageImage2DEnemyCar[idx];
			mMeshLod.mTexture.mTexture.setImage(cGame.s_garageImage2DEnemyCar[idx]);
			mMeshLod.mTexture.mFlags |= 2;
			mMeshLod.mTexture.setPalette(palette);
			mMeshLod.mTexture.mFlags |= 4;	
		}

		mLodOn = false;

		// load wheel model
		if (s_mCarProperties[mModelType][1] > 0)
		{
			int wheelsMeshId = s_mCarProperties[mModelType][1];
			mWheels = new cMesh(mMesh);
			mWheels.load(wheelsMeshId, (cMesh.isLoaded(wheelsMeshId)) ? null : cGame.Lib_GetData(wheelsMeshId, false));
			
			// texture change
			mWheels.mTexture.mImage2D = cGame.s_garageImage2DWheel;
			mWheels.mTexture.mTexture.setImage(cGame.s_garageImage2DWheel);
			mWheels.mTexture.mFlags |= 2;
			mWheels.mTexture.mTexture.setWrapping(240, 240);
			mWheels.mTexture.setPalette(0);
		}
	}


	/**
	 * Load anchors for car if not loaded
	 */
	final void InitCarAnchors()
	{
		int meshId = s_mCarProperties[mModelType][0];
		// load car model anchors
		if (cMesh.s_mAnchorX[meshId] == null)
			cMesh._loadAnchors(meshId, cGame.Lib_GetData(meshId, false));
	}

	/** Initialize other car ojects
	 * Calls: cFxobj
	 * Loads .RM for particle systems
	 * Outputs: -car object */
	final void InitCarObject()
	{
		// TODO this stuff is created on car init, regardless if played actually
		
		// load car backlights for enemy & player cars
		if (mType == 2 || mType == 1)
		{
			mBacklight = new cFxObj(8, 0);
			mBacklight.mCanBlur = false;
		}

		// load front lights at night
		if (mType == 3 && cGame.s_gameDayNight == 1)
		{
			mFrontlight = new cFxObj(10, 1);	
			mFrontlight.mFxMesh.setVtxBuffColor(0xcc000000); 
		}
		if (mType == 4)
		{
			mSirenlight = new cFxObj(11, 8);
			mSirenlight.mFxMesh.setVtxBuffColor(0xcc000000); 
		}

		// ParticleSystem interface
		if (mType == 1)
		{
			mSparks = new cParticleSystem(1);
			mSparks.systemInit(6);

			// speed line
			mSpeedEffect = new cParticleSystem(3);
			mSpeedEffect.systemInit(10);

			for (int i = 0; i < 2; i++)
			{
				if (PLATFORM.bUseSmoke) {
					mSmoke[i] = new cParticleSystem(2);
					mSmoke[i].systemInit(7);
				}

				// landing sparks
				mLandingSparks[i] = new cParticleSystem(4);
				mLandingSparks[i].systemInit(6);
			}
		}
	}

	/**	 Set up car geometry (corner angle and distance) and the gear speed curve
	* Inputs: car Object with loaded config data
	* Outputs: Initialized speed curve and gear shift offsets 	*/
	final void InitCar()
	{
		mCarHalfLength = mCarLength >> 1;
		mCarHalfWidth  = mCarWidth  >> 1;

		mCarAngleCorner   = cMath.atan2(mCarHalfLength, mCarHalfWidth);
		mCarCenterToCorner = cMath.sqrt(mCarHalfLength * mCarHalfLength + mCarHalfWidth * mCarHalfWidth);

		if (mType == 3)
		{
			mMaxSpeed = 18160;
			return;
		}

		// freeing memory
		mSpeedCurve = null;
		mGearShiftOff = null;
		mSpeedCurve = new int[1024];
		mGearShiftOff = new int[mGearNo];
		
		mMaxSpeedTime = 0;

		for (int i = 0; i < mGearNo; i++)
		{
			mMaxSpeedTime += mGearShiftInterval[i];
		}

		int timeOff, nextTimeOff, off, nextOff, spOff, nextSetSpeedOff, spd;
		timeOff = nextTimeOff = off = nextOff = spd = 0;

		for (int i = 0; i < mGearNo; i++)
		{			
			timeOff = (i == 0) ? 0 : nextTimeOff;

			nextTimeOff = timeOff + mGearShiftInterval[i];
			spd = mGearShiftSpeeds[i];
			nextSetSpeedOff = i >= mGearNo - 1 ? mMaxSpeed : mGearShiftSpeeds[i + 1];
			off = timeOff * 1024 / mMaxSpeedTime;
			nextOff = nextTimeOff * 1024 / mMaxSpeedTime;
			mGearShiftOff[i] = nextOff;
			for (int t = off; t < nextOff; t++)
			{
				// sine-shaped speed rise within each gear
				int slope = (t - off) * 2048 / (nextOff - off) - 1024;
				spOff = (nextSetSpeedOff - spd) * (cMath.sin(slope) + 4096) / 8192;
				mSpeedCurve[t] = spd + spOff;

				if (t > 0 && (mSpeedCurve[t] - mSpeedCurve[t - 1]) > mMaxAccel)
				{
					mMaxAccel = mSpeedCurve[t] - mSpeedCurve[t - 1];
				}
			}
		}
	}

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

        if (s > mSpeedCurve[cscmax]) {
            return cscmax;
        }

        while (cscoff == -1) {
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

    private int GetGear() {
        if (mReverse || mStopped || mSpeed == 0) {
            return -1;
        }

        if (mSpeed <= mGearShiftSpeeds[1]) {
            return 0;
        }

        if (mSpeed >= mGearShiftSpeeds[mGearNo - 1]) {
            return mGearNo - 1;
        }

        // find the gear whose speed range holds the speed
        int gear = -1;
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
            return minRPM + (-mSpeed * (6000 - minRPM)) / mRevMaxSpeed;
        }

        int min = (mGear <= 0) ? 0 : mGearShiftOff[mGear - 1];
        int max = mGearShiftOff[mGear];

        int RPMresult = minRPM
                + ((ComputeSpeedCurveOffset(mSpeed) - min)
                * (6000 - minRPM)) / (max - min);
        if (cGame.getCurrentRaceType() == 2
                && (s_currentMaxGear > mGear) && mChangedGear == false) {
            if (s_lowMinRPM == 0 || s_lowMinRPM == -1) {
                RPMresult = minRPM + ((ComputeSpeedCurveOffset(mSpeed) - (min + mChangedGearOffset))
                        * (2000 - minRPM)) / (max - min - mChangedGearOffset);
                if (RPMresult >= 2000) {
                    RPMresult = 2000;
                }
            } else {
                RPMresult = minRPM + cMath.rand(0, 60);
            }
        }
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
        rpmAngle = 1536 + GetRPM() * 2248 / 5200;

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
        mMaxSpeed = car[2];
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

    final void SetCarYaw(int yaw) {
        mSpeedYaw = yaw;
        mCarYaw = yaw;
        mSpeedYawSmooth = yaw;
    }

    final void SetCarInput(int input) {
        mUserInput |= input;
    }

    final void UnsetCarInput(int input) {
        mUserInput &= ~input;
    }

    final boolean TestCarInput(int input) {
        return ((mUserInput & input) != 0);
    }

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

    private void UpdateTurbo() {
        int i;
        if (mNOSActive) {
            if (mNOSTime < mNOSLevelPersistance[mNOSLevel] + mNOSLevelFadeTime[mNOSLevel]) {
                i = 0;
                if (mNOSTime < mNOSLevelPersistance[mNOSLevel]) {
                    i = mNOSLevelSpeedIncrement[mNOSLevel];
                    int NOSQuantity = (mNOSLevelConsumption[mNOSLevel] * cGame.frameTime) / mNOSLevelPersistance[mNOSLevel];
                    mNOSCapacity -= NOSQuantity;
                    if (mNOSCapacity < 0) {
                        mNOSActive = false;
                        mNOSTime = 0;
                        mNOSLevel = -1;
                        mNOSSpeed = 0;
                        mNOSCapacity = 0;
                    }
                    if (mNOSCapacity < mNOSCurrentCapacity) {
                        mNOSCurrentCapacity = mNOSCapacity;
                    }
                } else {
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
        int dev = cMath.subAngleDistance(mSpeedYaw, mRoadYaw);
        mWrongway = ((dev < 0 ? -dev : dev) > 1024);
    }

    final void initUTurn() {
        mTurnTime = 0;

        if (mCurrentIntersection == -1) {
            mTurnDestAngle = cMath.addAngle(mCarYaw, 2048);
            // determine turn left or right
            int lx = cRoad.getLeftX(mSegment);
            int rx = cRoad.getRightX(mSegment);
            int ly = cRoad.getLeftY(mSegment);
            int ry = cRoad.getRightY(mSegment);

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
		if(roadSegment>=cRoad.s_vtxCount[roadIndex]-4||roadSegment<=4){
			return -1;
		}
		s_currentPull=  (short)((cGame.s_metric?cGame.s_playerCar.mDisplaySpeed:cGame.s_playerCar.mDisplaySpeed*1609/1000)-50) ;

		for(i=0;i<cRoad.s_numberOfDrifts;i++)
			if(roadIndex==cRoad.s_driftRoads[i]){
				if(!bWrongway&&roadSegment>=cRoad.s_driftStartSeg[i] && roadSegment<=cRoad.s_driftEndSeg[i])
				{
							
					int yaw1=cRoad.getRoadYaw(roadIndex,cRoad.s_driftStartSeg[i]);
					int yaw2=cRoad.getRoadYaw(roadIndex,cRoad.s_driftEndSeg[i]);
					
					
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
		
		if(framesAfterDrift>1000)
			framesAfterDrift=100;
		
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
			if(mSpeed < mDriftStartSpeed) {
				mDrifting = false;
				mDriftDistance = 0;
				mSpeedYaw = mCarYaw;
				mSpeedYawAccel = 0;
				mCarYawAccel = 0;
			} else {
				//check if we are at the side of the road and push the car back
				if(mDriftStrafeAccel > 10) {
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

				mDriftingRoadRatio += (mWrongway ? -1 : 1) * ((cGame.frameTime == 66) ? mDriftSteer * (control / 5) : mDriftSteer * (control / 5) * (cGame.frameTime) / 66);
			
				if(mDriftingRoadRatio < 300) {
					mDriftingRoadRatio = 300;
				}
				if(mDriftingRoadRatio > cRoad.s_currentSectionWidth-300) {
					mDriftingRoadRatio = cRoad.s_currentSectionWidth-300;
				}
			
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
					mCurrentStearAngle = 0;
					mSkidLevel = 0;
				}
				//increment currentStearAngle
				mCurrentStearAngle += mSpeedYawAccel;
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
					if(((skid > 0) && TestCarInput(2)) || ((skid < 0) && TestCarInput(1))) {
						mSpeedYawAccel = mSpeedYawAccel >> 2;
					}
				}
				
				if(mSpeed != 0) {
					mSpeedYaw = cMath.addAngle(mSpeedYaw, mLastStear * mSpeedYawAccel);
					mCarYaw = cMath.addAngle(mCarYaw, mLastStear * mCarYawAccel);
					
					if(mSkidding) {
						int a = cMath.subAngle(mCarYaw, mSpeedYaw);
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
				mSpeed -= ((mBrakeDeccel*cGame.frameTime)>>10);
			}
			if(mSpeed <= 0) {
				mStopped = true;
				mSpeed = 0;
				
				UnsetCarInput(4);
			}
		} 
		else if(TestUnsetNewCarInput(8)) {
			SetSpeed(mSpeed);
		} 
		//accelerating
		else {
			boolean accelerate = true;
			if((mType == 1) && (mLeftOffroad || mRightOffroad)) {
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
							if(mPrevSpeed == mSpeed) {
								mGear--;
							}
						}
					}
					
					if(mSpeed < mMaxSpeed) {
						mTimeSpeeding += (long)cGame.frameTime;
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
		
		mPrevUserInput = mUserInput;
		
	} 

    private void updateDragRaceInput() {
        mPrevSpeed = mSpeed;
        if (mReverse) {
            s_currentMaxGear = -1;
            SetSpeed(0);
            UnsetCarInput(-1);
        }
        if ((cGame._keysPressed & 32) != 0 && (s_currentMaxGear < mGearNo - 1 && getDragChangeGearResult() != -1 || s_currentMaxGear < 0)) {
            s_currentMaxGear++;
            mChangedGear = true;
        }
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
            if (mSpeed <= 0) {
                mStopped = true;
                mSpeed = 0;
                s_currentMaxGear = -1;
                UnsetCarInput(4);
            }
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
                        int gearDiff = (s_currentMaxGear - GetGear(mSpeed)) << 1;
                        if ((mSpeedIncTick++) == gearDiff) {
                            mTimeSpeeding += cGame.frameTime;
                            mSpeedIncTick = 0;
                        }
                    } else if (!mOverShift || (mOverShiftPenalty++) % 4 == 0) {
                        mTimeSpeeding += cGame.frameTime;
                    }
                }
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
            setCarYaw(cMath.interpolateAngle(mYaw, cMath.normAngle(angle), 10 + mSpeed / 3064));
        }
        if (mSpeed == 0) {
            this.mSpeedYawAccel = 0;
            this.mCarYawAccel = 0;
            this.mSpeedYaw = mCarYaw;
        }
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
        if (cRoad.s_raceNrHelperPoints[cGame.s_currentRace] <= 0) {
            return;
        }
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
            int distance = (this.mSpeed * cGame.frameTime) >> 13;
            if (mCollisionSide == 1) {
                distance >>= 4;
            }
            int cosYaw = cMath.cos(mSpeedYaw);
            int sinYaw = cMath.sin(mSpeedYaw);
            this.mX += distance * cosYaw >> 12;
            this.mY += distance * sinYaw >> 12;
            int height;
            if ((height = cRoad.getRoadHeight(this.mX, this.mY)) != -999999) {
                this.mGroundZ = height;
            }
            if (this.mSpeed > 0) {
                if (mType == 3) {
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
            this.mSpeed -= cGame.frameTime * 4;
        }
    }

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
			int distance = mCollisionSpeed*cGame.frameTime>>13;
			int cgmX = cMath.cos(mCollisionYaw);
			int sgmX = cMath.sin(mCollisionYaw);
			mX += distance*cgmX>>12;
			mY += distance*sgmX>>12;
			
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
			if (cRoad.s_carTargetZ > mVertAccel && ! cRoad.s_bCarIsLanding) 
				mVertAccel += cGame.frameTime>>1;
			else {
				cRoad.s_bCarIsLanding = true;
				mVertAccel -= cGame.frameTime>>3;
			}

			mZ+=cGame.frameTime==66?mVertAccel:mVertAccel*cGame.frameTime/66;

			if (mZ<=mGroundZ && mVertAccel<0) {
				mLandingFrames = 5;
				mVertAccel = 0;
				mZ = mGroundZ;
				mFlying = false;
				cRoad.endCarJump();
			}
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

		int currentSpeeds = (mSpeed+mNOSSpeed);
		currentSpeeds/=227;
		currentSpeeds*=100;
		currentSpeeds/=90;
		mDisplaySpeed = currentSpeeds;
		mDisplaySpeed = mDisplaySpeed<0?-mDisplaySpeed:mDisplaySpeed;
		if (mType==1) {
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
		if (!cGame.s_metric) {
			mDisplaySpeed *= 1000;
			mDisplaySpeed /= 1609;
		}
		mGear = GetGear();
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
						if ((int_id>=mNextHelper) && ((int_id-mNextHelper) < 3) && (mOldId<=int_id)) {
							mLastHelper = mNextHelper;
							mNextHelper = (int_id+1)%cRoad.s_raceNrHelperPoints[cGame.s_currentRace];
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
	static int getHelperIdForIntersection(int int_id) {
		for (int vtx=0;vtx<cRoad.s_raceNrHelperPoints[cGame.s_currentRace];vtx++) {
			if (cRoad.s_raceRoadHelperPoints[cGame.s_currentRace][vtx]==int_id) {
				return vtx;
			}
		}			
		return -1;
	}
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

		if (mCurrentIntersection!=-1)
			return ret;
		
		if (cRoad.s_roadIntersection[mCurrentRoad][0] == int_id)
			ret+= mSegment;
		else ret+=cRoad.s_vtxCount[mCurrentRoad]-mSegment;
		
		return ret;
	}
	
	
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
				
				if ( cRoad.s_raceSegmentCheckPoints[cGame.s_currentRace][mNextCheckPoint]-mSegment <0 )
					dif = -(cRoad.s_raceSegmentCheckPoints[cGame.s_currentRace][mNextCheckPoint]-mSegment);
				else
					dif = cRoad.s_raceSegmentCheckPoints[cGame.s_currentRace][mNextCheckPoint]-mSegment;
				
				if ( cRoad.s_raceRoadCheckPoints[cGame.s_currentRace][mNextCheckPoint] == mCurrentRoad &&
						dif <= 1  )
				{
					mNextCheckPoint++;
					// The player passing a checkpoint in a circuit gets time back: the race's time
					// value times 10000 is taken off the running race time, the same scale the
					// time-out check below uses. Other cars (a cop on the player's tail) give none.
					if ( mType == 1 )
						cGame.s_raceTime -= cRoad.s_raceTime[cGame.s_currentRace]*10000 ;
				}
			}
			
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
				if ( cGame.s_challengeType == 0 || cGame.s_challengeType ==1 )
				{
				}
				else
				{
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
						mOptimumSpeed -= dist*15*227;
					}
					else if ( dist < mAIBackLimit ){
							mOptimumSpeed =
								mOptimumSpeed +(-dist*15*227 ) < mMaxSpeed*mAIPercentage/100 ?
									mOptimumSpeed +(-dist*15*227) :
										mMaxSpeed*mAIPercentage/100;
								}
					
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
		
		if ( cGame.s_currentRace != -1 && 
				cRoad.s_raceNrHelperPoints[cGame.s_currentRace]>0
			&& mType != 4 && mType != 3 )
		{
			int inters = cGame.getNextCorrectIntersection(mCurrentRoad);
			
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

			 int turnSpeed = 10 + (mSpeed)/3064 ;
			
			// change the car yaw a little in the direction of the road center
	 		int temp ;
			temp = mCarYaw ;
			mSpeedYaw = cMath.interpolateAngle
			(mSpeedYaw, mHelpYaw   , turnSpeed
					
			);
			
			setCarYaw(mSpeedYaw);
	 		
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
				
				mHelpDistance =( cRoad.s_intersections[mCurrentIntersection].xCenter - mX)* ( cRoad.s_intersections[mCurrentIntersection].xCenter - mX)+
				( cRoad.s_intersections[mCurrentIntersection].yCenter - mY)*( cRoad.s_intersections[mCurrentIntersection].yCenter - mY ) ;
				
				if ( cMath.subAngleDistance(mSpeedYaw,mHelpYaw) <256 &&
						cMath.subAngleDistance(mSpeedYaw,mHelpYaw) >-256  )
					mShouldBreakInIntersection = false ;
				else
					mShouldBreakInIntersection = true ;
		}
	
		int angleDiff = cMath.subAngleDistance(mSpeedYaw,mHelpYaw);
		int distance = ( mX - enterX)* ( mX - enterX)+
		( mY - enterY)*( mY - enterY) ;
		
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
		
		if ( (cGame.s_currentRace == -1)||( cRoad.s_raceNrHelperPoints[cGame.s_currentRace]==0 ) )
			return -1;

		if ( cRoad.s_raceRoadHelperPoints[cGame.s_currentRace][cRoad.s_raceNrHelperPoints[cGame.s_currentRace]-1] 
                                                            == inter ) return cRoad.s_raceEndRoad[cGame.s_currentRace];

		int nr ;

		if ( helperNumber < 0 ) return cRoad.s_raceStartRoad[cGame.s_currentRace];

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
			
					
		return cRoad.s_raceStartRoad[cGame.s_currentRace];
	}
	
	
	
	private void initAI(){
		mAIFrontLimit = 10 ;
		mAIBackLimit = -10 ;
		mAIPercentage= 80 ;
		int val=0 ;
			switch ( mAIType )
			{
				case 0:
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

    private void updateSpeed() {
	if (mCurrentIntersection != -1) {
	    changeAIType();
	    if (mSpeed < 15322) {
		SetCarInput(4);
	    }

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
		    mOptimumSpeed = mOptimumSpeed - dist * 15 * 227;
		} else if (dist < mAIBackLimit) {
		    int limit = mMaxSpeed * mAIPercentage / 100;
		    int speed = mOptimumSpeed + -dist * 25 * 227;
		    mOptimumSpeed = speed < limit ? speed : limit;
		}

		if (mOptimumSpeed < (mMaxSpeed >> 2) + (mMaxSpeed >> 1)) {
		    mOptimumSpeed = (mMaxSpeed >> 2) + (mMaxSpeed >> 1);
		}
	    } else {
		SetCarInput(4);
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
	setCarYaw(cMath.addAngle(cRoad.getRoadYaw(mCurrentRoad, mSegment), wrongway ? 2048 : 0));
	mCarCollision = false;
	mLifePoints = 5;
	mWrongway = wrongway;
	mSpeed = cMath.rand(9080, 18160);
	mEnabled = true;
	mNextRoad = -1;
    }

    public final boolean placeTourist(cCar refCar) {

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

	if (cGame.s_copTimer-- > 0) {
	    return;
	}

	int nextRoad;
	cCar player = cGame.s_playerCar;

	setCopState(0);

	int outDist = ((cGame.s_interface.GetFrameWidth(2) >> 1) * cGame.s_minimapScaleFactor) + 1500;


	nextRoad = -1;
	int HEAD = -1;

	if (player.mCurrentIntersection == -1) {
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
	currSegment -= step;

	boolean z;
	if (nextRoad == player.mCurrentRoad) {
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

    private void updateCopAI() {
	int distanceToPlayer = getCarDistance(this, cGame.s_playerCar);

	switch (mCopState) {
	    case 0:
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
	if (!cGame.s_overSpeedLimitDetected) {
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
    
    private static int getCarDistance(cCar car1, cCar car2) {
        int car1Road = car1.mCurrentRoad;
        int car1Segment = car1.mSegment;
        int car2Road = car2.mCurrentRoad;
        int car2Segment = car2.mSegment;
        if (car1.mCurrentIntersection != -1 && car2.mCurrentIntersection == -1) {
            if (cRoad.s_roadIntersection[car2.mCurrentRoad][0] == car1.mCurrentIntersection || cRoad.s_roadIntersection[car2.mCurrentRoad][1] == car1.mCurrentIntersection) {
                car1Road = car2.mCurrentRoad;
                car1Segment = cRoad.s_roadIntersection[car2.mCurrentRoad][0] == car1.mCurrentIntersection ? 0 : cRoad.s_vtxCount[car2.mCurrentRoad] - 1;
            }
        } else if (car2.mCurrentIntersection != -1 && car1.mCurrentIntersection == -1) {
            if (cRoad.s_roadIntersection[car1.mCurrentRoad][0] == car2.mCurrentIntersection || cRoad.s_roadIntersection[car1.mCurrentRoad][1] == car2.mCurrentIntersection) {
                car2Road = car1.mCurrentRoad;
                car2Segment = cRoad.s_roadIntersection[car1.mCurrentRoad][0] == car2.mCurrentIntersection ? 0 : cRoad.s_vtxCount[car1.mCurrentRoad] - 1;
            }
        } else if (car2.mCurrentIntersection == car1.mCurrentIntersection && car2.mCurrentIntersection != -1) {
            car2Road = car1Road;
            car2Segment = car1Segment;
        } else if (car2.mCurrentIntersection != -1 && car1.mCurrentIntersection != -1) {
            int road;
            if ((road = cRoad.getRoadBetweenIntersections(car1.mCurrentIntersection, car2.mCurrentIntersection)) != -1) {
                car2Road = road;
                car1Road = road;
                car1Segment = 0;
                car2Segment = cRoad.s_vtxCount[road] - 1;
            } else {
                // no road between the two intersections
                return -1;
            }
        }
        return cRoad.getDistance(car1Road, car1Segment, car2Road, car2Segment);
    }

    static boolean CheckMeshCollision(cCar car, cMesh mesh, int earlyBailOut) {
        int dist;
        dist = car.mX - mesh.mX < 0 ? -(car.mX - mesh.mX) : car.mX - mesh.mX;
        dist += car.mY - mesh.mY < 0 ? -(car.mY - mesh.mY) : car.mY - mesh.mY;
        if (dist > car.mCarLength + earlyBailOut) {
            return false;
        }

        int nAnchors;
        nAnchors = (cMesh.s_mAnchorX[mesh.mMeshIndex] == null) ? 0 : (cMesh.s_mAnchorX[mesh.mMeshIndex][5] == null) ? 0 : cMesh.s_mAnchorX[mesh.mMeshIndex][5].length;
        if (nAnchors == 4) {
            // the mesh has a collision quad: test corners and edges against the car rectangle
            boolean col;
            int[] meshX = null;
            int[] meshY = null;
            int x0 = 0;
            int y0 = 0;
            int x1 = 0;
            int y1 = 0;
            int x2 = 0;
            int y2 = 0;
            int x3 = 0;
            int y3 = 0;
            Transform t = cMath.s_tempTrans;
            mesh.getAnchorTransform(t, 5, 0, true, false);
            x0 = cMesh.mLastAnchorX;
            y0 = cMesh.mLastAnchorY;
            mLastCollisionPointX = x0;
            mLastCollisionPointY = y0;
            col = cMath.pointInRectangle(x0, y0, car.mXC[0], car.mYC[0], car.mXC[1], car.mYC[1], car.mXC[2], car.mYC[2], car.mXC[3], car.mYC[3]);
            if (col) {
                return true;
            }

            mesh.getAnchorTransform(t, 5, 1, true, false);
            x1 = cMesh.mLastAnchorX;
            y1 = cMesh.mLastAnchorY;
            mLastCollisionPointX = x1;
            mLastCollisionPointY = y1;
            col = cMath.pointInRectangle(x1, y1, car.mXC[0], car.mYC[0], car.mXC[1], car.mYC[1], car.mXC[2], car.mYC[2], car.mXC[3], car.mYC[3]);
            if (col) {
                return true;
            }
            mesh.getAnchorTransform(t, 5, 2, true, false);

            x2 = cMesh.mLastAnchorX;
            y2 = cMesh.mLastAnchorY;
            mLastCollisionPointX = x2;
            mLastCollisionPointY = y2;
            col = cMath.pointInRectangle(x2, y2, car.mXC[0], car.mYC[0], car.mXC[1], car.mYC[1], car.mXC[2], car.mYC[2], car.mXC[3], car.mYC[3]);
            if (col) {
                return true;
            }
            mesh.getAnchorTransform(t, 5, 3, true, false);
            x3 = cMesh.mLastAnchorX;
            y3 = cMesh.mLastAnchorY;

            mLastCollisionPointX = x3;
            mLastCollisionPointY = y3;
            col = cMath.pointInRectangle(x3, y3, car.mXC[0], car.mYC[0], car.mXC[1], car.mYC[1], car.mXC[2], car.mYC[2], car.mXC[3], car.mYC[3]);
            if (col) {
                return true;
            }

            for (int i = 0; i < 4; ++i) {
                mLastCollisionPointX = car.mXC[i];
                mLastCollisionPointY = car.mYC[i];
                col = cMath.pointInRectangle(mLastCollisionPointX, mLastCollisionPointY, x0, y0, x1, y1, x2, y2, x3, y3);
                if (col) {
                    return true;
                }
            }

            meshX = new int[]{x0, x1, x2, x3, x0};
            meshY = new int[]{y0, y1, y2, y3, y0};
            final int[] carX = new int[]{car.mXC[0], car.mXC[2], car.mXC[3], car.mXC[1], car.mXC[0]};
            final int[] carY = new int[]{car.mYC[0], car.mYC[2], car.mYC[3], car.mYC[1], car.mYC[0]};

            for (int j = 0; j < 4; ++j) {
                for (int i = 0; i < 4; ++i) {
                    if (cMath.IntersectionOfTwoLines(carX[i], carY[i], carX[i + 1], carY[i + 1], meshX[j], meshY[j], meshX[j + 1], meshY[j + 1])) {
                        return true;
                    }
                }
            }
        } else {
            // default computing
            boolean col;
            col = cMath.pointInRectangle(mesh.mX, mesh.mY, car.mXC[0], car.mYC[0], car.mXC[1], car.mYC[1], car.mXC[2], car.mYC[2], car.mXC[3], car.mYC[3]);
            if (col) {
                return true;
            }
        }
        return false;
    }
    private static boolean CheckCarCollision(cCar car1, cCar car2) {
        // minimize computing first
        int dist;
        dist = car1.mX - car2.mX < 0 ? -(car1.mX - car2.mX) : car1.mX - car2.mX;
        dist += car1.mY - car2.mY < 0 ? -(car1.mY - car2.mY) : car1.mY - car2.mY;
        if (dist > car1.mCarLength + car2.mCarLength) {
            return false;
        }
        // simulation with rectangles
        int x0 = car2.mXC[0];
        int y0 = car2.mYC[0];
        int x1 = car2.mXC[1];
        int y1 = car2.mYC[1];
        int x2 = car2.mXC[2];
        int y2 = car2.mYC[2];
        int x3 = car2.mXC[3];
        int y3 = car2.mYC[3];
        boolean col;
        for (int i = 0; i < 4; ++i) {
            col = cMath.pointInRectangle(car1.mXC[i], car1.mYC[i], x0, y0, x1, y1, x2, y2, x3, y3);
            if (col) {
                return true;
            }
        }

        x0 = car1.mXC[0];
        y0 = car1.mYC[0];
        x1 = car1.mXC[1];
        y1 = car1.mYC[1];
        x2 = car1.mXC[2];
        y2 = car1.mYC[2];
        x3 = car1.mXC[3];
        y3 = car1.mYC[3];


        for (int i = 0; i < 4; ++i) {
            col = cMath.pointInRectangle(car2.mXC[i], car2.mYC[i], x0, y0, x1, y1, x2, y2, x3, y3);
            if (col) {
                return true;
            }
        }
        return false;
    }

    private static int ComputeCollisionSide(cCar car1, int x, int y) {
        int colSide;
        colSide = 0;
        int angle;
        angle = cMath.normAngle(cMath.atan2((int) (x - car1.mPrevX), (int) (y - car1.mPrevY)));
        angle = cMath.subAngle(angle, car1.mCarYaw);
        if (angle < 0) {
            angle = 4096 + angle;
        }
        if (angle >= car1.mCarAngleCorner && angle <= 4096 - car1.mCarAngleCorner) {
            if (angle > car1.mCarAngleCorner && angle < 2048 - car1.mCarAngleCorner) {
                colSide = 2;
            } else {
                if (angle > 2048 - car1.mCarAngleCorner && angle < 2048 + car1.mCarAngleCorner) {
                    colSide = 8;
                } else {
                    colSide = 4;
                }
            }
        } else {
            colSide = 1;
        }
        return colSide;
    }

    private static int ComputeCollisionSide(cCar car1, cMesh mesh) {
        int yaw, colSide;
        colSide = 0;

        yaw = mesh.mYaw;
        int helpAngle = cMath.normAngle(cMath.atan2((int) (mesh.mX - car1.mPrevX), (int) (mesh.mY - car1.mPrevY)));
        while ((cMath.normAngle(yaw - helpAngle) < 0 ? -cMath.normAngle(yaw - helpAngle) : cMath.normAngle(yaw - helpAngle)) > 1024) {
            yaw += -1 * (yaw < 0 ? -1 : 1) * 2048;
        }


        yaw = cMath.subAngle(yaw, car1.mCarYaw);
        if (yaw < 0) {
            yaw = 4096 + yaw;
        }
        if (yaw >= car1.mCarAngleCorner && yaw <= 4096 - car1.mCarAngleCorner) {
            if (yaw > car1.mCarAngleCorner && yaw < 2048 - car1.mCarAngleCorner) {
                colSide = 2;
            } else {
                if (yaw > 2048 - car1.mCarAngleCorner && yaw < 2048 + car1.mCarAngleCorner) {
                    colSide = 8;
                } else {
                    colSide = 4;
                }
            }
        } else {
            colSide = 1;
        }

        return colSide;
    }

    private int MoveOutOfCollision(cCar car, cMesh mesh, int yaw, boolean checkRoad, int easyBailOut) {
        // try to move out from the obstacle along the given direction

        int sin, cos, offset, step;
        int prevx0, prevy0, prevx1, prevy1, prevx2, prevy2, prevx3, prevy3;


        cos = cMath.cos(yaw);
        sin = cMath.sin(yaw);
        prevx0 = mXC[0];
        prevy0 = mYC[0];
        prevx1 = mXC[1];
        prevy1 = mYC[1];
        prevx2 = mXC[2];
        prevy2 = mYC[2];
        prevx3 = mXC[3];
        prevy3 = mYC[3];
        offset = 0;
        step = PLATFORM.mCollisionCheckStep;
        do {
            int x, y;
            x = (offset * cos) >> 12;
            y = (offset * sin) >> 12;
            mXC[0] = prevx0 + x;
            mYC[0] = prevy0 + y;
            mXC[1] = prevx1 + x;
            mYC[1] = prevy1 + y;
            mXC[2] = prevx2 + x;
            mYC[2] = prevy2 + y;
            mXC[3] = prevx3 + x;
            mYC[3] = prevy3 + y;

            boolean isOutOfCollision;

            isOutOfCollision = car != null && !CheckCarCollision(this, car)
                    || mesh != null && !CheckMeshCollision(this, mesh, easyBailOut)
                    || checkRoad && cRoad.isPointOnRoad(mXC[0], mYC[0], true) &&
                            cRoad.isPointOnRoad(mXC[1], mYC[1], true) &&
                            cRoad.isPointOnRoad(mXC[2], mYC[2], true) &&
                            cRoad.isPointOnRoad(mXC[3], mYC[3], true);

            if (isOutOfCollision || offset > 500) {
                mXC[0] = prevx0;
                mYC[0] = prevy0;
                mXC[1] = prevx1;
                mYC[1] = prevy1;
                mXC[2] = prevx2;
                mYC[2] = prevy2;
                mXC[3] = prevx3;
                mYC[3] = prevy3;
                return offset;
            }

            offset += step;
        } while (true);
    }

    private int MoveOutOfCarCollision(cCar car, int yaw, int easyBailOut) {
        return MoveOutOfCollision(car, null, yaw, false, easyBailOut);
    }

    private int MoveOutOfRoadCollision(int yaw, int easyBailOut) {
        return MoveOutOfCollision(null, null, yaw, true, easyBailOut);
    }

    private int MoveOutOfMeshCollision(cMesh mesh, int yaw, int easyBailOut) {
        return MoveOutOfCollision(null, mesh, yaw, false, easyBailOut);
    }

    private void ComputeCarCollision(cCar car) {
        if (!car.mEnabled) {
            return;
        }
        if (car.mCrashed) {
            return;
        }
        mCarCollisionFrames++;
        boolean collision;
        collision = CheckCarCollision(this, car);
        if (collision == false) {
            return;
        }
        if (mType == 1) {
            cGame.Sfx_play(1, 1);
        }
        mCarCollision = true;
        car.mCarCollision = true;
        mCollisionSide = ComputeCollisionSide(this, car.mPrevX, car.mPrevY);
        car.mCollisionSide = ComputeCollisionSide(car, mPrevX, mPrevY);


        int myColSpeed = 0;
        int myColYaw = 0;
        int otherColSpeed = 0;
        int otherColYaw = 0;

        int rand = (cMath.randGen.nextInt() < 0) ? -1 : 1;

        if (car.mCollisionSide == 8) { // if he is hit on his back
            otherColYaw = car.mCarYaw;
        } else if (car.mCollisionSide == 1) {
            otherColYaw = cMath.addAngle(car.mCarYaw, 2048);
        } else if (car.mCollisionSide == 2) {
            otherColYaw = cMath.subAngle(car.mCarYaw, 1024);
        } else if (car.mCollisionSide == 4) {
            otherColYaw = cMath.addAngle(car.mCarYaw, 1024);
        }

        if (mCollisionSide == 8) { // if he hits me on my back
            myColYaw = mCarYaw;
        } else if (mCollisionSide == 1) {
            myColYaw = cMath.addAngle(mCarYaw, 2048);
        } else if (mCollisionSide == 2) {
            myColYaw = cMath.subAngle(mCarYaw, 1024);
        } else if (mCollisionSide == 4) {
            myColYaw = cMath.addAngle(mCarYaw, 1024);
        }

        otherColSpeed = car.MoveOutOfCarCollision(this, otherColYaw, 800*2);
        myColSpeed = MoveOutOfCarCollision(car, myColYaw, 800*2);

        car.mCollisionInputFrames = 7;
        mCollisionInputFrames = 4;

        if (car.mFenceCollision >= 0 && mFenceCollision == -1) {
            // the other car is against a fence
            otherColSpeed = 0;
            car.mCollisionInputFrames = 0;
            myColSpeed <<= 1;
            mCollisionInputFrames <<= 1;
        } else {
            if (mCarCollisionFrames > 10) {
                mCarCollisionFrames = 0;

                mKillerCar = car; // just to fetch frag / death info
                car.mKillerCar = this;

                boolean IHitYou = false;

                if ((mCollisionSide == 2 && TestCarInput(1)) || (mCollisionSide == 4 && TestCarInput(2)) || mCollisionSide == 1) {
                    IHitYou = true;
                }

                if (car == cGame.s_playerCar) {
                    if (s_lastPlayerColl == 2 && mCollisionSide == 4) {
                        IHitYou = true;
                        cGame.s_camTimer = 0;
                    } else if (s_lastPlayerColl == 4 && mCollisionSide == 2) {
                        IHitYou = true;
                        cGame.s_camTimer = 0;
                    }
                }

                if (IHitYou) {
                    // I hit you from behind
                    if (car.mCollisionSide == 8) {
                        if (car.mType == 1) {
                            if (car.mDrifting == false) {
                                car.mCarYaw = cMath.addAngle(car.mCarYaw, rand * 10 * 11);
                                car.SetSpeed(car.mSpeed + 2270);
                            }
                        } else {
                            car.mCarYaw = cMath.addAngle(car.mCarYaw, rand * 10 * 11);
                            car.SetSpeed(mSpeed + 3405);
                        }
                    }

                    // Make the other hitter turn left/right

                    if (car.mCollisionSide == 2) {
                        // check order to make right/left

                        if (mPlace <= car.mPlace) {
                            car.mCollChangeAngle = -220;
                        } else {
                            car.mCollChangeAngle = 220;
                        }
                    } else if (car.mCollisionSide == 4) {
                        if (mPlace > car.mPlace) {
                            car.mCollChangeAngle = -220;
                        } else {
                            car.mCollChangeAngle = 220;
                        }
                    }

                    if (car.mType == 2 && this == cGame.s_playerCar || car == cGame.s_playerCar && mType == 2) {
                        s_isInCollision = true;
                    }

                    if (car.mType == 2) {
                        int hitDamage = 10;
                        if (mSpeed > mMaxSpeed * 12 >> 4) {
                            hitDamage = 12;
                        } else if (mSpeed < mMaxSpeed * 9 >> 4) {
                            hitDamage = 5;
                        }
                        if (cGame.s_challengeType != 4 || car != cGame.s_enemyCar[0] || mType == 1) {
                            car.mLifePoints -= hitDamage;
                        }
                    } else if (car.mType == 3) {
                        car.mLifePoints = -1;
                        SetSpeed(mSpeed * 13 >> 4);
                    } else if (car.mType == 4) {
                        int crashDamage = (myColSpeed * 150) * mWeight / (1600) >> 8;
                        car.mLifePoints -= crashDamage;
                    }
                } else {
                    if (mType == 1) {
                        s_lastPlayerColl = mCollisionSide;
                        cGame.s_camTimer = 0;
                    }

                    if (mType == 2 && car == cGame.s_playerCar || mType == cGame.s_playerCar.mType && car.mType == 2) {
                        s_isInCollision = true;
                    }

                    if (mType == 2) {
                        int hitDamage = 10;
                        if (mSpeed > mMaxSpeed * 12 >> 4) {
                            hitDamage = 15;
                        } else if (mSpeed < mMaxSpeed * 7 >> 4) {
                            hitDamage = 5;
                        }
                        if (cGame.s_challengeType != 4 || this != cGame.s_enemyCar[0] || car.mType == 1) {
                            mLifePoints -= hitDamage;
                        }
                    }
                    if (mType == 1 && car.mType == 4) {
                        cGame.s_camTimer = 0;
                        mSpeed -= mSpeed >> 2;
                        SetSpeed(mSpeed);
                        if ((mSpeed * 100 / 90) < 40 && mType == 1) {
                            cGame.initBusted();
                        }
                    }

                    if (mCollisionSide == 8) { // hit on my back
                        if (mType == 1 || mType == 2 || mType == 4) {
                            if (mType == 1) {
                                if (mDrifting == false) {
                                    mCarYaw = cMath.addAngle(mCarYaw, rand * 10 * 11);
                                    SetSpeed(mSpeed + 2270);
                                    car.SetSpeed(car.mSpeed - (car.mSpeed >> 4));
                                }
                            } else {
                                mCarYaw = cMath.addAngle(mCarYaw, rand * 10 * 11);
                                SetSpeed(car.mSpeed + 3405);
                            }
                        }
                    }
                }

            }
        }

        // fence
        if (mFenceCollision >= 0) {
            otherColSpeed <<= 1;
            car.mCollisionInputFrames <<= 1;
            myColSpeed = 0;
            mCollisionInputFrames = 0;
        }
        car.mCollisionSpeed = (otherColSpeed << 13) / cGame.frameTime;
        car.mCollisionYaw = otherColYaw;
        mCollisionSpeed = (myColSpeed << 13) / cGame.frameTime;
        mCollisionYaw = myColYaw;
    }

    final boolean ComputeMeshCollision(cMesh mesh, int easyBailOut) {
        if (mesh.mEnabled == false) {
            return false;
        }
        boolean collision;
        collision = CheckMeshCollision(this, mesh, easyBailOut);

        if (collision == false) {
            return collision;
        }
        int collidable = mesh.getPropCollidable();
        if (collidable == 6 && !mFlying) {
            int collSide;
            collSide = getMeshCollisionSide(mesh, this);
            if (collSide == 2) {
                return collision;
            }
            collidable = 1;
            collision = false;
        }

        if (collidable == 1) {
            mKillerCar = null;

            int yaw;
            if (easyBailOut == 800*2) {
                mCollisionSide = ComputeCollisionSide(this, mesh.mX, mesh.mY);
            } else {
                mCollisionSide = ComputeCollisionSide(this, mesh);
            }
            
            int myColSpeed = 0;
            int myColYaw = 0;

            if (mCollisionSide == 8) { // hit on my back
                yaw = mCarYaw;
                myColYaw = yaw;
            } else if (mCollisionSide == 1) {
                yaw = cMath.addAngle(mCarYaw, 2048);
                myColYaw = yaw;
            } else if (mCollisionSide == 2) {
                yaw = cMath.subAngle(mCarYaw, 1024);
                myColYaw = yaw;
            } else if (mCollisionSide == 4) {
                yaw = cMath.addAngle(mCarYaw, 1024);
                myColYaw = yaw;
            }
            myColSpeed = MoveOutOfMeshCollision(mesh, myColYaw, easyBailOut);
            mCollisionSpeed = (myColSpeed << 13) / cGame.frameTime;
            mCollisionYaw = myColYaw;
            // select approximative new speed from the colliding point for computing phys resp
            mSpeedYaw = cMath.interpolateAngle(mSpeedYaw, mCollisionYaw, 10);
            mCarYaw = cMath.interpolateAngle(mCarYaw, mSpeedYaw, 50);
        }

        return collision;
    }

	private static int getMeshCollisionSide( cMesh pMesh, cCar car )
	{
		int[] mr0x = new int[ 4 ];
		int[] mr0y = new int[ 4 ];
		int[] mr1x = new int[ 5 ];
		int[] mr1y = new int[ 5 ];

		int numAnchors = cMesh.s_mAnchorX[ pMesh.mMeshIndex ] == null ? 0 : cMesh.s_mAnchorX[ pMesh.mMeshIndex ][ 5 ] == null ? 0 : cMesh.s_mAnchorX[ pMesh.mMeshIndex ][ 5 ].length;

		if ( numAnchors == 4 )
		{
			Transform t = cMath.s_tempTrans;

			for ( int j = 0; j < 4; ++j )
			{
				pMesh.getAnchorTransform( t, 5, j, true, false );

				mr0x[ j ] = cMesh.mLastAnchorX;
				mr0y[ j ] = cMesh.mLastAnchorY;
			}

			mr1x[ 0 ] = mr0x[ 0 ];
			mr1x[ 1 ] = mr0x[ 1 ];
			mr1x[ 2 ] = mr0x[ 2 ];
			mr1x[ 3 ] = mr0x[ 3 ];
			mr1x[ 4 ] = mr0x[ 0 ];

			mr1y[ 0 ] = mr0y[ 0 ];
			mr1y[ 1 ] = mr0y[ 1 ];
			mr1y[ 2 ] = mr0y[ 2 ];
			mr1y[ 3 ] = mr0y[ 3 ];
			mr1y[ 4 ] = mr0y[ 0 ];

			int[] mcardirx = new int[ 5 ];
			int[] mcardiry = new int[ 5 ];

			mcardirx[ 0 ] = car.mXC[ 0 ];
			mcardirx[ 1 ] = car.mXC[ 2 ];
			mcardirx[ 2 ] = car.mXC[ 3 ];
			mcardirx[ 3 ] = car.mXC[ 1 ];
			mcardirx[ 4 ] = car.mXC[ 0 ];

			mcardiry[ 0 ] = car.mYC[ 0 ];
			mcardiry[ 1 ] = car.mYC[ 2 ];
			mcardiry[ 2 ] = car.mYC[ 3 ];
			mcardiry[ 3 ] = car.mYC[ 1 ];
			mcardiry[ 4 ] = car.mYC[ 0 ];

			for ( int j = 0; j < 4; j++ )
			{
				for ( int i = 0; i < 4; i++ )
				{
					if ( cMath.IntersectionOfTwoLines( 
							mcardirx[ i ], 	mcardiry[ i ], 
							mcardirx[ ( i + 1 ) ], mcardiry[ ( i + 1 ) ], 
							mr1x[ j ], 	mr1y[ j ], 
							mr1x[ j + 1 ], mr1y[ j + 1 ] ) )
					{
						return j;
					}
				}
			}
		}

		return -1;
	}

	private void ComputeFenceCollision()
	{
		final int collisionSafeW = 1600;
		final int collisionIdealAngle = 1024;

		boolean colA = false;
		int a;
		int b;
		int collisionAngle;

		mFenceCollision = ComputeCornerZ();

		if ( mFenceCollision >= 0 )
		{
			// Collision with fence
			if ( mType == 3 )
			{
				mCrashed = true;
				return;
			} else 
			{
				if ( mType == 1 )
				{
					cGame.Sfx_play( 1, 1 );
					if( ( ( a=cMath.subAngleDistance( mTurnDestAngle, mSpeedYaw ) ) < 0 ? -a : a ) < collisionIdealAngle || mCurrentIntersection != -1 )
						UnsetCarInput( 256 );
				}

				mCollisionSide = -1;

				if ( mZC[0] ==-999999 || mZC[2] ==-999999) mCollisionSide = 2;
				if ( mZC[1] ==-999999 || mZC[3] ==-999999) mCollisionSide = 4;

				if ( mZC[0] ==-999999 && mZC[1] ==-999999) mCollisionSide =  1;
				if ( mZC[2] ==-999999 && mZC[3] ==-999999) mCollisionSide =  8;

				collisionAngle = mSpeedYaw;
				if ( mCollisionSide == 2 )
					collisionAngle = cMath.subAngle( mSpeedYaw, collisionIdealAngle );
				else if( mCollisionSide == 4 )
					collisionAngle = cMath.addAngle( mSpeedYaw, collisionIdealAngle );

				if ( mCollisionSide == 1 ) 
				{
					collisionAngle = cMath.addAngle( mSpeedYaw, 2048 );

					if ( mSpeed > 28375 && mCurrentIntersection != -1 )
					{
						colA = true;
					}
				}

				mCarCollision = true;
				
				b = MoveOutOfRoadCollision( collisionAngle, collisionSafeW );

				mX += b * cMath.cos( collisionAngle ) >> 12;
				mY += b * cMath.sin( collisionAngle ) >> 12;

				ComputeCornerXY();
				ComputeCornerZ();

				if( !cRoad.isPointOnRoad( mX, mY, true ) )
				{	
					collisionAngle = cMath.addAngle( mSpeedYaw, 2048 );
					
					b = MoveOutOfRoadCollision( collisionAngle, collisionSafeW );

					mX = oldX + ( b * cMath.cos( collisionAngle ) >> 12 );
					mY = oldY + ( b * cMath.sin( collisionAngle ) >> 12 );

					ComputeCornerXY();
					ComputeCornerZ();
				}

				int zF = -999999;

				for ( b = 0; b < 4; ++b )
				{
					if ( mZC[ b ] != -999999 )
					{
						zF = mZC[ b ];
						break;
					}
				}

				if ( zF == -999999 )
				{
					mX = cRoad.getCenterX( mSegment );
					mY = cRoad.getCenterY( mSegment );

					zF = cRoad.getRoadHeight( mX, mY );
				}

				for ( b = 0; b < 4; ++b )
				{
					if ( mZC[ b ] == -999999 )
					{
						mZC[ b ] = zF;
					}
				}
		 
				if ( !mReverse )
				{
					mSpeedYaw = cMath.interpolateAngle( mSpeedYaw, collisionAngle, 5 );
					mCarYaw = cMath.interpolateAngle( mCarYaw, collisionAngle, 7 );

					SetSpeed( ( mSpeed * 15 ) >> 4 );
				}
			}
		} else
		{
			oldX = mX;
			oldY = mY;
		}

		if ( colA )
		{
			initCarCrash();

			mCrashed = true;

			mLifePoints = 0;
		}
	}

	public final void initTireSamples( int pIndex )
	{
		int 
			numTires = cMesh.s_mAnchorX[ mMesh.mMeshIndex ] == null ? 0 : cMesh.s_mAnchorX[ mMesh.mMeshIndex ][ 3 ] == null ? 0 : cMesh.s_mAnchorX[ mMesh.mMeshIndex ][ 3 ].length;

		if ( numTires == 0 )
		{
			return;
		}

		for ( int j = 0; j < 20; ++j )
		{
			mTirePosX[ pIndex ][ j ] = mXC[ pIndex ];
			mTirePosY[ pIndex ][ j ] = mYC[ pIndex ];
			mTirePosZ[ pIndex ][ j ] = (short)mZC[ pIndex ];
		}

		mTireCurrIdx[ pIndex ] = 1;
		mTireStartIdx[ pIndex ] = 0;
	}

	private void saveTirePositions( int pIndex )
	{
		int numTires = cMesh.s_mAnchorX[ mMesh.mMeshIndex ] == null ? 0 : cMesh.s_mAnchorX[ mMesh.mMeshIndex ][ 3 ] == null ? 0 : cMesh.s_mAnchorX[ mMesh.mMeshIndex ][ 3 ].length;

		if ( numTires == 0 )
			return;

		int sin = cMath.sin( mCarYaw );
		int cos = cMath.cos( mCarYaw );

		mTirePosX[ pIndex ][ mTireCurrIdx[ pIndex ] ] = mX + ( ( cos * -cMesh.s_mAnchorY[ mMesh.mMeshIndex ][ 3 ][ pIndex ] >> 12 ) - ( sin * cMesh.s_mAnchorX[ mMesh.mMeshIndex ][ 3 ][ pIndex ] >> 12 ) );
		mTirePosY[ pIndex ][ mTireCurrIdx[ pIndex ] ] = mY + ( ( sin * -cMesh.s_mAnchorY[ mMesh.mMeshIndex ][ 3 ][ pIndex ] >> 12 ) + ( cos * cMesh.s_mAnchorX[ mMesh.mMeshIndex ][ 3 ][ pIndex ] >> 12 ) );
		mTirePosZ[ pIndex ][ mTireCurrIdx[ pIndex ] ] = (short)mZC[ pIndex ];

		mTireCurrIdx[ pIndex ]++;

		if ( mTireCurrIdx[ pIndex ] == 20 )
			mTireCurrIdx[ pIndex ] = 0;

		if ( mTireCurrIdx[ pIndex ] == mTireStartIdx[ pIndex ] )
		{
			mTireStartIdx[ pIndex ]++;
			if ( mTireStartIdx[ pIndex ] == 20 )
				mTireStartIdx[ pIndex ] = 0;
		}
	}

	final void renderSkidMarks( Graphics3D g3d )
	{
		int dX, dY, dZ;

		int numTires = cMesh.s_mAnchorX[ mMesh.mMeshIndex ] == null ? 0 : cMesh.s_mAnchorX[ mMesh.mMeshIndex ][ 3 ] == null ? 0 : cMesh.s_mAnchorX[ mMesh.mMeshIndex ][ 3 ].length;

		if ( numTires == 0 ) return;

		for ( int wheel = 0; wheel < numTires; wheel++ )
		{
			dX = mX - mLastTiresCenterX[ wheel ];
			dY = mY - mLastTiresCenterY[ wheel ];
			dZ = mZ - mLastTiresCenterZ[ wheel ];

			if ( ( dX * dX ) + ( dY * dY ) + ( dZ * dZ ) <= 1000000 )
				cLine.polyLine3d( g3d, mTireStartIdx[ wheel ], mTireCurrIdx[ wheel ], mTirePosX[ wheel ], mTirePosY[ wheel ], mTirePosZ[ wheel ], 20, 0x00444444 );
		}
	}

	private void updateBackLightFX( int pSkidAmount, boolean pReverse, boolean pBreak )
	{
		if ( pReverse && !mBackLightCond1 || pBreak && !mBackLightCond2 && mBackLightsCounter == 0 || TestCarInput( 8 ) && ( !pReverse || pSkidAmount < 256 && mBackLightsCounter == 0 ) )
		{
			mBackLightsCounter = 20;
		}

		if ( pReverse && TestCarInput( 8 ) && pSkidAmount >= 256 && mBackLightsCounter < 2 )
		{
			mBackLightsCounter = 2;
		}

		if ( mBackLightsCounter > 2 && ( !pReverse && !TestCarInput( 8 ) || pReverse && !pBreak && mBackLightCond2 ) )
		{
			mBackLightsCounter = 0;
		}

		mBackLightCond1 = pReverse;
		mBackLightCond2 = pBreak;
		mBackLightsCounter--;

		if ( mBackLightsCounter < 0 )
			mBackLightsCounter = 0;
	}

	private void updateRearMarksFx( int pSkidAmount )
	{
		if ( mCrashed )
		{
			mRearSkidMarksCounter = 0;
			return;
		}

		boolean skid, drift;
		drift = mDrifting && ( pSkidAmount > 79 && pSkidAmount < 261 || !TestCarInput( 2 ) && !TestCarInput( 1 ) && pSkidAmount < 261 ) && mSpeed > 6129;

		boolean cnd3 = mSkidding && ( pSkidAmount > 79 && pSkidAmount < 261 || !TestCarInput( 2 ) && !TestCarInput( 1 ) && pSkidAmount < 261 ) && mSpeed > 6129;

		// race start: marks while the car moves during the first two seconds
		boolean cnd5 = cGame.s_gameSubState == 6 && cGame.s_stateTime < 2000 && mDisplaySpeed > 0;

		skid = cnd3 || drift || cnd5;

		if ( skid && !mRearSkidMarkCond || TestCarInput( 8 ) && mSpeed > 6129 || mLandingFrames > 0 )
		{
			if ( mRearSkidMarksCounter == 0 )
				mInitRearSkidMarks = true;

			mRearSkidMarksCounter = 7;

			if ( mSmokeCounter == 0 )
				mInitSmoke = true;

			mSmokeCounter = 12;
		}

		if ( !cnd5 )
			mRearSkidMarkCond = skid;

		if ( mRearSkidMarksCounter > 0 )
		{
			if ( mInitRearSkidMarks )
			{
				initTireSamples( 2 );
				initTireSamples( 3 );

				mInitRearSkidMarks = false;
			}

			int tire;

			for ( tire = 2; tire <= 3; tire++ )
			{
				mLastTiresCenterX[ tire ] = mX;
				mLastTiresCenterY[ tire ] = mY;
				mLastTiresCenterZ[ tire ] = mZ;

				saveTirePositions( tire );
			}
		}

		mRearSkidMarksCounter--;

		if ( mRearSkidMarksCounter < 0 )
			mRearSkidMarksCounter = 0;
	}

	private void updateFrontMarksFx( int pSkidAmount )
	{
		if ( mCrashed )
		{
			mFrontSkidMarksCounter = 0;
			return;
		}

		boolean frontDrift = mDrifting && ( TestCarInput( 2 ) || TestCarInput( 1 ) ) && pSkidAmount > 341 && mSpeed > 6129;
		boolean frontSkid = mSkidding && ( TestCarInput( 2 ) || TestCarInput( 1 ) ) && pSkidAmount > 341 && mSpeed > 6129;

		if ( frontDrift || frontSkid || ( TestCarInput( 8 ) && mSpeed > 6129 && !mDrifting && !mSkidding ) || mLandingFrames > 0 )
		{
			if ( mFrontSkidMarksCounter == 0 ) mInitFrontSkidMarks = true;

			mFrontSkidMarksCounter = 7;
		}

		if ( mFrontSkidMarksCounter > 0 )
		{
			if ( mInitFrontSkidMarks )
			{
				initTireSamples( 0 );
				initTireSamples( 1 );

				mInitFrontSkidMarks = false;
			}

			int tire;

			for ( tire = 0; tire <= 1; tire++ )
			{
				mLastTiresCenterX[ tire ] = mX;
				mLastTiresCenterY[ tire ] = mY;
				mLastTiresCenterZ[ tire ] = mZ;

				saveTirePositions( tire );
			}
		}

		mFrontSkidMarksCounter--;

		if ( mFrontSkidMarksCounter < 0 )
			mFrontSkidMarksCounter = 0;
	}

	final void UpdateFX()
	{
		if ( !mEnabled ) return;

		int skidAngle;
		boolean drifting = false, breaking = false;

		skidAngle = cMath.subAngleDistance( mCarYaw, mSpeedYaw );

		skidAngle = skidAngle < 0 ? -skidAngle : skidAngle;

		drifting = this.mDrifting;
		breaking = TestCarInput( 8 ) || TestCarInput( 16 ) && this.mDrifting;

		updateBackLightFX( skidAngle, drifting, breaking );

		if ( mType == 1 )
		{
			updateRearMarksFx( skidAngle );

			updateFrontMarksFx( skidAngle );

			if( ( mLeftOffroad || mRightOffroad ) && mSpeed > 6129 || mLandingFrames > 0 )
			{
				if ( mSmokeCounter == 0 ) mInitSmoke = true;

				mSmokeCounter = 12;
			}

			if ( mFlying )
			{
				mSmokeCounter = 0;
				mFrontSkidMarksCounter = 0;
				mRearSkidMarksCounter = 0;
			}

			if ( PLATFORM.bUseSmoke && ( cMesh.s_mAnchorX[ mMesh.mMeshIndex ] == null ? 0 : cMesh.s_mAnchorX[ mMesh.mMeshIndex ][ 3 ] == null ? 0 : cMesh.s_mAnchorX[ mMesh.mMeshIndex ][ 3 ].length ) != 0 )
			{
				int smokeIndex = 0;

				if ( mSmokeCounter > 0 )
				{
					if ( mInitSmoke )
					{
						for ( int i = 0; i < 2; i++ )
						{
							mSmoke[ i ].systemInit( 15 );
							mSmoke[ i ].mStopGenerate = false;
						}

						mInitSmoke = false;
					}
				} else
				{
					for ( int i = 0; i < 2; i++ ) mSmoke[ i ].mStopGenerate = true;
				}

				for ( int tire = 2; tire <= 3; tire++ )
				{
					mSmoke[ smokeIndex ].setOrigin( mX, mY, mZ, -cMesh.s_mAnchorY[ mMesh.mMeshIndex ][ 3 ][ tire ], cMesh.s_mAnchorX[ mMesh.mMeshIndex ][ 3 ][ tire ], cMesh.s_mAnchorZ[ mMesh.mMeshIndex ][ 3 ][ tire ] );

					mSmoke[ smokeIndex ].setDirection( mCarYaw, mPitch, 0, -2048, 0 );

					mSmoke[ smokeIndex ].emit();

					smokeIndex++;
				}

				mSmokeCounter--;

				if( mSmokeCounter < 0 ) mSmokeCounter = 0;
			}

			if ( ( mNOSActive || mDisplaySpeed >= 140 ) && !mCrashed )
			{
				mSpeedEffect.setOrigin( mX, mY, mZ, 0, 0, 0 );
				mSpeedEffect.setDirection( mSpeedYaw, 0, 0, -2048, 0 );

				int alpha = 53 + 48 * ( cGame.s_camLeverLength - s_cameraLeverLength ) / ( s_cameraLeverLengthBoost - s_cameraLeverLength );

				mSpeedEffect.setColor( 0, alpha, 79, 79, 175 );
				mSpeedEffect.setColor( 1, alpha, 199, 158, 183 );

				mSpeedEffect.emit();
			}

			mSparksCounter--;
			if ( mSparksCounter < 0 ) mSparksCounter = 0;

			if ( mLandingFrames > 0 && !mCrashed )
			{
				for ( int i = 0; i < 2; ++i )
				{
					mLandingSparks[ i ].setOrigin( mX, mY, mZ, 0, ( ( i > 0 ) ? 1 : -1 ) * mCarHalfWidth, 5 );

					mLandingSparks[ i ].setDirection( mCarYaw, 0, 0, -2048 - ( ( ( i > 0 ) ? 1 : -1 ) * 128 ), 16 );

					mLandingSparks[ i ].emit();
				}
			}

			if ( mEnabled && mCarCollision && !mCrashed )
			{
				int sgn = 0;

				if( mCollisionSide == 2 ) {
					sgn = 1;
				} else if( mCollisionSide == 4 )
				{
					sgn = -1;
				}

				mSparks.setOrigin( mX, mY, mZ, 0, sgn * mCarHalfWidth, 50 );

				mSparks.setDirection( mCarYaw, 0, 0, -2048 - 128 * sgn, 64 );

				mSparks.emit();
			}
		}

		if ( mType == 3 ) mFrontLightsCounter = 10;
		if ( mType == 4 ) updateSiren();

		mFrontLightsCounter--;

		if ( mFrontLightsCounter < 0 )
			mFrontLightsCounter = 0;
	}

	private void updateSiren()
	{
		if ( !mEnabled ) return;

		mSirenCounter += mSirenCounterIncrement * cGame.frameTime;

		if ( mSirenCounter  <   0 ) { mSirenCounter  =   0; mSirenCounterIncrement =  1; }
		if ( mSirenCounter  > 500 ) { mSirenCounter  = 500; mSirenCounterIncrement = -1; }
	}

	final void renderSiren( Graphics3D g3d )
	{
		if ( !mEnabled ) return;

		float s = 20.0f * (float)mSirenCounter / 500;

		int
			numAnchors = cMesh.s_mAnchorX[ mMesh.mMeshIndex ] == null ? 0 : cMesh.s_mAnchorX[ mMesh.mMeshIndex ][ 2 ] == null ? 0 : cMesh.s_mAnchorX[ mMesh.mMeshIndex ][ 2 ].length,
			i;

		Transform sirenTrans;

		for ( i = 0; i < numAnchors; ++i )
		{
			sirenTrans = cMath.s_tempTrans;
			mMesh.getAnchorTransform( sirenTrans, 2, i, true, true );

			if ( mSiren != null )
			{
				mSiren.setTransform( cMesh.mLastAnchorX, cMesh.mLastAnchorY, cMesh.mLastAnchorZ, mYaw - 2048, -mPitch, -mRoll );
				mSiren.render( g3d );
			}

			if( !mCrashed && ( cGame.s_copCar.mCopState != 0 || cGame.s_gameSubState == 20 ) )
			{
				mSirenlight.mModelTrans.set( sirenTrans );
				mSirenlight.mModelTrans.postScale( 1, ( i == 0 ? 20 - s : s ), ( i == 0 ? 20 - s : s ) );

				mSirenlight.renderAnim( g3d, 0, i );
			}
		}
	}

	final void render(Graphics3D iG3d) {
		int w;
		int max;
		cMesh currentMesh;

		// enabled?
		if (!mEnabled) return;
		if (mType == 3 && mCrashed && mLifePoints <= 0 && mCrashFrames < 10) return;

		// Neon render
		if ((mType == 1) && ((cGame.s_gameState == 22) && (cGame.s_gameSubState == 0 || cGame.s_gameSubState == 6 || cGame.s_gameSubState == 5 || cGame.s_gameSubState == 7 || cGame.s_gameSubState == 1)) && (cGame.s_menuCityEventData[cGame.s_currentTrack][4] == 1) && !mCrashed) {
			cNeon.render(iG3d, mX, mY, mZ, mYaw, mCarWidth, mCarLength);
		}

		// sparks
		if ((mType == 1) && !mCrashed) {
			if (mCarCollision) {
				mSparks.render(iG3d);
			}
			if (mLandingFrames > 0) {
				mLandingSparks[0].render(iG3d);
				mLandingSparks[1].render(iG3d);
			}
		}

		// shake the player car vertically with the minigame RPM
		w = mZ;
		if ((mType == 1) && (cGame.s_gameState == 22) && (cGame.s_gameSubState == 5)) {
			int i3 = 1 - 2 * ((int)cGame.s_renderCounter & 1);
			mZ += i3 * (cGame.minigameRPM / 4000);
		}

		// check if use mesh or low-resolution lod
		if (mType == 2) {
			if ((max = (mX - cGame.s_camX) * (mX - cGame.s_camX) + (mY - cGame.s_camY) * (mY - cGame.s_camY)) > 9000000) {
				mLodOn = true;
				currentMesh = mMeshLod;
			} else{
				mLodOn = false;
				currentMesh = mMesh;
			}
		} else{
			mLodOn = false;
			currentMesh = mMesh;
		}

		// set render transformations
		currentMesh.setTransform(mX, mY, mZ, mYaw, mPitch, mRoll);
		currentMesh.render(iG3d);
		if ((mType == 1) && (cGame.s_gameSubState == 5)) {
			mRoll = 0x0;
			mZ = w;
			mMesh.setTransform(mX, mY, mZ, mYaw, mPitch, mRoll);
		}

		// render wheels
		if ((mWheels != null) && !mLodOn) {
			if (cGame.s_gameState == 22) {
				w = mSpeed * cGame.frameTime >> 0xd;
				max = w * 58 >> 5;
				if (mSkidding || mDrifting) {
					max *= 3;
				}

				if ((cGame.s_gameState == 22) && ((cGame.s_gameSubState == 0) || (cGame.s_gameSubState == 6))) {
					mWheelRot += max;
				}
				max = cMath.normAngle(mWheelRot);
				cMath.s_tempTrans.setIdentity();
				cMath.s_tempTrans.postTranslate(0.5f, 0.5f, 0.5f);
				cMath.s_tempTrans.postRotate(-max, 0, 0, 1.0f);
				cMath.s_tempTrans.postTranslate(-0.5f, -0.5f, -0.5f);
				mWheels.mTexture.mTexture.setTransform(cMath.s_tempTrans);
			}
			if ((mRoll != 0x0 || mPitch != 0x0) && !mCrashed) {
				mMesh.setTransform(mX, mY, mZ, mYaw, mPitch - mAccPitch - mBrakePitch,  mRoll - mStearRoll);
			}
			mWheels.render(iG3d);
		}

		// render speed effect
		if ((mType == 1) && !mCrashed && ((mNOSActive) || (mDisplaySpeed >= 140))) {
			mSpeedEffect.render(iG3d);
		}

		// render breaklights
		max = cMesh.s_mAnchorX[mMesh.mMeshIndex] == null ? 0 : (cMesh.s_mAnchorX[mMesh.mMeshIndex][0] == null ? 0 : cMesh.s_mAnchorX[mMesh.mMeshIndex][0].length);
		if ((max > 0) && (mType == 1) && mBreakLights) {
			for (int i2 = 0; i2 < max; i2++) {
				mMesh.getAnchorTransform(mBacklight.mModelTrans, 0, i2, true, false);
				cEffects.renderStopLight(iG3d, cMesh.mLastAnchorX / PLATFORM.mCoord2JsrDivider, cMesh.mLastAnchorY / PLATFORM.mCoord2JsrDivider, cMesh.mLastAnchorZ / PLATFORM.mCoord2JsrDivider, cGame.s_camYaw / 11.37f);
			}
		}

		// render backlights

		if ((mBackLightsCounter > 0) && (max != 0) && (mType == 1)) {
			w = 1;
			if (mGear >= 2) {
				w = 30 * (20 - mBackLightsCounter) / 20;
			}

			for (int i2 = 0; i2 < max; i2++) {
				mMesh.getAnchorTransform(mBacklight.mModelTrans, 0, i2, true, false);
				mBacklight.mModelTrans.setIdentity();
				mBacklight.mModelTrans.postTranslate(cMesh.mLastAnchorX / PLATFORM.mCoord2JsrDivider, cMesh.mLastAnchorY / PLATFORM.mCoord2JsrDivider, cMesh.mLastAnchorZ / PLATFORM.mCoord2JsrDivider);
				mBacklight.mModelTrans.postRotate(cGame.s_camYaw / 11.37f, 0, 0, 1);
				mBacklight.mModelTrans.postScale(w, 1.0f, 1.0f);
				if ((cGame.s_gameSubState == 0) || (cGame.s_gameSubState == 6) || (cGame.s_gameSubState == 5) || (cGame.s_gameSubState == 7)) {
					mBacklight.render(iG3d);
				}
			}
		}

		// render front lights
		if ((mFrontLightsCounter > 0) && (mFrontlight != null) && cGame.s_menuCityEventData[cGame.s_currentTrack][4] == 1) {
			max = cMesh.s_mAnchorX[mMesh.mMeshIndex] == null ? 0 : (cMesh.s_mAnchorX[mMesh.mMeshIndex][1] == null ? 0 : cMesh.s_mAnchorX[mMesh.mMeshIndex][1].length);
			for (int i2 = 0; i2 < max; i2++) {
				mMesh.getAnchorTransform(mFrontlight.mModelTrans, 1, i2, false, true);
				mFrontlight.render(iG3d);
			}
		}

		// render nos flame
		max = cMesh.s_mAnchorX[mMesh.mMeshIndex] == null ? 0 : (cMesh.s_mAnchorX[mMesh.mMeshIndex][4] == null ? 0 : cMesh.s_mAnchorX[mMesh.mMeshIndex][4].length);
		if ((mType == 1) && (max != 0) && mNOSActive &&  !mCrashed) {
			for (int i2 = 0; i2 < max; i2++) {
				if ((mNOSLevel >= 0) && (cGame.s_gameState == 22 && (cGame.s_gameSubState == 0 || cGame.s_gameSubState == 6))) {
					s_nos_rand = 10 + (mNOSLevel) * 40 + (cMath.randGen.nextInt() % 30);
				}
				mMesh.getAnchorTransform(cMath.s_tempTrans, 4, i2, true, false);
				cNOS.render(iG3d, cMesh.mLastAnchorX, cMesh.mLastAnchorY, cMesh.mLastAnchorZ, mCarYaw, s_nos_rand);
			}
		}
	}
}
