package org.ixvitro.drawwallpaper.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.e.a.c_2;
import androidx.e.a.d;

public abstract class BaseFragment extends c_2
{
    public d host;

    @Override
    public final void a(Bundle savedInstanceState)
    {
        super.a(savedInstanceState);
        // host is only assigned here; pages built later receive it as their Activity.
        host = e();
    }

    @Override
    public final void c(Bundle savedInstanceState)
    {
        super.c(savedInstanceState);
        // Subclasses override initContent instead, since this method is final.
        initContent();
    }

    @Override
    public final View h()
    {
        return createView();
    }

    public void initContent()
    {
    }

    public abstract View createView();
}
