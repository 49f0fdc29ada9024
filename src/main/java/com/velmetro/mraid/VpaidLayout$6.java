package com.velmetro.mraid;

import android.graphics.Bitmap;

/**
 * Download callback for the ad icon. It holds the click URL, timing strings and parser needed
 * later.
 */
final class VpaidLayout$6 implements LoadCallback {
    final String clickUrl;
    final String duration;
    final XmlParser.IconParser iconParser;
    final String iconUrl;
    final VpaidLayout layout;
    final String offset;

    VpaidLayout$6(final VpaidLayout layout, final String val$clickUrl, final XmlParser.IconParser val$iconParser, final String val$offset, final String val$duration, final String val$iconUrl) {
        this.layout = layout;
        this.clickUrl = val$clickUrl;
        this.iconParser = val$iconParser;
        this.offset = val$offset;
        this.duration = val$duration;
        this.iconUrl = val$iconUrl;
    }

    @Override
    public final void onResult(final Object o) {
        Bitmap bitmap = (Bitmap) o;
        try {
            final Bitmap bitmap2;
            final Bitmap bitmap3 = bitmap2 = bitmap;
            // A loaded bitmap is applied through the handler. A null bitmap clears iconLoading.
            if (bitmap2 != null) {
                this.layout.handler.post((Runnable)new VpaidLayout$6$1(this, bitmap3));
                return;
            }
            this.layout.iconLoading = false;
        } catch (Exception ex) {
            Logger.ignoreError("FormatIcon issue", ex);
        }
    }

    @Override
    public final void start() {
        // iconLoading is set before the download starts.
        this.layout.iconLoading = true;
        new ImageDownloadTask(this.iconUrl, this).execute(new Void[0]);
    }
}
