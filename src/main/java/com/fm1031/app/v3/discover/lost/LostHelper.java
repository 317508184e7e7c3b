/*
 * Sends a delete request for one lost-property post on behalf of the logged-in user, and declares
 * three click-callback interfaces that each receive a view and a position. del returns without
 * doing anything when there is no network. Otherwise it POSTs the user id and post id and only
 * logs replies that are missing or not in state 200.
 */
package com.fm1031.app.v3.discover.lost;

import android.content.Context;
import android.view.View;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.UserUtil;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

public class LostHelper {
    public static final String TAG = "LostHelper";

    public static void del(final Context context, final int lostId) {

        // When offline the call returns silently, and the caller gets no signal that nothing was
        // sent.
        if (!NetUtil.isConnected(context, null)) {
            return;
        }

        HashMap<String, String> params = AHttpParams.getInstance();
        UserUtil.initUser();
        MobileUser mUser = MobileUser.getInstance();
        // The user id is read from the MobileUser singleton after UserUtil.initUser has run.
        params.put("userId", mUser.id + "");
        params.put("id", lostId + "");

        String url = "http://api.lostfound.example:81/v32/LostProperty/Delete";
        Log.d(TAG, "--lost-- praise params:" + params.toString() + " || url:" + url);
        // 1 = POST
        NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
                url,
                new TypeToken<JsonHolder<String>>() {
                }, new Response.Listener<JsonHolder<String>>() {
            @Override
            public void onResponse(JsonHolder<String> response) {
                // A successful reply does nothing; only a null reply or a state other than 200 is
                // logged, and transport errors below are ignored.
                if (response == null || response.state != 200) {
                    Log.d(TAG, "del --response：" + response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, params);
        // Caching is off, so each delete goes to the server.
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);

    }

    /**
     * Each callback interface reports the clicked view together with its list position.
     */
    interface OnShareClick {
        void onclick(View v, int position);
    }

    interface OnMoreClick {
        void onclick(View v, int position);
    }

    interface OnGoodClick {
        void onclick(View v, int position);
    }
}
