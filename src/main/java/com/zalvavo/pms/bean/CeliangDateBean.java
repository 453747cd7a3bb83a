/*
 * Plain data holder with no logic: each field is read and written only through its own getter and
 * setter. The outer class carries an integer result, string and numeric identifiers, a pair of
 * double coordinates, text fields and a nested DatasBean. DatasBean groups two strings with
 * several string lists and one list of lists. The beans need no particular call order. Any field
 * that is never set keeps its Java default: null for objects, 0 for numbers.
 */
package com.zalvavo.pms.bean;

import java.util.List;

public class CeliangDateBean {

    /**
     * Stays 0 until setResult is called, so a 0 can't be told apart from a value that was never
     * set.
     */
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUseId() {
        return useId;
    }

    public void setUseId(String useId) {
        this.useId = useId;
    }

    public int getFloorId() {
        return floorId;
    }

    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    public String getProjectNumber() {
        return projectNumber;
    }

    public void setProjectNumber(String projectNumber) {
        this.projectNumber = projectNumber;
    }

    public double getPointfX() {
        return pointfX;
    }

    public void setPointfX(double pointfX) {
        this.pointfX = pointfX;
    }

    public double getPointfY() {
        return pointfY;
    }

    public void setPointfY(double pointfY) {
        this.pointfY = pointfY;
    }

    public int getPointIdSj() {
        return pointIdSj;
    }

    public void setPointIdSj(int pointIdSj) {
        this.pointIdSj = pointIdSj;
    }

    public String getPointNum() {
        return pointNum;
    }

    public void setPointNum(String pointNum) {
        this.pointNum = pointNum;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCreateDt() {
        return createDt;
    }

    public void setCreateDt(String createDt) {
        this.createDt = createDt;
    }

    /**
     * Typed as Object, so any value can be stored here and callers must check its type before
     * casting.
     */
    public Object getDescription() {
        return description;
    }

    public void setDescription(Object description) {
        this.description = description;
    }

    /**
     * Returns null until setDatas is called; callers reading nested lists should check for that
     * first.
     */
    public DatasBean getDatas() {
        return datas;
    }

    public void setDatas(DatasBean datas) {
        this.datas = datas;
    }

    /**
     * These fields sit below the accessors that use them, which Java allows because member order
     * inside a class doesn't matter.
     */
    private String id;
    private int type;
    private String useId;
    private int floorId;
    private String projectNumber;
    /**
     * Coordinates are doubles here, unlike the int and String identifiers beside them.
     */
    private double pointfX;
    private double pointfY;
    private int pointIdSj;
    private String pointNum;
    private String icon;
    private String createDt;
    private Object description;
    private DatasBean datas;

    /**
     * Static nested class, so instances can be created without an enclosing CeliangDateBean.
     */
    public static class DatasBean {

        private String floorheight;
        private String isMakeSnpm;
        /**
         * The list getters return the stored reference itself, so changes made through a returned
         * list show up in this bean.
         */
        private List<String> pzd;
        private List<String> czd;
        private List<String> hd;
        private List<String> jmcc;
        /**
         * Each element is itself a list of strings; both the outer list and any inner list may be
         * null.
         */
        private List<List<String>> dkcc;

        public List<String> getJmcc() {
            return jmcc;
        }

        /**
         * Stores the caller's list as is, with no copy, so the caller and the bean share it.
         */
        public void setJmcc(List<String> jmcc) {
            this.jmcc = jmcc;
        }

        public List<String> getHd() {
            return hd;
        }

        public void setHd(List<String> hd) {
            this.hd = hd;
        }

        public String getIsMakeSnpm() {
            return isMakeSnpm;
        }

        public void setIsMakeSnpm(String isMakeSnpm) {
            this.isMakeSnpm = isMakeSnpm;
        }

        public String getFloorheight() {
            return floorheight;
        }

        public void setFloorheight(String floorheight) {
            this.floorheight = floorheight;
        }

        public List<List<String>> getDkcc() {
            return dkcc;
        }

        public void setDkcc(List<List<String>> dkcc) {
            this.dkcc = dkcc;
        }

        public List<String> getPzd() {
            return pzd;
        }

        public void setPzd(List<String> pzd) {
            this.pzd = pzd;
        }

        public List<String> getCzd() {
            return czd;
        }

        public void setCzd(List<String> czd) {
            this.czd = czd;
        }
    }
}
