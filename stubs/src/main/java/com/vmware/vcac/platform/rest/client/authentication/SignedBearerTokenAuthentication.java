/*
 * Replaces the platform library's signed bearer token authentication, which can't be had here.
 */
package com.vmware.vcac.platform.rest.client.authentication;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * A bearer token that comes with the key, and the certificate, that requests are signed with.
 */
public class SignedBearerTokenAuthentication extends BearerTokenAuthentication {
    private final PrivateKey signingKey;
    private final X509Certificate certificate;

    public SignedBearerTokenAuthentication(String tokenId, Date expires, String tenant, PrivateKey signingKey,
                                           X509Certificate certificate) {
        super(tokenId, expires, tenant);
        this.signingKey = signingKey;
        this.certificate = certificate;
    }

    public PrivateKey getSigningKey() {
        return signingKey;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }
}
