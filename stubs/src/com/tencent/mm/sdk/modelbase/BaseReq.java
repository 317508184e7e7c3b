package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseReq: a request WeChat sends to the app. WeChat is never
 * installed here (sign-in and payment answer "not available"), so none arrives; the type is here
 * for IWXAPIEventHandler's signature.
 */
public abstract class BaseReq {
}
