package com.valtarex.mtp.core.config;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * All public APIs, as supplied by every PublicAPISupplier bean. The suppliers are asked on each
 * iteration.
 */
@Component
public class PublicAPIRegistry implements Iterable<PublicAPI> {

    private final List<PublicAPISupplier> suppliers;

    @Autowired
    public PublicAPIRegistry(List<PublicAPISupplier> suppliers) {
        this.suppliers = suppliers;
    }

    public Stream<PublicAPI> stream() {
        return suppliers.stream().flatMap(supplier -> supplier.get().stream());
    }

    @Override
    public Iterator<PublicAPI> iterator() {
        return stream().iterator();
    }
}
