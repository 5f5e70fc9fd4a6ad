/*
 * Search screen for the file library, where the user types a keyword and can open a drop-down
 * panel to choose a file-type filter and fuzzy or exact matching. Results appear in a
 * SearchListFragment inside R.id.search_fragment. Panel choices are first staged in tempType and
 * tempMode, and are copied into fileType and searchMode only when OK, reset or cancel is pressed,
 * so closing the panel any other way keeps the previous filter. All search paths end in
 * startSearchFragment, which either reconfigures the attached fragment and calls startTask or adds
 * a new one with the same values as arguments. The category ids from the intent are fixed in init
 * before any search can run.
 */
package com.selrivo.youpu.library.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.fragment.SearchListFragment;
import com.selrivo.youpu.library.utilties.UtlsTools;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.data.BaseFileModel;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LibrarySearchActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener,
        RadioGroup.OnCheckedChangeListener {

    private NavBar mNavBar;
    private TextView typeTv;
    private EditText searchEt;
    private ImageView delete;
    private PopupWindow popupWindow;
    private LibrarySearchAdapter mLibrarySearchAdapter;
    private RadioButton mFuzzyRb;

    /**
     * Labels for the filter rows; a row's position is the value stored in tempType and fileType,
     * and startSearchFragment converts it to the fragment's sort code.
     */
    public static final String[] typeList = {"全部", "视频", "图片", "文档"};

    /**
     * Active matching mode, 0 for fuzzy and 1 for exact, sent with every search.
     */
    public int searchMode;
    public int fileType;
    private int firstType;
    private int secondType;
    private int thirdType;
    public List<BaseFileModel> mSelectModels = new ArrayList<>();
    /**
     * Staged panel choices; they differ from fileType and searchMode until OK copies them or reset
     * and cancel clear both.
     */
    public int tempType;
    public int tempMode;
    public boolean showChecked;

    /**
     * Routes clicks from the type label, nav bar, cancel, clear button and the panel's reset, OK
     * and cancel buttons by view id.
     */
    private AntiFastClickListener antiFastClickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View v) {

            int id = v.getId();
            if (id == R.id.search_type) {
                showSearchWindow();
            } else if ((id == R.id.nav_left_bt) || (R.id.cancel == id)) {
                onBackPressed();
            } else if (id == R.id.delete) {
                // Clearing the text also fires the TextWatcher, which runs a search with an empty
                // keyword.
                delete.setVisibility(View.GONE);
                searchEt.setText("");
            } else if (id == R.id.ok) {
                // Commits the staged choices, then searches; startSearch also dismisses the panel.
                searchMode = tempMode;
                fileType = tempType;
                startSearch();
            } else if (id == R.id.reset) {
                // Reset clears both staged and active values but leaves the panel open and does
                // not search; checking the fuzzy button also calls onCheckedChanged, which sets
                // tempMode to 0 again. mFuzzyRb is non-null here because these buttons exist only
                // inside the panel that assigns it.
                searchMode = 0;
                fileType = 0;
                tempMode = 0;
                tempType = 0;
                mFuzzyRb.setChecked(true);
                mLibrarySearchAdapter.notifyDataSetChanged();
            } else if (id == R.id.ll_cancel) {
                // Same reset as above, but it searches at once, which also closes the panel.
                searchMode = 0;
                fileType = 0;
                tempMode = 0;
                tempType = 0;
                mFuzzyRb.setChecked(true);
                startSearch();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_library_search);
        mNavBar = (NavBar) findViewById(R.id.nav_bar);
        typeTv = (TextView) findViewById(R.id.search_type);
        searchEt = (EditText) findViewById(R.id.et_search);
        delete = (ImageView) findViewById(R.id.delete);

        // firstType falls back to 1 when the extra is absent.
        firstType = getIntent().getIntExtra("first_type", 1);
        secondType = getIntent().getIntExtra("second_type", 0);
        thirdType = getIntent().getIntExtra("third_type", 0);
        String title = getIntent().getStringExtra("title");

        // The thirdType extra is always discarded; for firstType 1 or 3 the second level is also
        // cleared and the title comes from resources instead of the extra.
        thirdType = 0;
        if (firstType == 1) {
            secondType = 0;
            title = getString(R.string.doc_company);
        } else if (firstType == 3) {
            title = getString(R.string.doc_mine);
            secondType = 0;
        }

        mNavBar.setTitle(title);

        Util.openInputMethod(searchEt);
        typeTv.setOnClickListener(antiFastClickListener);
        mNavBar.setOnClickListener(antiFastClickListener);
        findViewById(R.id.cancel).setOnClickListener(antiFastClickListener);
        delete.setOnClickListener(antiFastClickListener);
        showChecked = getIntent().getBooleanExtra("show_checked", false);
        mLibrarySearchAdapter = new LibrarySearchAdapter(this, Arrays.asList(typeList), R.layout.item_search_type);

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard's search action or a hardware Enter key; event can be null
                // for IME actions, hence the null checks.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true; // one press, one search
                    // 隐藏软键盘
                    Util.hideInputMethod(LibrarySearchActivity.this);
                    String text = UtlsTools.editTrim(searchEt);
                    // An empty keyword only shows a toast; the search below still runs with the
                    // empty string.
                    if (TextUtils.isEmpty(text)) {
                        ToastUtil.showShortToast(LibrarySearchActivity.this, getString(R.string.search_empty));
                    }

                    startSearchFragment(text);
                    return true;
                }
                return false;
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the trimmed text becomes empty, results reload with an empty keyword and
                // the clear button hides; typing non-empty text does not search until the search
                // key is pressed.
                String content = s.toString().trim();
                if (TextUtils.isEmpty(content)) {
                    startSearchFragment("");
                    delete.setVisibility(View.GONE);
                } else {
                    delete.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Runs a search for keyword with the current category ids, searchMode and fileType. If the
     * fragment is already attached it is reset to page 1 and startTask is called directly;
     * otherwise a new one is created with these values as arguments, and the begun transaction is
     * committed only in that branch.
     */
    private void startSearchFragment(String keyword) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.search_fragment);

        // Converts the filter row position to the fragment's sort value: 1 becomes 3, 2 becomes 1,
        // 3 becomes 2, and 0 stays 0. For example, the row at position 2 is sent as sort 1.
        int searchType = fileType;
        if (fileType == 1) {
            searchType = 3;
        } else if (fileType == 2 || fileType == 3) {
            searchType = fileType - 1;
        }
        if (fragment instanceof SearchListFragment) {
            ((SearchListFragment) fragment).isFirstBoolean = true;
            ((SearchListFragment) fragment).page = 1;
            ((SearchListFragment) fragment).mFirstType = firstType;
            ((SearchListFragment) fragment).mSecondType = secondType;
            ((SearchListFragment) fragment).mThirdType = thirdType;
            ((SearchListFragment) fragment).sort = searchType;
            ((SearchListFragment) fragment).searchMode = searchMode;
            ((SearchListFragment) fragment).startTask(keyword);
        } else {
            SearchListFragment searchFragment = new SearchListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("keyword", keyword);
            bundle.putInt("first_type", firstType);
            bundle.putInt("second_type", secondType);
            bundle.putInt("third_type", thirdType);
            bundle.putInt("search_type", searchType);
            bundle.putInt("search_mode", searchMode);
            searchFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.search_fragment, searchFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * 显示搜索窗口
     */
    private void showSearchWindow() {
        Util.hideInputMethod(this);
        View anchorView = findViewById(R.id.ll_search);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int anchorLocationY = location[1];
        // The panel is built once and then reused, so later calls only toggle it. The radio button
        // is checked after the listener is attached, so onCheckedChanged seeds tempMode from
        // searchMode.
        if (popupWindow == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.library_search_type, null);
            ListView listView = ((ListView) view.findViewById(R.id.list_view));
            listView.setAdapter(mLibrarySearchAdapter);
            listView.setOnItemClickListener(this);
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_search_type);
            radioGroup.setOnCheckedChangeListener(this);
            mFuzzyRb = (RadioButton) view.findViewById(R.id.rb_fuzzy_search);
            if (searchMode == 0) {
                mFuzzyRb.setChecked(true);
            } else {
                ((RadioButton) view.findViewById(R.id.rb_exact_search)).setChecked(true);
            }
            int screenHeight = Util.getWindowHeight(this);
            // The height fills from the anchor's bottom edge to the screen bottom. With a 1920 px
            // screen, an anchor top at 200 and an anchor height of 100, the panel is 1620 px tall
            // and is shown at y 300.
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, screenHeight - anchorLocationY - anchorView.getHeight());
            // A non-null background lets the PopupWindow handle outside touches and back-key
            // dismissal.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOnDismissListener(this);
            view.findViewById(R.id.reset).setOnClickListener(antiFastClickListener);
            view.findViewById(R.id.ok).setOnClickListener(antiFastClickListener);
            view.findViewById(R.id.ll_cancel).setOnClickListener(antiFastClickListener);
        }

        // Tapping the type label again closes an open panel, and onDismiss then turns the arrow
        // back down.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, anchorLocationY + anchorView.getHeight());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.update();
            typeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_up, 0);
        }
    }

    /**
     * 开始搜索
     */
    private void startSearch() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        startSearchFragment(UtlsTools.editTrim(searchEt));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        if (checkedId == R.id.rb_fuzzy_search) {
            tempMode = 0;
        } else {
            tempMode = 1;
        }
    }

    /**
     * Trimmed current text of the search box.
     */
    public String getKeyWord() {
        return UtlsTools.editTrim(searchEt);
    }

    public void setAttchmentCount(int count) {
    }

    @Override
    public void onBackPressed() {
        Util.hideInputMethod(this);
        // Always reports RESULT_CANCELED to the caller when the screen is left with back.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        tempType = position;
        mLibrarySearchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDismiss() {
        if (typeTv != null) {
            typeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down, 0);
        }
    }

    /**
     * Renders the typeList rows and marks the row whose position equals tempType.
     */
    private class LibrarySearchAdapter extends CommonAdapter<String> {

        private LibrarySearchAdapter(Context context, List<String> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, String item, int position) {
            helper.setText(R.id.tv_name, item);
            ImageView imageView = (ImageView) helper.getView(R.id.iv_select);
            // Both branches are needed because row views are recycled and may carry an old
            // selected state.
            if (tempType == position) {
                imageView.setSelected(true);
            } else {
                imageView.setSelected(false);
            }
        }
    }
}
