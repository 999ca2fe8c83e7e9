/*
 * A started service with no code of its own beyond refusing binding.
 */
package welvitia.rheims.bible.sftlaver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that the toolbar service stops when it shows its notification.
 */
public class BethaniQuest extends Service {

    /**
     * Returning null means no client can bind, so the service can only be started and stopped.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
