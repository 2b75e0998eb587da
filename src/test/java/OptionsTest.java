/*
 * From the main menu's options, toggles sound and auto-brake and picks another language from the
 * state 30 list. It then tries the reset twice: FIRE alone on the confirm keeps the cash, while
 * DOWN then FIRE clears it to 0.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OptionsTest {
    /** Options toggle sound and auto-brake, change the language and reset progress after a confirm. */
    @Test
    public void options() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        Emulator.choose(22);
        Emulator.waitState(8, 5);
        Emulator.choose(29);
        assertTrue((Boolean) Emulator.get("s_soundEnabled"));
        boolean brake = (Boolean) Emulator.get("s_optionAutoBrake");
        Emulator.choose(34);
        assertEquals(!brake, Emulator.get("s_optionAutoBrake"));

        Emulator.choose(32);
        Emulator.waitState(30, 5);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(8, 10);
        // DOWN from the list's start picks the second language, so text 20 reads "L2 20" and
        // s_current_language is 1 later.
        assertEquals("L2 20", Emulator.text(20));

        Emulator.set("s_TotalCash", 5000);
        Emulator.choose(33);
        Emulator.waitState(11, 5);
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(8, 5);
        // FIRE alone on the state 11 confirm keeps the 5000, so the first choice there declines
        // the reset.
        assertEquals(5000, Emulator.i("s_TotalCash"));
        Emulator.choose(33);
        Emulator.waitState(11, 5);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(8, 5);
        assertEquals(0, Emulator.i("s_TotalCash"));
        // The reset keeps the language chosen before it.
        assertEquals(1, Emulator.i("s_current_language"));
        // Byte 9 is the low byte of the cash saved in bytes 6 to 9.
        assertEquals(0, Emulator.record()[9]);
        Emulator.key(Emulator.RSK);
        Emulator.waitState(7, 5);
    }
}
