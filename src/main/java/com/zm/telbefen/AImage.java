/*
 * An empty class in the base package, with no fields or methods.
 */
package com.zm.telbefen;

public class AImage {
}
