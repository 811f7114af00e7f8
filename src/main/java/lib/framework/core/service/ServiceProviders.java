package lib.framework.core.service;

import com.quavatro.ingkee.base.utils.guava.Suppliers;

import androidx.core.util.Supplier;

import lib.core.framework.service.ServiceProvider;

/**
 * Providers for IKFramework.registerService.
 */
public final class ServiceProviders {

    private ServiceProviders() {
    }

    /** Asks provider once, on the first lookup, and hands out that one instance afterwards. */
    public static <T> ServiceProvider<T> of(ServiceProvider<T> provider) {
        // provide runs on the first get, not here. Its result is reused for every later lookup.
        Supplier<T> instance = Suppliers.memoize(provider::provide);
        return instance::get;
    }
}
