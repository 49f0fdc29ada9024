package com.velmetro.mraid;

import android.graphics.Bitmap;

/**
 * Applies the loaded icon bitmap and decides when the icon becomes visible.
 */
final class VpaidLayout$6$1 implements Runnable {
    final VpaidLayout$6 owner;
    final Bitmap val$bitmap;

    VpaidLayout$6$1(final VpaidLayout$6 owner, final Bitmap val$bitmap) {
        this.owner = owner;
        this.val$bitmap = val$bitmap;
    }

    @Override
    public final void run() {
        try {
            if (this.owner.clickUrl != null && !this.owner.clickUrl.isEmpty()) {
                // The listener is attached only for a non-empty click URL, so an icon without one
                // does not respond to clicks.
                this.owner.layout.iconView.setOnClickListener(new VpaidLayout$6$1$1(this));
            }
            this.owner.layout.iconView.setImageBitmap(this.val$bitmap);
            this.owner.layout.iconLoading = true;
            new StringBuilder("offset: ").append(this.owner.offset).append(", duration: ").append(this.owner.duration);
            Logger.doNothing();
            // Times count only when they contain a colon. With an offset, the icon is not shown
            // here. The offset is divided by 1000, so parseTime giving 5000 stores 5, which is
            // compared with whole seconds.
            if (this.owner.offset != null && this.owner.offset.contains(":")) {
                this.owner.layout.iconOffset = VpaidLayout.parseTime(this.owner.offset) / 1000L;
                if (this.owner.duration != null && this.owner.duration.contains(":")) {
                    this.owner.layout.iconDuration = VpaidLayout.parseTime(this.owner.duration);
                }
            } else if (this.owner.duration != null && this.owner.duration.contains(":")) {
                try {
                    this.owner.layout.iconView.setVisibility(0);
                    this.owner.layout.iconDuration = VpaidLayout.parseTime(this.owner.duration);
                } catch (Exception ex) {
                    Logger.ignoreError("Exception in icon time delay: duration", ex);
                }
            } else {
                // With no usable offset or duration, the icon is shown at once (0 is VISIBLE).
                this.owner.layout.iconView.setVisibility(0);
            }
        } catch (Exception ex2) {
            Logger.ignoreError("Exception in icon time delay", ex2);
        }
    }
}
