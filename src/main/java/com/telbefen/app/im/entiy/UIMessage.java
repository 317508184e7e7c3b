/*
 * Wraps a chat message for the list UI, adding a direction, a sending flag and a category key. The
 * content's class decides both which row view provider renders it and which category string it
 * gets, covering text, image and voice content; any other content gets a null provider and a null
 * category.
 */
package com.telbefen.app.im.entiy;

import android.text.TextUtils;

import com.telbefen.app.im.adapter.ImageItemViewProvider;
import com.telbefen.app.im.adapter.TextItemViewProvider;
import com.telbefen.app.im.adapter.VoiceItemViewProvider;
import com.telbefen.app.im.base.RongIMClient;
import com.telbefen.app.im.model.ImageMessage;
import com.telbefen.app.im.model.TextMessage;
import com.telbefen.app.im.model.VoiceMessage;

public class UIMessage extends RongIMClient.Message implements RCloudType, IBeanItemView {
    public RongIMClient.MessageDirection messageDirection;

    private boolean isSending = false;//是否正在发送(通过网络发送过来的消息默认为false，被自己发送出去的为true)

    /**
     * The int is turned into a MessageDirection by setValue and kept in the public field that
     * getMessageDirection returns.
     */
    public void setMessageDirection(int direction) {
        this.messageDirection = RongIMClient.MessageDirection.setValue(direction);
    }

    @Override
    public RongIMClient.MessageDirection getMessageDirection() {
        return messageDirection;
    }

    /**
     * A new provider is built on every call; the covariant return type means BaseViewProvider must
     * be an IViewProvider.
     */
    @Override
    public BaseViewProvider getItemViewProvider(MessageContext context) {
        BaseViewProvider ivProvider = null;
            if (getContent() instanceof TextMessage)
                ivProvider = new TextItemViewProvider(context);
            else if (getContent() instanceof ImageMessage)
                ivProvider = new ImageItemViewProvider(context);
            else if (getContent() instanceof VoiceMessage)
                ivProvider = new VoiceItemViewProvider(context);
        return ivProvider;
    }

    //视图使用
    public static final String MESSAGE_CATEGORY_TEXT = "message_category_text";
    public static final String MESSAGE_CATEGORY_IMAGE = "message_category_image";
    public static final String MESSAGE_CATEGORY_VOICE = "message_category_voice";

    public static final String MESSAGE_OBJ = "message_obj";
    public static final String MESSAGE_VOICE_READED = "message_voice_readed";//语音消息是否播放过的key
    public static final String MESSAGE_VOICE_UNREAD = "message_voice_unread";//语音消息是否播放过的key

    private String messageCategory;

    public String getMessageCategory() {
        // The category is derived once and cached: after the first call with text, image or voice
        // content, the stored string is returned even if the content later changes; with null or
        // other content it stays null and is recomputed on the next call.
        if(TextUtils.isEmpty(messageCategory) && getContent() != null){
            if(getContent() instanceof TextMessage){
                setMessageCategory(MESSAGE_CATEGORY_TEXT);
            }else if(getContent() instanceof ImageMessage){
                setMessageCategory(MESSAGE_CATEGORY_IMAGE);
            }else if(getContent() instanceof VoiceMessage){
                setMessageCategory(MESSAGE_CATEGORY_VOICE);
            }
        }
        return messageCategory;
    }

    public void setMessageCategory(String messageCategory) {
        this.messageCategory = messageCategory;
    }

    /**
     * 是否正在发送
     */
    public boolean isSending() {
        return isSending;
    }

    /**
     * 设置消息是否正在发送
     */
    public void setSending(boolean sending) {
        isSending = sending;
    }
}
