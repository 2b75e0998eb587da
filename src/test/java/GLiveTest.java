/*
 * Walks the main menu's GLive item (string id 24, the fourth entry) through IgpTest's checks: the
 * visited flag and the stored glive mark appear only after the first visit, and the second visit
 * ends the game on the GLive link.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GLiveTest {
    /** GLive: new until visited; its page loads; back returns; select ends the game with the GLive link. */
    @Test
    public void gLive() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        assertEquals(24, ((int[]) Emulator.get("menuOptions"))[3]);
        assertFalse(IgpTest.visited("wasGLiveVisited"));
        assertFalse(IgpTest.store("glive"));

        Emulator.choose(24);
        Emulator.waitState(45, 5);
        IgpTest.loaded();
        assertTrue(IgpTest.visited("wasGLiveVisited"));
        assertTrue((Boolean) Emulator.get("IGP", "GLiveRunning"));
        Emulator.key(Emulator.RSK);
        Emulator.waitState(7, 5);
        // Back from GLive returns the highlight to the item's slot.
        assertEquals(3, Emulator.i("s_menuPos"));
        assertTrue(IgpTest.store("glive"));
        assertFalse(IgpTest.store("igp16"));

        Emulator.choose(24);
        IgpTest.loaded();
        assertEquals("http://localhost/glive", IgpTest.selectAndEnd());
    }
}
