/*
 * Callbacks from FileUploader: onStart first, then onSuccess, onFailure or onError, each followed
 * by onFinish.
 */
package cmhb.vip.network.file;

import cmhb.vip.network.BaseResponse;

/**
 * 上传文件监听接口
 */

public interface UploadListener
{
    void onStart();
    // 上传成功
    void onSuccess(FileUpload fileUploads);
    void onFailure(BaseResponse<FileUpload> baseResponse);
    void onError(Throwable e);
    void onFinish();
}
