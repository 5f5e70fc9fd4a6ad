/*
 * Shows a chooser with cancel, album and camera options for adding a photo. The album option sets
 * PhotoSelectorActivity's picking flag and opens the album selector. The camera option opens
 * TakePhotoActivity2 at once if camera permission is held; otherwise it asks for permission and
 * continues in onRequestPermissionsResult. Both options pass PhotoSelectorActivity.uploadGroup
 * under "item_photo" and close this dialog.
 */
package com.pelmetia.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelmetia.R;
import com.pelmetia.util.PermissionUtils;

public class PhotoDialogActivity extends Activity implements View.OnClickListener{
    Button cancelButton,galleryButton,pictureButton;
    RelativeLayout layoutCancel;
    int transparentColor = Color.parseColor("#00000000");
    /**
     * 拍照
     */
    private void startTakePhoto(){
        Intent intent = new Intent(PhotoDialogActivity.this,TakePhotoActivity2.class);
        intent.putExtra("item_photo", PhotoSelectorActivity.uploadGroup);
        startActivity(intent);
    }
    /**
     * 初始化视图
     */
    public void initViews(){
        cancelButton = (Button)findViewById(R.id.but_cancel);
        galleryButton = (Button)findViewById(R.id.but_gallery);
        pictureButton = (Button)findViewById(R.id.but_picture);
        layoutCancel = (RelativeLayout)findViewById(R.id.layout_cancel);
        cancelButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        pictureButton.setOnClickListener(this);
        layoutCancel.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.but_cancel){
            finish();
        }
        if(v.getId()==R.id.but_gallery){
            // The static flag is set before the album selector starts, and the dialog finishes
            // right after.
            PhotoSelectorActivity.isPickingAlbum = true;
            Intent intent = new Intent(PhotoDialogActivity.this, AlubmSelectorActivity.class);
            intent.putExtra("item_photo", PhotoSelectorActivity.uploadGroup);
            startActivityForResult(intent,1);
            finish();
        }
        if(v.getId()==R.id.but_picture){
            if(PermissionUtils.hasCameraPermission()){
                startTakePhoto();
                finish();
            }else {
                // Request code 10000 must match the case in onRequestPermissionsResult; the dialog
                // stays open until the answer arrives.
                ActivityCompat.requestPermissions(PhotoDialogActivity.this,new String[]{Manifest.permission.CAMERA},10000);
            }

        }

        // Tapping the outer layout closes the dialog, like the cancel button.
        if(v.getId()==R.id.layout_cancel){
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.siitdialo);
        initViews();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 10000:
                // Only one permission was requested, so the first entry decides. An empty array,
                // as when the request is interrupted, counts as denied, and the dialog stays open
                // with a toast.
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(PhotoDialogActivity.this,"\u76f8\u673a\u6743\u9650\u5df2\u5f00\u542f\uff01",Toast.LENGTH_SHORT).show();
                    startTakePhoto();
                    finish();
                }else {
                    Toast.makeText(PhotoDialogActivity.this,"\u76f8\u673a\u6743\u9650\u672a\u5f00\u542f\u3002\u8bf7\u5230\u7cfb\u7edf-\u8bbe\u7f6e-\u6388\u6743\u7ba1\u7406\u5f00\u542f\uff01",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
