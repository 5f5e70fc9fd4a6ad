/*
 * Serves as an abstract base for library screens. It registers with EventBus in init and
 * unregisters in onDestroy, and it tracks the current first, second and third type plus the show
 * mode. It implements FileListListener so a LibraryListFragment can query selection, type and
 * modes. showLibraryFragment records the new level through updateTitle and puts a fresh
 * LibraryListFragment on the back stack; clearData pops every entry again. The field
 * libraryListFragment is set only when a fragment reports itself through getCurrentFragment.
 * setNavBar and updateTitle choose the nav bar buttons from the type fields, mShowType and
 * mFromType.
 */
package com.selrivo.youpu.library.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.fragment.LibraryListFragment;
import com.selrivo.youpu.library.listener.FileListListener;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.Consts;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.view.NavBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class LibraryBaseActivity extends MFragmentActivity2 implements   FileListListener{

    public NavBar mNavBar;
    /**
     * Request and result codes for library screens; none is used inside this class.
     */
    public static final int REQUEST_CODE_CREATE_DIR = 1;
    public static final int REQUEST_CODE_RENAME = 2;
    public static final int REQUEST_CODE_MULTI_SELECT = 3;
    public static final int REQUEST_CODE_MULTI_STORE = 4;
    public static final int REQUEST_CODE_SEARCH = 5;
    public static final int RESULT_CODE_FILE = 6;


    /**
     * A second or third type of 0 is treated as the root level by setNavBar and updateTitle.
     */
    public int mSecondType;
    public int mThirdType;
    public int curPosition;
    /**
     * Besides TYPE_SHOW_LIST, modes 1, 2 and 3 are handled in setNavBar, and mode 1 alone drives
     * the title indicator.
     */
    public int mShowType = Consts.LibraryContent.TYPE_SHOW_LIST;

    /**
     * Each four-argument updateTitle call appends to thirdTypeList, but appends to nameList only
     * for a non-empty name, so the lists can differ in length; nothing here removes entries.
     */
    public ArrayList<String> nameList = new ArrayList<String>();
    public ArrayList<Integer> thirdTypeList = new ArrayList<Integer>();
    public ArrayList<String> powerList = new ArrayList<String>();

    public LibraryListFragment libraryListFragment;
    public int mFromType;
    public ArrayList<FileModel> mSelectModels = new ArrayList<FileModel>();
    /**
     * Overwritten in init from the "first_type" extra, defaulting to DOC_TYPE_COMPANY.
     */
    public int mFirstType = 1;




    @Override
    protected void init(Bundle extras) {
        EventBus.getDefault().register(this);
        mFirstType = getIntent().getIntExtra("first_type",Consts.LibraryContent.DOC_TYPE_COMPANY);
        mSecondType = getIntent().getIntExtra("second_type",0);
    }

    /**
     * Must run before setNavBar or updateTitle, which dereference mNavBar.
     */
    public void initNavBar() {
        mNavBar = (NavBar) findViewById(R.id.nav_bar);
    }


    /**
     * updateTitle runs first, so the type fields are updated before the new fragment exists, and
     * updateTypes is called on the previous fragment still held in libraryListFragment.
     */
    public void showLibraryFragment(int firstType,int secondType,int thirdType,String name,boolean isRoot){
        updateTitle(firstType, secondType, thirdType, name);
        FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
        ft.remove(libraryListFragment);
        libraryListFragment = new LibraryListFragment();
        ft.add(android.R.id.tabcontent, libraryListFragment);
        // Going back undoes both the remove and the add, restoring the previous fragment; the
        // field keeps pointing at the new one until a fragment calls getCurrentFragment.
        ft.addToBackStack(null);
        ft.commit();
    }


    @Override
    public void clearData(){
        // popBackStack is asynchronous, so the count is read once and one pop is queued for each
        // entry.
        int backCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backCount > 0){
            for (int i = 0; i < backCount; i++) {
                getSupportFragmentManager().popBackStack();
            }
        }

    }


    /**
     * 设置导航栏所有显示内容
     */
    public void setNavBar() {
        // At the root in list mode, first types 2 and 4 get no right action while others get the
        // add icon. Mode 3 shows select-all and cancel; modes 1 and 2 hide the left button and
        // show cancel. Below the root, list mode shows the add icon, and any other mode shows back
        // and cancel.
        if(mSecondType == 0){
            if (mShowType == Consts.LibraryContent.TYPE_SHOW_LIST) {
                if(mFirstType == 2||mFirstType == 4){
                    mNavBar.setRightMode(NavBar.RightMode.DISABLED);
                }else {
                    mNavBar.setRightMode(NavBar.RightMode.TEXTBUTTON);
                    mNavBar.setRightDrawable(R.drawable.doc_add);
                }

            }else if (mShowType == 3){//多选选择文件夹
                mNavBar.setLeftText(getString(R.string.select_all));;
                mNavBar.setRightText(getString(R.string.cancel));
            }else if (mShowType == 2 || mShowType == 1){
                mNavBar.setLeftMode(NavBar.LeftMode.DISABLED);
                mNavBar.setRightText(getString(R.string.cancel));
            }
        }else {
            if (mShowType == Consts.LibraryContent.TYPE_SHOW_LIST) {
                mNavBar.setRightMode(NavBar.RightMode.TEXTBUTTON);
                mNavBar.setRightDrawable(R.drawable.doc_add);
            }else {
                mNavBar.setLeftMode(NavBar.LeftMode.BUTTON);
                mNavBar.setLeftDrawable(R.drawable.nav_back);
                mNavBar.setRightMode(NavBar.RightMode.TEXT);
                mNavBar.setRightText(getString(R.string.cancel));
            }
        }
    }


    /**
     * 更新 导航栏
     * @param firstType
     * @param secondType
     * @param thirdType
     * @param name
     */
    public void updateTitle(int firstType, int secondType, int thirdType, String name) {

        // For example, updateTitle(1, 5, 0, "Docs") sets the fields to 1, 5 and 0, appends 0 and
        // "Docs" to the lists and sets the title, after which getCurrentType returns "1,5,0".
        this.mFirstType = firstType;
        this.mSecondType = secondType;
        this.mThirdType = thirdType;
        thirdTypeList.add(mThirdType);
        if (!TextUtils.isEmpty(name)) {
            nameList.add(name);
            mNavBar.setTitle(name);
        }
        updateTitle();
    }

    public void updateTitle() {
        // The fragment refreshes its types before the nav bar changes; the right button is handled
        // only in list mode with mFromType other than 2, and otherwise only mode 1 changes the
        // title indicator.
        if (libraryListFragment != null) {
            libraryListFragment.updateTypes();
        }
        //右侧加号部分

        if (mShowType == Consts.LibraryContent.TYPE_SHOW_LIST && mFromType != 2) {

            if(mSecondType ==0 && (mFirstType == 2 || mFirstType == 4)){
                mNavBar.getRightBt().setVisibility(View.GONE);
            }else {
                mNavBar.getRightBt().setVisibility(View.VISIBLE);
            }
        }else{
            //标题底部的下拉指示图标的处理
            if(mSecondType == 0 && mThirdType ==0) {
                if (mShowType == 1) {
                    mNavBar.showTitleIndicator();
                    mNavBar.getTitleView().setClickable(true);
                }
            }else{
                if (mShowType == 1) {
                    mNavBar.hideTitleIndicator();
                    mNavBar.getTitleView().setClickable(false);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public List<FileModel> getSelectedModels(){
        // Returns the field itself, so callers that modify the list change this activity's
        // selection.
        return mSelectModels;
    }

    @Override
    public String getCurrentType() {
        // Joins the three types with commas, such as "1,0,0" at a company root.
        return mFirstType+","+mSecondType+","+mThirdType;
    }

    @Override
    public int getShowType() {
        return mShowType;
    }

    @Override
    public int getFromType() {
        return mFromType;
    }

    @Override
    public void showLibraryListFragment(int firstType, int secondType, int thirdType, String name, boolean isRoot) {
        showLibraryFragment(firstType, secondType, thirdType, name, isRoot);
    }


    /**
     * These listener callbacks do nothing in this class.
     */
    @Override
    public void deleteOrRename(FileModel model, int position) {

    }


    @Override
    public void getPowers(String powers){

    }

    @Override
    public void stopMultiChoose() {

    }

    @Override
    public void allChooseUpdate() {

    }

    @Override
    public void startSearch() {

    }

    @Override
    public void getCurrentFragment(LibraryListFragment fragment) {
        // Sets libraryListFragment to the fragment passed in, so later calls such as updateTitle
        // reach it.
        libraryListFragment = fragment;
    }


}
