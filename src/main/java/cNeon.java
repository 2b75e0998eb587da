/*
 * Builds and draws a translucent glow in the M3G 3D API, made of four triangle strips whose vertex
 * colour fades from opaque inner points to transparent outer points. The geometry, appearance,
 * transform and colour live in static fields, so every instance shares one mesh. The constructor
 * must run before render or SetColor, because only createNeon allocates the vertex buffer and
 * transform those methods use. SetColor can be called again later to recolour the same mesh
 * without rebuilding it. render only rebuilds the transform and submits the shared mesh, scaled by
 * the given length and width.
 */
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
 * 霓虹灯对象。<p>
 */
public final class cNeon
{
    /** 霓虹灯的顶点缓冲    */
    static VertexBuffer   s_neonVtxBuffer;
    /** 霓虹灯的索引缓冲  */
    static IndexBuffer    s_neonIdxBuffer;
    /** 霓虹灯的外观  */
    static Appearance     s_neonAppearance;
    /** 霓虹灯的变形  */
    static Transform      s_neonTransform;

    /** 霓虹灯的颜色  */
    static byte           s_neonRed, s_neonGreen, s_neonBlue;

    /**
     * 创建一个霓虹灯对象。<p>
     * @param   r   灯光颜色的红色分量。
     * @param   g   灯光颜色的绿色分量。
     * @param   b   灯光颜色的蓝色分量。
     */
    cNeon(byte r, byte g, byte b)
    {
        // The colour is kept in static fields, so a second construction overwrites the colour and
        // geometry of every earlier instance.
        s_neonRed = r;
        s_neonGreen = g;
        s_neonBlue = b;
        // Geometry must be built first: SetColor calls setColors on s_neonVtxBuffer, which is
        // still null before createNeon runs.
        createNeon();
        SetColor(s_neonRed, s_neonGreen, s_neonBlue);
    }

    /**
     * 创建霓虹灯的几何体和外观。<p>
     */
    private static void createNeon()
    {
        try
        {
            // The transform is allocated once here and reset on each render call rather than
            // reallocated per frame.
            s_neonTransform = new Transform();
            s_neonVtxBuffer = new VertexBuffer();

            // 创建渲染轮廓.
            PolygonMode pm;

            // 创建外观
            (pm = new PolygonMode()).setPerspectiveCorrectionEnable(true);
            // 不剔除任何面.
            pm.setCulling(PolygonMode.CULL_NONE);

            // 创建顶点   .
            short[] vert =
            {
                    // *** Dark glow ***
                    -49, 30,  0,   // 1    <- F
                    -49, 20, 10,   // 7
                    -52, 28,  0,   // 2   <- A
                    -49, 20, 10,   // 7
                    -54, 20,  0,   // 3   <- B
                    -49,  0, 10,   // 7
                    -54,-20,  0,   // 4   <- C
                    -49,-20, 10,   // 7
                    -52,-28,  0,   // 5   <- H
                    -49,-20, 10,   // 7
                    -49,-30,  0,   // 6   <- G
                    -49,-20, 10,   // 7
                    -29,-25,  0,   // 9   <- E
                    -49,-20, 10,   // 7
                    -29, 25,  0,   // 8   <- D
                    -49, 20, 10,   // 7
                    -49, 30,  0,   // 1   <- F
                    -49, 20, 10,   // 7

                    // *** Dark glow ***
                    49, 30,   0,   // 1    <- F
                    49, 20,  10,   // 7
                    52, 28,   0,   // 2   <- A
                    49, 20,  10,   // 7
                    54, 20,   0,   // 3   <- B
                    49,  0,  10,   // 7
                    54,-20,   0,   // 4   <- C
                    49,-20,  10,   // 7
                    52,-28,   0,   // 5   <- H
                    49,-20,  10,   // 7
                    49,-30,   0,   // 6   <- G
                    49,-20,  10,   // 7
                    29,-25,   0,   // 9   <- E
                    49,-20,  10,   // 7
                    29, 25,   0,   // 8   <- D
                    49, 20,  10,   // 7
                    49, 30,   0,   // 1   <- F
                    49, 20,  10,   // 7

                    // *** Hot glow ***
                    20, 42,   0,    // 9
                    10, 42,  10,   // 7
                    18, 45,   0,   // 8
                    10, 42,  10,   // 7
                    10, 47,   0,   // 1
                    0,  42,  10,   // 7
                    -10, 47,   0,   // 2
                    -10, 42,  10,   // 7
                    -18, 45,   0,   // 3
                    -10, 42,  10,   // 7
                    -20, 42,   0,   // 4
                    -10, 42,  10,   // 7
                    -15, 25,   0,   // 6
                    -10, 42,  10,  // 7
                    15,  25,   0,  // 5
                    10, 42,  10,   // 7
                    20, 42,   0,    // 9
                    10, 42,  10,  // 7

                    // *** Hot glow ***
                    20, -42,   0,    // 9
                    10, -42,  10,   // 7
                    18, -45,   0,   // 8
                    10, -42,  10,   // 7
                    10, -47,   0,   // 1
                    0,  -42,  10,   // 7
                    -10, -47,   0,   // 2
                    -10, -42,  10,   // 7
                    -18, -45,   0,   // 3
                    -10, -42,  10,   // 7
                    -20, -42,   0,   // 4
                    -10, -42,  10,   // 7
                    -15, -25,   0,   // 6
                    -10, -42,  10,  // 7
                    15,  -25,   0,  // 5
                    10, -42,  10,   // 7
                    20, -42,   0,    // 9
                    10, -42,  10,  // 7
            };
            // The table holds 4 strips of 18 vertices with 3 shorts each, 216 shorts in all, so
            // this makes 72 vertices; component size 2 matches the short array.
            VertexArray vertArray = new VertexArray(vert.length / 3, 3, 2);
            // Each strip loops a ring of outer points at z=0 and puts an inner point at z=10
            // between them, ending on its first outer pair so the ring closes.
            vertArray.set(0, vert.length / 3, vert);

            // The four lengths of 18 must add up to the 72 vertices in the position table and in
            // SetColor's colour table; if one table changes, all three must change with it.
            int[] stripLen=
            {
                    6+6+6, 6+6+6, 6+6+6, 6+6+6
            } ;

            // Scaling by 1/(mCoord2JsrDivider*100) makes table units a percentage, since render
            // later scales x by length, y by width and z by 100. Example: vertex x=54 with length
            // 200 ends at 54*200/100 = 108 game units, then divided by mCoord2JsrDivider, the same
            // divisor render applies to the position.
            s_neonVtxBuffer.setPositions(vertArray, (1.0f/ PLATFORM.mCoord2JsrDivider/100f), null);
            // Starting index 0 with no explicit index list makes the strips use vertices 0..17,
            // 18..35, 36..53 and 54..71 in order.
            s_neonIdxBuffer = new TriangleStripArray(0, stripLen);

            // 创建混合.
            CompositingMode cm;
            // 创建 alpha 混合.
            (cm = new CompositingMode()).setBlending(CompositingMode.ALPHA);
            // 开启深度测试.
            cm.setDepthTestEnable(true);
            // Depth is tested but not written, so the glow is hidden behind solid geometry yet
            // never blocks what is drawn after it, and overlapping glow strips do not cut each
            // other out.
            cm.setDepthWriteEnable(false);

            // 创建外观对象..
            s_neonAppearance = new Appearance();
            // The polygon mode turns off face culling, so the flat strips show from both sides
            // whatever the rotation.
            s_neonAppearance.setPolygonMode(pm);
            // 设置混合.
            s_neonAppearance.setCompositingMode(cm);
        } catch (Exception e)
        {
            // On failure the trace is printed and construction continues; fields assigned before
            // the failing step stay set and those after it stay null.
            e.printStackTrace();
        }
    }

    /**
     * 设置霓虹灯的颜色。<p>
     * @param   r   灯光颜色的红色分量。
     * @param   g   灯光颜色的绿色分量。
     * @param   b   灯光颜色的蓝色分量。
     */
    static void SetColor(byte r, byte g, byte b)
    {
        // The stored colour is updated before the table is built, because the table reads the
        // static fields rather than the parameters.
        s_neonRed = r;
        s_neonGreen = g;
        s_neonBlue = b;
        // All 72 vertices get the same RGB. Alpha alternates 0 for the outer ring points and 255
        // for the inner points, so alpha blending makes each strip fade from solid inside to clear
        // at the edge. The byte cast turns 255 into -1, but M3G reads byte colour components as
        // unsigned, so it still means full opacity.
        byte[] COLORS =
        {
                // *** Dark glow ***
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // Start, G = 0
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 2
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 3
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 4
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 5
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 6
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 9
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 8
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 1
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Back to start

                // *** Dark glow ***
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // Start, G = 0
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 2
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 3
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 4
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 5
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 6
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 9
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 8
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 1
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Back to start

                // *** Hot glow ***
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // Start, G = 0
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 2
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 3
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 4
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 5
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 6
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 9
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 8
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 1
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Back to start

                // *** Hot glow ***
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // Start, G = 0
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 2
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 3
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 4
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 5
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 6
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 9
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 8
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Make inner outer
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+0),   // 1
                s_neonRed,s_neonGreen,s_neonBlue, (byte)(255-255+255),   // 7 = Back to start
        };
        // Four bytes per vertex (RGBA) over 288 bytes gives 72 colours; M3G rejects a colour array
        // whose vertex count differs from the positions' count.
        VertexArray COLOR_ARRAY = new VertexArray(COLORS.length / 4, 4, 1);
        COLOR_ARRAY.set(0, COLORS.length / 4, COLORS);
        // A new colour array replaces the old one on each call; positions and strips stay
        // untouched.
        s_neonVtxBuffer.setColors(COLOR_ARRAY);
    }
    /**
     * 渲染霓虹灯。 <p>
     * @param   g3d     图形渲染对象。
     * @param   x       灯的位置 X 坐标。
     * @param   y       灯的位置 Y 坐标。
     * @param   z       灯的位置 Z 坐标。
     * @param   yaw     灯的旋转角度。
     * @param   width   霓虹灯矩形的宽度。
     * @param   length  霓虹灯矩形的长度。
     */
    static void render(Graphics3D g3d, int x, int y, int z, int yaw, int width, int length)
    {
        // The transform is reset each call because the post-multiplications below accumulate onto
        // whatever the transform already holds.
        s_neonTransform.setIdentity();
        // Post-multiplying means the scale is applied to vertices first, then the rotation, then
        // this translation, so length and width stretch the mesh along its own axes before it
        // turns.
        s_neonTransform.postTranslate(x/ PLATFORM.mCoord2JsrDivider, y/ PLATFORM.mCoord2JsrDivider,
                z/PLATFORM.mCoord2JsrDivider);
        // postRotate takes degrees about the z axis, so yaw is divided by 11.37; for example, yaw
        // 1024 becomes about 90.06 degrees.
        s_neonTransform.postRotate(yaw / 11.37f, 0, 0, 1);
        // Length stretches the local x axis and width the local y axis; together with the 1/100
        // factor in the positions, a table coordinate of 100 reaches the full length or width.
        int   xScale = length;
        int   yScale = width;
        // The z scale of 100 cancels the 1/100 factor from setPositions, so the z=10 inner points
        // rise 10 game units regardless of length or width.
        s_neonTransform.postScale(xScale, yScale, 100.0f);
        // This needs the constructor to have run, since the buffers, appearance and transform are
        // only created in createNeon.
        g3d.render(s_neonVtxBuffer, s_neonIdxBuffer, s_neonAppearance, s_neonTransform);
    }

}
