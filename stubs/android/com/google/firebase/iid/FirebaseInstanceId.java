// Stand-in for Firebase Instance ID, which no registry serves here: the instance's token is made
// once, at random, and kept for the process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId
{
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance()
    {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId()
    {
        return Tasks.forResult(() -> token);
    }
}
