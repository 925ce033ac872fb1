// Stand-in for MPAndroidChart 3.0.x (ComponentBase).
package com.github.mikephil.charting.components;

/**
 * Keeps only the enabled flag.
 */
public abstract class ComponentBase {
    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
