/*
 * A Volley POST whose body is built by hand as multipart/form-data: first each text parameter,
 * then each file read from disk, then the closing boundary. getBodyContentType names the same
 * BOUNDARY that separates the parts, so the two must stay in step. The reply bytes are decoded to
 * a String using the charset from the reply headers and passed to the listener after a cast to T.
 * T must therefore be String, or the listener fails on the cast.
 */
package com.veldetix.park.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 以 multipart/form-data 方式 POST 参数和文件，返回的文本交给 listener
 */
public class MultiPartRequest<T> extends Request<T> {
    /**
     * Fixed once per process from the class load time in hex, so every request in a run shares it;
     * it must not occur inside any part.
     */
    private static final String BOUNDARY = "----ParkFormBoundary" + Long.toHexString(System.currentTimeMillis());
    /**
     * Multipart framing needs CRLF line endings.
     */
    private static final String LINE_END = "\r\n";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Response.Listener<T> mListener;
    /** 字段名 -> 文件路径 */
    private final HashMap<String, String> mFiles;
    /**
     * Text fields: name -> value.
     */
    private final HashMap<String, String> mParams;

    public MultiPartRequest(String url, HashMap<String, String> files, HashMap<String, String> params,
                            Response.ErrorListener errorListener, Response.Listener<T> listener) {
        // Always POST; Volley calls getBody to get the bytes to send.
        super(Method.POST, url, errorListener);
        mListener = listener;
        mFiles = files;
        mParams = params;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    /**
     * 文件读取失败时抛出异常，Volley 会把它作为请求错误交给 errorListener
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Either map may be null and is then skipped; with both null the body is only the
            // closing boundary.
            if (mParams != null) {
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    write(out, "--" + BOUNDARY + LINE_END);
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    write(out, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    // A null value is sent as an empty field rather than the text "null".
                    write(out, (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
                }
            }
            if (mFiles != null) {
                for (Map.Entry<String, String> entry : mFiles.entrySet()) {
                    // The map value is a full path; only its last name segment goes into filename.
                    File file = new File(entry.getValue());
                    write(out, "--" + BOUNDARY + LINE_END);
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
                    write(out, "Content-Type: application/octet-stream" + LINE_END + LINE_END);
                    // A missing or unreadable file raises an IOException, which is caught below.
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        // Closed even when reading fails partway through.
                        in.close();
                    }
                    // The CRLF after the file bytes ends the part before the next boundary.
                    write(out, LINE_END);
                }
            }
            // The closing delimiter is the boundary followed by two dashes.
            write(out, "--" + BOUNDARY + "--" + LINE_END);
        } catch (IOException e) {
            // Wrapped in an unchecked exception because getBody may only declare AuthFailureError.
            throw new IllegalStateException("上传数据读取失败: " + e.getMessage(), e);
        }
        // The whole body, files included, is held in memory at once.
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        // Every header and value is encoded as UTF-8, matching the charset named on the text
        // parts.
        out.write(text.getBytes(UTF_8));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset comes from Content-Type; HttpHeaderParser uses its default when none is
            // given.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset if the named one is not supported.
            parsed = new String(response.data);
        }
        // The unchecked cast stands because the value is always a String.
        return Response.success((T) parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(T response) {
        // With no listener the reply is dropped without notice.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
