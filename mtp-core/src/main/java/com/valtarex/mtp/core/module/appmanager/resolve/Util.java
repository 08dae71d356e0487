/*
 * Static helpers that read resource metadata. Each resource lookup stops at the first capability
 * in the wanted namespace and returns one attribute from it. If no capability has that namespace,
 * the lookup returns null, or false for isApplication.
 */
package com.valtarex.mtp.core.module.appmanager.resolve;

import com.valtarex.taf.commons.appmanager.resource.Attribute;
import com.valtarex.taf.commons.appmanager.resource.Capability;
import com.valtarex.taf.commons.appmanager.resource.Directive;
import com.valtarex.taf.commons.appmanager.resource.Requirement;
import com.valtarex.taf.commons.appmanager.resource.Resource;
import com.github.zafarkhaja.semver.Version;

import java.util.List;
import java.util.Optional;

public final class Util {
	
	private Util() {
	}

	public static String getContentUrl(Resource resource) {
		List<Capability> caps = resource.getCapabilities();
		for (Capability cap : caps) {
			if (cap.getNamespace().equals("taf.content")) {
				// If the content capability has no url attribute, get() throws
				// NoSuchElementException instead of returning null.
				return cap.getAttributes()
						.stream()
						.filter(a -> "url".equals(a.getName()))
						.findFirst()
						.get()
						.getValue();
			}
		}
		return null;
	}
	
	public static boolean isApplication(Resource resource) {
		List<Capability> caps = resource.getCapabilities();
		for (Capability cap : caps) {
			if (cap.getNamespace().equals("taf.identity")) {
				String type = cap.getAttributes()
						.stream()
						.filter(a -> "type".equals(a.getName()))
						.findFirst()
						.get()
						.getValue();
				// Only the first identity capability is checked, and the type must equal
				// "taf.application" exactly, case included.
				return "taf.application".equals(type);
			}
		}
		return false;
	}

	public static String getSymbolicName(Resource resource) {
		List<Capability> caps = resource.getCapabilities();
		for (Capability cap : caps) {
			if (cap.getNamespace().equals("taf.identity")) {
				// The symbolic name is stored in an attribute that has the same name as its
				// namespace, "taf.identity".
				return cap.getAttributes()
						.stream()
						.filter(a -> "taf.identity".equals(a.getName()))
						.findFirst()
						.get()
						.getValue();
			}
		}
		return null;
	}
	
	public static Version getVersion(Resource resource) {
		List<Capability> caps = resource.getCapabilities();
		for (Capability cap : caps) {
			if (cap.getNamespace().equals("taf.identity")) {
				// The version attribute text is parsed as a semantic version, so a missing
				// attribute makes get() throw.
				return Version.valueOf(cap.getAttributes()
						.stream()
						.filter(a -> "version".equals(a.getName()))
						.findFirst()
						.get()
						.getValue());
			}
		}
		return null;
	}
	
	public static boolean isOptional(Requirement req) {
		Optional<Directive> directive = req.getDirectives()
				.stream()
				.filter(d -> "resolution".equals(d.getName()))
				.findFirst();
		// A requirement with no resolution directive counts as mandatory. The value is matched
		// ignoring case, so "OPTIONAL" also returns true.
		return directive.isPresent() ? "optional".equalsIgnoreCase(directive.get().getValue()) : false;
	}
}
