package com.telbefen.app.im.entiy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * MessageContent的描述信息
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MessageTag {

    /**
     * 代表没有附加标志
     */
    public static final int NONE = 0x0000;

    /**
     * 代表该消息要存储
     */
    public static final int ISPERSISTED = 0x0001;

    /**
     * 代表该消息要计算是否是未读消息，如果是未读消息，会根据包含该标志的消息进行未读消息数目的更新
     */
    public static final int ISCOUNTED = 0x0002;

    /**
     * @return 定义该消息类型的名称。
     */
    String value();

    /**
     * @return 定义该消息的标志，是否要存储和存储后是否需要计入计入未读消息数，这个影响到消息的存储以及未读消息数目的变更。
     */
    int flag() default NONE;
}
