/*
 * Exercises TokenService against expected HTTP calls: issuing a bearer token from credentials,
 * issuing suite tokens with and without a signing certificate, wrapping them as plain or signed
 * authentications, and checking and revoking tokens. Each test registers its expectations first
 * and then calls the service in the same order, so each call must match the next expected method,
 * path and, where given, body. The shared TOKEN_JSON answer lets every issuing test check the same
 * id, expiry and tenant.
 */
package com.vmware.vcac.authentication.rest.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.HEAD;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withNoContent;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.vmware.vcac.authentication.rest.stubs.SuiteTokenRequest;
import com.vmware.vcac.authentication.rest.stubs.UserTokenResource;
import com.vmware.vcac.platform.rest.client.authentication.BearerTokenAuthentication;
import com.vmware.vcac.platform.rest.client.authentication.SignedBearerTokenAuthentication;

import java.io.ByteArrayInputStream;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.junit.Test;
import org.springframework.http.HttpStatus;

/**
 * Tests the token jobs of TokenService: bearer and suite tokens, their check and revocation.
 */
public class TokenServiceTest extends ServiceTestSupport {
    /** A self-signed test certificate, Base64 of its DER encoding. */
    private static final String CERTIFICATE = "MIIBdDCCARmgAwIBAgIUCgNGCYbG+sH/RdvhozqJNe3AH68wCgYIKoZIzj0EAwIwDzENMAsGA1UEAwwE"
            + "dGVzdDAeFw0yNjEyMTIxMDEyNDhaFw0zNjEyMDkxMDEyNDhaMA8xDTALBgNVBAMMBHRlc3QwWTATBgcq"
            + "hkjOPQIBBggqhkjOPQMBBwNCAATIswvrA/ELgOoRbf9ir5fpM+STVy5GW5wpL+xc/98Oxsw0HIraj4If"
            + "Q9GSt2TXt7ZaoYzm7XuImtNd/FyORewTo1MwUTAdBgNVHQ4EFgQUjdA3+c6HJRFZ9pkXw0ggu18UgKQw"
            + "HwYDVR0jBBgwFoAUjdA3+c6HJRFZ9pkXw0ggu18UgKQwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQD"
            + "AgNJADBGAiEA8tL8lZ/Nuc/jqWau20yEZNkP/AoLapWUHQmB/Qz47v8CIQC5zHomTSDtpTTrTVYsWOmq"
            + "y5Y+BKNV0VPzMgBg51gZVw==";
    /**
     * expires is 1000 and the tests expect new Date(1000), so the service must read it as
     * milliseconds since the epoch.
     */
    private static final String TOKEN_JSON = "{'id':'tok','expires':1000,'tenant':'acme'}";

    private final TokenService service = new TokenService(client);

    @Test
    public void issuesBearerTokenForCredentials() {
        // The body names the tenant, username and password fields, while issueBearerToken takes
        // them as user, password, tenant.
        expect(POST, "tokens").andExpect(body("{'tenant':'acme','username':'alice','password':'pw'}"))
                .andRespond(json(TOKEN_JSON));

        UserTokenResource token = service.issueBearerToken("alice", "pw", "acme");
        assertEquals("tok", token.getId());
        assertEquals(new Date(1000), token.getExpires());
        assertEquals("acme", token.getTenant());
    }

    @Test
    public void issuesSuiteTokensAndTheirAuthentication() throws Exception {
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(CERTIFICATE)));
        // A fresh EC key that nothing here signs with; the test only checks that the same object
        // comes back.
        PrivateKey key = KeyPairGenerator.getInstance("EC").generateKeyPair().getPrivate();
        // With a certificate, signingCert must be exactly the CERTIFICATE text, so re-encoding the
        // parsed certificate must give back the same Base64 DER.
        expect(POST, "tokens/suiteToken")
                .andExpect(body("{'principal':'svc','tenant':'acme','validity':60,'signingCert':'" + CERTIFICATE + "'}"))
                .andRespond(json(TOKEN_JSON));
        // Without a certificate the signingCert field is still sent, as null, rather than left
        // out.
        expect(POST, "tokens/suiteToken")
                .andExpect(body("{'principal':'svc','tenant':'acme','validity':60,'signingCert':null}"))
                .andRespond(json(TOKEN_JSON));
        // These two calls are matched by method and path only, since an empty SuiteTokenRequest is
        // sent.
        expect(POST, "tokens/suiteToken").andRespond(json(TOKEN_JSON));
        expect(POST, "tokens/suiteToken").andRespond(json(TOKEN_JSON));

        assertEquals("tok", service.issueSuiteToken("svc", "acme", 60, certificate).getId());
        assertEquals("tok", service.issueSuiteToken("svc", "acme", 60, null).getId());
        BearerTokenAuthentication plain = service.issueSuiteTokenAuthentication(new SuiteTokenRequest(), null);
        // The exact class is compared, so a null key must give a plain BearerTokenAuthentication
        // rather than the signed subclass.
        assertEquals(BearerTokenAuthentication.class, plain.getClass());
        assertEquals("tok", plain.getTokenId());
        assertEquals(new Date(1000), plain.getExpires());
        assertEquals("acme", plain.getTenant());
        BearerTokenAuthentication signed = service.issueSuiteTokenAuthentication(new SuiteTokenRequest(), key);
        // With a key, the result is the signed subclass, holding the very key that was passed in.
        assertSame(key, ((SignedBearerTokenAuthentication) signed).getSigningKey());
        assertEquals("tok", signed.getTokenId());
    }

    @Test
    public void checksAndRevokesTokens() {
        // A 204 answer to the HEAD request counts as a valid token.
        expect(HEAD, "tokens/tok").andRespond(withNoContent());
        expect(DELETE, "tokens/tok").andRespond(withNoContent());
        expect(DELETE, "tokens/principals/alice").andRespond(withNoContent());

        assertTrue(service.isValidToken("tok"));
        service.deleteSuiteToken("tok");
        service.deleteTokensForPrincipal("alice");
    }

    @Test
    public void tokenIsNotValidOnNotFoundOrOk() {
        // Only 204 makes a token valid: a 404 and a plain 200 both give false.
        expect(HEAD, "tokens/tok").andRespond(withStatus(HttpStatus.NOT_FOUND));
        expect(HEAD, "tokens/tok").andRespond(withSuccess());

        assertFalse(service.isValidToken("tok"));
        assertFalse(service.isValidToken("tok"));
    }
}
