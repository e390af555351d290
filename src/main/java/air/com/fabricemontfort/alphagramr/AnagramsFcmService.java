package air.com.fabricemontfort.alphagramr;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class AnagramsFcmService extends FirebaseMessagingService {

    private static final String TAG = "AnagramsFcmService";

    /**
     * Both payload checks are empty, so incoming messages currently cause no action.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
        }
    }

    /**
     * A refreshed registration token is received here but neither stored nor sent anywhere.
     */
    @Override
    public void onNewToken(String s) {
    }

}
