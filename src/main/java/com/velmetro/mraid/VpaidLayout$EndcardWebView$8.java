package com.velmetro.mraid;

import org.apache.http.message.BasicNameValuePair;

/**
 * Stops loading the endcard, then adds a tracking parameter whose name comes from the byte table,
 * with value 1. It then schedules a refresh after the close refresh time.
 */
final class VpaidLayout$EndcardWebView$8 implements Runnable {
    private static final byte[] encodedBytes = {113, -104, -20, -97, -5, 14, 5, 6, -13, 18, 37, -37, 1, 0, 18};
    private static int spareValue = 45;
    final VpaidLayout.EndcardWebView view;

    VpaidLayout$EndcardWebView$8(final VpaidLayout.EndcardWebView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        try {
            this.view.stopLoading();
            // Byte 13 of the table supplies all three decode arguments.
            final byte seed = encodedBytes[13];
            this.view.layout.trackingParams.add(new BasicNameValuePair(decode(seed, seed, seed).intern(), "1"));
            this.view.layout.scheduleRefresh(this.view, this.view.layout.config.getCloseRefreshTime());
        } catch (Exception ex) {
            // An exception skips the remaining steps, including the refresh.
            new StringBuilder("Close:").append(ex.getMessage());
            Logger.doNothing();
        }
    }

    // Rebuilds a string from the encoded byte table
    private static String decode(final int first, final int second, final int third) {
        // Length is 2*third+12, the first read index is 4-3*second, and the start value is
        // 4*first+101. Each next byte subtracts table[index] and adds 4.
        final int length = 2 * third + 12;
        int position = 0;
        int index = 3 - 3 * second;
        final byte[] data = encodedBytes;
        int value = 4 * first + 101;
        final byte[] decoded = new byte[length];
        if (data == null) {
            value = index + -length + 4;
        }
        while (true) {
            final int current = position;
            index++;
            position++;
            decoded[current] = (byte) value;
            if (position == length) {
                return new String(decoded, 0);
            }
            value = value + -data[index] + 4;
        }
    }
}
