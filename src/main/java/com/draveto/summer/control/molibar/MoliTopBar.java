package com.draveto.summer.control.molibar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draveto.summer.core.R;

import java.util.LinkedList;

/**
 * Title bar with a home area, a title, and left and right action rows. Each action view carries
 * its action as tag and this bar as click listener, and onClick dispatches on the tag.
 */
public class MoliTopBar extends RelativeLayout implements View.OnClickListener {
	private  TextView actionTextView;
	private Context context;
	private LayoutInflater mInflater;
	private RelativeLayout mBarView;

	private TextView mTitleView;
	private LinearLayout mRightActionsView;
	private LinearLayout mLeftActionsView;
	private final TextView bottomLine;
	
	private final TextView mHomeTv;
    private ImageView mHomeBtn;
    private LinearLayout mHomeLayout;

	public MoliTopBar(Context context) {
		this(context, null);
	}	

	public MoliTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBarView = (RelativeLayout) mInflater.inflate(
				R.layout.summer_moli_topbar_view, null);
		// Inflated without a parent, so the root's layout_ attributes from the XML are not
		// applied. The view is added with default params.
		addView(mBarView);
		
        mHomeLayout = (LinearLayout) mBarView.findViewById(R.id.actionbar_home_bg);
        mHomeBtn = (ImageView) mBarView.findViewById(R.id.actionbar_home_btn);
        mHomeTv=(TextView) mBarView.findViewById(R.id.actionbar_home_title);

		mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_title);
		mRightActionsView = (LinearLayout) mBarView
				.findViewById(R.id.right_actionbar_actions);
		mLeftActionsView = (LinearLayout) mBarView
				.findViewById(R.id.left_actionbar_actions);
		bottomLine = (TextView) mBarView.findViewById(R.id.bottom_line);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionBar);

		final String title = a.getString(R.styleable.ActionBar_title);
		if (title != null) {
			setTitle(title);
		}

		// The TypedArray must be recycled once the title has been read.
		a.recycle();

	}

	/**
	 * Set the action to perform when home/up icon is pressed.
	 * 
	 * @param action
	 *            Action to perform when home/up icon clicked.
	 */
	public void setHomeAction(Action action) {
        mHomeLayout.setOnClickListener(this);
        mHomeLayout.setTag(action);
        // Only the icon is hidden; the home area still shows and takes clicks. A drawable resource
        // takes precedence over a bitmap.
        if(action.getDrawable()==0 && action.getBitmap()==null){
            mHomeBtn.setVisibility(View.GONE);
        }else{
            mHomeBtn.setVisibility(View.VISIBLE);
            if(action.getDrawable()!=0){
                mHomeBtn.setBackgroundResource(action.getDrawable());
            }else{
                mHomeBtn.setImageBitmap(action.getBitmap());
            }
        }
        mHomeLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sets the bottom line color; an empty value falls back to #eeeeee.
	 * 
	 * @param bottomLineColor
	 */
	public void setBottomLineColor(String bottomLineColor){
		
		if(!TextUtils.isEmpty(bottomLineColor)){
			
			// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
			bottomLine.setBackgroundColor(Color.parseColor(bottomLineColor));
			
		}else{
			
			bottomLine.setBackgroundColor(Color.parseColor("#eeeeee"));
			
		}
		
	}
	/**
	 * Takes a packed ARGB int, applied with no fallback.
	 */
	public void setBottomLineColor(int bottomLineColor){
		bottomLine.setBackgroundColor(bottomLineColor);
	}

	/**
	 * Clears the action from home/up button.
	 */
	public void clearHomeAction() {
        // Hides the area only. The listener and tag stay, and setHomeAction shows the area again.
        mHomeLayout.setVisibility(View.GONE);
	}

	/**
	 * Set the title for this action bar
	 * 
	 * @param title
	 *            The desired title.
	 */
	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}

	/**
	 * Set the title for this action bar
	 * 
	 * @param text
	 *            A string resource referring to the desired title.
	 */
	public void setTitle(int text) {
		mTitleView.setText(text);
	}

	/**
	 * Sets the color of the title.
	 * 
	 * @param color
	 *            The color of the title.
	 */
	public void setTitleColor(int color) {
		mTitleView.setTextColor(color);
	}

	/**
	 * Sets the OnClickListener on the title.
	 * 
	 * @param listener
	 */
	public void setOnTitleClickListener(OnClickListener listener) {
		mTitleView.setOnClickListener(listener);
	}

	/**
	 * Performs a Action from a tag.
	 */
	@Override
	public void onClick(View view) {
		// Each interface the tag implements is checked separately. A tag implementing several of
		// them has performAction called once per match.
		Object tag = view.getTag();
		if (tag instanceof Action) {
			((Action) tag).performAction(view);
		}
		if(tag instanceof ActionText){
			((ActionText) tag).performAction(view);
		}
		if(tag instanceof ActionIconText){
			((ActionIconText) tag).performAction(view);
		}
	}

	/**
	 * Adds a list of Actions to the {@link MoliTopBar}.
	 * 
	 * @param actions
	 */
	public void addActions(ActionList actions) {
		int size = actions.size();
		for (int i = 0; i < size; i++) {
			addAction(actions.get(i));
		}
	}

	/**
	 * Adds an Action to the ActionBar.
	 * 
	 * @param action
	 */
	public void addAction(Action action) {
		// The index equals the child count, so each new action is appended at the end of the row.
		final int index = mRightActionsView.getChildCount();
		mRightActionsView.addView(inflateAction(action, mRightActionsView), index);
	}

	/**
	 * Adds an AcitonText to the ActionBar.
	 * 
	 * @param acitontext
	 */
	public void addTextAction(ActionText acitontext) {
		final int index = mRightActionsView.getChildCount();
		mRightActionsView.addView(inflateAction(acitontext, mRightActionsView), index);
	}
	
	public void addIconTextAction(ActionIconText acitontext) {
		final int index = mRightActionsView.getChildCount();
		mRightActionsView.addView(inflateAction(acitontext, mRightActionsView), index);
	}

	/**
	 * Adds a LeftAction to the ActionBar.
	 * 
	 * @param action
	 */
	public void addLeftAction(Action action) {
		final int index = mLeftActionsView.getChildCount();
		mLeftActionsView
				.addView(inflateAction(action, mLeftActionsView), index);
	}

	/**
	 * Adds a LeftTextAction to the ActionBar.
	 * 
	 * @param action
	 */
	public void addLeftTextAction(ActionText action) {
		final int index = mLeftActionsView.getChildCount();
		mLeftActionsView.addView(inflateAction(action, mLeftActionsView),
				index);
	}
	/**
     * Adds a left icon text action to the ActionBar.
     * 
     * @param action
     */
    public void addLeftIconTextAction(ActionIconText action) {
        final int index = mLeftActionsView.getChildCount();
        mLeftActionsView.addView(inflateAction(action, mLeftActionsView),
                index);
    }

	/**
	 * Removes all action views from this action bar
	 */
	public void removeAllActions() {
		mRightActionsView.removeAllViews();
		mLeftActionsView.removeAllViews();
	}

	/**
	 * Remove a action from the action bar at a given position.
	 * 
	 * @param position
	 *            The position of the action to remove.
	 */
	public void removeActionAt(int position) {
		// Positions count every right-side view, including text and icon-text actions.
		mRightActionsView.removeViewAt(position);
	}

	/**
	 * Removes a specific action from the action bar
	 * 
	 * @param action
	 *            The action to remove
	 */
	public void removeAction(Action action) {
		// Views are matched with equals, and only on the right side among views tagged with an
		// Action.
		int childCount = mRightActionsView.getChildCount();
		for (int i = childCount - 1; i >= 0; i--) {
			View view = mRightActionsView.getChildAt(i);
			if (view != null) {
				final Object tag = view.getTag();
				if (tag instanceof Action) {
					if (tag.equals(action)) {
						mRightActionsView.removeView(view);
					}
				}
			}
		}
	}

	/**
	 * Get the number of actions present in the action bar.
	 * 
	 * @return A count of the number of action items in the action bar.
	 */
	public int getActionCount() {
		return mRightActionsView.getChildCount();
	}

	// ---------------------------------------------------------------
	// -------------------------活动按钮事件----------------------------
	// ---------------------------------------------------------------
	private View inflateAction(Action action, LinearLayout parent) {
		View view = mInflater.inflate(R.layout.summer_moli_topbar_item_image,
				parent, false);

		ImageView itemImage = (ImageView) view.findViewById(R.id.molibar_item);
		// When both a resource and a bitmap are set, the bitmap is applied last and is the one
		// shown.
		if(action.getDrawable()!=0){
			itemImage.setImageResource(action.getDrawable());
		}
		if(action.getBitmap()!=null){
			itemImage.setImageBitmap(action.getBitmap());
		}

		view.setTag(action);
		view.setOnClickListener(this);
		return view;
	}

	private View inflateAction(ActionText acitontext, LinearLayout parent) {
		View view = mInflater.inflate(R.layout.summer_moli_topbar_item_text,
				parent, false);

		TextView itemTextView = (TextView) view
				.findViewById(R.id.molibar_item);
		// Each text view inflated here replaces the target of setText2ActiconText. That call
		// therefore changes only the most recently added text or icon-text action.
		setActionTextView(itemTextView);
		itemTextView.setText(acitontext.getText());
		itemTextView.setTextColor(acitontext.getTextColor());

		view.setTag(acitontext);
		view.setOnClickListener(this);
		return view;
	}

	private View inflateAction(ActionIconText acitontext, LinearLayout parent) {
	    View view = mInflater.inflate(R.layout.summer_moli_topbar_item_imagetext,
	            parent, false);

	    ImageView itemImage = (ImageView) view.findViewById(R.id.molibar_item_icon);
		if(acitontext.getDrawable()!=0){
	    	itemImage.setImageResource(acitontext.getDrawable());
		}
		if(acitontext.getBitmap()!=null){
			itemImage.setImageBitmap(acitontext.getBitmap());
		}
	    TextView itemTextView = (TextView) view
	            .findViewById(R.id.molibar_item);
	    setActionTextView(itemTextView);
	    itemTextView.setText(acitontext.getText());
	    itemTextView.setTextColor(acitontext.getTextColor());

	    view.setTag(acitontext);
	    view.setOnClickListener(this);
	    return view;
	}

	/**
	 * A MoliTopBarinterface for ActionBar action items.
	 */
	public static interface Action {
		/**
		 * 0 means no drawable resource; callers then fall back to getBitmap.
		 */
		public int getDrawable();
		public Bitmap getBitmap();

		public void performAction(View view);
	}

	/**
	 * A LinkedList with ActionBar.Action.
	 */
	public static class ActionList extends LinkedList<Action> {
	}

	/**
	 * A MoliTopBar action that starts an {@link Intent}.
	 */
	public static class IntentAction extends AbstractAction {

		private Context mContext;
		private Intent mIntent;

		/**
		 * Creates a new IntentAction with a specified Drawable Resource.
		 * 
		 * @param context
		 *            Context to use.
		 * @param intent
		 *            Intent to fire when action is performed.
		 * @param drawable
		 *            Resource ID of this action's image.
		 */
		public IntentAction(Context context, Intent intent, int drawable) {
			super(drawable);
			mContext = context;
			mIntent = intent;
		}

		@Override
		public void performAction(View view) {
			// With no activity to handle the intent, the tap does nothing.
			try {
				mContext.startActivity(mIntent);
			} catch (ActivityNotFoundException e) {
				// No activity found to match the intent - ignore
			}
		}

		@Override
		public Bitmap getBitmap() {
			// This action shows only its drawable resource.
			return null;
		}
	}

	/**
	 * A abstract class for ActionBar action.
	 */
	public static abstract class AbstractAction implements Action {

		private final int mDrawable;

		/**
		 * Creates a new AbstractAction with a specified Drawable Resource.
		 * 
		 * @param drawable
		 *            Resource ID of this action's image.
		 */
		public AbstractAction(int drawable) {
			mDrawable = drawable;
		}

		@Override
		public int getDrawable() {
			return mDrawable;
		}
	}
	/**
	 * A MoliTopBarinterface for ActionBarText action items.
	 */
	public static interface ActionText {
		public int getTextColor();

		public String getText();

		public void performAction(View view);
	}
	/**
	 * A MoliTopBarinterface for ActionBar icon-with-text action items.
	 */
	public static interface ActionIconText {
		public int getTextColor();
		public int getDrawable();
		public Bitmap getBitmap();
		public String getText();

		public void performAction(View view);
	}

	/**
	 * @param actionTextView the actionTextView to set
	 */
	public void setActionTextView(TextView actionTextView) {
		this.actionTextView = actionTextView;
	}
	
	public void setText2ActiconText(String acitontext){
		if(actionTextView!=null){
			actionTextView.setText(acitontext);
		}
		
	}
	
	/**
	 * 设置左上角HomeBtn的title
	 *
	 * @param title
	 */
	public void setHomeTitle(String title ){
		mHomeTv.setText(title);
	}
	
    public void setHomeColor(int color){
        // 0 is treated as unset and gives black, so a fully transparent color cannot be set.
        if(color==0){
            mHomeTv.setTextColor(Color.BLACK);
        }else{
            mHomeTv.setTextColor(color);
        }
    }

}
