/*
 * End-to-end tests that start an empty local RocketMQ, the gateway stub and then the service
 * itself. They publish JSON bodies to the configured topic with a test producer and assert on the
 * protobuf messages the stub decodes. All tests share one running service, one producer and the
 * stub's static received queue, which is emptied before each test. The startup order in
 * startHostsAndService matters, because the no-gateway check must run before the stub listens.
 */
package com.pribenex.rocketmqconnector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pribenex.netty.NettyClient;
import com.pribenex.netty.TCPMQMessageVO.TCPEventType;
import com.pribenex.netty.TCPMQMessageVO.TCPMQMessage;
import com.pribenex.stubs.GatewayStub;
import com.pribenex.stubs.LocalRocketMQ;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.common.message.Message;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.util.FileSystemUtils;

/**
 * Runs the service as a user starts it, against the real local RocketMQ and the gateway stand-in.
 */
@ExtendWith(OutputCaptureExtension.class)
class ConnectorTest {

    /**
     * Loaded from the same application.properties the service reads, so the topic and tenant id
     * used here match the service's own.
     */
    static Properties properties;
    static DefaultMQProducer producer;
    /**
     * Result of a NettyClient.start call made while nothing listens on netty.port;
     * gatewayDownAtStartReturnsFalse checks it.
     */
    static boolean startedWithoutGateway;

    @BeforeAll
    static void startHostsAndService() throws Exception {
        // Starts the broker from an empty store, so topics and messages from an earlier run do not
        // carry over into these tests.
        FileSystemUtils.deleteRecursively(new File("target/rocketmq-store"));
        LocalRocketMQ.start();
        properties = PropertiesLoaderUtils.loadAllProperties("application.properties");
        startedWithoutGateway = NettyClient.start();
        // The failed connection attempt is torn down before the stub and the service start, so the
        // service makes its own connection.
        NettyClient.destroy();
        GatewayStub.start();
        // Runs the service in this JVM; main has to return for the producer below to be created.
        CmosRocketmqConnectorJavaApplication.main(new String[0]);
        producer = new DefaultMQProducer("connector-test");
        producer.setNamesrvAddr(LocalRocketMQ.NAME_SERVER);
        producer.start();
    }

    @BeforeEach
    void clearReceived() {
        // Without this, a message left over from an earlier test could satisfy awaitMessage in the
        // next one.
        GatewayStub.received.clear();
    }

    static void send(String body) throws Exception {
        producer.send(new Message(properties.getProperty("rocketmq.topic"), body.getBytes(StandardCharsets.UTF_8)));
    }

    static String agentBody(String tenantId, String agentId, String status) {
        // skillId and timestamp are fixed, and agentStatusReachesGateway asserts both come out
        // unchanged on the gateway side.
        return "{\"event\":\"AGENT_STATUS_CHANGE\",\"tenantId\":\"" + tenantId + "\",\"agentId\":\"" + agentId
                + "\",\"agentStatus\":\"" + status + "\",\"skillId\":\"skill-7\",\"timestamp\":\"2026-12-17 10:00:00\"}";
    }

    static TCPMQMessage awaitMessage() throws InterruptedException {
        // poll returns null after 60 s with nothing received, which the assertion turns into a
        // failure.
        TCPMQMessage message = GatewayStub.received.poll(60, TimeUnit.SECONDS);
        assertNotNull(message, "nothing reached the gateway");
        return message;
    }

    @Test
    void gatewayDownAtStartReturnsFalse() {
        assertFalse(startedWithoutGateway);
    }

    @Test
    void agentStatusReachesGateway() throws Exception {
        send(agentBody(properties.getProperty("rocketmq.body.tenantId"), "agent-1", "BUSY"));
        TCPMQMessage message = awaitMessage();
        assertTrue(message.hasAgentEvent());
        assertEquals(TCPEventType.BUSY, message.getAgentEvent().getEventType());
        assertEquals("agent-1", message.getAgentEvent().getAgent());
        assertEquals("skill-7", message.getAgentEvent().getSkill());
        assertEquals("2026-12-17 10:00:00", message.getAgentEvent().getEventTime());
    }

    @Test
    void callStatusReachesGateway() throws Exception {
        send("{\"event\":\"CALL_STATUS_CHANGE\",\"tenantId\":\"" + properties.getProperty("rocketmq.body.tenantId")
                + "\",\"callId\":\"call-9\",\"callStatus\":\"RELEASED\",\"timestamp\":\"2026-12-17 10:05:00\"}");
        TCPMQMessage message = awaitMessage();
        assertTrue(message.hasCallEvent());
        assertEquals(TCPEventType.RELEASED, message.getCallEvent().getEventType());
        assertEquals("call-9", message.getCallEvent().getCallId());
        assertEquals("2026-12-17 10:05:00", message.getCallEvent().getEventTime());
        // The call body carries no agentId, and an unset protobuf string field reads as "" rather
        // than null.
        assertEquals("", message.getCallEvent().getAgentId());
    }

    @Test
    void otherTenantInvalidIncompleteAndUnknownAreNotForwarded(CapturedOutput output) throws Exception {
        String tenantId = properties.getProperty("rocketmq.body.tenantId");
        // Of these five messages, the other tenant, the non-JSON text, the body without skillId
        // and the status AWAY are all expected to be dropped; only the last, agent-good, should
        // reach the gateway.
        send(agentBody("another-tenant", "agent-other", "LOGIN"));
        send("not json");
        send(agentBody(tenantId, "agent-incomplete", "READY").replace("\"skillId\":\"skill-7\",", ""));
        send(agentBody(tenantId, "agent-unknown", "AWAY"));
        send(agentBody(tenantId, "agent-good", "LOGOUT"));
        // agent-good is sent last, so receiving it first shows that none of the four earlier
        // messages was forwarded.
        assertEquals("agent-good", awaitMessage().getAgentEvent().getAgent());
        // Long enough for the broker's first redelivery (10 s): a status outside the map is not retried.
        assertNull(GatewayStub.received.poll(15, TimeUnit.SECONDS));
        String out = output.getOut();
        // Splitting on a key gives one more piece than it has occurrences, so equal lengths mean
        // agent-unknown was logged as often as agent-good. For example, one log line each gives 2
        // and 2, while a redelivered agent-unknown would give 3 against 2.
        assertEquals(out.split("\"agentId\":\"agent-good\"").length, out.split("\"agentId\":\"agent-unknown\"").length);
    }

    @Test
    void reconnectsAndDeliversWhatFailedMeanwhile() throws Exception {
        GatewayStub.stop();
        // Waits up to 10 s, polling every 100 ms, for the client to see the stub's closed
        // connection and drop its channel.
        long deadline = System.currentTimeMillis() + 10_000;
        while (NettyClient.getSocketChannel() != null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertNull(NettyClient.getSocketChannel(), "the service did not notice the dropped connection");
        // Sent while no gateway listens; the test expects the service to deliver it once the stub
        // is back, within awaitMessage's 60 s.
        send(agentBody(properties.getProperty("rocketmq.body.tenantId"), "agent-while-down", "READY"));
        GatewayStub.start();
        TCPMQMessage message = awaitMessage();
        assertEquals("agent-while-down", message.getAgentEvent().getAgent());
        assertEquals(TCPEventType.READY, message.getAgentEvent().getEventType());
    }
}
