/*
 * Builds a Resource from a parsed plugin descriptor and a package file, then checks the
 * capabilities and requirements that ResourceUtil derives from the descriptor fields and from the
 * file.
 */
package com.valtarex.taf.commons.appmanager.resource.util;

import static org.junit.Assert.assertEquals;

import com.valtarex.taf.commons.appmanager.resource.Attribute;
import com.valtarex.taf.commons.appmanager.resource.Capability;
import com.valtarex.taf.commons.appmanager.resource.Requirement;
import com.valtarex.taf.commons.appmanager.resource.Resource;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.zafarkhaja.semver.Version;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pluginFileBecomesAResourceWithCapabilitiesAndRequirements() throws IOException {
        ObjectNode plugin = (ObjectNode) new ObjectMapper().readTree(("{'name':'alarms','version':'2.1.0',"
                + "'platformVersion':'[1.0,2.0)','dependencies':[{'name':'core','version':'1.0.0'}]}").replace('\'', '"'));
        // The file's name and content feed the 'taf.content' capability checked below.
        File file = folder.newFile("alarms.zip");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));

        Resource resource = ResourceUtil.createResourceFromPlugin(plugin, file);

        List<Capability> capabilities = resource.getCapabilities();
        // Capabilities come in a fixed order: identity, plugin wiring, then content.
        assertEquals(Arrays.asList("taf.identity", "taf.wiring.plugin", "taf.content"),
                capabilities.stream().map(Capability::getNamespace).collect(Collectors.toList()));
        // The version is the identity capability's second attribute and reads back as a semver
        // Version, not a string.
        Attribute version = capabilities.get(0).getAttributes().get(1);
        assertEquals(Version.valueOf("2.1.0"), TypedAttributeHelper.getAttributeValue(version));
        List<Attribute> content = capabilities.get(2).getAttributes();
        // The content path is 'plugins/' followed by the file name.
        assertEquals("plugins/alarms.zip", content.get(0).getValue());
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", content.get(1).getValue());
        // The third content attribute equals the count of the three bytes written to the file.
        assertEquals("3", content.get(2).getValue());

        List<Requirement> requirements = resource.getRequirements();
        // The platformVersion range '[1.0,2.0)' ends up as a directive of the first requirement.
        assertEquals("[1.0,2.0)", requirements.get(0).getDirectives().get(0).getValue());
        // The 'core' dependency becomes the second requirement, with its version in a
        // 'filter-version' attribute.
        assertEquals("core", requirements.get(1).getAttributeValue("taf.wiring.plugin"));
        assertEquals("1.0.0", requirements.get(1).getAttributeValue("filter-version"));
    }
}
