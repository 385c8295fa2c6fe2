package credential;

import android.content.Context;

import com.huawei.wisesecurity.ucs.credential.outer.NetworkCapability;

import exception.UcsException;

import java.security.KeyStore;

import javax.crypto.SecretKey;

/**
 * The fallback handler: keeps the signing key through KeyStoreHelper, protected by the caller's key,
 * with a self-signed certificate as its chain.
 */
public class KidHandler extends KeyStoreHandler {

    private final KeyStoreHelper keyStoreHelper;

    public KidHandler(Context context, NetworkCapability networkCapability, KeyStoreHelper keyStoreHelper) {
        super(context, networkCapability);
        this.keyStoreHelper = keyStoreHelper;
    }

    @Override
    KeyStore.PrivateKeyEntry getKeyEntry(SecretKey key, String alias) throws UcsException {
        return keyStoreHelper.getKeyEntry(alias, key);
    }
}
