import java.lang.reflect.Array;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Felony, the cop's chase and busted, in free roam. */
public class CopsTest {
    /**
     * Runs after each test, even one whose assertion failed midway.
     */
    @After
    public void stop() throws Exception {
        Emulator.stop();
    }

    /**
     * A career start with the opening done (as a loaded save) has traffic in free roam. Speeding past 120 km/h adds
     * 10 once, each tourist wrecked adds 8; under 70 the cop does not chase.
     */
    @Test
    public void speedingAndCrashesRaiseFelony() throws Exception {
        // language 1 shows km/h, where 120 is within the car's reach (120 mph is not)
        Emulator.start();
        Emulator.toMainMenu(1, false);
        Emulator.toFreeRoam(0);
        Object cop = Emulator.get("s_copCar");
        boolean speeding = false, crash = false, chased = false, traffic = false;
        int felony = 0;
        // Ends once both rises have been seen, or after 1500 polls of at least 50 ms each.
        for (int n = 0; n < 1500 && !(speeding && crash); n++) {
            for (int i = 0; i < 10 && !traffic; i++)
                traffic |= (Boolean) Emulator.of(Array.get(Emulator.get("s_touristCar"), i), "mEnabled");
            int now = Emulator.i("s_felonyPercent");
            // A rise of 10 or 18 includes the speeding amount. The flag confirms speeding was
            // detected.
            if (now - felony == 10 || now - felony == 18)
                speeding |= (Boolean) Emulator.get("s_overSpeedLimitDetected");
            // A rise of 8 is one wreck. A rise of 18 is one wreck plus speeding within the same
            // poll.
            crash |= now - felony == 8 || now - felony == 18;
            felony = now;
            chased |= Emulator.intOf(cop, "mCopState") != 0;
            // Substate 1 is a question, such as a race marker's, that would stop the drive.
            if (Emulator.sub() == 1)
                Emulator.answerNo();
            else if (n % 20 == 0)
                Emulator.hold(Emulator.UP, 100);
            Thread.sleep(50);
        }
        assertTrue(traffic);
        assertTrue(speeding);
        assertTrue(crash);
        // At most 70 leaves the cop below its chase threshold, which is checked just below.
        assertTrue(felony <= 70);
        assertFalse(chased);
    }

    /** Past 70 the cop chases; stopping beside it busts: the penalty (at most 5000) leaves the cash and the felony resets. */
    @Test
    public void copChasesAndStopBustsThePlayer() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        Emulator.toFreeRoam(3);
        // 12000 leaves 7000 after the 5000 cap.
        Emulator.set("s_TotalCash", 12000);
        // felony earned as the test above does, speeding included
        Emulator.set("s_overSpeedLimitDetected", true);
        // 71 is just past the chase threshold of 70.
        Emulator.set("s_felonyPercent", 71);
        Object cop = Emulator.get("s_copCar");
        Emulator.waitFor("s_gameSubState", 0, 5);
        // Up to about 30 s for the cop to start its chase.
        for (int n = 0; n < 600 && Emulator.intOf(cop, "mCopState") == 0; n++)
            Thread.sleep(50);
        assertTrue(Emulator.intOf(cop, "mCopState") != 0);
        // hold the brake to a stop, answering no to a race marker's question on the way
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Emulator.DOWN);
        for (int n = 0; n < 150 && Emulator.sub() != 21; n++) {
            if (Emulator.sub() == 1)
                Emulator.key(Emulator.FIRE);
            Thread.sleep(200);
        }
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Emulator.DOWN);
        assertEquals(21, Emulator.sub());
        assertEquals(0, Emulator.car("mSpeed"));
        assertEquals(0, Emulator.i("s_felonyPercent"));
        assertEquals(5000, Emulator.i("s_bustedCashPenalty"));
        // 12000 minus the 5000 penalty.
        assertEquals(7000, Emulator.i("s_TotalCash"));
        // FIRE leaves the busted page and returns to free roam.
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 0, 5);
    }
}
