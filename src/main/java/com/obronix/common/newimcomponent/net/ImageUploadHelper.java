/*
 * Uploads an image file by posting a params object that carries the File. It uses the same
 * HttpWorkerWrapper path as the chat helpers but is bound to StreamUrlBuilder, which reports its
 * own request type.
 */
package com.obronix.common.newimcomponent.net;

import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaParamEntity;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.newimcomponent.net.model.ImageUploadRspEntity;

import app.network.request.RequestInfo.RequestOptions;

import java.io.File;

import rx.Observable;

public class ImageUploadHelper {
    public static Observable<RspNvwaDefault<ImageUploadRspEntity>> uploadImage(File file) {
        RqParams rq = new RqParams();
        // The File is only referenced here; it is not opened or checked.
        rq.file = file;

        return HttpWorkerWrapper.post(rq, new RspNvwaDefault<>(ImageUploadRspEntity.class), null, (byte) 0);
    }

    @RequestOptions(builder = StreamUrlBuilder.class, urlKey = "IMAGE_UPLOAD_IM")
    public static class RqParams extends NvwaParamEntity {
        public File file;
    }

    /**
     * Inherits everything from NvwaURLBuilder except the request type it reports.
     */
    public static class StreamUrlBuilder extends NvwaURLBuilder {
        // request type 3: stream upload
        @Override
        public byte getReqType() {
            return 3;
        }
    }
}
