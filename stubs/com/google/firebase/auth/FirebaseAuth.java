// Stand-in for Firebase Auth phone sign-in (not served): checks codes kept in memory, sends no SMS.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private final FirebaseAuthSettings settings = new FirebaseAuthSettings();
    // Codes handed out by PhoneAuthProvider and not yet used, by verification id.
    private final Map<String, PhoneAuthCredential> pending = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseAuthSettings getFirebaseAuthSettings() {
        return settings;
    }

    synchronized void addPending(PhoneAuthCredential issued) {
        pending.put(issued.verificationId, issued);
    }

    /**
     * Succeeds when the credential's code is the one issued for its verification id; the code is
     * then used up. The user id is derived from the phone number, so it is the same at every sign-in.
     */
    public synchronized Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        PhoneAuthCredential issued = pending.get(credential.verificationId);
        if (issued == null || !issued.getSmsCode().equals(credential.getSmsCode())) {
            source.setException(new FirebaseAuthInvalidCredentialsException(
                    "The verification code is not valid for this verification id."));
        } else {
            pending.remove(credential.verificationId);
            String uid = UUID.nameUUIDFromBytes(issued.phoneNumber.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            currentUser = new FirebaseUser(uid, issued.phoneNumber);
            source.setResult(new AuthResult(currentUser));
        }
        return source.getTask();
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
