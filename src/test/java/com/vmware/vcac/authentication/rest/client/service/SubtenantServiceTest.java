/*
 * Checks SubtenantService against a mock server. It covers subtenant create, read, list, update
 * and delete; the roles of a subtenant and of a principal; the principals in a role; and searches
 * across subtenants. Each test queues its requests in call order before making the calls, and the
 * support class checks after each test that all of them came. Calls that take several subtenants
 * send the id list as a JSON array body in a PUT, with any filters in the query. The last test
 * checks that empty lists and a blank tenant are refused before any request.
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

import com.vmware.vcac.authentication.rest.stubs.Subtenant;
import com.vmware.vcac.authentication.rest.stubs.SubtenantPrincipalsData;
import com.vmware.vcac.authentication.rest.stubs.SubtenantRole;
import com.vmware.vcac.platform.rest.data.PrincipalId;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Tests the subtenant jobs of SubtenantService: subtenants, their roles, and the principals in
 * those roles.
 */
public class SubtenantServiceTest extends ServiceTestSupport {
    private static final PrincipalId ALICE = new PrincipalId("alice", "local");
    private static final String SUBTENANTS = "tenants/acme/subtenants/";
    /**
     * BG1 ends in a slash, but some paths use SUBTENANTS plus bg1 without one. The two forms are
     * not interchangeable.
     */
    private static final String BG1 = SUBTENANTS + "bg1/";
    private static final String MANAGER = BG1 + "roles/mgr";
    private static final String BG1_JSON = "{'id':'bg1','name':'Business'}";
    private static final String SUBTENANTS_JSON = "{'content':[" + BG1_JSON + "]}";
    private static final String MANAGER_JSON = "{'id':'mgr','name':'Manager'}";
    /**
     * A bare principal id: this is how ids appear in request bodies and inside each principal
     * entry.
     */
    private static final String ALICE_ID_JSON = "{'name':'alice','domain':'local'}";
    private static final String PRINCIPALS_JSON = "{'content':[{'principalId':" + ALICE_ID_JSON + "}]}";

    private final SubtenantService service = new SubtenantService(client);

    @Test
    public void createsReadsListsUpdatesAndDeletesSubtenants() {
        Subtenant subtenant = new Subtenant();
        subtenant.setId("bg1");
        subtenant.setName("Business");
        URI location = URI.create(ROOT + SUBTENANTS + "bg1");
        // Create posts the subtenant to the collection path and gets back a Location that has no
        // trailing slash.
        expect(POST, SUBTENANTS).andExpect(body(BG1_JSON)).andRespond(withCreatedEntity(location));
        // createSubtenant returns a Subtenant, not the URI. It follows the Location with a GET of
        // that exact path and returns what it reads. getSubtenant then uses the slashed path on
        // the next line.
        expect(GET, SUBTENANTS + "bg1").andRespond(json(BG1_JSON));
        expect(GET, BG1).andRespond(json(BG1_JSON));
        expect(GET, SUBTENANTS, "page=0", "size=10").andRespond(json(SUBTENANTS_JSON));
        // Update puts the full subtenant body to the slashed path.
        expect(PUT, BG1).andExpect(body(BG1_JSON)).andRespond(withNoContent());
        expect(DELETE, BG1).andRespond(withNoContent());

        assertEquals("Business", service.createSubtenant("acme", subtenant).getName());
        assertEquals("Business", service.getSubtenant("acme", "bg1").getName());
        assertEquals("bg1", only(service.getSubtenants("acme", PAGE)).getId());
        service.updateSubtenant("acme", subtenant);
        service.deleteSubtenant("acme", "bg1");
    }

    @Test
    public void managesSubtenantRoles() {
        SubtenantRole manager = new SubtenantRole();
        manager.setId("mgr");
        manager.setName("Manager");
        URI location = URI.create(ROOT + BG1 + "roles/");
        expect(GET, BG1 + "roles/", "page=0", "size=10").andRespond(json("{'content':[" + MANAGER_JSON + "]}"));
        // addRoles posts the roles as a JSON array, even when there is only one, and returns the
        // Location of the 201 answer.
        expect(POST, BG1 + "roles/").andExpect(body("[" + MANAGER_JSON + "]")).andRespond(withCreatedEntity(location));
        // A single role is deleted by id under roles/, with no trailing slash.
        expect(DELETE, MANAGER).andRespond(withNoContent());
        // A principal's roles are listed under that principal's id inside the subtenant.
        expect(GET, BG1 + "principals/alice@local/roles", "page=0", "size=10")
                .andRespond(json("{'content':[" + MANAGER_JSON + "]}"));

        assertEquals("mgr", only(service.getSubtenantRoles("acme", "bg1", PAGE)).getId());
        assertEquals(location, service.addRoles("acme", "bg1", Collections.singletonList(manager)));
        service.deleteSubtenantRole("acme", "bg1", "mgr");
        assertEquals("Manager", only(service.getSubtenantRolesByPrincipal("acme", "bg1", ALICE, PAGE)).getName());
    }

    @Test
    public void managesPrincipalsInRoles() {
        URI location = URI.create(ROOT + MANAGER + "/principals/");
        expect(GET, MANAGER + "/principals/", "page=0", "size=10").andRespond(json(PRINCIPALS_JSON));
        // Principals are added to a role as an array of bare ids, not as wrapped principal
        // objects.
        expect(POST, MANAGER + "/principals/").andExpect(body("[" + ALICE_ID_JSON + "]")).andRespond(withCreatedEntity(location));
        // deleteSubtenantRolePrincipal takes the id as a name@domain string and puts it into the
        // path as it is.
        expect(DELETE, MANAGER + "/principals/alice@local").andRespond(withNoContent());
        // The look-up across subtenants is a PUT to roles/mgr/principals/ directly under
        // subtenants/. The subtenant ids are the body and the boolean is sent as
        // resolvePrincipals. Each result keeps its own subtenant id, so bg2 comes back with an
        // empty list rather than being dropped.
        expect(PUT, SUBTENANTS + "roles/mgr/principals/", "resolvePrincipals=true").andExpect(body("['bg1','bg2']"))
                .andRespond(json("{'content':[{'subtenantId':'bg1','principals':[{'principalId':" + ALICE_ID_JSON
                        + "}]},{'subtenantId':'bg2','principals':[]}]}"));

        assertEquals("alice", only(service.getSubtenantRolePrincipals("acme", "bg1", "mgr", PAGE)).getPrincipalId().getName());
        assertEquals(location, service.addPrincipals("acme", "bg1", "mgr", Collections.singletonList(ALICE)));
        service.deleteSubtenantRolePrincipal("acme", "bg1", "mgr", "alice@local");
        // The asserts read the results by index, which relies on them coming back in the order of
        // the ids sent.
        List<SubtenantPrincipalsData> data = service.getSubtenantsRolesPrincipals("acme", Arrays.asList("bg1", "bg2"), "mgr", true);
        assertEquals("bg1", data.get(0).getSubtenantId());
        assertEquals("alice", only(data.get(0).getPrincipals()).getPrincipalId().getName());
        assertEquals("bg2", data.get(1).getSubtenantId());
    }

    @Test
    public void findsSubtenantsOfPrincipal() {
        // A principal's subtenants are looked up from the principal's side of the tenant, not
        // under subtenants/.
        String path = "tenants/acme/principals/alice@local/subtenants/";
        expect(GET, path, "page=0", "size=10").andRespond(json(SUBTENANTS_JSON));
        // The by-role variant adds role. Passing true to the principal-and-role variant also adds
        // expandGroups=true.
        expect(GET, path, "role=mgr", "page=0", "size=10").andRespond(json(SUBTENANTS_JSON));
        expect(GET, path, "role=mgr", "expandGroups=true", "page=0", "size=10").andRespond(json(SUBTENANTS_JSON));

        assertEquals("bg1", only(service.findSubtenantsByPrincipal("acme", ALICE, PAGE)).getId());
        assertEquals("bg1", only(service.getSubtenantsByUserAndRole("acme", ALICE, "mgr", PAGE)).getId());
        assertEquals("bg1", only(service.getSubtenantsByPrincipalAndRole("acme", ALICE, "mgr", true, PAGE)).getId());
    }

    @Test
    public void findsPrincipalsOfSubtenants() {
        // Search within one subtenant is a GET with criteria and the page. The by-role variant on
        // the next line adds role.
        expect(GET, BG1 + "principals/", "criteria=al", "page=0", "size=10").andRespond(json(PRINCIPALS_JSON));
        expect(GET, BG1 + "principals/", "criteria=al", "role=mgr", "page=0", "size=10").andRespond(json(PRINCIPALS_JSON));
        // Search across subtenants is a PUT with the ids as the body. Its query carries only
        // criteria and role, so no page parameters are sent even though a Pageable is passed.
        expect(PUT, SUBTENANTS + "principals/", "criteria=al", "role=mgr").andExpect(body("['bg1']"))
                .andRespond(json(PRINCIPALS_JSON));

        assertEquals("alice", only(service.getPrincipalsBySubtenant("acme", "bg1", "al", PAGE)).getPrincipalId().getName());
        assertEquals("alice", only(service.getPrincipalsBySubtenantAndRole("acme", "bg1", "al", "mgr", PAGE))
                .getPrincipalId().getName());
        assertEquals("alice", only(service.getPrincipalsBySubtenantsAndRole("acme", Collections.singletonList("bg1"),
                "al", "mgr", PAGE)).getPrincipalId().getName());
    }

    @Test
    public void refusesEmptyListsBeforeAnyRequest() {
        // Empty role and principal lists throw IllegalArgumentException. Nothing is queued, so any
        // request sent would fail the test.
        assertThrows(IllegalArgumentException.class, () -> service.addRoles("acme", "bg1", Collections.emptyList()));
        assertThrows(IllegalArgumentException.class, () -> service.addPrincipals("acme", "bg1", "mgr", Collections.emptyList()));
        // A blank tenant is refused even when the subtenant list is valid.
        assertThrows(IllegalArgumentException.class,
                () -> service.getSubtenantsRolesPrincipals("", Collections.singletonList("bg1"), "mgr", true));
        // An empty subtenant list passed with null criteria and a null role is refused as well.
        assertThrows(IllegalArgumentException.class,
                () -> service.getPrincipalsBySubtenantsAndRole("acme", Collections.emptyList(), null, null, PAGE));
    }
}
