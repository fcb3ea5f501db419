/*
 * Dialog button handler that sends the board's current bitmap to a WeChat friend chat through
 * WeChatShare. It reads the board's wxApi and bitmap at click time.
 */
package org.ixvitro.drawwallpaper.pixabay;

import android.content.DialogInterface;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.ixvitro.drawwallpaper.Utils.WeChatShare;

final class WeChatFriendShareListener implements DialogInterface.OnClickListener
{
    final BoardPage boardPage;

    WeChatFriendShareListener(BoardPage boardPage)
    {
        this.boardPage = boardPage;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // 发送到微信好友
        WeChatShare.shareBitmap(boardPage.wxApi, boardPage.bitmap, SendMessageToWX.Req.WXSceneSession);
    }
}
