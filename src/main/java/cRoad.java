/*
 * Keeps a track's road network in static arrays and serves it to the rest of the game.
 * loadRoadGeometry, loadRaces and loadObjects read one little-endian byte stream through the
 * shared cursor off, in that order. They turn it into per-road left/right edge points, cumulative
 * distances, yaws, section lists, intersections, race records and props, and build M3G strips for
 * road surfaces and fences that are cached per city. Each frame, updateSectionsList fills
 * s_segmentsList and s_roadsInRenderList; updateObjectsList reads those rows, so it must run after
 * it, and render draws everything they select. Position queries such as isPointOnRoad,
 * getRoadHeight and the lane helpers read the same vertex arrays together with the current road,
 * segment and intersection state, and renderSky draws two scrolling sky layers with either 2D
 * sprites or cropped Sprite3D quads.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

final class cRoad {

    /**
     * Read in groups of three per city; loadSky uses its two arguments as direct indexes into this
     * array and builds "/res/bg_" + name + ".tex", so callers must pass indexes of non-empty
     * entries.
     */
    static final String[] s_skyFiles = {
        "beach_sky", "beach", "",
        "chinatown_sky", "chinatown", "",
        "industrial_sky", "industrial", "",
        "downtown_sky", "downtown", "",
        "latino_sky", "latino", ""
    };

    /**
     * Per road, the number of sections; s_sections holds each section's starting segment in
     * ascending order, which createIndexes, setSegment and getSegmentSection all rely on.
     */
    static short[] s_sectionCount;
    static short[][] s_sections;

    /**
     * Set to 3400 and 100 by loadRoadGeometry; setSegment copies them into the current widths only
     * while they are positive.
     */
    static short s_sectionWidth;
    static short s_sectionSideWidth;
    static byte s_sectionSteer;
    static short s_sectionPull;

    /**
     * Count and objects built from the intersection block of the road data; the indexes stored in
     * s_roadIntersection point into s_intersections.
     */
    static int s_numberOfIntersections;
    static cIntersection[] s_intersections;

    /**
     * Filled by loadTracksInfo at the track index it is given; that method does not allocate these
     * arrays, so they must already exist with room for that index.
     */
    static int[] s_mapWorldMinX;
    static int[] s_mapWorldMaxX;

    static int[] s_mapWorldMaxY;
    static int s_numberOfRoads;
    /**
     * Current road index used by the one-argument accessors, getTriangle and getDistance(seg1,
     * seg2).
     */
    static int s_currentSpline;
    /**
     * -1 while the car is on a road; otherwise the index of the intersection it is in, which
     * switches getCenterX/Y, getRoadYaw and isPointOnRoad to intersection data.
     */
    static int s_currentIntersection;
    /**
     * Strip triangle index last saved by isPointOnRoad; equal to the first vertex index of that
     * triangle, so >>1 gives the segment.
     */
    static int s_currentTriangle;

    static short s_numberOfDrifts;
    static byte[] s_driftRoads;
    static short[] s_driftStartSeg;
    static short[] s_driftEndSeg;

    /**
     * All false after loadRoadGeometry; isPointOnRoad only tests a road leaving an intersection
     * when its entry here is true.
     */
    static boolean[] s_availableRoads;
    /**
     * For each road, the intersection at its start ([0], segment 0) and at its end ([1], last
     * segment), or -1 when that end touches none.
     */
    static short[][] s_roadIntersection;
    static int[] s_vtxCount;
    /**
     * Per road, six ints per segment: left x, y, z then right x, y, z, so segment s starts at s*6
     * and its right point at s*6+3.
     */
    static int[][] s_vtx;
    /**
     * Per road, cumulative distance for each edge point in the same interleaved order as s_vtx;
     * even indexes run along the left side and odd ones along the right.
     */
    static int[][] s_dist;
    static int[] s_roadLength;
    /**
     * Indexed by city, then road, then section; built only when the slot is null, so later loads
     * of the same city reuse the first buffers.
     */
    static IndexBuffer[][][] s_roadIdxBuffer;
    static VertexBuffer[][] s_roadVtxBuffer;
    static Appearance s_roadAppearance;
    static cTexture s_roadTexture;
    static PolygonMode s_roadPolygonMode = new PolygonMode();
    /**
     * One per road, translating to that road's first left point, which the vertex positions are
     * relative to.
     */
    static Transform[] s_roadTransforms;
    /**
     * Per road and segment, the heading with a quarter turn added on load.
     */
    static short[][] s_roadYaws;
    static int s_currentSection;
    static int s_currentSectionWidth;
    static int s_currentSideWidth;
    static int s_currentSegment;
    static int s_closestLight;
    /**
     * Five rows of {road, first segment, last segment}; only the first roadIdx rows are valid
     * after updateSectionsList.
     */
    static short[][] s_segmentsList;
    /**
     * Up to 120 indexes into s_objects chosen by updateObjectsList; s_ObjectsInList says how many
     * are valid.
     */
    static short[] s_objectList;
    static short s_ObjectsInList;
    static boolean[] s_roadsInRenderList;
    static short[] s_IntersectionsRenderList;
    /**
     * Indexed by city, road and side (0 left, 1 right), cached like the road buffers.
     */
    static VertexBuffer[][][] s_fenceVtxBuffer;
    static IndexBuffer[][] s_fenceIdxBuffer;
    static PolygonMode[] s_fencePolygonMode;
    static cTexture s_fenceTexture;
    static Appearance s_fenceAppearance;
    static Transform s_fenceTransform;
    static int s_skyColor;
    static int s_groundColor;
    static cMesh s_raceMarker;
    static cMesh s_raceEnd;
    static cMesh s_roadBlock;
    static cMesh s_roadBlockLeft;
    static cMesh s_roadBlockRight;
    static cMesh s_jumpPlatform;
    static cMesh s_roadObstacle;
    static cAnimObject s_animTexObject;
    static cNeon s_neon;
    static cNOS s_nos;
    /**
     * One {x, y, z, yaw} entry per barrier, in the order positionRoadObstacle filled them.
     */
    static int[][] s_roadObstacleCoords;
    /**
     * Per barrier: 0 standing, a positive count of frames left while it flies off after a hit, and
     * -1 once it is gone and no longer drawn or tested.
     */
    static byte[] s_roadObstaclesHitFrames;
    /**
     * Car heading saved at the moment of the hit; the barrier keeps moving in this direction while
     * its hit frames run out.
     */
    static short[] s_roadObstaclesSpeedYaw;
    static int s_numberOfRoadBlocks;
    /**
     * Next free slot in the obstacle arrays while they are being positioned.
     */
    static int s_lastRoadObstacleIndex;
    static int s_objectCount;
    static cObject[] s_objects;
    static short[] s_objectTypes;
    static short[] s_objectRoadsCount;
    /**
     * Two slots per object, at 2*i and 2*i+1, for the roads an object is attached to and the
     * nearest vertex on each.
     */
    static short[] s_objectRoadsNumber;
    static short[] s_objectVertexIdx;
    static cFxObj s_whiteLight;
    static cFxObj s_redLight;
    static ASprite s_skyLayer1;
    static int s_skyLayer1Width;
    static int s_skyLayer1Height;
    static int s_skyLayer1GlobalRange;
    static ASprite s_skyLayer2;
    static int s_skyLayer2Width;
    static int s_skyLayer2Height;
    static int s_skyLayer2GlobalRange;
    static int s_skyAltitudeZeroScrY;

    /**
     * Read cursor shared by loadRoadGeometry, loadRaces and loadObjects; none of them resets it,
     * so each continues where the previous one stopped and the caller must set it before the
     * first.
     */
    static int off = 0;
    /**
     * Race count; every s_race* array below is indexed by race number.
     */
    static byte s_numberOfRaces = 0;
    static byte[] s_raceType;
    static byte[] s_raceNumberOfEnemyes;
    static byte[] s_raceNrOfLaps;
    static byte[] s_raceStartRoad;
    static short[] s_raceStartSegment;
    static byte[] s_raceEndRoad;
    static short[] s_raceEndSegment;
    static byte[] s_raceNrCheckPoints;
    static byte[][] s_raceRoadCheckPoints;
    static short[][] s_raceSegmentCheckPoints;
    static byte[] s_raceNrObjects;
    static byte[][] s_raceObjectsRoad;
    static short[][] s_raceObjectsSegment;
    static byte[][] s_raceObjectsLane;
    static byte[] s_raceNrHelperPoints;
    static byte[][] s_raceRoadHelperPoints;
    static byte[] s_raceTime;
    static byte[] s_racePoints;
    static byte[] s_raceBonusNr;
    static byte[][] s_raceBonusRoad;
    static short[][] s_raceBonusSegment;
    static byte[][] s_raceBonusLane;
    static byte[][] s_raceBonusType;

    static byte[] s_tempRoadData = null;
    static int[][] s_jumpPlatformCoords;

    /**
     * Loads into the current track's cache slot and always builds intersections; always reports
     * success.
     */
    static boolean loadRoadGeometry(byte[] roadData) {
        loadRoadGeometry(roadData, cGame.s_currentTrack, true);
        return true;
    }

    /**
     * Reads, in order: road count, each road's sections, each road's points, distances and yaws,
     * then the intersections. All counts and short values are little-endian, so bytes 0x34 0x12
     * give 0x1234 (4660). Buffers are created only in empty cache slots, but the plain arrays are
     * rebuilt on every call. Any exception during parsing is caught, and the method still returns
     * true.
     */
    static boolean loadRoadGeometry(byte[] roadData, int trackIdx, boolean createIntersections) {
        try {
            s_numberOfRoads = (roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8);

            s_availableRoads = new boolean[s_numberOfRoads];
            s_roadTransforms = new Transform[s_numberOfRoads];

            s_sections = new short[s_numberOfRoads][];
            s_sectionCount = new short[s_numberOfRoads];

            s_roadsInRenderList = new boolean[s_numberOfRoads];
            // Two entries because a road has at most two intersections, one at each end.
            s_IntersectionsRenderList = new short[2];

            // Section starts are read as unsigned 16-bit values and then cast to short, so values
            // above 32767 become negative.
            for (int i = 0; i < s_numberOfRoads; i++) {
                s_sectionCount[i] = (short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8));
                s_sections[i] = new short[s_sectionCount[i]];

                for (int j = 0; j < s_sectionCount[i]; j++) {
                    s_sections[i][j] = (short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8));
                }
            }

            // Fixed widths applied to every road; setSegment copies them into the current widths.
            s_sectionWidth = 3400;
            s_sectionSideWidth = 100;
            s_currentSectionWidth = s_sectionWidth;
            s_currentSideWidth = s_sectionSideWidth;

            s_currentSpline = 0;

            s_vtxCount = new int[s_numberOfRoads];

            s_vtx = new int[s_numberOfRoads][];
            s_dist = new int[s_numberOfRoads][];

            s_roadLength = new int[s_numberOfRoads];
            s_roadYaws = new short[s_numberOfRoads][];
            s_roadIntersection = new short[s_numberOfRoads][2];

            // -1 marks an end without an intersection until the intersection block overwrites it.
            for (int i = 0; i < s_numberOfRoads; i++) {
                s_roadIntersection[i][0] = -1;
                s_roadIntersection[i][1] = -1;
            }

            if (s_roadVtxBuffer == null) {
                s_roadVtxBuffer = new VertexBuffer[cGame.k_cityCount][];
            }

            if (s_roadIdxBuffer == null) {
                s_roadIdxBuffer = new IndexBuffer[cGame.k_cityCount][][];
            }

            // The per-section index slots are sized from this load's section counts, but only the
            // first time this city is loaded.
            if (s_roadIdxBuffer[trackIdx] == null) {
                s_roadIdxBuffer[trackIdx] = new IndexBuffer[s_numberOfRoads][];

                for (int i = 0; i < s_numberOfRoads; i++) {
                    s_roadIdxBuffer[trackIdx][i] = new IndexBuffer[s_sectionCount[i]];
                }
            }

            if (s_roadVtxBuffer[trackIdx] == null) {
                s_roadVtxBuffer[trackIdx] = new VertexBuffer[s_numberOfRoads];
            }

            for (int k = 0; k < s_numberOfRoads; k++) {
                s_vtxCount[k] = (roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8);
                // Two points per segment, left and right, with three coordinates each.
                s_vtx[k] = new int[(3 * s_vtxCount[k] * 2)]; //left, right road vertices
                s_dist[k] = new int[(s_vtxCount[k] * 2)];

                // Walks the points in interleaved order: even i is a segment's left point and odd
                // i is its right point.
                for (int i = 0; i < (s_vtxCount[k] * 2); i++) {
                    // Distances arrive as deltas; adding the entry two back accumulates each side
                    // separately. Deltas 0, 0, 50, 52, 40, 41 give left 0, 50, 90 and right 0, 52,
                    // 93. The short cast makes deltas above 32767 negative.
                    s_dist[k][i] = (short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8));

                    if (i >= 2) {
                        s_dist[k][i] += s_dist[k][i - 2]; //distance of the previous sections
                    }

                    if ((i % 2) == 0) {
                        // Left points carry absolute 32-bit x and y; z is read as 16 bits without
                        // a short cast, so it stays in 0..65535.
                        s_vtx[k][i * 3 + 0] = ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8) + ((roadData[off++] & 0xff) << 16) + ((roadData[off++] & 0xff) << 24));
                        s_vtx[k][i * 3 + 1] = ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8) + ((roadData[off++] & 0xff) << 16) + ((roadData[off++] & 0xff) << 24));
                        s_vtx[k][i * 3 + 2] = ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8));
                    } else {
                        // Right points are signed 16-bit offsets from the left point of the same
                        // segment. Left (1000, 2000, 30) with offsets (-3400, 0, 0) gives right
                        // (-2400, 2000, 30).
                        short x = (short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8));
                        short y = (short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8));
                        short z = (short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8));

                        s_vtx[k][i * 3 + 0] = s_vtx[k][(i - 1) * 3 + 0] + x;
                        s_vtx[k][i * 3 + 1] = s_vtx[k][(i - 1) * 3 + 1] + y;
                        s_vtx[k][i * 3 + 2] = s_vtx[k][(i - 1) * 3 + 2] + z;
                    }
                }

                s_roadYaws[k] = new short[s_vtxCount[k]];

                for (int i = 0; i < s_vtxCount[k]; i++) {
                    // Yaw plus 1024, a quarter turn in the 4096-step circle that renderSky
                    // converts to degrees with 11.37 steps per degree.
                    s_roadYaws[k][i] = (short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8));
                    s_roadYaws[k][i] = (short) (cMath.addAngle(s_roadYaws[k][i], 1024));
                }

                // Segment 0 takes segment 1's heading, so every road needs at least two segments.
                s_roadYaws[k][0] = s_roadYaws[k][1];

                short[] vtx = new short[3 * s_vtxCount[k] * 2];

                VertexArray s_roadVtxArray = new VertexArray(vtx.length / 3, 3, 2);
                VertexArray s_roadTexArray = new VertexArray(vtx.length / 3, 2, 2);

                for (int p = 0; p < vtx.length; p++) {
                    // Positions are made relative to the road's first point (p % 3 picks its x, y
                    // or z) and divided by 8 so they fit in a short. An x of 81000 with a first x
                    // of 1000 stores 10000. The 8/divider scale and the road transform restore the
                    // world position.
                    vtx[p] = (short) ((s_vtx[k][p] - s_vtx[k][p % 3]) / 8);
                }

                s_roadVtxArray.set(0, vtx.length / 3, vtx);

                if (s_roadVtxBuffer[trackIdx][k] == null) {
                    s_roadVtxBuffer[trackIdx][k] = new VertexBuffer();

                    s_roadVtxBuffer[trackIdx][k].setPositions(s_roadVtxArray, (8.0f / PLATFORM.mCoord2JsrDivider), null);
                }

                if (s_roadTransforms[k] == null) {
                    s_roadTransforms[k] = new Transform();
                    // Moves the relative positions back to the first left point in M3G units.
                    s_roadTransforms[k].postTranslate((s_vtx[k][0] / PLATFORM.mCoord2JsrDivider), (s_vtx[k][1] / PLATFORM.mCoord2JsrDivider), (s_vtx[k][2] / PLATFORM.mCoord2JsrDivider));
                }

                // tex coords
                //
                final int k_texCoordScale = 128;
                // Two texture coordinates per point; u is 0 on the left and 128 on the right,
                // which the 1/128 scale turns into 0 and 1 across the road.
                short[] tex = new short[(s_vtxCount[k] * 2 * 2)];

                int v = 0;

                for (int i = 0; i < s_vtxCount[k]; i++) {
                    for (int j = 0, u = 0; j < 2; j++, u += k_texCoordScale) {
                        tex[(i * 2 + j) * 2 + 0] = (short) u;
                        tex[(i * 2 + j) * 2 + 1] = (short) v;
                    }

                    // v advances by half the left-side distance to the next segment. Near the end
                    // it is snapped down to a multiple of 128 instead, which also avoids reading
                    // past the distance array. Left distances 0, 300, 560, 800 give v 0, 150, 280,
                    // and then 256 for the last segment.
                    v = ((i >= (s_vtxCount[k] - 2)) ? ((v >> 7) << 7) : (v + ((s_dist[k][i * 2 + 2] - s_dist[k][i * 2]) / 2)));
                }

                // The buffer keeps a reference to the array, so the data written into it on the
                // next line is what gets drawn.
                s_roadVtxBuffer[trackIdx][k].setTexCoords(0, s_roadTexArray, (1.0f / k_texCoordScale), null);
                s_roadTexArray.set(0, tex.length / 2, tex);

                // The last distance entry is odd, so the road length is the right side's total
                // length.
                s_roadLength[k] = s_dist[k][s_dist[k].length - 1];

                // Builds the per-section strips now that this road's point count is known.
                createIndexes(k, trackIdx);
            }

            if (createIntersections) {
                // Each intersection record is: the road count, then for each road its index and
                // the end (0 or 1) it joins with, then centre x and y, then six 32-bit values per
                // road.
                s_numberOfIntersections = ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8));

                s_intersections = new cIntersection[s_numberOfIntersections];

                for (int i = 0; i < s_numberOfIntersections; i++) {
                    int nrSplines = ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8));

                    int[] spline = new int[nrSplines];
                    int[] vertexes = new int[(6 * nrSplines)];

                    for (int j = 0; j < nrSplines; j++) {
                        spline[j] = ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8));

                        // Records on the road which of its ends touches intersection i; the end
                        // byte must be 0 or 1.
                        s_roadIntersection[spline[j]][(short) (roadData[off++] & 0xff)] = (short) i;
                    }

                    int xc = ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8) + ((roadData[off++] & 0xff) << 16) + ((roadData[off++] & 0xff) << 24));
                    int yc = ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8) + ((roadData[off++] & 0xff) << 16) + ((roadData[off++] & 0xff) << 24));

                    for (int j = 0; j < vertexes.length; j++) {
                        vertexes[j] = ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8) + ((roadData[off++] & 0xff) << 16) + ((roadData[off++] & 0xff) << 24));
                    }

                    s_intersections[i] = new cIntersection(spline, nrSplines, vertexes, vertexes.length, xc, yc, i);
                }
            }

            // Asks the game to collect the temporary parse arrays.
            cGame.Call_System_GC(false);
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * The cTexture created first is replaced by the one from getTexture. Back faces are culled
     * only when explicit triangle strips are in use; otherwise both faces are drawn.
     */
    static void loadTrackTexture(int texIndex) {
        s_roadTexture = new cTexture();

        s_roadAppearance = new Appearance();

        s_roadTexture = cTexture.getTexture(1, texIndex, false, false, 241, 241, false, false);

        s_roadPolygonMode.setCulling(PLATFORM.bUseExplicitTriangleStrip ? PolygonMode.CULL_BACK : PolygonMode.CULL_NONE);
        s_roadPolygonMode.setPerspectiveCorrectionEnable(true);

        s_roadAppearance.setPolygonMode(s_roadPolygonMode);
        s_roadAppearance.setTexture(0, s_roadTexture.mTexture);
    }

    /**
     * Gives each section one strip that runs from its first segment up to and including the next
     * section's first segment, so neighbours share two vertices. Sections {0, 10, 25} with 40
     * segments give lengths 22, 32, 30 starting at vertices 0, 20, 50; the last strip ends at
     * vertex 80, which is 2*40.
     */
    private static void createIndexes(int k, int trackIdx) {

        int prevStart = 0;

        int[] stripLen = new int[1];        // no strips, just one noodle strip

        for (int i = 0; i < s_sectionCount[k]; i++) {
            if (i == (s_sectionCount[k] - 1)) {
                stripLen[0] = (s_vtxCount[k] - s_sections[k][i]) * 2;
            } else {
                stripLen[0] = (s_sections[k][i + 1] - s_sections[k][i] + 1) * 2;

            }

            s_roadIdxBuffer[trackIdx][k][i] = new TriangleStripArray(prevStart, stripLen);

            // Steps back two vertices so the next strip begins on the segment this one ended on.
            prevStart += (stripLen[0] - 2);
        }
    }

    /**
     * Drift, race, checkpoint, object, helper and bonus counts are all stored as count minus one,
     * so a byte of 2 means three entries. The results are cast to byte or short, so a stored 255
     * becomes 0 and 127 becomes -128. Such counts skip both the allocation and the read loop, and
     * the cursor then no longer matches the data.
     */
    static void loadRaces(byte[] roadData) {
        // Two-byte count plus one; 0xFFFF wraps to zero in the short cast.
        s_numberOfDrifts = (short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8) + 1);

        if (s_numberOfDrifts > 0) {
            s_driftRoads = new byte[s_numberOfDrifts];
            s_driftStartSeg = new short[s_numberOfDrifts];
            s_driftEndSeg = new short[s_numberOfDrifts];

            for (int i = 0; i < s_numberOfDrifts; i++) {
                s_driftRoads[i] = (byte) (roadData[off++] & 0xff);
                s_driftStartSeg[i] = (short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8));
                s_driftEndSeg[i] = (short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8));
            }
        }

        s_numberOfRaces = (byte) ((roadData[off++] & 0xff) + 1);

        // Arrays are allocated only for a positive count; the per-race loop below fills them.
        if (s_numberOfRaces > 0) {
            s_raceType = new byte[s_numberOfRaces];
            s_raceNumberOfEnemyes = new byte[s_numberOfRaces];
            s_raceNrOfLaps = new byte[s_numberOfRaces];
            s_raceStartRoad = new byte[s_numberOfRaces];
            s_raceStartSegment = new short[s_numberOfRaces];
            s_raceEndRoad = new byte[s_numberOfRaces];
            s_raceEndSegment = new short[s_numberOfRaces];
            s_raceNrCheckPoints = new byte[s_numberOfRaces];
            s_raceNrHelperPoints = new byte[s_numberOfRaces];
            s_raceNrObjects = new byte[s_numberOfRaces];

            s_raceRoadCheckPoints = new byte[s_numberOfRaces][];
            s_raceSegmentCheckPoints = new short[s_numberOfRaces][];
            s_raceRoadHelperPoints = new byte[s_numberOfRaces][];
            s_raceObjectsRoad = new byte[s_numberOfRaces][];
            s_raceObjectsSegment = new short[s_numberOfRaces][];
            s_raceObjectsLane = new byte[s_numberOfRaces][];
            s_raceTime = new byte[s_numberOfRaces];
            s_racePoints = new byte[s_numberOfRaces];
            s_raceBonusNr = new byte[s_numberOfRaces];

            s_raceBonusRoad = new byte[s_numberOfRaces][];
            s_raceBonusSegment = new short[s_numberOfRaces][];
            s_raceBonusLane = new byte[s_numberOfRaces][];
            s_raceBonusType = new byte[s_numberOfRaces][];
        }

        for (int i = 0; i < s_numberOfRaces; i++) {
            s_raceType[i] = (byte) (roadData[off++] & 0xff);
            s_raceNumberOfEnemyes[i] = (byte) (roadData[off++] & 0xff);
            s_raceNrOfLaps[i] = (byte) (roadData[off++] & 0xff);
            s_raceStartRoad[i] = (byte) (roadData[off++] & 0xff);
            s_raceStartSegment[i] = (short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8));
            s_raceEndRoad[i] = (byte) (roadData[off++] & 0xff);
            s_raceEndSegment[i] = (short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8));

            s_raceNrCheckPoints[i] = (byte) ((roadData[off++] & 0xff) + 1);

            // A race with no checkpoints keeps a null row, and the loop after it does not run.
            if (s_raceNrCheckPoints[i] > 0) {
                s_raceRoadCheckPoints[i] = new byte[s_raceNrCheckPoints[i]];
                s_raceSegmentCheckPoints[i] = new short[s_raceNrCheckPoints[i]];
            }

            for (int j = 0; j < s_raceNrCheckPoints[i]; j++) {
                s_raceRoadCheckPoints[i][j] = (byte) (roadData[off++] & 0xff);
                s_raceSegmentCheckPoints[i][j] = (short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8));
            }

            // Road objects such as barriers or jump platforms: road, segment and lane per entry;
            // later used by loadRoadObstacles and loadJumpPlatforms.
            s_raceNrObjects[i] = (byte) ((roadData[off++] & 0xff) + 1);

            if (s_raceNrObjects[i] > 0) {
                s_raceObjectsRoad[i] = new byte[s_raceNrObjects[i]];
                s_raceObjectsSegment[i] = new short[s_raceNrObjects[i]];
                s_raceObjectsLane[i] = new byte[s_raceNrObjects[i]];
            }

            for (int j = 0; j < s_raceNrObjects[i]; j++) {
                s_raceObjectsRoad[i][j] = (byte) (roadData[off++] & 0xff);
                s_raceObjectsSegment[i][j] = (short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8));
                s_raceObjectsLane[i][j] = (byte) (roadData[off++] & 0xff);
            }

            // Helper points store only a road number; renderSpecialObjects compares the last one
            // with the end road's start intersection.
            s_raceNrHelperPoints[i] = (byte) ((roadData[off++] & 0xff) + 1);

            if (s_raceNrHelperPoints[i] > 0) {
                s_raceRoadHelperPoints[i] = new byte[s_raceNrHelperPoints[i]];
            }

            for (int j = 0; j < s_raceNrHelperPoints[i]; j++) {
                s_raceRoadHelperPoints[i][j] = (byte) (roadData[off++] & 0xff);
            }

            s_raceTime[i] = (byte) (roadData[off++] & 0xff);
            s_racePoints[i] = (byte) (roadData[off++] & 0xff);
            // Bonus records are read as road, segment, type, lane, a different order from the
            // field declarations.
            s_raceBonusNr[i] = (byte) ((roadData[off++] & 0xff) + 1);

            if (s_raceBonusNr[i] > 0) {
                s_raceBonusRoad[i] = new byte[s_raceBonusNr[i]];
                s_raceBonusSegment[i] = new short[s_raceBonusNr[i]];
                s_raceBonusLane[i] = new byte[s_raceBonusNr[i]];
                s_raceBonusType[i] = new byte[s_raceBonusNr[i]];

                for (int j = 0; j < s_raceBonusNr[i]; j++) {
                    s_raceBonusRoad[i][j] = (byte) (roadData[off++] & 0xff);
                    s_raceBonusSegment[i][j] = (short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8));
                    s_raceBonusType[i][j] = (byte) (roadData[off++] & 0xff);
                    s_raceBonusLane[i][j] = (byte) (roadData[off++] & 0xff);
                }
            }
        }
    }

    /**
     * Reads each prop's record: layer, type, 32-bit x and y, two skipped bytes, rotation, angle, a
     * road count, and per road its index, two skipped bytes and a vertex index. Props on layers
     * above PLATFORM.mRoadMaxLayer get a null slot, but their bytes are still read so the cursor
     * stays aligned. Meshes are then loaded from their libraries, and anchors from "/meshprop".
     */
    static void loadObjects(byte[] roadData) {
        s_segmentsList = new short[5][3];
        s_objectList = new short[120];

        s_objectCount = ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8));

        s_objects = new cObject[s_objectCount];
        s_objectTypes = new short[s_objectCount];
        s_objectRoadsCount = new short[s_objectCount];
        s_objectRoadsNumber = new short[s_objectCount * 2];
        s_objectVertexIdx = new short[s_objectCount * 2];

        for (int i = 0; i < s_objectCount; i++) {
            int layer = (roadData[off++] & 0xff);
            s_objectTypes[i] = ((short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8)));

            // Null entries are skipped by every later pass, including rendering and object-list
            // building.
            s_objects[i] = (layer <= PLATFORM.mRoadMaxLayer) ? new cMesh() : null;

            int x = ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8) + ((roadData[off++] & 0xff) << 16) + ((roadData[off++] & 0xff) << 24));
            int y = ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8) + ((roadData[off++] & 0xff) << 16) + ((roadData[off++] & 0xff) << 24));
            off++;
            off++;
            int rz = ((short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8)));
            int angle = ((short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8)));

            if (s_objects[i] != null) {
                s_objects[i].setTransform(x, y, 0, angle, 0, 0, rz);
            }

            s_objectRoadsCount[i] = ((short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8)));

            // Room exists for two roads per prop, at 2*i and 2*i+1.
            for (int j = 0; j < s_objectRoadsCount[i]; j++) {
                s_objectRoadsNumber[2 * i + j] = ((short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8)));
                off++;
                off++;
                s_objectVertexIdx[2 * i + j] = ((short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8)));
            }
        }

        {
            String lib = null;
            String newLib;
            for (int i = 0; i < s_objectCount; i++) {
                if (s_objects[i] != null) {
                    // Type ids are one-based. A library is reopened only when getLib returns a
                    // different String object, so props whose types share a library load without
                    // reopening it.
                    if ((newLib = cMesh.getLib(s_objectTypes[i] - 1)) != lib) {
                        cGame.Lib_Open(newLib, true);
                        lib = newLib;
                    }
                    byte[] data = cGame.Lib_GetData(s_objectTypes[i] - 1, false);

                    s_objects[i].load(s_objectTypes[i] - 1, data);
                }
            }
            // Releases the mesh library before "/meshprop" is opened for the anchor pass.
            cGame.Lib_UnBindData();
            cGame.Lib_Close();

            cGame.Lib_Open("/meshprop", true);
            // Anchors come from "/meshprop" under the same zero-based type index; renderObjects
            // uses anchor groups 0 and 1 to place lights.
            for (int i = 0; i < s_objectCount; i++) {
                if (s_objects[i] != null) {
                    byte[] data = cGame.Lib_GetData(s_objectTypes[i] - 1, false);
                    ((cMesh) s_objects[i]).loadAnchors(s_objectTypes[i] - 1, data);
                }
            }
            cGame.Lib_Close();
        }

        // The red light is always created; the white one only when s_gameDayNight is 1, the same
        // test renderObjects makes before using it.
        s_redLight = new cFxObj(0, 0);

        if (cGame.s_gameDayNight == 1) {
            s_whiteLight = new cFxObj(0, 1);
        }
    }

    /**
     * Loads the fixed meshes for the race marker (98), race end (96), road blocks (95, 93, 94),
     * jump platform (97) and road obstacle (92). Each is read from the library given by
     * cMesh.getLib, and the road block, jump platform and road obstacle also take anchors from
     * "/meshprop". It also creates the NOS effect, the neon in the game's current colour and the
     * animated texture object.
     */
    static void loadSpecialObjects() {
        // race marker
        //
        s_raceMarker = new cMesh();
        cGame.Lib_Open(cMesh.getLib(98), true);
        byte[] data = cGame.Lib_GetData(98, false);

        s_raceMarker.load(98, data);

        cGame.Lib_UnBindData();
        cGame.Lib_Close();

        s_raceEnd = new cMesh();
        cGame.Lib_Open(cMesh.getLib(96), true);
        byte[] data1 = cGame.Lib_GetData(96, false);

        s_raceEnd.load(96, data1);

        cGame.Lib_UnBindData();
        cGame.Lib_Close();

        // NOS
        //
        s_nos = new cNOS();

        // Neon colour components come from the first three entries of cGame.s_neonColor.
        s_neon = new cNeon((byte) cGame.s_neonColor[0], (byte) cGame.s_neonColor[1], (byte) cGame.s_neonColor[2]);

        // road block
        //
        s_roadBlock = new cMesh();
        cGame.Lib_Open(cMesh.getLib(95), true);
        byte[] data2 = cGame.Lib_GetData(95, false);
        cGame.Lib_UnBindData();
        cGame.Lib_Close();

        cGame.Lib_Open("/meshprop", true);
        byte[] meshPropData = cGame.Lib_GetData(95, false);
        s_roadBlock.load(95, data2);
        s_roadBlock.loadAnchors(95, meshPropData);
        cGame.Lib_UnBindData();
        cGame.Lib_Close();

        // road block left side
        //
        s_roadBlockLeft = new cMesh();
        cGame.Lib_Open(cMesh.getLib(93), true);
        byte[] data3 = cGame.Lib_GetData(93, false);
        s_roadBlockLeft.load(93, data3);
        cGame.Lib_UnBindData();
        cGame.Lib_Close();

        // road block right side
        //
        s_roadBlockRight = new cMesh();
        cGame.Lib_Open(cMesh.getLib(94), true);
        byte[] data4 = cGame.Lib_GetData(94, false);
        s_roadBlockRight.load(94, data4);
        cGame.Lib_UnBindData();
        cGame.Lib_Close();

        // jump platform
        //
        s_jumpPlatform = new cMesh();
        cGame.Lib_Open(cMesh.getLib(97), true);
        byte[] data5 = cGame.Lib_GetData(97, false);

        s_jumpPlatform.load(97, data5);

        cGame.Lib_UnBindData();
        cGame.Lib_Close();

        cGame.Lib_Open("/meshprop", true);
        byte[] meshPropData1 = cGame.Lib_GetData(97, false);

        s_jumpPlatform.load(97, data5);
        s_jumpPlatform.loadAnchors(97, meshPropData1);

        cGame.Lib_UnBindData();
        cGame.Lib_Close();

        // road obstacle
        //
        s_roadObstacle = new cMesh();
        cGame.Lib_Open(cMesh.getLib(92), true);
        byte[] data6 = cGame.Lib_GetData(92, false);

        s_roadObstacle.load(92, data6);

        cGame.Lib_UnBindData();
        cGame.Lib_Close();

        cGame.Lib_Open("/meshprop", true);
        byte[] meshPropData2 = cGame.Lib_GetData(92, false);

        s_roadObstacle.load(92, data6);
        s_roadObstacle.loadAnchors(92, meshPropData2);

        cGame.Lib_UnBindData();
        cGame.Lib_Close();


        s_animTexObject = new cAnimObject(0, 0, 0);
    }

    /**
     * Sizes the obstacle arrays for the current race. With instances, slot counts are summed per
     * race object: with all six of s_barriersNumber that is 3+5+7+8+7+6 = 36. Without instances it
     * reserves one slot per object. instances must have at least as many entries as the race has
     * objects.
     */
    private static void initRoadObstacles(int[] instances) {
        s_numberOfRoadBlocks = 0;

        if (instances != null) {
            for (int i = 0; i < s_raceNrObjects[cGame.s_currentRace]; i++) {
                s_numberOfRoadBlocks += instances[i];
            }
        } else {
            s_numberOfRoadBlocks = s_raceNrObjects[cGame.s_currentRace];
        }

        s_roadObstaclesHitFrames = new byte[s_numberOfRoadBlocks];
        s_roadObstaclesSpeedYaw = new short[s_numberOfRoadBlocks];
        s_roadObstacleCoords = new int[s_numberOfRoadBlocks][4];

        // New byte arrays already start at zero; every barrier begins standing.
        for (int i = 0; i < s_numberOfRoadBlocks; i++) {
            s_roadObstaclesHitFrames[i] = 0;
        }

        s_lastRoadObstacleIndex = 0;
    }

    /**
     * Without instances each race object becomes one barrier at its lane point; with instances
     * each object becomes a row of instances[i] barriers. The fill order matches the slot count
     * from initRoadObstacles.
     */
    static void loadRoadObstacles(int[] instances) {
        initRoadObstacles(instances);

        for (int i = 0; i < s_raceNrObjects[cGame.s_currentRace]; i++) {
            if (instances == null) { // RoadBlocks gameplay
                positionRoadObstacle(s_raceObjectsRoad[cGame.s_currentRace][i], s_raceObjectsSegment[cGame.s_currentRace][i], s_raceObjectsLane[cGame.s_currentRace][i]);
            } else { // Jump gameplay
                positionRoadObstacle(s_raceObjectsRoad[cGame.s_currentRace][i], s_raceObjectsSegment[cGame.s_currentRace][i], s_raceObjectsLane[cGame.s_currentRace][i], instances[i]);
            }
        }
    }

    // position a single road obstacle
    //
    private static void positionRoadObstacle(final byte road, final short segment, final byte lane) {
        // A single barrier stands on the lane point with the road's heading at that segment.
        s_roadObstacleCoords[s_lastRoadObstacleIndex][0] = getLaneX(road, lane, segment);
        s_roadObstacleCoords[s_lastRoadObstacleIndex][1] = getLaneY(road, lane, segment);
        s_roadObstacleCoords[s_lastRoadObstacleIndex][2] = 0;
        s_roadObstacleCoords[s_lastRoadObstacleIndex][3] = s_roadYaws[road][segment];

        s_lastRoadObstacleIndex++;
    }

    // compute the number of instances, position and style for a single set of obstacles
    //
    private static void positionRoadObstacle(final byte road, final short segment, byte lane, int numberOfInstances) {
        // for jump races only one lane of barriers is required
        //
        if (cGame.s_challengeType == 3) {
            // Lane 4 is the road centre; see getLaneX.
            lane = 4;
        }

        Transform t = cMath.s_tempTrans;
        // The width is the x gap between points 0 and 2 of anchor group 5 on the platform mesh;
        // only x is compared.
        s_jumpPlatform.getAnchorTransform(t, 5, 0, true, false);
        int xc0 = cMesh.mLastAnchorX;
        s_jumpPlatform.getAnchorTransform(t, 5, 2, true, false);
        int xc2 = cMesh.mLastAnchorX;

        final int jumpPlatforWidth = ((xc0 - xc2) < 0 ? -(xc0 - xc2) : (xc0 - xc2));
        final int k_obstacleNominalDim = 800;
        int angle = s_roadYaws[road][segment];

        if (numberOfInstances < 0) {
            angle += 2048;
        }

        int startX = getLaneX(road, lane, segment) + ((jumpPlatforWidth * cMath.cos(angle)) >> 12);
        int startY = getLaneY(road, lane, segment) + ((jumpPlatforWidth * cMath.sin(angle)) >> 12);

        for (int i = 0; i < numberOfInstances; i++) {
            s_roadObstacleCoords[s_lastRoadObstacleIndex + i][0] = startX + ((k_obstacleNominalDim * cMath.cos(angle)) >> 12);
            s_roadObstacleCoords[s_lastRoadObstacleIndex + i][1] = startY + ((k_obstacleNominalDim * cMath.sin(angle)) >> 12);
            s_roadObstacleCoords[s_lastRoadObstacleIndex + i][2] = 0;
            s_roadObstacleCoords[s_lastRoadObstacleIndex + i][3] = angle;

            startX = s_roadObstacleCoords[s_lastRoadObstacleIndex + i][0];
            startY = s_roadObstacleCoords[s_lastRoadObstacleIndex + i][1];
        }

        s_lastRoadObstacleIndex += numberOfInstances;
    }

    /**
     * Skips barriers already knocked away and draws the others only within a distance of 5000 from
     * the camera (8000 with double view distance); the squared radius passed is 25,000,000 or
     * 64,000,000.
     */
    private static void renderRoadObstacles(Graphics3D g3d) {
        for (int i = 0; i < s_numberOfRoadBlocks; i++) {
            if (s_roadObstaclesHitFrames[i] != -1) {
                s_roadObstacle.setTransform(s_roadObstacleCoords[i][0], s_roadObstacleCoords[i][1], s_roadObstacleCoords[i][2], s_roadObstacleCoords[i][3], 0, 0);

                // don't skew RoadBlocks
                //
                if (cGame.s_challengeType == 3) {
                    // Stretches the barrier five times along its x axis for jump challenges.
                    s_roadObstacle.setScale(5.f, 1.f, 1.f);
                }

                if (inCamBoundingSphere(((PLATFORM.bDoubleViewDistance ? 7500 : 4500) + 500) * ((PLATFORM.bDoubleViewDistance ? 7500 : 4500) + 500), s_roadObstacle.mX, s_roadObstacle.mY)) {
                    s_roadObstacle.render(g3d);
                }
            }
        }
    }

    /**
     * Tests each standing barrier against the player car while the car is at most 50 above ground.
     * A hit adds one challenge point unless the sub-state is 7, plays sound 1, starts the 20-frame
     * knock-away and stores the car heading. Barriers already hit or gone are not tested again.
     * Positions of barriers in flight are advanced afterwards, once per call.
     */
    static void computeObstaclesCollisions() {
        final short k_cops = 1;
        final short k_hisScore = 1;
        final short k_softCollisionRadius = 1600;
        final byte k_roadObstaclesHitFrames = 20;

        for (int i = 0; i < s_numberOfRoadBlocks; i++) {
            if (s_roadObstaclesHitFrames[i] != -1) {
                if (s_roadObstaclesHitFrames[i] <= 0) {                                                         // no collision fx being played
                    if (cGame.s_playerCar.mZ <= 50) {                                                           // the car is not jumping
                        // The shared barrier mesh must be moved to this barrier before the
                        // collision test, because every barrier uses the same mesh.
                        s_roadObstacle.setTransform(s_roadObstacleCoords[i][0], s_roadObstacleCoords[i][1], s_roadObstacleCoords[i][2], s_roadObstacleCoords[i][3], 0, 0);

                        if (cCar.CheckMeshCollision(cGame.s_playerCar, s_roadObstacle, k_softCollisionRadius)) { // collision with player car
                            if (cGame.s_gameSubState != 7) {
                                cGame.s_challengePoints += k_cops * k_hisScore;
                            }

                            cGame.Sfx_play(1, 1);

                            s_roadObstaclesHitFrames[i] = k_roadObstaclesHitFrames;

                            s_roadObstaclesSpeedYaw[i] = (short) (cGame.s_playerCar.mSpeedYaw);

                            if (cGame.s_challengeType == 3) {
                                // In jump challenges a hit barrier marks its whole group's jump as
                                // failed.
                                setFailedJump(i);
                            }
                        }
                    }
                }
            }
        }

        updateRoadObstaclesPosition();
    }

    /**
     * Each frame a hit barrier moves 100 along the stored heading and rises 356 (100 plus 256).
     * Over its 20 frames that is 2000 sideways and 7120 up, after which it is set to -1 and
     * disappears.
     */
    private static void updateRoadObstaclesPosition() {
        final short k_roadObstacleSpeed = 100;

        for (int i = 0; i < s_numberOfRoadBlocks; i++) {
            if (s_roadObstaclesHitFrames[i] > 0) {
                // moves the road obstacles along the direction of the car when it hit a barrier
                //
                s_roadObstacleCoords[i][0] += (k_roadObstacleSpeed * cMath.cos(s_roadObstaclesSpeedYaw[i]) >> 12);
                s_roadObstacleCoords[i][1] += (k_roadObstacleSpeed * cMath.sin(s_roadObstaclesSpeedYaw[i]) >> 12);
                s_roadObstacleCoords[i][2] += k_roadObstacleSpeed;

                s_roadObstacleCoords[i][2] += 256;

                if ((--s_roadObstaclesHitFrames[i]) <= 0) {
                    s_roadObstaclesHitFrames[i] = -1;
                }
            }
        }
    }

    /**
     * Drops the arrays and counts, so render and collision loops see zero barriers.
     */
    static void unloadRoadObstacles() {
        s_numberOfRoadBlocks = 0;
        s_lastRoadObstacleIndex = 0;

        s_roadObstaclesHitFrames = null;
        s_roadObstaclesSpeedYaw = null;
        s_roadObstacleCoords = null;
    }

    /**
     * Index of the platform most recently touched, or -1; endCarJump uses it to record the
     * outcome.
     */
    static int s_lastJumpPlatform = -1;
    static int s_carTargetZ = 0;
    static boolean s_bCarIsLanding = true;
    static final int[] s_barriersNumber = { 3, 5, 7, 8, 7, 6 };
    /**
     * Per platform and barrier group: 0 not yet jumped, 1 cleared, -1 failed; platform i pairs
     * with barrier group i.
     */
    static byte[] s_jumpSucceeded = new byte[s_barriersNumber.length];

    /**
     * Places each race object's platform on its lane point, turned a quarter turn from the road
     * heading. A half turn (2048) is added when getNextCorrectIntersection for that road equals
     * the road's start intersection and the road is not the race's end road. Then it lays out the
     * barrier rows from s_barriersNumber and resets every jump result.
     */
    static void loadJumpPlatforms() {
        s_jumpPlatformCoords = new int[s_raceNrObjects[cGame.s_currentRace]][4];

        s_lastJumpPlatform = -1;

        for (int i = 0; i < s_raceNrObjects[cGame.s_currentRace]; i++) {
            s_jumpPlatformCoords[i][0] = getLaneX(s_raceObjectsRoad[cGame.s_currentRace][i], s_raceObjectsLane[cGame.s_currentRace][i], s_raceObjectsSegment[cGame.s_currentRace][i]);
            s_jumpPlatformCoords[i][1] = getLaneY(s_raceObjectsRoad[cGame.s_currentRace][i], s_raceObjectsLane[cGame.s_currentRace][i], s_raceObjectsSegment[cGame.s_currentRace][i]);
            s_jumpPlatformCoords[i][2] = 0;

            int angle = s_roadYaws[s_raceObjectsRoad[cGame.s_currentRace][i]][s_raceObjectsSegment[cGame.s_currentRace][i]] + 1024;

            if ((cGame.getNextCorrectIntersection(s_raceObjectsRoad[cGame.s_currentRace][i]) == s_roadIntersection[s_raceObjectsRoad[cGame.s_currentRace][i]][0] &&
                    s_raceObjectsRoad[cGame.s_currentRace][i] != s_raceEndRoad[cGame.s_currentRace])) {
                angle += 2048;
            }

            s_jumpPlatformCoords[i][3] = angle;
        }

        loadRoadObstacles(s_barriersNumber);

        for (int i = 0; i < s_jumpSucceeded.length; i++) {
            s_jumpSucceeded[i] = 0;
        }
    }

    private static void renderJumpPlatforms(Graphics3D g3d) {
        // Draws nothing with no current race, in sub-state 1, outside challenge type 3, or before
        // the platform mesh is loaded.
        if ((cGame.s_currentRace == -1) || (cGame.s_gameSubState == 1) || (cGame.s_challengeType != 3) || (s_jumpPlatform == null)) {
            return;
        }

        for (int i = 0; i < s_raceNrObjects[cGame.s_currentRace]; i++) {
            s_jumpPlatform.setTransform(s_jumpPlatformCoords[i][0], s_jumpPlatformCoords[i][1], s_jumpPlatformCoords[i][2], s_jumpPlatformCoords[i][3], 0, 0);
            s_jumpPlatform.render(g3d);
        }
    }

    /**
     * While the car is airborne it hands control back with UnsetCarInput and skips the test.
     * Otherwise the first platform the car touches within radius 1600 is recorded and starts a
     * jump; later platforms are not tested in that call.
     */
    static void computeJumpPlatfotmCollision() {
        if (cGame.s_playerCar.mFlying) {
            // restore controls
            //
            cGame.s_playerCar.UnsetCarInput(-1);
            return;
        }

        if ((cGame.s_currentRace == -1) || (cGame.s_gameSubState == 1) || (s_jumpPlatform == null)) {
            return;
        }

        for (int i = 0; i < s_raceNrObjects[cGame.s_currentRace]; i++) {
            s_jumpPlatform.setTransform(s_jumpPlatformCoords[i][0], s_jumpPlatformCoords[i][1], s_jumpPlatformCoords[i][2], s_jumpPlatformCoords[i][3], 0, 0);

            if (cGame.s_playerCar.ComputeMeshCollision(s_jumpPlatform, 1600)) {
                s_lastJumpPlatform = i;

                initCarJump();
                return;
            }
        }
    }

    /**
     * Sets the jump height target from speed: display speed 160 gives 26 + 160/8 = 46. The nose is
     * raised by (15 + 160/64) * 11 = 187, capped at 1024. The jump bonus is 10 per unit of target
     * height, here 460. Vertical acceleration is cleared and the car is flagged as flying.
     */
    private static void initCarJump() {
        final short k_bonusFlying = 10;

        cGame.Sfx_play(3, 1);
        s_carTargetZ = 26 + (cGame.s_playerCar.mDisplaySpeed >> 3);

        s_bCarIsLanding = false;

        cGame.s_playerCar.mVertAccel = 0;
        cGame.s_playerCar.mFlying = true;

        cGame.s_playerCar.mPitch += (15 + (cGame.s_playerCar.mDisplaySpeed >> 6)) * 11;
        cGame.s_playerCar.mPitch = 1024 < cGame.s_playerCar.mPitch ? 1024 : cGame.s_playerCar.mPitch;

        cGame.s_raceJumpGain = s_carTargetZ * k_bonusFlying;
    }

    /**
     * Clears the height target and marks the last platform's jump as cleared unless a barrier hit
     * already marked it failed.
     */
    static void endCarJump() {
        s_carTargetZ = 0;

        if (s_lastJumpPlatform < 0) {
            return;
        }

        if (s_jumpSucceeded[s_lastJumpPlatform] != -1) {
            s_jumpSucceeded[s_lastJumpPlatform] = 1;
        }
    }

    /**
     * Finds which group a barrier index belongs to by summing group sizes. Index 9 gives sums 3,
     * 8, 15, so it falls in group 2, which is marked -1.
     */
    private static void setFailedJump(int idx) {
        int barrierNumber = 0;

        for (int i = 0; i < s_barriersNumber.length; i++) {
            barrierNumber += s_barriersNumber[i];

            if (barrierNumber > idx) {
                s_jumpSucceeded[i] = -1;
                break;
            }
        }
    }

    static void unloadJumpPlatforms() {
        if (s_jumpPlatformCoords != null) {
            for (int idx = 0; idx < s_jumpPlatformCoords.length; idx++) {
                s_jumpPlatformCoords[idx] = null;
            }
            s_jumpPlatformCoords = null;
        }

        unloadRoadObstacles();
    }

    /**
     * Uses the current road.
     */
    private static int getDistance(int seg1, int seg2) {
        return getDistance(s_currentSpline, seg1, seg2);
    }

    /**
     * Distance between two segments of one road, as the absolute difference of their left-side
     * cumulative distances. Left distances 0, 50, 90 give 90 between segments 0 and 2 in either
     * order.
     */
    private static int getDistance(int road, int seg1, int seg2) {
        if (seg1 == seg2) {
            return 0;
        }

        return ((s_dist[road][seg2 * 2] - s_dist[road][seg1 * 2]) < 0 ? -(s_dist[road][seg2 * 2] - s_dist[road][seg1 * 2]) : (s_dist[road][seg2 * 2] - s_dist[road][seg1 * 2]));
    }

    /**
     * For two roads, finds the intersection they share and adds the distance from each segment to
     * the end of its road that touches it. Road1 ending at an intersection that road2 starts from
     * gives seg1 to road1's last segment plus seg2 to segment 0. It returns -1 when the roads
     * share no intersection.
     */
    static int getDistance(int road1, int seg1, int road2, int seg2) {
        if ((seg1 == seg2) && (road1 == road2)) {
            return 0;
        }

        if (road1 == road2) {
            return getDistance(road1, seg1, seg2);
        }

        int i;
        int i1;
        // i selects road2's end and i1 road1's end; 0 means segment 0 and 1 is turned into the
        // last segment below.
        if (s_roadIntersection[road1][0] == s_roadIntersection[road2][0]) {
            i = 0;
            i1 = 0;
        } else if (s_roadIntersection[road1][1] == s_roadIntersection[road2][0]) {
            i1 = 1;
            i = 0;
        } else if (s_roadIntersection[road1][0] == s_roadIntersection[road2][1]) {
            i1 = 0;
            i = 1;
        } else if (s_roadIntersection[road1][1] == s_roadIntersection[road2][1]) {
            i = 1;
            i1 = 1;
        } else {
            return -1;
        }

        if (i1 == 1) {
            i1 = s_vtxCount[road1] - 1;
        }

        if (i == 1) {
            i = s_vtxCount[road2] - 1;
        }

        return getDistance(road1, seg1, i1) + getDistance(road2, seg2, i);
    }

    /**
     * Makes the given road, intersection and segment current and finds the section holding the
     * segment. A segment at or past the last section's start selects the last section, and the
     * current widths are reset from the fixed section widths.
     */
    static void setSegment(int intersection, int spline, int seg) {
        s_currentSpline = spline;

        s_currentIntersection = intersection;

        //section
        for (int i = 0; i < s_sectionCount[s_currentSpline]; i++) {
            if (i == s_sectionCount[s_currentSpline] - 1) {
                s_currentSection = i;
                break;
            }

            if (s_sections[s_currentSpline][i] <= seg && seg < s_sections[s_currentSpline][i + 1]) {
                s_currentSection = i;
                break;
            }
        }

        if (s_sectionWidth > 0) {
            s_currentSectionWidth = s_sectionWidth;
        }

        if (s_sectionSideWidth > 0) {
            s_currentSideWidth = s_sectionSideWidth;
        }

        s_currentSegment = seg;
    }

    static int s_drawnObjects;

    /**
     * Draws the props listed by updateObjectsList that pass the frustum test, then their anchor
     * lights. o rotates flippable props by 0 or a half turn when it is non-zero; render passes 0.
     * Props with collidable values 2 to 5 bob and spin only in game state 22, and their height is
     * restored after drawing so the stored position stays unchanged.
     */
    private static void renderObjects(Graphics3D g3d, int o, short[] objList) {
        s_drawnObjects = 0;

        if (objList == null) {
            return;
        }

        for (int i = 0; i < s_ObjectsInList; i++) {
            cObject obj = s_objects[objList[i]];

            if (obj.getPropFlip()) {
                if (o != 0) {
                    obj.setRotateZ(o == 1 ? 0 : 2048);
                }
            }

            cMesh mesh = (cMesh) obj;

            if (mesh.inFrustrum()) {
                int oldZ = mesh.mZ;

                int propCollidable = mesh.getPropCollidable();

                if ((propCollidable >= 2) && (propCollidable <= 5) && (cGame.s_gameState == 22)) {
                    // The angle grows by 130 per frame, so a full bob takes about 4096/130,
                    // roughly 31 frames, and the height swings by up to 100 either way.
                    int angle = ((int) (cGame.s_frameCounter) * 130);
                    int z = 100 * cMath.cos(angle) >> 12;

                    mesh.setTransform(mesh.mX, mesh.mY, mesh.mZ + z, 0, 0, 0);
                    mesh.setRotateZ(angle);
                }

                // Props flagged with 64 also draw a shadow first, when the platform enables object
                // shadows.
                if (PLATFORM.bUseObjectShadows && mesh.getFlag(64)) {
                    mesh.renderAsShadow(g3d, 0, 0, -1727855869);
                }

                mesh.render(g3d);


                s_drawnObjects++;

                if ((propCollidable >= 2) && (propCollidable <= 5)) {
                    mesh.setTransform(mesh.mX, mesh.mY, oldZ, 0, 0, 0);
                }

                int count = (cMesh.s_mAnchorX[mesh.mMeshIndex] == null) ? 0 : ((cMesh.s_mAnchorX[mesh.mMeshIndex][1] == null) ? 0 : cMesh.s_mAnchorX[mesh.mMeshIndex][1].length);

                // Anchor group 1 carries white lights, drawn only at night; group 0 carries red
                // lights, drawn always. A single light object is moved to each anchor, turned to
                // face the camera as the cars' back lights are, and drawn in turn.
                if ((count != 0) && (cGame.s_gameDayNight == 1)) {
                    Transform t = s_whiteLight.mModelTrans;

                    for (int j = 0; j < count; j++) {
                        mesh.getAnchorTransform(t, 1, j, true, false);

                        s_whiteLight.mX = cMesh.mLastAnchorX;
                        s_whiteLight.mY = cMesh.mLastAnchorY;
                        s_whiteLight.mZ = cMesh.mLastAnchorZ;
                        t.setIdentity();
                        t.postTranslate(s_whiteLight.mX / PLATFORM.mCoord2JsrDivider, s_whiteLight.mY / PLATFORM.mCoord2JsrDivider, s_whiteLight.mZ / PLATFORM.mCoord2JsrDivider);
                        t.postRotate(cGame.s_camYaw / 11.37f, 0, 0, 1);
                        s_whiteLight.render(g3d);
                    }
                }

                count = (cMesh.s_mAnchorX[mesh.mMeshIndex] == null) ? 0 : ((cMesh.s_mAnchorX[mesh.mMeshIndex][0] == null) ? 0 : cMesh.s_mAnchorX[mesh.mMeshIndex][0].length);

                if (count != 0) {
                    Transform t = s_redLight.mModelTrans;

                    for (int j = 0; j < count; j++) {
                        mesh.getAnchorTransform(t, 0, j, true, false);

                        s_redLight.mX = cMesh.mLastAnchorX;
                        s_redLight.mY = cMesh.mLastAnchorY;
                        s_redLight.mZ = cMesh.mLastAnchorZ;
                        t.setIdentity();
                        t.postTranslate(s_redLight.mX / PLATFORM.mCoord2JsrDivider, s_redLight.mY / PLATFORM.mCoord2JsrDivider, s_redLight.mZ / PLATFORM.mCoord2JsrDivider);
                        t.postRotate(cGame.s_camYaw / 11.37f, 0, 0, 1);
                        s_redLight.render(g3d);
                    }
                }
            }
        }

        // Clears any selected light so the next frame starts with none.
        if (-1 != s_closestLight) {
            s_closestLight = -1;
        }
    }

    static int s_drawRoadSegments;
    static int s_drawRoadFences;

    static short[] s_sectionsToRender = new short[4];

    /**
     * Writes consecutive section indexes from the start segment's section to the end segment's
     * section into s_sectionsToRender and returns how many. The array holds four, so one range may
     * span at most four sections.
     */
    private static int getSectionsFromSegments(int road, int startSegment, int endSegment) {
        int startSection = getSegmentSection(road, startSegment);
        int endSection = getSegmentSection(road, endSegment);

        for (int i = startSection; i <= endSection; i++) {
            s_sectionsToRender[i - startSection] = (short) i;
        }

        return (endSection - startSection + 1);
    }

    /**
     * Returns one less than the first section starting after the segment. With sections {0, 10,
     * 25}, segment 12 gives 1 and segment 30 falls through to the last section, 2; a negative
     * segment gives -1.
     */
    private static int getSegmentSection(int road, int segment) {
        for (int i = 0; i < s_sectionCount[road]; i++) {
            if (s_sections[road][i] > segment) {
                return (i - 1);
            }
        }

        return (s_sectionCount[road] - 1);
    }

    /**
     * Drawing order: the road strips of every listed road and section, then each road's left and
     * right fence, then up to two intersections, props, race markers, barriers and jump platforms.
     * Each fence has its own transform at that road's first left or right point and its own
     * polygon mode, so culling matches its side.
     */
    static void render(Graphics3D g3d) {
        s_drawRoadSegments = 0;
        s_drawRoadFences = 0;
        int sectionsNo = 0;

        for (int k = 0; k < roadIdx; k++) {
            sectionsNo = getSectionsFromSegments(s_segmentsList[k][0], s_segmentsList[k][1], s_segmentsList[k][2]);

            for (int i = 0; i < sectionsNo; i++) {
                s_drawRoadSegments++;

                g3d.render(s_roadVtxBuffer[cGame.s_currentTrack][s_segmentsList[k][0]], s_roadIdxBuffer[cGame.s_currentTrack][s_segmentsList[k][0]][s_sectionsToRender[i]], s_roadAppearance, s_roadTransforms[s_segmentsList[k][0]]);
            }

            s_drawRoadFences++;

            s_fenceAppearance.setPolygonMode(s_fencePolygonMode[0]);

            s_fenceTransform.setIdentity();
            s_fenceTransform.postTranslate((s_vtx[s_segmentsList[k][0]][0] / PLATFORM.mCoord2JsrDivider), (s_vtx[s_segmentsList[k][0]][1] / PLATFORM.mCoord2JsrDivider), (s_vtx[s_segmentsList[k][0]][2] / PLATFORM.mCoord2JsrDivider));

            g3d.render(s_fenceVtxBuffer[cGame.s_currentTrack][s_segmentsList[k][0]][0], s_fenceIdxBuffer[cGame.s_currentTrack][s_segmentsList[k][0]], s_fenceAppearance, s_fenceTransform);

            s_fenceTransform.setIdentity();
            s_fenceTransform.postTranslate((s_vtx[s_segmentsList[k][0]][3] / PLATFORM.mCoord2JsrDivider), (s_vtx[s_segmentsList[k][0]][4] / PLATFORM.mCoord2JsrDivider), (s_vtx[s_segmentsList[k][0]][5] / PLATFORM.mCoord2JsrDivider));

            s_fenceAppearance.setPolygonMode(s_fencePolygonMode[1]);

            g3d.render(s_fenceVtxBuffer[cGame.s_currentTrack][s_segmentsList[k][0]][1], s_fenceIdxBuffer[cGame.s_currentTrack][s_segmentsList[k][0]], s_fenceAppearance, s_fenceTransform);
        }

        // Entries of -1, for road ends without an intersection, are skipped.
        for (int k = 0; k < 2; k++) {
            if (s_IntersectionsRenderList[k] != -1) {
                s_intersections[s_IntersectionsRenderList[k]].render(g3d);
            }

        }

        // render objects
        //
        renderObjects(g3d, 0, s_objectList);

        renderSpecialObjects(g3d);
        renderRoadObstacles(g3d);
        renderJumpPlatforms(g3d);
    }

    static int s_rotationAngle = 0;

    public static Image2D s_skyImage2DLayer1;
    public static Image2D s_skyImage2DLayer2;
    public static Image2D s_skyBgImage2D;

    static Sprite3D s_skySPR3DLayer1;
    static Sprite3D s_skySPR3DLayer2;
    static Transform s_skyTransform;

    /**
     * In sub-state 6 it draws the current race's bonuses; in sub-state 0 a start marker for each
     * race whose info type allows it. Otherwise, outside sub-state 1, it draws the end marker one
     * segment past the end segment, in the direction the helper points show. Road blocks are drawn
     * for the car's intersection, or for both ends of its road when in view. Any exception inside
     * is caught and the rest of the drawing is skipped.
     */
    private static void renderSpecialObjects(Graphics3D g3d) {
        try {
            if (cGame.s_gameSubState == 6) {
                for (int i = 0; i < s_raceBonusNr[cGame.s_currentRace]; i++) {
                    cGame.s_raceBonuses[i].renderBonus(g3d);
                }
            }

            if (cGame.s_gameSubState == 0) {
                for (int i = 0; i < s_numberOfRaces; i++) {
                    if (((cGame.s_infoRaceType[cGame.s_currentTrack][i] != 5) || (cGame.s_missionsTime[cGame.s_currentTrack][i] != -2)) && (cGame.s_infoRaceType[cGame.s_currentTrack][i] != 7)) {
                        s_raceMarker.mX = getCenterX(s_raceStartRoad[i], s_raceStartSegment[i]);
                        s_raceMarker.mY = getCenterY(s_raceStartRoad[i], s_raceStartSegment[i]);
                        s_raceMarker.mZ = 10;

                        if (inCamBoundingSphere(((PLATFORM.bDoubleViewDistance ? 7500 : 4500) + 500) * ((PLATFORM.bDoubleViewDistance ? 7500 : 4500) + 500), s_raceMarker.mX, s_raceMarker.mY)) {
                            s_raceMarker.setTransform(s_raceMarker.mX, s_raceMarker.mY, s_raceMarker.mZ, 0, 0, 0);
                            s_raceMarker.render(g3d);
                        }
                    }
                }
            } else {
                if (cGame.s_gameSubState == 1) {
                    return;
                }

                int direction = 1;

                // With no helper points the marker stays on the end segment; if the last helper
                // point is the end road's start intersection, the marker moves one segment back,
                // otherwise one forward.
                if (s_raceNrHelperPoints[cGame.s_currentRace] > 0) {
                    if (s_roadIntersection[s_raceEndRoad[cGame.s_currentRace]][0] == s_raceRoadHelperPoints[cGame.s_currentRace][s_raceNrHelperPoints[cGame.s_currentRace] - 1]) {
                        direction = -1;
                    }
                } else {
                    direction = 0;
                }

                s_raceEnd.mX = getCenterX(s_raceEndRoad[cGame.s_currentRace], s_raceEndSegment[cGame.s_currentRace] + direction);
                s_raceEnd.mY = getCenterY(s_raceEndRoad[cGame.s_currentRace], s_raceEndSegment[cGame.s_currentRace] + direction);
                s_raceEnd.mZ = 0;

                // The multiplication binds before the shift, so the squared radius is doubled:
                // 25,000,000 becomes 50,000,000, about 7071 from the camera.
                if (inCamBoundingSphere(((PLATFORM.bDoubleViewDistance ? 7500 : 4500) + 500) * ((PLATFORM.bDoubleViewDistance ? 7500 : 4500) + 500) << 1, s_raceEnd.mX, s_raceEnd.mY) && ((cGame.s_beginGameStep != 0) || cGame.s_bIsInstantPlay)) {
                    s_raceEnd.setTransform(s_raceEnd.mX, s_raceEnd.mY, s_raceEnd.mZ, s_roadYaws[s_raceEndRoad[cGame.s_currentRace]][s_raceEndSegment[cGame.s_currentRace]], 0, 0);
                    s_raceEnd.render(g3d);
                }
            }

            // -1 here means the car is on a road rather than inside an intersection.
            if (cGame.s_playerCar.mCurrentIntersection != -1) {
                s_intersections[cGame.s_playerCar.mCurrentIntersection].renderRoadBlocks(g3d);
            } else {
                for (int i = 0; i < 2; i++) {
                    if (inCamBoundingSphere(((PLATFORM.bDoubleViewDistance ? 7500 : 4500) + 500) * ((PLATFORM.bDoubleViewDistance ? 7500 : 4500) + 500), s_intersections[s_roadIntersection[cGame.s_playerCar.mCurrentRoad][i]].xCenter, s_intersections[s_roadIntersection[cGame.s_playerCar.mCurrentRoad][i]].yCenter)) {
                        s_intersections[s_roadIntersection[cGame.s_playerCar.mCurrentRoad][i]].renderRoadBlocks(g3d);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    static int getLeftX(int seg) {
        return getLeftX(s_currentSpline, seg);
    }

    static int getLeftY(int seg) {
        return getLeftY(s_currentSpline, seg);
    }

    /**
     * Index seg*6 is the segment's left point; the right point follows at +3.
     */
    private static int getLeftX(int road, int seg) {
        return s_vtx[road][seg * 3 * 2 + 0];
    }

    private static int getLeftY(int road, int seg) {
        return s_vtx[road][seg * 3 * 2 + 1];
    }

    private static int getLeftZ(int road, int seg) {
        return s_vtx[road][seg * 3 * 2 + 2];
    }

    static int getRightX(int seg) {
        return getRightX(s_currentSpline, seg);
    }

    static int getRightY(int seg) {
        return getRightY(s_currentSpline, seg);
    }

    private static int getRightX(int road, int seg) {
        return s_vtx[road][seg * 3 * 2 + 3 + 0];
    }

    private static int getRightY(int road, int seg) {
        return s_vtx[road][seg * 3 * 2 + 3 + 1];
    }

    private static int getRightZ(int road, int seg) {
        return s_vtx[road][seg * 3 * 2 + 3 + 2];
    }

    /**
     * The midpoint of the two edge points, halved with a shift.
     */
    static int getCenterX(int road, int seg) {
        return ((getLeftX(road, seg) + getRightX(road, seg)) >> 1);
    }

    static int getCenterY(int road, int seg) {
        return ((getLeftY(road, seg) + getRightY(road, seg)) >> 1);
    }

    static int getCenterZ(int road, int seg) {
        return ((getRightZ(road, seg) + getLeftZ(road, seg)) >> 1);
    }

    /**
     * Inside an intersection this returns the intersection's centre for any segment.
     */
    static int getCenterX(int seg) {
        if (s_currentIntersection != -1) {
            return s_intersections[s_currentIntersection].xCenter;
        }

        return ((getLeftX(seg) + getRightX(seg)) >> 1);
    }

    static int getCenterY(int seg) {
        if (s_currentIntersection != -1) {
            return s_intersections[s_currentIntersection].yCenter;
        }

        return ((getLeftY(seg) + getRightY(seg)) >> 1);
    }

    /**
     * Nine lanes from the right edge (0) through the centre (4) to the left edge (8), in quarter
     * steps of the half width. With right x 0 and left x 800 the centre is 400, and lanes 1, 2, 3,
     * 5, 6, 7 give 100, 200, 300, 500, 600, 700. Other lane values return 0.
     */
    static int getLaneX(int road, int lane, int seg) {
        switch (lane) {
            case 0:
                return getRightX(road, seg);
            case 1:
                return ((getRightX(road, seg) * 3 + getCenterX(road, seg)) >> 2);
            case 2:
                return ((getRightX(road, seg) + getCenterX(road, seg)) >> 1);
            case 3:
                return ((getRightX(road, seg) + getCenterX(road, seg) * 3) >> 2);
            case 4:
                return getCenterX(road, seg);
            case 5:
                return ((getLeftX(road, seg) + getCenterX(road, seg) * 3) >> 2);
            case 6:
                return ((getLeftX(road, seg) + getCenterX(road, seg)) >> 1);
            case 7:
                return ((getLeftX(road, seg) * 3 + getCenterX(road, seg)) >> 2);
            case 8:
                return getLeftX(road, seg);
            default:
                return 0;
        }
    }

    static int getLaneY(int road, int lane, int seg) {
        switch (lane) {
            case 0:
                return getRightY(road, seg);
            case 1:
                return ((getRightY(road, seg) * 3 + getCenterY(road, seg)) >> 2);
            case 2:
                return ((getRightY(road, seg) + getCenterY(road, seg)) >> 1);
            case 3:
                return ((getRightY(road, seg) + getCenterY(road, seg) * 3) >> 2);
            case 4:
                return getCenterY(road, seg);
            case 5:
                return ((getLeftY(road, seg) + getCenterY(road, seg) * 3) >> 2);
            case 6:
                return ((getLeftY(road, seg) + getCenterY(road, seg)) >> 1);
            case 7:
                return ((getLeftY(road, seg) * 3 + getCenterY(road, seg)) >> 2);
            case 8:
                return getLeftY(road, seg);
            default:
                return 0;
        }
    }

    static int getLaneZ(int road, int lane, int seg) {
        switch (lane) {
            case 0:
                return getRightZ(road, seg);
            case 1:
                return ((getRightZ(road, seg) * 3 + getCenterZ(road, seg)) >> 2);
            case 2:
                return ((getRightZ(road, seg) + getCenterZ(road, seg)) >> 1);
            case 3:
                return ((getRightZ(road, seg) + getCenterZ(road, seg) * 3) >> 2);
            case 4:
                return getCenterZ(road, seg);
            case 5:
                return ((getLeftZ(road, seg) + getCenterZ(road, seg) * 3) >> 2);
            case 6:
                return ((getLeftZ(road, seg) + getCenterZ(road, seg)) >> 1);
            case 7:
                return ((getLeftZ(road, seg) * 3 + getCenterZ(road, seg)) >> 2);
            case 8:
                return getLeftZ(road, seg);
            default:
                return 0;
        }
    }

    /**
     * Walks the current road's strip from vertex start to end and tests each triangle formed by a
     * vertex and the two before it. Outside the near-edge band, a point is inside when all three
     * edge functions share a sign. The return value is the index of the triangle's first vertex,
     * or -999999 when no triangle holds the point.
     */
    private static int getTriangle(int x, int y, int start, int end) {
        int x1 = s_vtx[s_currentSpline][start * 3 + 0];
        int y1 = s_vtx[s_currentSpline][start * 3 + 1];
        int x2 = s_vtx[s_currentSpline][start * 3 + 3];
        int y2 = s_vtx[s_currentSpline][start * 3 + 4];

        for (int i = start + 2; i < end; i++) {
            int x3 = s_vtx[s_currentSpline][i * 3 + 0];
            int y3 = s_vtx[s_currentSpline][i * 3 + 1];

            long fAB = (y - y1) * (x2 - x1) - (x - x1) * (y2 - y1);
            long fBC = (y - y2) * (x3 - x2) - (x - x2) * (y3 - y2);
            long fCA = (y - y3) * (x1 - x3) - (x - x3) * (y1 - y3);


            if (((fBC < +5000) && (fBC > -5000)) || ((fAB < +5000) && (fAB > -5000)) || ((fCA < +5000) && (fCA > -5000))) { // point is on a triangle side or vertice (small epsilon is used due to round off computation errors so point is always INSIDE a triangle)
                boolean c = false;

                // Determine the point is Right or Left of each edge
                //
                if ((y1 <= y && y < y3) || (y3 <= y && y < y1)) {     //correct for horizontal edge
                    if (x < (x3 - x1) * (y - y1) / (y3 - y1) + x1) {
                        c = true;
                    }
                }

                if ((y2 <= y && y < y1) || (y1 <= y && y < y2)) {     //correct for horizontal edge
                    if (x < (x1 - x2) * (y - y2) / (y1 - y2) + x2) {
                        c = !c;
                    }
                }

                if ((y3 <= y && y < y2) || (y2 <= y && y < y3)) {     //correct for horizontal edge
                    if (x < (x2 - x3) * (y - y3) / (y2 - y3) + x3) {
                        c = !c;
                    }
                }

                if (c) {           // point is on a triangle side or vertice
                    return i - 2;
                }
            } else if (fAB * fBC > 0 && fBC * fCA > 0) { // point is inside the current triangle
                return i - 2;
            }

            // Slides the window one vertex along the strip for the next triangle.
            x1 = x2;
            y1 = y2;
            x2 = x3;
            y2 = y3;
        }

        return -999999;
    }

    /**
     * Indexes outside the table give 0 instead of an exception.
     */
    static int getRoadYaw(int road, int segment) {
        if (road >= s_roadYaws.length) {
            return 0;
        }

        if (segment >= s_roadYaws[road].length) {
            return 0;
        }

        return s_roadYaws[road][segment];
    }

    /**
     * Inside an intersection the heading is always 0.
     */
    static int getRoadYaw(int segment) {
        if (s_currentIntersection == -1) {
            return s_roadYaws[s_currentSpline][segment];
        }

        return 0;
    }

    /**
     * Finds the road or intersection under a point and, when saveData is true, makes it current.
     * On a road it searches from four segments behind to eight ahead (segment 10 gives vertices 12
     * to 36), clamped to the road, then the intersections at either end. Inside an intersection it
     * tests the intersection, then each connected road marked available. While scanning those
     * roads s_currentSpline is changed even when saveData is false, so after a failed scan it
     * holds the last road tried.
     */
    static boolean isPointOnRoad(int x, int y, boolean saveData) {
        int tri;

        if (s_currentIntersection == -1) {
            int start = (s_currentSegment - 4) * 2;
            int end = (s_currentSegment + 8) * 2;

            if (start < 0) {
                start = 0;
            }

            if (end > 2 * s_vtxCount[s_currentSpline]) {
                end = 2 * s_vtxCount[s_currentSpline];
            }

            if ((tri = getTriangle(x, y, start, end)) >= 0) {
                if (saveData) {
                    s_currentTriangle = tri;
                    // A triangle index halved is its segment, since each segment adds two
                    // vertices.
                    s_currentSegment = (s_currentTriangle >> 1);
                }

                return true;
            } else {
                for (int k = 0; k < 2; k++) {
                    if (s_roadIntersection[s_currentSpline][k] != -1) {
                        if ((tri = s_intersections[s_roadIntersection[s_currentSpline][k]].getTriangleFromIntersection(x, y)) >= 0) {
                            if (saveData) {
                                s_currentTriangle = tri;

                                s_currentIntersection = s_roadIntersection[s_currentSpline][k];

                                s_currentSegment = 0;
                            }

                            return true;
                        }
                    }
                }
            }
        } else {
            if ((tri = s_intersections[s_currentIntersection].getTriangleFromIntersection(x, y)) >= 0) {
                if (saveData) {
                    s_currentTriangle = tri;
                }

                return true;
            }

            for (int k = 0; k < s_intersections[s_currentIntersection].nrRoads; k++) {
                s_currentSpline = s_intersections[s_currentIntersection].roads[k];

                int end = 2 * s_vtxCount[s_intersections[s_currentIntersection].roads[k]];

                if (s_availableRoads[s_currentSpline]) {
                    if ((tri = getTriangle(x, y, 0, end)) >= 0) {
                        if (saveData) {
                            s_currentTriangle = tri;

                            s_currentIntersection = -1;

                            s_currentSegment = (s_currentTriangle >> 1);
                        }
                        return true;
                    }

                }
            }
        }


        return false;
    }

    /**
     * Projects the point onto the edge across the road at this triangle and scales the result to
     * the section width. Even triangles use their own left-to-right pair, odd ones the next pair.
     * With an edge 1000 long and the point 250 along it, dot is 976, the squared length is 3906,
     * and the result is 3400*976/3906 = 849. Both sums are shifted by 8 to keep them small.
     */
    static int getRoadRatio(int tri, int x, int y) {
        if (s_currentIntersection == -1) {
            boolean even = (tri & 0x01) == 0;

            int fi = 0;
            int li = 1;

            if (!even) {
                fi = 1;
                li = 2;
            }

            int x0 = s_vtx[s_currentSpline][(tri + fi) * 3 + 0];
            int y0 = s_vtx[s_currentSpline][(tri + fi) * 3 + 1];
            int x1 = s_vtx[s_currentSpline][(tri + li) * 3 + 0] - x0;
            int y1 = s_vtx[s_currentSpline][(tri + li) * 3 + 1] - y0;

            x -= x0;
            y -= y0;

            int dot = (x * x1 + y * y1) >> 8;
            int sqrt = (x1 * x1 + y1 * y1) >> 8;

            int r;
            return r = (sqrt == 0) ? 0 : ((int) s_currentSectionWidth * dot) / (int) (sqrt);
        }
        return 0;
    }

    /**
     * Interpolates height along the triangle's side from its first vertex to the same side one
     * segment on, using a ratio in 1/1024 steps clamped to 0..1024. z0 100 with a rise of 40 at
     * ratio 512 gives 120. Returns 0 inside intersections or past the road's last segment.
     */
    private static int getTriangleHeight(int tri, int x, int y) {
        if (s_currentIntersection == -1) {
            if ((tri + 2) >= (2 * s_vtxCount[s_currentSpline])) {
                return 0;
            }
            int x0 = s_vtx[s_currentSpline][(tri + 0) * 3 + 0];
            int y0 = s_vtx[s_currentSpline][(tri + 0) * 3 + 1];
            int z0 = s_vtx[s_currentSpline][(tri + 0) * 3 + 2];
            int x1 = s_vtx[s_currentSpline][(tri + 2) * 3 + 0] - x0;
            int y1 = s_vtx[s_currentSpline][(tri + 2) * 3 + 1] - y0;
            int z1 = s_vtx[s_currentSpline][(tri + 2) * 3 + 2] - z0;

            x -= x0;
            y -= y0;

            // The products are widened to long before the shift.
            int dot = (int) ((long) x * x1 + y * y1 >> 8);
            int sqrt = (int) ((long) x1 * x1 + y1 * y1 >> 8);
            int r = (sqrt == 0) ? 0 : 1024 * dot / sqrt;
            r = 1024 < r ? 1024 : r;
            r = 0 > r ? 0 : r;

            int z = z0 + ((int) r * z1 >> 10);

            return z;
        }
        return 0;
    }

    /**
     * isPointOnRoad is called without saving, so the height comes from s_currentTriangle as last
     * saved, not from the triangle just found. Off the road it returns -999999.
     */
    static int getRoadHeight(int x, int y) {
        if (isPointOnRoad(x, y, false)) {
            return getTriangleHeight(s_currentTriangle, x, y);
        }

        return -999999;
    }

    /**
     * Returns the first segment of the current road that lies at least dist away, searching
     * forward or backward from seg. It returns -999999 when none is that far or seg is past the
     * road.
     */
    static int getSegmentDistance(int seg, int dist, boolean forward) {
        int res = -999999;

        if (seg >= s_vtxCount[s_currentSpline]) {
            return res;
        }

        if (forward) {
            for (int i = seg; i < s_vtxCount[s_currentSpline]; i++) {
                if (getDistance(seg, i) >= dist) {
                    res = i;
                    break;
                }
            }
        } else {
            for (int i = seg; i >= 0; i--) {
                if (getDistance(i, seg) >= dist) {
                    res = i;
                    break;
                }
            }
        }

        return res;
    }

    /**
     * Number of valid rows in s_segmentsList; reset and filled by updateSectionsList.
     */
    static int roadIdx = 0;

    /**
     * Uses imgdata as scratch: fills as many whole columns of the colour as fit, then copies that
     * block across the image width. 12000 bytes for an RGB image 130 high give 30 columns, copied
     * eight times across 240. imgdata must hold at least one full column (height times 3 or 4
     * bytes) so the column loop advances. Transparent fills also set alpha 0.
     */
    private static void fillImage2D(Image2D img, byte[] imgdata, boolean transp, int color) {
        int iw = img.getWidth();
        int ih = img.getHeight();

        int nb = transp ? 4 : 3;
        int ncol = imgdata.length / (ih * nb);

        byte r = (byte) ((color >> 16) & 0xFF);
        byte g = (byte) ((color >> 8) & 0xFF);
        byte b = (byte) (color & 0xFF);

        for (int i = 0; i < ncol * ih * nb; i += nb) {
            imgdata[i + 0] = r;
            imgdata[i + 1] = g;
            imgdata[i + 2] = b;

            if (transp) {
                imgdata[i + 3] = 0;
            }
        }
        for (int curcol = 0; curcol < iw; curcol += ncol) {
            int colspan = (curcol + ncol) > iw ? iw - curcol : ncol;

            img.set(curcol, 0, colspan, ih, imgdata);
        }
    }

    /**
     * Creates two 240x130 sky sprites, an opaque one that replaces pixels and an alpha-blended one
     * drawn over it. Neither tests or writes depth, so geometry drawn later is never hidden by
     * them. It also creates a 4-pixel-wide background image as tall as the viewport, and the sky
     * transform.
     */
    public static void load3DSky() {
        s_skyImage2DLayer1 = new Image2D(Image2D.RGB, 240, 130);
        Appearance tempApp1 = new Appearance();
        CompositingMode tempCM1 = new CompositingMode();
        tempCM1.setBlending(CompositingMode.REPLACE);
        tempCM1.setDepthTestEnable(false);
        tempCM1.setDepthWriteEnable(false);
        tempApp1.setCompositingMode(tempCM1);
        s_skySPR3DLayer1 = new Sprite3D(false, s_skyImage2DLayer1, tempApp1);

        s_skyImage2DLayer2 = new Image2D(Image2D.RGBA, 240, 130);
        Appearance tempApp2 = new Appearance();
        CompositingMode tempCM2 = new CompositingMode();
        tempCM2.setBlending(CompositingMode.ALPHA);
        tempCM2.setDepthTestEnable(false);
        tempCM2.setDepthWriteEnable(false);
        tempApp2.setCompositingMode(tempCM2);
        s_skySPR3DLayer2 = new Sprite3D(false, s_skyImage2DLayer2, tempApp2);

        s_skyBgImage2D = new Image2D(Image2D.RGB, 4, cGame.s_viewportHeight);

        s_skyTransform = new Transform();
    }

    /**
     * Loads both sky layer sprites by file name. Without a 3D sky it builds their 2D image caches.
     * With a 3D sky it reuses the file buffer as scratch: it clears layer 1 to the sky colour and
     * layer 2 to transparent, decodes each frame module into place and fills the background with
     * the sky colour. Modules are placed 130 minus the frame height lower, so shorter frames sit
     * at the bottom.
     */
    static void loadSky(int layer1, int layer2) {
        int off;

        s_skyColor = cGame.skyColors[cGame.s_currentTrack];
        s_groundColor = cGame.groundColors[cGame.s_currentTrack];

        s_skyLayer1 = null;
        s_skyLayer1 = new ASprite();
        cGame.LoadFile("/res/bg_" + s_skyFiles[layer1] + ".tex");
        s_skyLayer1.Load(cGame._file_data, 0);
        s_skyLayer1Width = s_skyLayer1.GetFrameWidth(0);
        s_skyLayer1Height = s_skyLayer1.GetFrameHeight(0);

        s_skyLayer2 = null;
        s_skyLayer2 = new ASprite();
        cGame.LoadFile("/res/bg_" + s_skyFiles[layer2] + ".tex");
        s_skyLayer2.Load(cGame._file_data, 0);
        s_skyLayer2Width = s_skyLayer2.GetFrameWidth(0);
        s_skyLayer2Height = s_skyLayer2.GetFrameHeight(0);

        if (!PLATFORM.bUse3DSky) {
            s_skyLayer1.BuildCacheImages(0, 0, -1, -1);
            s_skyLayer1.FreeCacheData();

            s_skyLayer2.BuildCacheImages(0, 0, -1, -1);
            s_skyLayer2.FreeCacheData();
        } else {
            byte[] imgdata = cGame._file_data;

            fillImage2D(s_skyImage2DLayer1, imgdata, false, s_skyColor);

            int index;

            for (int fmodule = 0; fmodule < s_skyLayer1.GetFModules(0); fmodule++) {
                // Addition binds before the shift, so this is (first module + fmodule) * 4, four
                // bytes per frame-module record.
                off = s_skyLayer1._frames_fm_start[0] + fmodule << 2;
                index = s_skyLayer1._fmodules[off] & 0xFF;

                s_skyLayer1.DecodeImageToByteArray(imgdata, index, false, false);

                s_skyImage2DLayer1.set(s_skyLayer1.GetFrameModuleX(0, fmodule), s_skyLayer1.GetFrameModuleY(0, fmodule) + 130 - s_skyLayer1Height, s_skyLayer1.GetFrameModuleWidth(0, fmodule), s_skyLayer1.GetFrameModuleHeight(0, fmodule), imgdata);
            }

            fillImage2D(s_skyImage2DLayer2, imgdata, true, 0x00000000);

            for (int fmodule = 0; fmodule < s_skyLayer2.GetFModules(0); fmodule++) {
                off = s_skyLayer2._frames_fm_start[0] + fmodule << 2;
                index = s_skyLayer2._fmodules[off] & 0xFF;

                s_skyLayer2.DecodeImageToByteArray(imgdata, index, true, false);

                s_skyImage2DLayer2.set(s_skyLayer2.GetFrameModuleX(0, fmodule), s_skyLayer2.GetFrameModuleY(0, fmodule) + 130 - s_skyLayer2Height, s_skyLayer2.GetFrameModuleWidth(0, fmodule), s_skyLayer2.GetFrameModuleHeight(0, fmodule), imgdata);
            }

            fillImage2D(s_skyBgImage2D, imgdata, false, s_skyColor);

            cGame.s_background.setImage(s_skyBgImage2D);
            cGame.s_background.setImageMode(33, 32);
        }
    }

    /**
     * Positions the two layers vertically from the horizon line, with layer 1's top placed five
     * quarters of layer 2's height above it, and shifts both by altitude through each layer's
     * range per 3500. The yaw is mapped to degrees and scrolls layer 1 once per full turn and
     * layer 2 three times. Each layer is drawn twice where it wraps, as 2D frames or as cropped 3D
     * sprites. In 2D the area above layer 1 is filled with the sky colour and the area below layer
     * 2 with the ground colour.
     */
    static void renderSky(Graphics g, Graphics3D g3d, int yaw, int altitude, boolean use3DSky) {
        int topLayer1;
        int topLayer2;
        int top;

        topLayer1 = s_skyAltitudeZeroScrY - (5 * s_skyLayer2Height >> 2);
        topLayer2 = s_skyAltitudeZeroScrY - s_skyLayer2Height;

        topLayer1 += altitude * s_skyLayer1GlobalRange / 3500;
        topLayer2 += altitude * s_skyLayer2GlobalRange / 3500;

        // This compute the Y position of the "ground"
        //
        top = topLayer1 + s_skyLayer1Height;

        if (!use3DSky) {
            g.setColor(s_skyColor);
            g.fillRect(0, 0, cGame.s_screenWidth, top);
        } else {
            // Places the sky quad's anchor 10 pixels above the layer's top edge; only the
            // transform is used in the 3D branch of this step.
            int skyViewportY = cGame.s_interfaceTop + (cGame.s_viewportHeight >> 1) - topLayer1;

            cMath.get3DFromScrCoor(cGame.s_camNearView, cGame.s_camW, cGame.s_camH, cGame.s_camViewportW, cGame.s_camViewportH, cGame.s_camViewX, cGame.s_camViewY, cGame.s_camViewZ, cGame.s_camUpX, cGame.s_camUpY, cGame.s_camUpZ, cGame.s_camRightX, cGame.s_camRightY, cGame.s_camRightZ, cGame.s_camTransformX, cGame.s_camTransformY, cGame.s_camTransformZ, 0, skyViewportY - 10);

            s_skyTransform.setIdentity();
            s_skyTransform.postTranslate((cMath.s_3DPosX / PLATFORM.mCoord2JsrDivider), (cMath.s_3DPosY / PLATFORM.mCoord2JsrDivider), (cMath.s_3DPosZ / PLATFORM.mCoord2JsrDivider));
        }

        // map the reversed 12-bit angle to degrees
        //
        yaw = -yaw;
        // 1048576 is 256 full turns, which keeps the negated yaw positive before masking to
        // 0..4095. A yaw of 1024 becomes 3072, or about 270 degrees after dividing by 11.37.
        yaw += 1048576;
        yaw = yaw & 0xfff;
        yaw = (int) (yaw / 11.37f);

        int x;
        int ScreenX;
        // A layer 480 wide at 270 degrees gives x = 360; on a 240-wide screen ScreenX is 240, and
        // the layer is drawn at -240 and at 240 to cover the wrap.
        x = (yaw * s_skyLayer1Width * 1 / 360) % s_skyLayer1Width;
        ScreenX = x - (cGame.s_screenWidth >> 1);

        if (!use3DSky) {
            if (ScreenX < 0) {
                s_skyLayer1.PaintFrame(g, 0, -ScreenX, topLayer1, 0);
                s_skyLayer1.PaintFrame(g, 0, -ScreenX - s_skyLayer1Width, topLayer1, 0);
            } else if (ScreenX > 0) {
                s_skyLayer1.PaintFrame(g, 0, -ScreenX + s_skyLayer1Width, topLayer1, 0);
                s_skyLayer1.PaintFrame(g, 0, -ScreenX, topLayer1, 0);
            } else {
                s_skyLayer1.PaintFrame(g, 0, 0, topLayer1, 0);
            }
        } else {
            int skyViewportY = cGame.s_interfaceTop + (cGame.s_viewportHeight >> 1) - topLayer1 - (s_skyLayer1Height >> 1);

            cMath.get3DFromScrCoor(cGame.s_camNearView, cGame.s_camW, cGame.s_camH, cGame.s_camViewportW, cGame.s_camViewportH, cGame.s_camViewX, cGame.s_camViewY, cGame.s_camViewZ, cGame.s_camUpX, cGame.s_camUpY, cGame.s_camUpZ, cGame.s_camRightX, cGame.s_camRightY, cGame.s_camRightZ, cGame.s_camTransformX, cGame.s_camTransformY, cGame.s_camTransformZ, 0, skyViewportY);

            s_skyTransform.setIdentity();
            s_skyTransform.postTranslate((cMath.s_3DPosX / PLATFORM.mCoord2JsrDivider), (cMath.s_3DPosY / PLATFORM.mCoord2JsrDivider), (cMath.s_3DPosZ / PLATFORM.mCoord2JsrDivider));

            // Both crops start centred on the screen and move by the scroll; a second draw is made
            // only when the wrap copy needs a different crop.
            int cropX1 = -((s_skyLayer1Width - cGame.s_screenWidth) >> 1);
            int cropX2 = -((s_skyLayer1Width - cGame.s_screenWidth) >> 1);

            if (ScreenX < 0) {
                cropX1 -= -ScreenX;
                cropX2 -= (-ScreenX - s_skyLayer1Width);
            } else if (ScreenX > 0) {
                cropX1 += ScreenX;
                cropX2 += (ScreenX - s_skyLayer1Width);
            }

            s_skySPR3DLayer1.setCrop(cropX1, 0, s_skyLayer1Width, s_skyLayer1Height);
            g3d.render(s_skySPR3DLayer1, s_skyTransform);

            if (cropX2 != cropX1) {
                s_skySPR3DLayer1.setCrop(cropX2, 0, s_skyLayer1Width, s_skyLayer1Height);
                g3d.render(s_skySPR3DLayer1, s_skyTransform);
            }
        }

        x = (yaw * s_skyLayer2Width * 3 / 360) % s_skyLayer2Width;
        ScreenX = x - (cGame.s_screenWidth >> 1);

        if (!use3DSky) {
            if (ScreenX < 0) {
                s_skyLayer2.PaintFrame(g, 0, -ScreenX, topLayer2, 0);
                s_skyLayer2.PaintFrame(g, 0, -ScreenX - s_skyLayer2Width, topLayer2, 0);
            } else if (ScreenX > 0) {
                s_skyLayer2.PaintFrame(g, 0, -ScreenX + s_skyLayer2Width, topLayer2, 0);
                s_skyLayer2.PaintFrame(g, 0, -ScreenX, topLayer2, 0);
            } else {
                s_skyLayer2.PaintFrame(g, 0, 0, topLayer2, 0);
            }
        } else {
            int skyViewportY = cGame.s_interfaceTop + (cGame.s_viewportHeight >> 1) - topLayer2 - (s_skyLayer2Height >> 1);

            cMath.get3DFromScrCoor(cGame.s_camNearView, cGame.s_camW, cGame.s_camH, cGame.s_camViewportW, cGame.s_camViewportH, cGame.s_camViewX, cGame.s_camViewY, cGame.s_camViewZ, cGame.s_camUpX, cGame.s_camUpY, cGame.s_camUpZ, cGame.s_camRightX, cGame.s_camRightY, cGame.s_camRightZ, cGame.s_camTransformX, cGame.s_camTransformY, cGame.s_camTransformZ, 0, skyViewportY);

            s_skyTransform.setIdentity();
            s_skyTransform.postTranslate((cMath.s_3DPosX / PLATFORM.mCoord2JsrDivider), (cMath.s_3DPosY / PLATFORM.mCoord2JsrDivider), (cMath.s_3DPosZ / PLATFORM.mCoord2JsrDivider));

            int cropX1 = -((s_skyLayer2Width - cGame.s_screenWidth) >> 1);
            int cropX2 = -((s_skyLayer2Width - cGame.s_screenWidth) >> 1);

            if (ScreenX < 0) {
                cropX1 -= -ScreenX;
                cropX2 -= (-ScreenX - s_skyLayer2Width);
            } else if (ScreenX > 0) {
                cropX1 += ScreenX;
                cropX2 += (ScreenX - s_skyLayer2Width);
            }

            s_skySPR3DLayer2.setCrop(cropX1, 0, s_skyLayer2Width, s_skyLayer2Height);
            g3d.render(s_skySPR3DLayer2, s_skyTransform);

            if (cropX2 != cropX1) {
                s_skySPR3DLayer2.setCrop(cropX2, 0, s_skyLayer2Width, s_skyLayer2Height);
                g3d.render(s_skySPR3DLayer2, s_skyTransform);
            }
        }

        // This compute the Y position of the "ground"
        //
        top = topLayer2 + s_skyLayer2Height;

        if (!use3DSky) {
            g.setColor(s_groundColor);
            g.fillRect(0, top, cGame.s_screenWidth, cGame.s_screenHeight - top);
        }
    }

    /**
     * Releases lights, props, road arrays, intersections and their shared fence texture and
     * appearance, road and fence appearances and textures, the sky sprites and the race tables,
     * then requests a collection. The per-city vertex, index and fence buffers are kept for later
     * loads.
     */
    static void 
        unload() {
        if (s_whiteLight != null) {
            s_whiteLight.unload();
            s_whiteLight = null;
        }

        if (s_redLight != null) {
            s_redLight.unload();
            s_redLight = null;
        }

        for (int i = 0; i < s_objectCount; i++) {
            if (s_objects[i] != null) {
                s_objects[i].unload();
                s_objects[i] = null;
            }
        }

        if (s_objects != null) {
            for (int idx = 0; idx < s_objects.length; idx++) {
                s_objects[idx] = null;
            }
            s_objects = null;
        }

        s_objectTypes = null;
        s_objectRoadsCount = null;
        s_objectRoadsNumber = null;
        s_objectVertexIdx = null;

        s_segmentsList = null;
        s_objectList = null;

        s_availableRoads = null;
        s_roadLength = null;
        s_vtxCount = null;

        if (s_roadTransforms != null) {
            for (int idx = 0; idx < s_roadTransforms.length; idx++) {
                s_roadTransforms[idx] = null;
            }
            s_roadTransforms = null;
        }

        // Relies on s_intersections still matching s_numberOfIntersections from the last load.
        for (int i = 0; i < s_numberOfIntersections; i++) {
            s_intersections[i].unloadIntersection();
            s_intersections[i] = null;
        }

        cIntersection.s_textureFenceIntersection = null;
        cIntersection.s_intersectionFenceAppearance = null;

        s_intersections = null;
        s_roadIntersection = null;

        if (s_roadAppearance != null) {
            s_roadAppearance.setCompositingMode(null);
            s_roadAppearance.setPolygonMode(null);
            s_roadAppearance.setMaterial(null);
            s_roadAppearance.setTexture(0, null);
            s_roadAppearance = null;
        }

        s_roadAppearance = null;

        s_fencePolygonMode = null;

        if (s_fenceTexture != null) {
            s_fenceTexture.unload();
            s_fenceTexture = null;
        }

        if (s_fenceAppearance != null) {
            s_fenceAppearance.setCompositingMode(null);
            s_fenceAppearance.setPolygonMode(null);
            s_fenceAppearance.setMaterial(null);
            s_fenceAppearance.setTexture(0, null);
            s_fenceAppearance = null;
        }

        s_fenceAppearance = null;

        if (s_roadTexture != null) {
            s_roadTexture.unload();
            s_roadTexture = null;
        }

        for (int k = 0; k < s_numberOfRoads; k++) {
            s_roadYaws[k] = null;
        }

        if (s_vtx != null) {
            for (int idx = 0; idx < s_vtx.length; idx++) {
                s_vtx[idx] = null;
            }
            s_vtx = null;
        }

        if (s_dist != null) {
            for (int idx = 0; idx < s_dist.length; idx++) {
                s_dist[idx] = null;
            }
            s_dist = null;
        }

        if (s_sections != null) {
            for (int idx = 0; idx < s_sections.length; idx++) {
                s_sections[idx] = null;
            }
            s_sections = null;
        }

        s_sectionCount = null;

        s_roadsInRenderList = null;
        s_IntersectionsRenderList = null;

        if (s_skyLayer1 != null) {
            s_skyLayer1.unload();
            s_skyLayer1 = null;
        }

        if (s_skyLayer2 != null) {
            s_skyLayer2.unload();
            s_skyLayer2 = null;
        }

        unloadRaces();

        cGame.Call_System_GC(false);
    }

    /**
     * Drops every race, checkpoint, object, helper, bonus and drift table so the next loadRaces
     * starts from empty.
     */
    private static void unloadRaces() {
        s_raceType = null;
        s_raceNumberOfEnemyes = null;
        s_raceNrOfLaps = null;
        s_raceStartRoad = null;
        s_raceStartSegment = null;
        s_raceEndRoad = null;
        s_raceEndSegment = null;
        s_raceNrCheckPoints = null;
        s_raceNrObjects = null;
        s_raceNrHelperPoints = null;

        if (s_raceRoadCheckPoints != null) {
            for (int idx = 0; idx < s_raceRoadCheckPoints.length; idx++) {
                s_raceRoadCheckPoints[idx] = null;
            }
            s_raceRoadCheckPoints = null;
        }

        if (s_raceSegmentCheckPoints != null) {
            for (int idx = 0; idx < s_raceSegmentCheckPoints.length; idx++) {
                s_raceSegmentCheckPoints[idx] = null;
            }
            s_raceSegmentCheckPoints = null;
        }

        if (s_raceRoadHelperPoints != null) {
            for (int idx = 0; idx < s_raceRoadHelperPoints.length; idx++) {
                s_raceRoadHelperPoints[idx] = null;
            }
            s_raceRoadHelperPoints = null;
        }

        if (s_raceObjectsRoad != null) {
            for (int idx = 0; idx < s_raceObjectsRoad.length; idx++) {
                s_raceObjectsRoad[idx] = null;
            }
            s_raceObjectsRoad = null;
        }

        if (s_raceObjectsSegment != null) {
            for (int idx = 0; idx < s_raceObjectsSegment.length; idx++) {
                s_raceObjectsSegment[idx] = null;
            }
            s_raceObjectsSegment = null;
        }

        if (s_raceObjectsLane != null) {
            for (int idx = 0; idx < s_raceObjectsLane.length; idx++) {
                s_raceObjectsLane[idx] = null;
            }
            s_raceObjectsLane = null;
        }

        s_raceTime = null;
        s_racePoints = null;
        s_raceBonusNr = null;

        if (s_raceBonusRoad != null) {
            for (int idx = 0; idx < s_raceBonusRoad.length; idx++) {
                s_raceBonusRoad[idx] = null;
            }
            s_raceBonusRoad = null;
        }

        if (s_raceBonusSegment != null) {
            for (int idx = 0; idx < s_raceBonusSegment.length; idx++) {
                s_raceBonusSegment[idx] = null;
            }
            s_raceBonusSegment = null;
        }

        if (s_raceBonusLane != null) {
            for (int idx = 0; idx < s_raceBonusLane.length; idx++) {
                s_raceBonusLane[idx] = null;
            }
            s_raceBonusLane = null;
        }

        if (s_raceBonusType != null) {
            for (int idx = 0; idx < s_raceBonusType.length; idx++) {
                s_raceBonusType[idx] = null;
            }
            s_raceBonusType = null;
        }

        s_driftRoads = null;
        s_driftStartSeg = null;
        s_driftEndSeg = null;
    }

    /**
     * Chooses the road segment ranges to draw around the car. Inside an intersection, each
     * connected road gets five segments from the end touching it. On a road it covers two segments
     * behind (ten in sub-states 3 and 20) and ten ahead. Half of any unused budget in each
     * direction is passed to the roads beyond the intersection at that end. On a 20-segment road
     * at segment 15 heading forward, 4 segments are used ahead and (10-4)>>1 = 3 go to the next
     * roads.
     */
    static void updateSectionsList() {
        int segmentsToRenderFront = 0;
        int segmentsToRenderBack = (((cGame.s_gameSubState == 3) || (cGame.s_gameSubState == 20)) ? 10 : 2);
        int currentRoad;
        int currentSegment;
        int roadsInIntersection = 0;
        short roadSide;
        // Wrong-way state is refreshed first because it flips which end of the road counts as
        // ahead.
        cGame.s_playerCar.UpdateWrongWay();
        boolean inFront;
        boolean wrongWay = cGame.s_playerCar.mWrongway;

        roadIdx = 0;
        s_ObjectsInList = 0;

        for (int i = 0; i < s_numberOfRoads; i++) {
            s_roadsInRenderList[i] = false;
        }

        if (s_currentIntersection != -1) {
            roadsInIntersection = getNextRoads(s_currentIntersection, -1);

            for (int i = 0; i < roadsInIntersection; i++) {
                inFront = true;

                if (s_nextRoadsList[i][1] == 1) {
                    currentSegment = s_vtxCount[s_nextRoadsList[i][0]] - 1;
                    inFront = false;
                } else {
                    currentSegment = 0;
                    inFront = true;
                }

                s_segmentsList[roadIdx][0] = s_nextRoadsList[i][0];
                s_roadsInRenderList[s_nextRoadsList[i][0]] = true;

                addToSegmentList(s_nextRoadsList[i][0], currentSegment, 5, inFront);
            }
        } else {

            currentRoad = s_currentSpline;
            // The backward range starts one segment behind the car so that it does not repeat the
            // car's own segment.
            currentSegment = wrongWay ? (s_currentSegment + 1) : (s_currentSegment - 1);

            if (segmentsToRenderBack > 0) {
                roadSide = (short) (wrongWay ? 1 : 0);

                // The road is written into the next free row before adding; if the road already
                // has a row, addToSegmentList widens that row and this write is left unused.
                s_segmentsList[roadIdx][0] = (short) currentRoad;
                s_roadsInRenderList[currentRoad] = true;

                segmentsToRenderBack -= addToSegmentList(currentRoad, currentSegment, segmentsToRenderBack, wrongWay);

                // Only half of the unused backward budget reaches the roads behind the
                // intersection.
                segmentsToRenderBack = segmentsToRenderBack >> 1;

                if ((segmentsToRenderBack > 0) && (s_roadIntersection[currentRoad][roadSide] != -1)) {
                    roadsInIntersection = getNextRoads(s_roadIntersection[currentRoad][roadSide], currentRoad);

                    for (int i = 0; i < roadsInIntersection; i++) {
                        inFront = true;

                        if (s_nextRoadsList[i][1] == 1) {
                            currentSegment = s_vtxCount[s_nextRoadsList[i][0]] - 1;
                            inFront = false;
                        } else {
                            currentSegment = 0;
                            inFront = true;
                        }

                        s_segmentsList[roadIdx][0] = s_nextRoadsList[i][0];
                        s_roadsInRenderList[s_nextRoadsList[i][0]] = true;

                        addToSegmentList(s_nextRoadsList[i][0], currentSegment, segmentsToRenderBack, inFront);
                    }
                }
            }

            currentRoad = s_currentSpline;
            currentSegment = s_currentSegment;

            roadSide = (short) (wrongWay ? 0 : 1);

            s_segmentsList[roadIdx][0] = (short) currentRoad;
            s_roadsInRenderList[currentRoad] = true;

            segmentsToRenderFront = 10 - addToSegmentList(currentRoad, currentSegment, 10, !wrongWay);

            segmentsToRenderFront = segmentsToRenderFront >> 1;

            if ((segmentsToRenderFront > 0) && (s_roadIntersection[currentRoad][roadSide] != -1)) {
                roadsInIntersection = getNextRoads(s_roadIntersection[currentRoad][roadSide], currentRoad);

                for (int i = 0; i < roadsInIntersection; i++) {
                    inFront = true;

                    if (s_nextRoadsList[i][1] == 1) {
                        currentSegment = s_vtxCount[s_nextRoadsList[i][0]] - 1;
                        inFront = false;
                    } else {
                        currentSegment = 0;
                        inFront = true;
                    }

                    s_segmentsList[roadIdx][0] = s_nextRoadsList[i][0];
                    s_roadsInRenderList[s_nextRoadsList[i][0]] = true;

                    addToSegmentList(s_nextRoadsList[i][0], currentSegment, segmentsToRenderFront, inFront);
                }
            }
        }

    }

    /**
     * Adds each prop attached to a listed road, whose vertex falls inside that road's drawn range,
     * and whose distance along the roads from the car is at least its radius and below its view
     * distance. The view distance is capped at 9000 (15000 with double view distance), so a prop
     * set to 6000 keeps 6000. Distances are measured from the car's segment, or, inside an
     * intersection, from the end of that road touching it. The local s_currentSpline and
     * s_currentSegment hide the static fields, which stay unchanged.
     */
    static void updateObjectsList() {
        boolean added = false;
        int dist;
        int radius;
        int viewDist;
        int vtx;
        int s_currentSpline;
        int s_currentSegment;

        for (int i = 0; i < s_objectCount; i++) {
            if (s_objects[i] != null) {
                added = false;

                for (int j = 0; j < s_objectRoadsCount[i] && !added; j++) {
                    if (s_roadsInRenderList[s_objectRoadsNumber[2 * i + j]]) {

                        for (int k = 0; k < roadIdx && !added; k++) {
                            if (s_objectRoadsNumber[2 * i + j] == s_segmentsList[k][0]) {
                                if (s_objectVertexIdx[2 * i + j] >= s_segmentsList[k][1] && s_objectVertexIdx[2 * i + j] <= s_segmentsList[k][2]) {

                                    if (s_currentIntersection == -1) {
                                        s_currentSpline = cRoad.s_currentSpline;
                                        s_currentSegment = cRoad.s_currentSegment;
                                    } else {
                                        // getSplineIntersectionHead 0 means the road starts at
                                        // this intersection, so the reference is segment 0;
                                        // otherwise its last segment.
                                        vtx = (short) (getSplineIntersectionHead((short) s_currentIntersection, s_segmentsList[k][0]) == 0 ? 0 : s_vtxCount[s_segmentsList[k][0]] - 1);

                                        s_currentSpline = s_segmentsList[k][0];
                                        s_currentSegment = vtx;
                                    }

                                    dist = getDistance(s_currentSpline, s_currentSegment, s_segmentsList[k][0], s_objectVertexIdx[2 * i + j]);
                                    radius = s_objects[i].getPropRadius();
                                    viewDist = 2 * (PLATFORM.bDoubleViewDistance ? 7500 : 4500) < s_objects[i].getPropViewDistance() ? 2 * (PLATFORM.bDoubleViewDistance ? 7500 : 4500) : s_objects[i].getPropViewDistance();

                                    if (dist >= radius && dist < viewDist) {
                                        // s_objectList holds 120 entries.
                                        s_objectList[s_ObjectsInList++] = (short) i;
                                        added = true;

                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inside an intersection only that intersection is listed; on a road both end intersections
     * are, including -1 for an end with none.
     */
    static void updateIntersectionsList() {
        if (s_currentIntersection != -1) {
            s_IntersectionsRenderList[0] = (short) s_currentIntersection;

            for (int i = 1; i < 2; i++) {
                s_IntersectionsRenderList[i] = -1;
            }
        } else {
            for (int i = 0; i < 2; i++) {
                s_IntersectionsRenderList[i] = s_roadIntersection[s_currentSpline][i];
            }
        }
    }

    /**
     * Covers segmentsToRender segments from startSegment, forward or backward, clamped to the
     * road, and merges the range into the road's existing row by widening it, or uses the next row
     * and increases roadIdx. A negative start adds nothing. It returns the segments actually
     * covered: start 15 going forward 10 on a 20-segment road clamps to 19 and returns 4.
     */
    private static short addToSegmentList(int road, int startSegment, int segmentsToRender, boolean inFront) {
        if (startSegment < 0) {
            return 0;
        }

        int i;
        int oldStartSeg = 9999;
        int oldEndSeg = -1;
        int currentIdx = roadIdx;
        boolean shouldIncreaseIdx = true;

        for (i = 0; i < roadIdx; i++) {
            if (s_segmentsList[i][0] == road) {
                oldStartSeg = s_segmentsList[i][1];
                oldEndSeg = s_segmentsList[i][2];

                currentIdx = i;
                shouldIncreaseIdx = false;
                break;
            }
        }

        int endSegment = startSegment + (inFront ? 1 : -1) * segmentsToRender;

        if (endSegment < 0) {
            endSegment = 0;
        } else if (endSegment > s_vtxCount[road] - 1) {
            endSegment = s_vtxCount[road] - 1;
        }

        // Ranges are stored low to high whichever way they were walked.
        if (endSegment < startSegment) {
            int tmp = endSegment;

            endSegment = startSegment;
            startSegment = tmp;
        }

        s_segmentsList[currentIdx][1] = (short) (oldStartSeg < startSegment ? oldStartSeg : startSegment);
        s_segmentsList[currentIdx][2] = (short) (oldEndSeg > endSegment ? oldEndSeg : endSegment);

        if (shouldIncreaseIdx) {
            roadIdx++;
        }

        return (short) (((endSegment - startSegment) < 0) ? -(endSegment - startSegment) : (endSegment - startSegment));
    }

    /**
     * Rows of {road, end touching the intersection} filled by getNextRoads; five rows.
     */
    static short[][] s_nextRoadsList = new short[5][2];

    /**
     * Lists every road of the intersection except currentRoad, with the end each one touches. The
     * count returned is the road total, or one less when currentRoad is given, which assumes
     * currentRoad belongs to this intersection.
     */
    private static int getNextRoads(int intersectionNumber, int currentRoad) {
        int nextRoads;
        int roadNumber;

        roadNumber = s_intersections[intersectionNumber].nrRoads;
        nextRoads = 0;

        if (currentRoad == -1) {
            nextRoads = roadNumber;
        } else {
            nextRoads = roadNumber - 1;
        }

        int index = 0;

        short[][] roads = s_nextRoadsList;

        for (int i = 0; i < roadNumber; i++) {
            if (s_intersections[intersectionNumber].roads[i] != currentRoad) {
                roads[index][0] = s_intersections[intersectionNumber].roads[i];
                roads[index][1] = getSplineIntersectionHead((short) intersectionNumber, roads[index][0]);

                index++;
            }
        }

        return nextRoads;
    }

    /**
     * Returns 0 when the road starts at the intersection, 1 when it ends there and -1 otherwise. A
     * road with both ends at the same intersection reports 0.
     */
    private static byte getSplineIntersectionHead(short intersection, short road) {
        for (int i = 0; i < 2; i++) {
            if (s_roadIntersection[road][i] == intersection) {
                return (byte) i;
            }
        }

        return -1;
    }

    /**
     * Builds a low wall along each edge of every road for one city, from the same edge points as
     * the road. Each point appears twice, once on the ground and once raised by 20 (160 world
     * units after the 8/divider scale). Points are relative to that side's first point and divided
     * by 8. Buffers are only filled when their slot is empty.
     */
    static void buildFences(int cityIdx) {
        final int k_fenceZ = 20;
        final int k_fenceBlockNo = 1;
        final int k_normDiv = 8;

        if (s_fenceVtxBuffer == null) {
            s_fenceVtxBuffer = new VertexBuffer[cGame.k_cityCount][][];
        }

        if (s_fenceIdxBuffer == null) {
            s_fenceIdxBuffer = new TriangleStripArray[cGame.k_cityCount][];
        }

        if (s_fenceVtxBuffer[cityIdx] == null) {
            s_fenceVtxBuffer[cityIdx] = new VertexBuffer[s_numberOfRoads][2];
        }

        if (s_fenceIdxBuffer[cityIdx] == null) {
            s_fenceIdxBuffer[cityIdx] = new TriangleStripArray[s_numberOfRoads];
        }

        if (s_fenceTransform == null) {
            s_fenceTransform = new Transform();
        }

        for (int i = 0; i < s_numberOfRoads; i++) {
            // With k_fenceBlockNo at 1 the remainder is always zero, so extraVertex is 0, every
            // segment gets a fence post and the tail block below does not run.
            short extraVertex = (short) (((s_vtxCount[i] - 1) % k_fenceBlockNo) != 0 ? 1 : 0);
            int vertexPerRoadSide = ((s_vtxCount[i] - 1) / k_fenceBlockNo) + 1 + extraVertex;

            short[][] vtx = new short[2][vertexPerRoadSide * 3 * 2];
            byte[] tex = new byte[(vertexPerRoadSide - 1) * 4 * 2];

            VertexArray vertArrayL = new VertexArray(vertexPerRoadSide * 2, 3, 2);
            VertexArray vertArrayR = new VertexArray(vertexPerRoadSide * 2, 3, 2);
            VertexArray texArrayL = new VertexArray(vertexPerRoadSide * 2, 2, 1);

            for (int j = 0; j < (vertexPerRoadSide - extraVertex); j++) {
                vtx[0][j * 2 * 3 + 0] = (short) ((s_vtx[i][j * 2 * k_fenceBlockNo * 3 + 0] - s_vtx[i][0]) / k_normDiv);
                vtx[0][j * 2 * 3 + 1] = (short) ((s_vtx[i][j * 2 * k_fenceBlockNo * 3 + 1] - s_vtx[i][1]) / k_normDiv);
                vtx[0][j * 2 * 3 + 2] = (short) ((s_vtx[i][j * 2 * k_fenceBlockNo * 3 + 2] - s_vtx[i][2]) / k_normDiv);
                vtx[0][j * 2 * 3 + 3] = (short) ((s_vtx[i][j * 2 * k_fenceBlockNo * 3 + 0] - s_vtx[i][0]) / k_normDiv);
                vtx[0][j * 2 * 3 + 4] = (short) ((s_vtx[i][j * 2 * k_fenceBlockNo * 3 + 1] - s_vtx[i][1]) / k_normDiv);
                vtx[0][j * 2 * 3 + 5] = (short) ((s_vtx[i][j * 2 * k_fenceBlockNo * 3 + 2] - s_vtx[i][2]) / k_normDiv + k_fenceZ);

                vtx[1][j * 2 * 3 + 0] = (short) ((s_vtx[i][j * 2 * k_fenceBlockNo * 3 + 3] - s_vtx[i][3]) / k_normDiv);
                vtx[1][j * 2 * 3 + 1] = (short) ((s_vtx[i][j * 2 * k_fenceBlockNo * 3 + 4] - s_vtx[i][4]) / k_normDiv);
                vtx[1][j * 2 * 3 + 2] = (short) ((s_vtx[i][j * 2 * k_fenceBlockNo * 3 + 5] - s_vtx[i][5]) / k_normDiv);
                vtx[1][j * 2 * 3 + 3] = (short) ((s_vtx[i][j * 2 * k_fenceBlockNo * 3 + 3] - s_vtx[i][3]) / k_normDiv);
                vtx[1][j * 2 * 3 + 4] = (short) ((s_vtx[i][j * 2 * k_fenceBlockNo * 3 + 4] - s_vtx[i][4]) / k_normDiv);
                vtx[1][j * 2 * 3 + 5] = (short) ((s_vtx[i][j * 2 * k_fenceBlockNo * 3 + 5] - s_vtx[i][5]) / k_normDiv + k_fenceZ);
            }

            if (extraVertex != 0) {
                int lastVtx = (3 * s_vtxCount[i] * 2);

                vtx[0][vertexPerRoadSide * 2 * 3 - 6 + 0] = (short) ((s_vtx[i][lastVtx - 6 + 0] - s_vtx[i][0]) / k_normDiv);
                vtx[0][vertexPerRoadSide * 2 * 3 - 6 + 1] = (short) ((s_vtx[i][lastVtx - 6 + 1] - s_vtx[i][1]) / k_normDiv);
                vtx[0][vertexPerRoadSide * 2 * 3 - 6 + 2] = (short) ((s_vtx[i][lastVtx - 6 + 2] - s_vtx[i][2]) / k_normDiv);
                vtx[0][vertexPerRoadSide * 2 * 3 - 6 + 3] = (short) ((s_vtx[i][lastVtx - 6 + 0] - s_vtx[i][0]) / k_normDiv);
                vtx[0][vertexPerRoadSide * 2 * 3 - 6 + 4] = (short) ((s_vtx[i][lastVtx - 6 + 1] - s_vtx[i][0]) / k_normDiv);
                vtx[0][vertexPerRoadSide * 2 * 3 - 6 + 5] = (short) ((s_vtx[i][lastVtx - 6 + 2] - s_vtx[i][0]) / k_normDiv + k_fenceZ);

                vtx[1][vertexPerRoadSide * 2 * 3 - 6 + 0] = (short) ((s_vtx[i][lastVtx - 6 + 4] - s_vtx[i][3]) / k_normDiv);
                vtx[1][vertexPerRoadSide * 2 * 3 - 6 + 1] = (short) ((s_vtx[i][lastVtx - 6 + 5] - s_vtx[i][4]) / k_normDiv);
                vtx[1][vertexPerRoadSide * 2 * 3 - 6 + 2] = (short) ((s_vtx[i][lastVtx - 6 + 6] - s_vtx[i][5]) / k_normDiv);
                vtx[1][vertexPerRoadSide * 2 * 3 - 6 + 3] = (short) ((s_vtx[i][lastVtx - 6 + 4] - s_vtx[i][3]) / k_normDiv);
                vtx[1][vertexPerRoadSide * 2 * 3 - 6 + 4] = (short) ((s_vtx[i][lastVtx - 6 + 5] - s_vtx[i][3]) / k_normDiv);
                vtx[1][vertexPerRoadSide * 2 * 3 - 6 + 5] = (short) ((s_vtx[i][lastVtx - 6 + 6] - s_vtx[i][3]) / k_normDiv + k_fenceZ);
            }

            vertArrayL.set(0, vertexPerRoadSide * 2, vtx[0]);
            vertArrayR.set(0, vertexPerRoadSide * 2, vtx[1]);

            // Four vertices per step, ground and top on two neighbouring segments. v is 0 at the
            // ground and 1 at the top, and u alternates 0 and 1 segment by segment, so the texture
            // runs forward over one segment and back over the next.
            for (int j = 0; j < vertexPerRoadSide - 1; j++) {
                tex[j * 8 + 0] = (byte) 0;
                tex[j * 8 + 1] = (byte) 0;

                tex[j * 8 + 2] = (byte) 0;
                tex[j * 8 + 3] = (byte) 1;

                tex[j * 8 + 4] = (byte) 1;
                tex[j * 8 + 5] = (byte) 0;

                tex[j * 8 + 6] = (byte) 1;
                tex[j * 8 + 7] = (byte) 1;
            }

            // Both sides share this texture array.
            texArrayL.set(0, vertexPerRoadSide * 2, tex);

            if (s_fenceVtxBuffer[cityIdx][i][0] == null) {
                s_fenceVtxBuffer[cityIdx][i][0] = new VertexBuffer();

                s_fenceVtxBuffer[cityIdx][i][0].setPositions(vertArrayL, (8.0f / PLATFORM.mCoord2JsrDivider), null);
                s_fenceVtxBuffer[cityIdx][i][0].setTexCoords(0, texArrayL, 1.f, null);
            }

            if (s_fenceVtxBuffer[cityIdx][i][1] == null) {
                s_fenceVtxBuffer[cityIdx][i][1] = new VertexBuffer();

                s_fenceVtxBuffer[cityIdx][i][1].setPositions(vertArrayR, (8.0f / PLATFORM.mCoord2JsrDivider), null);
                s_fenceVtxBuffer[cityIdx][i][1].setTexCoords(0, texArrayL, 1.f, null);
            }

            // One strip per fence side covering all its vertices.
            int stripLength = vertexPerRoadSide * 2;
            int[] stripLen = new int[1];

            stripLen[0] = stripLength;

            if (s_fenceIdxBuffer[cityIdx][i] == null) {
                s_fenceIdxBuffer[cityIdx][i] = new TriangleStripArray(0, stripLen);
            }
        }
    }

    /**
     * Creates the fence appearance with its texture and two polygon modes, one per side. With
     * explicit triangle strips, side 0 culls front faces and side 1 culls back faces; otherwise
     * neither culls.
     */
    static void loadFenceTexture(int texIndex) {
        s_fenceTexture = new cTexture();

        s_fenceAppearance = new Appearance();

        s_fencePolygonMode = new PolygonMode[2];

        for (int i = 0; i < 2; i++) {
            s_fencePolygonMode[i] = new PolygonMode();

            s_fencePolygonMode[i].setCulling(PLATFORM.bUseExplicitTriangleStrip ? (i == 0 ? PolygonMode.CULL_FRONT : PolygonMode.CULL_BACK) : PolygonMode.CULL_NONE);
            s_fencePolygonMode[i].setPerspectiveCorrectionEnable(true);
        }

        s_fenceTexture = cTexture.getTexture(1, texIndex, false, false, 241, 241, false, false);

        s_fenceAppearance.setTexture(0, s_fenceTexture.mTexture);
    }

    /**
     * Finds the road whose two ends join inter1 and inter2, in either order, searching inter1's
     * roads; -1 if none.
     */
    static int getRoadBetweenIntersections(int inter1, int inter2) {
        for (int i = 0; i < s_intersections[inter1].nrRoads; i++) {
            if ((s_roadIntersection[s_intersections[inter1].roads[i]][0] == inter1 &&
                    s_roadIntersection[s_intersections[inter1].roads[i]][1] == inter2) || (s_roadIntersection[s_intersections[inter1].roads[i]][0] == inter2 &&
                    s_roadIntersection[s_intersections[inter1].roads[i]][1] == inter1)) {
                return s_intersections[inter1].roads[i];
            }
        }

        return -1;
    }

    /**
     * Reads one track's summary from the start of its own buffer with a local cursor, leaving the
     * shared off untouched. After the track name id comes a race count stored minus one, then 21
     * bytes per race (type, x, y, reward, reward step, name, description), then three 32-bit map
     * bounds.
     */
    static void loadTracksInfo(byte[] roadData, int i) {
        int off = 0;
        cGame.s_infoTrackNames[i] = ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8) + ((roadData[off++] & 0xff) << 16) + ((roadData[off++] & 0xff) << 24));
        cGame.s_infoRaceNumbers[i] = (byte) ((roadData[off++] & 0xff) + 1);

        cGame.s_infoRaceType[i] = new byte[cGame.s_infoRaceNumbers[i]];
        cGame.s_infoRaceX[i] = new int[cGame.s_infoRaceNumbers[i]];
        cGame.s_infoRaceY[i] = new int[cGame.s_infoRaceNumbers[i]];
        cGame.s_infoRaceReward[i] = new short[cGame.s_infoRaceNumbers[i]];
        cGame.s_infoRaceRewardStep[i] = new short[cGame.s_infoRaceNumbers[i]];
        cGame.s_infoRaceName[i] = new int[cGame.s_infoRaceNumbers[i]];
        cGame.s_infoRaceDescription[i] = new int[cGame.s_infoRaceNumbers[i]];

        for (int j = 0; j < cGame.s_infoRaceNumbers[i]; j++) {
            cGame.s_infoRaceType[i][j] = (byte) (roadData[off++] & 0xff);
            cGame.s_infoRaceX[i][j] = ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8) + ((roadData[off++] & 0xff) << 16) + ((roadData[off++] & 0xff) << 24));
            cGame.s_infoRaceY[i][j] = ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8) + ((roadData[off++] & 0xff) << 16) + ((roadData[off++] & 0xff) << 24));
            cGame.s_infoRaceReward[i][j] = (short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8));
            cGame.s_infoRaceRewardStep[i][j] = (short) ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8));
            cGame.s_infoRaceName[i][j] = ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8) + ((roadData[off++] & 0xff) << 16) + ((roadData[off++] & 0xff) << 24));
            cGame.s_infoRaceDescription[i][j] = ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8) + ((roadData[off++] & 0xff) << 16) + ((roadData[off++] & 0xff) << 24));
        }

        s_mapWorldMinX[i] = ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8) + ((roadData[off++] & 0xff) << 16) + ((roadData[off++] & 0xff) << 24));
        s_mapWorldMaxX[i] = ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8) + ((roadData[off++] & 0xff) << 16) + ((roadData[off++] & 0xff) << 24));
        s_mapWorldMaxY[i] = ((roadData[off++] & 0xff) + ((roadData[off++] & 0xff) << 8) + ((roadData[off++] & 0xff) << 16) + ((roadData[off] & 0xff) << 24));
    }

    /**
     * Compares the squared ground distance from the camera with distsq in long arithmetic, because
     * a 50000 offset already squares to 2,500,000,000, beyond int.
     */
    static boolean inCamBoundingSphere(long distsq, int x, int y) {
        long xDist = (long) (cGame.s_camX - x) * (long) (cGame.s_camX - x);
        long yDist = (long) (cGame.s_camY - y) * (long) (cGame.s_camY - y);

        boolean val = (xDist + yDist) < distsq;

        return val;
    }
}
