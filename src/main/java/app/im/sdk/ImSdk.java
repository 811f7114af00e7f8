/*
 * Singleton entry point for the IM SDK, reached through InstanceHolder. start registers chat
 * listening and the conversation helper once. setSession records the host uid and user info and
 * starts the long connection. stop ends the session and deletes the host's stored chat data. The
 * host uid lives both in memory and in HostUidStore, so it outlives the process.
 */
package app.im.sdk;

import com.quavatro.ingkee.logger.IKLog;

import app.im.group.GroupOperations;
import app.im.group.ImChatRepository;
import app.im.group.ConversationHelper;
import app.im.longconn.LongConnectionManager;
import app.im.util.HostUidStore;
import chat.db.dao.ChatRepository;

public class ImSdk {

    public ImChatRepository chatRepository = new ImChatRepository();
    public GroupOperations groupOperations = new GroupOperations();
    public ConversationHelper conversationHelper = new ConversationHelper();
    public long hostUid;
    public Object userInfo;
    public boolean initialized = false;

    public static ImSdk getInstance() {
        return ImSdk.InstanceHolder.get();
    }

    /**
     * Persists the host uid before starting the long connection so it can be restored by
     * getHostUid later.
     */
    public void setSession(long hostUid, Object userInfo) {
        HostUidStore.saveHostUid(hostUid);
        this.userInfo = userInfo;
        this.hostUid = hostUid;
        LongConnectionManager.getInstance().start();
    }

    public <T> T getUserInfo() {
        return (T) userInfo;
    }

    public void start() {
        // A second call logs an error and returns, so listeners are not registered twice; stop
        // does not reset this flag.
        if (initialized) {
            IKLog.e("NvwaImSdk", "IM SDK 已经初始化过了，请勿重复调用初始化方法");
            return;
        }
        initialized = true;
        chatRepository.startListening();
        conversationHelper.start();
    }

    public void stop() {
        LongConnectionManager.getInstance().stop();
        userInfo = null;
        // Deletes the host's messages and conversations before hostUid is zeroed, since getHostUid
        // supplies the uid to delete.
        ChatRepository.getInstance().deleteByHost(getHostUid());
        hostUid = 0L;
        HostUidStore.clearHostUid();
    }

    public long getHostUid() {
        // Zero means unset, so the uid is reloaded from HostUidStore; after a restart it comes
        // back without a new setSession call.
        if (hostUid == 0) {
            this.hostUid = HostUidStore.getHostUid();
        }
        return hostUid;
    }

    public static class InstanceHolder {
        public static final ImSdk instance = new ImSdk();

        public static ImSdk get() {
            return instance;
        }
    }
}
