import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class MeshTest {
    /** The special objects' meshes and anchors load through cRoad.loadSpecialObjects as shipped. */
    @Test
    public void specialObjectsLoadAsShipped() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        short[][][] x = (short[][][]) Emulator.get("cMesh", "s_mAnchorX");
        short[][][] y = (short[][][]) Emulator.get("cMesh", "s_mAnchorY");
        // the jump platform (mesh 97): its four-point quad, 600 along the road and 800 across
        assertArrayEquals(new short[] {-300, -300, 300, 300}, x[97][5]);
        assertArrayEquals(new short[] {400, -400, 400, -400}, y[97][5]);
        // s_length matches the Y span, -400 to 400 = 800, and s_width the X span, -300 to 300 =
        // 600.
        assertEquals(800, ((short[]) Emulator.get("cMesh", "s_length"))[97]);
        assertEquals(600, ((short[]) Emulator.get("cMesh", "s_width"))[97]);
        int[][] properties = (int[][]) Emulator.get("cMesh", "s_mMeshProperties");
        assertEquals(55, properties[97][0]);
    }
}
