// Stand-in for JSR-184 (M3G): keeps the values it is given and draws nothing.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
	final int firstIndex;
	final int[] stripLengths;

	/**
	 * Unchecked here; M3G rejects empty or short strips.
	 */
	public TriangleStripArray(int firstIndex, int[] stripLengths) { this.firstIndex = firstIndex; this.stripLengths = stripLengths; }
}
