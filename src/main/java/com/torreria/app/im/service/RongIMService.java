/*
 * Subclasses RongService and adds nothing, so it keeps that class's start handling and null
 * binding.
 */
package com.torreria.app.im.service;

public class RongIMService extends RongService {

}
