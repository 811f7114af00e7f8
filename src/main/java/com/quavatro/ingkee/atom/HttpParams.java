package com.quavatro.ingkee.atom;

import java.util.LinkedHashMap;

/**
 * Request parameters in the order they were put.
 */
public class HttpParams extends LinkedHashMap<String, String> {
}
