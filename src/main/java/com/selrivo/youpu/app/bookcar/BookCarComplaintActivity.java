/*
 * Shows the complaint layout; init only inflates it, with no state or click handling.
 */
package com.selrivo.youpu.app.bookcar;

import android.os.Bundle;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;

public class BookCarComplaintActivity extends MFragmentActivity2 {
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_app_book_car_complaint);
    }
}
