/*
 * Wraps the group chat network calls for create, join, quit, kick out, dismiss and member list in
 * one shared callback pattern. Each method subscribes to the observable from GroupChatNetHelper. A
 * filter reports server-side failure to the listener and drops that response. The stream then
 * switches to the Android main thread and hands the result entity to onSuccess. A stream error is
 * reported as code -1000 with the throwable's message. Every listener call is guarded, so with a
 * null listener the outcome is simply ignored.
 */
package app.im.group;

import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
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
import com.obronix.common.newimcomponent.net.GroupChatNetHelper;

import app.im.sdk.ImSdk;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class GroupOperations {
    /**
     * Adds the current host uid to request.memberIds before sending, so the creator is included.
     * The list is changed in place and must be non-null and modifiable. For example, members [5,
     * 7] with host 9 become [5, 7, 9], while [9, 5] is left as it is.
     */
    public <T extends NWGroupInfoEntity> void createGroup(
            NWCreateGroupRequest request, Class<T> clazz, final CommonListener<T> listener) {
        // add self to member list
        List<Long> userIds = request.memberIds;
        // The uid is read from ImSdk at call time, so it reflects ImSdk's state when createGroup
        // runs.
        long hostUid = ImSdk.getInstance().getHostUid();
        // contains and add box the long to Long, so the match is by value and a uid already
        // present is not added a second time.
        if (!userIds.contains(hostUid)) {
            userIds.add(hostUid);
        }

        // The filter runs before observeOn. Failure callbacks from it therefore arrive on whatever
        // thread the helper emits on, while onSuccess and the -1000 error path run on the main
        // thread.
        GroupChatNetHelper.createGroup(request, clazz)
                .filter(new Func1<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> ret) {
                        if (isResponseFailed(ret)) {
                            if (listener != null) {
                                // When isSuccess is true but the entity is null, the message
                                // passed is an empty string rather than the server's error text.
                                listener.onFailed(ret.getErrorCode(), ret.isSuccess ? "" : ret.getErrorMessage());
                            }
                            // Returning false drops the response, so a failed response never
                            // reaches onSuccess and the listener hears one outcome for it.
                            return false;
                        }
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RspNvwaDefault<T>>() {
                    // Only responses that passed isResponseFailed get here, so getResultEntity is
                    // non-null.
                    @Override
                    public void call(RspNvwaDefault<T> ret) {
                        if (listener != null) {
                            listener.onSuccess(ret.getResultEntity());
                        }
                    }
                }, new Action1<Throwable>() {
                    // Handles errors from the network observable and exceptions thrown inside the
                    // filter. Without an error action, RxJava would raise an unhandled-error
                    // exception instead.
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            // -1000 separates stream errors from codes returned by the server.
                            // getMessage may be null for a throwable without a message.
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Same pipeline as createGroup for a join request, with the result type bounded by
     * NWRspjoinGroupEntity. The request is passed through unchanged.
     */
    public <T extends NWRspjoinGroupEntity<?>> void joinGroup(
            NWJoinGroupRequest request, Class<T> clazz, final CommonListener<T> listener) {
        GroupChatNetHelper.joinGroup(request, clazz)
                .filter(new Func1<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> ret) {
                        // isResponseFailed reads ret fields directly, so a null response throws
                        // inside the filter, and the stream turns that into the -1000 error path.
                        if (isResponseFailed(ret)) {
                            if (listener != null) {
                                listener.onFailed(ret.getErrorCode(), ret.isSuccess ? "" : ret.getErrorMessage());
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> ret) {
                        if (listener != null) {
                            // Runs on the main thread, so the listener may touch UI from
                            // onSuccess.
                            listener.onSuccess(ret.getResultEntity());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Sends a quit request through the same filter-then-main-thread pipeline, with the result type
     * bounded by NWRspQuitGroupEntity.
     */
    public <T extends NWRspQuitGroupEntity<?>> void quitGroup(
            NWQuitGroupRequest request,
            Class<T> clazz,
            final CommonListener<T> listener) {
        GroupChatNetHelper.quitGroup(request, clazz)
                .filter(new Func1<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> ret) {
                        if (isResponseFailed(ret)) {
                            if (listener != null) {
                                listener.onFailed(ret.getErrorCode(), ret.isSuccess ? "" : ret.getErrorMessage());
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> ret) {
                        if (listener != null) {
                            listener.onSuccess(ret.getResultEntity());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Removes members via GroupChatNetHelper.kickoutGroupMember. The handling matches the other
     * operations.
     */
    public <T extends NWRspKickoutGroupEntity<?>> void kickoutGroup(
            NWKickoutGroupRequest request,
            Class<T> clazz,
            final CommonListener<T> listener) {
        GroupChatNetHelper.kickoutGroupMember(request, clazz)
                .filter(new Func1<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> ret) {
                        if (isResponseFailed(ret)) {
                            if (listener != null) {
                                listener.onFailed(ret.getErrorCode(), ret.isSuccess ? "" : ret.getErrorMessage());
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> ret) {
                        if (listener != null) {
                            listener.onSuccess(ret.getResultEntity());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Dismisses a group with the shared pipeline, with the result type bounded by
     * NWRspDismissGroupEntity.
     */
    public <T extends NWRspDismissGroupEntity<?>> void dismissGroup(
            NWDismissGroupRequest request,
            Class<T> clazz,
            final CommonListener<T> listener) {
        GroupChatNetHelper.dismissGroup(request, clazz)
                .filter(new Func1<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> ret) {
                        if (isResponseFailed(ret)) {
                            if (listener != null) {
                                listener.onFailed(ret.getErrorCode(), ret.isSuccess ? "" : ret.getErrorMessage());
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> ret) {
                        if (listener != null) {
                            listener.onSuccess(ret.getResultEntity());
                        }
                    }
                }, new Action1<Throwable>() {
                    // As in each operation here, a null listener leaves the error ignored.
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Fetches a group's member list. The result type takes two type arguments, but delivery
     * follows the same filter, main-thread and -1000 rules.
     */
    public <T extends NWRspGroupMemberListEntity<?, ?>> void getGroupMemberList(
            NWGetGroupMemberListRequest request,
            Class<T> clazz,
            final CommonListener<T> listener) {
        GroupChatNetHelper.getGroupMemberList(request, clazz)
                .filter(new Func1<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> ret) {
                        if (isResponseFailed(ret)) {
                            if (listener != null) {
                                listener.onFailed(ret.getErrorCode(), ret.isSuccess ? "" : ret.getErrorMessage());
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> ret) {
                        if (listener != null) {
                            listener.onSuccess(ret.getResultEntity());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * A response counts as failed when isSuccess is false or it carries no result entity, so a
     * success with no entity is still reported through onFailed. ret must be non-null.
     */
    public final boolean isResponseFailed(RspNvwaDefault ret) {
        return !ret.isSuccess || ret.getResultEntity() == null;
    }
}
