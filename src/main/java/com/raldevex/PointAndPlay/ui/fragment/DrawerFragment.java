package com.raldevex.PointAndPlay.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.ui.activity.InformationActivity;
import com.raldevex.PointAndPlay.ui.activity.InstallationReportsActivity;
import com.raldevex.PointAndPlay.ui.adapter.NavigationOptionsAdapter;
import com.raldevex.PointAndPlay.ui.adapter.NavigationOptionsAdapter.Option;

import java.util.Arrays;
import java.util.Collections;

/**
 * Navigation drawer of the wizard screens, declared in their layouts with the id drawer. Its
 * entries pause the installation, open the installation reports and InformationActivity's screens.
 */
public class DrawerFragment extends Fragment {

    private RecyclerView m_recyclerView;

    private DrawerLayout m_drawerLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        m_recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_drawer, container, false);
        m_recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Options without an action are the group headers.
        m_recyclerView.setAdapter(new NavigationOptionsAdapter(Arrays.asList(
                new Option(R.string.drawer_installation_group),
                new Option(R.string.drawer_pause_installation, view -> pauseInstallation()),
                new Option(R.string.installation_reports, view -> openScreen(InstallationReportsActivity.newInstance(requireContext()))),
                new Option(R.string.drawer_information_group),
                new Option(R.string.drawer_about, view -> openInformation("com.raldevex.PointAndPlay.ui.activity.flag_about")),
                new Option(R.string.terms_and_conditions, view -> openInformation("com.raldevex.PointAndPlay.ui.activity.flag_terms_and_conditions")),
                languageOption(),
                new Option(R.string.drawer_settings, view -> openInformation("com.raldevex.PointAndPlay.ui.activity.flag_settings"))
        )));
        return m_recyclerView;
    }

    /**
     * Keeps the drawer layout for closing it after a pick and returns the toggle the activity
     * registers as the drawer listener.
     */
    public ActionBarDrawerToggle initDrawers(DrawerLayout drawerLayout, Toolbar toolbar) {
        m_drawerLayout = drawerLayout;
        return new ActionBarDrawerToggle(requireActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
    }

    /**
     * Leaves only the language entry, for the terms shown before the first installation.
     */
    public void setLanguageOnly() {
        m_recyclerView.setAdapter(new NavigationOptionsAdapter(Collections.singletonList(languageOption())));
    }

    private Option languageOption() {
        return new Option(R.string.drawer_language, view -> openInformation("com.raldevex.PointAndPlay.ui.activity.flag_language_change"));
    }

    private void openInformation(String action) {
        openScreen(InformationActivity.newInstance(requireContext(), action));
    }

    private void openScreen(Intent intent) {
        closeDrawer();
        startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.move_right_in, R.anim.move_left_out);
    }

    /**
     * The paused notification stays until the resume dialog, shown on the next screen resume,
     * ends the pause.
     */
    private void pauseInstallation() {
        closeDrawer();
        App.setPauseMode(true);
    }

    private void closeDrawer() {
        m_drawerLayout.closeDrawers();
    }
}
