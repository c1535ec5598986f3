package cmhb.vip.network.file;

import android.content.Context;

import cmhb.vip.network.ApiClient;
import cmhb.vip.network.BaseResponse;
import app.vip.utils.LogUtil;

import d.a.a.c_2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.c.g;
import io.reactivex.f.b_2;
import io.reactivex.l;

import java.io.File;
import java.util.List;

import okhttp3.ac;
import okhttp3.w;
import okhttp3.x;

/**
 * 图片上传器
 */

public class FileUploader
{
    public static void upload(final Context context, List<String> fileList, final UploadListener listener)
    {
        if (listener != null)
            listener.onStart();

        // Pipeline: compress the images off the main thread, upload them in one multipart request,
        // then deliver the result on the main thread.
        l.just(fileList)
                .observeOn(io.reactivex.i.a_2.b())
                .map(new g<List<String>, List<File>>() {
                    @Override
                    public List<File> a(List<String> fileList) throws Exception
                    {
                        // 压缩图片
                        return c_2.a(context)
                                .a(100)
                                .a(fileList)
                                .a();
                    }
                })
                .concatMap(new g<List<File>, l<BaseResponse<FileUpload>>>() {
                    @Override
                    public l<BaseResponse<FileUpload>> a(List<File> files)
                    {
                        // concatMap keeps uploads in order; just() emits one list, so only one
                        // request is made.
                        return ApiClient.getService().uploadFiles(buildRequestBody(files));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new b_2<BaseResponse<FileUpload>>()
                {
                    @Override
                    public void onNext(BaseResponse<FileUpload> baseResponse)
                    {
                        // onFinish is called here, not in onComplete, so it runs exactly once on
                        // both the success and the failure path.
                        if (listener != null)
                        {
                            if (baseResponse.isSuccess())
                                listener.onSuccess(baseResponse.getData());
                            else
                                listener.onFailure(baseResponse);
                            listener.onFinish();
                        }
                    }

                    @Override
                    public void onComplete()
                    {
                        LogUtil.debug("onComplete");
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        LogUtil.debug("onError");
                        // Errors from compression or the network land here; onFinish follows so
                        // the dialog is dismissed.
                        if (listener != null)
                        {
                            listener.onError(e);
                            listener.onFinish();
                        }
                    }
                });
    }

    /**
     * 设置上传的请求体
     */
    private static x buildRequestBody(List<File> files)
    {
        x.a_2 builder = new x.a_2();

        for (File file : files)
        {
            ac fileBody = ac.create(w.a("application/octet-stream"), file);
            // Every file goes under the same "file[]" part name, so the server receives them as
            // one array.
            builder.a("file[]", file.getName(), fileBody);
        }

        builder.a(x.e);
        return builder.a();
    }
}
