/*
 * Checks PrincipalService request by request against a mock server. It covers single look-ups by
 * id object or by string, searches with and without a criteria builder, a user's parent groups,
 * the bulk validity check, and local user create, update and delete. Each test queues its requests
 * in call order, and the support class checks afterwards that all of them came. The tests also pin
 * what is left out of the query: a criteria whose only filter is a parent group without an id
 * sends no filter at all.
 */
package com.vmware.vcac.authentication.rest.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpMethod.PUT;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withCreatedEntity;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withNoContent;

import com.vmware.vcac.authentication.rest.client.service.support.PermissionFilter;
import com.vmware.vcac.authentication.rest.client.service.support.PrincipalSearchCriteria;
import com.vmware.vcac.authentication.rest.stubs.Group;
import com.vmware.vcac.authentication.rest.stubs.PrincipalValidationWrapper;
import com.vmware.vcac.authentication.rest.stubs.Type;
import com.vmware.vcac.authentication.rest.stubs.User;
import com.vmware.vcac.platform.rest.data.PrincipalId;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Tests the principal jobs of PrincipalService: look-up and search, parent groups, the bulk check
 * and local users.
 */
public class PrincipalServiceTest extends ServiceTestSupport {
    /**
     * In paths this id is written as alice@local.
     */
    private static final PrincipalId ALICE = new PrincipalId("alice", "local");
    /**
     * Single-principal paths add a trailing slash, as in alice@local/. Search, create and the bulk
     * check use this bare collection path.
     */
    private static final String USERS = "tenants/acme/principals/";
    /**
     * The field order here must match how the client writes a User, because bodies are compared as
     * exact strings.
     */
    private static final String ALICE_JSON = "{'principalId':{'name':'alice','domain':'local'},'tenantName':'acme','name':'Alice'}";
    /**
     * Parent-group answers in these tests carry only a name. The other group fields stay null.
     */
    private static final String GROUPS_JSON = "{'content':[{'name':'Admins'}]}";

    private final PrincipalService service = new PrincipalService(client);

    @Test
    public void looksUpAndSearchesPrincipals() {
        Group parent = new Group();
        parent.setPrincipalId(new PrincipalId("admins", "local"));
        PrincipalSearchCriteria criteria = new PrincipalSearchCriteria.Builder("acme").withCriteria("al")
                .withDomain("local").withParentGroup(parent).withPermissionFilter(PermissionFilter.ASSIGNED)
                .expandGroups().localUsersOnly().build();
        expect(GET, USERS + "alice@local/").andRespond(json(ALICE_JSON));
        // Two identical GETs are queued, because the PrincipalId overload and the String overload
        // reach the same path.
        expect(GET, USERS + "alice@local/").andRespond(json(ALICE_JSON));
        // These searches take no Pageable, yet they still send page=0 and size=100. The group and
        // subtenant calls elsewhere instead pass a page of size 10.
        expect(GET, USERS, "criteria=al", "domain=local", "parentGroup=admins@local", "page=0", "size=100")
                .andRespond(json("{'content':[" + ALICE_JSON + "]}"));
        // The builder adds permissionFiltered, expandGroups=true and localUsersOnly=true on top of
        // the plain search parameters.
        expect(GET, USERS, "criteria=al", "domain=local", "parentGroup=admins@local", "permissionFiltered=ASSIGNED",
                "expandGroups=true", "localUsersOnly=true", "page=0", "size=100")
                .andRespond(json("{'content':[" + ALICE_JSON + "]}"));
        // getLocalUsers is a search with only localUsersOnly=true. The tenant-only getPrincipals
        // below sends nothing but the page.
        expect(GET, USERS, "localUsersOnly=true", "page=0", "size=100").andRespond(json("{'content':[]}"));
        expect(GET, USERS, "page=0", "size=100").andRespond(json("{'content':[]}"));

        assertEquals("Alice", service.getPrincipal("acme", ALICE).getName());
        assertEquals("Alice", service.getPrincipal("acme", "alice@local").getName());
        assertEquals("alice", only(service.getPrincipals("acme", "al", "local", "admins@local")).getPrincipalId().getName());
        assertEquals("Alice", only(service.getPrincipals(criteria)).getName());
        assertTrue(service.getLocalUsers("acme").isEmpty());
        assertTrue(service.getPrincipals("acme").isEmpty());
    }

    @Test
    public void searchLeavesOutParentGroupWithoutIdAndFalseFlags() {
        // A parent group without a principal id drops the parentGroup parameter instead of
        // throwing. Deleting such a group in GroupService, by contrast, throws.
        PrincipalSearchCriteria criteria = new PrincipalSearchCriteria.Builder("acme").withParentGroup(new Group()).build();
        expect(GET, USERS, "page=0", "size=100").andRespond(json("{'content':[]}"));

        service.getPrincipals(criteria);
    }

    @Test
    public void listsParentGroupsOfUser() {
        User user = new User();
        user.setPrincipalId(ALICE);
        // A user's parent groups are listed under the user's path. The by-type variant adds
        // groupType and takes a bare PrincipalId instead of a User.
        expect(GET, USERS + "alice@local/groups", "page=0", "size=10").andRespond(json(GROUPS_JSON));
        expect(GET, USERS + "alice@local/groups", "groupType=SSO", "page=0", "size=10").andRespond(json(GROUPS_JSON));

        assertEquals("Admins", only(service.getUserParentGroups("acme", user, PAGE)).getName());
        assertEquals("Admins", only(service.getUserParentGroupsByType("acme", ALICE, Type.SSO, PAGE)).getName());
    }

    @Test
    public void checksPrincipalsInBulkInOrder() {
        // The bulk check is a PUT of a JSON array of bare ids in list order. The answer's content
        // array is read back in that same order, which is what the indexed asserts rely on.
        expect(PUT, USERS).andExpect(body("[{'name':'alice','domain':'local'},{'name':'x','domain':'y'}]"))
                .andRespond(json("{'content':[{'principalId':{'name':'alice','domain':'local'},'valid':true},"
                        + "{'principalId':{'name':'x','domain':'y'},'valid':false}]}"));

        List<PrincipalValidationWrapper> result = service.loadPrincipals("acme", Arrays.asList(ALICE, new PrincipalId("x", "y")));
        assertEquals("alice", result.get(0).getPrincipalId().getName());
        assertTrue(result.get(0).isValid());
        assertFalse(result.get(1).isValid());
        // An empty list gives an empty result. No second request is queued, so this call must not
        // reach the server.
        assertTrue(service.loadPrincipals("acme", Collections.emptyList()).isEmpty());
    }

    @Test
    public void createsUpdatesAndDeletesLocalUsers() {
        User user = new User();
        user.setPrincipalId(ALICE);
        user.setTenantName("acme");
        user.setName("Alice");
        URI location = URI.create(ROOT + USERS + "alice@local");
        // Create posts to the collection and returns the Location. Update and delete address the
        // user's own path with its trailing slash.
        expect(POST, USERS).andExpect(body(ALICE_JSON)).andRespond(withCreatedEntity(location));
        expect(PUT, USERS + "alice@local/").andExpect(body(ALICE_JSON)).andRespond(withNoContent());
        expect(DELETE, USERS + "alice@local/").andRespond(withNoContent());

        assertEquals(location, service.createLocalUser(user));
        service.updateLocalUser(user);
        // Delete takes the tenant and the id, not a User, so the tenant comes from the argument
        // here.
        service.deleteLocalUser("acme", ALICE);
    }

    @Test
    public void refusesNullPrincipalIdBeforeAnyRequest() {
        // The cast is needed because null alone would match both the PrincipalId and the String
        // overload. A null id must throw before any request is made.
        assertThrows(IllegalArgumentException.class, () -> service.getPrincipal("acme", (PrincipalId) null));
    }
}
