/*
 * Base of the app's activities. onCreate records the activity in ActivityStack, keeps the intent
 * extras, sets the layout and status bar colour, then calls initData and initView in that order.
 * onDestroy undoes the stack entry and any EventBus registration. It also supplies an RxJava
 * transformer for io work with main-thread delivery, and forwards permission results to
 * PermissionHelper.
 */
package cmhb.vip.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.vip.utils.ActivityStack;
import app.vip.utils.EventBusUtil;
import cmhb.vip.R;
import cmhb.vip.utils.permission.PermissionHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Sets the layout, then calls initData (find the views) and initView (fill them).
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected Context context;
    /**
     * Null when the activity was started without extras.
     */
    protected Bundle extras;

    protected abstract int getLayoutId();

    protected void initData() {
    }

    protected void initView() {
    }

    // Colour resource of the status bar
    protected int getStatusBarColor() {
        return R.color.c_d95941;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else, so ActivityStack.finishByClass can reach the activity
        // even if layout setup fails.
        ActivityStack.push(this);
        context = this;
        extras = getIntent().getExtras();
        setContentView(getLayoutId());
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, getStatusBarColor()));
        }
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        ActivityStack.pop(this);
        // Subclasses that registered through EventBusUtil need not unregister. The call is
        // harmless when they never registered.
        EventBusUtil.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    // Runs the upstream on the io threads and delivers on the main thread
    protected <T> ObservableTransformer<T, T> rxTransformer() {
        return schedulers();
    }

    /**
     * Package-private and static so that BaseFragment can share the same transformer.
     */
    static <T> ObservableTransformer<T, T> schedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    protected PermissionHelper getPermissionHelper() {
        // Each call builds a new helper bound to this activity.
        return new PermissionHelper(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code goes to PermissionHelper; the permissions and results are not
        // passed on.
        PermissionHelper.onResult(requestCode);
    }
}
