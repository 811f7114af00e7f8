/*
 * Adapts RspNvwaDefault to the HttpResponse interface by forwarding each method to the wrapped
 * response; isSuccess reads its isSuccess field directly.
 */
package com.obronix.common.network.api;

public class NvwaHttpResponse<E> implements HttpResponse<E> {

    public RspNvwaDefault<E> nvwaRsp;

    /**
     * The raw parameter type leaves E unchecked; with null, every method call throws
     * NullPointerException.
     */
    public NvwaHttpResponse(RspNvwaDefault rsp) {
        this.nvwaRsp = rsp;
    }

    @Override
    public boolean isSuccess() {
        return nvwaRsp.isSuccess;
    }

    @Override
    public int getErrorCode() {
        return nvwaRsp.getErrorCode();
    }

    @Override
    public String getErrorMessage() {
        return nvwaRsp.getErrorMessage();
    }

    @Override
    public E getResultEntity() {
        return nvwaRsp.getResultEntity();
    }

    @Override
    public String getRawResult() {
        return nvwaRsp.getRawResult();
    }
}
