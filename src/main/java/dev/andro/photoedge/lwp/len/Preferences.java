/*
 * Wraps the SharedPreferences file "Edge_Light_notification" with typed getters and setters, one
 * key per value, each getter with its own default. Every setter commits at once, so the value is
 * on disk before it returns. Callers create their own Preferences instances, and they all read and
 * write the same file, so a value written through one instance is seen by any other.
 */
package dev.andro.photoedge.lwp.len;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class Preferences {
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	private String PREFMANAGER_NAME = "Edge_Light_notification";
	/**
	 * Mode 0 is MODE_PRIVATE.
	 */
	int APP_STA = 0;
	private String colorDefault = "colorDefault";
	private String topleft = "topleft";
	private String topright = "topright";
	private String bottomleft = "bottomleft";
	private String bottomright = "bottomright";
	private String indexTab = "indexTab";
	private String isSingle = "isSingle";
	private String SetMixColor = "SetMixColor";
	private String StopService = "StopService";
	private String stopTone = "stopTone";
	public String frametint = "frametint";
	public String tonenumber = "tonenumber";
	public String markall = "markall";

	public String frameposition = "frameposition";
	public String framebg = "framebg";

	public String pkgname = "pkgname";
	private String Date = "Date";
	private String servicecompleteoff = "servicecompleteoff";
	private String multicolor = "multicolor";
	private String Duration = "Duration";
	private String Speed = "Speed";
	private String Thickness = "Thickness";
	private String Corner = "Corner";
	public Preferences(Context context) {
		pref = context.getSharedPreferences(PREFMANAGER_NAME, APP_STA);
		editor = pref.edit();
	}
	/**
	 * The service switch, 1 when on; kept apart from the mark-all tick.
	 */
	public int getservicecompleteoff() {
		return pref.getInt(servicecompleteoff, 0);
	}

	public void setservicecompleteoff(int getservicecomplete) {
		editor.putInt(servicecompleteoff, getservicecomplete);
		editor.commit();
	}
	/**
	 * 1 while the mark-all tick is on, 0 otherwise; defaults to 0.
	 */
	public int getmarkall() {
		return pref.getInt(markall, 0);
	}

	public void setmarkall(int state) {
		editor.putInt(markall, state);
		editor.commit();
	}
	/**
	 * Raised by NotificationService while it stops the lighting service, and lowered before the
	 * restart.
	 */
	public boolean getStop() {
		return pref.getBoolean(StopService, false);
	}

	public void setStop(boolean stop) {
		editor.putBoolean(StopService, stop);
		editor.commit();
	}
	public boolean toneStop() {
		return pref.getBoolean(stopTone, false);
	}

	public void toneStop(boolean stop) {
		editor.putBoolean(stopTone, stop);
		editor.commit();
	}
	public int gettonenumber() {
		return pref.getInt(tonenumber, 0);
	}

	public void settonenumber(int number) {
		editor.putInt(tonenumber, number);
		editor.commit();
	}
	/**
	 * Last package NotificationService acted on; an empty string until first set.
	 */
	public String getPkgname() {
		return pref.getString(pkgname, "");
	}

	public void setPkgname(String pkgnames) {
		editor.putString(pkgname, pkgnames);
		editor.commit();
	}
	/**
	 * Defaults to white when no colour has been stored.
	 */
	public int getframetintcolor() {
		return pref.getInt(frametint, Color.WHITE);
	}

	public void setframetintcolor(int color) {
		editor.putInt(frametint, color);
		editor.commit();
	}
	/**
	 * getduration, getspeed and getthickness store ints under framebg, frameposition and
	 * colorDefault, apart from the boolean Duration, Speed and Thickness keys, so getduration()
	 * and getDuration() read different values.
	 */
	public int getduration() {
		return pref.getInt(framebg, Color.WHITE);
	}

	public void setduration(int duration) {
		editor.putInt(framebg, duration);
		editor.commit();
	}
	public int getspeed() {
		// Defaults to 1 when unset.
		return pref.getInt(frameposition, 1);
	}

	public void setspeed(int speed) {
		editor.putInt(frameposition, speed);
		editor.commit();
	}
	public int getthickness() {
		return pref.getInt(colorDefault, Color.WHITE);
	}

	public void setthickness(int thickness) {
		editor.putInt(colorDefault, thickness);
		editor.commit();
	}
	public int gettCtopleft() {

		return pref.getInt(topleft, Color.WHITE);

	}

	public void setCtopleft(int color) {

		editor.putInt(topleft, color);

		editor.commit();
	}

	public int gettCtopright() {

		return pref.getInt(topright, Color.WHITE);

	}

	public void setCtopright(int color) {

		editor.putInt(topright, color);

		editor.commit();
	}

	public int gettCbottomleft() {

		return pref.getInt(bottomleft, Color.WHITE);

	}

	public void setCbottomleft(int color) {

		editor.putInt(bottomleft, color);

		editor.commit();
	}

	public int gettCbottomright() {

		return pref.getInt(bottomright, Color.WHITE);

	}

	public void setCbottomright(int color) {

		editor.putInt(bottomright, color);

		editor.commit();
	}

	public boolean isSingle() {

		return pref.getBoolean(isSingle, false);

	}

	public void setSingle(boolean onoff) {

		editor.putBoolean(isSingle, onoff);

		editor.commit();
	}

	public String getMultiColor() {

		// An empty string until a multi-colour value is stored.
		return pref.getString(SetMixColor, "");

	}

	public void setMultiColor(String color) {

		editor.putString(SetMixColor, color);

		editor.commit();
	}

	public int indexTab() {

		// Defaults to 1; NotificationService writes 2 for rows with "myes" and 1 for all others.
		return pref.getInt(indexTab, 1);

	}

	public void setIndexTab(int on) {

		editor.putInt(indexTab, on);

		editor.commit();
	}


	public String getDate() {
		// An empty string until a date is stored.
		return pref.getString(Date, "");
	}

	public void setDate(String date) {
		editor.putString(Date, date);
		editor.commit();
	}

	public boolean getmulticolor() {
		return pref.getBoolean(multicolor, false);
	}

	public void setmulticolor(boolean stop) {
		editor.putBoolean(multicolor, stop);
		editor.commit();
	}
	public boolean getDuration() {
		return pref.getBoolean(Duration, false);
	}

	public void setDuration(boolean stop) {
		editor.putBoolean(Duration, stop);
		editor.commit();
	}
	public boolean getSpeed() {
		return pref.getBoolean(Speed, false);
	}

	public void setSpeed(boolean stop) {
		editor.putBoolean(Speed, stop);
		editor.commit();
	}
	public boolean getThickness() {
		return pref.getBoolean(Thickness, false);
	}

	public void setThickness(boolean stop) {
		editor.putBoolean(Thickness, stop);
		editor.commit();
	}
	public boolean getCorner() {
		return pref.getBoolean(Corner, false);
	}

	public void setCorner(boolean stop) {
		editor.putBoolean(Corner, stop);
		editor.commit();
	}
	
	
}
