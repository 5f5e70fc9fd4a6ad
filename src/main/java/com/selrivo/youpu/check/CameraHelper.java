/*
 * Starts photo capture from either a Fragment or an Activity, with one overload per host for each
 * public method. The takePhotoWithPermission methods check camera and external-storage write
 * permissions on API 23 and above. When both are granted, or the device is older, they pass on to
 * takePhoto, which picks the system capture intent or TakePhotoActivity by type. The given file is
 * where the photo should land, passed either as the capture output URI or as a path extra. The
 * request code comes back to the host's result callback.
 */
package com.selrivo.youpu.check;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.selrivo.youpu.TakePhotoActivity;

import java.io.File;

public class CameraHelper {
	public static void takePhotoWithPermission(Fragment fragment, File file, int type, int requestCode)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// Both permissions must be granted; one alone is not enough. They are checked against
			// the fragment's host activity.
			if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
			{
				takePhoto(fragment,file,type,requestCode);
			}
			else
			{
				// If either is missing, both are requested under the fixed request code 16 rather
				// than requestCode. No photo is started in this call, so another call is needed
				// once the permission result arrives.
				ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 16);
			}
		}
		else
		{
			takePhoto(fragment,file,type,requestCode);
		}
	}
	public static void takePhotoWithPermission(Activity activity, File file, int type, int requestCode)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
			{
				takePhoto(activity,file,type,requestCode);
			}
			else
			{
				// As in the Fragment overload, a missing permission only triggers the request with
				// code 16.
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 16);
			}
		}
		else
		{
			takePhoto(activity,file,type,requestCode);
		}
	}
	/**
	 * Type 0 opens the system camera's image capture through a chooser, with the file given as
	 * EXTRA_OUTPUT. Any other type opens TakePhotoActivity.
	 */
	public static void takePhoto(Fragment fragment, File file, int type, int requestCode)
	{
		if (type == 0)
		{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			// Starting from the fragment routes the result, with requestCode, to the fragment's
			// onActivityResult.
			fragment.startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
		}
		else
		{
			launchTakePhotoActivity(fragment, file, requestCode);
		}
	}
	public static void takePhoto(Activity activity, File file, int type, int requestCode)
	{
		if (type == 0)
		{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
		}
		else
		{
			launchTakePhotoActivity(activity, file, requestCode);
		}
	}

	public static void launchTakePhotoActivity(Fragment fragment, File file, int requestCode)
	{
		Intent intent = new Intent(fragment.getActivity(), TakePhotoActivity.class);
		// TakePhotoActivity receives the target location as the absolute path string under the
		// extra key path.
		intent.putExtra("path",file.getAbsolutePath());
		fragment.startActivityForResult(intent,requestCode);
	}
	public static void launchTakePhotoActivity(Activity activity, File file, int requestCode)
	{
		Intent intent = new Intent(activity, TakePhotoActivity.class);
		intent.putExtra("path",file.getAbsolutePath());
		activity.startActivityForResult(intent,requestCode);
	}
}
