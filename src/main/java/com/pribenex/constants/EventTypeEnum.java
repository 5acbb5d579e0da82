/*
 * Lists the six agent and call events, each with a number, a status code string and a Chinese
 * label; the number-to-code pairs match those in Variable.event, where LOGIN is 0 and RELEASED is
 * 5.
 */
package com.pribenex.constants;

/**
 * 坐席事件枚举
 */
public enum EventTypeEnum {

    /**
     * 坐席登录
     */
    LOGIN(0,"LOGIN","座席登录"),

    /**
     * 坐席登出
     */
    LOGOUT(1,"LOGOUT","座席登出"),

    /**
     * 坐席忙
     */
    BUSY(2,"BUSY","座席忙"),

    /**
     * 坐席闲
     */
    READY(3,"READY","座席闲"),

    /**
     * 通话已连接
     */
    CONNECTED(4,"CONNECTED","通话已连接"),

    /**
     * 通话已释放
     */
    RELEASED(5,"RELEASED","通话已释放");


    private int type;

    private String code;

    private String details;

    public int getType() {
        return type;
    }

    /**
     * Enum constants are shared single instances, so calling any setter changes that value for
     * every later reader in the JVM.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    EventTypeEnum(int type, String code, String details) {
        this.type = type;
        this.code = code;
        this.details = details;
    }

    @Override
    public String toString() {
        return "EventTypeEnum{" +
                "type=" + type +
                ", code='" + code + '\'' +
                ", details='" + details + '\'' +
                '}';
    }
}
