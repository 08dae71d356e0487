/*
 * An event type that differs from its siblings only by class, passing source and entity metadata
 * straight to GenericRepositoryEvent.
 */
package com.valtarex.mtp.core.generic.data.repository.events;

import com.valtarex.mtp.core.generic.data.repository.EntityMetadata;

public class AfterRepoCreateEvent extends GenericRepositoryEvent {
  private static final long serialVersionUID = 4945183334190798084L;

  public AfterRepoCreateEvent(Object source, EntityMetadata emd) {
    super(source, emd);
  }
}
