/*
 * Fragment helpers that read resources safely from detached fragments and inspect a
 * FragmentManager's fragment list. The resource and string overloads for support and platform
 * fragments fall back to the application context when the fragment is not attached. The list
 * helpers treat a null list and null entries differently, so their results need not agree.
 */
package com.galnovex.chaoke.base.esn.util;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;

import java.util.ArrayList;
import java.util.List;

public class FragmentUtil {

	/**
	 * A support fragment counts as attached while it has a host; the platform overload below
	 * checks for an activity instead.
	 */
	private static boolean isAttached(Fragment fragment) {
		return fragment.getHost() != null;
	}

	private static boolean isAttached(android.app.Fragment fragment) {
		return fragment.getActivity() != null;
	}

	/**
	 * Falls back to the application's resources when detached, so this returns a value instead of
	 * failing.
	 */
	public static Resources getResources(Fragment fragment) {
		Resources resources = null;
		if (isAttached(fragment)) {
			resources = fragment.getResources();
		} else {
			resources = ESNBaseApplication.getContext().getResources();
		}
		return resources;
	}

	public static Resources getResources(android.app.Fragment fragment) {
		Resources resources = null;
		if (isAttached(fragment)) {
			resources = fragment.getResources();
		} else {
			resources = ESNBaseApplication.getContext().getResources();
		}
		return resources;
	}

	public static String getString(Fragment fragment, int id) {
		String string = null;
		if (isAttached(fragment)) {
			string = fragment.getString(id);
		} else {
			string = ESNBaseApplication.getContext().getString(id);
		}
		return string;
	}

	public static String getString(android.app.Fragment fragment, int id) {
		String string = null;
		if (isAttached(fragment)) {
			string = fragment.getString(id);
		} else {
			string = ESNBaseApplication.getContext().getString(id);
		}
		return string;
	}

	public static void popAllFragment(FragmentManager fragmentManager) {
		// pop the whole back stack, inclusive flag = 1
		fragmentManager.popBackStack(null, 1);
	}

	/**
	 * Scans from the end and returns the last non-null entry, e.g. [A, B, null] gives B; an empty,
	 * all-null or null list gives null.
	 */
	public static Fragment getTopFragment(FragmentManager fragmentManager) {
		List<Fragment> list = fragmentManager.getFragments();
		Fragment fragment = null;
		if (list != null) {
			for (int i = list.size() - 1; i >= 0; i--) {
				fragment = list.get(i);
				if (fragment != null) {
					return fragment;
				}
			}
		}
		return fragment;
	}

	/**
	 * Returns null for a null list but skips null entries, so [A, null, B] yields [A.class,
	 * B.class].
	 */
	public static List<Class> getFragmentClassList(FragmentManager fragmentManager) {
		List<Fragment> list = fragmentManager.getFragments();
		if (list == null) {
			return null;
		} else {
			List<Class> fragmentClassList = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				Fragment fragment = list.get(i);
				if (fragment != null) {
					fragmentClassList.add(fragment.getClass());
				}
			}
			return fragmentClassList;
		}
	}

	/**
	 * Counts null entries too, so for [A, null, B] this returns 3 while getFragmentClassList has
	 * two classes.
	 */
	public static int getFragmentCount(FragmentManager fragmentManager) {
		List<Fragment> list = fragmentManager.getFragments();
		return (list == null) ? 0 : list.size();
	}

}
