package com.zalvavo.pms.bean;

import java.io.Serializable;

/**
 * 图纸上的一个测量点
 */
public class CadBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /** 图纸引擎中的标记 id */
    private long id;
    private String popviewid;
    private double x;
    private double y;
    /** 0柱，1墙，2板，3砌体 */
    private int type;
    private int status;
    private int result;
    private int temp;
    private String icon;
    private String jb;
    private String createDt;
    private String bh;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPopviewid() {
        return popviewid;
    }

    public void setPopviewid(String popviewid) {
        this.popviewid = popviewid;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getJb() {
        return jb;
    }

    public void setJb(String jb) {
        this.jb = jb;
    }

    public void setCreateDt(String createDt) {
        this.createDt = createDt;
    }

    public void setBh(String bh) {
        this.bh = bh;
    }
}
