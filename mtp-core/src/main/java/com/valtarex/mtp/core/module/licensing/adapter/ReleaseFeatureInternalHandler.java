/*
 * Answers release actions, for one item or a collection, by returning the incoming JSON unchanged,
 * so nothing is released or altered here.
 */
package com.valtarex.mtp.core.module.licensing.adapter;

import com.valtarex.mtp.core.generic.handlers.OnExecuteAction;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCollectionAction;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ReleaseFeatureInternalHandler implements OnExecuteAction, OnExecuteCollectionAction {


  @Override
  public ObjectNode onExecuteCollectionAction(JsonNode dataIn) {
    // The cast needs the incoming node to be a JSON object.
    return (ObjectNode) dataIn;
  }

  @Override
  public JsonNode onExecuteAction(JsonNode dataIn) {
    return dataIn;
  }

}
