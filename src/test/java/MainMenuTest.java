import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class MainMenuTest {
    /** Any key on the title opens the main menu, whose highlight moves with wrap-around. */
    @Test
    public void mainMenu() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        assertArrayEquals(new int[] {20, 21, 23, 24, 22, 26, 27, 28}, (int[]) Emulator.get("menuOptions"));
        // UP from the first of the eight entries wraps to the last, index 7.
        Emulator.key(Emulator.UP);
        assertEquals(7, Emulator.i("s_menuPos"));
        Emulator.key(Emulator.DOWN);
        assertEquals(0, Emulator.i("s_menuPos"));
    }
}
