/*
 * Base for the app's screens: onCreate applies the language, inflates the subclass layout, keeps
 * the screen on and creates the dialog manager. While resumed, the activity subscribes to dialog
 * and navigation streams from the two event buses and routes them to the dialog manager or to
 * three overridable hooks. These subscriptions live in baseDisposables, are added in onResume and
 * cleared in onPause, so only the foreground activity reacts to events. It also offers helpers to
 * switch activities with a cleared task, replace fragments with slide animations and export a view
 * as a picture.
 */
package com.raldevex.PointAndPlay.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.ui.dialog.DialogManager;
import com.raldevex.atarspacekit.events.AtarEventBus;
import com.raldevex.atarspacekit.util.ExportUtil;
import com.raldevex.utils.Debug;
import com.raldevex.utils.FuncUtil;
import com.raldevex.utils.LanguageUtil;
import com.raldevex.utils.SharedPrefManager;
import com.raldevex.utils.UtilFactory;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public abstract class BaseActivity extends AppCompatActivity {

    protected final AppEventBus bus = AppEventBus.INSTANCE;
    protected final AtarEventBus atarBus = AtarEventBus.INSTANCE;
    /**
     * Set in onCreate; every dialog helper below delegates to it and needs onCreate to have run
     * first.
     */
    private DialogManager dialogManager;

    protected Toolbar mToolbar;
    protected AppCompatTextView mTextViewTitle;

    /**
     * Cleared rather than disposed, so the same container can take new subscriptions on each later
     * onResume.
     */
    protected final CompositeDisposable baseDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the language is applied before the layout's views are
        // created.
        LanguageUtil.applyApplicationLanguage(this);
        setContentView(getContentViewResId());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        dialogManager = new DialogManager(this);

        // Either id may be missing from a subclass layout, leaving the field null; setTitle checks
        // for that.
        mTextViewTitle = findViewById(R.id.textViewToolbarTitle);
        mToolbar = findViewById(R.id.toolbar);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Looked up on each resume and may be null when the layout has no drawer, which the Back
        // case checks.
        DrawerLayout mDrawerLayout = findViewById(R.id.drawerLayout);

        // Every stream is observed on the main thread because the dialog manager and navigation
        // work with views; navigation requests keep only the first within each 400 ms window, so a
        // quick double tap navigates once.
        baseDisposables.addAll(
                bus.getShowProgressDialog().observeOn(AndroidSchedulers.mainThread()).subscribe(dialogManager::showProgressDialog),
                bus.getShowAlertDialog().observeOn(AndroidSchedulers.mainThread()).subscribe(dialogManager::showAlertDialog),
                bus.getShowCustomAlertDialog().observeOn(AndroidSchedulers.mainThread()).subscribe(dialogManager::showAlertDialog),
                bus.getDismissProgressDialog().observeOn(AndroidSchedulers.mainThread()).subscribe(s -> dialogManager.dismissProgressDialog()),
                bus.getDismissAlertDialog().observeOn(AndroidSchedulers.mainThread()).subscribe(s -> dialogManager.dismissAlertDialog()),
                atarBus.getNavigationRequest().throttleFirst(400, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(fragmentTag -> {
                    // "Back" and "Forward" are reserved words; any other string is passed on as a
                    // fragment tag.
                    switch (fragmentTag) {
                        case "Back":
                            // With the start drawer open, Back only closes the drawer and does not
                            // reach onBackRequestRegistered.
                            if ((mDrawerLayout != null) && (mDrawerLayout.isDrawerOpen(GravityCompat.START))) {
                                mDrawerLayout.closeDrawers();
                            } else {
                                onBackRequestRegistered();
                            }
                            break;
                        case "Forward":
                            onForwardRequestRegistered();
                            break;
                        default:
                            onFragmentInteraction(fragmentTag);
                    }
                })
        );
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so no dialog or navigation event reaches an activity that
        // is leaving the foreground.
        baseDisposables.clear();
        super.onPause();
    }

    /**
     * Layout resource that onCreate inflates; each subclass must return a valid layout id.
     */
    protected abstract int getContentViewResId();

    /**
     * Empty hooks; subclasses override the ones they need for the navigation requests handled in
     * onResume.
     */
    protected void onForwardRequestRegistered() {
    }

    protected void onBackRequestRegistered() {
    }

    protected void onFragmentInteraction(@NonNull String tag) {
    }

    /**
     * Returns null if called before onCreate.
     */
    public DialogManager getDialogManager() {
        return dialogManager;
    }

    public void showProgressDialog(@Nullable String msg) {
        dialogManager.showProgressDialog(msg);
    }

    public void dismissProgressDialog() {
        dialogManager.dismissProgressDialog();
    }

    public void dismissWrongAPDialog() {
        dialogManager.dismissWrongAPDialog();
    }

    public void showAlertDialog(@NonNull String msg) {
        dialogManager.showAlertDialog(msg);
    }

    public void showWrongAPAlertDialog() {
        // In demo mode the dialog is not shown at all.
        if (SharedPrefManager.get(App.getContext(), SharedPrefManager.BoolKey.DEMO_MODE)) {
            return;
        }

        // Not cancelable, so the user must choose OK or Cancel.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle("No modem connection")
                        .setMessage(getString(R.string.no_modem_connection))
                        .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                            // OK tries the Wi-Fi network picker first and falls back to the Wi-Fi
                            // settings screen; if neither resolves, nothing opens. NEW_TASK is
                            // needed because the intents start from the application context.
                            PackageManager packageManager = getApplicationContext().getPackageManager();
                            Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0 && intent.resolveActivity(packageManager) != null) {
                                getApplicationContext().startActivity(intent);
                            } else {
                                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (packageManager.queryIntentActivities(wifiIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0 && wifiIntent.resolveActivity(packageManager) != null) {
                                    getApplicationContext().startActivity(wifiIntent);
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
                            // Cancel dismisses the dialog, resets the wizard, and tells the master
                            // app that installation was cancelled only when configuration data is
                            // stored.
                            dialogInterface.dismiss();
                            bus.getResetWizard().onNext(Unit.INSTANCE);
                            if (UtilFactory.isConfigurationDataStored(BaseActivity.this)) {
                                App.sendUrlToMasterApp(BaseActivity.this, false, "Installation cancelled");
                            }
                        });
        dialogManager.showWrongAPDialog(builder);
    }

    /**
     * The bitmap and target directory are computed at call time on the caller's thread, while the
     * file write runs on the io scheduler only once the returned Completable is subscribed.
     */
    public Completable exportPicture(View reportView, int width, int height) {
        Bitmap bitmap = UtilFactory.getBitmapFromView(reportView, width, height);
        File mainDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File directory = new File(mainDirectory, getResources().getString(R.string.screenshots_directory));
        // A progress dialog is shown on subscribe and dismissed on either completion or error;
        // errors are logged, shown as a toast and then turned into completion, so subscribers
        // never receive an error.
        return Completable.fromAction(() -> ExportUtil.exportImageAction(this, bitmap, "PointAndPlay", directory))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> Toast.makeText(this, "Picture saved at: " + directory.getAbsolutePath(), Toast.LENGTH_LONG).show())
                .doOnSubscribe(disposable -> showProgressDialog(null))
                .doOnError(throwable -> {
                    Log.e("exportPicError", throwable.getLocalizedMessage(), throwable);
                    Toast.makeText(BaseActivity.this, "Error exporting picture", Toast.LENGTH_SHORT).show();
                })
                .doOnTerminate(this::dismissProgressDialog)
                .onErrorComplete();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the chosen language, since a configuration change can reset the locale.
        LanguageUtil.applyApplicationLanguage(BaseActivity.this);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (Debug.ACTIVITY_LIFECYCLE) {
            Log.d(getLocalClassName(), "setTitle() -> " + title);
        }
        // Both visibility calls run in order, so the title always ends up visible.
        if (mTextViewTitle != null) {
            mTextViewTitle.setText(title);
            mTextViewTitle.setVisibility(View.GONE);
            mTextViewTitle.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("SameParameterValue")
    protected void startActivity(Class<?> cls, Bundle extras, boolean backwards) {
        if (Debug.ACTIVITY_LIFECYCLE) {
            Log.d(getClass().getSimpleName(), "startActivity: " + cls.getSimpleName());
        }

        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityFromIntentAndClearStack(intent, backwards);
    }

    public void startActivityFromIntentAndClearStack(Intent intent, boolean backwards) {
        // Subscriptions are dropped at once so events arriving before onPause do not reach this
        // activity.
        baseDisposables.clear();
        // setFlags replaces any flags already on the intent; NEW_TASK with CLEAR_TASK makes the
        // new activity the root of a fresh task, removing this one and all others in it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(intent);
        // Backwards slides in from the left and out to the right, otherwise the reverse;
        // overridePendingTransition has to follow startActivity to apply to this transition.
        if (backwards) {
            overridePendingTransition(R.anim.move_left_in, R.anim.move_right_out);
        } else {
            overridePendingTransition(R.anim.move_right_in, R.anim.move_left_out);
        }
    }

    protected final void replaceFragmentInContainer(@IdRes int containerId, Fragment fragment) {
        replaceFragmentInContainer(containerId, fragment, false);
    }

    /**
     * The four animations are enter, exit, pop enter and pop exit; with backStack true, Back
     * reverses the replace using the pop pair, with false the previous fragment cannot be
     * restored.
     */
    protected final void replaceFragmentInContainer(@IdRes int containerId, Fragment fragment, boolean backStack) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.move_right_in, R.anim.move_left_out, R.anim.move_left_in, R.anim.move_right_out)
                .replace(containerId, fragment, null);
        (backStack ? transaction.addToBackStack(null) : transaction).commit();
    }

    protected final void replaceFragmentInContainer(@IdRes int containerId, FuncUtil.Supplier<? extends Fragment> fragmentSupplier) {
        replaceFragmentInContainer(containerId, fragmentSupplier, false);
    }

    protected final void replaceFragmentInContainer(@IdRes int containerId, FuncUtil.Supplier<? extends Fragment> fragmentSupplier, boolean backStack) {
        // The supplier is called immediately, so the fragment is created at call time and not
        // lazily.
        replaceFragmentInContainer(containerId, fragmentSupplier.get(), backStack);
    }
}
