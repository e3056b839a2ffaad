// Stand-in for the payment SDK's PayTask: answers unpaid unless a test sets it paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Alipay's PayTask (the payment SDK's entry point), written from RechargeActivity's
 * use of it, not from vendor code. The payment provider cannot be had here, so this class pays
 * nothing: by default every payment answers unpaid, as if the user had cancelled in the
 * provider's screen ("resultStatus={6001}").
 * <p>
 * A test may call {@link #setPaidForTest(boolean)} with true. Payments then succeed the way the
 * provider's do: first the provider reports the payment to the order's notify_url (an HTTP POST
 * form with out_trade_no, trade_status=TRADE_SUCCESS and the amount as total_fee and
 * total_amount), then pay() answers
 * "resultStatus={9000}".
 * <p>
 * pay() blocks (it may do network work), so callers run it off the main thread, as with the
 * real SDK.
 */
public class PayTask {

    /** resultStatus the provider gives for a completed payment. */
    public static final String STATUS_PAID = "9000";
    /** resultStatus the provider gives when the user leaves the payment unfinished. */
    public static final String STATUS_CANCELLED = "6001";

    private static volatile boolean paidForTest = false;

    private static final Pattern PAIR = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Test-only switch: true makes every later payment succeed; false (the default) makes it unpaid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * Pays an order given in the provider's form key="value"&amp;key="value" (out_trade_no,
     * subject, body, total_fee, notify_url, sign, ...). Blocks until done and returns
     * "resultStatus={...};memo={...};result={...}".
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (!paidForTest) {
            return "resultStatus={" + STATUS_CANCELLED + "};memo={用户取消};result={}";
        }
        Map<String, String> order = parse(orderInfo);
        String notifyUrl = order.get("notify_url");
        if (notifyUrl != null && notifyUrl.length() > 0) {
            Map<String, String> form = new HashMap<String, String>();
            form.put("out_trade_no", order.get("out_trade_no"));
            form.put("trade_status", "TRADE_SUCCESS");
            form.put("total_fee", order.get("total_fee"));
            // the provider's newer interface names the amount total_amount
            form.put("total_amount", order.get("total_fee"));
            try {
                notify(notifyUrl, form);
            } catch (IOException e) {
                // A real provider keeps retrying its notification; the merchant's own order query
                // tells the app whether the payment arrived.
                e.printStackTrace();
            }
        }
        return "resultStatus={" + STATUS_PAID + "};memo={};result={" + orderInfo + "&success=\"true\"}";
    }

    /** Reads the key="value" pairs of an order string; keys without quotes are skipped. */
    static Map<String, String> parse(String orderInfo) {
        Map<String, String> map = new HashMap<String, String>();
        if (orderInfo != null) {
            Matcher m = PAIR.matcher(orderInfo);
            while (m.find()) {
                map.put(m.group(1), m.group(2));
            }
        }
        return map;
    }

    /** POSTs the fields as application/x-www-form-urlencoded and reads the answer. */
    private static void notify(String url, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                byte[] buf = new byte[1024];
                while (in.read(buf) != -1) {
                    // drain the answer ("success" from the merchant)
                }
                in.close();
            }
            if (code >= 400) {
                throw new IOException("notify_url answered HTTP " + code);
            }
        } finally {
            conn.disconnect();
        }
    }
}
