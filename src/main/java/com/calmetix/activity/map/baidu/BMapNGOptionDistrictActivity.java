/*
 * Declares a class with no fields, methods or behaviour of its own.
 */
package com.calmetix.activity.map.baidu;

public class BMapNGOptionDistrictActivity {
}
