/*
 * Holds the long-connection settings as public mutable fields, together with the pluggable
 * collaborators that callers read through getters: address supplier, signer, atom-info supplier,
 * key cipher, log printer and executor. The getters for the signer, atom info, address supplier
 * and cipher first run Preconditions.checkState on the matching field. The other getters return
 * whatever is stored, including null. getIpProvider and getAtomInfo call their supplier on every
 * invocation, so repeated calls can yield different values.
 */
package app.luban.core;

import androidx.core.util.Function;
import androidx.core.util.Supplier;

import app.conn.core.ConnFactory;
import app.conn.crypto.KeyCipher;
import net.ralvatia.validate.AuthToken;
import net.renvatec.ConnListener;
import net.renvatec.address.Address;
import net.renvatec.field.VarLength;
import net.renvatec.util.LogPrinter;
import net.renvatec.util.Preconditions;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

public class NetworkConfig {

    /**
     * Has no default; getCloudConfig returns it as stored, null until a caller assigns it.
     */
    public VarLength cloudConfig;

    /**
     * Created with every instance but handed out by getScheduler only while executor is null.
     */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public boolean verifyPackets = false;

    /**
     * Only 10, unlike the 5000 used by the other timeouts.
     * The heartbeat period, in seconds.
     */
    public int heartbeatInterval = 10;

    public int connectTimeout = 5000;

    public int handshakeTimeout = 5000;

    public int loginTimeout = 5000;

    public int readTimeout = 5000;

    /**
     * In seconds.
     */
    public int readIdleTimeout = 200;

    /**
     * Stays null unless assigned; getListeners passes that null straight through.
     */
    public List<ConnListener> listeners = null;

    public LogPrinter logPrinter;
    public Supplier<Address> ipProvider;
    public KeyCipher rsaManager;
    public Function<AuthToken, String> signer;
    public Supplier<JSONObject> atomProvider;
    public ConnFactory netState;
    public ScheduledExecutorService executor;

    /**
     * Delegates to the signer function, so the token's string form is whatever that function
     * returns.
     */
    public String sign(AuthToken authToken) {
        Preconditions.checkState(signer != null, "没有配置身份校验sign");
        return signer.apply(authToken);
    }

    public VarLength getCloudConfig() {
        return cloudConfig;
    }

    public JSONObject getAtomInfo() {
        Preconditions.checkState(atomProvider != null, "没有配置原子信息");
        return atomProvider.get();
    }

    public ConnFactory getNetState() {
        return netState;
    }

    public List<ConnListener> getListeners() {
        return listeners;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadIdleTimeout() {
        return readIdleTimeout;
    }

    public int getHandshakeTimeout() {
        return handshakeTimeout;
    }

    public LogPrinter getLogPrinter() {
        return logPrinter;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    /**
     * Returns the Address produced by the supplier, not the supplier itself, calling get on each
     * invocation.
     */
    public Address getIpProvider() {
        Preconditions.checkState(ipProvider != null, "没有配置ip");
        return ipProvider.get();
    }

    public KeyCipher getRsaManager() {
        Preconditions.checkState(rsaManager != null, "rsaManager == null");
        return rsaManager;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public boolean isVerifyPackets() {
        return verifyPackets;
    }

    // Falls back to the built-in single-thread scheduler when no executor was set.
    public ScheduledExecutorService getScheduler() {
        return executor == null ? scheduler : executor;
    }
}
