/*
 * Lookup table from the status strings carried in RocketMQ messages to the gateway's event
 * numbers; ConsumerService forwards a status only if it is a key here.
 */
package com.pribenex.rocketmqconnector;

import java.util.HashMap;

/**
 * rocketmq对接程序参数变量
 */
public class Variable {
    /**
     * 坐席事件，
     */
    public static HashMap<String, Integer> event = new HashMap<String, Integer>();

    static {
        //坐席事件，LOGIN,LOGOUT,BUSY,READY,CONNECTED,RELEASED
        //LOGIN-登录，LOGOUT-登出，BUSY-示忙，READY-示闲，CONNECTED-接起，RELEASED-挂断
        event.put("LOGIN", 0);
        event.put("LOGOUT", 1);
        event.put("BUSY", 2);
        event.put("READY", 3);
        event.put("CONNECTED", 4);
        event.put("RELEASED", 5);
    }
}
