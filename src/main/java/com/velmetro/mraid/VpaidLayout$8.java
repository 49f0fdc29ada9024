package com.velmetro.mraid;

final class VpaidLayout$8 implements Runnable {
    final VpaidLayout layout;

    VpaidLayout$8(final VpaidLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        // Hides the icon if the view exists (8 is GONE).
        if (this.layout.iconView != null) {
            this.layout.iconView.setVisibility(8);
        }
    }
}
