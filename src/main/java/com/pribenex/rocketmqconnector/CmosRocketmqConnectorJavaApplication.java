/*
 * Boots the Spring context, logs the configuration, then connects to the gateway and starts the
 * RocketMQ consumer only if that connect succeeds. If the first connect fails, main returns
 * without a consumer and nothing retries, since the reconnect loop starts only after an
 * established channel goes inactive.
 */
package com.pribenex.rocketmqconnector;

import com.pribenex.constants.ErrorLogEnum;
import com.pribenex.netty.NettyClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;

@ComponentScan(basePackages = "com.pribenex")
@SpringBootApplication
public class CmosRocketmqConnectorJavaApplication {

    static final Logger logger = LoggerFactory.getLogger(CmosRocketmqConnectorJavaApplication.class);

    public static void main(String[] args) {
        SpringApplication.run(CmosRocketmqConnectorJavaApplication.class, args);
        //读取配置文件application.properties
        getApplicationProperties();
        //连接交互网关的netty服务端
        if (NettyClient.start()) {
            //订阅rocketmq消息队列
            ConsumerService consumerService = new ConsumerService();
            // Called once; the consumer it starts keeps running on RocketMQ's own threads after
            // main returns.
            consumerService.defaultMQPushConsumer();
        }
    }

    /**
     * 读取配置文件application.properties
     */
    private static void getApplicationProperties() {
        // A read failure here is only logged with its error code; startup continues, and
        // NettyClient and ConsumerService each load the file again themselves.
        try (InputStream inputStream = CmosRocketmqConnectorJavaApplication.class.getResourceAsStream("/application.properties")) {
            Properties props = new Properties();
            props.load(inputStream);
            logger.info("application.properties=[{}]", props.toString());
        } catch (IOException e) {
            logger.error("ErrorCode={},ErrorMessage={}", ErrorLogEnum.CAN_NOT_READ_CONFIGURATION_FILE.getCode(),
                    ErrorLogEnum.CAN_NOT_READ_CONFIGURATION_FILE.getDetails());
        }
    }

}
