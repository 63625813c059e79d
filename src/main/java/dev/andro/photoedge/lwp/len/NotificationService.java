/*
 * Listens for posted notifications and, for an app with an enabled row, passes that row's colour,
 * tone and mode to EdgeLightingService through Preferences. onNotificationPosted acts only on
 * Android M and later when overlays are allowed, the package differs from the stored last package,
 * and the service switch is 1. When it acts, it wakes the screen and reads the enabled row, then
 * writes the settings, stops and restarts the service, and broadcasts a local "Msg" intent with
 * the package. onCreate creates the DBHelper and, two seconds later, overwrites the stored last
 * package.
 */
package dev.andro.photoedge.lwp.len;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationService extends NotificationListenerService {
	Context context;
	Preferences preferences;
	ArrayList<CustomListClass> Listcalss = new ArrayList<CustomListClass>();
	boolean timer = true;
	DBHelper db;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		try {
			// Overwriting the stored last package two seconds after start keeps a package recorded
			// before a restart from blocking that package's next notification.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					preferences = new Preferences(context);
					preferences.setPkgname("12Abc");
				}
			}, 2000);
			db = new DBHelper(context);
		} catch (Exception e) {}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		Log.i("Msg", "Notification Removed");
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		String pkgname = sbn.getPackageName();
		
		Log.i("Package", pkgname);

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Settings.canDrawOverlays(context)) {
					if (pkgname != null && pkgname != "") {
						preferences = new Preferences(context);
						// Consecutive notifications from one package are ignored until another
						// package, or the reset in onCreate, changes the stored name.
						if (!pkgname.equals(preferences.getPkgname())) {
							preferences.setPkgname(pkgname);
							// The service switch: 1 lets lighting run.
							if (preferences.getservicecompleteoff() == 1) {
								wakeUpScreen();
								Listcalss.clear();
								Listcalss = (ArrayList<CustomListClass>) db.getEnabledAppData(pkgname);
								if (Listcalss.size() != 0) {
									// Only a row for this exact package triggers lighting; "myes"
									// selects tab 2 and anything else tab 1, and colour and tone
									// are parsed from stored strings, so a seeded row gives tab 1
									// and tone 0.
									if (pkgname.equals(Listcalss.get(0).pkg)) {
										Preferences pref = new Preferences(context);
										if (Listcalss.get(0).Multi_color.equals("myes")) {
											pref.setIndexTab(2);
										} else {
											pref.setIndexTab(1);
										}
										pref.setframetintcolor(Integer.parseInt(Listcalss.get(0).single_color));
										pref.settonenumber(Integer.parseInt(Listcalss.get(0).Tone));
										// The stop flag is raised while the service is stopped and
										// lowered before it is started again.
										pref.setStop(true);
										Utils.stopSV(context);
										pref.setStop(false);
										Utils.startSV(context);
										Intent intent = new Intent("Msg");
										intent.putExtra("package", pkgname);
										LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {}
	}

	private void wakeUpScreen() {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOff;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			isScreenOff = !powerManager.isInteractive();
		} else {
			isScreenOff = !powerManager.isScreenOn();
		}
		if (isScreenOff) {
			// Both wake locks time out after 2000 ms and release themselves; ON_AFTER_RELEASE
			// keeps the screen on briefly after that.
			PowerManager.WakeLock screenOn = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MH24_SCREENLOCK");
			screenOn.acquire(2000);
			PowerManager.WakeLock cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MH24_SCREENLOCK");
			cpuWakeLock.acquire(2000);
		}
	}
}
