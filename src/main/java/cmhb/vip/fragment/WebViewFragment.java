/*
 * Hosts one page in a WebView. newInstance stores the URL and the progress flag in the arguments,
 * and keeps the callback in a field. initView enables JavaScript and DOM storage, attaches a
 * WebViewClient for start, finish and error and a WebChromeClient for progress and title, then
 * loads the URL. Each client hook forwards to the callback when one is set. The WebView is
 * destroyed together with the fragment's view.
 */
package cmhb.vip.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cmhb.vip.R;
import cmhb.vip.base.BaseFragment;

/**
 * Loads one URL in a WebView and reports loading, progress, title and errors to its callback;
 * the progress bar is shown only when asked for.
 */
public class WebViewFragment extends BaseFragment {

    /**
     * The host's view of the page's lifecycle. onReceivedError receives only the error
     * description.
     */
    public interface WebViewCallback {
        void onLoadStart(WebView view);

        void onProgressChanged(WebView view, int newProgress);

        void onTitleChanged(WebView view, String title);

        void onPageFinished(WebView view);

        void onReceivedError(WebView view, String msg);
    }

    private WebView webView;
    private ProgressBar progressBar;
    private WebViewCallback callback;

    /**
     * The callback is kept only in the field, not in the arguments, so a fragment rebuilt from its
     * arguments alone has none; each hook therefore checks it for null.
     */
    public static WebViewFragment newInstance(String url, boolean showProgress, WebViewCallback callback) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("showProgress", showProgress);
        fragment.setArguments(args);
        fragment.callback = callback;
        return fragment;
    }

    public boolean canGoBack() {
        // False until initView has found the WebView.
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        // No null check: call only after canGoBack has returned true.
        webView.goBack();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web_view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(View parent) {
        super.initView(parent);
        webView = parent.findViewById(R.id.web_view);
        progressBar = parent.findViewById(R.id.pb_web);
        // The flag is read once and captured by the chrome client below.
        final boolean showProgress = getArguments().getBoolean("showProgress");
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (callback != null) {
                    callback.onLoadStart(view);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (callback != null) {
                    callback.onPageFinished(view);
                }
            }

            // The four-argument form of onReceivedError; the error code and failing URL are not
            // forwarded.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (callback != null) {
                    callback.onReceivedError(view, description);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // When the flag is off the bar stays gone; only the callback hears the progress.
                if (showProgress) {
                    progressBar.setProgress(newProgress);
                    // The bar hides at 100 and shows again when a later load reports less than
                    // 100.
                    progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
                if (callback != null) {
                    callback.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (callback != null) {
                    callback.onTitleChanged(view, title);
                }
            }
        });
        // The URL is loaded in initView, so it loads again each time the view is recreated.
        webView.loadUrl(getArguments().getString("url"));
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed with the view; the next onCreateView finds a fresh one.
        webView.destroy();
        super.onDestroyView();
    }
}
