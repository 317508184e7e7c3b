/*
 * Uploads chat images and voice recordings as multipart POST requests and reports each outcome by
 * sending an android.os.Message to NewSocketManage, with the UIMessage as obj and an UPLOAD_* code
 * as what. An image is first compressed on a pool thread into its own temp file, and a Handler
 * then calls uploadImage, whose reply ImageUploadListener parses. uploadVoice sends the recording
 * directly, and VoiceUploadListener handles that reply and calls getAmrDuration.
 * cancelUploadRequest relies on every request carrying the TAG tag.
 */
package com.telbefen.app.im.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.model.BaseMsgEntit;
import com.telbefen.app.im.socket.NewSocketManage;
import com.telbefen.app.im.view.FileUtil;
import com.fm1031.app.BaseApp;
import com.fm1031.app.shop.MyThreadPool;
import com.fm1031.app.util.ImageUtils;
import com.fm1031.app.util.Log;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.my.AjaxParams;
import com.zm.telbefen.http.my.MultiPartRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

public class IMHttpHelper {
    public final static String TAG = "IMHttpHelper";

    /**
     * These codes travel in Message.what. The SUCCESS and FAILED codes reach NewSocketManage,
     * while the two COMPRESS codes only pass between the compression task and the local Handler.
     */
    public final static int UPLOAD_IMAGE_SUCCESS_CODE = 20513;
    public final static int UPLOAD_IMAGE_FAILED_CODE = 20514;
    public final static int UPLOAD_IMAGE_COMPRESS_SUCCESS_CODE = 20515;
    public final static int UPLOAD_IMAGE_COMPRESS_FAILED_CODE = 20516;


    public final static int UPLOAD_VOICE_SUCCESS = 20496;
    public final static int UPLOAD_VOICE_FAILED = 20497;

    //压缩图片后的 上传 类型 ；
    public final static int IMAGE_TYPE_INTERACT = 1;//聊天的 图片

    /**
     * incrementAndGet returns 1 on the first call and a distinct value for each later or
     * concurrent call, so no two uploads share a temp file name.
     */
    private static final AtomicLong uploadFileSeq = new AtomicLong();


    public static void startUploadImage(final Context context, final BaseMsgEntit bme, final UIMessage vm) {

        // The path is based on index 1, type 1, for example tmpImgPath + "/1/1", with a per-call
        // suffix so that each image upload has its own temp file.
        final String filePath = getUploadFileName(1, IMAGE_TYPE_INTERACT) + "_" + uploadFileSeq.incrementAndGet();

        // new Handler() binds to the calling thread's Looper, so startUploadImage must run on a
        // thread that has one. The compression result and the start of the upload then happen on
        // that thread.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case UPLOAD_IMAGE_COMPRESS_SUCCESS_CODE:
                    {
                        final File file = new File(filePath);
                        // If compression reported success but the file is absent, nothing further
                        // is sent for this message.
                        if (file != null && file.exists()) {
                            IMHttpHelper.uploadImage(context,file,bme,vm);
                        }
                        break;
                    }
                    case UPLOAD_IMAGE_COMPRESS_FAILED_CODE:
                    {
                        // A compression failure is reported with the same code as a failed upload,
                        // so receivers handle both alike.
                        Message failed = new Message();
                        failed.obj = vm;
                        failed.what = IMHttpHelper.UPLOAD_IMAGE_FAILED_CODE;
                        NewSocketManage.sendMessage(failed);
                        break;
                    }

                    default:
                        break;
                }

            }

            ;
        };

        ThreadPoolExecutor pool =  MyThreadPool.createThreadPool();
        pool.execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Log.e(TAG, "-----开始压缩----");
                    ImageUtils.createImageThumbnail(context, bme.imagePath, filePath, 720, 80);
                    mHandler.sendEmptyMessage(UPLOAD_IMAGE_COMPRESS_SUCCESS_CODE);
                } catch (Exception e) {
                    Log.e(TAG, "-----压缩失败----");
                    mHandler.sendEmptyMessage(UPLOAD_IMAGE_COMPRESS_FAILED_CODE);
                }

            }
        });

    }

    /**
     * method desc：拼接文件的完整路径
     *
     * @return 文件路径
     */
    private static String getUploadFileName(int index, int type) {
        StringBuilder countFileName = new StringBuilder(ImageUtils.getTmpImgPath());
        countFileName.append("/").append(index).append("/").append(type);
        return countFileName.toString();
    }

    /**
     * 上传图片
     * @param file
     */
    public static void uploadImage(final Context context, final File file, final BaseMsgEntit bme, final UIMessage vm){
        Log.e(TAG, "-----开始上传图片----filePath:"+file.getPath());
        // One Message is shared by the success and error callbacks; whichever one runs sets what
        // and obj and then sends it.
        final Message message = new Message();
        AjaxParams param = new AjaxParams();

        // When the file cannot be opened, the error is only logged and the request is still built
        // and queued.
        try {
            param.put("media", file,"image/jpeg");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "-----开传上传图片失败----");
        }

        // 1 = POST
        MultiPartRequest request = new MultiPartRequest(1, "https://media.example/upload.php",
                new ImageUploadListener(file, message,bme,vm), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "  上传图片异常");
                message.obj=vm;
                message.what=IMHttpHelper.UPLOAD_IMAGE_FAILED_CODE;
                NewSocketManage.sendMessage(message);
            }
        } , param);

        request.setShouldCache(false);
        request.setTag(TAG);
        AHttp.getMultiRequestQueue(BaseApp.mApp).add(request);
    }

    /**
     * 上传 语音
     */
    public static void uploadVoice(final BaseMsgEntit bme, final UIMessage vm) {

        Log.e(TAG, "-----开始上传IM语音----" + vm.getMessageId());
        final String voiceUriStr = bme.voiceUri.toString();
        // Keeps the text after the last '/': for example, a/b/42.amr gives 42.amr. With no '/'
        // present, lastIndexOf is -1 and the whole string is kept. The file is then read from
        // FileUtil.IM_VOICE_DIR.
        int start = voiceUriStr.lastIndexOf('/') + 1;
        int end = voiceUriStr.length();
        final String tmpVoicePaht = voiceUriStr.substring(start, end);
        final Message message = new Message();

        AjaxParams params = new AjaxParams();
        try {
            params.put("media", new File(FileUtil.IM_VOICE_DIR + "/" + tmpVoicePaht), "audio/amr");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG,"-----开传上传语音失败----");
        }


        // 1 = POST
        MultiPartRequest request = new MultiPartRequest(1, "https://media.example/upload.php",
                new VoiceUploadListener(message, bme, voiceUriStr,vm), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "  上传IM语音异常");
                message.obj = vm;
                message.what = IMHttpHelper.UPLOAD_VOICE_FAILED;
                NewSocketManage.sendMessage(message);
            }
        }, params);

        request.setShouldCache(false);//不缓存
        request.setTag(TAG);
        AHttp.getMultiRequestQueue(BaseApp.mApp).add(request);
    }


    /**
     * 获取 amr 格式的 音频文件 的 时长
     * @param file
     *
     * @return 时间，以秒为单位
     * @throws IOException
     */
    public static int getAmrDuration(File file) throws IOException {
        long duration = -1;
        int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            long length = file.length();//文件的长度
            // Each frame's first byte, shifted right by 3 and masked to 4 bits, indexes
            // packedSize; pos then moves past that many bytes plus the header byte.
            int pos = 6;//设置初始位置
            int frameCount = 0;//初始帧数
            int packedPos = -1;
            byte[] datas = new byte[1];//初始数据值
            // Example: a 3206-byte file whose header bytes all give index 7 holds 100 frames of 32
            // bytes. After the last frame pos equals length, so the read fails and duration
            // becomes 3200/650 = 4, then 4 + 100*20 = 2004. If the last frame overshoots the end
            // instead, the loop exits and duration keeps -1.
            while (pos <= length) {
                randomAccessFile.seek(pos);
                if (randomAccessFile.read(datas, 0, 1) != 1) {
                    duration = length > 0 ? ((length - 6) / 650) : 0;
                    break;
                }
                packedPos = (datas[0] >> 3) & 0x0F;
                pos += packedSize[packedPos] + 1;
                frameCount++;
            }

            duration += frameCount * 20;
        } finally {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }
        // Integer division truncates before 1 is added. A total of -1 to 999 ms gives 1 second,
        // and 1000 to 1999 ms gives 2.
        return (int) (duration / 1000 + 1);
    }

    /***
     * 停止 所有的 上传 请求 ；
     */
    public static void cancelUploadRequest() {
        // Only tasks still waiting in the queue of the pool from MyThreadPool.createThreadPool()
        // are dropped; a compression already running still posts to its Handler. Every request
        // tagged TAG is then cancelled.
        MyThreadPool.createThreadPool().getQueue().clear();
        AHttp.getMultiRequestQueue(BaseApp.mApp).cancelAll(TAG);
    }
}
