/*
 * Callback receiving the ColorDto that a color choice produced.
 */
package dev.andro.photoedge.lwp.len;

public interface ColorSelected {

    void onSelect(ColorDto colorDto);
}
