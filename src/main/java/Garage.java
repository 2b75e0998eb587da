/**
 * Layout of the garage screen on the 240x320 canvas: the four lines around the car specs band
 * (the specs are centred in the 60 pixels below the second line), the right edge of the spec
 * values and the centre of the kit category name.
 */
final class Garage {
    static final int k_line1_progression_y = 190;
    static final int k_line2_progression_y = 192;
    static final int k_line3_progression_y = 253;
    static final int k_line4_progression_y = 255;
    static final int k_car_specs_values_x = 236;
    static final int k_category_kit_x = 120;
}
