// Stand-in for JSR-184 (M3G): keeps the values it is given and draws nothing.
package javax.microedition.m3g;

public class VertexBuffer {
	VertexArray positions, colors, normals;
	float positionScale;
	float[] positionBias;
	final VertexArray[] texCoords = new VertexArray[2];
	final float[] texScale = new float[2];
	final float[][] texBias = new float[2][];
	/**
	 * Starts at 0 in this stub, whereas M3G's initial default color is opaque white, 0xFFFFFFFF.
	 */
	int defaultColor;

	public void setPositions(VertexArray positions, float scale, float[] bias) { this.positions = positions; positionScale = scale; positionBias = bias; }
	public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) { this.texCoords[index] = texCoords; texScale[index] = scale; texBias[index] = bias; }
	public void setColors(VertexArray colors) { this.colors = colors; }
	public void setNormals(VertexArray normals) { this.normals = normals; }
	public void setDefaultColor(int argb) { defaultColor = argb; }
	public int getDefaultColor() { return defaultColor; }
}
