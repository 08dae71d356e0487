/*
 * Maps a type name to a class and to a function that builds that class from an ObjectNode, and
 * optionally maps a type name to its supertype names. cast and isInstanceOf read the node's
 * "_type" text, choose the registered class for it, or else the nearest registered supertype
 * assignable to the requested class, and apply or test that class's function. All three static
 * maps share one read-write lock. When nothing is found, the requested class is loaded with
 * initialization and the search runs once more, so loading the class can call register.
 */
package com.valtarex.taf.plugin.model.runtime;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;

public final class TypeFactory {

	/**
	 * Classes are held weakly so the registry does not keep them alive; once a class is collected,
	 * get returns null.
	 */
	private final static Map<String, WeakReference<Class<?>>> MODEL_TO_CLASS = new HashMap<String, WeakReference<Class<?>>>();
	/**
	 * A WeakHashMap keyed by Class, so an entry drops once its class becomes unreachable.
	 */
	private final static Map<Class<?>, Function<ObjectNode, ?>> CLASS_TO_MODEL_FUNCTION = new WeakHashMap<Class<?>, Function<ObjectNode, ?>>();
	/**
	 * Supertype names, nearest first, are tried in that order during lookup.
	 */
	private final static Map<String, List<String>> MODEL_TO_SUPERMODELS = new HashMap<String, List<String>>();
	
	/**
	 * The JSON property whose text names the concrete type.
	 */
	public static final String TYPE_PROPERTY = "_type";

	private final static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private final static ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
	private final static ReentrantReadWriteLock.ReadLock readLock = lock.readLock();

	/**
	 * Registers the heirarchy for a model in this factory
	 * 
	 * @param model
	 *            the model class name
	 * @param supermodels
	 *            the list of supermodels to this model. This should be from
	 *            child to parent. The first model should be it's direct parent.
	 */
	public static void registerHierarchy(String model, List<String> supermodels) {

		// Replaces any earlier list for the same model, and the list is stored as given.
		try {
			writeLock.lock();
			MODEL_TO_SUPERMODELS.put(model, supermodels);
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Gets the model names that have registered hierarchy to them
	 * 
	 * @return the model names
	 */
	public static Set<String> getHierarchyModels() {
		try {
			writeLock.lock();
			// A snapshot copy, so callers can iterate it without holding the lock.
			return new HashSet<String>(MODEL_TO_SUPERMODELS.keySet());
		} finally {
			writeLock.unlock();
		}
	}
	
	/**
	 * Unregister the hierarchy for the model
	 * 
	 * @param model
	 *            the model class name
	 * @return the previous registered hierarchy or null if it was not
	 *         registered before
	 */
	public static List<String> unregisterHierarchy(String model) {
		try {
			writeLock.lock();
			return MODEL_TO_SUPERMODELS.remove(model);
		} finally {
			writeLock.unlock();
		}
	}

	public static void clearHierarchy() {
		try {
			writeLock.lock();
			MODEL_TO_SUPERMODELS.clear();
		} finally {
			writeLock.unlock();
		}
	}
	
	public static <T> void register(String model, Class<T> clazz, Function<ObjectNode, T> function) {
		try {
			writeLock.lock();
			// Re-registering a name drops the function of the class it pointed to before. For
			// example, register("A", X, f) then register("A", Y, g) leaves only Y mapped to g.
			WeakReference<Class<?>> previousClass = MODEL_TO_CLASS.put(model, new WeakReference(clazz));
			if (previousClass != null) {
				CLASS_TO_MODEL_FUNCTION.remove(previousClass.get());
			}
			CLASS_TO_MODEL_FUNCTION.put(clazz, function);
		} finally {
			writeLock.unlock();
		}
	}

	public static List<String> getModels(String model) {
		try {
			readLock.lock();
			// Returns a snapshot of every registered type name.
			return new ArrayList<String>(MODEL_TO_CLASS.keySet());
		} finally {
			readLock.unlock();
		}
	}

	public static Class<?> getModelClass(String model) {
		try {
			readLock.lock();
			WeakReference<Class<?>> clazzRef = MODEL_TO_CLASS.get(model);
			// Null when the name is unknown or its class has been collected.
			return clazzRef != null ? clazzRef.get() : null;

		} finally {
			readLock.unlock();
		}
	}
	
	public static void unregister(String model) {
		try {
			writeLock.lock();
			// Removes the name together with its class's function.
			WeakReference<Class<?>> clazzRef = MODEL_TO_CLASS.remove(model);
			if (clazzRef != null) {
				CLASS_TO_MODEL_FUNCTION.remove(clazzRef.get());
			}
		} finally {
			writeLock.unlock();
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T cast(ObjectNode node, Class<T> clazz) throws IllegalArgumentException {
		// Throws when no function fits, for example when _type names a class that is not a subtype
		// of clazz.
		Function<ObjectNode, T> function = findMappingFunction(node, clazz);
		if (function != null) {
			return function.apply(node);
		} else {
			throw new IllegalArgumentException("ObjectNode can't be cast to " + clazz);
		}
	}

	public static <T> boolean isInstanceOf(JsonNode node, Class<T> clazz) {
		// Only looks for a function and builds nothing.
		return findMappingFunction(node, clazz) != null;
	}

	@SuppressWarnings("unchecked")
	private static <T> Function<ObjectNode, T> findMappingFunction(JsonNode node, Class<T> clazz) {
		return findMappingFunctionImpl(node, clazz, true);
	}

	@SuppressWarnings("unchecked")
    private static <T> Function<ObjectNode, T> findMappingFunctionImpl(JsonNode node, Class<T> clazz, boolean automaticallyRegisterTheClass) {
		Function<ObjectNode, T> function = null;

		if (node instanceof ObjectNode) {
			// A missing property gives a MissingNode, whose asText(null) returns null, so the node
			// falls through to the direct class lookup below.
			String type = node.path(TYPE_PROPERTY).asText(null);
			if (type != null) {
				Class concreteClazz = TypeFactory.getModelClass(type);
				if (concreteClazz == null) {
				    // An unknown type name triggers a load and initialization of the requested
				    // class, then the map is checked again.
				    try {
				        Class.forName(clazz.getName());
				    } catch (ClassNotFoundException e) {				        
				    }
				    concreteClazz = TypeFactory.getModelClass(type);
				} 
				
				// The concrete class must be a subtype of clazz. A node typed as a subclass of
				// clazz maps to that subclass's function, while an unrelated type maps to nothing.
				if (concreteClazz != null && clazz.isAssignableFrom(concreteClazz)){
					try {
						readLock.lock();
						function = (Function<ObjectNode, T>) CLASS_TO_MODEL_FUNCTION.get(concreteClazz);
					} finally {
						readLock.unlock();
					}
                } 
				
			}

			// Walks the supertypes nearest first and takes the first registered one that is
			// assignable to clazz.
			if (function == null && type != null) {
				// search in the hierarchy
				List<String> supermodels = null;
				try {
					readLock.lock();
					supermodels = MODEL_TO_SUPERMODELS.get(type);
				} finally {
					readLock.unlock();
				}

				if (supermodels != null) {
					for (String supertype : supermodels) {
						boolean modelToClassNeeedClean = false;

						try {
							readLock.lock();
							WeakReference<Class<?>> hierachyClassReference = MODEL_TO_CLASS.get(supertype);
							Class<?> hierachyClass = (hierachyClassReference != null) ? hierachyClassReference.get() : null;
							
							// The stale entry is only marked here, because a
							// ReentrantReadWriteLock cannot upgrade a held read lock to a write
							// lock.
							if (hierachyClassReference != null && hierachyClass == null) {
							    modelToClassNeeedClean = true;                             
							}
							
							if (hierachyClass != null && clazz.isAssignableFrom((hierachyClass))) {
								function = (Function<ObjectNode, T>) CLASS_TO_MODEL_FUNCTION.get(hierachyClass);
							}

						} finally {
							readLock.unlock();
						}

						if (modelToClassNeeedClean) {							
                            // cleanup the reference to a class that has been garbage collected						    
						    try {
						        writeLock.lock();
						        WeakReference<Class<?>> classReference = MODEL_TO_CLASS.get(supertype);
						        // Re-checked under the write lock, since another thread may have
						        // re-registered the name after the read lock was released.
						        if (classReference != null && classReference.get() == null){
						            MODEL_TO_CLASS.remove(supertype);
						        }
						    } finally {
						        writeLock.unlock();
						    }
						}
						
						if (function != null) {
							break;
						}
					}
				}
			} else {
				// no type property: look up the requested class directly
				if (function == null) {
					try {
						readLock.lock();
						// Without _type, the requested class's own function is used directly.
						function = (Function<ObjectNode, T>) CLASS_TO_MODEL_FUNCTION.get(clazz);
					} finally {
						readLock.unlock();
					}
				}
			}

            if (function == null && automaticallyRegisterTheClass) {
                // load the class (or its $Proxy companion for interfaces) so it can register itself, then search once more
                try {
                    // For an interface, its nested "$Proxy" class is loaded through clazz's class
                    // loader, with initialization.
                    Class.forName(clazz.getName() + ((clazz.isInterface()) ? "$Proxy" : ""), true, clazz.getClassLoader());
                    // Passing false stops the recursion after one retry; a ClassNotFoundException
                    // leaves function null.
                    function = findMappingFunctionImpl(node, clazz, false);
                } catch (ClassNotFoundException e) {
                }
            }
		}
		// Null for any node that is not an ObjectNode, including null.
		return function;
	}

}
