package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import f.e0_2;
import f.g0;
import tang.hlcc.chuchu.R;
import y3.c_2;
import y3.d_2;

public final class WebViewBinding implements c_2 {
    @e0_2
    private final FrameLayout root;

    @e0_2
    public final WebView webView;

    private WebViewBinding(@e0_2 FrameLayout root, @e0_2 WebView webView) {
        this.root = root;
        this.webView = webView;
    }

    @Override
    @e0_2
    public FrameLayout getRoot() {
        return root;
    }

    @e0_2
    public static WebViewBinding inflate(@e0_2 LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @e0_2
    public static WebViewBinding inflate(@e0_2 LayoutInflater inflater,
            @g0 ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params. Attaching with a null parent throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.web_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @e0_2
    public static WebViewBinding bind(@e0_2 View rootView) {
        // There is a single required view, so no labeled block is needed, and a null result throws
        // at once.
        int id = R.id.web_view;
        WebView webView = d_2.a(rootView, id);
        if (webView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root must be a FrameLayout, or the cast throws ClassCastException.
        return new WebViewBinding((FrameLayout) rootView, webView);
    }
}
