/*
 * Checks the typed model classes against Jackson trees. A manifest parsed from JSON text is read
 * through Resource, Requirement and Capability wrappers and TypedAttributeHelper, a manifest built
 * in code is compared with the JSON it writes, and a Resource over a null node must fail its
 * assertion.
 */
package com.valtarex.taf.commons.appmanager.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.valtarex.taf.commons.appmanager.resource.Attribute;
import com.valtarex.taf.commons.appmanager.resource.Requirement;
import com.valtarex.taf.commons.appmanager.resource.Resource;
import com.valtarex.taf.commons.appmanager.resource.util.TypedAttributeHelper;
import com.valtarex.taf.plugin.model.runtime.AssertionFailedException;
import com.valtarex.taf.plugin.model.runtime.TypeFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.zafarkhaja.semver.Version;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ApplicationManifestTest {

    /**
     * Swaps single quotes for double quotes before parsing, so the JSON can be written in Java
     * literals without escaping; a value can therefore never contain a single quote.
     */
    private static ObjectNode json(String text) throws IOException {
        return (ObjectNode) new ObjectMapper().readTree(text.replace('\'', '"'));
    }

    @Test
    public void readsResourcesRequirementsAndTypedAttributes() throws IOException {
        ObjectNode node = json("{'_type':'ApplicationManifest','resources':[{'_type':'Resource',"
                + "'capabilities':[{'namespace':'taf.identity','attributes':["
                + "{'name':'version','type':'Version','value':'1.2.0'},{'name':'ports','type':'List<Long>','value':'80,443'}]}],"
                + "'requirements':[{'namespace':'taf.wiring.plugin','attributes':[{'name':'taf.wiring.plugin','value':'core'}],"
                + "'directives':[{'name':'resolution','value':'optional'}]}]}]}");
        ApplicationManifest manifest = TypeFactory.cast(node, ApplicationManifest.class);

        Resource resource = manifest.getResources().get(0);
        // A second read must give the very same Resource instance, not a fresh wrapper over the
        // same node.
        assertSame(resource, manifest.getResources().get(0));
        Requirement requirement = resource.getRequirements().get(0);
        assertEquals("core", requirement.getAttributeValue("taf.wiring.plugin"));
        assertEquals("optional", requirement.getDirectives().get(0).getValue());
        List<Attribute> attributes = resource.getCapabilities().get(0).getAttributes();
        // The attribute's 'type' picks the conversion: 'Version' yields a semver Version, and
        // below, 'List<Long>' splits '80,443' into 80L and 443L.
        assertEquals(Version.valueOf("1.2.0"), TypedAttributeHelper.getAttributeValue(attributes.get(0)));
        assertEquals(Arrays.asList(80L, 443L), TypedAttributeHelper.getAttributeValue(attributes.get(1)));
    }

    @Test
    public void resourcesSetOnAManifestAreWrittenToItsJson() throws IOException {
        Resource resource = Resource.newUntypedInstance();
        // withRequirements creates the missing array first, so add writes the requirement straight
        // into the resource's node.
        resource.withRequirements().add(Requirement.newUntypedInstance().setNamespace("taf.platform"));

        // Both entries have equal ObjectNodes, so the unique list keeps one.
        ApplicationManifest manifest = ApplicationManifest.newUntypedInstance()
                .setResources(Arrays.asList(resource, new Resource(resource.toObjectNode().deepCopy())));

        // No '_type' keys are expected, because both the manifest and the resource were created
        // untyped.
        assertEquals(json("{'resources':[{'requirements':[{'namespace':'taf.platform'}]}]}"), manifest.toObjectNode());
    }

    @Test(expected = AssertionFailedException.class)
    public void resourceOverNoNodeFailsTheAssertion() {
        // Resource's node constructor asserts that its node is not null.
        new Resource((ObjectNode) null);
    }
}
