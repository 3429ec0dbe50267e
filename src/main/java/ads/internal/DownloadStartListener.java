package ads.internal;

import ads_mobile_sdk.Settings;

import android.webkit.DownloadListener;

/**
 * Receives a WebView's download events and returns without acting on the URL, user agent,
 * disposition, MIME type or length.
 */
public final class DownloadStartListener implements DownloadListener {
    @Override
    public final void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
        // Only reads the settings' property table; the download itself is not handled.
        properties.Property[] delegatedProperties = Settings.delegatedProperties;
    }
}
