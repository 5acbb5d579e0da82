/*
 * Mutable holder for one RocketMQ message body in which every field is a String with a plain
 * getter and setter and no checks, so any field never set stays null. Which fields matter depends
 * on event: agent id, status and skill for agent changes, call id and status for call changes.
 */
package com.pribenex.pojo;

/**
 * rocketmq消息体
 */
public class MQMessageData {

    /**
     * 租户ID
     */
    private String tenantId;

    /**
     * 事件类型，AGENT_STATUS_CHANGE或CALL_STATUS_CHANGE
     */
    private String event;

    /**
     * 坐席ID
     */
    private String agentId;

    /**
     * 坐席状态
     */
    private String agentStatus;

    /**
     * 技能ID
     */
    private String skillId;

    /**
     * 呼叫ID
     */
    private String callId;

    /**
     * 呼叫状态
     */
    private String callStatus;

    /**
     * 事件时间
     */
    private String timestamp;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getAgentStatus() {
        return agentStatus;
    }

    public void setAgentStatus(String agentStatus) {
        this.agentStatus = agentStatus;
    }

    public String getSkillId() {
        return skillId;
    }

    public void setSkillId(String skillId) {
        this.skillId = skillId;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    /**
     * The timestamp is kept as the sender's text, not parsed, so a value such as 2026-12-17
     * 10:00:00 passes through unchanged.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
