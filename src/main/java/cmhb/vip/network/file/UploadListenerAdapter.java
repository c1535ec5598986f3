/*
 * Default UI for upload callbacks. A progress dialog opens in onStart and closes in onFinish, and
 * a failure shows a long toast with either the server's message or a generic one. Subclasses still
 * have to implement onSuccess.
 */
package cmhb.vip.network.file;

import android.content.Context;

import cmhb.vip.network.BaseResponse;
import app.vip.utils.ProgressDialogUtil;
import app.vip.utils.ToastUtil;

/**
 * 上传文件监听适配
 */

public abstract class UploadListenerAdapter implements UploadListener
{
    private Context context;
    public UploadListenerAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public void onStart()
    {
        ProgressDialogUtil.showProgress(context, "图片处理中");
    }

    @Override
    public void onFailure(BaseResponse<FileUpload> baseResponse)
    {
        ToastUtil.showLong(baseResponse.getErrorMessage());
    }

    @Override
    public void onError(Throwable e)
    {
        ToastUtil.showLong("图片处理失败，请稍后再试");
    }

    @Override
    public void onFinish() {
        ProgressDialogUtil.dismissProgress();
    }
}
