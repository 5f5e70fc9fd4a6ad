package com.galnovex.sns.im.activity.fragment;

import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.base.BaseFragment;

/**
 * A server search page of MultiSearchActivity: the key is typed in searchEdit and searched with
 * the keyboard's search key; the results fill searchListView, and emptyTip shows when there are
 * none.
 */
public abstract class MultiSearchFragment extends BaseFragment implements TextWatcher, TextView.OnEditorActionListener {

    protected EditText searchEdit;
    protected ListView searchListView;
    protected TextView emptyTip;
    private ProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_multi_search;
    }

    @Override
    protected void initView(LayoutInflater inflater, View rootView) {
        searchEdit = (EditText) rootView.findViewById(R.id.search_edit);
        searchListView = (ListView) rootView.findViewById(R.id.search_list);
        emptyTip = (TextView) rootView.findViewById(R.id.search_empty_tip);
        searchListView.setEmptyView(emptyTip);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);
        setSearchResultAdapter();
    }

    protected ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getFragmentActivity());
            progressDialog.setCancelable(true);
        }
        return progressDialog;
    }

    protected abstract void search();

    protected abstract void setSearchResultAdapter();

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            search();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
