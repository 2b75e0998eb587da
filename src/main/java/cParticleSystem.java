/*
 * Runs one pooled particle effect of a fixed type that is picked at construction, and draws it
 * either as M3G meshes or as 2D sprites. Each frame, emit() first runs systemUpdate(), which
 * decides how many particles the current period may spawn and rebuilds the emitter transform. It
 * then ages every pooled particle, respawning dead ones while the quota lasts. render() then draws
 * the active particles in a way that depends on the type. The expected call order is construction,
 * setOrigin/setDirection, systemInit, then emit and render once per frame, with unload as the last
 * call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public final class cParticleSystem {

    /**
     * Fixed pool of 20 particles; only the first mSysPartCount entries are updated and drawn.
     */
    private cParticle[] mParts = new cParticle[20];
    private short mSysPartCount = 0;
    public short mType = 0;
    /**
     * World origin of the system; mLOrig* is a local offset that calculateGlobalPos applies after
     * the rotations.
     */
    public int mOrigX = 0;
    public int mOrigY = 0;
    public int mOrigZ = 0;
    public int mLOrigX = 0;
    public int mLOrigY = 0;
    public int mLOrigZ = 0;
    /**
     * World position of the emitter this frame and last frame, refreshed only for type 2 so that
     * smoke can follow a moving emitter.
     */
    public int mNewEmitX = 0;
    public int mNewEmitY = 0;
    public int mNewEmitZ = 0;
    public int mOldEmitX = 0;
    public int mOldEmitY = 0;
    public int mOldEmitZ = 0;
    /**
     * Angles use 4096 units per full turn (dividing by 11.37 gives degrees), so 1024 is a quarter
     * turn.
     */
    public short mDirYaw = 1024;
    public short mDirPitch = 0;
    public short mDirRoll = 0;
    public short mLDirYaw = 1024;
    public short mLDirPitch = 0;
    /**
     * Spawn quota loaded from propPS: at least min and at most max particles in each cycle of
     * frames, with no spawning before frame mInactivePeriod.
     */
    public short mMinPartsPerPeriod;
    public short mMaxPartsPerPeriod;
    public short mFramesPeriod;
    public short mInactivePeriod;
    /**
     * Per-period and per-frame spawn counters, reset by systemUpdate and advanced by
     * updateParticle.
     */
    private short mPartsGenerated = 0;
    private short mParts_To_GenOnThisFrame = 0;
    private short mPartsGenOnThisFrame = 0;
    private boolean canGenMore = false;
    /**
     * Frame counter that systemUpdate masks with mFramesPeriod to get the position inside the
     * cycle.
     */
    private short currentContor = 0;
    public short mFxCount = 1;
    public short mCurrFxID = 0;
    public cFxObj[] mFxObj = null;
    public Image mImagePNG = null;
    public Transform mTrans = new Transform();
    /**
     * Scratch matrix shared by every instance; its contents are valid only right after a
     * Transform.get call.
     */
    public static float[] mMatrix = new float[16];
    public boolean mStopGenerate = false;
    /**
     * Set during emit whenever any particle lives or respawns; render draws nothing while it is
     * false.
     */
    public boolean mAliveParticles = false;
    public int[] mColors = null;
    // Per type: fx count, a pair of cFxObj parameters per fx, then min parts, max parts, frames period, inactive period
    public static int[][] propPS = { { 3, 3, 6, 4, 6, 5, 6, 1, 1, 1, 0 }, { 1, 6, -1, 3, 4, 3, 2 }, { 1, 1, 4, 7, 10, 3, 0 }, { 1, 7, -1, 3, 4, 3, 0 }, { 1, 6, -1, 3, 4, 3, 2 } };

    /** Creates a new instance of cParticleSystem */
    public cParticleSystem(int type) {
        int offset = 0;
        // Type 1 and 4 use two yellow tints, type 2 draws the shared smoke image, and type 3 gets
        // a color pair that stays zero until setColor fills it.
        switch (type) {
        case 1:
            mColors = new int[2];
            mColors[0] = 0xffffff00;
            mColors[1] = 0xffffc600;
            break;
        case 2:
            mImagePNG = cGame.smokePNG;
            break;
        case 3:
            mColors = new int[2];
            break;

        case 4:
            mColors = new int[2];
            mColors[0] = 0xffffff00;
            mColors[1] = 0xffffc600;
            break;
        }
        for (int i = 0; i < mParts.length; i++) {
            mParts[i] = new cParticle();
        }

        // Reads the propPS row for this type. For type 2 the row is {1, 1, 4, 7, 10, 3, 0}, giving
        // one fx object built from (1, 4).
        mFxCount = (short) propPS[type][0];
        mFxObj = new cFxObj[mFxCount];
        for (int i = 0; i < mFxCount; i++) {
            mFxObj[i] = new cFxObj(propPS[type][1 + (i * 2) + 0], propPS[type][1 + (i * 2) + 1]);
        }
        // The quota values start after the fx pairs. For type 2 the offset is 1 + 1*2 = 3, giving
        // min 7, max 10, period 3 and inactive 0.
        offset = 1 + mFxCount * 2;
        mMinPartsPerPeriod = (short) propPS[type][offset + 0];
        mMaxPartsPerPeriod = (short) propPS[type][offset + 1];
        mFramesPeriod = (short) propPS[type][offset + 2];
        mInactivePeriod = (short) propPS[type][offset + 3];

        mType = (short) type;
    }

    /**
     * Nulls the arrays that the other methods index, so it must be the last call on the instance.
     */
    public final void unload() {
        mImagePNG = null;
        mColors = null;
        for (int i = 0; i < mParts.length; i++) {
            mParts[i] = null;

        }
        mParts = null;
        for (int i = 0; i < mFxCount; i++) {
            mFxObj[i].unload();
            mFxObj[i] = null;
        }
        mFxObj = null;
    }

    public final void setDirection(int dirYaw, int dirPitch, int dirRoll, int lDirYaw, int lDirPitch) {
        mDirYaw = (short) dirYaw;
        mDirPitch = (short) dirPitch;
        mDirRoll = (short) dirRoll;
        mLDirYaw = (short) lDirYaw;
        mLDirPitch = (short) lDirPitch;
    }

    public final void setOrigin(int x, int y, int z, int lx, int ly, int lz) {
        mOrigX = x;
        mOrigY = y;
        mOrigZ = z;
        mLOrigX = lx;
        mLOrigY = ly;
        mLOrigZ = lz;
    }

    public final void setColor(int colIdx, int alpha, int red, int green, int blue) {
        // Packs ARGB with each channel masked to 8 bits; colIdx must fit mColors, which holds two
        // entries for types 1, 3 and 4 and is null otherwise.
        mColors[colIdx] = ((alpha & 0xff) << 24) | ((red & 0xff) << 16) | ((green & 0xff) << 8) | (blue & 0xff);
    }

    private void calculateGlobalPos() {
        // Builds origin, then yaw about Z, negated pitch about Y and roll about X, then the local
        // offset; render relies on this matrix.
        mTrans.setIdentity();
        mTrans.postTranslate(mOrigX, mOrigY, mOrigZ);
        if (mDirYaw != 0) {
            mTrans.postRotate(mDirYaw / 11.37F, 0, 0, 1);
        }
        if (mDirPitch != 0) {
            mTrans.postRotate(-mDirPitch / 11.37F, 0, 1, 0);
        }
        if (mDirRoll != 0) {
            mTrans.postRotate(mDirRoll / 11.37F, 1, 0, 0);
        }
        mTrans.postTranslate(mLOrigX, mLOrigY, mLOrigZ);
        switch (mType) {
        case 2:
            // Keeps the previous emitter position so computeParticle can move smoke by the
            // emitter's displacement.
            mOldEmitX = mNewEmitX;
            mOldEmitY = mNewEmitY;
            mOldEmitZ = mNewEmitZ;

            mTrans.get(mMatrix);
            // M3G returns the matrix row-major, so elements 3, 7 and 11 hold the world
            // translation.
            mNewEmitX = (int) mMatrix[3];
            mNewEmitY = (int) mMatrix[7];
            mNewEmitZ = (int) mMatrix[11];

            break;
        }
    }

    public final void emit() {
        // The quota must be settled before particles age, because updateParticle respawns against
        // it.
        systemUpdate();
        for (int i = 0; i < mSysPartCount; i++) {
            updateParticle(mParts[i]);
        }
    }

    public final void render(Graphics3D g3d) {
        if (!mAliveParticles) {
            return;
        }
        for (int i = 0; i < mSysPartCount; i++) {
            if (mParts[i].mActive) {
                renderParticle(mParts[i], g3d);
            }
        }
    }

    public final void systemInit(int partCount) {
        // partCount must not exceed the pool size of 20, since the update and render loops index
        // mParts up to it.
        mSysPartCount = (short) partCount;
        for (int i = 0; i < mParts.length; i++) {
            resetParticle(mParts[i]);
        }
        currentContor = 0;

        canGenMore = false;

        currentContor = 0;
        mPartsGenerated = 0;

        mAliveParticles = false;
    }

    private void systemUpdate() {

        int remainPartsForThisPeriod;
        // The bitwise AND acts as the cycle position. With mFramesPeriod 3 the frame runs
        // 0,1,2,3,0,..., so type 1 (inactive 2) spawns only on frames 2 and 3.
        int frame = currentContor & (mFramesPeriod);
        mPartsGenOnThisFrame = 0;
        mParts_To_GenOnThisFrame = 0;

        if (!mStopGenerate) {
            if ((frame >= mInactivePeriod)) {

                // Entering the active window starts a new period's count.
                if ((frame) == mInactivePeriod) {
                    mPartsGenerated = 0;
                    canGenMore = true;
                }

                if ((remainPartsForThisPeriod = mMaxPartsPerPeriod - mPartsGenerated) > 0) {
                    canGenMore = true;
                    // A random share of the remaining quota spawns this frame. For type 2, after 6
                    // spawns the remainder is 10-6=4.
                    mParts_To_GenOnThisFrame = (short) cMath.rand(0, remainPartsForThisPeriod);

                    // On the last frame of the cycle, the count is topped up to the minimum. For
                    // type 2 with 5 spawned so far, 7-5=2 more are requested.
                    if ((frame) == mFramesPeriod) {
                        if (mPartsGenerated < mMinPartsPerPeriod) {
                            mParts_To_GenOnThisFrame = (short) (mMinPartsPerPeriod - mPartsGenerated);
                        }
                    }
                }
            }
        } else {
            canGenMore = false;
        }

        // The transform is rebuilt only while something can spawn or is still alive, so an idle
        // system keeps its last matrix.
        if (canGenMore || mAliveParticles) {
            calculateGlobalPos();
        }
        currentContor++;
        // Cleared here so that emit's particle loop can set it again from particles that are still
        // living.
        mAliveParticles = false;
    }

    private void initParticle(cParticle p) {
        // Life starts at 64 and drops by mDegradation each frame. Type 0 loses 6 per frame, so it
        // dies on the 11th update.
        p.mLife = 64;
        int vel, accX, accY, accZ;
        switch (mType) {
        case 0:
            p.setPos(0, 0, 0);
            p.mDegradation = 6;
            p.mAnimationFrame = 0;
            p.mActive = true;
            return;
        case 2:
            p.setPos(mNewEmitX, mNewEmitY, mNewEmitZ);
            vel = cMath.rand(3, 8);
            // Smoke leaves along the combined system and local yaw and pitch, with speed 3 to 8.
            // That speed also sets how fast it ages.
            p.setVel(vel, mLDirYaw + mDirYaw, mLDirPitch + mDirPitch);
            accZ = 1024;
            accX = cMath.rand(0, 1);
            accY = 0;
            p.setAcc(accX, accY, accZ);
            p.mDegradation = (short) vel;
            p.mScaleX = p.mScaleY = p.mScaleZ = cMath.rand(1, 3) * 4096;
            p.mAnimationFrame = 0;
            p.mActive = true;
            return;
        case 3:
            // Type 3 starts spread across the local Y and Z offsets and keeps a constant velocity,
            // since all its accelerations are zero.
            p.setPos(0, 200 - cMath.rand(0, 400), cMath.rand(0, 200));
            vel = cMath.rand(20, 25);
            p.setVel(vel, mLDirYaw, mLDirPitch);
            accX = accY = accZ = 0;
            break;
        case 1:
            p.setPos(0, 0, 10 - cMath.rand(0, 20));
            vel = cMath.rand(20, 25);
            // The random terms jitter yaw by up to about ±128 units (about ±11°) and pitch by up
            // to about ±256 units around the local direction.
            p.setVel(vel, mLDirYaw + 128 - cMath.rand(0, 256), mLDirPitch + 256 - cMath.rand(0, 512));
            accX = cMath.rand(0, 1);
            accY = 0;
            accZ = 2048 - cMath.rand(0, 1024);
            break;

        case 4:

            p.setPos(0, 0, 10 - cMath.rand(0, 20));
            vel = cMath.rand(20, 25);
            p.setVel(vel, mLDirYaw + 128 - cMath.rand(0, 256), mLDirPitch + 256 - cMath.rand(0, 512));
            accX = cMath.rand(0, 1);
            accY = 0;
            accZ = 2048 - cMath.rand(0, 1024);
            break;

        default:
            p.mAnimationFrame = 0;
            p.mActive = true;
            return;
        }
        p.setAcc(accX, accY, accZ);
        // Fast particles live shorter: speed 20 to 25 halves to a drain of 10 to 12, which gives
        // about 6 frames of life.
        p.mDegradation = (short) (vel >> 1);

        p.mScaleX = 4096;
        p.mScaleY = cMath.rand(3, 4) * 4096;
        p.mScaleZ = 4096;
        // Shifting right by two picks the color slot, so random values 0 to 3 choose the first
        // color and 4 to 7 the second.
        p.mColor = mColors[cMath.rand(0, 8) >> 2];
        p.mAnimationFrame = 0;
        p.mActive = true;
    }

    private void updateParticle(cParticle p) {
        p.mLife -= p.mDegradation;
        // resetParticle leaves mLife negative, so a dead particle comes back here every frame
        // until a spawn slot reinitializes it.
        if (p.mLife < 0) {
            resetParticle(p);

            // Stops respawning once this frame's share or the period's maximum is used up. The
            // flag then stays false for the rest of this frame's loop.
            if (mPartsGenOnThisFrame >= mParts_To_GenOnThisFrame || mPartsGenerated >= mMaxPartsPerPeriod) {
                canGenMore = false;
            }

            if (canGenMore) {
                mAliveParticles = true;
                initParticle(p);
                mPartsGenerated++;
                mPartsGenOnThisFrame++;
            }
        } else {
            mAliveParticles = true;
            computeParticle(p);
        }

    }

    private void renderParticle(cParticle p, Graphics3D g3d) {
        if (!p.mActive) {
            return;
        }
        cFxObj fxObj = mFxObj[mCurrFxID];
        int dirX, dirY, ang;
        switch (mType) {

        case 4:
        case 1:

            // Finds the particle's world position through the system transform, then rebuilds a
            // translation in M3G units plus a yaw. The yaw is the system yaw plus the particle's
            // heading minus a quarter turn.
            fxObj.mModelTrans.set(mTrans);
            fxObj.mModelTrans.postTranslate(p.mX, p.mY, p.mZ);
            fxObj.mModelTrans.get(mMatrix);
            fxObj.mModelTrans.setIdentity();
            fxObj.mModelTrans.postTranslate(mMatrix[3] / PLATFORM.mCoord2JsrDivider, mMatrix[7] / PLATFORM.mCoord2JsrDivider, mMatrix[11] / PLATFORM.mCoord2JsrDivider);
            fxObj.mModelTrans.postRotate((mDirYaw + p.mVelYaw - 1024) / 11.37F, 0, 0, 1);
            break;

        case 0:
            mTrans.get(mMatrix);
            fxObj.mModelTrans.setIdentity();
            fxObj.mModelTrans.postTranslate(mMatrix[3] / PLATFORM.mCoord2JsrDivider, mMatrix[7] / PLATFORM.mCoord2JsrDivider, mMatrix[11] / PLATFORM.mCoord2JsrDivider);
            // The angle between the emitter's yaw and the direction to the camera turns the type 0
            // mesh toward the viewer.
            dirX = cGame.s_camX - (int) mMatrix[3];
            dirY = cGame.s_camY - (int) mMatrix[7];
            ang = cMath.angleZeroTo2PI(cMath.angleZeroTo2PI(mDirYaw + mLDirYaw) + 4096 - cMath.atan2(dirX, dirY));
            fxObj.mModelTrans.postRotate((mDirYaw + mLDirYaw) / 11.37F, 0, 0, 1);
            // 90.06157 equals 1024/11.37, the same quarter-turn conversion used for the other
            // angles.
            fxObj.mModelTrans.postRotate(90.06157F, 0, 1, 0);
            if (ang != 0) {
                fxObj.mModelTrans.postRotate(ang / 11.37F, 0, 0, 1);
            }
            fxObj.renderAnim(g3d, 0, p.mAnimationFrame);
            return;
        case 2:
            // Projects the particle to screen space. The sprite is then centered at the viewport
            // middle plus the offsets read from cMath.s_viewportX and s_viewportY.
            cMath.getScrCoorFrom3D(cGame.s_camNearView, cGame.s_camW, cGame.s_camH, cGame.s_camViewportW, cGame.s_camViewportH, cGame.s_camViewX, cGame.s_camViewY, cGame.s_camViewZ, cGame.s_camUpX, cGame.s_camUpY,
                    cGame.s_camUpZ, cGame.s_camRightX, cGame.s_camRightY, cGame.s_camRightZ, cGame.s_camX, cGame.s_camY, cGame.s_camZ, p.mX, p.mY, p.mZ);
            if (mImagePNG != null) {
                // The sheet holds 32x32 cells two to a row: frame 0 is at (0,0), frame 1 at (32,0)
                // and frame 2 at (0,32).
                cGame.s_g.drawRegion(mImagePNG, (p.mAnimationFrame & 1) << 5, (p.mAnimationFrame >> 1) << 5, 32, 32, 0, (cGame.s_screenWidth >> 1) + cMath.s_viewportX, (cGame.s_interfaceTop
                        + (cGame.s_viewportHeight >> 1)) - cMath.s_viewportY, Graphics.VCENTER | Graphics.HCENTER);
            }
            return;
        case 3:
            fxObj.mModelTrans.set(mTrans);
            fxObj.mModelTrans.postTranslate(p.mX, p.mY, p.mZ);
            fxObj.mModelTrans.get(mMatrix);
            fxObj.mModelTrans.setIdentity();
            fxObj.mModelTrans.postTranslate(mMatrix[3] / PLATFORM.mCoord2JsrDivider, mMatrix[7] / PLATFORM.mCoord2JsrDivider, mMatrix[11] / PLATFORM.mCoord2JsrDivider);
            dirX = cGame.s_camX - (int) mMatrix[3];
            dirY = cGame.s_camY - (int) mMatrix[7];
            // Type 3 streaks are rolled about their own axis by the heading-to-camera angle so
            // their face points toward the viewer.
            ang = cMath.angleZeroTo2PI(cMath.angleZeroTo2PI(mDirYaw + p.mVelYaw) + 4096 - cMath.atan2(dirX, dirY));
            fxObj.mModelTrans.postRotate((mDirYaw + p.mVelYaw - 1024) / 11.37F, 0, 0, 1);
            if (ang != 0) {
                fxObj.mModelTrans.postRotate(-ang / 11.37F, 0, 1, 0);
            }
            break;
        default:
            return;
        }

        // Scales are fixed point, with 4096 meaning 1.0.
        fxObj.mModelTrans.postScale(p.mScaleX / 4096f, p.mScaleY / 4096f, p.mScaleZ / 4096f);

        fxObj.mFxMesh.setVtxBuffColor(p.mColor);
        fxObj.render(g3d);
    }

    private static final void resetParticle(cParticle p) {
        p.mActive = false;
    }

    private void computeParticle(cParticle p) {
        int frames;
        switch (mType) {

        case 0:

            frames = 4;
            // Animation frame grows with age. At life 4, (60*4)>>6 gives frame 3.
            p.mAnimationFrame = (short) (((64 - p.mLife) * frames) >> 6);

            break;
        case 2:

            // Scale eases toward 12288 (3.0) by a fraction that grows with age. Starting at 4096
            // with life 56, the gain is (8*8192)>>6 = 1024.
            frames = 12288 - p.mScaleX;
            p.mScaleX = p.mScaleX + (((64 - p.mLife) * frames) >> 6);

            p.mScaleY = p.mScaleZ = p.mScaleX;
            frames = 3;
            p.mAnimationFrame = (short) (((64 - p.mLife) * frames) >> 6);

            p.mVelX += p.mAccX;
            p.mVelY += p.mAccY;
            p.mVelZ += p.mAccZ;

            // Velocity is fixed point with 12 fraction bits, so only whole units move the
            // position.
            p.mX += (p.mVelX) >> 12;
            p.mY += (p.mVelY) >> 12;
            p.mZ += (p.mVelZ) >> 12;

            // Smoke follows 7/8 of the emitter's movement: a shift of 16 moves the particle 14.
            p.mX += ((mNewEmitX - mOldEmitX) * 7) >> 3;
            p.mY += ((mNewEmitY - mOldEmitY) * 7) >> 3;
            p.mZ += ((mNewEmitZ - mOldEmitZ) * 7) >> 3;
            break;
        case 3:
        case 4:
        case 1:

            // The length (Y scale) grows toward a per-type target of 14 (type 3), 20 (type 4) or
            // 17 (type 1) times unit scale.
            frames = ((mType == 3) ? 0xE000 : (mType == 4) ? 0x14000 : 0x11000) - p.mScaleY;
            p.mScaleY += ((64 - p.mLife) * frames) >> 6;
            p.mScaleX = p.mScaleZ = 4096;
            p.mVelX += p.mAccX;
            p.mVelY += p.mAccY;
            p.mVelZ += p.mAccZ;

            p.mX += (p.mVelX) >> 12;
            p.mY += (p.mVelY) >> 12;
            p.mZ += (p.mVelZ) >> 12;
            break;
        }
    }
}
