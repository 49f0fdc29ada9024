/*
 * Runs a VAST video ad inside AdActivity and reports its end through AdActivity's handler. The
 * constructor builds the views from the parsed creative and its AdParameters, and start() sets the
 * player listeners, begins the icon download and schedules the close button. Once the media is
 * prepared, onMediaReady starts playback and posts the progress updater and, for an icon with a
 * time offset, the icon poller, all on the shared handler. On completion an EndcardWebView shows
 * the companion, or close() sends -3. The nested runnables and callbacks work on the layout's
 * shared fields, chiefly iconLoading, iconOffset, iconDuration, trackingParams and mediaEnded.
 */
package com.velmetro.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * Plays a VAST video ad full screen in AdActivity: the creative's media file in a VideoView with
 * its controls and progress (a tap opens its click-through), its icon, its tracking events, a
 * close button and, when the ad has a companion, an endcard after the video. It reports to
 * AdActivity's handler: -3 when closed, -4 when the ad cannot play (AdActivity shows the layout
 * itself, so never 0).
 */
public class VpaidLayout extends FrameLayout {
    /** AdActivity's handler messages. */
    private static final int CLOSED = -3;
    private static final int FAILED = -4;
    /** The close button's id in the activity's content frame; CloseButtonRemover removes it. */
    static final int CLOSE_ID = 439759797;
    /**
     * Progress events sent at one quarter, one half and three quarters of the duration; quartile
     * indexes the next one due, so each is sent at most once.
     */
    private static final String[] QUARTILES = {"firstQuartile", "midpoint", "thirdQuartile"};

    final Activity activity;
    final Handler handler;
    final ImageView iconView;
    /**
     * Set when the icon download starts and again when the bitmap is applied, and cleared when the
     * download yields no bitmap; onMediaReady starts the poller only while it is true.
     */
    boolean iconLoading;
    /** Playback second at which the icon shows (IconPoller). */
    long iconOffset;
    /** How long the icon stays once shown, in ms (IconHider through scheduleIconHide). */
    long iconDuration;
    /** Sent with every tracking address; never null. */
    final List<BasicNameValuePair> trackingParams = new ArrayList<BasicNameValuePair>();
    final VideoView videoView;
    /**
     * Guards onMediaReady, so a second prepared callback neither restarts playback nor sends start
     * tracking twice.
     */
    boolean mediaReady;
    /**
     * Set on completion or close; progressUpdater stops reposting once it sees it.
     */
    boolean mediaEnded;
    /**
     * AdParameters, or the parser's defaults; supplies whether and when to add the close button
     * and the refresh times after a click or an endcard close.
     */
    final XmlParser.AdParamsParser config;
    final TextView controlsView;
    final ProgressBar progressView;
    final XmlParser.Creative vastAd;
    /**
     * Kept only for the companion lookup when the video completes.
     */
    private final XmlParser parser;
    /**
     * When non-null, played in place of the creative's media file.
     */
    private final Uri uri;
    /**
     * Dismissed once the media is ready; may be null.
     */
    private final ProgressDialog progressDialog;
    /**
     * Index into QUARTILES of the next progress event, from 0 up to 3 once all are sent.
     */
    private int quartile;
    /** Shows the icon at its offset (IconPoller reposts itself until then). */
    private final Runnable iconPoller = new IconPoller(this);

    /** Shows the playback position and the seconds left, once a second while playing. */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // After completion or close the updater ends by not reposting itself.
            if (mediaEnded) {
                return;
            }
            int position = videoView.getCurrentPosition();
            int duration = videoView.getDuration();
            // The duration is zero or less until the player knows it, so the views and the
            // quartiles wait for a later tick.
            if (duration > 0) {
                progressView.setMax(duration);
                progressView.setProgress(position);
                // Rounds the remaining time up to whole seconds: duration 30000 and position 12500
                // leave 17500 ms, shown as (17500 + 999) / 1000 = 18.
                controlsView.setText(String.valueOf((duration - position + 999) / 1000));
                // One tick can send several quartiles if several thresholds were passed; the
                // products are long so position * 4 cannot overflow. With duration 30000 and
                // position 15200, 60800 >= 30000 sends firstQuartile and 60800 >= 60000 sends
                // midpoint, while thirdQuartile waits for 90000.
                while (quartile < QUARTILES.length && position * 4L >= duration * (quartile + 1L)) {
                    track(QUARTILES[quartile++]);
                }
            }
            // Reposts on the same handler that close() removes it from.
            handler.postDelayed(this, 1000L);
        }
    };

    /**
     * @param listener not used: AdActivity passes null and reports through its handler.
     */
    public VpaidLayout(Activity activity, XmlParser parser, Handler handler, Uri uri, AdListener listener, ProgressDialog progressDialog) {
        super(activity);
        this.activity = activity;
        this.parser = parser;
        this.handler = handler;
        this.uri = uri;
        this.progressDialog = progressDialog;
        // A null parser leaves vastAd null; start() then sends -4.
        this.vastAd = parser == null ? null : parser.getCreative();
        XmlParser.AdParamsParser params = vastAd == null ? null : vastAd.getAdParams();
        try {
            // Without AdParameters the ad runs on the parser's defaults.
            if (params == null) {
                params = new XmlParser.AdParamsParser("{}", false);
            }
        } catch (Exception e) {
            // If building the defaults throws, only a log entry is made and params stays null.
            Logger.ignoreError("AdParams", e);
        }
        this.config = params;
        setBackgroundColor(Color.BLACK);
        // Density turns the dp sizes below into pixels: an icon 60 wide at density 2.0 gets 120
        // px.
        float density = getResources().getDisplayMetrics().density;

        // Children draw in the order added, so the video lies under the progress bar, the
        // countdown text and the icon.
        videoView = new VideoView(activity);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        progressView = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        controlsView = new TextView(activity);
        controlsView.setTextColor(Color.WHITE);
        controlsView.setPadding((int) (8 * density), 0, 0, (int) (8 * density));
        addView(controlsView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));

        iconView = new ImageView(activity);
        // Hidden until IconApplier or IconPoller shows it.
        iconView.setVisibility(View.GONE);
        XmlParser.IconParser icon = vastAd == null ? null : vastAd.getIconParser();
        if (icon != null) {
            // Only "right" and "bottom", in any case, move the icon; any other value, null
            // included, gives left and top.
            int gravity = ("right".equalsIgnoreCase(icon.getxPosition()) ? Gravity.RIGHT : Gravity.LEFT)
                    | ("bottom".equalsIgnoreCase(icon.getyPosition()) ? Gravity.BOTTOM : Gravity.TOP);
            addView(iconView, new LayoutParams((int) (icon.getWidth() * density), (int) (icon.getHeight() * density), gravity));
        }
    }

    /** Starts the ad: the media, the icon and the close button; -4 when there is nothing to play. */
    public void start() {
        String media = vastAd == null ? null : vastAd.getMediaFileUrl();
        // An explicit uri lets the ad play without a media file, but a creative is still required
        // for tracking, the icon and the click-through.
        if (vastAd == null || (uri == null && (media == null || media.trim().isEmpty()))) {
            Logger.logError("No playable video ad");
            handler.sendEmptyMessage(FAILED);
            return;
        }
        // The listeners are set before setVideoURI, so they are in place when preparing begins.
        videoView.setOnPreparedListener(mp -> onMediaReady());
        videoView.setOnCompletionListener(mp -> onMediaEnded());
        // On a player error the controls and close button are removed and -4 is sent; returning
        // true marks the error handled, so VideoView shows no error dialog of its own and does not
        // call the completion listener.
        videoView.setOnErrorListener((mp, what, extra) -> {
            Logger.logError("Video error: " + what + ", " + extra);
            handler.post(new ControlsHider(this));
            handler.post(new CloseButtonRemover(this));
            handler.sendEmptyMessage(FAILED);
            return true;
        });
        // The media address is trimmed so whitespace around the XML text does not end up in the
        // parsed URI.
        videoView.setVideoURI(uri != null ? uri : Uri.parse(media.trim()));
        String clickThrough = vastAd.getVideoClickThrough();
        if (clickThrough != null && !clickThrough.trim().isEmpty()) {
            // The trimmed click-through opens in another app; playback is not stopped here.
            videoView.setOnClickListener(v -> UrlIntentLauncher.openExternalUrl(activity, clickThrough.trim()));
        }

        XmlParser.IconParser icon = vastAd.getIconParser();
        if (icon != null && icon.getStaticUrl() != null) {
            // Until the icon is in place (IconApplier sets the offset), an offset icon waits.
            if (icon.getOffset() != null && icon.getOffset().contains(":")) {
                // IconPoller compares iconOffset with playback seconds, so this value is never
                // reached before IconApplier sets the parsed offset.
                iconOffset = Long.MAX_VALUE;
            }
            String click = icon.getIconClickThrough() == null ? null : icon.getIconClickThrough().trim();
            // The icon's click address is trimmed, or null when absent; IconApplier attaches a
            // click listener only when it is non-empty.
            new IconLoader(this, click, icon, icon.getOffset(), icon.getDuration(), icon.getStaticUrl().trim()).start();
        }
        if (config.isAddClose()) {
            // getCloseDelay is passed to postDelayed, so it is taken as milliseconds.
            handler.postDelayed(this::addClose, config.getCloseDelay());
        }
    }

    private void onMediaReady() {
        if (mediaReady) {
            return;
        }
        mediaReady = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Playback begins only once prepared, and start tracking is sent at that moment.
        videoView.start();
        track("start");
        XmlParser.IconParser icon = vastAd.getIconParser();
        // The poller runs only for an icon whose offset is a time and whose download has not
        // failed; other icons are shown by IconApplier directly.
        if (iconLoading && icon.getOffset() != null && icon.getOffset().contains(":")) {
            handler.post(iconPoller);
        }
        // Posted rather than run, so the first update happens on the next handler turn.
        handler.post(progressUpdater);
    }

    private void onMediaEnded() {
        // Stops the progress updater at its next run.
        mediaEnded = true;
        track("complete");
        handler.post(new ControlsHider(this));
        XmlParser.CompanionAdParser companion = parser.getCompanion();
        // A companion counts only with an iframe, HTML or static resource; otherwise the ad closes
        // at once.
        if (companion != null && (companion.getIframeUrl() != null || companion.getHtmlUrl() != null || companion.getStaticUrl() != null)) {
            // The endcard brings its own close button (addClose).
            handler.post(new CloseButtonRemover(this));
            EndcardWebView endcard = new EndcardWebView(this);
            // Added last, so the endcard covers the video and the icon.
            addView(endcard, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            endcard.show(companion);
        } else {
            close();
        }
    }

    /** Puts the close button on the activity's content frame; CloseButtonRemover takes it off. */
    void addClose() {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Returns when the activity has no content frame or the button is already there, so
        // repeated calls add at most one button.
        if (content == null || content.findViewById(CLOSE_ID) != null) {
            return;
        }
        ImageView close = new ImageView(activity);
        close.setId(CLOSE_ID);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(v -> close());
        // The button lives in the activity's content frame, not in this layout, which is why
        // CloseButtonRemover looks it up there by CLOSE_ID.
        content.addView(close, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    /** Ends the ad: AdActivity closes on -3. */
    void close() {
        mediaEnded = true;
        // Removing the updater and poller first, and setting mediaEnded above, stops both from
        // touching the player after playback is stopped.
        handler.removeCallbacks(progressUpdater);
        handler.removeCallbacks(iconPoller);
        videoView.stopPlayback();
        handler.post(new CloseButtonRemover(this));
        // Queued after the button removal posted above, so the handler removes the button before
        // it handles -3.
        handler.sendEmptyMessage(CLOSED);
    }

    /** Sends the creative's tracking addresses for the event, if it has any. */
    void track(String event) {
        // A creative with no event map, or no entry for the event, sends nothing.
        Set<String> urls = vastAd.getTrackingEventMap() == null ? null : vastAd.getTrackingEventMap().get(event);
        if (urls != null && !urls.isEmpty()) {
            sendTracking(this, urls.toArray(new String[0]));
        }
    }

    /** Ends the ad after the refresh time, in seconds. */
    void scheduleRefresh(int seconds) {
        // seconds * 1000L keeps the product in long; zero ends the ad on the next handler turn.
        handler.sendEmptyMessageDelayed(CLOSED, seconds * 1000L);
    }

    /**
     * Takes the closed endcard off and brings the close button back; the ad ends after the
     * refresh time, in seconds.
     */
    void scheduleRefresh(EndcardWebView endcard, int seconds) {
        // The endcard's close button is a child of this layout, not of the endcard, so it has to
        // be removed separately.
        removeView(endcard.closeButton);
        removeView(endcard);
        endcard.destroy();
        // The layout's close button returns for the time left until the refresh.
        addClose();
        scheduleRefresh(seconds);
    }

    /** "HH:MM:SS" or "HH:MM:SS.mmm" in ms. */
    static long parseTime(String time) {
        // parts[2] is parsed as a double so fractions survive: "00:01:05.5" gives (0 * 3600 + 60 +
        // 5.5) * 1000 = 65500 ms. Fewer than three parts throw, which IconApplier's handlers
        // catch.
        String[] parts = time.trim().split(":");
        return (long) ((Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Double.parseDouble(parts[2])) * 1000);
    }

    /** Fetches each address, with the tracking parameters added to its query, off the UI thread. */
    static void sendTracking(VpaidLayout layout, String[] urls) {
        String[] sent = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            // Each name and value is URI-encoded and joined with ? for the first parameter and &
            // after, so an address without a query gets ?iconView=1 and one with a query gets
            // &iconView=1.
            StringBuilder url = new StringBuilder(urls[i].trim());
            // trackingParams only grows during the ad, so later events carry the flags of earlier
            // ones, such as iconView once the icon has shown.
            for (BasicNameValuePair param : layout.trackingParams) {
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(Uri.encode(param.getName())).append('=').append(Uri.encode(param.getValue()));
            }
            sent[i] = url.toString();
        }
        // The addresses are complete before the thread starts, so parameters added later do not
        // change this send, and the network calls stay off the handler's thread.
        new Thread(new UrlFetchTask(Utils.getRegion(), sent), "tracking").start();
    }

    /**
     * The delay is in ms; IconPoller passes iconDuration.
     */
    static void scheduleIconHide(VpaidLayout layout, long delay) {
        layout.handler.postDelayed(new IconHider(layout), delay);
    }

    /**
     * Takes the close button off the activity's content frame by CLOSE_ID; does nothing when the
     * frame or the button is absent.
     */
    static final class CloseButtonRemover implements Runnable {
        final VpaidLayout layout;

        CloseButtonRemover(final VpaidLayout layout) {
            this.layout = layout;
        }

        @Override
        public final void run() {
            try {
                Logger.doNothing();
                FrameLayout frameLayout = this.layout.activity.findViewById(android.R.id.content);
                if (frameLayout != null) {
                    ImageView imageView = frameLayout.findViewById(CLOSE_ID);
                    if (imageView != null) {
                        frameLayout.removeView(imageView);
                    }
                    Logger.doNothing();
                }
            } catch (Exception ex) {
                Logger.ignoreError("RemoveClose error", ex);
            }
        }
    }

    /**
     * Carries the icon's address, click address and timing strings through the download; onResult
     * gets the bitmap and moves the view work to the handler.
     */
    static final class IconLoader implements LoadCallback<Bitmap> {
        final String clickUrl;
        final String duration;
        final XmlParser.IconParser iconParser;
        final String iconUrl;
        final VpaidLayout layout;
        final String offset;

        IconLoader(final VpaidLayout layout, final String clickUrl, final XmlParser.IconParser iconParser, final String offset, final String duration, final String iconUrl) {
            this.layout = layout;
            this.clickUrl = clickUrl;
            this.iconParser = iconParser;
            this.offset = offset;
            this.duration = duration;
            this.iconUrl = iconUrl;
        }

        @Override
        public final void onResult(final Bitmap bitmap) {
            try {
                if (bitmap != null) {
                    // The bitmap is applied on the layout's handler, where the other view work
                    // runs.
                    this.layout.handler.post(new IconApplier(this, bitmap));
                    return;
                }
                // A null bitmap clears iconLoading, so onMediaReady starts no poller for this
                // icon.
                this.layout.iconLoading = false;
            } catch (Exception ex) {
                Logger.ignoreError("FormatIcon issue", ex);
            }
        }

        @Override
        public final void start() {
            // Set before the download starts, so a media-ready callback that comes first still
            // starts the poller.
            this.layout.iconLoading = true;
            new ImageDownloadTask(this.iconUrl, this).execute(new Void[0]);
        }
    }

    /**
     * Sets the bitmap and click listener, then decides when the icon shows: an icon with a time
     * offset waits for IconPoller, any other shows at once.
     */
    static final class IconApplier implements Runnable {
        final IconLoader owner;
        final Bitmap bitmap;

        IconApplier(final IconLoader owner, final Bitmap bitmap) {
            this.owner = owner;
            this.bitmap = bitmap;
        }

        @Override
        public final void run() {
            try {
                if (this.owner.clickUrl != null && !this.owner.clickUrl.isEmpty()) {
                    this.owner.layout.iconView.setOnClickListener(new IconClickListener(this));
                }
                this.owner.layout.iconView.setImageBitmap(this.bitmap);
                this.owner.layout.iconLoading = true;
                new StringBuilder("offset: ").append(this.owner.offset).append(", duration: ").append(this.owner.duration);
                Logger.doNothing();
                if (this.owner.offset != null && this.owner.offset.contains(":")) {
                    // Kept in whole seconds to match IconPoller's playback seconds: "00:00:05.900"
                    // gives 5900 ms, then 5 s. This replaces the Long.MAX_VALUE set in start().
                    this.owner.layout.iconOffset = VpaidLayout.parseTime(this.owner.offset) / 1000L;
                    if (this.owner.duration != null && this.owner.duration.contains(":")) {
                        // The duration stays in ms because it becomes a postDelayed delay.
                        this.owner.layout.iconDuration = VpaidLayout.parseTime(this.owner.duration);
                    }
                } else if (this.owner.duration != null && this.owner.duration.contains(":")) {
                    try {
                        // Shown now; IconHider is scheduled only from IconPoller, after an offset
                        // is reached.
                        this.owner.layout.iconView.setVisibility(View.VISIBLE);
                        this.owner.layout.iconDuration = VpaidLayout.parseTime(this.owner.duration);
                    } catch (Exception ex) {
                        Logger.ignoreError("Exception in icon time delay: duration", ex);
                    }
                } else {
                    // With no usable offset or duration, the icon is shown at once.
                    this.owner.layout.iconView.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex2) {
                Logger.ignoreError("Exception in icon time delay", ex2);
            }
        }
    }

    /**
     * Opens the icon's click-through, sends its click tracking with iconClick=1, stops the video
     * once the player has started, and ends the ad after the click refresh time.
     */
    static final class IconClickListener implements View.OnClickListener {
        final IconApplier outer;

        IconClickListener(final IconApplier outer) {
            this.outer = outer;
        }

        @Override
        public final void onClick(final View view) {
            try {
                UrlIntentLauncher.openExternalUrl(this.outer.owner.layout.activity, this.outer.owner.clickUrl);
                final Set<String> iconClickTracking = this.outer.owner.iconParser.getIconClickTracking();
                if (iconClickTracking != null && !iconClickTracking.isEmpty()) {
                    final String[] array = new String[iconClickTracking.size()];
                    iconClickTracking.toArray(array);
                    Logger.logInfo("Sending icon click tracking: ");
                    // Added before sending, so these addresses and every later one carry
                    // iconClick=1.
                    this.outer.owner.layout.trackingParams.add(new BasicNameValuePair("iconClick", "1"));
                    VpaidLayout.sendTracking(this.outer.owner.layout, array);
                }
            } catch (Exception ex) {
                Logger.logError("Icon clicked failed:" + ex.getMessage());
            }
            // Runs even when opening or tracking threw, since that exception is caught above.
            if (this.outer.owner.layout.videoView != null && (this.outer.owner.layout.mediaReady || this.outer.owner.layout.mediaEnded)) {
                this.outer.owner.layout.videoView.stopPlayback();
            }
            // scheduleRefresh sends -3 after getClickRefreshTime seconds.
            this.outer.owner.layout.scheduleRefresh(this.outer.owner.layout.config.getClickRefreshTime());
        }
    }

    /**
     * Posted on player error and on completion, so the countdown and bar disappear.
     */
    static final class ControlsHider implements Runnable {
        final VpaidLayout layout;

        ControlsHider(final VpaidLayout layout) {
            this.layout = layout;
        }

        @Override
        public final void run() {
            try {
                // Hides the controls and progress views. Any exception is ignored.
                this.layout.controlsView.setVisibility(View.GONE);
                this.layout.progressView.setVisibility(View.GONE);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Posted by scheduleIconHide after iconDuration ms.
     */
    static final class IconHider implements Runnable {
        final VpaidLayout layout;

        IconHider(final VpaidLayout layout) {
            this.layout = layout;
        }

        @Override
        public final void run() {
            // Hides the icon if the view exists.
            if (this.layout.iconView != null) {
                this.layout.iconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks once a second, in whole playback seconds, whether the icon's offset has been reached.
     */
    static final class IconPoller implements Runnable {
        final VpaidLayout layout;

        IconPoller(final VpaidLayout layout) {
            this.layout = layout;
        }

        @Override
        public final void run() {
            try {
                // Integer division: 4999 ms counts as 4 s, so an offset of 5 s shows at 5000 ms or
                // later, within a second of it.
                final long seconds = this.layout.videoView.getCurrentPosition() / 1000;
                if (this.layout.iconOffset <= seconds) {
                    this.layout.iconView.setVisibility(View.VISIBLE);
                    // iconView=1 joins trackingParams before sending, so the view tracking and
                    // every later event carry it.
                    this.layout.trackingParams.add(new BasicNameValuePair("iconView", "1"));
                    final Set<String> iconViewTracking = this.layout.vastAd.getIconParser().getIconViewTracking();
                    if (iconViewTracking != null && !iconViewTracking.isEmpty()) {
                        final String[] array = new String[iconViewTracking.size()];
                        iconViewTracking.toArray(array);
                        Logger.logInfo("Sending icon view tracking: ");
                        VpaidLayout.sendTracking(this.layout, array);
                    }
                    // A zero duration, when none parsed, leaves the icon showing.
                    if (this.layout.iconDuration > 0L) {
                        VpaidLayout.scheduleIconHide(this.layout, this.layout.iconDuration);
                    }
                    // The run does not repost, and removeCallbacks also drops any other queued
                    // copy.
                    this.layout.handler.removeCallbacks(this);
                } else {
                    // Reposts until the offset is reached; close() removes it.
                    this.layout.handler.postDelayed(this, 1000L);
                }
            } catch (Exception ex) {
                Logger.ignoreError("applyIconOffset", ex);
            }
        }
    }

    /**
     * The endcard: the companion shown after the video. Its page may call share, open and close
     * on the "endcard" object.
     */
    static class EndcardWebView extends WebView {
        final VpaidLayout layout;
        /**
         * Null until addClose; added to the layout, not the web view, and removed by
         * scheduleRefresh.
         */
        private ImageView closeButton;

        @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
        EndcardWebView(VpaidLayout layout) {
            super(layout.activity);
            this.layout = layout;
            getSettings().setJavaScriptEnabled(true);
            setWebViewClient(new EndcardClient(this));
            // The page's calls come in on a WebView thread, so share, open and close each post
            // their work to the view.
            addJavascriptInterface(this, "endcard");
        }

        void show(XmlParser.CompanionAdParser companion) {
            // Order: iframe address, then HTML markup loaded inline with no base URL, then the
            // static resource address; onMediaEnded ensures one of them is present.
            if (companion.getIframeUrl() != null) {
                loadUrl(companion.getIframeUrl().trim());
            } else if (companion.getHtmlUrl() != null) {
                loadDataWithBaseURL(null, companion.getHtmlUrl(), "text/html", "UTF-8", null);
            } else {
                loadUrl(companion.getStaticUrl().trim());
            }
            // Companion tracking is sent when loading starts, not when the page finishes.
            Set<String> urls = companion.getTrackingEvents();
            if (urls != null && !urls.isEmpty()) {
                sendTracking(layout, urls.toArray(new String[0]));
            }
        }

        @JavascriptInterface
        public void share(String subject, String text) {
            // The empty script is evaluated only to get a callback on the view's thread; its value
            // is ignored.
            post(() -> evaluateJavascript("void 0", new ShareCallback(this, subject, text)));
        }

        @JavascriptInterface
        public void open(String url) {
            post(() -> evaluateJavascript("void 0", new OpenCallback(this, url)));
        }

        @JavascriptInterface
        public void close() {
            post(new EndcardCloser(this));
        }

        /** Marks the event in the tracking parameters and sends the creative's addresses for it. */
        static void trackEvent(EndcardWebView view, String event) {
            // Added before track, so the creative's addresses for this event carry the flag too.
            view.layout.trackingParams.add(new BasicNameValuePair(event, "1"));
            view.layout.track(event);
        }

        /** An endcard action failed: the endcard closes. */
        void onFailure() {
            post(new EndcardCloser(this));
        }

        /** Puts the endcard's close button on it, once. */
        void addClose() {
            // Returns when the button exists, so the two close adders together still add one
            // button.
            if (closeButton != null) {
                return;
            }
            closeButton = new ImageView(getContext());
            closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            closeButton.setOnClickListener(v -> close());
            // Added to the layout above the endcard, at the top right.
            layout.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }

        /**
         * Runs the share on the view's thread, then builds an event name from its byte table and
         * tracks it; any exception closes the endcard.
         */
        static final class ShareCallback implements ValueCallback {
            private static final byte[] encodedBytes = {107, 66, 25, -12, 5, -14, -5, -6, 13, -18, -21, 22, 2};
            private static int spareValue = 63;
            final VpaidLayout.EndcardWebView view;
            final String subject;
            final String text;

            ShareCallback(final VpaidLayout.EndcardWebView view, final String subject, final String text) {
                this.view = view;
                this.subject = subject;
                this.text = text;
            }

            @Override
            public final void onReceiveValue(final Object o) {
                try {
                    UrlIntentLauncher.shareText(this.view.getContext(), this.subject, this.text);
                    // Rebuilds the tracked string from the encoded byte table
                    int value = 101;
                    final byte[] data = encodedBytes;
                    int index = 3;
                    int position = 0;
                    final byte[] decoded = new byte[10];
                    if (data == null) {
                        value = 3 + 9 + 4;
                    }
                    while (true) {
                        // Writes ten bytes, each adding the next table entry plus 4 to the
                        // previous value, then tracks the result as an event.
                        decoded[position] = (byte) value;
                        index++;
                        if (position == 9) {
                            VpaidLayout.EndcardWebView.trackEvent(this.view, new String(decoded, 0).intern());
                            return;
                        }
                        position++;
                        value = value + data[index] + 4;
                    }
                } catch (Exception ex) {
                    Logger.logWarningWithException("Exception", ex);
                    this.view.onFailure();
                }
            }
        }

        static final class OpenCallback implements ValueCallback {
            private static final byte[] encodedBytes = {8, 23, -106, -7, -10, 9, 0, 1, -18, 13, 32, -31, -12, -1};
            private static int spareValue = 132;
            final VpaidLayout.EndcardWebView view;
            final String url;

            OpenCallback(final VpaidLayout.EndcardWebView view, final String url) {
                this.view = view;
                this.url = url;
            }

            @Override
            public final void onReceiveValue(final Object o) {
                try {
                    UrlIntentLauncher.openUriWithPrefix(this.view.getContext(), this.url);
                    // Rebuilds the tracked string from the encoded byte table
                    final byte seed = encodedBytes[6];
                    int index = 4 * seed + 4;
                    final byte[] data = encodedBytes;
                    final int length = 4 * seed + 11;
                    int value = 101 - 2 * seed;
                    int position = 0;
                    final byte[] decoded = new byte[length];
                    final int last = length - 1;
                    if (data == null) {
                        value = value + -index++ - 1;
                    }
                    while (true) {
                        // Each next byte subtracts the table entry and 1 from the previous value;
                        // the length and start come from one table entry.
                        decoded[position] = (byte) value;
                        if (position == last) {
                            VpaidLayout.EndcardWebView.trackEvent(this.view, new String(decoded, 0).intern());
                            return;
                        }
                        position++;
                        final byte delta = data[index];
                        index++;
                        value = value + -delta - 1;
                    }
                } catch (Exception ex) {
                    Logger.logWarningWithException("Exception", ex);
                    this.view.onFailure();
                }
            }
        }

        /**
         * Stops the endcard's loading, adds a flag named from its byte table to trackingParams,
         * and hands the endcard to scheduleRefresh with the close refresh time.
         */
        static final class EndcardCloser implements Runnable {
            private static final byte[] encodedBytes = {113, -104, -20, -97, -5, 14, 5, 6, -13, 18, 37, -37, 1, 0, 18};
            private static int spareValue = 45;
            final VpaidLayout.EndcardWebView view;

            EndcardCloser(final VpaidLayout.EndcardWebView view) {
                this.view = view;
            }

            @Override
            public final void run() {
                try {
                    this.view.stopLoading();
                    final byte seed = encodedBytes[13];
                    this.view.layout.trackingParams.add(new BasicNameValuePair(decode(seed, seed, seed).intern(), "1"));
                    this.view.layout.scheduleRefresh(this.view, this.view.layout.config.getCloseRefreshTime());
                } catch (Exception ex) {
                    new StringBuilder("Close:").append(ex.getMessage());
                    Logger.doNothing();
                }
            }

            // Rebuilds a string from the encoded byte table
            private static String decode(final int first, final int second, final int third) {
                // The length, start value and table index all come from the arguments; each next
                // byte subtracts a table entry and adds 4.
                final int length = 2 * third + 12;
                int position = 0;
                int index = 3 - 3 * second;
                final byte[] data = encodedBytes;
                int value = 4 * first + 101;
                final byte[] decoded = new byte[length];
                if (data == null) {
                    value = index + -length + 4;
                }
                while (true) {
                    final int current = position;
                    index++;
                    position++;
                    decoded[current] = (byte) value;
                    if (position == length) {
                        return new String(decoded, 0);
                    }
                    value = value + -data[index] + 4;
                }
            }
        }

        /**
         * The endcard's page client. Its close button comes once the page has loaded, after the close
         * delay, or at once when the page fails, so the endcard can always be closed.
         */
        static final class EndcardClient extends WebViewClient {
            final VpaidLayout.EndcardWebView owner;

            EndcardClient(final VpaidLayout.EndcardWebView owner) {
                this.owner = owner;
            }

            @Override
            public final void onPageFinished(final WebView view, final String url) {
                // The same close delay as the video's close button, counted from the page's
                // finish.
                this.owner.layout.handler.postDelayed(new LoadedCloseAdder(this), this.owner.layout.config.getCloseDelay());
            }

            @Override
            public final void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                // Only a main-frame failure adds the button at once; a failed image or script
                // leaves it to onPageFinished.
                if (request.isForMainFrame()) {
                    this.owner.layout.handler.post(new FailedCloseAdder(this));
                }
            }
        }

        /**
         * Puts the endcard's close button on once its page has loaded (posted after the close delay).
         */
        static final class LoadedCloseAdder implements Runnable {
            final EndcardClient outer;

            LoadedCloseAdder(final EndcardClient outer) {
                this.outer = outer;
            }

            @Override
            public final void run() {
                // addClose ignores repeats, so both adders firing still give one button.
                this.outer.owner.addClose();
            }
        }

        /**
         * Puts the endcard's close button on when its page failed to load.
         */
        static final class FailedCloseAdder implements Runnable {
            final EndcardClient outer;

            FailedCloseAdder(final EndcardClient outer) {
                this.outer = outer;
            }

            @Override
            public final void run() {
                // Posted without delay, so a page that failed to load can be closed at once.
                this.outer.owner.addClose();
            }
        }
    }
}
