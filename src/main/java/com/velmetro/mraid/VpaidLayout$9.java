package com.velmetro.mraid;

import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * Polls once a second until playback reaches iconOffset. It then shows the icon and sends view
 * tracking.
 */
final class VpaidLayout$9 implements Runnable {
    final VpaidLayout layout;

    VpaidLayout$9(final VpaidLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        try {
            // Integer division of milliseconds gives whole seconds, so 4999 ms counts as 4.
            final long n = this.layout.videoView.getCurrentPosition() / 1000;
            if (this.layout.iconOffset <= n) {
                this.layout.iconView.setVisibility(0);
                this.layout.trackingParams.add(new BasicNameValuePair("iconView", "1"));
                final Set<String> iconViewTracking = this.layout.vastAd.getIconParser().getIconViewTracking();
                if (iconViewTracking != null && !iconViewTracking.isEmpty()) {
                    final String[] array = new String[iconViewTracking.size()];
                    iconViewTracking.toArray(array);
                    Logger.logInfo("Sending icon view tracking: ");
                    VpaidLayout.sendTracking(this.layout, array);
                }
                // A duration of zero or less leaves the icon visible with no hide scheduled.
                if (this.layout.iconDuration > 0L) {
                    VpaidLayout.scheduleIconHide(this.layout, this.layout.iconDuration);
                }
                // Drops any pending repost of this poller.
                this.layout.handler.removeCallbacks((Runnable)this);
            } else {
                this.layout.handler.postDelayed((Runnable)this, 1000L);
            }
        } catch (Exception ex) {
            Logger.ignoreError("applyIconOffset", ex);
        }
    }
}
