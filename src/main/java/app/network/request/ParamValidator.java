/*
 * Checks request parameters against the Bind annotation on each field before a call to url, and
 * throws IllegalArgumentException at the first broken rule. Nothing is checked when either map is
 * null, and fields without the annotation are skipped.
 */
package app.network.request;

import com.quavatro.ingkee.network.http.When;

import java.lang.reflect.Field;
import java.util.Map;

public class ParamValidator {
    public ParamValidator() {}

    public static void validate(String url, Map<String, Field> requirements, Map<String, Object> params) {
        if (requirements != null && params != null) {
            for (Map.Entry<String, Field> field : requirements.entrySet()) {
                RequestInfo.Bind entry = field.getValue().getAnnotation(RequestInfo.Bind.class);
                if (entry == null) {
                    continue;
                }
                // A field whose mode is not BIND and that names no bound fields is checked only
                // when its mode is ALWAYS, which needs a non-null value; other modes pass.
                if (entry.when() != When.BIND && entry.bind().length <= 0) {
                    if (entry.when() == When.ALWAYS && params.get(field.getKey()) == null) {
                        throw new IllegalArgumentException("接口" + url + "的参数" + field.getKey() + "不能为Null");
                    }
                    continue;
                }
                // a bound parameter must be set whenever one of the parameters it is bound to is set
                if (params.get(field.getKey()) == null) {
                    // Throws at the first bound name that has a non-null value; if every bound
                    // name is null, this field may stay null too.
                    for (String bound : entry.bind()) {
                        if (params.get(bound) != null) {
                            throw new IllegalArgumentException("接口" + url + "的参数" + field.getKey() + "与" + bound + "绑定,"
                                    + field.getKey() + "不能为Null");
                        }
                    }
                }
            }
        }
    }
}
