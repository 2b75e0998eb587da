import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * Flat lines on the ground, as the tyre marks: a strip of quads along a ring buffer of points.
 */
public final class cLine {
	/** Up to 20 points, two vertices (left, right) of 3 shorts each, relative to the first point. */
	static short[] vtx = new short[20 * 2 * 3];

	private static VertexArray s_vtxArray = new VertexArray(20 * 2, 3, 2);
	private static VertexBuffer s_vtxBuffer = new VertexBuffer();
	/** One strip per point count, made on first use. */
	private static TriangleStripArray[] s_strips = new TriangleStripArray[21];
	private static Appearance s_appearance = new Appearance();
	private static Transform s_transform = new Transform();

	static {
		s_vtxBuffer.setPositions(s_vtxArray, 1.0f / PLATFORM.mCoord2JsrDivider, null);
		PolygonMode pm = new PolygonMode();
		pm.setCulling(PolygonMode.CULL_NONE);
		s_appearance.setPolygonMode(pm);
	}

	/**
	 * Draws the points start .. current-1 of the ring (xs.length long, at most 20) as a band
	 * `width` units wide, 3 units above the points, in the flat colour 0xRRGGBB. Fewer than two
	 * points draw nothing.
	 */
	static void polyLine3d(Graphics3D g3d, int start, int current, int[] xs, int[] ys, short[] zs, int width, int colour) {
		int n = xs.length;
		// Wraps around the ring: n 20, start 18, current 3 gives (3-18+20)%20 = 5 points, 18, 19,
		// 0, 1, 2. current equal to start gives 0 and draws nothing.
		int count = (current - start + n) % n;
		if (count < 2)
			return;

		// Vertices are stored relative to the first point so they fit in shorts; points over 32767
		// units from it would wrap. The translation below puts the offset back.
		int x0 = xs[start], y0 = ys[start], z0 = zs[start];
		for (int k = 0; k < count; k++) {
			int i = (start + k) % n;
			// the band's side is square to the segment leaving this point, or entering the last one
			int a = (k < count - 1) ? i : (i + n - 1) % n;
			int b = (a + 1) % n;
			int dx = xs[b] - xs[a], dy = ys[b] - ys[a];
			int len = cMath.sqrt(dx * dx + dy * dy);
			// Two equal points would divide by zero; with len 1 their offset is 0 and the band
			// pinches there.
			if (len == 0)
				len = 1;
			// Half the width square to (dx, dy): dx 100, dy 0, width 40 gives ox 0, oy 20.
			int ox = -dy * width / (2 * len), oy = dx * width / (2 * len);

			int v = k * 6;
			vtx[v] = (short) (xs[i] - x0 + ox);
			vtx[v + 1] = (short) (ys[i] - y0 + oy);
			// Raised 3 units so the band is not hidden by the surface it lies on.
			vtx[v + 2] = (short) (zs[i] - z0 + 3);
			vtx[v + 3] = (short) (xs[i] - x0 - ox);
			vtx[v + 4] = (short) (ys[i] - y0 - oy);
			vtx[v + 5] = vtx[v + 2];
		}
		// count is at most n-1, so xs.length must be at most 20 or vtx overflows.
		s_vtxArray.set(0, count * 2, vtx);
		// The vertex buffer has no per-vertex colours, so this colour fills the whole band, set
		// again on every call.
		s_vtxBuffer.setDefaultColor(colour);
		// Strip arrays are kept per count and reused across calls.
		if (s_strips[count] == null)
			s_strips[count] = new TriangleStripArray(0, new int[] { count * 2 });

		s_transform.setIdentity();
		s_transform.postTranslate(x0 / PLATFORM.mCoord2JsrDivider, y0 / PLATFORM.mCoord2JsrDivider, z0 / PLATFORM.mCoord2JsrDivider);
		g3d.render(s_vtxBuffer, s_strips[count], s_appearance, s_transform);
	}
}
