import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest {
    /** The MIDlet shows the game's canvas full screen at 240x320 and runs its loop to the first-run language menu. */
    @Test
    public void startsTheGameLoopOnA240x320Canvas() throws Exception {
        Emulator.start();
        Emulator.waitState(4, 60);
        Canvas canvas = (Canvas) Emulator.get("GloftNSR3", "s_cGameInstance");
        assertEquals(240, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        // Counting frames over 300 ms shows the loop keeps running, not only that it reached state
        // 4.
        int frame = Emulator.i("s_game_currentFrameNB");
        Thread.sleep(300);
        assertEquals(true, Emulator.i("s_game_currentFrameNB") > frame);
    }
}
