/*
 * Hooks into the create and query lifecycle of events. Before a create, a missing or empty text
 * timestamp is filled with the current UTC time. After a create, underscore-prefixed fields other
 * than _id are removed and the record is copied into the eventsgrid service. After a query, each
 * event in the result array gets descriptions from its message and a severity display name from
 * the eventseverities dictionary. When the eventtypes service is available, each event also gets
 * descriptions from its event-type entry, with ${name} placeholders filled from its parameters.
 * Dictionary lookups go through caches built per query call, so each distinct name is fetched at
 * most once per call.
 */
package com.valtarex.mtp.core.module.events;

import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnAfterQuery;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.util.FilterUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;

/**
 * Handler class which contains the logic to process the event creation.
 *
 * implements {@link OnAfterQuery} interface to fill in the calculated description and severity
 * fields of queried events.
 *
 */
@Component("eventCreateHandler")
public class EventCreateHandler implements OnAfterCreate, OnBeforeCreate, OnAfterQuery {

  private static final Logger LOGGER = LoggerFactory.getLogger(EventCreateHandler.class);

  protected static final String EVENTSGRID = "eventsgrid";
  protected static final String EVENTTYPES = "eventtypes";
  protected static final String EVENTSEVERITIES = "eventseverities";

  protected static final String TIMESTAMP = "timestamp";
  protected static final String TYPE_FIELD = "type";
  protected static final String MESSAGE_FIELD = "message";
  protected static final String SEVERITY_FIELD = "severity";
  protected static final String PARAMETERS_FIELD = "parameters";
  protected static final String DISPLAYNAME_FIELD = "displayName";
  protected static final String SHORTDESCRIPTION = "shortDescription";
  protected static final String LONGDESCRIPTION = "longDescription";
  protected static final String PROGRAMMATICNAME = "programmaticName";
  protected static final String SEVERITYPROGRAMMATICNAME = "severityProgrammaticName";


  /**
   * Names starting with this prefix are treated as private and dropped after create.
   */
  private static final String PREFIX = "_";
  private static final String ID = "_id";

  @Autowired
  private DomainServiceFactory factory;

  /**
   * Default Constructor.
   */
  public EventCreateHandler() {

  }

  @Override
  public JsonNode onAfterCreate(JsonNode dataIn) {

    LOGGER.debug("EventCreateHandler.onAfterCreate called.");

    // strip out the private fields
    removePrivateFields(dataIn);

    DomainService service = factory.get(EVENTSGRID);
    service.create(dataIn);

    return dataIn;
  }

  @Override
  public JsonNode onBeforeCreate(JsonNode dataIn) {

    // check for timestamp being set, if it isn't...add now
    if (!dataIn.path(TIMESTAMP).isTextual() || dataIn.path(TIMESTAMP).asText().isEmpty()) {

      // The cast requires an object root.
      populateTimestamp((ObjectNode) dataIn);
    }

    return dataIn;
  }
  @Override
  public JsonNode onAfterQuery(JsonNode dataIn) {

    LOGGER.debug("EventCreateHandler.onAfterQuery called.");
    DomainService service = null;
    try {
      // If eventtypes is unavailable, service stays null. Events then get only their message-based
      // descriptions and severity.
      if (factory.isAvailable(EVENTTYPES)) {
        service = factory.get(EVENTTYPES);
      }

      // The cast requires the query result to be an array. A ClassCastException here is not caught
      // below.
      ArrayNode all = (ArrayNode) dataIn;

      // This cache is built lazily, on the first event that needs it, so no cache exists when
      // service is null or every event is skipped.
      LoadingCache<String, Optional<JsonNode>> programmaticNameToEventType = null;

      // A new cache is made on each call, so dictionary changes are picked up by the next query.
      LoadingCache<String, String> calculatedSeverityCache = createCalculatedSeverityCache();

      for (JsonNode jsonNode : all) {
        JsonNode programmaticName = jsonNode.get(TYPE_FIELD);
        JsonNode message = jsonNode.get(MESSAGE_FIELD);
        JsonNode parameters = jsonNode.get(PARAMETERS_FIELD);
        JsonNode severityProgrammaticName = jsonNode.get(SEVERITYPROGRAMMATICNAME);

        // Events lacking either field are left untouched, even when they carry a message.
        if (programmaticName == null || severityProgrammaticName == null) {
          LOGGER.debug("Cannot Calcuate Fields because required fields are not present");
          continue;
        }

        // The message fills both descriptions as defaults. Event-type entries overwrite them
        // further down.
        if (message != null) {
          ((ObjectNode) jsonNode).put(SHORTDESCRIPTION, message.asText());
          ((ObjectNode) jsonNode).put(LONGDESCRIPTION, message.asText());
        }

        // getUnchecked wraps loader failures in UncheckedExecutionException, which is handled by
        // the catch blocks at the end.
        String caluclatedSeverity = calculatedSeverityCache.getUnchecked(severityProgrammaticName.asText()); 
        ((ObjectNode) jsonNode).put(SEVERITY_FIELD, caluclatedSeverity);

      
        if (service != null) {
          // check the GDD termName database entry

          LOGGER.debug("Looking for dictonary event term {}", programmaticName.asText());

          // initialize the cache for looking up GDD EventTypes
          if (programmaticNameToEventType == null) {
            programmaticNameToEventType = createProgrammaticNameToEventTypeCache(service);
          }

          // Names with no entry are cached as empty, so a missing type is not queried again within
          // this call.
          Optional<JsonNode> eventType = programmaticNameToEventType.getUnchecked(programmaticName.asText());

          if (eventType.isPresent()) {
            JsonNode termEntry = eventType.get();

            if (termEntry != null) {
              // update the event type Name
              JsonNode nodeDisplayName = termEntry.get(DISPLAYNAME_FIELD);

              if (nodeDisplayName != null) {
                LOGGER.debug("Term {} GDD displayName: {} ", programmaticName,
                        nodeDisplayName.asText());
                // now replace the string with the variables if it is defined
                String shortDescription = createDescription(nodeDisplayName.asText(), parameters);

                ((ObjectNode) jsonNode).put(SHORTDESCRIPTION, shortDescription);
                LOGGER.debug("Term {} Final displayName: {} ", programmaticName,
                             shortDescription);
              }

              // Each description is overwritten only when the entry defines it. Otherwise the
              // message-based default remains.
              JsonNode nodeLongDescription = termEntry.get(LONGDESCRIPTION);

              if (nodeLongDescription != null) {
                LOGGER.debug("Term {} GDD longDescription: {} ", programmaticName,
                        nodeLongDescription.asText());
                String longDescription = createDescription(nodeLongDescription.asText(), parameters);

                LOGGER.debug("Term {} Final longDescription: {} ", programmaticName,
                             longDescription);

                ((ObjectNode) jsonNode).put(LONGDESCRIPTION, longDescription);
              }
            }
          }

        }
      }
    } catch (MtpCoreRuntimeException e) {
      // Events processed before the failure keep their computed fields. The rest are returned
      // unchanged.
      LOGGER.error("Cannot Update Calculated Event Fields - Dictionary service `eventtypes` is not available ", e);
    } catch (UncheckedExecutionException e) {
      // Only a wrapped MtpCoreRuntimeException is logged. Any other loader failure propagates to
      // the caller.
      if (!(e.getCause() instanceof MtpCoreRuntimeException)) {
        throw e;
      }
      LOGGER.error("Cannot Update Calculated Event Fields - Dictionary service `eventtypes` is not available ", e.getCause());
    }

    // The same array is returned, with its elements modified in place.
    return dataIn;
  }

  /**
   * The cache has no size or expiry limit and lives only for one onAfterQuery call.
   */
  private LoadingCache<String, Optional<JsonNode>> createProgrammaticNameToEventTypeCache(DomainService service) {
    return CacheBuilder.newBuilder()
                .build(new CacheLoader<String, Optional<JsonNode>>() {

                  @Override
                  public Optional<JsonNode> load(String key) throws Exception {
                    // No paging is passed, and only the first matching entry is used.
                    Page<JsonNode> terms = service.getPage(null, 
                                                           FilterUtils.getStringFilter(PROGRAMMATICNAME, key));

                    if (terms.hasContent()) {
                      return Optional.<JsonNode>ofNullable(terms.getContent().get(0));
                    }

                    return Optional.<JsonNode>empty();
                  }
                });
  }

  private LoadingCache<String, String> createCalculatedSeverityCache() {
    return CacheBuilder.newBuilder()
                .build(new CalculatedSeverityCacheLoader());
  }

  /**
   * Resolves a severity programmatic name to its display name. It falls back to the name itself
   * when the service is unavailable, finds nothing, or the entry has no displayName. For example,
   * an unmatched "CRIT" stays "CRIT".
   */
  private class  CalculatedSeverityCacheLoader extends CacheLoader<String, String> {
  
      @Override
      public String load(String severityProgrammaticName) throws Exception {
        // Availability is checked on each load, that is, once per distinct name per query.
        if (!factory.isAvailable(EVENTSEVERITIES)) {
          return severityProgrammaticName;
        }
        
        DomainService service = factory.get(EVENTSEVERITIES);

        if (service != null) {
          Page<JsonNode> terms = service.getPage(null, 
                                                 FilterUtils.getStringFilter(PROGRAMMATICNAME, 
                                                                             severityProgrammaticName));

          if (!terms.getContent().isEmpty()) {
            JsonNode termEntry = terms.getContent().get(0);

            if (termEntry != null) {
              // update the event  severity name
              JsonNode nodeSeverity = termEntry.get(DISPLAYNAME_FIELD);

              if (nodeSeverity != null) {
                LOGGER.debug("Term {} GDD displayName: {} ", severityProgrammaticName, nodeSeverity.asText());
                return nodeSeverity.asText();
              }
            }
          }
        }

        return severityProgrammaticName;
      }
  } 

  /**
   * Look for strings like ${xxx} where xxx has to match a key in nodeParameters and replan the
   * string with the value.
   * 
   * @param nodeParameters we are passed
   * @param description to check for substitution
   * @return final string with substitutions done
   */
  private String createDescription(String description, JsonNode nodeParameters) {
    // For "Door ${door} opened" and parameters {"door":"A1"}, the result is "Door A1 opened".
    // Placeholders with no matching parameter are left as written.
    String result = description;

    if (nodeParameters != null) {
      Iterator<String> i = nodeParameters.fieldNames();

      while (i.hasNext()) {
        String key = i.next();
        // Non-text values are rendered with asText, so the number 5 becomes "5".
        String value = nodeParameters.get(key).asText();

        LOGGER.trace("Param {}  Value {}", key, value);
        
        // Pattern.quote makes ${key} match literally, and quoteReplacement keeps any $ or \ in the
        // value literal. Every occurrence is replaced.
        result = result.replaceAll(Pattern.quote("${" + key + "}"), Matcher.quoteReplacement(value));
      }

    }
    
    return result;
  }

  /**
   * @param dataIn which contains the application data. Remove all of the private fields
   */
  private void removePrivateFields(JsonNode dataIn) {
    Iterator<String> properties = dataIn.fieldNames();
    // Names are collected first and removed in one call afterwards, so the object is not changed
    // while its field names are being iterated.
    Collection<String> privateFieldNames = new ArrayList<>();

    while (properties.hasNext()) {
      String entry = properties.next();

      // filter out the keys that start with private field and keep _id
      if (entry.startsWith(PREFIX) && !entry.equalsIgnoreCase(ID)) {
        // The comparison ignores case, so "_ID" is kept as well.
        privateFieldNames.add(entry);
      }
    }
    ((ObjectNode) dataIn).remove(privateFieldNames);
  }

  private void populateTimestamp(ObjectNode dataIn) {
    // Prints the ISO form yyyy-MM-ddTHH:mm:ss.SSS with a trailing Z for UTC.
    DateTimeFormatter fmt = ISODateTimeFormat.dateTime().withZoneUTC();
    String dateTime = fmt.print(new DateTime());
    dataIn.put(TIMESTAMP, dateTime);
  }
}
