/*
 * Drops inbound packets whose JSON header carries a "msg-id" already recorded in a MsgIdCache and
 * logs a warning for them, then passes every other packet to the next handler. extractMsgId reads
 * the id, and isDuplicate checks and records it in one synchronized markSeen call.
 */
package net.ralvatia.dedup;

import android.text.TextUtils;

import net.renvatec.Packet;
import net.renvatec.codec.ProtocolMarker;
import net.renvatec.util.Logger;
import java.util.Optional;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.json.JSONObject;

/**
 * 收到的消息，我们需要做去重处理，相同的消息，只会给用户处理一次
 */

public class InboundDedupHandler extends SimpleChannelInboundHandler<Packet> implements ProtocolMarker {
    public final MsgIdCache dedupCache;

    public InboundDedupHandler(MsgIdCache dedupCache) {
        this.dedupCache = dedupCache;
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, Packet msg) {
        if (!isDuplicate(msg)) {
            ctx.fireChannelRead(msg);
        } else {
            Logger.warn("UniqueInboundHandler", "收到重复的消息，msg: " + msg);
        }
    }

    /**
     * 检查一下这个 msg 是否已经重复处理过了
     *
     * @param msg msg
     * @return true：已经处理过了，false：没有处理过
     */
    public boolean isDuplicate(Packet msg) {
        Optional<Long> msgIdOpt = extractMsgId(msg);
        // Short-circuits, so a packet without an id is never recorded or dropped. For id 42, the
        // first call records it and returns false, and a second call returns true, unless 42 has
        // since been evicted as the smallest id beyond capacity.
        return msgIdOpt.isPresent() && dedupCache.markSeen(msgIdOpt.get());
    }


    /**
     * 提取消息头中的 msg id
     * <p>
     * 如果没有msg-id类型的，则没有去重的处理
     *
     * @param msg msg
     * @return msgID
     */
    public Optional<Long> extractMsgId(Packet msg) {
        try {
            String header = msg.headerInJson;
            if (TextUtils.isEmpty(header)) {
                return Optional.empty();
            }
            JSONObject jsonObject = new JSONObject(header);
            if (!jsonObject.has("msg-id")) {
                return Optional.empty();
            }
            // A non-numeric value makes getLong throw; the catch logs it and the packet is treated
            // as having no id.
            long msgId = jsonObject.getLong("msg-id");
            return Optional.of(msgId);

        } catch (Exception e) {
            Logger.error("UniqueInboundHandler", "获取 msgId failed", e);
        }

        return Optional.empty();

    }

}
