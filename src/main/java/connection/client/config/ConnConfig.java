/*
 * Holds connection settings sent by the server, which ConnClient.updateConfig passes on to the
 * stores. Timeouts that are zero or negative and a linkSession of 0 are not stored there. toString
 * leaves out the host list.
 */
package connection.client.config;

import net.renvatec.address.Address;

import java.util.Arrays;
import java.util.List;

public class ConnConfig {
    //心跳时长
    public int heartbeatInterval;
    //连接超时
    public int connectTimeout;
    //握手超时
    public int handshakeTimeout;
    //登录超时
    public int loginTimeout;
    //订阅超时
    public int subscribeTimeout;

    //备份建立连接超时时间
    public int backupConnectTimeout;
    //备份读超时时间
    public int backupReadTimeout;

    //链接会话Id
    public int linkSession;
    //服务地址列表
    public List<Address> hosts;
    //保底http url
    public String[] singleBackupUris;

    @Override
    public String toString() {
        return "ConnConfigResponse{ connect_timeout=" + connectTimeout
                + ", heartbeat_interval=" + heartbeatInterval
                + ", handshake_timeout=" + handshakeTimeout
                + ", login_timeout=" + loginTimeout
                + ", subscribe_timeout=" + subscribeTimeout
                + ", backup_connect_timeout=" + backupConnectTimeout
                + ", backup_read_timeout=" + backupReadTimeout
                + ", link_session=" + linkSession
                + ", single_backup_uri=" + Arrays.toString(singleBackupUris)
                + '}';
    }
}
