package com.talroto.sdk.msdk.model.download;

/**
 * 下载文件信息
 */
public class DownloadFileBean {
    private String fileName;
    private String downloadUrl;
    private String fileLocalPath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    /**
     * fileLocalPath has no getter and is read only here.
     */
    @Override
    public String toString() {
        return "fileName:" + fileName + ", downloadUrl:" + downloadUrl + ", fileLocalPath:" + fileLocalPath;
    }
}
