package com.selrivo.youpu.library.pdf.popup;

import android.content.Context;
import android.view.View;

import com.galnovex.chaoke.base.esn.view.popup.EasyPopup;
import com.selrivo.youpu.library.R;

/**
 * The menu shown over selected PDF text: word sign, hand-write sign, text annotation and voice
 * annotation.
 */
public class PdfMenuPopup extends EasyPopup {

    private OnClickMenuListener wordSignListener;
    private OnClickMenuListener handWriteSignListener;
    private OnClickMenuListener wordAnnotListener;
    private OnClickMenuListener voiceAnnotListener;

    public PdfMenuPopup(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.popup_pdf_menu, -2, -2);
        setFocusAndOutsideEnable(true);
    }

    @Override
    protected void initViews(View view) {
        bind(view, R.id.tv_word_sign, 0);
        bind(view, R.id.tv_hand_write_sign, 1);
        bind(view, R.id.tv_word_annot, 2);
        bind(view, R.id.tv_voice_annot, 3);
    }

    private void bind(View root, int id, final int which) {
        root.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickMenuListener l = which == 0 ? wordSignListener : which == 1 ? handWriteSignListener
                        : which == 2 ? wordAnnotListener : voiceAnnotListener;
                if (l != null) {
                    l.onClickMenu(v, PdfMenuPopup.this);
                }
            }
        });
    }

    public void setWordSignOnClickListener(OnClickMenuListener listener) {
        wordSignListener = listener;
    }

    public void setHandWriteSignOnClickListener(OnClickMenuListener listener) {
        handWriteSignListener = listener;
    }

    public void setWordAnnotOnClickListener(OnClickMenuListener listener) {
        wordAnnotListener = listener;
    }

    public void setVoiceAnnotOnClickListener(OnClickMenuListener listener) {
        voiceAnnotListener = listener;
    }
}
