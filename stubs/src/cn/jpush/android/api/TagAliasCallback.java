package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for JPush's TagAliasCallback: hears the outcome of JPushInterface.setAliasAndTags
 * (code 0 means set).
 */
public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
