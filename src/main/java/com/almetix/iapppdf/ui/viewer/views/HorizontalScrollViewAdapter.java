/*
 * Builds the item views of a horizontal strip of page thumbnails. Each item is a vertical
 * LinearLayout with a page label above the page image. A passed-in layout is reused through the
 * ViewHolder stored as its tag; otherwise a new one is built. The item whose position equals
 * selectpos shows its image scaled up by 1.1.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;
import com.almetix.iapppdf.company.common.BitmapUtil;

public class HorizontalScrollViewAdapter {
    
    private Context mContext;
    
    /**
     * getView looks entries up by position key, while getCount reports the number of entries.
     */
    private SparseArray<ByteBufferBitmap> data;
    private DisplayMetrics outMetrics = new DisplayMetrics();
    /**
     * Applied with TextView.setTextSize, so it is in sp, and only when a new item view is built.
     */
    private int textSize = 16;
    /**
     * -1 means that no item is selected.
     */
    private int selectpos = -1;
    
    private class ViewHolder {
        ImageView img;
        TextView tv;
    }
    
    public HorizontalScrollViewAdapter(Context context, SparseArray<ByteBufferBitmap> data){
        this.mContext = context;
        this.data = data;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
        wm.getDefaultDisplay().getMetrics(outMetrics);
    }
    
    public void setTextSize(int size){
        this.textSize = size;
    }
    
    /**
     * Returns the previous position so the caller can redraw both the old item and the new one.
     */
    public int setSelectPos(int pos){
        int tempPos = this.selectpos;
        this.selectpos = pos;
        return tempPos;
    }
    
    /**
     * Replaces the reference only; views already built keep their images until getView runs again
     * for them.
     */
    public void updateData(SparseArray<ByteBufferBitmap> data){
        this.data = data;
    }
    
    public int getCount(){
        return this.data.size();
    }
    
    /**
     * A non-null compoView must have been built here, since its tag is cast to ViewHolder.
     */
    public View getView(int position, LinearLayout compoView) {
        LinearLayout.LayoutParams lp;
        ViewHolder viewHolder = null;
        
        Log.d("tbz", "pos = " + position + ", selectpos = " +this.selectpos);
        
        
        if(compoView == null){
            viewHolder = new ViewHolder();
            compoView = new LinearLayout(mContext);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            
            compoView.setLayoutParams(lp);

            // 8dp of side padding: density 3 gives 24px.
            int padding = (int) (8 * outMetrics.density);
            compoView.setPadding(padding, 0, padding, 0);
            compoView.setOrientation(LinearLayout.VERTICAL);
            
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            
            TextView tv = new TextView(mContext);
            tv.setTextColor(0xff000000);
            tv.setTextSize(this.textSize);
            compoView.addView(tv, lp);
            viewHolder.tv = tv;
            
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            
            ImageView iv = new ImageView(mContext);
            padding = (int) (2 * outMetrics.density);
            iv.setPadding(padding, padding, padding, padding);
            iv.setScaleType(ImageView.ScaleType.CENTER);
            iv.setAdjustViewBounds(true);
            
            compoView.addView(iv, lp);
            viewHolder.img = iv;
            compoView.setTag(viewHolder);
            
        } else {
            viewHolder = (ViewHolder)compoView.getTag();
        }
        
        // The bitmap is converted from the buffer on every call.
        Bitmap bitmap = this.data.get(position).toBitmap().getBitmap();
        
        if(this.selectpos == position) {
            bitmap = BitmapUtil.scaleBitmap(bitmap, 1.1f);
        }

        viewHolder.img.setImageBitmap(bitmap);
        // The label uses the 1-based page number, so position 0 shows page 1.
        viewHolder.tv.setText("第" + (position + 1) + "页");
        
        return compoView;
    }
}
