package com.ixnobex.developer.idcard;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run the framework's own code under Robolectric, as on a device (Robolectric's
 * built-in shadows keep the tab indicators out of the TabWidget, where MainActivity looks them up).
 * Named in robolectric.properties.
 */
public final class HostTabs {
    private HostTabs() {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
