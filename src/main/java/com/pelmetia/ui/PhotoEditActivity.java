package com.pelmetia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelmetia.util.BitmapUtils2;

/**
 * Shows a framed photo ("path" extra). "裁剪" opens ClipActivity in mode 2, which hands the cut back
 * in editBitmap; "保存" writes the current picture over the file and closes.
 */
public class PhotoEditActivity extends Activity {
    /** Set by ClipActivity (mode 2) to the cut it made; taken over on resume. */
    public static Bitmap editBitmap;
    private String path;
    private Bitmap current;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("path");
        editBitmap = null;
        current = path == null ? null : BitmapFactory.decodeFile(path);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        Button clip = new Button(this);
        clip.setText("裁剪");
        clip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotoEditActivity.this, ClipActivity.class);
                intent.putExtra(ClipActivity.EXTRA_FILE_PATH, path);
                intent.putExtra("Clip0", "2");
                startActivity(intent);
            }
        });
        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current != null && path != null) {
                    BitmapUtils2.saveBitmapToFile(current, path);
                    Toast.makeText(PhotoEditActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
        bar.addView(clip, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);
        setContentView(root);
        imageView.setImageBitmap(current);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (editBitmap != null) {
            current = editBitmap;
            editBitmap = null;
            imageView.setImageBitmap(current);
        }
    }
}
