package es.sw.quiosko20minutos;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost run in the host (robolectric.properties names these shadows in
 * place of Robolectric's): its shadow neither selects the first tab added nor ignores an index out
 * of range, as the framework does.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
