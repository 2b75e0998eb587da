// Stand-in for JSR-184 (M3G): a real 4x4 float matrix, row-major as get(float[]) returns it.
package javax.microedition.m3g;

public class Transform {
	private final float[] m = new float[16];

	public Transform() { setIdentity(); }
	public void setIdentity() { for (int i = 0; i < 16; i++) m[i] = i % 5 == 0 ? 1 : 0; }
	public void set(Transform t) { System.arraycopy(t.m, 0, m, 0, 16); }
	public void get(float[] matrix) { System.arraycopy(m, 0, matrix, 0, 16); }
	public void postTranslate(float x, float y, float z) { post(new float[] { 1, 0, 0, x, 0, 1, 0, y, 0, 0, 1, z }); }
	public void postScale(float x, float y, float z) { post(new float[] { x, 0, 0, 0, 0, y, 0, 0, 0, 0, z, 0 }); }

	// Angle in degrees, counter-clockwise about the normalised axis.
	public void postRotate(float angle, float ax, float ay, float az) {
		// A zero axis gives NaN here; M3G throws IllegalArgumentException when the angle is
		// nonzero.
		float l = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		float x = ax / l, y = ay / l, z = az / l;
		double r = Math.toRadians(angle);
		float c = (float) Math.cos(r), s = (float) Math.sin(r), k = 1 - c;
		post(new float[] { x * x * k + c, x * y * k - z * s, x * z * k + y * s, 0,
			y * x * k + z * s, y * y * k + c, y * z * k - x * s, 0,
			z * x * k - y * s, z * y * k + x * s, z * z * k + c, 0 });
	}

	// m = m * b, b given as its top three rows (its bottom row is 0 0 0 1).
	private void post(float[] b) {
		for (int r = 0; r < 16; r += 4) {
			float m0 = m[r], m1 = m[r + 1], m2 = m[r + 2];
			for (int c = 0; c < 4; c++)
				m[r + c] = m0 * b[c] + m1 * b[4 + c] + m2 * b[8 + c] + (c == 3 ? m[r + 3] : 0);
		}
	}
}
