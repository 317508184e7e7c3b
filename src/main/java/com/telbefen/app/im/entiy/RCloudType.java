/*
 * Marker interface with no members; list items like UIMessage implement it.
 */
package com.telbefen.app.im.entiy;

public interface RCloudType {
}
