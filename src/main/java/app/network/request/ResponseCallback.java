package app.network.request;

import net.jalvovia.response.BaseResponse2;

@Deprecated
public interface ResponseCallback<T extends BaseResponse2> {
    void onSuccess(T t);

    void onError(int errorCode, String errorMessage);
}
