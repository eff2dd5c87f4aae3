/*
 * Mutable play URL of one program: Gson fills programCode, url and specCode from the server's
 * videoUrls, and JetsenxApi.matchVideoFormats sets format and desc from the movie
 * specifications. Plain getters, setters and a toString.
 */
package com.ralnerex.bean;

/**
 * 视频信息
 */
public class VideoInfo {

    private String programCode;
    private String url;
    private String specCode;
    private String format;
    private String desc;

    public String getProgramCode() {
        return programCode;
    }

    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSpecCode() {
        return specCode;
    }

    public void setSpecCode(String specCode) {
        this.specCode = specCode;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "VideoInfo{" +
                "programCode='" + programCode + '\'' +
                ", url='" + url + '\'' +
                ", specCode='" + specCode + '\'' +
                ", format='" + format + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
