/*
 * Reports DOWN while initialization or maintenance is still pending, and UP once neither tracker
 * is pending.
 */
package com.valtarex.mtp.core.health;

import com.valtarex.mtp.core.i18n.MtpI18n;
import com.valtarex.mtp.core.init.tracker.InitProgressTracker;
import com.valtarex.mtp.core.init.tracker.MaintenanceTracker;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.stereotype.Component;

@Component
public class InitializerHealthIndicator implements HealthIndicator {

	public static final String DETAILS = "details";
	
	@Autowired
	private MtpI18n mtpI18n;
	
	/**
	 * A single indicator that reports DOWN, with progress details, while
	 * initialization or maintenance is still pending.
	 */
	@Override
	public Health health() {
		InitProgressTracker itracker = InitProgressTracker.getInstance();
		MaintenanceTracker mtracker = MaintenanceTracker.getInstance();
		Health health;
		
		if (itracker.isPending() || mtracker.isPending()){
			
			// If both trackers are pending, only the initialization progress is reported;
			// maintenance details show once initialization is done.
			ObjectNode progress = itracker.isPending()? 
					itracker.getJsonDetails(mtpI18n):
					mtracker.getJsonDetails(mtpI18n);
			
			health = Health.down().withDetail(DETAILS, progress).build();
		}
		else {
			health = Health.up().build();
		}
		return health;
	}

}
