import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CountDownTest {
    /**
     * J8: FIRE held through the count-down of a quick race takes the revs to 6000; at GO, between
     * 4500 and 6000, the turbo start fills the empty NOS tank and fires the nitro.
     */
    @Test
    public void revsHeldAtGoGiveATurboStart() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        Emulator.choose(20);
        Emulator.waitState(33, 60);
        Emulator.waitFor("s_singleRaceState", 1, 10);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_singleRaceState", 4, 10);
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(20, 10);
        Emulator.waitFor("s_loadingStep", 51, 60);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 5, 30);
        // an empty tank, as after using the nitro in an earlier race
        Field nos = field("mNOSCapacity");
        nos.setInt(Emulator.get("s_playerCar"), 0);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 6, 30);
        // the first frame of the race
        for (int n = 0; n < 500 && ((Number) Emulator.get("s_raceTime")).intValue() == 0; n++)
            Thread.sleep(20);
        assertEquals(6000, Emulator.i("minigameRPM"));
        assertTrue(nos.getInt(Emulator.get("s_playerCar")) > 900000);
        assertTrue(field("mNOSActive").getBoolean(Emulator.get("s_playerCar")));
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Emulator.FIRE);
    }

    private static Field field(String name) throws Exception {
        Field f = Emulator.get("s_playerCar").getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
