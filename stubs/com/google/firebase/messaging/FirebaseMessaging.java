// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging (registration needs
// Google's servers): this install's registration token, made once per process from random bytes in FCM's
// "<instance id>:APA91b<key>" shape, handed out as a completed Task as the real getToken() does once registered.
package com.google.firebase.messaging;

import android.util.Base64;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.security.SecureRandom;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final String token;

    private FirebaseMessaging() {
        // Kept in memory only, so each process start yields a new token, whereas the library keeps
        // its token across restarts.
        token = randomPart(16) + ":APA91b" + randomPart(105);
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }

    private static String randomPart(int bytes) {
        byte[] data = new byte[bytes];
        new SecureRandom().nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
