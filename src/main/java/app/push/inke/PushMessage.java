/*
 * Holds one notification's display data. InKePushHandler.createMessage fills it through the
 * setters, and DefaultNotificationFactory reads it when building the notification. messageId is
 * fixed at construction and is passed with the payload to PushUtils.createDispatcherIntent.
 */
package app.push.inke;

public class PushMessage {
    public final int messageId;
    public String title;
    public String body;
    /**
     * No setter exists for subText, so it stays null unless the public field is assigned directly;
     * the factory then skips setSubText.
     */
    public String subText;

    public String smallImageUrl;
    public String imageUrl;
    public String channelId;

    public String payload;

    public PushMessage(int messageId) {
        this.messageId = messageId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setAggType(String aggType) {

    }

    public void setChannelId(String channelID) {
        this.channelId = channelID;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public String getSubText() {
        return subText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
