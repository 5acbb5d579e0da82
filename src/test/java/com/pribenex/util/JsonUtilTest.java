/*
 * Checks JsonUtil.isJsonObject: the common fields are required for every event, agent and call
 * events each need their own fields, an unknown event needs only the common ones, and input that
 * is blank, not JSON or not an object is rejected.
 */
package com.pribenex.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class JsonUtilTest {

    /**
     * Builds a body with the three common fields and every listed field set to "x", then removes
     * the key named by missing.
     */
    static String body(String event, String missing, String... fields) {
        JSONObject json = new JSONObject();
        json.put("event", event);
        json.put("timestamp", "2026-12-17 10:00:00");
        json.put("tenantId", "tenant-001");
        for (String field : fields) {
            json.put(field, "x");
        }
        // With missing null, nothing is removed, because the object holds no null key; that gives
        // a complete body.
        json.remove(missing);
        return json.toJSONString();
    }

    @Test
    void requiresCommonFieldsAndThoseOfEachEventType() {
        String[] agentFields = {"agentId", "agentStatus", "skillId"};
        String[] callFields = {"callId", "callStatus"};
        assertTrue(JsonUtil.isJsonObject(body("AGENT_STATUS_CHANGE", null, agentFields)));
        assertTrue(JsonUtil.isJsonObject(body("CALL_STATUS_CHANGE", null, callFields)));
        // An event type other than the two known ones passes with only the common fields.
        assertTrue(JsonUtil.isJsonObject(body("OTHER_EVENT", null)));
        for (String common : new String[] {"event", "timestamp", "tenantId"}) {
            assertFalse(JsonUtil.isJsonObject(body("AGENT_STATUS_CHANGE", common, agentFields)), common);
        }
        for (String field : agentFields) {
            assertFalse(JsonUtil.isJsonObject(body("AGENT_STATUS_CHANGE", field, agentFields)), field);
        }
        for (String field : callFields) {
            assertFalse(JsonUtil.isJsonObject(body("CALL_STATUS_CHANGE", field, callFields)), field);
        }
        // Each case is expected to fail: blank text, text that is not JSON, and a JSON array.
        assertFalse(JsonUtil.isJsonObject(" "));
        assertFalse(JsonUtil.isJsonObject("not json"));
        assertFalse(JsonUtil.isJsonObject("[1,2]"));
    }
}
