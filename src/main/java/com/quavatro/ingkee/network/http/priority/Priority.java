/*
 * Priority levels declared from LOW to IMMEDIATE, so ordinal and compareTo order follow this
 * listing.
 */
package com.quavatro.ingkee.network.http.priority;

public enum Priority {
	LOW,
	NORMAL,
	HIGH,
	IMMEDIATE;
}
