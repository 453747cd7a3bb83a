package com.zalvavo.pms.Service;

/**
 * 推送消息：{"type","message"}
 */
public class Msg {
    private String type;
    private String message;

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
