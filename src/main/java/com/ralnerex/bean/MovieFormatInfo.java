/*
 * Mutable movie specification, filled by Gson from the server's specs: its code, name and
 * description, with plain getters, setters and a toString.
 */
package com.ralnerex.bean;

/**
 * 影片格式信息
 */
public class MovieFormatInfo {

    private String code;
    private String name;
    private String desc;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "MovieFormatInfo{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
