/*
 * Lets the user manage feed types: it loads them from the server and shows them in a swipe list,
 * where a row can be deleted or renamed, and in a drag-sort list used for reordering. Add, rename,
 * delete and sort each call TypeApi, and on error code "0" reload through loadTypes, which refills
 * both adapters from one result. The nav bar switches between button mode (sort and add icons) and
 * text mode ("done"). Entering sort mode hides the swipe list. Pressing done sends the dragged
 * order, restores the buttons and shows the swipe list again. The dialog field carries the open
 * add or edit dialog to the success handler that dismisses it.
 */
package com.selrivo.youpu.feed.type;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.mobeta.android.dslv.DragSortListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.feed.type.data.TypeModel;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.SwipeListView;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.List;

public class TypeActivity extends MFragmentActivity2 {

    private SwipeListView swipeListView;
    private CommonAdapter<TypeModel> adapter;
    private DragSortListView sortListView;
    private TypeAdapter sortAdapter;
    private NavBar navBar;
    /**
     * The add or edit dialog built most recently. Success handlers reach it as
     * TypeActivity.this.dialog, because inside their onClick the parameter named dialog hides this
     * field.
     */
    private CustomDialog dialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, TypeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_type);
        sortListView = (DragSortListView) findViewById(R.id.drag_sort_lv);
        // One listener serves the whole screen; its switch dispatches on nav_left_bt,
        // nav_right_bt, nav_right_bt2, nav_right_tv and the per-row wipe_ope_2_tv.
        findViewById(R.id.nav_bar).setOnClickListener(clickListener);
        navBar = (NavBar) findViewById(R.id.nav_bar);

        adapter = new CommonAdapter<TypeModel>(this, R.layout.activity_type_items) {
            @Override
            public void convert(ViewHolder holder, TypeModel typeModel, int position) {
                bindView(holder, typeModel, position);
            }

            public void bindView(final ViewHolder view, final TypeModel model, final int position) {

                view.setText(R.id.type_items_title, model.getTitle());
                // The delete button shares clickListener, so the row's adapter position is stored
                // as its tag. It is set again on every bind, so a reused row view always carries
                // its current position.
                view.getView(R.id.wipe_ope_2_tv).setOnClickListener(clickListener);
                view.getView(R.id.wipe_ope_2_tv).setTag(Integer.valueOf(position));

                // A new listener is made per bind so that it captures this row's model for the
                // rename dialog.
                view.getView(R.id.type_items_iv).setOnClickListener(new AntiFastClickListener() {
                    @Override
                    protected void onValidClick(View view0) {
                        showEditDialog(model);
                    }
                });
            }
        };
        sortAdapter = new TypeAdapter(this, R.layout.list_item_sort_order);
        swipeListView = (SwipeListView) findViewById(R.id.xListView);
        swipeListView.setHeaderViewCanSwipe(true);

        // The empty header is added before setAdapter, which ListView requires on older platform
        // versions. Item positions used with adapter.getItem come from the adapter, not the list,
        // so the header does not shift them.
        swipeListView.addHeaderView(new View(this));
        swipeListView.setAdapter(adapter);

        sortListView.setAdapter(sortAdapter);

        loadTypes();
    }

    /**
     * Fetches the types for the current qz id. On "0" both adapters get the parsed
     * List<TypeModel>. On any other code nothing changes and no error is shown, unlike the add,
     * rename and delete handlers.
     */
    private void loadTypes() {
        TypeApi.getInstance().getFeedTypes(UserInfoManager.getInstance().getQzId(), new MAsyncTask.NewOnTaskListener() {

            @Override
            public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface intf) {
            }

            @Override
            public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface intf, Object result) {
                handleResult(msg, intf, (Jmodel) result);
            }

            public void handleResult(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface reqInf, Jmodel newResult) {
                if ("0".equals(newResult.getError_code())) {
                    adapter.setData((List<TypeModel>) newResult.getData());
                    sortAdapter.setData((List<TypeModel>) newResult.getData());
                }
            }
        });
    }

    AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    finish();
                    break;
                case R.id.nav_right_bt:
                    enterSortMode();
                    break;
                case R.id.nav_right_bt2:
                    showAddDialog();
                    break;
                // Done in sort mode: the drag-sort adapter's current order becomes the id array
                // sent to the server. For example, with rows A (id "7") and B (id "3"), dragging B
                // above A gives typeTds {"3","7"}.
                case R.id.nav_right_tv: {//完成排序
                    List<TypeModel> sortTypes = sortAdapter.getData();
                    String[] typeTds = new String[sortTypes.size()];
                    for (int i = 0; i < sortTypes.size(); i++) {
                        typeTds[i] = sortTypes.get(i).getId();
                    }
                    TypeApi.getInstance().sortTypes(typeTds, new MAsyncTask.NewOnTaskListener() {

                        @Override
                        public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface intf) {
                            showProgressDialog(null);
                        }

                        @Override
                        public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface intf, Object result) {
                            handleResult(msg, intf, (Jmodel) result);
                        }

                        public void handleResult(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface reqInf, Jmodel newResult) {
                            dismissProgressDialog();
                            // On failure the screen stays in sort mode, with the progress dialog
                            // gone and no error tip. On success the nav bar is restored, and the
                            // swipe list first takes the local order so it shows at once before
                            // loadTypes replaces it with the server's data.
                            if ("0".equals(newResult.getError_code())) {
                                navBar.setRightMode(NavBar.RightMode.BUTTON);
                                navBar.setRightDrawable(R.drawable.icon_feed_type_sort);
                                navBar.setRightDrawable2(R.drawable.icon_feed_type_add);
                                adapter.setData(sortAdapter.getData());
                                swipeListView.setVisibility(View.VISIBLE);
                                loadTypes();
                            }
                        }
                    });
                    break;
                }
                case R.id.wipe_ope_2_tv:
                    // Deletion waits for confirmation. Cancel does nothing.
                    new CustomDialog.Builder(TypeActivity.this).setMessage(getString(R.string.feed_confirm_delete_sort))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The position is read from the tapped button's tag when OK is
                                    // pressed, so it is the position of the row as it was last
                                    // bound.
                                    final int pos = (Integer) v.getTag();
                                    final TypeModel typeModel = adapter.getItem(pos);
                                    TypeApi.getInstance().deleteType(typeModel.getId(), new MAsyncTask.NewOnTaskListener() {

                                        @Override
                                        public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface intf) {
                                            showProgressDialog(null);
                                        }

                                        @Override
                                        public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface intf, Object result) {
                                            handleResult(msg, intf, (Jmodel) result);
                                        }

                                        public void handleResult(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface reqInf, Jmodel newResult) {
                                            dismissProgressDialog();
                                            // The tip is shown before the success check, so
                                            // HttpResultUtil sees every outcome. Only a "0" result
                                            // closes the swiped row and reloads.
                                            HttpResultUtil.showErrorByTipLevel(TypeActivity.this.context, newResult);
                                            if ("0".equals(newResult.getError_code())) {
                                                swipeListView.hiddenRight(pos);
                                                loadTypes();
                                            }
                                        }
                                    });
                                }
                            }).setNegativeButton(android.R.string.cancel, null).create().show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Text mode shows "done" on nav_right_tv, which the click switch handles as the end of
     * sorting. A new drop listener replaces any earlier one on each entry.
     */
    private void enterSortMode() {
        navBar.setRightMode(NavBar.RightMode.TEXT);
        navBar.setRightText(getString(R.string.btn_done));
        swipeListView.setVisibility(View.GONE);

        sortListView.setDropListener(new DragSortListView.DropListener() {

            @Override
            public void drop(int from, int to) {
                // The dragged item moves from index from to index to. With [A,B,C], drop(0,2)
                // removes A to give [B,C] and inserts at 2 to give [B,C,A]. removeItem and
                // insertItem do not refresh the list, so notifyDataSetChanged is called here.
                TypeModel item = sortAdapter.getItem(from);
                sortAdapter.removeItem(item);
                sortAdapter.insertItem(item, to);
                sortAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * An editor dialog for a new type name. OK sends the typed name to addType. The handler
     * dismisses the dialog only on success, then reloads the list.
     */
    private void showAddDialog() {
        dialog = new CustomDialog.Builder(this).setTitle(getString(R.string.feed_sort_name))
                .setPositive(R.string.ok, new CustomDialog.OnConfirmEditClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, String typeName, int which) {
                        TypeApi.getInstance().addType(typeName, new MAsyncTask.NewOnTaskListener() {

                            @Override
                            public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface intf) {
                                showProgressDialog(null);
                            }

                            @Override
                            public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface intf, Object result) {
                                handleResult(msg, intf, (Jmodel) result);
                            }

                            public void handleResult(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface reqInf, Jmodel newResult) {
                                dismissProgressDialog();
                                HttpResultUtil.showErrorByTipLevel(TypeActivity.this.context, newResult);
                                if ("0".equals(newResult.getError_code())) {
                                    dismissDialog(TypeActivity.this.dialog);
                                    loadTypes();
                                }
                            }
                        });
                    }
                }).setNegativeButton(android.R.string.cancel, null)
                .setEditor(true)
                .setTextInfo(getString(R.string.feed_type_add_info), R.drawable.icon_feed_type_add_info).create();
        dialog.show();
        // Clearing these two flags lets the dialog window take focus and talk to the input method.
        // SOFT_INPUT_STATE_VISIBLE and Util.showInputMethod then ask for the keyboard to appear
        // with the dialog.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Util.showInputMethod(this);
    }


    /**
     * Tolerates null, for a dialog that was never built.
     */
    private void dismissDialog(CustomDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    //编辑名字
    private void showEditDialog(final TypeModel model) {
        // Works like showAddDialog, but the editor is pre-filled with the current title. OK sends
        // the model's id with the new name to updateType.
        dialog = new CustomDialog.Builder(this).setTitle(getString(R.string.feed_sort_name))
                .setPositive(R.string.ok, new CustomDialog.OnConfirmEditClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, String name, int which) {
                        TypeApi.getInstance().updateType(model.getId(), name, new MAsyncTask.NewOnTaskListener() {

                            @Override
                            public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface intf) {
                                showProgressDialog(null);
                            }

                            @Override
                            public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface intf, Object result) {
                                handleResult(msg, intf, (Jmodel) result);
                            }

                            public void handleResult(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface reqInf, Jmodel newResult) {
                                dismissProgressDialog();
                                HttpResultUtil.showErrorByTipLevel(TypeActivity.this.context, newResult);
                                if ("0".equals(newResult.getError_code())) {
                                    dismissDialog(TypeActivity.this.dialog);
                                    loadTypes();
                                }
                            }
                        });
                    }
                }).setNegativeButton(android.R.string.cancel, null)
                .setEditor(true)
                .setEditContent(model.getTitle())
                .setTextInfo(getString(R.string.feed_type_add_info), R.drawable.icon_feed_type_add_info).create();
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Util.showInputMethod(this);
    }


    /**
     * The drag-sort list's adapter. Its order is the one read by the done handler. removeItem and
     * insertItem change mDatas directly and leave notifying to the caller.
     */
    class TypeAdapter extends CommonAdapter<TypeModel> {

        @Override
        public void convert(ViewHolder holder, TypeModel typeModel, int position) {
            bindView(holder, typeModel, position);
        }

        public TypeAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        public void bindView(final ViewHolder view, final TypeModel model, final int position) {
            view.setText(R.id.tv_type_title, model.getTitle());
        }

        public void removeItem(TypeModel item) {
            // Removes by object through List.remove(Object), not by index.
            mDatas.remove(item);
        }

        public void insertItem(TypeModel item, int to) {
            mDatas.add(to, item);
        }

    }

}
