package com.zalvavo.pms.bean;

/**
 * 一个测量点文件的内容：{"cb":测量点,"jb":测量数据}
 */
public class CadDataBean {
    private CadBean cb;

    public CadBean getCb() {
        return cb;
    }
}
