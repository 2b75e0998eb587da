// Stand-in for JSR-184 (M3G): keeps the values it is given and draws nothing.
package javax.microedition.m3g;

public class Appearance {
	CompositingMode compositingMode;
	PolygonMode polygonMode;
	final Texture2D[] textures = new Texture2D[2];
	Material material;
	Fog fog;

	public void setCompositingMode(CompositingMode mode) { compositingMode = mode; }
	public void setPolygonMode(PolygonMode mode) { polygonMode = mode; }
	public void setTexture(int index, Texture2D texture) { textures[index] = texture; }
	public void setMaterial(Material material) { this.material = material; }
	public void setFog(Fog fog) { this.fog = fog; }
}
