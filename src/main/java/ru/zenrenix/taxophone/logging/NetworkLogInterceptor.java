package ru.zenrenix.taxophone.logging;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import i.e0;
import i.g0;
import i.h0;
import i.z;

import j.e_2;
import j.g_2;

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

/**
 * Writes each exchange that passes through this class to a text file under the app's external
 * Downloads files folder, with one subfolder per last URL path segment. Files are written only
 * when the logging resource flag is on and both storage permissions are held. The tag goes
 * unchanged to the crash reporter with every request.
 */
public class NetworkLogInterceptor implements z {

    private final String tag;

    public NetworkLogInterceptor(String tag) {
        this.tag = tag;
    }

    private String getErrorMessage(Throwable error) {
        return (error != null) ? error.getMessage() : "";
    }

    /**
     * Locale.US keeps the digits Latin whatever the device locale. Two logs for the same segment
     * within one millisecond get the same name, and writeFile replaces the earlier one.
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

    private String formatHeaders(e0 request) {
        Iterator<Pair<String, String>> iterator = request.e().iterator();
        StringBuilder sb = new StringBuilder();
        String lineSeparator = System.getProperty("line.separator");

        while (iterator.hasNext()) {
            Pair<String, String> pair = iterator.next();

            if (pair != null) {
                String key = pair.c();
                String value = pair.d();
                sb.append(key).append(": ").append(value).append(lineSeparator);
            }
        }

        return sb.toString();
    }

    /**
     * Only a body that parses as a JSON object is returned, printed with a two-space indent. An
     * empty body gives "". A non-JSON body throws inside the try, is reported to the crash
     * reporter and also gives "".
     */
    private String readRequestBody(e0 request) {
        String requestBody = "";
        try {
            e0 copy = request.h().b();
            e_2 buffer = new e_2();
            if (copy.a() != null) {
                copy.a().writeTo(buffer);
                String bodyString = buffer.b0();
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
     * Returns null when the URL has no path segments, and writeLogFile then writes nothing.
     */
    private String getLastPathSegment(e0 request) {

        List<String> urlSegments = request.k().m();
        return (urlSegments.size() > 0)
                ? urlSegments.get(urlSegments.size() - 1)
                : null;
    }

    /**
     * Same rule as readRequestBody: only a JSON object body is kept. The bytes are always decoded
     * as UTF-8, whatever charset the response declares.
     */
    private String readResponseBody(g0 response) {
        String responseBody = "";
        try {
            h0 responseBodyObject = response.b();
            g_2 source = (responseBodyObject != null) ? responseBodyObject.source() : null;

            if (source != null) {
                source.h(Long.MAX_VALUE); // Buffer the entire body.
                e_2 buffer = source.f();
                Charset charset = StandardCharsets.UTF_8;
                String bytes = buffer.clone().h0(charset);
                if (!bytes.isEmpty()) {
                    responseBody = new JSONObject(bytes).toString(2);
                }
            }
        } catch (Throwable e) {
            CrashReporter.getInstance().logException(e);
        }

        return responseBody;
    }

    /**
     * Empty on the failure path, where there is no response.
     */
    private String formatStatusLine(g0 response) {
        return (response != null) ? response.r() + " " + response.F() : "";
    }

    /**
     * Before API 23 storage permissions are granted at install, so both count as held. From 23 on,
     * both read and write must be granted, and a check result of 0 counts as granted.
     */
    private boolean hasStoragePermission() {
        boolean hasWriteStoragePermission = true;
        boolean hasReadStoragePermission = true;

        if (Build.VERSION.SDK_INT >= 23) {
            Context context = TaxophoneApplication.instance();
            String writeStoragePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
            String readStoragePermission = "android.permission.READ_EXTERNAL_STORAGE";
            int writeStoragePermissionState =
                    (androidx.core.a.a.a(context, writeStoragePermission) == 0) ? 1 : 0;
            int readStoragePermissionState =
                    (androidx.core.a.a.a(context, readStoragePermission) == 0) ? 1 : 0;

            hasWriteStoragePermission = (writeStoragePermissionState != 0);
            hasReadStoragePermission = (readStoragePermissionState != 0);
        }

        return hasWriteStoragePermission && hasReadStoragePermission;
    }

    /**
     * Only POST requests get a request-body section. Bodies of other methods are read but left out
     * of the log.
     */
    private boolean isPostWithBody(String requestMethod, String body) {
        return (requestMethod != null
                && requestMethod.equalsIgnoreCase("POST")
                && body != null
                && !body.isEmpty());
    }

    private void logFailure(e0 request, Throwable error) {
        if (isLoggingEnabled()) {
            if (hasStoragePermission()) {
                writeLogFile(request, null, error);
            }
        }
    }

    /**
     * Each failed step (no external files dir, a folder not created, no path segment) returns
     * quietly without writing. mkdir creates a single level, so the Taxophone folder must exist
     * before the branch folder is made.
     */
    private void writeLogFile(e0 request, g0 response, Throwable error) {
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
                String method = request.g();
                String url = request.k().toString();
                String requestHeaders = formatHeaders(request);
                String requestBody = readRequestBody(request);

                String statusLine = formatStatusLine(response);
                String doubleLineSeparator = lineSeparator + lineSeparator;
                String responseBody;
                if (response != null) {
                    responseBody = readResponseBody(response);
                } else {
                    responseBody = (error != null) ? getErrorMessage(error) : "no response";
                }

                // Layout: method and URL, blank line, one "key: value" line per header, the
                // optional request-body block, blank line, the status line, blank line, and the
                // response-body block only when that text is non-empty.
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

    private boolean isLoggingEnabled() {
        return TaxophoneApplication.instance().getResources().getBoolean(R.bool.logging);
    }

    /**
     * Any existing file is deleted first. If deletion or creation fails, nothing is written and no
     * error is raised. FileWriter encodes with the platform default charset.
     */
    private void writeFile(File file, String text) throws IOException {
        boolean fileDeleted = !file.exists() || file.delete();
        if (fileDeleted) {
            boolean created = file.createNewFile();
            if (created) {
                FileWriter fileWriter = new FileWriter(file, false);
                fileWriter.append(text);
                fileWriter.flush();
                fileWriter.close();
            }
        }
    }

    @Override
    public g0 a(z.a chain) throws IOException {
        e0 request = chain.request();

        try {
            CrashReporter.getInstance().logRequest(chain.request(), tag);
            g0 response = chain.a(request);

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
