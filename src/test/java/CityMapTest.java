import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CityMapTest {
    /**
     * RSK in free roam opens the map; LEFT/RIGHT browse the city's races, DOWN/UP the unlocked
     * cities; RSK goes back. A race picked in another city travels there (the city loads and plays
     * its first-visit cut-scene) and then loads that race.
     */
    @Test
    public void browseAndPickARace() throws Exception {
        toFreeRoam();
        Emulator.key(Emulator.RSK);
        Emulator.waitFor("s_gameSubState", 9, 5);
        // The map opens on the current city, 0.
        assertEquals(0, Emulator.i("s_currentSelectedTrack"));
        assertEquals(1, Emulator.i("s_currentSelectedRace"));
        Emulator.key(Emulator.RIGHT);
        assertEquals(2, Emulator.i("s_currentSelectedRace"));
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.LEFT);
        assertEquals(0, Emulator.i("s_currentSelectedRace"));
        Emulator.key(Emulator.LEFT);
        // LEFT from race 0 wraps round to race 5.
        assertEquals(5, Emulator.i("s_currentSelectedRace"));
        Emulator.key(Emulator.DOWN);
        // DOWN reaches city 1 only because toFreeRoam unlocked it.
        assertEquals(1, Emulator.i("s_currentSelectedTrack"));
        Emulator.key(Emulator.UP);
        assertEquals(0, Emulator.i("s_currentSelectedTrack"));
        Emulator.key(Emulator.RSK);
        Emulator.waitFor("s_gameSubState", 0, 5);
        assertEquals(22, Emulator.state());

        Emulator.key(Emulator.RSK);
        Emulator.waitFor("s_gameSubState", 9, 5);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.RIGHT);
        assertEquals(1, Emulator.i("s_currentSelectedTrack"));
        assertEquals(1, Emulator.i("s_currentSelectedRace"));
        Emulator.key(Emulator.FIRE);
        // The race is in city 1, not the current city, so FIRE travels there first.
        Emulator.travelWithCutScene(1);
        Emulator.toCountDown();
        assertEquals(1, Emulator.i("s_currentTrack"));
        assertEquals(1, Emulator.i("s_currentRace"));
        assertEquals(8, Emulator.car("mCurrentRoad"));
    }

    /** Career with the opening already played (CareerTest plays it) and city 1 unlocked: free roam in city 0. */
    private static void toFreeRoam() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        ((boolean[]) Emulator.get("s_citiesUnlocked"))[1] = true;
        Emulator.toCareer();
        Emulator.waitFor("s_gameSubState", 0, 10);
    }
}
