package app.flutter.bridge.im;

/**
 * The long-connection message types (tp) that the IM listener forwards to Flutter: the IM
 * downstream topics the chat repository listens to.
 */
public final class ImTopics {

    /**
     * A new IM downstream type reaches Flutter only once it is listed here.
     */
    public static final String[] ALL = {
            "im.n.new_msg",
            "im.n.create_group",
            "im.n.dismiss_group",
            "im.n.join_group",
            "im.n.quit_group",
            "im.n.kickout_group"
    };

    private ImTopics() {
    }
}
