/*
 * Subclasses DashboardFragment unchanged, so only its type marks the logged-in dashboard; the host
 * receives onNavigate through the nested callback.
 */
package com.brasafen.iplgameplay.web;

/**
 * The web dashboard shown when logged in: the same fragment as DashboardFragment, whose host also
 * implements OnButtonSelectedListener.
 */
public class DashboardFragment2 extends DashboardFragment {

    public interface OnButtonSelectedListener {
        void onNavigate();
    }
}
