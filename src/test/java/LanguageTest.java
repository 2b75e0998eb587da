/*
 * On a first start the game waits in state 4 with the first language highlighted. Two DOWNs and
 * FIRE pick index 2, whose pack gives text 20 as "L3 20". The record then holds 10 in byte 0 and
 * the index in byte 1.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LanguageTest {
    /** The first start asks the language, loads its pack and saves the choice. */
    @Test
    public void firstStartAsksTheLanguage() throws Exception {
        Emulator.start();
        Emulator.waitState(4, 60);
        assertEquals(0, Emulator.i("s_menuPos"));
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(5, 60);
        assertEquals(2, Emulator.i("s_current_language"));
        assertEquals("L3 20", Emulator.text(20));
        byte[] record = Emulator.record();
        assertEquals(10, record[0]);
        assertEquals(2, record[1]);
    }
}
