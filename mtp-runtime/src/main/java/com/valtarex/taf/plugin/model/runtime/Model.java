/*
 * Contract for objects that can present themselves as a Jackson ObjectNode.
 */
package com.valtarex.taf.plugin.model.runtime;

import com.fasterxml.jackson.databind.node.ObjectNode;

public interface Model {
    public ObjectNode toObjectNode ();
}
