/*
 * Replaces the platform library's certificate helper, which can't be had here.
 */
package com.vmware.vcac.platform.security;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Base64;

/**
 * Turns certificates into text.
 */
public final class CertificateUtil {
    private CertificateUtil() {
    }

    /**
     * Returns the Base64 text of the certificate's DER encoding.
     */
    public static String encodeCertificate(X509Certificate certificate) {
        try {
            return Base64.getEncoder().encodeToString(certificate.getEncoded());
        } catch (CertificateEncodingException e) {
            throw new IllegalArgumentException("Certificate cannot be encoded.", e);
        }
    }
}
