import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class QuickRaceTest {
    /**
     * A quick race from the main menu with a car won but not bought: car select, race select on
     * the map, loading, count-down, the race driven to the finish, the results, and the winnings
     * added to the cash and saved. On the way, the player's car meshes as loadCarMeshes loaded them,
     * and the count-down, lights, smoke and tyre marks run without an exception in
     * update or paint.
     */
    @Test
    public void quickRaceWinningsAreAddedToTheCashAndSaved() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        // the second car unlocked by career winnings but not bought (status 1)
        ((byte[]) Emulator.get("_carStatus"))[1] = 1;
        // The status is set before the quick race opens its car select.
        Emulator.choose(20);
        Emulator.waitState(33, 60);
        Emulator.waitFor("s_singleRaceState", 1, 10);

        // the first car (model 5) as /work/gen/make_meshes.py made it: body mesh 156 with texture 2,
        // 450 long and 180 wide, four tyres at its corners and a collision quad round it
        int mesh = ((int[][]) Emulator.get("cCar", "s_mCarProperties"))[Emulator.i("s_selectedMenuCar")][0];
        assertEquals(156, mesh);
        // The player's car is built on that same body mesh.
        assertEquals(mesh, meshIndex());
        assertArrayEquals(new int[] {2, 1, 0, 0}, ((int[][]) Emulator.get("cMesh", "s_mMeshProperties"))[mesh]);
        assertEquals(450, ((short[]) Emulator.get("cMesh", "s_length"))[mesh]);
        assertEquals(180, ((short[]) Emulator.get("cMesh", "s_width"))[mesh]);
        short[][] x = ((short[][][]) Emulator.get("cMesh", "s_mAnchorX"))[mesh];
        short[][] y = ((short[][][]) Emulator.get("cMesh", "s_mAnchorY"))[mesh];
        short[][] z = ((short[][][]) Emulator.get("cMesh", "s_mAnchorZ"))[mesh];
        // Index 3: tyres at ±75 across and ±150 along, all at height 0.
        assertArrayEquals(new short[] {75, -75, 75, -75}, x[3]);
        assertArrayEquals(new short[] {-150, -150, 150, 150}, y[3]);
        assertArrayEquals(new short[] {0, 0, 0, 0}, z[3]);
        // Index 5: the collision quad, ±90 = 180 wide and ±225 = 450 long, matching s_width and
        // s_length.
        assertArrayEquals(new short[] {-90, -90, 90, 90}, x[5]);
        assertArrayEquals(new short[] {225, -225, 225, -225}, y[5]);

        // RIGHT moves to the second car; FIRE takes it although it is not bought.
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_singleRaceState", 4, 10);
        assertEquals(1, Emulator.i("s_currentSelectedRace"));
        Emulator.key(Emulator.LEFT);
        assertEquals(0, Emulator.i("s_currentSelectedRace"));
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(20, 10);
        Emulator.waitFor("s_loadingStep", 51, 60);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 5, 30);
        assertEquals(0, Emulator.i("s_currentTrack"));
        assertEquals(0, Emulator.i("s_currentRace"));
        // the second car, won but not bought, is the one driven
        assertEquals(13, Emulator.i("s_selectedMenuCar"));
        assertEquals(((int[][]) Emulator.get("cCar", "s_mCarProperties"))[13][0], meshIndex());

        // no key in the count-down: the revs stay low and GO gives no turbo start
        play(6, 30);
        // Waits up to 500 × 20 ms = 10 s for GO to start s_raceTime.
        for (int n = 0; n < 500 && ((Number) Emulator.get("s_raceTime")).intValue() == 0; n++)
            Thread.sleep(20);
        assertFalse((Boolean) car("mNOSActive"));
        // the car accelerates by itself and follows the road to the finish
        boolean smoke = false, marks = false;
        long end = System.currentTimeMillis() + 60000;
        while (Emulator.i("s_gameSubState") == 6 && System.currentTimeMillis() < end) {
            checkPaint();
            smoke |= ((Integer) car("mSmokeCounter")) > 0;
            // A tyre mark counts once index 2 of mTireCurrIdx leaves 1.
            marks |= ((int[]) car("mTireCurrIdx"))[2] != 1;
            Thread.sleep(20);
        }
        assertEquals(7, Emulator.i("s_gameSubState"));
        assertTrue(smoke && marks);
        assertTrue((Integer) car("mPlace") < 3);
        int cash = Emulator.i("s_raceCash");
        assertTrue(cash > 0);
        // The winnings reach s_TotalCash only once the results are left.
        assertEquals(0, Emulator.i("s_TotalCash"));
        // the results brake the car: its back lights go on
        boolean lights = false;
        end = System.currentTimeMillis() + 10000;
        // Samples the lights over the results' first 2000 of s_stateTime, capped at 10 s.
        while (Emulator.i("s_stateTime") <= 2000 && System.currentTimeMillis() < end) {
            checkPaint();
            lights |= ((Integer) car("mBackLightsCounter")) > 0;
            Thread.sleep(20);
        }
        assertTrue(lights);
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(7, 60);
        assertEquals(cash, Emulator.i("s_TotalCash"));
        // The quick race leaves city 0's first mission time at -1.
        assertEquals(-1, ((short[][]) Emulator.get("s_missionsTime"))[0][0]);
        byte[] r = Emulator.record();
        // Cash saved at bytes 6 to 9, big-endian.
        assertEquals(cash, ((r[6] & 0xff) << 24) | ((r[7] & 0xff) << 16) | ((r[8] & 0xff) << 8) | (r[9] & 0xff));
        // s_dbgOnPhone stays null unless an update threw.
        assertNull("update threw", Emulator.get("s_dbgOnPhone"));
    }

    private static Object car(String name) throws Exception {
        Object car = Emulator.get("s_playerCar");
        // getDeclaredField sees only fields declared on the car's own class, not inherited ones.
        Field f = car.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(car);
    }

    private static int meshIndex() throws Exception {
        Object mesh = car("mMesh");
        Field f = mesh.getClass().getDeclaredField("mMeshIndex");
        f.setAccessible(true);
        return f.getInt(mesh);
    }

    /** Game_paint's catch leaves s_g set after the paint; a paint that ends normally clears it. */
    private static void checkPaint() throws Exception {
        Object g = Emulator.get("s_g");
        // s_g is read on both sides of s_bIsInPaint, so a paint started between the reads sets a
        // new s_g and is not taken for one left set by a throw.
        if (g != null && !(Boolean) Emulator.get("s_bIsInPaint") && Emulator.get("s_g") == g)
            fail("a paint threw in substate " + Emulator.i("s_gameSubState"));
    }

    private static void play(int sub, int seconds) throws Exception {
        // The long literal keeps seconds * 1000 from overflowing int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (Emulator.i("s_gameSubState") != sub && System.currentTimeMillis() < end) {
            checkPaint();
            Thread.sleep(20);
        }
        assertEquals(sub, Emulator.i("s_gameSubState"));
    }
}
