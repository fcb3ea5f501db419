/*
 * Wires a fragment to a fixed setup order. onCreate stores the host activity, onCreateView hands
 * off to createView, and onActivityCreated calls initContent. The overrides are final, so
 * subclasses build their views in createView and connect them in initContent, once both host and
 * views exist.
 */
package org.ixvitro.drawwallpaper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseFragment extends Fragment
{
    public FragmentActivity host;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        host = getActivity();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initContent();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return createView();
    }

    public void initContent()
    {
    }

    public abstract View createView();
}
