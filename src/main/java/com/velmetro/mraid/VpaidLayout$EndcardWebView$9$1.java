package com.velmetro.mraid;

/**
 * Defers addClose on the outer callback's owner to whoever runs this.
 */
final class VpaidLayout$EndcardWebView$9$1 implements Runnable {
    final VpaidLayout$EndcardWebView$9 outer;

    VpaidLayout$EndcardWebView$9$1(final VpaidLayout$EndcardWebView$9 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.owner.addClose();
    }
}
