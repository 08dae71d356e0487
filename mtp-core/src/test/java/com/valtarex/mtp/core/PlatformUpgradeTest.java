package com.valtarex.mtp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.valtarex.mtp.core.module.tenant.TenantService;
import com.valtarex.mtp.core.upgrader.core.CoreAutoLoadProcessor;
import com.valtarex.mtp.core.util.ApplicationContextHolder;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.Collections;

import org.junit.Test;
import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * The upgrade that a start runs on a database of an older version: the autoload's upgrade path
 * from 1.0.0 to the server's version, over a user stored as 1.0.0 stored it.
 */
public class PlatformUpgradeTest {

    @Test
    public void theUpgradePathRewritesUsersOfAnOlderVersionAndStoresTheNewVersion() throws Exception {
        TestServer.baseUrl();
        MongoTemplate mongo = ApplicationContextHolder.getContext().getBean(MongoTemplate.class);
        mongo.getCollection("users").insert(new BasicDBObject("username", "upgraded.user").append("email", "old@example.com")
                .append("firstname", "Old").append("_tenant", ApplicationContextHolder.getContext().getBean(TenantService.class).getTopTenant())
                .append("_type", "UserExt").append("_hierarchy", Collections.singletonList("UserExt")));
        String version = ApplicationContextHolder.getContext().getEnvironment().getProperty("mtp.generic.rest.apiVersion");

        ApplicationContextHolder.getContext().getBean(CoreAutoLoadProcessor.class).processAutoload("1.0.0", version);

        DBObject user = mongo.getCollection("users").findOne(new BasicDBObject("username", "upgraded.user"));
        assertEquals("Internal builtin", user.get("providerType") + " " + user.get("category"));
        assertEquals("old@example.com", ((DBObject) ((java.util.List<?>) ((DBObject) user.get("contactInformation")).get("emails")).get(0)).get("value"));
        assertFalse(user.containsField("email"));
        assertEquals(version, mongo.getCollection("systemsettings").findOne().get("systemVersion"));
        assertEquals(200, TestServer.call("GET", "/api/rest/v1/users", null).status);
    }
}
