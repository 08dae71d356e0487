package com.valtarex.mtp.core.generic.data.repository;

import java.io.Serializable;

import org.springframework.data.domain.Sort;

/**
 * Extension of {@link CrudRepository} to provide additional methods to retrieve entities using the
 * pagination and sorting abstraction.
 *
 */
public interface PagingAndSortingRepository<T, I extends Serializable> extends CrudRepository<T, I> {

  /**
   * Returns all entities sorted by the given options.
   *
   * @param sort options for the sorting data
   * @return all entities sorted by the given options
   */
  Iterable<T> findAll(Sort sort);

}
