/*
 * Declares an empty conversation type with no fields or methods.
 */
package com.alletor.im.sdk.ui;

public class UIConversation {

}
