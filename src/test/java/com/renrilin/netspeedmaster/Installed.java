package com.renrilin.netspeedmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.view.WindowManagerGlobal;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The tests' application (robolectric.properties): the app as Android runs it. The installer has
 * granted every permission that the manifest requests (targetSdk 19 grants them all at install),
 * and the app's windows go when a test ends, as they go when its process ends, and with them the
 * banners' timers, which would otherwise fetch into later tests.
 */
public class Installed extends Application implements TestLifecycleApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			shadowOf(this).grantPermissions(getPackageManager()
					.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			windows.removeView(windows.getRootView(name), true);
		}
	}
}
