/*
 * Stamps each outgoing Packet's JSON header with "max-id", the largest id held in the MsgIdCache,
 * and with "xid", a fresh counter value, then forwards the write; other message types are
 * forwarded untouched. Each step parses and re-serializes the header itself, starting from an
 * empty object when the header is blank, so the second step keeps the key the first one added. A
 * failure in either step is logged and the packet is still written.
 */
package net.ralvatia.dedup;

import android.text.TextUtils;

import net.renvatec.Packet;
import net.renvatec.codec.ProtocolMarker;
import net.renvatec.util.Logger;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class OutboundIdHandler extends ChannelOutboundHandlerAdapter implements ProtocolMarker {
    /**
     * Static, so one sequence is shared by every instance in the process rather than counted per
     * channel.
     */
    public static AtomicInteger xidCounter = new AtomicInteger(0);
    public final MsgIdCache dedupCache;

    public OutboundIdHandler(MsgIdCache dedupCache) {
        this.dedupCache = dedupCache;
    }

    /**
     * 给发出的消息头加上收到过的最大 msg id 和 xid，每个消息的 xid 都是递增的
     */
    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof Packet) {
            Packet packet = (Packet) msg;
            addMaxId(packet);
            addXid(packet);
        }
        super.write(ctx, msg, promise);
    }

    public void addMaxId(final Packet packet) {
        // With an empty cache no "max-id" key is written.
        dedupCache.maxId().ifPresent(maxId -> {
            try {
                JSONObject jsonObject;
                String header = packet.headerInJson;
                if (TextUtils.isEmpty(header)) {
                    jsonObject = new JSONObject();
                } else {
                    jsonObject = new JSONObject(header);
                }
                jsonObject.put("max-id", maxId);
                packet.headerInJson = jsonObject.toString();
            } catch (Exception e) {
                Logger.error("UniqueOutboundHandler", "添加max-id发生异常", e);
            }
        });
    }

    public void addXid(Packet packet) {
        try {
            JSONObject jsonObject;
            String header = packet.headerInJson;
            if (TextUtils.isEmpty(header)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(header);
            }
            int xid = xidCounter.incrementAndGet();
            // 溢出变为负数时，重新从 1 开始
            if (xid < 0) {
                xidCounter.getAndSet(0);
                xid = xidCounter.incrementAndGet();
            }
            jsonObject.put("xid", xid);

            packet.headerInJson = jsonObject.toString();
        } catch (Exception e) {
            Logger.error("UniqueOutboundHandler", "添加xid发生异常", e);
        }

    }
}
