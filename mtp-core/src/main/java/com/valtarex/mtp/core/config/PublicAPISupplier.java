package com.valtarex.mtp.core.config;

import java.util.Collection;

/**
 * Implemented by beans that declare public APIs; PublicAPIRegistry collects them all.
 */
public interface PublicAPISupplier {

    Collection<PublicAPI> get();
}
