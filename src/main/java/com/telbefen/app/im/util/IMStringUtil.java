/*
 * Turns stored message text into a preview. When the text parses as a BaseMsgEntit with ic above
 * 0, ic 2 gives "[图片]", ic 3 gives "[语音]" and any other positive ic gives "[消息]". Otherwise the
 * raw string is returned, or "" when StringUtil.emptyAll reports it empty.
 */
package com.telbefen.app.im.util;

import com.telbefen.app.im.model.BaseMsgEntit;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.StringUtil;

public class IMStringUtil {

    public static String getDbContentStr(String str) {
        String contentStr;
        BaseMsgEntit bme = (BaseMsgEntit) GsonUtil.json2Object(str, BaseMsgEntit.class);
        if (bme!=null &&bme.ic>0) {
            if(bme.ic==2){
                contentStr= "[图片]";
            }else  if(bme.ic==3){
                contentStr= "[语音]";
            }else{
                contentStr= "[消息]";
            }
        } else {
            if (StringUtil.emptyAll(str)) {
                contentStr = "";
            } else {
                contentStr = str;
            }
        }
        return contentStr;
    }
}
