/*
 * Robolectric shadows that let real tab hosting run in tests. Group, Tabs, Host and Spec declare
 * no methods of their own. Manager takes over LocalActivityManager: it builds each tab's Activity
 * once through Robolectric, keyed by tab id, and gives it the manager's parent as its own parent.
 * It drives the children's lifecycle itself, pausing the tab being left and resuming the one being
 * shown. Its dispatch methods do nothing, so lifecycle changes of the parent never reach the
 * children.
 */
package com.telvovex;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 测试用: Robolectric 默认的 TabActivity/TabHost 替身换掉了真的 TabHost, 标签页里的子 Activity 不会启动.
 * 所有测试都用 (src/test/resources/robolectric.properties 的 shadows): 前四个是空替身 (方法走框架自己的代码), Manager 像设备上那样把标签页的
 * Activity 作为子 Activity (getParent() 是标签页) 启动, 窗口交给 TabHost 显示.
 */
public class RealTabs {
	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends Group {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {
		@RealObject
		LocalActivityManager real;
		/**
		 * Tab id to controller, in the order tabs were first opened; entries are never removed.
		 */
		private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> child = children.get(id);
			// Switching to a different tab pauses the Activity shown now; reopening the current
			// tab leaves it running.
			if (current != null && (child == null || child.get() != current)) {
				children.values().stream().filter(c -> c.get() == current).findFirst().ifPresent(c -> c.pause());
			}
			if (child == null) {
				try {
					child = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
				// mParent is copied from the manager's own mParent onto both the real child and
				// its shadow, so getParent() gives the same answer from either.
				Activity parent = ReflectionHelpers.getField(real, "mParent");
				ReflectionHelpers.setField(child.get(), "mParent", parent);
				((ShadowActivity) Shadow.extract(child.get())).setParent(parent);
				// A new child runs the full sequence from create to resume; an existing one that
				// was paused is only resumed.
				child.create().start().postCreate(null).resume();
				children.put(id, child);
			} else if (child.get() != current) {
				child.resume();
			}
			current = child.get();
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> child = children.get(id);
			return child == null ? null : child.get();
		}

		@Implementation
		protected void dispatchCreate(android.os.Bundle state) {
		}

		@Implementation
		protected void dispatchResume() {
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
		}

		@Implementation
		protected void dispatchStop() {
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
		}
	}
}
