// Stand-in for JSR-184 (M3G): keeps the layout only; vertex values are not kept, nothing is drawn.
package javax.microedition.m3g;

public class VertexArray {
	final int numVertices, numComponents, componentSize;

	public VertexArray(int numVertices, int numComponents, int componentSize) { this.numVertices = numVertices; this.numComponents = numComponents; this.componentSize = componentSize; }
	/**
	 * Values discarded, unlike M3G, which stores them.
	 */
	public void set(int firstVertex, int numVertices, short[] values) {}
	public void set(int firstVertex, int numVertices, byte[] values) {}
}
