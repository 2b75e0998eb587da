/**
 * cObject 类是游戏对象继承的基础类。<p>
 */
public class cObject
{

    /** 这个对象的类型。 <p>
     * 0 为 cObject 基础类型，其余值由派生类决定。 */
    private byte    mType = 0;

    /** 这个标记标记对象为可用的或者不可用的。 */
    boolean mEnabled = true;

    /**
     * cObject 类的构造函数。<p>
     * @param   type        对象的类型。
     */
    cObject(int type)
    {
        // The type is narrowed to a byte, so values outside -128..127 wrap.
        this.mType = (byte)type;
    }

    /**
     * 询问对象的类型。<p>
     * @return  对象的类型。
     */
    final int getType()
    {
        // The method is final, so subclasses cannot change how the type is reported.
        return mType; // No way to overwrite this...
    }

    /**
     *  设置对象的位置和旋转。<p>
     * 基础类中什么也不做。
     */
    public void setTransform(int x, int y, int z, int yaw, int rx, int ry, int rz)
    {
    }

    /**
     *  通过参数设置对象的旋转角度。<p>
     * @param   yaw   旋转角度。
     */
    public void setRotateZ(int yaw)
    {
    }

    /**
     * 加载对象的附加数据。<p>
     * @param   index       索引。
     * @param   data        从文件取得的数据。
     */
    public void load(int index, byte[] data)
    {
    }

    /**
     * 释放装入的数据。<p>
     */
    public void unload()
    {
    }

    // == Properties
    // ==========================================================================

    /**
     * 对象的碰撞半径。<p>
     * @return  radius or 0 if they don't collide at all.
     */
    public int getPropRadius()
    {
        // Zero here means the object takes no part in collision tests.
        return 0;
    }

    /**
     * 对象的可视距离。
     */
    public int getPropViewDistance()
    {
        // The platform flag switches every object that keeps this default between two fixed view
        // distances.
        if(PLATFORM.bDoubleViewDistance)
            return 7500;
        return 4500;
    }

    /**
     * 对象是否翻转。
     */
    public boolean getPropFlip()
    {
        // The base object is never flipped unless a subclass overrides this.
        return false;
    }

    // 碰撞类型，基础类返回 0。
    public int getPropCollidable()
    {
        // The base type is not collidable; subclasses return their own collision type.
        return 0;
    }
}
