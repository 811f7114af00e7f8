package com.obronix.common.network.api;

import com.quavatro.ingkee.network.http.param.ParamEntity;

/**
 * Base of the request entities sent through HttpWorkerWrapper.
 */
public class NvwaParamEntity extends ParamEntity {
}
