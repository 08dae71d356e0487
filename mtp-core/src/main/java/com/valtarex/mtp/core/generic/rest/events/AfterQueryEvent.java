/*
 * Event that takes any object as source, not only JSON, and reports itself as not auditable,
 * overriding the base default of true.
 */
package com.valtarex.mtp.core.generic.rest.events;

import com.valtarex.mtp.core.model.common.MetaDataDefinition;

public class AfterQueryEvent extends GenericApplicationEvent {

    private static final long serialVersionUID = 2245333510513342833L;

    public AfterQueryEvent(Object source, MetaDataDefinition metaDataDefinition) {
        super(source, metaDataDefinition);
    }

    @Override
    public boolean isAuditable() {
        return false;
    }
    
       


}
