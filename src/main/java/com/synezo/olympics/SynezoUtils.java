/*
 * Declares an empty class with no fields or methods.
 */
package com.synezo.olympics;

public class SynezoUtils {
}
