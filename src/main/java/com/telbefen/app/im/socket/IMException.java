/*
 * Checked exception type that adds no members to those inherited from Exception.
 */
package com.telbefen.app.im.socket;

public class IMException  extends Exception
{
}
