/*
 * Holds the asset path of the font that the adapter's text views load.
 */
package dev.andro.photoedge.lwp.len;

public class AppHelper {

    public static String fontpath = "KozGoPro-Bold.otf";
}
