/*
 * Multimap over a given LinkedHashMap that also acts as a ValueSupplier.
 */
package ads.internal;

import ads_mobile_sdk.AbstractMultimap;

import java.util.LinkedHashMap;

public final class LinkedMapSupplier extends AbstractMultimap implements ValueSupplier {
    public LinkedMapSupplier(LinkedHashMap linkedHashMap) {
        super(linkedHashMap);
    }

    @Override
    public final Object get() {
        // Returns the base class's map field directly.
        return map;
    }
}
