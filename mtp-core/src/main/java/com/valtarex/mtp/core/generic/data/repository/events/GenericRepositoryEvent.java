/*
 * Base application event that pairs an event source with a repository's entity metadata; the
 * Before and After subclasses shown add nothing else.
 */
package com.valtarex.mtp.core.generic.data.repository.events;

import com.valtarex.mtp.core.generic.data.repository.EntityMetadata;

import org.springframework.context.ApplicationEvent;

public class GenericRepositoryEvent extends ApplicationEvent {

  private static final long serialVersionUID = 4969931807084586588L;

  private EntityMetadata entityMetadata;    

  public GenericRepositoryEvent(Object source, EntityMetadata emd) {
    super(source);
    this.entityMetadata = emd;
  }

  public EntityMetadata getEntityMetadata() {
    return entityMetadata;
  }

  /**
   * Overwrites the inherited source field, which EventObject otherwise sets only in its
   * constructor.
   */
  public void setSource(Object source) {
    this.source = source;
  }

}
