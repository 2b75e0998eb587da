/*
 * Fixed-point math helpers in which a full turn is 4096 units and direction vectors use 4096 as
 * 1.0. initMath loads the cosine and arctangent lookup tables from the "/math" resource, and sin,
 * cos and atan2 read those tables, so initMath must run before any of the three. A seeded xorshift
 * generator (srand, then rand) supplies random integers, and 2D helpers test whether points lie in
 * triangles or quads and whether segments intersect. The camera projection helpers return nothing:
 * they write s_viewportX/Y or s_3DPosX/Y/Z, which the caller reads right after the call.
 */
import java.util.Random;

import javax.microedition.m3g.Transform;

final class cMath {
	public static Transform s_identityTrans = new Transform();
	public static Transform s_tempTrans = new Transform();

	static {
		// Creating a cMatrix here means that initializing the cMath class also initializes cMatrix
		// and runs its static block.
		new cMatrix();
	}

	/**
	 * Quarter-wave cosine table filled by initMath; sin and cos index it from 0 to 1024, so it
	 * needs at least 1025 entries.
	 */
	public static short[] cosTable = null;
	/**
	 * Arctangent table that atan2 indexes from 0 to ATAN_SIZE; each byte is read as unsigned and
	 * then doubled.
	 */
	public static byte[] atanTable = null;
	static Random randGen = new Random();
	public static int ATAN_SIZE = 512;
	/**
	 * State of the xorshift generator; srand sets it and each rand call advances it.
	 */
	static long rndx, rndy, rndz, rndw;

	/**
	 * Output of getScrCoorFrom3D.
	 */
	public static int s_viewportX = 0;
	public static int s_viewportY = 0;
	/**
	 * Output of get3DFromScrCoor.
	 */
	public static int s_3DPosX = 0;
	public static int s_3DPosY = 0;
	public static int s_3DPosZ = 0;

	public cMath() {
	}

	/**
	 * Must run before sin, cos or atan2, which index the tables it fills; chunk 0 supplies
	 * cosTable and chunk 1 supplies atanTable.
	 */
	public static void initMath() {
		cGame.Lib_Open("/math", true);
		byte[] data = null;
		cGame.Lib_BindData(data = cGame.Lib_GetData(0, false));

		cosTable = cGame.Lib_ReadShortArray();
		cGame.Lib_UnBindData();

		cGame.Lib_BindData(data = cGame.Lib_GetData(1, false));
		atanTable = cGame.Lib_ReadByteArray();
		cGame.Lib_UnBindData();

		cGame.Lib_Close();
	}

	public static int sin(int angle) {
		// Masking with 4095 wraps any int, including negatives, into 0..4095; for example, -1
		// becomes 4095, and sin(1024) reads cosTable[0].
		angle = angle - 1024;
		angle = (angle &= 4095);
		if (angle < 0) {
			angle = 4096 + angle;
		}
		// Folds the four quadrants onto the quarter table by symmetry; for example, angle 3000
		// lies in the third quadrant and returns -cosTable[952].
		if (angle <= 1024)
			return cosTable[angle];
		else if (angle <= 2048)
			return -cosTable[2048 - angle];
		else if (angle <= 3072)
			return -cosTable[-2048 + angle];
		else if (angle <= 4096)
			return cosTable[4096 - angle];
		else {
			return 0;
		}
	}

	public static int cos(int angle) {
		angle = (angle &= 4095);
		if (angle < 0) {
			angle = 4096 + angle;
		}

		if (angle <= 1024)
			return cosTable[angle];
		else if (angle <= 2048)
			return -cosTable[2048 - angle];
		else if (angle <= 3072)
			return -cosTable[-2048 + angle];
		else if (angle <= 4096)
			return cosTable[4096 - angle];
		else {
			return 0;
		}
	}

	/**
	 * x is the first argument. The smaller absolute component divided by the larger, times
	 * ATAN_SIZE, gives an index from 0 to 512, and the octant decides whether that base angle is
	 * added to or subtracted from a multiple of a quarter turn. For example, x=-5, y=0 takes the
	 * x>=y branch with Index 0 and returns 2048 minus twice atanTable[0].
	 */
	public static int atan2(int x, int y) {
		int Index;
		// A vertical vector returns a whole quarter turn without dividing; (0,0) gives 1024.
		if (x == 0) {
			if (y >= 0)
				return 1024;
			else
				return 3072;
		} else if (x > 0) {
			if (y >= 0) {
				if (x >= y) {
					Index = (y * ATAN_SIZE / x);
					return ((atanTable[ (Index)] & 0xff) << 1);
				} else {
					Index = (x * ATAN_SIZE / y);
					return (1024 - ((atanTable[ (Index)] & 0xff) << 1));
				}
			} else {
				// Using |y| keeps the index non-negative, and the return formula restores the
				// octant.
				y = -y;
				if (x >= y) {
					Index = (y * ATAN_SIZE / x);
					return (4096 - ((atanTable[ (Index)] & 0xff) << 1));
				} else {
					Index = (x * ATAN_SIZE / y);
					return (3072 + ((atanTable[ (Index)] & 0xff) << 1));
				}
			}
		} else {
			x = -x;
			if (y >= 0) {
				if (x >= y) {
					Index = (y * ATAN_SIZE / x);
					return 2048 - ((atanTable[ (Index)] & 0xff) << 1);
				} else {
					Index = (x * ATAN_SIZE / y);
					return 1024 + ((atanTable[ (Index)] & 0xff) << 1);
				}
			} else {
				y = -y;
				if (x >= y) {
					Index = (y * ATAN_SIZE / x);
					return 2048 + ((atanTable[ (Index)] & 0xff) << 1);
				} else {
					Index = (x * ATAN_SIZE / y);
					return 3072 - ((atanTable[ (Index)] & 0xff) << 1);
				}
			}
		}
	}

	/**
	 * Adds or subtracts whole turns until the angle lies in -2048..2048; for example, 5000 becomes
	 * 904 and -3000 becomes 1096.
	 */
	static int normAngle(int angle) {
		for (; ((angle < 0) ? -angle : angle) > 2048; angle += -1
				* ((angle < 0) ? -1 : 1) * 4096) {
		}
		return angle;
	}

	/**
	 * Blends from a1 toward a2 along the shorter arc, using factor*10 as a fraction of 1024. When
	 * the gap is more than half a turn, it is replaced by its complement and cw reverses the
	 * direction. Example: a1=100, a2=4000, factor=50 gives d=196, cw=-1 and pmin=500, so the
	 * result is 100 + (-98000>>10) = 100 - 96 = 4.
	 */
	static int interpolateAngle(int a1, int a2, int factor) {
		int min = (a1 < a2) ? a1 : a2;
		int max = (a1 > a2) ? a1 : a2;
		int cw = 1;
		int d;
		if ((d = (max - min)) > 2048) {
			d = 4096 - d;
			cw = -1;
		}

		int pmin = factor * 10;
		if (a1 == max) {
			pmin = 1024 - pmin;
		}
		return normAngle(min + ((cw * (d * pmin)) >> 10));
	}

	/**
	 * Example: a1=0, a2=1024, factor=50 gives (1024*500)>>10 = 500.
	 */
	static int interpolateInt(int a1, int a2, int factor) {
		return a1 + (((a2 - a1) * (factor * 10)) >> 10);
	}

	static int addAngle(int a1, int a2) {
		return normAngle(a1 + a2);
	}

	static int subAngle(int a1, int a2) {
		return normAngle(a1 - a2);
	}

	static int subAngleDistance(int a1, int a2) {
		int dif;
		if ((dif = normAngle(a1 - a2)) > 2048)
			dif = 4096 - dif;
		return dif;
	}

	/**
	 * Adds whole turns until the value is non-negative, then masks it to 0..4095; for example,
	 * -100 becomes 3996 and 4096 becomes 0.
	 */
	static int angleZeroTo2PI(int a) {
		while (a < 0){
			a += 4096;
		}
		return a & 4095;
	}

	/**
	 * Subtracts 0, 1, 2, ... from half of x+1 until what remains no longer exceeds the counter.
	 * For 16: x starts at 8 and falls through 8, 7, 5, 2 while r climbs to 4, so 4 is returned. An
	 * input of 0 returns 0, and the number of loops grows with the root.
	 */
	public static int sqrt(int x) {
		x = (x + 1) >> 1;
		int r = 0;
		while (x > r) {
			x -= r++;
		}
		return r;
	}

	/**
	 * Writes m[4*row+col] for all 16 slots, so m needs at least 16 floats; inputs are fixed point
	 * with 4096 as 1.0. Example: amount=4096, rx=2048 gives m[2]=0.5 and m[10]=1.0.
	 */
	public static void skewZonXY(int amount, int rx, int ry, float[] m) {
		// z轴沿xy方向斜切
		m[4 * 0 + 0] = 1.0f;
		m[4 * 0 + 1] = 0.0f;
		m[4 * 0 + 2] = (amount / 4096.0f) * (rx / 4096.0f);
		m[4 * 0 + 3] = 0.0f;
		m[4 * 1 + 0] = 0.0f;
		m[4 * 1 + 1] = 1.0f;
		m[4 * 1 + 2] = (amount / 4096.0f) * (ry / 4096.0f);
		m[4 * 1 + 3] = 0.0f;
		m[4 * 2 + 0] = 0.0f;
		m[4 * 2 + 1] = 0.0f;
		m[4 * 2 + 2] = amount / 4096.0f;
		m[4 * 2 + 3] = 0.0f;
		m[4 * 3 + 0] = 0.0f;
		m[4 * 3 + 1] = 0.0f;
		m[4 * 3 + 2] = 0.0f;
		m[4 * 3 + 3] = 1.0f;
	}

	/**
	 * Only rndx comes from the seed and the other three words are fixed, so equal seeds repeat the
	 * same sequence.
	 */
	static void srand(int seed) {
		rndx = seed;
		rndy = 842502087L;
		rndz = 3579807591L;
		rndw = 273326509L;
	}

	/**
	 * One xorshift step is masked to 31 bits; 0x7FFFFFFF is drawn again, so results lie in
	 * 0..0x7FFFFFFE.
	 */
	private static int rand() {
		long t;
		t = rndx ^ (rndx << 11);
		rndx = rndy;
		rndy = rndz;
		rndz = rndw;
		rndw = rndw ^ (rndw >> 19) ^ (t ^ (t >> 8));
		long rtn = rndw & (long) 0x7FFFFFFF;
		if (rtn == 0x7FFFFFFF) {
			return rand();
		} else {
			return (int) rtn;
		}
	}

	/** 求得区间内的一个随机整数 */
	static int rand(int lowerBound, int upperBound) {
		// Bounds may arrive in either order. The 31-bit draw times the range, shifted right by 31,
		// lands from lowerBound up to but not including upperBound. For example, 0..10 with a draw
		// of 2^30 gives 5, and equal bounds always give lowerBound.
		int t;
		if (lowerBound > upperBound) {
			t = lowerBound;
			lowerBound = upperBound;
			upperBound = t;
		}
		long rnd = rand();
		int range = upperBound - lowerBound;
		return (int) (lowerBound + ((rnd * range) >> 31));
	}

	/**
	 * The edge functions tell which side of each edge the point lies on. Away from the edges, the
	 * point is inside when all three share a sign, whichever way the triangle winds. When any of
	 * them is within 5000 of zero, an even-odd count of edges crossed by a ray toward larger x
	 * decides instead, and half-open y ranges keep a shared vertex from being counted twice.
	 */
	private static boolean pointInTriangle(int x, int y, int x1, int y1, int x2,
			int y2, int x3, int y3) {
		long fAB = (y - y1) * (x2 - x1) - (x - x1)
				* (y2 - y1);
		long fBC = (y - y2) * (x3 - x2) - (x - x2)
				* (y3 - y2);
		long fCA = (y - y3) * (x1 - x3) - (x - x3)
				* (y1 - y3);
		// 点接近某条边时改用射线法判断
		if (fBC < 5000 && fBC > -5000 || fAB < 5000 && fAB > -5000 || fCA < 5000
				&& fCA > -5000) {
			boolean c = false;
			if (((y1 <= y && y < y3) || (y3 <= y && y < y1))
					&& x < (x3 - x1) * (y - y1) / (y3 - y1)
							+ x1)
				c = !c;
			if (((y2 <= y && y < y1) || (y1 <= y && y < y2))
					&& x < (x1 - x2) * (y - y2) / (y1 - y2)
							+ x2)
				c = !c;
			if (((y3 <= y && y < y2) || (y2 <= y && y < y3))
					&& x < (x2 - x3) * (y - y3) / (y2 - y3)
							+ x3)
				c = !c;
			return c;
		} else {
			if (fAB * fBC <= 0)
				return false;
			if (fBC * fCA <= 0)
				return false;
			return true;
		}
	}

	/**
	 * Splits the quad into triangles (1,2,3) and (2,4,3), so corners 1 and 4 must be diagonally
	 * opposite.
	 */
	static boolean pointInRectangle(int x, int y, int x1, int y1, int x2,
			int y2, int x3, int y3, int x4, int y4) {
		boolean in = pointInTriangle(x, y, x1, y1, x2, y2, x3, y3);
		if (!in) {
			in = pointInTriangle(x, y, x2, y2, x4, y4, x3, y3);
		}
		return in;
	}

	/**
	 * Depth is the eye-to-point vector dotted with the view axis. Removing that component and
	 * projecting the rest onto the right axis gives the horizontal offset; removing the right
	 * component as well and projecting onto up gives the vertical offset. Each offset is scaled by
	 * viewport size over bound, by near over depth, and by 128 into s_viewportX/Y.
	 */
	public static void getScrCoorFrom3D(int mNearView, int mBoundX,
			int mBoundY, int mViewportWidth, int mViewportHeight, int viewX,
			int viewY, int viewZ, int upX, int upY, int upZ, int rightX,
			int rightY, int rightZ, int eyeX, int eyeY, int eyeZ, int pX,
			int pY, int pZ) {
		int projView = 0;
		int projViewX = 0;
		int projViewY = 0;
		int projViewZ = 0;
		int projRight = 0;
		int projRightX = 0;
		int projRightY = 0;
		int projRightZ = 0;
		int projUp = 0;
		int projUpSgn = 0;

		int dir1X = 0;
		int dir1Y = 0;
		int dir1Z = 0;
		int dir2X = 0;
		int dir2Y = 0;
		int dir2Z = 0;
		int dir3X = 0;
		int dir3Y = 0;
		int dir3Z = 0;

		dir1X = pX - eyeX;
		dir1Y = pY - eyeY;
		dir1Z = pZ - eyeZ;

		// point is behind the near plane: move it off screen
		if ((projView = (dir1X * viewX >> 12) + (dir1Y * viewY >> 12)
				+ (dir1Z * viewZ >> 12)) <= mNearView) {
			// Negated double viewport sizes put the result well outside the viewport.
			cMath.s_viewportX = -(mViewportWidth << 1);
			cMath.s_viewportY = -(mViewportHeight << 1);
			return;
		}

		projViewX = viewX * projView >> 12;
		projViewY = viewY * projView >> 12;
		projViewZ = viewZ * projView >> 12;

		dir2X = dir1X - projViewX;
		dir2Y = dir1Y - projViewY;
		dir2Z = dir1Z - projViewZ;
		projRight = ((dir2X * rightX) >> 12) + ((dir2Y * rightY) >> 12)
				+ ((dir2Z * rightZ) >> 12);

		projRightX = (rightX * projRight) >> 12;
		projRightY = (rightY * projRight) >> 12;
		projRightZ = (rightZ * projRight) >> 12;

		dir3X = dir1X - (projViewX + projRightX);
		dir3Y = dir1Y - (projViewY + projRightY);
		dir3Z = dir1Z - (projViewZ + projRightZ);
		projUpSgn = projUp = ((dir3X * upX) >> 12) + ((dir3Y * upY) >> 12)
				+ ((dir3Z * upZ) >> 12);

		// convert to screen
		cMath.s_viewportX = (mViewportWidth * projRight * mNearView << 7)
				/ (mBoundX * projView);
		cMath.s_viewportY = (mViewportHeight * projUp * mNearView << 7)
				/ (mBoundY * projView);

	}


	/**
	 * Starts at the eye, steps 100*mNearView along the view axis, then moves along right and up by
	 * the screen offsets times bound over viewport size, times 100, over 128. Substituting depth
	 * 100*mNearView into getScrCoorFrom3D's formula yields the same offsets, so the point lies on
	 * that screen position's ray, up to rounding.
	 */
	public static void get3DFromScrCoor(int mNearView, int mBoundX, int mBoundY,
			 int mViewportWidth, int mViewportHeight,
			 int viewX, int viewY, int viewZ,
			 int upX, int upY, int upZ,
			 int rightX, int rightY, int rightZ,
			 int eyeX, int eyeY, int eyeZ,
			 int scrX, int scrY) {
		int projView = 100 * mNearView;
		int projViewX = (projView * viewX) >> 12;
		int projViewY = (projView * viewY) >> 12;
		int projViewZ = (projView * viewZ) >> 12;

		int projRight = (100 * scrX * mBoundX / mViewportWidth) >> 7;
		int projRightX = (projRight * rightX) >> 12;
		int projRightY = (projRight * rightY) >> 12;
		int projRightZ = (projRight * rightZ) >> 12;

		int projUp = (100 * scrY * mBoundY / mViewportHeight) >> 7;
		int projUpX = (projUp * upX) >> 12;
		int projUpY = (projUp * upY) >> 12;
		int projUpZ = (projUp * upZ) >> 12;

		s_3DPosX = eyeX + projViewX + projRightX + projUpX;
		s_3DPosY = eyeY + projViewY + projRightY + projUpY;
		s_3DPosZ = eyeZ + projViewZ + projRightZ + projUpZ;
	}


    /***    
     * 1. 线段相交点：两直线交点在给定的线段或左或右；
     * 2. 线段的两个顶点在另外一条线段是左右两侧；
     * 3. 平行
     * 4. 其它
     * 
     * 把线段AB表示成数学的向量Vec1 = B-A,线段CD表示为Vec2 = D - C 
     * 则两直线相交：A + Vec1*t1 = C + Vec2*t2
     *如果两直线平行（包含共线的情况），有：
     *Vec1 X Vec2 = 0 ( X叉积运算符)
     *即: (Bx-Ax, By-Ay)X(Dx-Cx, Dy-Cy) = 0,
     *(Bx-Ax) * (Dy-Cy) = (By-Ay) * (Dx-Cx)
     ***/
    public static boolean IntersectionOfTwoLines(   int aX, int aY,
    								int bX, int bY, 
    								int cX, int cY,
    								int dX, int dY) 
    {
    	// Cross product of AB and CD; zero means the lines are parallel or collinear, which is
    	// reported as no intersection.
    	int denominator = (bX - aX)*(dY - cY) - (bY - aY)*(dX - cX);
    	if ( denominator==0 ) {
    		return false; //平行,无相交点
    	}
    	
    	// numeratorR/denominator is the position along AB and numeratorS/denominator the position
    	// along CD. Both must lie in 0..1 with endpoints included, and the sign branches check
    	// this without dividing. Example: A(0,0), B(4,0), C(1,-1), D(1,1) gives denominator 8,
    	// numeratorR 2 (a quarter of the way along AB) and numeratorS 4 (halfway along CD), so the
    	// result is true.
    	int numeratorR = (aY - cY)*(dX - cX) - (aX - cX)*(dY - cY);
    	int numeratorS = (aY - cY)*(bX - aX) - (aX - cX)*(bY - aY);
    	if( denominator > 0 ) {
    	      if ( 0 > numeratorR || numeratorR > denominator || 0 > numeratorS || numeratorS > denominator)
    	      {
    	           return false;
    	      }
    	}else { 
    		if (denominator > numeratorR || numeratorR > 0 || denominator > numeratorS || numeratorS > 0)
    		{
    			return false;
    		}
    	}
    
    	return true;
    }
	
	
}
