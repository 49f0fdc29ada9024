package com.velmetro.mraid;

import android.view.View;

import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * Icon click handler. It opens the click URL, then fires icon click tracking only when the parser
 * returns URLs.
 */
final class VpaidLayout$6$1$1 implements View.OnClickListener {
    final VpaidLayout$6$1 outer;

    VpaidLayout$6$1$1(final VpaidLayout$6$1 outer) {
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
                // The iconClick parameter is added only when there are tracking URLs, before they
                // are sent.
                this.outer.owner.layout.trackingParams.add(new BasicNameValuePair("iconClick", "1"));
                VpaidLayout.sendTracking(this.outer.owner.layout, array);
            }
        } catch (Exception ex) {
            Logger.logError("Icon clicked failed:" + ex.getMessage());
        }
        // This runs even if opening the URL failed. Playback stops only once media is ready or has
        // ended.
        if (this.outer.owner.layout.videoView != null && (this.outer.owner.layout.mediaReady || this.outer.owner.layout.mediaEnded)) {
            this.outer.owner.layout.videoView.stopPlayback();
        }
        // A refresh is scheduled on every click.
        this.outer.owner.layout.scheduleRefresh(this.outer.owner.layout.config.getClickRefreshTime());
    }
}
