import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AboutTest {
    /** The about screen shows the MIDlet-Version of the JAD; back returns to the main menu. */
    @Test
    public void about() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        Emulator.choose(27);
        // 10 is the about screen.
        Emulator.waitState(10, 5);
        assertEquals("1.0.0", Emulator.get("s_midletVersion"));
        Emulator.key(Emulator.RSK);
        // RSK goes back; 7 is the main menu.
        Emulator.waitState(7, 5);
    }
}
