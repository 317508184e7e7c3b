/*
 * Keeps the shared MobileUser singleton in step with a JSON copy of the user stored under the
 * "user" key of BaseApp.mApp.kv, and builds login checks, cache clearing and network calls on top
 * of it. Most readers call initUser first, which fills the singleton from that JSON only when the
 * singleton has no usable id, so the stored copy is read lazily. autoLogin, saveUserCarImgs and
 * doUpdateUser add requests to the shared AHttp queue and apply the results in listeners, writing
 * back to the singleton and the key-value store. getEncryptStr turns two ids into a string that
 * does not depend on argument order and encrypts it with a key derived from a token.
 */
package com.fm1031.app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.im.socket.NewSocketManage;
import com.telbefen.app.im.util.MD5;
import com.fm1031.app.BaseApp;
import com.fm1031.app.member.Login;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.MyCarFriend;
import com.fm1031.app.model.User;
import com.fm1031.app.my.BindFirstCar;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

public class UserUtil {
    public final static String TAG = "UserUtil";
    /**
     * Message codes sent to the Handler passed to saveUserCarImgs, so the caller can tell a good
     * upload from a failed one.
     */
    public final static int CHANGE_CAR_IMG_SUCCESS = 101;
    public final static int CHANGE_CAR_IMG_FAILED = 102;

    /**
     * 用户是否登录
     *
     * @return
     */
    public static final boolean isUserLogin() {
        // Loads the stored user first, so that after a process restart an earlier saved login is
        // still reported as logged in.
        initUser();
        MobileUser user = MobileUser.getInstance();
        boolean result = false;
        if (user != null && !StringUtil.isUserEmpty(user.id)) {
            result = true;
            Log.d(TAG, "---用户已经登录--");
        } else {
            Log.d(TAG, "---用户未登录-----------");
        }
        return result;
    }

    // 检查用户已登录并已绑定车牌
    public static boolean userLimitVertify(Context context) {
        boolean result = false;
        MobileUser user = MobileUser.getInstance();
        if (isUserLogin(context, false)) {
            // 用户已经登录
            Log.d(TAG, "---检测-用户登录--");
            if (StringUtil.empty(user.carNo)) {
                Log.d(TAG, "---检测-用户未绑定车牌--");
                Intent it = new Intent(context, BindFirstCar.class);
                context.startActivity(it);
            } else {
                result = true;
            }
        } else {
            Intent it = new Intent(context, Login.class);
            context.startActivity(it);
            ToastFactory.toast(context, "请先登录", "info");
        }

        return result;
    }

    /**
     * Redirecting form: a logged-out call starts the Login activity and shows the toast.
     */
    public static boolean isUserLogin(Context context) {
        return isUserLogin(context, true);
    }

    /**
     * No login check is made, so when nobody is stored it returns whatever id the cleaned
     * singleton holds.
     */
    public static int getUserId() {
        initUser();
        return MobileUser.getInstance().id;
    }

    public static boolean isUserLogin(Context context, boolean isRedirect) {
        boolean result = false;
        if (!isUserLogin()) {
            // 用户未登录
            Log.d(TAG, "---检测-用户登录--");
            if (isRedirect) {
                Intent it = new Intent(context, Login.class);
                context.startActivity(it);
            }
            // The toast is shown whether or not a redirect happens.
            ToastFactory.toast(context, "请先登录", "info");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Writes the whole User as JSON and commits it under "user", the key initUser parses back into
     * the singleton.
     */
    public static void saveUserSerializableStr(User user) {
        String str = GsonUtil.objectToJson(user);
        BaseApp.mApp.kv.put("user", str);
        BaseApp.mApp.kv.commit();
        Log.e(TAG, "-------------Save-User-To-Cache-----------");
    }

    public static void clearUserCache() {
        MobileUser.getInstance().clean();
        // Stored values are overwritten with empty strings rather than removed, and a single
        // commit persists all three.
        BaseApp.mApp.kv.put("user", "");
        BaseApp.mApp.kv.put("userName", "");
        BaseApp.mApp.kv.put("password", "");
        BaseApp.mApp.kv.commit();
    }

    // 切换用户
    public static void newClearUserCache() {
        // 弄走数据库帮助类
        OpenHelperManager.releaseHelper();
        // 清除红点信息
        BaseApp.mApp.kv.put(MobileUser.getInstance().id + "_red_info", "");
        // clean() runs only after the red-info key above was blanked, because that key is built
        // from the id that clean() resets.
        MobileUser.getInstance().clean();
        BaseApp.mApp.kv.put("user", "");
        BaseApp.mApp.kv.put("circle_red_info_cache", "");
        BaseApp.mApp.kv.put("userName", "");
        BaseApp.mApp.kv.put("password", "");
        BaseApp.mApp.kv.commit();
        // 发送广播让 消息数据库帮助类
        Intent intent = new Intent();
        // Sent after the commit, so any receiver that reads the store sees the cleared values.
        intent.setAction("com.fm1031.app.msg.MsgMainActivity.DbChangeBroadCast");
        BaseApp.mApp.sendBroadcast(intent);

        Intent updateUserInfoIntent = new Intent();
        updateUserInfoIntent.setAction("com.fm1031.app.broadcast.UpdateUserBroadcast");
        // The extra carries the singleton after clean(), so receivers get the emptied user.
        updateUserInfoIntent.putExtra("user", MobileUser.getInstance());
        BaseApp.mApp.sendBroadcast(updateUserInfoIntent);
    }

    /**
     * Does nothing when the singleton already has an id. Otherwise it parses the JSON stored under
     * "user" and copies it into the singleton. An empty string or a parse that yields null leaves
     * the singleton unchanged.
     */
    public static void initUser() {
        MobileUser mobileUser = MobileUser.getInstance();
        if (mobileUser != null && !StringUtil.isUserEmpty(mobileUser.id)) {
            Log.e(TAG, "------------Static--User--Normal----------");
        } else {
            String userSerializableStr = new KV(BaseApp.mApp).getString(
                    "user", null);
            if (StringUtil.emptyAll(userSerializableStr)) {
                Log.e(TAG, "--------------UserStr IS EMPTY----------");
            } else {
                User user = GsonUtil.json2Object(userSerializableStr,
                        User.class);
                if (user != null) {
                    mobileUser.convertToThis(user);
                    Log.e(TAG, "--------------User--From--Cache-----------");
                }
            }
        }
    }

    /**
     * Returns the argument as given, with no transformation applied.
     */
    public static String encryptPwd(String pwd) {
        String password = pwd;
        return password;
    }

    public static String decodePwd(Context context) {
        KV mKV = new KV(context);
        // Returns the password exactly as stored, or an empty string when none was saved.
        String localPwdStr = mKV.getString("password", "");
        return localPwdStr;
    }

    public static boolean isMyself(final int uid) {
        // Zero is rejected before the cache is loaded, so uid 0 never counts as the current user,
        // even if the singleton id is 0.
        if (uid == 0) {
            return false;
        }

        boolean isMyself = false;
        initUser();
        MobileUser mobileUser = MobileUser.getInstance();
        if (uid == mobileUser.id) {
            isMyself = true;
        }

        return isMyself;
    }

    /**
     * Logs in again with the stored user name and password, and only when both are non-empty. On
     * state 200 with data, it fills the singleton, closes activities, cancels queued
     * "RedHintHelper" requests and fetches them anew, saves the user JSON, messages the socket
     * manager and stores the derived tokens. Null is passed as the error listener.
     */
    public static void autoLogin(final Context context) {
        Log.d(TAG, "start auto login");
        String username = BaseApp.mApp.kv.getString("userName", "");
        final String password = decodePwd(BaseApp.mApp);
        //本地存有用户名和密码 则请求登陆
        if (!(StringUtil.empty(username) || StringUtil.empty(password))) {
            // params
            HashMap<String, String> params = AHttpParams.getInstance();
            params.put("userName", username);
            params.put("password", password);
            params.put("latitude", String.valueOf(LocationUtil.getLatitude(BaseApp.mApp)));
            params.put("longitude", String.valueOf(LocationUtil.getLongitude(BaseApp.mApp)));
            params.put("deviceToken", BaseApp.mApp.udid);
            params.put("deviceNumber", UUIDHelper.create(context));
            params.put("versionName", context.getString(R.string.version));
            params.put("login_client", "1");
            params.put("device_info", DeviceInfo.getMetrics(BaseApp.mApp));
            // 只记录参数名，不记录密码
            Log.d(TAG, " 自动登录请求参数:" + params.keySet().toString());
            NewGsonRequest<JsonHolder<User>> getDataResponse = new NewGsonRequest<>(
                    1,
                    "http://api.carservice.example:81/v32/User/login",
                    new TypeToken<JsonHolder<User>>() {
                    },
                    new Response.Listener<JsonHolder<User>>() {

                        @Override
                        public void onResponse(JsonHolder<User> response) {
                            Log.d(TAG, " 自动登录成功:" + response.toString());
                            // The singleton must be filled before the token step below, because
                            // mobileUser.token is read from the data copied here.
                            if (response.state == 200 && response.data != null) {
                                // 保存数据
                                // 转换user
                                MobileUser mobileUser = MobileUser
                                        .getInstance();
                                mobileUser.convertToThis(response.data);
                                // 关闭登陆页面
                                BaseApp.exitActivity("UserUtil");

                                // 取消所有 未完成货物网络请求
                                AHttp.getRequestQueue().cancelAll("RedHintHelper");

                                // 每次登陆成功 后需要重新抓取 未读信息(抢活需要)
                                RedHintHelper.getRedHintInfo(false);
                                // 表示用户登录 注意点可以存user
                                UserUtil.saveUserSerializableStr(response.data);

                                NewSocketManage
                                        .sendEmptyMessage(5);

                                // 短号
                                // 需要得到短号，因此需要将用户token进行解密
                                String myToken = AESHelper.getDecryptStr(
                                        MD5.getMD5Str(password).toLowerCase(),
                                        mobileUser.token);
                                // The decryption key is the lower-case MD5 of the plain stored
                                // password, and the result is kept as "short_dev_num".
                                Log.e(TAG, "--------my--token---");
                                BaseApp.mApp.kv.put("short_dev_num", myToken);

                                // token存以便找人Encrypt用
                                BaseApp.mApp.kv.put("s_token",
                                        mobileUser.shortDevNum);
                                // One commit persists both token entries together.
                                BaseApp.mApp.kv.commit();
                            }

                        }
                    }, null, params);
            // Caching is off, so each login attempt reaches the server.
            getDataResponse.setShouldCache(false);
            AHttp.getRequestQueue().add(getDataResponse);
        }
    }

    /**
     * 用户相关数据 需要用户所有图片信息
     *
     * @param uploadImages
     * @param handler
     */
    public static void saveUserCarImgs(
            final ArrayList<ImageInfoModel> uploadImages, final Handler handler) {
        // A null or empty list sends nothing, and in that case the handler gets no message at all.
        if (uploadImages != null && uploadImages.size() > 0) {
            initUser();
            final MobileUser mobileUser = MobileUser.getInstance();
            HashMap<String, String> params = AHttpParams.getInstance();
            params.put("userId", String.valueOf(mobileUser.id));
            params.put("pic", GsonUtil.objectToJson(uploadImages));
            Log.d(TAG, " 修改爱车图片:" + params.toString());
            NewGsonRequest<JsonHolder<User>> getDataResponse = new NewGsonRequest<>(
                    1, "http://api.carservice.example:81/v32/User/UploadCarPic",
                    new TypeToken<JsonHolder<User>>() {
                    }, new Response.Listener<JsonHolder<User>>() {
                @Override
                public void onResponse(
                        JsonHolder<User> response) {
                    Log.d(TAG, "修改爱车图片成功:" + response.toString());
                    if (response.state == 200) {
                        // When the user has no avatar, the first uploaded image URL becomes both
                        // Brand_logo_name and userPic. get(0) has an element here because the list
                        // was checked as non-empty before the request was sent.
                        if (StringUtil.empty(mobileUser.avatar)) {
                            mobileUser.Brand_logo_name = uploadImages.get(0).pic_url;
                            mobileUser.userPic = mobileUser.Brand_logo_name;
                        }
                        // The handler is optional. A 200 state sends SUCCESS, while any other
                        // state and the network error listener both send FAILED.
                        if (handler != null) {
                            handler.sendEmptyMessage(CHANGE_CAR_IMG_SUCCESS);
                        }
                    } else {
                        if (handler != null) {
                            handler.sendEmptyMessage(CHANGE_CAR_IMG_FAILED);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (handler != null) {
                        handler.sendEmptyMessage(CHANGE_CAR_IMG_FAILED);
                    }
                }
            }, params);
            getDataResponse.setShouldCache(false);
            AHttp.getRequestQueue().add(getDataResponse);

        }
    }

    /**
     * Fetches the current user's info by id and passes the data to MyCarFriend.updateUser. A null
     * response or null data is ignored.
     */
    public static void doUpdateUser() {
        initUser();
        MobileUser mobileUser = MobileUser.getInstance();
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("userId", mobileUser.id + "");
        Log.i(TAG, "userId:" + params);
        NewGsonRequest<JsonHolder<MyCarFriend>> getDataResponse = new NewGsonRequest<JsonHolder<MyCarFriend>>(
                1, "http://api.carservice.example:81/v32/User/UserInfoiPhone",
                new TypeToken<JsonHolder<MyCarFriend>>() {
                }, new Response.Listener<JsonHolder<MyCarFriend>>() {
            @Override
            public void onResponse(
                    final JsonHolder<MyCarFriend> response) {
                if (response != null && response.data != null) {
                    response.data.updateUser();
                }
            }
        }, null, params);
        // Tag 1001 lets callers drop this request with the queue's cancelAll using the same tag.
        getDataResponse.setTag(1001);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    /**
     * 小id补0至9位 + 大id补0至9位，再用token的MD5加密
     */
    public static String getEncryptStr(String token,int targetId,int myId){
        String tempStr = null;
        StringBuilder stringBuilder = new StringBuilder();
        int bigId = 0;
        int smallId = 0;
        if(targetId>myId){
            bigId = targetId;
            smallId = myId;
        }else{
            bigId = myId;
            smallId = targetId;
        }
        String subStr = String.valueOf(smallId);
        // Appends 9 minus the digit count in zeros, for example 8 zeros for a one-digit id.
        for (int m = 9; m > subStr.length(); m--) {
            stringBuilder.append("0");
        }
        stringBuilder.append(smallId);
        String bigStr = String.valueOf(bigId);
        for(int s = 9; s>bigStr.length(); s--){
            stringBuilder.append("0");
        }
        stringBuilder.append(bigId);
        tempStr = stringBuilder.toString();
        return AESEncrypt.encrypt(MD5.getMD5Str(token),tempStr);
    }
}
