/*
 * Drives the wizard's OrbitalPositionActivity under Robolectric and checks where each drawer entry
 * leads. Setup calls Host to prepare the wizard at ORBITAL_POSITION, enables GPS and builds the
 * screen, and teardown calls Host.closeWizard. tapEntry opens the drawer, clicks the entry found
 * by its shown text and returns the next started intent. open turns that intent into an
 * InformationActivity, and shown returns the fragment in that screen's content frame. The main
 * looper is idled after each step, so posted work and fragment transactions have run before
 * anything is asserted.
 */
package com.raldevex.PointAndPlay.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.DontStartActivityEventData;
import com.raldevex.PointAndPlay.ui.WizardManager;
import com.raldevex.PointAndPlay.ui.activity.InformationActivity;
import com.raldevex.PointAndPlay.ui.activity.InstallationReportsActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.OrbitalPositionActivity;
import com.raldevex.utils.LanguageUtil;
import com.raldevex.utils.SharedPrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/** Job 17: the wizard screen's drawer opens about, terms, language and settings; a language pick restarts the screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept as a controller rather than an activity, so the language test can pause and later
     * resume this same screen.
     */
    private ActivityController<OrbitalPositionActivity> wizardScreen;

    @Before
    public void onOrbitalPositionStep() throws Exception {
        Host.pointWiFiGatewayAtThisMachine();
        // Enabled before the screen is built, so the provider already reports enabled when the
        // activity is created.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Host.wizardForwardTo(WizardManager.WizardProgressState.ORBITAL_POSITION);
        wizardScreen = Robolectric.buildActivity(OrbitalPositionActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void dropListeners() {
        Host.closeWizard();
    }

    /** Taps the drawer entry showing the text and returns the screen it starts. */
    private Intent tapEntry(int text) {
        ((DrawerLayout) wizardScreen.get().findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The label comes from the application's resources, so once the German locale is applied
        // the German text is searched for; if no view shows it, find gives null and the click
        // throws, failing the test.
        View entry = find(wizardScreen.get().findViewById(R.id.drawer), app.getString(text));
        entry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent from Robolectric's queue, so each tap returns
        // its own intent, or null when the click started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Depth-first: it returns the view itself if it is a TextView whose text equals the string,
     * else the first match among its children in order, else null; contentEquals also matches
     * styled text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private static InformationActivity open(Intent intent) {
        InformationActivity screen = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static Fragment shown(InformationActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContent);
    }

    @Test
    public void entriesOpenTheInformationScreens() {
        InformationActivity about = open(tapEntry(R.string.drawer_about));
        assertTrue(shown(about) instanceof AboutFragment);
        // isShown needs the view and every parent to be visible, so a hidden About page fails even
        // when the text exists.
        assertTrue(find(about.getWindow().getDecorView(), "Version 1.0").isShown());

        assertTrue(shown(open(tapEntry(R.string.terms_and_conditions))) instanceof TermsAndConditionsFragment);

        InformationActivity settings = open(tapEntry(R.string.drawer_settings));
        assertTrue(shown(settings) instanceof SettingsFragment);
        // Only the settings screen has its toolbar checked, and it must be GONE.
        assertEquals(View.GONE, settings.findViewById(R.id.toolbar).getVisibility());

        assertTrue(shown(open(tapEntry(R.string.drawer_language))) instanceof LanguageChangeFragment);
        assertEquals(InstallationReportsActivity.class.getName(), tapEntry(R.string.installation_reports).getComponent().getClassName());
    }

    @Test
    public void languagePickIsStoredAppliedAndRestartsTheWizardScreen() throws Exception {
        // The app was last used in German.
        SharedPrefManager.save(app, SharedPrefManager.StringKey.SELECTED_LANGUAGE, "de_DE");
        // Applied before the drawer is tapped, so tapEntry looks up the German label.
        LanguageUtil.applyApplicationLanguage(app);
        Intent languages = tapEntry(R.string.drawer_language);
        // Pausing the wizard screen here makes the later resume count as the return to it after
        // the language screen closes.
        wizardScreen.pause();
        InformationActivity screen = open(languages);

        ListView list = screen.findViewById(R.id.languageListView);
        int english = 0;
        // Position 0 must be English (United States); the name is compared in US English so the
        // default locale does not change it.
        assertEquals(new Locale("en", "US").getDisplayName(Locale.US), list.getItemAtPosition(english));
        // A null view and an id equal to the position are enough to call the list's item click
        // listener.
        list.performItemClick(null, english, english);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en_US", SharedPrefManager.get(app, SharedPrefManager.StringKey.SELECTED_LANGUAGE));
        assertEquals(new Locale("en", "US"), app.getResources().getConfiguration().getLocales().get(0));
        assertTrue(screen.isFinishing());

        // Back on the wizard screen, it starts itself again in the new language, once.
        wizardScreen.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The restart shows as a new OrbitalPositionActivity intent plus the old instance
        // finishing.
        assertEquals(OrbitalPositionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wizardScreen.get().isFinishing());
        assertTrue(AppEventBus.INSTANCE.getRestartActivityAfterLanguageChange().getValue() instanceof DontStartActivityEventData);
    }
}
