/*
 * Wraps a supplier so that hashCode, equals and toString are computed only when called. Nothing is
 * cached: each of these calls runs the supplier again.
 */
package com.valtarex.mtp.core.util;

import java.util.function.Supplier;

public class LazyObject<T> {

    private Supplier<T> supplier;

    private LazyObject(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyObject<T> createLazyObject(Supplier<T> supplier) {
        return new LazyObject<T>(supplier);
    }

    @Override
    public int hashCode() {
        return supplier.get().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return supplier.get().equals(obj);
    }

    @Override
    public String toString() {
        return supplier.get().toString();
    }

}
