// Stand-in for JSR-184 (M3G): keeps the values it is given and draws nothing.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
	public static final int FILTER_BASE_LEVEL = 208;
	public static final int FILTER_LINEAR = 209;
	public static final int FILTER_NEAREST = 210;
	public static final int FUNC_REPLACE = 228;

	Image2D image;
	int levelFilter, imageFilter, wrapS, wrapT, blending;

	/**
	 * Accepts any image, unlike M3G, which rejects null or non-power-of-two sizes.
	 */
	public Texture2D(Image2D image) { this.image = image; }
	public void setImage(Image2D image) { this.image = image; }
	public void setFiltering(int levelFilter, int imageFilter) { this.levelFilter = levelFilter; this.imageFilter = imageFilter; }
	public void setWrapping(int wrapS, int wrapT) { this.wrapS = wrapS; this.wrapT = wrapT; }
	public void setBlending(int func) { blending = func; }
}
