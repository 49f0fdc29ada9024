package com.velmetro.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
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
    /** The close button's id in the activity's content frame; VpaidLayout$2 removes it. */
    static final int CLOSE_ID = 439759797;
    private static final String[] QUARTILES = {"firstQuartile", "midpoint", "thirdQuartile"};

    final Activity activity;
    final Handler handler;
    final ImageView iconView;
    boolean iconLoading;
    /** Playback second at which the icon shows (VpaidLayout$9). */
    long iconOffset;
    /** How long the icon stays once shown, in ms (VpaidLayout$8 through scheduleIconHide). */
    long iconDuration;
    /** Sent with every tracking address; never null. */
    final List<BasicNameValuePair> trackingParams = new ArrayList<BasicNameValuePair>();
    final VideoView videoView;
    boolean mediaReady;
    boolean mediaEnded;
    final XmlParser.AdParamsParser config;
    final TextView controlsView;
    final ProgressBar progressView;
    final XmlParser.Creative vastAd;
    private final XmlParser parser;
    private final Uri uri;
    private final ProgressDialog progressDialog;
    private int quartile;
    /** Shows the icon at its offset (VpaidLayout$9 reposts itself until then). */
    private final Runnable iconPoller = new VpaidLayout$9(this);

    /** Shows the playback position and the seconds left, once a second while playing. */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaEnded) {
                return;
            }
            int position = videoView.getCurrentPosition();
            int duration = videoView.getDuration();
            if (duration > 0) {
                progressView.setMax(duration);
                progressView.setProgress(position);
                controlsView.setText(String.valueOf((duration - position + 999) / 1000));
                while (quartile < QUARTILES.length && position * 4L >= duration * (quartile + 1L)) {
                    track(QUARTILES[quartile++]);
                }
            }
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
        this.vastAd = parser == null ? null : parser.getCreative();
        XmlParser.AdParamsParser params = vastAd == null ? null : vastAd.getAdParams();
        try {
            // Without AdParameters the ad runs on the parser's defaults.
            if (params == null) {
                params = new XmlParser.AdParamsParser("{}", false);
            }
        } catch (Exception e) {
            Logger.ignoreError("AdParams", e);
        }
        this.config = params;
        setBackgroundColor(Color.BLACK);
        float density = getResources().getDisplayMetrics().density;

        videoView = new VideoView(activity);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        progressView = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        controlsView = new TextView(activity);
        controlsView.setTextColor(Color.WHITE);
        controlsView.setPadding((int) (8 * density), 0, 0, (int) (8 * density));
        addView(controlsView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));

        iconView = new ImageView(activity);
        iconView.setVisibility(View.GONE);
        XmlParser.IconParser icon = vastAd == null ? null : vastAd.getIconParser();
        if (icon != null) {
            int gravity = ("right".equalsIgnoreCase(icon.getxPosition()) ? Gravity.RIGHT : Gravity.LEFT)
                    | ("bottom".equalsIgnoreCase(icon.getyPosition()) ? Gravity.BOTTOM : Gravity.TOP);
            addView(iconView, new LayoutParams((int) (icon.getWidth() * density), (int) (icon.getHeight() * density), gravity));
        }
    }

    /** Starts the ad: the media, the icon and the close button; -4 when there is nothing to play. */
    public void start() {
        String media = vastAd == null ? null : vastAd.getMediaFileUrl();
        if (vastAd == null || (uri == null && (media == null || media.trim().isEmpty()))) {
            Logger.logError("No playable video ad");
            handler.sendEmptyMessage(FAILED);
            return;
        }
        videoView.setOnPreparedListener(mp -> onMediaReady());
        videoView.setOnCompletionListener(mp -> onMediaEnded());
        videoView.setOnErrorListener((mp, what, extra) -> {
            Logger.logError("Video error: " + what + ", " + extra);
            handler.post(new VpaidLayout$7(this));
            handler.post(new VpaidLayout$2(this));
            handler.sendEmptyMessage(FAILED);
            return true;
        });
        videoView.setVideoURI(uri != null ? uri : Uri.parse(media.trim()));
        String clickThrough = vastAd.getVideoClickThrough();
        if (clickThrough != null && !clickThrough.trim().isEmpty()) {
            videoView.setOnClickListener(v -> UrlIntentLauncher.openExternalUrl(activity, clickThrough.trim()));
        }

        XmlParser.IconParser icon = vastAd.getIconParser();
        if (icon != null && icon.getStaticUrl() != null) {
            // Until the icon is in place (VpaidLayout$6$1 sets the offset), an offset icon waits.
            if (icon.getOffset() != null && icon.getOffset().contains(":")) {
                iconOffset = Long.MAX_VALUE;
            }
            String click = icon.getIconClickThrough() == null ? null : icon.getIconClickThrough().trim();
            new VpaidLayout$6(this, click, icon, icon.getOffset(), icon.getDuration(), icon.getStaticUrl().trim()).start();
        }
        if (config.isAddClose()) {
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
        videoView.start();
        track("start");
        XmlParser.IconParser icon = vastAd.getIconParser();
        if (iconLoading && icon.getOffset() != null && icon.getOffset().contains(":")) {
            handler.post(iconPoller);
        }
        handler.post(progressUpdater);
    }

    private void onMediaEnded() {
        mediaEnded = true;
        track("complete");
        handler.post(new VpaidLayout$7(this));
        XmlParser.CompanionAdParser companion = parser.getCompanion();
        if (companion != null && (companion.getIframeUrl() != null || companion.getHtmlUrl() != null || companion.getStaticUrl() != null)) {
            // The endcard brings its own close button (addClose).
            handler.post(new VpaidLayout$2(this));
            EndcardWebView endcard = new EndcardWebView(this);
            addView(endcard, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            endcard.show(companion);
        } else {
            close();
        }
    }

    /** Puts the close button on the activity's content frame; VpaidLayout$2 takes it off. */
    void addClose() {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        if (content == null || content.findViewById(CLOSE_ID) != null) {
            return;
        }
        ImageView close = new ImageView(activity);
        close.setId(CLOSE_ID);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(v -> close());
        content.addView(close, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    /** Ends the ad: AdActivity closes on -3. */
    void close() {
        mediaEnded = true;
        handler.removeCallbacks(progressUpdater);
        handler.removeCallbacks(iconPoller);
        videoView.stopPlayback();
        handler.post(new VpaidLayout$2(this));
        handler.sendEmptyMessage(CLOSED);
    }

    /** Sends the creative's tracking addresses for the event, if it has any. */
    void track(String event) {
        Set<String> urls = vastAd.getTrackingEventMap() == null ? null : vastAd.getTrackingEventMap().get(event);
        if (urls != null && !urls.isEmpty()) {
            sendTracking(this, urls.toArray(new String[0]));
        }
    }

    /** Ends the ad after the refresh time, in seconds. */
    void scheduleRefresh(int seconds) {
        handler.sendEmptyMessageDelayed(CLOSED, seconds * 1000L);
    }

    /**
     * Takes the closed endcard off and brings the close button back; the ad ends after the
     * refresh time, in seconds.
     */
    void scheduleRefresh(EndcardWebView endcard, int seconds) {
        removeView(endcard.closeButton);
        removeView(endcard);
        endcard.destroy();
        addClose();
        scheduleRefresh(seconds);
    }

    /** "HH:MM:SS" or "HH:MM:SS.mmm" in ms. */
    static long parseTime(String time) {
        String[] parts = time.trim().split(":");
        return (long) ((Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Double.parseDouble(parts[2])) * 1000);
    }

    /** Fetches each address, with the tracking parameters added to its query, off the UI thread. */
    static void sendTracking(VpaidLayout layout, String[] urls) {
        String[] sent = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            StringBuilder url = new StringBuilder(urls[i].trim());
            for (BasicNameValuePair param : layout.trackingParams) {
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(Uri.encode(param.getName())).append('=').append(Uri.encode(param.getValue()));
            }
            sent[i] = url.toString();
        }
        new Thread(new UrlFetchTask(Utils.getRegion(), sent), "tracking").start();
    }

    static void scheduleIconHide(VpaidLayout layout, long delay) {
        layout.handler.postDelayed(new VpaidLayout$8(layout), delay);
    }

    /**
     * The endcard: the companion shown after the video. Its page may call share, open and close
     * on the "endcard" object.
     */
    static class EndcardWebView extends WebView {
        final VpaidLayout layout;
        private ImageView closeButton;

        @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
        EndcardWebView(VpaidLayout layout) {
            super(layout.activity);
            this.layout = layout;
            getSettings().setJavaScriptEnabled(true);
            setWebViewClient(new VpaidLayout$EndcardWebView$9(this));
            addJavascriptInterface(this, "endcard");
        }

        void show(XmlParser.CompanionAdParser companion) {
            if (companion.getIframeUrl() != null) {
                loadUrl(companion.getIframeUrl().trim());
            } else if (companion.getHtmlUrl() != null) {
                loadDataWithBaseURL(null, companion.getHtmlUrl(), "text/html", "UTF-8", null);
            } else {
                loadUrl(companion.getStaticUrl().trim());
            }
            Set<String> urls = companion.getTrackingEventMap();
            if (urls != null && !urls.isEmpty()) {
                sendTracking(layout, urls.toArray(new String[0]));
            }
        }

        @JavascriptInterface
        public void share(String subject, String text) {
            post(() -> evaluateJavascript("void 0", new VpaidLayout$EndcardWebView$4(this, subject, text)));
        }

        @JavascriptInterface
        public void open(String url) {
            post(() -> evaluateJavascript("void 0", new VpaidLayout$EndcardWebView$5(this, url)));
        }

        @JavascriptInterface
        public void close() {
            post(new VpaidLayout$EndcardWebView$8(this));
        }

        /** Marks the event in the tracking parameters and sends the creative's addresses for it. */
        static void trackEvent(EndcardWebView view, String event) {
            view.layout.trackingParams.add(new BasicNameValuePair(event, "1"));
            view.layout.track(event);
        }

        /** An endcard action failed: the endcard closes. */
        void onFailure() {
            post(new VpaidLayout$EndcardWebView$8(this));
        }

        /** Puts the endcard's close button on it, once. */
        void addClose() {
            if (closeButton != null) {
                return;
            }
            closeButton = new ImageView(getContext());
            closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            closeButton.setOnClickListener(v -> close());
            layout.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }
    }
}
