/*
 * Carries a scheduler action and its schedule JSON as a Hazelcast DataSerializable Runnable, so
 * the task can be sent to another cluster member and run there. writeData and readData must handle
 * the fields in the same order: first the action's enum name as UTF text, then the schedule node
 * as an object. When run is called, the restored action picks which SchedulerManager method
 * receives the schedule node.
 */
package com.valtarex.mtp.core.module.scheduler;

import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.nio.ObjectDataInput;
import com.hazelcast.nio.ObjectDataOutput;
import com.hazelcast.nio.serialization.DataSerializable;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteScheduleTask
                implements
                Runnable,
                DataSerializable {

    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteScheduleTask.class);

    private JsonNode scheduleNode;

    private RemoteSchedulerAction action;

    public void setScheduleNode(
                    JsonNode scheduleNode) {
        this.scheduleNode = scheduleNode;
    }

    public void setAction(
                    RemoteSchedulerAction action) {
        this.action = action;
    }

    @Override
    public void writeData(
                    ObjectDataOutput out)
                                throws IOException {
        // The action must be set before serialization, since a null action fails here. The enum
        // name is written rather than its ordinal, so the receiver matches the action by name.
        out.writeUTF(action.name());
        out.writeObject(scheduleNode);
    }

    @Override
    public void readData(
                    ObjectDataInput in)
                                throws IOException {
        String actionStr = in.readUTF();
        // valueOf throws IllegalArgumentException when the name is not one of the constants known
        // on the reading side.
        action = RemoteSchedulerAction.valueOf(actionStr);
        scheduleNode = (JsonNode) in.readObject();
        LOGGER.info("Hi in the readData method: action={},json={}", action, scheduleNode);
    }

    @Override
    public void run() {
        // Uses the SchedulerManager singleton of the JVM that executes run, not that of the member
        // that built the task.
        SchedulerManager manager = SchedulerManager.getInstance();
        LOGGER.debug("Remote scheduler runner: mode={}, schedule={}", action, scheduleNode);

        switch (action) {
            case CREATE_JOB:
                manager.createSchedule(scheduleNode);
                break;
            case DELETE_JOB:
                manager.deleteScheduledJob(scheduleNode);
                break;
            case UPDATE_JOB:
                manager.updateSchedule(scheduleNode);
                break;
            default:
                break;
        }

    }

}
