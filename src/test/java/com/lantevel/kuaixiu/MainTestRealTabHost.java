package com.lantevel.kuaixiu;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code (MainActivity's tabs): Robolectric's stock TabHost and TabSpec
 * shadows put the tab views into the TabHost instead of its TabWidget and never select the first
 * tab. Set for every test and the start in robolectric.properties; neither replaces any method.
 */
@Implements(TabHost.class)
public class MainTestRealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
