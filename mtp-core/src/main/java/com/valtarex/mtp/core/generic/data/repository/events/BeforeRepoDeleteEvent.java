/*
 * Adds no state or behaviour; it exists as a separate type while the base event stores the source
 * and metadata.
 */
package com.valtarex.mtp.core.generic.data.repository.events;

import com.valtarex.mtp.core.generic.data.repository.EntityMetadata;

public class BeforeRepoDeleteEvent extends GenericRepositoryEvent {
  private static final long serialVersionUID = -1201686821587194019L;

  public BeforeRepoDeleteEvent(Object source, EntityMetadata emd) {
    super(source, emd);
  }
}
