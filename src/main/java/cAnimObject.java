import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * The animated strip across a road block: a band of repeating arrows (/commontex slot 9) that
 * scrolls along the block. Direction and width are static, set per block before render.
 */
public final class cAnimObject
{
    /** Arrow repeats across the strip; updateTexCoords moves the arrows 1/8 of one per step. */
    private static final int k_repeats = 8;

    static boolean s_directionRight;
    /** Strip width in units. */
    static float s_scaleX;

    VertexBuffer mVtxBuffer;
    IndexBuffer  mIdxBuffer;
    Appearance   mAppearance;
    cTexture     mTexture;
    Transform    mTransform = new Transform();
    int mX, mY, mZ, mYaw;
    int mFrame;

    /**
     * Builds a strip 100 units wide (x) from 100 to 200 units high (z), placed at x, y, z.
     */
    cAnimObject(int x, int y, int z)
    {
        // Strip order top-left, bottom-left, top-right, bottom-right: x -50..50, z 200 then 100.
        short[] vert = { -50, 0, 200, -50, 0, 100, 50, 0, 200, 50, 0, 100 };
        // u runs 0..8 across the strip, so the arrow image repeats 8 times; v covers it once.
        short[] tex  = { 0, 0, 0, 1, k_repeats, 0, k_repeats, 1 };
        VertexArray va = new VertexArray(4, 3, 2);
        va.set(0, 4, vert);
        VertexArray ta = new VertexArray(4, 2, 2);
        ta.set(0, 4, tex);
        mVtxBuffer = new VertexBuffer();
        // 100 game units make one M3G unit.
        mVtxBuffer.setPositions(va, 1.0f/PLATFORM.mCoord2JsrDivider, null);
        mVtxBuffer.setTexCoords(0, ta, 1.0f, null);
        // One strip of 4 vertices: two triangles.
        mIdxBuffer = new TriangleStripArray(0, new int[] { 4 });

        // u repeats, v clamps
        mTexture = cTexture.getTexture(2, 9, false, false, 241, 240, false, false);
        PolygonMode pm = new PolygonMode();
        // A negative x scale in render reverses the winding, so culling stays off to keep the
        // mirrored strip drawn.
        pm.setCulling(PolygonMode.CULL_NONE);
        mAppearance = new Appearance();
        mAppearance.setPolygonMode(pm);
        mAppearance.setTexture(0, mTexture.mTexture);

        setCoords(x, y, z, 0);
    }

    static void setDirectionRight(boolean right)
    {
        s_directionRight = right;
    }

    static void setScaleX(float scaleX)
    {
        s_scaleX = scaleX;
    }

    /** Units, and a yaw of 4096 per turn, as for the meshes. */
    void setCoords(int x, int y, int z, int yaw)
    {
        mX = x;
        mY = y;
        mZ = z;
        mYaw = yaw;
    }

    /** Advances the scroll by one step and moves the texture with it. */
    void updateTexCoords()
    {
        // After 8 steps the shift is one whole repeat, which looks like no shift, so the scroll
        // loops without a jump.
        mFrame = (mFrame + 1) & 7;
        mTexture.mTexture.setTranslation(-mFrame/8.0f, 0, 0);
    }

    /**
     * Turned as cMesh.setTransform turns the road block (yaw plus a quarter turn) and moved half its
     * width along x, so it covers x 0..width as the block does. A negative x scale mirrors the strip
     * in place, so the arrows point and run the other way.
     */
    void render(Graphics3D g3d)
    {
        mTransform.setIdentity();
        mTransform.postTranslate(mX/PLATFORM.mCoord2JsrDivider, mY/PLATFORM.mCoord2JsrDivider, mZ/PLATFORM.mCoord2JsrDivider);
        // 11.37 is about 4096/360, turning yaw units into degrees; 1024 is the quarter turn.
        mTransform.postRotate((mYaw + 1024)/11.37f, 0, 0, 1);
        // Transforms apply to the vertex in reverse order: the scale runs first. Width 300: scale
        // 3 gives x -150..150, this shift moves it to 0..300.
        mTransform.postTranslate(s_scaleX/2/PLATFORM.mCoord2JsrDivider, 0, 0);
        mTransform.postScale((s_directionRight ? s_scaleX : -s_scaleX)/100, 1, 1);
        g3d.render(mVtxBuffer, mIdxBuffer, mAppearance, mTransform);
    }
}
