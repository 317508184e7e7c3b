package com.telbefen.app.im.socket;

/**
 * Socket 连接
 * 
 */
public class SocketManage {
}
