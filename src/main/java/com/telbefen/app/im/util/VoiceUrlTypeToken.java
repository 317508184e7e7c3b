/*
 * A Gson TypeToken subclass fixing the type JsonHolder<String>; VoiceUploadListener uses it to
 * read the voice upload reply.
 */
package com.telbefen.app.im.util;

import com.fm1031.app.model.JsonHolder;
import com.google.gson.reflect.TypeToken;

//上传语音 返回值 json
class VoiceUrlTypeToken extends TypeToken<JsonHolder<String>> {
    final private VoiceUploadListener listener;

    VoiceUrlTypeToken(VoiceUploadListener listener) {
        this.listener = listener;
    }


}
