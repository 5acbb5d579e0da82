/*
 * Configures each client socket's pipeline for sending protobuf messages: outbound writes run from
 * tail to head, so ProtobufEncoder serializes a message first and the prepender then adds its
 * varint32 length prefix.
 */
package com.pribenex.netty;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

/**
 * netty客户端channel初始化，为发往交互网关的protobuf消息加长度头并编码
 */
public class ClientHandlerInitilizer extends ChannelInitializer<SocketChannel> {

    @Override
    protected void initChannel(SocketChannel socketChannel) throws Exception {
        socketChannel.pipeline()
                .addLast(new ProtobufVarint32LengthFieldPrepender())
                .addLast(new ProtobufEncoder())
                .addLast(new NettyClientHandler());
    }
}
