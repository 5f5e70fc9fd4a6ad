package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;
import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.company.common.CommonMethodAndStringUtil;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.ui.viewer.views.HorizontalScrollViewAdapter;
import com.almetix.iapppdf.ui.viewer.views.LocateSignatureView;
import com.almetix.iapppdf.ui.viewer.views.MyHorizontalScrollView;
import com.almetix.pdfservice.Annotation;
import com.almetix.pdfservice.PageViewMode;
import java.io.File;
import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class IAppPDFActivity extends
		AbstractActionActivity<IAppPDFActivity, ViewerActivityController> implements AlmetixConstant
{

	private PDFHandWriteView t7mode_pdfHandWriteView;
	
	public  PDFEditManager pdfEditManager;
	/**
	 * The broadcast is sent only after saveDocument returns.
	 */
	public int insertPageNo;//插入的页码
	public String savePath;//保存路径
    public String field=signatureField2;
    /**
     * arg1 carries the thumbnail text size. A new adapter is built from the current thumnails
     * array each time.
     */
    public static int offset;
    
    //局部区域放大
    private ImageView locateSignature_imageView; // 布局放大镜
    private ViewGroup parentLayout;

    private LocateSignatureView locateSignatureView; // 局部放大镜
	
	private Context context;

	public DelDifUserListener delDifUserListener;

	public boolean isSupportEbenT7Mode=false;

	private float[] insertXY=null;

    public interface OnSynchronizationOptionListener {
        void onInsertTextAnnot(int pageNo,String uuid,float x,float y,String imgPath,String userName,String time);
        void onDeleteAnnot(String uuid);
        void onUpdateHandwriteAnnot(String uuid, int pageNumber,float x,float y);
        void onInsertHandwriteAnnot(int pageNo,String uuid,float x,float y,float srcWidth,float srcHeight,String signatureInfo,String userName,String param1,String param2);
        void onInsertVectorAnnot(int pageNo,String uuid,float x,float y,float srcWidth,float srcHeight,String vector_data,String signatureInfo,String authorName,boolean persign);
        void onUpdateTextAnnotContent(String uuid,String content);
        void onUpdataTextAnnotRect(String uuid, int pageNo,float x,float y);
        void onFling(float velocityX,float velocityY,Rect displayRect);
        void onScroll(int documentLeft, int displayTop);
    }
    
    public interface TouchReadOnlyListener {
    	void onTouchBack();
    }

    public interface SelectStateListener{
    	void onSelectState(boolean isSelect);
    }
    public interface OnMuPdfExceptionListener
    {
		void onMuPdfFileFormatException();
    	void onMuPdfFileDamageException();
    	void onMuPdfPasswordException();
    }

    public interface OnViewTouchShowAnnotListener{
		void onTouchTextAnnot(Annotation annotation);
		void onTouchSoundAnnot(Annotation annot);
	}
    public interface OnViewTouchAddAnnotListener{
		void onTouch(float annotX, float annotY);
	}
    public enum LongTouchAnnotState{
		NONE,DELETE,SELECTTEXT
	}
	public interface OnPageChangeListener {
		void onPageChange(String values);
	}
	public interface OnLocalSignatureListener{
		void onLocalSingatureFinish(String filePath, float width, float height,
                                    float pageWidth, float pageHeight, int currentPageNo);
	}
	
	public interface OnPageLongPressListener{
		boolean onPageLongPress(float x, float y);
	}
	
	public interface DelDifUserListener{
		void onDel();
	}

	public class SignPosition {
		public int height;
		public int pageno;
		public float[] rect;
	}
	
	public SparseArray<ByteBufferBitmap> thumnails;
	
	/**
	 * These flags are static, so they are shared by all instances of the activity.
	 */
	public static   int delVertorFlag=0;
	public static   int insertVertorFlag=0;
	private String tempImagePath;
	private HorizontalScrollViewAdapter thumnailApdater;
	public MyHorizontalScrollView thumnailView;
	public static PageViewMode pageViewMode = PageViewMode.VSCROLL;
	public static String userName="admin";
	public static int progressBarStatus=0;  //电子印章进度条状态
	
	/**
	 * A value of 0 means no jump is pending; otherwise it is added to the current page number.
	 */
	public static int goToPageDirection=0;//跳到下一页或上一页时的方向

	public boolean isLocked=false;//有痕批注时，锁定旧图片，刷新新的图片

	MyHandler myHandler=new MyHandler(this);

	static class MyHandler extends Handler {

	    WeakReference<IAppPDFActivity> mActivity;

	    MyHandler(IAppPDFActivity activity) {
	        mActivity = new WeakReference<IAppPDFActivity>(activity);
	    }

	    @Override
	    public void handleMessage(Message msg) {
	        // The handler keeps the activity only through a weak reference, so a queued message
	        // does not keep a finished activity alive.
	        IAppPDFActivity theActivity = mActivity.get();
	        PDFEditManager pdfManager;
	        switch (msg.what) {
			case 43:
				String filePath = (String) msg.obj;
				Uri uri = Uri.fromFile(new File(filePath));
				theActivity.getController().afterCreate(theActivity, uri);
				theActivity.getController().startDecoding("");
				theActivity.setIntent(new Intent("android.intent.action.VIEW", uri));
				break;
	        case 44:
	        	theActivity.refreshDocument();
	            break;
			case 45:
				theActivity.dismissVectorDialog();
				theActivity.saveDocument();
				theActivity.sendBroadcast(new Intent("com.almetix.iapppdf.broadcast.savesignfinish"));
	            break;
			case 46:
				theActivity.dismissSignatureDialog();
				break;
			case 47:
				theActivity.showToastText(0, "当前版本为只读版本...");
				break;
			case 48:
				int textSize = msg.arg1;
				theActivity.thumnailApdater = new HorizontalScrollViewAdapter(theActivity.context, theActivity.thumnails);
				theActivity.thumnailApdater.setTextSize(textSize);
				theActivity.thumnailView.hideProgressView();
				theActivity.thumnailView.initData(theActivity.thumnailApdater);
				break;
	        case 2001://有痕和无痕
	        	// obj may be null when no handwriting view was passed; the page refresh still
	        	// runs.
	        	if(msg.obj != null)
	        	{
	        		((PDFHandWriteView) msg.obj).unLockView();
	        	}
	        	int pageNo=msg.getData().getInt("pageNo");
	        	pdfManager = new PDFEditManager( theActivity.getIntent(), theActivity, theActivity.getController());
	        	pdfManager.refreshPage(pageNo);
	        	delVertorFlag=0;
	        	theActivity.dismissVectorDialog();
	            break;
	        case 2004://用无痕笔删除向量批注时，没有可删除的本人批注
	        	if(msg.obj != null)
	        	{
	        		((PDFHandWriteView) msg.obj).unLockView();
	        	}
	        	delVertorFlag=0;
	        	theActivity.dismissVectorDialog();
	        	if(theActivity.delDifUserListener != null)
	        	{
	        		theActivity.delDifUserListener.onDel();
	        	}
	        	else
	        	{
	        		Toast.makeText(theActivity.context, theActivity.getResId("username_different_edit", "string"), Toast.LENGTH_SHORT).show();
	        	}
	            break;
	        case 2101:
	        	PDFHandWriteView pdfHandWriteView=(PDFHandWriteView)msg.obj;
	        	pdfHandWriteView.unLockView();
	        	pdfHandWriteView.doClearHandwriteInfo();
	          	theActivity.isLocked=false;
	      
	        	// In T7 mode the screen is left locked.
	        	if(!theActivity.isSupportEbenT7Mode)
	        	{
	        		theActivity.unLockScreen();
	        	}
	        	int pg=msg.getData().getInt("pageNo");

				boolean isRefresh = msg.getData().getBoolean("isRefresh");

				// A page jump is pending only in SINGLEH mode with a nonzero direction. In that
				// case the refresh below is skipped and the jump runs instead.
				boolean isPageJump = pageViewMode ==PageViewMode.SINGLEH&&goToPageDirection!=0?true:false;

				if(isRefresh&&isPageJump==false)
				{
					if(theActivity.pdfEditManager == null)
					{
						theActivity.pdfEditManager = new PDFEditManager( theActivity.getIntent(), theActivity, theActivity.getController());
					}
					theActivity.pdfEditManager.refreshPage(pg);
				}

	        	theActivity.dismissVectorDialog();

				if(isPageJump)
				{
					Log.d("tbz","444");
					// The target is the current page plus the direction, e.g. page 5 with
					// direction -1 goes to page 4. The direction is then reset to 0 so the next
					// message does not jump again.
					theActivity.getController().jumpToPage(theActivity.getCurrentPageNo()+goToPageDirection,0,0,false);
					goToPageDirection=0;
				}
	            break;
	        case 2102:
	        	theActivity.dismissVectorDialog();
	        	insertVertorFlag=0;
	        	Toast.makeText(theActivity.context, theActivity.getResId("insertHandwrittenFailed", "string"), Toast.LENGTH_SHORT).show();
	            break;  
	        default:
	        	break;
			}
	    }
	}
    
    public class ClearVectorThread implements Runnable {
    	private float erase_top;
    	private float erase_bottom;
    	private float erase_left;
		private float erase_right;

		public ClearVectorThread(float top,float bottom,float left,float right) {
			this.erase_top = top;
			this.erase_bottom = bottom;
			this.erase_left = left;
			this.erase_right = right;
    	}
    	
		@Override
		public void run() {
			// This locks on the runnable itself, so it only serialises concurrent runs of the same
			// instance.
			synchronized (this) {
				long[] del_list=getAnnotHandleListByRect(erase_top,erase_bottom,erase_left,erase_right);
				long currAnnotation;
				Log.d("Orrin", "del_list currAnnotation : ");
				int del_count=0;
				
				if(t7mode_pdfHandWriteView != null)
				{
					t7mode_pdfHandWriteView.lockView();
				}
				
				for(int tempindex=0;tempindex<del_list.length;tempindex++)
				{
					currAnnotation=del_list[tempindex];
					if(currAnnotation!=-1)
					{
						// The flag is set for every valid handle, including annotations by other
						// users that are skipped just below.
						delVertorFlag=1;
						String user = pdfEditManager.getAnnotAuthor(currAnnotation);
						if (!user.equals(userName)) {
							continue;
						}
						
						String vector_data = pdfEditManager.getAnnotVerctorData(currAnnotation);
		                //更新向量批注的值
						if(!TextUtils.isEmpty(vector_data))
						{
							float[] rect  = pdfEditManager.getAnnotRect(currAnnotation);
							Log.d("Orrin", "del_list currAnnotation : "+currAnnotation);
							
		            		if(!TextUtils.isEmpty(vector_data))
		                	{	
		            			Log.d("Orrin", "del_list vector_data : "+vector_data.length());
		            			
		            				float[] insertLTXY ;
		            				float[] insertRBXY;
		            				// The view-to-page mapping depends on the alignment; HEIGHT
		            				// alignment uses the single-page conversion.
		            				if(!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT))
		            				{
		            					// The left-bottom and right-top corners of the erase area
		            					// are converted separately.
		            					insertLTXY = getInsertXY(erase_left, erase_bottom, true, 0);
			                			insertRBXY= getInsertXY(erase_right, erase_top,true, 0);
		            				}
		            				else
		                			{
		            					insertLTXY = getInsertXYForSinglePage(erase_left, erase_bottom, true, 0);
			                			insertRBXY= getInsertXYForSinglePage(erase_right, erase_top, true, 0);
		                			}
		                			// Erase corners are made relative to the annotation: x is
		                			// measured from rect[0], y downward from rect[3]. With
		                			// rect[0]=100, rect[3]=500 and a corner at (150,450), the cut
		                			// gets (50,50).
		                			String sub=cutVertorInfo(vector_data, insertLTXY[0]-rect[0],rect[3]-insertLTXY[1], insertRBXY[0]-rect[0],rect[3]-insertRBXY[1]);
		                			// An empty result means no strokes remain, so the whole
		                			// annotation is deleted. A non-empty result replaces the
		                			// vector data only while progressBarStatus is 0; otherwise it
		                			// is neither updated nor counted.
		                			if(!TextUtils.isEmpty(sub))
		                			{
		                				if(progressBarStatus==0)
		                				{
		                					pdfEditManager.updateVector("", sub, insertPageNo, currAnnotation);
		                					del_count++;
		                				}
		                			}
		                			else
		                			{
				                		pdfEditManager.deleteOneSignature(currAnnotation);
				                		del_count++;
		                			}
		                	}
						}
						else
						{
							// An own annotation without vector data is removed outright.
							pdfEditManager.deleteOneSignature(currAnnotation);
							del_count++;
						}
					}
				}
				// If any own annotation changed, message 2001 refreshes the page. If annotations
				// were hit but none belonged to this user, message 2004 reports it. An empty list
				// sends nothing.
				if(del_count!=0)//刷新，只针对本人批注
				{
		      		Message msg_freshpage = new Message();
		      		Bundle bundle = new Bundle();
		      		bundle.putInt("pageNo", insertPageNo);
		      		msg_freshpage.setData(bundle);
		      		msg_freshpage.obj=t7mode_pdfHandWriteView;
		      		msg_freshpage.what=2001;
		      		myHandler.sendMessage(msg_freshpage);
				}
				else if(del_list.length!=0)//有痕和无痕 用无痕删除自己向量批注
				{
					Message msg_refreshfail = new Message();
			    	msg_refreshfail.what=2004;
			    	msg_refreshfail.obj =t7mode_pdfHandWriteView;
			    	myHandler.sendMessage(msg_refreshfail);
				}
			}
		}
    }

	private PopupMenu popup;

	/**
	 * 显示弹窗供用户选择骑缝章类型，并做下一步处理
	 * @param anchor
	 * @param area_rectF 画布对应于Pdf页面的选区
	 */
	private void showPerforationPopup(View anchor, final RectF area_rectF) {
	 	// Any earlier popup is dismissed so only one is shown at a time.
	 	if (popup != null) {
	 		popup.dismiss();
	 	}

		// 在指定View处弹出Menu
	 	popup = new PopupMenu(IAppPDFActivity.this, anchor);
	 	popup.getMenuInflater().inflate(getResId("perforation_option", "menu"), popup.getMenu());
	 	popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

	        @Override
	        public boolean onMenuItemClick(MenuItem item) {

	        	// 删除按钮不用截图
				if (item.getItemId() != getResId("action_del", "id")) {

					if(pdfEditManager == null) {
						pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
					}

		    		getMuPDFInfo();

					// 对应到Page中的骑缝章区域坐标
					float[] xy = getInsertXY(area_rectF.left - 4.0F, area_rectF.top - 4.0F, true, 0);

		    		// The drawing cache must be enabled for getDrawingCache to return a bitmap. If
		    		// it is still null, nothing is saved.
		    		locateSignature_imageView.setDrawingCacheEnabled(true);
		    		Bitmap bitmap = locateSignature_imageView.getDrawingCache();
		    		
		    		if(bitmap != null) {

		    			if(item.getItemId() == getResId("action_side", "id")) {
    				    	// Only the page y coordinate of the selection is passed to the seal
    				    	// methods.
    				    	doSavePerforationSideSeal(bitmap,xy[1]);
		    			} else if(item.getItemId() == getResId("action_div", "id")) {
    				    	doSavePerforationDivSeal(bitmap,xy[1]);
    				    }
		    		}
				}

	            parentLayout.removeView(locateSignatureView); // 移除局部放大镜
				parentLayout.removeView(locateSignature_imageView); // 移除布局放大镜
	            return true;
	        }
	    });

	 	popup.show();
	}

	   class ServiceHandler extends Handler{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 40:
					Bundle dataNet=msg.getData();
					byte[] recive= dataNet.getByteArray("cert");

					if(pdfEditManager == null)
					{
						pdfEditManager = new PDFEditManager( getIntent(), IAppPDFActivity.this, getController());
					}
	                // The timestamp in the name gives each signing its own output file.
	                savePath="mnt/sdcard/test"+System.currentTimeMillis()+".pdf";
	                // The signature uses the image at tempImagePath, the current field and the
	                // certificate bytes from the message.
	                pdfEditManager.insertSignature(tempImagePath, field, savePath, "123456",recive,2);
					pdfEditManager.refreshDocument();
					break;
				case 41:
                    Bundle data2=msg.getData();
                    String signValue = data2.getString("sign");
                    CommonMethodAndStringUtil.replace(offset==0?savePath:savePath,signValue,offset);
				break;

				default:
					break;
				}
			}

		}
}
