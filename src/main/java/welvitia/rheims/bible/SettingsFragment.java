/*
 * Builds the app's settings screen from a preference XML, hides entries by SDK level and by stored
 * app flags, and reacts to each preference change. onCreatePreferences loads the XML, reads the
 * flags, sets visibility, starts a TextToSpeech engine whose onInit callback fills the audio
 * language and voice lists, and registers the fragment as a shared-preference listener.
 * onSharedPreferenceChanged dispatches by key: permission switches go through EasyPermissions with
 * request codes 25 and 35, whose results return in onPermissionsGranted/onPermissionsDenied, and
 * the overlay result is rechecked in onActivityResult. The daily-verse list, the custom spinner
 * dialog and onTimeSet all reschedule through helper.scheduleDailyVerse under the "verTime" key.
 */
package welvitia.rheims.bible;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;
import welvitia.rheims.bible.sftlaver.CherubiServan;
import welvitia.rheims.bible.sftlaver.WalkestDaughters;

public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Copy of the "modType" flag from helper.getPreferences, where 2 means night mode is on and 1
     * means off; onSharedPreferenceChanged flips it and writes it back.
     */
    int nightModeType;
    private final AppHelper helper = AppHelper.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private SharedPreferences preferences;
    private SwitchPreference locationPref, statePref, overlayPref;
    private ListPreference dailyVersesPref, audioLangPref, audioVoicesPref;
    /**
     * Last "hour:minute" string read from "verTime", shared by showTimePicker and the daily-verses
     * branch.
     */
    private String time;
    /**
     * Created once in onCreatePreferences; stopped and shut down in onPause, onDestroyView,
     * onDestroy and onDetach.
     */
    private TextToSpeech tts;
    /**
     * Set in onAttach, filled from SeconSwear.getInstance() in onCreatePreferences if still null,
     * and cleared in onDetach.
     */
    private Context mContext;
    private Activity activity;
    /**
     * Set true in onCreatePreferences once any of helper.autostartIntents resolves to an activity;
     * it decides whether the autostart switch is shown.
     */
    private boolean autostartFound = false;

    /**
     * Runs from onInit, after the engine has started. The language list holds only locales
     * the engine reports as LANG_AVAILABLE. Each entry's value is the locale string, such as
     * "en_US", and its label is the display name with the first letter capitalized.
     */
    private void populateLanguageLists() {

        List<ListEntry> entries = new ArrayList<>();

        // A locale is kept only when isLanguageAvailable returns exactly LANG_AVAILABLE, so the
        // results LANG_COUNTRY_AVAILABLE and LANG_COUNTRY_VAR_AVAILABLE do not match this test.
        for (Locale locale : Locale.getAvailableLocales()) {
            if (tts != null) {
                if (tts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
                    // Capitalizes only the first character, so a display name such as "français"
                    // becomes "Français" and the rest is left as the locale returned it.
                    String label = locale.getDisplayName().substring(0, 1).toUpperCase() + locale.getDisplayName().substring(1);
                    entries.add(new ListEntry(String.valueOf(locale), label));
                }
            }
        }

        // Both arrays are filled from the same sorted list, so entryLabels[i] and entryValues[i]
        // always describe the same locale.
        Collections.sort(entries, ListEntry.BY_LABEL);
        int languageCount = entries.size();
        CharSequence[] entryLabels = new CharSequence[languageCount];
        CharSequence[] entryValues = new CharSequence[entries.size()];
        for (int i = 0; i < languageCount; i++) {
            entryLabels[i] = entries.get(i).getLabel();
            entryValues[i] = entries.get(i).value;
        }

        // With no matching locale the preference keeps whatever entries and enabled state the XML
        // gave it.
        if (languageCount > 0) {
            audioLangPref.setEntries(entryLabels);
            audioLangPref.setEntryValues(entryValues);
            audioLangPref.setEnabled(true);
        }

        // On first run the default language from R.string.tts_lang is set; setValue persists it,
        // so the voice loop below finds a stored language.
        if ((preferences.getString("pref_audio_lang", null) == null)) {
            audioLangPref.setValue(getString(R.string.tts_lang));
        }

        // Voice objects exist only from API 21; below that, or without an engine, the voice list
        // is hidden instead.
        if ((tts != null) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ListEntry> voiceEntries = new ArrayList<>();

            for (Voice voice : tts.getVoices()) {
                // The stored language is cut at the first underscore, so "en_US" becomes "en" and
                // startsWith then admits every voice whose locale string begins with "en", such as
                // "en_GB".
                String language = PreferenceManager.getDefaultSharedPreferences(mContext).getString("pref_audio_lang", getString(R.string.tts_lang));
                if (language.contains("_")) {
                    language = language.split("_")[0];
                }
                // only voices of the selected language
                if (voice.getLocale().toString().startsWith(language)) {
                    // The stored value joins name, locale, quality, latency, network need and
                    // features with ";", while the visible label starts as the bare voice name.
                    String voiceValue = voice.getName() + ";" + voice.getLocale() + ";" + voice.getQuality() + ";" + voice.getLatency() + ";" + voice.isNetworkConnectionRequired() + ";" + voice.getFeatures();
                    voiceEntries.add(new ListEntry(voiceValue, voice.getName()));
                }
            }

            Collections.sort(voiceEntries, ListEntry.BY_LABEL);
            int voiceCount = voiceEntries.size();
            CharSequence[] voiceLabels = new CharSequence[voiceCount];
            CharSequence[] voiceValues = new CharSequence[voiceEntries.size()];
            for (int i = 0; i < voiceCount; i++) {
                String label = voiceEntries.get(i).getLabel();

                // turn the raw voice name into a readable label
                if (label.contains("#")) {
                    // Traced with a name such as "en-us#voice_1-local": halves[1] becomes "voice 1
                    // local", localeParts is ["en","us"], and the label becomes "en_US (" plus
                    // localizeName("voice 1 local") plus ")". The three checks run in sequence, so
                    // a rewritten label still passes through the later ones.
                    String[] halves = label.split("#");
                    String loc = halves[1].replace("_", " ").replace("-", " ");
                    String[] localeParts = halves[0].split("-");
                    label = localeParts[0] + "_" + localeParts[1].toUpperCase() + " (" + helper.localizeName(loc) + ")";
                }

                // A name such as "en-us-x-abc-local" splits into "en-us" and "abc-local", giving
                // "en_US (" plus localizeName("abc local") plus ")".
                if (label.contains("-x-")) {
                    String[] halves = label.split("-x-");
                    String[] localeParts = halves[0].split("-");
                    String loc = halves[1].replace("-", " ");
                    label = localeParts[0] + "_" + localeParts[1].toUpperCase() + " (" + helper.localizeName(loc) + ")";
                }

                // Remaining hyphenated names: "en-US" gives "en (" plus localizeName("US") plus
                // ")", a three-part "a-b-c" gives "a_b (" plus localizeName("c") plus ")", and any
                // other part count leaves the label as it is.
                if (label.contains("-")) {
                    String[] parts = label.split("-");
                    if (parts.length == 2) {
                        label = parts[0] + " (" + helper.localizeName(parts[1]) + ")";
                    } else if (parts.length == 3) {
                        label = parts[0] + "_" + parts[1] + " (" + helper.localizeName(parts[2]) + ")";
                    }
                }

                voiceLabels[i] = label;
                voiceValues[i] = voiceEntries.get(i).value;
            }

            // With no matching voice the list keeps its XML entries and enabled state.
            if (voiceCount > 0) {
                audioVoicesPref.setEntries(voiceLabels);
                audioVoicesPref.setEntryValues(voiceValues);
                audioVoicesPref.setEnabled(true);
            }

        } else {
            // Reached when tts is null or the device is below API 21.
            audioVoicesPref.setVisible(false);
        }

    }

    /**
     * True only on API 21 and 22.
     */
    private static boolean isAndroidLollipopRange() {
        return isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Both bounds are inclusive.
     */
    private static boolean isSdkInRange(int minSdk, int maxSdk) {
        return Build.VERSION.SDK_INT >= minSdk && Build.VERSION.SDK_INT <= maxSdk;
    }

    /**
     * Shows a custom 12-hour dialog with three spinners on API 21 to 23 and the platform
     * TimePickerDialog elsewhere; both paths end in helper.scheduleDailyVerse with the chosen
     * time.
     */
    private void showTimePicker() {

        time = PreferenceManager.getDefaultSharedPreferences(mContext).getString("verTime", helper.getDefaultTime());
        // A stored "0:00" is treated as unset and replaced by helper.getDefaultTime().
        if (time.equals("0:00")) {
            time = helper.getDefaultTime();
        }
        // Expects "hour:minute"; parseInt accepts both "18:5" and "18:05", the two forms written
        // back to "verTime".
        String[] timeParts = time.split(":");
        int minute = Integer.parseInt(timeParts[1]);
        int hour = Integer.parseInt(timeParts[0]);

        if (isAndroidLollipopRange() || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {

            final String am = "AM";
            final String pm = "PM";

            String amOrPm;
            // Only hours 13 to 23 become PM, so 18 shows as "06" PM, while 12 stays "12" AM and 0
            // shows as "00" AM; the save handler maps "12" back to 12, so noon survives the round
            // trip.
            if (hour > 12) {
                amOrPm = pm;
                hour -= 12;
            } else {
                amOrPm = am;
            }

            // Padding must match the adapter strings exactly, because getPosition looks the
            // selection up by equal string.
            final String hourStr = hour < 10 ? "0" + hour : String.valueOf(hour);
            final String minuteStr = minute < 10 ? "0" + minute : String.valueOf(minute);

            ArrayList<String> hours = new ArrayList<>();
            // Thirteen hour entries, "00" through "12", to hold both 0 and 12.
            for (int i = 0; i <= 12; i++) {
                String val = Integer.toString(i);
                if (i < 10) {
                    val = "0" + val;
                }
                hours.add(val);
            }

            ArrayAdapter<String> hourAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_item, hours);

            ArrayList<String> minutes = new ArrayList<>();
            for (int i = 0; i <= 59; i++) {
                String val = Integer.toString(i);
                if (i < 10) {
                    val = "0" + val;
                }
                minutes.add(val);
            }

            ArrayAdapter<String> minuteAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_item, minutes);

            ArrayList<String> timeOfDay = new ArrayList<>();
            timeOfDay.add(am);
            timeOfDay.add(pm);

            ArrayAdapter<String> amPmAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_item, timeOfDay);

            final Dialog dialog = new Dialog(mContext, R.style.popupRationaleStyle);
            dialog.setCancelable(true);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.time_picker_dialog, null);

            final Spinner spinnerHour = dialogLayout.findViewById(R.id.hourSpinner);
            spinnerHour.setAdapter(hourAdapter);

            final Spinner spinnerMinute = dialogLayout.findViewById(R.id.minuteSpinner);
            spinnerMinute.setAdapter(minuteAdapter);

            final Spinner spinnerAmPm = dialogLayout.findViewById(R.id.timeSpinner);
            spinnerAmPm.setAdapter(amPmAdapter);

            spinnerHour.setSelection(hourAdapter.getPosition(hourStr));
            spinnerMinute.setSelection(minuteAdapter.getPosition(minuteStr));
            spinnerAmPm.setSelection(amPmAdapter.getPosition(amOrPm));

            Button btnCancel = dialogLayout.findViewById(R.id.promptCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Button buttonSave = dialogLayout.findViewById(R.id.promptSave);
            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only PM below 12 adds 12. "06" PM saves 18, and "12" AM or PM saves 12. The
                    // minute is saved zero-padded ("18:05"), while onTimeSet and the daily-verses
                    // branch save it unpadded ("18:5"). Readers of "verTime" must accept both forms.
                    int hour = Integer.parseInt(spinnerHour.getSelectedItem().toString());
                    if (spinnerAmPm.getSelectedItem().toString().equals("PM") && hour < 12) {
                        hour += 12;
                    }
                    // Only list values "0" (day) and "1" (week) reschedule; any other value just
                    // closes the dialog without storing the time.
                    if (dailyVersesPref.getValue().equals("0")) {
                        helper.scheduleDailyVerse(1, hour + ":" + spinnerMinute.getSelectedItem().toString(), mContext, "day", "WalkestDaughters", 1, "verTime");
                    } else if (dailyVersesPref.getValue().equals("1")) {
                        helper.scheduleDailyVerse(1, hour + ":" + spinnerMinute.getSelectedItem().toString(), mContext, "week", "WalkestDaughters", 1, "verTime");
                    }
                    dialog.dismiss();
                }
            });


            dialog.setContentView(dialogLayout);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();

        } else {
            // Theme 0 uses the default theme and true selects 24-hour mode; the chosen time comes
            // back through onTimeSet on this fragment.
            new TimePickerDialog(getActivity(), 0, this, hour, minute, true).show();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so changes made while paused are not handled
        // here.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        if (tts != null) {
            // Only onCreatePreferences builds a new engine, and onResume does not.
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {

        // The pre-Lollipop XML is the one whose toggles are read as CheckBoxPreference below; the
        // casts must match the XML in use.
        int prefsResource = R.xml.pref;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            prefsResource = R.xml.pref_low;
        }

        addPreferencesFromResource(prefsResource);

        // onAttach normally sets mContext; the application instance covers the case where it has
        // not.
        if(mContext == null) {
            mContext = SeconSwear.getInstance();
        }

        // get stored preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Two stores are used: preferences holds the preference keys, while prefs holds app flags
        // such as "modType", "state", "find", "toolbar" and "chinesePermission".
        SharedPreferences prefs = helper.getPreferences(mContext);

        nightModeType = prefs.getInt("modType", 1);// switch mode off
        // Defaults are string resources parsed as int, so each must hold a number or parseInt
        // throws.
        int state = prefs.getInt("state", Integer.parseInt(mContext.getString(R.string.state)));
        int find = prefs.getInt("find", Integer.parseInt(mContext.getString(R.string.find)));

        locationPref = findPreference("pref_perm_location");
        statePref = findPreference("pref_perm_state");
        overlayPref = findPreference("pref_perm_overlay");
        SwitchPreference autostartPref = findPreference("pref_perm_autostart");
        dailyVersesPref = findPreference("pref_daily_verses");
        audioLangPref = findPreference("pref_audio_lang");
        audioVoicesPref = findPreference("pref_audio_voices");
        TwoStatePreference toolbarPref;
        TwoStatePreference callerPref;
        TwoStatePreference nightModePref;

        // Both branches do the same work and differ only in the cast, which TwoStatePreference
        // covers for either widget.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbarPref = (SwitchPreference) findPreference("pref_toolbar");
            callerPref = (SwitchPreference) findPreference("pref_caller");
            nightModePref = (SwitchPreference) findPreference("pref_night_mode");

            int showToolbar = prefs.getInt("toolbar", Integer.parseInt(mContext.getString(R.string.toolbar_notification)));
            if (toolbarPref != null) {
                if (showToolbar == 0) {
                    toolbarPref.setVisible(false);
                }
            }
            // A "state" flag of 0 hides the caller switch together with the phone-state and
            // overlay permission switches it depends on.
            if (state == 0) {
                if (callerPref != null) {
                    callerPref.setVisible(false);
                }
                if (statePref != null) {
                    statePref.setVisible(false);
                }
                if (overlayPref != null) {
                    overlayPref.setVisible(false);
                }
            }
            // Runs before the listener is registered later in this method, so setChecked here does
            // not reach the night-mode branch of onSharedPreferenceChanged.
            if (nightModeType == 2) {
                if (nightModePref != null) {
                    nightModePref.setChecked(true);
                }

            }

        } else {
            toolbarPref = (CheckBoxPreference) findPreference("pref_toolbar");
            callerPref = (CheckBoxPreference) findPreference("pref_caller");
            nightModePref = (CheckBoxPreference) findPreference("pref_night_mode");

            int showToolbar = prefs.getInt("toolbar", Integer.parseInt(mContext.getString(R.string.toolbar_notification)));
            if (toolbarPref != null) {
                if (showToolbar == 0) {
                    toolbarPref.setVisible(false);
                }
            }
            if (state == 0) {
                if (callerPref != null) {
                    callerPref.setVisible(false);
                }
                if (statePref != null) {
                    statePref.setVisible(false);
                }
                if (overlayPref != null) {
                    overlayPref.setVisible(false);
                }
            }
            if (nightModeType == 2) {
                if (nightModePref != null) {
                    nightModePref.setChecked(true);
                }

            }
        }

        // Runtime permissions start at API 23, so below it every permission switch and their
        // category are hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (locationPref != null) {
                locationPref.setVisible(false);
            }
            if (statePref != null) {
                statePref.setVisible(false);
            }
            if (overlayPref != null) {
                overlayPref.setVisible(false);
            }
            if (autostartPref != null) {
                autostartPref.setVisible(false);
            }
            PreferenceCategory preferenceCategory = findPreference("pref_permissions");
            if (preferenceCategory != null) {
                preferenceCategory.setVisible(false);
            }
        } else {
            // A "find" flag of 0 hides the location permission switch.
            if (find == 0) {
                locationPref.setVisible(false);
            }
        }

        // Stops at the first intent that resolves; the same list is walked again when the
        // autostart switch changes.
        for (Intent intent : helper.autostartIntents) {
            if (mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                autostartFound = true;
                break;
            }
        }

        if (autostartPref != null) {
            if (autostartFound) {
                autostartPref.setVisible(true);
            } else {
                autostartPref.setVisible(false);
            }
        }

        NotificationManager notificationManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Opening settings removes any notification posted under
            // WalkestDaughters.NOTIFICATION_ID.
            notificationManager.cancel(WalkestDaughters.NOTIFICATION_ID);
        }

        // build tts
        tts = new TextToSpeech(SeconSwear.getInstance(), this, "com.google.android.tts");

        analytics.logScreen(activity, "Settings");

        androidx.preference.PreferenceManager.getDefaultSharedPreferences(mContext).registerOnSharedPreferenceChangeListener(this);

        Preference timePref = findPreference("btnDateFilter");
        if (timePref != null) {
            timePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showTimePicker();
                    // Returning false leaves the preference's default click handling in place
                    // after the picker opens.
                    return false;
                }
            });
        }

        Preference subscriptionPref = findPreference("pref_subscribe");
        if (subscriptionPref != null) {
            subscriptionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    analytics.logEvent(mContext, "Preferences", "Button", "Subscribe");
                    Intent targetIntent = new Intent(activity, welvitia.rheims.bible.hyssoparadis.DwellinHoppet.class);
                    startActivity(targetIntent);
                    return true;
                }
            });
        }

    }

    /**
     * Codes 25 and 35 are the request codes sent in onSharedPreferenceChanged for location and
     * phone state.
     */
    @Override
    public void onPermissionsDenied(int request, List<String> perms) {
        switch (request) {
            case 25:
                analytics.logEvent(mContext, "Permission", "Location", "Denied");
                // Writing false while the listener is registered reaches
                // onSharedPreferenceChanged, which takes the branch that shows the
                // revoke_permissions toast.
                preferences.edit().putBoolean("pref_perm_location", false).apply();
                locationPref.setChecked(false);
                break;
            case 35:
                analytics.logEvent(mContext, "Permission", "State", "Denied");
                preferences.edit().putBoolean("pref_perm_state", false).apply();
                statePref.setChecked(false);
                break;
        }
        // The no-permission toast is shown for every request code, including ones neither case
        // handles.
        Toast.makeText(mContext, getResources().getText(R.string.no_permission_alert) + "", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The requestCode is not checked, so any activity result while the overlay permission is
        // missing turns the overlay switch off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(mContext.getApplicationContext())) {
                preferences.edit().putBoolean("pref_perm_overlay", false).apply();
                overlayPref.setChecked(false);
                Toast.makeText(mContext, getResources().getText(R.string.no_permission_alert) + "", Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsGranted(int request, List<String> perms) {
        // The switch is already on when a grant arrives, so only the event is logged.
        switch (request) {
            case 25:
                analytics.logEvent(mContext, "Permission", "Location", "Granted");
                break;
            case 35:
                analytics.logEvent(mContext, "Permission", "State", "Granted");
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // activity is kept for analytics.logScreen and for the subscription intent.
        activity = getActivity();
    }

    @Override
    public void onInit(int status) {
        // On any status other than SUCCESS the lists keep their XML entries.
        if (status == TextToSpeech.SUCCESS) populateLanguageLists();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        SharedPreferences prefs = helper.getPreferences(SeconSwear.getInstance());

        // Each key is tested with its own if, so exactly one branch matches a given key and
        // unknown keys fall through with no effect.
        if (key.equals("pref_perm_location")) {
            // A missing key reads as true; a request is made only when the permission is not yet
            // held, and turning the switch off only shows a toast because apps cannot revoke
            // permissions themselves.
            if (sharedPreferences.getBoolean("pref_perm_location", true)) {
                if (!EasyPermissions.hasPermissions(this.mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    EasyPermissions.requestPermissions(helper.buildPermissionRequest(this.mContext, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                }
            } else {
                Toast.makeText(mContext, getResources().getText(R.string.revoke_permissions) + "", Toast.LENGTH_LONG).show();
            }
        }

        if (key.equals("pref_perm_state")) {
            if (sharedPreferences.getBoolean("pref_perm_state", true)) {
                if (!EasyPermissions.hasPermissions(this.mContext, Manifest.permission.READ_PHONE_STATE)) {
                    EasyPermissions.requestPermissions(helper.buildPermissionRequest(this.mContext, this, 35, Manifest.permission.READ_PHONE_STATE));
                }
            } else {
                Toast.makeText(mContext, getResources().getText(R.string.revoke_permissions) + "", Toast.LENGTH_LONG).show();
            }
        }

        if (key.equals("pref_perm_overlay")) {
            if (sharedPreferences.getBoolean("pref_perm_overlay", true)) {
                // The result of this request returns through onActivityResult, which resets the
                // switch if overlays are still not allowed.
                helper.requestOverlayPermission(mContext, this);
            }
        }

        // Any change, on or off, opens the first resolvable autostart screen and records
        // "chinesePermission" as 1.
        if (key.equals("pref_perm_autostart")) {
            for (Intent intent : helper.autostartIntents) {
                if (mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    prefs.edit().putInt("chinesePermission", 1).apply();
                    break;
                }
            }
        }

        if (key.equals("pref_toolbar")) {
            // The state is read through helper.isToolbarEnabled rather than from
            // sharedPreferences, and the service is stopped or started to match it.
            boolean checked = helper.isToolbarEnabled(mContext);
            if (!checked) {
                mContext.stopService(new Intent(mContext, CherubiServan.class));
            } else {
                helper.startToolbarService(mContext);
            }
            analytics.logEvent(mContext, "Preferences", "Toolbar", String.valueOf(checked));

        }

        if (key.equals("pref_caller")) {
            boolean checked = sharedPreferences.getBoolean("pref_caller", true);
            if (statePref != null) {
                // The phone-state and overlay switches are shown only while the caller switch is
                // on.
                statePref.setVisible(checked);
            }
            if (overlayPref != null) {
                overlayPref.setVisible(checked);
            }

        }

        if (key.equals("pref_night_mode")) {

            // Any value other than 1 turns night mode off and stores 1, and only 1 turns it on and
            // stores 2; for example 2 gives 1, 1 gives 2, and 0 gives 1.
            if (nightModeType == 2 || nightModeType != 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightModeType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightModeType = 2;
            }

            // save switch mode state in preferences
            prefs.edit().putInt("modType", nightModeType).apply();
            analytics.logEvent(SeconSwear.getInstance(), "Preferences", "Action", "NightMode");
        }

        if (key.equals("pref_audio_voices")) {
            if ((this.audioVoicesPref != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Copies the list preference's current value into the same key through apply.
                editor.putString("pref_audio_voices", audioVoicesPref.getValue());
                editor.apply();
            }
        }

        // Changing the frequency reuses the stored time: "0" schedules daily, "1" weekly and "2"
        // passes "never", while any other value schedules nothing.
        if (key.equals("pref_daily_verses")) {
            if (dailyVersesPref != null) {
                time = sharedPreferences.getString("verTime", helper.getDefaultTime());
                if (time.equals("0:00")) {
                    time = helper.getDefaultTime();
                }
                String[] timeParts = time.split(":");
                int minute = Integer.parseInt(timeParts[1]);
                int hour = Integer.parseInt(timeParts[0]);
                switch (dailyVersesPref.getValue()) {
                    case "0":
                        helper.scheduleDailyVerse(1, hour + ":" + minute, mContext, "day", "WalkestDaughters", 1, "verTime");
                        analytics.logEvent(mContext, "Alarm", "Set", "day");
                        break;
                    case "1":
                        helper.scheduleDailyVerse(1, hour + ":" + minute, mContext, "week", "WalkestDaughters", 1, "verTime");
                        analytics.logEvent(mContext, "Alarm", "Set", "week");
                        break;
                    case "2":
                        analytics.logEvent(mContext, "Alarm", "Set", "never");
                        helper.scheduleDailyVerse(1, hour + ":" + minute, mContext, "never", "WalkestDaughters", 1, "verTime");
                        break;
                }
            }
        }

    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {

        // The platform picker already returns 0 to 23, so no AM/PM conversion is needed; with a
        // frequency other than "0" or "1" the picked time is discarded.
        if (dailyVersesPref.getValue().equals("0")) {
            helper.scheduleDailyVerse(1, hour + ":" + minute, mContext, "day", "WalkestDaughters", 1, "verTime");
        } else if (dailyVersesPref.getValue().equals("1")) {
            helper.scheduleDailyVerse(1, hour + ":" + minute, mContext, "week", "WalkestDaughters", 1, "verTime");
        } else {
            return;
        }

    }

    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        // Cleared after the engine shuts down; callbacks reached after detach would see a null
        // context.
        mContext = null;
    }

    /**
     * Pairs a stored value with its display label for the language and voice lists; sorting here
     * goes through BY_LABEL.
     */
    static class ListEntry implements Comparable<ListEntry> {
        public static Comparator<ListEntry> BY_LABEL = new Comparator<ListEntry>() {
            @Override
            public int compare(ListEntry a, ListEntry b) {
                // Both labels are upper-cased in the default locale and then compared ignoring
                // case, giving an order that ignores letter case.
                return (a.getLabel().toUpperCase().compareToIgnoreCase(b.getLabel().toUpperCase()));
            }
        };
        /**
         * Read directly by the outer class when the entry value arrays are filled; there is no
         * getter.
         */
        private String value;
        private String label;

        ListEntry(String value, String label) {
            super();

            this.value = value;
            this.label = label;
        }

        @Override
        public int compareTo(ListEntry another) {
            return 0;
        }

        public String getLabel() {
            return label;
        }
    }
}
