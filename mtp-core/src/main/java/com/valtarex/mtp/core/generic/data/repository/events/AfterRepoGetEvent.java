/*
 * Marker subclass with no fields or logic; the constructor forwards the source and metadata
 * unchanged to the base event.
 */
package com.valtarex.mtp.core.generic.data.repository.events;

import com.valtarex.mtp.core.generic.data.repository.EntityMetadata;

public class AfterRepoGetEvent extends GenericRepositoryEvent {
  private static final long serialVersionUID = -3419933543270823907L;

  public AfterRepoGetEvent(Object source, EntityMetadata emd) {
    super(source, emd);
  }
}
