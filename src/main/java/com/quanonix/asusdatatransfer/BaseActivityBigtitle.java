/*
 * Base activity for the app's screens: it applies the theme and builds either a collapsing
 * big-title toolbar (SDK above R) or a classic action bar, then drives the runtime-permission
 * flow. The check methods each start from the write-settings state and then look at location or
 * nearby, the filtered permList and, optionally, all-files access. applyAllPermissions asks for
 * what is missing in a fixed order: write settings, then location or nearby, then the remaining
 * permissions, then all-files access. onRequestPermissionsResult re-runs the checks and ends in
 * the license dialog, turnOnApp, another request round or a finish. The shared fields
 * mPermissionUser and launcher pick which lists, branches and dialog styles apply, and subclasses
 * supply layout, title, handler, license dialog and turnOnApp.
 */
package com.quanonix.asusdatatransfer;

import static android.Manifest.permission.NEARBY_WIFI_DEVICES;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;

import com.teltario.commonres.AsusResUtils;
import com.teltario.commonresx.AsusResxUtils;
import com.teltario.commonresx.widget.AsusResxAppBarLayout;
import com.teltario.datatransfer.wireless.ui.CTAPersonInfoStatementActivity;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.ThemeChangeReceiver;
import com.quanonix.adtres.Utilities;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.color.DynamicColors;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivityBigtitle extends AppCompatActivity  {
    /**
     * Display-name resources for the permission groups, used to build dialog text.
     * generatePermNameSequence and generatePermNameSequenceML join these in array order, so
     * reordering or adding entries changes the wording users see.
     */
    protected static Integer[] permNameIDs = {
            R.string.perm_name_calendar,
            R.string.perm_name_camera,
            R.string.perm_name_contacts,
            R.string.perm_name_location,
            R.string.perm_name_phone,
            R.string.perm_name_sms,
            R.string.perm_name_storage,
            R.string.nearby_device_name
    };
    protected static String [] permLocation = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * The full set of runtime permissions for the normal path. checkOtherPermissions,
     * checkPermissions and applyPermission walk it in this order and skip entries by mode, SDK
     * level and SKU. The two check methods stop at the first entry that is not granted.
     */
    protected static String[] permList = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.RECEIVE_MMS,
            POST_NOTIFICATIONS,
            NEARBY_WIFI_DEVICES,
            WRITE_EXTERNAL_STORAGE
    };

    /**
     * The allow-lists read by isSkipPermission. When mPermissionUser selects a mode, any permList
     * entry missing from that mode's list is neither checked nor requested. This target list keeps
     * both read and write variants but drops camera, phone state and nearby.
     */
    protected static String[] permCNAndroidTargetList = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.RECEIVE_MMS,
            POST_NOTIFICATIONS,
            WRITE_EXTERNAL_STORAGE
    };

    /**
     * The source-mode list keeps only read permissions. It is the only one of the three mode lists
     * with READ_PHONE_STATE, so phone state is checked in this mode and skipped in the other two.
     */
    protected static String[] permCNAndroidSourceList = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_SMS,
            POST_NOTIFICATIONS,
            Manifest.permission.READ_PHONE_STATE,
            WRITE_EXTERNAL_STORAGE
    };

    /**
     * The iOS-mode list has no call log, SMS or phone-state entries, so those are skipped entirely
     * when mPermissionUser selects this mode.
     */
    protected static String[] permCNIOSList = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            POST_NOTIFICATIONS,
            WRITE_EXTERNAL_STORAGE
    };

    protected static String[] permCNMustList = {
            NEARBY_WIFI_DEVICES,
            WRITE_EXTERNAL_STORAGE
    };

    /**
     * onCreate appends the subclass simple name to this prefix. For a subclass Foo the tag becomes
     * "BaseActivity-Foo". Anything logged before onCreate uses the bare prefix.
     */
    protected String TAG = "BaseActivity-";
    private String mClassName = "";
    private ThemeChangeReceiver mThemeChangeReceiver = null;
    /**
     * Holds the value from Utilities.getSystemTheme. onCreate compares it with 0 and passes the
     * result as the flag for status-bar and navigation-bar styling.
     */
    protected int mThemeStyle = 0;
    protected static final String ACTION_ON_ACTIVITY_RESULT = "com.quanonix.asusdatatransfer.action.ON_ACTIVITY_RESULT";
    /**
     * Both fields are forwarded by showWWPermissionsActivity. launcher is compared
     * case-insensitively with "oobe" and "cnoobe" to pick dialog decoration and to decide whether
     * a denial finishes the activity. "UNKNOWN" matches neither value.
     */
    protected String appRole = "UNKNOWN";
    protected String launcher = "UNKNOWN";
    /**
     * The default 1 matches none of the values tested in isSkipPermission, isShowCTALicense or the
     * nearby branches. With it, every permList entry is considered, location is requested and no
     * license dialog is shown.
     */
    protected int mPermissionUser = 1;
    protected AlertDialog mCTALicenseDialog = null;


    /**
     * Order matters here. On R and below the theme is applied before super.onCreate. On newer SDKs
     * it is applied after super.onCreate but before setContentView, and FEATURE_NO_TITLE is
     * requested before content is set, as the framework requires. setActionBar comes after
     * setContentView because it looks up views from the layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mClassName = getClass().getSimpleName();
        TAG = TAG + mClassName;
        mThemeStyle = Utilities.getSystemTheme(getApplicationContext());
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            // Only logged. The next call computes the same style again from the same arguments to
            // apply it.
            int realStyle = AsusResxUtils.getAsusResxThemeStyle(getApplicationContext(), (Utilities.getSystemTheme(getApplicationContext())==0));
            Logger.d(TAG,"theme id is :"+realStyle);
            setTheme(AsusResxUtils.getAsusResxThemeStyle(getApplicationContext(), (Utilities.getSystemTheme(getApplicationContext())==0)));
            AsusResxUtils.setupAdditionalThemeAttr(this);
        }

        DynamicColors.applyIfAvailable(this);
        super.onCreate(savedInstanceState);
        // Called right after super.onCreate, so mUIHandler can already be set before the
        // subclass's own onCreate code continues.
        initUIHandler();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            setTheme(AsusResxUtils.getAsusResxThemeStyle(this));
            AsusResxUtils.setupAdditionalThemeAttr(this);
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // The "before_pid" key is written only by onSaveInstanceState. Seeing it here means the
        // activity is being rebuilt from saved state, for example after its process was killed.
        if (savedInstanceState != null && savedInstanceState.containsKey("before_pid")) {
            Logger.d(TAG, "onCreate restore after kill");
        }
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Edge-to-edge drawing is switched on only from API 35. Subclasses can call setEdgeToEdge
        // to keep content clear of the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            EdgeToEdge.enable(this);
        }
        setContentView(getLayoutResourceID());
        AsusResUtils.setStatusBar(this, mThemeStyle == 0);
        AsusResUtils.setNavigationBar(this, mThemeStyle == 0);
        setActionBar();
        initBroadcastReceiver();

    }

    /**
     * Only the bottom padding is taken from the system-bar insets. For example, a 48px navigation
     * bar gives bottom padding 48 and zero padding on the other sides. Returning CONSUMED stops
     * child views from receiving the insets again. clipToPadding false lets content scroll into
     * the padded area.
     */
    protected void setEdgeToEdge(final ViewGroup viewGroup){
        viewGroup.setFitsSystemWindows(true);
        viewGroup.setClipToPadding(false);
        ViewCompat.setOnApplyWindowInsetsListener(viewGroup, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                viewGroup.setPadding(0, 0, 0, systemBarsInsets.bottom);
                return WindowInsetsCompat.CONSUMED;
            }
        });
    }


    // ---------------------------------------------
    // Start NPC dialog
    // ---------------------------------------------

    protected AlertDialog currentAlertDlg = null;
    /**
     * This class only reads these two dialogs. applyPermission hands them to
     * Utilities.choosedecorateDialog when its showDialog flag is true.
     */
    protected AlertDialog mLocaiotnDialog = null;
    protected AlertDialog mNearByDialog = null;
    protected boolean mIsShowPermissionDialog = false;
    /**
     * showPermissionRequestFromSettings inserts permNameSequence into its message. It stays empty
     * until a caller stores a result here, for example from generatePermNameSequence.
     */
    public String permNameSequence = "";
    public String permNameSequenceML = "";
    protected final int MESSAGE_START_ACTIVITY = 1001;
    protected Handler mUIHandler;

    /**
     * initUIHandler must assign mUIHandler. sendMessage calls it again when unInitUIHandler has
     * cleared the handler. turnOnApp receives true after a location or nearby result and false
     * after any other request code.
     */
    abstract protected void initUIHandler();
    abstract protected void createCTALicenseDialog();
    abstract protected int getLayoutResourceID();
    abstract protected String getActionBarTitle();
    abstract protected boolean displayHomeAsUpEnabled();
    abstract protected void turnOnApp(boolean locationPermission);

    /**
     * The dialog is decorated only when it is not already showing. Both decorator flags come from
     * launcher equalling "cnoobe". Any exception is printed rather than propagated, so a failure
     * leaves the screen without the dialog.
     */
    protected void showDialog(Dialog dlg) {
        try {
            if (!(dlg.isShowing())) {
                Utilities.choosedecorateDialog(dlg, ("cnoobe".equalsIgnoreCase(launcher)),
                                                    ("cnoobe".equalsIgnoreCase(launcher)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pid stored here is what onCreate later detects under the same key. Renaming it on one
     * side only would silence the restore log.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.d(TAG, "onSaveInstanceState");
        outState.putInt("before_pid", android.os.Process.myPid());
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens the personal-information statement screen from the app_main menu item. Launch errors
     * are printed and swallowed.
     */
    protected void startCTAPIPrivacy() {
        try {
            Intent intent = new Intent(getApplicationContext(), CTAPersonInfoStatementActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Passing null removes every pending callback and message. The field is then nulled, so the
     * next sendMessage rebuilds the handler through initUIHandler.
     */
    protected void unInitUIHandler() {
        Logger.d(TAG, "unInitUIHandler");
        if (mUIHandler != null) {
            try {
                Logger.d(TAG, "mUIHandler.removeCallbacksAndMessages()");
                mUIHandler.removeCallbacksAndMessages(null);
                mUIHandler = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The handler is rebuilt and the message posted inside the same synchronized block, so two
     * callers cannot both see a null handler. If initUIHandler leaves mUIHandler null,
     * sendToTarget throws, and the exception is caught and only logged.
     */
    protected void sendMessage(int what, Object arg) {
        try {
            synchronized (this) {
                if (mUIHandler == null) {
                    initUIHandler();
                }
                Message msg = Message.obtain(mUIHandler, what, arg);
                msg.sendToTarget();
            }
        } catch (Exception e) {
            Logger.e(TAG, "sendMessage Exception: " + e.toString());
        }
    }

    /**
     * The activity is recreated only once DEVICE_PROVISIONED is non-zero. A missing setting
     * defaults to 0, which counts as still in setup, so the theme change is ignored.
     */
    private void applyThemeByBroadcast() {
        boolean provisioned = Settings.Global.getInt(getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) != 0;
        if (provisioned) {
            Logger.d(TAG, "recreate");
            recreate();
        } else {
            Logger.d(TAG, "still in oobe stage,not recreate");
        }
    }

    /**
     * The title is wrapped in a font tag so it takes the primary text colour. For example, colour
     * "#000000" and title "Backup" give <font color='#000000'>Backup</font> before Html.fromHtml
     * parses it.
     */
    protected void setActionBarTitle(String title){

        String textColor = Utilities.getPrimaryTextColorString(getApplicationContext());
        String titleHtml = String.format("<font color='%s'>%s</font>",textColor,title);

        this.getSupportActionBar().setTitle(Html.fromHtml(titleHtml));
    }

    /**
     * Used on SDK R and below. The bar background copies the status-bar colour so both read as one
     * strip. The activity_start layout hides the title, and the back arrow is tinted with the
     * primary text colour.
     */
    private void setActionBarNormal() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled());
        if(this.getLayoutResourceID()==R.layout.activity_start){
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }else {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        ColorDrawable cd = new ColorDrawable();
        cd.setColor(getWindow().getStatusBarColor());
        getSupportActionBar().setBackgroundDrawable(cd);
        setActionBarTitle(getActionBarTitle());
        Drawable UpIndicator = getDrawable(R.drawable.ic_asus_ic_previous_back_selector);
        UpIndicator.setTint(Utilities.getPrimaryTextColor(getApplicationContext(),true));
        getSupportActionBar().setHomeAsUpIndicator(UpIndicator);
    }

    /**
     * The title is set on both the collapsing layout and the toolbar, because the collapsing
     * layout draws the expanded title. The toolbar then becomes the support action bar, so the
     * getSupportActionBar calls below act on it.
     */
    private void setActionBarForBigTitle(){
        CollapsingToolbarLayout toolbarLayout = findViewById(R.id.collapsing_toolbar); // used to set title on collapsingtoolbar
        toolbarLayout.setTitle(getActionBarTitle());
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getActionBarTitle());
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled());
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(true);
        }

        // For the privacy-policy layout, the app bar is kept collapsed while its nested scroll
        // view is scrolled. The view IDs come from another module's R class.
        if(this.getLayoutResourceID()==R.layout.activity_privacy_policy_bigtitle) {
            NestedScrollView NestedScrollView = findViewById(com.teltario.datatransfer.icloud.R.id.nested_scroll_view);
            AsusResxAppBarLayout appBarLayout = findViewById(com.teltario.datatransfer.icloud.R.id.app_bar_layout);
            appBarLayout.setPersistCollapsed(true, NestedScrollView, false);
        }

        // For these two layouts, the first child of the app bar gets SCROLL_FLAG_NO_SCROLL, so the
        // header stays fixed instead of collapsing on scroll.
        if(this.getLayoutResourceID()==R.layout.activity_start_bigtitle || this.getLayoutResourceID()==R.layout.activity_archived_app){
            AsusResxAppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
            View collapsingView = appBarLayout.getChildAt(0);
            AppBarLayout.LayoutParams collapsingLayoutParams = (AppBarLayout.LayoutParams) collapsingView.getLayoutParams();
            collapsingLayoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
        }
    }

    /**
     * Picks the toolbar style by SDK level, the same split onCreate uses when applying the theme.
     */
    private void setActionBar(){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            setActionBarForBigTitle();
        }else {
            setActionBarNormal();
        }
    }

    /**
     * A theme-change receiver is registered only below Q. The listener recreates the activity
     * through applyThemeByBroadcast.
     */
    private void initBroadcastReceiver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mThemeChangeReceiver = new ThemeChangeReceiver(getApplicationContext());
            mThemeChangeReceiver.setThemeChangeListener(new ThemeChangeReceiver.ThemeChangeListener() {
                @Override
                public void onChange(int mode) {
                    applyThemeByBroadcast();
                }
            });
            mThemeChangeReceiver.register();
        }
    }

    /**
     * The null check covers Q and above, where no receiver was ever created.
     */
    private void unRegisterThemeChangeReceiver() {
        if (mThemeChangeReceiver != null) {
            mThemeChangeReceiver.unRegister();
        }
    }

    /**
     * Fixes the list height to the sum of all its rows plus dividers, for cases where the list
     * sits inside another scrolling view. Each row is inflated through the adapter with no
     * recycled view.
     */
    protected void setListViewHeightBasedOnChildren(ExpandableListView listView) {
        if (listView == null) return;

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) return;

        int totalHeight = 0;
        final int adapterCount = listAdapter.getCount();

        for (int i = 0; i < adapterCount; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // A measure spec of 0 is UNSPECIFIED with size 0, so each row reports its natural
            // height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers appear only between rows. For example, three rows of 48px each with a 2px
        // divider give 144 + 2 × 2 = 148.
        params.height = totalHeight + (listView.getDividerHeight() * (adapterCount - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Rebuilds an activity result from the broadcast extras and feeds it to onActivityResult. A
     * missing extra reads as -1. The intent passed on carries only the action, not the original
     * extras.
     */
    protected BroadcastReceiver activityResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "enter activityResultReceiver:onReceive");
            if (intent != null && intent.getAction().equalsIgnoreCase(ACTION_ON_ACTIVITY_RESULT)) {
                int requestCode = intent.getIntExtra("requestCode", -1);
                int resultCode = intent.getIntExtra("resultCode", -1);
                String logMsg = String.format("receive message ON_ACTIVITY_RESULT with requestCode %d and resultCode %d", requestCode, resultCode);
                Logger.d(TAG, logMsg);
                Intent result = new Intent(ACTION_ON_ACTIVITY_RESULT);
                onActivityResult(requestCode, resultCode, result);
            }
        }
    };

    /**
     * The theme receiver and pending handler messages are released before super.onDestroy, so
     * neither can act on a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        unRegisterThemeChangeReceiver();
        unInitUIHandler();
        super.onDestroy();
    }

    /**
     * The home (up) button records a tracking event and then goes back. The app_main item opens
     * the privacy statement. Any other item falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            AdtApplication.trackActionEvent("Evt_BtnClick", "ActionBar","BtnClick_AB_Back");
            super.onBackPressed();
            return true;
        }else if (item.getItemId() == R.id.app_main) {
            Logger.d(TAG, "app_main click start Intent asus.intent.action.CTA_PI_PRIVACY");
            startCTAPIPrivacy();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a comma-separated name list with a leading space. On a non-CN SKU at R or above it
     * gives " Calendar, Camera, Contacts, Location, Phone, SMS, Nearby". Storage is dropped
     * because of the SDK check.
     */
    protected String generatePermNameSequence() {
        String name = "";
        String extra = "";
        for (int permID : permNameIDs) {
            if (permID == R.string.perm_name_storage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                continue;
            // On a CN SKU only location and nearby pass this test. The result is then " Location,
            // Nearby", where the words shown come from the resource strings.
            if(!Utilities.isSKU_CN(getApplicationContext()) ||
                    permID == R.string.perm_name_location ||
                    permID == R.string.nearby_device_name){
                name = String.format("%s%s %s", name, extra, getResources().getString(permID));
                extra = ",";
            }
        }
        return name;
    }

    /**
     * Builds an HTML bullet list of all eight names with no filtering. The output looks like
     * "<br><br>- A<br>- B<br>…<br>", with one extra break at the end.
     */
    protected String generatePermNameSequenceML() {
        String name = "<br><br>";
        for (int permID : permNameIDs)
                name = String.format("%s- %s<br>", name, getResources().getString(permID));
        name += "<br>";
        return name;
    }

    protected static boolean checkPermWriteSettings(Context context) {
        return Settings.System.canWrite(context);
    }

    /**
     * Below R, all-files access does not exist, so the method reports true.
     */
    protected boolean isExternalStorageManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Logger.d(TAG, "is not ExternalStorageManager");
                return false;
            }
        }
        return true;
    }

    /**
     * Requires both the write-settings permission and NEARBY_WIFI_DEVICES. Either one missing
     * gives false.
     */
    protected boolean checkNearByPermissions(Context context) {
        Logger.d(TAG, "checkNearByPermissions");
        boolean grant;
        grant = checkPermWriteSettings(context);
        if( ContextCompat.checkSelfPermission(context, NEARBY_WIFI_DEVICES) != PackageManager.PERMISSION_GRANTED){
            grant=false;
        }
        Logger.d(TAG, String.format("checkNearByPermissions: %b", grant));
        return grant;
    }

    /**
     * Requires the write-settings permission and both location permissions. The loop stops at the
     * first location permission that is not granted.
     */
    protected boolean checkLocationPermissions(Context context) {
        Logger.d(TAG, "checkLocationPermissions");
        boolean grant;
        grant = checkPermWriteSettings(context);
        for (String perm: permLocation)
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                grant = false;
                break;
            }
        Logger.d(TAG, String.format("checkLocationPermissions: %b", grant));
        return grant;
    }

    // mPermissionUser 2: CN Android source, 3: CN Android target, 4: CN iOS
    private boolean isSkipPermission(String perm) {
        // Returns true when the current mode's allow-list lacks the permission. For example, with
        // mPermissionUser 2, CAMERA is skipped and READ_CALENDAR is kept. Any other mode value,
        // such as the default 1, skips nothing.
        return ((mPermissionUser == 2 && !com.quanonix.asusdatatransfer.Utilities.containsString(permCNAndroidSourceList, perm)) ||
                (mPermissionUser == 3 && !com.quanonix.asusdatatransfer.Utilities.containsString(permCNAndroidTargetList, perm)) ||
                (mPermissionUser == 4 && !com.quanonix.asusdatatransfer.Utilities.containsString(permCNIOSList, perm)));
    }

    /**
     * Starts from the write-settings result and then checks the filtered permList. Notifications
     * and nearby are checked only from TIRAMISU, storage only below R, and camera only on non-CN
     * SKUs.
     */
    protected boolean checkOtherPermissions(Context context) {
        Logger.d(TAG, "checkOtherPermissions");
        boolean grant;
        grant = checkPermWriteSettings(context);
        boolean isNeverGrant = false;
        for (String perm: permList) {
            if (isSkipPermission(perm)) continue;
            if (perm.equals(POST_NOTIFICATIONS) || perm.equals(NEARBY_WIFI_DEVICES)) {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                    continue;
            }
            if (perm.equals(WRITE_EXTERNAL_STORAGE)) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    continue;
            }
            if (perm.equals(Manifest.permission.CAMERA)) {
                if( Utilities.isSKU_CN(context))
                    continue;
            }
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                grant = false;
                isNeverGrant = true;
                break;
            }
        }
        // The never-show-again flag is cleared whenever no listed permission is missing, even if
        // write settings alone made grant false.
        if (!isNeverGrant) {
            PrefManager pref = new PrefManager(context);
            pref.setPermNeverShowAgain(false);
        }
        Logger.d(TAG, String.format("checkOtherPermissions are all granted: %b", grant));
        return grant;
    }

    /**
     * On this path only the write-settings permission decides the result. The storageManager
     * argument does not affect it.
     */
    protected boolean checkCNRequisitePermissions(Context context, boolean storageManager) {
        Logger.d(TAG, "check cn must permissions");
        boolean grant;
        grant = checkPermWriteSettings(context);

        Logger.d(TAG, "check cn must permissions all_granted:" + grant);
        Logger.d(TAG, "check cn must permissions all_granted:" + grant);
        Logger.d(TAG, String.format("cn permissions are all granted: %b", grant));
        return grant;
    }

    /**
     * CN SKUs skip to the write-settings-only check unless the caller asks for a full check.
     * Everything else goes through checkPermissions.
     */
    protected boolean checkRequisitePermissions(Context context, boolean storageManager,boolean needcheckPermWriteSettings) {
        Logger.d(TAG, "check must permissions");
        boolean grant;
        if (Utilities.isSKU_CN(context) && !needcheckPermWriteSettings) {
            grant = checkCNRequisitePermissions(context,storageManager);
        }else {
            grant = checkPermissions(context, storageManager);
        }
        return grant;
    }

    /**
     * The full check combines write settings, then location or nearby by mode, then the filtered
     * permList, then optional all-files access. Any missing piece makes the result false.
     */
    protected boolean checkPermissions(Context context, boolean storageManager) {
        Logger.d(TAG, "check permissions");
        boolean grant;
        boolean isNeverGrant = false;
        grant = checkPermWriteSettings(context);

        // Mode 3 on TIRAMISU or later checks nearby instead of location. Mode 4 checks neither.
        // Every other mode checks both location permissions.
        if (mPermissionUser != 3 || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            //NearbyOnly_CN have no location permission
            if (mPermissionUser != 4) {
                for (String perm : permLocation) {
                    if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                        grant = false;
                        isNeverGrant = true;
                        break;
                    }
                }
            }
        }else {
            // NearbyOnly_CN have nearby
            if(ContextCompat.checkSelfPermission(context, NEARBY_WIFI_DEVICES) != PackageManager.PERMISSION_GRANTED) {
                grant = false;
                isNeverGrant = true;
            }
        }
        for (String perm : permList) {
            if (isSkipPermission(perm)) continue;
            if (perm.equals(POST_NOTIFICATIONS) || perm.equals(NEARBY_WIFI_DEVICES)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                    continue;
            }
            if (perm.equals(WRITE_EXTERNAL_STORAGE)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    continue;
            }
            if (perm.equals(Manifest.permission.CAMERA)) {
                if( Utilities.isSKU_CN(context))
                    continue;
            }
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                grant = false;
                isNeverGrant = true;
                break;
            }
        }
        // All-files access is checked only when the caller passes storageManager true, so the same
        // method serves screens that do and do not need it.
        if(storageManager && !isExternalStorageManager()){
            grant = false;
            isNeverGrant =true;
        }
        if (!isNeverGrant) {
            new PrefManager(context);
        }
        Logger.d(TAG, String.format("permissions are all granted: %b", grant));
        return grant;
    }

    /**
     * Opens the all-files-access settings page for this package with request code 9. Nothing
     * happens below R or when access is already granted.
     */
    protected void applyExternalStorageManager() {
        Logger.d(TAG, "enter applyExternalStorageManager");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()){
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                startActivityForResult(intent, 9);
            }
        }
    }

    /**
     * Write settings come first. If they are not granted, a dialog is shown and nothing else is
     * requested in this round. The class's static lists are passed in.
     */
    protected void applyAllPermissions(boolean showDialog) {
        Logger.d(TAG, "applyAllPermissions");
        if(!requestPermWriteSettings()) {
            Logger.d(TAG, "requestPermWriteSettings return false");
            return;
            }
        applyPermission(permLocation,permList,showDialog);
    }
    /**
     * Returns the current write-settings state, so false means a dialog was built rather than a
     * grant. Cancelling, whether by back or by the button, sets RESULT_FIRST_USER and finishes.
     * The positive button opens the system page with request code 7.
     */
    protected boolean requestPermWriteSettings() {
        Logger.d(TAG, "requestPermWriteSettings");
        boolean wriSettingPermission = checkPermWriteSettings(getApplicationContext());
        if (!wriSettingPermission) {
            Logger.d(TAG, " not canWriteSystemSettings");
            String reason_msg = String.format("%s", getString(R.string.perm_request_msg_write_settings_npc,getString(R.string.app_name_npc)));
            AlertDialog.Builder requestPerm = new AlertDialog.Builder(this);
            requestPerm.setTitle(getString(R.string.perm_request_title))
                    .setMessage(Html.fromHtml(reason_msg))
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Logger.d(TAG, "WriteSystemSettings setOnCancelListener");
                            AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_ModifySettings",  "BtnClick_Modify_N");
                            setResult(RESULT_FIRST_USER);
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Logger.d(TAG, "WriteSystemSettings cancel");
                            AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_ModifySettings",  "BtnClick_Modify_N");
                            setResult(RESULT_FIRST_USER);
                            finish();
                        }
                    })
                    .setPositiveButton(R.string.do_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Logger.d(TAG, "WriteSystemSettings go to settings");
                            AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_ModifySettings",  "BtnClick_Modify_Y");
                            Intent intentSysWrite = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intentSysWrite.setData(Uri.parse(String.format("package:%s", getPackageName())));
                            startActivityForResult(intentSysWrite, 7);
                        }
                    });
            // The dialog cannot be dismissed by touching outside it, so the user must pick one of
            // the buttons or press back.
            currentAlertDlg = requestPerm.create();
            Utilities.tintDialog(currentAlertDlg, this, false);
            currentAlertDlg.setCanceledOnTouchOutside(false);
            Utilities.choosedecorateDialog(currentAlertDlg, ("oobe".equalsIgnoreCase(launcher) || "cnoobe".equalsIgnoreCase(launcher)), Utilities.isSKU_CN(getApplicationContext()));
        }
        Logger.d(TAG, "requestPermWriteSettings end");
        return  wriSettingPermission;
    }


    /**
     * Collects the missing location permissions and the missing filtered permissions, then
     * requests at most one group per call. Location goes under code 12, nearby under 13 and the
     * rest under 1. All-files access is asked for only when nothing else is missing.
     */
    private void applyPermission(String[]  permLocation, String[]  permList, boolean showDialog) {
        List<String> permDinedList = new ArrayList<>();
        List<String> LocationDinedList = new ArrayList<>();
        List<String> permRationaleList = new ArrayList<>();
        List<String> LocationRationaleList = new ArrayList<>();
        PrefManager prefManager = new PrefManager(getApplicationContext());
        //add location permission if need
        if((mPermissionUser == 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) || mPermissionUser == 4){
            // nearbyOnly CN phone request nearby permission,iPhone don't need  request location permission
            Logger.d(TAG,"applyPermission: not need apply location permission");
        }else {
            // A permission counts as rationale-eligible when the system says to show a rationale.
            // That sets a preference which onRequestPermissionsResult later uses to detect a
            // permanent denial.
            for (String perm : permLocation) {
                Logger.d(TAG, "applyPermission:" + perm);
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    LocationDinedList.add(perm);
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                        LocationRationaleList.add(perm);
                        prefManager.setIsRationalePremission(true);
                    }
                }
            }
        }

        //add other permission
        for (String perm : permList) {
            Logger.d(TAG, "applyPermission:" + perm);
            if (isSkipPermission(perm)) continue;
            // 读取媒体存储空间的权限
            if (perm.equals(WRITE_EXTERNAL_STORAGE)) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) //>= android 11 don't need write external storage
                    continue;
            }
            //通知的权限
            if(perm.equals(POST_NOTIFICATIONS)){
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) //<android 13 don't need notification
                    continue;
            }
            if(perm.equals(NEARBY_WIFI_DEVICES)){
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) //< android 13 USE LOCATION
                    continue;
            }
            if (perm.equals(Manifest.permission.CAMERA)) {
                if( Utilities.isSKU_CN(getApplicationContext()))
                    continue;
            }
            // The camera, storage, notification and nearby filters above match the ones in the
            // check methods, so requests and checks cover the same set.
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                permDinedList.add(perm);
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                    permRationaleList.add(perm);
                    prefManager.setIsRationalePremission(true);
                }
            }

        }

        // Mode 3 on TIRAMISU or later handles nearby first, with request code 13. The showDialog
        // flag picks between decorating the prepared nearby dialog and calling the system request
        // directly.
        if((mPermissionUser == 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
            if(!checkNearByPermissions(getApplicationContext())){
                if(showDialog){
                    Utilities.choosedecorateDialog(mNearByDialog, "cnoobe".equalsIgnoreCase(launcher), Utilities.isSKU_CN(getApplicationContext()));
                    Logger.d(TAG, "nearby prem not Agreed");
                }else{
                    ActivityCompat.requestPermissions(this, new String[]{NEARBY_WIFI_DEVICES}, 13);
                }
                }else if (LocationDinedList.size() > 0) {
                Logger.d(TAG, "LocationDinedList.size() > 0");
                if (showDialog){
                    Utilities.choosedecorateDialog(mLocaiotnDialog, "cnoobe".equalsIgnoreCase(launcher), Utilities.isSKU_CN(getApplicationContext()));
                    Logger.d(TAG, "Loaction prem not Agreed");
                }else{
                    ActivityCompat.requestPermissions(this
                            , LocationDinedList.toArray(new String[LocationDinedList.size()])
                            , 12);
                }
            }else if (prefManager.isAgreePermission()){
                // Other permissions are requested only after the user has agreed in the
                // preferences. Without that agreement this call ends with nothing requested.
                if (permDinedList.size() > 0) {
                    Logger.d(TAG, "permDinedList.size() > 0 " + permDinedList);
                    Logger.d(TAG, "LocationDinedList.size() > 0");
                    ActivityCompat.requestPermissions(this, permDinedList.toArray(new String[permDinedList.size()]), 1);
                }else {
                    Logger.d(TAG,"applyExternalStorageManager");
                    applyExternalStorageManager();
                }
            }
        }else {
            // All other modes request location first, under code 12, before any permList entry.
            // onRequestPermissionsResult then continues the chain.
            if (LocationDinedList.size() > 0) {
                Logger.d(TAG, "LocationDinedList.size() > 0");
                if (showDialog){
                    Utilities.choosedecorateDialog(mLocaiotnDialog, "cnoobe".equalsIgnoreCase(launcher), Utilities.isSKU_CN(getApplicationContext()));
                    Logger.d(TAG, "Loaction prem not Agreed");
                }else{
                    ActivityCompat.requestPermissions(this
                            , LocationDinedList.toArray(new String[LocationDinedList.size()])
                            , 12);
                }
            }else if (prefManager.isAgreePermission()){
                if (permDinedList.size() > 0) {
                    Logger.d(TAG, "permDinedList.size() > 0 " + permDinedList);
                    Logger.d(TAG, "LocationDinedList.size() > 0");
                    ActivityCompat.requestPermissions(this, permDinedList.toArray(new String[permDinedList.size()]), 1);
                }else {
                    Logger.d(TAG,"applyExternalStorageManager");
                    applyExternalStorageManager();
                }
            }
        }


    }



    /**
     * Launches ApplyPermission with request code 3, passing appRole and launcher so that screen
     * can use the same mode.
     */
    protected void showWWPermissionsActivity() {
        Intent intent = new Intent(getApplicationContext(), ApplyPermission.class);
        intent.putExtra("appRole", appRole);
        intent.putExtra("launcher", launcher);
        startActivityForResult(intent, 3);
    }

    /**
     * The dialog names location in its message. The positive button opens this app's details page
     * in system settings with request code 10. Cancel only records a tracking event.
     */
    protected void showLocationPermissionRequestFromSettings(){
        Logger.d(TAG, "showLocationPermissionRequestFromSettings");
        String reason_msg = String.format("%s", getString(R.string.perm_request_from_settings_brief_npc,getString(R.string.perm_name_location),getString(R.string.app_name_npc)));
        AlertDialog.Builder requestPerm = new AlertDialog.Builder(this);
        requestPerm.setTitle(R.string.perm_request_title)
                .setMessage(com.quanonix.asusdatatransfer.Utilities.fromHtml(reason_msg))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Logger.d(TAG, "showPermissionRequestFromSettings,onCancel");
                        AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_RTPermission", "BtnClick_GoToAppInfo_N");
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Logger.d(TAG, "showPermissionRequestFromSettings,Cancel click");
                        AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_RTPermission", "BtnClick_GoToAppInfo_N");
                    }
                })
                .setPositiveButton(R.string.do_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Logger.d(TAG, "showPermissionRequestFromSettings,settings click");
                        AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_RTPermission","BtnClick_GoToAppInfo_Y");
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 10);
                    }
                });
        currentAlertDlg = requestPerm.create();
        Utilities.tintDialog(currentAlertDlg, getApplicationContext(), false);
        currentAlertDlg.setCanceledOnTouchOutside(false);
        Utilities.choosedecorateDialog(currentAlertDlg, ("oobe".equalsIgnoreCase(launcher) || "cnoobe".equalsIgnoreCase(launcher)), Utilities.isSKU_CN(getApplicationContext()));
        Logger.d(TAG, "end showPermissionRequestFromSettings");
    }

    /**
     * Same flow as the location version, but the message names nearby devices and settings opens
     * with request code 11.
     */
    protected void showNearbyPermissionRequestFromSettings(){
        Logger.d(TAG, "showLocationPermissionRequestFromSettings");
        String reason_msg = String.format("%s", getString(R.string.perm_request_from_settings_brief_npc,getString(R.string.nearby_device_name),getString(R.string.app_name_npc)));
        AlertDialog.Builder requestPerm = new AlertDialog.Builder(this);
        requestPerm.setTitle(R.string.perm_request_title)
                .setMessage(com.quanonix.asusdatatransfer.Utilities.fromHtml(reason_msg))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Logger.d(TAG, "showPermissionRequestFromSettings,onCancel");
                        AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_RTPermission",  "BtnClick_GoToAppInfo_N");
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Logger.d(TAG, "showPermissionRequestFromSettings,Cancel click");
                        AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_RTPermission", "BtnClick_GoToAppInfo_N");
                    }
                })
                .setPositiveButton(R.string.do_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Logger.d(TAG, "showPermissionRequestFromSettings,settings click");
                        AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_RTPermission", "BtnClick_GoToAppInfo_Y");
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 11);
                    }
                });
        currentAlertDlg = requestPerm.create();
        Utilities.tintDialog(currentAlertDlg, getApplicationContext(), false);
        currentAlertDlg.setCanceledOnTouchOutside(false);
        Utilities.choosedecorateDialog(currentAlertDlg, ("oobe".equalsIgnoreCase(launcher) || "cnoobe".equalsIgnoreCase(launcher)), Utilities.isSKU_CN(getApplicationContext()));
        Logger.d(TAG, "end showPermissionRequestFromSettings");
    }


    /**
     * During setup launchers ("oobe" or "cnoobe") there is no settings button. Confirm and cancel
     * both set RESULT_FIRST_USER and finish. Otherwise the settings button opens the app details
     * page with request code 2 and the activity stays open.
     */
    protected void showPermissionRequestFromSettings() {
        Logger.d(TAG, "showPermissionRequestFromSettings");
        String reason_msg = String.format("%s", getString(R.string.perm_request_from_settings_brief_npc, permNameSequence,getString(R.string.app_name_npc)));
        AlertDialog.Builder requestPerm = new AlertDialog.Builder(this);
        if (launcher.equalsIgnoreCase("oobe") || launcher.equalsIgnoreCase("cnoobe")) {
            requestPerm.setTitle(R.string.perm_request_title)
                    .setMessage(com.quanonix.asusdatatransfer.Utilities.fromHtml(reason_msg))
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Logger.d(TAG, "showPermissionRequestFromSettings,onCancel");
                            AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_RTPermission", "BtnClick_GoToAppInfo_N");
                            setResult(RESULT_FIRST_USER);
                            finish();
                        }
                    })
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Logger.d(TAG, "showPermissionRequestFromSettings,confirm click");
                            AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_RTPermission", "BtnClick_GoToAppInfo_N");
                            setResult(RESULT_FIRST_USER);
                            finish();
                        }
                    });
        } else {
            requestPerm.setTitle(R.string.perm_request_title)
                    .setMessage(com.quanonix.asusdatatransfer.Utilities.fromHtml(String.format(reason_msg,permNameSequence)))
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Logger.d(TAG, "showPermissionRequestFromSettings,onCancel");
                            AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_RTPermission", "BtnClick_GoToAppInfo_N");
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Logger.d(TAG, "showPermissionRequestFromSettings,Cancel click");
                            AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_RTPermission", "BtnClick_GoToAppInfo_N");
                        }
                    })
                    .setPositiveButton(R.string.do_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Logger.d(TAG, "showPermissionRequestFromSettings,settings click");
                            AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_RTPermission", "BtnClick_GoToAppInfo_Y");
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 2);
                        }
                    });
        }
        currentAlertDlg = requestPerm.create();
        Utilities.tintDialog(currentAlertDlg, getApplicationContext(), false);
        currentAlertDlg.setCanceledOnTouchOutside(false);
        Utilities.choosedecorateDialog(currentAlertDlg, ("oobe".equalsIgnoreCase(launcher) || "cnoobe".equalsIgnoreCase(launcher)), Utilities.isSKU_CN(getApplicationContext()));
        Logger.d(TAG, "end showPermissionRequestFromSettings");
    }

    /**
     * A confirm here starts a full request round with showDialog true. Cancel only records
     * tracking events.
     */
    protected void showAsusDialog(boolean showTitle) {
        Logger.d(TAG, "showAsusDialog");
        String title = getResources().getString(R.string.perm_request_title);
        String message = getResources().getString(R.string.permission_request_brief);

        AlertDialog.Builder requestPerm = new AlertDialog.Builder(this);
        requestPerm.setTitle(title)
                .setMessage(message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Logger.d(TAG, "showAsusDialog:oncancel");
                        AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_RTPermission",  "BtnClick_GrantAll_N");
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Logger.d(TAG, "showAsusDialog:cancel click");
                        AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_RTPermission", "BtnClick_GrantAll_N");
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Logger.d(TAG, "showAsusDialog:setting click");
                        AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_RTPermission",  "BtnClick_GrantAll_Y");
                        new PrefManager(BaseActivityBigtitle.this.getApplicationContext());
                        applyAllPermissions(true);
                    }
                });
        currentAlertDlg = requestPerm.create();
        Utilities.tintDialog(currentAlertDlg, getApplicationContext(), false);
        currentAlertDlg.setCanceledOnTouchOutside(false);
        Utilities.choosedecorateDialog(currentAlertDlg, ("oobe".equalsIgnoreCase(launcher) || "cnoobe".equalsIgnoreCase(launcher)), Utilities.isSKU_CN(getApplicationContext()));
        Logger.d(TAG, "end showAsusDialog");
    }

    /**
     * Once the never-show-again flag is set, the system will not prompt again, so the user is sent
     * to settings instead of starting a new request round.
     */
    protected void showPremDialog() {
        Logger.d(TAG, "showPremDialog");
        PrefManager prefManager = new PrefManager(this);
        if (prefManager.isPermNeverShowAgain()) {
            Logger.d(TAG, "prefManager isPermNeverShowAgain");
            showPermissionRequestFromSettings();
        } else {
            applyAllPermissions(true);
        }
    }
    // ---------------------------------------------
    // END NPC dialog
    // ---------------------------------------------

    private boolean isShowCTALicense(){
        // Returns true when the current mode's license has not been agreed. Modes other than 2, 3
        // and 4 never show the license.
        boolean isAgreeLicense = false;
        PrefManager prefManager = new PrefManager(this);
        if(mPermissionUser == 3) {
            isAgreeLicense = prefManager.isCTAAndroidLicenseAgreementAgreed();
        }else if(mPermissionUser == 4) {
            isAgreeLicense= prefManager.isCTAIOSLicenseAgreementAgreed();
        }else if(mPermissionUser == 2) {
            isAgreeLicense = prefManager.isCTASourceLicenseAgreementAgreed();
        }else{
            return false;
        }
        return !isAgreeLicense;
    }

    /**
     * Marks that a permission result arrived, then records a permanent denial. The location (12)
     * and nearby (13) results each continue the chain: license dialog, then the remaining
     * permissions, then all-files access, then turnOnApp(true).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mIsShowPermissionDialog = true;
        Logger.d(TAG, String.format("onRequestPermissionsResult: requestCode: %d", requestCode));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PrefManager pref = new PrefManager(this);
        boolean reason_denied = false;
        // A permanent denial is detected when three things hold: a permission was denied, no
        // rationale is shown now, and a rationale was flagged earlier. For example, a user refuses
        // CAMERA once and later picks "don't ask again".
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])
                    && pref.IsRationalePremission()) {
                Logger.d(TAG,"guide to settings");
                reason_denied = true;
                break;
            }
        }

        if (reason_denied) {
            pref.setPermNeverShowAgain(true);
        }

        // Location granted leads to the license, then to turnOnApp if everything else is granted,
        // otherwise to another request round. The rationale flag is cleared only right before
        // turnOnApp.
        if (requestCode == 12) {
            if (checkLocationPermissions(getApplicationContext())) { //is agree applyPermission
                if(isShowCTALicense()) {
                    createCTALicenseDialog();
                }else if (checkOtherPermissions(getApplicationContext())){
                    if(isExternalStorageManager()){
                        pref.setIsRationalePremission(false);
                        turnOnApp(true);
                    }else {
                        applyExternalStorageManager();
                    }
                }else {
                    applyAllPermissions(true);
                }

            }

        } else if (requestCode == 13) {
            if(checkNearByPermissions(getApplicationContext())){ //is agree applyPermission
                if(isShowCTALicense()) {
                    createCTALicenseDialog();
                }else  if(checkOtherPermissions(getApplicationContext())) {
                    if(isExternalStorageManager()){
                        pref.setIsRationalePremission(false);
                        turnOnApp(true);
                    }else {
                        applyExternalStorageManager();
                    }
                }else {
                    applyAllPermissions(true);
                }
            }

        }else if (checkRequisitePermissions(getApplicationContext(),false,false)) {
            // For other request codes, passing false, false means CN SKUs check write settings
            // only before turning the app on.
            if(isExternalStorageManager()){
                pref.setIsRationalePremission(false);
                turnOnApp(false);
            }else {
                applyExternalStorageManager();
            }
        }else {
            // During setup launchers a denial ends the activity with RESULT_CANCELED. The
            // perm_denied_not_show extra tells the caller whether the denial was permanent.
            if("oobe".equalsIgnoreCase(launcher) || "cnoobe".equalsIgnoreCase((launcher))) {
                Intent intent = new Intent();
                intent.putExtra("perm_denied_not_show", reason_denied);
                setResult(RESULT_CANCELED, intent);
                Bundle bnd = new Bundle();
                bnd.putBoolean("perm_denied_not_show", reason_denied);
                // This second call sets the same result and intent again; the bundle is never
                // used.
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        }
    }

}
