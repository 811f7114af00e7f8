package com.obronix.common.newimcomponent.api.flutter;

import com.obronix.common.newimcomponent.api.NvwaImService;

/**
 * The IM service with the content types Flutter registers.
 */
public interface NvwaImFlutterService extends NvwaImService {

    /**
     * Registers a content type number whose content Flutter parses itself.
     */
    void registerFlutterContentType(int contentType);
}
