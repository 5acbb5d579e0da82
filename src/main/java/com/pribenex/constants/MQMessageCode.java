package com.pribenex.constants;

/**
 * rocketmq对接码
 */
public class MQMessageCode {

    /**
     * 坐席状态变化的code码
     */
    public static final String AGENT_STATUS_CHANGE = "AGENT_STATUS_CHANGE";

    /**
     * 通话状态变化的code码
     */
    public static final String CALL_STATUS_CHANGE = "CALL_STATUS_CHANGE";

}
