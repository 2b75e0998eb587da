import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ResultsTest {
    @After
    public void stop() throws Exception {
        // Runs after every test, passed or failed, so each test's Emulator.start() follows a stop.
        Emulator.stop();
    }

    /**
     * The fourth of city 0's races won in career, race 1 (the checkpoint race), keeps
     * its time (not below 0) as the race's best time, adds its winnings to the cash, shows the car
     * they unlock (substate 17), then city 1 and the city's challenge unlocked (18) and the story
     * dialog, and saves it all; the map shows the time for the race.
     */
    @Test
    public void wonCareerRaceKeepsItsTimeAndUnlocksACarTheNextCityAndTheChallenge() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        // races 0, 2 and 3 of city 0 already won and 12500 earned
        short[][] times = (short[][]) Emulator.get("s_missionsTime");
        // A time of 30 in a slot marks that race as won. This leaves race 1 as the fourth win.
        times[0][0] = times[0][2] = times[0][3] = 30;
        Emulator.set("s_TotalCash", 12500);
        Emulator.set("s_maxTotalCash", 12500);
        careerRaceOne();
        int cash = Emulator.i("s_raceCash");
        // The winnings may exceed the table reward for city 0, race 1, so only the lower bound is
        // checked.
        assertTrue(cash >= Emulator.reward(0, 1));
        long raceTime = ((Number) Emulator.get("s_raceTime")).longValue();
        assertTrue(raceTime >= 0);
        // The race time is kept in milliseconds, but the saved best time is in whole seconds,
        // truncated: 83 456 ms is stored as 83.
        int time = (int) (raceTime / 1000);
        assertEquals(time, times[0][1]);
        // FIRE is pressed only after the results have been up for more than 2000 ms. The wait
        // gives up after 500 × 20 ms = 10 s.
        for (int n = 0; n < 500 && Emulator.i("s_stateTime") <= 2000; n++)
            Thread.sleep(20);
        Emulator.key(Emulator.FIRE);
        // the race's closing story pages come first
        next(17, 30);
        // The winnings reach the total cash only once substate 17 is shown.
        assertEquals(12500 + cash, Emulator.i("s_TotalCash"));
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 18, 10);
        // Car 1's status turns 1 when it is unlocked.
        assertEquals(1, ((byte[]) Emulator.get("_carStatus"))[1]);
        assertEquals(1, Emulator.i("s_unlockedCity"));
        assertEquals(0, Emulator.i("s_unlockedChallenge"));
        Emulator.key(Emulator.FIRE);
        next(0, 30);
        assertTrue(((boolean[]) Emulator.get("s_citiesUnlocked"))[1]);
        // Race 4 of city 0 still holds -1, the slot of a race not yet won.
        assertEquals(-1, times[0][4]);
        byte[] r = Emulator.record();
        // Bytes 6..9 hold the cash as a big-endian int: 12500 + 3000 = 15500 = 0x3C8C, so r[8] =
        // 0x3C and r[9] = 0x8C.
        assertEquals(12500 + cash, ((r[6] & 0xff) << 24) | ((r[7] & 0xff) << 16) | ((r[8] & 0xff) << 8) | (r[9] & 0xff));
        assertEquals(1, r[15]);
        // The (short) cast turns bytes 0xFF 0xFF back into -1 rather than 65535.
        assertEquals(-1, (short) ((r[72] << 8) | (r[73] & 0xff)));
        assertEquals(1, r[199]);
        // The high byte is not masked, so this reading holds only for times below 128 × 256 =
        // 32768 s.
        assertEquals(time, (r[66] << 8) | (r[67] & 0xff));

        // the map paints the race's readout, string 274 and the time, on the frame after a change
        // of selection, which then clears s_game_refreshAll
        mapAtRace(1);
        // Waits up to 5 s for the map's paint to clear s_game_refreshAll.
        long end = System.currentTimeMillis() + 5000;
        while ((Boolean) Emulator.get("s_game_refreshAll") && System.currentTimeMillis() < end) {
            Object g = Emulator.get("s_g");
            // s_g is read twice so a context swapped between the reads is not taken for a paint
            // that ended with the flag still set.
            if (g != null && !(Boolean) Emulator.get("s_bIsInPaint") && Emulator.get("s_g") == g)
                fail("the map's paint threw");
            Thread.sleep(20);
        }
        assertFalse((Boolean) Emulator.get("s_game_refreshAll"));
    }

    /**
     * A drag race in city 2 driven in first gear ends fourth; the results offer retry, which
     * starts the race again, then leave, which goes back to the main menu without winnings.
     */
    @Test
    public void lostRaceRetryThenLeave() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        Emulator.choose(20);
        Emulator.waitState(33, 60);
        Emulator.waitFor("s_singleRaceState", 1, 10);
        // cities 1 and 2 open (unlocking a city is the won test's): city 2's race 1 is a drag race
        // against three cars
        Emulator.set("s_lastUnlockedTrack", (byte) 2);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_singleRaceState", 4, 10);
        // DOWN then RIGHT moves the pick from city 0, race 0 to city 2, race 1, as the next two
        // asserts check.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.RIGHT);
        assertEquals(2, Emulator.i("s_currentSelectedTrack"));
        assertEquals(1, Emulator.i("s_currentSelectedRace"));
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(20, 10);
        // Loading step 51 is the end of loading, and FIRE is only pressed after it.
        Emulator.waitFor("s_loadingStep", 51, 60);
        Emulator.key(Emulator.FIRE);
        loseInFirstGear();
        // Retry is menu position 0 and leave is position 1.
        assertEquals(0, Emulator.i("s_menuPos"));
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 5, 30);
        // Retry starts the race over, with its time back at 0.
        assertEquals(0, Emulator.i("s_raceTime"));
        loseInFirstGear();
        Emulator.key(Emulator.DOWN);
        assertEquals(1, Emulator.i("s_menuPos"));
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(7, 60);
        // Fourth place earns nothing, so the cash stays at the 0 of a fresh start.
        assertEquals(0, Emulator.i("s_TotalCash"));
    }

    /** The drag race needs '5' for each gear: one press engages the first and the car stays in it. */
    private static void loseInFirstGear() throws Exception {
        Emulator.waitFor("s_gameSubState", 6, 30);
        Emulator.key('5');
        Emulator.waitFor("s_gameSubState", 7, 60);
        // mPlace counts from 0, so 3 is last of the four cars.
        assertEquals(3, Emulator.car("mPlace"));
        assertEquals(0, Emulator.i("s_raceCash"));
    }

    /**
     * Career past its opening (the opening race, cut-scene and dialog are CareerTest's): free roam in city 0,
     * the map (RSK), race 1 picked and driven to the results.
     */
    private static void careerRaceOne() throws Exception {
        ((boolean[]) Emulator.get("s_levelStartCutscenePlayed"))[0] = true;
        // The cut-scene flag set above makes toCareer reach free roam without city 0's start
        // cut-scene.
        Emulator.toCareer();
        mapAtRace(1);
        Emulator.key(Emulator.FIRE);
        next(5, 30);
        Emulator.waitFor("s_gameSubState", 7, 60);
    }

    /** From free roam, the map (RSK; a marker's question, if one comes first, declined) with the race picked. */
    private static void mapAtRace(int race) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Substate 1 is a marker's question, which FIRE declines. Every other substate gets RSK.
        // Each press waits up to 100 × 20 ms for the substate to change, within 10 s in all.
        for (int sub; (sub = Emulator.i("s_gameSubState")) != 9 && System.currentTimeMillis() < end; ) {
            Emulator.key(sub == 1 ? Emulator.FIRE : Emulator.RSK);
            for (int n = 0; n < 100 && Emulator.i("s_gameSubState") == sub; n++)
                Thread.sleep(20);
        }
        Emulator.waitFor("s_gameSubState", 9, 1);
        // n == 0 forces one RIGHT even when the race is already picked, so the selection always
        // changes and the map repaints. The assert fails if seven presses don't reach the race.
        for (int n = 0; n == 0 || n < 7 && Emulator.i("s_currentSelectedRace") != race; n++)
            Emulator.key(Emulator.RIGHT);
        assertEquals(race, Emulator.i("s_currentSelectedRace"));
    }

    /** Presses select whenever the intro fly-by or a dialog page (after 1000 ms) waits for it, until the substate. */
    private static void next(int sub, int seconds) throws Exception {
        // 1000L keeps the deadline arithmetic in long.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (Emulator.i("s_gameSubState") != sub && System.currentTimeMillis() < end) {
            int now = Emulator.i("s_gameSubState");
            // && binds tighter than ||: substate 3 gets FIRE at once, and substate 4 only after
            // its page has been up 1000 ms.
            if (now == 3 || now == 4 && Emulator.i("s_dialogStateTime") >= 1000)
                Emulator.key(Emulator.FIRE);
            Thread.sleep(50);
        }
        Emulator.waitFor("s_gameSubState", sub, 1);
    }
}
