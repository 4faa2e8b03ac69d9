/*
 * Enumerates the two HTTP request methods offered to the networking code.
 */
package com.calmetix.net;

public enum HttpMethod {
    POST, GET
}
