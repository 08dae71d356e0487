/*
 * Runs command actions synchronously through the job service. accept works on a copy of the
 * action, and for control actions it keeps only one control list. It builds the command parameters
 * from the "template" and wraps them in a sync job that it executes. Building the parameters
 * merges contact lists on repeated runs, composes the message text from placeholders, and replaces
 * ${...} markers with values read by JsonPath from the task context. A result whose state is
 * "Exception" is turned into a thrown exception built from the first reported error. test accepts
 * tasks whose action "_type" is "CommandAction".
 */
package com.valtarex.mtp.core.module.actions.execution;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.support.memory.CustomJacksonJsonNodeJsonProvider;
import com.valtarex.mtp.core.i18n.TafI18n;
import com.valtarex.mtp.core.job.JobService;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.core.module.actions.util.ActionTask;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.google.common.collect.Queues;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.Predicate;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.BlockingDeque;
import java.util.stream.StreamSupport;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrLookup;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

/**
 * Consumes action tasks if the task action description describes a command action.<br>
 * <br>
 * 
 *
 */
public class CommandActionTaskConsumer implements ActionTaskConsumer {

  private static final Logger LOGGER = LoggerFactory.getLogger(CommandActionTaskConsumer.class);

  /**
   * ALWAYS_RETURN_LIST makes every read return a list, even for a single match, and the Jackson
   * node provider makes that list a node; the ArrayNode casts in handleError and lookup rely on
   * this.
   */
  private static final transient Configuration JSONPATH_CONFIGURATION = Configuration.defaultConfiguration()//
      .addOptions(Option.ALWAYS_RETURN_LIST) //
      .jsonProvider(new CustomJacksonJsonNodeJsonProvider());

  /**
   * Selects every error of every result's outcome; handleError uses only the first one.
   */
  private static final JsonPath EXECUTION_RESULT_JSON_PATH = JsonPath.compile("$.results[*].outcome.errors[*]", new Predicate[0]);

  private JobService jobService;

  public CommandActionTaskConsumer(JobService jobService, TafI18n i18n) {
    this.jobService = Objects.requireNonNull(jobService);
    // i18n is not null-checked; only resolveTemplate uses it, and only when "placeholders" is an
    // array.
    this.i18n = i18n;
  }

  private TafI18n i18n;

  public static final String SEND_EMAIL_COMMAND_PROGRAMMATIC_NAME = "tafSendEmail";

  /**
   * Runs only when "placeholders" is an array. It overwrites message.text and message.subject. The
   * text is a title, then one "label: ${name}" line per placeholder, then the comment. Email uses
   * <br/> and &nbsp; for separators and other actions use newlines. The ${name} markers are
   * resolved later by replaceTemplate.
   */
  private JsonNode resolveTemplate(JsonNode dataIn, boolean isEmailAction, ActionTask actionTask) {
    ObjectNode templateNode = (ObjectNode) dataIn;
    if (templateNode.path("placeholders").isArray()) {
      StringBuilder stringBuilder = new StringBuilder();
      String title;
      // A cancel hook uses the end title; otherwise the title depends on whether the task has been
      // repeated.
      if (actionTask.isStartedCancelHook()) {
        title = i18n.getString("taf-plugin-alarm.actionPlaceholder.alarm.title.end");
      } else {
        title = actionTask.getRepeated() == 0? i18n.getString("taf-plugin-alarm.actionPlaceholder.alarm.title.start")
            : i18n.getString("taf-plugin-alarm.actionPlaceholder.alarm.title.start.repeated.times");
      }
      // With a repeated count of 3, each "$$repeated" becomes "3"; a title without the token is
      // unchanged.
      title = title.replace("$$repeated", String.valueOf(actionTask.getRepeated()));
      stringBuilder.append(title);
      if (isEmailAction) {
        stringBuilder.append("<br/> ");
      } else {
        stringBuilder.append("\n ");
      }
      // For placeholder "alarmName" in an email, this appends the label from key
      // "taf-plugin-alarm.actionPlaceholder.alarmName", then ": &nbsp;${alarmName} <br/> ".
      templateNode.withArray("placeholders").forEach(placeholder -> {
        String placeHolderStr = placeholder.asText();
        stringBuilder.append(i18n.getString("taf-plugin-alarm.actionPlaceholder." + placeHolderStr))
            .append(": ");
        if (isEmailAction) {
          stringBuilder.append("&nbsp;");
        }
        stringBuilder.append("${").append(placeHolderStr).append("} ");
        if (isEmailAction) {
          stringBuilder.append("<br/> ");
        } else {
          stringBuilder.append("\n ");
        }

      });
      stringBuilder
          .append(i18n.getString("taf-data-application-defaults.actionType.send_email.template.comment"))
          .append(": ").append(templateNode.path("comment").asText());
      // with("message") creates the message object when it is missing; existing text and subject
      // are overwritten.
      templateNode.with("message").put("text", stringBuilder.toString());
      templateNode.with("message").put("subject",
          i18n.getString("taf-data-application-defaults.actionType.send_email.template.message.subject"));
    }
    return dataIn;
  }

  @Override
  public void accept(ActionTask task, BlockingDeque<ActionTask> executionQueue) {
    // A started cancel hook with a negative repeated count is skipped entirely, and no job runs.
    if (task.isStartedCancelHook() && task.getRepeated() < 0) {
      return;
    }
    JsonNode action = task.getAction();
    // filterAction works on a copy, so the task's action keeps controlList and controlListEnd.
    action = filterAction(((ObjectNode) action).deepCopy(), task.isStartedCancelHook());
    String programmaticName = action.path("commandProgrammaticName").asText();
    JsonNode template = action.path("template");
    boolean isEmailAction = programmaticName.equals(SEND_EMAIL_COMMAND_PROGRAMMATIC_NAME);
    try {
      JsonNode commandParameter = template.deepCopy();
      // Only repeated runs (count 1 or more) combine superiorContacts with contacts.
      if (task.getRepeated() >= 1) {
        upgradeAction(commandParameter);
      }
      // resolveTemplate must run before replaceTemplate because it writes the ${name} markers that
      // replaceTemplate fills. A missing template skips both steps.
      if (!template.isMissingNode()) {
        commandParameter = replaceTemplate(resolveTemplate(commandParameter, isEmailAction, task),
            task.getContext());
      }
      JsonNode job = createJob(programmaticName, commandParameter);
      // Only a result with state "Exception" is treated as a failure; a null result or any other
      // state counts as success.
      JsonNode result = jobService.executeJobSynchronously(job);

      Optional.ofNullable(result)//
          .filter(node -> StringUtils.equals(node.path("state").asText(), "Exception"))//
          .ifPresent(this::handleError);

    } catch (Exception e) {
      LOGGER.debug("Execution of command action with name {} and command programmatic name {} failed.",
          action.path("name").asText(), action.path("commandProgrammaticName").asText(), e);
      // handleError runs inside this try, so its exceptions are also logged and wrapped in a plain
      // RuntimeException.
      throw new RuntimeException(e);
    }

  }

  /**
   * Changes the node it is given, which is why accept passes a deep copy. For a control action,
   * the template is replaced by an object holding only "controlList", taken from "controlListEnd"
   * for a cancel hook and from "controlList" otherwise. Other actions are returned unchanged.
   */
  public JsonNode filterAction(ObjectNode action, boolean isStartCancelHook){
    if (isControlAction(action)) {
      JsonNode template = action.get("template");
      ObjectNode controlList = JsonUtil.createObjectNode();
      action.set("template",
          isStartCancelHook ? controlList.set("controlList", template.get("controlListEnd"))
              : controlList.set("controlList", template.get("controlList")));
    }
    return action;
  }

  private boolean isControlAction(ObjectNode action) {
    return "taf-plugin-rduaengineadapter.sendControl"
        .equals(action.get("commandProgrammaticName").asText());
  }

  private void upgradeAction(JsonNode template){
    // Acts only when both arrays are present, and combines them through JsonUtil.mergeArray.
    if(template.has("contacts") && template.has("superiorContacts")){
      JsonUtil.mergeArray((ArrayNode)template.path("contacts"), (ArrayNode)template.path("superiorContacts"), null);
    }
  }

  private JsonNode replaceTemplate(JsonNode template, JsonNode context) throws IOException {
    StrSubstitutor substitutor = new StrSubstitutor();
    substitutor.setVariableResolver(new JsonPathContextLookup(context));

    // Only an object template is substituted; a top-level array or scalar is returned unchanged.
    Optional.ofNullable(template) //
        .filter(ObjectNode.class::isInstance) //
        .map(ObjectNode.class::cast) //
        .ifPresent(node -> replaceValues(node, substitutor));
    return template;
  }

  private void replaceValues(ObjectNode subject, StrSubstitutor substitutor) {
    // Walks the tree breadth-first with a queue instead of recursion. Text values are substituted
    // in place, and nested arrays and objects are queued for later passes.
    Queue<JsonNode> queue = Queues.newArrayDeque();
    queue.offer(subject);
    while (!queue.isEmpty()) {
      JsonNode node = queue.poll();
      if (node.isArray()) {
        ArrayNode arrayNode = (ArrayNode) node;
        for (int i = 0; i < arrayNode.size(); i++) {
          if (arrayNode.get(i).isTextual()) {
            String result = substitutor.replace(arrayNode.get(i).asText());
            // The substitutor leaves markers it cannot resolve in place, and this call blanks
            // them. For example, "Alarm ${x}" with x unresolved becomes "Alarm  ".
            result = replacePlaceHolderWithBlank(result);
            arrayNode.set(i, new TextNode(result));
          } else if (arrayNode.get(i).isContainerNode()) {
            queue.offer(arrayNode.get(i));
          }
        }
      } else if (node.isObject()) {
        ObjectNode objectNode = (ObjectNode) node;
        Iterator<Map.Entry<String, JsonNode>> iterator = node.fields();
        while (iterator.hasNext()) {
          Map.Entry<String, JsonNode> field = iterator.next();
          JsonNode value = field.getValue();
          if (value.isTextual()) {
            String result = substitutor.replace(value.asText());
            result = replacePlaceHolderWithBlank(result);
            // Overwrites the value under the same key with the substituted text.
            objectNode.put(field.getKey(), result);
          } else if (value.isContainerNode()) {
            queue.offer(value);
          }
        }
      }
    }

  }

  private String replacePlaceHolderWithBlank(String source) {
    // Matches "${", one or more characters other than "}", then "}"; an empty "${}" is not
    // matched.
    String regex = "\\$\\{[^}]+}";
    return source.replaceAll(regex, " ");
  }

  private JsonNode createJob(String commmadProgrammaticName, JsonNode parameter) {
    ObjectNode jobPayload = JsonNodeFactory.instance.objectNode();
    // The "sync" run mode goes with the executeJobSynchronously call in accept.
    jobPayload.set("parameterData", parameter);
    jobPayload.set("runMode", new TextNode("sync"));
    jobPayload.set("commandProgrammaticName", new TextNode(commmadProgrammaticName));
    return jobPayload;
  }

  /**
   * Handles a sync execution error.
   * 
   * @param node JsonNode which is the result of the sync execution of a command
   */
  private void handleError(JsonNode node) {
    ArrayNode errorNodes = (ArrayNode) EXECUTION_RESULT_JSON_PATH.read(node, JSONPATH_CONFIGURATION);
    // select first error node and throw it
    Optional<JsonNode> optional = StreamSupport.stream(errorNodes.spliterator(), false).findFirst();
    if (optional.isPresent()) {
      JsonNode error = optional.get();
      // A missing or non-numeric status falls back to 500. For example, status 404 gives
      // NOT_FOUND; a code HttpStatus does not know makes valueOf throw.
      throw new MtpRuntimeException(null, HttpStatus.valueOf(Integer.valueOf(error.path("status").asInt(HttpStatus.INTERNAL_SERVER_ERROR.value()))),
          error.path("mtpError").asText());
    } else {
      // A result with state "Exception" but no listed errors becomes a 500 error.
      throw new MtpCoreRuntimeException(HttpStatus.INTERNAL_SERVER_ERROR, null);
    }
  }

  static class JsonPathContextLookup extends StrLookup<String> {

    private final JsonNode context;

    public JsonPathContextLookup(JsonNode context) {
      this.context = context;
    }

    @Override
    public String lookup(String key) {
      try {
        // The key is the text inside ${...}, compiled as a JsonPath against the context, for
        // example ${$.alarm.name}. Only the first match is used; no match returns null, and the
        // marker is later blanked.
        JsonPath jsonPath = JsonPath.compile(key, new Predicate[0]);
        ArrayNode result = (ArrayNode) jsonPath.read(context, JSONPATH_CONFIGURATION);
        return StreamSupport.stream(result.spliterator(), false)//
            .findFirst() //
            .map(JsonNode::asText)//
            .map(this::processDateTime)//
            .orElse(null);
      } catch (Exception e) {
        // An invalid path or a failed read is only logged, and null leaves the marker for
        // blanking.
        LOGGER.info("Placeholder could not be replaced because JsonPath: $.{} is invalid for JsonNode: {}.",
            key, context);
        return null;
      }
    }

    // converts ISO instants to the system time zone; other strings are returned unchanged
    private String processDateTime(String string) {
      try {
        // An ISO instant string is re-rendered in the system default zone with its offset and zone
        // id. Any string that is not an instant fails to parse and is returned as it was.
        Instant instant = Instant.parse(string);
        ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(instant, ZoneId.systemDefault());
        return zonedDateTime.format(DateTimeFormatter.ISO_ZONED_DATE_TIME);
      } catch (Exception e) {
        LOGGER.debug(
            "String {} could not be parsed to a date time structure. It is probably not a date time structure.",
            string);
        return string;
      }
    }
  }

  @Override
  public boolean test(ActionTask task) {

    // a _type field equal to CommandAction means the action is a command action
    return Optional.ofNullable(task)//
        .map(ActionTask::getAction) //
        .filter(node -> node.path("_type").asText().equals("CommandAction")) //
        .isPresent();
  }


}
