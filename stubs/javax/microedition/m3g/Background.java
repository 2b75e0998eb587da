// Stand-in for JSR-184 (M3G): keeps the values it is given and draws nothing.
package javax.microedition.m3g;

public class Background {
	int color;
	boolean colorClear;
	Image2D image;
	int modeX, modeY;

	public void setColor(int argb) { color = argb; }
	public void setColorClearEnable(boolean enable) { colorClear = enable; }
	public void setImage(Image2D image) { this.image = image; }
	/**
	 * M3G rejects unknown modes; this doesn't.
	 */
	public void setImageMode(int modeX, int modeY) { this.modeX = modeX; this.modeY = modeY; }
}
