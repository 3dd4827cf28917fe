/*
 * Stand-in for the HTTP client of the afinal library, which no registry serves: only the members
 * the app calls. The requests themselves are made by xUtils, which delivers its callbacks on the
 * main thread. xUtils reads the result type from the callback's class, so each request passes
 * an anonymous subclass that names it.
 */
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

public class FinalHttp {

    private int timeout = 30000;
    private String charset = "utf-8";

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void configCharset(String charset) {
        this.charset = charset;
    }

    public void get(String url, AjaxCallBack<String> callBack) {
        x.http().get(params(url), new Forwarder<String>(callBack) {
        });
    }

    /**
     * Saves the body to target; with resume, a partly downloaded target is continued.
     */
    public void download(String url, String target, boolean resume, AjaxCallBack<File> callBack) {
        RequestParams params = params(url);
        params.setSaveFilePath(target);
        params.setAutoResume(resume);
        x.http().get(params, new Forwarder<File>(callBack) {
        });
    }

    private RequestParams params(String url) {
        RequestParams params = new RequestParams(url);
        params.setConnectTimeout(timeout);
        params.setReadTimeout(timeout);
        params.setCharset(charset);
        return params;
    }

    private static class Forwarder<T> implements Callback.ProgressCallback<T> {
        private final AjaxCallBack<T> callBack;

        Forwarder(AjaxCallBack<T> callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onSuccess(T result) {
            callBack.onSuccess(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            int code = ex instanceof HttpException ? ((HttpException) ex).getCode() : 0;
            callBack.onFailure(ex, code, ex.getMessage());
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            callBack.onLoading(total, current);
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
        }
    }
}
