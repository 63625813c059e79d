/*
 * Carries one color int, red until set, for ColorSelected listeners.
 */
package dev.andro.photoedge.lwp.len;

import android.graphics.Color;

public class ColorDto {

    public int color = Color.RED;
}
