/*
 * Holds the one TCP connection to the gateway as static state. start() reads netty.host and
 * netty.port, connects on a fresh NIO thread pool and stores the channel. ConsumerService writes
 * to that channel, and NettyClientHandler clears and rebuilds it after a disconnect. start()
 * returns true only once the connect has completed and the channel is stored; each failure is
 * logged and gives false.
 */
package com.pribenex.netty;

import com.pribenex.constants.ErrorLogEnum;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * netty客户端
 */
public class NettyClient {

    /**
     * Replaced by every start() call; destroy() acts on whichever group was created last.
     */
    private static EventLoopGroup eventLoopGroup = null;
    /**
     * Volatile because the reconnect handler sets it while consumer threads read it; null means no
     * live connection.
     */
    private static volatile SocketChannel socketChannel = null;

    static final Logger logger = LoggerFactory.getLogger(NettyClient.class);

    /**
     * 应用启动时初始化netty客户端连接服务端
     *
     * @return 是否连接成功
     */
    public static boolean start() {
        logger.info("netty client start");
        try {
            Properties properties = PropertiesLoaderUtils.loadAllProperties("application.properties");
            String HOST = properties.getProperty("netty.host");
            // A missing or non-numeric netty.port throws NumberFormatException here, which the
            // catch below turns into a false return.
            Integer PORT = Integer.valueOf(properties.getProperty("netty.port"));
            // 配置客户端NIO线程池
            eventLoopGroup = new NioEventLoopGroup();
            // A new thread pool is made on every call. A failed call shuts its own down; after a
            // successful one, destroy() must run before start() is called again.
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.channel(NioSocketChannel.class);
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
            bootstrap.group(eventLoopGroup);
            bootstrap.remoteAddress(HOST, PORT);
            // 创建channel并且监视信道中传来的事件
            bootstrap.handler(new ClientHandlerInitilizer());
            // sync() blocks until the connect attempt ends and rethrows its failure cause, so a
            // refused connection goes to the catch block.
            ChannelFuture future = bootstrap.connect(HOST, PORT).sync();

            if (future.isSuccess()) {
                socketChannel = (SocketChannel) future.channel();
                logger.info("netty client startup complete, the gateway netty server be connected successfully");
                return true;
            } else {
                logger.error("netty client Channel fail");
            }
        } catch (Exception e) {
            if (eventLoopGroup != null) {
                destroy();
            }
            logger.error("netty client startup fail, ErrorCode={},ErrorMessage={}", ErrorLogEnum.GATEWAY_NETTY_CONNECT_SERVER_FAIL.getCode(),
                    ErrorLogEnum.GATEWAY_NETTY_CONNECT_SERVER_FAIL.getDetails());
        }
        return false;
    }

    public static void destroy() {
        eventLoopGroup.shutdownGracefully();
    }

    public static SocketChannel getSocketChannel() {
        return socketChannel;
    }

    public static void setSocketChannel(SocketChannel socketChannel) {
        NettyClient.socketChannel = socketChannel;
    }
}
