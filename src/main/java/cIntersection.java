import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class cIntersection {
    private static final int INTERSECTION_COLOR = 0x5555CC;

    /**
     * X coordinate of center of intersection
     */
    int                         xCenter;
    /**
     * Y coordinate of center of intersection
     */
    int                         yCenter;
    /**
     * Z coordinate of center of intersection
     */
    @SuppressWarnings("unused")
    int                         zCenter = 0;
    /**
     * Roads in this intersection
     */
    short []                    roads = null;
    /**
     * Number of roads in this intersection
     */
    short                       nrRoads = 0;
    /**
     * Vertices of intersection
     */
    int[]                       vtx;
    /**
     * Road indances sorted clock wise 
     */
    short []                    roadIdxCW = null;
    /**
     * Position of roadblock on a intersection
     */
    int                         roadBlocksCoords[][] = null;
    /**
     * Scale factors of roadblock on an intersection
     */
    float []                    roadBlocksScale  = null;
    /**
     * Is roadblock to the "right" or to the "left"
     */
    boolean []                  roadBlockToTheRight = null;
    /**
     * Number of active roadblocks
     */
    int                         roadBlockCount;
    
    /**
     * Vertex buffer for intersection
     */
    VertexBuffer 		        s_intersectionVtxBuffer;
    /**
     * Index buffer for intersection
     */
    IndexBuffer                 s_intersectionIdxBuffer;
    /**
     * Appearance of intersection
     */
    Appearance                  s_intersectionAppearance;
    /**
     * Texture of intersection
     */
    cTexture                    m_textureIntersection;
    /**
     * Vertex buffer fence for intersection
     */
    VertexBuffer 		        s_intersectionFenceVtxBuffer;
    /**
     * Index buffer fence for intersection
     */
    IndexBuffer                 s_intersectionFenceIdxBuffer;
    /**
     * Appearance of intersection fence
     */
    static Appearance           s_intersectionFenceAppearance;
    /**
     * Texture of the intersection fence
     */
    static cTexture             s_textureFenceIntersection;
    /**
     * Transform of the intersection
     */
    Transform 			        m_Transform;
    
    /**
     * Constructor
     * @param listRoad
     * @param numRoads
     * @param vertex
     * @param lengthVertex
     * @param xc
     * @param yc
     * @param idx
     */
    cIntersection(int [] listRoad, int numRoads, int vertex[], int lengthVertex, int xc, int yc, int idx)
    {
    	xCenter = xc;
    	yCenter = yc;
    	nrRoads = (short)numRoads;
    	if(numRoads > 0)
    	{
    		//create array for roads list
    		roads = new short [numRoads];
    		//copy indices of roads
    		for (int i = 0; i < numRoads; i++)
				roads[i] = (short)listRoad[i];
    		//create mesh for intersection
    		createIntersection(vertex, lengthVertex);
    		// The fence is built from the same perimeter coords as the floor, so both meshes share
    		// the outline.
    		createIntersectionFences(vertex);
    		
    		//init roadblock
    		initRoadBlocks();
    		
    		// The angles are only needed for sorting roadIdxCW and are dropped afterwards.
    		int [] angles = new int [numRoads];
    		roadIdxCW = new short [numRoads];
    		
    		//copy road indices && calculate angle of each road from center of intersection
    		for (int i = 0; i < numRoads; i++)
    		{
    			roadIdxCW[i] = roads[i];
    			// A road whose second intersection entry is this one ends here, so its last
    			// segment (vtxCount-2) is measured. Otherwise its first segment is measured.
    			int endseg = (cRoad.s_roadIntersection[roads[i]][1] == idx) ? cRoad.s_vtxCount[roads[i]]-2 : 0;	//get last segment from road or first
    			angles[i] = cMath.atan2(cRoad.getCenterX(roads[i],endseg) - xc, cRoad.getCenterY(roads[i],endseg) - yc);	//calculate angle from current position to roads coordinates
    			// The angles are normalised so the sort compares them on a single range without
    			// wraparound jumps.
    			angles[i] = cMath.normAngle(angles[i]);
    		}
    		
    		//sort the arrays
    		for (int i = numRoads -1; i >= 0; i--)
    		{
    			// This is a bubble sort into descending angle order. Every swap moves the matching
    			// road index too, so roadIdxCW stays aligned with angles.
    			for (int j = 1; j <= i; j++)
    			{
    				// The comparison is strict, so roads with equal angles keep their original
    				// relative order.
    				if (angles[j-1] < angles[j])
    				{
    					int temp = angles[j-1];
    					angles[j-1] = angles[j];
    					angles[j] = temp;
    					temp = roadIdxCW[j-1];
    					roadIdxCW[j-1] = roadIdxCW[j];
    					roadIdxCW[j] = (short)temp;
    				}
    			}
    		}
    	}
    }
    /**
     * Allocate memory for all roadblock variables
     */
    private void initRoadBlocks()
    {
        //prepare roadblocks
        roadBlocksCoords = new int[nrRoads][4];
        roadBlocksScale  = new float [nrRoads];
        roadBlockToTheRight = new boolean [nrRoads];

        roadBlockCount = 0;
    }
    
    /**
     * Method for create intersection mesh
     * @param coords
     * @param lengthCoords
     */
    private void createIntersection(int coords[], int lengthCoords)
    {
    	m_Transform = new Transform();
    	// The mesh is built around the origin and moved here, so vertex positions below are stored
    	// relative to the centre.
    	m_Transform.postTranslate((float)xCenter/PLATFORM.mCoord2JsrDivider, (float)yCenter/PLATFORM.mCoord2JsrDivider, 0);
    	//create array for vertex or intersection
    	int nrOfRoads = lengthCoords/6;
    	int nrPoli = 2*nrOfRoads;
    	// Every triangle takes 9 ints (three xyz vertices). The perimeter points are read from
    	// coords by this count, so coords must hold at least nrPoli points.
    	int lengthVertex = 9 * nrPoli; // VERY IMPORTANT (length of vertex)
    	int [] vertex = new int[lengthVertex];
    	int poz = 0;

		//generate triangles on the cirle. 2 Triangles = One Parcurs
    	for (int i = 0; i < lengthVertex/9; i++)
    	{
    		vertex[i*9+0] = xCenter;
    		vertex[i*9+1] = yCenter;
    		vertex[i*9+2] = 0;
	    	for (int j = 1; j < 3; j++)
	    	{
	    		vertex[i*9+j*3+0] = coords[poz*3+0];
	    		vertex[i*9+j*3+1] = coords[poz*3+1];
	    		vertex[i*9+j*3+2] = coords[poz*3+2];
	    		
	    		if (j == 1)
	    		{
	    			// The index only advances after the first edge point, so consecutive triangles
	    			// share an edge.
	    			poz++;
	        		// The index wraps to zero so the last triangle closes the ring back onto the
	        		// first perimeter point.
	        		if(poz >= nrPoli)
	        			poz = 0;
	    		}
	    	}
    	}
    	
    	PolygonMode pm = new PolygonMode();
    	pm.setPerspectiveCorrectionEnable(true);	// Set rectilinear interpolation of texture coordinates
        pm.setCulling(PolygonMode.CULL_NONE);		// Disable face culling
        
        //copy vertices for intersection 
        vtx = new int[lengthVertex];
        // The render copy is made relative to the centre so it fits in 16-bit shorts. vtx keeps
        // absolute coordinates for hit testing in getTriangleFromIntersection.
        short [] r_vtx = new short[lengthVertex];
        int tmp =0;
        int stripLength = lengthVertex/9;
        for (int i = 0; i < lengthVertex; i++)
        {
        	tmp = vertex[i];
        	vtx[i] = tmp;
        	// Only x and y are offset, because the transform has no z translation; z is copied
        	// unchanged.
        	if (i%3 == 0)
        		r_vtx[i] = (short)(tmp-xCenter);
        	else if (i%3 == 1)
        		r_vtx[i] = (short)(tmp-yCenter);
        	else
        		r_vtx[i] = (short)(vtx[i]);
        }
        //create the vertex array of intersection
        VertexArray vertArray = new VertexArray(r_vtx.length / 3, 3, 2);
        vertArray.set(0, r_vtx.length/3, r_vtx);
        //create vertex buffer
        s_intersectionVtxBuffer = new VertexBuffer();
        // The positions are scaled back by the same divider the transform uses, so local shorts
        // and the translation end up in the same units.
        s_intersectionVtxBuffer.setPositions(vertArray, 1.0f/PLATFORM.mCoord2JsrDivider, null);
        s_intersectionAppearance = new Appearance();
        s_intersectionAppearance.setPolygonMode( pm );
        //add default color
        s_intersectionVtxBuffer.setDefaultColor(INTERSECTION_COLOR);
        //create the strip
        int [] stripLen = new int [stripLength];
        // Each triangle is its own 3-vertex strip, so the vertices stay independent triangles in
        // the order the fan loop wrote them.
        for (int i = 0; i < stripLength; i++)
        {
        	stripLen[i] = 3;
        }
        //create index buffer
        s_intersectionIdxBuffer = new TriangleStripArray(0, stripLen);
        //build data for texture
        buildTextureData(stripLength);
    }
    
    /**
     * Method for generating and set texture data
     * @param nrOfTri
     */
    private void buildTextureData(int nrOfTri)
    {
        // set up array of texture coordinates
        short [] tex = null;
        int texIndex = 0;
    	// Texture coordinates exist only for 8-triangle (4-road) and 6-triangle (3-road) layouts.
    	// Any other count leaves the intersection untextured and drawn in INTERSECTION_COLOR.
    	switch(nrOfTri)
    	{
    	case 8:
    		//start with (x, y+1), (x+1, y), (x+1, y+1),(x+1, y-1) etc...
    		tex = new short[] {500,500,100,1000,0,900,
    						   500,500,0,900,0,100,
    						   500,500,0,100,100,0,
    						   500,500,100,0,900,0,
    						   500,500,900,0,900,100,
    						   500,500,900,100,900,900,
    						   500,500,900,900,900,1000,
    						   500,500,900,1000,100,1000};
    		// The texture index is offset by the current track, so each track selects its own
    		// intersection image.
    		texIndex = 46;
    		break;
    	case 6: 
    	{
    		//start with (x, y+1), (x+1, y), (x+1, y+1),(x+1, y-1) etc...
    		tex = new short[] {500,500,1000,1000,1000,252,
					   		   500,500,1000,252,868,0,
					   		   500,500,868,0,132,0,
					   		   500,500,132,0,0,252,
					   		   500,500,0,252,0,1000,
					   		   500,500,0,1000,1000,1000};
    		texIndex = 41;
    		break;
    	}
    	default:
    		//no texture for other shapes
    		return;
    	}
    	
        // The values are in thousandths. With the 0.001 scale below, 500 becomes 0.5 (the texture
        // centre, matching the fan centre) and 1000 becomes 1.0.
        VertexArray texArray = new VertexArray(tex.length / 2, 2, 2);
        //add "tex" to intersectionBuffer
        s_intersectionVtxBuffer.setTexCoords(0, texArray, 0.001f, null);
        texArray.set(0, tex.length / 2, tex);
        
        // This fresh instance is replaced at once by the getTexture result. A null mTexture leaves
        // the appearance without a texture.
        m_textureIntersection = new cTexture();
        m_textureIntersection = cTexture.getTexture(0,texIndex+cGame.s_currentTrack, false, false, 241, 241, false , false);
        if (m_textureIntersection.mTexture != null)
        {
	        /* set appearance */
	        s_intersectionAppearance.setTexture(0, m_textureIntersection.mTexture);
        }
    }

    /**
     * Method for render the intersection
     * @param g3d
     */
    final void render(Graphics3D g3d)
    {
    	// With no roads the constructor built no buffers or transform, so rendering must be
    	// skipped.
    	if (nrRoads == 0)
    		return;
    	//render function
    	g3d.render(s_intersectionVtxBuffer, s_intersectionIdxBuffer, s_intersectionAppearance, m_Transform);
    	// The fence uses the same transform because its vertices are also stored relative to the
    	// centre.
    	g3d.render(s_intersectionFenceVtxBuffer, s_intersectionFenceIdxBuffer, s_intersectionFenceAppearance, m_Transform);
    }
    
    /**
     * Method for determine the triangle on which is car in the intersection
     * @param x
     * @param y
     * @return
     */
    public final int getTriangleFromIntersection(int x, int y)
    {
    	// get the triangles and calculate the sign
    	//call this function only if car with x,y are on an intersection
    	//check if car X,Y is on a triangle
		int end = vtx.length/3;	
		// vtx is walked as a sliding window of three consecutive vertices. Window i covers
		// vertices i-2, i-1 and i, and the return value is i-2.
		int x2 = vtx [0];
		int y2 = vtx [1];	
		int x3 = vtx [3];
		int y3 = vtx [4];	
		// Points whose edge function is within this band of zero lie on or near an edge. The sign
		// test alone is unreliable there, so the parity test below decides.
		final int toleranta = 5000;
		long fAB, fBC, fCA;
		
		// The window starts at vertex 2 because the first two vertices are preloaded above.
		for(int i = 2;i<end;i++)
		{
			int x1 = x2;
			int y1 = y2;
			x2 = x3;
			y2 = y3;
			x3 = vtx [i*3+0];
			y3 = vtx [i*3+1];
		
			//edge functions of the triangle
			fAB = (y - y1) * (x2 - x1) - (x - x1) * (y2 - y1);
			fBC = (y - y2) * (x3 - x2) - (x - x2) * (y3 - y2);
			fCA = (y - y3) * (x1 - x3) - (x - x3) * (y1 - y3);
		
			//check if this function is 0 or -0(if the current points are on a line of triangle || on the normal)
			if ((fBC < toleranta) && (fBC > -toleranta) || (fAB < toleranta) && (fAB > -toleranta) || (fCA < toleranta) && (fCA > -toleranta))
			{
				//ray casting algorithm
				boolean c = false;
				// Each crossing test only divides when y lies between the edge's two y values.
				// That guarantees the divisor is nonzero, so horizontal edges are skipped rather
				// than divided by zero.
				if (((y1 <= y) && (y < y3) || (y3 <= y) && (y < y1)) && (x < (x3 - x1) * (y - y1) / (y3 - y1) + x1) ) 
					c = true;
				if (((y2 <= y) && (y < y1) || (y1 <= y) && (y < y2)) && (x < (x1 - x2) * (y - y2) / (y1 - y2) + x2) ) 
					c =! c;
				if (((y3 <= y) && (y < y2) || (y2 <= y) && (y < y3)) && (x < (x2 - x3) * (y - y3) / (y2 - y3) + x3) ) 
					c =! c;
				if (c) 
					return i-2;
			}
			else if (fAB*fBC > 0 && fBC*fCA > 0)
			{
				return i-2;
			}
		}

		// This sentinel means no triangle contains the point. Callers must treat it as "not on
		// this intersection" and must not use it as an index.
		return -999999;
    }
    
    /**
     * Method for create the fence of intersection
     * @param coords
     */
    private void createIntersectionFences(int [] coords)
    {
    	// For three roads, the first two fence vertices are appended again at the end, and the
    	// strips start at vertex 2, which shifts which perimeter points pair into each quad.
    	short startVtx = (short) (nrRoads == 3 ? 2 : 0);
    	// Each coord point becomes two vertices (ground and raised), so the shorts double. The
    	// extra startVtx*3 leaves room for the wrapped copies.
    	short [] vert = new short[(coords.length+startVtx*3)*2];
    	
    	int i = 0;
    	for (i = 0; i < coords.length/3; i++)
    	{
    		vert[i*6+0] = (short)(coords[i*3+0] - xCenter);
    		vert[i*6+1] = (short)(coords[i*3+1] - yCenter);
    		vert[i*6+2] = (short) coords[i*3+2];
    		vert[i*6+3] = (short)(coords[i*3+0] - xCenter);
    		vert[i*6+4] = (short)(coords[i*3+1] - yCenter);
    		// The upper vertex of each pair sits 160 units above the ground point. That raised
    		// pair forms the fence height.
    		vert[i*6+5] = (short) (coords[i*3+2] + (short)(160));
    	}
    	for (int j = 0; j < startVtx; j++)
    	{
    		vert[i*6+0] = vert[j*6+0];
    		vert[i*6+1] = vert[j*6+1];
    		vert[i*6+2] = vert[j*6+2];
    		vert[i*6+3] = vert[j*6+3];
    		vert[i*6+4] = vert[j*6+4];
    		vert[i*6+5] = vert[j*6+5];
    		i++;
    	}
    	// The vertex array is fixed at 30 vertices, so the coords plus the wrapped copies must not
    	// exceed 30 vertices.
    	VertexArray vertArray = new VertexArray(30, 3, 2);
        vertArray.set(0, vert.length/3, vert);
    	
		s_intersectionFenceVtxBuffer = new VertexBuffer();
		
		//texture coordinates
		short [] tex;
		// This holds four uv vertices per road plus one extra quad, to stay in step with the
		// wrap-around copies.
		tex = new short [(nrRoads+1)*4*2];
		byte factor = 4;
		for (i = 0; i < nrRoads+1; i++)
		{
	        // From the third quad on, a three-road fence repeats its texture 6 times along u
	        // instead of 4. The factor is never reset, so every later quad also uses 6.
	        if (nrRoads == 3 && i == 2) 
	        {
	        	factor = 6;
	        }
	        tex[i*8+0] = 0;
	        tex[i*8+1] = 0;
	        tex[i*8+2] = 0;
	        tex[i*8+3] = 1;
	        
	        tex[i*8+4] = factor;
	        tex[i*8+5] = 0;
	        tex[i*8+6] = factor;
	        tex[i*8+7] = 1;
		}
		VertexArray texArray = new VertexArray(30, 2, 2);
    	texArray.set(0, tex.length/2, tex);
        
		s_intersectionFenceVtxBuffer.setPositions(vertArray, 1.0f/PLATFORM.mCoord2JsrDivider, null);
		//add "tex" to intersectionBuffer
		s_intersectionFenceVtxBuffer.setTexCoords(0, texArray, 1, null);
		//create the strip
		int [] stripLen = new int [nrRoads];
		for (i = 0; i < nrRoads; i++)
		{
			// Each strip of 4 vertices is one quad: two ground and two raised vertices, giving one
			// fence panel per road.
			stripLen[i] = 4;
		}
    	s_intersectionFenceIdxBuffer = new TriangleStripArray(startVtx, stripLen);
    	//load texture
    	loadIntersectionFenceTexture(1+(cGame.s_currentTrack<<1));
    }
    
    /**
     * Loads the shared fence texture and appearance once
     * @param texIndex
     */
    private static void loadIntersectionFenceTexture(int texIndex)
    {
		// The fence texture and appearance are static and built only once. Later intersections,
		// including ones on other tracks, reuse whatever was loaded first until these fields are
		// cleared elsewhere.
		if (s_textureFenceIntersection == null)
		{
			s_textureFenceIntersection = cTexture.getTexture(1,texIndex, false, false, 241, 241, false , false);
			
			s_intersectionFenceAppearance = new Appearance();
			PolygonMode pm = new PolygonMode();
	    	pm.setPerspectiveCorrectionEnable(true);	// Set rectilinear interpolation of texture coordinates
	        // Front faces are culled, so each fence panel is visible from only one side.
	        pm.setCulling(PolygonMode.CULL_FRONT);		// Cull front faces
	        
	        s_intersectionFenceAppearance.setPolygonMode( pm );
	
	        s_intersectionFenceAppearance.setTexture(0, s_textureFenceIntersection.mTexture);
		}
    }
    
    /**
     * Method for creating roadblock for intersection 
     * @param intersectIdx
     */
    final void createRoadBlocks(int intersectIdx)
    {	
        // A first pass counts blocked roads, so intersections with none return without touching
        // the slots.
        int blockedRoadsNo = 0;
        // The count is reset here and also serves as the next free slot index, so each recompute
        // overwrites the previous roadblocks.
        roadBlockCount = 0;
        int i;
        
        //get number of blocked roads
        for (i = 0; i < nrRoads; i++)
            if(!cRoad.s_availableRoads[roads[i]])
                blockedRoadsNo++;
        //if there is no blocked road there is no roadblock
        if (blockedRoadsNo == 0)
            return;
             
        //compute roadblock position for each road
        for (i = 0; i < nrRoads; i++)
        {
            if(!cRoad.s_availableRoads[roads[i]])
            {
                // computeRoadBlockPosition writes into slot roadBlockCount, so the increment must
                // come after the call.
                computeRoadBlockPosition(i, intersectIdx);
                roadBlockCount++;
            }
        }
    }
    
    /**
     * Methon for computing roadblock coordinate
     * @param roadIdx
     * @param intersectIdx
     */
    private void computeRoadBlockPosition(int roadIdx, int intersectIdx)
    {
    	int blockedRoad, rightRoad, leftRoad;
    	int x;
    	int y;
    	int angle;
    	int distanceLeft, distanceLeft2, distanceLeft3;
    	float xScaleFactor;
    	int headBlockedRoad, headRightRoad, headLeftRoad;
    	int rightRoadIdx, leftRoadIdx;

    	blockedRoad = roads[roadIdx];
    	int i;
    	int pos = -1;
    	//get position of blocked road
    	for(i = 0; i < nrRoads; i++)
    	{
    		if(roadIdxCW[i] == blockedRoad)
    		{
    			pos = i;
    			break;
    		}
    	}
    	// A road missing from the clockwise list gets no position written.
    	if( pos == -1)
    		return;

    	//get indexes of the left and right roads
    	rightRoadIdx = (pos-1>=0?pos:nrRoads)-1;
    	leftRoadIdx = pos+1<nrRoads?pos+1:0;
    	//get the left && right road
    	rightRoad = roadIdxCW[rightRoadIdx];
    	leftRoad  = roadIdxCW[leftRoadIdx];
    	//set corect vertex from roads
    	headBlockedRoad = (cRoad.s_roadIntersection[blockedRoad][1] == intersectIdx) ? (cRoad.s_vtxCount[blockedRoad] - 1) : 0;

    	int xCenterBlockedRoad = cRoad.getCenterX(blockedRoad, headBlockedRoad);
    	int yCenterBlockedRoad = cRoad.getCenterY(blockedRoad, headBlockedRoad);
    	
    	//get the corespondent segments from left and right
    	headRightRoad = (cRoad.s_roadIntersection[rightRoad][1] == intersectIdx) ? (cRoad.s_vtxCount[rightRoad] * 3 * 2 - 6) : 0;
    	headLeftRoad = (cRoad.s_roadIntersection[leftRoad][1] == intersectIdx) ? (cRoad.s_vtxCount[leftRoad] * 3 * 2 - 6) : 0;
        int leftRoadDestCoordIdx = headLeftRoad;
        int rightRoadDestCoordIdx = headRightRoad;
        int blockedRoadDestCoordIdx = (cRoad.s_roadIntersection[blockedRoad][1] == intersectIdx) ? (cRoad.s_vtxCount[blockedRoad] * 3 * 2 - 6) : 0;
        //for next checks
        int offsetHeadRight = 0;
        int offsetHeadLeft = 0;
        int offsetHeadBlocked = 0;
        
        //get the correct segment near blocked road from left & right
        //Determine which point is nearest to the head/tail of blockedRoad
        //check if (x2-x1)(x2-x1) > (x3-x1)(x3-x1)
    	if(
    			((xCenterBlockedRoad - cRoad.s_vtx[rightRoad][rightRoadDestCoordIdx])*(xCenterBlockedRoad - cRoad.s_vtx[rightRoad][rightRoadDestCoordIdx]))+
    			((yCenterBlockedRoad - cRoad.s_vtx[rightRoad][rightRoadDestCoordIdx+1])*(yCenterBlockedRoad - cRoad.s_vtx[rightRoad][rightRoadDestCoordIdx+1]))
    			> 
	    		((xCenterBlockedRoad - cRoad.s_vtx[rightRoad][rightRoadDestCoordIdx+3])*(xCenterBlockedRoad - cRoad.s_vtx[rightRoad][rightRoadDestCoordIdx+3]))+
	    		((yCenterBlockedRoad - cRoad.s_vtx[rightRoad][rightRoadDestCoordIdx+4])*(yCenterBlockedRoad - cRoad.s_vtx[rightRoad][rightRoadDestCoordIdx+4]))
	    )
    	{
    		// Offset 3 selects the second point of the pair when it is closer to the blocked
    		// road's centre. Distances are compared squared to avoid a square root.
    		offsetHeadRight = 3;
    	}
    	if(
    			((xCenterBlockedRoad - cRoad.s_vtx[leftRoad][leftRoadDestCoordIdx])*(xCenterBlockedRoad - cRoad.s_vtx[leftRoad][leftRoadDestCoordIdx]))+
    			((yCenterBlockedRoad - cRoad.s_vtx[leftRoad][leftRoadDestCoordIdx+1])*(yCenterBlockedRoad - cRoad.s_vtx[leftRoad][leftRoadDestCoordIdx+1]))
    			> 
	    		((xCenterBlockedRoad - cRoad.s_vtx[leftRoad][leftRoadDestCoordIdx+3])*(xCenterBlockedRoad - cRoad.s_vtx[leftRoad][leftRoadDestCoordIdx+3]))+
	    		((yCenterBlockedRoad - cRoad.s_vtx[leftRoad][leftRoadDestCoordIdx+4])*(yCenterBlockedRoad - cRoad.s_vtx[leftRoad][leftRoadDestCoordIdx+4]))
	    )
    	{
    		offsetHeadLeft = 3;
    	}
    	
        //angle between right and left road
        boolean leftRoadInvalid, rightRoadInvalid;
        leftRoadInvalid = rightRoadInvalid = false;
        
        
        //gets the head or tail segment of left and right roads
        int headLeftCorrectRoad = (leftRoadDestCoordIdx == 0 ? 0 : cRoad.s_vtxCount[leftRoad] - 1);
        int headRightCorrectRoad = (rightRoadDestCoordIdx == 0 ? 0 : cRoad.s_vtxCount[rightRoad] - 1);

        //check if left road are not too sharp with blocked road
        //(for example the road has a 180' rotation from blocked road)
        if((angle = (cMath.subAngle( cRoad.s_roadYaws[blockedRoad][headBlockedRoad] , 
        							 cRoad.s_roadYaws[leftRoad][headLeftCorrectRoad]) < 0 ? 
        							 -cMath.subAngle(cRoad.s_roadYaws[blockedRoad][headBlockedRoad],
        							 				 cRoad.s_roadYaws[leftRoad][headLeftCorrectRoad]) :
        							 cMath.subAngle(cRoad.s_roadYaws[blockedRoad][headBlockedRoad],
        							 				cRoad.s_roadYaws[leftRoad][headLeftCorrectRoad]) ) ) > 1536 || angle < 512)
        {
            leftRoadInvalid= true;
        }
        //check if right roada are not too sharp with blocked road

        if((angle = (cMath.subAngle(cRoad.s_roadYaws[blockedRoad][headBlockedRoad],
        						    cRoad.s_roadYaws[rightRoad][headRightCorrectRoad]) < 0 ? 
        							-cMath.subAngle(cRoad.s_roadYaws[blockedRoad][headBlockedRoad],
                                                    cRoad.s_roadYaws[rightRoad][headRightCorrectRoad]) :
                                    cMath.subAngle(cRoad.s_roadYaws[blockedRoad][headBlockedRoad],
                                                   cRoad.s_roadYaws[rightRoad][headRightCorrectRoad]) ) ) > 1536 || angle < 512)
        {
             rightRoadInvalid = true;
        }
        
        // When both neighbours are usable, the block spans from the right neighbour's near point
        // to the left one's, and the orientation is perpendicular to that line.
        if(rightRoadInvalid == false && leftRoadInvalid == false)
        {
            //compute the possition of the point that contains the coordinates of the roadblock
            angle = cMath.atan2(   cRoad.s_vtx[leftRoad][leftRoadDestCoordIdx + offsetHeadLeft] -
                                cRoad.s_vtx[rightRoad][rightRoadDestCoordIdx + offsetHeadRight],
                                cRoad.s_vtx[leftRoad][leftRoadDestCoordIdx + offsetHeadLeft + 1 ] -
                                cRoad.s_vtx[rightRoad][rightRoadDestCoordIdx + offsetHeadRight + 1 ]);

            int angle1 = 0, angle2 = 0;
            x = cRoad.s_vtx[rightRoad][(rightRoadDestCoordIdx+offsetHeadRight)];
            y = cRoad.s_vtx[rightRoad][(rightRoadDestCoordIdx+offsetHeadRight)+1];
            // Subtracting 1024 (a quarter turn) turns the span direction into the block's facing.
            angle = cMath.subAngle(angle,1024 + angle1);

            //check roadblock possition to be outside of left & right roads
            //calculate the distance from X and Y center to cx, cy
            //set orientation of roadblock
            distanceLeft = cMath.sqrt(
                        (cRoad.s_vtx[leftRoad]
                         [leftRoadDestCoordIdx+offsetHeadLeft]-
                                        cRoad.s_vtx[rightRoad]
                                      [rightRoadDestCoordIdx+offsetHeadRight])*
                        (cRoad.s_vtx[leftRoad]
                         [leftRoadDestCoordIdx+offsetHeadLeft]-
                                        cRoad.s_vtx[rightRoad]
                                      [rightRoadDestCoordIdx+offsetHeadRight])
                  +
                        (cRoad.s_vtx[leftRoad][leftRoadDestCoordIdx+offsetHeadLeft+1]-
                                        cRoad.s_vtx[rightRoad]
                                      [rightRoadDestCoordIdx+offsetHeadRight+1])* (cRoad.s_vtx[leftRoad]
                                                                                        [leftRoadDestCoordIdx+offsetHeadLeft+1]-
                                                                                                                                    cRoad.s_vtx[rightRoad]
                                                                               [rightRoadDestCoordIdx+offsetHeadRight+1])
                             );

            // If the left road is blocked as well, its own block occupies part of the span. The
            // width is shortened by half the distance from the nearer end of this road plus a 400
            // margin.
            if(!cRoad.s_availableRoads[leftRoad])
            {
                distanceLeft2 = (cRoad.s_vtx[blockedRoad]
                                 [blockedRoadDestCoordIdx] - cRoad.s_vtx[leftRoad]
                         [leftRoadDestCoordIdx+offsetHeadLeft]) * (cRoad.s_vtx[blockedRoad]
                                                                         [blockedRoadDestCoordIdx] - cRoad.s_vtx[leftRoad]
                                                                                                                       [leftRoadDestCoordIdx+offsetHeadLeft])
                             +
                                                                 (cRoad.s_vtx[blockedRoad]
                                                                         [blockedRoadDestCoordIdx+1] - cRoad.s_vtx[leftRoad]
                                                                      [leftRoadDestCoordIdx+offsetHeadLeft+1]) * (cRoad.s_vtx[blockedRoad]
                                                                                                                       [blockedRoadDestCoordIdx+1] - cRoad.s_vtx[leftRoad]
                                                                                                                                                [leftRoadDestCoordIdx+offsetHeadLeft+1]);

                distanceLeft3 = (cRoad.s_vtx[blockedRoad]
                                 [blockedRoadDestCoordIdx+3] - cRoad.s_vtx[leftRoad]
                         [leftRoadDestCoordIdx+offsetHeadLeft]) * (cRoad.s_vtx[blockedRoad]
                                                                         [blockedRoadDestCoordIdx+3] - cRoad.s_vtx[leftRoad]
                                                                                                                       [leftRoadDestCoordIdx+offsetHeadLeft])
                             +
                                                                 (cRoad.s_vtx[blockedRoad]
                                                                         [blockedRoadDestCoordIdx+4] - cRoad.s_vtx[leftRoad]
                                                                      [leftRoadDestCoordIdx+offsetHeadLeft+1]) * (cRoad.s_vtx[blockedRoad]
                                                                                                                       [blockedRoadDestCoordIdx+4] - cRoad.s_vtx[leftRoad]
                                                                                                                                                [leftRoadDestCoordIdx+offsetHeadLeft+1]);

                //use the nearer end of the blocked road
                if(distanceLeft2 > distanceLeft3)
                    distanceLeft2 = distanceLeft3;

                distanceLeft = distanceLeft - ((cMath.sqrt(distanceLeft2) >> 1) + 400);

            }

            int nextRoad = cCar.getTheNextRoad(intersectIdx, (byte)0);
            
            // The animated direction points away from the road the car will take next, or away
            // from a blocked right road when the car is not heading left.
            if(nextRoad == rightRoad || (!cRoad.s_availableRoads[rightRoad] && nextRoad != leftRoad))
            {
                roadBlockToTheRight[roadBlockCount] = false;
            } 
            else
            {
                roadBlockToTheRight[roadBlockCount] = true;
            }

        }
        else
        {
            // With only one valid neighbour, the block starts at that road's near point and its
            // width is measured to the nearer end of the blocked road.
            int coorectRoad        = rightRoad;
            int coorectRoadEnd     = rightRoadDestCoordIdx;
            int offsetHeadCorrect  = offsetHeadRight;
            int headCorrectRoad    = headRightCorrectRoad;
            if(rightRoadInvalid == true)
            {
                coorectRoad = leftRoad;
                coorectRoadEnd = leftRoadDestCoordIdx;
                offsetHeadCorrect = offsetHeadLeft;
                headCorrectRoad = headLeftCorrectRoad;
            }

            x = cRoad.s_vtx[coorectRoad][coorectRoadEnd + offsetHeadCorrect];
            y = cRoad.s_vtx[coorectRoad][coorectRoadEnd + offsetHeadCorrect + 1];

            angle = cMath.subAngle(cRoad.s_roadYaws[coorectRoad][headCorrectRoad], 1024);
            // At a road's first segment the stored yaw faces away from the intersection, so a half
            // turn is added to face the same way as at a road's end.
            if(headCorrectRoad == 0)
                angle += 2048;

            if( (cRoad.s_vtx[blockedRoad][blockedRoadDestCoordIdx] - cRoad.s_vtx[coorectRoad][coorectRoadEnd+offsetHeadCorrect])*(cRoad.s_vtx[blockedRoad][blockedRoadDestCoordIdx] - cRoad.s_vtx[coorectRoad][coorectRoadEnd+offsetHeadCorrect])
                    +             (cRoad.s_vtx[blockedRoad][blockedRoadDestCoordIdx+1] - cRoad.s_vtx[coorectRoad][coorectRoadEnd+offsetHeadCorrect+1])*(cRoad.s_vtx[blockedRoad][blockedRoadDestCoordIdx+1] - cRoad.s_vtx[coorectRoad][coorectRoadEnd+offsetHeadCorrect+1]) <
                (cRoad.s_vtx[blockedRoad][blockedRoadDestCoordIdx+3] - cRoad.s_vtx[coorectRoad][coorectRoadEnd+offsetHeadCorrect])*(cRoad.s_vtx[blockedRoad][blockedRoadDestCoordIdx+3] - cRoad.s_vtx[coorectRoad][coorectRoadEnd+offsetHeadCorrect])
                    +	              (cRoad.s_vtx[blockedRoad][blockedRoadDestCoordIdx+4] - cRoad.s_vtx[coorectRoad][coorectRoadEnd+offsetHeadCorrect+1])*(cRoad.s_vtx[blockedRoad][blockedRoadDestCoordIdx+4] - cRoad.s_vtx[coorectRoad][coorectRoadEnd+offsetHeadCorrect+1]))
            {
                offsetHeadBlocked = 3;
            }

            distanceLeft = cMath.sqrt(
                    (cRoad.s_vtx[coorectRoad]
                    [coorectRoadEnd+offsetHeadCorrect]-
                                            cRoad.s_vtx[blockedRoad]
                                            [blockedRoadDestCoordIdx+offsetHeadBlocked])*
                            (cRoad.s_vtx[coorectRoad]
                            [coorectRoadEnd+offsetHeadCorrect]-
                                           cRoad.s_vtx[blockedRoad]
                                           [blockedRoadDestCoordIdx+offsetHeadBlocked])
                    +
                            (cRoad.s_vtx[coorectRoad]
                            [coorectRoadEnd+offsetHeadCorrect+1]-
                                            cRoad.s_vtx[blockedRoad][blockedRoadDestCoordIdx+offsetHeadBlocked+1])
                            * (cRoad.s_vtx[coorectRoad]
                                    [coorectRoadEnd+offsetHeadCorrect+1]-
                                                                            cRoad.s_vtx[blockedRoad]
                                                                                [blockedRoadDestCoordIdx+offsetHeadBlocked+1])

                    );
            // 100 units are trimmed so the block does not overlap the blocked road's edge.
            distanceLeft -=100;

            int nextRoad = cCar.getTheNextRoad(intersectIdx, (byte)0);
            
            if(nextRoad == coorectRoad)
            {
            	roadBlockToTheRight[roadBlockCount] = false;
            }
            else
            {
            	roadBlockToTheRight[roadBlockCount] = true;
            }
        }

        //get factor scale for roadblock 
        xScaleFactor = (float) distanceLeft / 3150;
        roadBlocksCoords[roadBlockCount][0] = x;
        roadBlocksCoords[roadBlockCount][1] = y;
        roadBlocksCoords[roadBlockCount][2] = 0;
        roadBlocksCoords[roadBlockCount][3] = angle;
        roadBlocksScale[roadBlockCount]     = xScaleFactor;
    }
    
    /**
     * Method for unloading roadblocks
     */
    final void unloadRoadBlocks()
    {
        //unload roadblocks
    	roadBlockCount = 0;
    }
    
    /**
     * Method for render the roadblock
     * @param g3d
     */
    final void renderRoadBlocks(Graphics3D g3d)
    {
        //render roadblock
        for (int i = 0; i < roadBlockCount; i++)
        {
            // The roadblock mesh and animated object are shared by all blocks, so the transform
            // must be set before each render.
            cRoad.s_roadBlock.setTransform(roadBlocksCoords[i][0],
                    roadBlocksCoords[i][1],
                    roadBlocksCoords[i][2],
                    roadBlocksCoords[i][3],
                    0,0);
            // The scale is applied after setTransform because setTransform rebuilds the transform.
            cRoad.s_roadBlock.mTransform.postScale(roadBlocksScale[i], 1.0f, 1.0f);

            cRoad.s_roadBlock.render(g3d);
            
            cAnimObject.setDirectionRight(!roadBlockToTheRight[i]);

            cRoad.s_animTexObject.setCoords( roadBlocksCoords[i][0],
                                        roadBlocksCoords[i][1],
                                        roadBlocksCoords[i][2],
                                        roadBlocksCoords[i][3]);

            // The animated strip uses a base width of 3050 against the mesh's 3150, so it is
            // slightly narrower than the block.
            cAnimObject.setScaleX(roadBlocksScale[i]*3050);

            cRoad.s_animTexObject.render(g3d);
        }
    }
    
    /**
     * Method for compute collision for roadblock
     */
    final void computeRoadBlocksCollision()
    {
    	byte collisionCount = 0;
    	// The trap needs at least two blocks. The car is turned back only if it touches block 0
    	// and also another block.
    	if (roadBlockCount > 1)
        {
            boolean col = false;
            //check collision with the first roadblock, then with the others
            for (int i = 0; i < roadBlockCount; i++)
            {
            	//set transform to this roadblock
                cRoad.s_roadBlock.setTransform(roadBlocksCoords[i][0],
                        roadBlocksCoords[i][1],
                        roadBlocksCoords[i][2],
                        roadBlocksCoords[i][3], 0,0);
                //check only for the first roadblock
                if(i == 0)
                	col = cCar.CheckMeshCollision(cGame.s_playerCar, cRoad.s_roadBlock, 12600);
                //if first roadblock is collided then change the position of car speedangle on -180
                else if (col && cCar.CheckMeshCollision(cGame.s_playerCar, cRoad.s_roadBlock, 12600))
                {
                	// Adding 2048 reverses the travel direction by a half turn. The speed is then
                	// set to a fixed value.
                	cGame.s_playerCar.mSpeedYaw += 2048;
                	cGame.s_playerCar.SetSpeed(13620);
                }	
            }
        }
        //Compute collision for each roadblock
        for (int i = 0; i < roadBlockCount; i++)
        {
            //change transform to roadblock || check collision on car
            cRoad.s_roadBlock.setTransform( roadBlocksCoords[i][0],
                                    roadBlocksCoords[i][1],
                                    roadBlocksCoords[i][2],
                                    roadBlocksCoords[i][3], 0,0);
            //when car is on some intersecion and has collision on a roadblock
            if (cGame.s_playerCar.ComputeMeshCollision(cRoad.s_roadBlock, 12600))
            {
            	//reduce speed of car
            	cGame.s_playerCar.SetSpeed(cGame.s_playerCar.mSpeed/3);
                // Each block hit cuts the speed to a third, so hitting two blocks in one call
                // leaves a ninth.
                collisionCount++;
                //if second roadblock is collided change again the movement of car
                if (collisionCount == 2)
                {
                    // On a second hit the shared mesh is moved back to block 0 and collision is
                    // run again, so the car also resolves against the first block.
                    cRoad.s_roadBlock.setTransform(roadBlocksCoords[0][0],
                            roadBlocksCoords[0][1],
                            roadBlocksCoords[0][2],
                            roadBlocksCoords[0][3], 0,0);
                    
                    cGame.s_playerCar.ComputeMeshCollision(cRoad.s_roadBlock, 12600);
                }
            }
        }
    }

    /**
     * Method for unloading intersection
     */
    final void unloadIntersection()
    {
        // Only per-intersection data is cleared. The static fence texture and appearance stay
        // shared with other intersections.
        roads = null;
        vtx = null;
        roadIdxCW = null;
        s_intersectionVtxBuffer = null;
        s_intersectionIdxBuffer = null;
        s_intersectionAppearance = null;
        m_textureIntersection = null;
        s_intersectionFenceVtxBuffer = null;
        s_intersectionFenceIdxBuffer = null;
        m_Transform = null;
        roadBlocksCoords = null;
        roadBlocksScale = null;
        roadBlockToTheRight = null;

    }
}
