/*
 * Runs the game twice against one record and checks what carries over. The first run starts with
 * sound off (record byte 2 at 0), sets cash, a car's status byte and a race time, then leaves
 * through menu entry 28. The restart must come back in language 1 with those values, then answer
 * the sound question yes, which flips byte 2 to 1.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SoundAndSaveTest {
    /** The sound question, both answers, and what the game saved read back on the next start. */
    @Test
    public void soundQuestionAndSaveReadBackOnTheNextStart() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(1, false);
        assertFalse((Boolean) Emulator.get("s_soundEnabled"));
        assertEquals(0, Emulator.record()[2]);
        Emulator.set("s_TotalCash", 12345);
        ((byte[]) Emulator.get("_carStatus"))[3] = 2;
        ((short[][]) Emulator.get("s_missionsTime"))[0][0] = 77;
        Emulator.choose(28);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        // Waiting for state -1 lets the game's exit finish before the emulator is stopped, so the
        // restart reads what that run left.
        Emulator.waitState(-1, 10);
        Emulator.stop();

        Emulator.restart();
        // With a record already present, the restart goes to state 5 rather than the first-run
        // language menu (state 4).
        Emulator.waitState(5, 60);
        assertEquals(1, Emulator.i("s_current_language"));
        assertEquals("L2 20", Emulator.text(20));
        assertEquals(12345, Emulator.i("s_TotalCash"));
        assertEquals(2, ((byte[]) Emulator.get("_carStatus"))[3]);
        assertEquals(77, ((short[][]) Emulator.get("s_missionsTime"))[0][0]);
        // DOWN then FIRE answers the sound question yes; state 6 follows and both the flag and the
        // record hold 1.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(6, 60);
        assertTrue((Boolean) Emulator.get("s_soundEnabled"));
        assertEquals(1, Emulator.record()[2]);
    }
}
