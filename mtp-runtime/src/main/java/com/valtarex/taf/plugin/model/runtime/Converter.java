package com.valtarex.taf.plugin.model.runtime;

/**
 * Bidirectional conversion between two classes A and B
 *
 * @param <A> source class
 * @param <B> destination class
 */
public abstract class Converter<A, B> {

	/**
	 * Builds a new B from an A; convertTo maps a B back to an A.
	 */
	public abstract B createFrom(A source);

	public abstract A convertTo(B destination);

}
