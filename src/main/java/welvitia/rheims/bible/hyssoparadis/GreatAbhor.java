/*
 * Decides at launch whether the permission intro is needed, forwards to it or to HomeActivity, and
 * then finishes so it does not stay on the back stack. It checks the location and phone-state
 * grants, the overlay permission (always counted as granted below Android M), whether the maker is
 * Xiaomi and, only on other makers, whether any of AppHelper's autostart intents resolves to an
 * activity. These results and the stored flags decide whether any intro page is due.
 */
package welvitia.rheims.bible.hyssoparadis;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import pub.devrel.easypermissions.EasyPermissions;
import welvitia.rheims.bible.BaseBibleActivity;
import welvitia.rheims.bible.HomeActivity;
import welvitia.rheims.bible.R;

/**
 * The launcher. It shows nothing itself: when the intro has a permission page to show it opens
 * SeparatStrait with the grants it reads, otherwise the home screen with the "Splash" referrer
 * that HomeActivity counts as a launch.
 */
public class GreatAbhor extends BaseBibleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean permLocation = EasyPermissions.hasPermissions(appContext, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean permState = EasyPermissions.hasPermissions(appContext, Manifest.permission.READ_PHONE_STATE);
        boolean permOverlay = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(appContext);
        boolean isXiaomi = "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
        boolean isChinese = false;
        // Xiaomi devices skip the intent probe, so isChinese stays false there and the two
        // autostart cases never both hold.
        if (!isXiaomi) {
            for (Intent intent : appUtils.autostartIntents) {
                if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    isChinese = true;
                    break;
                }
            }
        }
        // The intro's autostart page stores "chinesePermission" = 1 once the user was sent there.
        boolean autostartDone = prefs.getInt("chinesePermission", 0) == 1;
        // Both flags fall back to the integer in a string resource when the key was never stored;
        // parseInt throws if that resource is not a number.
        int findFlag = prefs.getInt("find", Integer.parseInt(getString(R.string.bbringetShadow)));
        int stateFlag = prefs.getInt("state", Integer.parseInt(getString(R.string.dtasteUncloth)));

        // The same conditions SeparatStrait uses to add its permission pages; "neverPermissions"
        // is the intro's "never ask" answer.
        boolean pageDue = (!permLocation && findFlag == 1)
                || (!permState && stateFlag == 1)
                || (!permOverlay && stateFlag == 1)
                || (isChinese && !autostartDone)
                || (isXiaomi && !autostartDone);

        Intent next;
        // A stored "neverPermissions" of true wins over everything: the home screen opens even
        // when a page is due.
        if (pageDue && !prefs.getBoolean("neverPermissions", false)) {
            next = new Intent(this, SeparatStrait.class);
            next.putExtra("Perm_Location", permLocation);
            next.putExtra("Perm_State", permState);
            next.putExtra("Perm_Overlay", permOverlay);
            // Both autostart extras carry the same stored flag; the intro tells the two cases
            // apart through Is_Chinese and Is_Xiaomi.
            next.putExtra("Perm_Chinese", autostartDone);
            next.putExtra("Perm_Xiaomi", autostartDone);
            next.putExtra("Is_Chinese", isChinese);
            next.putExtra("Is_Xiaomi", isXiaomi);
        } else {
            next = new Intent(this, HomeActivity.class);
            next.putExtra("Ref", "Splash");
        }
        startActivity(next);
        finish();
    }
}
