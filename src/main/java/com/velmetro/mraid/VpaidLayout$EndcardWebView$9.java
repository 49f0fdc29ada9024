package com.velmetro.mraid;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The endcard's page client. Its close button comes once the page has loaded, after the close
 * delay, or at once when the page fails, so the endcard can always be closed.
 */
final class VpaidLayout$EndcardWebView$9 extends WebViewClient {
    final VpaidLayout.EndcardWebView owner;

    VpaidLayout$EndcardWebView$9(final VpaidLayout.EndcardWebView owner) {
        this.owner = owner;
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        this.owner.layout.handler.postDelayed(new VpaidLayout$EndcardWebView$9$1(this), this.owner.layout.config.getCloseDelay());
    }

    @Override
    public final void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
        if (request.isForMainFrame()) {
            this.owner.layout.handler.post(new VpaidLayout$EndcardWebView$9$2(this));
        }
    }
}
