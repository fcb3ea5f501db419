/*
 * Its constructor alone starts a media scan of the file's absolute path with type image/png, and
 * passes no completion callback.
 */
package org.ixvitro.drawwallpaper.Utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * 通知媒体库扫描刚保存的文件，使它出现在相册中
 */
public final class MediaScanClient
{
    public MediaScanClient(Context context, File file)
    {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
    }
}
