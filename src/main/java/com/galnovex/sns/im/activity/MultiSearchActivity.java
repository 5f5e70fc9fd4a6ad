package com.galnovex.sns.im.activity;

import android.os.Bundle;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.fragment.ChatGroupSearchFragment;
import com.galnovex.sns.im.activity.fragment.MultiSearchFragment;
import com.galnovex.sns.im.activity.fragment.PubAccountSearchFragment;

/**
 * Server search, opened from the empty lists: SEARCH_INTENT 2 searches public accounts, any other
 * value chat groups.
 */
public class MultiSearchActivity extends SimpleTopbarActivity {

    public static final String SEARCH_INTENT = "SEARCH_INTENT";

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_multi_search);
        MultiSearchFragment fragment = getIntent().getIntExtra(SEARCH_INTENT, 0) == 2
                ? new PubAccountSearchFragment() : new ChatGroupSearchFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.multi_search_container, fragment).commit();
    }

    @Override
    protected Object getTopbarTitle() {
        return getString(R.string.im_multi_search_title);
    }
}
