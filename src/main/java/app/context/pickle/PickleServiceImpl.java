/*
 * Implements PickleService by passing each key-based call unchanged to the matching static method
 * of PickleUtils, which does the actual storage work.
 */
package app.context.pickle;

import com.obronix.common.pickle.api.PickleService;

public class PickleServiceImpl implements PickleService {
    @Override
    public void clear(String key) {
        PickleUtils.deletePickle(key);
    }

    @Override
    public Object deserialize(String key, Class<?> clazz) {
        return PickleUtils.readPickle(key, clazz);
    }

    @Override
    public void serialize(String key, Object data) {
        PickleUtils.writePickle(key, data);
    }
}
