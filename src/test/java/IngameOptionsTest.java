/*
 * Opens the options from the pause menu in free roam and checks that entries 29, 30 and 34 are
 * listed. Sound and auto-brake toggle, and each shows its value in menuOptionsValues. Two RSK
 * presses lead back through the pause menu to the drive, keeping the change.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class IngameOptionsTest {
    /** The pause menu's options toggle sound and auto-brake, showing on/off; RSK goes back to the pause menu, then to the drive. */
    @Test
    public void ingameOptions() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        Emulator.toCareer();
        Emulator.waitFor("s_gameSubState", 0, 10);
        Emulator.key(Emulator.LSK);
        Emulator.waitState(23, 5);
        Emulator.choose(22);
        Emulator.waitState(38, 5);
        assertArrayEquals(new int[] {29, 30, 34}, (int[]) Emulator.get("menuOptions"));

        // The start value is read, not assumed, so the test holds either way. If brake starts
        // true, choosing 34 turns it off and the shown value is 38, the same value sound shows
        // when off.
        boolean brake = (Boolean) Emulator.get("s_optionAutoBrake");
        Emulator.choose(29);
        assertEquals(true, Emulator.get("s_soundEnabled"));
        Emulator.key(Emulator.LEFT);
        assertEquals(false, Emulator.get("s_soundEnabled"));
        assertEquals(38, ((int[]) Emulator.get("menuOptionsValues"))[0]);
        Emulator.choose(34);
        assertEquals(!brake, Emulator.get("s_optionAutoBrake"));
        assertEquals(brake ? 38 : 37, ((int[]) Emulator.get("menuOptionsValues"))[2]);

        Emulator.key(Emulator.RSK);
        Emulator.waitState(23, 5);
        // Back leaves the highlight on index 3, where entry 22 sits in the pause menu.
        assertEquals(3, Emulator.i("s_menuPos"));
        Emulator.key(Emulator.RSK);
        Emulator.waitState(22, 5);
        assertEquals(0, Emulator.i("s_gameSubState"));
        assertEquals(!brake, Emulator.get("s_optionAutoBrake"));
    }
}
