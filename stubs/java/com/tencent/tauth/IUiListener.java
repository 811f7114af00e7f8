package com.tencent.tauth;

/**
 * Plain stand-in for the QQ open SDK's result listener; a listener overrides what it hears.
 */
public interface IUiListener {

    default void onComplete(Object response) {
    }

    default void onError(UiError error) {
    }

    default void onCancel() {
    }
}
