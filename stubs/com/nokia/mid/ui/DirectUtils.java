// Stand-in for the Nokia UI API: wraps an lcdui Graphics; drawPixels draws ARGB pixels through drawRGB and ignores manipulation.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format) {
				// Format is ignored too; Nokia converts by it.
				g.drawRGB(pixels, offset, scanlength, x, y, width, height, transparency);
			}
		};
	}
}
