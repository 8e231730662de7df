/*
 * A map of the certificate's subject, issuer and serial number, filled once in the constructor.
 */
package com.apptimize;

import java.security.cert.X509Certificate;
import java.util.HashMap;

/**
 * Details of an unexpected signing certificate, for the error report.
 */
class CertificateEvent extends HashMap<String, Object> {
    final X509Certificate cert;

    CertificateEvent(X509Certificate cert) {
        this.cert = cert;

        // X500Principal.getName gives the RFC 2253 form, and the serial is the BigInteger's
        // decimal text; a null cert throws NullPointerException here.
        put(KEYS[0], this.cert.getSubjectX500Principal().getName());
        put(KEYS[1], this.cert.getIssuerX500Principal().getName());
        put(KEYS[2], this.cert.getSerialNumber().toString());
    }

    private static final String[] KEYS = new String[]{"", "", ""};
}
