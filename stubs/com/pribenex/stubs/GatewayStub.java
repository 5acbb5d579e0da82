package com.pribenex.stubs;

import com.pribenex.netty.TCPMQMessageVO;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * Stand-in for the interaction gateway, a server that cannot be had here: listens on netty.port
 * from application.properties, decodes each frame as the service's pipeline writes it, prints each
 * TCPMQMessage on one line and keeps it in {@link #received} for the tests.
 */
public class GatewayStub {

    public static final BlockingQueue<TCPMQMessageVO.TCPMQMessage> received = new LinkedBlockingQueue<>();

    private static EventLoopGroup group;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("gateway stand-in listening");
    }

    public static void start() throws Exception {
        int port = Integer.parseInt(PropertiesLoaderUtils.loadAllProperties("application.properties").getProperty("netty.port"));
        group = new NioEventLoopGroup();
        new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel channel) {
                        channel.pipeline()
                                .addLast(new ProtobufVarint32FrameDecoder())
                                .addLast(new ProtobufDecoder(TCPMQMessageVO.TCPMQMessage.getDefaultInstance()))
                                .addLast(new SimpleChannelInboundHandler<TCPMQMessageVO.TCPMQMessage>() {
                                    @Override
                                    protected void channelRead0(ChannelHandlerContext ctx, TCPMQMessageVO.TCPMQMessage message) {
                                        System.out.println("gateway received: " + message.toString().replace('\n', ' '));
                                        received.add(message);
                                    }
                                });
                    }
                })
                .bind("127.0.0.1", port).sync();
    }

    /**
     * Closes the listening socket and every accepted connection.
     */
    public static void stop() {
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
    }
}
