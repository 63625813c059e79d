// Stand-in for a class of Android 16 (SDK 36) that Robolectric 4.18.1's WallpaperManager shadow
// names even on SDK 35; without it WallpaperManager.getInstance fails under Robolectric.
package android.app.wallpaper;

/**
 * It has no members; only its presence on the test classpath matters.
 */
public final class WallpaperDescription {
}
