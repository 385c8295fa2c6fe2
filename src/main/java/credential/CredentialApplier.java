/*
 * Requests a credential through an Android KeyStore based handler and, if that attempt throws
 * anything, repeats the same request through a kid-based handler. The kid path also gets the
 * KeyStoreHelper built in the constructor. getKeyStoreType reports which path the most recent
 * applyCredential call took.
 */
package credential;

import android.content.Context;

import com.huawei.wisesecurity.ucs.credential.entity.Credential;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkCapability;

import exception.UcsException;
import logging.Logger;

public class CredentialApplier {

    private Context context;

    private String alias;

    private NetworkCapability networkCapability;

    private KeyProvider keyProvider;

    private String keyStoreType;

    private KeyStoreHelper keyStoreHelper;

    public CredentialApplier (Context context, NetworkCapability networkCapability, KeyProvider keyProvider, String alias) {
        this.context = context;
        this.networkCapability = networkCapability;
        this.alias = alias;
        this.keyProvider = keyProvider;
        // Built once here and handed to every kid-based fallback attempt.
        this.keyStoreHelper = new KeyStoreHelper(context, keyProvider, networkCapability);
    }

    // tries the Android KeyStore first and falls back to the kid-based handler
    public Credential applyCredential(String appId, String akskVersion) throws UcsException {
        AndroidKeyStoreHandler androidHandler;
        KidHandler kidHandler;
        try {
            // Set before the attempt, so a failure part-way through is overwritten with "Kid" in
            // the catch block.
            this.keyStoreType = "AndroidKS";
            androidHandler = new AndroidKeyStoreHandler(this.context, this.networkCapability);
            return androidHandler.applyCredential(keyProvider.getKey(), alias, appId, akskVersion);
        } catch (Throwable e) {
            this.keyStoreType = "Kid";
            Logger.error("CredentialApplier", "applyCredential use KeyStoreHandler get exception: " + e.getMessage());
            kidHandler = new KidHandler(this.context, this.networkCapability, this.keyStoreHelper);
            // The key is fetched from the provider again, and anything this call throws reaches
            // the caller with keyStoreType left as "Kid".
            return kidHandler.applyCredential(keyProvider.getKey(), alias, appId, akskVersion);
        }

    }

    public String getKeyStoreType() {
        // Null until applyCredential has been called at least once.
        return this.keyStoreType;
    }

}
