package com.bilibili.fd_service.unicom;

import com.bilibili.fd_service.FreeDataConfig;
import com.bilibili.fd_service.FreeDataResult;

/**
 * Hears the outcome of each url transform (the HTTP status, the server's result code and the
 * result); DEFAULT writes it to the free-data log.
 */
public interface UnicomTransformTracer {
    enum TransformType {
        TYPE_VIDEO, TYPE_FILE
    }

    void trace(TransformType type, int httpCode, String returnCode, FreeDataResult result);

    UnicomTransformTracer DEFAULT = (type, httpCode, returnCode, result) ->
            FreeDataConfig.getLogger().debugFormat("FreeData-Tracer", "%s http=%d code=%s %s", type, httpCode, returnCode, result);
}
