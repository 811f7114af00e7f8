/*
 * Carries the ids and display names of a notification channel and of its group. PushManager builds
 * one and passes it to SdkInitializer.initAfterAppCreated. The values are set once in the
 * constructor and only read through getters.
 */
package app.luban.config.notification;

/**
 * Names of the notification channel that push notifications are posted to, and of its group.
 */
public class NotificationConfig {
    private final String groupId;
    private final String groupName;
    private final String channelId;
    private final String channelName;

    public NotificationConfig(String groupId, String groupName, String channelId, String channelName) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.channelId = channelId;
        this.channelName = channelName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }
}
