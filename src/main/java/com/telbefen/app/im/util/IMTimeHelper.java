/*
 * Reads the system clock as epoch milliseconds, or as whole epoch seconds truncated into an int.
 */
package com.telbefen.app.im.util;

public class IMTimeHelper {
    //毫秒为单位
    public static long getImTimStamp(){
      return  System.currentTimeMillis();
    }
    //秒为单位
    public static int get10TimStamp(){
        return (int) (System.currentTimeMillis()/1000);
    }
}
