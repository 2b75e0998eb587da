// Stand-in for JSR-184 (M3G): keeps the values it is given and draws nothing.
package javax.microedition.m3g;

public class Graphics3D {
	private static Graphics3D instance;
	Object target;
	Camera camera;
	final Transform cameraTransform = new Transform();

	private Graphics3D() {}
	public static Graphics3D getInstance() { if (instance == null) instance = new Graphics3D(); return instance; }
	public void bindTarget(Object target, boolean depthBuffer, int hints) { this.target = target; }
	public void releaseTarget() { target = null; }
	public void setCamera(Camera camera, Transform transform) { this.camera = camera; cameraTransform.set(transform); }
	/**
	 * Clearing and rendering draw nothing here, unlike M3G, which draws into the bound target.
	 */
	public void clear(Background background) {}
	public void render(Node node, Transform transform) {}
	public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {}
}
