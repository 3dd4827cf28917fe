/*
 * Stand-in for the callback type of the afinal HTTP library, which no registry serves: only the
 * members the app calls. FinalHttp calls these on the main thread.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }

    /**
     * @param count   total bytes
     * @param current bytes received so far
     */
    public void onLoading(long count, long current) {
    }
}
