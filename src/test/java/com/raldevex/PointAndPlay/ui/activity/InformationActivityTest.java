/*
 * Checks the settings and about pages of InformationActivity, chosen by the flag string passed to
 * InformationActivity.newInstance. openSettings builds the activity with the settings flag and
 * drains the main looper, and the switch and offset helpers look their views up in whichever
 * screen was opened last. Stored values are checked through SharedPrefManager. Demo mode is also
 * checked by the concrete type App.getModemService returns.
 */
package com.raldevex.PointAndPlay.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.rest.service.ModemService;
import com.raldevex.PointAndPlay.rest.service.ModemServiceMock;
import com.raldevex.utils.SharedPrefManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 17, settings: demo mode, manual mode and the antenna offset, as SettingsFragment stores and shows them. */
@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private InformationActivity screen;

    @After
    public void dropListeners() {
        Host.closeWizard();
    }

    private void openSettings() {
        screen = Robolectric.buildActivity(InformationActivity.class,
                InformationActivity.newInstance(app, "com.raldevex.PointAndPlay.ui.activity.flag_settings")).setup().get();
        // Drains the main looper so the settings views exist before the helpers look them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Switch demoSwitch() {
        return screen.findViewById(R.id.settings_demo_mode_switch);
    }

    private Switch manualSwitch() {
        return screen.findViewById(R.id.settings_manual_mode_switch);
    }

    private EditText offset() {
        return screen.findViewById(R.id.settings_antenna_offset_edittext);
    }

    @Test
    public void settingsAreStoredAndDemoModeSwapsTheModemService() {
        openSettings();
        // Before any toggle the real ModemService is in use.
        assertTrue(App.getModemService() instanceof ModemService);

        demoSwitch().performClick();
        manualSwitch().performClick();
        // The typed offset is submitted through the IME done action; the stored string keeps the
        // comma exactly as entered.
        offset().setText("1,5");
        offset().onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertTrue(SharedPrefManager.get(app, SharedPrefManager.BoolKey.DEMO_MODE));
        assertTrue(App.getModemService() instanceof ModemServiceMock);
        assertTrue(SharedPrefManager.get(app, SharedPrefManager.BoolKey.MANUAL_MODE));
        assertEquals("1,5", SharedPrefManager.get(app, SharedPrefManager.StringKey.ANTENNA_OFFSET));

        // Turning demo mode off again stores false and brings back the real ModemService.
        demoSwitch().performClick();
        assertFalse(SharedPrefManager.get(app, SharedPrefManager.BoolKey.DEMO_MODE));
        assertTrue(App.getModemService() instanceof ModemService);
    }

    @Test
    public void settingsShowTheStoredValuesAndADefaultOffset() {
        openSettings();
        assertFalse(demoSwitch().isChecked() || manualSwitch().isChecked());
        // With nothing stored, the offset field shows 0,0 and both switches are off.
        assertEquals("0,0", offset().getText().toString());

        SharedPrefManager.save(app, SharedPrefManager.BoolKey.DEMO_MODE, true);
        SharedPrefManager.save(app, SharedPrefManager.BoolKey.MANUAL_MODE, true);
        // Stored with a dot rather than a comma, and expected back unchanged.
        SharedPrefManager.save(app, SharedPrefManager.StringKey.ANTENNA_OFFSET, "-2.5");
        // Opening settings again must read the newly saved values.
        openSettings();
        assertTrue(demoSwitch().isChecked() && manualSwitch().isChecked());
        assertEquals("-2.5", offset().getText().toString());
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp-xhdpi")
    public void aboutFitsASmallScreenAndTextIsSizedOnce() {
        screen = Robolectric.buildActivity(InformationActivity.class,
                InformationActivity.newInstance(app, "com.raldevex.PointAndPlay.ui.activity.flag_about")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // On this 320 by 240 dp screen the logo's top space must shrink below 32dp, which is 64
        // px.
        assertTrue(screen.findViewById(R.id.infoAppLogoTopSpace).getLayoutParams().height < 64); // 32dp at density 2
        assertEquals(48f, ((TextView) screen.findViewById(R.id.infoAppNameTextView)).getTextSize(), 0.5f); // 24sp
        // Settings is opened after the about page in the same run; its offset text must still be
        // exactly 16sp, 32 px at density 2.
        openSettings();
        assertEquals(32f, offset().getTextSize(), 0.5f); // 16sp
    }
}
