package com.talroto.sdk.msdk.model.login;

/**
 * 本地保存的账号信息
 */
public class UserInfoBean {
    /**
     * Plain holder; every field is null until it is set.
     */
    private String uname;
    private String vname;
    private String pwd;

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getVname() {
        return vname;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
