/*
 * Hooks certificate records so that creates are stamped with a category and updates and deletes
 * are permission-checked. After a delete it reloads the trust store through TrustSynchronizer. The
 * category is read from the "category" field, and a missing or unrecognised value counts as
 * user-defined. An ImpersonationUser principal may change any category, while other or absent
 * authentication may only change user-defined certificates.
 */
package com.valtarex.mtp.core.module.certmanager.support;

import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeDelete;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.model.usermanagement.ImpersonationUser;
import com.valtarex.mtp.core.module.trustmanager.TrustSynchronizer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component("certManagerApplicationEventHandler")
public class CertManagerApplicationEventHandler
		implements OnBeforeCreate, OnBeforeUpdate, OnBeforeDelete, OnAfterDelete {

	private static final Logger LOGGER = LoggerFactory.getLogger(CertManagerApplicationEventHandler.class);
	private static final String CATEGORY = "category";

	@Autowired
	private TrustSynchronizer trustSynchronizer;

	@Override
	public JsonNode onAfterDelete(JsonNode dataIn) {
		LOGGER.debug("Certificate was deleted, reloading trust store: {}", dataIn);
		trustSynchronizer.reloadTrustStore();
		return dataIn;
	}

	@Override
	public JsonNode onBeforeCreate(JsonNode certPayload) {
		// Any category sent by the caller is replaced: it is first set to userDefined, then
		// overwritten with applicationDefined when the principal is an ImpersonationUser. The cast
		// requires the payload to be a JSON object.
		Authentication auth = getAuthentication();
		((ObjectNode) certPayload).put(CATEGORY, Category.USER_DEFINED.certCategory);
		if (auth != null && auth.getPrincipal() instanceof ImpersonationUser) {
			((ObjectNode) certPayload).put(CATEGORY, Category.APPLICATION_DEFINED.certCategory);
		}
		return certPayload;
	}

	@Override
	public JsonNode onBeforeUpdate(JsonNode certPayload) {
		// An update goes through the same permission check as a delete.
		return onBeforeDelete(certPayload);
	}

	@Override
	public JsonNode onBeforeDelete(JsonNode certPayload) {
		validateActionPermitted(certPayload);
		return certPayload;
	}

	/**
	 * No authentication is treated like an ordinary user. For example, a regular user sending
	 * category "builtin" gets TRUST_USER_EDIT_NOT_ALLOWED, while a payload with no category
	 * resolves to USER_DEFINED and is allowed.
	 */
	private void validateActionPermitted(JsonNode certPayload) {
		Authentication auth = getAuthentication();
		// Application user (impersonation) may modify definition even for other
		// categories
		if (auth == null || !(auth.getPrincipal() instanceof ImpersonationUser)) {
			// other users can only modify their own user defined certificates
			Category category = Category.getCategory(certPayload);
			if (!category.equals(Category.USER_DEFINED)) {
				throw new MtpCoreRuntimeException(MtpCoreError.TRUST_USER_EDIT_NOT_ALLOWED);
			}
		}
	}

	/**
	 * Returns the authentication bound to the current security context, which may be null.
	 */
	Authentication getAuthentication() {
		return SecurityContextHolder.getContext().getAuthentication();
	}

	enum Category {
		BUILT_IN("builtin"), APPLICATION_DEFINED("applicationDefined"), USER_DEFINED("userDefined");

		private String certCategory;

		Category(String certCategory) {
			this.certCategory = certCategory;
		}

		/**
		 * Matching uses the stored string, such as "applicationDefined", not the enum constant
		 * name. path().asText() gives "" for a missing field, which matches no category and falls
		 * through to USER_DEFINED.
		 */
		private static Category getCategory(JsonNode certPayload) {
			String jsonDefinedCategory = certPayload.path(CATEGORY).asText();
			for (Category category : Category.values()) {
				if (category.certCategory.equals(jsonDefinedCategory)) {
					return category;
				}
			}
			return USER_DEFINED;
		}

		@Override
		public String toString() {
			return certCategory;
		}
	}
}
