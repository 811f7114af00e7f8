/*
 * Issues group-chat management requests: create, join, quit, kick out a member, dismiss, and page
 * through the member list. Each method copies fields from its request object into a generic params
 * class built on NvwaExtraParamEntity. The class is instantiated with Object, so the inherited
 * extra field accepts any caller value, and the object is posted through HttpWorkerWrapper with
 * the caller's response class. Request objects are read without null checks, so callers must pass
 * one. In every call on an existing group, groupId is sent as target_id.
 */
package com.obronix.common.newimcomponent.net;

import android.text.TextUtils;

import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaExtraParamEntity;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.newimcomponent.api.model.request.NWCreateGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDismissGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWGetGroupMemberListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWJoinGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWKickoutGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWQuitGroupRequest;
import com.obronix.common.newimcomponent.api.model.response.NWGroupInfoEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspDismissGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspGroupMemberListEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspKickoutGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspQuitGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspjoinGroupEntity;

import app.im.util.IdGenerator;
import app.network.request.RequestInfo.RequestOptions;

import java.util.List;

import rx.Observable;

/**
 * desc   :  群
 */
public class GroupChatNetHelper {
    public static <T extends NWGroupInfoEntity<?>> Observable<RspNvwaDefault<T>> createGroup(NWCreateGroupRequest request, Class<T> responseClass) {
        CreateGroupChatParam<Object> createGroupChatParam = new CreateGroupChatParam<>();
        createGroupChatParam.member_ids = request.memberIds;
        createGroupChatParam.name = request.groupName;
        createGroupChatParam.portrait = request.portrait;
        // When uid is null or empty, the id comes from IdGenerator.generateId(). Otherwise the
        // current millisecond time is string-concatenated with uid, because one operand is a
        // String: time 1234 and uid "77" give "123477". Two calls in the same millisecond with the
        // same uid produce the same id.
        createGroupChatParam.request_id = TextUtils.isEmpty(request.uid) ? IdGenerator.generateId() : System.currentTimeMillis() + request.uid;
        createGroupChatParam.extra = request.extra;

        return HttpWorkerWrapper.post(createGroupChatParam, new RspNvwaDefault<>(responseClass), null, (byte) 0);
    }

    @RequestOptions(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_CREATE_GROUP")
    public static class CreateGroupChatParam<E> extends NvwaExtraParamEntity<E> {
        public List<Long> member_ids;
        public String name;
        public String portrait;
        public String request_id;
    }

    /**
     * inviter is copied over as a list of ids, and the group id is sent as target_id.
     */
    public static <T extends NWRspjoinGroupEntity<?>> Observable<RspNvwaDefault<T>> joinGroup(NWJoinGroupRequest request, Class<T> responseClass) {
        JoinGroupChatParam<Object> joinGroupChatParam = new JoinGroupChatParam<>();
        joinGroupChatParam.inviter = request.inviter;
        joinGroupChatParam.target_id = request.groupId;
        joinGroupChatParam.extra = request.extra;

        return HttpWorkerWrapper.post(joinGroupChatParam, new RspNvwaDefault<>(responseClass), null, (byte) 0);
    }

    @RequestOptions(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_JOIN_GROUP")
    public static class JoinGroupChatParam<E> extends NvwaExtraParamEntity<E> {
        public List<Long> inviter;
        public long target_id;
    }

    public static <T extends NWRspQuitGroupEntity<?>> Observable<RspNvwaDefault<T>> quitGroup(NWQuitGroupRequest request, Class<T> responseClass) {
        QuitGroupChatParam<Object> quitGroupChatParam = new QuitGroupChatParam<>();
        quitGroupChatParam.target_id = request.groupId;
        quitGroupChatParam.extra = request.extra;

        return HttpWorkerWrapper.post(quitGroupChatParam, new RspNvwaDefault<>(responseClass), null, (byte) 0);
    }

    @RequestOptions(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_QUIT_GROUP")
    public static class QuitGroupChatParam<E> extends NvwaExtraParamEntity<E> {
        public long target_id;
    }

    /**
     * Removes one member per call; member_id holds a single id, whereas create sends a list.
     */
    public static <T extends NWRspKickoutGroupEntity<?>> Observable<RspNvwaDefault<T>> kickoutGroupMember(NWKickoutGroupRequest request, Class<T> responseClass) {
        KickOutGroupChatParam<Object> kickOutGroupChatParam = new KickOutGroupChatParam<>();
        kickOutGroupChatParam.target_id = request.groupId;
        kickOutGroupChatParam.member_id = request.memberId;
        kickOutGroupChatParam.extra = request.extra;

        return HttpWorkerWrapper.post(kickOutGroupChatParam, new RspNvwaDefault<>(responseClass), null, (byte) 0);
    }

    @RequestOptions(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_KICKOUT_GROUP")
    public static class KickOutGroupChatParam<E> extends NvwaExtraParamEntity<E> {
        public long target_id;
        public long member_id;
    }

    /**
     * Only the group id and extra are sent.
     */
    public static <T extends NWRspDismissGroupEntity<?>> Observable<RspNvwaDefault<T>> dismissGroup(NWDismissGroupRequest request, Class<T> responseClass) {
        DismissGroupChatParam<Object> dismissGroupChatParam = new DismissGroupChatParam<>();
        dismissGroupChatParam.target_id = request.groupId;
        dismissGroupChatParam.extra = request.extra;

        return HttpWorkerWrapper.post(dismissGroupChatParam, new RspNvwaDefault<>(responseClass), null, (byte) 0);
    }

    @RequestOptions(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_GROUP_DISMISS")
    public static class DismissGroupChatParam<E> extends NvwaExtraParamEntity<E> {
        public long target_id;
    }

    /**
     * The response class here takes two type arguments, unlike the other calls; cursor is
     * forwarded unchanged as a String.
     */
    public static <T extends NWRspGroupMemberListEntity<?, ?>> Observable<RspNvwaDefault<T>> getGroupMemberList(NWGetGroupMemberListRequest request, Class<T> responseClass) {
        MembersGroupChatParam<Object> membersGroupChatParam = new MembersGroupChatParam<>();
        membersGroupChatParam.target_id = request.groupId;
        membersGroupChatParam.cursor = request.cursor;
        membersGroupChatParam.extra = request.extra;

        return HttpWorkerWrapper.post(membersGroupChatParam, new RspNvwaDefault<>(responseClass), null, (byte) 0);
    }

    @RequestOptions(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_GROUP_MEMBERS")
    public static class MembersGroupChatParam<E> extends NvwaExtraParamEntity<E> {
        public long target_id;
        public String cursor;
    }
}
