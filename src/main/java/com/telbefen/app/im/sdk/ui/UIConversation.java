/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.telbefen.app.im.sdk.ui;

public class UIConversation {
}
