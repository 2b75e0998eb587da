import java.lang.reflect.Method;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class BonusTest {
    /**
     * City 0 race 1 has a nitro bonus on road 6 segment 3 lane 1, on the way from the start.
     * Driving onto it fills the NOS tank once; the bonus is then taken, and a second pass gives nothing.
     */
    @Test
    public void bonusFillsTheNosOnce() throws Exception {
        // The tank is emptied during the count-down, while the cars stand still.
        Emulator.toQuickRaceCountDown(0, 1);
        Object car = Emulator.get("s_playerCar");
        Object[] bonuses = (Object[]) Emulator.get("s_raceBonuses");
        // The race has two bonuses; the first is the one on road 6.
        assertEquals(2, bonuses.length);
        // The car starts on road 5, so it has not reached the bonus yet.
        assertEquals(5, Emulator.intOf(car, "mCurrentRoad"));
        Emulator.set(car, "mNOSCapacity", 0);
        // The race runs from sub-state 6 on, so the empty tank is checked from there.
        Emulator.waitFor("s_gameSubState", 6, 10);
        passBonus(car);
        assertEquals(1000000, Emulator.intOf(car, "mNOSCapacity"));
        assertTrue((Boolean) Emulator.of(bonuses[0], "mTaken"));
        // Only the bonus passed is taken.
        assertFalse((Boolean) Emulator.of(bonuses[1], "mTaken"));

        // Back before the bonus with an empty tank, set while the pause menu stops the race.
        Emulator.key(Emulator.LSK);
        // 23 is the pause menu, 22 the running race.
        Emulator.waitState(23, 5);
        Method reset = car.getClass().getDeclaredMethod("Reset", int.class, int.class, int.class, int.class);
        reset.setAccessible(true);
        reset.invoke(car, -1, 6, 1, 1);
        Emulator.set(car, "mStopped", false);
        Emulator.set(car, "mNOSCapacity", 0);
        Emulator.key(Emulator.RSK);
        Emulator.waitState(22, 5);
        passBonus(car);
        // Well below the 1000000 a refill would set.
        assertTrue(Emulator.intOf(car, "mNOSCapacity") < 100000);
    }

    /**
     * Waits while the car drives itself along road 6 to segment 4, just beyond the bonus. (On the
     * way onto road 6 the road can be read before the segment is, so a segment above 4 may be stale.)
     */
    private static void passBonus(Object car) throws Exception {
        // Gives the car 20 s to reach the segment before failing.
        long end = System.currentTimeMillis() + 20000;
        // Stops only when road and segment are read together, as the note above explains.
        while (!(Emulator.intOf(car, "mCurrentRoad") == 6 && Emulator.intOf(car, "mSegment") == 4)) {
            if (System.currentTimeMillis() > end)
                fail("the car is on road " + Emulator.intOf(car, "mCurrentRoad") + " segment " + Emulator.intOf(car, "mSegment"));
            Thread.sleep(20);
        }
    }
}
