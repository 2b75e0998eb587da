/*
 * Builds a flat effect mesh and draws it through the M3G immediate-mode API. The mesh lies in the
 * plane x=0, spans mWidth along y and mHeight along z, and is laid out as one of three vertex
 * strips picked by the type. The gen methods fill the static scratch arrays vertexShorts and
 * texShorts, and genGeom copies them into a per-instance VertexBuffer and then clears them. Each
 * type shares one TriangleStripArray across all instances. Call the constructor, then
 * setBaseTexCoor, then setExtraMiddle or setExtra2Triangles for types 1 and 2, then assign
 * mTexture, then genGeom, then createAppearance, before any render call.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class cFx 
{
    /**
     * Shared strips indexed by layout type 0..2. Each strip is created from the vertex count of
     * the first instance of its type. That count is fixed per layout (4, 9 or 6), so every later
     * instance of the same type can reuse the strip.
     */
    public static TriangleStripArray[] tsa = null;

	/**
	 * Selects the layout in genGeom. Values outside 0..2 build the simple quad and use strip slot
	 * 0.
	 */
	private byte	    mType;
	private short       mWidth;//unit
	private short       mHeight;//unit
	/**
	 * Set only by the constructor's anchor bits, and only genSimple adds these offsets.
	 */
	private short       mOffY = 0;//unit
	private short       mOffZ = 0;//unit
	
	private short       mTexU;//pixel
	private short       mTexV;//pixel
	private short       mTexW;//pixel
	private short       mTexH;//pixel
	private short       mTexWidth;//pixel, the texture width in the bmp
	private short       mTexHeight;
	/**
	 * In genExMidTri, moves the two middle vertices inward from the bottom and top edges by this
	 * amount.
	 */
	private short       mHeightOffset;//unit
	
	private short       mTexUp_U;//pixel. Used in genExMidTri
	private short       mTexUp_V;//pixel
	
	private short       mTexBottom_U;//pixel
	private short       mTexBottom_V;//pixel
	
	private short       mTexDepth_U;//pixel
	private short       mTexDepth_V;//pixel
	
	/**
	 * Pixel offset of the extra vertex inside the base rectangle, counted from mTexU/mTexV.
	 */
	private short       mTexStartBlur_U;//pixel
	private short       mTexStartBlur_V;//pixel
	
    // static temp variables
    private static short[] vertexShorts = null;// for genGeom()
    private static short[] texShorts = null;
    
    /**
     * The larger of the bitmap width and height. Texture coordinates are scaled by 1/PIXEL_UNIT,
     * and when it is 0 genGeom skips texture coordinates.
     */
    private int            PIXEL_UNIT;
    
    /**
     * Integer factor that turns a pixel count into PIXEL_UNIT-based units on each axis. For a
     * 256x128 bitmap it is 1 for width and 2 for height, so pixel row 64 is stored as 128, and
     * 128/256 = 0.5 = 64/128.
     */
    private int goToUnitW = 1;
    private int goToUnitH = 1;
    
    static float[] sTempMatrix = new float[16];
        
    private Transform mModelTrans = new Transform();
        
    public VertexBuffer mVtxBuffer = null;//the geometry, built per instance in genGeom()
    public IndexBuffer  mIdxBuffer = null;//the indices of triangles
    public Appearance   mAppearance = null;//not shared
    /**
     * Passed to VertexBuffer.setDefaultColor, which reads it as 0xAARRGGBB.
     */
    public int            mDefaultColor = 0xffffff00;
    public cTexture     mTexture = null;// when mTexture = null, then mDefaultColor will be used to render the Model

    static {
        new Transform();
    }

    public cFx()
    {
    }
    
    /**
     * Unloads the texture and detaches the appearance and buffer parts so they can be collected.
     * The shared strip in tsa is left alone because other instances use it. Since mModelTrans
     * becomes null, the instance cannot call genGeom or the private render afterwards.
     */
    public void unload()
    {
        if( mTexture!=null ){
            mTexture.unload();
            mTexture = null;
        }
       
        if( mAppearance!=null ){
            mAppearance.setCompositingMode(null);
            mAppearance.setPolygonMode(null);
            mAppearance.setMaterial(null);
            mAppearance.setTexture(0, null);
            mAppearance = null;
        }
       
        if( mVtxBuffer!=null ){
            mVtxBuffer.setNormals(null);
            mVtxBuffer.setColors(null);
            mVtxBuffer.setPositions(null, 0, null);
            mVtxBuffer.setTexCoords(0, null, 0, null);
            mVtxBuffer = null;
        }

        mModelTrans = null;
    }
    
    /**
     * Anchor bit 2 shifts the quad by half the width along y, and bit 1 shifts it by half the
     * height along z. For example, width 40 with anchor 2 gives mOffY 20, so the quad spans y from
     * 0 to 40 instead of -20 to 20.
     */
    public cFx(int type, int width, int height, int anchor)
    {
    	mType   = (byte)type;
    	mWidth  = (short)width;
    	mHeight = (short)height;
    	if( ( anchor&2 ) != 0 )    mOffY = (short)(mWidth>>1);
    	if( ( anchor&1 ) != 0 )    mOffZ = (short)(mHeight>>1);
    }
    
    public int getType(){
    	return mType;
    }
    /**
     * texU/texV/texW/texH give the sub-rectangle in pixels, and texWidth/texHeight give the full
     * bitmap size. This must be called before genGeom.
     */
    public void setBaseTexCoor(int texU, int texV, int texW, int texH, int texWidth, int texHeight){
        mTexU = (short)texU;
        mTexV = (short)texV;
        mTexW = (short)texW;
        mTexH = (short)texH;
        mTexWidth = (short)texWidth;
        mTexHeight = (short)texHeight;
        {PIXEL_UNIT = mTexWidth;
        // Picks the larger dimension. When the two are equal, texWidth is kept.
        if(texWidth > texHeight){PIXEL_UNIT = texWidth;}else if(texWidth < texHeight){PIXEL_UNIT = texHeight;}}
    }
    
    public void setExtraMiddle(int heightOffset, int texUp_U, int texUp_V, int texBottom_U, int texBottom_V, int texDepth_U, int texDepth_V)
    {
    	mHeightOffset = (short)heightOffset;
    	mTexUp_U = (short)texUp_U;
    	mTexUp_V = (short)texUp_V;
    	mTexBottom_U = (short)texBottom_U;
    	mTexBottom_V = (short)texBottom_V;
    	mTexDepth_U = (short)texDepth_U;
    	mTexDepth_V = (short)texDepth_V;
    }
    
    public void setExtra2Triangles(int texStartBlur_U, int texStartBlur_V)
    {
    	mTexStartBlur_U = (short)texStartBlur_U;
    	mTexStartBlur_V = (short)texStartBlur_V;
    }
        
    /**
     * Builds the vertices for mType and uploads them. The positions use short components scaled by
     * 1/PLATFORM.mCoord2JsrDivider.
     */
    public void genGeom()
    {
        int vtxCount = 0;
        switch(mType){
            case 0:{vtxCount = genSimple();}
                break;
            case 1:{vtxCount = genExMidTri();}
                break;
            case 2:{vtxCount = genEx_2_Tri();}
                break;
            default:{vtxCount = genSimple();}
                break;
        }
        
        mVtxBuffer = new VertexBuffer();
        
        // Three components per vertex, each two bytes, which matches the short arrays.
        VertexArray va = new VertexArray(vtxCount, 3, 2);
        VertexArray ta = null;
        
        va.set(0, vtxCount, vertexShorts);
        mVtxBuffer.setPositions(va, 1.0f/PLATFORM.mCoord2JsrDivider, null);
        // Clearing the static scratch array here lets the next instance's gen method start fresh.
        vertexShorts = null;
        
        // Without a bitmap size, no texture coordinates are set, and the default colour is used
        // for shading.
        if(PIXEL_UNIT>0){
          ta = new VertexArray(vtxCount, 2, 2);
          ta.set(0, vtxCount, texShorts);
          mVtxBuffer.setTexCoords(0, ta, 1.f/PIXEL_UNIT, null);
          texShorts = null;
        }
        
        mVtxBuffer.setColors(null);
                
        if( tsa==null ) tsa = new TriangleStripArray[3];
        int tsaIdx = mType;
        // Clamps out-of-range types to slot 0, matching the default case of the switch above.
        if( mType<0 || mType>2 ) tsaIdx = 0;
        
        if( tsa[tsaIdx]==null )
        {
            // Implicit indices 0..vtxCount-1 form a single strip, so the order in which the gen
            // methods write vertices decides the triangles.
            int[] sl = {vtxCount};// one strip over all vertices
            tsa[tsaIdx] = new TriangleStripArray(0, sl);
        }
        mIdxBuffer = tsa[tsaIdx];
              
        mModelTrans.setIdentity();
        
    }

    // a single quad
    private int genSimple() {
        // The texture factors are recomputed on every build. When the bitmap size is zero, every
        // texture coordinate becomes 0.
        if(mTexWidth>0 && mTexHeight>0){
            goToUnitW = PIXEL_UNIT/mTexWidth;
            goToUnitH = PIXEL_UNIT/mTexHeight;
        }
        else{
            goToUnitW = 0;
            goToUnitH = 0;
        }

        vertexShorts = null;
        texShorts = null;
        // Sized for the largest layout. Only the first 12 position shorts and 8 texture shorts are
        // used here.
        vertexShorts = new short[30];
        texShorts = new short[20];
        
        
        // Vertex order (+y,+z), (+y,-z), (-y,+z), (-y,-z) gives two triangles covering the quad.
        // The +y side maps to the right texture edge mTexU+mTexW, and +z maps to the top row
        // mTexV.
        vertexShorts[0] = 0;
        vertexShorts[1] = (short)(0+(mWidth>>1)+mOffY);
        vertexShorts[2] = (short)(0+(mHeight>>1)+mOffZ);
        texShorts[0] = (short)((mTexU + mTexW)*goToUnitW); 
        texShorts[1] = (short)(mTexV*goToUnitH);
        
        vertexShorts[3] = 0;
        vertexShorts[4] = (short)(0+(mWidth>>1)+mOffY);
        vertexShorts[5] = (short)(0-(mHeight>>1)+mOffZ);
        texShorts[2] = (short)((mTexU + mTexW)*goToUnitW); 
        texShorts[3] = (short)((mTexV + mTexH)*goToUnitH);
               
        vertexShorts[6] = 0;
        vertexShorts[7] = (short)(0-(mWidth>>1)+mOffY);
        vertexShorts[8] = (short)(0+(mHeight>>1)+mOffZ);
        texShorts[4] = (short)(mTexU*goToUnitW); 
        texShorts[5] = (short)(mTexV*goToUnitH);
        
        vertexShorts[9] = 0;
        vertexShorts[10] = (short)(0-(mWidth>>1)+mOffY);
        vertexShorts[11] = (short)(0-(mHeight>>1)+mOffZ);
        
        texShorts[6] = (short)(mTexU*goToUnitW); 
        texShorts[7] = (short)((mTexV + mTexH)*goToUnitH);

        return 4;
    }
    
    // a quad and a middle triangle
    private int genExMidTri() {
        // Unlike genSimple, this ignores mOffY and mOffZ, so the quad is always centred.
        if(mTexWidth>0 && mTexHeight>0){
            goToUnitW = PIXEL_UNIT/mTexWidth;
            goToUnitH = PIXEL_UNIT/mTexHeight;
        }
        else{
            goToUnitW = 0;
            goToUnitH = 0;
        }
        // With height 20 and offset 3, the middle vertices sit at z=-7 and z=7.
        int offset = mHeightOffset;
        
        vertexShorts = null;
        texShorts = null;
        vertexShorts = new short[30];
        texShorts = new short[20];
                
        
        vertexShorts[0] = 0;
        vertexShorts[1] = (short)(0+(mWidth>>1));
        vertexShorts[2] = (short)(0+(mHeight>>1));
        texShorts[0] = (short)((mTexU + mTexW)*goToUnitW); 
        texShorts[1] = (short)(mTexV*goToUnitH);
        
        vertexShorts[3] = 0;
        vertexShorts[4] = (short)(0+(mWidth>>1));
        vertexShorts[5] = (short)(0-(mHeight>>1));
        texShorts[2] = (short)((mTexU + mTexW)*goToUnitW); 
        texShorts[3] = (short)((mTexV + mTexH)*goToUnitH);
        
        vertexShorts[6] = 0;
        vertexShorts[7] = (short)(0-(mWidth>>1));
        vertexShorts[8] = (short)(0+(mHeight>>1));
        texShorts[4] = (short)(mTexU*goToUnitW); 
        texShorts[5] = (short)(mTexV*goToUnitH);
        
        vertexShorts[9] = 0;
        vertexShorts[10] = (short)(0-(mWidth>>1));
        vertexShorts[11] = (short)(0-(mHeight>>1));
        texShorts[6] = (short)(mTexU*goToUnitW); 
        texShorts[7] = (short)((mTexV + mTexH)*goToUnitH);
        
        // Repeats vertex 3 so the strip can continue into the next triangles through degenerate,
        // zero-area ones.
        vertexShorts[12] = 0;
        vertexShorts[13] = (short)(0-(mWidth>>1));
        vertexShorts[14] = (short)(0-(mHeight>>1));
        texShorts[8] = (short)(mTexU*goToUnitW); 
        texShorts[9] = (short)((mTexV + mTexH)*goToUnitH);
   
        vertexShorts[15] = 0;
        vertexShorts[16] = 0;
        vertexShorts[17] = (short)(0-(mHeight>>1) + offset);
        texShorts[10] = (short)((mTexU + (mTexW>>1))*goToUnitW); 
        texShorts[11] = (short)((mTexV + mTexH)*goToUnitH);
        
        // Same position as the previous vertex, but switches to the mTexBottom coordinates. The
        // triangles between them have zero area, so only the final triangle shows these
        // coordinates.
        vertexShorts[18] = 0;
        vertexShorts[19] = 0;
        vertexShorts[20] = (short)(0-(mHeight>>1) + offset);
        texShorts[12] = (short)(mTexBottom_U*goToUnitW); 
        texShorts[13] = (short)(mTexBottom_V*goToUnitH);
        
        vertexShorts[21] = 0;
        vertexShorts[22] = 0;
        vertexShorts[23] = (short)(0+(mHeight>>1) - offset);
        texShorts[14] = (short)(mTexUp_U*goToUnitW); 
        texShorts[15] = (short)(mTexUp_V*goToUnitH);
              
        // The one vertex behind the plane. The last strip triangle joins the bottom and top middle
        // vertices to this point, so it stands in the y=0 plane at right angles to the quad.
        vertexShorts[24] = -10;
        vertexShorts[25] = 0;
        vertexShorts[26] = 0;
        texShorts[16] = (short)(mTexDepth_U*goToUnitW); 
        texShorts[17] = (short)(mTexDepth_V*goToUnitH);

        
        return 9;
    }
    
    // two shape triangles, and a blur triangle
    private int genEx_2_Tri() {
    	// Maps the blur start pixel to a position on the quad, using float division and
    	// truncation. With width 40, mTexW 80 and blur U 40, y = -20 + 20 = 0. With height 20,
    	// mTexH 40 and blur V 10, z = 10 - 5 = 5.
    	int extraPointY = -(mWidth>>1) + (int)((float)(mTexStartBlur_U * mWidth)/(float)mTexW);
    	int extraPointZ = (mHeight>>1) - (int)((float)(mTexStartBlur_V * mHeight)/(float)mTexH);
    	
        if(mTexWidth>0 && mTexHeight>0){
            goToUnitW = PIXEL_UNIT/mTexWidth;
            goToUnitH = PIXEL_UNIT/mTexHeight;
        }
        else{
            goToUnitW = 0;
            goToUnitH = 0;
        }
       
        vertexShorts = null;
        texShorts = null;
        vertexShorts = new short[30];
        texShorts = new short[20];

        
        // The strip gives triangles (0,1,2), (1,2,3), (2,3,4) and (3,4,5). The first two lie in
        // the plane, and the last two use vertex 4, which is pushed back to x=-10.
        vertexShorts[0] = 0;
        vertexShorts[1] = (short)(0+(mWidth>>1));
        vertexShorts[2] = (short)(0+(mHeight>>1));
        texShorts[0] = (short)((mTexU + mTexW)*goToUnitW); 
        texShorts[1] = (short)(mTexV*goToUnitH);
        
        vertexShorts[3] = 0;
        vertexShorts[4] = (short)(0+(mWidth>>1));
        vertexShorts[5] = (short)(0-(mHeight>>1));
        texShorts[2] = (short)((mTexU + mTexW)*goToUnitW); 
        texShorts[3] = (short)((mTexV + mTexH)*goToUnitH);
        
        vertexShorts[6] = 0;
        vertexShorts[7] = (short)(0-(mWidth>>1));
        vertexShorts[8] = (short)(0+(mHeight>>1));
        texShorts[4] = (short)(mTexU*goToUnitW); 
        texShorts[5] = (short)(mTexV*goToUnitH);
   
        vertexShorts[9] = 0;
        vertexShorts[10] = (short)extraPointY;
        vertexShorts[11] = (short)extraPointZ;
        texShorts[6] = (short)((mTexU + mTexStartBlur_U)*goToUnitW); 
        texShorts[7] = (short)((mTexV + mTexStartBlur_V)*goToUnitH);
  
        // This bottom-left corner lies behind the plane, so the two triangles that use it tilt out
        // of the quad.
        vertexShorts[12] = -10;
        vertexShorts[13] = (short)(0-(mWidth>>1));
        vertexShorts[14] = (short)(0-(mHeight>>1));
        texShorts[8] = (short)(mTexU*goToUnitW); 
        texShorts[9] = (short)((mTexV + mTexH)*goToUnitH);
        
        vertexShorts[15] = 0;
        vertexShorts[16] = (short)((mWidth>>1));
        vertexShorts[17] = (short)(0-(mHeight>>1));
        texShorts[10] = (short)((mTexU + mTexW)*goToUnitW); 
        texShorts[11] = (short)((mTexV + mTexH)*goToUnitH);
       
        return 6;
        }
    
    /**
     * If there is no texture, this writes the default colour into mVtxBuffer, so genGeom must run
     * first.
     */
    public void createAppearance(int blending, int culling, boolean perspectiveCorrection, boolean enableDepthTest, boolean enableWriteDepth)
    {
    	mAppearance = new Appearance();
    	PolygonMode tempPM = new PolygonMode();
    	CompositingMode tempCM = new CompositingMode();
			    	
    	tempCM.setBlending(blending);
		// CompositingMode starts with depth test and depth write both on, so only the disabling
		// cases are set. Depth write is turned off only when depth test stays on.
		if(enableDepthTest == false)
		    tempCM.setDepthTestEnable(enableDepthTest);
		if(enableDepthTest == true && enableWriteDepth == false)
		    tempCM.setDepthWriteEnable(enableWriteDepth);
		    	
		tempPM.setPerspectiveCorrectionEnable(perspectiveCorrection);
		tempPM.setCulling(culling);
			    	
		mAppearance.setCompositingMode(tempCM);
		mAppearance.setPolygonMode(tempPM);
		
		mAppearance.setMaterial(null);
		mAppearance.setFog(null);
				
		if(mTexture!=null && mTexture.mTexture!=null){
		    mAppearance.setTexture(0, mTexture.mTexture);
		}else{
			mVtxBuffer.setDefaultColor(mDefaultColor);
		}
    }
    
    public void setVtxBuffColor(int defaultColor)
    {
    	// The colour is stored even before geometry exists, so a later createAppearance picks it
    	// up.
    	mDefaultColor = defaultColor;
    	if(mVtxBuffer!=null)
    		mVtxBuffer.setDefaultColor(mDefaultColor);
    }
    
    
    /**
     * Converts the pixel offsets the same way as the texture coordinates. For a 256x128 bitmap, tv
     * 32 becomes 32*2/256 = 0.25, which is 32/128 of the height. When a texture is present,
     * mAppearance must already exist.
     */
    public void transformTexture( int tu, int tv )
    { 
    	if(mTexture!=null && mTexture.mTexture!=null){
        mTexture.mTexture.setTranslation((float)(tu*goToUnitW)/PIXEL_UNIT, (float)(tv*goToUnitH)/PIXEL_UNIT, 0);
        mAppearance.setTexture(0, mTexture.mTexture);
    	}
    }

    /**
     * When a texture is present, sets the texture's transform from cMath.s_identityTrans.
     */
    public void restoreTextureTransform(){
    	if(mTexture!=null && mTexture.mTexture!=null)
        mTexture.mTexture.setTransform(cMath.s_identityTrans);
    }
 
    /**
     * Post-multiplying gives translate, then yaw about z, then pitch about y, then roll about x. A
     * vertex is therefore rolled first and translated last. Angles are divided by 11.37 before
     * being passed as degrees, and the zero checks skip rotations that would change nothing.
     */
    private void render(Graphics3D g3d, int x, int y, int z, int pitch, int yaw, int roll)
    {        
        mModelTrans.setIdentity();
        mModelTrans.postTranslate( x/PLATFORM.mCoord2JsrDivider, y/PLATFORM.mCoord2JsrDivider, z/PLATFORM.mCoord2JsrDivider);
        
        mModelTrans.postRotate( yaw/11.37f, 0, 0, 1);
        if( pitch!=0 ) mModelTrans.postRotate( -pitch/11.37f, 0, 1, 0);
        if( roll!=0 )  mModelTrans.postRotate( roll/11.37f, 1, 0, 0);
        
        g3d.render(mVtxBuffer, mIdxBuffer, mAppearance, mModelTrans);
    }

    /**
     * Uses the caller's transform as it is. mModelTrans is neither read nor changed.
     */
    public void render(Graphics3D g3d, Transform modelTrans){
        g3d.render(mVtxBuffer, mIdxBuffer, mAppearance, modelTrans);
    }

    public void renderAsBillboard( Graphics3D g3d, int fromX, int fromY, int fromZ, int toX, int toY, int toZ){
        // Casting the first factor to double makes each squared difference a double product, which
        // cannot overflow the way an int square of a large coordinate difference can.
        int yaw = cMath.atan2( toX - fromX,  toY - fromY );
        // The arguments are the horizontal distance and the signed Z offset, so the pitch follows
        // the direction of the Z offset.
        int pitch = cMath.atan2(  (int)Math.sqrt((double)(toX-fromX)*(toX-fromX) + (double)(toY-fromY)*(toY-fromY)), toZ-fromZ );
        
        // The mesh is placed at the from point and turned toward the to point by yaw and pitch,
        // with roll fixed at 0.
        render( g3d, fromX, fromY, fromZ, pitch, yaw, 0 );
    }
    
}
