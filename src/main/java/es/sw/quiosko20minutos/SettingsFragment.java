/*
 * Builds the settings screen from its layout and wires its two buttons, each pushing a new
 * fragment onto the settings tab through addFragment; uiHideBack is called every time the view is
 * made.
 */
package es.sw.quiosko20minutos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.grupo20minutos.quiosco.R;

import es.sw.quiosko20minutos.shared.Consts;

/**
 * Settings tab: one entry opens the notification subscriptions, the other the about screen.
 */
public class SettingsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        uiHideBack();
        view.findViewById(R.id.fragment_settings_notifications_BTN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both entries use the same tab and the same two flags, so the two screens open
                // the same way.
                addFragment(Consts.TAB_SETTINGS, new NotificationFragment(), true, true);
            }
        });
        view.findViewById(R.id.fragment_settings_about_us_BTN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(Consts.TAB_SETTINGS, new AboutUsFragment(), true, true);
            }
        });
        return view;
    }

    /**
     * Left empty: this screen keeps nothing of its own, and its view is rebuilt from the layout.
     */
    @Override
    public void onSaveInstanceState() {
    }

    @Override
    public String getSimpleName() {
        return SettingsFragment.class.getSimpleName();
    }
}
