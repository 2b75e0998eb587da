/*
 * Drives the exit two ways: the main menu's item with string id 28, whose question is first
 * answered with its first option and then with the second, and a close from the host through
 * MicroEmulator's destroyApp. Each expects the MIDlet's instance field cleared; the first also
 * reads the saved cash back.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class ExitTest {
    /** Exit asks first; no stays, yes saves and ends the MIDlet through destroyApp. */
    @Test
    public void exit() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        Emulator.choose(28);
        Emulator.waitState(11, 5);
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(7, 5);
        // Set just before the confirmed exit so the save written on the way out can be checked.
        Emulator.set("s_TotalCash", 300);
        Emulator.choose(28);
        Emulator.waitState(11, 5);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        for (int i = 0; i < 100 && Emulator.get("GloftNSR3", "s_midletInstance") != null; i++)
            Thread.sleep(50);
        assertNull(Emulator.get("GloftNSR3", "s_midletInstance"));
        assertFalse(MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GloftNSR3"));
        // Cash is read big-endian from bytes 8 and 9: 300 is 1 * 256 + 44.
        assertEquals(300, Emulator.record()[9] & 0xff | (Emulator.record()[8] & 0xff) << 8);
    }

    /** The host closing the MIDlet (its destroyApp through MicroEmulator's MIDlet access) ends the game's thread. */
    @Test
    public void closeFromTheHostEndsTheGameLoop() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        MIDletBridge.getMIDletAccess().destroyApp(true);
        long end = System.currentTimeMillis() + 5000;
        // Scans every thread's stack each 50 ms until no frame of cGame.run remains, failing after
        // 5 s.
        for (boolean running = true; running; Thread.sleep(50)) {
            running = false;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
                for (StackTraceElement e : stack)
                    running |= e.getClassName().equals("cGame") && e.getMethodName().equals("run");
            if (running && System.currentTimeMillis() > end)
                fail("the game loop still runs");
        }
        assertNull(Emulator.get("GloftNSR3", "s_midletInstance"));
    }
}
