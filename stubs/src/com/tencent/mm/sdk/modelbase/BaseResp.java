package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request of the app. WeChat is never
 * installed here, so none arrives; the type is here for IWXAPIEventHandler's signature.
 */
public abstract class BaseResp {
}
