/*
 * Base fragment that inflates the layout id supplied by a subclass, exposes the shared
 * AtarEventBus and sends button taps to its navigation stream. A flag that is reset on attach and
 * set by setUI makes onViewCreated replay setUI only after setUI has already run once since the
 * last attach.
 */
package com.raldevex.atarspacekit.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.raldevex.atarspacekit.events.AtarEventBus;

public abstract class InteractiveFragment extends Fragment {

    protected RelativeLayout m_mainLayout;

    protected AtarEventBus atarBus = AtarEventBus.INSTANCE;
    private boolean m_didMakeInitialSettingOfUI = false;

    protected abstract int fragmentLayoutResourceId();

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        onAttachLogic(context);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachLogic(context);
    }

    /**
     * Both onAttach overloads call this, so a newly attached fragment does not replay setUI until
     * setUI runs again.
     */
    protected void onAttachLogic(Context context) {
        m_didMakeInitialSettingOfUI = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(fragmentLayoutResourceId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The check runs in a posted task; on the first view creation after attach the flag is
        // still false, so nothing happens.
        view.post(() -> {
            if (m_didMakeInitialSettingOfUI) {
                setUI();
            }
        });
    }

    protected void setUI() {
        m_didMakeInitialSettingOfUI = true;
    }

    public void onButtonTapped(String resourceUrl) {
        // Publishes the resource url on the bus, where subscribers of the navigation stream handle
        // it.
        atarBus.getNavigationRequest().onNext(resourceUrl);
    }

    /**
     * A null button is ignored, so callers can pass a view reference that a layout lacks.
     */
    protected void setButtonEnabledState(@Nullable Button button, boolean isEnabled) {
        if (button != null) {
            button.setEnabled(isEnabled);
        }
    }
}
