// Stand-in for the Nokia UI API: the one DirectGraphics call the game makes.
package com.nokia.mid.ui;

public interface DirectGraphics {
	void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);
}
