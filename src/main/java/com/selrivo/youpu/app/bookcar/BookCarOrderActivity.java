/*
 * Shows the booking summary passed by BookCarActivity, lets the user swap start and end addresses,
 * and moves on to BookCarPayActivity. init reads the extras into fields, showOrderInfo puts them
 * on screen, and the swap keeps fields and views in step.
 */
package com.selrivo.youpu.app.bookcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.vo.BookCar;

public class BookCarOrderActivity extends MFragmentActivity2 {

    private String startAddress;
    private String endAddress;
    private String time;
    private BookCar car;
    private TextView carTypeView;
    private TextView startAddressView;
    private TextView endAddressView;
    private TextView timeView;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Extras are read before the layout; car must be present because showOrderInfo calls its
        // getters.
        Intent intent = getIntent();
        startAddress = intent.getStringExtra("start_address");
        endAddress = intent.getStringExtra("end_address");
        time = intent.getStringExtra("time");
        car = (BookCar) intent.getSerializableExtra("car");
        setContentView(R.layout.activity_book_car_order);
        carTypeView = (TextView) findViewById(R.id.car_type);
        findViewById(R.id.swap).setOnClickListener(clickListener);
        startAddressView = (TextView) findViewById(R.id.start_address);
        endAddressView = (TextView) findViewById(R.id.end_address);
        timeView = (TextView) findViewById(R.id.time);
        findViewById(R.id.commit).setOnClickListener(clickListener);
        showOrderInfo();
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.commit:
                    // The pay screen starts without any order data.
                    Intent pay = new Intent(BookCarOrderActivity.this, BookCarPayActivity.class);
                    startActivity(pay);
                    break;
                case R.id.nav_left_bt:
                case R.id.nav_left_tv:
                    BookCarOrderActivity.this.onBackPressed();
                    break;
                case R.id.swap:
                    // Fields and views change together, so start A and end B become start B and
                    // end A in both.
                    String temp = startAddress;
                    startAddress = endAddress;
                    endAddress = temp;
                    startAddressView.setText(startAddress);
                    endAddressView.setText(endAddress);
                    break;
            }
        }
    };

    private void showOrderInfo() {
        // Name and seat count joined by two spaces: a car named Sedan with 5 sites shows Sedan
        // 5座.
        carTypeView.setText(car.getName() + "  " + car.getSites() + "座");
        startAddressView.setText(startAddress);
        endAddressView.setText(endAddress);
        timeView.setText(time);
    }
}
