/*
 * Exercises CredentialApplier and CredentialJws as a library caller would, with the HTTP post done
 * by CredentialExample against a local server started for each test. applier builds every applier
 * from the Robolectric context, a network function, a supplier returning one AES key and a fixed
 * alias, so appliers within one test share the key material kept under that alias. assertCode runs
 * a call and checks the UcsException code it throws, and the server's issuedCredential records let
 * each test compare what was sent with what came back.
 */
package credential;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.wisesecurity.ucs.credential.entity.Credential;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkCapability;
import com.oblazo.example.CredentialExample;
import com.oblazo.stubs.server.ServerStandIn;

import exception.UcsException;

import java.io.IOException;
import java.util.Base64;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The credential jobs as a library caller runs them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CredentialJobsTest {

    /**
     * Shared by every applier, so material kept by one applier is read back by the next in the
     * same test.
     */
    private static final String ALIAS = "test-credential";

    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = ServerStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void applyCredentialForTwoAppIdsThroughKidHandler() throws Exception {
        // Both app ids go through one applier; the server must record the same certificate for
        // both requests.
        CredentialApplier applier = applier(newKey(), this::post);
        String certificate = null;
        for (String appId : new String[] {"101234567", "107654321"}) {
            Credential credential = applier.applyCredential(appId, "3");
            // The applier reports the Kid key store handler after each apply.
            assertEquals("Kid", applier.getKeyStoreType());
            JSONObject issued = server.issuedCredential(credential.getAccessKey());
            assertEquals(appId, credential.getAppId());
            assertEquals(appId, issued.getString("appId"));
            assertEquals(3, issued.getInt("akskVersion"));
            assertEquals(issued.getString("secretKey"), credential.getSecretKey());
            assertEquals(issued.getLong("expireTime"), credential.getExpireTime());
            assertEquals(RuntimeEnvironment.getApplication().getPackageName(), issued.getString("packageName"));
            // the key kept under the alias is made once and signs both requests
            if (certificate != null) {
                assertEquals(certificate, issued.getString("certificate"));
            }
            certificate = issued.getString("certificate");
        }
    }

    @Test
    public void jwsWithAnEmptyPartFailsWith1006() {
        // Each case empties one of header, payload and signature.
        String[][] cases = {{"", "p", "s"}, {"h", "", "s"}, {"h", "p", ""}};
        for (String[] parts : cases) {
            CredentialJws jws = new CredentialJws();
            jws.setHeader(parts[0]);
            jws.setPayload(parts[1]);
            jws.setSignature(parts[2]);
            // An empty part makes getJws throw code 1006.
            assertCode(1006, () -> jws.getJws());
        }
    }

    @Test
    public void refusedRequestsEndInUcsException() throws Exception {
        // the server rejects a signature changed on its way: 401 -> 1004
        NetworkCapability tampering = body -> {
            String[] parts = body.split("\\.");
            byte[] signature = Base64.getUrlDecoder().decode(parts[2]);
            signature[signature.length - 1] ^= 1;
            return post(parts[0] + "." + parts[1] + "." + Base64.getUrlEncoder().encodeToString(signature));
        };
        CredentialApplier applier = applier(newKey(), tampering);
        UcsException e = assertCode(1004, () -> applier.applyCredential("101234567", "1"));
        // The 401 status is kept in the exception message.
        assertTrue(e.getMessage(), e.getMessage().contains("401"));
        assertEquals("Kid", applier.getKeyStoreType());
        // an akskVersion that is no number never reaches the server
        assertCode(1001, () -> applier(newKey(), this::post).applyCredential("101234567", "one"));
    }

    @Test
    public void keptKeyMaterialNeedsTheKeyThatProtectsIt() throws Exception {
        SecretKey key = newKey();
        // The first apply makes and keeps the key material under ALIAS, protected by key.
        String first = certificate(applier(key, this::post).applyCredential("101234567", "1"));
        // a new applier with the same key reads the kept material back
        assertEquals(first, certificate(applier(key, this::post).applyCredential("101234567", "1")));
        // another key can't open it
        assertCode(1002, () -> applier(newKey(), this::post).applyCredential("101234567", "1"));
    }

    private String certificate(Credential credential) throws Exception {
        String certificate = server.issuedCredential(credential.getAccessKey()).getString("certificate");
        // The server recorded a non-empty certificate for this access key.
        assertNotEquals("", certificate);
        return certificate;
    }

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Returns the exception when its code matches. Any other exception becomes an AssertionError
     * with it as the cause, and no exception at all fails the test.
     */
    private static UcsException assertCode(long code, Call call) {
        try {
            call.run();
        } catch (UcsException e) {
            assertEquals(e.getMessage(), code, e.getCode());
            return e;
        } catch (Exception e) {
            throw new AssertionError("expected UcsException " + code, e);
        }
        fail("expected UcsException " + code);
        return null;
    }

    private static CredentialApplier applier(SecretKey key, NetworkCapability network) {
        // The supplier hands back the same key on every call.
        return new CredentialApplier(RuntimeEnvironment.getApplication(), network, () -> key, ALIAS);
    }

    private static SecretKey newKey() throws Exception {
        // A fresh random 256-bit AES key each time.
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        return generator.generateKey();
    }

    /** The caller's network layer, as the credential example has it. */
    private String post(String body) throws IOException {
        // Sends the body to the server's apply endpoint and returns its answer.
        return CredentialExample.post(server.getCredentialUrl() + "/apply", body);
    }
}
