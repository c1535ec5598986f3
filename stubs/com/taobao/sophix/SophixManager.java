/* Stand-in for the Sophix hot-fix SDK's SophixManager (not served by any registry). There is no patch
 * server: queryAndLoadNewPatch reports "no new patch" to the listener with CODE_REQ_NOUPDATE (6), which is
 * neither a loaded patch (1) nor a patch waiting for a restart (12). */
package com.taobao.sophix;

import android.app.Application;
import android.util.Log;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixManager {

    public static final int CODE_REQ_NOUPDATE = 6;
    private static final String TAG = "Sophix";
    private static final SophixManager INSTANCE = new SophixManager();

    private Application context;
    private String appVersion;
    private boolean debug;
    private boolean fullLog;
    private PatchLoadStatusListener listener;
    private boolean initialized;

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application context) {
        this.context = context;
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    /** The secrets only sign requests to the patch server, which the stand-in does not have. */
    public SophixManager setSecretMetaData(String idSecret, String appSecret, String rsaSecret) {
        return this;
    }

    public SophixManager setEnableDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public SophixManager setEnableFullLog() {
        this.fullLog = true;
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public void initialize() {
        initialized = context != null;
        if (debug || fullLog) {
            Log.d(TAG, "initialize " + (context == null ? "" : context.getPackageName()) + " " + appVersion);
        }
    }

    public void queryAndLoadNewPatch() {
        if (!initialized) {
            Log.w(TAG, "queryAndLoadNewPatch before initialize");
            return;
        }
        if (listener != null) {
            listener.onLoad(0, CODE_REQ_NOUPDATE, "no new patch for " + appVersion, 0);
        }
    }
}
