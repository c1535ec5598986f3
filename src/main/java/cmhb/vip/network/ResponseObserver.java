/*
 * RxJava Observer for ApiService calls that unwraps BaseResponse. A progress dialog shows from
 * construction. handleResponse then passes data to onSuccess when is_success is set, or toasts the
 * server's error text otherwise. Network and parsing failures are sorted into ErrorType and
 * toasted. onFinish runs once per outcome, after a reply or after an error, while onComplete does
 * nothing.
 */
package cmhb.vip.network;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import app.vip.utils.ProgressDialogUtil;

import com.google.gson.JsonParseException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class ResponseObserver<T> implements Observer<BaseResponse<T>> {
    private Context context;

    public enum ErrorType {
        PARSE_ERROR,
        BAD_NETWORK,
        CONNECT_ERROR,
        CONNECT_TIMEOUT,
        UNKNOWN_ERROR
    }

    /**
     * Receives getData(), which Gson leaves null when the reply has no data key, so subclasses
     * must handle null.
     */
    public abstract void onSuccess(T t);

    /**
     * Unlike the one-argument form of LoadingObserver, this passes the default loading text
     * instead of null.
     */
    public ResponseObserver(Context context) {
        this(context, true, "加载中");
    }

    public ResponseObserver(Context context, boolean showLoading) {
        this(context, showLoading, "加载中");
    }

    public ResponseObserver(Context context, boolean showLoading, String text) {
        this.context = context;
        if (showLoading) {
            showLoading(context, text);
        }
    }

    private void showLoading(Context context, String text) {
        ProgressDialogUtil.showProgress(context, text);
    }

    private void dismissLoading() {
        ProgressDialogUtil.dismissProgress();
    }

    public void onFinish() {
    }

    /**
     * Falls back to the generic request-failed text when getErrorMessage returns null or empty,
     * for example when error_message is absent.
     */
    public void showResponseError(BaseResponse<T> response) {
        String errorMsg = response.getErrorMessage();
        if (TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this.context, "请求失败", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.context, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does not call onFinish itself; onError calls it right after.
     */
    public void showError(ErrorType errorType, Throwable e) {
        dismissLoading();
        String errorMessage = "未知错误";
        switch (errorType) {
            case CONNECT_ERROR:
                errorMessage = "网络连接失败,请检查网络";
                break;
            case CONNECT_TIMEOUT:
                errorMessage = "连接超时,请稍后再试";
                break;
            case BAD_NETWORK:
                errorMessage = "服务器异常";
                break;
            case PARSE_ERROR:
                errorMessage = "解析服务器响应数据失败";
                break;
        }
        Toast.makeText(this.context, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public final void onError(Throwable e) {
        // Uses the same first-match order as LoadingObserver: HttpException, then connection and
        // DNS failures, then InterruptedIOException, then the three parse exceptions. Anything
        // else shows the unknown-error text.
        showError(e instanceof HttpException ? ErrorType.BAD_NETWORK : ((e instanceof ConnectException) || (e instanceof UnknownHostException)) ? ErrorType.CONNECT_ERROR : e instanceof InterruptedIOException ? ErrorType.CONNECT_TIMEOUT : ((e instanceof JsonParseException) || (e instanceof JSONException) || (e instanceof ParseException)) ? ErrorType.PARSE_ERROR : ErrorType.UNKNOWN_ERROR, e);
        onFinish();
    }

    /**
     * Not final, so a subclass may override it, but the override must still call handleResponse
     * for the dialog to close and for onFinish to run.
     */
    @Override
    public void onNext(BaseResponse<T> response) {
        handleResponse(response);
    }

    public final void handleResponse(BaseResponse<T> response) {
        if (response.isIs_success()) {
            onSuccess(response.getData());
        } else {
            showResponseError(response);
        }
        // Dismissed only after onSuccess or the error toast, so the dialog stays visible while
        // onSuccess runs.
        dismissLoading();
        onFinish();
    }
}
