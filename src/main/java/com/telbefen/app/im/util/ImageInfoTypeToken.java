/*
 * A Gson TypeToken subclass whose generic superclass fixes the type JsonHolder<ImageInfoModel>;
 * ImageUploadListener uses it to parse the image upload reply.
 */
package com.telbefen.app.im.util;

import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.google.gson.reflect.TypeToken;

//上传图片 返回值 json
class ImageInfoTypeToken extends TypeToken<JsonHolder<ImageInfoModel>> {
    final private ImageUploadListener listener;

    ImageInfoTypeToken(ImageUploadListener listener) {
        this.listener = listener;
    }
}
