// Stand-in for pub.devrel:easypermissions (not served in a usable form), written from this app's calls.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The two members Parol_oyna and ActivationActivity call. The rationale text is not shown; the
 * system permission dialog is asked for directly.
 */
public class EasyPermissions {

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** context must be an Activity (both callers pass one); the result goes to its onRequestPermissionsResult. */
    public static void requestPermissions(Context context, String rationale, int requestCode, String... perms) {
        ActivityCompat.requestPermissions((Activity) context, perms, requestCode);
    }
}
