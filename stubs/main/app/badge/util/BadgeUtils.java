// Stand-in for the app.badge.util launcher badge helper, which no registry serves: it sends the
// badge broadcast that launchers with badges read (the count and the app's launcher activity).
package app.badge.util;

import android.content.Context;
import android.content.Intent;

public final class BadgeUtils {
    private BadgeUtils() {
    }

    public static void setBadgeCount(Context context, int count) {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.sendBroadcast(new Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count", count)
                .putExtra("badge_count_package_name", context.getPackageName())
                .putExtra("badge_count_class_name", launcher == null ? "" : launcher.getComponent().getClassName()));
    }
}
