/*
 * Edits a chat group announcement and submits it through ChatGroupHandler. init preloads the old
 * content from the extras with the caret at its end, and every text change refreshes the topbar
 * functions. onComplete shows a clear-confirmation dialog when old text existed and the field is
 * now empty, and a publish dialog otherwise; both positive buttons call sendAnnouncement. A
 * successful send returns RESULT_OK, which makes ChatGroupAnnouncementActivity close as well.
 */
package com.galnovex.sns.im.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;

import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.manager.muc.ChatGroupHandler;
import com.galnovex.sns.im.ui.component.topbar.AnnouncementEditLeftFunc;
import com.galnovex.sns.im.ui.component.topbar.AnnouncementEditRightFunc;

public class ChatGroupAnnouncementEditActivity extends SimpleTopbarActivity {

    private EditText content;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chatgroup_announcement_edit);

        content = (EditText) findViewById(R.id.content);
        content.setText(getOldContent());
        Editable etext = content.getText();
        // Places the caret after the existing text so typing continues at the end.
        Selection.setSelection(etext, etext.length());
        content.requestFocus();
        content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change re-evaluates the topbar functions through refreshFuncView.
                refreshFuncView();
            }
        });
    }

    public boolean isEdited() {
        String oldContent = getOldContent();
        String newContent = content.getText().toString();

        // Null and empty are both normalised to "", so a null original with an empty field counts
        // as unedited, while any other difference counts as edited.
        oldContent = TextUtils.isEmpty(oldContent) ? "" : oldContent;
        newContent = TextUtils.isEmpty(newContent) ? "" : newContent;

        return !oldContent.equals(newContent);
    }

    @Override
    protected Class<?>[] getTopbarRightFuncArray() {
        return new Class<?>[] { AnnouncementEditRightFunc.class };
    }

    @Override
    protected Class<?> getTopbarLeftFunc() {
        return AnnouncementEditLeftFunc.class;
    }

    @Override
    protected Object getTopbarTitle() {
        return getIntent().getStringExtra(ChatGroupAnnouncementActivity.EXTRA_TITLE);
    }

    public String getChatGroupId() {
        return getIntent().getStringExtra(ChatGroupAnnouncementActivity.EXTRA_CHATGROUP_ID);
    }

    public String getOldContent() {
        return getIntent().getStringExtra(ChatGroupAnnouncementActivity.EXTRA_CONTENT);
    }

    private boolean checkIsClearOpt() {
        String nowContent = content.getText().toString();
        // True only when there was old content and the field is now empty: old "notice" with new
        // "" gives true, and old null with new "" gives false.
        return !TextUtils.isEmpty(getOldContent()) && TextUtils.isEmpty(nowContent) ? true : false;
    }

    private void showConfirmClearDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setDialogLocation(Gravity.CENTER);
        builder.setMessage(getString(R.string.im_announcement_edit_clear_tip));
        builder.setGrivty(Gravity.CENTER);
        builder.setPositiveButton(getString(R.string.im_clear), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming sends the empty text, which is how the announcement gets cleared.
                sendAnnouncement();
            }
        });
        // The cancel button has no listener, so nothing is sent.
        builder.setNegativeButton(getString(R.string.im_cancel), null);
        builder.create().show();
    }

    private void showSendDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setDialogLocation(Gravity.CENTER);
        builder.setMessage(getString(R.string.im_announcement_edit_send_tip));
        builder.setGrivty(Gravity.CENTER);
        builder.setPositiveButton(getString(R.string.im_fabu), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendAnnouncement();
            }
        });
        builder.setNegativeButton(getString(R.string.im_cancel), null);
        builder.create().show();
    }

    /**
     * Either path reaches sendAnnouncement only after the user confirms in the dialog.
     */
    public void onComplete() {
        if (checkIsClearOpt()) {
            showConfirmClearDialog();
        } else {
            showSendDialog();
        }
    }

    public void sendAnnouncement() {
        // Progress dialog with an empty message, dismissed in both callbacks.
        showProgressDialog("");
        // Sends the current field text as it is, empty included.
        ChatGroupHandler.getInstance().editChatGroupAnnouncement(getChatGroupId(), content.getText().toString(),
                new YYIMCallBack() {

                    @Override
                    public void onSuccess(Object obj) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dismissProgressDialog();
                                // The success toast is skipped when the announcement was cleared.
                                if (!TextUtils.isEmpty(content.getText().toString())) {
                                    ToastUtil.showToast(context, getString(R.string.im_fabu_chenggong));
                                }
                                // RESULT_OK tells the announcement page that opened this editor to
                                // finish too.
                                setResult(RESULT_OK);
                                finish();
                            }
                        });

                    }

                    @Override
                    public void onError(int errcode, String errmsg) {

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dismissProgressDialog();
                                // On failure the editor stays open with the text intact and shows
                                // a fixed failure message.
                                com.galnovex.sns.im.util.common.ToastUtil.showShort(ChatGroupAnnouncementEditActivity.this, "公告修改失败");
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }
                });
    }

}
