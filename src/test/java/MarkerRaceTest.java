import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MarkerRaceTest {
    /**
     * Driving onto a race marker in free roam asks whether to race. "No" drives on; turning back
     * onto the marker asks again, and "yes" loads the race up to its count-down and start.
     */
    @Test
    public void raceFromItsMarker() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        Emulator.toCareer();

        // From road 18 the car passes the garage marker (road 19) before race 3's (road 20).
        Emulator.waitFor("s_gameSubState", 1, 20);
        assertEquals(5, Emulator.i("s_currentRace"));
        // FIRE alone answers no; DOWN first moves to yes.
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 1, 20);
        assertEquals(3, Emulator.i("s_currentRace"));
        assertEquals(1, Emulator.i("s_askQuestionType"));
        Emulator.key(Emulator.FIRE);
        assertEquals(0, Emulator.i("s_gameSubState"));
        assertEquals(-1, Emulator.i("s_currentRace"));

        Emulator.waitFor("s_lastRace", -1, 10);
        // '0' is pressed only once s_lastRace is -1, to turn the car back onto race 3's marker.
        Emulator.key('0');
        Emulator.waitFor("s_gameSubState", 1, 10);
        assertEquals(3, Emulator.i("s_currentRace"));
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        long end = System.currentTimeMillis() + 30000;
        while (Emulator.i("s_gameSubState") != 5 && System.currentTimeMillis() < end) {
            int sub = Emulator.i("s_gameSubState");
            // The states between yes and the race need FIRE to move on; the loop gives up after 30
            // s.
            if (sub == 3 || sub == 4)
                Emulator.key(Emulator.FIRE);
            Thread.sleep(100);
        }
        // Fails at once if the loop timed out before substate 5.
        Emulator.waitFor("s_gameSubState", 5, 1);
        Emulator.waitFor("s_gameSubState", 6, 20);
        assertEquals(3, Emulator.i("s_currentRace"));
    }
}
