/*
 * Handles a collection action that takes parameter.userId and fetches that user's permission keys
 * and role names through the user-details accessor. It returns a features field: the string "all"
 * when one of the roles is the administrator role, otherwise an array of feature names derived
 * from the keys.
 */
package com.valtarex.mtp.core.security.authorization;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCollectionAction;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.security.usermanagement.UserDetailsAccessor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Lists the feature permissions of a user; administrators get all features.
 */
@Component("usersFeaturePermissionsAction")
public class UsersFeaturePermissionsAction implements OnExecuteCollectionAction {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(UsersFeaturePermissionsAction.class);

	@Autowired
	private UserDetailsAccessor userDetailsManager;

	private static final String FEATURE = "feature";
	private static final String VIEW = "\\.view";
	private static final String USER_ID_FIELD = "userId";
	private static final String DEFAULT_PLATFORM_ROLE = "trellis.administrator";
	private static final String FEATURES = "features";

	@Override
	public JsonNode onExecuteCollectionAction(JsonNode dataIn) {

		ObjectNode features = JsonUtil.createObjectNode();
		ArrayNode featuresAllowed = JsonUtil.createArrayNode();

		Assert.notNull(dataIn);

		JsonNode inputParam = dataIn.path("parameter");
		// A missing userId reads as empty text through path(), so both a missing and an empty
		// value raise a bad-request error.
		String userId = inputParam.path(USER_ID_FIELD).asText();
		if (StringUtils.isEmpty(userId)) {
			throw new MtpCoreRuntimeException(MtpCoreError.HTTP_BAD_REQUEST,
					"User Id is missing");
		}

		List<String> userPermissions = this.userDetailsManager
				.getUserPermissionKeys(userId);
		List<String> userRoles = getUserRoles(userId);

		LOGGER.info("logged in user is :" + userId);

		if (userRoles.contains(DEFAULT_PLATFORM_ROLE)) {
			features.put(FEATURES, "all");
		} else {

			for (String permission : userPermissions) {
				LOGGER.info("permission is :" + permission);
				if (permission.startsWith(FEATURE)) {
					// Splitting on the regex "\.view" keeps the text before the first occurrence:
					// "feature.reports.view" becomes "feature.reports", and a key without ".view"
					// is kept whole. Duplicates are not removed.
					String feature = permission.split(VIEW)[0];
					featuresAllowed.add(feature);
				}
			}
			LOGGER.info("features allowed are :" + featuresAllowed);
			features.set(FEATURES, featuresAllowed);
		}
		return features;
	}

	/**
	 * Collects the programmaticName of each role node returned for the user, in the order the
	 * accessor yields them. These names are compared against the administrator role above.
	 */
	public List<String> getUserRoles(String userId) {
		List<String> roleList = new ArrayList<String>();

		this.userDetailsManager.getUserRoles(userId)
				.forEach(new Consumer<JsonNode>() {

					@Override
					public void accept(JsonNode jsonNode) {
						roleList.add(jsonNode.get("programmaticName").asText());

					}
				});
			return roleList;
	}

}
