package app.sdk.core.network.request;

import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.param.ParamEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

import app.network.request.RequestInfo;

/**
 * Turns a request entity into the RequestInfo HttpClient sends: the entity's class names the
 * options, its own builder or the options' builder does the parsing, and its public fields are the
 * parameters.
 */
public final class RequestInfoParser {

    private RequestInfoParser() {
    }

    /**
     * This throws IllegalArgumentException on an unannotated entity or a builder that cannot be
     * created.
     */
    public static RequestInfo parse(IParamEntity entity) {
        RequestInfo.RequestOptions options = entity.getClass().getAnnotation(RequestInfo.RequestOptions.class);
        // Without the annotation there is no URL or builder, so the method fails at once rather
        // than sending.
        if (options == null) {
            throw new IllegalArgumentException(entity.getClass().getName() + " has no @RequestOptions");
        }
        // A builder the entity supplies wins over the annotation's builder class.
        RequestInfo requestInfo = entity.getBuilder();
        if (requestInfo == null) {
            try {
                // newInstance needs an accessible no-arg constructor. Otherwise the call fails
                // below.
                requestInfo = options.builder().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("can't create " + options.builder().getName(), e);
            }
        }
        // ParamEntity's own fields (url, builder, headers) describe the request, they are no parameters
        Map<String, Field> fields = new LinkedHashMap<>();
        // getFields covers public fields only, inherited ones included, so non-public fields never
        // become parameters.
        for (Field field : entity.getClass().getFields()) {
            // With two fields of the same name, the one put last replaces the other.
            if (field.getDeclaringClass() != ParamEntity.class && !Modifier.isStatic(field.getModifiers())) {
                fields.put(field.getName(), field);
            }
        }
        requestInfo.parse(options, fields, entity);
        return requestInfo;
    }
}
