/*
 * Base for pager pages. The constructor stores the activity in a static shared by every page, then
 * builds pageView through createView.
 */
package org.ixvitro.drawwallpaper.pixabay;

import android.app.Activity;
import android.view.View;

public abstract class BasePage
{
    public static Activity activity;
    public View pageView;

    public BasePage(Activity activity)
    {
        this.activity = activity;
        pageView = createView();
    }

    public abstract View createView();

    public void onSelect()
    {
    }

    public void onShow()
    {
    }

    public void onHide()
    {
    }
}
