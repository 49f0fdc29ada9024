/*
 * Opens three screens with Robolectric and checks what each shows. The browser's WebView must load
 * the URL from the test_page_url string resource. DeviceID must echo the ANDROID_ID written into
 * Settings.Secure. ClearData1 must list the packages that resolve an http VIEW intent.
 */
package com.renrilin.netspeedmaster;

import static com.renrilin.netspeedmaster.Screens.activity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Browser, DeviceID and ClearData1, which Boost opens. */
@RunWith(RobolectricTestRunner.class)
public class NewScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void browserLoadsTheTestPage() {
		Browser browser = Robolectric.buildActivity(Browser.class).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.webView1);
		// The resource is looked up by name at run time; if test_page_url is absent, getIdentifier
		// gives 0 and getString throws.
		String page = app.getString(app.getResources().getIdentifier("test_page_url", "string", app.getPackageName()));
		assertTrue(page, page.startsWith("http"));
		// getLastLoadedUrl holds only the most recent loadUrl target, so a later load would
		// replace it.
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void deviceIdShowsAndroidId() {
		// The ID is written before the activity is built so the screen can show it once setup has
		// run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		DeviceID screen = Robolectric.buildActivity(DeviceID.class).setup().get();
		assertEquals("9774d56d682e549c", SplashScreenTest.text(screen, R.id.unique_id_text_view));
	}

	/**
	 * No Android shell stands behind su here (none, or a Debian one without pm), so "pm clear"
	 * fails: each browser, listed once, shows under Failed.
	 */
	@Test
	public void clearDataListsEachBrowserOnceAndShowsWhatFailed() {
		// Two of the three resolved activities share a package, so the expected text, with
		// com.example.browser once, checks that entries are grouped by package.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://")),
				Arrays.asList(activity("com.example.browser", "Main"), activity("com.example.browser", "Incognito"),
						activity("com.example.other", "Main")));
		ClearData1 screen = Robolectric.buildActivity(ClearData1.class).setup().get();
		// With every clear failing, the Cleared section stays empty and each package ends its own
		// line under Failed.
		assertEquals("Cleared:\n\nFailed:\ncom.example.browser\ncom.example.other\n",
				SplashScreenTest.text(screen, R.id.info));
	}
}
