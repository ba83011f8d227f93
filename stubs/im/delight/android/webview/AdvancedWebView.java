package im.delight.android.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for the AdvancedWebView library (not served by a registry): a plain WebView, which is
 * all that the app's callers use of it.
 */
public class AdvancedWebView extends WebView {
    public AdvancedWebView(Context context) {
        super(context);
    }
}
