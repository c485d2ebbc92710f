/*
 * Wraps every OkHttp call so that the request is first recorded with the crash reporter and then
 * sent on. When the boolean resource R.bool.logging is true and storage permissions are held, it
 * also writes a plain-text dump of the exchange to a folder named after the last URL path segment,
 * under the app's external Downloads directory. A call that fails with IOException is dumped with
 * the exception message in place of a response, and the exception is rethrown. Bodies are
 * pretty-printed as JSON objects, and any body that will not parse is reported to the crash
 * reporter and left out of the dump.
 */
package ru.zenrenix.taxophone.logging;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;

import org.json.JSONObject;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.managers.crash.CrashReporter;

public class NetworkLogInterceptor implements Interceptor {

    /**
     * Label handed to CrashReporter.logRequest with each intercepted request.
     */
    private final String tag;

    public NetworkLogInterceptor(String tag) {
        this.tag = tag;
    }

    private String getErrorMessage(Throwable error) {
        return (error != null) ? error.getMessage() : "";
    }

    /**
     * Names the file with the current local time to the millisecond plus ".txt", e.g.
     * yyyy_MM_dd_HH_mm_ss_SSS.txt. Locale.US keeps the digits ASCII whatever the device locale is.
     * Two dumps for the same endpoint in the same millisecond get the same name, and writeFile
     * deletes the older one before writing.
     */
    private String createLogFileName() {
        String simpleDateFormatString = "yyyy_MM_dd_HH_mm_ss_SSS";
        DateFormat dateFormat =
                new SimpleDateFormat(simpleDateFormatString, Locale.US);
        Date date = new Date();
        String fileDate = dateFormat.format(date);
        String fileNameFormat = "%s.txt";
        return String.format(fileNameFormat, fileDate);
    }

    /**
     * OkHttp Headers iterates as kotlin Pair(name, value) in request order. A repeated header name
     * produces one "Name: value" line per value, and each line ends with the platform line
     * separator.
     */
    private String formatHeaders(Request request) {
        Iterator<Pair<String, String>> iterator = request.headers().iterator();
        StringBuilder sb = new StringBuilder();
        String lineSeparator = System.getProperty("line.separator");

        while (iterator.hasNext()) {
            Pair<String, String> pair = iterator.next();

            if (pair != null) {
                String key = pair.getFirst();
                String value = pair.getSecond();
                sb.append(key).append(": ").append(value).append(lineSeparator);
            }
        }

        return sb.toString();
    }

    /**
     * Returns "" when there is no body, when the body is empty, or when parsing fails. For
     * example, a JSON array body such as "[1,2]" makes JSONObject throw, so the error is reported
     * and "" is returned. toString(2) indents nested levels by two spaces.
     */
    private String readRequestBody(Request request) {
        String requestBody = "";
        try {
            // The rebuilt Request carries the same body object, which is then serialized into a
            // separate in-memory Buffer.
            Request copy = request.newBuilder().build();
            Buffer buffer = new Buffer();
            if (copy.body() != null) {
                copy.body().writeTo(buffer);
                String bodyString = buffer.readUtf8();
                if (!bodyString.isEmpty()) {
                    requestBody = new JSONObject(bodyString).toString(2);
                }
            }
        } catch (Throwable e) {
            CrashReporter.getInstance().logException(e);
        }
        return requestBody;
    }

    /**
     * For a path such as "/v1/orders" this returns "orders", which becomes the branch folder name.
     * It returns null only when the segment list is empty.
     */
    private String getLastPathSegment(Request request) {

        List<String> urlSegments = request.url().pathSegments();
        return (urlSegments.size() > 0)
                ? urlSegments.get(urlSegments.size() - 1)
                : null;
    }

    /**
     * source.request(Long.MAX_VALUE) pulls the whole body into the source's own buffer. Reading
     * from a clone of that buffer leaves the original bytes unconsumed, so the caller of intercept
     * can still read the full body. The text is decoded as UTF-8 whatever the Content-Type says.
     */
    private String readResponseBody(Response response) {
        String responseBody = "";
        try {
            ResponseBody responseBodyObject = response.body();
            BufferedSource source = (responseBodyObject != null) ? responseBodyObject.source() : null;

            if (source != null) {
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.getBuffer();
                Charset charset = StandardCharsets.UTF_8;
                String bodyString = buffer.clone().readString(charset);
                if (!bodyString.isEmpty()) {
                    responseBody = new JSONObject(bodyString).toString(2);
                }
            }
        } catch (Throwable e) {
            CrashReporter.getInstance().logException(e);
        }

        return responseBody;
    }

    /**
     * Yields, for example, "200 OK". It yields "" on the failure path, where there is no response.
     */
    private String formatStatusLine(Response response) {
        return (response != null) ? response.code() + " " + response.message() : "";
    }

    /**
     * Before API 23 storage permissions are granted at install, so both count as held. From 23 on,
     * both read and write must be granted.
     */
    private boolean hasStoragePermission() {
        boolean hasWriteStoragePermission = true;
        boolean hasReadStoragePermission = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = TaxophoneApplication.instance();
            String writeStoragePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
            String readStoragePermission = "android.permission.READ_EXTERNAL_STORAGE";
            hasWriteStoragePermission = ContextCompat.checkSelfPermission(context, writeStoragePermission)
                    == PackageManager.PERMISSION_GRANTED;
            hasReadStoragePermission = ContextCompat.checkSelfPermission(context, readStoragePermission)
                    == PackageManager.PERMISSION_GRANTED;
        }

        return hasWriteStoragePermission && hasReadStoragePermission;
    }

    /**
     * Decides whether the "request body" section is written. Only POST with a non-empty
     * pretty-printed body qualifies, so a PUT body or a non-JSON POST body is left out of the
     * dump.
     */
    private boolean isPostWithBody(String requestMethod, String body) {
        return (requestMethod != null
                && requestMethod.equalsIgnoreCase("POST")
                && body != null
                && !body.isEmpty());
    }

    /**
     * Failure path: has the same logging and permission gates as intercept, but with no response.
     */
    private void logFailure(Request request, Throwable error) {
        if (isLoggingEnabled()) {
            if (hasStoragePermission()) {
                writeLogFile(request, null, error);
            }
        }
    }

    /**
     * Each setup step returns silently on failure, writing nothing. That happens when external
     * storage is unavailable (root is null), when a directory cannot be made, or when the request
     * URL yields no branch name. mkdir suffices because each parent directory already exists by
     * that point.
     */
    private void writeLogFile(Request request, Response response, Throwable error) {
        if (request != null) {
            // find root log directory
            Context context = TaxophoneApplication.instance();
            File root = context.getExternalFilesDir(
                    Environment.DIRECTORY_DOWNLOADS);
            if (root == null) {
                return;
            }

            // create root directory
            File rootDirectory = new File(root, "Taxophone");
            if (!rootDirectory.exists()) {
                boolean rootCreated = rootDirectory.mkdir();

                if (!rootCreated) {
                    return;
                }
            }

            // create branch directory
            String branch = getLastPathSegment(request);
            if (branch == null) {
                return;
            }

            File branchDirectory = new File(rootDirectory, branch);
            if (!branchDirectory.exists()) {
                boolean branchCreated = branchDirectory.mkdir();

                if (!branchCreated) {
                    return;
                }
            }

            try {
                // Format request text
                String lineSeparator = System.getProperty("line.separator");
                String method = request.method();
                String url = request.url().toString();
                String requestHeaders = formatHeaders(request);
                String requestBody = readRequestBody(request);

                String statusLine = formatStatusLine(response);
                String doubleLineSeparator = lineSeparator + lineSeparator;
                String responseBody;
                if (response != null) {
                    responseBody = readResponseBody(response);
                } else {
                    // With no response, the error message takes the response-body slot; it is "no
                    // response" only if error is also null.
                    responseBody = (error != null) ? getErrorMessage(error) : "no response";
                }

                // The layout is: method and URL, blank line, header lines, an optional
                // request-body section, blank line, status line, blank line, then "response body"
                // and the body if it is non-empty.
                String logText = method + " " + url + doubleLineSeparator
                        + requestHeaders
                        + ((isPostWithBody(method, requestBody))
                        ? doubleLineSeparator + "request body"
                        + doubleLineSeparator + requestBody : "")
                        + doubleLineSeparator + statusLine
                        + doubleLineSeparator
                        + ((!responseBody.isEmpty())
                        ? "response body" + doubleLineSeparator + responseBody : "");

                File logFile = new File(branchDirectory, createLogFileName());
                writeFile(logFile, logText);
            } catch (Throwable e) {
                CrashReporter.getInstance().logException(e);
            }
        }
    }

    /**
     * The flag is read from resources on every call rather than cached.
     */
    private boolean isLoggingEnabled() {
        return TaxophoneApplication.instance().getResources().getBoolean(R.bool.logging);
    }

    /**
     * Deletes any existing file and creates a fresh one before writing. If either step fails,
     * nothing is written and no error is raised. The FileWriter opened with append=false truncates
     * the file.
     */
    private void writeFile(File file, String text) throws IOException {
        boolean fileDeleted = !file.exists() || file.delete();
        if (fileDeleted) {
            boolean created = file.createNewFile();
            if (created) {
                try (FileWriter fileWriter = new FileWriter(file, false)) {
                    fileWriter.append(text);
                    fileWriter.flush();
                }
            }
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        try {
            CrashReporter.getInstance().logRequest(chain.request(), tag);
            Response response = chain.proceed(request);

            if (isLoggingEnabled()) {
                if (hasStoragePermission()) {
                    writeLogFile(request, response, null);
                }
            }

            return response;
        } catch (IOException e) {
            logFailure(request, e);
            throw e;
        }
    }
}
