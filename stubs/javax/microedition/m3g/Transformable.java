// Stand-in for JSR-184 (M3G): keeps the values it is given and draws nothing.
package javax.microedition.m3g;

public class Transformable {
	final Transform transform = new Transform();
	float tx, ty, tz;

	/**
	 * Null throws here; M3G resets to identity.
	 */
	public void setTransform(Transform t) { transform.set(t); }
	public void setTranslation(float x, float y, float z) { tx = x; ty = y; tz = z; }
}
