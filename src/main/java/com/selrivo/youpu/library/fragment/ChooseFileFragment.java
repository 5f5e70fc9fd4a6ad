/*
 * Loads one page of document directory entries from the server and shows them in a list. The
 * fragment arguments set the category pair. onActivityCreated turns them into a request made
 * through MAsyncTask.invokeApi, with this fragment as the listener. onPostExecute turns the
 * "data.list" array of the reply into FileModel objects with Gson and appends them to fileModels.
 * fileModels is the same list LibraryListAdapter holds, so a notify call is enough to redraw.
 * onCreateView runs before onActivityCreated, so mAdapter exists when the reply arrives.
 */
package com.selrivo.youpu.library.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.adapter.LibraryListAdapter;
import com.selrivo.youpu.library.model.DirModel;
import com.selrivo.youpu.library.model.MediaModel;
import com.galnovex.chaoke.base.esn.IProgressDialog;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.serialize.DateDeserializer;
import com.galnovex.chaoke.base.esn.vo.serialize.DateSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own OnTaskListener, so each invokeApi call made here reports back to onPreExecute
 * and onPostExecute on this instance.
 */
public class ChooseFileFragment extends Fragment implements MAsyncTask.OnTaskListener {

    /**
     * Argument keys read in onActivityCreated; the first two have the same text as the matching
     * request parameter names.
     */
    public static final String FIRSTTYPE = "first_type";
    public static final String SECONDTYPE = "second_type";
    public static final String TYPE = "type";
    public static final String KEYWORD = "keyword";

    private List<MediaModel> models = new ArrayList<>();
    /**
     * Backing list shared with mAdapter; onPostExecute changes it in place and then notifies, so
     * replacing it with a new list would leave the adapter showing stale data.
     */
    private List<FileModel> fileModels = new ArrayList<>();
    private View view;
    private ListView list;
    private LibraryListAdapter mAdapter;
    private Context mContext;

    public int firstType = 0;                    //一级类型
    public int secondType = 0;                     //二级类型
    private int type;
    private boolean isFirstBoolean = true;              //是否从第一页开始获取, 为true时先清空已有数据

    protected IProgressDialog progressDialog;
    private int dirId = -1;
    /**
     * Sent as the "page" parameter of the directory-list request.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_view_choose_file, null);
        mContext = getActivity();
        list = (ListView) view.findViewById(R.id.list);
        // The adapter keeps a reference to fileModels rather than its own copy of the entries.
        mAdapter = new LibraryListAdapter(mContext, fileModels);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChooseFileFragment fragment = new ChooseFileFragment();
                Bundle bundle = new Bundle();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are optional; without them firstType and secondType stay 0, which takes the
        // request branch below.
        Bundle args = getArguments();
        if (args != null) {
            firstType = args.getInt(FIRSTTYPE, 0);
            secondType = args.getInt(SECONDTYPE, 0);
            type = args.getInt(TYPE);
        }
        Log.i("UrlManager", "firstType" + firstType + "secondType" + secondType);

        // Only firstType 3 with secondType 0 skips the server; any other pair sends the same four
        // parameters, e.g. firstType 0 and secondType 0 give page=1, first_type=0, second_type=0,
        // show_file=0.
        if (firstType == 0) {
            HashMap<String, String> model = new HashMap<>();
            model.put("page", String.valueOf(page));
            model.put("first_type", String.valueOf(firstType));
            model.put("second_type", String.valueOf(secondType));
            model.put("show_file", String.valueOf(0));
            MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.DOC,
                    ESNConstants.RequestInterface.INVOKE_DOC_DIRLIST, model, this);
        } else {
            // For this pair a single local entry is built with dirId -1 and the mine_dir label
            // instead of a request.
            if (secondType == 0 && firstType == 3) {
                List<DirModel> dirlists = new ArrayList<>();
                DirModel model = new DirModel();
                model.setIsDir(true);
                model.setDirId(-1);
                model.setDirName(getString(R.string.mine_dir));
                dirlists.add(model);
                mAdapter.notifyDataSetChanged();
            } else {
                HashMap<String, String> model = new HashMap<>();
                model.put("page", String.valueOf(page));
                model.put("first_type", String.valueOf(firstType));
                model.put("second_type", String.valueOf(secondType));
                model.put("show_file", String.valueOf(0));
                MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.DOC,
                        ESNConstants.RequestInterface.INVOKE_DOC_DIRLIST, model, this);
            }
        }
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface requestInterface) {
        // Only INVOKE_DOC_INDEX shows the loading dialog; the directory-list request sent here
        // starts without one.
        switch (requestInterface) {
            case INVOKE_DOC_INDEX:
                if (progressDialog != null) {
                    progressDialog.showProgressDialog(R.string.load_data);
                }
                break;
        }
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface requestInterface, String result) {
        // Dismissed for every reply, whichever request it belongs to.
        if (progressDialog != null) {
            progressDialog.dismissProgressDialog();
        }
        switch (requestInterface) {
            case INVOKE_DOC_DIRLIST: {
                JSONObject resultObject = null;
                try {
                    resultObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A body that fails to parse leaves resultObject null and maps to -1, so only
                // error_code 0 touches the list.
                int error_code = resultObject != null ? resultObject.optInt("error_code", -1) : -1;
                if (error_code == 0) {
                    // While isFirstBoolean is true the new page replaces the current entries
                    // instead of being appended to them.
                    if (isFirstBoolean) {
                        fileModels.clear();
                    }
                    JSONObject jsonObject = resultObject.optJSONObject("data");
                    JSONArray listArray = jsonObject.optJSONArray("list");
                    // A missing "list" array keeps the current entries, but the adapter is still
                    // notified.
                    if (listArray != null) {
                        String listString = listArray.toString();
                        Jmodel jModel = new Jmodel();
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Date.class, new DateSerializer())
                                .registerTypeAdapter(Date.class, new DateDeserializer())
                                .setDateFormat(DateFormat.LONG).create();
                        // The TypeToken keeps the List<FileModel> element type that erasure would
                        // otherwise lose, so Gson builds FileModel objects.
                        Type type = new TypeToken<List<FileModel>>() {
                        }.getType();
                        jModel.setData(gson.fromJson(listString, type));
                        // Read back through Jmodel and appended, so earlier entries survive when
                        // the clear above was skipped.
                        List<FileModel> list = (List<FileModel>) jModel.getData();
                        fileModels.addAll(list);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }
}
