/*
 * Exports recent event records to a timestamped CSV file when a command job runs. The job's
 * parameterData supplies a look-back window and a target location. getQuery turns the window into
 * a timestamp filter and getFileLocation builds the output path. Both are passed to ExportService
 * with the events export mapping, and no result node is returned.
 */
package com.valtarex.mtp.core.generic.commands;

import com.valtarex.mtp.core.bundle.filesystem.FileUtils;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCommand;
import com.valtarex.mtp.core.module.export.ExportService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(value = "exportEventsToCsvHandler")
public class ExportEventsToCsvCommandHandler implements OnExecuteCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExportEventsToCsvCommandHandler.class);
    private static final String CMD_PARAM_DAYS = "days";
    private static final String CMD_PARAM_HOURS = "hours";
    private static final String CMD_PARAM_TIME_TO_INCLUDE = "timeToInclude";
    private static final String CMD_PARAM_FILE_LOCATION = "fileLocation";
    private static final String EVENTS_EXPORT_MAPPING = "eventsExportData";
    private static final String EVENT_SERVICE = "events";
    /**
     * Time parts are joined by hyphens rather than colons, and the name is printed in UTC.
     */
    private String fileNameFormat = "yyyy-MM-dd'T'HH-mm-ss-SSS";


    @Autowired
    ExportService exportService;

    @Override
    public ObjectNode onExecuteCommand(JsonNode job) {
        JsonNode params = job.path("parameterData");

        String query = getQuery(params);

        String finalFileLocation = getFileLocation(params);

        exportService.exportDataToCsv(EVENT_SERVICE, query, EVENTS_EXPORT_MAPPING, finalFileLocation);

        return null;
    }

    protected String getFileLocation(JsonNode params) {
        // The adjusted location is joined directly to "events-", the UTC time and ".csv"; no
        // separator is added here.
        return new StringBuilder().append(FileUtils.adjustBackPath(params.path(CMD_PARAM_FILE_LOCATION).asText())).append(EVENT_SERVICE).append("-")
                .append(DateTimeFormat.forPattern(fileNameFormat).withZoneUTC().print(new DateTime())).append(".csv").toString();
    }

    protected String getQuery(JsonNode params) {
        // Missing hours or days read as 0 through asInt, so an empty window filters from the
        // current instant.
        Integer hours = params.path(CMD_PARAM_TIME_TO_INCLUDE).path(CMD_PARAM_HOURS).asInt();
        Integer days = params.path(CMD_PARAM_TIME_TO_INCLUDE).path(CMD_PARAM_DAYS).asInt();

        LOGGER.debug("time limit set to {} days  and {} hours ago", days, hours);
        // Both parts are reduced to hours: days 2 and hours 3 give a limit 51 hours before now.
        DateTime timeLimit = DateTime.now().minusHours(hours + (days * 24));

        String dateTime = ISODateTimeFormat.dateTime().withZoneUTC().print(timeLimit);

        LOGGER.debug("time limit {} ", dateTime);
        // The filter keeps records whose timestamp is at or after the limit, written as an
        // ISO-8601 UTC string.
        return "{timestamp :{ $gte : '" + dateTime + "'}}";
    }
}
