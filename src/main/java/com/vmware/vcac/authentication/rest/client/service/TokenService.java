package com.vmware.vcac.authentication.rest.client.service;

import com.vmware.vcac.authentication.rest.stubs.SuiteTokenRequest;
import com.vmware.vcac.authentication.rest.stubs.UserCredentials;
import com.vmware.vcac.authentication.rest.stubs.UserTokenResource;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.authentication.BearerTokenAuthentication;
import com.vmware.vcac.platform.rest.client.authentication.SignedBearerTokenAuthentication;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.security.CertificateUtil;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * The TokenService class is a client end point to issue, retrieve and delete tokens
 */
public class TokenService extends AbstractService {
   private static final String TOKENS_URL = "tokens";
   private static final String SUITE_TOKENS_URL = TOKENS_URL + "/suiteToken";
   private static final String TOKEN_URL = TOKENS_URL + "/{tokenId}";
   private static final String DELETE_TOKENS_FOR_PRINCIPAL_URL = TOKENS_URL + "/principals/{principal}";

   public TokenService(RestClient restClient) {
      super(restClient);
   }

   /**
    * Issues a bearer (web) token
    * @param username user to issue token for
    * @param password of the user to issue token for
    * @param tenant id or url name to issue token for
    * @return UserTokenResource which is JAX-B mapping to token json
    */
   public UserTokenResource issueBearerToken(String username, String password, String tenant) {
      UserCredentials userCredentials = new UserCredentials();
      userCredentials.setTenant(tenant);
      userCredentials.setUsername(username);
      userCredentials.setPassword(password);
      return issueBearerToken(userCredentials);
   }

   /**
    * Issues a bearer (web) token
    * @param credentials the request to issue token for
    * @return a JAX-B mapping to json containing actual token information.
    */
   public UserTokenResource issueBearerToken(UserCredentials credentials) {
      // Posting credentials to the tokens collection returns the issued token directly, not a
      // location to fetch.
      return getRestClient().post(TOKENS_URL, credentials, UserTokenResource.class);
   }

   /**
    * Issue a webtoken with signing certificate for a user that can be used as an non interactive bearer token.
    * @param principal user to issue the token for
    * @param tenant to issue the token for
    * @param validity time in seconds
    * @param signingCertificate signing certificate, may be null
    * @return UserTokenResource which is JAX-B mapping to token json
    */
   public UserTokenResource issueSuiteToken(String principal, String tenant,
         int validity, X509Certificate signingCertificate) {
      SuiteTokenRequest suiteTokenRequest = new SuiteTokenRequest();
      suiteTokenRequest.setPrincipal(principal);
      suiteTokenRequest.setTenant(tenant);
      suiteTokenRequest.setValidity(validity);

      // The certificate is optional; without it the request carries no signing certificate.
      if (signingCertificate != null) {
         String encodedCertificate = CertificateUtil.encodeCertificate(signingCertificate);
         suiteTokenRequest.setSigningCert(encodedCertificate);
      }

      return issueSuiteToken(suiteTokenRequest);
   }

   /**
    * Issue a webtoken with signing certificate for a user that can be used as an non interactive
    * bearer token.
    * @param suiteTokenRequest {@link SuiteTokenRequest} object containing the parameters for token generation
    * @return UserTokenResource which is JAX-B mapping to token json
    */
   public UserTokenResource issueSuiteToken(SuiteTokenRequest suiteTokenRequest) {
      return getRestClient().post(SUITE_TOKENS_URL, suiteTokenRequest, UserTokenResource.class);
   }

   /**
    * Issue a webtoken with signing certificate for a user that can be used as an non interactive bearer token.<br>
    *
    * @param tokenRequest {@link SuiteTokenRequest} object containing the parameters for token generation
    * @param secret if not null, the tokens will be signed by the secret, otherwise it'll be plain bearer token
    * @return {@link BearerTokenAuthentication} built from the issued token
    */
   public BearerTokenAuthentication issueSuiteTokenAuthentication(SuiteTokenRequest tokenRequest, PrivateKey secret) {
      UserTokenResource token = issueSuiteToken(tokenRequest);
      // With a private key the returned authentication signs requests with it; without one, the
      // token id alone is sent as a plain bearer token. The trailing null argument is passed as
      // given.
      if (secret != null) {
         // signed bearer token
         return new SignedBearerTokenAuthentication(token.getId(), token.getExpires(), token.getTenant(), secret, null);
      } else {
         // plain bearer token
         return new BearerTokenAuthentication(token.getId(), token.getExpires(), token.getTenant());
      }
   }

   /**
    * Deletes a suite token
    * @param tokenId of the token
    */
   public void deleteSuiteToken(String tokenId) {
      getRestClient().delete(TOKEN_URL, tokenId);
   }

   /**
    * Deletes all tokens for a given principal
    * @param principal whose tokens are deleted
    */
   public void deleteTokensForPrincipal(String principal) {
      getRestClient().delete(DELETE_TOKENS_FOR_PRINCIPAL_URL, principal);
   }

   /**
    * Verify a token id with a HEAD request.
    * @return true if the server answers with 204 No Content, false otherwise
    */
   public boolean isValidToken(String tokenId) {
      ResponseEntity<Void> tokenValidResponseEntity;
      HttpStatus httpStatus = null;
      try {
         // HEAD asks only for the status of the token resource, with no body transferred; the
         // token id fills the {tokenId} placeholder.
         tokenValidResponseEntity =
            getRestClient().getRestTemplate().exchange(getRestClient()
                                                            .appendToRootAsString(TOKEN_URL),
                                                       HttpMethod.HEAD,
                                                       null,
                                                       Void.class,
                                                       tokenId);
         httpStatus = tokenValidResponseEntity.getStatusCode();
      } catch(HttpStatusCodeException e) {
         httpStatus = e.getStatusCode();
      }
      // Only 204 No Content counts as valid; a 200 or any other success code gives false.
      if (HttpStatus.NO_CONTENT == httpStatus) {
         return true;
      }
      // 404 and every other status give the same false result, so callers cannot tell a missing
      // token from a server error.
      if (HttpStatus.NOT_FOUND == httpStatus) {
         return false;
      }
      return false;
   }
}
