/*
 * Backs a RecyclerView of launchable installed apps; each row shows an icon, a label and a
 * checkbox tied to a per-app flag in SharedPreferenceUtils. The constructor scans the package
 * manager on a new thread and fills two parallel lists, package names and icons, that share
 * indices. It then notifies the adapter on the UI thread and, 100 ms later, tells the listener
 * that loading is done. Labels are looked up on a background thread each time a row is bound,
 * while icons come from the precomputed list.
 */
package sms.notification.callernameannouncer.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sms.notification.callernameannouncer.NotificationListenerExampleService;
import sms.notification.callernameannouncer.R;
import sms.notification.callernameannouncer.commons.SharedPreferenceUtils;
import sms.notification.callernameannouncer.listeners.OnLoadAllAppsListener;

public class ListAppsAdapter extends RecyclerView.Adapter<ListAppsAdapter.ListAppViewHolder> {
    private Context mContext;
    private List<String> mApkPackageNames;
    private LayoutInflater mLayoutInflater;
    private OnLoadAllAppsListener onLoadAllAppsListener;

    private List<Drawable> mDrawables;

    /**
     * The context must be an Activity, because the background load casts it in order to post its
     * result with runOnUiThread.
     */
    public ListAppsAdapter(final Context context, OnLoadAllAppsListener onLoadAllAppsListener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.onLoadAllAppsListener = onLoadAllAppsListener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is built on the worker thread and then handed to the RecyclerView by
                // the notifyDataSetChanged call posted to the UI thread below.
                mApkPackageNames = GetAllInstalledApkInfo();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                        // The listener fires 100 ms after the refresh is requested, through a
                        // Handler created on the UI thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onLoadAllAppsListener.onLoadedAllApps();
                            }
                        }, 100);
                    }
                });
            }
        }).start();
    }

    /**
     * Rebuilds mDrawables as a side effect and keeps it index-aligned with the returned list: each
     * app is added to both lists or to neither.
     */
    public List<String> GetAllInstalledApkInfo() {
        List<String> apkPackageNames = new ArrayList<>();
        mDrawables = new ArrayList<>();
        PackageManager pm = mContext.getPackageManager();

        // getting info of launcher apps
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        // Matches every activity that appears in the launcher, so apps with no launcher entry are
        // never listed.
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        List<ResolveInfo> pkgAppsListSortedByName = pm.queryIntentActivities(mainIntent, 0);

        for (ResolveInfo info : pkgAppsListSortedByName) {
            ActivityInfo activityInfo = info.activityInfo;

            Drawable drawable = getAppIconByPackageName(activityInfo.applicationInfo.packageName);

            // Keeps an app only if its icon loads and is at most 300 px in intrinsic width, the
            // app is neither the default SMS app nor this app, and it has not been added already.
            // An app with two launcher activities gives two ResolveInfo entries but one row; an
            // app whose icon is 512 px wide is left out.
            if (drawable != null && drawable.getIntrinsicWidth() <= 300 && !activityInfo.applicationInfo.packageName.equals(NotificationListenerExampleService.getDefaultSmsPackage(mContext)) && !activityInfo.applicationInfo.packageName.equals(mContext.getPackageName()) && !apkPackageNames.contains(activityInfo.applicationInfo.packageName)) {
                mDrawables.add(drawable);
                apkPackageNames.add(activityInfo.applicationInfo.packageName);
            }
        }

        return apkPackageNames;
    }

    /**
     * Returns null when the package is not found, which makes GetAllInstalledApkInfo skip that
     * app.
     */
    public Drawable getAppIconByPackageName(String packageName) {
        Drawable drawable = null;
        try {
            drawable = mContext.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Returns an empty string if the package cannot be found, so the row shows a blank label
     * instead of failing.
     */
    public String GetAppName(String packageName) {
        String titleName = "";
        final PackageManager pm = mContext.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
            if (ai != null) {
                titleName = pm.getApplicationLabel(ai).toString();
                return titleName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return titleName;
    }

    @NonNull
    @Override
    public ListAppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.list_apps_item, parent, false);
        return new ListAppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ListAppViewHolder listAppViewHolder, int position) {
        final String apkPackageName = mApkPackageNames.get(position);

        // The checkbox is set from preferences here, and saving happens on click rather than on
        // checked-state change, so restoring a recycled row's state never writes to preferences.
        boolean isCheck = SharedPreferenceUtils.isAPPLICATION_CAN_FLASH(mContext, apkPackageName);
        listAppViewHolder.cbCheck.setChecked(isCheck);

        listAppViewHolder.cbCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferenceUtils.onSAVE_APPLICATION_CAN_FLASH(mContext, apkPackageName, listAppViewHolder.cbCheck.isChecked());
            }
        });

        // The label is resolved off the UI thread on every bind and posted back; if the context is
        // not an Activity, the label is never set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String appName = GetAppName(apkPackageName);
                if (mContext instanceof Activity) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listAppViewHolder.tvAppName != null) {
                                listAppViewHolder.tvAppName.setText(appName);
                            }
                        }
                    });
                }
            }
        }).start();

        if (listAppViewHolder.ivIcon != null) {
            // Reads the icon at the same position as the package name, which relies on the two
            // lists being filled together.
            listAppViewHolder.ivIcon.setImageDrawable(mDrawables.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Zero until the background scan has assigned the list, so the RecyclerView starts out
        // empty.
        return mApkPackageNames != null ? mApkPackageNames.size() : 0;
    }

    /**
     * Holds the three views of a row, looked up once per inflated item; the fields are
     * package-private so the adapter reads them directly.
     */
    class ListAppViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbCheck;
        ImageView ivIcon;
        TextView tvAppName;

        public ListAppViewHolder(View itemView) {
            super(itemView);

            ivIcon = itemView.findViewById(R.id.ivIconApp);
            tvAppName = itemView.findViewById(R.id.tvAppName);
            cbCheck = itemView.findViewById(R.id.cbCheck);
        }
    }
}
