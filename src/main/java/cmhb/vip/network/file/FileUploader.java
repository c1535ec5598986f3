/*
 * Compresses a list of local image paths and sends them to the server as one multipart upload,
 * reporting to an UploadListener. upload() calls onStart on the caller's thread, runs compression
 * and the request on the RxJava IO scheduler, then switches to the main thread so the later
 * listener callbacks can touch the UI. buildRequestBody turns the compressed files into the form
 * body.
 */
package cmhb.vip.network.file;

import android.content.Context;

import cmhb.vip.network.ApiClient;
import cmhb.vip.network.BaseResponse;
import app.vip.utils.LogUtil;

import top.zibin.luban.Luban;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 图片上传器
 */

public class FileUploader
{
    public static void upload(final Context context, List<String> fileList, final UploadListener listener)
    {
        // Runs synchronously before the chain starts, so the listener's start UI appears before
        // any work begins.
        if (listener != null)
            listener.onStart();

        Observable.just(fileList)
                .observeOn(Schedulers.io())
                .map(new Function<List<String>, List<File>>() {
                    // Luban leaves files under 100 KB uncompressed; an exception from get() skips
                    // the upload and reaches onError.
                    @Override
                    public List<File> apply(List<String> fileList) throws Exception
                    {
                        // 压缩图片
                        return Luban.with(context)
                                .ignoreBy(100)
                                .load(fileList)
                                .get();
                    }
                })
                .concatMap(new Function<List<File>, Observable<BaseResponse<FileUpload>>>() {
                    @Override
                    public Observable<BaseResponse<FileUpload>> apply(List<File> files)
                    {
                        // All files go in a single request, so the server answers the whole batch
                        // with one response.
                        return ApiClient.getService().uploadFile(buildRequestBody(files));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<BaseResponse<FileUpload>>()
                {
                    @Override
                    public void onNext(BaseResponse<FileUpload> baseResponse)
                    {
                        if (listener != null)
                        {
                            if (baseResponse.isSuccess())
                                listener.onSuccess(baseResponse.getData());
                            else
                                listener.onFailure(baseResponse);
                            // Called after success and failure alike, and onError does the same,
                            // so each outcome ends with onFinish.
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
    private static MultipartBody buildRequestBody(List<File> files)
    {
        MultipartBody.Builder builder = new MultipartBody.Builder();

        for (File file : files)
        {
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            // Every file uses the same part name file[] with its own file name and a generic
            // octet-stream type, so the server receives them as one array field.
            builder.addFormDataPart("file[]", file.getName(), fileBody);
        }

        // FORM makes the body multipart/form-data; if no files were added, build() throws and the
        // chain reports it through onError.
        builder.setType(MultipartBody.FORM);
        return builder.build();
    }
}
