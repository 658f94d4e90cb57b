/*
 * Checks and requests Android runtime permissions for calling, contacts, call log and camera. The
 * check methods only report status and use the application context from MelviTraApp, so they need
 * no activity. The request methods need an Activity or Fragment because the system dialog and its
 * result callback belong to that component. Results arrive later in that component's
 * onRequestPermissionsResult with the request code passed here, so callers must match those codes
 * there. The calling flow goes through requestCompatCallingPermissions, which uses addPermission
 * to gather missing permissions and may show an explanation dialog before asking.
 */
package com.melvitra.voip.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.melvitra.voip.MelviTraApp;
import com.melvitra.voip.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

	/**
	 * Request codes passed to requestPermissions; a caller's onRequestPermissionsResult compares
	 * against these to tell which request finished.
	 */
	public static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1;
	public static final int PERMISSIONS_REQUEST_READ_CALL_LOG = 3;
	public static final int PERMISSIONS_REQUEST_CAMERA = 6;

	/**
	 * True only when both microphone and external-storage write are granted; if either one is
	 * missing, the calling check fails.
	 */
	public static boolean checkWithCompatCallingPerms()
	{
		return checkWithCompatAudioPerms() && checkWithCompatStoragePerms();
	}

	private static boolean checkWithCompatAudioPerms()
	{
		int phonePermission =
				ContextCompat.checkSelfPermission(MelviTraApp.getInstance().getApplicationContext(),
						Manifest.permission.RECORD_AUDIO);
		return phonePermission == PackageManager.PERMISSION_GRANTED;
	}

	private static boolean checkWithCompatStoragePerms()
	{
		int phonePermission =
			ContextCompat.checkSelfPermission(MelviTraApp.getInstance().getApplicationContext(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return phonePermission == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean checkReadContactPermission()
	{
		return checkPermission(Manifest.permission.READ_CONTACTS);

	}

	public static boolean checkWriteContactPermission()
	{
		return checkPermission(Manifest.permission.WRITE_CONTACTS);

	}

	public static boolean checkReadCallLogPermission()
	{
		return checkPermission(Manifest.permission.READ_CALL_LOG);
	}

	public static void requestContactsPermission(Activity activity)
	{
		// Does nothing once READ_CONTACTS is granted. Otherwise the toast does not block, so the
		// system request dialog follows straight after it whether or not the rationale was shown.
		if (ContextCompat.checkSelfPermission(activity,
		  Manifest.permission.READ_CONTACTS)
		  != PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
			  Manifest.permission.READ_CONTACTS)) {

				Toast.makeText(activity, R.string.contact_permissions_message, Toast.LENGTH_LONG).show();//Prompt the user once explanation has been shown
			}
			ActivityCompat.requestPermissions(activity,
			  new String[]{Manifest.permission.READ_CONTACTS},
			  9991);
		}
	}

	public static boolean checkCameraPermission()
	{
		return checkPermission(Manifest.permission.CAMERA);
	}

	public static void requestCameraPermission(Activity activity)
	{
		requestPermissions(activity, Manifest.permission.CAMERA, PERMISSIONS_REQUEST_CAMERA);
	}

	public static void requestCameraPermission(Fragment fragment)
	{
		requestPermissions(fragment, Manifest.permission.CAMERA, PERMISSIONS_REQUEST_CAMERA);
	}

	/**
	 * Goes through ContextCompat with the application context, so no Activity is needed just to
	 * read a permission's status.
	 */
	public static boolean checkPermission(String permission)
	{
		int phonePermission =
			ContextCompat.checkSelfPermission(MelviTraApp.getInstance().getApplicationContext(), permission);

		return phonePermission == PackageManager.PERMISSION_GRANTED;

	}

	public static void requestPermissions(Fragment fragment, String permission, int requestCode){
		// The method Context.checkSelfPermission was added in API level 23
		if(Build.VERSION.SDK_INT>=23){
			// Below API 23 nothing is requested, because permissions there are granted at install
			// time and no runtime dialog exists.
			int permissionCheck = fragment.getActivity().checkSelfPermission(permission);

			if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
				// Requesting through the fragment sends the result to the fragment's own
				// onRequestPermissionsResult rather than to its activity's.
				fragment.requestPermissions(new String[] { permission }, requestCode);
			}
		}
	}

	/**
	 * Check for permission and request it if permission is not granted
	 * @param activity
	 * @param permission
	 * @param requestCode
	 */
	public static void requestPermissions(Activity activity, String permission, int requestCode){
		// The method Context.checkSelfPermission was added in API level 23
		if(Build.VERSION.SDK_INT>=23){
			int permissionCheck = activity.checkSelfPermission(permission);

			if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
				// Asks only when the permission is not already granted, so a repeat call after a
				// grant shows no dialog; the outcome is delivered to this activity with
				// requestCode.
				activity.requestPermissions(new String[] { permission }, requestCode);
			}
		}
	}

	public static int getTargetSDKVersion()
	{
		// Returned when the app's own package cannot be looked up; otherwise the manifest's target
		// SDK value replaces it.
		int targetSDKVerrsion = 21;
		try {
			PackageInfo packageInfo =
				MelviTraApp.getInstance().getPackageManager().getPackageInfo(
					MelviTraApp.getInstance().getPackageName(), 0);
			targetSDKVerrsion = packageInfo.applicationInfo.targetSdkVersion;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return targetSDKVerrsion;
	}

	public static void requestCompatCallingPermissions(Activity activity)
	{
		// permissionsNeeded holds readable labels for the explanation dialog, while
		// permissionsList holds the permission names that are actually requested.
		List<String> permissionsNeeded = new ArrayList<String>();

		final List<String> permissionsList = new ArrayList<String>();
		// addPermission adds a missing permission to permissionsList and returns false only when
		// it is missing and the system reports no rationale to show, so only then does its label
		// join permissionsNeeded.
		if (!addPermission(activity, permissionsList, android.Manifest.permission.RECORD_AUDIO))
		permissionsNeeded.add(activity.getString(R.string.record_audio));
		if (!addPermission(activity, permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
		permissionsNeeded.add(activity.getString(R.string.write_to_storage));

		if (permissionsList.size() > 0) {
			// With at least one label, the labels are joined with ", " (labels A and B give "A,
			// B") and inserted into the grant_access_to format string. OK then asks for every
			// missing permission, while Cancel closes the dialog without asking.
			if (permissionsNeeded.size() > 0) {
				// Need Rationale
				String message = permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);
				message = String.format(activity.getString(R.string.grant_access_to), message);

				new AlertDialog.Builder(activity, R.style.CustomDialogTheme)
								.setTitle(R.string.grant_access_to_title)
								.setMessage(message)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								// permissionsList is final so the click listener can capture it;
								// the request is made only when the user taps OK.
								ActivityCompat.requestPermissions(activity,
								permissionsList.toArray(new String[permissionsList.size()]),
									9992);
								}
								})
							.setNegativeButton("Cancel", null)
							.create()
							.show();
			}
			else
			ActivityCompat.requestPermissions(activity,
							permissionsList.toArray(new String[permissionsList.size()]),
							9992);
		}
	}

	public static boolean addPermission(Activity activity,List<String> permissionsList, String permission) {
		// Returns true when the permission is already granted, and also when it is missing but a
		// rationale should be shown; in both missing cases the permission is appended to the list.
		if (ContextCompat.checkSelfPermission(activity,permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			// Check for Rationale Option
			if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,permission))
				return false;
		}
		return true;
	}
}
