/*
 * One app's stored settings row, with every column kept as a String.
 */
package dev.andro.photoedge.lwp.len;

public class CustomListClass {
    public String row_id = "";
    public String pkg = "";
    public String single_color = "";
    public String Multi_color = "";
    public String Tone = "";
    public String OnOff = "";
}
