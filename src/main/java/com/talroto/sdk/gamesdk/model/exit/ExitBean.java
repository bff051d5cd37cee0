package com.talroto.sdk.gamesdk.model.exit;

/**
 * 退出弹窗的图片地址及点击跳转地址
 */
public class ExitBean {
    /**
     * Neither setter checks its value, so either field may be null until set.
     */
    private String imgPath;
    private String imgUrl;

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
