/*
 * Callable that encrypts the request's input string and returns the ciphertext as Base64 text,
 * with kind choosing between two paths. Kind 0 builds a new key from a fixed template and encrypts
 * at once. Any other kind wraps the work in a TraceSpan, first tries the request's stored key, and
 * falls back to a template key if that attempt throws IllegalArgumentException.
 */
package ads.internal;

import ads_mobile_sdk.CipherResult;
import ads_mobile_sdk.EncryptionRequest;
import ads_mobile_sdk.Encryptor;
import ads_mobile_sdk.EventType;
import ads_mobile_sdk.Key;
import ads_mobile_sdk.KeyProto;
import ads_mobile_sdk.TraceSpan;

import android.util.Base64;

import java.util.concurrent.Callable;

public final class EncryptedCallable implements Callable {
    /**
     * 0 selects the untraced template-key path; every other value selects the traced stored-key
     * path.
     */
    public final int kind;
    public final EncryptionRequest request;

    public EncryptedCallable(EncryptionRequest encryptionRequest, int kind) {
        this.kind = kind;
        this.request = encryptionRequest;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                EncryptionRequest encryptionRequest = this.request;
                Encryptor encryptor = encryptionRequest.encryptor;
                String str = encryptionRequest.input;
                // getClass() here only forces a NullPointerException when the encryptor is null.
                encryptor.getClass();
                KeyProtoBuilder newBuilder = KeyProto.newBuilder();
                newBuilder.setTemplate(IndexedPlatformExtension.forId(24));
                // Flag 11 is URL_SAFE | NO_WRAP | NO_PADDING (8+2+1), giving a single line of
                // URL-safe text with no trailing '='.
                return Base64.encodeToString(encryptor.encrypt(((KeyProto) newBuilder.build()).getBytes(), str, true), 11);
            default:
                EncryptionRequest encryptionRequest2 = this.request;
                TraceSpan traceSpan = new TraceSpan(EventType.EVENT_ID_ENCRYPTION, encryptionRequest2.metadata.reporter, encryptionRequest2.metadata.clock);
                try {
                    traceSpan.start();
                    Encryptor encryptor2 = encryptionRequest2.encryptor;
                    // A failure while getting the key is outside the fallback try, so it goes
                    // straight to the span's failure path.
                    Key key = (KeyProto) encryptionRequest2.keyFactory.get();
                    String str2 = encryptionRequest2.input;
                    encryptor2.getClass();
                    try {
                        // An IllegalArgumentException thrown anywhere in this statement leads to
                        // the fallback below.
                        return Base64.encodeToString(((CipherResult) encryptor2.encryptWithKey(str2, key.getBytes()).get()).getBytes(), 11);
                    } catch (IllegalArgumentException unused) {
                        // Falls back to a fresh key from a fixed template when the stored key cannot be used.
                        KeyProtoBuilder newBuilder2 = KeyProto.newBuilder();
                        newBuilder2.setTemplate(IndexedPlatformExtension.forId(22));
                        return Base64.encodeToString(encryptor2.encrypt(((KeyProto) newBuilder2.build()).getBytes(), str2, true), 11);
                    }
                } catch (Throwable th) {
                    traceSpan.fail(th);
                    throw th;
                } finally {
                    traceSpan.end();
                }
        }
    }
}
