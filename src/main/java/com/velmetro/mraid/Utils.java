/*
 * Keeps process-wide static settings for this library (token, seed, coordinates, locale, user id,
 * key and similar) behind plain getters and setters, and reads device, display and network facts
 * from Android system services on demand. The service names, formats, keys and labels it passes to
 * those services are rebuilt at run time by decodeString from the shared byte table.
 * refreshSessionHash hashes the stored seed together with getTimestamp through digestFormatted, so
 * the seed should be set before the hash is refreshed. getCountryFromLocation needs latitude and
 * longitude set to numeric text, and it caches the first country name it gets.
 */
package com.velmetro.mraid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
final class Utils {

	/**
	 * Shared input for decodeString: entries after a start point are steps between successive
	 * characters, and several entries are also read directly as arguments to decodeString.
	 * Changing, inserting or removing any value therefore alters many strings at once. It must
	 * stay the first static initializer, because later field initializers call decodeString on it.
	 */
	private static final byte[] encoded = { 110, -49, 71, -112, -10, 5, -3,
			-11, 3, -4, -5, 3, -11, -17, 17, -7, -1, 8, 3, 3, -1, -21, 9, -2,
			-15, 13, -1, -3, -17, 12, -14, 15, -9, -8, 13, -23, 0, 13, -2, 1,
			-17, 5, 43, -2, -5, 1, -84, 77, -14, -2, 16, -5, -15, -3, -70, 85,
			-17, -1, 1, -9, -71, 69, -4, 7, -11, 11, -19, 17, -13, 3, -9, -73,
			81, -16, 12, -2, -12, 4, -3, -80, 71, -7, -56, -16, -5, 1, 10, -3,
			-2, -11, -4, 15, -17, -3, -38, 52, -15, -10, -35, 53, -16, -5, 1,
			33, -6, 0, 10, -3, -80, 78, -17, 15, -1, -16, -45, -28, -2, -2, -2,
			-78, 30, -2, -34, 53, -2, -70, 38, -2, -16, 49, -2, -53, 55, -2, -3,
			-16, -27, 9, -11, -17, 32, 33, -6, 0, 10, -3, -54, -28, 42, 4, -9,
			4, -4, 5, -65, -28, -1, -7, 1, -15, -23, 23, -8, 15, -1, -5, -15,
			12, -16, 3, -12, 9, 6, 0, 4, -9, 4, -17, -3, 11, -2, -5, 1, -84, 71,
			3, -80, 81, -5, -82, 72, 7, -6, -3, 9, 1, -3, 68, 11, -12, 12, -5,
			-8, -7, -56, 64, -13, 11, -7, -6, 8, -2, -12, 4, -3, -66, 39, -7,
			-11, 9, -17, 24, -28, 17, -6, -17, 11, -6, -15, 9, 17, -14, -1, -7,
			1, -19, 4, -4, 11, -2, -2, -2, -2, -2, 33, -2, -2, -2, -2, -2, 75,
			-9, -5, 1, -1, 6, -11, -71, -4, 9, -9, 7, -12, -5, 15, 10, -3, -2,
			-11, -4, 15, -13, 11, -15, 9, 3, -8, 4, -2, 11, -12, 12, -5, -8, -7,
			-56, 57, 3, 4, -17, 7, 4, -72, 49, 0, 15, -13, 4, -3, -66, 21, -3,
			3, 9, -13, -9, -22, 2, -12, 0, 5, };

	static boolean isEnabled() {
		return enabled;
	}

	static String getToken() {
		return token;
	}

	static void setToken(String token) {
		Utils.token = token;
	}

	static void setEnabled(boolean enabled) {
		Utils.enabled = enabled;
	}

	static String getSdkName() {
		// The name is rebuilt on every call, but intern() makes repeated calls return the same
		// String instance.
		return decodeString(encoded[8], -encoded[154], 303);
	}

	private static String token;
	private static String deviceName;
	/**
	 * Stays false until setEnabled(true) is called.
	 */
	private static boolean enabled = false;
	private static String region;
	private static String seed;
	/**
	 * Both coordinates start at the same decoded default. getCountryFromLocation treats that value
	 * as "not set", and getAndroidId and sessionHash reuse it as their fallback.
	 */
	private static String longitude = decodeString(encoded[36], -encoded[71], 151);
	private static String latitude = decodeString(encoded[36], -encoded[71], 151);
	private static String userId;
	private static String locale;
	/**
	 * Defaults to 0f until a caller sets it.
	 */
	private static float scaleFactor;
	private static String sdkKey;

	public static void setSdkKey(String key) {
		sdkKey = key;
	}

	public static String getSdkKey() {
		return sdkKey;
	}

	static void refreshSessionHash() {
		try {
			// A seed that was never set is concatenated as the text "null". digestFormatted
			// returns an empty string instead of throwing when it fails, so a failed digest leaves
			// sessionHash empty rather than reaching the catch below.
			sessionHash = digestFormatted(seed + getTimestamp());
		} catch (Exception ex) {
			Logger.logError(decodeString(encoded[148] - 1, encoded[95], encoded[126] - 1));
		}
	}

	static String getSessionHash() {
		return sessionHash;
	}

	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	@SuppressWarnings("deprecation")
	static boolean isTablet(Context context) {
		DisplayMetrics metrics = context.getApplicationContext()
				.getResources().getDisplayMetrics();
		Display display = ((WindowManager) context
				.getSystemService(decodeString(encoded[5], encoded[307], encoded[307] | 0xa1))).
				getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Both sides must be at least 600 dp, so orientation does not matter. For example,
		// 1200x1920 px at density 2.0 gives 600x960 dp, which is a tablet; 1080x1920 at 3.0 gives
		// 360x640 dp, which is not.
		return width / metrics.density >= 600 && height / metrics.density >= 600;
	}

	static String getDeviceName() {
		return deviceName;
	}

	static void setDeviceName(String deviceName) {
		Utils.deviceName = deviceName;
	}

	static String getSeed() {
		return seed;
	}

	static void setSeed(String seed) {
		Utils.seed = seed;
	}

	static void setRegion(String region) {
		Utils.region = region;
	}

	static String getRegion() {
		return region;
	}

	static String getLatitude() {
		return latitude;
	}

	static void setLatitude(String myLatitude) {
		latitude = myLatitude;
	}

	static String getLongitude() {
		return longitude;
	}

	static void setLongitude(String myLongitude) {
		longitude = myLongitude;
	}

	public static String getLocale() {
		return locale;
	}

	public static void setLocale(String locale) {
		Utils.locale = locale;
	}

	public static float getScaleFactor() {
		return scaleFactor;
	}

	public static void setScaleFactor(float scaleFactor) {
		Utils.scaleFactor = scaleFactor;
	}

	static String getTimestamp() {
		String date;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					decodeString(encoded[14] + 1, encoded[36], encoded[36] | 0x6f));
			// Joins the formatted current time with the zone's long display name, its ID and its
			// short name, putting the same decoded separator before each of the last three.
			date = formatter.format(new Date())
					+ decodeString(encoded[36], encoded[36] | 0x1a, 245)
					+ formatter.getTimeZone()
					.getDisplayName()
					+ decodeString(encoded[36], encoded[36] | 0x1a, 245)
					+ formatter.getTimeZone().getID()
					+ decodeString(encoded[36], encoded[36] | 0x1a, 245)
					+ formatter.getTimeZone().getDisplayName(false, TimeZone.SHORT);
		} catch (Exception ex) {
			// Any failure in formatting yields this fixed decoded fallback instead of a partial
			// timestamp.
			date = decodeString(encoded[39], -encoded[71], 273);
		}
		return date;
	}

	static String getDeviceModel() {
		return Build.MODEL;
	}

	static String getSdkVersion() {
		return Build.VERSION.SDK_INT + "";
	}

	static String getAppPackageName(Context context) {
		String packageName = "";
		try {
			// A null context throws here and is swallowed, so callers get "" rather than an
			// exception.
			packageName = context.getPackageName();
		} catch (Exception ignored) {
		}
		return packageName;
	}

	static String getSimOperatorName(Context context) {
		if (context == null) {
			return "";
		}
		TelephonyManager tm = ((TelephonyManager) context.getSystemService(
				decodeString(encoded[77], encoded[22], encoded[16])));
		// The operator name is read only when the SIM is ready; an absent or locked SIM gives "".
		if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
			return tm.getSimOperatorName();
		}
		return "";
	}

	static String getNetworkOperatorName(Context context) {
		if (context == null) {
			return "";
		}
		TelephonyManager tm = ((TelephonyManager) context.getSystemService(
				decodeString(encoded[77], encoded[22], encoded[16])));
		// Only GSM phones report a name; CDMA and devices with no phone radio give "".
		if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
			return tm.getNetworkOperatorName();
		}
		return "";
	}

	static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * Returns an int flag (1 or 0) rather than a boolean; a null context or no connected network
	 * gives 0.
	 */
	static int isMobileConnected(Context context) {
		if (context == null)
			return 0;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(decodeString(encoded[65], -encoded[306], 260));
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			String typeTitle = info.getTypeName();

			// Matching is on the network's type name compared with a decoded string, not on the
			// numeric type constant.
			boolean isMobile = typeTitle
					.equals(decodeString(encoded[8], -encoded[122], encoded[109]));

			return isMobile ? 1 : 0;
		}

		return 0;
	}

	static String getMobileSubtypeName(Context context) {
		if (context == null)
			return "";

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(decodeString(encoded[65], -encoded[306], 260));
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			String typeTitle = info.getTypeName();

			boolean isMobile = typeTitle
					.equals(decodeString(encoded[8], -encoded[122], encoded[109]));

			// The subtype is returned only when the type name matches the compared string. Any
			// other type or no connection gives an empty string.
			if (isMobile) {
				return info.getSubtypeName();
			}

			return "";
		}

		return "";
	}

	@SuppressWarnings("deprecation")
	static String getScreenSize(Context context) {
		String screenSize = "";

		if (context != null) {
			Display display = ((WindowManager) context
					.getSystemService(decodeString(encoded[5], encoded[307], encoded[307] | 0xa1)))
					.getDefaultDisplay();
			// API 13 and above use getSize; older releases fall back to the separate width and
			// height getters. Both branches produce width, separator, height, and a null context
			// yields "".
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point size = new Point();
				display.getSize(size);
				screenSize = size.x + "" + decodeString(encoded[36], encoded[36] | 0x1a, 245) + size.y;
			} else {
				screenSize = display.getWidth() + ""
						+ decodeString(encoded[36], encoded[36] | 0x1a, 245)
						+ display.getHeight();
			}
		}
		return screenSize;
	}

	/**
	 * Wi-Fi counts as fast. On mobile, EHRPD, the EVDO variants, the HSPA family, LTE and UMTS
	 * count as fast, while 1xRTT, CDMA, EDGE, GPRS, iDEN, unknown and unlisted subtypes do not.
	 * Any other connection type counts as slow.
	 */
	static boolean isFastNetwork(Context context) {
		if (context == null)
			return false;
		boolean isFast = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(decodeString(encoded[65], -encoded[306], 260));
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

			if (activeNetwork != null && activeNetwork.isConnected()) {
				int networkType = activeNetwork.getType();
				switch (networkType) {
				case ConnectivityManager.TYPE_WIFI:
					// Prints a decoded message to standard output each time Wi-Fi is detected.
					System.out.println(decodeString(encoded[14], -encoded[146], encoded[72]));
					isFast = true;
					break;
				case ConnectivityManager.TYPE_MOBILE:
					switch (activeNetwork.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						isFast = false;
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA:
						isFast = false;
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						isFast = false;
						break;
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						isFast = true;
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						isFast = true;
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						isFast = true;
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						isFast = true;
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
						isFast = false;
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						isFast = true;
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA:
						isFast = true;
						break;
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						isFast = true;
						break;
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						isFast = true;
						break;
					case TelephonyManager.NETWORK_TYPE_IDEN:
						isFast = false;
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						isFast = true;
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						isFast = true;
						break;
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						isFast = false;
						break;
					default:
						isFast = false;
						break;
					}
					break;
				default:
					isFast = false;
					break;
				}
			}
		} catch (Exception ex) {
			// On an exception the method still returns, with whatever isFast held (false unless a
			// case already set it).
			ex.printStackTrace();
		}

		return isFast;
	}

	/**
	 * Feeds several decodeString arguments through masks, e.g. 60 & 0xef = 44 and 60 | 0x81 = 189.
	 * Changing it changes the hash algorithm name, format and JSON keys built from it.
	 */
	private static int flags = 60;

	static String getCountryFromLocation(Context context) {
		try {
			// A cached non-empty country is returned without a new geocoder lookup.
			if (countryName != null && !countryName.isEmpty())
				return countryName;
			Geocoder geocoder = new Geocoder(context);

			// Geocoding is skipped when either coordinate is null or still equals the decoded
			// default.
			if (latitude != null && !latitude.equals(decodeString(encoded[36], -encoded[71], 151))
					&& longitude != null && !longitude.equals(decodeString(encoded[36], -encoded[71], 151))) {
				// Non-numeric coordinate text throws NumberFormatException here; it is swallowed,
				// and the method returns whatever countryName already held (null before the first
				// success).
				List<Address> addresses = geocoder.getFromLocation(
						Double.parseDouble(latitude),
						Double.parseDouble(longitude), 1);

				if (!addresses.isEmpty()) {
					// Only the first address is requested and used. Its country name may itself be
					// null, in which case the next call geocodes again.
					countryName = addresses.get(0).getCountryName();
					new StringBuilder().append(decodeString(encoded[17], -encoded[146], 143))
							.append(countryName);
					Logger.logMessage();
				}
			}
		} catch (IOException ex) {
		} catch (Exception ex) {
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return countryName;
	}

	private static String countryName;

	static String getLanguageName() {
		return Locale.getDefault().getDisplayLanguage();
	}

	/**
	 * Returns the float density as text, e.g. "2.0".
	 */
	static String getDensityString(Context context) {
		return context.getResources().getDisplayMetrics().density + "";
	}

	/**
	 * Returns the integer dpi as text, e.g. "320".
	 */
	static String getDensityDpiString(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi + "";
	}

	static String getAppLabel(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInformation;
			try {
				applicationInformation = packageManager.getApplicationInfo(
						context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				applicationInformation = null;
			}
			// An unknown package falls back to a decoded default label. The label is cast to
			// String, so a non-String CharSequence would throw ClassCastException, which the outer
			// catch turns into "".
			String applicationName = (String) (applicationInformation != null ? packageManager
					.getApplicationLabel(applicationInformation)
					: decodeString(encoded[17], encoded[72], encoded[72] | 0xa4));

			return applicationName;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	static String getAndroidId(Context context) {
		String deviceId = "";

		try {
			// On API 17 through 20 (above JELLY_BEAN, below LOLLIPOP) the value is read from
			// Settings.Global; on every other release it is read from Settings.Secure, using the
			// same decoded key.
			deviceId = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? Settings.Global.getString(
					context.getContentResolver(),
					decodeString(-encoded[306], encoded[50], encoded[25])) : Settings.Secure
					.getString(
							context.getContentResolver(),
							decodeString(-encoded[306], encoded[50], encoded[25]));
		} catch (Exception ex) {
			// Any lookup failure yields the shared decoded default rather than null.
			deviceId = decodeString(encoded[36], -encoded[71], 151);
		}

		return deviceId;
	}

	static final String digestFormatted(String input) {
		String hash = "";

		try {

			// Both the algorithm name and the format pattern are decoded, so the output shape
			// depends entirely on those strings. Bytes come from the platform default charset, and
			// a null input is caught and yields "".
			MessageDigest digest = MessageDigest.getInstance(decodeString(encoded[307], flags & 0xef, 133));
			digest.update(input.getBytes());
			String format = decodeString(encoded[77], -encoded[46], flags | 0x81);
			// The signum of 1 makes the digest a non-negative number whatever its first byte is.
			hash = String.format(format, new BigInteger(1, digest.digest()));

		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hash;
	}

	static final String digestHex(String message) {
		String hash = "";

		try {
			MessageDigest digest = MessageDigest.getInstance(decodeString(encoded[77], encoded[126], 299));
			digest.update(message.getBytes());
			// BigInteger.toString(16) drops leading zeros, so the hex length varies. A digest
			// beginning with byte 0x0a, for example, loses one character.
			hash = new BigInteger(1, digest.digest()).toString(16);

		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hash;
	}

	/**
	 * A null context throws instead of returning false. The check is true when at least one
	 * activity resolves the explicit intent under MATCH_DEFAULT_ONLY.
	 */
	static boolean isActivityAvailable(Context context, final Class<?> activityClass)
			throws NullPointerException, Exception {
		Intent intent = new Intent(context, activityClass);
		int intentFlags;
		boolean result;

		PackageManager packageManager = context.getPackageManager();
		intentFlags = PackageManager.MATCH_DEFAULT_ONLY;
		result = packageManager.queryIntentActivities(intent, intentFlags).size() > 0;
		return result;
	}

	public static JSONObject buildDeviceInfo(Context context) {

		try {
			boolean simAvailable = false;
			boolean simReady = false;
			TelephonyManager tm = ((TelephonyManager) context.getSystemService(
					decodeString(encoded[77], encoded[22], encoded[16])));
			// simAvailable and simReady come from the same ready check, so the two JSON values are
			// always equal.
			if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
				simAvailable = true;
				simReady = true;
			}

			boolean telCapability = false;
			// The capability probe runs only above API 7. It is true when some default activity
			// handles the decoded intent action.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				Intent intent = new Intent(decodeString(encoded[221] + 1, encoded[221], 274));
				int intentFlags = PackageManager.MATCH_DEFAULT_ONLY;
				telCapability = context.getPackageManager()
						.queryIntentActivities(intent, intentFlags).size() > 0;
			}

			int permission = context.checkCallingOrSelfPermission(
					decodeString(flags & 0xea, encoded[221], 193));

			boolean permissionGranted = permission == PackageManager.PERMISSION_GRANTED;

			String sdCardState = Environment.getExternalStorageState();

			// Storage counts as ready only when the decoded permission is granted and the storage
			// state equals the decoded value.
			boolean externalStorageReady = permissionGranted
					&& sdCardState.equals(decodeString(encoded[172], encoded[29], 168));

			boolean honeycombEnabled = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;

			JSONObject json = new JSONObject();
			json.put(decodeString(encoded[307], encoded[172], encoded[172] | 0x109), simAvailable)
					.put(decodeString(encoded[307], encoded[5], -encoded[98]), simReady)
					.put(decodeString(encoded[63], -encoded[306], flags | 0xc1), telCapability)
					.put(decodeString(encoded[29], encoded[172], encoded[172] | 0x91), externalStorageReady)
					.put(decodeString(encoded[86], encoded[50], encoded[8]), honeycombEnabled);
			return json;
		} catch (Exception ex) {
			// Any exception is logged and the method returns null, so callers must handle a null
			// object.
			Logger.ignoreError(decodeString(encoded[31], encoded[31] + 5, 174), ex);
		}
		return null;
	}

	public static float dpToPx(final float dp, Context context) throws Exception {
		// Scales by dpi divided by 160. For example, 10 dp at 480 dpi is 10 * 3 = 30 px.
		return dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

	public static float pxToDp(final float px, Context context) throws Exception {
		// Inverse of dpToPx: 30 px at 480 dpi is 30 / 3 = 10 dp.
		return px / (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

	public static void setUserId(String userId) {
		Utils.userId = userId;
	}

	public static String getUserId() {
		return userId;
	}

	/**
	 * Holds the decoded default until refreshSessionHash first runs.
	 */
	private static String sessionHash = decodeString(encoded[36], -encoded[71], 151);

	static final String decodeBase64(String base64Value) throws Exception {
		byte[] data = Base64.decode(base64Value, Base64.DEFAULT);
		// The charset name is decoded; an unknown name or invalid Base64 input throws to the
		// caller.
		return new String(data, decodeString(encoded[77], encoded[77] | 0x20, 129));
	}

	static final String[] parseStringArray(final String key, final JSONObject json) {
		String[] array = null;
		try {
			// Only JSONException is caught: a missing key or a non-array value yields null, while
			// a null json object throws NullPointerException to the caller.
			JSONArray jsonArray = json.getJSONArray(key);
			// An empty JSON array gives a zero-length array, not null.
			array = new String[jsonArray.length()];

			for (int i = 0; i < jsonArray.length(); i++) {
				array[i] = jsonArray.getString(i);
			}

			new StringBuilder().append(key)
					.append(decodeString(encoded[17], encoded[17] | 0x51, 135))
					.append(Arrays.toString(array));
			Logger.logMessage();

		} catch (JSONException parsingError) {
			new StringBuilder().append(decodeString(encoded[25], encoded[132], 98))
					.append(parsingError.getMessage());
			Logger.logMessage();
			array = null;
		}
		return array;
	}

	private static String lastMessage = "";

	/**
	 * Children are deleted depth-first before their parent, because File.delete removes only empty
	 * directories. The boolean results of delete are ignored.
	 */
	static void deleteRecursively(final File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursively(child);

		fileOrDirectory.delete();
	}

	/**
	 * Both labels are decoded once at class initialization, from neighbouring start offsets of the
	 * table.
	 */
	private static String buildTag = decodeString(encoded[172], encoded[172] | 0x50, 233);
	private static String unitLabel = decodeString(encoded[172], encoded[172] | 0x50, 239);

	/* Rebuilds a string of limit + 1 chars: each char is the previous one plus the table entry plus 2. */
	@SuppressWarnings("deprecation")
	private static String decodeString(int limit, int skip, int start) {
		// The first character is written before any table entry is read. Each later step advances
		// currentPos first, so the first step uses table[start + 5].
		int currentPos = start + 4;
		int currentChar = 121 - skip;
		int index = 0;
		byte[] table = encoded;
		// limit must be zero or more, or the array allocation throws. Table positions up to start
		// + 4 + limit must exist in the table.
		int length = limit + 1;
		byte[] chars = new byte[length];
		if (table == null) {
			currentChar = length + currentChar + 2;
		}

		while (true) {
			// The (byte) cast keeps only the low 8 bits, so sums above 127 wrap.
			chars[index++] = (byte) currentChar;
			currentPos++;
			if (index == length) {
				// The deprecated hibyte constructor with 0 maps each byte to a char in 0 to 255.
				// intern() lets equal results share one instance.
				return new String(chars, 0).intern();
			}
			// For example, with limit 2 and skip 0 the characters are 121, then 121 +
			// table[start+5] + 2, then that value + table[start+6] + 2, and the loop stops at
			// three.
			currentChar = currentChar + table[currentPos] + 2;
		}
	}

	private static float pivotX = 0;
	private static float pivotY = 0;
	private static long lastUpdate = 0;
}
