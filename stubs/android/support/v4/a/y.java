// Stand-in for the support library's notification builder under its shipped, shortened name
// (y.c). Each call hands on to android.app.Notification.Builder; only the called members exist.
package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class y {

    public static class c {

        private final Notification.Builder builder;

        /** Builder for a notification on the given channel. */
        public c(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** Auto cancel on tap. */
        public c a(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }

        /** Notification defaults (sound, vibration, lights). */
        public c b(int defaults) { builder.setDefaults(defaults); return this; }

        /** Time shown. */
        public c a(long when) { builder.setWhen(when); return this; }

        /** Small icon. */
        public c a(int icon) { builder.setSmallIcon(icon); return this; }

        /** Ticker text. */
        public c d(CharSequence ticker) { builder.setTicker(ticker); return this; }

        /** Priority. */
        public c c(int priority) { builder.setPriority(priority); return this; }

        /** Title. */
        public c a(CharSequence title) { builder.setContentTitle(title); return this; }

        /** Text. */
        public c b(CharSequence text) { builder.setContentText(text); return this; }

        /** Small info text. */
        public c c(CharSequence info) { builder.setContentInfo(info); return this; }

        /** Intent started on tap. */
        public c a(PendingIntent intent) { builder.setContentIntent(intent); return this; }

        /** Builds the notification. */
        public Notification a() { return builder.build(); }
    }
}
