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
 * The stop light: a red glow drawn at each back-light anchor while the player brakes. One mesh,
 * shared, built once by createStopLightLight.
 */
public final class cEffects {
	static VertexBuffer s_stopVtxBuffer;
	static IndexBuffer s_stopIdxBuffer;
	static Appearance s_stopAppearance;
	static Transform s_stopTransform;

	cEffects() {
	}

	/**
	 * A hexagon in the y-z plane, radius 20 units: the strip runs rim, centre, rim, ... so the
	 * glow fades from an opaque centre to a clear rim.
	 */
	static void createStopLightLight() {
		s_stopTransform = new Transform();
		s_stopVtxBuffer = new VertexBuffer();

		// 13 vertices, rim and centre alternating; rim points 60 degrees apart (10 and 17 are
		// about 20·cos 60 and 20·sin 60), the first and last rim point match to close the hexagon.
		short[] vert = new short[] {
				0, 20, 0, 0, 0, 0, 0, 10, 17, 0, 0, 0, 0, -10, 17, 0, 0, 0,
				0, -20, 0, 0, 0, 0, 0, -10, -17, 0, 0, 0, 0, 10, -17, 0, 0, 0,
				0, 20, 0 };
		// Four bytes, RGBA, per vertex.
		byte[] colors = new byte[vert.length / 3 * 4];
		for (int i = 0; i < colors.length; i += 4) {
			colors[i] = (byte) 255;
			colors[i + 1] = 32;
			colors[i + 2] = 32;
			// odd vertices are the centre
			colors[i + 3] = (byte) ((i & 4) != 0 ? 255 : 0);
		}
		VertexArray vertArray = new VertexArray(vert.length / 3, 3, 2);
		vertArray.set(0, vert.length / 3, vert);
		s_stopVtxBuffer.setPositions(vertArray, 1.0f / PLATFORM.mCoord2JsrDivider, null);
		VertexArray colArray = new VertexArray(colors.length / 4, 4, 1);
		colArray.set(0, colors.length / 4, colors);
		s_stopVtxBuffer.setColors(colArray);
		// Of the 11 strip triangles, the 6 rim-centre-rim ones cover the hexagon; the
		// centre-rim-centre ones have no area.
		s_stopIdxBuffer = new TriangleStripArray(0, new int[] { vert.length / 3 });

		PolygonMode pm = new PolygonMode();
		pm.setCulling(PolygonMode.CULL_NONE);
		CompositingMode cm = new CompositingMode();
		cm.setBlending(CompositingMode.ALPHA);
		// The clear rim must not hide what is drawn behind it later.
		cm.setDepthWriteEnable(false);
		s_stopAppearance = new Appearance();
		s_stopAppearance.setPolygonMode(pm);
		s_stopAppearance.setCompositingMode(cm);
	}

	/**
	 * Position in M3G units (already divided by PLATFORM.mCoord2JsrDivider), yaw in degrees.
	 */
	static void renderStopLight(Graphics3D g3d, float x, float y, float z, float yaw) {
		s_stopTransform.setIdentity();
		s_stopTransform.postTranslate(x, y, z);
		// yaw is taken in degrees, not in 4096-per-turn units.
		s_stopTransform.postRotate(yaw, 0, 0, 1);
		g3d.render(s_stopVtxBuffer, s_stopIdxBuffer, s_stopAppearance, s_stopTransform);
	}
}
