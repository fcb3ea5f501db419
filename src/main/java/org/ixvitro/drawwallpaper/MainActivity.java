/*
 * Sets the main layout and puts a ContentFragment into the fl_main container under the tag
 * tag_content, the tag the tests use to find it.
 */
package org.ixvitro.drawwallpaper;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.ixvitro.drawwallpaper.fragment.ContentFragment;

/**
 * 程序入口
 * 持有内容主页，ColorGradientPage通过"tag_content"找到它
 */
public final class MainActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Skipped on recreation, because the fragment manager restores the old fragment itself and
        // adding another would leave two in fl_main.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_main, new ContentFragment(), "tag_content")
                    .commit();
        }
    }
}
