/*
 * Extends NvwaParamEntity with one public field, extra, of generic type T.
 */
package com.obronix.common.network.api;

public class NvwaExtraParamEntity<T> extends NvwaParamEntity {
    public T extra;
}
