/*
 * Implements an Android view group that lays out e-mail recipient chips as TextView tags followed
 * by one trailing EditText, wrapping them onto a new row when the current row is full. Typed text
 * becomes an EmailContact tag when a separator key or character is entered, or when the input
 * loses focus. Backspace on an empty input removes the checked tag, or the last tag if none is
 * checked. onMeasure records in mCachedPosition the child indexes that start a new row, and
 * onLayout reads that map, so layout depends on the preceding measure pass. A Decorator supplies
 * sizes, margins, colors and the tag backgrounds, and each tag keeps its EmailContact in the view
 * tag for the getters to read back.
 */
package com.galnovex.email.custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.email.R;
import com.galnovex.email.db.EmailContact;
import com.galnovex.email.utils.EmailContactUtil;
import com.galnovex.email.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TagInputLayout extends ViewGroup implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
    private OnTagChangeListener mOnTagChangeListener;
    /**
     * Tags added minus tags deleted; the new value is passed to mOnTagChangeListener after each
     * change.
     */
    private int tagCount = 0;
    /**
     * Maps a child index to the row number that child starts; filled by onMeasure and read by
     * onLayout, so it only holds valid rows after a measure pass.
     */
    private SparseIntArray mCachedPosition = new SparseIntArray();
    public EditText mInputView;
    /**
     * Characters that end a tag when typed at the end of the input: the ASCII comma and the
     * full-width comma.
     */
    private char[] mKeyChar = {',','，'};
    /**
     * Cleared while onFocusChange builds a tag, so generateTag does not request focus back for the
     * input that just lost it.
     */
    private boolean isNeedFocusable = true;
    /**
     * Key codes that turn the input text into a tag in onKey; setActionKeyCode can replace them.
     */
    private int[] mKeyCode = {KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_COMMA, 159};
    private Decorator mDecorator;
    private OnTextChangeedListener textChangelistener;
    private static final int INVALID_VALUE = -1;
    /**
     * Child index of the checked tag, or INVALID_VALUE when none is checked; deleteTag removes
     * this tag in preference to the last one.
     */
    private int mCheckIndex = INVALID_VALUE;
    
    public TagInputLayout(Context context) {
        this(context, null);
    }

    public TagInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInputView = new EditText(context);             //创建mInputView控件对象
        mInputView.setBackgroundColor(Color.TRANSPARENT);   //mInputView控件设置背景颜色，透明
        mInputView.addTextChangedListener(this);        //mInputView控件设置监听事件
        mInputView.setOnKeyListener(this);
        mInputView.setPadding(0, 0, 0, 0);     //mInputView控件设置左上右下内边距
        mInputView.setMinWidth(20);
        mInputView.setSingleLine();
        mInputView.setHintTextColor(Color.GRAY);
        mInputView.setGravity(Gravity.CENTER_VERTICAL);//设置对齐方式，居中
        mInputView.setOnFocusChangeListener(this);
        mInputView.setTextSize(14);
        // Applies the default decorator's text size, length limit and colors to the input before
        // it is added as the first child.
        setDecorator(new SimpleDecorator(context));
        // Added without params, so the input gets the default params: wrap-content width, the
        // decorator's tag height and its margins.
        addView(mInputView);
        setOnClickListener(this); //当前view设置监听事件
        // Adds sample tags only when the view is shown in the layout editor.
        previewInEditMode();
    }

    /**
     * Measure the view and its content to determine the    测试View和其中包含的内容尺寸
     * measured width and the measured height. This method is
     * invoked by {@link #measure(int, int)}.
     *
     * @param widthMeasureSpec  The width requirements for this view   给上view设置的度量
     * @param heightMeasureSpec The height requirements for this view  给上view设置的高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //保存的和计算的尺寸
        int preWidth = 0, preHeight = 0;
        // width tracks the widest row; height holds the latest child's height, or the larger of
        // the two at a wrap; preHeight sums the heights added at each wrap.
        int width = 0, height = 0;
        //保存的多行 控件的标签
        mCachedPosition.clear(); //清楚mCachedPosition

        //获取文件测量显示尺寸
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        //View增加子View的总数
        final int count = getChildCount();
        //多行
        int multiLines = 0;

        //依次获取子View，做循环处理
        for (int i = 0; i < count; i++) {
            //当前子View通过index查找
            final View child = getChildAt(i);
            //子View为null或者不显示 循环继续
            if (nullChildView(child))
                continue;

            //测量child（含外边距）
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            // Example with widthSize 300 and children 120, 120 and 100 wide including margins: the
            // first two fit, so preWidth becomes 120 and then 240; the third gives 240 + 100 >
            // 300, so index 2 is recorded as starting row 1 and preWidth restarts at 100.
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            //子View左外边距rect
            final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            //当前计算宽度
            int cuWidth = 0;
            //子View的宽度和左外边距和右外边距家和
            cuWidth += childWidth + lp.leftMargin + lp.rightMargin;
            //当前子view的高度
            int cuHeight = childHeight + lp.topMargin + lp.bottomMargin;

            //新增加的子view的宽度和已经有的宽度之和大于测量显示的宽度  换行操作
            if (preWidth + cuWidth > widthSize) {
                //高度为（当前行高度、当前子view的高度）最大
                height = Math.max(height, cuHeight);
                //换行操作
                preHeight += height;
                //获取换行前子view在自己容器中idenx值，作为key值保存在保存的标记中
                mCachedPosition.put(i, ++multiLines);
            } else {   //没有换行操作
                height = cuHeight;
                // cuWidth becomes the row width up to and including this child, so width ends as
                // the widest row.
                cuWidth += preWidth;
            }
            //最大宽度
            width = Math.max(width, cuWidth);
            //前一个宽度赋值
            preWidth = cuWidth;
        }

        //高度处理
        height += getPaddingTop() + getPaddingBottom() + preHeight;
        // height now holds the padding, the heights summed at each wrap and the last row;
        // getImprovedSize replaces either value with the spec size only in EXACTLY mode.
        int w = getImprovedSize(widthMeasureSpec, width);
        int h = getImprovedSize(heightMeasureSpec, height);
        setMeasuredDimension(w, h);
    }

    /**
     * Children that are null or GONE are skipped by both measure and layout, so they take no
     * space; INVISIBLE children still do.
     */
    private boolean nullChildView(View child) {
        if (child == null || child.getVisibility() == GONE)
            return true;
        return false;
    }

    /**
     * 自定义测量模式类型
     */
    private int getImprovedSize(int measureSpec, int imposeSize) {
        // Under UNSPECIFIED and AT_MOST the measured content size is returned unchanged; EXACTLY
        // and any other mode return the size given by the spec.
        int imporvedSize;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        switch (mode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                imporvedSize = imposeSize;
                break;
            case MeasureSpec.EXACTLY:
            default:
                imporvedSize = size;
        }
        return imporvedSize;
    }

    /**
     * Called from layout when this view should
     * assign a size and position to each of its children.
     *
     * @param changed This is a new size or position for this view
     * @param l       Left position, relative to parent
     * @param t       Top position, relative to parent
     * @param r       Right position, relative to parent
     * @param b       Bottom position, relative to parent
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //上边距
        int selfTop = getPaddingTop();
        //左边距
        int selfLeft = getPaddingLeft();
        //父容器子view总数
        final int count = getChildCount();
        //依次遍历处理
        for (int i = 0; i < count; i++) {
            //当前子View
            final View child = getChildAt(i);
            if (nullChildView(child))
                continue;
            //当前子view宽高
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // 是换行还是继续加左边
            if (mCachedPosition.get(i, INVALID_VALUE) != INVALID_VALUE) {
                // A child recorded by onMeasure starts a new row: x returns to the left padding
                // and y moves down by this child's own height plus its vertical margins. On the
                // first row, the top margin is added once while y still equals the top padding.
                selfLeft = getPaddingLeft();
                selfTop += h + lp.topMargin + lp.bottomMargin;
            } else if (selfTop == getPaddingTop()){
                //修复上边距重合问题
                selfTop += lp.topMargin;
            }
            //加上左边距
            selfLeft += lp.leftMargin;
            // x grows by the left margin before placement and by the width plus right margin after
            // it, so the margins of neighbouring tags add up.
            setChildFrame(child, selfLeft, selfTop, w, h);
            selfLeft += w + lp.rightMargin;
        }
    }

    private void setChildFrame(View child, int left, int top,
                               int width, int height) {
        child.layout(left, top, left + width, top + height);  //定此XY轴位置，及其对应宽高
    }

    /**
     * 根据给定的LayoutParams生成带外边距的LayoutParams
     *
     * @param p 原有的LayoutParams，外边距取自mDecorator
     */
    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {

        // Every child gets the decorator's margins in left, top, right, bottom order, replacing
        // any margins the source params carried; the other two generate methods follow the same
        // rule.
        MarginLayoutParams margin = new MarginLayoutParams(p);
        if (null != mDecorator)
            margin.setMargins(mDecorator.getMargin()[0], mDecorator.getMargin()[1], mDecorator.getMargin()[2], mDecorator.getMargin()[3]);
        return margin;
    }

    /**
     * 设置当前view，viewgroup为子view多留的空间
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        MarginLayoutParams margin = new MarginLayoutParams(getContext(), attrs);
        if (null != mDecorator)
            margin.setMargins(mDecorator.getMargin()[0], mDecorator.getMargin()[1], mDecorator.getMargin()[2], mDecorator.getMargin()[3]);
        return margin;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params, which includes the input and every tag, get wrap-content
        // width and the decorator's height (30dp with SimpleDecorator).
        MarginLayoutParams margin = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, (mDecorator != null ? mDecorator.getHeight() : LayoutParams.WRAP_CONTENT));
        if (null != mDecorator)
            margin.setMargins(mDecorator.getMargin()[0], mDecorator.getMargin()[1], mDecorator.getMargin()[2], mDecorator.getMargin()[3]);
        return margin;
    }

    /**
     * A null or empty argument leaves the current separator characters or key codes in place, so
     * either set can be replaced on its own.
     */
    public void setActionKeyCode(char[] charKey, int... keyCodeArray) {
        if (null != charKey && charKey.length > 0) {
            mKeyChar = charKey;
        }
        if (null != keyCodeArray && keyCodeArray.length > 0) {
            mKeyCode = keyCodeArray;
        }
    }

    @Override
    public boolean onKey(View v, int key, KeyEvent event) {
        // Only key-down events act. Returning true consumes a separator key so it is not typed,
        // and consumes backspace only when the input is empty.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isKeyCodeHit(key)) {
                if (!TextUtils.isEmpty(mInputView.getText().toString())) {
                    // The raw input text is used as both the name and the e-mail address of the
                    // new contact.
                    EmailContact contact = EmailContactUtil.createEmailContact(mInputView.getText().toString(), mInputView.getText().toString());
                    generateTag(contact);
                }
                return true;
            } else if (KeyEvent.KEYCODE_DEL == key && TextUtils.isEmpty(mInputView.getText().toString())) {
                // Backspace on an empty input deletes a tag instead of a character.
                deleteTag();
                return true;
            }

        }
        return false;
    }

    /**
     * Linear scan of mKeyCode, returning false when the array is null or empty; isKeyCharHit does
     * the same over mKeyChar.
     */
    private boolean isKeyCodeHit(int key) {
        if (null != mKeyCode && mKeyCode.length > 0) {
            for (int code : mKeyCode) {
                if (code == key)
                    return true;
            }
        }

        return false;
    }

    private boolean isKeyCharHit(char key) {
        if (null != mKeyChar && mKeyChar.length > 0) {
            for (char code : mKeyChar) {
                if (code == key)
                    return true;
            }
        }

        return false;
    }

    public void setOnTextChangeedListener(OnTextChangeedListener listener ){
        this.textChangelistener = listener;
    }

    public static interface OnTextChangeedListener{
        void textChange(TagInputLayout view, String text);
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reports the whole current text as a String on every change, including the clearing done
        // after a tag is created.
        if(textChangelistener != null){
            textChangelistener.textChange(this, s + "");
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The length check also ends the second call triggered by setText(""), which arrives with
        // empty text.
        if (editable.length() > 0) {
            // A leading separator clears the whole input, whatever follows it, and creates no tag.
            if (isKeyCharHit(editable.charAt(0))) {
                mInputView.setText("");
            } else if (isKeyCharHit(editable.charAt(editable.length() - 1))) {
                mInputView.setText("");
                EmailContact contact = EmailContactUtil.createEmailContact(editable.subSequence(0, editable.length() - 1) + "", editable.subSequence(0, editable.length() - 1) + "");
                generateTag(contact);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any click, on the layout or on a tag, focuses the input and forces the soft keyboard
        // open.
        mInputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInputView, InputMethodManager.SHOW_FORCED);

        // A click on the layout's own area unchecks the checked tag.
        if (v instanceof TagInputLayout) {
            if (mCheckIndex != INVALID_VALUE) {
                updateCheckStatus(getChildAt(mCheckIndex), false);   //取消选中当前标签
                mCheckIndex = INVALID_VALUE;
            }
        } else {
            int currentIndex = indexOfChild(v);   //得到子view的index
            // Clicking the tag that is already checked changes nothing. Otherwise that tag becomes
            // checked and the others are unchecked; the second loop stops before the last child,
            // the input view, which is never restyled.
            if (currentIndex != mCheckIndex) {
                mCheckIndex = currentIndex;
                updateCheckStatus(v, true);  //更新view状态
                for (int i = 0; i < currentIndex; i++) {
                    updateCheckStatus(getChildAt(i), false);
                }

                for (int i = currentIndex + 1; i < getChildCount() - 1; i++) {
                    updateCheckStatus(getChildAt(i), false);
                }
            }
        }
    }

    private void deleteTag() {
        // Needs at least one tag besides the input. With nothing checked, the tag just before the
        // input, the last one, is removed; otherwise the checked tag is removed and the check
        // cleared.
        if (getChildCount() > 1) {
            int index = mCheckIndex == INVALID_VALUE ? indexOfChild(mInputView) - 1 : mCheckIndex;
            removeViewAt(index);
            mCheckIndex = INVALID_VALUE;
            tagCount--;
            if (mOnTagChangeListener != null)
                mOnTagChangeListener.tagChange(tagCount);
            mInputView.requestFocus();
        }
    }


    private void generateTag(EmailContact contact) {
        // Falls back to the input text when the contact has no nickname; the text is read before
        // the input is cleared below.
        String tagStr = contact.getNickName();
        if (tagStr == null)
            tagStr = mInputView.getText().toString();
        mInputView.getText().clear();
        // Inserting at the input's index keeps the input as the last child, which deleteTag and
        // the getters rely on.
        int i = indexOfChild(mInputView);

        TextView tagLabel;
        // A decorator layout must inflate to a TextView root; otherwise the tag is built in code
        // with the decorator's padding and text size.
        if (mDecorator.getLayout() != INVALID_VALUE) {
            View view = View.inflate(getContext(), mDecorator.getLayout(), null);

            if (view instanceof TextView) {
                tagLabel = (TextView) view;
            } else
                throw new IllegalArgumentException("The custom layout for tagLabel label must have TextView as root element");
        } else {
            tagLabel = new TextView(getContext());
            tagLabel.setPadding(mDecorator.getPadding()[0], mDecorator.getPadding()[1], mDecorator.getPadding()[2], mDecorator.getPadding()[3]);
            tagLabel.setTextSize(mDecorator.getTextSize());
        }

        tagLabel.setText(tagStr);
        tagLabel.setSingleLine();
        tagLabel.setGravity(Gravity.CENTER_VERTICAL);
        tagLabel.setEllipsize(TextUtils.TruncateAt.END);
        tagLabel.setTag(contact);  //联系人保存在tag中
        
        // Applies the unchecked style; the contact must already be stored in the tag because
        // updateCheckStatus reads its e-mail.
        updateCheckStatus(tagLabel, false);
        
        // The limit comes from the decorator; INVALID_VALUE means no LengthFilter is set.
        if (mDecorator.getMaxLength() != INVALID_VALUE)
            tagLabel.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mDecorator.getMaxLength())});      //设置标签的属性：标签最大字符
        tagLabel.setClickable(true);
        // Tags share this layout's click handler, and onClick tells them apart from the layout by
        // type.
        tagLabel.setOnClickListener(this);

        addView(tagLabel, i);

        tagCount++;
        if (mOnTagChangeListener != null) {
            mOnTagChangeListener.tagChange(tagCount);
        }
        
        // Skipped while onFocusChange turns leftover text into a tag.
        if(isNeedFocusable){
            mInputView.requestFocus();
        }
    }


    private void updateCheckStatus(View view, boolean state) {  //更新标签的背景颜色
        if (view != null) {
            // Background index 1 means checked and index 0 unchecked when the decorator gives more
            // than one drawable. A tag whose address fails isEmail then gets index 2, so three
            // drawables and a TextView holding an EmailContact are needed here.
            Drawable[] drawables = mDecorator.getBackgroundDrawable();
            if (Build.VERSION.SDK_INT < 16)
                view.setBackgroundDrawable(drawables[drawables.length > 1 ? (state ? 1 : 0) : 0]);
            else
                view.setBackground(drawables[drawables.length > 1 ? (state ? 1 : 0) : 0]);
            TextView tagView = (TextView) view;
            EmailContact contact = (EmailContact) tagView.getTag();
            if(!isEmail(contact.getEmail())){
                tagView.setBackgroundDrawable(drawables[2]);
            }
            // Text color index 1 is used only when the tag is checked and at least two colors
            // exist; otherwise index 0.
            int[] mTextColors = mDecorator.getTextColor();
            if (null != mTextColors && mTextColors.length > 0)
                ((TextView) view).setTextColor(mTextColors[(mTextColors.length > 1 && state)? 1 : 0]);

        }
    }

    public boolean isEmail(String email){
        String regex="\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        if (email.matches(regex))
            return true;
        else
            return false;
    }

    private void previewInEditMode() {
        if (this.isInEditMode()) {
            EmailContact contact = EmailContactUtil.createEmailContact("Hot Tag Ckecked", "Hot Tag Ckecked");
            generateTag(contact);
            EmailContact contact2 = EmailContactUtil.createEmailContact("TAG A", "TAG A");
            generateTag(contact2);
            EmailContact contact3 =EmailContactUtil.createEmailContact("TAG B", "TAG B");
            generateTag(contact3);
            // Shows the first sample tag in the checked style.
            updateCheckStatus(this.getChildAt(0), true);
            mInputView.setText("Input here...");
        }
    }

    public void setDecorator(Decorator delegate) {         //设置mDecorator
        // A null decorator is ignored. Any failure while applying one, such as a layout whose root
        // is not a TextView, is rethrown as UnknownError.
        if (delegate != null) {
            this.mDecorator = delegate;
            try {
                setInnerAttribute();
            } catch (Exception e) {
                e.printStackTrace();
                throw new UnknownError(e.getMessage() + "\n unavailable to setDecorator");
            }
        }
    }


    private void setInnerAttribute() throws XmlPullParserException, IOException, ClassNotFoundException {
        // The second text color, if present, becomes the input's text color, the same color a
        // checked tag uses.
        mInputView.setTextSize(this.mDecorator.getTextSize());
        
        if (mDecorator.getMaxLength() != INVALID_VALUE) {
            InputFilter.LengthFilter fiter = new InputFilter.LengthFilter(mDecorator.getMaxLength());
            mInputView.setFilters(new InputFilter[]{fiter});
        }
        if (mDecorator.getTextColor() != null && mDecorator.getTextColor().length > 1)
            mInputView.setTextColor(mDecorator.getTextColor()[1]);

        if (mDecorator.getLayout() != INVALID_VALUE) {
            XmlResourceParser parser = getResources().getLayout(mDecorator.getLayout());
            AttributeSet attributes = Xml.asAttributeSet(parser);
            try {
                int type;
                // Advances to the first start tag, which is the layout's root element.
                while ((type = parser.next()) != XmlPullParser.START_TAG &&
                        type != XmlPullParser.END_DOCUMENT) {
                }
                if (type != XmlPullParser.START_TAG) {
                    throw new InflateException(parser.getPositionDescription() + ": No start tag found!");
                }

                final String name = parser.getName();

                // A bare TextView root is accepted by name; any other name must be a class
                // Class.forName can load, otherwise ClassNotFoundException reaches setDecorator.
                if ("TextView".equals(name) || TextView.class.isAssignableFrom(Class.forName(name))) {
                    TypedArray a = getContext().obtainStyledAttributes(attributes, new int[]{android.R.attr.layout_width, android.R.attr.layout_height});
                    // Index 1 of the requested attributes is layout_height. Any non-zero value is
                    // applied to the input's height, including MATCH_PARENT and WRAP_CONTENT,
                    // which are negative constants.
                    int w = a.getLayoutDimension(1, 0);
                    if (w != 0)
                        ((MarginLayoutParams) mInputView.getLayoutParams()).height = w;
                    a.recycle();
                } else throw new InflateException(parser.getPositionDescription()
                            + ": Only TextView or subclass of TextView is supported!");
            } finally {
                // The parser is closed even when the root check throws.
                parser.close();
            }
        }
    }

    /**
     * 获得tag数量
     */
    public int getTagCount() {
        return tagCount;
    }

    public String[] getTagArray() {
        String[] tags;
        // Every child except the last, the input view, is a tag, so with only the input the result
        // is empty; a child that is not a TextView would leave a null entry.
        int count = this.getChildCount() - 1;
        if (count > 0) {
            tags = new String[count];
            for (int i = 0; i < count; i++) {
                View tag = this.getChildAt(i);
                if (tag instanceof TextView) {
                    tags[i] = ((TextView) tag).getText().toString();
                }
            }
        } else {
            tags = new String[0];
        }
        return tags;
    }
    /**
     * 获得tag的邮箱数据
     */
    public String[] getTagEmailArray() {
        String[] tags;
        int count = this.getChildCount() - 1;
        if (count > 0) {
            tags = new String[count];
            for (int i = 0; i < count; i++) {
                View tag = this.getChildAt(i);
                if (tag instanceof TextView) {
                    // Reads the address from the EmailContact that generateTag stored in the view
                    // tag.
                    tags[i] = ((EmailContact) tag.getTag()).getEmail();
                }
            }
        } else {
            tags = new String[0];
        }
        return tags;
    }

    /**获取联系人的list
     */
    public ArrayList<EmailContact> getEmailContactsList(){
        // Collects the stored contacts in child order, excluding the input view.
        ArrayList<EmailContact> contacts = new ArrayList<EmailContact>();
        int count = this.getChildCount() - 1;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View tag = this.getChildAt(i);
                if (tag instanceof TextView) {
                    EmailContact contact = (EmailContact)tag.getTag();
                    contacts.add(contact);
                }
            }
        }
        return contacts;
    }

    public List<EmailContact> getTagEmailContactData() {
        List<EmailContact> list = null;
        int count = this.getChildCount() - 1;
        // Gives the same contacts as getEmailContactsList, typed as a List.
        list = new ArrayList<EmailContact>();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View tag = this.getChildAt(i);
                if (tag instanceof TextView) {
                    list.add((EmailContact)((TextView) tag).getTag());
                }
            }
        }
        return list;
    }

    public void setTagArray(String[] strings) {
        // Each string becomes both name and address, with no duplicate check, unlike addTag.
        for (String item : strings)
            generateTag(EmailContactUtil.createEmailContact(item, item));
    }

    public void addTag(String name , String address) {
        // A null or empty name falls back to the address. An existing tag with exactly the same
        // e-mail, compared case-sensitively, blocks the add; address must not be null.
        if(StringUtils.isNullOrEmpty(name)){
            name = address;
        }
        boolean isRepeat = false;
        String[] tags;
        int count = this.getChildCount() - 1;
        if (count > 0) {
            tags = new String[count];
            for (int i = 0; i < count; i++) {
                View tag = this.getChildAt(i);
                if (tag instanceof TextView) {
                    EmailContact contact = (EmailContact)tag.getTag();
                    if(address.equals(contact.getEmail())){ //重复邮箱
                        isRepeat = true;
                        break;
                    }

                }
            }
        }
        if(!isRepeat){
            generateTag(EmailContactUtil.createEmailContact(name, address));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Leftover text becomes a tag when the input loses focus. The name is the part before the
        // last @, so jo@host gives jo; text without @ is used whole.
        if(!hasFocus){//失去焦点
            String text = mInputView.getText().toString();
            if(!StringUtils.isNullOrEmpty(text)){
                String name = "";
                if(text.contains("@")){
                    name = text.substring(0,text.lastIndexOf("@"));
                }else{
                    name = text;
                }
                isNeedFocusable = false;
                generateTag(EmailContactUtil.createEmailContact(name, text));
                isNeedFocusable = true;
            }
        }
    }
    
    /**
     * Supplies tag styling. Padding and margin arrays are read as left, top, right, bottom;
     * getLayout returns INVALID_VALUE when tags are built in code.
     */
    interface Decorator {
        public int getMaxLength();

        public int getTextSize();

        public int[] getPadding();

        public int[] getMargin();

        public int[] getTextColor();

        public Drawable[] getBackgroundDrawable();

        public int getHeight();

        public int getLayout();
    }

    public static class SimpleDecorator implements Decorator {
        protected int textSize = 14;
        protected int[] padding;
        protected int[] margin;
        protected int mRadius;
        protected int[] textColor;
        protected int mTagHeight;

        /**
         * Sizes given in dp are converted to pixels for the current display: 5dp padding, 2dp
         * margin, 8dp corner radius and 30dp tag height.
         */
        public SimpleDecorator(Context context) {
            int px = getPixelSize(context, TypedValue.COMPLEX_UNIT_DIP, 5);
            padding = new int[]{px, px, px, px};
            px = getPixelSize(context, TypedValue.COMPLEX_UNIT_DIP, 2);
            margin = new int[]{px, px, px, px};
            px = getPixelSize(context, TypedValue.COMPLEX_UNIT_DIP, 8);
            mRadius = px;
            px = getPixelSize(context, TypedValue.COMPLEX_UNIT_DIP, 30);
            mTagHeight = px;

            // Index 0 colors unchecked tag text and index 1 checked tag text and the input text;
            // index 2 comes from a color resource.
            textColor = new int[]{Color.parseColor("#2A2F33"), Color.GRAY, context.getResources().getColor(R.color.mail_checkup_red)};
        }

        private int getPixelSize(Context context, int type, int value) {
            Resources res = context.getResources();
            return (int) TypedValue.applyDimension(type, value, res.getDisplayMetrics());
        }

        @Override
        public int getTextSize() {
            return textSize;
        }

        @Override
        public int[] getPadding() {
            return padding;
        }

        @Override
        public int[] getMargin() {
            return margin;
        }

        @Override
        public int[] getTextColor() {
            return textColor;
        }

        @Override
        public int getHeight() {
            return mTagHeight;
        }

        @Override
        public Drawable[] getBackgroundDrawable() {
            // Builds new drawables on every call, in the order the layout indexes them: unchecked,
            // checked, invalid address.
            Drawable ass = newRoundRectShape(Color.parseColor("#D3E8FC"), mRadius);
            Drawable checked = newRoundRectShape(Color.parseColor("#2984ff"), mRadius);
            Drawable err = newRoundRectShape(Color.parseColor("#fdb2b6"), mRadius);
            return new Drawable[]{ass, checked, err};
        }

        @Override
        public int getLayout() {
            // -1 equals INVALID_VALUE, so tags are created in code as plain TextViews.
            return -1;
        }

        @Override
        public int getMaxLength() {
            // Character limit used for both tags and the input.
            return 20;
        }

        protected Drawable newRoundRectShape(int color, int raduis) {
            // Eight equal values give the same x and y radius to all four corners; the null inset
            // means a filled shape with no inner hole.
            float[] outerR = new float[]{raduis, raduis, raduis, raduis, raduis, raduis, raduis, raduis};
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
            shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
            shapeDrawable.getPaint().setColor(color);
            shapeDrawable.getPaint().setAntiAlias(true);
            return shapeDrawable;
        }


    }
    
    public static interface OnTagChangeListener{
        /**
         * Called with the current tag count after each add or delete.
         */
        void tagChange(int tagCount);
    }

    public void setOnTagChangeListener(OnTagChangeListener onTagChangeListener) {
        mOnTagChangeListener = onTagChangeListener;
    }

    public void generatateContactTag(EmailContact contact) {
        // Clears typed text first, so the label comes from the contact's nickname; a null nickname
        // then gives an empty label.
        mInputView.setText("");
        generateTag(contact);
    }
}
