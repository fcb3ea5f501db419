package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this API 36 class; on SDK 35 an empty one lets
 * WallpaperManager.getInstance work.
 */
public final class WallpaperDescription
{
}
