/*
 * Builds the lists behind the option screens: three menus of OptionItem icon and label pairs, and
 * a settings list of SettingItem rows. Each call resolves drawables and strings through the passed
 * context. Each call returns a new list whose order follows the add calls.
 */
package com.evvero.shat.options;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.devspark.appmsg.AppMsg;
import com.evvero.shat.R;
import com.evvero.shat.base.BaseActivity;
import com.evvero.shat.preference.Preferences;

import java.util.ArrayList;

public class Option {

    public static final int
            MAIN            = 0,
            PROFILE         = 1,
            INVITE          = 2,
            RECHARGE        = 3,
            PRIVATE         = 4,
            SHARE           = 5,
            SETTINGS        = 6;

    /**
     * Return a list of main options
     * */
    public static ArrayList<OptionItem> createOptions(Context context) {
        ArrayList<OptionItem> options = new ArrayList<>();

        options.add(new OptionItem(context, R.drawable.ic_profile, R.string.more_profile_label));
        options.add(new OptionItem(context, R.drawable.ic_private, R.string.more_private_label));
        options.add(new OptionItem(context, R.drawable.ic_transfer, R.string.more_generic_label));
        options.add(new OptionItem(context, R.drawable.ic_invite, R.string.more_invite_label));
        options.add(new OptionItem(context, R.drawable.ic_setting, R.string.more_setting_label));

        return options;
    }

    /**
     * Return a list of options for profile
     * */
    public static ArrayList<OptionItem> createProfileOptions(Context context) {
        ArrayList<OptionItem> options = new ArrayList<>();

        options.add(new OptionItem(context, R.drawable.ic_edit, R.string.profile_option_edit));
        options.add(new OptionItem(context, R.drawable.ic_effect, R.string.profile_option_effect));
        options.add(new OptionItem(context, R.drawable.ic_userstyle, R.string.profile_option_invisible));

        return options;
    }

    /**
     * Return a list of options for sharing
     * */
    public static ArrayList<OptionItem> createShareOptions(Context context) {
        ArrayList<OptionItem> options = new ArrayList<>();

        options.add(new OptionItem(context, R.drawable.ic_package, R.string.more_share_label));
        options.add(new OptionItem(context, R.drawable.ic_scent, R.string.more_scent_label));
        options.add(new OptionItem(context, R.drawable.ic_nearby, R.string.more_nearby_label));

        return options;
    }

    /**
     * Return a list of settings
     * */
    public static ArrayList<SettingItem> createSettingOptions(Activity act) {

        ArrayList<SettingItem> settings = new ArrayList<>();

        // The cast requires act to be a BaseActivity, because its cogwheel field is needed to read
        // the stored setting; any other Activity throws ClassCastException here.
        BaseActivity base_activity = (BaseActivity) act;

        // Boolean.valueOf(true) selects Cogwheel's Object overload, which reads a boolean with
        // true as the default, so a user who never toggled animation sees it enabled.
        boolean animation_enabled = (Boolean) base_activity.cogwheel.get(Preferences.ANIMATION_ENABLED, Boolean.valueOf(true));

        // The toggle row has no icon, its enabled flag mirrors the stored preference, and
        // isNotUsed is false.
        settings.add(new SettingItem(
                act,
                null,
                R.string.setting_anim,
                animation_enabled,
                false));


        String version;
        try {
            PackageManager pManager = act.getPackageManager();
            PackageInfo packageInfo = pManager.getPackageInfo(act.getPackageName(), 0);
            String versionName = packageInfo.versionName;

            String version_str = act.getString(R.string.setting_version);
            // setting_version is used as a format string whose placeholder receives versionName;
            // if it held "Version %s" and versionName were 1.2, the title would be "Version 1.2".
            version = String.format(version_str, versionName);

            // The version row uses the String-title constructor with isNotUsed set to true, which
            // marks it as a row of the kind SettingItem's flag describes.
            settings.add(new SettingItem(
                    act,
                    null,
                    version,
                    true,
                    true));

        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, pending messages are cleared and a 3000 ms error
            // message is shown; the method still returns the list, which then holds only the
            // animation row.
            AppMsg.cancelAll();
            AppMsg.makeText(act, act.getString(R.string.service_msg_unknown_error), new AppMsg.Style(3000, R.color.colorCloud)).show();
        }

        return settings;
    }
}
