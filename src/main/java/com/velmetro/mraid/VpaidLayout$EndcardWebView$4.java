package com.velmetro.mraid;

import android.webkit.ValueCallback;

/**
 * Shares the subject and text, then reports an event whose name is built from the byte table.
 */
final class VpaidLayout$EndcardWebView$4 implements ValueCallback {
    private static final byte[] encodedBytes = {107, 66, 25, -12, 5, -14, -5, -6, 13, -18, -21, 22, 2};
    private static int spareValue = 63;
    final VpaidLayout.EndcardWebView view;
    final String subject;
    final String text;

    VpaidLayout$EndcardWebView$4(final VpaidLayout.EndcardWebView view, final String subject, final String text) {
        this.view = view;
        this.subject = subject;
        this.text = text;
    }

    @Override
    public final void onReceiveValue(final Object o) {
        try {
            UrlIntentLauncher.shareText(this.view.getContext(), this.subject, this.text);
            // Rebuilds the tracked string from the encoded byte table
            int value = 101;
            final byte[] data = encodedBytes;
            // Ten bytes are built from a start value of 101. Each next byte adds table[index] plus
            // 4, reading indices 4 to 12. Each char takes its byte with a zero high byte.
            int index = 3;
            int position = 0;
            final byte[] decoded = new byte[10];
            if (data == null) {
                value = 3 + 9 + 4;
            }
            while (true) {
                decoded[position] = (byte) value;
                index++;
                if (position == 9) {
                    VpaidLayout.EndcardWebView.trackEvent(this.view, new String(decoded, 0).intern());
                    return;
                }
                position++;
                value = value + data[index] + 4;
            }
        } catch (Exception ex) {
            Logger.logWarningWithException("Exception", ex);
            this.view.onFailure();
        }
    }
}
