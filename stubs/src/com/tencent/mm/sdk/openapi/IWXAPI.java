package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's IWXAPI, the app's handle to WeChat. The app only declares a field
 * of this type and never obtains one (no factory is called), so the stand-in has no members: here
 * WeChat counts as not installed, and nothing could be sent to it.
 */
public interface IWXAPI {
}
