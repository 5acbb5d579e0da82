package com.pribenex.stubs;

import java.io.File;
import java.util.Properties;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.TopicConfig;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.store.config.MessageStoreConfig;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * Launcher, not a stand-in: runs the real RocketMQ 5.3.3 name server (127.0.0.1:9876) and broker
 * (10911) in one process, store under target/rocketmq-store, and creates the topic named by
 * rocketmq.topic in application.properties; returns once the name server serves that topic's route.
 */
public class LocalRocketMQ {

    public static final String NAME_SERVER = "127.0.0.1:9876";

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("RocketMQ name server " + NAME_SERVER + " and broker 127.0.0.1:10911 started");
    }

    public static void start() throws Exception {
        // As the name server's and broker's own startup does: without it requests carry version 0
        // and the name server reads the broker's topics in the old format, finding none.
        System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));
        String store = new File("target/rocketmq-store").getAbsolutePath();
        NamesrvConfig namesrvConfig = new NamesrvConfig();
        namesrvConfig.setKvConfigPath(store + "/namesrv/kvConfig.json");
        namesrvConfig.setConfigStorePath(store + "/namesrv/namesrv.properties");
        NettyServerConfig namesrvServer = new NettyServerConfig();
        namesrvServer.setListenPort(9876);
        NamesrvController namesrv = new NamesrvController(namesrvConfig, namesrvServer);
        namesrv.initialize();
        namesrv.start();

        BrokerConfig brokerConfig = new BrokerConfig();
        brokerConfig.setNamesrvAddr(NAME_SERVER);
        brokerConfig.setBrokerIP1("127.0.0.1");
        brokerConfig.setAutoCreateTopicEnable(true);
        NettyServerConfig brokerServer = new NettyServerConfig();
        brokerServer.setListenPort(10911);
        MessageStoreConfig storeConfig = new MessageStoreConfig();
        storeConfig.setStorePathRootDir(store);
        storeConfig.setStorePathCommitLog(store + "/commitlog");
        storeConfig.setMappedFileSizeCommitLog(16 * 1024 * 1024);
        BrokerController broker = new BrokerController(brokerConfig, brokerServer, new NettyClientConfig(), storeConfig);
        if (!broker.initialize()) {
            throw new IllegalStateException("broker failed to initialize");
        }
        broker.start();
        Properties properties = PropertiesLoaderUtils.loadAllProperties("application.properties");
        String topic = properties.getProperty("rocketmq.topic");
        broker.getTopicConfigManager().createTopicIfAbsent(new TopicConfig(topic, 4, 4), true);
        // The broker skips its first registration while its client is still probing the name server,
        // and only retries 10 s later: register again until the name server serves the topic's route.
        while (namesrv.getRouteInfoManager().pickupTopicRouteData(topic) == null) {
            Thread.sleep(200);
            broker.registerBrokerAll(true, false, true);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            broker.shutdown();
            namesrv.shutdown();
        }));
    }
}
