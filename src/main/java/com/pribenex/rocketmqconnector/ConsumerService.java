/*
 * Subscribes to one RocketMQ topic and relays agent and call status changes to the gateway over
 * the shared Netty channel. Setup reads group, name server, topic and tenant from
 * application.properties, registers a listener and starts the consumer. The listener decodes each
 * message as JSON, keeps only those whose tenantId equals the configured one, maps the status
 * string through Variable.event and writes one gateway message per match. A skipped message is
 * acknowledged along with its batch; a failed send makes the batch come back.
 */
package com.pribenex.rocketmqconnector;

import com.alibaba.fastjson.JSON;
import com.pribenex.constants.ErrorLogEnum;
import com.pribenex.constants.MQMessageCode;
import com.pribenex.netty.NettyClient;
import com.pribenex.netty.TCPMQMessageVO;
import com.pribenex.pojo.MQMessageData;
import com.pribenex.util.JsonUtil;

import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import org.apache.rocketmq.common.message.MessageExt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * rocketmq消费订阅
 */
public class ConsumerService {

    static final Logger logger = LoggerFactory.getLogger(ConsumerService.class);

    /**
     * 初始化PushConsumer
     */
    public void defaultMQPushConsumer() {
        // The outer catch covers loading the file and creating the consumer, and the inner one
        // covers subscribe, listener registration and start; both only log, so the method returns
        // normally either way.
        try {
            logger.info("MQPushConsumer start");
            Properties properties = PropertiesLoaderUtils.loadAllProperties("application.properties");
            String consumerGroup = properties.getProperty("rocketmq.consumer.group");
            String namesrvAddr = properties.getProperty("rocketmq.name-server");
            String topic = properties.getProperty("rocketmq.topic");
            String rocketmqBodyTenantId = properties.getProperty("rocketmq.body.tenantId");
            properties.getProperty("agent.status.cache");
            /*
             * 声明并初始化一个consumer
             * 需要一个consumer group名字作为构造方法的参数
             */
            DefaultMQPushConsumer consumer = new DefaultMQPushConsumer(consumerGroup);
            /*
             * 设置name server的地址 如果是集群的话用分号分割
             */
            consumer.setNamesrvAddr(namesrvAddr);
            // CONSUME_FROM_LAST_OFFSET matters only for a group with no stored offset, which
            // starts at the end of the queues; an existing group resumes where it stopped.
            try {
                /*
                 * 订阅指定的一个topic的所有消息
                 */
                consumer.subscribe(topic, "*");
                // 自选设置从上次消费的点开始
                consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_LAST_OFFSET);
                /*
                 * 注册消息监听器 一旦broker中有了其订阅的消息就会触发该方法的执行，它的返回值为当前consumer消费的状态
                 */
                consumer.registerMessageListener((List<MessageExt> list, ConsumeConcurrentlyContext context) -> {
                    // This is a concurrent listener, so RocketMQ may run it on several threads at
                    // once, all writing to the same channel.
                    try {
                        // Messages are handled in order. The first exception ends the loop, and
                        // the whole list is delivered again later.
                        for (MessageExt messageExt : list) {
                            // Bytes are decoded as UTF-8; that charset is always present, so the
                            // checked encoding exception cannot occur.
                            String messageBody = new String(messageExt.getBody(), "UTF-8");
                            logger.info("brokerName:{}|queueId:{}|MsgId:{}|content:{}", context.getMessageQueue().getBrokerName(),
                                    messageExt.getQueueId(), messageExt.getMsgId(), messageBody);
                            // An empty body or one that is not a JSON object is logged and
                            // skipped, and still counts toward CONSUME_SUCCESS.
                            if (StringUtils.isNotEmpty(messageBody) && JsonUtil.isJsonObject(messageBody)) {
                                MQMessageData mqMessageData = JSON.parseObject(messageBody, MQMessageData.class);
                                // Messages for another tenant fall through both branches and are
                                // acknowledged without a send.
                                if (rocketmqBodyTenantId.equals(mqMessageData.getTenantId())) {
                                    //坐席状态
                                    int eventType = -1;
                                    //坐席状态变化为LOGIN,LOGOUT,BUSY,READY时，向交互网关发送tcp消息
                                    if (MQMessageCode.AGENT_STATUS_CHANGE.equals(mqMessageData.getEvent())
                                            && Variable.event.containsKey(mqMessageData.getAgentStatus())) {
                                        // Maps the status string to the gateway event number, e.g.
                                        // "BUSY" gives 2. A status outside the map is acknowledged
                                        // without being forwarded.
                                        eventType = Variable.event.get(mqMessageData.getAgentStatus());
                                        // The agent event carries agent id, skill id and timestamp
                                        // from the message; the event number chosen above sets its
                                        // type.
                                        TCPMQMessageVO.TCPMQMessage mqMessage = TCPMQMessageVO.TCPMQMessage.newBuilder().setAgentEvent(
                                                TCPMQMessageVO.TCPAgentEvent.newBuilder().setEventType(TCPMQMessageVO.TCPEventType.forNumber(eventType))
                                                        .setAgent(mqMessageData.getAgentId())
                                                        .setSkill(mqMessageData.getSkillId())
                                                        .setEventTime(mqMessageData.getTimestamp()).build()
                                        ).build();
                                        // The channel is null while the reconnect loop runs, and a
                                        // write to a closed channel fails. Either throws, and the
                                        // message is delivered again later.
                                        NettyClient.getSocketChannel().writeAndFlush(mqMessage).sync();
                                        // Logged only after sync() has returned, so this line
                                        // means the write completed.
                                        logger.info("success send message to gateway,agent status={}, message={}", mqMessageData.getAgentStatus(), mqMessage.toString());
                                    }
                                    //呼叫状态变化为CONNECTED,RELEASED时，向交互网关发送tcp消息
                                    if (MQMessageCode.CALL_STATUS_CHANGE.equals(mqMessageData.getEvent())
                                            && Variable.event.containsKey(mqMessageData.getCallStatus())) {
                                        // Same mapping for call statuses, e.g. CONNECTED gives 4
                                        // and RELEASED gives 5.
                                        eventType = Variable.event.get(mqMessageData.getCallStatus());
                                        TCPMQMessageVO.TCPMQMessage mqMessage = TCPMQMessageVO.TCPMQMessage.newBuilder().setCallEvent(
                                                TCPMQMessageVO.TCPCallEvent.newBuilder().setEventType(TCPMQMessageVO.TCPEventType.forNumber(eventType))
                                                        .setAgentId("")
                                                        .setCallId(mqMessageData.getCallId())
                                                        .setEventTime(mqMessageData.getTimestamp()).build()
                                        ).build();
                                        NettyClient.getSocketChannel().writeAndFlush(mqMessage).sync();
                                        logger.info("success send message to gateway,call status={},message={}", mqMessageData.getCallStatus(), mqMessage.toString());
                                    }
                                }
                            } else {
                                logger.error("invalid JSON");
                            }
                        }
                    } catch (Exception ex) {
                        logger.warn("ErrorCode={},ErrorMessage={}", ErrorLogEnum.MESSAGE_FORWARDING_FAIL.getCode(),
                                ErrorLogEnum.MESSAGE_FORWARDING_FAIL.getDetails(), ex);
                        // RECONSUME_LATER makes the broker deliver this batch again later.
                        return ConsumeConcurrentlyStatus.RECONSUME_LATER;
                    }
                    // Reached after every message in the list has been forwarded or skipped, which
                    // acknowledges the batch.
                    return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
                });
                //启动consumer
                consumer.start();
                // The consumer is running now; messages arrive on its threads after this method
                // returns.
                logger.info("MQPushConsumer startup complete");
            } catch (Exception e) {
                // Setup failures here leave the consumer unstarted; the error is logged without
                // the exception itself.
                logger.error("ErrorCode={},ErrorMessage={}", ErrorLogEnum.ROCKETMQ_PUSH_MESSAGE_FAIL.getCode(),
                        ErrorLogEnum.ROCKETMQ_PUSH_MESSAGE_FAIL.getDetails());
            }
        } catch (Exception e) {
            // Reached when loading application.properties or creating the consumer throws; no
            // consumer runs and nothing retries.
            logger.error("ErrorCode={},ErrorMessage={}", ErrorLogEnum.MESSAGE_CONSUMER_START_FAIL.getCode(),
                    ErrorLogEnum.MESSAGE_CONSUMER_START_FAIL.getDetails());
        }
    }
}
