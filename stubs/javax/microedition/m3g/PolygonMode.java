// Stand-in for JSR-184 (M3G): keeps the values it is given and draws nothing.
package javax.microedition.m3g;

public class PolygonMode {
	public static final int CULL_BACK = 160;
	public static final int CULL_FRONT = 161;
	public static final int CULL_NONE = 162;

	int culling;
	boolean perspectiveCorrection;

	public void setCulling(int mode) { culling = mode; }
	public void setPerspectiveCorrectionEnable(boolean enable) { perspectiveCorrection = enable; }
}
