/*
 * Handles the server's reply to a voice upload, parsed as JsonHolder<String>. On state 200 with
 * non-empty data, that string becomes bme.key and bme.len is set from the local file's length in
 * seconds. bme's JSON then replaces vm's content and UPLOAD_VOICE_SUCCESS is sent. Any other reply
 * sends UPLOAD_VOICE_FAILED with vm as obj.
 */
package com.telbefen.app.im.util;

import android.os.Message;

import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.model.BaseMsgEntit;
import com.telbefen.app.im.socket.NewSocketManage;
import com.telbefen.app.im.view.FileUtil;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.zm.telbefen.http.Response;

import java.io.File;
import java.io.IOException;

//上传语音后 返回情况；
class VoiceUploadListener implements Response.Listener<String> {
    private final Message message;
    private final BaseMsgEntit bme;
    private final String voiceUriStr;
    private final UIMessage vm;

    VoiceUploadListener(Message message, BaseMsgEntit bme, String voiceUriStr,UIMessage vm) {
        this.message = message;
        this.bme = bme;
        this.voiceUriStr = voiceUriStr;
        this.vm=vm;
    }

    @Override
    public void onResponse(String response) {
        JsonHolder<String> json = GsonUtil.fromJson(
                response, new VoiceUrlTypeToken(this));
        if (json != null && json.state == 200 && !StringUtil.empty(json.data)) {
            Log.e(IMHttpHelper.TAG, "-----上传IM语音成功----"+ response);
            message.what = IMHttpHelper.UPLOAD_VOICE_SUCCESS;
            bme.key = json.data;
            //获取语音文件的 时长
            try {
                // Derives the file name exactly as uploadVoice does, so the length is measured on
                // the same file that was uploaded.
                int start = voiceUriStr.lastIndexOf('/') + 1;
                int end = voiceUriStr.length();
                String tmpVoicePaht = voiceUriStr.substring(start, end);
                File file = new File(FileUtil.IM_VOICE_DIR + "/" + tmpVoicePaht);
                bme.len = IMHttpHelper.getAmrDuration(file);
            } catch (IOException e) {
                e.printStackTrace();
            }

            vm.setContent(bme.toJson());
            message.obj=vm;
        } else {
            Log.e(IMHttpHelper.TAG, "-----上传IM语音失败----" + response);
            message.obj=vm;
            message.what = IMHttpHelper.UPLOAD_VOICE_FAILED;
        }

        NewSocketManage.sendMessage(message);
    }

}
