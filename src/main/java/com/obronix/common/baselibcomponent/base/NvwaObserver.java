package com.obronix.common.baselibcomponent.base;

/**
 * Marks the SDK's callback types.
 */
public interface NvwaObserver {
}
