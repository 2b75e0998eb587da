import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HelpTest {
    /** Help pages turn with left and right; back returns to the main menu. */
    @Test
    public void help() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        Emulator.choose(26);
        Emulator.waitState(9, 5);
        assertEquals(244, Emulator.i("s_menuPos"));
        Emulator.key(Emulator.RIGHT);
        assertEquals(245, Emulator.i("s_menuPos"));
        Emulator.key(Emulator.LEFT);
        // The second LEFT leaves s_menuPos at 244: the pages stop at the first one rather than
        // wrapping.
        Emulator.key(Emulator.LEFT);
        assertEquals(244, Emulator.i("s_menuPos"));
        Emulator.key(Emulator.RSK);
        Emulator.waitState(7, 5);
    }
}
