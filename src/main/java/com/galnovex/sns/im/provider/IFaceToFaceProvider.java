/*
 * Declares a single void operation that takes an Android Context.
 */
package com.galnovex.sns.im.provider;

import android.content.Context;

public interface IFaceToFaceProvider {

    void startFaceToFace(Context context);
}
