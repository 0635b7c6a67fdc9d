/*
 * Wraps an encrypted input stream in one that yields decrypted bytes.
 */
package com.g1.cdq.platform.resourcemanager;

import java.io.InputStream;

public interface DecryptionHandler
{
	InputStream createDecryptingInputStream(InputStream encryptedInputStream)
		throws Exception;
}
