/*
 * Holds one response: a success flag, message, result string, numeric code and token, plus a
 * nested DataBean that describes one downloadable file by name, size, version fields, description,
 * date and storage path. Neither class has logic beyond getters, setters and toString, so values
 * arrive only through the setters or through whatever fills the fields directly. Both classes
 * implement Serializable so that a whole response, nested data included, can be written out as one
 * object graph.
 */
package com.jaltanex.core.updatatask;

import java.io.Serializable;

public class ApkAndVCIInfoBean implements Serializable {

    private boolean success;
    private String msg;
    /**
     * Null until setData is called; toString then prints "data=null" instead of failing.
     */
    private DataBean data;
    private String result;
    private int code;
    private String token;

    @Override
    public String toString() {
        // Builds a debug string by concatenation, quoting the string fields and calling
        // DataBean.toString for the nested data, so one call shows the whole response.
        return "ApkAndVCIInfoBean{" +
                "success=" + success +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                ", result='" + result + '\'' +
                ", code=" + code +
                ", token='" + token + '\'' +
                '}';
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Must itself implement Serializable: the outer bean holds it in a non-transient field, and
     * serializing an outer instance with non-null data would otherwise fail with
     * NotSerializableException.
     */
    public static class DataBean implements Serializable {
        @Override
        public String toString() {
            // Lists all ten fields on one line; string fields are wrapped in single quotes and
            // numeric ones are not, so an unset String shows as 'null' and an unset number as 0.
            return "DataBean{" +
                    "fileName='" + fileName + '\'' +
                    ", isDifference=" + isDifference +
                    ", verDesc='" + verDesc + '\'' +
                    ", filesize=" + filesize +
                    ", isForce=" + isForce +
                    ", isPublish='" + isPublish + '\'' +
                    ", filever='" + filever + '\'' +
                    ", version=" + version +
                    ", verDate='" + verDate + '\'' +
                    ", ossPath='" + ossPath + '\'' +
                    '}';
        }

        private String fileName;
        /**
         * Kept as the int received; no method here checks or maps its range.
         */
        private int isDifference;
        private String verDesc;
        /**
         * Held as a long, so sizes past the int range of 2147483647 still fit.
         */
        private long filesize;
        private int isForce;
        private String isPublish;
        private String filever;
        private int version;
        private String verDate;
        private String ossPath;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public int getIsDifference() {
            return isDifference;
        }

        public void setIsDifference(int isDifference) {
            this.isDifference = isDifference;
        }

        public String getVerDesc() {
            return verDesc;
        }

        public void setVerDesc(String verDesc) {
            this.verDesc = verDesc;
        }

        public Object getFilesize() {
            return filesize;
        }

        public void setFilesize(long filesize) {
            this.filesize = filesize;
        }

        public int getIsForce() {
            return isForce;
        }

        public void setIsForce(int isForce) {
            this.isForce = isForce;
        }

        public Object getIsPublish() {
            return isPublish;
        }

        public void setIsPublish(String isPublish) {
            this.isPublish = isPublish;
        }

        public String getFilever() {
            return filever;
        }

        public void setFilever(String filever) {
            this.filever = filever;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public String getVerDate() {
            return verDate;
        }

        public void setVerDate(String verDate) {
            this.verDate = verDate;
        }

        public String getOssPath() {
            return ossPath;
        }

        public void setOssPath(String ossPath) {
            this.ossPath = ossPath;
        }
    }
}
