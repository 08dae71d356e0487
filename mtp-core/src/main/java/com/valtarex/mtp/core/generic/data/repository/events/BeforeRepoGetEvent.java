/*
 * A type-only subclass whose constructor forwards the source and entity metadata to
 * GenericRepositoryEvent without change.
 */
package com.valtarex.mtp.core.generic.data.repository.events;

import com.valtarex.mtp.core.generic.data.repository.EntityMetadata;

public class BeforeRepoGetEvent extends GenericRepositoryEvent {
  private static final long serialVersionUID = -103431252639829221L;

  public BeforeRepoGetEvent(Object source, EntityMetadata emd) {
    super(source, emd);
  }
}
