/**
 * Screen layout shared by the classes that draw on the 240x320 canvas.
 */
interface DISPLAY {
    /** y of the blinking "press any key" line on the title screen. */
    int MENU_PRESS_ANY_KEY_Y = 280;
}
