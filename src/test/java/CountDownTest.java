import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CountDownTest {
    /**
     * FIRE held through the count-down of a quick race takes the revs to 6000; at GO, between
     * 4500 and 6000, the turbo start fills the empty NOS tank and fires the nitro.
     */
    @Test
    public void revsHeldAtGoGiveATurboStart() throws Exception {
        Emulator.toQuickRaceCountDown(0, 0);
        // an empty tank, as after using the nitro in an earlier race
        Emulator.set(Emulator.get("s_playerCar"), "mNOSCapacity", 0);
        // Pressed directly so it stays held through the whole count-down.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 6, 30);
        // the first frame of the race
        for (int n = 0; n < 500 && ((Number) Emulator.get("s_raceTime")).intValue() == 0; n++)
            Thread.sleep(20);
        assertEquals(6000, Emulator.i("minigameRPM"));
        // Above 900000, starting from 0, shows the tank was refilled.
        assertTrue(Emulator.car("mNOSCapacity") > 900000);
        assertTrue((Boolean) Emulator.of(Emulator.get("s_playerCar"), "mNOSActive"));
        // Released so no key stays down in the host.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Emulator.FIRE);
    }
}
