// Stand-in for the XXPermissions library: a small replacement over Activity.checkSelfPermission
// and requestPermissions. Permissions already held are answered at once; otherwise a headless
// fragment asks for them and receives the result. quick means a
// denied permission is denied for good (no rationale to show any more).
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every permission goes through checkSelfPermission and the runtime dialog here, including ones
 * such as SYSTEM_ALERT_WINDOW that the XXPermissions library grants through a system settings page
 * instead.
 */
public final class XXPermissions {
    private static final String FRAGMENT_TAG = "XXPermissions";
    private static final int REQUEST_CODE = 1024;

    private final Activity mActivity;
    private String[] mPermissions = new String[0];

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public void request(OnPermission callback) {
        for (String permission : mPermissions) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                PermissionFragment fragment = new PermissionFragment();
                fragment.mPermissions = mPermissions;
                fragment.mCallback = callback;
                mActivity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
                return;
            }
        }
        callback.hasPermission(Arrays.asList(mPermissions), true);
    }

    public static class PermissionFragment extends Fragment {
        String[] mPermissions;
        OnPermission mCallback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // a fragment the system re-creates has no request left to make
            if (mCallback != null) {
                requestPermissions(mPermissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // requestCode is never compared with REQUEST_CODE, whereas the library's fragment
            // ignores results whose code is not its own.
            if (mCallback == null) {
                return;
            }
            List<String> granted = new ArrayList<String>();
            List<String> denied = new ArrayList<String>();
            boolean quick = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    quick |= !getActivity().shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            OnPermission callback = mCallback;
            mCallback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (!granted.isEmpty()) {
                callback.hasPermission(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                callback.noPermission(denied, quick);
            }
        }
    }
}
