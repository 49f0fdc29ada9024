package com.velmetro.mraid;

import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Removes the image view with id 439759797 from the activity's content frame. Does nothing if
 * either one is missing. Any exception is logged and swallowed.
 */
final class VpaidLayout$2 implements Runnable {
    final VpaidLayout layout;

    VpaidLayout$2(final VpaidLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        try {
            Logger.doNothing();
            // 16908290 is android.R.id.content.
            FrameLayout findViewById = (FrameLayout) this.layout.activity.findViewById(16908290);
            FrameLayout frameLayout = findViewById;
            if (findViewById != null) {
                ImageView imageView = (ImageView) frameLayout.findViewById(439759797);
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
