package com.miroren.app;
import android.app.Activity; import android.app.ActivityGroup; import android.app.TabActivity; import android.widget.TabHost;
import org.robolectric.annotation.Implementation; import org.robolectric.annotation.Implements; import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity; import org.robolectric.shadows.ShadowViewGroup; import org.robolectric.util.ReflectionHelpers;
/** Shadows that let an ActivityGroup/TabActivity host real child activities under Robolectric (the host's part). */
public class HostShadows {
  @Implements(Activity.class) public static class Act extends ShadowActivity { @RealObject Activity real;
    @Implementation protected Activity getParent() { return ReflectionHelpers.getField(real, "mParent"); } }
  @Implements(ActivityGroup.class) public static class Group extends Act {}
  @Implements(TabActivity.class) public static class Tab extends Group {}
  @Implements(TabHost.class) public static class Host extends ShadowViewGroup {}
  @Implements(TabHost.TabSpec.class) public static class Spec {}
}
