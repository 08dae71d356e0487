/*
 * Serves a custom action that lists the feature permissions granted to the role whose id arrives
 * in the input's id field, split into pivot and menu groups. The administrator role short-circuits
 * to "all" for both groups. For any other role, every permission whose programmatic name starts
 * with "feature" is loaded and checked one by one against the role-permission grant records.
 */
package com.valtarex.mtp.core.security.authorization;

import com.valtarex.mtp.commons.api.db.DatabaseUtility;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.commons.json.ProjectionUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.stereotype.Component;

@Component("roleFeaturePermissionsAction")
public class RoleFeaturePermissionsAction implements OnExecuteCustomAction {
	@Autowired
	private DomainServiceFactory factory;
	private final static String VIEW = ".view";
	private final static String DEFAULT_PLATFORM_ROLE = "trellis.administrator";
	private final static String FEATURE_REGEX = "^feature.*";
	private final static int PARENT_PERMISSION_LENGTH = 3;
	private final static String PIVOT_FEATURES = "pivotFeatures";
	private final static String MENU_FEATURES = "menuFeatures";
	private final static String ALL = "all";
	@Override
	public JsonNode onExecuteCustomAction(JsonNode dataIn) {
		String roleId = dataIn.path("id").asText();

		return getRolePermissions(roleId);
	}

	/**
	 * An unknown role id raises a bad-request error. Each feature permission costs one existence
	 * query, so the work grows with the number of feature permissions.
	 */
	private ObjectNode getRolePermissions(String roleId) {
		JsonNode role = factory.get("roles").getById(roleId, null);
		if (role == null) {
			throw new MtpCoreRuntimeException(MtpCoreError.HTTP_BAD_REQUEST,
					"User Id is missing");
		}
		ObjectNode features = JsonUtil.createObjectNode();
		ArrayNode pivotFeatures = JsonUtil.createArrayNode();
		ArrayNode menuFeatures = JsonUtil.createArrayNode();

		if (DEFAULT_PLATFORM_ROLE.equals(role.path("programmaticName").asText())) {
			features.put(PIVOT_FEATURES, ALL);
			features.put(MENU_FEATURES, ALL);

		} else {
			// Get all permissions and check if this role has them
			ArrayNode allFeaturePermissions = getAllFeaturePermissions();
			for (final JsonNode featurePermission : allFeaturePermissions) {
				final String permissionId = featurePermission.path("_id").asText();
				final String permissionKey = featurePermission.path("programmaticName").asText();
				if (isAssociatedWithRole(roleId, permissionId)) {
					if (isParentPermission(permissionKey)) {
						pivotFeatures.add(featurePermission);
					} else {
						menuFeatures.add(featurePermission);
					}
				}
			}
			features.set(PIVOT_FEATURES, pivotFeatures);
			features.set(MENU_FEATURES, menuFeatures);

		}
		return features;
	}

	private boolean isAssociatedWithRole(String roleId, String permissionId) {
		// Make service call to determine if this role has the given permission
		final DomainService rolePermissionGrants = factory.get("rolepermissiongrants");
		// Builds a criteria document that matches a grant whose sourceId is the role and whose
		// targetId is the permission, and hands its string form to Filter.
		String queryString = Criteria.where("sourceId")
				.is(roleId).and("targetId").is(permissionId).getCriteriaObject().toString();
		return rolePermissionGrants.exists(Filter.create(queryString));
	}
	private ArrayNode getAllFeaturePermissions() {
		// The anchored regex keeps only programmatic names beginning with "feature". The
		// projection limits each returned document to programmaticName and category before the
		// permissions service is queried through DatabaseUtility.
		String queryString = Criteria.where("programmaticName")
				.regex(FEATURE_REGEX).getCriteriaObject().toString();
		Filter filter = Filter.create(queryString);
		filter.setPropertyNames(ProjectionUtil.includeFields(new String[]{"programmaticName", "category"}));
		return DatabaseUtility.getAllEntitiesInService(filter, "permissions", factory);

	}
	/**
	 * Names with at most three dot-separated parts are pivots: "feature.sales.orders" splits into
	 * 3 parts and is a pivot, while "feature.sales.orders.export" splits into 4 and goes to the
	 * menu features.
	 */
	private boolean isParentPermission(String permissionKey) {
		String[] permissionSplits = permissionKey.split("\\.");
		return permissionSplits.length <= PARENT_PERMISSION_LENGTH;
	}

}
