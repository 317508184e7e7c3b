/*
 * Handles the server's reply to an image upload. It deletes the compressed temp file and parses
 * the reply as JsonHolder<ImageInfoModel>. On state 200 with a non-empty pic_url, it copies the
 * URL, height and width into bme, writes bme's JSON back into vm's content and sends
 * UPLOAD_IMAGE_SUCCESS_CODE. Any other reply sends UPLOAD_IMAGE_FAILED_CODE.
 */
package com.telbefen.app.im.util;

import android.os.Message;

import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.model.BaseMsgEntit;
import com.telbefen.app.im.socket.NewSocketManage;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.zm.telbefen.http.Response;

import java.io.File;

/**
 * 上传图片 返回；
 */
class ImageUploadListener implements Response.Listener<String> {
    private final File file;
    private final Message message;
    private final UIMessage vm;
    private final BaseMsgEntit bme;

    ImageUploadListener(File file, Message message, BaseMsgEntit bme,UIMessage vm) {
        this.file = file;
        this.message = message;
        this.bme=bme;
        this.vm=vm;
    }

    @Override
    public void onResponse(String response) {
        Log.i(IMHttpHelper.TAG, "-----上传图片返回值----response:" + response);
        // The temp file is deleted before parsing, so it is gone after both success and failure.
        FileUtil.deleteFile(file);// 删除 压缩图片
        JsonHolder<ImageInfoModel> json = GsonUtil.fromJson(
                response, new ImageInfoTypeToken(this));
        if (json != null && json.state == 200 && !StringUtil.empty(json.data.pic_url)) {
            Log.e(IMHttpHelper.TAG, "-----上传图片成功----");
            message.what=IMHttpHelper.UPLOAD_IMAGE_SUCCESS_CODE;
            bme.key=json.data.pic_url;
            bme.h =json.data.pic_height;
            bme.w=json.data.pic_width;
            vm.setContent(bme.toJson());
            message.obj= vm;
        } else {
            Log.e(IMHttpHelper.TAG, "-----上传图片失败----");
            message.obj=vm;
            message.what=IMHttpHelper.UPLOAD_IMAGE_FAILED_CODE;
        }

        // Exactly one message is sent per reply, always with vm as obj.
        NewSocketManage.sendMessage(message);
    }

}
