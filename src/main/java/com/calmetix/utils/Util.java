/*
 * An empty utility class with no fields or methods.
 */
package com.calmetix.utils;

public class Util {
}
