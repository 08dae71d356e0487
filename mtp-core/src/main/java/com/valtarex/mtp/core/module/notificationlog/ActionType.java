/*
 * Channels through which a logged notification was sent.
 */
package com.valtarex.mtp.core.module.notificationlog;

public enum ActionType {
	
	EMAIL, SMS;

}
