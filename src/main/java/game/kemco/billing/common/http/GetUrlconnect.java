/*
 * Fetches one URL by HTTP GET on its own thread and passes the UTF-8 body to dataLoad on the
 * activity's UI thread, or an empty body when any step fails. Subclasses supply dataLoad, and
 * callers must use start so the network work stays off the calling thread.
 */
package game.kemco.billing.common.http;

import android.app.Activity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * urlをHTTP GETで取得し、応答本文をUIスレッドでdataLoadに渡す。失敗時は""を渡す
 */
public abstract class GetUrlconnect extends Thread implements httpres {
    private final Activity activity;
    private final String url;

    public GetUrlconnect(Activity activity, String url, boolean flag) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        String res = "";
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = con.getInputStream()) {
                res = new String(in.readAllBytes(), "UTF-8");
            } finally {
                con.disconnect();
            }
        } catch (Exception e) {
            // 失敗時は""のまま
        }
        // Copied into a final local so the anonymous Runnable below can capture it.
        final String body = res;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataLoad(body);
            }
        });
    }
}
