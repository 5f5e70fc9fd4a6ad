/*
 * Lets the user pick a country dialing code from a full list or a short list of common countries,
 * then hands the chosen name and code back to the calling activity. initViews loads both lists
 * through CountryCodeUtil, turns them into CountryItem rows with filledData, sorts them by letter
 * and binds one adapter to each list. Typing in the search box runs filterData, which narrows the
 * full list and hides the common one. The side bar jumps to the first row for a letter. A tap
 * records the selection count, sets the result and finishes the activity.
 */
package com.selrivo.youpu.reg.countrycode;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.reg.sortlistview.CharacterParser2;
import com.selrivo.youpu.reg.sortlistview.CountryCodeAdapter;
import com.selrivo.youpu.reg.sortlistview.CountryItem;
import com.selrivo.youpu.reg.sortlistview.CountryItemComparator;
import com.selrivo.youpu.reg.sortlistview.SideBar;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.data.CountryCodeInfo;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.CountryCodeUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryCodeActivity extends MFragmentActivity implements TextWatcher,
                AdapterView.OnItemClickListener{
    private ListView lvCountryCode;
    private ListView lvCommonCode;
    private EditText etSearch;

    private CharacterParser2 characterParser;
    private List<CountryItem> filterDateList;
    private List<CountryItem> countryDataList;
    private List<CountryItem> commonDataList;

    private CountryItemComparator pinyinComparator;
    private CountryCodeAdapter mCountryCodeAdapter;
    private CountryCodeAdapter mCommonCodeAdapter;
    /**
     * Reused on every tap to carry the updated selection count and record id to
     * CountryCodeUtil.updateSelectCount.
     */
    private CountryCodeInfo clickInfo = new CountryCodeInfo();
    private SideBar sideBar;
    private TextView dialog;
    private NavBar navBar;
    CountryItem model;
    public static final String EXTRA_NAV_TITLE = "nav_title";
    public static final String EXTRA_NAV_BG = "nav_bg";
    public static final String BUNDLE = "bundle";
    public static final String COUNTRY_NAME = "countryName";
    public static final String COUNTRY_CODE = "countryCode";
    private String nav_title;
    /**
     * The value 0 is the same value as Activity.RESULT_CANCELED, so the caller tells a pick apart
     * by the BUNDLE extra.
     */
    public static final int COUNTRY_CODE_RESULT_CODE = 0;

    private List<CountryCodeInfo> mCountryCodeList;
    private List<CountryCodeInfo> commonCodeList;
    private WindowManager mWindowManager;
    private long lastTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        initViews();
    }

    private void initViews() {
        nav_title = getIntent().getStringExtra(EXTRA_NAV_TITLE);
        // 0 is the default when the caller passes no colour, so the bar keeps its own colours; a
        // caller cannot ask for colour value 0.
        int bg = getIntent().getIntExtra(EXTRA_NAV_BG, 0);

        navBar = (NavBar) findViewById(R.id.nav_bar);
        if (!TextUtils.isEmpty(nav_title)) {
            navBar.setTitle(nav_title);
        }

        if (bg != 0) {
            navBar.setBackgroundColor(bg);
            // On the standard nav_bg colour the bar text uses the main text colour; on any other
            // caller colour it turns white.
            if (bg == getResources().getColor(R.color.nav_bg)) {
                navBar.setAllTextColor(getResources().getColor(R.color.main_text_color));
            } else {
                navBar.setAllTextColor(getResources().getColor(R.color.color_white));
            }
        }

        navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(mAntiFastClickListener);

        etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.addTextChangedListener(this);

        characterParser = CharacterParser2.getInstance();
        pinyinComparator = new CountryItemComparator();
        sideBar = (SideBar) findViewById(R.id.side_bar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mCountryCodeAdapter.getPositionForSection(s.charAt(0));
                // -1 means no row starts with that letter, and the list is then left where it is.
                if(position != -1){
                    lvCountryCode.setSelection(position);
                }
            }
        });

        lvCountryCode = (ListView) findViewById(R.id.lv_country_code);
        lvCommonCode = (ListView) findViewById(R.id.lv_common_country);
        lvCountryCode.setOnItemClickListener(this);
        lvCommonCode.setOnItemClickListener(this);
        mCountryCodeList = CountryCodeUtil.queryAllCountryCode(this);
        commonCodeList = CountryCodeUtil.queryCommonCountryCode(this);
        countryDataList = filledData(mCountryCodeList);
        commonDataList = filledData(commonCodeList);
        // 根据a-z进行排序源数据
        Collections.sort(countryDataList, pinyinComparator);
        Collections.sort(commonDataList, pinyinComparator);

        mCountryCodeAdapter = new CountryCodeAdapter(this, countryDataList);
        mCommonCodeAdapter = new CountryCodeAdapter(this, commonDataList, 1);

        lvCountryCode.setAdapter(mCountryCodeAdapter);
        lvCommonCode.setAdapter(mCommonCodeAdapter);
    }

    private List<CountryItem> filledData(List<CountryCodeInfo> list) {
        List<CountryItem> mSortList = new ArrayList<CountryItem>();

        for (int i = 0; i < list.size(); i++) {
            CountryItem sortModel = new CountryItem();
            CountryCodeInfo item = list.get(i);
            sortModel.setName(item.getCountry());
            // CountryItem's id field stores the stored selection count and its pinyin field stores
            // the record id; onItemClick reads them back in the same swapped roles.
            sortModel.setCode(item.getMobile_prefix());
            sortModel.setId(item.getCount_selected());
            sortModel.setPinyin(item.getId());
            String pinyin = characterParser.convert(item.getCountry());
            // Takes the first character of the converted name, so convert must return at least one
            // character or substring(0, 1) throws.
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // Names whose first converted character is an English letter go under that letter; for
            // example a name converting to "zhongguo" files under "Z", while a leading digit or
            // symbol files under "#".
            if (sortString.matches("[A-Z]")) {
                sortModel.setCatalog(sortString.toUpperCase());
            } else {
                sortModel.setCatalog("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr 输入的过滤内容
     */
    private void filterData(String filterStr) {
        filterDateList = new ArrayList<CountryItem>();

        if (TextUtils.isEmpty(filterStr)) {
            lvCommonCode.setVisibility(View.VISIBLE);
            // An empty filter restores the full sorted list itself, not a copy, and shows the
            // common list again.
            filterDateList = countryDataList;
        } else {
            lvCommonCode.setVisibility(View.GONE);
            filterDateList.clear();
            for (CountryItem sortModel : countryDataList) {
                String name = sortModel.getName();
                // A row matches if the typed text appears anywhere in the name or begins its
                // converted form; both tests are case-sensitive.
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.convert(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        mCountryCodeAdapter.setItems(filterDateList);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 这里要利用输入的内容进行动态查找
        filterData(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists share this handler, so the list's view id picks the adapter; reading that
        // adapter's current items keeps positions right after filtering.
        if (parent.getId() == R.id.lv_common_country) {
            model = mCommonCodeAdapter.getItems().get(position);
        } else if (parent.getId() == R.id.lv_country_code) {
            model = mCountryCodeAdapter.getItems().get(position);
        }

        String name = model.getName();
        String code = model.getCode();
        // Writes back the stored count plus one under the record id; for example a country picked
        // 3 times before is saved as 4.
        clickInfo.setCount_selected(model.getId() + 1);
        clickInfo.setId(model.getPinyin());
        CountryCodeUtil.updateSelectCount(this, clickInfo);
        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putString(COUNTRY_NAME, name);
        mBundle.putString(COUNTRY_CODE, code);

        mIntent.putExtra(BUNDLE, mBundle);

        // The name and code travel inside a nested Bundle under BUNDLE, not as top-level extras.
        setResult(COUNTRY_CODE_RESULT_CODE, mIntent);//保存结果
        finish();
    }

    /**
     * 导航栏按键监听
     */
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            // Only the left bar button is handled; it goes back without setting a result, so no
            // country is returned.
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;

                default:
                    break;
            }
        }
    };
}
