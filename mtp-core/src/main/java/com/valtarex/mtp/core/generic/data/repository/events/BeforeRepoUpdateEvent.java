/*
 * Carries nothing beyond the base event; listeners select it by class, and the metadata comes from
 * GenericRepositoryEvent.
 */
package com.valtarex.mtp.core.generic.data.repository.events;

import com.valtarex.mtp.core.generic.data.repository.EntityMetadata;

public class BeforeRepoUpdateEvent extends GenericRepositoryEvent {
  private static final long serialVersionUID = 329303238399804933L;

  public BeforeRepoUpdateEvent(Object source, EntityMetadata emd) {
    super(source, emd);
  }
}
