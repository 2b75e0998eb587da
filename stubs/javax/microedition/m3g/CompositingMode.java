// Stand-in for JSR-184 (M3G): keeps the values it is given and draws nothing.
package javax.microedition.m3g;

public class CompositingMode {
	public static final int ALPHA = 64;
	public static final int REPLACE = 68;

	int blending;
	boolean depthTest, depthWrite;

	public void setBlending(int mode) { blending = mode; }
	public void setDepthTestEnable(boolean enable) { depthTest = enable; }
	public void setDepthWriteEnable(boolean enable) { depthWrite = enable; }
}
