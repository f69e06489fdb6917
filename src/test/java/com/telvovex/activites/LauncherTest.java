/*
 * Checks the app's entry point the way a launcher finds it: it resolves the MAIN/LAUNCHER activity
 * from the manifest, builds it, and expects LoginMenuActivity with six visible, labelled entries.
 * It draws the laid-out screen into target/launcher.png and then checks that the login entry
 * starts UserLoginActivity. StandIn.online runs before the test and Flow.settle runs after it.
 */
package com.telvovex.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.telvovex.StandIn;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes draw() write real pixels into the bitmap, so the saved PNG shows the
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

	@Before
	public void setUp() {
		StandIn.online();
	}

	@After
	public void tearDown() throws Exception {
		Flow.settle();
	}

	// 按清单的启动项打开应用: 登录菜单显示六个入口, 点"登录"进入 UserLoginActivity; 首屏画到 target/launcher.png
	@Test
	public void launcherShowsEntriesAndLogInOpensLoginScreen() throws Exception {
		// setPackage limits the lookup to this application's own manifest.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		// asSubclass throws ClassCastException if the resolved class is not an Activity, which
		// fails the test early.
		Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, main).setup().get();
		assertEquals(LoginMenuActivity.class, activity.getClass());

		// entries and labels are parallel arrays: index i pairs a view id with the string that
		// view must display.
		int[] entries = { R.id.logo_registerView, R.id.logo_loginView, R.id.logo_sinaWeiboLogin,
				R.id.logo_tencentWeiboLogin, R.id.logo_renrenLogin, R.id.logo_kaixinLogin };
		int[] labels = { R.string.register, R.string.login, R.string.login_use_sinaweibo,
				R.string.login_use_tencentweibo, R.string.login_use_renren, R.string.login_use_kaixin };
		for (int i = 0; i < entries.length; i++) {
			View entry = activity.findViewById(entries[i]);
			// isShown is true only when the view and all of its ancestors are visible.
			assertTrue(entry.isShown());
			assertEquals(activity.getString(labels[i]), ((TextView) entry).getText().toString());
		}

		View root = activity.getWindow().getDecorView();
		// The decor view must be measured and laid out at exactly 480×800 before drawing;
		// otherwise its children can have zero size and the bitmap stays blank.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates the output folder first so that FileOutputStream does not fail when target is
		// missing.
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/launcher.png");
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		activity.findViewById(R.id.logo_loginView).performClick();
		// Returns the first activity started after setup, which is expected to be the one opened
		// by the login click.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
