/*
 * Parses a JSON string into an instance of the entity class given at construction, using JsonUtil,
 * and keeps it in resultEntity for getResultEntity to return afterwards.
 */
package com.wellara.core.network.model;

import app.json.JsonUtil;

import org.json.JSONObject;

/**
 * 业务层相应基类
 */
public class BaseResponse<E> {
    public Class<E> mEntityClass;
    public E resultEntity;

    public BaseResponse(Class<E> entityClass) {
        mEntityClass = entityClass;
    }

    public E getResultEntity() {
        return resultEntity;
    }

    /**
     * Ignores resultJson and delegates to the one-argument parse.
     */
    @Deprecated
    public boolean parserBody(String json, JSONObject resultJson) {
        return parserBody(json);
    }


    public boolean parserBody(String json) {
        resultEntity = JsonUtil.fromJson(json, mEntityClass);
        if (null != resultEntity) {
            return true;
        }
        return false;
    }
}
