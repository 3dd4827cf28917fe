/*
 * Describes one download as a row of the FCarDownloadTable table through xUtils column
 * annotations: source URL, target file, state, total and downloaded byte counts, type, version,
 * rename flag and retry count. Setters return the item, so fields can be set in one chained
 * expression. Identity for equals and hashCode is the save path plus the download type, not the
 * database id.
 */
package com.jaltanex.core.updatatask;

import java.io.Serializable;
import java.util.Objects;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 下载项目
 */
@Table(name = "FCarDownloadTable")
public class DownloadItem implements Serializable {

    /**
     * Primary key column; equals and hashCode ignore it, so two rows with different ids can still
     * be equal.
     */
    @Column(name = "id", isId = true)
    private int id;

    /**
     * 下载标签
     */
    @Column(name = "label")
    private String label;

    /**
     * 下载地址
     */
    @Column(name = "downloadUrl")
    private String downloadUrl;

    /**
     * 保存路径
     */
    @Column(name = "saveFilePath")
    private String saveFilePath;

    /**
     * 下载状态
     */
    @Column(name = "downloadState")
    private int downloadState;

    /**
     * 文件总大小
     */
    @Column(name = "fileSize")
    private long fileSize;

    /**
     * 已下载大小
     */
    @Column(name = "downSize")
    private long downSize;

    /**
     * 下载类型
     */
    @Column(name = "downloadType")
    private String downloadType;

    @Column(name = "version")
    private String version;

    /**
     * 文件重命名
     */
    @Column(name = "autoRename")
    private boolean autoRename;

    /**
     * 下载失败重试次数
     */
    @Column(name = "retryCount")
    private int retryCount = 0;

    /**
     * Two items are equal when their save paths and download types match, each compared with
     * Objects.equals so null matches null; id, URL, state and sizes are ignored. An instance of a
     * subclass never equals a plain DownloadItem, because getClass must match exactly.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        // The same reference short-circuits to true without reading any field.
        if (this != obj) {
            if (obj == null) {
                result = false;
            } else if (getClass() != obj.getClass()) {
                result = false;
            } else {
                DownloadItem other = (DownloadItem) obj;
                if (!Objects.equals(saveFilePath, other.saveFilePath) || !Objects.equals(downloadType, other.downloadType)) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal items hash alike; a HashSet therefore keeps
        // only one item per path and type, even if their URLs differ.
        return Objects.hash(saveFilePath, downloadType);
    }

    @Override
    public String toString() {
        return "DownloadItem{" +
                "id=" + id +
                ", label='" + label + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", saveFilePath='" + saveFilePath + '\'' +
                ", downloadState=" + downloadState +
                ", fileSize=" + fileSize +
                ", downSize=" + downSize +
                ", autoRename=" + autoRename +
                ", retryCount=" + retryCount +
                '}';
    }

    public int getId() {
        return id;
    }

    public DownloadItem setId(int id) {
        this.id = id;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public DownloadItem setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public DownloadItem setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public DownloadItem setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
        return this;
    }

    public int getDownloadState() {
        return downloadState;
    }

    /**
     * Stores the raw int as given; no range is checked here.
     */
    public DownloadItem setDownloadState(int downloadState) {
        this.downloadState = downloadState;
        return this;
    }

    public long getFileSize() {
        return fileSize;
    }

    public DownloadItem setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public long getDownSize() {
        return downSize;
    }

    /**
     * Kept separate from fileSize; this setter does not compare the two, so a count above the
     * total is stored as given.
     */
    public DownloadItem setDownSize(long downSize) {
        this.downSize = downSize;
        return this;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public DownloadItem setDownloadType(String downloadType) {
        this.downloadType = downloadType;
        return this;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public DownloadItem setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public DownloadItem setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public DownloadItem setVersion(String version) {
        this.version = version;
        return this;
    }
}
