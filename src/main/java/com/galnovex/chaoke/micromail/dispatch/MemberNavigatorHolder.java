package com.galnovex.chaoke.micromail.dispatch;

import android.app.Activity;

import com.galnovex.chaoke.base.esn.data.UserData;

import java.util.ArrayList;

/**
 * The name under which other screens open the colleague picker; it is MemailNavigator.selectContacts.
 */
public class MemberNavigatorHolder {

    public static void startSelectMembers(Activity activity, String title, int themColor, int model, int fromType,
                                          ArrayList<UserData> selected, boolean selectedDel, int requestCode) {
        MemailNavigator.selectContacts(activity, title, themColor, model, fromType, selected, selectedDel, requestCode);
    }
}
