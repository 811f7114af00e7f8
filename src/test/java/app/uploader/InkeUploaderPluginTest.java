/*
 * Drives the inke_uploader channel the way Dart would, with DartSide calling into a FlutterEngine
 * that has InkeUploaderPlugin added. Each test first runs init, which points the plugin at a token
 * endpoint on the local AppServer. The first test checks the stored file against the bytes the
 * server received. The second checks the error codes for a missing file and for a refused token.
 * The last writes a ProgressRequestBody twice and checks the second copy.
 */
package app.uploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import app.network.request.ProgressListener;
import dart.DartSide;
import io.flutter.embedding.engine.FlutterEngine;
import net.jalvovia.progress.ProgressRequestBody;
import net.jalvovia.progress.ProgressRequestBodyFactory;
import okhttp3.Call;
import okhttp3.RequestBody;
import okio.Buffer;
import start.AppStart;
import stubs.appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InkeUploaderPluginTest {
    private Application app;
    private DartSide dart;
    private String baseUrl;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Starts the local AppServer and gives its base URL, which the token and upload endpoints
        // are built on.
        baseUrl = AppStart.server(app);
        FlutterEngine engine = new FlutterEngine(app);
        engine.getPlugins().add(new InkeUploaderPlugin());
        dart = new DartSide(engine);
        Map<String, Object> init = new HashMap<>();
        init.put("bizName", "avatar");
        init.put("tokenUrl", baseUrl + "/upload/token");
        // init must succeed before any upload; every test below relies on the token URL set here.
        assertEquals(true, dart.call("inke_uploader", "init", init).value);
    }

    /**
     * Sends one image upload for the given path with an empty opt string and returns the channel's
     * reply, whether success or error.
     */
    private DartSide.Reply upload(String path) {
        Map<String, Object> args = new HashMap<>();
        args.put("type", "image");
        args.put("filePath", path);
        args.put("opt", "");
        return dart.call("inke_uploader", "upload", args);
    }

    @Test
    public void aFileIsUploadedAndItsAddressReturned() throws Exception {
        assertEquals("Android " + Build.VERSION.RELEASE, dart.call("inke_uploader", "getPlatformVersion", null).value);
        // nanoTime makes the content unique to this run, so a match on the server cannot come from
        // a file stored earlier.
        byte[] content = ("picture " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        File file = new File(app.getFilesDir(), "avatar.png");
        Files.write(file.toPath(), content);

        DartSide.Reply reply = upload(file.getPath());
        assertTrue(reply.toString(), reply.ok());
        String url = (String) reply.value;
        assertTrue(url, url.contains("/upload/files/"));
        // The last path segment of the returned URL is the stored file's name, which is used to
        // read back what the server received.
        assertArrayEquals(content, AppServer.start().upload.file(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void aMissingFileOrARefusedTokenAnswersItsErrorCode() throws Exception {
        // No file is written, so the upload fails before any token is asked for and the reply is
        // error code 1001.
        DartSide.Reply reply = upload(new File(app.getFilesDir(), "none.png").getPath());
        assertEquals("error", reply.kind);
        assertEquals("1001", reply.code);

        Map<String, Object> init = new HashMap<>();
        init.put("bizName", "avatar");
        // Re-running init swaps the token URL for one the server refuses; the existing file then
        // fails with 1004.
        init.put("tokenUrl", baseUrl + "/upload/no-token");
        dart.call("inke_uploader", "init", init);
        File file = new File(app.getFilesDir(), "avatar.png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        assertEquals("1004", upload(file.getPath()).code);
    }

    @Test
    public void anUploadBodyWrittenAgainGoesToTheNewConnection() throws Exception {
        // The listener ignores every call; only the bytes written matter here.
        ProgressRequestBody body = ProgressRequestBodyFactory.create(RequestBody.create(null, new byte[]{1, 2, 3}), new ProgressListener() {
            @Override
            public void onProgress(long currentBytes, long totalBytes, float progress, long speedPerSecond) {
            }

            @Override
            public void onError(Call request, Throwable error) {
            }
        });
        body.writeTo(new Buffer());
        // as OkHttp writes it again after a retry or a redirect
        Buffer again = new Buffer();
        body.writeTo(again);
        // The second write must carry all three bytes again, not an empty or already-used stream.
        assertArrayEquals(new byte[]{1, 2, 3}, again.readByteArray());
    }
}
