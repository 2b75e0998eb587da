import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/** Car class
 * 20 samples for tire trail FX
 */
public final class cCar
{
	static int s_cameraLeverLength;
	static int s_cameraLeverLengthBoost;

	int mType;

	int mSpeed;

	int mDisplaySpeed;

	boolean mReverse;

	boolean mFlying;

	int mLandingFrames;

	int mX;

	int mY;

	int mZ;

	int		oldX;
	int		oldY;

	int[] 	mXC = new int[ 4 ]; 	// Front left, front right, rear left, rear right

	int[] 	mYC = new int[ 4 ];
	int[] 	mZC = new int[ 4 ];

	int mCurrentIntersection;

	int mSegment;

	int mTurnDestAngle;

	int mYaw;

	int mPitch;

	int mRoll;

	int mCarYaw;
	int mSpeedYaw;

	int mCollisionSide;
	int mFenceCollision;

	boolean mCarCollision;

	boolean mSkidding;

	boolean mEnabled;
	boolean mCrashed;

	int		mLifePoints;

	cMesh mMesh;

	cParticleSystem mSparks;

	public int mSmokeCounter = 0;

	public int mFrontSkidMarksCounter = 0;
	public int mRearSkidMarksCounter = 0;

	public boolean mInitSmoke = true;
	public boolean mInitFrontSkidMarks = true;
	public boolean mInitRearSkidMarks = true;
	
	public int[] mTireCurrIdx = new int[] { 1, 1, 1, 1 };
	public int[] mTireStartIdx = new int[] { 0, 0, 0, 0 };

	/**
	 * Returns the index of the first edge of the mesh's 4-anchor box (anchor group 5) that crosses
	 * any edge of the car's footprint, or -1 if none cross or the mesh lacks exactly 4 such
	 * anchors.
	 */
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

			// Element 4 repeats element 0 so that edge j runs from j to j+1 and the last edge
			// closes the loop.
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

			// Corners are reordered 0,2,3,1,0 so consecutive entries walk the car outline around
			// its perimeter instead of crossing diagonally.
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

	/**
	 * Runs once per frame. On a fence hit it pushes the car back onto the road, picks a side, and
	 * bleeds off speed; otherwise it records the current position as the fallback used on the next
	 * hit.
	 */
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

				// -999999 marks a corner with no road under it. Later checks overwrite earlier
				// ones, so both front corners off (1) or both rear off (8) beat a single side (2
				// or 4).
				if ( mZC[0] ==-999999 || mZC[2] ==-999999) mCollisionSide = 2;
				if ( mZC[1] ==-999999 || mZC[3] ==-999999) mCollisionSide = 4;

				if ( mZC[0] ==-999999 && mZC[1] ==-999999) mCollisionSide =  1;
				if ( mZC[2] ==-999999 && mZC[3] ==-999999) mCollisionSide =  8;

				collisionAngle = mSpeedYaw;
				// Angles use 4096 per turn, so 1024 is 90 degrees and 2048 is a half turn; a side
				// hit pushes sideways, a front hit pushes straight back.
				if ( mCollisionSide == 2 )
					collisionAngle = cMath.subAngle( mSpeedYaw, collisionIdealAngle );
				else if( mCollisionSide == 4 )
					collisionAngle = cMath.addAngle( mSpeedYaw, collisionIdealAngle );

				if ( mCollisionSide == 1 ) 
				{
					collisionAngle = cMath.addAngle( mSpeedYaw, 2048 );

					// A head-on hit above this speed inside an intersection wrecks the car,
					// applied after the push-back.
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

				// If the first push still leaves the car off-road, the push is redone from last
				// frame's position, opposite to the direction of travel.
				if( !cRoad.isPointOnRoad( mX, mY, true ) )
				{	
					collisionAngle = cMath.addAngle( mSpeedYaw, 2048 );
					
					b = MoveOutOfRoadCollision( collisionAngle, collisionSafeW );

					mX = oldX + ( b * cMath.cos( collisionAngle ) >> 12 );
					mY = oldY + ( b * cMath.sin( collisionAngle ) >> 12 );

					ComputeCornerXY();
					ComputeCornerZ();
				}

				// Corners still off the road take the height of the first corner on it; if none
				// are, the car is snapped to the segment centre and its road height.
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

					// Multiplying by 15/16 loses about 6% of speed per frame of contact, e.g.
					// 32000 becomes 30000.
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

	/**
	 * Fills all 20 samples of wheel pIndex with its current corner so a fresh trail starts without
	 * a line back to stale points. Start 0, current 1 leaves one live segment; does nothing if the
	 * mesh has no tire anchors.
	 */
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

	/**
	 * Writes one sample for wheel pIndex at mTireCurrIdx and advances it mod 20. When the write
	 * index catches mTireStartIdx, the start is pushed one on, so the oldest sample is dropped and
	 * the buffer holds at most 19 live points.
	 */
	private void saveTirePositions( int pIndex )
	{
		int numTires = cMesh.s_mAnchorX[ mMesh.mMeshIndex ] == null ? 0 : cMesh.s_mAnchorX[ mMesh.mMeshIndex ][ 3 ] == null ? 0 : cMesh.s_mAnchorX[ mMesh.mMeshIndex ][ 3 ].length;

		if ( numTires == 0 )
			return;

		int sin = cMath.sin( mCarYaw );
		int cos = cMath.cos( mCarYaw );

		// The anchor offset is rotated by mCarYaw in 12-bit fixed point (sin/cos scaled by 4096,
		// hence >> 12) and added to the car position, e.g. cos = 4096, sin = 0 gives mX - anchorY,
		// mY + anchorX.
		mTirePosX[ pIndex ][ mTireCurrIdx[ pIndex ] ] = mX + ( ( cos * -cMesh.s_mAnchorY[ mMesh.mMeshIndex ][ 3 ][ pIndex ] >> 12 ) - ( sin * cMesh.s_mAnchorX[ mMesh.mMeshIndex ][ 3 ][ pIndex ] >> 12 ) );
		mTirePosY[ pIndex ][ mTireCurrIdx[ pIndex ] ] = mY + ( ( sin * -cMesh.s_mAnchorY[ mMesh.mMeshIndex ][ 3 ][ pIndex ] >> 12 ) + ( cos * cMesh.s_mAnchorX[ mMesh.mMeshIndex ][ 3 ][ pIndex ] >> 12 ) );
		// Height is narrowed to short, so corner Z outside the short range wraps.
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

	/**
	 * Per-wheel ring buffers of 20 trail samples; index = wheel (0 front left, 1 front right, 2
	 * rear left, 3 rear right), matching mXC order.
	 */
	public int[][] mTirePosX = new int[ 4 ][ 20 ];
	public int[][] mTirePosY = new int[ 4 ][ 20 ];
	public short[][] mTirePosZ = new short[ 4 ][ 20 ];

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

			// A trail is drawn only while the car is within 1000 units (squared distance 1000000)
			// of where that wheel last recorded. Z defaults to 10000, so wheels that never
			// recorded stay hidden. Large coordinate deltas can overflow the int squares.
			if ( ( dX * dX ) + ( dY * dY ) + ( dZ * dZ ) <= 1000000 )
				cLine.polyLine3d( g3d, mTireStartIdx[ wheel ], mTireCurrIdx[ wheel ], mTirePosX[ wheel ], mTirePosY[ wheel ], mTirePosZ[ wheel ], 20, 0x00444444 );
		}
	}

	/**
	 * Counter is set to 20 when reverse or brake starts (or input 8 is held); it is held at 2
	 * while reversing hard with a skid angle of at least 256. Cleared early once the triggering
	 * input is released. Ticks down to 0 each call.
	 */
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

	public boolean mRearSkidMarkCond = false;

	public boolean mBackLightCond1 = false;
	public boolean mBackLightCond2 = false;

	int mCarHalfWidth;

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

		// Counters are refreshed to 7 or 12 frames of afterglow; the init flags are raised only
		// from zero so a running trail is not reset.
		if ( skid && !mRearSkidMarkCond || TestCarInput( 8 ) && mSpeed > 6129 || mLandingFrames > 0 )
		{
			if ( mRearSkidMarksCounter == 0 )
				mInitRearSkidMarks = true;

			mRearSkidMarksCounter = 7;

			if ( mSmokeCounter == 0 )
				mInitSmoke = true;

			mSmokeCounter = 12;
		}

		// During the start window the previous skid state is not updated, so marks restart each
		// frame the window applies.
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

			// Airborne cars emit no smoke or marks; this overrides counters just refreshed above.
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

				// Alpha scales from 53 at the base lever length to 101 at the boost length. It
				// divides by the difference of the two statics, so they must not be equal.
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

		// Type 3 keeps the front lights counter pinned at 10; for other types it only decays.
		if ( mType == 3 ) mFrontLightsCounter = 10;
		if ( mType == 4 ) updateSiren();

		mFrontLightsCounter--;

		if ( mFrontLightsCounter < 0 )
			mFrontLightsCounter = 0;
	}

	public int mSirenCounter = 0;
	public int mSirenCounterIncrement = 1;

	private void updateSiren()
	{
		if ( !mEnabled ) return;

		// Ping-pongs between 0 and 500 at one unit per ms of frame time, reversing at each bound.
		mSirenCounter += mSirenCounterIncrement * cGame.frameTime;

		if ( mSirenCounter  <   0 ) { mSirenCounter  =   0; mSirenCounterIncrement =  1; }
		if ( mSirenCounter  > 500 ) { mSirenCounter  = 500; mSirenCounterIncrement = -1; }
	}

	cMesh mSiren;
	cFxObj mSirenlight;

	final void renderSiren( Graphics3D g3d )
	{
		if ( !mEnabled ) return;

		// s runs 0..20; the first siren light scales by 20 - s and the others by s, so the lights
		// pulse out of phase.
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

	cParticleSystem[] mSmoke = new cParticleSystem[ 2 ];
	cParticleSystem mSpeedEffect;

	cParticleSystem[] mLandingSparks = new cParticleSystem[ 2 ];
	
	public int mSparksCounter = 0;

	boolean mLeftOffroad;
	boolean mRightOffroad;

	public int mBackLightsCounter = 0;
	public int mFrontLightsCounter = 0;

	boolean mNOSActive;
	boolean mDrifting;

	public int[] mLastTiresCenterX = new int[] { 0, 0, 0, 0 };
	public int[] mLastTiresCenterY = new int[] { 0, 0, 0, 0 };
	public int[] mLastTiresCenterZ = new int[] { 10000, 10000, 10000, 10000 };

	static int s_nos_rand = 0;
}
