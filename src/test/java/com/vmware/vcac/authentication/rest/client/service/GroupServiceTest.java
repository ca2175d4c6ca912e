/*
 * Checks that each GroupService call becomes the right HTTP request against a mock server, and
 * that the answer is read back. Each test first queues the requests it expects, in the order the
 * calls will make them, and then makes the calls. After the test, the support class checks that
 * every queued request came. Query parameters are compared as a set, so their order is free, but a
 * missing or extra parameter fails the match. The last test queues nothing, because its calls must
 * throw before any request is sent.
 */
package com.vmware.vcac.authentication.rest.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpMethod.PUT;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withCreatedEntity;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withNoContent;

import com.vmware.vcac.authentication.rest.client.service.support.GroupSearchCriteria;
import com.vmware.vcac.authentication.rest.client.service.support.PermissionFilter;
import com.vmware.vcac.authentication.rest.stubs.Group;
import com.vmware.vcac.authentication.rest.stubs.Type;
import com.vmware.vcac.authentication.rest.stubs.User;
import com.vmware.vcac.platform.rest.data.PrincipalId;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Tests the group jobs of GroupService: look-up and search, custom groups and their members.
 */
public class GroupServiceTest extends ServiceTestSupport {
    /**
     * These paths are relative to the support root. A single group is addressed by its principal
     * id written as name@domain.
     */
    private static final String GROUPS = "tenants/acme/groups/";
    private static final String ADMINS = GROUPS + "admins@local";
    /**
     * The JSON is written with single quotes, which the helpers turn into double quotes. Bodies
     * are compared as exact strings, so the field order and the explicit nulls must match what the
     * client writes.
     */
    private static final String ADMINS_JSON = "{'principalId':{'name':'admins','domain':'local'},'name':'Admins',"
            + "'description':null,'groupType':'CUSTOM'}";
    private static final String STAFF_JSON = "{'principalId':{'name':'staff','domain':'corp'},'name':null,"
            + "'description':null,'groupType':'SSO'}";
    private static final String ALICE_JSON = "{'principalId':{'name':'alice','domain':'local'},'tenantName':null,'name':null}";
    /**
     * List answers carry their items in a content array.
     */
    private static final String LIST_JSON = "{'content':[" + ADMINS_JSON + "]}";

    private final GroupService service = new GroupService(client);
    /**
     * admins is the custom group under test. staff is a directory group, used both as a parent
     * filter and as a member.
     */
    private final Group admins = group("admins", "local", "Admins", Type.CUSTOM);
    private final Group staff = group("staff", "corp", null, Type.SSO);
    /**
     * Alice's principal id is set in the constructor, because a field initializer can't call a
     * setter.
     */
    private final User alice = new User();

    public GroupServiceTest() {
        alice.setPrincipalId(new PrincipalId("alice", "local"));
    }

    @Test
    public void looksUpAndSearchesGroups() {
        GroupSearchCriteria criteria = new GroupSearchCriteria.Builder("acme").withCriteria("ad").withDomain("local")
                .withParentGroup(staff).withGroupType(Type.CUSTOM).withPermissionFilter(PermissionFilter.NOT_ASSIGNED)
                .build();
        expect(GET, ADMINS).andRespond(json(ADMINS_JSON));
        // The four-argument getGroups sends each argument as its own parameter, and the parent
        // group goes out as the string it was given.
        expect(GET, GROUPS, "criteria=ad", "domain=local", "parentGroup=staff@corp", "groupType=CUSTOM")
                .andRespond(json(LIST_JSON));
        // Through the criteria builder, the parent Group is written as its id (staff@corp), and
        // the permission filter adds permissionFiltered. This is the query above plus that one
        // parameter.
        expect(GET, GROUPS, "criteria=ad", "domain=local", "parentGroup=staff@corp", "groupType=CUSTOM",
                "permissionFiltered=NOT_ASSIGNED").andRespond(json(LIST_JSON));
        // The shared PAGE of page 0 and size 10 becomes page=0 and size=10.
        expect(GET, GROUPS, "groupType=CUSTOM", "page=0", "size=10").andRespond(json(LIST_JSON));

        assertEquals("Admins", service.getGroup("acme", admins.getPrincipalId()).getName());
        // only() asserts that exactly one element came back before it returns that element.
        assertEquals(Type.CUSTOM, only(service.getGroups("acme", "ad", "local", "staff@corp", Type.CUSTOM)).getGroupType());
        assertEquals("Admins", only(service.getGroups(criteria)).getName());
        assertEquals("Admins", only(service.getGroupsByType("acme", Type.CUSTOM, PAGE)).getName());
    }

    @Test
    public void savesUpdatesAndDeletesCustomGroups() {
        URI location = URI.create(ROOT + ADMINS);
        // Saving posts the whole group to the collection path. The URI it returns is the Location
        // of the 201 answer.
        expect(POST, GROUPS).andExpect(body(ADMINS_JSON)).andRespond(withCreatedEntity(location));
        // The update PUTs to the group's own path with a bare simple query parameter that has no
        // value.
        expect(PUT, ADMINS, "simple").andExpect(body(ADMINS_JSON)).andRespond(withNoContent());
        // Delete sends no body and expects 204.
        expect(DELETE, ADMINS).andRespond(withNoContent());

        assertEquals(location, service.saveCustomGroup("acme", admins));
        service.updateCustomGroup("acme", admins);
        service.deleteCustomGroup("acme", admins);
    }

    @Test
    public void managesMembersOfCustomGroup() {
        // Members go in one body with a users array and a groups array. Each member is written as
        // a full object, not only its id.
        String members = "{'users':[" + ALICE_JSON + "],'groups':[" + STAFF_JSON + "]}";
        URI location = URI.create(ROOT + ADMINS);
        expect(POST, ADMINS).andExpect(body(members)).andRespond(withCreatedEntity(location));
        // Replacing the members sends the same body as adding them, but as a PUT instead of a
        // POST.
        expect(PUT, ADMINS).andExpect(body(members)).andRespond(withNoContent());
        // assignUserToGroup reuses the add request with an empty groups array, so a single user
        // goes through the same POST.
        expect(POST, ADMINS).andExpect(body("{'users':[" + ALICE_JSON + "],'groups':[]}"))
                .andRespond(withCreatedEntity(location));
        // One member is removed by its kind and id under the group's path, as users/alice@local or
        // groups/staff@corp.
        expect(DELETE, ADMINS + "/users/alice@local").andRespond(withNoContent());
        expect(DELETE, ADMINS + "/groups/staff@corp").andRespond(withNoContent());
        // When members are listed, the search text goes out as criteria along with the page.
        expect(GET, ADMINS + "/users", "criteria=al", "page=0", "size=10").andRespond(json("{'content':[" + ALICE_JSON + "]}"));
        // Parents are listed under the child group's own id, here staff@corp.
        expect(GET, GROUPS + "staff@corp/parents", "page=0", "size=10").andRespond(json(LIST_JSON));

        List<Group> groups = Collections.singletonList(staff);
        List<User> users = Collections.singletonList(alice);
        assertEquals(location, service.assignGroupsAndUsersToCustomGroup("acme", admins, groups, users));
        service.replaceGroupsAndUsersInCustomGroup("acme", admins, groups, users);
        assertEquals(location, service.assignUserToGroup("acme", alice, admins));
        service.deleteUserFromGroup("acme", admins, alice);
        service.deleteSsoGroupFromGroup("acme", admins, staff);
        assertEquals("alice", only(service.getUsersInGroup("acme", admins, "al", PAGE)).getPrincipalId().getName());
        assertEquals("Admins", only(service.getGroupParents("acme", staff, PAGE)).getName());
    }

    @Test
    public void refusesGroupWithoutPrincipalIdOrMembersBeforeAnyRequest() {
        // A group without a principal id is refused with IllegalArgumentException. Since nothing
        // is queued, any request sent would also fail the test.
        assertThrows(IllegalArgumentException.class, () -> service.deleteCustomGroup("acme", new Group()));
        // An empty groups list together with a null users list counts as no members at all. The
        // message is checked word for word.
        IllegalArgumentException noMembers = assertThrows(IllegalArgumentException.class,
                () -> service.assignGroupsAndUsersToCustomGroup("acme", admins, Collections.emptyList(), null));
        assertEquals("Either groups or users must be provided.", noMembers.getMessage());
    }

    /**
     * Builds a group whose id comes from name and domain. displayName may be null, and it is then
     * written as an explicit null, as in STAFF_JSON.
     */
    private static Group group(String name, String domain, String displayName, Type type) {
        Group group = new Group();
        group.setPrincipalId(new PrincipalId(name, domain));
        group.setName(displayName);
        group.setGroupType(type);
        return group;
    }
}
