/*
 * Static helpers for the free car screens. They build a head-image address, declare click
 * callbacks keyed by list position, and send a delete request whose outcome is shown only as a
 * toast.
 */
package com.fm1031.app.v3.discover.cityfreecar;

import android.content.Context;
import android.view.View;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.util.Map;

public class FreeCarHelper {

    /**
     * Places the id between a fixed prefix and the suffix "thumb" with no separator, e.g. "abc"
     * yields "...id=abcthumb".
     */
    public static String getHeadImgUrl(String pic_url) {
        return "http://media.app.example/get.php?id=" + pic_url + "thumb";
    }

    public static final String TAG = "FreeCarHelper";

    /**
     * The three callback interfaces share one shape, passing the clicked view and the row
     * position.
     */
    public interface OnShareClick {
        void onclick(View v, int pos);
    }

    public interface OnMoreClick {
        void onclick(View v, int pos);
    }

    public interface OnGoodClick {
        void onclick(View v, int pos);
    }

    public static void del(final Context context, int id, int userId) {
        // With no connection nothing is sent and no toast appears.
        if (NetUtil.isConnected(context, null)) {
            Map<String, String> params = AHttpParams.getInstance();

            // Both ids are sent as decimal strings, e.g. 42 becomes "42".
            params.put("id", id + "");
            params.put("userId", userId + "");

            Log.d(TAG, "--lost-- praise params:" + params.toString());

            Response.Listener<JsonHolder<String>> responseListener = new Response.Listener<JsonHolder<String>>() {
                @Override
                public void onResponse(JsonHolder<String> response) {
                    ALog.i(TAG, "response:" + response);
                    // Success needs a non-null body with state 200; any other state or a null body
                    // shows the failure toast.
                    if (response != null && response.state == 200) {
                        ToastFactory.toast(context, "删除成功", "success");
                    } else {
                        ToastFactory.toast(context, "删除失败", "error");
                    }
                }
            };

            // Network and parse errors show the same failure toast as a rejected delete, so the
            // user sees one message for both.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ALog.e(TAG, "----onErrorResponse---");
                    ToastFactory.toast(context, "删除失败", "error");

                }
            };

            // Method 1 is POST. The TypeToken carries the generic type so Gson can parse the body
            // into JsonHolder<String>.
            NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
                    1, // POST
                    "http://api.app.example:81/v32/AvToStop/Delete",
                    new TypeToken<JsonHolder<String>>() {
                    }, responseListener, errorListener, params);

            // Caching is off, so every delete reaches the server.
            getDataResponse.setShouldCache(false);
            AHttp.getRequestQueue().add(getDataResponse);
        }
    }
}
