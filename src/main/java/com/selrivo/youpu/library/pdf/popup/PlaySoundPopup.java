package com.selrivo.youpu.library.pdf.popup;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.View;
import android.widget.TextView;

import com.almetix.pdfservice.Annotation;
import com.galnovex.chaoke.base.esn.view.popup.BaseCustomPopup;
import com.selrivo.youpu.library.R;

/**
 * Plays a voice annotation of a PDF (raw PCM as recorded by RecordSoundPopup) and offers to
 * delete it. Deleting is allowed to the author while the document is being signed and not
 * finished; the listener is told whether it is allowed.
 */
public class PlaySoundPopup extends BaseCustomPopup {

    public interface OnDeleteAnnotListener {
        void onAnnotDelete(String username, boolean flag);
    }

    private final Annotation mAnnotation;
    private final String mUserName;
    private final String mUserId;
    private final boolean mIsFinished;
    private final boolean mBeSign;
    private OnDeleteAnnotListener mDeleteAnnotListener;
    private AudioTrack mTrack;

    public PlaySoundPopup(Context context, Annotation annotation, String usName, String usId,
                          boolean isFinished, boolean beSign) {
        super(context);
        mAnnotation = annotation;
        mUserName = usName;
        mUserId = usId;
        mIsFinished = isFinished;
        mBeSign = beSign;
    }

    public void setDeleteAnnotListener(OnDeleteAnnotListener listener) {
        mDeleteAnnotListener = listener;
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.popup_play_sound, -1, -2);
        setFocusAndOutsideEnable(true);
    }

    @Override
    protected void initViews(View view) {
        TextView authorAndTime = (TextView) view.findViewById(R.id.tv_author_time);
        authorAndTime.setText(String.format("%s%s", mAnnotation.getAuthorName() + " ", mAnnotation.getCurDateTime()));
        view.findViewById(R.id.tv_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
                dismiss();
                if (mDeleteAnnotListener != null) {
                    boolean self = mUserName != null && mUserName.equals(mAnnotation.getAuthorName());
                    mDeleteAnnotListener.onAnnotDelete(mUserName, self && !mIsFinished && mBeSign);
                }
            }
        });
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
                dismiss();
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                stop();
            }
        });
    }

    private void play() {
        stop();
        byte[] data = mAnnotation.getSoundData();
        if (data == null || data.length == 0) {
            return;
        }
        int channel = mAnnotation.getSoundChannels() == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int encoding = mAnnotation.getSoundBitspersample() == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, (int) mAnnotation.getSoundRate(), channel, encoding,
                data.length, AudioTrack.MODE_STATIC);
        mTrack.write(data, 0, data.length);
        mTrack.play();
    }

    private void stop() {
        if (mTrack != null) {
            mTrack.release();
            mTrack = null;
        }
    }
}
