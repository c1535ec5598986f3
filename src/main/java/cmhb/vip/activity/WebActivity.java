/*
 * Hosts a WebViewFragment for the URL passed to start, showing the page title in the header and
 * page errors as toasts. The back icon steps back through the page history first and closes the
 * screen only when there is none; the close icon always closes.
 */
package cmhb.vip.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cmhb.vip.R;
import cmhb.vip.base.BaseActivity;
import cmhb.vip.fragment.WebViewFragment;
import app.vip.utils.ToastUtil;

public class WebActivity extends BaseActivity implements WebViewFragment.WebViewCallback {

    private ImageView backIcon;
    private View closeView;
    private TextView titleText;

    private WebViewFragment webFragment;

    /**
     * initView reads the page address back under the same "url" extra.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public void onLoadStart(WebView view) {

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    /**
     * The header title follows the web page's title each time it changes.
     */
    @Override
    public void onTitleChanged(WebView view, String title) {
        titleText.setText(title);
    }

    @Override
    public void onPageFinished(WebView view) {

    }

    @Override
    public void onReceivedError(WebView view, String msg) {
        ToastUtil.showLong(msg);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initData() {
        super.initData();
        backIcon = findViewById(R.id.iv_back);
        closeView = findViewById(R.id.iv_close);
        titleText = findViewById(R.id.tv_title);
    }

    @Override
    protected void initView() {
        super.initView();
        backIcon.setOnClickListener(this);
        closeView.setOnClickListener(this);

        if (extras != null) {
            final String url = extras.getString("url");
            // With no URL, no fragment is added and webFragment stays null.
            if (!TextUtils.isEmpty(url)) {
                webFragment = WebViewFragment.newInstance(url, true, this);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment, webFragment)
                        .commit();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_back:
                // The break sits inside the if, so with no history the back icon falls through to
                // the close case and finishes.
                if (webFragment.canGoBack()) {
                    webFragment.goBack();
                    break;
                }
            case R.id.iv_close:
                finish();
                break;
        }
    }
}
