/*
 * Second stage of an upload: it receives the upload-location response for a single-file request,
 * then starts an HTTP PUT of the file with the returned URL and headers. The first response entry
 * is attached to the first file model, and both go to UploadProgressListener, which reports
 * progress and the final result. Failures of this stage are posted as tasks to the manager's
 * main-thread handler, so the caller's listener runs on the UI thread.
 */
package app.upload;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.http.UploadRequest;
import com.quavatro.ingkee.file.upload.model.ReqUploadUrlModel;
import com.quavatro.ingkee.file.upload.model.UploadFileModel;
import com.quavatro.ingkee.file.upload.model.UploadUrlResultEntity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class UploadCallback implements IKNetworkManager.NetworkCallback<UploadUrlResultEntity> {

    public final UploadManager manager;

    public final UploadListener listener;
    public final ReqUploadUrlModel reqModel;

    public UploadCallback(UploadManager manager, UploadListener listener, ReqUploadUrlModel reqModel) {
        this.manager = manager;
        this.listener = listener;
        this.reqModel = reqModel;
    }

    @Override
    public void onSuccess(UploadUrlResultEntity tResponse) {
        if (tResponse != null) {
            // Only the first response entry and the first file model are used, because
            // UploadManager sends one file per request. A null or empty list, or an entry without
            // headers, falls through to the token failure report.
            if (tResponse.response != null && tResponse.response.size() > 0 && tResponse.response.get(0) != null && tResponse.response.get(0).headers != null) {
                // 1. 得到TokenInfo
                UploadFileModel fileModel = reqModel.entityList.get(0);
                fileModel.uploadUrlEntity = tResponse.response.get(0);
                // Storing the entry on the model lets UploadProgressListener read its url and
                // effect_url once the PUT completes.
                fileModel.uploadState = 0;
                // 2. 得到Headers
                LinkedHashMap<String, List<String>> responseHeader = new LinkedHashMap<String, List<String>>(fileModel.uploadUrlEntity.headers);
                LinkedHashMap<String, String> tmpHeader = new LinkedHashMap<String, String>();
                Set<String> keySet = responseHeader.keySet();
                for (String key : keySet) {
                    List<String> list = responseHeader.get(key);
                    if (list != null) {
                        if (list.get(0) != null) {
                            tmpHeader.put(key, list.get(0));
                        }
                    }
                }
                // 3. 开始上传文件
                UploadRequest request = new UploadRequest();
                {
                    request.filePath = fileModel.filePath;
                    request.reqUrl = fileModel.uploadUrlEntity.url;
                    request.reqType = IKNetworkManager.REQ_TYPE.PUT;
                    // The lookup is case-sensitive, so only a key spelled exactly Content-Type is
                    // found; otherwise the content type is null.
                    request.contentType = tmpHeader.get("Content-Type");
                }
                IKNetworkManager.getInstance().putAsyncHttp(request, tmpHeader, new UploadProgressListener(this, fileModel));
                // Returning here skips the failure report below, which is reached only when the
                // response is null or unusable.
                return;
            }
        }
        // With no listener nothing is posted, so the failure goes unreported.
        if (listener != null) {
            UploadManager.getHandler(manager).post(new TokenFailedTask(this));
        }
    }

    @Override
    public void onFailure(int errorCode) {
        if (listener != null) {
            UploadManager.getHandler(manager).post(new NetworkFailedTask(this));
        }
    }
}
