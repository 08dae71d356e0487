/*
 * Holds no state of its own; listeners tell it apart by type, while the source and metadata live
 * in GenericRepositoryEvent.
 */
package com.valtarex.mtp.core.generic.data.repository.events;

import com.valtarex.mtp.core.generic.data.repository.EntityMetadata;

public class AfterRepoDeleteEvent extends GenericRepositoryEvent {
  private static final long serialVersionUID = -6904390811431066744L;

  public AfterRepoDeleteEvent(Object source, EntityMetadata emd) {
    super(source, emd);
  }
}
