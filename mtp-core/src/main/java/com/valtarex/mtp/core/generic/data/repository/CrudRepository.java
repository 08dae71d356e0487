package com.valtarex.mtp.core.generic.data.repository;

import java.io.Serializable;
import java.util.List;

/**
 * The CRUD repository Interface interacts with core data access repository layer.
 * This top-level interface the very basic interface forms the standard crud operations that can be performed on the definition.
 *
 */
public interface CrudRepository<T, I extends Serializable> {
    /**
     * Creates the given entity.
     * Also provides set functionality to add the auditing properties.
     *
     * @param entity resource to be created
     * @return the saved entity
     */
    <S extends T> S create(S entity);

    /**
     * Bulk creation of resources in collection
     *
     * @param entities resources to be created
     * @param <S>
     */
    <S extends T> void bulkCreate(List<S> entities);

    /**
     * Updates the given entity
     *
     * @param entity where the definition properties need to be updated
     * @return the saved entity
     */
    <S extends T> S update(S entity, I id);

    /**
     * Retrieves an entity by its id.
     *
     * @param id must not be {@literal null}.
     * @return the entity with the given id or {@literal null} if none found.
     */
    T findOne(I id);

    /**
     * Returns whether an entity with the given id exists.
     *
     * @param id must not be {@literal null}.
     * @return true if an entity with the given id exists, {@literal false} otherwise.
     */
    boolean exists(I id);

    /**
     * Determines whether data exists in the collection based on the filter provided
     *
     * @param filter the filter for the query
     * @return true if matching data exists
     */
    boolean exists(Filter filter);

    /**
     * Returns all instances of the type.
     *
     * @return all entities
     */
    Iterable<T> findAll();

    /**
     * Returns all instances of the type {@code T} with the given IDs.
     * <p>
     * If some or all ids are not found, no entities are returned for these IDs.
     * <p>
     * Note that the order of elements in the result is not guaranteed.
     *
     * @param ids the input ids
     * @return guaranteed to be not {@literal null}. The size can be equal or less
     * than the number of given {@literal ids}.
     */
    Iterable<T> findAll(Iterable<I> ids);

    /**
     * Returns the number of entities available.
     *
     * @return the number of entities
     */
    long count();

    /**
     * Deletes the entity with the given id
     *
     * @param id must not be {@literal null}.
     */
    void delete(I id);

    /**
     * Deletes a given entity.
     *
     * @param entity the entity to delete
     */
    void delete(T entity);

    /**
     * Deletes all entities based on filter condition
     *
     * @param filter the filter for the entities to delete
     */
    void delete(Filter filter);

    /**
     * Deletes all reesource in the definition
     */
    void deleteAll();
}
