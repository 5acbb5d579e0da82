/*
 * Catalogue of error codes paired with Chinese messages for the connector's logs; callers pass
 * getCode() and getDetails() as the two arguments of an error log line.
 */
package com.pribenex.constants;

/**
 * 错误状态枚举
 */
public enum ErrorLogEnum {

    /**
     * 尝试连接交互网关Netty服务端失败，请联系管理员检查网络或交互网关运行情况
     */
    GATEWAY_NETTY_CONNECT_SERVER_FAIL("10000001","尝试连接交互网关Netty服务端失败，请联系管理员检查网络或交互网关运行情况"),

    /**
     * 无法读取配置文件application.properties
     */
    CAN_NOT_READ_CONFIGURATION_FILE("10000002","无法读取配置文件application.properties"),

    /**
     * rocketmq消费端获取消息异常，请检查配置或服务
     */
    ROCKETMQ_PUSH_MESSAGE_FAIL("10000003","rocketmq消费端获取消息异常，请检查配置或服务"),

    /**
     * 消息转发失败
     */
    MESSAGE_FORWARDING_FAIL("10000004","消息转发失败,稍后重发"),

    /**
     * rocketmq消费端启动异常
     */
    MESSAGE_CONSUMER_START_FAIL("10000005","rocketmq消费端启动异常");


    private String code;
    private String details;

    public String getCode() {
        return code;
    }

    /**
     * Enum constants are single shared instances, so a setter call changes the code every later
     * caller logs, across the whole JVM.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    ErrorLogEnum(String code, String details) {
        this.code = code;
        this.details = details;
    }


    @Override
    public String toString() {
        return "ErrorLogEnum{" +
                "code='" + code + '\'' +
                ", details='" + details + '\'' +
                '}';
    }
}
