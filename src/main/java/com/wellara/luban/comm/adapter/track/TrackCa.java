/*
 * Listens to connection and push callbacks, turns most of them into quality tracking records sent
 * through Trackers, and relays several lifecycle callbacks to ConnEvents with this listener as
 * source. Connect results, channel breaks and the user events dispatched by onUserEvent fill an
 * entity with the server address, the device connectivity flag and, for most, scores from the
 * IkNetQualityEvaluator singleton. The handshake, login, logout-timeout, connect-success and
 * heartbeat paths first feed a cost or RTT sample into that evaluator. lastCause links
 * onExceptionCaught to onChannelInActive, and the static lastCauseId suppresses repeated
 * connect-failure reports.
 */
package com.wellara.luban.comm.adapter.track;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaBackup;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaConnBreak;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaConnRtt;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaConnect;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaHandshake;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaLogin;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaParseFail;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaSubscribe;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaUnsubscribe;
import com.wellara.luban.comm.adapter.track.entity.TrackPushLinkAck;
import com.wellara.luban.comm.adapter.track.entity.TrackPushLinkArrive;
import com.wellara.luban.comm.adapter.track.entity.TrackPushLinkSyn;
import com.wellara.luban.comm.api.LuBanCommManager;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.ingkee.tracker.Trackers;

import app.luban.refresh.model.ConnConfigHolder;
import app.net.session.handshake.HandshakeEvent;
import app.net.session.heartbeat.HeartbeatEvent;
import app.login.LoginResultEvent;
import app.luban.comm.core.conn.subscribe.CmdCodes;
import app.luban.comm.core.conn.subscribe.event.BackupEvent;
import app.luban.comm.core.conn.subscribe.event.SubscribeEvent;
import net.renvatec.ConnEvents;
import net.renvatec.ConnListener;
import net.renvatec.Packet;
import net.renvatec.address.Address;
import net.renvatec.codec.DecompressHandler;
import net.renvatec.codec.DecryptHandler;
import app.lib.kit.net.conn.protocol.timer.TimeoutEvent;
import net.melvirex.PushListener;
import lib.sdk.netquality.level.NetQualityLevel;
import lib.sdk.netquality.report.NetQualityReport;
import lib.sdk.netquality.report.TcpRttReport;
import java.util.Optional;

import java.util.List;

public class TrackCa implements ConnListener, PushListener {

    /**
     * Stat values put into reports: failure is "1" and SUCCESS below is "0"; onSendSynResult
     * writes the raw result code instead of either.
     */
    public static final String FAILURE = "1";

    public static final String SUCCESS = "0";

    public final Context context;

    /**
     * Volatile so the value written by onExceptionCaught is visible to whichever thread later runs
     * onChannelInActive.
     */
    public volatile Throwable lastCause;

    public LuBanCommManager inkeConnApi;

    /**
     * Hash of the last connect-failure cause that was reported; static, so one value is shared by
     * every instance, and it starts at 0 before any failure.
     */
    public static volatile int lastCauseId = 0;

    /**
     * Not assigned in this class; while it is null, sampled RTT reports go out without country,
     * province and city.
     */
    public static ConnConfigHolder mLocationInfo;

    /**
     * context is dereferenced by getConnStat on most reports, so it must not be null; api may be
     * null, in which case reports use an empty host and port 0.
     */
    public TrackCa(Context context, LuBanCommManager api) {
        this.context = context;
        this.inkeConnApi = api;
    }

    private LuBanCommManager getApi() {
        return inkeConnApi;
    }

    /**
     * Formats a throwable as class name, a dash and its message, e.g. an IOException with message
     * "reset" gives "java.io.IOException-reset"; a null message prints as "null" and a null
     * throwable gives "unknown".
     */
    public static String getCause(Throwable th) {
        return (th == null) ? "unknown" : (th.getClass().getName() + "-" + th.getMessage());
    }

    /**
     * Relays to ConnEvents with this listener as source; the other pass-through callbacks below
     * follow the same pattern and add no tracking of their own.
     */
    @Override
    public void onRetry() {
        ConnEvents.notifyChannelActive(this);
    }

    @Override
    public void onStart() {
        ConnEvents.notifyLogout(this);
    }

    /**
     * Reports a failed connect, except for invalid-address and no-network causes, which return
     * before anything is built or sent.
     */
    @Override
    public void onConnectFailed(Throwable cause, long cost) {
        if (cause instanceof InkeConnException.InvalidConnAddressException) {
            return;
        }
        if (cause instanceof InkeConnException.NoNetWorkException) {
            return;
        }
        TrackLinkCaConnect tlcc = new TrackLinkCaConnect();
        tlcc.stat = FAILURE;
        // No server address is known for a failed connect, so host and port are sent empty.
        tlcc.host = "";
        tlcc.port = "";
        tlcc.cost = str(cost);
        tlcc.cause = getCause(cause);
        tlcc.conn_state = getConnStat(context);
        // The evaluator is queried even when the report is later suppressed by
        // shouldTrackConnectFailed.
        NetQualityReport quality = IkNetQualityEvaluator.getInstance().getNetQuality();
        tlcc.net_status = NetQualityLevel.nameOf(quality.quality);
        tlcc.net_score = String.valueOf(quality.delayScore);
        tlcc.stability_score = String.valueOf(quality.stabilityScore);
        tlcc.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        // Only sent when the cause string differs from the last reported one, so a run of retries
        // failing the same way produces a single record.
        if (shouldTrackConnectFailed(tlcc.cause)) {
            Trackers.getInstance().sendTrackData(tlcc, "link_ca_connect", "quality", false);
        }
    }

    @Override
    public void onServerSelected(Address addr, long cost) {
        ConnEvents.notifyServerSelected(this, addr, cost);
    }

    /**
     * Reports a successful connect with the selected address and the time it took.
     */
    @Override
    public void onConnectSuccess(Address addr, long cost) {
        TrackLinkCaConnect tlcc = new TrackLinkCaConnect();
        tlcc.stat = SUCCESS;
        tlcc.host = addr.host;
        tlcc.port = str(addr.port);
        tlcc.cost = str(cost);
        tlcc.cause = "";
        tlcc.conn_state = getConnStat(context);
        // The connect cost is pushed to the evaluator as an RTT sample before the quality is read,
        // so the scores in this report already include it.
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(cost));
        NetQualityReport quality = IkNetQualityEvaluator.getInstance().getNetQuality();
        tlcc.net_status = NetQualityLevel.nameOf(quality.quality);
        tlcc.net_score = String.valueOf(quality.delayScore);
        tlcc.stability_score = String.valueOf(quality.stabilityScore);
        tlcc.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(tlcc, "link_ca_connect", "quality", false);
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        // Only remembered here; the break report in onChannelInActive picks it up, and since
        // nothing in this class clears it, a later break without a new exception reports the same
        // cause again.
        lastCause = cause;
    }

    @Override
    public void onChannelInActive() {
        // Falls back to an empty host and port 0 when there is no api or no connected address.
        Address addr = getConnectedAddress(getApi());
        TrackLinkCaConnBreak tlccb = new TrackLinkCaConnBreak();
        tlccb.host = addr.host;
        tlccb.port = str(addr.port);
        tlccb.conn = "ca";
        tlccb.cause = getCause(lastCause);
        tlccb.conn_state = getConnStat(context);
        NetQualityReport quality = IkNetQualityEvaluator.getInstance().getNetQuality();
        tlccb.net_status = NetQualityLevel.nameOf(quality.quality);
        tlccb.net_score = String.valueOf(quality.delayScore);
        tlccb.stability_score = String.valueOf(quality.stabilityScore);
        tlccb.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(tlccb, "link_ca_conn_break", "quality", false);
    }

    @Override
    public void onReconnect() {
        ConnEvents.notifyChannelInactive(this);
    }

    @Override
    public void onMessage(Packet message) {
        ConnEvents.notifyMessageReceived(this, message);
    }

    @Override
    public void onLoginSuccess(long uid) {
        ConnEvents.notifyLoginSuccess(this, uid);
    }

    @Override
    public void onLogoutSuccess() {
        ConnEvents.notifyDisconnect(this);
    }

    @Override
    public void onUserEvent(Object event) {
        // Dispatches by event type; the first matching instanceof wins, and events of any other
        // type are ignored.
        if (event instanceof HandshakeEvent) {
            trackHandshake((HandshakeEvent) event);
        } else if (event instanceof LoginResultEvent) {
            trackUaLogin((LoginResultEvent) event);
        } else if (event instanceof DecryptHandler.DecryptError) {
            DecryptHandler.DecryptError decryptError = (DecryptHandler.DecryptError) event;
            trackMsgParseFail(decryptError.packet, decryptError.cause);
        } else if (event instanceof DecompressHandler.DecompressError) {
            DecompressHandler.DecompressError decompressError = (DecompressHandler.DecompressError) event;
            trackMsgParseFail(decompressError.packet, decompressError.cause);
        } else if (event instanceof TimeoutEvent) {
            // Timeout types other than the four handled are dropped without a report.
            TimeoutEvent tevent = (TimeoutEvent) event;
            // timeout type: 0 handshake, 1 login, 2 subscribe, 4 logout
            if (tevent.type == 0) {
                trackHandshakeTimeout();
            } else if (tevent.type == 1) {
                trackUaLoginTimeout();
            } else if (tevent.type == 2) {
                trackSubscribeTimeout();
            } else if (tevent.type == 4) {
                trackUaLogoutTimeout();
            }
        } else if (event instanceof SubscribeEvent) {
            trackSubscribe((SubscribeEvent) event);
        } else if (event instanceof HeartbeatEvent) {
            HeartbeatEvent heartbeatEvent = (HeartbeatEvent) event;
            // Every heartbeat RTT feeds the evaluator, even though only a sample of them is
            // reported below.
            IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(heartbeatEvent.rtt));
            // only about 1% of the rtt samples are reported
            if (Math.random() <= 0.01) {
                TrackLinkCaConnRtt tlccr = new TrackLinkCaConnRtt();
                tlccr.rtt = String.valueOf(heartbeatEvent.rtt);
                // Read once into a local so the null check and the three reads use the same object
                // even if the static field is reassigned meanwhile.
                ConnConfigHolder locationInfo = mLocationInfo;
                if (locationInfo != null) {
                    tlccr.coutry = locationInfo.firstValue;
                    tlccr.provience = locationInfo.secondValue;
                    tlccr.city = locationInfo.thirdValue;
                }
                NetQualityReport quality = IkNetQualityEvaluator.getInstance().getNetQuality();
                tlccr.net_status = NetQualityLevel.nameOf(quality.quality);
                tlccr.net_score = String.valueOf(quality.delayScore);
                tlccr.stability_score = String.valueOf(quality.stabilityScore);
                tlccr.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
                Trackers.getInstance().sendTrackData(tlccr, "link_ca_conn_rtt", "quality", false);
            }
        } else if (event instanceof BackupEvent) {
            BackupEvent backupEvent = (BackupEvent) event;
            TrackLinkCaBackup caBackup = new TrackLinkCaBackup();
            caBackup.cost = String.valueOf(backupEvent.cost);
            // A successful backup is reported with code "200"; otherwise the event's own code is
            // sent unchanged.
            caBackup.code = backupEvent.success ? "200" : backupEvent.code;
            caBackup.conn_state = getConnStat(context);
            caBackup.msg_count = String.valueOf(backupEvent.msgCount);
            Trackers.getInstance().sendTrackData(caBackup, "link_ca_backup", "quality", false);

        }
    }

    // skips reporting when the failure cause is the same as the last one
    public static boolean shouldTrackConnectFailed(String key) {
        // Calls hashCode, so key must be non-null; getCause never returns null. For causes A, A,
        // B, A the results are true, false, true, true: only back-to-back repeats are suppressed,
        // and two different strings with the same hash also count as a repeat.
        int hash = key.hashCode();
        if (hash == lastCauseId) {
            return false;
        }
        lastCauseId = hash;
        return true;
    }

    /**
     * Reports a handshake result; its cost is both sent and fed to the evaluator as an RTT sample
     * before the scores are read.
     */
    private void trackHandshake(HandshakeEvent event) {
        TrackLinkCaHandshake tlch = new TrackLinkCaHandshake();
        tlch.stat = event.success ? SUCCESS : FAILURE;
        Address addr = getConnectedAddress(getApi());
        tlch.host = addr.host;
        tlch.port = str(addr.port);
        tlch.cost = str(event.cost);
        tlch.cause = getCause(event.reason);
        tlch.conn_state = getConnStat(context);
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(event.cost));
        NetQualityReport quality = IkNetQualityEvaluator.getInstance().getNetQuality();
        tlch.net_status = NetQualityLevel.nameOf(quality.quality);
        tlch.net_score = String.valueOf(quality.delayScore);
        tlch.stability_score = String.valueOf(quality.stabilityScore);
        tlch.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(tlch, "link_ca_handshake", "quality", false);
    }

    /**
     * Timeout reports use a fixed cost of 10000 and the cause "timeout"; the same 10000 is fed to
     * the evaluator as an RTT sample, so a timeout counts there like a reply of that size.
     */
    private void trackHandshakeTimeout() {
        TrackLinkCaHandshake tlch = new TrackLinkCaHandshake();
        tlch.stat = FAILURE;
        Address addr = getConnectedAddress(getApi());
        tlch.host = addr.host;
        tlch.port = str(addr.port);
        tlch.cost = "10000";
        tlch.cause = "timeout";
        tlch.conn_state = getConnStat(context);
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(10000.0));
        NetQualityReport quality = IkNetQualityEvaluator.getInstance().getNetQuality();
        tlch.net_status = NetQualityLevel.nameOf(quality.quality);
        tlch.net_score = String.valueOf(quality.delayScore);
        tlch.stability_score = String.valueOf(quality.stabilityScore);
        tlch.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(tlch, "link_ca_handshake", "quality", false);
    }

    /**
     * Same fixed 10000 cost and evaluator sample as the handshake timeout, reported under the
     * login event name.
     */
    private void trackUaLoginTimeout() {
        TrackLinkCaLogin tlcl = new TrackLinkCaLogin();
        tlcl.stat = FAILURE;
        Address addr = getConnectedAddress(getApi());
        tlcl.host = addr.host;
        tlcl.port = str(addr.port);
        tlcl.cost = "10000";
        tlcl.cause = "timeout";
        tlcl.conn_state = getConnStat(context);
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(10000.0));
        NetQualityReport quality = IkNetQualityEvaluator.getInstance().getNetQuality();
        tlcl.net_status = NetQualityLevel.nameOf(quality.quality);
        tlcl.net_score = String.valueOf(quality.delayScore);
        tlcl.stability_score = String.valueOf(quality.stabilityScore);
        tlcl.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(tlcl, "link_ca_login", "quality", false);
    }

    /**
     * Reports a login result under the same event name as the login timeouts; the login cost is
     * also fed to the evaluator.
     */
    private void trackUaLogin(LoginResultEvent event) {
        TrackLinkCaLogin tlcl = new TrackLinkCaLogin();
        tlcl.stat = event.success ? SUCCESS : FAILURE;
        Address addr = getConnectedAddress(getApi());
        tlcl.host = addr.host;
        tlcl.port = str(addr.port);
        tlcl.cost = str(event.cost);
        tlcl.cause = getCause(event.resCode);
        tlcl.conn_state = getConnStat(context);
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(event.cost));
        NetQualityReport quality = IkNetQualityEvaluator.getInstance().getNetQuality();
        tlcl.net_status = NetQualityLevel.nameOf(quality.quality);
        tlcl.net_score = String.valueOf(quality.delayScore);
        tlcl.stability_score = String.valueOf(quality.stabilityScore);
        tlcl.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(tlcl, "link_ca_login", "quality", false);
    }

    /**
     * Builds exactly the same record as trackUaLoginTimeout under the same event name, so in the
     * tracked data a logout timeout cannot be told apart from a login timeout.
     */
    private void trackUaLogoutTimeout() {
        TrackLinkCaLogin tlcl = new TrackLinkCaLogin();
        tlcl.stat = FAILURE;
        Address addr = getConnectedAddress(getApi());
        tlcl.host = addr.host;
        tlcl.port = str(addr.port);
        tlcl.cost = "10000";
        tlcl.cause = "timeout";
        tlcl.conn_state = getConnStat(context);
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(10000.0));
        NetQualityReport quality = IkNetQualityEvaluator.getInstance().getNetQuality();
        tlcl.net_status = NetQualityLevel.nameOf(quality.quality);
        tlcl.net_score = String.valueOf(quality.delayScore);
        tlcl.stability_score = String.valueOf(quality.stabilityScore);
        tlcl.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(tlcl, "link_ca_login", "quality", false);
    }

    /**
     * Reports a packet that failed decryption or decompression, with its header fields as unsigned
     * decimal strings; msg must be non-null, and no RTT sample is added here.
     */
    private void trackMsgParseFail(Packet msg, Throwable cause) {
        TrackLinkCaParseFail tlcpf = new TrackLinkCaParseFail();
        Address addr = getConnectedAddress(getApi());
        tlcpf.host = addr.host;
        tlcpf.port = str(addr.port);
        tlcpf.cmd = str(msg.cmd.unsignedValue());
        tlcpf.seq = str(msg.seq.unsignedValue());
        tlcpf.version = str(msg.version.unsignedValue());
        tlcpf.rescode = str(msg.rescode.unsignedValue());
        tlcpf.body_len = str(msg.bodyLength.unsignedValue());
        tlcpf.cause = getCause(cause);
        tlcpf.conn_state = getConnStat(context);
        NetQualityReport quality = IkNetQualityEvaluator.getInstance().getNetQuality();
        tlcpf.net_status = NetQualityLevel.nameOf(quality.quality);
        tlcpf.net_score = String.valueOf(quality.delayScore);
        tlcpf.stability_score = String.valueOf(quality.stabilityScore);
        tlcpf.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(tlcpf, "link_ca_parse_fail", "quality", false);
    }

    /**
     * Unlike the other timeouts, this one sends no quality scores and feeds nothing to the
     * evaluator.
     */
    private void trackSubscribeTimeout() {
        Address addr = getConnectedAddress(getApi());
        TrackLinkCaSubscribe tlcs = new TrackLinkCaSubscribe();
        tlcs.stat = FAILURE;
        tlcs.host = addr.host;
        tlcs.port = str(addr.port);
        tlcs.cost = "10000";
        tlcs.cause = "timeout";
        tlcs.conn_state = getConnStat(context);
        Trackers.getInstance().sendTrackData(tlcs, "link_ca_subscribe", "quality", false);
    }

    private void trackSubscribe(SubscribeEvent event) {
        // Any event whose cmd is not the subscribe code is reported as an unsubscribe; neither
        // branch sends quality scores or adds an RTT sample.
        Address addr = getConnectedAddress(getApi());
        if (event.cmd == CmdCodes.subscribeCmd) {
            TrackLinkCaSubscribe tlcs = new TrackLinkCaSubscribe();
            tlcs.stat = event.success ? SUCCESS : FAILURE;
            tlcs.host = addr.host;
            tlcs.port = str(addr.port);
            tlcs.cost = str(event.cost);
            tlcs.cause = getCause(event.cause);
            tlcs.conn_state = getConnStat(context);
            Trackers.getInstance().sendTrackData(tlcs, "link_ca_subscribe", "quality", false);
        } else {
            TrackLinkCaUnsubscribe tlcu = new TrackLinkCaUnsubscribe();
            tlcu.stat = event.success ? SUCCESS : FAILURE;
            tlcu.host = addr.host;
            tlcu.port = str(addr.port);
            tlcu.cost = str(event.cost);
            tlcu.cause = getCause(event.cause);
            tlcu.conn_state = getConnStat(context);
            Trackers.getInstance().sendTrackData(tlcu, "link_ca_unsubscribe", "quality", false);
        }
    }

    /**
     * Decimal string helpers used for ports, costs and packet header fields.
     */
    public static String str(int value) {
        return String.valueOf(value);
    }

    public static String str(long value) {
        return String.valueOf(value);
    }

    /**
     * Formats an unsigned 16-bit code as lowercase hex without padding, e.g. 500 gives "0x1f4" and
     * 0 gives "0x0".
     */
    public static String getCause(UInt16 code) {
        return "0x" + Integer.toHexString(code.unsignedValue());
    }

    /**
     * Optional.map treats a null from getConnectedAddr like a null api, so both cases yield a
     * fresh Address with an empty host and port 0 instead of null.
     */
    public static Address getConnectedAddress(LuBanCommManager api) {
        return Optional.ofNullable(api).map(LuBanCommManager::getConnectedAddr).orElseGet(() -> new Address("", 0));
    }

    /**
     * Returns "1" when there is an active network that reports itself connected and "0" otherwise;
     * it describes the device network, not the state of the long connection.
     */
    public static String getConnStat(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork
                .isConnected();
        return isConnected ? "1" : "0";
    }

    @Override
    public void onPushArrive(long uid, List<String> taskidList) {
        TrackPushLinkArrive tplc = new TrackPushLinkArrive();
        tplc.uid = String.valueOf(uid);
        // Task ids are joined with commas, e.g. ["a", "b"] becomes "a,b", and an empty list gives
        // an empty string.
        tplc.taskid = TextUtils.join(",", taskidList);
        Trackers.getInstance().sendTrackData(tplc, "push_link_arrive", "quality", false);
    }

    @Override
    public void onRevAckResult(long uid, List<String> taskidList) {
        TrackPushLinkAck tplc = new TrackPushLinkAck();
        tplc.uid = String.valueOf(uid);
        tplc.taskid = TextUtils.join(",", taskidList);
        Trackers.getInstance().sendTrackData(tplc, "push_link_ack", "quality", false);
    }

    @Override
    public void onSendSynResult(long uid, List<String> taskidList, int resCode, Throwable cause) {
        TrackPushLinkSyn tpls = new TrackPushLinkSyn();
        tpls.uid = String.valueOf(uid);
        tpls.taskid = TextUtils.join(",", taskidList);
        // stat carries the raw result code rather than SUCCESS or FAILURE, and a null cause is
        // sent as "unknown".
        tpls.stat = String.valueOf(resCode);
        tpls.cause = getCause(cause);
        Trackers.getInstance().sendTrackData(tpls, "push_link_syn", "quality", false);
    }
}
