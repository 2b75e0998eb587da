import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The challenge of each city (race type 5, its rule chosen by the city) and its lock. */
public class ChallengeTest {
    /**
     * Runs after each test, even one whose assertion failed midway.
     */
    @After
    public void stop() throws Exception {
        Emulator.stop();
    }

    /** City 0: hitting the road obstacles scores; the challenge ends, won, as the points reach the target, before the finish line. */
    @Test
    public void obstacles() throws Exception {
        // Race index 4 is the city's challenge.
        Emulator.quickRace(0, 4);
        assertEquals(0, Emulator.i("s_challengeType"));
        Emulator.waitFor("s_gameSubState", 7, 60);
        assertTrue(Emulator.i("s_challengePoints") >= Emulator.num("cRoad", "s_racePoints", 4));
        // Lap 0 means the target was met before the first lap was completed.
        assertEquals(0, Emulator.car("mLap"));
        won(0);
    }

    /** City 1: wrecking the opponents within the time limit; it ends, won, at the target. A car hit from behind is nudged off its way, not turned round. */
    @Test
    public void beatThemAllOnTime() throws Exception {
        Emulator.quickRace(1, 4);
        assertEquals(1, Emulator.i("s_challengeType"));
        // ram folds each body's turn into 0..2048. Staying under 1024 shows rammed cars were not
        // spun round.
        assertTrue(Emulator.ram(-1, 80) < 1024);
        assertEquals(7, Emulator.sub());
        assertEquals(Emulator.num("cRoad", "s_racePoints", 4), Emulator.i("s_beatThemAllPoints"));
        // The table's limit is scaled by 10000 to compare with s_raceTime.
        assertTrue(Emulator.i("s_raceTime") < Emulator.num("cRoad", "s_raceTime", 4) * 10000);
        won(1);
    }

    /** City 2: finishing first (nitro on UP) wins. */
    @Test
    public void finishFirst() throws Exception {
        Emulator.quickRace(2, 4);
        assertEquals(2, Emulator.i("s_challengeType"));
        // Up to 90 rounds of a 100 ms nitro press and a 600 ms wait, about a minute, while racing
        // (substate 6) lasts.
        for (int n = 0; n < 90 && Emulator.sub() == 6; n++) {
            Emulator.hold(Emulator.UP, 100);
            Thread.sleep(600);
        }
        assertEquals(7, Emulator.sub());
        assertEquals(0, Emulator.car("mPlace"));
        won(2);
    }

    /** City 3: the barriers past each jump platform stand 800 apart; the jumps made from the platforms count; enough of them at the finish win. */
    @Test
    public void jumps() throws Exception {
        Emulator.quickRace(3, 4);
        assertEquals(3, Emulator.i("s_challengeType"));
        int[][] barriers = (int[][]) Emulator.get("cRoad", "s_roadObstacleCoords");
        // The first two barriers must be 800 apart, within 10.
        assertEquals(800, Math.hypot(barriers[1][0] - barriers[0][0], barriers[1][1] - barriers[0][1]), 10);
        Emulator.waitFor("s_gameSubState", 7, 60);
        byte[] jumps = (byte[]) Emulator.get("cRoad", "s_jumpSucceeded");
        int valid = 0;
        // The bound is inclusive: platforms 0 up to the last one reached are counted, and later
        // entries are not read.
        for (int p = 0; p <= ((Number) Emulator.get("cRoad", "s_lastJumpPlatform")).intValue(); p++)
            valid += jumps[p] == 1 ? 1 : 0;
        assertTrue(valid >= Emulator.num("cRoad", "s_racePoints", 4));
        won(3);
    }

    /** City 4: wrecking enemy 0 before it reaches the end wins at once. */
    @Test
    public void pursuit() throws Exception {
        Emulator.quickRace(4, 4);
        assertEquals(4, Emulator.i("s_challengeType"));
        // Enemy 0 is the one to wreck. ram returns when the race leaves substate 6.
        Emulator.ram(0, 60);
        assertEquals(7, Emulator.sub());
        // The wreck counts as one point.
        assertEquals(1, Emulator.i("s_beatThemAllPoints"));
        assertTrue((Boolean) Emulator.of(Emulator.enemy(0), "mCrashed"));
        won(4);
    }

    /** A city's challenge stays locked on the map until four of its races are won (ResultsTest wins the fourth): select on it does nothing, on a race it starts. */
    @Test
    public void challengeLockedOnTheMap() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        // This is the game's own array, so the writes below change its times directly.
        short[][] times = Emulator.times();
        // three races already won
        times[0][1] = times[0][2] = times[0][3] = 60;
        Emulator.toFreeRoam(0);
        // -2 marks the challenge as still locked. toQuickRaceCountDown opens it by writing -1.
        assertEquals(-2, times[0][4]);
        Emulator.key(Emulator.RSK);
        Emulator.waitFor("s_gameSubState", 9, 5);
        select(4);
        Emulator.key(Emulator.FIRE);
        // FIRE on the locked challenge leaves the map open.
        assertEquals(9, Emulator.sub());
        select(0);
        Emulator.key(Emulator.FIRE);
        // Substates 2 to 5 cover the race's loading and pages up to the count-down.
        assertTrue(Emulator.sub() >= 2 && Emulator.sub() <= 5);
        assertEquals(0, Emulator.i("s_currentRace"));
    }

    /** Moves the map's selection to the race by keys. */
    private static void select(int race) throws Exception {
        // Six RIGHT presses reach any of the six races, 0 to 5.
        for (int n = 0; n < 6 && Emulator.i("s_currentSelectedRace") != race; n++)
            Emulator.key(Emulator.RIGHT);
        assertEquals(race, Emulator.i("s_currentSelectedRace"));
    }

    /** The challenge was won: its full reward. */
    private static void won(int city) throws Exception {
        // A won challenge is paid the table's full reward for race index 4.
        assertEquals(Emulator.reward(city, 4), Emulator.i("s_raceRankValue"));
    }
}
