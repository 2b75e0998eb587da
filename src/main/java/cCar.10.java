import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transformable;

public final class cCar
{

	int mCarWidth;
	int mCarLength;
	int mType;
	int mSpeed;
	int mDisplaySpeed;
	int mLandingFrames;
	int mX;
	int mY;
	int mZ;
	boolean mDrifting;
	int mYaw;
	int mPitch;
	int mRoll;
	int mCarYaw;
	boolean mCarCollision;
	boolean mSkidding;
	int mAccPitch;
	int mBrakePitch;
	int mStearRoll;
	boolean mEnabled;
	boolean mCrashed;
	int mCrashFrames;

	int mGear;
	int mLifePoints;
	int mWheelRot;
	cMesh mMesh;
	cMesh mMeshLod;
	boolean mLodOn;
	cMesh mWheels;
	cFxObj mBacklight;
	cFxObj mFrontlight;
	cParticleSystem mSparks;
	cParticleSystem mSpeedEffect;
	cParticleSystem mLandingSparks[] = new cParticleSystem[2];
	public int mBackLightsCounter = 0;
	public int mFrontLightsCounter = 0;
	int mNOSLevel;
	boolean mNOSActive;
	boolean mBreakLights = false;
	static int s_nos_rand = 0;

	final void render(Graphics3D iG3d) {
		int w;
		int max;
		cMesh currentMesh;

		// enabled?
		if (!mEnabled) return;
		if (mType == 3 && mCrashed && mLifePoints <= 0 && mCrashFrames < 10) return;

		// Neon render
		if ((mType == 1) && ((cGame.s_gameState == 22) && (cGame.s_gameSubState == 0 || cGame.s_gameSubState == 6 || cGame.s_gameSubState == 5 || cGame.s_gameSubState == 7 || cGame.s_gameSubState == 1)) && (cGame.s_menuCityEventData[cGame.s_currentTrack][4] == 1) && !mCrashed) {
			cNeon.renderNeon(iG3d, mX, mY, mZ, mYaw, mCarWidth, mCarLength);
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
			// Alternates between +1 and -1 on each render counter tick, so the car bounces up and
			// down; the size grows with RPM, e.g. 8000 RPM gives 2 units.
			int i3 = 1 - 2 * ((int)cGame.s_renderCounter & 1);
			mZ += i3 * (cGame.minigameRPM / 4000);
		}

		// check if use mesh or low-resolution lod
		if (mType == 2) {
			// Compares squared distance so no square root is needed; 9000000 equals a range of
			// 3000 units, beyond which the low-detail mesh is drawn.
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
		// Undoes the minigame shake and any roll before later steps, so the Z offset never builds
		// up from frame to frame and later anchor lookups use the unshaken pose.
		if ((mType == 1) && (cGame.s_gameSubState == 5)) {
			mRoll = 0x0;
			mZ = w;
			mMesh.setTransform(mX, mY, mZ, mYaw, mPitch, mRoll);
		}

		// render wheels
		if ((mWheels != null) && !mLodOn) {
			if (cGame.s_gameState == 22) {
				// Distance moved this frame, scaled down by 8192; e.g. speed 8192 at frameTime 40
				// gives 40, then times 58/32 gives 72 of wheel rotation.
				w = mSpeed * cGame.frameTime >> 0xd;
				max = w * 58 >> 5;
				if (mSkidding || mDrifting) {
					max *= 3;
				}

				// The rotation only advances in these substates, so the wheels hold still while
				// paused or in menus but keep their last angle.
				if ((cGame.s_gameState == 22) && ((cGame.s_gameSubState == 0) || (cGame.s_gameSubState == 6))) {
					mWheelRot += max;
				}
				max = cMath.normAngle(mWheelRot);
				cMath.s_tempTrans.setIdentity();
				// Rotates the wheel texture around its centre (0.5, 0.5) rather than its corner.
				cMath.s_tempTrans.postTranslate(0.5f, 0.5f, 0.5f);
				cMath.s_tempTrans.postRotate(-max, 0, 0, 1.0f);
				cMath.s_tempTrans.postTranslate(-0.5f, -0.5f, -0.5f);
				((Transformable) mWheels.mTexture.mTexture).setTransform(cMath.s_tempTrans);
			}
			if ((mRoll != 0x0 || mPitch != 0x0) && !mCrashed) {
				// Removes the acceleration, brake and steering tilt from the body pose before the
				// wheels are drawn, so the wheels stay level while the body leans.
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
				// Stretches the glow as the counter falls: 20 gives width 0 and 10 gives 15; in
				// low gears it stays at 1.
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
					// A fresh flame size is only picked while racing, so the flame freezes at its
					// last value in other substates; the remainder can be negative, which lowers
					// the size.
					s_nos_rand = 10 + (mNOSLevel) * 40 + (cMath.randGen.nextInt() % 30);
				}
				mMesh.getAnchorTransform(cMath.s_tempTrans, 4, i2, true, false);
				cNOS.render(iG3d, cMesh.mLastAnchorX, cMesh.mLastAnchorY, cMesh.mLastAnchorZ, mCarYaw, s_nos_rand);
			}
		}
	}

}
