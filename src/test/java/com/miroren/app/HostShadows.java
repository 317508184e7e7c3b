/*
 * Robolectric shadows that let ActivityGroup and TabActivity host real child activities. Act
 * reports the real mParent field from getParent and routes fragment-tag inflation. Group and Tab
 * inherit Act's behavior for their classes. Host and Spec declare shadows for TabHost and
 * TabHost.TabSpec without overriding anything. StartTest lists all five in its @Config.
 */
package com.miroren.app;
import android.app.Activity; import android.app.ActivityGroup; import android.app.TabActivity; import android.widget.TabHost;
import org.robolectric.annotation.Implementation; import org.robolectric.annotation.Implements; import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity; import org.robolectric.shadows.ShadowViewGroup; import org.robolectric.util.ReflectionHelpers;
/** Shadows that let an ActivityGroup/TabActivity host real child activities under Robolectric (the host's part). */
public class HostShadows {
  @Implements(Activity.class) public static class Act extends ShadowActivity { @RealObject Activity real;
    /**
     * Reads the mParent field directly, so a child started inside a group reports that group as
     * its parent.
     */
    @Implementation protected Activity getParent() { return ReflectionHelpers.getField(real, "mParent"); }
    /** A support-v4 r7 FragmentActivity handles &lt;fragment&gt; tags only in the 3-argument onCreateView; the SDK 35 inflater calls the 4-argument one. */
    @Implementation protected android.view.View onCreateView(android.view.View parent, String name, android.content.Context context, android.util.AttributeSet attrs) {
      // Any tag other than fragment, and any FragmentActivity, goes to the 3-argument method. For
      // other activities, a fragment tag is created by the object in mFragments, called
      // reflectively with all four arguments.
      if (!"fragment".equals(name) || real instanceof android.support.v4.app.FragmentActivity) return real.onCreateView(name, context, attrs);
      return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(real, "mFragments"), "onCreateView",
          ReflectionHelpers.ClassParameter.from(android.view.View.class, parent), ReflectionHelpers.ClassParameter.from(String.class, name),
          ReflectionHelpers.ClassParameter.from(android.content.Context.class, context), ReflectionHelpers.ClassParameter.from(android.util.AttributeSet.class, attrs)); } }
  /**
   * Extending Act gives ActivityGroup and, through Tab, TabActivity the same getParent and
   * inflation behavior.
   */
  @Implements(ActivityGroup.class) public static class Group extends Act {}
  @Implements(TabActivity.class) public static class Tab extends Group {}
  @Implements(TabHost.class) public static class Host extends ShadowViewGroup {}
  @Implements(TabHost.TabSpec.class) public static class Spec {}
}
