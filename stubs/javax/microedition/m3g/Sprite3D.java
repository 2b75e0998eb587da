// Stand-in for JSR-184 (M3G): keeps the values it is given and draws nothing.
package javax.microedition.m3g;

public class Sprite3D extends Node {
	boolean scaled;
	Image2D image;
	Appearance appearance;
	int cropX, cropY, cropW, cropH;

	/**
	 * A null image passes; M3G throws.
	 */
	public Sprite3D(boolean scaled, Image2D image, Appearance appearance) { this.scaled = scaled; this.image = image; this.appearance = appearance; }
	public void setCrop(int x, int y, int w, int h) { cropX = x; cropY = y; cropW = w; cropH = h; }
}
