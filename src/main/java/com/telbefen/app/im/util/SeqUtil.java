/*
 * Empty class with no fields or methods.
 */
package com.telbefen.app.im.util;

public class SeqUtil {
}
