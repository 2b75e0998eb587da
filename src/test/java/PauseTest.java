/*
 * Calls the MIDlet's pauseApp and startApp through the emulator bridge while the main menu is
 * shown. While paused, the frame counter holds still for 300 ms. After resuming, the game is in
 * state 7 and DOWN moves the highlight to 1.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PauseTest {
    /** pauseApp pauses the game and startApp resumes it where it was. */
    @Test
    public void pauseAndResume() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue((Boolean) Emulator.get("isPaused"));
        int frame = Emulator.i("s_game_currentFrameNB");
        Thread.sleep(300);
        assertEquals(frame, Emulator.i("s_game_currentFrameNB"));
        MIDletBridge.getMIDletAccess().startApp();
        // Gives the resumed game 500 ms to clear isPaused and run again before the checks.
        Thread.sleep(500);
        assertFalse((Boolean) Emulator.get("isPaused"));
        assertEquals(7, Emulator.state());
        Emulator.key(Emulator.DOWN);
        assertEquals(1, Emulator.i("s_menuPos"));
    }
}
