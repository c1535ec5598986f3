/*
 * Starts Sophix hot-patching before the real application runs. attachBaseContext first sets the
 * base context, then installs MultiDex, then calls initSophix. initSophix reads the app's
 * versionName, configures the SophixManager singleton in one builder chain and ends with
 * initialize(). The nested RealApplicationStub names App through its SophixEntry annotation, and
 * the patch listener logs only two result codes.
 */
package cmhb.vip.hotfix;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

import cmhb.vip.App;

/**
 * 阿里云热更新
 */
public class SophixStubApplication extends SophixApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install(this) is called after super.attachBaseContext so the base context is set, and
        // before initSophix so it is done before patch loading begins.
        MultiDex.install(this);
        initSophix();
    }


    /**
     * Starts from "0.0.0" and overwrites it only if the package lookup succeeds, so a thrown
     * exception leaves setAppVersion with that fallback string.
     */
    private void initSophix() {
        String appVersion = "0.0.0";
        try {
            appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.i("SophixStubApplication", "initSophix: 获取版本失败");
        }

        // initialize() is the final call of the chain, after the context, version, secrets and
        // logging flags have all been set.
        SophixManager.getInstance().setContext(this)
                .setAppVersion(appVersion)
                .setSecretMetaData("YOUR_APP_ID", "YOUR_APP_SECRET",
                        "YOUR_RSA_SECRET")
                .setEnableDebug(false)
                .setEnableFullLog()
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
                        // Codes other than 1 and 12 return before logging, so those outcomes leave
                        // no entry in the log here.
                        String message = "";
                        // 补丁加载回调通知
                        if (code == 1) {
                            // 表明补丁加载成功
                            message = "sophix load patch success!";
                        } else if (code == 12) {
                            // 表明新补丁生效需要重启
                            message = "sophix preload patch success. restart app to make effect.";
                        } else {
                            return;
                        }
                        Log.i("SophixStubApplication", message);
                    }
                }).initialize();


    }

    @SophixEntry(App.class)
    @Keep
    static class RealApplicationStub {}
}
