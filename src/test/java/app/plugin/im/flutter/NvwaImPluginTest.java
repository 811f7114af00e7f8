/*
 * Drives the IM plugin's method channel from a simulated Dart side on a Robolectric Flutter
 * engine, and checks each reply's code and the events the plugin pushes back. setUp starts push,
 * sets the user session, attaches the luban_comm and IM plugins to a new engine, then calls init
 * and login. Tests that need the long connection call connect first. The helpers unwrap the {code,
 * data} reply maps, and send waits for a send's onSending event before returning its final one.
 * Results are checked through the plugin's listing methods and against the messages the app server
 * stored, with an in-memory content provider backing MediaStore URIs for the document-picker test.
 */
package app.plugin.im.flutter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterImSdk;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;
import com.quavatro.ingkee.atom.AtomManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.im.util.FilePathResolver;
import app.push.flutter.LubanCommPlugin;
import chat.db.dao.ChatRepository;
import dart.DartSide;
import io.flutter.embedding.engine.FlutterEngine;
import start.PushStart;
import stubs.appserver.AppServer;

/**
 * The IM jobs through the IM plugin, as Dart calls them after BaseApp's start (the SDKs, push and
 * the long connection's client). The SDK, its database and the servers live for the whole test
 * run, so each test talks in a conversation of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NvwaImPluginTest {
    /**
     * Read from the plugin, so these tests follow whatever channel name it registers.
     */
    static final String IM = NvwaImPlugin.CHANNEL;
    /**
     * The logged-in uid, used as the sender, in the session and as the login uid.
     */
    static final long ME = 1001;

    /**
     * Rebuilt in every setUp on a new engine, so no channel state carries over between tests.
     */
    DartSide dart;

    /**
     * Push must be started before the plugins are attached, and the session must be in place
     * before init and login run; either call answering anything but code 0 fails every test here.
     */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        PushStart.start(app);
        // the user SDK's part: the session the app's requests carry
        AtomManager.getInstance().getModel().userSession = new String[]{String.valueOf(ME), "session"};
        FlutterEngine engine = new FlutterEngine(app);
        engine.getPlugins().add(new LubanCommPlugin());
        engine.getPlugins().add(new NvwaImPlugin());
        dart = new DartSide(engine);
        // init takes no arguments; its 0 code is the precondition for login on the next line.
        assertEquals(0, code(call("init", null)));
        assertEquals(0, code(call("login", args("uid", ME, "user_model", args("nick", "me")))));
    }

    /**
     * Pairs with PushStart.start in setUp, so each test stops the push it started.
     */
    @After
    public void tearDown() {
        PushStart.stop();
    }

    /** Dart starts the long connection for the user that IM logged in. */
    void connect() throws Exception {
        // luban_comm answers with a JSON string rather than a map, and takes the uid as a string,
        // whereas IM's login took it as a number; errcode 0 means the connection started.
        JSONObject started = new JSONObject((String) dart.call("luban_comm", "start", args("uid", String.valueOf(ME))).value);
        assertEquals(started.toString(), 0, started.getInt("errcode"));
    }

    /**
     * Takes alternating keys and values, e.g. args("uid", 1, "nick", "a") gives {uid=1, nick=a}.
     * An odd count throws on the missing last value, a non-String key throws ClassCastException,
     * and a repeated key keeps its later value.
     */
    static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Fails the test, naming the method, unless the reply is ok, so callers only ever see a
     * successful reply's value.
     */
    Object call(String method, Object arguments) {
        DartSide.Reply reply = dart.call(IM, method, arguments);
        assertTrue(method + ": " + reply, reply.ok());
        return reply.value;
    }

    /**
     * Reads "code" through Number, so it works whether the codec delivered an Integer or a Long.
     */
    static int code(Object result) {
        return ((Number) ((Map<?, ?>) result).get("code")).intValue();
    }

    /**
     * Gives null when the reply carries no "data".
     */
    static Map<?, ?> data(Object result) {
        return (Map<?, ?>) ((Map<?, ?>) result).get("data");
    }

    /** The next sendMsgCallback event's payload. */
    Map<?, ?> sendEvent() {
        // Each call takes one event, so send's two calls read onSending and then the final outcome
        // in that order.
        return (Map<?, ?>) dart.await(IM, "sendMsgCallback").arguments;
    }

    /**
     * The user-info map the send methods take; e.g. user(2001) gives {uid=2001, nick=user2001}.
     */
    static Map<String, Object> user(long uid) {
        return args("uid", uid, "nick", "user" + uid);
    }

    /** Sends through method and returns the final sendMsgCallback event, after its onSending one. */
    Map<?, ?> send(String method, Map<String, Object> arguments) {
        // Overwrites any tag the caller set, so the onSending event can be matched to this call by
        // tag 7; the sender is always ME.
        arguments.put("message_tag", 7);
        arguments.put("sender_info", user(ME));
        // Code 0 here only means the call was accepted; the send's outcome arrives in the events
        // below.
        assertEquals(0, code(call(method, arguments)));
        Map<?, ?> sending = sendEvent();
        assertEquals(sending.toString(), 0, code(sending));
        assertEquals(7, ((Number) data(sending).get("message_tag")).intValue());
        // This final event may carry a non-zero code, so callers check it themselves.
        return sendEvent();
    }

    static Map<?, ?> message(Map<?, ?> event) {
        return (Map<?, ?>) data(event).get("message");
    }

    /**
     * The payload sits two levels down (message.content.content), e.g. a text's string or a sent
     * image's URL.
     */
    static Object content(Map<?, ?> message) {
        return ((Map<?, ?>) message.get("content")).get("content");
    }

    /** The content of a type registered from Flutter, as Dart reads it. */
    static Map<?, ?> flutterContent(Map<?, ?> message) {
        // Types registered from Flutter keep their map under this key instead of content.content.
        return (Map<?, ?>) ((Map<?, ?>) message.get("content")).get("real_data_content_only_for_flutter");
    }

    /**
     * Shared by getChatMessageList and getChatMessageHistoryList; asserts code 0 and returns only
     * message_list, dropping has_more.
     */
    List<?> list(String method, long target, int conversationType) {
        Object result = call(method, args("target_id", target, "conversation_type", conversationType));
        assertEquals(0, code(result));
        return (List<?>) data(result).get("message_list");
    }

    /**
     * Every call writes the same picture.png in the files dir, overwriting what an earlier call
     * wrote.
     */
    File image() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture.png");
        Files.write(file.toPath(), Base64.getDecoder().decode(PNG));
        return file;
    }

    /**
     * Base64 of the bytes image() writes, which the image test later compares byte for byte with
     * the server's copy.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    @Test
    public void imStartsLogsInAndRegistersContentTypes() {
        // getPlatformVersion is answered from the running SDK's release string.
        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion", null));
        assertEquals(0, code(call("registerContentType", args("content_type", Arrays.asList(40, 41)))));
        // An empty type list is refused with -1, while the non-empty list above is accepted.
        assertEquals(-1, code(call("registerContentType", args("content_type", Collections.emptyList()))));
        assertEquals(0, code(call("release", null)));
        assertEquals(0, code(call("logout", null)));
        // Goes through dart.call rather than call(), because an unknown method is not an ok reply
        // and call() would fail on it.
        assertEquals("notImplemented", dart.call(IM, "noSuchMethod", null).kind);
    }

    /** The text of an onLongConnectionListener event's message. */
    static String connectionText(Map<?, ?> event) throws Exception {
        // The event's message is itself a JSON string; the text is found at msg.content.content
        // inside it.
        assertEquals("im.n.new_msg", data(event).get("tp"));
        return new JSONObject((String) data(event).get("message")).getJSONObject("msg").getJSONObject("content").getString("content");
    }

    @Test
    public void theLongConnectionListenerGetsImMessagesUntilDropped() throws Exception {
        // Listening first makes luban_comm's own events reach Dart, which the loop below uses to
        // know that "last" has been dispatched.
        dart.call("inke_connection_receive_message_channel", "listen", null);
        connect();
        long friend = 2501;
        assertEquals(0, code(call("registerLongConnectionListener", null)));
        // Conversation type 1 is the private kind, matching the private send and list calls
        // elsewhere in these tests.
        AppServer.start().im.receive(friend, 1, ME, "first");
        assertEquals("first", connectionText((Map<?, ?>) dart.await(IM, "onLongConnectionListener").arguments));

        // After this unregister neither "unheard" nor "last" may reach the IM channel.
        assertEquals(0, code(call("unRegisterImLongConnectionListener", null)));
        AppServer.start().im.receive(friend, 1, ME, "unheard");
        AppServer.start().im.receive(friend, 1, ME, "last");
        // every listener has had both once luban_comm's own listener hands Dart the last
        String seen;
        // Other events, such as "unheard", can come first, so it keeps reading until the event
        // whose JSON holds the quoted text "last".
        do {
            seen = (String) dart.await("inke_connection_receive_message_channel", "event").arguments;
        } while (!seen.contains("\"last\""));
        // Runs queued looper work so that any forwarding still pending would have reached Dart
        // before the check below.
        DartSide.runLooper();
        for (DartSide.Message message : dart.received()) {
            assertNotEquals(message.toString(), "onLongConnectionListener", message.method);
        }
    }

    @Test
    public void aListenerThatDropsItselfOnAMessageKeepsItFromNone() throws Exception {
        connect();
        NwFlutterImSdk.getInstance().registerLongConnectionListener(new ImLongConnectionListener() {
            @Override
            public void onNewMsg(String tp, JSONObject body) {
                NwFlutterImSdk.getInstance().unRegisterImLongConnectionListener(this);
            }
        });
        assertEquals(0, code(call("registerLongConnectionListener", null)));
        AppServer.start().im.receive(2601, 1, ME, "heard");
        assertEquals("heard", connectionText((Map<?, ?>) dart.await(IM, "onLongConnectionListener").arguments));
        assertEquals(0, code(call("unRegisterImLongConnectionListener", null)));
    }

    @Test
    public void theOpenConversationGetsNewMessagesLive() throws Exception {
        connect();
        long friend = 2101;
        // The listener is scoped to one conversation: the message to 2102 is sent first, and the
        // event must still hold only "hi", marked as received (is_sender false).
        call("registerNewChatMessageListener", args("target_id", friend, "conversation_type", 1));
        AppServer.start().im.receive(2102, 1, ME, "to another conversation");
        AppServer.start().im.receive(friend, 1, ME, "hi");
        Map<?, ?> event = (Map<?, ?>) dart.await(IM, "onNewMessage").arguments;
        List<?> messages = (List<?>) data(event).get("message_list");
        assertEquals(1, messages.size());
        assertEquals("hi", content((Map<?, ?>) messages.get(0)));
        assertEquals(false, ((Map<?, ?>) messages.get(0)).get("is_sender"));
        assertEquals(0, code(call("unRegisterNewChatMessageListener", null)));
    }

    @Test
    public void aConversationIsLoadedNewestFirstThenPageByPageBackwards() {
        long friend = 2201;
        for (int i = 0; i < 45; i++) {
            AppServer.start().im.receive(friend, 1, ME, "m" + i);
        }
        List<?> first = list("getChatMessageList", friend, 1);
        List<?> second = list("getChatMessageHistoryList", friend, 1);
        Object third = call("getChatMessageHistoryList", args("target_id", friend, "conversation_type", 1));
        List<?> last = (List<?>) data(third).get("message_list");
        assertEquals(false, data(third).get("has_more"));
        assertEquals(Arrays.asList(20, 20, 5), Arrays.asList(first.size(), second.size(), last.size()));
        List<Object> texts = new ArrayList<>();
        for (List<?> page : Arrays.asList(last, second, first)) {
            for (Object message : page) {
                texts.add(content((Map<?, ?>) message));
            }
        }
        for (int i = 0; i < 45; i++) {
            assertEquals("m" + i, texts.get(i));
        }
        assertEquals(0, list("getChatMessageHistoryList", friend, 1).size());
    }

    @Test
    public void privateTextImageAndCustomMessagesAreSent() throws Exception {
        long friend = 2001;
        Map<?, ?> text = message(send("sendPrivateTextMessage", args("content", "hello", "receiver_info", user(friend))));
        // A positive msg_id shows the sent text was given an id.
        assertTrue(text.toString(), ((Number) text.get("msg_id")).longValue() > 0);
        File file = image();
        Map<?, ?> image = send("sendPrivateImageMessage", args("file_uri", Uri.fromFile(file).toString(), "receiver_info", user(friend)));
        assertEquals(image.toString(), 0, code(image));
        String url = (String) content(message(image));
        // The file name after the last slash of the sent message's URL is the key under which the
        // server stored the upload.
        assertArrayEquals(Files.readAllBytes(file.toPath()), AppServer.start().im.image(url.substring(url.lastIndexOf('/') + 1)));
        Map<?, ?> custom = message(send("sendPrivateCustomMessage", args("content_type", 31, "content", args("card", "c1"), "receiver_info", user(friend))));
        assertEquals("c1", flutterContent(custom).get("card"));

        List<Map<String, Object>> stored = AppServer.start().im.messages(friend, 1, ME);
        // The server records them in send order as types 1 (text), 2 (image) and 31, the custom
        // content_type.
        assertEquals(Arrays.asList(1, 2, 31), Arrays.asList(stored.get(0).get("type"), stored.get(1).get("type"), stored.get(2).get("type")));
        assertEquals(3, list("getChatMessageList", friend, 1).size());
    }

    /** The device's media store: per kind of media (the URI's second segment), ids and paths. */
    public static class MediaStoreProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) gives an in-memory database, so its rows live only as long as this
            // provider instance.
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"images", "video", "audio"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Passes selection and sortOrder straight to SQLite with no grouping; a kind outside
            // the three tables makes SQLite fail on the missing table.
            return db.query(uri.getPathSegments().get(1), projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The caller's _id becomes the row id (INTEGER PRIMARY KEY), so inserting id 42
            // returns the URI with /42 appended; a failed insert appends -1.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
        }

        /**
         * Only query and insert are served; type lookups get null and delete and update change no
         * rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The document picker's media and Downloads providers and the media store beneath them. */
    static ContentResolver documentProviders() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        for (String authority : Arrays.asList(MEDIA_DOCUMENTS, "com.android.providers.downloads.documents")) {
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            // Strips the last dotted part, e.g. com.android.providers.media.documents gives
            // com.android.providers.media.
            info.packageName = authority.substring(0, authority.lastIndexOf('.'));
            info.name = "DocumentsProvider";
            shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
            shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(info.packageName, info.name),
                    new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        }
        return app.getContentResolver();
    }

    static final String MEDIA_DOCUMENTS = "com.android.providers.media.documents";

    static ContentValues media(long id, String path) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("_data", path);
        return values;
    }

    @Test
    public void filesPickedThroughTheDocumentPickerResolveToTheirPaths() throws Exception {
        ContentResolver resolver = documentProviders();
        File file = image();
        // The image and the video share id 42 in separate tables, so resolving a document id must
        // pick the table from its prefix ("image:" or "video:") and not from the number alone.
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media(42, file.getPath()));
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, media(42, "/sdcard/Movies/clip.mp4"));
        long friend = 2701;
        // Two pick styles: the media document is looked up through the media store, while the
        // Downloads one names the path directly after "raw:".
        for (Uri picked : Arrays.asList(DocumentsContract.buildDocumentUri(MEDIA_DOCUMENTS, "image:42"),
                DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "raw:" + file.getPath()))) {
            Map<?, ?> sent = send("sendPrivateImageMessage", args("file_uri", picked.toString(), "receiver_info", user(friend)));
            assertEquals(sent.toString(), 0, code(sent));
        }
        assertEquals(2, AppServer.start().im.messages(friend, 1, ME).size());
        Uri video = DocumentsContract.buildDocumentUri(MEDIA_DOCUMENTS, "video:42");
        // Resolved directly rather than sent, since the video path has no file behind it; a match
        // proves the "video:" prefix selected the video table.
        assertEquals("/sdcard/Movies/clip.mp4", FilePathResolver.getPath(RuntimeEnvironment.getApplication(), video));
    }

    @Test
    public void groupTextImageAndCustomMessagesAreSent() throws Exception {
        long group = 3001;
        assertEquals("hello all", content(message(send("sendGroupTextMessage", args("content", "hello all", "target_id", group)))));
        assertEquals(0, code(send("sendGroupImageMessage", args("file_uri", Uri.fromFile(image()).toString(), "target_id", group))));
        send("sendGroupCustomMessage", args("content_type", 32, "content", args("vote", 1), "target_id", group));
        assertEquals(3, AppServer.start().im.messages(4001, 2, group).size());
        assertEquals(3, list("getChatMessageList", group, 2).size());
    }

    @Test
    public void aFailedMessageIsResentUnderItsOwnSequence() {
        long friend = 2301;
        AtomManager.getInstance().getModel().userSession = new String[]{"", ""};
        call("sendPrivateTextMessage", args("message_tag", 9, "content", "lost", "receiver_info", user(friend)));
        // The first event is onSending, which reports code 0 even though the send will fail.
        assertEquals(0, code(sendEvent()));
        Map<?, ?> failed = sendEvent();
        assertEquals(401, code(failed));
        Map<?, ?> message = message(failed);
        assertEquals(2, ((Number) message.get("status")).intValue());

        // The session is restored before resending, otherwise the resend would meet the same 401.
        AtomManager.getInstance().getModel().userSession = new String[]{String.valueOf(ME), "session"};
        call("resendPrivateMsg", args("message_tag", 9, "message", message, "sender_info", user(ME), "receiver_info", user(friend)));
        assertEquals(0, code(sendEvent()));
        Map<?, ?> resent = message(sendEvent());
        assertEquals(((Number) message.get("seq_id")).longValue(), ((Number) resent.get("seq_id")).longValue());
        assertTrue(((Number) resent.get("msg_id")).longValue() > 0);
        List<?> listed = list("getChatMessageList", friend, 1);
        assertEquals(1, listed.size());
        assertEquals(resent.get("msg_id"), ((Map<?, ?>) listed.get(0)).get("msg_id"));
        assertEquals(1, AppServer.start().im.messages(ME, 1, friend).size());
    }

    @Test
    public void aLocalMessageIsInsertedAndKeptAcrossARestart() {
        long friend = 2401;
        assertEquals(0, code(call("insertMessage", args("message_tag", 5, "content_type", 30, "content", args("tip", "local only"),
                "conversation_type", 1, "target_id", friend))));
        Map<?, ?> inserted = (Map<?, ?>) dart.await(IM, "insertMessageCallback").arguments;
        assertEquals(0, code(inserted));
        assertEquals(5, ((Number) data(inserted).get("message_tag")).intValue());
        assertEquals("local only", flutterContent(message(inserted)).get("tip"));

        ChatRepository repository = ChatRepository.getInstance();
        // The old handle is closed and replaced with a freshly opened one, so the listing below
        // has to come from what was written and not from the first connection.
        repository.database.close();
        repository.database = new ChatRepository().database;
        List<?> listed = list("getChatMessageList", friend, 1);
        assertEquals(1, listed.size());
        assertEquals("local only", flutterContent((Map<?, ?>) listed.get(0)).get("tip"));
        assertEquals(0, AppServer.start().im.messages(ME, 1, friend).size());
    }
}
