/*
 * Names the schedule change that a RemoteScheduleTask applies when it runs.
 */
package com.valtarex.mtp.core.module.scheduler;

public enum RemoteSchedulerAction {

    CREATE_JOB,
    DELETE_JOB,
    UPDATE_JOB;
}
