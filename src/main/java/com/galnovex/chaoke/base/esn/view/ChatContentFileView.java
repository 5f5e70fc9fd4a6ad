/*
 * Shows a chat attachment card with an icon and two text lines, either for a file message or for a
 * shared group, and opens it when the card is tapped. setData and setShare fill the views and
 * record in type which of the two kinds the card holds; the click listener on the
 * chat_content_file container reads type to choose between launching a viewer for the file path
 * and dispatching a VIEW_GROUP event. Child views are looked up in inintView, which must run
 * before either setter.
 */
package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.Group;
import com.galnovex.chaoke.base.esn.vo.MsgFile;

public class ChatContentFileView extends LinearLayout{
    private Context context;
    private ImageView file_img;
    private TextView file_name;
    private TextView file_size;
    private LinearLayout chat_content_file;
    private MsgFile item;
    private Group group;
    private int fid;
    private int type;
    /**
     * Kind markers stored in type; set by setData and setShare and read on click.
     */
    private int TYPE_FILE=0;
    private int TYPE_GROUP=2;
    private int textColor;

    /**
     * Calls inintView directly, so textColor stays 0 and no custom color is applied on this path.
     */
    public ChatContentFileView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.ckp_chat_content_file, this, true);
        inintView(context);
    }
    
    public ChatContentFileView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.ckp_chat_content_file, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChatContentFileView);
        // Opaque black is both the default and the sentinel: setTextColor treats it as no color
        // given, so an explicit black in XML also leaves the layout's own colors.
        textColor = typedArray.getColor(R.styleable.ChatContentFileView_textcolor, 0xFF000000);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inintView(context);
        setTextColor();
    }
    
    private void setTextColor() {
        if(textColor != 0xFF000000) {
            file_name.setTextColor(textColor);
            file_size.setTextColor(textColor);
        }
    }

    private void inintView(Context context){
        file_img = (ImageView)this.findViewById(R.id.file_img);
        file_name = (TextView)this.findViewById(R.id.file_name);
        file_size = (TextView)this.findViewById(R.id.file_size);
        chat_content_file = (LinearLayout)this.findViewById(R.id.chat_content_file);
        chat_content_file.setOnClickListener(mAntiFastClickListener);
    }
    
    /**
     * type is switched to group even when group is null; the views are then left unchanged and a
     * later click does nothing because the listener checks group.
     */
    public void setShare(Group group,int fid){
        this.fid = fid;
        type = TYPE_GROUP;
        this.group = group;
        if(group != null){
             DisplayImageOptions defaultDisplayImageOptions = ImageLoaderUtil.getStretchedDisplayImageOptions(R.drawable.icon_default_image);
             ImageLoader.getInstance().displayImage(group.getGroup_logo(), file_img, defaultDisplayImageOptions);
             file_name.setText(group.getGroup_name());
             file_size.setText(group.getDescription());
        }
    }
    /**
     * type becomes file even for a null item; the views and the item field then keep their
     * previous values.
     */
    public void setData(MsgFile item) {
        type = TYPE_FILE;
        if (item != null) {
            this.item = item;
            // Maps ext_num 0 to 8 onto attachment icons; 7 and any other value share the generic
            // icon.
            switch (item.getExt_num()) {
            case 0:
                file_img.setImageResource(R.drawable.attachment_doc);
                break;
                
            case 1:
                file_img.setImageResource(R.drawable.attachment_ppt);
                break;
                
            case 2:
                file_img.setImageResource(R.drawable.attachment_xlsx);
                break;
            case 3:
                file_img.setImageResource(R.drawable.attachment_txt);
                break;
            case 4:
                file_img.setImageResource(R.drawable.attachment_pdf);
                break;
            case 5:
                file_img.setImageResource(R.drawable.attachment_rar);
                break;
            case 6:
                file_img.setImageResource(R.drawable.attachment_video2);
                break;
            case 7:
                file_img.setImageResource(R.drawable.attachment_other);
                break;
            case 8:
                file_img.setImageResource(R.drawable.attachment_audio);
                break;
            default:
                file_img.setImageResource(R.drawable.attachment_other);
                break;
            }
            // Joins name and extension, e.g. name report and ext pdf show as report.pdf; an empty
            // ext shows the name alone.
            if (!TextUtils.isEmpty(item.getExt())) {
                file_name.setText(item.getName()+"."+item.getExt());
            }else{
                file_name.setText(item.getName());
            }
            file_size.setText(item.getSize());
        }
        
    }
    
    private AntiFastClickListener mAntiFastClickListener =new AntiFastClickListener() {
        
        @Override
        public void onValidClick(View v) {
            if(v.getId() == R.id.chat_content_file){
                if(type == TYPE_FILE){
                    try {
                        Intent intent=new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        // Local paths are turned into an intent by FileUtil.openFile, replacing
                        // the VIEW intent built above; paths starting with http keep that VIEW
                        // intent with the path as its data Uri.
                        if(!item.getFilepath().startsWith("http")){
                            intent = FileUtil.openFile(item.getFilepath());
                        }else{
                            intent.setData(Uri.parse(item.getFilepath()));
                        }
                        context.startActivity(intent);
                    } catch (Exception e) {
                        ToastUtil.showToast(context, "文件打开失败");
                        e.printStackTrace();
                    }
                }else if(type == TYPE_GROUP && group != null){
                    // The group id and fid travel in the bundle under gid and fid; DispatchManager
                    // hands back the target intent through onJump, which this view starts with its
                    // own context.
                    Bundle bundle = new Bundle();
                    bundle.putString("gid", group.getGid());
                    bundle.putInt("fid", fid);
                    DispatchManager.getInstance().dispatchEvent(DispatchAction.VIEW_GROUP, context, bundle, new IJumpCallBack() {
                        
                        @Override
                        public void onJump(Intent intent) {
                            context.startActivity(intent);
                        }
                    });
                    
                }
            }
        }
    };

}
