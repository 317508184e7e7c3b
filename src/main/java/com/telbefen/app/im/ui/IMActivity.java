/*
 * Shows how a screen hooks into the IM layer. It registers itself with IMEntrance as an
 * IMListenerInterface when created and unregisters when destroyed. In between it receives socket
 * state changes, incoming, acknowledged and synced messages, and user-enter, road, road-voice and
 * nearby-user-count events. Every callback body here is empty.
 */
package com.telbefen.app.im.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.telbefen.app.im.base.IMEntrance;
import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.listener.IMListenerInterface;
import com.telbefen.app.im.protocol.ChatMsgSendSp;
import com.telbefen.app.im.protocol.NearUserNumRcvMsg;
import com.telbefen.app.im.protocol.RoadInfoRcvMsg;
import com.telbefen.app.im.protocol.UserEnterRcvMsg;
import com.telbefen.app.im.protocol.VoiceRoadRcvMsg;

/**
 * 此页面 作为 集成 IM 参照类
 */
public class IMActivity extends FragmentActivity implements IMListenerInterface {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册 消息 监听
        IMEntrance.addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removal mirrors the add in onCreate. Because neither onStop nor onResume touches the
        // listener, callbacks keep arriving while the activity is in the background.
        super.onDestroy();
        //解除 消息 监听
        IMEntrance.removeListener(this);
    }

    @Override
    public void socketChange(int paramInt) {

    }

    @Override
    public void onMsgRecv(UIMessage paramChatRoomRichMsg) {

    }

    @Override
    public void onMsgAck(ChatMsgSendSp paramChatRoomRichMsg) {

    }

    @Override
    public void onMsgSyn(UIMessage paramChatRoomRichMsg) {

    }

    @Override
    public void onRecUserEnter(UserEnterRcvMsg userEnterRcvMsg) {

    }

    @Override
    public void onRecRoadVoiceInfo(VoiceRoadRcvMsg voiceRoadRcvMsg) {

    }

    @Override
    public void onRecRoadInfo(RoadInfoRcvMsg roadInfoRcvMsg) {

    }

    @Override
    public void onRecNearUserNum(NearUserNumRcvMsg nearUserNumRcvMsg) {

    }
}
