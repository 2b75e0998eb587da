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

	static int _speed_timer = 0;
	//camera
	static int s_cameraLeverLength;  // for racing
	static int s_cameraLeverIntroLength; // for rivals intro
	static int s_cameraLeverZ;
	static int s_cameraLeverLengthBoost;

	// ****variables****
	// Car variables:
	int mCarWidth;
	int mCarLength;	

	int mCarHalfWidth;
	int mCarHalfLength;
	int mCarAngleCorner;
	int mCarCenterToCorner;

	// NitroAccel Variables:
	int mWeight;
	int mDisplayControl;
	int mGearNo;
	int mMaxSpeed;
	int mBrakeDeccel;
	int mRevMaxSpeed;
	int mRevAccel;
	int mAccelerationMaxPitch;    // TODO: convert to short int
	int mBrakeMaxPitch;           // TODO: convert to short int
	int mMaxStearRoll;            // TODO: convert to short int
	int[] mGearShiftInterval;
	int[] mGearShiftSpeeds;
	int[] mGearStearPower;
	int[][] mGearSkidAngle;
	int[] mGearSkidSpeedModifier;
	int mGearIntersectionSpeedModDist; // TODO: convert to short int
	int[] mGearSkidIntersectionSpeedModifier;
	int mGearIntersectionCaryawModDist; // TODO: convert to short int
	int[] mGearSkidIntersectionCaryawModifier;
	int[][] mGearSkidStearPower;
	int[] mGearSkidCarYawModifier;
	int[] mMaxSkidCarYawAngle;
	int mAutoBrakeDist;               // TODO: convert to short int
	int mAutoBrakeStartSpeed;
	int mAutoBrakeEndSpeed;
	static boolean s_autobrakeOn;

	// speed for different nitro levels
	int[] mNOSLevelSpeedIncrement;

	// speed bar persistance for each nitro level
	int[] mNOSLevelPersistance;

	// speed bar delay time of fadeing for each nitro level
	int[] mNOSLevelFadeTime;

	// nitro consumption for setting in seconds
	int[] mNOSLevelConsumption;
	int mType;	// car role: 1 - player, 2 - enemy
	int mModelType;

	int mPrevUserInput = 0;
	int mUserInput = 0;	// actual user input, even if car is rebounding etc. Bits: 1 = mLeft, 2 = mRight, 4 = mUp, 8 = mDown
	int mSpeed;			// actual car velocity
	int mPrevSpeed;
	int mDisplaySpeed;
	int mMaxSpeedTime;
	static int[] mSpeedCurve;
	static int[] mGearShiftOff;
	int mMaxAccel;
	byte mSpeedIncTick;
	boolean mOverShift;     // boolean, ture if set overshift - results in over stear
	boolean mUnderShift;     // boolean, true if set undershift - results in no stear
	boolean mChangedGear;    // we have down shift or up shift
	int mOverShiftPenalty;  // frames that pull car away from road
	int mIgnoreDragChangeLaneFrames;
	boolean mReverse;
	boolean mWrongway;
	boolean mFlying;
	boolean mTurnLeft;
	int mLandingFrames;
	int mVertAccel;      // vertical accel value
	int mGroundZ;
	// car-road intersection/colision variables:
	int mPrevX;// previous positions
	int mPrevY;
	int mPrevZ;
	int mX;// car position coordinates (also used for car mesh center)
	int mY;
	int mZ;
	int oldX;//for off road situations
	int oldY;
	int mDistance;
	int mRoadRatio;
	int[] mXC = new int[4];			// car corner X
	int[] mYC = new int[4];			// car corner Y
	int[] mZC = new int[4];			// car corner Z
	int mCurrentRoad;
	int mCurrentIntersection;
	int mSegment;
	int mSection;
	int mTotalSegment;
	//
	boolean mDrifting;
	int mDriftingRoadRatio;
	int mDriftStrafeAccel;
	int mDriftDistance;
	int mDriftState;			// 0 - not drifting, 1 - in drift
	int mDriftSteer;			// -1 = left, 0 = straight, + = right
	int mDriftSectionPull;		// drift lateral movement value. Caused by walking to section borders
	int mDriftCurvePull = 0;		// drift lateral movement value. Caused by drifting in curves
	int mDriftUserPull;
	int mTurnTime;      // counts number of frames in a turning
	int mTurnDestAngle; // angle model should turn
	// car physics angles:
	int mYaw;// Y axis angle (major)
	int mPitch;// X axis angle (from road plane)
	int mRoll;// Z axis angle (-> road ratio)
	int mCarYaw;// all purpose angle -> Y-axis angle
	int mSpeedYaw;// speed direction Y-axis
	int mSpeedYawSmooth;
	int mCarYawSmooth;
	int mCollisionYaw;
	int mCollisionSpeed;
	int mCollisionSide;
	int mCarCollisionFrames;// player/curren car -> collision with other car
	int mCollisionInputFrames;
	cCar mKillerCar;
	        
	int mStearAngle;    // from 0 to SEAR_ANGLE
	int mSpeedYawAccel;// for jumps
	int mCarYawAccel;// for car yaw speeds modifier
	int mLastStear;
	int mCurrentStearAngle;
	int mFenceCollision;
	boolean mCarCollision; // 1 - true if authorship is player/current car
	boolean mSkidding;
	int mSkidLevel;
	int mAccPitch;// Gas
	int mAccPrevPitch;// Gas
	int mBrakePitch;// Brake
	int mBrakePrevPitch;// Brake
	int mStearRoll;
	//DRIFT
	int mRoadPrevPitch;
	int mRoadPitch; // road rotaion over the X axis, in physics speeds direction mY instead of mZ
	int mRoadYaw; //road rotation over the Y axis, not used till implemented 
	// time speeding
	long mTimeSpeeding;
	int mSpeedInitSpeedOff;
	int mSpeedTimeOff;
	boolean mLeftOffroad;
	boolean mRightOffroad;
	boolean mEnabled;
	boolean mStopped;//used when replacing car after collision and when crashed
	boolean mCrashed;
	int mCrashFrames;
	int mframesDisabled;
	//
	int mGear;
	int mPrevGear;
	int mLifePoints;
	int mPlace;
	int mLap;
	int mNextCheckPoint;
	int mNextRoad;
	int mOldId;
	boolean mFinishedRace;
	// AI:
	int mHelpYaw;
	int mHelpDistance;
	int enterX;
	int enterY;
	int mNextHelper;
	int mLastHelper;
	boolean mShouldBreakInIntersection;
	byte nrOfHelpers;
	//
	int mOptimumSpeed;
	int mAIFrontLimit;
	int mAIBackLimit;
	int mAIPercentage;
	byte mAIType;
	byte mAIDefaultType;
	byte mCopState;
	//
	int mAINormalLane;
	int mAIState;
	//wheel rotation from 0 to 4095
	int mWheelRot;

	// OBJECTS:
	cMesh mMesh;
	cMesh mMeshLod;
	boolean mLodOn;
	cMesh mWheels;
	cMesh mSiren;
	cFxObj mBacklight;
	cFxObj mFrontlight;
	cFxObj mSirenlight;

	cParticleSystem mSparks;
	cParticleSystem [] mSmoke = new cParticleSystem[2];
	cParticleSystem mSpeedEffect;
	cParticleSystem [] mLandingSparks = new cParticleSystem[2];

	public int mSparksCounter = 0;
	public int mSmokeCounter = 0;
	public int mFrontSkidMarksCounter = 0;
	public int mRearSkidMarksCounter = 0;
	public int mBackLightsCounter = 0;
	public int mFrontLightsCounter = 0;

	public boolean mInitSmoke = true;
	public boolean mInitFrontSkidMarks = true;
	public boolean mInitRearSkidMarks = true;
	public boolean mRearSkidMarkCond = false;//only used for rear skidmarks
	public boolean mBackLightCond1 = false;  //these two bool variables are needed to reduce
	public boolean mBackLightCond2 = false;  //flickering effect on back lights

	// camera
	//......................................................
	int mCamTargetX;
	int mCamTargetY;
	int mCamTargetZ;
	int mAngleThreshold;
	int mLane;

	//......................................................

	//stuff needed for wheel skidmarks initialization
	public int[][] mTirePosX = new int[4][20];
	public int[][] mTirePosY = new int[4][20];
	public short[][] mTirePosZ = new short[4][20];
	public int[] mTireCurrIdx = {1, 1 , 1, 1};
	public int[] mTireStartIdx = {0 , 0 , 0 , 0};

	//drift variables
	int mDriftStartSpeed = 22700;
	int mDriftStartDistance = 2500;	// distance from edge to enter drift
	int mDriftEndDistance = 2000;	// distance from edge to exit drift
	int mInwardsDriftSpeed = 300;	// car drifting speed from edge
	int mOutwardsDriftSpeed = 400;	// car drifting speed to edge

	// NOS variables:
	int mNOSLevel;
	int mNOSTime;
	boolean mNOSActive;
	int mNOSCapacity;
	int mNOSSpeed;
	int mNOSCurrentCapacity;
	int mNOSCurrentCapacityPerFrame;
	int mNOSCamShakeFrames;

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
		// Only 43 values are produced: three single values and eight groups of five.
		int[] carValues = new int[43];
		int j, i = 0;

		cGame.Lib_BindData(data);
		int w = cGame.Lib_ReadU32();
		int h = cGame.Lib_ReadU32();

		// This sequence of reads and skips must match the LoadCarConfig field order exactly. Any
		// change to the file layout has to be made in both methods.
		for (j = 0; j < 7; j++)
		{
			cGame.Lib_ReadU32(); // skip
		}

		// The counter i is advanced past slots 0 to 2 by hand, so the loops below start filling at
		// index 3. Slots 7 and 8 are also written by the loops and are then overwritten with the
		// width and length at the end.
		i++;
		carValues[0] = (int)cGame.Lib_ReadU32();

		cGame.Lib_ReadU32();// skip
		i++;
		carValues[1] = (int)cGame.Lib_ReadU32();

		cGame.Lib_ReadU32();// skip
		cGame.Lib_ReadU32();// skip
		i++;
		// The speed is scaled by 227 * 90 / 100, which is 204.3 units per stored unit, with the
		// result truncated. A stored 100 gives 20430, the same scale LoadCarConfig uses for
		// mMaxSpeed.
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
			// Values are scaled by 11 here, the same factor LoadCarConfig applies to the steer
			// power and skid angle fields.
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

		// This type skips the camera block entirely, so its data must start the weight field
		// directly after the length.
		if (mType == 4)
		{
			// don't read camera settings for rivals car it's always the same
		}
		else
		{

			// The camera lever values are static, so loading any car of another type overwrites
			// them for all cars.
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

		// Only the first mGearNo entries are scaled. The arrays read here must hold at least
		// mGearNo elements, or the loop throws.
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
		// Each 2D gear table is expected to have two rows with at least mGearNo columns each.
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
		// This read discards the trailing value.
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
		// Only the top gear's shift speed gets half of the speed bonus. For example, with
		// prMaxSpeed = 20 the top speed rises 20% while that shift speed rises 10%.
		mGearShiftSpeeds[mGearNo - 1] = ((100 + prMaxSpeed / 2) * mGearShiftSpeeds[mGearNo - 1]) / 100;
		mWeight = mWeight * (100 + prWeight) / 100;

		for (int i = 0; i < mGearNo; i++)
		{
			mGearShiftInterval[i] = ((100 + prMaxAccel) * mGearShiftInterval[i]) / 100;
		}

		mDisplayControl = (mDisplayControl * (100 + prControl)) / 100;
		// From here on the handling bonus is halved. The yaw modifier below uses a quarter of the
		// original value and reduces the modifier rather than raising it.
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
		// Passing null tells the loader to reuse the mesh that is already cached under this ID, so
		// the data is not fetched again.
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
			// Enemies alternate between two garage images by ID parity. Their palette is offset by
			// 1 or 2 from the player's palette, modulo the palette count, so for example player
			// palette 3 out of 5 gives palettes 4 and 0.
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
			
			// Only enemy cars load the LOD mesh. For model rows 0 to 3 the LOD ID is -1.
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
			// The wheel mesh is built from the car mesh.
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
				// Smoke systems exist only when the platform enables them, so mSmoke entries may
				// stay null.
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

		// The angle and distance from the car centre to a corner are taken from half the length
		// and half the width. For example, half-sizes of 30 and 40 give a distance of 50.
		mCarAngleCorner   = cMath.atan2(mCarHalfLength, mCarHalfWidth);
		mCarCenterToCorner = cMath.sqrt(mCarHalfLength * mCarHalfLength + mCarHalfWidth * mCarHalfWidth);

		// This car type keeps a fixed top speed and never builds the speed curve or the gear
		// offsets.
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
			// mMaxSpeedTime is the sum of all shift intervals. If every interval is 0 it is zero,
			// and the divisions below throw an ArithmeticException.
			mMaxSpeedTime += mGearShiftInterval[i];
		}

		int timeOff, nextTimeOff, off, nextOff, spOff, nextSetSpeedOff, spd;
		timeOff = nextTimeOff = off = nextOff = spd = 0;

		for (int i = 0; i < mGearNo; i++)
		{			
			timeOff = (i == 0) ? 0 : nextTimeOff;

			nextTimeOff = timeOff + mGearShiftInterval[i];
			spd = mGearShiftSpeeds[i];
			// The last gear aims at mMaxSpeed rather than at a following shift speed, because
			// mGearShiftSpeeds has no entry at index mGearNo.
			nextSetSpeedOff = i >= mGearNo - 1 ? mMaxSpeed : mGearShiftSpeeds[i + 1];
			// Each gear owns table slots from off up to nextOff, scaled so the summed shift
			// intervals fill all 1024 slots. For example, intervals 100, 200 and 100 give a total
			// of 400 and slot bounds of 0, 256, 768 and 1024. Integer division may leave a gear
			// with zero slots, and then its inner loop does nothing.
			off = timeOff * 1024 / mMaxSpeedTime;
			nextOff = nextTimeOff * 1024 / mMaxSpeedTime;
			mGearShiftOff[i] = nextOff;
			for (int t = off; t < nextOff; t++)
			{
				// sine-shaped speed rise within each gear
				int slope = (t - off) * 2048 / (nextOff - off) - 1024;
				// At the first slot of a gear spOff is 0, so the curve starts at that gear's shift
				// speed. It then rises toward the next gear's shift speed, or toward mMaxSpeed for
				// the last gear.
				spOff = (nextSetSpeedOff - spd) * (cMath.sin(slope) + 4096) / 8192;
				mSpeedCurve[t] = spd + spOff;

				// mMaxAccel keeps the largest step between adjacent slots over the whole curve. It
				// is never reset here, so a second call on the same car can only keep it or raise
				// it.
				if (t > 0 && (mSpeedCurve[t] - mSpeedCurve[t - 1]) > mMaxAccel)
				{
					mMaxAccel = mSpeedCurve[t] - mSpeedCurve[t - 1];
				}
			}
		}
	}
}
