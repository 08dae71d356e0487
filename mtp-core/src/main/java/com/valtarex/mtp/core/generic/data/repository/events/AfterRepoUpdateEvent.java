/*
 * Another type-only event; the constructor hands the source and entity metadata to
 * GenericRepositoryEvent and adds nothing.
 */
package com.valtarex.mtp.core.generic.data.repository.events;

import com.valtarex.mtp.core.generic.data.repository.EntityMetadata;

public class AfterRepoUpdateEvent extends GenericRepositoryEvent {
  private static final long serialVersionUID = 4301350682988881759L;

  public AfterRepoUpdateEvent(Object source, EntityMetadata emd) {
    super(source, emd);
  }
}
