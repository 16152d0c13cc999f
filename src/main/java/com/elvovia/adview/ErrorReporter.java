/*
 * Sends an exception's text and stack trace to a server on a background HandlerThread. Reports are
 * dropped when the loaded config is null or its forceReload flag is false. The thread and handler
 * are created lazily under the lock and reused; the send step builds a URL and body with the SDK's
 * error report builder and posts them through the request factory, swallowing any failure.
 */
package com.elvovia.adview;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.elvovia.a.a.flags.LoadFlags;

import java.util.HashMap;
import java.util.Map;

class ErrorReporter {
    // エラーレポートを行うバックグランドスレッドの名前
    private static final String threadName = "com.elvovia.a.u";
    // これらのhandlerThread、handlerは、同期化のため
    // lockの中で設定される。
    private static final Object lock = new Object();
    private static HandlerThread handlerThread = null;
    private static Handler handler = null;

    static void reportError(Throwable e){

        // Keys "err" and "st" carry the exception text and its full stack trace.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("err", e.toString());
        params.put("st", Log.getStackTraceString(e));
        // どんなにエラーでもUIスレッドで処理しないようにする。
        sendReport(params);
    }

    private static void sendReport(final Map<String, String> params){
        // The lock makes concurrent callers share one thread and one handler instead of racing to
        // create them.
        synchronized (lock){
            LoadFlags flags = AdSdk.getInstance().adSdkConfig.requestor.getConfig();
            if (flags == null){
                return;
            }
            if (!flags.forceReload){
                // 強制リロードしない場合はエラーを報告しない
                return;
            }
            // forceReloadがtrueの場合は、エラーはサーバに報告する。

            try {
                if (handlerThread == null){
                    handlerThread = new HandlerThread(threadName);
                    handlerThread.start();
                }
                if (handler == null){
                    handler = new Handler(handlerThread.getLooper());
                }

                // The network work runs on the background looper, never on the calling thread.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            AdDependencies components = AdSdk.getInstance().adSdkConfig;
                            String url = components.errorReportBuilder.buildUrl();
                            String postData = components.errorReportBuilder.buildBody(params);
                            if (!components.requestFactory.create(url, postData).success) {
                                // 送信に失敗しても何もしない。
                            }
                        }catch (Throwable e){
                            // エラーは報告せずそのまま。
                        }
                    }
                });
            }catch(Throwable e){
                // エラーは報告せずそのまま。
            }
        }
    }
}
