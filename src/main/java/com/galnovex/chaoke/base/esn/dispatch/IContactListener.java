package com.galnovex.chaoke.base.esn.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Builds the Intent for its dispatch actions; DispatchManager hands it to the jump callback.
 */
public interface IContactListener {
    Intent selectContacts(Context context, Bundle args);
    Intent viewContact(Context context, Bundle args);
    Intent viewGroup(Context context, Bundle args);
    Intent viewDept(Context context, Bundle args);
    Intent viewLabel(Context context, Bundle args);
    Intent inviteContact(Context context, Bundle args);
}
