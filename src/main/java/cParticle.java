/**
 * 这个类为粒子保持数据
 */
public final class cParticle
{

    /** 实例值  */
    public static int instantion=0;

    // Settings ============================


    /** 粒子寿命长度 */
    public short mLife         = -1;

    /** 寿命每个时刻下降值 */
    public short mDegradation   =  1;

    /** 粒子的位置 x 坐标 */
    public int   mX             =  0;
    /** 粒子的位置 y 坐标 */
    public int   mY             =  0;
    /** 粒子的位置 z 坐标 */
    public short mZ             =  0;

    /** 位置更新时，保存的速度 yaw 值 */
    public int   mVelYaw        =  0;
    /** 粒子的速度在 x 坐标 */
    public int   mVelX          =   0;
    /** 粒子的速度在 y 坐标  */
    public int   mVelY          =   0;
    /** 粒子的速度在 z 坐标 */
    public int   mVelZ          =   0;

    /** 粒子的加速度在 x 坐标 */
    public int   mAccX          = 0;
    /** 粒子的加速度在 y 坐标 */
    public int   mAccY          = 0;
    /** 粒子的加速度在 z 坐标 */
    public int   mAccZ          = 0;

    /** 粒子的动画帧 */
    public short mAnimationFrame = 0;
    /** 粒子的规模缩放比例 */
    public int   mScaleX         = 4096;
    /** 粒缩放规模为 y 坐标 */
    public int   mScaleY         = 4096;
    /** 粒子的缩放规模为 z 坐标 */
    public int   mScaleZ         = 4096;
    /** 像素格式细节的粒子颜色 */
    public int   mColor          = 0;

    /** <code>true</code> if the particle is actually used. */
    public boolean mActive       = false;

    /**
     * 设置粒子的位置
     * @param x     粒子的位置 x 坐标 .
     * @param y     粒子的位置 y 坐标 .
     * @param z     粒子的位置 z 坐标 .
     */
    public final void setPos(int x, int y, int z)
    {
        // Only z is narrowed to a short, so z values outside -32768..32767 wrap while x and y keep
        // full range.
        mX = x;
        mY = y;
        mZ = (short)z;
    }

    /**
     * 设置粒子的速度     。
     * @param vel = 粒子移动所在的方向的速度.
     * @param velYaw = 移动方向的偏航角.
     * @param velPitch = 上下移动的俯仰角   .
     */
    public final void setVel(int vel, int velYaw, int velPitch)
    {
        // The yaw is stored alongside the components so later updates can read the heading without
        // recovering it from them.
        mVelYaw = velYaw;
        // Components are speed times the cMath results, so they carry whatever fixed-point scale
        // cMath uses, consistent with the 4096 unit scales above.
        mVelX = vel * cMath.cos(velYaw);
        mVelY = vel * cMath.sin(velYaw);
        // Vertical speed uses only the pitch and horizontal speed ignores it, so the total speed
        // grows with pitch rather than staying at vel.
        mVelZ = vel * cMath.sin(velPitch);
    }

    /**
     * 设置 X, Y and Z 的粒子加速度。   。
     * @param acc = 粒子移动所在的方向的加速度.
     * @param accYaw = 加速度方向的偏航角.
     * @param accPitch = 上下加速度的俯仰角   .
     */
    public final void setAcc(int acc, int accYaw, int accPitch)
    {
        // Acceleration is split the same way as velocity, with the same pitch behaviour and
        // fixed-point scale.
        mAccX = acc * cMath.cos(accYaw);
        mAccY = acc * cMath.sin(accYaw);
        mAccZ = acc * cMath.sin(accPitch);
    }
}
