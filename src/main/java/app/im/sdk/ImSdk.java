package app.im.sdk;

import com.quavatro.ingkee.logger.IKLog;

import app.im.group.GroupOperations;
import app.im.group.ImChatRepository;
import app.im.group.ConversationHelper;
import app.im.longconn.LongConnectionManager;
import app.im.util.HostUidStore;
import chat.db.dao.ChatRepository;

/**
 * Process-wide IM entry point; fields are not synchronized, so calls are expected from one thread.
 */
public class ImSdk {

    public ImChatRepository chatRepository = new ImChatRepository();
    public GroupOperations groupOperations = new GroupOperations();
    public ConversationHelper conversationHelper = new ConversationHelper();
    public long sessionId;
    public Object data;
    public boolean initialized = false;

    public static ImSdk getInstance() {
        return ImSdk.InstanceHolder.get();
    }

    /**
     * Persists the session id before starting the long connection so it can be restored by
     * getSessionId later.
     */
    public void setSession(long sessionId, Object data) {
        HostUidStore.saveHostUid(sessionId);
        this.data = data;
        this.sessionId = sessionId;
        LongConnectionManager.getInstance().start();
    }

    public <T> T getData() {
        return (T) data;
    }

    /**
     * Only the first call starts listeners; stop() does not reset initialized, so a restart is not
     * possible.
     */
    public void start() {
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
        data = null;
        // Deletes the conversation before sessionId is zeroed, since getSessionId supplies the id
        // to delete.
        ChatRepository.getInstance().deleteConversation(getSessionId());
        sessionId = 0L;
        HostUidStore.clearHostUid();
    }

    public long getSessionId() {
        // Zero means no session in memory, so the persisted id is loaded lazily.
        if (sessionId == 0) {
            this.sessionId = HostUidStore.getHostUid();
        }
        return sessionId;
    }

    public static class InstanceHolder {
        public static final ImSdk instance = new ImSdk();

        public static ImSdk get() {
            return instance;
        }
    }
}
