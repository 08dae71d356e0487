/*
 * Distinguished from its sibling events only by class; the source and entity metadata are kept by
 * GenericRepositoryEvent.
 */
package com.valtarex.mtp.core.generic.data.repository.events;

import com.valtarex.mtp.core.generic.data.repository.EntityMetadata;

public class BeforeRepoCreateEvent extends GenericRepositoryEvent {
  private static final long serialVersionUID = 2848328267023728480L;

  public BeforeRepoCreateEvent(Object source, EntityMetadata emd) {
    super(source, emd);
  }
}
