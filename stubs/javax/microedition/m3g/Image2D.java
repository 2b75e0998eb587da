// Stand-in for JSR-184 (M3G): keeps format and size only; pixels are not kept, nothing is drawn.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D {
	public static final int RGB = 99;
	public static final int RGBA = 100;

	final int format, width, height;

	public Image2D(int format, int width, int height) { this.format = format; this.width = width; this.height = height; }
	/**
	 * A non-Image gives ClassCastException, not IllegalArgumentException.
	 */
	public Image2D(int format, Object image) { this(format, ((Image) image).getWidth(), ((Image) image).getHeight()); }
	public void set(int x, int y, int width, int height, byte[] image) {}
	public int getWidth() { return width; }
	public int getHeight() { return height; }
}
