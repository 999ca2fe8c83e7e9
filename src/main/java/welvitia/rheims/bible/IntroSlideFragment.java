/*
 * Shows one onboarding slide chosen by its position and runs the permission or setting step tied
 * to that slide's title. position indexes four parallel six-entry arrays, and the title resource
 * then serves as the action key. Location and phone-state requests go through EasyPermissions with
 * request codes 25 and 35, overlay goes through AppHelper, and autostart launches the first
 * resolvable intent from AppHelper.autostartIntents. The application object carries a pending step
 * across fragment instances: onCreate reads it, a visible slide replays it and records its own
 * title, and onDestroy clears it. Location updates from LocationTracker store each fix in
 * SeconSwear.location.
 */
package welvitia.rheims.bible;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationResult;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class IntroSlideFragment extends Fragment implements EasyPermissions.PermissionCallbacks, LocationTracker.LocationListener {
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private Context context;
    /**
     * The four arrays are parallel and indexed by position, so position must lie between 0 and 5;
     * index 0 is the intro slide and index 5 the finish slide.
     */
    private static final int[] titleIds = new int[]{R.string.permissions_subtitle, R.string.location_title, R.string.phone_state_title,
        R.string.overlay_title, R.string.autostart_title, R.string.finish_title};
    private static final int[] descriptionIds = new int[]{R.string.permissions_desc, R.string.location_desc, R.string.phone_state_desc, R.string.overlay_desc, R.string.autostart_desc, R.string.finish_desc};
    private static final int[] iconIds = new int[]{R.drawable.ic_list, R.drawable.ic_location, R.drawable.ic_phone_state, R.drawable.ic_overlay, R.drawable.ic_start,R.drawable.ic_checked};
    private static final int[] backgroundIds = new int[]{R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg,R.drawable.gradient_bg};
    private int position;
    private SharedPreferences prefs;
    /**
     * Title resource id of the step left unfinished, read from the application; 0 matches no case
     * and means there is nothing to replay.
     */
    private int pendingAction = 0;
    /**
     * Set only when location updates actually start, which is what onStop checks before stopping
     * them.
     */
    private LocationTracker locationTracker;
    private Runnable pendingRunnable;
    private final IntroHandler handler = new IntroHandler(this);

    private static class IntroHandler extends Handler {
        public IntroHandler(IntroSlideFragment fragment) {
            WeakReference<IntroSlideFragment> fragmentRef = new WeakReference<>(fragment);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prefs stays null when getContext returns null, which is why every prefs write below
        // checks it first.
        context = getContext();

        // The cast requires the application class to be SeconSwear.
        SeconSwear app = (SeconSwear) requireActivity().getApplication();

        if (context != null) {
            this.prefs = appHelper.getPreferences(context);
        }

        // Read once at creation, so later setPendingPermission calls do not change this instance's
        // pendingAction.
        this.pendingAction = app.getPendingPermission();

        if (getArguments() != null) {
            // Without arguments, position keeps its default of 0, the intro slide.
            position = getArguments().getInt("slider-position");
            int quantity = getArguments().getInt("slider-quantity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.covenant_anathema, container, false);
    }

    public static IntroSlideFragment newInstance(int position, int quantity) {
        IntroSlideFragment frag = new IntroSlideFragment();
        Bundle args = new Bundle();
        args.putInt("slider-position", position);
        args.putInt("slider-quantity", quantity);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Background, title, description and icon all come from the same array slot; for example,
        // position 1 shows the location title, text and icon.
        view.setBackground(requireActivity().getDrawable(backgroundIds[this.position]));

        TextView title = view.findViewById(R.id.subTitle);
        TextView description = view.findViewById(R.id.description);
        ImageView imageView = view.findViewById(R.id.logoIcon);
        title.setText(titleIds[this.position]);
        description.setText(descriptionIds[this.position]);
        imageView.setImageResource(iconIds[this.position]);

        TextView allowButton = view.findViewById(R.id.allowButton);

        if (allowButton != null){
            // The allow button is hidden on the intro slide, and on the finish slide it is
            // relabelled as the never-permissions button.
            if(titleIds[this.position] == R.string.permissions_subtitle) {
                allowButton.setVisibility(View.GONE);
            }
            else if(titleIds[this.position] == R.string.finish_title) {
                allowButton.setText(getString(R.string.never_permission));
            }
        }

        if (allowButton != null) {
            // The button's current text decides the path, so only the finish slide, whose text was
            // set above, reaches the confirmation dialog.
            allowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    //Last slide never permissions action
                    if (allowButton.getText().toString().equals(context.getText(R.string.never_permission).toString())){
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.popupRationaleStyle);

                        builder
                            .setTitle(context.getString(R.string.are_you_sure))
                            .setMessage(context.getString(R.string.never_permission_body))
                            .setCancelable(false)
                            .setPositiveButton(context.getString(R.string.exit_yes), new DialogInterface.OnClickListener() {
                                // Confirming stores neverPermissions=true in the AppHelper
                                // preferences and logs the choice; the negative button only closes
                                // the dialog.
                                public void onClick(DialogInterface dialog, int which) {
                                    if (prefs != null) {
                                        prefs.edit().putBoolean("neverPermissions", true).apply();
                                    }
                                    analytics.logEvent(context, "Intro", "Click", "Never permissions");
                                }
                            })
                            .setNegativeButton(context.getString(R.string.exit_no), null);

                        builder.show();
                    }
                    else{
                        onSlideAction(position);
                    }
                }
            });
        }

        // A tap on the icon runs the same step as the allow button; on the intro and finish slides
        // the title matches no case, so the tap does nothing.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onSlideAction(position);
            }
        });
    }

    /**
     * Handles on slide action button disclaimer listener.
     */
    public void onSlideAction(final int position) {
        handler.removeCallbacks(this.pendingRunnable);

        // Dispatches on the slide's title resource rather than its index, so each action stays
        // attached to its title whatever order the arrays use.
        switch (titleIds[position]){
            case R.string.location_title:
                requestLocationPermission();
                break;
            case R.string.overlay_title:
                // Granted is logged only when requestOverlayPermission returns true; any other
                // result logs nothing.
                if (appHelper.requestOverlayPermission(context, this))
                    this.analytics.logEvent(context, "Permission", "Overlay", "Granted");
                break;
            case R.string.phone_state_title:
                requestPhoneStatePermission();
                break;
            case R.string.autostart_title:
                // Enable some Chinese devices permissions.
                for (Intent intent : appHelper.autostartIntents) {
                    // Only the first intent the package manager can resolve is started, because
                    // the inner break leaves the loop; if none resolves, nothing is launched or
                    // stored.
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                        if (this.prefs != null) {
                            // The step is recorded in two stores: chinesePermission=1 in the
                            // AppHelper preferences and pref_perm_autostart=true in the default
                            // shared preferences.
                            this.prefs.edit().putInt("chinesePermission", 1).apply();
                        }
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                        break;
                    }
                }
                break;
        }
    }

    private void requestLocationPermission() {
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Request code 25 ties the result back to the location branches of
            // onPermissionsGranted and onPermissionsDenied.
            EasyPermissions.requestPermissions(this.appHelper.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
        } else{
            // Permission is already held, so updates start with this fragment as listener; onStop
            // stops them.
            this.locationTracker = LocationTracker.getInstance();
            this.locationTracker.startLocationUpdates(context, this);
        }
    }

    private void requestPhoneStatePermission() {
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            // Request code 35 is used here; if the permission is already held, nothing is
            // requested and nothing is logged.
            EasyPermissions.requestPermissions(this.appHelper.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(this.pendingRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (locationTracker != null) {
            // LocationTracker is a singleton, so this stops whatever updates it currently has
            // running, including updates another caller started through it.
            locationTracker.stopLocationUpdates();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // EasyPermissions needs the raw result so it can call onPermissionsGranted or
        // onPermissionsDenied with the same request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Warn when the overlay permission is still missing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runs for every activity result, not only for the overlay settings screen; below API
            // 23 nothing is checked.
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)),
                    Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        switch(requestCode) {
            case 25:
                // Calling requestLocationPermission again now finds the permission held, so it
                // takes its else branch and starts location updates with this fragment as
                // listener.
                requestLocationPermission();
                this.analytics.logEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                this.analytics.logEvent(context, "Permission", "State", "Granted");
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        switch(requestCode) {
            case 25:
                this.analytics.logEvent(context, "Permission", "Location", "Denied");
                break;
            case 35:
                this.analytics.logEvent(context, "Permission", "State", "Denied");
                break;
        }
        // The alert is shown for every denial, including request codes not handled above.
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)),
            Toast.LENGTH_LONG).show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only slides after the intro react. The earlier pending step is replayed first, and then
        // this slide's title becomes the new pending step, so a slide created later replays it
        // when shown. The finish slide records no new step.
        if (isVisibleToUser && position > 0) {
            handleSliderAction(pendingAction);

            //Track loaded screen
            switch(titleIds[position]){
                case R.string.location_title:
                    ((SeconSwear) requireActivity().getApplication())
                        .setPendingPermission(R.string.location_title);
                    break;
                case R.string.overlay_title:
                    ((SeconSwear) requireActivity().getApplication())
                        .setPendingPermission(R.string.overlay_title);
                    break;
                case R.string.phone_state_title:
                    ((SeconSwear) requireActivity().getApplication())
                        .setPendingPermission(R.string.phone_state_title);
                    break;
                case R.string.autostart_title:
                    ((SeconSwear) requireActivity().getApplication())
                        .setPendingPermission(R.string.autostart_title);
                    break;
            }
        }
    }

    /**
     * Same dispatch as onSlideAction, but keyed by the stored pending step instead of this slide's
     * title, and the overlay result is not logged.
     */
    private void handleSliderAction(int pendingAction) {
        switch (pendingAction) {
            case R.string.location_title:
                requestLocationPermission();
                break;
            case R.string.overlay_title:
                appHelper.requestOverlayPermission(context, this);
                break;
            case R.string.phone_state_title:
                requestPhoneStatePermission();
                break;
            case R.string.autostart_title:
                // Enable some Chinese devices permissions.
                for (Intent intent : appHelper.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                        if (this.prefs != null) {
                            this.prefs.edit().putInt("chinesePermission", 1).apply();
                        }
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void onLocationChanged(LocationResult locationResult) {
        if (locationResult != null) {
            // SeconSwear.location is what InterstitialAdManager adds to ad requests;
            // LocationTracker writes the same field right after notifying this listener.
            SeconSwear.location = locationResult.getLastLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the pending step in the application means the next slide instance starts with
        // nothing to replay.
        handler.removeCallbacks(this.pendingRunnable);
        this.pendingAction = 0;
        ((SeconSwear) requireActivity().getApplication()).setPendingPermission(0);
    }
}
