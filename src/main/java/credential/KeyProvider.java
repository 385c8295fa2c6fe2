package credential;

import javax.crypto.SecretKey;

import exception.UcsException;

/**
 * Supplies the key that protects the signing key material kept by the kid-based handler
 * (see KeyStoreHelper). The library's caller implements it and hands it to CredentialApplier.
 */
public interface KeyProvider {

    /**
     * @return an AES key (e.g. 256 bits); the same key on every call, or the kept material can no
     * longer be read
     */
    SecretKey getKey() throws UcsException;
}
