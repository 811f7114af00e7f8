/*
 * Receives a request's parsed response on the main thread, or its error code and message.
 */
package app.network.request;

import net.jalvovia.response.BaseResponse;

@Deprecated
public interface ResponseCallback<T extends BaseResponse> {
    void onSuccess(T t);

    void onError(int errorCode, String errorMessage);
}
