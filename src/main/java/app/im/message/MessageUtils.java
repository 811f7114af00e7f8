/*
 * Static helpers for the IM layer that turn stored rows, JSON strings and Gson elements into
 * message and conversation entities and back, sort them by creation time, and build new outgoing
 * messages and conversations. Parsing goes through the entities' fromJson methods. The builders
 * read the host uid and user info from ImSdk and the latest stored version ids from the
 * ChatRepository DAO. New objects are created by reflection, so every entity and content class
 * used here needs an accessible no-argument constructor. A reflection failure yields null rather
 * than an exception.
 */
package app.im.message;

import com.google.gson.JsonElement;
import com.obronix.common.newimcomponent.api.flutter.ImFlutterDataUtils;
import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.NWImageContent;

import app.im.group.MessageTypeRegistry;
import app.im.sdk.ImSdk;
import chat.db.dao.ChatRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class MessageUtils {

    /**
     * Parses each row's originDataString into the requested entity class. Rows that fail to parse
     * (fromJson returns null) are dropped, so the result can be shorter than the input. Null or
     * empty input gives a new, modifiable empty list.
     */
    public static <T extends NWChatMessageEntity<?>> List<T> parseChatMessages(List<ChatMsgTableEntity> tables, Class<T> clz) {
        if (tables == null || tables.isEmpty()) {
            return new ArrayList<>();
        }
        List<T> ret = new ArrayList<>(tables.size());
        for (int i = 0; i < tables.size(); i++) {
            T entity = NWChatMessageEntity.fromJson(tables.get(i).originDataString, clz);
            if (entity != null) {
                ret.add(entity);
            }
        }
        return ret;
    }

    /**
     * Same parse-and-drop rule as parseChatMessages, but for raw JSON strings. Three strings with
     * one unparsable entry give a two-element list.
     */
    public static <T extends NWChatMessageEntity<?>> List<T> parseMessageJsons(List<String> jsons, Class<T> clz) {
        if (jsons == null || jsons.isEmpty()) {
            return new ArrayList<T>();
        }
        List<T> ret = new ArrayList<>(jsons.size());
        for (int i = 0; i < jsons.size(); i++) {
            T entity = NWChatMessageEntity.fromJson(jsons.get(i), clz);
            if (entity != null) {
                ret.add(entity);
            }
        }
        return ret;
    }

    /**
     * Conversation counterpart of parseMessageJsons: entries whose fromJson result is null are
     * skipped.
     */
    public static <T extends NWConversationEntity<?>> List<T> parseConversationJsons(List<String> jsons, Class<T> clz) {
        if (jsons == null || jsons.isEmpty()) {
            return new ArrayList<T>();
        }
        List<T> ret = new ArrayList<>(jsons.size());
        for (int i = 0; i < jsons.size(); i++) {
            T entity = NWConversationEntity.fromJson(jsons.get(i), clz);
            if (entity != null) {
                ret.add(entity);
            }
        }
        return ret;
    }

    public static <T extends NWConversationEntity<?>> List<T> parseConversationElements(List<JsonElement> elements, Class<T> clz) {
        if (elements == null || elements.isEmpty()) {
            return new ArrayList<T>();
        }
        List<T> ret = new ArrayList<>(elements.size());
        for (int i = 0; i < elements.size(); i++) {
            // Each Gson element is serialized back to text with toString so it can reuse the
            // string-based fromJson.
            T entity = NWConversationEntity.fromJson(elements.get(i).toString(), clz);
            if (entity != null) {
                ret.add(entity);
            }
        }
        return ret;
    }

    /**
     * Converts one-to-one with no filtering, so the output always has the same size and order as
     * the input.
     */
    public static <T extends NWConversationEntity<?>> List<ConversationTableEntity> toConversationTables(List<T> conversations) {
        if (conversations == null || conversations.isEmpty()) {
            return new ArrayList<>();
        }
        List<ConversationTableEntity> ret = new ArrayList<>(conversations.size());
        for (int i = 0; i < conversations.size(); i++) {
            ret.add(ConversationTableEntity.fromConversationItem(conversations.get(i)));
        }
        return ret;
    }

    /**
     * A null conversation maps to a blank table entity instead of null, so callers never get null
     * here.
     */
    public static <T extends NWConversationEntity<?>> ConversationTableEntity toConversationTable(T conversation) {
        if (conversation == null) {
            return new ConversationTableEntity();
        }
        return ConversationTableEntity.fromConversationItem(conversation);
    }

    public static <T extends NWConversationEntity<?>> T parseConversation(String json, Class<T> clz) {
        // Null or empty text short-circuits to null without calling the parser.
        if (json == null || json.isEmpty()) {
            return null;
        } else {
            return NWConversationEntity.fromJson(json, clz);
        }
    }

    /**
     * Returns a modifiable list, unlike Collections.singletonList. A null argument gives a
     * one-element list holding null.
     */
    public static <T extends NWConversationEntity<?>> List<T> singletonList(T con) {
        List<T> cons = new ArrayList<T>();
        cons.add(con);
        return cons;
    }

    public static void sortTableEntitiesByCreateTime(List<ChatMsgTableEntity> tables) {
        // Sorts in place in ascending createTime order. Collections.sort is stable, so equal times
        // keep their input order. For example, times 30, 10, 30 become 10, 30, 30 with the two 30s
        // unchanged relative to each other.
        Collections.sort(tables, (o1, o2) -> {
            long delta = o1.createTime - o2.createTime;
            if (delta > 0) {
                return 1;
            } else if (delta < 0) {
                return -1;
            } else {
                return 0;
            }
        });
    }

    public static List<ConversationTableEntity> parseConversationTables(List<JsonElement> jsons) {
        if (jsons == null || jsons.isEmpty()) {
            return new ArrayList<>();
        }
        List<ConversationTableEntity> ret = new ArrayList<>(jsons.size());
        for (int i = 0; i < jsons.size(); i++) {
            // Unlike the entity parsers, the fromJson result is added as-is, so a null result
            // stays in the list.
            ConversationTableEntity entity = ConversationTableEntity.fromJson(jsons.get(i));
            ret.add(entity);
        }
        return ret;
    }

    public static List<ChatMsgTableEntity> parseChatMessageTables(List<JsonElement> jsons) {
        if (jsons == null || jsons.isEmpty()) {
            return new ArrayList<>();
        }
        List<ChatMsgTableEntity> ret = new ArrayList<>(jsons.size());
        for (int i = 0; i < jsons.size(); i++) {
            // No filtering: the list keeps one slot per input element, even if fromJson returns
            // null.
            ChatMsgTableEntity entity = ChatMsgTableEntity.fromJson(jsons.get(i));
            ret.add(entity);
        }
        return ret;
    }

    public static <T extends NWChatMessageEntity<?>> void sortMessagesByCreateTime(List<T> messages) {
        // Same ascending, stable createTime ordering as sortTableEntitiesByCreateTime, applied to
        // parsed message entities.
        Collections.sort(messages, (o1, o2) -> {
            long delta = o1.createTime - o2.createTime;
            if (delta > 0) {
                return 1;
            } else if (delta < 0) {
                return -1;
            } else {
                return 0;
            }
        });
    }

    /**
     * 构建一个本地消息实体
     */
    public static <T extends NWChatMessageEntity<?>, C extends BaseMessageContent> T createLocalMessageEntity(Class<T> clz
            , C content, int contentType, int conversationType, long targetId, long sequenceId) {
        T entity = null;
        long ownerId = ImSdk.getInstance().getHostUid();
        long currentTime = System.currentTimeMillis();
        // The new message takes the latest stored message version of this conversation. When the
        // DAO returns 0, the current time is used instead; for example, a current time of 1700
        // gives versionId 1700.
        long versionId = ChatRepository.getInstance().getDao()
                .getLatestMessageVersion(ownerId, targetId, conversationType);
        if (versionId == 0) {
            versionId = currentTime;
        }
        // Needs an accessible no-arg constructor on clz. If reflection throws, the stack trace is
        // printed and null is returned, so callers must check for null.
        try {
            entity = clz.newInstance();
            entity.contentType = contentType;
            entity.conversationType = conversationType;
            entity.extra = null;
            entity.createTime = currentTime;
            entity.messageId = 0;
            entity.versionId = versionId;
            entity.isSender = true;
            entity.ownerId = ImSdk.getInstance().getHostUid();
            entity.sequenceId = sequenceId;
            // Differs from createMessageEntity, which sets status 0 and leaves userInfo null; here
            // the host's user info is attached.
            entity.status = 2;
            entity.targetId = targetId;
            entity.updateTime = currentTime;
            entity.content = content;
            entity.isLocal = true;//本地消息
            entity.userInfo = ImSdk.getInstance().getUserInfo();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * 构建文本消息
     */
    public static <T extends NWChatMessageEntity<?>> T createTextMessage(Class<T> clz
            , String text, int contentType, int conversationType, long targetId, long sequenceId) {
        // newContent picks the content class registered for contentType. If reflection fails,
        // content stays null, the text is not stored, and the null content is passed through to
        // the entity.
        BaseMessageContent content = MessageUtils.newContent(contentType);
        if (content != null) {
            content.content = text;
        }
        // The Flutter text wrapping runs only when the content class implements
        // NwFlutterContentWrapper and contentType is 1. Other types carry the text only in the
        // content field.
        if (content instanceof NwFlutterContentWrapper
                &&
                contentType == 1) {//文本
            ImFlutterDataUtils.wrapFlutterTextContent((NwFlutterContentWrapper) content, text);
        }
        return MessageUtils.createLocalMessageEntity(clz, content, contentType, conversationType, targetId, sequenceId);
    }

    public static <T extends BaseMessageContent> T newContent(int contentType) {
        // An unregistered contentType falls back to plain BaseMessageContent. The cast to T is
        // unchecked, so a caller expecting a different subclass fails with ClassCastException at
        // its own assignment, not here.
        Class<? extends BaseMessageContent> contentClz = MessageTypeRegistry.getInstance().findMessageType(contentType);
        if (contentClz == null) {
            contentClz = BaseMessageContent.class;
        }
        T content = null;
        //noinspection unchecked
        try {
            content = (T) contentClz.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return content;
    }

    public static boolean matchesConversation(long targetId, int conversationType, JSONObject jsonObject) {
        if (jsonObject != null) {
            // optLong and optInt return 0 for missing keys, so an object lacking both keys matches
            // only targetId 0 with conversationType 0. A null object never matches.
            long targetIdRaw = jsonObject.optLong("target_id");
            int conversationTypeRaw = jsonObject.optInt("conversation_type");
            return targetId == targetIdRaw && conversationType == conversationTypeRaw;
        }
        return false;
    }

    /**
     * Builds the same outgoing local entity as createLocalMessageEntity, with two differences:
     * status is 0 and userInfo is null. Version ids follow the same rule: the latest stored
     * message version, or the current time when that is 0.
     */
    public static <C extends BaseMessageContent, T extends NWChatMessageEntity<?>> T createMessageEntity(Class<T> clz, C content, int contentType
            , int conversationType, long targetId, long sequenceId) {
        T entity = null;
        long ownerId = ImSdk.getInstance().getHostUid();
        long currentTime = System.currentTimeMillis();
        long versionId = ChatRepository.getInstance().getDao()
                .getLatestMessageVersion(ownerId, targetId, conversationType);
        if (versionId == 0) {
            versionId = currentTime;
        }
        try {
            entity = clz.newInstance();
            entity.contentType = contentType;
            entity.conversationType = conversationType;
            entity.extra = null;
            entity.createTime = currentTime;
            entity.messageId = 0;
            entity.versionId = versionId;
            entity.isSender = true;
            entity.ownerId = ImSdk.getInstance().getHostUid();
            entity.sequenceId = sequenceId;
            entity.status = 0;
            entity.targetId = targetId;
            entity.updateTime = currentTime;
            entity.content = content;
            entity.userInfo = null;
            entity.isLocal = true;//本地消息
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return entity;
    }

    public static <T extends NWChatMessageEntity<?>> T createImageMessage(Class<T> clz, String uri
            , int width, int height, int contentType, int conversationType, long targetId, long sequenceId) {
        BaseMessageContent content = MessageUtils.newContent(contentType);
        if (content != null) {
            content.content = uri;
            // Width and height are stored only when the registered content class is
            // NWImageContent. Otherwise only the uri is kept.
            if (content instanceof NWImageContent) {
                ((NWImageContent) content).width = width;
                ((NWImageContent) content).height = height;
            }
            // Flutter image wrapping happens only for contentType 2 with a wrapper-capable content
            // class.
            if (content instanceof NwFlutterContentWrapper
                    &&
                    contentType == 2) {//图片
                ImFlutterDataUtils.wrapFlutterImageContent((NwFlutterContentWrapper) content, uri, width, height);
            }
        }
        return createLocalMessageEntity(clz, content, contentType, conversationType, targetId, sequenceId);
    }

    /**
     * Builds an in-memory conversation whose last-message fields come from the given message and
     * sender. If a stored conversation exists for this target and type, its versionId is reused,
     * and its name and portrait are reused unless a receiver is given. Otherwise the owner's
     * maximum conversation version, or the current time, is used. The result is not saved here.
     */
    public static <T extends NWConversationEntity<?>, C extends NWChatMessageEntity> T createConversation(Class<T> clz, C chatMessageEntity
            , NWImSimpleUserEntity sender, NWImSimpleUserEntity receiver) {
        T con = null;
        long ownerId = ImSdk.getInstance().getHostUid();
        try {
            con = clz.newInstance();
            //<editor-fold descriptaion="创建内存中会话实体对象">
            con.targetId = chatMessageEntity.targetId;
            con.conversationType = chatMessageEntity.conversationType;
            con.updateTime = System.currentTimeMillis();
            con.delStatus = 0;
            con.unreadCount = 0;
            con.lastMsgId = chatMessageEntity.messageId;
            con.lastMsgContentType = chatMessageEntity.contentType;
            con.lastMsgContent = chatMessageEntity.content;
            // A null sender throws here. The NullPointerException is caught below, and the
            // conversation is returned with only the fields set so far.
            con.lastMsgSenderId = sender.uid;
            con.lastMsgNickName = sender.nick;
            con.isLastMsgLocal = true;
            con.lastMsgStatus = 2;

            //</editor-fold>

            //<editor-fold descriptaion="寻找数据库中有没有这个会话">
            ConversationTableEntity tableEntity = ChatRepository.getInstance().getDao()
                    .getConversation(ownerId, chatMessageEntity.targetId, chatMessageEntity.conversationType);
            //</editor-fold>

            if (tableEntity != null) {//数据库中找到了会话
                // If the stored originDataString is null or empty, parseConversation returns null.
                // The next line then throws a NullPointerException, which is caught below, leaving
                // versionId, name and portrait unset.
                T prevCon = parseConversation(tableEntity.originDataString, clz);
                long versionId = prevCon.versionId;
                String nickName = receiver != null ? receiver.nick : prevCon.conversationName;
                String portrait = receiver != null ? receiver.portrait : prevCon.conversationPortrait;
                //数据库中
                //更新 会话版本id versionId
                con.versionId = versionId;
                //更新 会话显示名称 conversationName
                con.conversationName = nickName;
                //更新 会话头像 conversationPortrait
                con.conversationPortrait = portrait;
            } else {//数据库中未找到会话
                // A new conversation takes the highest version among all of the owner's
                // conversations, not one specific to this target. A 0 result falls back to the
                // current time.
                long versionId = ChatRepository.getInstance().getDao().getMaxConversationVersion(ownerId);
                long currentTime = System.currentTimeMillis();
                if (versionId == 0) {
                    versionId = currentTime;
                }
                con.versionId = versionId;
                con.conversationName = receiver != null ? receiver.nick : null;
                con.conversationPortrait = receiver != null ? receiver.portrait : null;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return con;
    }

    public static <T extends NWChatMessageEntity<?>> long minVersionIdOfMessages(List<T> messages, long defValue) {
        // An empty list returns defValue. Otherwise the smallest versionId is returned; for
        // example, versions 5, 3 and 9 give 3.
        if (messages.isEmpty()) return defValue;
        long ret = Long.MAX_VALUE;
        for (T entity : messages) {
            long versionId = entity.versionId;
            if (versionId < ret) {
                ret = versionId;
            }
        }
        return ret;
    }

    public static <T extends NWConversationEntity<?>> long minVersionIdOfConversations(List<T> conversations, long defValue) {
        // Same minimum rule for conversations: empty gives defValue, otherwise the smallest
        // versionId.
        if (conversations.isEmpty()) {
            return defValue;
        }
        long ret = Long.MAX_VALUE;
        for (T entity : conversations) {
            long versionId = entity.versionId;
            if (versionId < ret) {
                ret = versionId;
            }
        }
        return ret;
    }
}
