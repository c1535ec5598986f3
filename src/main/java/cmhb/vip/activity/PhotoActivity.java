/*
 * Full-screen viewer for one image whose URL arrives in the "url" extra. initView loads the image
 * into a zoomable PhotoView; if loading fails, it shows a toast and closes half a second later. A
 * long press offers to save the image, which downloads the URL into the public Downloads folder
 * through FileDownloader. A tap anywhere on the photo closes the screen through onClick.
 */
package cmhb.vip.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import cmhb.vip.R;
import cmhb.vip.base.BaseActivity;
import cmhb.vip.network.file.download.DownloadProgressListener;
import cmhb.vip.network.file.download.FileDownloader;
import app.vip.utils.ProgressDialogUtil;
import app.vip.utils.ToastUtil;
import cmhb.vip.utils.glide.ImageLoader;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.InputStream;

public class PhotoActivity extends BaseActivity {

    private PhotoView photoView;

    private String imageUrl;

    /**
     * The URL is put under "url", the key initView reads back.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, PhotoActivity.class);
        Bundle extras = new Bundle();
        extras.putString("url", url);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    private void saveImage() {
        final String picPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // The name is the text after the last slash, so ".../img/a.jpg" gives "a.jpg"; with no
        // slash, lastIndexOf returns -1 and the whole URL is used.
        String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        final String savePath = picPath + File.separator + fileName;
        // The listener opens the progress dialog and shows the toasts; the observer below closes
        // the dialog on completion or error.
        FileDownloader downloader = new FileDownloader(new DownloadProgressListener() {
            @Override
            public void onStart() {
                ProgressDialogUtil.showProgress(context, "保存中");
            }

            @Override
            public void onProgress(double progress) {
                Log.i("TAG", "onProgress: " + progress);
            }

            @Override
            public void onError(String error) {
                ToastUtil.show(error);
            }

            @Override
            public void onFinish() {
                ToastUtil.show("成功保存到：" + savePath);
            }
        });
        downloader.download(imageUrl, savePath, new io.reactivex.observers.DisposableObserver<InputStream>() {
            // The stream itself is not used here; only completion and errors matter.
            @Override
            public void onNext(InputStream inputStream) {

            }

            @Override
            public void onError(Throwable throwable) {
                ProgressDialogUtil.dismissProgress();
            }

            @Override
            public void onComplete() {
                ProgressDialogUtil.dismissProgress();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo;
    }

    @Override
    protected void initData() {
        super.initData();

        photoView = findViewById(R.id.photo_view);
    }

    @Override
    protected void initView() {
        super.initView();
        // With no extras nothing is loaded, but the tap and long-press handlers below are still
        // set.
        if (extras != null) {
            imageUrl = extras.getString("url");
            ImageLoader.with(this).load(imageUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    ToastUtil.show("加载大图失败");
                    // finish is posted 500 ms later instead of being called at once.
                    photoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                    // Returning true tells Glide the failure is handled, so Glide does not pass it
                    // on to the target.
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    photoView.setImageDrawable(resource);
                    // Returning true stops Glide from setting the resource on the target itself,
                    // so the drawable is set here.
                    return true;
                }
            }).into(photoView);
        }

        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setItems(new String[]{"保存到本地"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveImage();
                            }
                        }).create();
                dialog.show();
                return true;
            }
        });
        // PhotoView 1.2.4 takes the touches itself, so a tap reaches the screen as a view tap
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // A tap is routed to onClick, which closes the screen.
                onClick(view);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click that reaches here closes the viewer.
        finish();
    }
}
