// Stand-in for Firebase's FirebaseInstanceIdService, which the served Firebase versions no longer
// hold: only the service base class that the app's FirebaseIdService extends. It binds to nothing.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
