/*
 * Robolectric tests of NetworkLogInterceptor in an OkHttp client talking to a MockWebServer. Each
 * call should leave one text file under the app's external Downloads folder, in Taxophone and then
 * a subfolder named after the URL's last path segment. Every test uses its own segment, so
 * readOnlyLog can demand exactly one file there.
 */
package ru.zenrenix.taxophone.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkLogInterceptorTest {

    private static final MediaType JSON = MediaType.get("application/json");

    private final MockWebServer server = new MockWebServer();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new NetworkLogInterceptor("orders"))
            .build();
    private Application application;

    @Before
    public void setUp() throws IOException {
        application = RuntimeEnvironment.getApplication();
        // Read and write are both granted so logging is active; one test below takes write away
        // again.
        shadowOf(application).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.start();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    @Test
    public void postExchangeIsWrittenToItsSegmentFolder() throws IOException {
        server.enqueue(new MockResponse().setBody("{\"id\":7}"));
        Request request = new Request.Builder().url(server.url("/api/orders/create"))
                .header("X-Client", "taxophone")
                .post(RequestBody.create("{\"crew_type\":2}", JSON))
                .build();
        try (Response response = client.newCall(request).execute()) {
            assertEquals("{\"id\":7}", response.body().string());
        }

        String nl = System.lineSeparator();
        // Expected layout: method and URL, blank line, headers, then the labelled request body,
        // the status line and the labelled response body, both JSON bodies pretty-printed with
        // two-space indent. Only X-Client appears, since an application interceptor sees headers
        // before OkHttp adds transport headers. Body line breaks are \n; separators use the
        // platform separator.
        String expected = "POST " + server.url("/api/orders/create") + nl + nl
                + "X-Client: taxophone" + nl
                + nl + nl + "request body" + nl + nl + "{\n  \"crew_type\": 2\n}"
                + nl + nl + "200 OK"
                + nl + nl + "response body" + nl + nl + "{\n  \"id\": 7\n}";
        assertEquals(expected, readOnlyLog("create"));
    }

    @Test
    public void nothingIsWrittenWithoutStoragePermissions() throws IOException {
        shadowOf(application).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.enqueue(new MockResponse().setBody("{}"));
        // The call still completes normally; only the file is withheld.
        client.newCall(new Request.Builder().url(server.url("/api/orders/list")).build()).execute().close();

        // File.list gives null for a folder that does not exist, so this proves the folder was
        // never created, not merely left empty.
        assertNull(logFolder("list").list());
    }

    @Test
    public void failureIsLoggedAndStillReachesTheCaller() throws IOException {
        String url = server.url("/api/orders/status").toString();
        // Shutting the server before the call makes the connection fail, so execute throws.
        server.shutdown();
        try {
            client.newCall(new Request.Builder().url(url).build()).execute();
            fail("the IOException must reach the caller");
        } catch (IOException expected) {
            String log = readOnlyLog("status");
            assertTrue(log.startsWith("GET " + url));
            // The log ends with the message of the same IOException the caller catches.
            assertTrue(log.endsWith(expected.getMessage()));
        }
    }

    @Test
    public void onlyPostJsonObjectBodiesAreLogged() throws IOException {
        server.enqueue(new MockResponse().setBody("[1, 2]"));
        client.newCall(new Request.Builder().url(server.url("/api/orders/update"))
                .put(RequestBody.create("{\"id\":7}", JSON)).build()).execute().close();

        String log = readOnlyLog("update");
        // Neither the PUT's JSON body nor the array response is written.
        assertFalse(log.contains("request body"));
        assertFalse(log.contains("response body"));
        // Without bodies, the log ends right after the status line and two platform line
        // separators.
        assertTrue(log.endsWith("200 OK" + System.lineSeparator() + System.lineSeparator()));
    }

    private File logFolder(String segment) {
        File downloads = application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return new File(new File(downloads, "Taxophone"), segment);
    }

    private String readOnlyLog(String segment) throws IOException {
        File[] logs = logFolder(segment).listFiles();
        assertEquals(1, logs.length);
        // The name must be four digits, five underscore-separated two-digit groups and a final
        // three-digit group, ending in .txt.
        assertTrue(logs[0].getName().matches("\\d{4}(_\\d{2}){5}_\\d{3}\\.txt"));
        return new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
    }
}
