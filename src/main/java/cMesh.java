import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * A textured mesh: cars, track objects and the special race objects. The geometry of a mesh id is
 * loaded once and shared; texture, appearance and transform belong to each instance. A mesh's own
 * frame has its front along -Y, its left along +X and up along +Z, so yaw 0 faces +X in the world.
 */
public class cMesh extends cObject
{
    /** Mesh ids 0..182: track objects 0..91, special objects 92..98, cars 149..182. */
    static final int k_meshCount = 183;

    /** Per mesh id: { texture (cTexture.s_textureFiles index), flags, radius, collidable }. */
    static int[][] s_mMeshProperties = new int[k_meshCount][];
    static short[] s_length = new short[k_meshCount];
    static short[] s_width = new short[k_meshCount];
    /** [mesh][group][i]: 0 red lights, 1 white lights, 2 siren, 3 tyres, 4 NOS, 5 collision quad. */
    static short[][][] s_mAnchorX = new short[k_meshCount][][];
    static short[][][] s_mAnchorY = new short[k_meshCount][][];
    static short[][][] s_mAnchorZ = new short[k_meshCount][][];

    private static VertexBuffer[] s_vertexBuffers = new VertexBuffer[k_meshCount];
    private static IndexBuffer[] s_indexBuffers = new IndexBuffer[k_meshCount];
    private static Appearance s_shadowAppearance;

    /** World position of the last anchor asked for with getAnchorTransform, in game units. */
    static int mLastAnchorX;
    static int mLastAnchorY;
    static int mLastAnchorZ;
    static float[] mTempM = new float[16];

    int mMeshIndex;
    cTexture mTexture;
    Transform mTransform;
    int mX;
    int mY;
    int mZ;
    int mYaw;

    private VertexBuffer mVertexBuffer;
    private IndexBuffer mIndexBuffer;
    private Appearance mAppearance;
    private PolygonMode mPolygonMode;

    cMesh()
    {
        super(0);
        mTransform = new Transform();
    }

    /** The new mesh shares the transform of mesh, so it is drawn wherever mesh was last placed. */
    cMesh(cMesh mesh)
    {
        super(0);
        // Both meshes move with one setTransform on either.
        mTransform = mesh.mTransform;
    }

    /** Library holding the mesh chunk; the chunk index is the mesh id. */
    static String getLib(int meshId)
    {
        // Cars (149 and up) come from "/meshcar"; every lower id from "/meshobj".
        return (meshId >= 149) ? "/meshcar" : "/meshobj";
    }

    static boolean isLoaded(int meshId)
    {
        return s_vertexBuffers[meshId] != null;
    }

    private static int readU16(byte[] data, int off)
    {
        // Unsigned little-endian: bytes 0x34, 0x12 give 0x1234. A cast to short turns 32768..65535
        // into the negative s16 values.
        return (data[off] & 0xff) + ((data[off + 1] & 0xff) << 8);
    }

    /**
     * data null reuses the geometry already loaded for id. Mesh chunk, little-endian:
     * u8 texture, u8 flags (1: texture is an ASprite ".tex", 64: casts a shadow), u8 collidable,
     * u16 radius; u16 n, then one triangle strip of n vertices: n x (s16 x, s16 y, s16 z) in game
     * units, then n x (s8 u, s8 v) where 64 is 1.0. Counter-clockwise triangles face outward.
     */
    public void load(int id, byte[] data)
    {
        // Set first: getFlag below reads mMeshIndex.
        mMeshIndex = id;
        if (data != null)
        {
            // The chunk stores collidable before radius; the array keeps radius at [2] and
            // collidable at [3].
            s_mMeshProperties[id] = new int[] { data[0] & 0xff, data[1] & 0xff, readU16(data, 3), data[2] & 0xff };
            // Header is 5 bytes, n at 5, positions from 7, uv from 7 + 6n: n = 4 puts positions at
            // bytes 7..30 and uv at 31..38.
            int n = readU16(data, 5);
            short[] pos = new short[n * 3];
            for (int i = 0; i < n * 3; i++)
            {
                pos[i] = (short) readU16(data, 7 + 2 * i);
            }
            byte[] uv = new byte[n * 2];
            System.arraycopy(data, 7 + 6 * n, uv, 0, n * 2);

            VertexArray va = new VertexArray(n, 3, 2);
            va.set(0, n, pos);
            VertexArray ta = new VertexArray(n, 2, 1);
            ta.set(0, n, uv);
            VertexBuffer vb = new VertexBuffer();
            vb.setPositions(va, 1.0f / PLATFORM.mCoord2JsrDivider, null);
            // An s8 coordinate of 64 is 1.0, so -128..127 spans -2.0 to just under 2.0; the repeat
            // wrap handles values outside 0..1.
            vb.setTexCoords(0, ta, 1.0f / 64, null);
            s_vertexBuffers[id] = vb;
            s_indexBuffers[id] = new TriangleStripArray(0, new int[] { n });
        }
        // With data null, the id must already be loaded, or the buffers stay null and the property
        // lookup below throws.
        mVertexBuffer = s_vertexBuffers[id];
        mIndexBuffer = s_indexBuffers[id];

        // 241 = Texture2D.WRAP_REPEAT. Sprite textures get a Texture2D of their own, so each car
        // can take its own image and palette.
        mTexture = cTexture.getTexture(0, s_mMeshProperties[id][0], false, false, 241, 241, getFlag(1), false);
        mPolygonMode = new PolygonMode();
        mPolygonMode.setPerspectiveCorrectionEnable(true);
        mAppearance = new Appearance();
        mAppearance.setPolygonMode(mPolygonMode);
        mAppearance.setTexture(0, mTexture.mTexture);
    }

    public void unload()
    {
        if (mTexture != null)
        {
            mTexture.unload();
            mTexture = null;
        }
        // Clears the shared slot of the id: other instances keep their own buffers and still draw,
        // but a later load(id, null) then needs the data again.
        s_vertexBuffers[mMeshIndex] = null;
        s_indexBuffers[mMeshIndex] = null;
        mVertexBuffer = null;
        mIndexBuffer = null;
        mAppearance = null;
    }

    /**
     * "/meshprop" chunk, little-endian: u16 length, u16 width (game units); then for each anchor
     * group 0..5: u8 count, count x (s16 x, s16 y, s16 z) in the mesh frame. Tyres are front left,
     * front right, rear left, rear right; a collision quad lists its corners in the same order, so
     * corners 1 and 2 are diagonal as cMath.pointInRectangle expects.
     */
    static void _loadAnchors(int id, byte[] data)
    {
        s_length[id] = (short) readU16(data, 0);
        s_width[id] = (short) readU16(data, 2);
        s_mAnchorX[id] = new short[6][];
        s_mAnchorY[id] = new short[6][];
        s_mAnchorZ[id] = new short[6][];
        int off = 4;
        for (int g = 0; g < 6; g++)
        {
            // Count is one unsigned byte, 0..255; each anchor takes 6 bytes, so a group of 2 uses
            // 13.
            int n = data[off++] & 0xff;
            s_mAnchorX[id][g] = new short[n];
            s_mAnchorY[id][g] = new short[n];
            s_mAnchorZ[id][g] = new short[n];
            for (int i = 0; i < n; i++, off += 6)
            {
                s_mAnchorX[id][g][i] = (short) readU16(data, off);
                s_mAnchorY[id][g][i] = (short) readU16(data, off + 2);
                s_mAnchorZ[id][g][i] = (short) readU16(data, off + 4);
            }
        }
    }

    void loadAnchors(int id, byte[] data)
    {
        _loadAnchors(id, data);
    }

    /**
     * Places anchor i of a group through the mesh transform. With bPosition the world position in
     * game units goes to mLastAnchorX/Y/Z; with bTransform, t becomes the anchor's model transform.
     */
    void getAnchorTransform(Transform t, int group, int i, boolean bPosition, boolean bTransform)
    {
        float x = s_mAnchorX[mMeshIndex][group][i] / PLATFORM.mCoord2JsrDivider;
        float y = s_mAnchorY[mMeshIndex][group][i] / PLATFORM.mCoord2JsrDivider;
        float z = s_mAnchorZ[mMeshIndex][group][i] / PLATFORM.mCoord2JsrDivider;

        if (bTransform)
        {
            // postTranslate works in the mesh frame, so the anchor offset turns and scales with
            // the mesh.
            t.set(mTransform);
            t.postTranslate(x, y, z);
        }
        if (bPosition)
        {
            // Transform.get gives a row-major 4x4 matrix; the point is multiplied through it, then
            // scaled back to game units.
            mTransform.get(mTempM);
            mLastAnchorX = (int) ((mTempM[0] * x + mTempM[1] * y + mTempM[2] * z + mTempM[3]) * PLATFORM.mCoord2JsrDivider);
            mLastAnchorY = (int) ((mTempM[4] * x + mTempM[5] * y + mTempM[6] * z + mTempM[7]) * PLATFORM.mCoord2JsrDivider);
            mLastAnchorZ = (int) ((mTempM[8] * x + mTempM[9] * y + mTempM[10] * z + mTempM[11]) * PLATFORM.mCoord2JsrDivider);
        }
    }

    /**
     * Angles use 4096 units per turn. The quarter turn added to yaw points the mesh front (-Y) along
     * yaw; positive pitch lifts the front and positive roll lowers the right side.
     */
    void setTransform(int x, int y, int z, int yaw, int pitch, int roll)
    {
        mX = x;
        mY = y;
        mZ = z;
        mYaw = yaw;
        mTransform.setIdentity();
        mTransform.postTranslate(x / PLATFORM.mCoord2JsrDivider, y / PLATFORM.mCoord2JsrDivider, z / PLATFORM.mCoord2JsrDivider);
        // Transforms apply to the vertex in reverse order: roll, then pitch, then yaw, then the
        // move. Yaw 1024 plus the quarter turn is 2048, about 180 degrees.
        mTransform.postRotate((yaw + 1024) / 11.37f, 0, 0, 1);
        if (pitch != 0) mTransform.postRotate(-pitch / 11.37f, 1, 0, 0);
        if (roll != 0) mTransform.postRotate(roll / 11.37f, 0, -1, 0);
    }

    /** Track objects: rz turns the object further about Z, so it adds to yaw. */
    public void setTransform(int x, int y, int z, int yaw, int rx, int ry, int rz)
    {
        // rx and ry become pitch and roll.
        setTransform(x, y, z, yaw + rz, rx, ry);
    }

    public void setRotateZ(int yaw)
    {
        // Pitch and roll are dropped, and so is any scale: setTransform starts from the identity.
        setTransform(mX, mY, mZ, yaw, 0, 0);
    }

    void setScale(float sx, float sy, float sz)
    {
        // Applied in the mesh frame; any later setTransform discards it, so call it after placing
        // the mesh.
        mTransform.postScale(sx, sy, sz);
    }

    void setCulling(int culling)
    {
        // mPolygonMode exists only after load.
        mPolygonMode.setCulling(culling);
    }

    void render(Graphics3D g3d)
    {
        g3d.render(mVertexBuffer, mIndexBuffer, mAppearance, mTransform);
    }

    /** Draws the mesh flattened on its base in one colour, moved by (dx, dy) game units. */
    void renderAsShadow(Graphics3D g3d, int dx, int dy, int color)
    {
        if (s_shadowAppearance == null)
        {
            CompositingMode cm = new CompositingMode();
            cm.setBlending(CompositingMode.ALPHA);
            cm.setDepthWriteEnable(false);
            s_shadowAppearance = new Appearance();
            s_shadowAppearance.setCompositingMode(cm);
        }
        // The vertex buffer is shared by every instance of this mesh id, so its default colour
        // must be put back after drawing.
        int oldColor = mVertexBuffer.getDefaultColor();
        mVertexBuffer.setDefaultColor(color);
        Transform t = cMath.s_tempTrans;
        t.setIdentity();
        t.postTranslate((mX + dx) / PLATFORM.mCoord2JsrDivider, (mY + dy) / PLATFORM.mCoord2JsrDivider, mZ / PLATFORM.mCoord2JsrDivider);
        // Flattens the mesh onto its base height: 200 units tall becomes 2. Pitch and roll are
        // left out.
        t.postScale(1, 1, 0.01f);
        t.postRotate((mYaw + 1024) / 11.37f, 0, 0, 1);
        // The shadow appearance has no texture and the buffer no per-vertex colours, so the
        // default colour, alpha included, fills the mesh.
        g3d.render(mVertexBuffer, mIndexBuffer, s_shadowAppearance, t);
        mVertexBuffer.setDefaultColor(oldColor);
    }

    /** False once the whole mesh lies behind the camera. */
    boolean inFrustrum()
    {
        // Distance ahead of the camera along its yaw, with length plus width as margin: length
        // 400, width 200 stays true until 600 units behind. Side limits are not tested. Offsets
        // past about 524000 units would overflow the product.
        return ((mX - cGame.s_camX) * cMath.cos(cGame.s_camYaw) + (mY - cGame.s_camY) * cMath.sin(cGame.s_camYaw) >> 12) > -(s_length[mMeshIndex] + s_width[mMeshIndex]);
    }

    boolean getFlag(int flag)
    {
        // Flag bits: 1 sprite texture, 64 casts a shadow.
        return (s_mMeshProperties[mMeshIndex][1] & flag) != 0;
    }

    public int getPropRadius()
    {
        return s_mMeshProperties[mMeshIndex][2];
    }

    public int getPropCollidable()
    {
        return s_mMeshProperties[mMeshIndex][3];
    }
}
