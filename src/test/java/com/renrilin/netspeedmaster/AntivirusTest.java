/*
 * Checks the Antivirus screen against three packages installed into Robolectric's package manager
 * before each activity is built: a user app granted READ_CONTACTS, a system app granted the same
 * permission, and a user app granted only INTERNET. The first test expects only the user app with
 * the contacts permission to be listed and counted. The second expects a scan to end after 16 s of
 * main-looper time and store today's date. The third expects Remove, a row click, Done and two
 * back presses to lead to the uninstall dialog, Antivirus again and then Boost.
 */
package com.renrilin.netspeedmaster;

import static com.renrilin.netspeedmaster.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AntivirusTest {

	@Before
	public void setUp() {
		// Each package differs from Spy in one respect, so a listed threat has to be both
		// non-system and granted READ_CONTACTS: Dialer fails through FLAG_SYSTEM, Game through its
		// permission.
		install("com.example.spy", "Spy", 0, Manifest.permission.READ_CONTACTS);
		install("com.example.dialer", "Dialer", ApplicationInfo.FLAG_SYSTEM, Manifest.permission.READ_CONTACTS);
		install("com.example.game", "Game", 0, Manifest.permission.INTERNET);
	}

	/**
	 * Builds a PackageInfo with one requested permission whose parallel flags entry marks it
	 * granted; nonLocalizedLabel is the text the threat list shows as its item.
	 */
	private static void install(String packageName, String label, int flags, String permission) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		info.requestedPermissions = new String[] { permission };
		info.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void listsTheNonSystemAppsThatReadContacts() {
		Antivirus screen = Robolectric.buildActivity(Antivirus.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.threats_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Spy", list.getAdapter().getItem(0));
		// A count of 1 gives this wording, and "never" holds because nothing has stored a scan
		// date yet.
		assertEquals("1 malicious threats found!", SplashScreenTest.text(screen, R.id.tvresult));
		assertEquals("Last scanned: never", SplashScreenTest.text(screen, R.id.dateview));
	}

	@Test
	public void scanShowsTheResultAndItsButtonsAfter16sAndStoresTheDate() {
		Antivirus screen = Robolectric.buildActivity(Antivirus.class).setup().get();
		click(screen, "Scan");
		// Right after the click the progress bar stands in for the hidden result text.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.tvresult).getVisibility());
		// Advancing the main looper by 16 s runs whatever the scan posted with a delay of up to
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals(View.GONE, screen.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.btnscanning).getVisibility());
		for (int id : new int[] { R.id.tvresult, R.id.btnremove, R.id.btnignore }) {
			assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
		}
		// The stored value must match today's date in yyyy-MM-dd form.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				PreferenceManager.getDefaultSharedPreferences(screen).getString("storedDate1", null));
		click(screen, "Ignore");
		// getNextStartedActivity removes the intent it returns, so the null on the next line
		// proves Ignore starts exactly one activity.
		assertEquals(Antivirus.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertNull("Antivirus opens once", shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void removeShowsTheListARowAsksToUninstallAndBackClosesTheListFirst() {
		Antivirus screen = Robolectric.buildActivity(Antivirus.class).setup().get();
		click(screen, "Remove");
		View listLayout = screen.findViewById(R.id.threats_list_layout);
		assertEquals(View.VISIBLE, listLayout.getVisibility());
		ListView list = (ListView) screen.findViewById(R.id.threats_list);
		// Position 0 is the only row, Spy, so the uninstall intent must carry "package:" followed
		// by its package name.
		list.performItemClick(null, 0, 0);
		Intent uninstall = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
		assertEquals("package:com.example.spy", uninstall.getDataString());
		click(screen, "Done");
		assertEquals(Antivirus.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertNull("Antivirus opens once", shadowOf(screen).getNextStartedActivity());

		// The first back press only hides the open list and starts nothing; only the second one
		// leaves for Boost.
		screen.onBackPressed();
		assertEquals(View.GONE, listLayout.getVisibility());
		assertNull(shadowOf(screen).getNextStartedActivity());
		screen.onBackPressed();
		assertEquals(Boost.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertNull("Boost opens once", shadowOf(screen).getNextStartedActivity());
	}
}
