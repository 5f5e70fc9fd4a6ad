/*
 * Lists the users the current member has invited, 20 per page, in a pull-to-refresh list. init and
 * both pull gestures set pageNo and call loadInviteList, which sends the member id, page and count
 * through MAsyncTask. The reply arrives in onPostExecute, which replaces the rows on page 1 and
 * appends them on later pages. On an error reply or an exception it steps pageNo back. pageNo is
 * the state shared between the gesture handlers and the reply handler. Tapping a row opens
 * UserInfoActivity for that entry's other member id, and InviteListAdapter draws each row with a
 * contact line, name and avatar.
 */
package com.selrivo.youpu.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.vo.InviteUserData;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.entity.avatar.IUser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyInviteListActivity extends MFragmentActivity2 implements AdapterView
        .OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView         listView;
    private EmptyView                     emptyView;
    private MyInviteListActivity.InviteListAdapter adapter;
    /**
     * Page last requested, starting at 1. Pull-down resets it to 1 and pull-up raises it before
     * the request is sent.
     */
    private int pageNo = 1;
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_invite_list);
        listView = (PullToRefreshListView) findViewById(R.id.xListView);
        emptyView = (EmptyView) findViewById(R.id.empty);

        listView.setOnItemClickListener(this);

        adapter = new MyInviteListActivity.InviteListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);

        // The first page is requested, then the refresh state is ended on a posted task rather
        // than inside init.
        loadInviteList();
        postRefreshComplete();
    }

    /**
     * Ends the list's refresh state from a Handler task posted 1 ms later, so it runs after the
     * current callback has returned. The refresh state is ended again when the reply reaches
     * onPostExecute.
     */
    private void postRefreshComplete() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 1L);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Going back to page 1 makes onPostExecute replace the rows instead of appending to them.
        pageNo = 1;
        loadInviteList();

        postRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // pageNo is raised before the reply is known; a failed reply lowers it again.
        pageNo += 1;
        loadInviteList();

        postRefreshComplete();
    }

    /**
     * Requests page pageNo with 20 rows for the current user, whose id is turned to text by
     * concatenation. The reply comes back in onPostExecute under INVOKE_USER_GET_INVITE_LIST.
     */
    public void loadInviteList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("member_id", UserInfoManager.getInstance().getMuserId() + "");
        params.put("page", String.valueOf(pageNo));
        params.put("count",String.valueOf(20));

        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_GET_INVITE_LIST, params, this);
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String result) {
        try {
            switch (requestInterface) {
                case INVOKE_USER_GET_INVITE_LIST:
                    // The refresh state is ended before parsing, so it also ends when parsing
                    // later throws.
                    listView.onRefreshComplete();
                    // TypeToken keeps the generic List<InviteUserData> type, so the data field is
                    // parsed into that list type.
                    Type type = new TypeToken<List<InviteUserData>>() {
                    }.getType();
                    Jmodel jmodel = GsonUtils.getJmodel(result, type);
                    // Only error code "0" counts as success; any other code goes to the else
                    // branch.
                    if ("0".equals(jmodel.getError_code())) {
                        List<InviteUserData> list = (List<InviteUserData>) jmodel.getData();

                        // On page 1 an empty or null list clears the rows loaded earlier, shows
                        // the empty view and returns.
                        if (pageNo==1){
                            if (null==list || list.size()==0){
                                adapter.setInviteUsers(null);
                                emptyView.setVisibility(View.VISIBLE);
                                return;
                            }else {
                                emptyView.setVisibility(View.GONE);
                            }

                            adapter.setInviteUsers(list);
                        }else {
                            // On a later page, new rows are appended only when rows already exist.
                            // With no rows, the empty view is shown and that page's data is not
                            // added.
                            if (null==adapter.getInviteUsers()||adapter.getInviteUsers().size()==0){
                                emptyView.setVisibility(View.VISIBLE);
                                return;
                            }

                            emptyView.setVisibility(View.GONE);
                            // appendInviteUsers ignores a null list, so a null page leaves the
                            // rows as they were.
                            adapter.appendInviteUsers(list);
                        }
                    } else {
                        // This undoes the raise made by pull-up, so the next pull asks for the
                        // same page again. For example, a failed page 3 sets pageNo back to 2,
                        // while page 1 stays at 1.
                        if (pageNo > 1) {
                            pageNo -= 1;
                        }
                        HttpResultUtil.showErrorByTipLevel(this, jmodel);
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception while parsing or binding, such as a malformed reply, is handled like
            // an error reply: the page is stepped back and a generic error toast is shown.
            if (pageNo > 1) {
                pageNo -= 1;
            }
            ToastUtil.showToast(MyInviteListActivity.this, getString(R.string.interface_error));
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(MyInviteListActivity.this, UserInfoActivity.class);
        // The position is reduced by one for the header row that the pull-to-refresh list puts
        // before the items, so a tap on position 1 picks the first invite. The other member id
        // text is parsed to int, and parseInt throws if it is not numeric.
        intent.putExtra("member_id", Integer.parseInt(adapter.getInviteUsers().get(position - 1).getOther_member_id()));
        UserInfoActivity.startIfAllowed(MyInviteListActivity.this,intent);

    }

    /**
     * Backs the list with one InviteUserData per row. Positions here count from the first invite,
     * with no header offset.
     */
    public  class InviteListAdapter extends BaseAdapter {

        private AvatarManager        avatarManager;
        private List<InviteUserData> inviteUsers = new ArrayList<>();
        private Context              context;
        private LayoutInflater       inflater;

        public InviteListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            initAvatarBuilder();
        }

        /**
         * Builds a single AvatarManager shared by all rows, using the default user icon and a
         * radius taken from the avatar_width dimension in pixels.
         */
        private void initAvatarBuilder() {
            AvatarBuild avatarBuilder = new AvatarBuild(context);
            avatarBuilder.setDefaultUserIcon().setAvatarRadius((int) getResources().getDimension(R
                    .dimen.avatar_width));
            avatarManager = avatarBuilder.build();
        }

        @Override
        public int getCount() {
            return inviteUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return inviteUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so rows carry no stable id across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InviteViewHolder holder = null;
            // A new row is inflated and its three views are looked up once. Recycled rows get them
            // back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_invite_member, parent, false);
                holder = new InviteViewHolder();
                holder.phoneView = (TextView) convertView.findViewById(R.id.phone);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
                convertView.setTag(holder);
            } else {
                holder = (InviteViewHolder) convertView.getTag();
            }

            final InviteUserData user = inviteUsers.get(position);

            String phone = user.getMobile_phone();
            final String email = user.getEmail();

            // phone only: shown as is; otherwise email, both joined, or empty
            if (!TextUtils.isEmpty(email) || TextUtils.isEmpty(phone)){
                if (!TextUtils.isEmpty(email) && TextUtils.isEmpty(phone)){
                    phone = email;
                }else if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(phone)){
                    phone=phone +" / "+email;
                }else{
                    phone="";
                }
            }

            holder.phoneView.setText(phone);
            holder.nameView.setText(user.getName());
            // An IUser view over this row's data gives the avatar manager the name, the id as text
            // and the avatar, and the image loads into this row's avatar view.
            avatarManager.loadAvatarOnRoute(new IUser() {
                @Override
                public String getName() {
                    return user.getName();
                }

                @Override
                public String getId() {
                    return String.valueOf(user.getId());
                }

                @Override
                public String getIcon() {
                    return user.getAvatar();
                }
            },
                    AvatarType.user, holder.avatarView);
            return convertView;
        }

        /**
         * Returns the field itself, so onPostExecute and onItemClick read and test the live row
         * list.
         */
        public List<InviteUserData> getInviteUsers() {
            return inviteUsers;
        }

        /**
         * A non-null list is kept by reference and replaces the rows. Null clears the current list
         * in place, creating one if it is absent. In both cases the list view is told to redraw.
         */
        public void setInviteUsers(List<InviteUserData> inviteUsers) {

            if (inviteUsers != null) {
                this.inviteUsers = inviteUsers;
            } else {
                if (this.inviteUsers == null) {
                    this.inviteUsers = new ArrayList<>();
                }
                this.inviteUsers.clear();
            }
            notifyDataSetChanged();
        }

        /**
         * Adds to the end of the current list. A null appendList changes nothing and does not
         * trigger a redraw.
         */
        public void appendInviteUsers(List<InviteUserData> appendList) {
            if (this.inviteUsers == null) {
                this.inviteUsers = new ArrayList<>();
            }

            if (appendList != null) {
                this.inviteUsers.addAll(appendList);
                notifyDataSetChanged();
            }

        }

        class InviteViewHolder {
            private TextView  phoneView;
            private TextView  nameView;
            private ImageView avatarView;
        }



    }
}
