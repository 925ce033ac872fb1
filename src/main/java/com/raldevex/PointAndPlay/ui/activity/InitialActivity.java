/*
 * Runs the app's start screen, which checks the device and permissions and then advances the
 * wizard or shows the terms screen. onCreate hides the drawer header and places the lazily created
 * InitialFragment, after first handling any "ntc-pnp" deep link in handleUri. The fragment reports
 * taps through onFragmentInteraction, which leads to startButtonTapped or okButtonTapped. Both
 * paths end by pushing a request-next-state event on the bus. When the permission-denied popup is
 * dismissed, a chain of runtime permission requests begins. It runs location, then camera, then
 * storage, one dialog at a time, and onRequestPermissionsResult continues it. m_initialFragment is
 * shared state that most handlers call into directly.
 */
package com.raldevex.PointAndPlay.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.ui.dialog.PopUp;
import com.raldevex.PointAndPlay.ui.dialog.PopUpTag;
import com.raldevex.PointAndPlay.ui.fragment.DrawerFragment;
import com.raldevex.PointAndPlay.ui.fragment.InitialFragment;
import com.raldevex.PointAndPlay.ui.fragment.InitialTermsAndConditionsFragment;
import com.raldevex.utils.FuncUtil;
import com.raldevex.utils.SharedPrefManager;
import com.raldevex.utils.UtilFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

public class InitialActivity extends WSActivity {

    public final static String TAG = "InitialActivity";

    private InitialFragment m_initialFragment;
    private RelativeLayout mRelativeLayout;

    /**
     * Creates InitialFragment on first use and caches it in m_initialFragment. Later calls return
     * the same instance. Other methods here dereference m_initialFragment without a null check, so
     * they assume this supplier has already run.
     */
    private FuncUtil.Supplier<Fragment> initialFragmentSupplier = new FuncUtil.Supplier<Fragment>() {
        @Override
        public Fragment get() {
            if(m_initialFragment == null) {
                m_initialFragment = InitialFragment.newInstance();
            }
            return m_initialFragment;
        }
    };

    @Override
    protected int getContentViewResId(){
        return R.layout.activity_initial;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRelativeLayout = findViewById(R.id.initialFragmentContainer);

        // The deep link is handled before the fragment is placed. Its configuration is stored and
        // the bus event is fired first.
        Uri uri = getIntent().getData();
        if (uri != null && uri.isHierarchical()) {
            String url = getIntent().getDataString();
            handleUri(url);
        }

        View drawerView = findViewById(R.id.toolbar_drawer);
        mTextViewTitle.setText("");
        // With toolbar_drawer hidden, WSActivity.updateProgressBars skips drawing the progress bar
        // on this screen.
        drawerView.setVisibility(View.GONE);

        replaceFragmentInContainer(R.id.initialFragmentContainer, initialFragmentSupplier, true);
    }

    @Override
    protected void onResume(){
        super.onResume();

        // The start button is disabled in startButtonTapped and in checkSensors, and is re-enabled
        // only here when a popup is dismissed. A MISSING_SENSORS popup leaves it disabled.
        baseDisposables.addAll(
                bus
                    .getDismissPopUp()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> {
                // re-enable the start button unless the missing sensors popup was dismissed
                if (data.getPopUp().getPopUpTag() != PopUpTag.MISSING_SENSORS) {
                    this.m_initialFragment.enableStartButton();
                }
                if (data.getPopUp().getPopUpTag() == PopUpTag.PERMISSION_DENIED_POPUP_TAG) {
                    // Each request method returns true only if it launched a system dialog. The
                    // nesting therefore asks for just the first missing permission of location,
                    // camera and storage. onRequestPermissionsResult asks for the next one.
                    if (!requestPermissionToAccessLocationIfNeeded()) {
                        if (!requestPermissionToUseCameraIfNeeded()) {
                            requestPermissionToWriteToExternalStorageIfNeeded();
                        }
                    }
                }
            })
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Returning true lets the menu be displayed, though nothing is added to it here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        if (this.mDrawerToggle != null && this.mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        int id = item.getItemId();

        // The settings item is reported as handled but has no action. Other items fall through to
        // WSActivity, which gives the drawer toggle another chance.
        return (id == R.id.action_settings) || super.onOptionsItemSelected(item);

    }

    /**
     * Checks run in a fixed order. All three permissions must be granted, then location services
     * must be on, then the terms must be accepted. Only when every check passes does the wizard
     * advance. Any failure shows a popup or the terms screen instead. The button stays disabled
     * until a popup dismissal re-enables it.
     */
    private void startButtonTapped(){
        mToolbar.setVisibility(View.GONE);
        this.m_initialFragment.disableStartButton();

        int cameraPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int locationPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionWriteExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (cameraPermissionCheck == PackageManager.PERMISSION_GRANTED && locationPermissionCheck == PackageManager.PERMISSION_GRANTED && permissionWriteExternalStorage == PackageManager.PERMISSION_GRANTED) {
            if(!App.isLocationServiceAvailable()) {
                showLocationServicesDisabledPopUp();

            } else if(!SharedPrefManager.get(getApplicationContext(), SharedPrefManager.BoolKey.DID_ACCEPT_TOS)) {
                findViewById(R.id.toolbar_drawer).setVisibility(View.VISIBLE);
                mToolbar.setVisibility(View.VISIBLE);
                findViewById(R.id.wizardProgressBar).setVisibility(View.GONE);
                findViewById(R.id.wizardProgressText).setVisibility(View.GONE);
                FragmentManager fm = getSupportFragmentManager();
                DrawerFragment mDrawerFragment = (DrawerFragment) fm.findFragmentById(R.id.drawer);
                // On the terms screen the header is shown again, but the drawer is limited to the
                // language option through DrawerFragment.setLanguageOnly. This call assumes the
                // drawer fragment exists in the layout.
                mDrawerFragment.setLanguageOnly();
                Fragment newFragment = new InitialTermsAndConditionsFragment();
                replaceFragmentInContainer(R.id.initialFragmentContainer, newFragment, true);
            } else {
                bus.getRequestNextState().onNext(Unit.INSTANCE);
            }
        } else {
            // Dismissing this popup starts the permission request chain set up in onResume.
            PopUp.newInstance(getResources().getString(R.string.permission_not_granted_popup_message), PopUpTag.PERMISSION_DENIED_POPUP_TAG).show(getSupportFragmentManager(), "dialog");
        }

    }

    private void showLocationServicesDisabledPopUp() {
        PopUp.newInstance(getResources().getString(R.string.location_services_not_enabled_message), PopUpTag.LOCATION_SERVICES_DISABLED_TAG).show(getSupportFragmentManager(), "dialog");
    }


    @Override
    public void onBackRequestRegistered() {
        // Override base method to exit the app when the user reaches the root screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1 ) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onFragmentInteraction(String uri) {
        if (uri.equals("InitialStartButtonUri")) {
            startButtonTapped();
        } else if (uri.equals("ScrollableMessageOkButtonUri")) {
            okButtonTapped();
        }
    }

    /**
     * Together with startButtonTapped, this produces the only two places that advance the wizard
     * from this screen.
     */
    private void okButtonTapped(){
        // Accepting the terms on the first start: later starts go straight into the wizard.
        SharedPrefManager.save(getApplicationContext(), SharedPrefManager.BoolKey.DID_ACCEPT_TOS, true);
        bus.getRequestNextState().onNext(Unit.INSTANCE);
    }

    private boolean requestPermissionToAccessLocationIfNeeded() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The request codes 123, 124 and 125 are not read back. onRequestPermissionsResult
            // dispatches on the permission name instead.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
            return true;
        }
        return false;
    }

    private boolean requestPermissionToUseCameraIfNeeded() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA }, 124);
            return true;
        }
        return false;
    }

    private boolean requestPermissionToWriteToExternalStorageIfNeeded() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 125);
            return true;
        }
        return false;
    }


    /**
     * Checks for the required sensors and shows a popup listing any that are missing.
     */
    public void checkSensors() {

        PackageManager manager = this.getPackageManager();

        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            m_initialFragment.disableStartButton();
            // A null SensorManager is treated as every sensor missing. It uses the same
            // MISSING_SENSORS tag, so the start button stays disabled after dismissal.
            PopUp.newInstance("Sensor service is \nunavailable", PopUpTag.MISSING_SENSORS).show(getSupportFragmentManager(), "dialog");
            return;
        }

        List<String> missingSensors = new ArrayList<>();

        if (!manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER) || sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            missingSensors.add(this.getResources().getString(R.string.sensor_accelerometer));
        }

        if (!manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS) || sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) {
            missingSensors.add(this.getResources().getString(R.string.sensor_compass));
        }

        if (!manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE) || sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null) {
            missingSensors.add(this.getResources().getString(R.string.sensor_gyroscope));
        }

        if (!missingSensors.isEmpty()) {
            m_initialFragment.disableStartButton();

            StringBuilder sb = new StringBuilder(this.getResources().getString(R.string.sensors_missing_message));

            for (String sensor : missingSensors) {
                sb.append(sensor);
                sb.append(", ");
            }
            sb.replace(sb.length() - 2, sb.length(), "");

            PopUp.newInstance(sb.toString(), PopUpTag.MISSING_SENSORS).show(getSupportFragmentManager(), "dialog");

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The chain moves forward whether or not the permission was granted. A location result
        // leads to a camera request if needed, and a camera result leads to a storage request if
        // needed. A storage result ends the chain.
        for (int i=0; i<permissions.length; i++) {
            String permission = permissions[i];

            if(permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissionToUseCameraIfNeeded();
            } else if(permission.equals(Manifest.permission.CAMERA)) {
                requestPermissionToWriteToExternalStorageIfNeeded();
            }
        }
    }

    /**
     * Only URIs with the "ntc-pnp" scheme are acted on. A non-null host is saved as the inter-app
     * URL host. When a query is present, it is parsed into key/value pairs and stored as
     * configuration, and then the bus is told an inter-app URL arrived. If parsing throws, params
     * stays null and nothing is stored, but the event is still fired. A URI without a query fires
     * no event.
     */
    void handleUri(String uriString) {

        Uri uri = Uri.parse(uriString);
        String scheme = uri.getScheme();

        if ((scheme != null) && scheme.equals("ntc-pnp")) {

            String host = uri.getHost();
            if (host != null) {
                SharedPrefManager.save(this, SharedPrefManager.StringKey.MASTER_APP_INTER_APP_URL_HOST, host);
            }

            String query = uri.getQuery();
            if (query != null) {

                Map <String, String> params = null;
                try {
                    params = UtilFactory.parseUrlQuery(query);
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }

                if (params != null) {
                    UtilFactory.storeConfigurationData(this, params);
                }


                bus.getDidReceiveInterAppUrlFromMasterApp().onNext(Unit.INSTANCE);
            }
        }
    }
}
