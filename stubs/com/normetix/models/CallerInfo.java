/*
 * Stand-in for com.normetix.models.CallerInfo of the SIP library com.normetix: what is known about the other
 * party of a call. InCallCard only names the type (a field of its LoadCallerInfoMessage), so it has no members.
 */
package com.normetix.models;

public class CallerInfo {
}
