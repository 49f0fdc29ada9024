/*
 * Shows one banner ad slot that keeps asking a server for an ad and displays each accepted reply
 * as either an image banner or a rich-media view. After a validation task enables the SDK, loadAd
 * starts a Timer whose ticks call getAd. getAd throttles by adRefreshTime, posts the request on a
 * worker thread and checks the JSON reply in its callback. parseAd turns an accepted reply into a
 * RemoteConfig, resizes the view and posts to the handler, which builds the matching child view
 * and later removes the replaced ones. The static flags, the preset response and the uber value
 * are shared by every instance in the process.
 */
package com.velmetro.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Window callbacks drive the timer. Attaching or gaining focus restarts it when loadAd has been
 * called. Losing focus pauses it, and detaching also destroys the shown children.
 */
public final class AdView extends AdViewBase {

    /**
     * The loaders set both imageBanner and mraidView to null before creating the new child, so
     * after a load only the field for the current kind of ad is set.
     */
    private ImageBanner imageBanner;
    private Url url;
    private MraidView mraidView;
    /**
     * When true, getAd never sends a request, but a preset response set through setJsonObject is
     * still parsed.
     */
    boolean debug = false;
    /**
     * Set when construction fails or validation reports false, and cleared by a successful
     * validation. While it is set, loadAd starts no timer.
     */
    private boolean isAnyIssue = false;
    /**
     * Seconds between requests. It is both the Timer period and the throttle in getAd, and parseAd
     * replaces it with any positive timeout from the config.
     */
    private int adRefreshTime = 30;
    /**
     * Set by the request callback's start and cleared in onResult's finally block, so a tick that
     * arrives while a reply is outstanding sends nothing.
     */
    private boolean isAdRequestInProgress = false;
    /**
     * Time the request with the last non-empty response was sent, in milliseconds. The value 0
     * forces the next getAd to fetch.
     */
    long lastAdfetchedTime = 0;
    /**
     * Background captured before any ad is shown. setBackGround puts it back each time a new ad
     * view is built.
     */
    private Drawable bannerBgDrawable;
    /**
     * Cleared only by stopAd, and set again by loadAd, removeTimerThread and updateTimer. getAd
     * sends nothing while it is false.
     */
    boolean canFetchAd = true;
    /**
     * Size in pixels that onMeasure forces. widthDp and heightDp hold the same size in dp and are
     * handed to ImageBanner. resizeBanner sets all four.
     */
    private int width = 320;
    private int height = 50;
    private int widthDp = 320;
    private int heightDp = 50;
    /**
     * Children present when a new ad view is built. The handler removes them when it gets message
     * 2.
     */
    private List<View> oldViews = new ArrayList<View>();
    /**
     * The thread running the last HttpPostTask, kept so removeTimerThread can interrupt it.
     */
    private Thread adThread;
    /**
     * At most one Timer per instance. It is null whenever ticks are stopped, which loadAd and
     * updateTimer test before acting.
     */
    private Timer timer;
    /**
     * Config of the last parsed response. parseAd sets it to null before building the new one, so
     * if building fails the loaders and onConfigurationChanged see null instead of a stale config.
     */
    private RemoteConfig bannerConfig;
    AdListenerProxy listenerProxy;
    /**
     * Static, so a validation running for any AdView holds off loadAd on all of them.
     */
    private static boolean isValidationInProgress = false;
    /**
     * Static record that loadAd was called and stopAd was not since. Validation, attaching and
     * focus gain use it to restart fetching.
     */
    private static boolean isStartAdCalled = false;
    /**
     * Preset response. While non-null, the next getAd on any instance parses it instead of sending
     * a request, and parseAd clears it.
     */
    private static JSONObject jsonObject;
    /**
     * Sent as the uber request field only when greater than zero.
     */
    private static int uber = 0;

    /**
     * Runs init, which starts validation. Any exception from Url.getInstance or init marks the
     * view as failed and is reported as an integration error, so this constructor does not throw.
     */
    public AdView(final Activity activity) {
        super(activity);
        Logger.logInfo(decodeString(encodedStrings[8], 545, 41) + Utils.getSdkName());
        // handler is set by a field initializer, and those run right after super returns, so it
        // already exists here. The proxy is made before the try so the catch can use it.
        this.listenerProxy = new AdListenerProxy(handler, adListener);
        try {
            url = Url.getInstance(getContext());
            init();
        } catch (Exception e) {
            isAnyIssue = true;
            if (listenerProxy != null) {
                listenerProxy.onIntegrationError(decodeString(encodedStrings[419] + 1, 525, -encodedStrings[849]));
            }
            Logger.logErrorWithException(decodeString(-encodedStrings[118], 437, 33), e);
        }
    }

    /**
     * Constructor with the signature used by layout inflation. It does the same setup as the
     * Activity constructor.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.logInfo(decodeString(27, 727, 41) + Utils.getSdkName());
        this.listenerProxy = new AdListenerProxy(handler, adListener);
        try {
            url = Url.getInstance(getContext());
            init();
        } catch (Exception e) {
            isAnyIssue = true;
            if (listenerProxy != null) {
                listenerProxy.onIntegrationError(decodeString(encodedStrings[419] + 1, 525, -encodedStrings[849]));
            }
            Logger.logErrorWithException(decodeString(-encodedStrings[118], 437, 33), e);
        }
    }

    /**
     * Creates a view with its own listener; the SDK validation in init() is not run here.
     */
    protected AdView(Context context, final AdListener inappAdListener) {
        super(context);
        // Same constant that getAd passes as the type of a preset response and that
        // onConfigurationChanged checks as one of the banner modes.
        this.bannerType = decodeString(encodedStrings[449], 731, 73);
        this.listenerProxy = new AdListenerProxy(handler, inappAdListener);
        // There is no try block here, so a failure in Url.getInstance propagates to the caller and
        // isAnyIssue stays false.
        url = Url.getInstance(getContext());
        // This is the same view setup that a successful validation does in init. It is done at
        // once because no validation runs.
        setVisibility(GONE);
        this.bannerBgDrawable = getBackground();
        setClickable(true);
        setFocusable(true);
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
    }

    /**
     * A null listener only resets adListener to the AdConfig default; listenerProxy is left as it
     * was.
     */
    public void setNewAdListener(final AdListener adListener) {
        if (adListener != null) {
            this.adListener = adListener;
            // The request callbacks read listenerProxy from the field when they fire, so later
            // callbacks go to the new listener. A ValidationTask already started keeps the proxy
            // it was given.
            this.listenerProxy = new AdListenerProxy(handler, adListener);
        } else {
            this.adListener = AdConfig.getAdListener();
        }
    }

    @Override
    protected final void init() throws Exception {
        // Locks the same monitor as getAd, so validation cannot start while a tick is inside
        // getAd.
        synchronized (AdView.this) {
            final LoadCallback<Boolean> integrityCheck = new LoadCallback<Boolean>() {
                @Override
                public void start() {
                    // Raised before the task starts, so a loadAd in the meantime records
                    // isStartAdCalled but starts no timer.
                    isValidationInProgress = true;
                    // The task gets this callback and reports back through onResult.
                    new ValidationTask(getContext(), this, listenerProxy).execute(new String[0]);
                }

                @Override
                public void onResult(Boolean isValid) {
                    // Cleared before the result is checked, so a failed validation also stops
                    // blocking loadAd. isAnyIssue then keeps loadAd from starting the timer.
                    isValidationInProgress = false;
                    if (isValid) {
                        isAnyIssue = false;
                        // getAd checks AdCache.isSDKEnabled and reports an error on each call
                        // until this has run.
                        AdCache.enableSDK(getContext());
                        // The view stays hidden until a handler message makes it visible.
                        setVisibility(GONE);
                        // Captured here, before any ad view changes the background, so
                        // setBackGround can restore it.
                        bannerBgDrawable = getBackground();
                        setClickable(true);
                        setFocusable(true);
                        Utils.refreshSessionHash();
                        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
                        // Catches a loadAd call made while validation was running, because loadAd
                        // skips the timer in that case: fetches at once and starts the timer.
                        if (isStartAdCalled) {
                            getAd();
                            // Because getAd has just stamped the fetch time, the timer's first
                            // tick one second later is throttled and sends nothing.
                            loadAd();
                        }
                    } else {
                        // The view stays failed, and loadAd does nothing until a later validation
                        // succeeds.
                        isAnyIssue = true;
                    }
                }
            };
            integrityCheck.start();
        }
    }

    /**
     * Starts periodic fetching. Repeated calls are harmless: once the timer exists, later calls
     * only set the flags.
     */
    @Override
    public final void loadAd() {
        try {
            // Set even when the guard below fails, so a later successful validation, attach or
            // focus gain restarts fetching.
            isStartAdCalled = true;
            if (!isAnyIssue && !isValidationInProgress) {
                canFetchAd = true;
                if (timer == null) {
                    timer = new Timer();
                    // scheduleAtFixedRate runs getAd on the Timer's own thread, first after one
                    // second, then every adRefreshTime seconds, e.g. every 30000 ms at the
                    // default. If ticks fall behind they run back to back, and the throttle and
                    // in-progress flag in getAd keep those from sending extra requests.
                    timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            Logger.doNothing();
                            getAd();
                        }
                    }, 1000L, adRefreshTime * 1000L);
                }
            }
        } catch (Exception e) {
            Logger.logErrorWithException(decodeString(encodedStrings[834], 811, -encodedStrings[111]), e);
            this.listenerProxy.onAdError(decodeString(-encodedStrings[78], 118, -encodedStrings[849]));
        }
    }

    /**
     * Stops fetching and clears the ad until loadAd is called again.
     */
    @Override
    public final void stopAd() {
        try {
            // Clearing the static flag stops the attach and focus callbacks from restarting the
            // timer.
            isStartAdCalled = false;
            removeTimerThread(true);
            handler.sendEmptyMessage(View.GONE);
            this.listenerProxy.onCloseListener();
            // Resetting to 0 makes the first tick after the next loadAd fetch at once instead of
            // waiting out the throttle.
            lastAdfetchedTime = 0;
            // Set last, after removeTimerThread has set it to true, so a getAd already running on
            // the timer thread sends nothing.
            canFetchAd = false;
        } catch (Exception e) {
            Logger.logErrorWithException(decodeString(encodedStrings[834], 736, encodedStrings[325]), e);
            this.listenerProxy.onAdError(decodeString(encodedStrings[424], 153, -encodedStrings[849]));
        }
    }

    /**
     * With isDestroy false, only the ticks and the pending request stop, so the shown ad stays.
     * With true, the ad views are also hidden, removed and destroyed.
     */
    private void removeTimerThread(boolean isDestroy) {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
                int offsetSeed = encodedStrings[21];
                Logger.logInfo(decodeString(encodedStrings[17], offsetSeed, offsetSeed | 0x21));
                // Lets the next loadAd fetch again. stopAd sets it back to false right after this
                // call.
                canFetchAd = true;
                if (adThread != null && adThread.isAlive()) {
                    try {
                        // Whether the request actually stops depends on how HttpPostTask reacts to
                        // the interrupt.
                        adThread.interrupt();
                    } catch (Exception e) {
                        Logger.ignoreError(decodeString(encodedStrings[114] - 1, 402, encodedStrings[834] - 1), e);
                    }
                }
            }
            if (isDestroy) {
                handler.sendEmptyMessage(View.GONE);
                // Each existing child is taken out of this layout, emptied, then destroyed.
                if (imageBanner != null) {
                    this.removeView(imageBanner);
                    imageBanner.removeAllViews();
                    imageBanner.destroy();
                    Logger.logInfo(decodeString(41, 560, encodedStrings[1] - 1));
                }
                if (mraidView != null) {
                    this.removeView(mraidView);
                    mraidView.removeAllViews();
                    mraidView.destroy();
                    Logger.logInfo(decodeString(41, 560, encodedStrings[1] - 1));
                }
            }
        } catch (Exception e) {
            int offsetSeed = encodedStrings[153];
            Logger.logWarningWithException(decodeString(40, offsetSeed, offsetSeed | 0x22), e);
        }
    }

    /**
     * Package-level hook. The object is parsed by the next getAd of any instance instead of a
     * network response.
     */
    static void setJsonObject(JSONObject jsonObject) {
        AdView.jsonObject = jsonObject;
    }

    static void setUber(int uber) {
        AdView.uber = uber;
    }

    /**
     * The response's type key, for RemoteConfig.
     */
    static String typeKey() {
        // Same arguments as the field name that getAd sends bannerType under and reads the reply
        // type from, so all three agree.
        return decodeRequestString(requestStrings[389], -requestStrings[291], -requestStrings[365]);
    }

    /**
     * The response type served as an image banner, for the tests.
     */
    static String imageType() {
        // Matches the image type that onResult accepts.
        return decodeRequestString(287, requestStrings[25], requestStrings[0]);
    }

    /**
     * The in-app request address used when no setting gives one, for Main.
     */
    static String inAppRequestUrl() {
        // Passed by getAd as the default for the in-app request key.
        return decodeRequestString(140, requestStrings[389], requestStrings[25]);
    }

    /**
     * The in-app request address in test mode used when no setting gives one, for Main.
     */
    static String inAppTestUrl() {
        return decodeRequestString(69, requestStrings[389], requestStrings[389]);
    }

    /**
     * Called by each timer tick and after validation. It either parses a preset response or, when
     * every gate passes, sends one request on a new thread whose reply is checked in onResult.
     */
    @Override
    protected final void getAd() {
        // synchronized block to avoid multiple requests going
        synchronized (AdView.this) {
            // A preset response skips the debug, canFetchAd, SDK and throttle checks. It stamps
            // the time, so the next network fetch waits a full interval.
            if (jsonObject != null) {
                lastAdfetchedTime = System.currentTimeMillis();
                parseAd(jsonObject, decodeString(encodedStrings[449], 731, 73));
            } else if (canFetchAd && !debug) {
                if (AdCache.isSDKEnabled(getContext())) {
                    if (!isAdRequestInProgress) {
                        // Elapsed time is rounded to whole seconds, so a timer tick a few
                        // milliseconds short of the interval still fetches, and 29.4 s against a
                        // 30 s interval is skipped. When lastAdfetchedTime is 0 the check always
                        // passes, so the first call fetches at once.
                        if (((System.currentTimeMillis() - lastAdfetchedTime + 500) / 1000) >= adRefreshTime) {
                            // Taken before sending and captured by the callback, so the throttle
                            // counts from send time and a slow reply does not push the next
                            // request later.
                            final long requestTime = System.currentTimeMillis();
                            // creating anonymous inner class which implemented
                            // callbacks
                            LoadCallback<String> requestCallback = new LoadCallback<String>() {
                                @Override
                                public void start() {
                                    try {
                                        Logger.logInfo("Getting Banner Ad>>");
                                        // Set on the calling thread while the lock is held, and
                                        // cleared only in onResult.
                                        isAdRequestInProgress = true;
                                        String requestUrl;
                                        // The request address depends on bannerType, in three
                                        // families. In each family a test-mode address replaces
                                        // the normal one when isTestMode is set. Url.getUrl gets a
                                        // key and the address to use when no setting gives one.
                                        if (bannerType != null && bannerType.equals(
                                                decodeRequestString(273, requestStrings[39], 62))) {
                                            requestUrl = Url.getUrl(Url.UrlKey.rmbreq, decodeRequestString(
                                                    requestStrings[49], requestStrings[389], requestStrings[7]));
                                            if (isTestMode) {
                                                requestUrl = Url.getUrl(Url.UrlKey.rmbtes, decodeRequestString(
                                                        390, requestStrings[389], requestStrings[381]));
                                            }
                                        } else if (bannerType != null && bannerType.equals(
                                                decodeRequestString(451, requestStrings[25], requestKey & 0x1c7))) {
                                            requestUrl = Url.getUrl(Url.UrlKey.inappreq, inAppRequestUrl());
                                            if (isTestMode) {
                                                requestUrl = Url.getUrl(Url.UrlKey.inapptes, inAppTestUrl());
                                            }
                                        } else {
                                            requestUrl = Url.getUrl(Url.UrlKey.bnreq, decodeRequestString(
                                                    206, requestStrings[389], requestStrings[4]));
                                            if (isTestMode) {
                                                requestUrl = Url.getUrl(Url.UrlKey.bntes, decodeRequestString(
                                                        307, requestStrings[389], requestStrings[25]));
                                            }
                                        }
                                        // Form fields in send order: the optional uber value, the
                                        // banner type, device info, placement type and whether
                                        // rich media can be shown.
                                        List<BasicNameValuePair> fields = new ArrayList<BasicNameValuePair>();
                                        if(uber > 0) {
                                            fields.add(new BasicNameValuePair("uber", uber + ""));
                                        }
                                        fields.add(new BasicNameValuePair(decodeRequestString(requestStrings[389],
                                                -requestStrings[291], -requestStrings[365]), bannerType));
                                        fields.add(new BasicNameValuePair("supports", Utils.buildDeviceInfo(getContext()) + ""));
                                        fields.add(new BasicNameValuePair("placement_type", placementType + ""));
                                        fields.add(new BasicNameValuePair("canShowMR", String.valueOf(canShowMR)));
                                        // This callback is handed to the task, and onResult below
                                        // handles the reply.
                                        HttpPostTask requestTask = new HttpPostTask(getContext(),
                                                this, fields, requestUrl,
                                                0L, true);
                                        adThread = new Thread(requestTask, "AdView");
                                        adThread.start();
                                    } catch (Exception e) {
                                        Logger.logErrorWithException("Request error", e);
                                    }
                                }

                                @Override
                                public void onResult(String response) {
                                    try {
                                        Logger.logInfo(new StringBuilder().append("Ad json:").append(response).toString());
                                        if (response != null && !response.isEmpty()) {
                                            // Only a non-empty body restarts the throttle, from
                                            // the time the request was sent. After an empty or
                                            // null body, the next timer tick tries again right
                                            // away.
                                            lastAdfetchedTime = requestTime;
                                            // Malformed JSON throws here, and the catch below
                                            // reports it as a retrieval error.
                                            JSONObject json = new JSONObject(response);
                                            String typeKey = decodeRequestString(requestStrings[389],
                                                    -requestStrings[291], -requestStrings[365]);
                                            // A missing or null type becomes the empty string and
                                            // is handled as an error reply below.
                                            String type = json.isNull(typeKey) ? "" : json.getString(typeKey);
                                            if (type != null && !type.equals("")) {
                                                String inappType = decodeRequestString(273, requestStrings[39], 62);
                                                String imageType = decodeRequestString(287, requestStrings[25], requestStrings[0]);
                                                String remoteType = decodeRequestString(203, requestStrings[362], requestStrings[0] + 1);
                                                String mraidType = decodeRequestString(370, requestStrings[7], requestKey >>> 1);
                                                // For the in-app banner type, several reply types
                                                // are accepted. Other banner types need a reply of
                                                // their own type, except that an image banner also
                                                // takes the remote type.
                                                if (bannerType.equals(decodeRequestString(451, requestStrings[25], requestKey & 0x1c7))) {
                                                    // An in-app reply must name its placement. MIT and
                                                    // MIN each set placementType to a fixed value before
                                                    // parsing, and anything else is an error. A missing
                                                    // placement key makes getString throw, which the
                                                    // catch reports.
                                                    if (type.equals(inappType)) {
                                                        int adptSeed = requestStrings[389];
                                                        String adpt = json.getString(decodeRequestString(385, adptSeed, adptSeed | 0x42));
                                                        if (adpt.equals("MIT")) {
                                                            int mitSeed = requestStrings[25];
                                                            placementType = decodeRequestString(291, mitSeed, mitSeed | 0x34);
                                                        } else if (adpt.equals("MIN")) {
                                                            placementType = decodeRequestString(302, requestStrings[25], requestStrings[0] - 1);
                                                        } else {
                                                            Logger.logInfo("Invalid placement type for rich media.");
                                                            listenerProxy.onAdError("Invalid placement type for rich media.");
                                                            // Returning still runs the finally block, so the
                                                            // in-progress flag is cleared.
                                                            return;
                                                        }
                                                        parseAd(json, type);
                                                    } else if (type.equals(imageType) || type.equals(remoteType)) {
                                                        parseAd(json, type);
                                                    } else if (type.equals(mraidType)) {
                                                        // When canShowMR is false, a rich-media reply is
                                                        // dropped with only a warning, and no listener is
                                                        // called.
                                                        if (canShowMR) {
                                                            parseAd(json, type);
                                                        } else {
                                                            Logger.logWarning("Can not show this ad.");
                                                        }
                                                    } else {
                                                        Logger.logInfo(new StringBuilder().append("Invalid banner type in inappad json: ").append(type).toString());
                                                        listenerProxy.onAdError("Incorrect banner recived.");
                                                        return;
                                                    }

                                                } else if (bannerType.equals(inappType) && type.equals(inappType)) {
                                                    parseAd(json, type);
                                                } else if (bannerType.equals(imageType) && (type.equals(imageType) || type.equals(remoteType))) {
                                                    parseAd(json, type);
                                                } else if (bannerType.equals(mraidType) && type.equals(mraidType)) {
                                                    parseAd(json, type);
                                                } else {
                                                    // A reply type that does not fit bannerType is
                                                    // reported as no fill, not as an error.
                                                    Logger.logInfo(new StringBuilder().append("Invalid banner type in json: ").append(type).toString());
                                                    listenerProxy.noAdListener();
                                                }
                                            } else {
                                                Logger.logInfo("No banner type present in response.");
                                                // The error code and message default to 0 and the
                                                // empty string when absent or null. They go to
                                                // dispatchError, and then the view is hidden.
                                                String errorCodeKey = decodeRequestString(282, requestStrings[207], requestStrings[0] - 1);
                                                int errorCode = json.isNull(errorCodeKey) ? 0 : json.getInt(errorCodeKey);
                                                String messageKey = decodeRequestString(445, requestStrings[7], requestKey & 0x1c7);
                                                String message = json.isNull(messageKey) ? "" : json.getString(messageKey);
                                                listenerProxy.dispatchError(errorCode, message);
                                                handler.sendEmptyMessage(View.GONE);
                                            }
                                        } else {
                                            // An empty or null body is reported as an error.
                                            listenerProxy.onAdError("Error occurred while retriving ad.");
                                        }
                                    } catch (Exception e) {
                                        Logger.logWarningWithException("error occurred while parsing banner", e);
                                        listenerProxy.onAdError("Error occurred while retriving ad.");
                                    } finally {
                                        // Runs on every path, including the early returns and
                                        // exceptions, so the next tick can send again.
                                        isAdRequestInProgress = false;
                                    }
                                }
                            };

                            try {
                                // Any exception from the connectivity check or from start goes to
                                // onAdError with its message. When the check throws, start never
                                // runs, so the in-progress flag stays clear.
                                HttpPostTask.ensureConnected(getContext());
                                requestCallback.start();
                            } catch (Exception e) {
                                listenerProxy.onAdError(e.getMessage());
                            }

                        } else {
                            // Throttled, so nothing is sent this tick.
                            decodeString(encodedStrings[10], 492, encodedStrings[1] - 1);
                            Logger.doNothing();
                        }
                    } else {
                        // A request is still outstanding, so nothing is sent.
                        int lengthSeed = encodedStrings[21];
                        decodeString(lengthSeed, lengthSeed | 0x48, encodedStrings[1] - 1);
                        Logger.doNothing();
                    }
                } else {
                    // The SDK has not been enabled by validation, so each call reports an error.
                    listenerProxy.onAdError(decodeString(encodedStrings[95], mask & 0x3e7, encodedStrings[834]));
                }
            } else {
                // Fetching is stopped or debug is on, so nothing is sent.
                decodeString(encodedStrings[1], 424, encodedStrings[1] - 1);
                Logger.doNothing();
            }
        }
    }

    /**
     * Builds the config from a reply, sizes the view, then hands view creation to the handler's
     * thread. Errors here are logged only, and the listener is not told.
     */
    @Override
    protected final void parseAd(final JSONObject json, final String type) {
        try {
            bannerConfig = null;
            bannerConfig = new RemoteConfig(getContext(), json);
            // One reply type is read with parseAlternate and every other one with parseResponse.
            // The same type name is the rich-media mode checked in onConfigurationChanged.
            if (type.equals(decodeString(encodedStrings[9] + 1, 750, -encodedStrings[131]))) {
                bannerConfig.parseAlternate();
            } else {
                bannerConfig.parseResponse();
            }
            // The size comes from the config's mode and dimensions. resizeBanner clamps it and
            // fits it to the screen.
            resizeBanner(bannerConfig.getMode(), bannerConfig.getBannerWidth(),
                    bannerConfig.getBannerHeight());
            // The Handler was made without a Looper argument, so it runs on the thread that
            // created this view. The ad views are therefore built there even when parseAd runs on
            // the timer or request thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // decodes the type name that is served as rich media
                    int value = 114;
                    // Builds a ten-character name. The first character is the starting value. Each
                    // later one adds the next table entry, from index 4 through 12, plus 2. The
                    // name is then compared with type. new String(bytes, 0) uses high byte 0, so
                    // each character is its byte read as unsigned.
                    int index = 3;
                    byte[] source = mraidTypeBytes;
                    int position = 0;
                    byte[] bytes = new byte[10];
                    if (source == null) {
                        value = 114 + 9 + 2;
                    }
                    while (true) {
                        bytes[position] = (byte) value;
                        if (position == 9) {
                            if (type.equals(new String(bytes, 0).intern())) {
                                // If the parser is ready but Utils has no user id yet,
                                // fetchJS downloads it first. fetchJS always ends by posting
                                // loadRichMediaAd.
                                if (bannerConfig.isReady()
                                        && (Utils.getUserId() == null || Utils
                                        .getUserId().isEmpty())) {
                                    fetchJS();
                                } else {
                                    loadRichMediaAd();
                                }
                            } else {
                                // Any type other than the rich-media one is shown as an image
                                // banner.
                                loadBannerAd();
                            }
                            return;
                        }
                        index++;
                        byte step = source[index];
                        position++;
                        value = value + step + 2;
                    }
                }
            });

            // A positive timeout that differs from the current interval replaces it and restarts
            // the timer. For example, a timeout of 60 gives ticks every 60000 ms and a 60 s
            // throttle. With no timer running, updateTimer does nothing, but the next loadAd uses
            // the new interval.
            int timeout = bannerConfig.getTimeout();
            if (timeout > 0 && adRefreshTime != timeout) {
                adRefreshTime = timeout;
                updateTimer();
            }
        } catch (JSONException e) {
            Logger.logError(decodeString(encodedStrings[33], 296, -encodedStrings[77]) + e.getMessage());
        } catch (Exception e) {
            int lengthSeed = encodedStrings[88];
            Logger.logErrorWithException(
                    decodeString(lengthSeed, lengthSeed | 0x140, encodedStrings[785] - 1), e);
        }
        // Cleared after every attempt, failed ones included, so a preset response is used at most
        // once.
        jsonObject = null;
    }

    /**
     * Runs on the handler thread. It checks that the config has content, then replaces the shown
     * ad with a new ImageBanner.
     */
    @Override
    protected final void loadBannerAd() {
        try {
            setBackGround();
            if (bannerConfig != null) {
                // A config with a count above zero must carry a non-empty label, and otherwise it
                // must carry an ad key. Either failure returns with only a warning and leaves the
                // old ad shown.
                if (bannerConfig.getCount() > 0) {
                    if (bannerConfig.getLabel().equals("")) {
                        Logger.logWarning(decodeString(41, encodedStrings[23] - 1, encodedStrings[449]));
                        return;
                    }
                } else {
                    if (bannerConfig.getAdKey() == null
                            || bannerConfig.getAdKey().isEmpty()) {
                        Logger.logWarning(decodeString(40, 695, encodedStrings[129] - 1));
                        return;
                    }
                }
                Logger.logInfo(decodeString(40, 766, -encodedStrings[448]));
                // Tells the listener that loading has begun, before the view is built.
                this.listenerProxy.onAdLoadingListener();
                imageBanner = null;
                mraidView = null;
                // Given the dp size from resizeBanner, the handler and animationDrawListener,
                // whose finish callback removes the replaced views.
                imageBanner = new ImageBanner(getContext(), widthDp, heightDp, handler,
                        bannerConfig, animationDrawListener, isTestMode, this);
                // Recorded before the new child is added, so only the replaced views end up in
                // oldViews.
                animateOldViews();
                Animation anim = createAnimation(false);
                if (anim != null) {
                    imageBanner.startAnimation(anim);
                }
                this.addView(imageBanner);
                int lengthSeed = encodedStrings[553];
                int offsetSeed = lengthSeed | 0x284;
                Logger.logInfo(decodeString(lengthSeed, offsetSeed, offsetSeed & 0x79));
            } else {
                // Without a config there is nothing to show, so all children go, the view hides
                // and an error is reported.
                this.removeAllViews();
                this.setVisibility(GONE);
                this.listenerProxy.onAdError(decodeString(encodedStrings[17], 806, -encodedStrings[849]));
            }
        } catch (Exception e) {
            Logger.ignoreError(decodeString(encodedStrings[17], 806, -encodedStrings[849]), e);
            this.listenerProxy.onAdError(decodeString(encodedStrings[17], 806, -encodedStrings[849]));
        }
    }

    /**
     * Downloads a script on a maximum-priority thread and stores it through Utils.setUserId. Every
     * path, including a failure to start the thread, posts exactly one loadRichMediaAd, so the ad
     * still loads when the download fails.
     */
    private final void fetchJS() {
        final LoadCallback<String> callback = new LoadCallback<String>() {

            @Override
            public void start() {
                try {
                    final Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HttpURLConnection connection = null;
                            try {
                                // With no connection the download fails early. The exception is
                                // logged, and the fallback post below still runs.
                                HttpPostTask.ensureConnected(getContext());
                                // ****using HttpURLConnection*****
                                Logger.logInfo("Getting mraid>>>>");
                                int addressSeed = mraidStrings[5];
                                URL url = new URL(Utils.decodeBase64(
                                        decodeMraidString(addressSeed, addressSeed, mraidStrings[28]).intern()));
                                connection = (HttpURLConnection) url.openConnection();
                                int methodSeed = mraidStrings[28];
                                connection.setRequestMethod(
                                        decodeMraidString(methodSeed, methodSeed, mraidStrings[5]).intern());
                                // Connect and read each time out after 15 s. Caches are off, so
                                // each call goes to the server.
                                connection.setConnectTimeout(15000);
                                connection.setReadTimeout(15000);
                                connection.setUseCaches(false);
                                connection.setDefaultUseCaches(false);
                                connection.connect();
                                // Only a 200 reply is read. Other codes log the status and reason
                                // and fall through to the fallback post.
                                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                    InputStream stream = connection.getInputStream();
                                    InputStreamReader streamReader = new InputStreamReader(
                                            stream);
                                    BufferedReader bufferReader = new BufferedReader(
                                            streamReader);
                                    StringBuilder responseBuilder = new StringBuilder();
                                    String inputStr;
                                    // readLine drops line endings, so each line is stored with a
                                    // newline added back. A non-empty body therefore always ends
                                    // with a newline.
                                    while ((inputStr = bufferReader.readLine()) != null) {
                                        responseBuilder.append(inputStr);
                                        responseBuilder.append("\n");
                                    }
                                    bufferReader.close();
                                    stream.close();
                                    inputStr = responseBuilder.toString();
                                    // Any line read makes the text non-empty. An empty 200 body
                                    // logs a warning and falls through to the fallback post.
                                    if (inputStr != null && !inputStr.isEmpty()) {
                                        Utils.setUserId(inputStr);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadRichMediaAd();
                                            }
                                        });
                                        // Returning here skips the fallback post below, while the
                                        // finally block still disconnects.
                                        return;
                                    }
                                    Logger.logWarning("Invalid js file.");
                                } else {
                                    Logger.logInfo(new StringBuilder().append(
                                            "Status Code: ").append(
                                            connection.getResponseCode())
                                            .toString());
                                    Logger.logInfo(new StringBuilder().append(
                                            "HTTP Reason: ").append(
                                            connection.getResponseMessage())
                                            .toString());
                                }
                            } catch (Exception e) {
                                Logger.logWarningWithException("Error in native mraid: ", e);
                            } finally {
                                if (connection != null) {
                                    connection.disconnect();
                                }
                            }
                            // Reached after non-200 replies, empty bodies and exceptions.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    loadRichMediaAd();
                                }
                            });
                        }
                    }, "mraid");
                    thread.setPriority(Thread.MAX_PRIORITY);
                    thread.start();
                } catch (Exception e) {
                    // Covers a failure to set up or start the thread, so loadRichMediaAd is still
                    // posted.
                    Logger.logWarningWithException("Error while getting mraid: ", e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadRichMediaAd();
                        }
                    });
                }

            }

            @Override
            public void onResult(String obj) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadRichMediaAd();
                    }
                });
            }
        };
        callback.start();
    }

    /**
     * Same flow as loadBannerAd, but it builds a MraidView, which is given the listener proxy.
     */
    @Override
    protected final void loadRichMediaAd() {
        try {
            setBackGround();
            if (bannerConfig != null) {
                // A count above zero requires a non-empty label, and otherwise a config id is
                // required. If one is missing, the method returns after an info log and keeps the
                // old ad.
                if (bannerConfig.getCount() > 0) {
                    if (bannerConfig.getLabel() == null
                            || bannerConfig.getLabel().isEmpty()) {
                        Logger.logInfo(decodeString(41, encodedStrings[23] - 1, encodedStrings[449]));
                        return;
                    }
                } else {
                    if (bannerConfig.getConfigId() == null || bannerConfig.getConfigId()
                            .isEmpty()) {
                        Logger.logInfo(decodeString(-encodedStrings[118], 658, encodedStrings[1] - 1));
                        return;
                    }
                }
                Logger.logInfo(decodeString(encodedStrings[88] + 1, 313, -encodedStrings[448]));
                this.listenerProxy.onAdLoadingListener();
                imageBanner = null;
                mraidView = null;
                mraidView = new MraidView(getContext(), this,
                        bannerConfig, listenerProxy);
                animateOldViews();
                Animation anim = createAnimation(false);
                if (anim != null) {
                    mraidView.startAnimation(anim);
                }
                this.addView(mraidView);
            } else {
                this.removeAllViews();
                this.setVisibility(GONE);
                Logger.logInfo(decodeString(encodedStrings[419] + 1, 593, encodedStrings[1] - 1));
                this.listenerProxy.onAdError(decodeString(-encodedStrings[448], 340, encodedStrings[1] - 1));
            }
        } catch (Exception e) {
            Logger.ignoreError(decodeString(encodedStrings[74], 246, -encodedStrings[849]), e);
            this.listenerProxy.onAdError(decodeString(encodedStrings[74], 246, -encodedStrings[849]));
        }
    }

    /**
     * Changes visibility only when it differs. It applies the new value to each current child
     * before this view, under the same lock as getAd.
     */
    @Override
    public void setVisibility(int visibility) {
        if (super.getVisibility() != visibility) {
            synchronized (AdView.this) {
                View child = null;
                int total = getChildCount();
                for (int i = 0; i < total; i++) {
                    child = getChildAt(i);
                    child.setVisibility(visibility);
                }
                super.setVisibility(visibility);
            }
        }
    }

    /**
     * Losing focus pauses the ticks without destroying the shown ad. Regaining focus restarts them
     * if loadAd was called and stopAd was not, and lastAdfetchedTime still throttles the first
     * tick.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (isStartAdCalled) {
                loadAd();
            }
        } else {
            removeTimerThread(false);
        }
        super.onWindowFocusChanged(hasFocus);
        getParent();
    }

    /**
     * Restarts the timer on attach when fetching was started, for example after a detach.
     */
    @Override
    protected void onAttachedToWindow() {
        if (isStartAdCalled) {
            loadAd();
        }
        super.onAttachedToWindow();
    }

    /**
     * Destroys the timer and the ad views but leaves isStartAdCalled set, so the next attach
     * restarts fetching.
     */
    @Override
    protected void onDetachedFromWindow() {
        removeTimerThread(true);
        super.onDetachedFromWindow();

    }

    /**
     * Restarts an existing timer with the current adRefreshTime, and does nothing when there is no
     * timer. Unlike loadAd, the first tick waits a full interval, e.g. 60000 ms for 60 s.
     */
    @Override
    protected final void updateTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
                canFetchAd = true;
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        Logger.doNothing();
                        getAd();
                    }
                }, adRefreshTime * 1000L, adRefreshTime * 1000L);
                int lengthSeed = encodedStrings[1];
                Logger.logInfo(decodeString(lengthSeed, lengthSeed | 0x245, encodedStrings[834] - 1) + adRefreshTime);
            }
        } catch (Exception e) {
            Logger.ignoreError(decodeString(-encodedStrings[849], 377, encodedStrings[207]), e);

        }
    }

    /**
     * Records every non-null child, but only when createAnimation(true) returns an animation; with
     * none, nothing is recorded. Two calls before a removal record a view twice, and
     * removeOldViews handles that without harm.
     */
    private void animateOldViews() {
        int total = getChildCount();
        View child = null;
        if (total > 0) {
            Animation anim = createAnimation(true);
            for (int i = 0; i < total; i++) {
                child = getChildAt(i);
                if (anim != null && child != null) {
                    oldViews.add(child);
                }
            }
        }
    }

    /**
     * Ignores the parent's constraints and forces the size that resizeBanner computed. super
     * measures the children against that exact size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected int getAdWidth() {
        return width;
    }

    @Override
    protected int getAdHeight() {
        return height;
    }

    /**
     * Turns a dp size into pixels, never below 320 by 50 dp, then shrinks it to fit the screen
     * while keeping its shape. For density 2 and 728 by 90 dp on a 720-pixel-wide screen: 1456 by
     * 180 px, width scale 1456/720 = 2.02 beats height scale 1.0, so width becomes 720, height
     * 180/2.02 = 89, and the dp size 360 by 44.
     */
    @Override
    protected final void resizeBanner(String type, int w, int h) {
        DisplayMetrics m = getContext().getResources().getDisplayMetrics();
        float density = m.density;
        int defw = 320;
        int defh = 50;
        if(w < defw) {
            w = defw;
        }
        if(h < defh) {
            h = defh;
        }
        // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 50 dp at density 1.5 gives
        // 75.
        height = (int) (density * h + 0.5F);
        heightDp = h;
        width = (int) (density * w + 0.5F);
        widthDp = w;
        int targetH = height;
        int targetW = width;
        float heightScale;
        // The targets cap the size at the screen's pixel size. When the ad fits, both scales are
        // 1.
        if (m.heightPixels < height) {
            targetH = m.heightPixels;
        }
        if(m.widthPixels < width) {
            targetW = m.widthPixels;
        }
        heightScale = (float) height / targetH;
        float widthScale = (float) width / targetW;
        int separatorSeed;
        // The larger scale decides. If height overflows more, height is pinned to the screen and
        // width is divided by the same scale; otherwise width is pinned and height is scaled. The
        // dp values are recomputed from the pixels by truncation.
        if(heightScale > widthScale) {
            width = (int) (width / heightScale);
            height = targetH;
            widthDp = (int) (width / density);
            heightDp = (int) (targetH / density);
            separatorSeed = encodedStrings[112] - 1;
            new StringBuilder().append(decodeString(-encodedStrings[219], 698, encodedStrings[129] - 1)).append(heightScale)
                    .append(decodeString(separatorSeed, separatorSeed | 0x2c6, encodedStrings[21])).append(widthScale)
                    .append(decodeString(separatorSeed, separatorSeed | 0x2c6, encodedStrings[21])).append(width)
                    .append(decodeString(separatorSeed, separatorSeed | 0x2c6, encodedStrings[21])).append(height)
                    .append(decodeString(separatorSeed, separatorSeed | 0x2c6, encodedStrings[21])).append(widthDp)
                    .append(decodeString(separatorSeed, separatorSeed | 0x2c6, encodedStrings[21])).append(heightDp);
            Logger.doNothing();
        } else {
            width = targetW;
            height = (int) (height / widthScale);
            widthDp = (int) (targetW / density);
            heightDp = (int) (height / density);
            separatorSeed = encodedStrings[112] - 1;
            new StringBuilder().append(decodeString(encodedStrings[834], 741, encodedStrings[242])).append(heightScale)
                    .append(decodeString(separatorSeed, separatorSeed | 0x2c6, encodedStrings[21])).append(widthScale)
                    .append(decodeString(separatorSeed, separatorSeed | 0x2c6, encodedStrings[21])).append(width)
                    .append(decodeString(separatorSeed, separatorSeed | 0x2c6, encodedStrings[21])).append(height)
                    .append(decodeString(separatorSeed, separatorSeed | 0x2c6, encodedStrings[21])).append(widthDp)
                    .append(decodeString(separatorSeed, separatorSeed | 0x2c6, encodedStrings[21])).append(heightDp);
            Logger.doNothing();
        }
    }

    /**
     * Removes every recorded view and forgets them. Removing a view that is no longer a child has
     * no effect.
     */
    private void removeOldViews() {
        Iterator<View> viewIterator = oldViews.iterator();
        View view;
        while (viewIterator.hasNext()) {
            view = viewIterator.next();
            removeView(view);
        }
        oldViews.clear();
    }

    /**
     * Passed to each new ImageBanner. When it reports that the animation has finished, message 2
     * removes the replaced views on the handler thread.
     */
    final AnimationDrawListener animationDrawListener = new AnimationDrawListener() {

        @Override
        public void onAnimationFinished() {
            handler.sendEmptyMessage(2);
        }
    };

    /**
     * Message codes reuse View.VISIBLE, INVISIBLE and GONE, which are 0, 4 and 8, so the extra
     * codes 2 and -4 do not collide. -4 also hides the view, 2 removes the replaced views, and
     * unknown codes are ignored.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -4:
                    AdView.this.setVisibility(View.GONE);
                    break;
                case 2:
                    removeOldViews();
                    break;
                case View.VISIBLE:
                    AdView.this.setVisibility(View.VISIBLE);
                    break;
                case View.INVISIBLE:
                    AdView.this.setVisibility(View.INVISIBLE);
                    break;
                case View.GONE:
                    AdView.this.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Refits the ad to the new screen size. Three banner modes update the ImageBanner's layout,
     * and the rich-media mode updates the MraidView's. Any other mode, or no config, leaves the
     * layout as it is.
     */
    @Override
    protected void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        try {
            if (bannerConfig != null) {
                String mode = bannerConfig.getMode();
                if (mode.equals(decodeString(encodedStrings[449], 731, 73))
                        || mode.equals(decodeString(-encodedStrings[219], 769, encodedStrings[145]))
                        || mode.equals(decodeString(41, 328, encodedStrings[29]))) {
                    // Message 2 is only queued, so the replaced views go after this method
                    // returns.
                    handler.sendEmptyMessage(2);
                    resizeBanner(mode, bannerConfig.getBannerWidth(),
                            bannerConfig.getBannerHeight());
                    // Only an attached child gets new layout params of the recomputed pixel size.
                    if (imageBanner != null && imageBanner.isWindowAttached()) {
                        FrameLayout.LayoutParams paramsNew = new FrameLayout.LayoutParams(width, height);
                        updateViewLayout(imageBanner, paramsNew);
                    }
                } else if (mode.equals(decodeString(encodedStrings[9] + 1, 750, -encodedStrings[131]))) {
                    handler.sendEmptyMessage(2);
                    resizeBanner(decodeString(encodedStrings[9] + 1, 750, -encodedStrings[131]),
                            bannerConfig.getBannerWidth(), bannerConfig.getBannerHeight());
                    if (mraidView != null && mraidView.isWindowAttached()) {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                        updateViewLayout(mraidView, params);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logWarningWithException(decodeString(mask & 0x3b, 645, -encodedStrings[849]), e);
        }
    }

    /**
     * setBackground exists from API 16, and older versions use the deprecated
     * setBackgroundDrawable. Exceptions are swallowed, so a failed restore never stops an ad load.
     */
    private void setBackGround() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(bannerBgDrawable);
            } else {
                //noinspection deprecation
                setBackgroundDrawable(bannerBgDrawable);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Text for decodeString. Each entry is a step from one character value to the next, and some
     * entries are also used as arguments to the decoders.
     */
    private static final byte[] encodedStrings = {109, 34, 113, -80, 4, -13, 4, -34, 36, 46, 1, -2, 4, -81, 80, -11, 1, 19, -2, 1,
            -12, 0, -67, 88, -14, 2, 4, -6, -68, 77, 4, -13, 4, 6, 6, -6, -70, 67, 0, 14, 1, -8, 14, -81, 66, 4, -14,
            20, -3, 36, -13, 4, 6, 6, -6, -70, 67, 0, 14, 1, -8, 14, -81, 66, 4, -8, -5, 6, -8, 15, -7, 0, 6, -7, 8, 8,
            -13, -42, -25, 2, -4, 2, -46, 36, 5, -11, 7, -1, 38, -4, 12, -10, -7, 12, -2, 11, -9, 6, -6, -70, 34, 36,
            -13, 20, -3, 19, -86, 71, 13, -2, -1, -76, 57, -10, 32, -49, -25, -2, -43, -25, 5, -11, 7, -1, -68, 86, -2,
            -5, -75, 74, 11, -82, 79, 8, -8, 1, 36, -67, 77, 4, -13, 4, 2, 0, -67, 84, 3, -17, 1, 3, 15, 1, -12, 16, -8,
            1, 14, 36, -67, 86, -2, -5, -75, 74, 11, -82, 79, 8, -8, 1, 46, 1, -2, 4, -81, 74, 6, -77, 80, 0, -42, 45,
            0, -7, 4, -1, 15, -2, -16, 20, -10, 7, 0, -42, 38, -6, 14, -6, -1, 0, 20, 2, 13, -12, 15, -10, -71, 85, -10,
            5, -7, -68, 68, 6, -6, 14, -6, -1, 0, -53, 17, -29, 36, -67, 79, 2, 6, -83, 77, 4, -13, 4, 2, 0, -53, -13,
            46, 38, -16, 9, -4, -67, 69, -2, 20, -18, -64, 74, 11, -82, 79, 8, -8, 1, -61, 36, -13, 20, -3, 19, -86, 69,
            2, 15, 2, -1, -2, 11, -19, 0, 38, -4, 12, -10, -7, 12, -2, 11, -9, 6, -6, -70, 34, 36, -13, 20, -3, 19, -60,
            -25, 46, 1, -2, 4, -81, 80, -11, 1, 19, -2, 1, -12, 0, -67, 88, -14, 2, 4, -6, -68, 74, 6, -4, 12, -7, -2,
            18, -16, 6, -6, -70, 66, 4, 36, -67, 83, -12, 13, 5, -15, 15, 2, -14, 0, -67, 67, 4, 2, 10, 4, -8, 6, -6,
            -70, 83, -12, 2, 13, -12, 15, -10, -71, 85, -10, 5, -7, -54, -13, 34, 34, 14, 4, 3, -10, 6, -6, -70, 83,
            -12, 13, 5, -15, 15, 2, -69, 1, 1, -13, 36, -13, 20, -3, 19, -86, 70, 14, 1, -2, 4, -55, -25, 36, -67, 83,
            -12, 13, 5, -15, 15, 2, -83, 74, 11, -82, 69, 6, 11, -17, 2, 11, -6, 0, -53, 20, 9, 3, 8, -16, -16, 22, 5,
            -7, 14, -29, 21, 11, -12, -3, 4, -67, 66, 4, -15, 21, 11, -12, -3, 4, -4, -11, -2, 20, -14, -16, 22, 5, -7,
            14, -44, 52, -20, 3, 12, 5, -10, 7, 0, 18, 18, 2, -13, 14, -8, 6, -6, -70, 70, 20, -20, 3, 12, 5, -10, 7, 0,
            36, -67, 79, 2, 6, -83, 77, 4, -13, 4, 2, 0, -7, 0, 6, 13, -7, -13, 20, -12, -1, 18, -18, 14, -6, 6, -6, 36,
            -13, 4, 6, 6, -6, -70, 46, 38, -16, 9, -4, -67, 66, 4, -53, 1, 10, -3, 0, -8, 52, -18, -1, 18, -10, 7, 0,
            -77, 80, -11, 1, 19, -2, -12, 0, -67, 88, -14, 2, 4, -6, -68, 81, -14, 18, 2, -9, 6, -6, -70, 35, 32, 14, 1,
            -8, 14, -81, 66, 4, -67, 75, 10, -3, 0, -51, -25, 46, 1, -2, 4, -81, 80, -11, 1, 19, -2, 1, -12, 0, -67, 88,
            -14, 2, 4, -6, -68, 77, 4, -13, 4, 6, 6, -6, -70, 83, -8, -5, 6, -71, 78, -7, 0, 6, -7, -64, 67, 0, 14, 1,
            -8, 14, -81, 66, 4, -14, 8, -42, 74, 11, -82, 69, 6, 11, -17, 2, 11, -6, 0, -55, -11, 81, -3, -6, -3, 19,
            -13, -68, 70, 10, -12, 2, 11, -6, -68, 85, -4, -78, 83, -12, -1, 3, 5, 14, -16, -68, 66, 4, 16, -68, 46, 1,
            -2, 4, -81, 80, -11, 1, 19, -2, 1, -12, 0, -67, 88, -14, 2, 4, -6, -68, 83, -12, 9, 3, 8, -12, 6, -6, -70,
            34, 36, 19, -12, -3, 19, 46, 1, -2, 4, -81, 80, -11, 1, 19, -2, 1, -12, 0, -67, 88, -14, 2, 4, -6, -68, 77,
            4, -13, 4, 6, 6, -6, -70, 66, 4, -53, 14, 7, -70, 69, -2, 20, -18, -64, 74, 11, -82, 79, 8, -8, 1, 46, 2, 6,
            -11, -2, 14, -81, 66, 4, -67, 83, -12, 13, 5, -15, 15, 2, -83, 74, 11, -82, 66, 12, 7, -12, -3, 4, 22, -88,
            74, 6, -77, 81, 3, -2, -7, 12, -12, 15, 1, -68, -13, 49, 29, -6, -3, 19, -13, -68, 88, -21, 9, 12, -69, 1,
            1, 20, 9, 3, 8, -16, -16, 22, 5, -7, 14, -29, 21, 11, -12, -3, 4, 36, -13, 20, -3, 19, -86, 77, 4, 5, 2,
            -83, 71, 10, 7, -17, 19, -1, -68, -13, 51, 20, 9, 3, 8, -12, 6, -6, -70, 85, -11, 11, -12, -3, 4, -37, 1, 1};
    private static int mask = 222;

    /**
     * Text for decodeRequestString, laid out the same way with its own step rule. Several entries
     * also serve as arguments to it.
     */
    private static final byte[] requestStrings = {67, -71, -12, -105, 4, -10, 3, 12, -10, 22, -18, -2, 12, 14,
            28, -7, 37, -48, 30, -2, 26, -19, -42, 67, -44, 8, 31, -33, -7, 31, 5, -18, -10, 25, 30,
            -11, -33, 28, 33, 17, -50, 11, 51, 5, -67, 23, 13, 17, -27, 10, 13, 9, -34, 23, 13, 17,
            -27, 10, 13, 8, -19, 17, 22, -4, -23, 9, 30, -45, 5, 21, 31, -30, -12, 28, -7, 37, -48,
            30, -2, 26, -19, -42, 67, -44, 8, 31, -33, -7, 31, 5, -18, -10, 25, 30, -11, -33, 28,
            33, 17, -50, 11, 51, 5, -67, 24, 13, 37, -48, 8, 30, 9, -35, 17, 21, -2, -38, 21, 32,
            -12, -33, 25, 32, -34, -6, 31, 4, 25, -50, 33, 5, 8, -21, 20, 5, -30, 8, 42, -31, 47,
            -42, 15, 37, 7, 3, 28, -7, 37, -48, 30, -2, 26, -19, -42, 67, -44, 8, 31, -33, -7, 31,
            5, -18, -10, 25, 30, -11, -33, 28, 33, 17, -50, 11, 51, 5, -67, 24, 13, 37, -48, 8, 30,
            9, -35, 17, 21, -2, -38, 24, 13, 37, -48, 8, 30, 9, -35, 17, 22, -4, -23, 9, 30, -45, 5,
            21, 31, -30, -12, 18, -16, 7, 28, -7, 37, -48, 30, -2, 26, -19, -42, 67, -44, 8, 31,
            -33, -7, 31, 5, -18, -10, 25, 30, -11, -33, 28, 33, 17, -50, 11, 51, 5, -67, 32, -17,
            42, -44, 22, -8, 26, -32, 35, 5, 8, -37, 49, 29, -21, -27, 9, -8, 59, -52, 12, -7, 42,
            -34, 21, 42, -17, -42, 20, 34, 17, -63, 25, 28, 10, 7, 12, 9, -2, 12, -11, 11, 4, -2,
            11, 2, 22, -16, 2, 5, -1, 15, -3, 5, -2, -3, 18, -10, 2, 2, 14, -8, 14, 11, -8, -2, 5,
            6, -2, 12, 28, -7, 37, -48, 30, -2, 26, -19, -42, 67, -44, 8, 31, -33, -7, 31, 5, -18,
            -10, 25, 30, -11, -33, 28, 33, 17, -50, 11, 51, 5, -67, 32, -17, 42, -44, 22, -8, 26,
            -32, 35, 5, 8, -37, 49, 28, -28, -23, 12, 51, -28, -20, 19, 5, 37, -61, 30, 5, 18, -41,
            21, 31, -30, -12, 11, 4, -2, -9, 11, 17, -16, 16, 5, -14, 22, -10, 10, -2, 10, 0, -13,
            -2, 12, 14, 28, -7, 37, -48, 30, -2, 26, -19, -42, 67, -44, 8, 31, -33, -7, 31, 5, -18,
            -10, 25, 30, -11, -33, 28, 33, 17, -50, 11, 51, 5, -67, 23, 13, 17, -27, 10, 13, 9, -34,
            32, 5, 8, -21, 20, 5, -30, 8, 42, -31, 47, -42, 15, 37, 7, 3, 11, -11, 3, 21, -3, 5, -2,
            16, -12, 3, 18, 0};
    private static int requestKey = 113;

    /**
     * Steps for the rich-media type name built in parseAd's posted Runnable.
     */
    private static final byte[] mraidTypeBytes = {47, 66, -23, -83, -11, -8, 3, -11, 12, -10, -3, 3, -10};
    private static int mraidTypeKey = 37;

    /**
     * Text for decodeMraidString, read by fetchJS for the script address and request method.
     */
    private static final byte[] mraidStrings = {8, 23, -106, -7, 36, 1, 45, -40, 42, -32, 4, 53, 37, -9, -38, 31, 39,
            25, -53, 32, 40, 12, -34, 50, -22, 50, -31, 24, 0, 55, 28, -39, 60, -42, -3, 39, 50, 4, -48, 51, 37, 12,
            -61, 43, 13, -10, 12, 42, -22, 8, 1, 13, -4};
    private static int mraidKey = 214;

    /**
     * Decodes a string packed into {@link #encodedStrings}.
     */
    private static String decodeString(int lengthSeed, int indexSeed, int valueSeed) {
        // Reading starts at index 815 minus indexSeed. The string has 57 minus lengthSeed
        // characters, e.g. 16 for lengthSeed 41. The first character is valueSeed plus 32, and
        // each next one adds the next entry minus 1. A length of zero or less throws, so
        // lengthSeed must stay below 57.
        int index = 815 - indexSeed;
        byte[] buffer = encodedStrings;
        int i = 0;
        int size = 57 - lengthSeed;
        int value = valueSeed + 32;
        byte[] bytes = new byte[size];
        if (buffer == null) {
            value = size + index++ - 1;
        }
        while(true) {
            bytes[i] = (byte) value;
            i++;
            if(i == size) {
                // new String(bytes, 0) treats each byte as unsigned, and intern makes equal
                // results the same object.
                return new String(bytes, 0).intern();
            }
            byte step = buffer[index];
            index++;
            value = value + step - 1;
        }
    }

    /**
     * Decodes a string packed into {@link #requestStrings}.
     */
    private static String decodeRequestString(int indexSeed, int valueSeed, int lengthSeed) {
        // The string has 72 minus lengthSeed characters, read from index indexSeed plus 4. The
        // first is valueSeed plus 97, and each next one subtracts the entry and adds 3. It reads
        // one entry fewer than its length, e.g. 9 entries for a 10-character string.
        int i = 0;
        int value = valueSeed + 97;
        int size = 72 - lengthSeed;
        byte[] buffer = requestStrings;
        int index = indexSeed + 4;
        byte[] bytes = new byte[size];
        int last = size - 1;
        if (buffer == null) {
            index++;
            value = value + -last + 3;
        }
        while (true) {
            bytes[i] = (byte) value;
            if (i == last) {
                return new String(bytes, 0).intern();
            }
            i++;
            byte step = buffer[index];
            index++;
            value = value + -step + 3;
        }
    }

    /**
     * Decodes a string packed into {@link #mraidStrings}.
     */
    private static String decodeMraidString(int valueSeed, int lengthSeed, int indexSeed) {
        // The arguments are scaled: the index is 47 times indexSeed plus 4, the length 45 times
        // lengthSeed plus 3, and the first value 26 times valueSeed plus 71. Each next character
        // subtracts the entry and adds 11, so lengthSeed 1 gives 48 characters. Unlike the other
        // two, this result is not interned, and fetchJS interns it.
        byte[] buffer = mraidStrings;
        int index = 47 * indexSeed + 4;
        int size = 45 * lengthSeed + 3;
        int i = -1;
        int value = 26 * valueSeed + 71;
        byte[] bytes = new byte[size];
        int last = size - 1;
        if (buffer == null) {
            int previous = index;
            index++;
            value = previous + -last + 11;
        }
        while (true) {
            i++;
            bytes[i] = (byte) value;
            if (i == last) {
                return new String(bytes, 0);
            }
            byte step = buffer[index];
            index++;
            value = value + -step + 11;
        }
    }

}
