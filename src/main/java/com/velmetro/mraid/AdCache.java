/*
 * Persists ad-module state in Android SharedPreferences for a family of ad subclasses: cached ad
 * JSON per ad type with a two-hour expiry, a separate video entry with its id, an SDK enabled
 * flag, a smartwall flag, and throttle timestamps for the next ad, video and 360 requests. The
 * constructor stores a Context in a static field that the instance methods read, so an instance
 * must be built before those methods run. Subclasses save JSON through saveJson or saveVideoJson,
 * then call isAdAvailable, which reports fresh entries and deletes expired ones. Preference file
 * names and keys come from decodeString.
 */
package com.velmetro.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

import java.util.Date;

/**
 * abstract class for all the ad modules
 *
 */
abstract class AdCache {
	private final static String AD_CACHING = "cache_pref";
	/**
	 * Held only in memory for the process, shared by every instance; setEulaShowing and
	 * isEulaShowing are its only readers and writers here.
	 */
	private static boolean isEulaShowing = false;
	/**
	 * Defines the
	 * placement of Multi ad.
	 */
	protected static int PLACEMENT_BOTTOM = RelativeLayout.ALIGN_PARENT_BOTTOM;

	/**
	 * place the
	 * Multi ad at the top of the layout.
	 */
	protected static int PLACEMENT_TOP = RelativeLayout.ALIGN_PARENT_TOP;
	/*
	 * show/hide EULA page
	 */
	protected static void setEulaShowing(boolean eulaShowing){
		isEulaShowing = eulaShowing;
	}
	
	protected static boolean isEulaShowing(){
		return isEulaShowing;
	}
	/**
	 * 
	 * Constructor
	 * Start the ad module.
	 * @throws NullPointerException if the context is null
	 */
	protected AdCache(Context context)throws NullPointerException
	{
		if(context == null)
			throw new NullPointerException(decodeString(137, -stringTable[95],stringKey+5));
		// The field is static, so every subclass instance shares it and each new construction
		// replaces the context the earlier instances use.
		this.context = context;
	}
	
	public static  boolean isSDKEnabled(Context con)
	{
		try{
			// Returns the stored flag, or false when the key was never written or when any
			// exception is thrown; exceptions are logged, not rethrown.
			SharedPreferences pref = con.getSharedPreferences(decodeString(-stringTable[33], stringTable[46], stringTable[11]), Context.MODE_PRIVATE);
			if(pref != null && ! pref.equals(null) && pref.contains(decodeString(stringTable[17], -stringTable[45], 35)))
				return pref.getBoolean(decodeString(stringTable[17], -stringTable[45], 35), false);
		}catch (Exception e) {
			Logger.logErrorWithException(decodeString(200, stringTable[15], stringTable[15]|0x31), e);
		}
		return false;
	}
	
	protected static void enableSDK(Context con)
	{
		SharedPreferences pref = con.getSharedPreferences(decodeString(-stringTable[33], stringTable[46], stringTable[11]), Context.MODE_PRIVATE);
		// Writes true only when no value is stored yet, so an explicit enableSDK(con, false)
		// survives later calls of this one-argument overload.
		if(pref == null || ! pref.contains(decodeString(stringTable[17], -stringTable[45], 35)))
			enableSDK(con, true);
	}
	
	public static void enableSDK(Context con, boolean enable)
	{
		try {
			SharedPreferences.Editor pref = con.getSharedPreferences(decodeString(-stringTable[33], stringTable[46], stringTable[11]), Context.MODE_PRIVATE).edit();
			pref.putBoolean(decodeString(stringTable[17], -stringTable[45], 35), enable);
			// commit writes synchronously; its result is ignored here, and any exception only
			// prints a stack trace.
			pref.commit();
			Logger.logInfo(decodeString(251, 24, 35) + enable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * parse the json come from the server.
	 * @param str
	 */
	protected  abstract void parseAdJson(String str);
	
	/**
	 * 
	 * show the fullscrren ad.
	 */
	public abstract void startInterstitialAd(final AdConfig.AdType type);
	
	/**
	 * 
	 * run the 360 banner ad.
	 */
	public abstract void start360BannerAd(final Activity con);
	
	/**
	 * 
	 * remove the 360 banner ad.
	 */
	public abstract void remove360BannerAd(final Activity con);
	
	/**
	 * 
	 * Save json to cache.
	 * @param type,str
	 * @throws Exception
	 */
	 protected boolean  saveJson(AdConfig.AdType type,String str) throws Exception
	 {
		 SharedPreferences.Editor pref = context.getSharedPreferences(decodeString(225, -stringTable[45], (-stringTable[45])&0x77), Context.MODE_PRIVATE).edit();
		 pref.putString(type.toString(), str);
		 // expiry time of add
		 final long MINITOMILI=60000L;
		 // 120 minutes times 60000 ms gives 7,200,000 ms, so JSON saved at time T counts as fresh
		 // until T + 7,200,000.
		 long expiryTime=MINITOMILI*120 + System.currentTimeMillis();
		 // The expiry key is a fixed prefix plus the type name, giving each type its own expiry;
		 // isAdAvailable and deleteJson build the same key to read and remove it.
		 pref.putLong(decodeString(262, stringTable[204], stringTable[9])+type, expiryTime);
		 // Returns the commit result, true when the entry and expiry were both written.
		 return pref.commit();
	 }
	 
	 protected boolean  saveVideoJson(String str,String id) throws Exception
	 {
		 SharedPreferences.Editor pref = context.getSharedPreferences(decodeString(225, -stringTable[45], (-stringTable[45])&0x77), Context.MODE_PRIVATE).edit();
		 // Video JSON uses the video type name as its key, plus a separate id key, so
		 // getVideoAdJson can return the pair.
		 pref.putString(AdConfig.AdType.video.toString(), str);
		 pref.putString(decodeString(259, -stringTable[280], stringTable[15]), id);
		 final long MINITOMILI=60000L;
		 long expiryTime=MINITOMILI*120 + System.currentTimeMillis();
		 pref.putLong(decodeString(262, stringTable[204], stringTable[9])+AdConfig.AdType.video.toString(), expiryTime);
		 return pref.commit();
	 }
	 /**
	  * Get the json stored previously.
	  * @param type ad type
	  * @return json
	  * @throws NullPointerException
	  */
	protected String getJson(AdConfig.AdType type) throws  NullPointerException
	{
		SharedPreferences pref = context.getSharedPreferences(decodeString(225, -stringTable[45], (-stringTable[45])&0x77), Context.MODE_PRIVATE);
		// Returns null when nothing is stored; expiry is not checked here, so callers use
		// isAdAvailable first to skip stale JSON.
		return pref.getString(type.toString(), null);
	}

	protected String[] getVideoAdJson() throws  Exception
	{
		SharedPreferences pref = context.getSharedPreferences(decodeString(225, -stringTable[45], (-stringTable[45])&0x77), Context.MODE_PRIVATE);
		// Index 0 holds the JSON and index 1 the id; either is null when absent.
		return new String[]{pref.getString(AdConfig.AdType.video.toString(), null),pref.getString(decodeString(259, -stringTable[280], stringTable[15]), null)};
	}
	/**
	 * delete the cached json.
	 * @param	type ad type
	 * @throws Exception 
	 */
	protected void deleteJson(AdConfig.AdType type) throws Exception
	{
		SharedPreferences.Editor pref = context.getSharedPreferences(decodeString(225, -stringTable[45], (-stringTable[45])&0x77), Context.MODE_PRIVATE).edit();
		// Removes only the entry and its expiry key, leaving the video id, which is why video
		// cleanup goes through deleteVideoJson.
		pref.remove(type.toString());
		pref.remove(decodeString(262, stringTable[204], stringTable[9])+type.toString());
		new StringBuilder().append(decodeString(155, stringTable[171], stringTable[85])).append(type).append(decodeString(56, 35, 60)).append(pref.commit());
		Logger.doNothing();
	}
	
	protected void deleteVideoJson() throws Exception
	{
		SharedPreferences.Editor pref = context.getSharedPreferences(decodeString(225, -stringTable[45], (-stringTable[45])&0x77), Context.MODE_PRIVATE).edit();
		pref.remove(AdConfig.AdType.video.toString());
		pref.remove(decodeString(259, -stringTable[280], stringTable[15]));
		pref.remove(decodeString(262, stringTable[204], stringTable[9])+AdConfig.AdType.video.toString());
		pref.commit();
	}
	
	//Update smartwallad status
	protected void setSmartWallAd(boolean value)throws NullPointerException
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(decodeString(225, -stringTable[45], (-stringTable[45])&0x77), Context.MODE_PRIVATE).edit();
		editor.putBoolean(decodeString(stringTable[15], stringTable[15]|0x18, stringTable[9]), value);
		editor.commit();
	}
	
	//Check whether the smartwall ad is present or not
	protected boolean isSmartwallAd() throws NullPointerException
	{
		SharedPreferences sharedPreference = context.getSharedPreferences(decodeString(225, -stringTable[45], (-stringTable[45])&0x77), Context.MODE_PRIVATE);
		return sharedPreference.getBoolean(decodeString(stringTable[15], stringTable[15]|0x18, stringTable[9]), false);
	}
	
	/**
	 * 
	 * check whether the ad is available or not
	 * @param type
	 * @return if there is cache available and expiry time is not expired it return true else false
	 * @throws Exception
	 */
	protected boolean isAdAvailable(AdConfig.AdType type)  throws NullPointerException,Exception
	{
		// With caching disabled the method returns false without reading or deleting any stored
		// entry.
		if(AdConfig.isCachingEnabled()) {
			SharedPreferences pref = context.getSharedPreferences(decodeString(225, -stringTable[45], (-stringTable[45])&0x77), Context.MODE_PRIVATE);
			String json=pref.getString(type.toString(), null);
			// A missing expiry key reads as 0, so JSON stored without one is treated as expired
			// and removed below.
			long expiryTime=pref.getLong(decodeString(262, stringTable[204], stringTable[9])+type, 0);
			
			// if there is no entry then return false
			// if there is entry and that has not expired then return true.
			// or else delete the entry and return false.
			if(json == null || json.equals(""))
				return false;
			// Example: saved at T with expiry T + 7,200,000; a check at T + 7,199,999 returns
			// true, a check at T + 7,200,000 takes the expiry branch.
			if(expiryTime > System.currentTimeMillis())
			{
				return true;
			}
			else
			{
				Logger.logWarning(decodeString(stringKey | 0xc1, stringTable[171], stringKey+5)+ type);
				switch (type) {
				case smartwall:
					// Smartwall JSON containing a given marker also clears the video cache; both
					// branches reset the smartwall flag to false.
					if(json.contains(decodeString(141, stringTable[130], stringTable[130]|0x1a))) {
						deleteJson(type);
						deleteVideoJson();
						setSmartWallAd(false);
					} else {
						deleteJson(type);
						setSmartWallAd(false);
					}
					break;
				case video:
					// deleteVideoJson removes the video JSON, its id and its expiry together.
					deleteVideoJson();
					break;
				default:
					deleteJson(type);
					break;
				}
			}
		}
		// Reached when caching is off or after an expired entry was deleted, so an expired check
		// returns false and later checks also do, since the entry is gone.
		return false;
 	}
	
	
	
	/**
	 * set the next ad call time in cache
	 * 
	 * @throws NullPointerException
	 */

	protected static void setNextAdCallTime(Context context)
			throws NullPointerException {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(
						decodeString(281,
								stringTable[144], stringTable[38]),
						Context.MODE_PRIVATE);
		final int TEN_SEC = 10000;
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		final long curTime = System.currentTimeMillis();
		// Stores an absolute time ten seconds ahead: a current time of 1,000,000 ms gives
		// 1,010,000.
		final long nextAdCallTime = curTime + TEN_SEC;
		editor.putLong(
				decodeString(270, -stringTable[280], stringTable[11]),
				nextAdCallTime);
		editor.commit();
		Logger.logInfo(decodeString(114, -stringTable[33], stringTable[272])
				+ new Date(nextAdCallTime).toString());
	}

	protected static long getNextAdCallTime(Context context)
			throws NullPointerException {
		long nextAdCallTime = 0;
		SharedPreferences sharedPreferences;
		sharedPreferences = context.getSharedPreferences(
				decodeString(281,
						stringTable[144], stringTable[38]),
				Context.MODE_PRIVATE);

		// Returns 0 when never set, which is earlier than any current time.
		nextAdCallTime = sharedPreferences.getLong(
				decodeString(270, -stringTable[280], stringTable[11]), 0);

		return nextAdCallTime;
	}

	protected void setNextVideoAdCall() throws NullPointerException {
		// Builds its file name with the same expression as getNextVideoAdCallTime, so that method
		// reads what this writes.
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(
						decodeString(stringTable[181] + 1,
								stringTable[144] - 1, stringTable[15]),
						Context.MODE_PRIVATE);
		final int THIRTY_SEC = 30000;
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		final long curTime = System.currentTimeMillis();
		// Thirty seconds ahead: a current time of 1,000,000 ms gives 1,030,000.
		final long nextAdCallTime = curTime + THIRTY_SEC;
		editor.putLong(
				decodeString(270, -stringTable[280], stringTable[11]),
				nextAdCallTime);
		new StringBuilder().append(
				decodeString(stringTable[148], stringTable[29],
						stringTable[272])).append(
				new Date(nextAdCallTime).toString());
		Logger.doNothing();
		editor.commit();
	}

	protected long getNextVideoAdCallTime(Context context)
			throws NullPointerException {
		long nextAdCallTime = 0;
		SharedPreferences sharedPreferences;
		// Uses the passed Context rather than the static field, unlike setNextVideoAdCall.
		sharedPreferences = context.getSharedPreferences(
				decodeString(stringTable[181] + 1,
						stringTable[144] - 1, stringTable[15]),
				Context.MODE_PRIVATE);

		nextAdCallTime = sharedPreferences.getLong(
				decodeString(270, -stringTable[280], stringTable[11]), 0);
		return nextAdCallTime;
	}

	protected boolean setNext360AdCallTime() {
		boolean isTime = false;
		try {
			// Without a context nothing is written and false is returned; any exception is
			// swallowed, also leaving false.
			if (context != null) {
				SharedPreferences sharedPreferences;
				sharedPreferences = context
						.getSharedPreferences(
								decodeString(
										216,
										stringTable[20], stringTable[20]),
								Context.MODE_PRIVATE);
				final int TEN_SEC = 10000;
				final SharedPreferences.Editor editor = sharedPreferences.edit();
				final long curTime = System.currentTimeMillis();
				final long nextAdCallTime = curTime + TEN_SEC;
				editor.putLong(
						decodeString(164, -stringTable[45], 35),
						nextAdCallTime);
				// The result is the commit outcome, so true means the new time was stored.
				isTime = editor.commit();
				Logger.logInfo(decodeString(-stringTable[154],
						-stringTable[33], stringTable[272])
						+ new Date(nextAdCallTime).toString());
			}
		} catch (Exception e) {

		}
		return isTime;
	}

	protected long getNext360AdCallTime() {
		long nextAdCallTime = 0;
		// Returns 0 when there is no context or no time was ever stored.
		if (context != null) {
			SharedPreferences sharedPreferences;
			sharedPreferences = context
					.getSharedPreferences(
							decodeString(216, stringTable[20],
									stringTable[20]), Context.MODE_PRIVATE);
			if (sharedPreferences != null) {
				nextAdCallTime = sharedPreferences.getLong(decodeString(164,
						-stringTable[45], 35), 0);
			}
		}
		return nextAdCallTime;
	}
	
	/**
	 * Static and shared by all subclass instances; assigned only in the constructor.
	 */
	protected static  Context context;
	public abstract void showCachedAd(AdConfig.AdType type) throws Exception;
	
	/*************************** obfuscation implementation *******************/

	 private static final byte[] stringTable = {109, 103, -25, -123, -10, 18, -5, -22, 1, 2, -6, 3, -3, 10, -1, 0, -20, 16, 1, -33, 20, 3, -9, -12, 3, -9, -14, -6, 0, 9, -17, 21, -4, -7, -16, 6, -44, 68, 8, -14, 0, 9, -8, -2, -43, -27, 29, 1, 4, -4, -70, 68, 18, -9, -8, 8, -14, -2, -43, -27, -3, 1, 4, -4, -7, 16, 1, -14, 0, -2, 12, -1, -10, 12, -64, 2, -7, 46, 1, 2, -6, 3, -3, 10, -1, 50, -22, 1, 10, 3, -12, 5, -2, -79, 78, -13, -1, 17, -4, -1, -14, -2, -69, 86, -16, 0, 2, -8, -70, 68, 8, -14, 0, 9, -4, 4, -8, -72, 82, -16, 6, 0, -20, 16, 1, 10, -12, -12, 3, -9, 32, 6, -8, 14, -12, 4, -8, -72, 73, 8, -5, -2, -53, -27, 25, -22, 17, 0, 43, -2, 5, -16, 18, -5, -85, 66, -3, 12, -79, 77, 0, 4, -85, 65, 2, -70, 77, 6, -10, -1, -63, 22, 18, -5, -85, 50, 25, -13, 16, 1, -85, 54, 9, 10, -1, -77, 64, 2, -69, 66, -3, 10, -1, -77, 83, -12, 3, -9, -44, -27, 22, 18, -5, -85, 33, 30, 12, -1, -10, 12, -83, 18, 2, -7, -17, 64, 2, -69, 66, -3, 10, -1, -77, 83, -12, 3, -9, -44, -27, -27, -14, -6, 0, 9, -17, 1, 2, -6, 3, -3, 10, -1, 22, 18, -5, -85, 53, 18, -6, 0, 9, -80, 64, 2, -69, 64, 2, -69, 66, -3, 10, -1, -77, 83, -12, 3, -9, -44, -27, -16, 6, -7, 40, -14, 0, 9, -8, -2, -16, 6, -28, 33, -14, 0, 12, -13, 0, 9, -33, 25, -13, 16, 1, -30, 9, 10, -1};
		/**
		 * Not final, and used in some decodeString arguments (stringKey+5, stringKey|0xc1), so
		 * changing it changes those keys and messages.
		 */
		private static int stringKey = 46;
		// each character is the previous one plus the next table delta plus one
		private static String decodeString( int string_start_index, int string_size, int key_start_index ) {
			// The first character is 118 minus key_start_index; no table entry is read for it.
			int value = 118 - key_start_index;
			int count = 0;
			byte[] table = stringTable;
			// position starts at 284 minus string_start_index and is incremented before each read,
			// so the first delta comes from index 285 minus string_start_index; with
			// string_start_index 284 and string_size 35 the result has two characters and reads
			// only table[1].
			int position = 284 - string_start_index;
			// The length must be at least 1: the loop stores a character before checking count, so
			// a length of 0 or less throws.
			int length = 37 - string_size;
			byte[] string_buffer = new byte[length];
			if (table == null) {
				value = length + value + 1;
			}
			while (true) {
				string_buffer[count++] = (byte) value;
				position++;
				if (count == length) {
					// The hibyte constructor maps each byte to a char with a zero high byte (byte
					// & 0xFF), and intern returns one shared instance for equal results.
					return( new String( string_buffer, 0 ).intern() );
				}
				// value is an int, but the byte cast on each store wraps it modulo 256.
				value = value + table[position] + 1;
			}
			} 
}
