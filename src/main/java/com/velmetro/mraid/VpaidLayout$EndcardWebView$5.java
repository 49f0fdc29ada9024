package com.velmetro.mraid;

import android.webkit.ValueCallback;

/**
 * Opens the URL, then reports an event whose name is built from the byte table.
 */
final class VpaidLayout$EndcardWebView$5 implements ValueCallback {
    private static final byte[] encodedBytes = {8, 23, -106, -7, -10, 9, 0, 1, -18, 13, 32, -31, -12, -1};
    private static int spareValue = 132;
    final VpaidLayout.EndcardWebView view;
    final String url;

    VpaidLayout$EndcardWebView$5(final VpaidLayout.EndcardWebView view, final String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    public final void onReceiveValue(final Object o) {
        try {
            UrlIntentLauncher.openUriWithPrefix(this.view.getContext(), this.url);
            // Rebuilds the tracked string from the encoded byte table
            final byte seed = encodedBytes[6];
            int index = 4 * seed + 4;
            final byte[] data = encodedBytes;
            final int length = 4 * seed + 11;
            int value = 101 - 2 * seed;
            int position = 0;
            final byte[] decoded = new byte[length];
            final int last = length - 1;
            if (data == null) {
                value = value + -index++ - 1;
            }
            while (true) {
                decoded[position] = (byte) value;
                if (position == last) {
                    VpaidLayout.EndcardWebView.trackEvent(this.view, new String(decoded, 0).intern());
                    return;
                }
                position++;
                final byte delta = data[index];
                index++;
                // Each next byte is the previous one minus table[index] minus 1.
                value = value + -delta - 1;
            }
        } catch (Exception ex) {
            Logger.logWarningWithException("Exception", ex);
            this.view.onFailure();
        }
    }
}
