package com.obronix.common.network.api;

/**
 * Exactly one side is meaningful: the result entity on success, or the error code and message on
 * failure.
 */
public interface HttpResponse<E> {

    /**
     * 网络请求是否成功。
     * 请求结果在 {@link #getResultEntity} （如果成功）
     * 或者 {@link #getErrorCode()} 和 {@link #getErrorMessage} （如果失败）中。
     */
    boolean isSuccess();

    /**
     * 获取网络请求未成功时（即 {@link #isSuccess()} 返回false）的错误码。
     */
    int getErrorCode();

    /**
     * 获取网络请求未成功时（即 {@link #isSuccess()} 返回false）的错误消息。
     */
    String getErrorMessage();

    /**
     * 获取网络请求结果。
     */
    E getResultEntity();

    /**
     * 获取请求返回的原始字符串。
     */
    String getRawResult();
}
