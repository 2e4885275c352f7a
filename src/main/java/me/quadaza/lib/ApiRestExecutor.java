/*
 * Runs one REST request on its own thread, which the constructor names after the request id and
 * start time and starts at once. run gets the connection from the request, reads the body from the
 * error stream for status 400 and up, inflates gzip bodies, then checks for an error object before
 * handing the text to the request's parse. Whatever happens, one ApiRestAnswer carrying the status
 * code, or 0 when no response code was read, is posted back to the request, and step timings go to
 * the log.
 */
package me.quadaza.lib;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

import me.quadaza.custom.utils.ApiLogWriter;
import me.quadaza.lib.base.ApiRestAnswer;

import org.json.JSONException;

final class ApiRestExecutor extends Thread {

    private final ApiRestBase request;

    /**
     * Start of the current log step; log resets it, so each logged time is the interval since the
     * previous log call.
     */
    long time;
    /**
     * Creation time, left unchanged so the last log line can report the total time of the whole
     * operation.
     */
    private final long timeMain;

    public ApiRestExecutor(ApiRestBase request) {
        super(request.getId().name() + "@" + System.currentTimeMillis());
        this.request = request;
        timeMain = time = System.currentTimeMillis();
        // The thread is started from the constructor, so creating an executor is enough to send
        // the request; the fields are assigned before start so run sees them.
        start();
    }

    /**
     * Reads the stream to its end in chunks of 16384 bytes and returns all the bytes; the stream
     * is not closed here.
     */
    static byte[] convertInputStreamToByteArray(InputStream is) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[16384];

        while ((nRead = is.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }

        buffer.flush();

        return buffer.toByteArray();
    }

    @Override
    public void run() {
        InputStream in = null;
        HttpURLConnection conn = null;
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader responseStreamReader = null;
        // Status 0 remains if the connection is null or an exception happens before the response
        // code is read.
        ApiRestAnswer answer = new ApiRestAnswer(0);
        try {
            log("START");
            conn = request.getHttpURLConnection();
            if (conn != null) {
                conn.connect();
                int code = conn.getResponseCode();
                answer = new ApiRestAnswer(code);
                /* Error Stream */
                in = new BufferedInputStream((code - 400) >= 0 ? conn.getErrorStream() : conn.getInputStream());
                log(new StringBuilder("HTTP request and get answer\ntime=")
                        .append((double) (System.currentTimeMillis() - time) / 1000).append(" s")
                        .append("\nHTTP=").append(code)
                        .append("\n").append(conn.getURL().getPath())
                        .toString());

                if ("gzip".equals(conn.getHeaderField("Content-Encoding"))) {
                    // The whole compressed body is buffered in memory first, then inflated with a
                    // 32-byte buffer and decoded as UTF-8 in 32-char pieces.
                    ByteArrayInputStream is = new ByteArrayInputStream(convertInputStreamToByteArray(in));
                    GZIPInputStream gzip = new GZIPInputStream(is, 32);
                    Reader reader = new InputStreamReader(gzip, "UTF-8");
                    char[] data = new char[32];
                    int bytesRead;
                    while ((bytesRead = reader.read(data)) > 0) {
                        stringBuilder.append(new String(data, 0, bytesRead));
                    }
                    gzip.close();
                    reader.close();
                    is.close();
                } else {
                    // Uncompressed bodies are read line by line with the platform default charset,
                    // and every line gets a trailing newline, so the text always ends with "\n"
                    // unless it is empty.
                    responseStreamReader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = responseStreamReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    responseStreamReader.close();
                }

                String str = stringBuilder.toString();
                log(new StringBuilder("Decoding from stream to string\ntime=")
                        .append((double) (System.currentTimeMillis() - time) / 1000).append(" s")
                        .append("\n")
                        .append(str)
                        .toString());

                try {
                    // An error object takes priority: when this returns non-null, request.parse is
                    // never called.
                    answer.answer = ApiRestBase.getErrorObjectFromJSON(str);
                } catch (JSONException e) {
                    // not an error object, parsed as a regular answer below
                }

                if (answer.answer == null) {
                    try {
                        answer.answer = request.parse(str);
                    } catch (JSONException | InterruptedException e) {
                        // A parse failure becomes a parsing error answer instead of escaping the
                        // thread.
                        answer.answer = ApiObjectError.errorParsingApiError();
                        e.printStackTrace();
                    }
                }
            } else {
                // A null connection from the request is reported as a connection error.
                answer.answer = ApiObjectError.errorUnableCreateConnection();
            }

        } catch (Exception e) {
            ApiLogWriter.exceptionToFile(getName() + ":run", e);
            // Any other failure, including network errors during connect or read, is logged to
            // file and also reported as a connection error.
            answer.answer = ApiObjectError.errorUnableCreateConnection();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    ApiLogWriter.exceptionToFile(getName() + ":run", e);
                }
            }

            if (responseStreamReader != null) {
                try {
                    responseStreamReader.close();
                } catch (IOException e) {
                    ApiLogWriter.exceptionToFile(getName() + ":run", e);
                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }

        // Runs after the streams are closed and the connection is released, once per run, whether
        // the answer is a result, null or an error object.
        request.post(answer);
        long end = System.currentTimeMillis();
        log(new StringBuilder("Done parsing\ntime=").append((double) (end - time) / 1000).append(" s")
                .append("\nOperaion full time=").append((double) (end - timeMain) / 1000).append(" s")
                .toString());
    }

    /**
     * Writes to the REST log with the thread name as prefix and restarts the step timer.
     */
    void log(final String msg) {
        time = System.currentTimeMillis();
        ApiLogWriter.writeToFile(ApiLogWriter.Prefix.REST_OUT, getName() + "\n" + msg);
    }
}
