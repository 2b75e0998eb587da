import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CareerTest {
    /**
     * The first career start runs the opening race, the cut-scene (skipped by LSK) and the story
     * dialog, then the second race; after its results the player drives free in city 0, and the
     * finished opening is saved.
     */
    @Test
    public void firstStartThenFreeRoam() throws Exception {
        // Emulator.start() deletes the record stores, so this is a first start with the opening
        // still to play.
        Emulator.start();
        Emulator.toMainMenu(0, false);
        // String id 21 is the career item. s_beginGameStep is not set here as toCareer sets it, so
        // the opening plays.
        Emulator.choose(21);
        Emulator.waitState(20, 10);
        Emulator.waitFor("s_loadingStep", 51, 60);
        Emulator.key(Emulator.FIRE);
        Emulator.toCountDown();
        assertEquals(0, Emulator.i("s_currentTrack"));
        assertEquals(0, Emulator.i("s_currentRace"));
        Emulator.waitFor("s_gameSubState", 6, 10);

        Emulator.waitFor("s_gameSubState", 20, 40);
        assertEquals(0, Emulator.i("s_cutscene_id"));
        assertEquals(1, Emulator.i("s_beginGameStep"));
        Emulator.key(Emulator.LSK);
        Emulator.waitFor("s_gameSubState", 4, 5);
        // The story pages expected after the skipped cut-scene, as message ids.
        assertArrayEquals(new int[] {-1, 0, 109, 110}, (int[]) Emulator.get("s_dialogMsgList"));
        Emulator.toCountDown();
        assertEquals(1, Emulator.i("s_currentRace"));
        assertEquals(4, Emulator.i("s_beginGameStep"));

        Emulator.waitFor("s_gameSubState", 7, 40);
        long end = System.currentTimeMillis() + 30000;
        while (Emulator.i("s_gameSubState") != 0 && System.currentTimeMillis() < end)
            Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 0, 1);
        assertEquals(22, Emulator.state());
        assertEquals(-1, Emulator.i("s_currentRace"));
        // Byte 5 of the save holds the opening step: 4, as asserted above.
        assertEquals(4, Emulator.record()[5]);
        int x = Emulator.car("mX"), y = Emulator.car("mY");
        // The position changing within half a second shows the level runs rather than waiting on a
        // page.
        Thread.sleep(500);
        assertTrue(Emulator.car("mX") != x || Emulator.car("mY") != y);
    }
}
