package com.oblazo.android.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.oblazo.android.Oblazo;

import org.json.JSONObject;

import interfaces.OblazoInterface;

/**
 * The SDK's receiver of incoming pushes, declared in the manifest. Each push's data becomes the
 * push JSON, handed to the receiver registered with {@link Oblazo#setOblazoInterface}.
 */
public class OblazoMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Without a registered receiver, nobody listens while the app runs and the push is dropped.
        OblazoInterface receiver = Oblazo.getOblazoInterface();
        if (receiver != null) {
            receiver.onMessageReceived(new JSONObject(message.getData()));
        }
    }
}
