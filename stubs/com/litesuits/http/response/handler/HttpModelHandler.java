// Small working replacement for LiteHttp's HttpModelHandler: turns an answer into the Model type
// named by the subclass and hands it over.
package com.litesuits.http.response.handler;

import com.litesuits.http.data.Json;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.lang.reflect.ParameterizedType;

public abstract class HttpModelHandler<Model> {

    protected abstract void onSuccess(Model data, Response res);

    protected abstract void onFailure(HttpException e, Response res);

    @SuppressWarnings("unchecked")
    public Model parse(Response res) {
        if (res.getException() != null) {
            return null;
        }
        try {
            Class<Model> type = (Class<Model>) ((ParameterizedType) getClass().getGenericSuperclass())
                    .getActualTypeArguments()[0];
            return Json.get().toObject(res.getString(), type);
        } catch (RuntimeException e) {
            res.setException(new HttpClientException(HttpClientException.ClientException.SomethingOtherError, e));
            return null;
        }
    }

    public void handle(Model data, Response res) {
        if (res.getException() != null) {
            onFailure(res.getException(), res);
        } else {
            onSuccess(data, res);
        }
    }
}
