/*
 * Validates the host app's ad SDK setup off the main thread and reports the outcome on the UI
 * thread. runChecks runs in doInBackground. It checks the configured app id and key, four
 * permissions, a required class and a manifest metadata value, and Play services advertising info.
 * It also checks that two activities are declared. Most problems are sent through publishProgress,
 * and onProgressUpdate forwards each one to the listener and appends it, numbered, to a message
 * buffer. onPostExecute passes the overall boolean to the callback and, when enabled and problems
 * exist, shows them in one alert dialog tracked in a static field. All text comes from
 * decodeString, which rebuilds strings from the byte table.
 */
package com.velmetro.mraid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

/**
 * Raw AsyncTask, so params, progress values and result are plain Objects; the code casts them back
 * to Boolean and String[] in the callbacks.
 */
final class ValidationTask extends AsyncTask {

    /**
     * Used both for the background checks and for building the dialog, which is only shown when
     * this is an Activity.
     */
    private final Context context;

    /**
     * May be null; onPostExecute checks before calling it.
     */
    private final LoadCallback<Boolean> callback;

    /**
     * Filled only on the UI thread by onProgressUpdate and read in onPostExecute, so both touch it
     * on the same thread.
     */
    final private StringBuilder messages;

    /**
     * Receives every published problem as it arrives, before the dialog is built.
     */
    final private AdListenerProxy listener;

    /**
     * Pre-incremented when a message is appended, so the first problem is numbered 1.
     */
    private int errorCount = 0;
    
    /**
     * Passed as an argument to decodeString in several forms, for example keySeed & 0xf8 is 48,
     * keySeed + 4 is 59 and keySeed | 0x308 is 823.
     */
    private static int keySeed=55;
    
    /**
     * Difference table read by decodeString; each call walks a slice of it chosen by its offset
     * and length arguments.
     */
    private static final byte encodedStrings[]={28, -117, 87, 105, 74, 11, -82, 83, -12, 13,
    										 5, -11, 10, -12, 0, -55, -11, 81, -3, -6,
    										 -3, 19, -13, -68, 66, 4, 1, -67, 74, 12,
    										 -83, 74, 6, -77, 46, 21, 14, -4, -2, 0,
    										 15, 2, -69, 13, -1, -62, 58, 9, 1, -7,
    										 6, -6, -54, 52, 14, -9, 15, -2, -5, -4,
    										 -53, 58, 7, 7, -68, 54, 13, -1, 1, 3,
    										 0, -63, 26, 41, 1, -7, 6, -6, -20, 29,
    										 -10, 25, -37, 19, 14, 5, -12, -5, 3, 15,
    										 -29, 32, -10, 4, 41, 1, -7, 6, -6, -68,
    										 81, -3, -10, 25, -88, 84, -13, 14, 5, -12,
    										 -5, 3, 15, -82, 79, 2, 6, -83, 66, 4,
    										 1, 2, 0, -67, 85, -4, -78, 85, -11, 2,
    										 11, -82, 81, 3, -2, -4, -4, -1, 18, -69,
    										 36, -67, 80, 2, 5, -83, 80, 7, 0, -83,
    										 70, 10, -12, 2, 11, -6, 0, -67, 27, -25,
    										 -13, 14, 5, -12, -5, 3, 27, -26, 6, 11,
    										 -17, 2, 11, -6, 0, 52, -20, 3, 12, 5,
    										 -10, 7, 0, -77, 80, -11, 1, 19, -2, 1,
    										 -12, 0, -67, 88, -14, 2, 4, -6, -68, 71,
    										 0, 16, -16, 6, 2, 6, -6, -70, 66, 4,
    										 19, -16, 14, 3, -10, 11, -13, 14, -81, 74,
    										 -4, 14, -9, 15, -2, -5, -4, -53, 67, -10,
    										 14, -4, -3, 11, 1, -9, 7, 0, -63, 28,
    										 6, 7, -14, 14, -3, -8, 16, -51, 81, -10,
    										 14, -4, -3, 11, 1, -9, 7, 0, -77, 74,
    										 11, -82, 83, -12, 13, 5, -11, 10, -12, 0,
    										 -55, -11, 81, -3, -6, -3, 19, -13, -68, 66,
    										 4, 1, -67, 74, 12, -83, 74, 6, -77, 46,
    										 21, 14, -4, -2, 0, 15, 2, -69, -13, 14,
    										 5, -12, -5, 3, 27, -21, 6, 9, -20, 12,
    										 -2, -4, 14, -9, 15, -2, -5, -4, -53, 67,
    										 -10, 14, -4, -3, 11, 1, -9, 7, 0, -63,
    										 20, 3, 1, 3, 15, 1, 13, -16, -8, 16,
    										 4, -7, 4, -6, 21, -11, 2, -18, 20, -14,
    										 14, -9, 15, -2, -5, -4, -53, 67, -10, 14,
    										 -4, -3, 11, 1, -9, 7, 0, -63, 20, 3,
    										 1, 3, 15, 1, 13, -16, -8, 16, 4, -7,
    										 4, -6, 21, -11, 2, -18, 20, -14, -36, 81,
    										 -10, 14, -4, -3, 11, 1, -9, 7, 0, -77,
    										 74, 11, -82, 83, -12, 13, 5, -11, 10, -12,
    										 0, -55, -11, 81, -3, -6, -3, 19, -13, -68,
    										 66, 4, 1, -67, 74, 12, -83, 74, 6, -77,
    										 46, 21, 14, -4, -2, 0, 15, 2, -69, 13,
    										 -1, -62, 58, 9, 1, -7, 6, -6, -54, 52,
    										 14, -9, 15, -2, -5, -4, -53, 58, 7, 7,
    										 -68, 73, -16, 14, 2, -9, 7, 0, -77, 74,
    										 11, -82, 79, 2, 6, -83, 66, 4, 1, 2,
    										 0, -67, 74, 6, -77, 46, 21, 14, -4, -2,
    										 0, 15, 2, -71, -11, 81, -3, -6, -3, 19,
    										 -13, -68, 66, 4, 1, -53, -13, 14, 5, -12,
    										 -5, 3, 27, -8, -16, 14, 2, -9, 7, 0,
    										 18, -9, -4, -11, -2, 20, -14, 27, -12, -12,
    										 13, 5, -11, 10, -12, 0, 42, 7, -14, 14,
    										 -12, 0, -67, 66, 16, 1, -6, -4, -67, 74,
    										 11, -82, 74, 6, 9, -20, 12, -2, -4, 36,
    										 19, -16, 14, 3, -10, 11, -5, -7, 10, 7,
    										 -83, 74, -4, -41, -25, 41, 10, -1, 6, -1,
    										 -10, -71, 52, -14, 8, -42, 74, 6, 7, -14,
    										 3, 12, -16, 20, -10, 7, 0, -77, 74, 11,
    										 1, 3, -15, 46, 1, -2, 4, -81, 80, 0,
    										 -77, 87, -20, 12, -2, -4, -2, 20, -14, -68,
    										 80, 0, -29, 32, 5, 2, -46, 52, -18, -1,
    										 19, 0, -14, 29, -9, 25, -13, 14, 5, -12,
    										 -5, 3, 27, -17, -3, 11, 1, -9, 6, -6,
    										 14, -9, 15, -2, -5, -4, -53, 67, -10, 14,
    										 -4, -3, 11, 1, -9, 7, 0, -63, 42, -4,
    										 -8, 12, -14, 27, -25, 20, -3, -14, 14, -3,
    										 -12, 12, 20, -11, 2, -4, 4, -16, 7, -1,
    										 -36, 81, -10, 14, -4, -3, 11, 1, -9, 7,
    										 0, -77, 74, 11, -82, 83, -12, 13, 5, -11,
    										 10, -12, 0, -55, -11, 81, -3, -6, -3, 19,
    										 -13, -68, 66, 4, 1, -67, 74, 12, -83, 74,
    										 6, -77, 46, 21, 14, -4, -2, 0, 15, 2,
    										 -69, 14, -9, 15, -2, -5, -4, -53, 67, -10,
    										 14, -4, -3, 11, 1, -9, 7, 0, -63, 28,
    										 6, 7, -14, 14, -3, -8, 16, 16, 1, -38,
    										 28, 41, 1, -7, 6, -6, -20, 29, -10, 25,
    										 -37, 19, 14, 5, -12, -5, 3, 15, -36, 34,
    										 6, -50, 54, -20, 9, 4, -10, 2, 11, -6,
    										 -31, 52, -20, 3, 12, 5, -10, 7, 0, 7,
    										 -9, 52, -20, 3, 12, 5, -10, 7, 0, 14,
    										 -9, 15, -2, -5, -4, -53, 67, -10, 14, -4,
    										 -3, 11, 1, -9, 7, 0, -63, 42, -4, -8,
    										 12, -14, 27, -25, 20, -3, -14, 14, -3, -12,
    										 12, 20, -11, 2, -4, 4, -16, 7, -1, 14,
    										 -9, 15, -2, -5, -4, -53, 67, -10, 14, -4,
    										 -3, 11, 1, -9, 7, 0, -63, 20, 3, 1,
    										 3, 15, 1, 13, -27, 13, -13, 18, 2, -13,
    										 27, -18, 4, -11, -1, 20, -10, 7, 0, 46,
    										 1, -2, 4, -81, 69, 6, -7, 12, 4, -7,
    										 -70, 66, 12, 7, -12, -3, 4, 22, -88, 84,
    										 -10, 8, 9, -13, 6, -6, -56, 16, -16, 3,
    										 16, 1, -16, 6, 2, 16, -18, 9, 4, 8,
    										 35, 18, -10, 14, -12, 12, 6, -88, 83, -12,
    										 2, 0, 14, -12, 10, -10, 3, -68, 74, 11,
    										 -82, 83, -12, 13, 5, -11, 10, -12, 0, -53,
    										 -25, 14, -9, 15, -2, -5, -4, -53, 67, -10,
    										 14, -4, -3, 11, 1, -9, 7, 0, -63, 20,
    										 3, 1, 3, 15, 1, 13, -27, 13, -13, 18,
    										 2, -13, 27, -18, 4, -11, -1, 20, -10, 7,
    										 0, -45, 81, -10, 14, -4, -3, 11, 1, -9,
    										 7, 0, -77, 74, 11, -82, 83, -12, 13, 5,
    										 -11, 10, -12, 0, -55, -11, 81, -3, -6, -3,
    										 19, -13, -68, 66, 4, 1, -67, 74, 12, -83,
    										 74, 6, -77, 46, 21, 14, -4, -2, 0, 15,
    										 2, -69, 46, 1, -2, 4, -81, 80, 0, -77,
    										 87, -20, 12, -2, -4, -2, 20, -14, -68, 81,
    										 6, -18, 11, -2, 11, -10, -23, 35, -2, -7,
    										 12, -12, 15, 1, 41, 1, -7, 6, -6, -20,
    										 29, -10, 25, -37, 19, 14, 5, -12, -5, 3,
    										 15, -32, 20, 12, -14, 9, 10, -16, 2, 11,
    										 -6, -31, 52, -20, 3, 12, 5, -10, 7, 0,
    										 16, -6, 3, -5, 21, 36, 1, -6, 3, -5,
    										 12, -24, 34, -18, 20, -14, -31, 52, -20, 3,
    										 12, 5, -10, 7, 0, 46, 1, -2, 4, -81,
    										 80, -11, 1, 19, -2, 1, -12, 0, -67, 88,
    										 -14, 2, 4, -6, -68, 87, -20, 12, -2, -4,
    										 -2, 20, -10, 6, -6, -70, 69, 2, 16, -18,
    										 9, 4, 8, -56, 42, 7, -14, 14, -12, 0,
    										 -67, 34, 16, -6, -40, 44, 27, 21, -88, 74,
    										 11, -82, 74, 6, 9, -20, 12, -2, -4, -53,
    										 13, -1, -62, 58, 9, 1, -7, 6, -6, -54,
    										 52, 14, -9, 15, -2, -5, -4, -53, 58, 7,
    										 7, -68, 73, -16, 14, 2, -9, 7, 0, -77,
    										 74, 11, -82, 74, 6, 9, -20, 12, -2, -4,
    										 -55, -11, 81, -3, -6, -3, 19, -13, -68, 68,
    										 6, -2, -1, 9, 52, -20, 3, 12, 5, -10,
    										 7, 0, -77, 80, -11, 1, 19, -2, -12, 0,
    										 -67, 88, -14, 2, 4, -6, -68, 68, 6, -2,
    										 -1, 9, -1, 6, -6, -70, 40, 41, 1, -7,
    										 6, -6, -68, 81, -3, -10, 25, -88, 84, -13,
    										 14, 5, -12, -5, 3, 15, -82, 74, 6, 7,
    										 -14, 3, 12, -16, 20, -10, 7, 0, 13, -1,
    										 -62, 58, 9, 1, -7, 6, -6, -54, 52, 14,
    										 -9, 15, -2, -5, -4, -53, 58, 7, 7, -68,
    										 73, -16, 14, 2, -9, 7, 0, 46, 1, -2,
    										 4, -81, 88, -14, 2, 4, -6, -68, 87, -20,
    										 12, -2, -4, -2, 20, -10, 6, -6, -70, 69,
    										 2, 16, -18, 9, 4, 8, -56, -25};
    
    
    /**
     * Runs on the worker thread, so the blocking advertising-id lookup in runChecks stays off the
     * main thread.
     */
    @Override
    protected final Object doInBackground(Object[] params) {

        // Always a non-null Boolean, which lets onPostExecute unbox it without a null check.
        return runChecks();
    }
    
    /**
     * Static, so it is shared by every instance and a second task will not stack another dialog on
     * top of one still showing.
     */
    private static AlertDialog activeDialog;
    
    @Override
    protected final void onPostExecute(Object result) {
        // Cast from the Object result of doInBackground; unboxing in the if below relies on
        // runChecks never returning null.
        final Boolean passed = (Boolean) result;

        try {
            if (passed) {
                // Constructed only when every check passed; the instance is not kept.
                new DeviceReporter(context);
            }

            if (callback != null) {
                // Called before any dialog so the caller learns the result even if building the
                // dialog throws.
                callback.onResult(passed);
            }

            // The dialog needs both the config switch and at least one message recorded by
            // onProgressUpdate.
            if (AdConfig.isShowErrorDialog() && messages.length() > 0) {
                if(activeDialog != null && activeDialog.isShowing()){
                    // Return value is discarded.
                    decodeString(468, -encodedStrings[71], -encodedStrings[71] - 4);
                	Logger.doNothing();/* Already opened one dialog so no need to open new one */
                }else{
	                AlertDialog messageDialog = null;
	
	                final String message = messages.toString();
	
	                // AlertDialog needs an Activity window; for other contexts only a warning is
	                // logged.
	                if (context instanceof Activity) {
	                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
	
	                    alertDialogBuilder.setTitle(decodeString(792, -encodedStrings[71], keySeed));
	                    alertDialogBuilder.setMessage(message);
	                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
	                    // Back press or touch outside closes the dialog through the cancel
	                    // listener below.
	                    alertDialogBuilder.setCancelable(true);
	                    alertDialogBuilder.setPositiveButton(decodeString(734, encodedStrings[193], encodedStrings[904]), new DialogInterface.OnClickListener() {
	                        @Override
	                        public final void onClick(DialogInterface dialog, int which) {
	                            
	                        	dialog.dismiss();
	                        }
	                    });
	
	                    alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                        @Override
	                        public final void onCancel(DialogInterface dialog) {
	                            dialog.dismiss();
	                        }
	                    });
	                    
	                    // Builder.setOnDismissListener exists from API 17, so the check is SDK_INT
	                    // above JELLY_BEAN (16).
	                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
		                    alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
		                        @Override
		                        public final void onDismiss(DialogInterface dialog) {
		                            dialog.dismiss();
		                        }
		                    });
	                    }
	                    
	                    // show() both creates and displays the dialog and returns it, so it can be
	                    // tracked in activeDialog.
	                    messageDialog = alertDialogBuilder.show();
	                } else {
	                    Logger.logWarning(decodeString(427, 61, keySeed));
	                }
	                // Becomes null when the context was not an Activity, so a later task will try
	                // to show its dialog again.
	                activeDialog = messageDialog;
                }
            }
        } catch (Exception ex) {
        	// Any failure in reporting is logged and swallowed so it cannot crash the UI thread.
        	Logger.ignoreError(decodeString(764, 61, 59), ex);
        }
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        // runChecks always publishes a one-element String array.
        final String[] output = (String[]) values;

        try {
            // Empty messages are skipped; a null element would throw and be logged by the catch
            // below.
            if (output != null && !output[0].isEmpty()) {
                listener.onIntegrationError(output[0]);

                // Builds lines of the form counter, decoded separator, message, decoded suffix, so
                // the dialog lists problems in the order they were found.
                messages.append((++errorCount) + decodeString(397, 90, keySeed & 0xf8) + output[0] + decodeString(1273, 91, encodedStrings[14]));
            }
        } catch (Exception ex) {
            Logger.ignoreError(decodeString(305, keySeed + 4, keySeed + 4), ex);
        }
    }

    /**
     * The message buffer is created here and filled only by onProgressUpdate.
     */
    public ValidationTask(Context context, LoadCallback<Boolean> callback, final AdListenerProxy listener) {
        this.context = context;
        this.callback = callback;
        messages = new StringBuilder();
        this.listener = listener;
    }

    private Boolean runChecks() {
        // Starts true; each failing check clears it but does not stop the later checks, so every
        // problem gets reported in one run.
        boolean passed = true;

        // Locks on the task itself, so no other synchronized block on this instance can run while
        // the checks do.
        synchronized (this) {
            try {
                try {
                    final int appId = AdConfig.getAppId();
                    final String apiKey = AdConfig.getApiKey();

                    // Rejects every id below 100, which also covers zero and negatives.
                    if (appId == 0 || appId < 100) {
                        throw new IllegalArgumentException(decodeString(keySeed|0x308, encodedStrings[1269], keySeed+4));
                    }

                    if (apiKey == null || apiKey.isEmpty()) {
                        throw new IllegalArgumentException(decodeString(173, encodedStrings[24]-1, keySeed+4));
                    }

                    // Both values are handed on as strings; appending "" turns the int id into its
                    // decimal text.
                    Utils.setSeed(appId + "");
                    Utils.setSdkKey(apiKey + "");

                    // Private preferences file; the id and key are saved so they can be read back
                    // later.
                    SharedPreferences prefs = this.context.getSharedPreferences(decodeString(440, -encodedStrings[126], encodedStrings[2]), Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor;

                    prefsEditor = prefs.edit();
                    prefsEditor.putInt(decodeString(600, encodedStrings[2], encodedStrings[2]), appId);
                    prefsEditor.putString(decodeString(237, encodedStrings[2]-1, keySeed), apiKey);

                    // commit writes synchronously and returns false on failure; this is the first
                    // assignment, so passed is still true before it.
                    passed = prefsEditor.commit();
                } catch (IllegalArgumentException ex) {
                    // Only validation failures thrown above become user-visible messages; other
                    // exceptions are just logged below.
                    publishProgress(new String[]{ ex.getMessage() });

                    passed = false;
                } catch (Exception ex) {
                    Logger.logErrorWithException(decodeString(212, encodedStrings[53], keySeed+4), ex);

                    passed = false;
                }

                // Each permission is checked independently; a missing one adds its own message.
                boolean firstPermissionGranted = hasPermission(context, decodeString(626, encodedStrings[24]-1, encodedStrings[2]));
                boolean secondPermissionGranted = hasPermission(context, decodeString(1055, -encodedStrings[60], encodedStrings[2]));
                boolean thirdPermissionGranted = hasPermission(context, decodeString(548, -encodedStrings[247], encodedStrings[2]));
                boolean fourthPermissionGranted = hasPermission(context, decodeString(508, -encodedStrings[247], encodedStrings[2]));
              
                if (!firstPermissionGranted) {
                    passed = false;
                    publishProgress(new String[]{ decodeString(1146, encodedStrings[36], encodedStrings[2]) });
                }

                if (!secondPermissionGranted) {
                    passed = false;
                    publishProgress(new String[]{ decodeString(1017, encodedStrings[41], encodedStrings[2]) });
                }

                if (!thirdPermissionGranted) {
                    passed = false;
                    publishProgress(new String[]{ decodeString(717, encodedStrings[14], encodedStrings[2]) });
                }
                if (!fourthPermissionGranted) {
                    passed = false;
                   
                    publishProgress(new String[]{ decodeString(396, encodedStrings[14], encodedStrings[2]) });
                }
               
                try {
                    // The lookup only tests that the class can be loaded; a missing class jumps to
                    // the ClassNotFoundException handler and skips the metadata and Play services
                    // checks.
                    Class.forName(decodeString(1324, encodedStrings[1306], encodedStrings[193]+1));

                    ApplicationInfo applicationInfo = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
                    // If the manifest has no metadata bundle, metaData is null and the resulting
                    // exception falls to the generic catch, which logs it and clears passed.
                    Object metaDataValue = applicationInfo.metaData.get(decodeString(encodedStrings[79], -encodedStrings[45], encodedStrings[193]+1));

                    String valueStr = (metaDataValue == null ? null : metaDataValue.toString());
                    // A null value, an empty value or one equal to a particular decoded string is
                    // all treated as missing metadata.
                    if(valueStr == null || valueStr.equals("") || valueStr.equals(decodeString(731, 91, -encodedStrings[769]))){
                        publishProgress(new String[]{ decodeString(147, -encodedStrings[82], encodedStrings[193]+1) });
                        passed = false;
                    }
                    
                    //get GooglePlayServicesUtil status
                    String status = "";
                    // Defaults to true and is replaced only when the advertising info is read.
                    Boolean isEnabled = true;
                    try {
                        // Only SUCCESS reads and stores the advertising id and limit-ad-tracking
                        // flag; the other listed results just pick a decoded status text.
                        switch (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context)) {
                        case ConnectionResult.SUCCESS:
                        	
                        	//get advt info
                            AdvertisingIdClient.Info adInfo = null;
                        	// Blocking call that must not run on the main thread; here it runs
                        	// inside doInBackground.
                        	adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
                        	status = adInfo.getId();
                        	isEnabled = adInfo.isLimitAdTrackingEnabled();
                        	//store them
                        	Utils.setToken(status);
                        	// The stored flag is whatever isLimitAdTrackingEnabled returned.
                        	Utils.setEnabled(isEnabled);
                            break;
                        case ConnectionResult.SERVICE_MISSING:
                        	status = decodeString(731, -encodedStrings[33], encodedStrings[461]);
                            break;
                        case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                            status = decodeString(861, 61, encodedStrings[461]);
                            break;
                        case ConnectionResult.SERVICE_DISABLED:
                            status = decodeString(keySeed|0x480, 76, encodedStrings[461]);
                            break;
                        case ConnectionResult.SERVICE_INVALID:
                            status = decodeString(1069, -encodedStrings[33], encodedStrings[461]);
                            break;
                        }
                        status = decodeString(808, encodedStrings[4]+1, keySeed)+status;
                        Logger.doNothing();
                        status = decodeString(1227, encodedStrings[199], keySeed)+isEnabled;
                        Logger.doNothing();
                        
                    }catch (IOException ex) {
                        // Play services failures are logged as warnings only and leave passed
                        // unchanged.
                        Logger.logWarningWithException(decodeString(558, encodedStrings[17], -encodedStrings[71]), ex);
                    }catch (GooglePlayServicesNotAvailableException ex) {
                        Logger.logWarningWithException(decodeString(596, -encodedStrings[60], -encodedStrings[60]|8), ex);
                    }catch (IllegalStateException ex) {
                        Logger.logWarningWithException(decodeString(232, encodedStrings[199], -encodedStrings[71]), ex);
                    }catch (GooglePlayServicesRepairableException ex) {
                        Logger.logWarningWithException(decodeString(273, keySeed, 61), ex);
                    }
                    catch (Exception ex) {
                        Logger.logWarningWithException(decodeString(1192, -encodedStrings[1011], keySeed+4), ex);
                    }
                }
                catch (ClassNotFoundException ex) {
                    // The required class is missing: report it and fail.
                    publishProgress(new String[]{ decodeString(1273, -encodedStrings[1011], -encodedStrings[1011]|16) });
                    passed = false;
                }
                catch (PackageManager.NameNotFoundException ex) {
                    // The package's own info could not be read, so the metadata check could not
                    // run.
                    publishProgress(new String[]{ decodeString(928, -encodedStrings[1141], -encodedStrings[1141]|0x41) });
                    passed = false;
                }
                catch (Exception ex) {
                    Logger.logErrorWithException(decodeString(93, encodedStrings[158], encodedStrings[158]|32), ex);
                    passed = false;
                }
                
                // Checks that the SDK's activities can be resolved in the host app; each missing
                // one is reported by its simple class name plus a decoded suffix.
                if (!Utils.isActivityAvailable(this.context, AdActivity.class)) {
                    publishProgress(new String[]{ AdActivity.class.getSimpleName()+decodeString(1363, encodedStrings[53], encodedStrings[917]) });
                    passed = false;
                }

                if (!Utils.isActivityAvailable(this.context, BrowserActivity.class)) {
                    publishProgress(new String[]{ BrowserActivity.class.getSimpleName()+decodeString(1363, encodedStrings[53], encodedStrings[917]) });
                    passed = false;
                }
            } catch (Exception ex) {
                // Operator precedence makes the last argument the table entry OR 59, since the
                // subtraction binds first. This catch logs only and leaves passed at its last
                // value.
                Logger.logErrorWithException(decodeString(encodedStrings[14], encodedStrings[14]|60, encodedStrings[14]|60-1), ex);
            }
        }

        // Autoboxed to Boolean for doInBackground.
        return passed;
    }

    private static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;

        try {
            // checkCallingOrSelfPermission covers both the calling process and this app.
            hasPermission = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception ex) {
            // Failure to check counts as not granted; the permission name is used as the log text.
            Logger.ignoreError(permission, ex);
        }

        return hasPermission;
    }
    
    // Each character is the previous one plus the next table entry minus one, starting from seed + 10.
    private static String decodeString(int offset, int lengthKey, int seed) {
        // length is 92 minus lengthKey and the start index is 1367 minus offset, so lengthKey 90
        // gives two bytes and offset 823 starts at entry 544.
        int length = 92 - lengthKey;
        int index = 1367 - offset;
        // The first byte is seed plus 10; each later byte is the previous byte plus the current
        // table entry minus one.
        int value = seed + 10;
        // A lengthKey of 92 or more gives a zero or negative length, and the array allocation or
        // the first write throws.
        byte[] decoded = new byte[length];
        // The table is a static final array initialised with the class, so this branch is not
        // taken.
        if (encodedStrings == null) {
            value = index + length - 2;
            index++;
        }
        for (int k = 0; ; k++) {
            // The cast keeps only the low eight bits of the running value.
            decoded[k] = (byte) value;
            if (k == length - 1) {
                // new String(bytes, 0) turns each byte into a char with high byte 0, giving
                // Latin-1 text. intern makes repeated decodes of the same string return one shared
                // instance.
                return (new String(decoded, 0)).intern();
            }
            // Reads one entry per byte after the first, so a string of length n consumes n minus
            // one table entries.
            value = value + encodedStrings[index++] - 1;
        }
    }
}
