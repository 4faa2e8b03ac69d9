package com.calmetix.center;

/**
 * Registration logic in the style of the other *Center classes. VerifyActivity only declares a
 * field of this type and never uses it, so the class has no members yet.
 */
public class RegisterCenter {
}
