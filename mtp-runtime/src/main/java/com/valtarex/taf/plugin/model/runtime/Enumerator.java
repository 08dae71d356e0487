/*
 * Contract for enum-like values exposing a name, an integer value and a literal.
 */
package com.valtarex.taf.plugin.model.runtime;

public interface Enumerator {
	public String getName ();
	public int getValue ();
	public String getLiteral ();

}
