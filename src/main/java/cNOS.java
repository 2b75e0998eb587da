/*
 * Builds a small alpha-blended triangle mesh once and draws it with M3G at a given position,
 * heading and stretch. The constructor creates the shared static vertex, index and appearance
 * objects the first time it runs, and render reuses them, so an instance must be constructed
 * before render is called. Positions and per-vertex colors come from literal tables, and render
 * rebuilds the one shared Transform on every call.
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

public final class cNOS {
	static VertexBuffer s_nosVtxBuffer;
	static IndexBuffer s_nosIdxBuffer;
	static Appearance s_nosAppearance;
	static Transform s_nosTransform;

	/**
	 * The null check makes later constructions reuse the existing buffers; colors are set after
	 * createNOS because they attach to the vertex buffer it creates.
	 */
	cNOS() {
		if (s_nosVtxBuffer == null) {
			createNOS();
			SetColor();
		}
	}

	private static void createNOS() {
		try {
			s_nosTransform = new Transform();
			s_nosVtxBuffer = new VertexBuffer();

			PolygonMode pm = new PolygonMode();
			pm.setPerspectiveCorrectionEnable(true);
			pm.setCulling(PolygonMode.CULL_NONE);
			// 135 shorts make 45 positions, matching the 15 three-vertex strips below.
			short[] vert = new short[] {
					-20, 5, 24, 0, 4, 26, 0, 7, 18, 0, 7, 18, -20, 9, 18, -20,
					5, 24, 0, -9, 18, 0, -6, 26, -20, -7, 24, -20, -7, 24, -20,
					-11, 17, 0, -9, 18, 0, -6, 26, 0, 4, 26, -20, 5, 24, -20, 5,
					24, -20, -7, 24, 0, -6, 26, -64, 2, 18, -20, 5, 24, -20, 9,
					18, -20, 9, 18, -64, 4, 15, -64, 2, 18, -64, -4, 18, -64,
					-6, 15, -20, -11, 17, -20, -11, 17, -20, -7, 24, -64, -4,
					18, -20, -7, 24, -20, 5, 24, -64, 2, 18, -64, 2, 18, -64,
					-4, 18, -20, -7, 24, -64, -4, 18, -100, 0, 12, -64, -6, 15,
					-100, 0, 12, -64, 2, 18, -64, 4, 15, -64, 2, 18, -100, 0,
					12, -64, -4, 18 };
			// Each vertex has three components stored as 2-byte shorts.
			VertexArray vertArray = new VertexArray(vert.length / 3, 3, 2);
			vertArray.set(0, vert.length / 3, vert);
			// Each strip has 3 vertices, so each triangle stands alone; together they use vertices
			// 0..44 in order.
			int[] stripLen = new int[] { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
					3, 3 };

			// Positions are divided by PLATFORM.mCoord2JsrDivider and by 100; render's scale of
			// 100 on Y and Z cancels the 100.
			s_nosVtxBuffer.setPositions(vertArray,
					1.0f / PLATFORM.mCoord2JsrDivider / 100.0f, null);

			s_nosIdxBuffer = new TriangleStripArray(0, stripLen);

			// Depth testing without depth writes hides the mesh behind opaque geometry already
			// drawn, but the mesh never hides anything drawn after it.
			CompositingMode cm = new CompositingMode();
			cm.setBlending(CompositingMode.ALPHA);
			cm.setDepthTestEnable(true);
			cm.setDepthWriteEnable(false);

			s_nosAppearance = new Appearance();
			s_nosAppearance.setPolygonMode(pm);
			s_nosAppearance.setCompositingMode(cm);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void SetColor() {
		byte[] COLORS = new byte[] {
				-1, -1, 55, -56, -1, -1, 25, -1, -1, 100, 25, -1, -1, 100, 25,
				-1, -1, 100, 55, -56, -1, -1, 55, -56, -1, 100, 55, -1, -1, -1,
				25, -1, -1, -1, 55, -56, -1, -1, 55, -56, -1, 100, 55, -56, -1,
				100, 25, -1, -1, -1, 25, -1, -1, -1, 25, -1, -1, -1, 55, -56,
				-1, -1, 55, -56, -1, -1, 55, -56, -1, -1, 25, -1, -1, -1, 55,
				100, -1, -1, 55, -56, -1, 100, 55, -56, -1, 100, 55, -56, -1,
				-56, 55, 100, -1, -1, 55, 100, -1, -1, 55, 100, -1, -56, 55,
				100, -1, 100, 55, -56, -1, 100, 55, -56, -1, -1, 55, -56, -1,
				-1, 55, 100, -1, -1, 55, -56, -1, -1, 55, -56, -1, -1, 55, 100,
				-1, -1, 55, 100, -1, -1, 55, 100, -1, -1, 55, -56, -1, -56, 55,
				100, -1, -56, 55, 0, -1, -56, 55, 100, -1, -56, 55, 0, -1, -56,
				55, 100, -1, -56, 55, 100, -1, -1, 55, 100, -1, -1, 55, 0, -1,
				-1, 55, 100 };

		// Four one-byte components per vertex (RGBA in M3G); M3G requires this count to equal the
		// position count.
		VertexArray COLOR_ARRAY = new VertexArray(COLORS.length / 4, 4, 1);
		COLOR_ARRAY.set(0, COLORS.length / 4, COLORS);
		s_nosVtxBuffer.setColors(COLOR_ARRAY);
	}

	static void render(Graphics3D g3d, int x, int y, int z, int yaw,
			int rval) {
		// Rebuilt from identity on each call as translate, rotate about Z, then scale, so the
		// scale acts on the mesh first.
		s_nosTransform.setIdentity();
		s_nosTransform.postTranslate(x / PLATFORM.mCoord2JsrDivider,
				y / PLATFORM.mCoord2JsrDivider, z / PLATFORM.mCoord2JsrDivider);
		// yaw in 4096-per-turn units, converted to degrees
		s_nosTransform.postRotate(yaw / 11.37f, 0, 0, 1);
		// X is scaled by 50+rval against 100 on Y and Z: rval 50 keeps the built shape, and rval 0
		// halves it along X.
		s_nosTransform.postScale(50 + rval, 100, 100);
		g3d.render(s_nosVtxBuffer, s_nosIdxBuffer, s_nosAppearance,
				s_nosTransform);
	}
}
