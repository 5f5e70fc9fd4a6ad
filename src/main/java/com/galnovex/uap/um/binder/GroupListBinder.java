/*
 * Feeds an expandable, optionally side-barred list from a JSON array of groups, each holding a
 * child array. The bind field has the form "groupKey,childKey". getValue reads the group array
 * text under groupKey, and dataBinding hands it to dataAll, which fills mDataGroup, restores
 * expansion state and may resize the list. getGroupView and getChildView then build or reuse row
 * views and bind them to one group or child. An inner UMTextBinder holds the bind info, data
 * source and control, so setBindInfo and setControl must run before any data is bound.
 */
package com.galnovex.uap.um.binder;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.floating.AZGroupList;
import com.galnovex.uap.um.control.floating.FloatingExpBaseListAdapter;
import com.galnovex.uap.um.control.floating.SideBar;
import com.galnovex.uap.um.control.floating.UMFloatingExpandListViewBase;
import com.galnovex.uap.um.control.list.XListItemView;
import com.galnovex.uap.um.core.ActionProcessor;
import com.galnovex.uap.um.core.IUMContextAccessor;
import com.galnovex.uap.um.core.XJSON;
import com.galnovex.uap.um.log.Log;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class GroupListBinder extends BaseExpandableListAdapter implements IBinder, IBinderGroup
{
    
    /**
     * Binders added through addBinderToGroup; these are separate from the per-row groups that each
     * row view carries.
     */
    protected SimpleBinderGroup mGroup = new SimpleBinderGroup();
    
    private UMFloatingExpandListViewBase mView;
    
    /**
     * Only the one-argument constructor creates this, and most methods dereference it.
     */
    private UMBinder binder = null;
    
    private boolean mIsAutoCollect = true;
    
    /**
     * Group objects in list order; the one-argument constructor leaves this null until dataAll
     * creates it.
     */
    protected ArrayList<JSONObject> mDataGroup;
    
    public static final String IDREVALUE = "*";
    
    public static final int IDRES = 2146566144;
    
    // 储存着expandablelistview中子项缩放的信息
    SparseArray<Boolean> mExp;
    
    public GroupListBinder()
    {
        mDataGroup = new ArrayList<JSONObject>();
    }
    
    public GroupListBinder(IUMContextAccessor dataProvider)
    {
        binder = new UMTextBinder(dataProvider);
    }
    
    @Override
    public int getGroupCount()
    {
        int dataSize = 0;
        try
        {
            // If mDataGroup is still null, the exception is swallowed and 0 is returned.
            dataSize = mDataGroup.size();
        }
        catch (Exception e)
        {
            
        }
        return dataSize;
    }
    
    /**
     * Maps a group, or a child when childIndex is not -1, to its row in a flat list where each
     * group header is followed by its children. Suppose group 0 holds two children and group 1
     * holds one. Then group 1's header is row 3, its child 0 is row 4, and group 0's child 1 is
     * row 2.
     */
    public int getRowIndex(int groupIndex, int childIndex)
    {
        int numIndex = 0;
        
        if (groupIndex != 0)
        {
            for (int i = 0; i < groupIndex; i++)
            {
                // Group 0's header is not counted in the loop; the +1 and +2 offsets below add it
                // back.
                if (i == 0)
                {
                    numIndex += getChildrenCount(i);
                }
                else
                {
                    numIndex += getChildrenCount(i) + 1;
                }
            }
            if (childIndex == -1)
            {
                return numIndex + 1;
            }
            
            return numIndex + (childIndex + 2);
        }
        else
        {
            if (childIndex != -1)
            {
                numIndex += (childIndex + 1);
            }
            
            return numIndex;
        }
    }
    
    /**
     * While the side bar is shown, the section letter at the same position in SideBar.letters is
     * stamped onto the group. Any exception there is only printed. Positions past the data return
     * null.
     */
    @Override
    public Object getGroup(int groupPosition)
    {
        if (mView.isShowBar())
        {
            try
            {
                if (SideBar.letters.length > 0 && groupPosition < SideBar.letters.length)
                {
                    mDataGroup.get(groupPosition).put("section", SideBar.letters[groupPosition]);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        return groupPosition < mDataGroup.size() ? mDataGroup.get(groupPosition) : null;
    }
    
    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }
    
    /**
     * Counts every header row and every child row; group 0 with two children and group 1 with one
     * give 5.
     */
    public int getCount()
    {
        int total = 0;
        for (int i = 0; i < getGroupCount(); i++)
        {
            total += getChildrenCount(i);
        }
        return (getGroupCount() + total);
    }
    
    /**
     * Returns the first group whose "section" equals the given letter, -1 when none matches, and 0
     * when there is no data yet.
     */
    public int getPositionForSection(String section)
    {
        if (mDataGroup != null)
        {
            for (int i = 0; i < mDataGroup.size(); i++)
            {
                if (mDataGroup.get(i).optString("section").equals(section))
                {
                    return i;
                }
            }
            return -1;
        }
        return 0;
    }
    
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        XListItemView itemView = null;
        
        if (mExp == null)
        {
            mExp = mView.getExpandGroup();
        }
        // The expanded state is recorded per position so that dataAll can restore it when the data
        // is replaced.
        mExp.put(groupPosition, Boolean.valueOf(isExpanded));
        
        if (convertView == null)
        {
            // A new row gets one layout of type 0 from the list view. The fresh SimpleBinderGroup
            // passed in is kept under key 0, so the row's binders can be reached again when the
            // view is reused.
            itemView = XListItemView.createGroup(mView, -1, groupPosition, true);
            // 单个数据里面的binder chang
            SparseArray<SimpleBinderGroup> groups = new SparseArray<SimpleBinderGroup>();
            int count = 1;
            for (int i = 0; i < count; i++)
            {
                SimpleBinderGroup group = new SimpleBinderGroup();
                View control = mView.getItemView(0, group, groupPosition);
                itemView.addView(control);
                itemView.setViewMove(control);
                
                groups.put(0, group);
            }
            itemView.setTag(null);
            itemView.setBinderGroup(groups);
        }
        else
        {
            Log.d("getview", "use old");
            itemView = (XListItemView)convertView;
            // A reused view must be pointed at its new position and must leave any delete state
            // from its previous row.
            itemView.setmGroupIndex(groupPosition);
            itemView.closeDeleteStatus();
        }
        
        SimpleBinderGroup group = itemView.getBinderGroup().get(0);
        
        // Path-based bindings are rewritten for this position first, then runGroup rebinds the
        // row's binders against the group object. The onitemcreate event fires last, so the script
        // sees an already bound row.
        controlDataBinding(itemView, groupPosition, -1);
        runGroup(group, itemView, groupPosition);
        
        if (mView.getProperty("onitemcreate") != null)
        {
            toJSMethodGroup(groupPosition, getGroup(groupPosition));
        }
        return itemView;
    }
    
    /**
     * Walks the view tree depth-first and binds every IBindingAble that has bind info. With an
     * origin field, the bind field becomes a path into the activity context. For example, binds
     * "hotels,rooms", group 1, child 2 and origin "price" give "hotels[1].rooms[2].price", and a
     * group row gives "hotels[1].price". Without an origin field, the binder reads straight from
     * the group object.
     */
    public void controlDataBinding(View control, int groupPosition, int childPosition)
    {
        long t = System.currentTimeMillis();
        if (control instanceof IBindingAble)
        {
            IBinder binder = ((IBindingAble)control).getBinder();
            if (binder != null && binder.getBindInfo() != null)
            {
                binder.setAutoCollect(true);
                String[] binds = getBindInfo().getBindField().split(",");
                String originField = binder.getBindInfo().getOriginField().trim();
                
                if (!TextUtils.isEmpty(originField) && binds != null)
                {
                    // The path is rebuilt from the origin field on every call, so a reused row
                    // gets its new position instead of stacking onto the old path.
                    String bindfield = originField;
                    if (childPosition != -1)
                    {
                        // Child rows use binds[1], so the list's bind field must name a child key
                        // after the comma.
                        bindfield =
                            binds[0] + "[" + groupPosition + "]." + binds[1] + "[" + childPosition + "]." + bindfield;
                    }
                    else
                    {
                        bindfield = binds[0] + "[" + groupPosition + "]." + bindfield;
                    }
                    
                    binder.getBindInfo().setBindField(bindfield);
                    // The cast requires the list's context to implement IUMContextAccessor.
                    binder.setDataSource((IUMContextAccessor)mView.getContext());
                    
                }
                else
                {
                    String bindField = binder.getBindInfo().getBindField();
                    
                    JSONObject object = mDataGroup.get(groupPosition);
                    
                    binder.setDataSource(new XJSON(new XJSON(object)));
                }
                binder.dataBinding();
            }
            // Logs the elapsed milliseconds per bound control.
            Log.v("GroupListbindr", "组 ：" + groupPosition + "，子 ：" + childPosition + "用时 ： "
                + (int)(System.currentTimeMillis() - t));
        }
        
        if (control instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup)control;
            
            for (int k = 0; k < group.getChildCount(); k++)
            {
                controlDataBinding(group.getChildAt(k), groupPosition, childPosition);
            }
        }
    }
    
    /**
     * Points each binder in the row's group at the child object, then binds it and reattaches it
     * to its control, so a reused view's controls carry the binder for the new child. If the child
     * key or index is missing, the error is only printed and the binder keeps whatever data source
     * it had.
     */
    public void runChild(SimpleBinderGroup group, XListItemView itemView, int groupPosition, int childPosition)
    {
        for (IBinder binder : group.values())
        {
            if (binder != null)
            {
                
                try
                {
                    String childKey = this.binder.getBindInfo().getBindField().split(",")[1];// 绑定字段形式为childret,roomdate
                    
                    // The cast requires the child key to hold an array.
                    JSONArray array = (JSONArray)mDataGroup.get(groupPosition).get(childKey);
                    binder.setDataSource(new XJSON(array.getJSONObject(childPosition)));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                View view = binder.getControl();
                if (view != null)
                {
                    binder.dataBinding();
                    if (view instanceof IBindingAble)
                    {
                        ((IBindingAble)view).setBinder(binder);
                    }
                }
            }
        }
    }
    
    /**
     * Works like runChild but against the group object; going through getGroup also stamps the
     * side-bar section first.
     */
    public void runGroup(SimpleBinderGroup group, XListItemView itemView, int groupPosition)
    {
        for (IBinder binder : group.values())
        {
            if (binder != null)
            {
                binder.setDataSource(new XJSON((JSONObject)getGroup(groupPosition)));
                View view = binder.getControl();
                if (view != null)
                {
                    binder.dataBinding();
                    if (view instanceof IBindingAble)
                    {
                        ((IBindingAble)view).setBinder(binder);
                    }
                }
            }
        }
    }
    
    @Override
    public int getChildrenCount(int groupPosition)
    {
        int dataSize = 0;
        try
        {
            // A group without the child key, or with a non-array value there, prints the error and
            // counts 0 children.
            String childKey = binder.getBindInfo().getBindField().split(",")[1];// 绑定字段形式为childret,roomdate
            
            JSONArray array = mDataGroup.get(groupPosition).getJSONArray(childKey);
            dataSize = array.length();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return dataSize;
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        Object childJson = null;
        try
        {
            String childKey = binder.getBindInfo().getBindField().split(",")[1];// 绑定字段形式为childret,roomdate
            // A childPosition of -1 returns the whole child array rather than one element.
            childJson =
                childPosition == -1 ? mDataGroup.get(groupPosition).getJSONArray(childKey) : mDataGroup.get(groupPosition)
                    .getJSONArray(childKey)
                    .getJSONObject(childPosition);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return childJson;
    }
    
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }
    
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
        ViewGroup parent)
    {
        XListItemView itemView = null;
        
        if (convertView == null)
        {
            // Child rows use layout type 1. Unlike group rows, their position is set below for
            // both new and reused views.
            itemView = XListItemView.createGroup(mView, -1, groupPosition, false);
            // 单个数据里面的binder chang
            SparseArray<SimpleBinderGroup> groups = new SparseArray<SimpleBinderGroup>();
            int count = 1;
            for (int i = 0; i < count; i++)
            {
                SimpleBinderGroup group = new SimpleBinderGroup();
                View control = mView.getItemView(1, group, groupPosition);
                itemView.addView(control);
                itemView.setViewMove(control);
                
                groups.put(0, group);
            }
            itemView.setTag(null);
            itemView.setBinderGroup(groups);
        }
        else
        {
            Log.d("getview", "use old");
            itemView = (XListItemView)convertView;
            itemView.closeDeleteStatus();
        }
        
        itemView.setGroupIndex(groupPosition, childPosition);
        
        SimpleBinderGroup group = itemView.getBinderGroup().get(0);
        
        controlDataBinding(itemView, groupPosition, childPosition);
        runChild(group, itemView, groupPosition, childPosition);
        if (mView.getProperty("onitemcreate") != null)
        {
            toJSMethodChild(groupPosition, childPosition, getChild(groupPosition, childPosition));
        }
        
        return itemView;
    }
    
    @Override
    public boolean hasStableIds()
    {
        return false;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }
    
    @Override
    public void setControl(View control)
    {
        // An AZGroupList wraps the list, so the adapter goes on the inner list. The inner binder
        // keeps the outer control, and that outer control is what getControl returns.
        if (control instanceof AZGroupList)
        {
            mView = ((AZGroupList)control).getListView();
        }
        else
        {
            mView = (UMFloatingExpandListViewBase)control;
        }
        
        FloatingExpBaseListAdapter adapter = new FloatingExpBaseListAdapter(this);
        mView.setAdapter(adapter);
        binder.setControl(control);
    }
    
    /**
     * Replaces the groups with a parsed JSON array. Text that is not an array throws before
     * anything is cleared, so the earlier groups stay. An empty array clears them and skips
     * expansion and resizing.
     */
    public void dataAll(String jsonString) throws JSONException
    {
        if (mDataGroup == null)
        {
            mDataGroup = new ArrayList<JSONObject>();
        }
        
        JSONArray array = new JSONArray(jsonString);
        if (array.length() != 0)
        {
            mDataGroup.clear();
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject object = array.getJSONObject(i);
                // Section letters are assigned by position, so only the first
                // SideBar.letters.length groups get one.
                if (i < SideBar.letters.length)
                {
                    object.put("section", SideBar.letters[i]);
                }
                mDataGroup.add(object);
            }
            if (mExp == null)
            {
                mExp = mView.getExpandGroup();
            }
            
            boolean isshrinklist = mView.isIsshrinklist();
            for (int i = 0; i < getGroupCount(); i++)
            {
                // Group i is expanded when it was last seen expanded, or when it has no recorded
                // state and the list is not collapsed by default. Every group is expanded when
                // isshrinklist is false. With isshrinklist true and isCollapsed true, a group that
                // was never rendered stays closed. Because mExp is keyed by position, a new group
                // at a known position inherits the old group's state.
                if (mExp.get(i, Boolean.valueOf(!mView.isCollapsed())).booleanValue() != false
                    || isshrinklist == false)
                {
                    mView.expandGroup(i);
                }
            }
            
            if (mView.getAdaptiveHeight())
            {
                getAdatperHeight(mView);
            }
        }
        else
        {
            mDataGroup.clear();
        }
    }
    
    /**
     * Sizes the list to fit every row using one sample group view and one sample child view. For
     * example, three groups of height 40 and five children of height 60 give 420.
     */
    private void getAdatperHeight(UMFloatingExpandListViewBase listView)
    {
        int groupNum = 0;
        int childNum = 0;
        
        groupNum = getGroupCount();
        
        for (int i = 0; i < groupNum; i++)
        {
            childNum += getChildrenCount(i);
        }
        
        View groupView = mView.getItemView(0, new SimpleBinderGroup(), 0);
        View childView = mView.getItemView(1, new SimpleBinderGroup(), 1);
        // Heights come from layout params, where MATCH_PARENT and WRAP_CONTENT are negative
        // constants. A total of zero or less leaves the size unchanged.
        int itemHeight = viewAdapterHeight(groupView) * groupNum + viewAdapterHeight(childView) * childNum;
        
        // 当设置了自适高度时，listview的高度等于所有item的高度加上listview的头部高度
        if (itemHeight > 0)
        {
            // The header height is added only when exactly two header views exist and mHeader is
            // set.
            int viewHeight =
                mView.getHeaderViewsCount() == 2 && mView.getmHeader() != null ? itemHeight
                    + mView.getmHeader().getLayoutParams().height : itemHeight;
            mView.setRealHeight(viewHeight);
            
            // 刷新自适应父容器控件的高度
            FrameLayout parentView = (FrameLayout)mView.getParent();
            // The parent must be a FrameLayout; its height is set to the same total so the
            // container grows with the list.
            parentView.getLayoutParams().height = viewHeight;
            mView.requestLayout();
        }
    }
    
    /**
     * Reads the declared layout height rather than a measured one; the view is expected to be a
     * ViewGroup.
     */
    public int viewAdapterHeight(View view)
    {
        ViewGroup.LayoutParams p = null;
        if (view instanceof ViewGroup)
        {
            p = ((ViewGroup)view).getLayoutParams();
        }
        return p.height;
    }
    
    /**
     * Packs the child into an event object with itemtype "child", row, childindex and groupindex,
     * stores it under "event", and fires onitemcreate on the list's control.
     */
    private void toJSMethodChild(int groupIndex, int childIndex, Object json)
    {
        UMEventArgs uiEventArgs = ActionProcessor.getUMEventArgs(mView);
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("itemtype", "child");
            jsonObject.put("row", json);
            jsonObject.put("childindex", childIndex);
            jsonObject.put("groupindex", groupIndex);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        uiEventArgs.put("event", jsonObject);
        mView.getmControl().onEvent("onitemcreate", mView, uiEventArgs);
    }
    
    /**
     * The group variant of toJSMethodChild: itemtype "group", with no childindex.
     */
    private void toJSMethodGroup(int groupIndex, Object json)
    {
        UMEventArgs uiEventArgs = ActionProcessor.getUMEventArgs(mView);
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("itemtype", "group");
            jsonObject.put("row", json);
            jsonObject.put("groupindex", groupIndex);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        uiEventArgs.put("event", jsonObject);
        mView.getmControl().onEvent("onitemcreate", mView, uiEventArgs);
    }
    
    @Override
    public void setBindInfo(BindInfo bindInfo)
    {
        binder.setBindInfo(bindInfo);
    }
    
    @Override
    public BindInfo getBindInfo()
    {
        return binder.getBindInfo();
    }
    
    @Override
    public void setDataSource(IUMContextAccessor dataProvider)
    {
        binder.setDataSource(dataProvider);
        
    }
    
    @Override
    public IUMContextAccessor getDataSource()
    {
        return binder.getDataSource();
    }
    
    @Override
    public View getControl()
    {
        return binder == null ? null : binder.getControl();
    }
    
    @Override
    public Object getValue()
    {
        String bindValue = "";
        
        try
        {
            String bindField = binder.getBindInfo().getBindField();
            String[] binds = bindField.split(",");
            
            // A field without a comma is used whole as the key.
            bindField = binds.length > 1 ? binds[0] : binder.getBindInfo().getBindField();
            
            bindValue = getDataSource().getUMContext().getString(bindField);
            return bindValue;
        }
        catch (Exception e)
        {
            // Any failure, including a missing inner binder or data source, is rethrown with the
            // full bind field in the message.
            throw new RuntimeException("绑定信息错误 - " + binder.getBindInfo().getBindField() + "["
                + e.getMessage() + "]");
        }
    }
    
    @Override
    public void dataBinding()
    {
        String jsString = getValue().toString();
        try
        {
            // Parse errors are only printed, and notifyDataSetChanged still runs, so the list
            // redraws with whatever groups remain.
            dataAll(jsString);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }
    
    @Override
    public void dataCollect(String str)
    {
        // internal do nothing
        
    }
    
    @Override
    public void dataCollect()
    {
        
    }
    
    @Override
    public boolean isAutoCollect()
    {
        return mIsAutoCollect;
    }
    
    @Override
    public void setAutoCollect(boolean autocollect)
    {
        this.mIsAutoCollect = autocollect;
    }
    
    @Override
    public void addBinderToGroup(int key, IBinder binder)
    {
        // The key is ignored.
        this.addBinderToGroup(binder);
    }
    
    @Override
    public void addBinderToGroup(IBinder binder)
    {
        mGroup.addBinderToGroup(binder);
    }
    
    @Override
    public void bindingAll()
    {
        mGroup.bindingAll();
    }
    
    /**
     * Does nothing; row binders are not collected through this adapter.
     */
    @Override
    public void collectAll()
    {
        
    }
    
    @Override
    public Collection<IBinder> values()
    {
        return mGroup.values();
    }
}
