/*
 * Base of the app's fragments. onCreateView inflates the layout and runs initView with the root
 * view, then initData; the order is the reverse of BaseActivity's. It also offers findView on the
 * root, the shared io/main-thread transformer, EventBus unregistration on destroy, and forwarding
 * of permission results to PermissionHelper.
 */
package cmhb.vip.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.vip.utils.EventBusUtil;
import cmhb.vip.utils.permission.PermissionHelper;

import io.reactivex.ObservableTransformer;

/**
 * Inflates the layout, then calls initView (find the views) and initData (fill them).
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach, so it is null before the fragment is attached.
     */
    protected Context context;
    private View rootView;

    protected abstract int getLayoutId();

    protected void initView(View parent) {
    }

    protected void initData() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView);
        initData();
        return rootView;
    }

    protected <T extends View> T findView(int id) {
        // Works only after onCreateView, since rootView is null until then.
        return rootView.findViewById(id);
    }

    @Override
    public void onDestroy() {
        // Removes any EventBus registration made through EventBusUtil, and does nothing if there
        // was none.
        EventBusUtil.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    protected <T> ObservableTransformer<T, T> rxTransformer() {
        return BaseActivity.schedulers();
    }

    protected PermissionHelper getPermissionHelper() {
        return new PermissionHelper(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onResult(requestCode);
    }
}
