/*
 * Gates a download before it starts and installs it afterwards; false fails the job.
 */
package com.jaltanex.core.updatatask;

public interface DownloadHook {

    boolean doBefore(DownloadItem item);
    boolean doAfter(DownloadItem item);
}
