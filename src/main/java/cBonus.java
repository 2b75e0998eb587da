import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class cBonus {
	/**
	 * Side of the square bonus quad, in game units. It stands on the road across its lane.
	 */
	static final int k_size = 400;

	/**
	 * Shared by every cBonus; built by loadBonuses at level load.
	 */
	static VertexBuffer s_bonusVtxBuffer;
	static IndexBuffer s_bonusIdxBuffer;
	static Appearance s_bonusAppearance;
	static Transform s_bonusTransform;
	static cTexture s_bonusTexture;

	byte mRoad;
	short mSegment;
	int mX, mY, mZ, mYaw;
	boolean mTaken;

	/**
	 * The only bonus art is "bonus_nitro", so every type is a nitro bonus and the type is not
	 * kept. The bonus stands on the lane point of its segment, turned with the road.
	 */
	cBonus(byte road, short segment, byte lane, byte type) {
		mRoad = road;
		mSegment = segment;
		mX = cRoad.getLaneX(road, lane, segment);
		mY = cRoad.getLaneY(road, lane, segment);
		mZ = cRoad.getLaneZ(road, lane, segment);
		mYaw = cRoad.getRoadYaw(road, segment);
	}

	/**
	 * Texture 11 of cTexture.s_textureFiles is "bonus_nitro"; its image is read from /res with
	 * the other type-0 textures in a later loading step.
	 */
	static void loadBonuses() {
		// 241 is Texture2D.WRAP_REPEAT in both directions.
		s_bonusTexture = cTexture.getTexture(0, 11, false, false, 241, 241, false, false);
		s_bonusTransform = new Transform();
		s_bonusVtxBuffer = new VertexBuffer();

		// One strip quad in the Y-Z plane, standing on z 0: top-left, bottom-left, top-right,
		// bottom-right as seen from behind (-X).
		short h = k_size >> 1;
		VertexArray pos = new VertexArray(4, 3, 2);
		// x is 0 for all four, so the quad's face looks along X; turned by the road yaw it stands
		// across the road.
		pos.set(0, 4, new short[] { 0, h, k_size, 0, h, 0, 0, (short) -h, k_size, 0, (short) -h, 0 });
		s_bonusVtxBuffer.setPositions(pos, 1.0f / PLATFORM.mCoord2JsrDivider, null);

		// Byte coordinates at scale 1.0: each corner maps to a texture corner.
		VertexArray tex = new VertexArray(4, 2, 1);
		tex.set(0, 4, new byte[] { 0, 0, 0, 1, 1, 0, 1, 1 });
		s_bonusVtxBuffer.setTexCoords(0, tex, 1.0f, null);

		s_bonusIdxBuffer = new TriangleStripArray(0, new int[] { 4 });

		PolygonMode pm = new PolygonMode();
		pm.setPerspectiveCorrectionEnable(true);
		// Drawn from both sides, so it shows whichever way it is approached.
		pm.setCulling(PolygonMode.CULL_NONE);

		s_bonusAppearance = new Appearance();
		s_bonusAppearance.setPolygonMode(pm);
		s_bonusAppearance.setTexture(0, s_bonusTexture.mTexture);
	}

	static void unloadBonuses() {
		// Safe to call before loadBonuses or twice; the texture is unloaded only once.
		if (s_bonusTexture != null) {
			s_bonusTexture.unload();
			s_bonusTexture = null;
		}
		s_bonusVtxBuffer = null;
		s_bonusIdxBuffer = null;
		s_bonusAppearance = null;
		s_bonusTransform = null;
	}

	/**
	 * Taken once, when the car is on the bonus road and segment and its body covers the bonus
	 * across the road: the sideways offset (against the road yaw) of the car from the bonus point
	 * is at most half the car width plus half the quad. Taking it fills the NOS tank.
	 */
	void computeBonusCollision(cCar car) {
		// mTaken makes the bonus count once; the road and segment tests keep other cars' distant
		// positions out.
		if (mTaken || car.mCurrentRoad != mRoad || car.mSegment != mSegment)
			return;

		// Component of the car offset square to the road direction (cos, sin); the >>12 takes out
		// the 4096 scale of the product. Yaw 0, car 150 units to +Y: side is 150.
		int side = ((car.mY - mY) * cMath.cos(mYaw) - (car.mX - mX) * cMath.sin(mYaw)) >> 12;
		// Car half width 100: taken while |side| <= 300.
		if ((side < 0 ? -side : side) <= car.mCarHalfWidth + (k_size >> 1)) {
			mTaken = true;
			// The value a full tank holds; BonusTest checks for exactly this.
			car.mNOSCapacity = 1000000;
		}
	}

	void renderBonus(Graphics3D g3d) {
		// A taken bonus is no longer drawn.
		if (mTaken)
			return;

		s_bonusTransform.setIdentity();
		s_bonusTransform.postTranslate(mX / PLATFORM.mCoord2JsrDivider,
				mY / PLATFORM.mCoord2JsrDivider, mZ / PLATFORM.mCoord2JsrDivider);
		// yaw in 4096-per-turn units, converted to degrees
		s_bonusTransform.postRotate(mYaw / 11.37f, 0, 0, 1);
		g3d.render(s_bonusVtxBuffer, s_bonusIdxBuffer, s_bonusAppearance,
				s_bonusTransform);
	}
}
