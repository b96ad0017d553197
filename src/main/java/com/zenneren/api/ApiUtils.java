/*
 * Sends blocking HTTP POST and GET requests and returns their bodies as UTF-8 text.
 * callWebApiWithPost checks the Request list for a file part, then writes either a url-encoded
 * form from buildForm or a multipart body from writeMultipart. Both POST paths and
 * callWebApiWithGet end in readResponse, which reads the success or error stream through readAll.
 * Each call opens its own connection and disconnects it in a finally block, so calls share nothing
 * but the constants.
 */
package com.zenneren.api;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

/**
 * Blocking HTTP calls to the web API; run them off the main thread. The base URL is the Java
 * system property "zenneren.api.baseUrl", or ApiConstants.BASE_URL when it is not set.
 */
public class ApiUtils {

    /**
     * getBaseUrl reads this property on every call, so setting it changes the host of later
     * requests.
     */
    public static final String BASE_URL_PROPERTY = "zenneren.api.baseUrl";
    private static final String CHARSET = "UTF-8";
    /**
     * Both timeouts are in milliseconds, so the connect timeout is 30 s and the read timeout is 60
     * s; going past either makes the call throw.
     */
    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 60000;

    public static String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, ApiConstants.BASE_URL);
    }

    /**
     * Posts the parameters to base URL + method and returns the response body. The body is
     * multipart/form-data when a parameter is a file (BYTES or PATH), else url-encoded form fields.
     * A space in the method (one path carries a trailing space) is sent as %20.
     */
    public static String callWebApiWithPost(String method, List<Request> requests) throws IOException {
        // The method is appended with no separator added, and only spaces are escaped; any other
        // character passes into the URL unchanged.
        URL url = new URL(getBaseUrl() + method.replace(" ", "%20"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            // A single file part switches the whole body to multipart. A null list stays
            // url-encoded and sends an empty body, because buildForm returns an empty string for
            // it.
            boolean multipart = false;
            if (requests != null) {
                for (Request request : requests) {
                    if (request.isFile()) {
                        multipart = true;
                        break;
                    }
                }
            }

            if (multipart) {
                // A random UUID with its dashes removed keeps the boundary from matching text that
                // is likely to occur inside the parts.
                String boundary = "----ZennerenBoundary" + UUID.randomUUID().toString().replace("-", "");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                OutputStream out = connection.getOutputStream();
                writeMultipart(new DataOutputStream(out), boundary, requests);
                out.close();
            } else {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                byte[] body = buildForm(requests).getBytes(CHARSET);
                // The byte length is known before writing, so fixed-length mode sends it as
                // Content-Length and streams the body without buffering; the number of bytes
                // written must match it exactly.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            return readResponse(connection);
        } finally {
            // Runs even when writing or reading throws, so the connection is released on every
            // path.
            connection.disconnect();
        }
    }

    /**
     * A plain GET of the full URL; returns the response body.
     */
    public static String callWebApiWithGet(String fullUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("GET");
            return readResponse(connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Joins name=value pairs with '&' and encodes both sides with URLEncoder. For example, names
     * "a" and "b c" with values "1" and null give "a=1&b+c=".
     */
    private static String buildForm(List<Request> requests) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (requests != null) {
            for (Request request : requests) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(request.getName(), CHARSET)).append('=')
                        .append(URLEncoder.encode(textOf(request), CHARSET));
            }
        }
        return sb.toString();
    }

    private static void writeMultipart(DataOutputStream out, String boundary, List<Request> requests) throws IOException {
        for (Request request : requests) {
            byte[] content;
            String fileName;
            // Each request becomes one part. PATH reads the whole file into memory, BYTES uses its
            // array, and any other type is written as a plain text field.
            if (request.getType() == Request.TYPE.PATH) {
                // A part without a path has no file to send.
                if (request.getValue() == null || request.getValue().length() == 0) {
                    continue;
                }
                File file = new File(request.getValue());
                // A missing file throws here and ends the request, even though earlier parts have
                // already been written to the stream.
                content = readAll(new FileInputStream(file));
                fileName = file.getName();
            } else if (request.getType() == Request.TYPE.BYTES) {
                if (request.getBytes() == null) {
                    continue;
                }
                content = request.getBytes();
                // The file name is the part name with every character other than letters, digits,
                // '_' and '-' replaced by '_', plus ".jpg". For example, "profile image" becomes
                // "profile_image.jpg".
                fileName = request.getName().replaceAll("[^A-Za-z0-9_-]", "_") + ".jpg";
            } else {
                out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
                out.write(("Content-Disposition: form-data; name=\"" + request.getName() + "\"\r\n\r\n").getBytes(CHARSET));
                out.write(textOf(request).getBytes(CHARSET));
                out.write("\r\n".getBytes(CHARSET));
                continue;
            }
            // The MIME type is guessed from the file name's extension; when no type is found, the
            // part is sent as application/octet-stream.
            String contentType = URLConnection.guessContentTypeFromName(fileName);
            out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
            out.write(("Content-Disposition: form-data; name=\"" + request.getName() + "\"; filename=\""
                    + fileName + "\"\r\n").getBytes(CHARSET));
            out.write(("Content-Type: " + (contentType == null ? "application/octet-stream" : contentType)
                    + "\r\n\r\n").getBytes(CHARSET));
            out.write(content);
            out.write("\r\n".getBytes(CHARSET));
        }
        // The closing delimiter ends with two extra dashes and marks the last part. If every part
        // was skipped, the body is only this line.
        out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
        out.flush();
    }

    /**
     * A null value is sent as empty text, not as the word "null".
     */
    private static String textOf(Request request) {
        return request.getValue() == null ? "" : request.getValue();
    }

    /**
     * An error status still returns its body, since the API reports its own code inside it.
     */
    private static String readResponse(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        // A status of 400 or above reads the error stream; when it has no body, the check below
        // turns that into an IOException.
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            throw new IOException("HTTP " + status + " without a body from " + connection.getURL());
        }
        return new String(readAll(in), CHARSET);
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Reads 8 KB at a time until read returns -1. The whole content is held in memory, so
            // a file costs as much heap as its size.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            return bos.toByteArray();
        } finally {
            in.close();
        }
    }
}
