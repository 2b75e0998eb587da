import java.util.Vector;

import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;

/**
 * A light or effect sprite: one cFx quad placed by mModelTrans. The fx type picks the shape from
 * k_fxProps; the variant is the /commontex slot of its texture, -1 for a flat colour.
 */
public final class cFxObj
{
    /**
     * Per fx type: cFx type, width, height (units), frame width, frame height, texture width,
     * texture height (pixels; 0 = no texture). Frames lie side by side along u.
     */
    private static final short[][] k_fxProps = {
        { 0,  60,  60, 32, 32,  32, 32 },   // 0 road lights, red and white
        { 0,  64,  64, 32, 32,  32, 32 },   // 1 smoke
        { 0,  40,  40, 32, 32,  32, 32 },   // 2 unused
        { 0, 100, 100, 32, 32, 128, 32 },   // 3..5 particle system 0, 4 frames
        { 0, 150, 150, 32, 32, 128, 32 },
        { 0, 200, 200, 32, 32, 128, 32 },
        { 0,   8,   8,  0,  0,   0,  0 },   // 6 sparks
        { 0, 300,   2,  0,  0,   0,  0 },   // 7 speed lines
        { 2,  30,  30, 32, 32,  32, 32 },   // 8 back light; its blur vertex stretches with the x scale
        { 0, 250, 250, 32, 32, 256, 32 },   // 9 count-down, 8 frames
        { 0,  60,  60, 32, 32,  32, 32 },   // 10 front light
        { 0,   4,   4, 32, 32,  64, 32 },   // 11 siren, one frame per anchor
    };

    /** Objects whose mesh createFxMeshes has not built yet. */
    private static Vector s_newFx = new Vector();

    /** Scratch matrix, cleared with the other temp arrays while loading. */
    static float[] mMatrix = new float[16];

    /**
     * A byte is enough for fx types 0..11.
     */
    private byte mType;

    public cFx mFxMesh;
    public Transform mModelTrans = new Transform();
    public boolean mCanBlur = true;
    /** World position of the light, set by callers together with mModelTrans. */
    public int mX, mY, mZ;

    /**
     * The texture is requested now so the level's texture loading fills it; the geometry waits
     * for createFxMeshes.
     */
    public cFxObj(int fxType, int variant)
    {
        mType = (byte)fxType;
        // fxType outside 0..11 throws ArrayIndexOutOfBoundsException.
        short[] p = k_fxProps[fxType];
        mFxMesh = new cFx(p[0], p[1], p[2], 0);
        mFxMesh.setBaseTexCoor(0, 0, p[3], p[4], p[5], p[6]);
        // Only type 2 (the back light) gets the extra triangles, at half a frame: 16 x 16 for
        // 32-pixel frames.
        if( p[0]==2 ) mFxMesh.setExtra2Triangles(p[3]>>1, p[4]>>1);
        // 240 is Texture2D.WRAP_CLAMP, so frames do not bleed into their neighbours; variant -1
        // keeps no texture.
        if( variant>=0 ) mFxMesh.mTexture = cTexture.getTexture(2, variant, false, false, 240, 240, false, false);
        // Queued for createFxMeshes; an object unloaded before then is taken off the queue.
        s_newFx.addElement(this);
    }

    /**
     * Builds geometry and appearance of every cFxObj made since the last call. Blended and depth
     * tested without depth writes; the colour stored by setVtxBuffColor is applied last.
     */
    public static void createFxMeshes()
    {
        for( int i = 0; i<s_newFx.size(); i++ ){
            cFx fx = ((cFxObj)s_newFx.elementAt(i)).mFxMesh;
            fx.genGeom();
            fx.createAppearance(CompositingMode.ALPHA, PolygonMode.CULL_NONE, true, true, false);
            fx.setVtxBuffColor(fx.mDefaultColor);
        }
        // Cleared only after the loop, so every queued object is built once.
        s_newFx.removeAllElements();
    }

    public void render(Graphics3D g3d)
    {
        mFxMesh.render(g3d, mModelTrans);
    }

    /**
     * Shifts the texture to the given frame (along u) and row (along v), draws, then puts the
     * texture transform back.
     */
    public void renderAnim(Graphics3D g3d, int anim, int frame)
    {
        short[] p = k_fxProps[mType];
        // Count-down frame 3 shifts u by 3·32 = 96 pixels of its 256-pixel texture, whose 8 frames
        // fill it.
        mFxMesh.transformTexture(frame*p[3], anim*p[4]);
        render(g3d);
        // Without this a later plain render would keep showing this frame.
        mFxMesh.restoreTextureTransform();
    }

    public void unload()
    {
        mFxMesh.unload();
        // Stops createFxMeshes from building geometry for an object already unloaded.
        s_newFx.removeElement(this);
    }
}
