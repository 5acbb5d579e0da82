/*
 * Netty handler for the gateway channel whose real work is reconnecting: inbound strings are
 * dropped, an exception closes the channel, and closing fires channelInactive, which rebuilds the
 * connection through NettyClient.
 */
package com.pribenex.netty;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * netty客户端事件监听，主要编写断线重连逻辑
 *
 */
public class NettyClientHandler extends SimpleChannelInboundHandler<String> {

    static final Logger logger = LoggerFactory.getLogger(NettyClientHandler.class);

    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, String s) throws Exception {
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        ctx.close();
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
    }

    /**
     * 当连接中断时调用的方法
     *
     * @param ctx ChannelHandlerContext
     * @throws Exception 重连异常
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        ctx.close();
        boolean reconnect = true;
        // Runs until start() has stored a new channel, retrying every five seconds and blocking
        // this thread until then; the five-second sleep also runs after a successful attempt.
        while (reconnect) {
            logger.info("Trying to reconnect to the gateway Netty server!!");
            NettyClient.setSocketChannel(null);
            NettyClient.destroy();
            NettyClient.start();
            Thread.sleep(5000);
            if (NettyClient.getSocketChannel() != null) {
                reconnect = false;
            }
        }
    }
}
