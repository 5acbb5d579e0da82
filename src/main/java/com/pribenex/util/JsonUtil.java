/*
 * Checks whether text is a usable event message: non-blank text is parsed with fastjson, and the
 * object must carry event, timestamp and tenantId, plus extra fields for two named event types.
 */
package com.pribenex.util;

import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.StringUtils;

public class JsonUtil {
    /**
     * 判断是否为含有必要字段的Json
     */
    public static boolean isJsonObject(String content) {
        if (StringUtils.isBlank(content)) {
            return false;
        }
        // Any exception, from malformed text or during the field checks, is caught and reported as
        // false.
        try {
            JSONObject jsonObject = JSONObject.parseObject(content);
            return isValidJson(jsonObject);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断是否含有必要字段
     */
    public static boolean isValidJson(JSONObject content){
        String event = content.getString("event");
        String timestamp = content.getString("timestamp");
        String tenantId = content.getString("tenantId");
        // Only null is rejected, so a key that is present with an empty string value still passes.
        if (event == null || timestamp == null || tenantId == null ){
            return  false;
        }
        // Other event names need only the three common fields, so
        // {"event":"X","timestamp":"1","tenantId":"t"} returns true.
        if ("AGENT_STATUS_CHANGE".equals(event)){
            String agentId = content.getString("agentId");
            String agentStatus = content.getString("agentStatus");
            String skillId = content.getString("skillId");
            if ( agentStatus == null || skillId == null || agentId == null){
                return  false;
            }
        }
        // Call events additionally require callId and callStatus.
        if ("CALL_STATUS_CHANGE".equals(event)){
            String callId = content.getString("callId");
            String callStatus = content.getString("callStatus");
            if ( callId == null || callStatus == null){
                return  false;
            }
        }
        return true;
    }
}
