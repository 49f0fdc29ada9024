package com.velmetro.mraid;

final class VpaidLayout$7 implements Runnable {
    final VpaidLayout layout;

    VpaidLayout$7(final VpaidLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        try {
            // Hides the controls and progress views (8 is GONE). Any exception is ignored.
            this.layout.controlsView.setVisibility(8);
            this.layout.progressView.setVisibility(8);
        } catch (Exception ex) {
        }
    }
}
