package com.g1.cdq.platform.resourcemanager.impl;

import com.g1.cdq.platform.resourcemanager.DecryptionHandler;

import java.io.InputStream;

/**
 * A stand-in DecryptionHandler that decrypts nothing: every encrypted resource is refused, so it
 * can't be opened.
 *
 */
public class UnsupportedDecryptionHandler implements DecryptionHandler {
    public InputStream createDecryptingInputStream(InputStream encryptedInputStream) throws Exception {
        // The unchecked exception passes through the declared throws Exception to whatever opens
        // the resource.
        throw new UnsupportedOperationException("Encrypted resources are not supported");
    }
}
