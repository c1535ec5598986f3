/*
 * Presents a red packet in one of three layouts, picked by the constructor used: mode 0 shows an
 * ad with an open button, mode 1 asks for a four-character password under a countdown, and mode 2
 * lets the user hold a button and speak a guess. Each constructor stores the packet and its
 * listener, then calls setupView. setupView inflates the layout for the mode and wires what all
 * modes share: the close button, the sender name and the header image. In mode 1, show starts a
 * Handler tick chain that takes one second off timeLeft per tick and reports onTimeout at zero. In
 * mode 2, a SpeechRecognizer passes the final text, or certain errors, to OnSendListener, and
 * dismiss stops the ticks and releases the recognizer.
 */
package app.vip.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cmhb.vip.R;
import cmhb.vip.activity.SendRedPacketActivity;
import cmhb.vip.activity.WebActivity;
import cmhb.vip.model.RedPacketBrief;
import cmhb.vip.utils.speech.RecognitionResult;
import app.vip.utils.LogUtil;
import app.vip.utils.ToastUtil;
import cmhb.vip.utils.speech.SpeechListener;
import cmhb.vip.utils.speech.SpeechParamsBuilder;
import cmhb.vip.utils.speech.SpeechRecognizer;
import cmhb.vip.utils.glide.ImageLoader;
import cmhb.vip.utils.glide.ImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RedPacketDialog extends Dialog {
    /**
     * 0 means ad, 1 means password with countdown, 2 means voice; fixed by the constructor and
     * read by setupView and show.
     */
    private int mode = 0;
    /**
     * Assigned inside setupView, and initSpeech reads it, so setupView has to run first.
     */
    private Context context;

    private RedPacketBrief redPacket;
    private OnSendListener sendListener;
    private OnAdOpenListener adListener;
    private OnPasswordListener passwordListener;

    // 以下为语音监听相关参数
    private float startY = 0;
    /**
     * True while the finger is more than 100px above or below where it went down; decides whether
     * release cancels or stops recognition, and freezes the volume icon.
     */
    private boolean cancelling = false;
    /**
     * Created only by the voice-mode constructor and set to null by dismiss, so it stays null in
     * modes 0 and 1.
     */
    private SpeechRecognizer recognizer;
    private View voiceLayout;
    private ImageView micImage;
    private TextView recordingTip;

    // 以下为倒计时相关参数
    private int timeLeft = 300;
    /**
     * Found only in the password layout and null in the other modes, which the tick handler
     * checks.
     */
    private TextView countdownText;
    /**
     * Each message is one tick and takes a second off first, so the first tick sent by show
     * already turns 300 into 299. The next tick is queued one second later only while the dialog
     * is showing and the countdown text exists, so hiding the dialog ends the chain. At zero
     * onCountdownEnd fires and no further tick is queued.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            timeLeft-=1;
            if (timeLeft<=0) {
                onCountdownEnd();
                return;
            }
            if (isShowing() && countdownText != null) {
                countdownText.setText(formatTime(timeLeft));
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * Shared base constructor that only applies the no-title style; mode, listener and view setup
     * are left to the public constructors.
     */
    private RedPacketDialog(Context context) {
        super(context, R.style.dialog_no_title);
    }

    /**
     * Voice mode; setupView must run before initSpeech because initSpeech builds its parameters
     * from the context field that setupView assigns.
     */
    public RedPacketDialog(Context context, RedPacketBrief redPacket, RedPacketDialog.OnSendListener sendListener) {
        this(context);
        this.mode = 2;
        this.redPacket = redPacket;
        this.sendListener = sendListener;
        setupView(context);
        initSpeech();
    }

    /**
     * Ad mode; no recognizer is created, and timeLeft keeps its default because show only starts
     * ticking in mode 1.
     */
    public RedPacketDialog(Context context, RedPacketBrief redPacket, RedPacketDialog.OnAdOpenListener listener) {
        this(context);
        this.mode = 0;
        this.adListener = listener;
        this.redPacket = redPacket;
        setupView(context);
    }

    public RedPacketDialog(Context context, RedPacketBrief redPacket, OnPasswordListener listener) {
        this(context);
        this.mode = 1;
        // The countdown starts from the packet's remaining seconds instead of the default 300.
        this.timeLeft = redPacket.getTime_left();
        this.passwordListener = listener;
        this.redPacket = redPacket;
        setupView(context);
    }

    public interface OnAdOpenListener{
        void onAdOpen(RedPacketDialog dialog, ImageView openView);
    }

    public interface OnPasswordListener{
        void onPasswordSet(RedPacketDialog dialog, String password);
        void onTimeout(RedPacketDialog dialog);
    }

    public interface OnSendListener{
        void onSend(RedPacketDialog dialog, String password, String guess);
    }

    /**
     * Builds recognizer parameters with SpeechParamsBuilder and registers a listener whose
     * callbacks mostly log; only the volume, error and final-result callbacks change state.
     */
    private void initSpeech() {
        Map<String, Object> params = new SpeechParamsBuilder(context).buildParams(false,false);
        this.recognizer = new SpeechRecognizer(context, params, new SpeechListener() {
            @Override
            public void onAsrReady() {
                LogUtil.info("onAsrReady");
            }

            @Override
            public void onAsrBegin() {
                LogUtil.info("onAsrBegin");
            }

            @Override
            public void onAsrEnd() {
                LogUtil.info("onAsrEnd");
            }

            @Override
            public void onAsrVolume(int volume, int db) {
                LogUtil.info("onAsrVolume:"+volume+","+db);
                // Volume drives the nine-step mic icon unless cancel mode is showing.
                updateMicLevel(volume);
            }

            @Override
            public void onAsrFinishError(int errorType, int errorCode, String description, String queryResult, RecognitionResult recogResult) {
                LogUtil.info("onAsrFinishError:" + description);
                // Any error hides the recording overlay before the code decides how to report it.
                if (voiceLayout != null) {
                    voiceLayout.setVisibility(View.GONE);
                }
                // Error code 7001 becomes a send with an empty guess when a send listener exists,
                // and 7001 without a listener falls through to the description toast. Code 3001
                // shows a fixed toast, and every other code toasts the recognizer's description.
                if (errorCode == 7001 && sendListener != null) {
                    sendListener.onSend(RedPacketDialog.this,redPacket.getPassword(),"");
                } else if (errorCode == 3001) {
                    ToastUtil.showLong("缺少录音权限");
                } else {
                    ToastUtil.showLong(description);
                }
            }

            @Override
            public void onAsrOnlineNluResult(String nluResult) {
                LogUtil.info("onAsrOnlineNluResult:" + nluResult);
            }

            @Override
            public void onAsrLongFinish() {
                LogUtil.info("onAsrLongFinish");
            }

            @Override
            public void onAsrAudio(byte[] data, int offset, int length) {
                LogUtil.info("onAsrLongFinish");
            }

            @Override
            public void onAsrPartialResult(String[] results, RecognitionResult recogResult) {
                LogUtil.info("onAsrPartialResult:"+results.toString());
            }

            @Override
            public void onAsrFinalResult(String[] results, RecognitionResult recogResult) {
                LogUtil.info("onAsrPartialResult:"+results.toString());
                if (sendListener != null) {
                    // Only the first string in results is used, sent as the guess together with
                    // the packet's password.
                    sendListener.onSend(RedPacketDialog.this,redPacket.getPassword(),results[0]);
                }
            }

            @Override
            public void onAsrFinish(RecognitionResult recogResult) {
                LogUtil.info("onAsrPartialResult:"+recogResult.toString());
            }

            @Override
            public void onAsrExit() {
                LogUtil.info("onAsrExit");
            }

            @Override
            public void onOfflineLoaded() {
                LogUtil.info("onOfflineLoaded");
            }

            @Override
            public void onOfflineUnLoaded() {
                LogUtil.info("onOfflineUnLoaded");
            }
        });
    }

    /**
     * Maps the level to one of nine icons in steps of 11: below 11 gives mic_1, 11 to 21 gives
     * mic_2, and so on, with 88 and above giving mic_9. For example, level 45 lies in 44 to 54 and
     * shows mic_5. Skipped in cancel mode so the cancel icon set by updateCancelHint stays in
     * place.
     */
    private void updateMicLevel(int level) {
        if (!cancelling) {
            int resId = level < 11 ? R.drawable.mic_1 : level < 22 ? R.drawable.mic_2 : level < 33 ? R.drawable.mic_3 :
                        level < 44 ? R.drawable.mic_4 : level < 55 ? R.drawable.mic_5 : level < 66 ? R.drawable.mic_6 :
                        level < 77 ? R.drawable.mic_7 : level < 88 ? R.drawable.mic_8 : R.drawable.mic_9;
            micImage.setImageResource(resId);
        }
    }

    /**
     * Inflates the layout for the current mode, so mode must be assigned before this call, as each
     * constructor does. The close view and the name view are used without null checks, so all
     * three layouts need them; the header image is optional.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupView(Context context) {
        this.context = context;
        View contentView;
        if (mode == 1) {
            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_red_packet_password,null,false);
            countdownText = contentView.findViewById(R.id.tv_countdown);
            // 初始化密码输入框
            contentView.findViewById(R.id.tv_tip2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.start(RedPacketDialog.this.context,"http://app.example:80/page/password");
                }
            });

            final TextView tv1 = contentView.findViewById(R.id.tv_password1);
            final TextView tv2 = contentView.findViewById(R.id.tv_password2);
            final TextView tv3 = contentView.findViewById(R.id.tv_password3);
            final TextView tv4 = contentView.findViewById(R.id.tv_password4);
            final List<TextView> views = new ArrayList<>();
            views.add(tv1);
            views.add(tv2);
            views.add(tv3);
            views.add(tv4);
            final EditText et = contentView.findViewById(R.id.et);
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    char[] chars = editable.toString().toCharArray();
                    // Same four-box mirroring as the password-setting dialog: clear every box,
                    // then fill one box per typed character.
                    for (TextView tv : views) {
                        tv.setText("");
                    }
                    for (int j = 0; j < chars.length; j++) {
                        views.get(j).setText(String.valueOf(chars[j]));
                    }
                    // Reports the text on every change once it holds four or more characters,
                    // leaving the listener to act on it; below four nothing is reported.
                    if (editable.length() >= 4 && passwordListener != null) {
                        passwordListener.onPasswordSet(RedPacketDialog.this,editable.toString());
                    }
                    // Keeps the caret at the end so further typing appends.
                    et.setSelection(editable.length());
                }
            });
            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    et.setSelection(et.getText().length());
                }
            });
            // Keeps the keyboard up for the password field; the other modes leave the soft input
            // mode unchanged.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else if (mode == 2) {
            contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_red_packet_voice, null, false);
            Button startBtn = contentView.findViewById(R.id.btn_start_record);
            TextView meTooTv = contentView.findViewById(R.id.tv_me_too);
            TextView tip = contentView.findViewById(R.id.tv_tip);
            // The packet's password text replaces the layout's default tip only when it is
            // non-empty.
            if (!TextUtils.isEmpty(redPacket.getPassword())) {
                tip.setText(redPacket.getPassword());
            }
            voiceLayout = contentView.findViewById(R.id.ll_voice);
            micImage = contentView.findViewById(R.id.iv_recording);
            recordingTip = contentView.findViewById(R.id.tv_recording_tip);
            meTooTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SendRedPacketActivity.start(RedPacketDialog.this.context, -1.0, -1.0);
                }
            });
            // Hold to talk: pressing starts recognition, releasing stops or cancels it, and
            // dragging in between toggles cancel mode. Every action returns false, so the button
            // still gets its own touch handling.
            startBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The press position is the reference point for the 100px cancel
                            // threshold.
                            startY = event.getY();
                            startRecording();
                            break;
                        case MotionEvent.ACTION_UP:
                            // Releasing after dragging away cancels the recognizer; otherwise it
                            // is stopped. Either way the hint and the flag return to their resting
                            // state for the next press.
                            if (cancelling) {
                                cancelRecording();
                            } else {
                                finishRecording();
                            }
                            updateCancelHint(false);
                            cancelling = false;
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            // a vertical drag of more than 100px switches to cancel mode
                            boolean c = startY != 0 && (event.getY() - startY < -100 || event.getY() - startY > 100);
                            // Redraws only when the state changes; e.g. a press at 300 moved to
                            // 190 (-110) switches to cancel, and moving back to 250 (-50) switches
                            // it off. A press exactly at y 0 leaves startY at 0, so that press
                            // never enters cancel mode.
                            if (cancelling != c) {
                                updateCancelHint(c);
                                cancelling = c;
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        } else {
            // Mode 0, and any other mode value, gets the ad layout; the tapped open image is
            // passed to the listener so the caller can act on that view.
            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_red_packet_ad, null, false);
            contentView.findViewById(R.id.iv_open).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adListener != null) {
                        adListener.onAdOpen(RedPacketDialog.this,(ImageView) v);
                    }
                }
            });
        }
        View closeIv = contentView.findViewById(R.id.iv_close);
        ImageView headerIv = contentView.findViewById(R.id.iv_header);
        TextView nameTv = contentView.findViewById(R.id.tv_name);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Every mode shows the sender name; the header image loads through ImageLoader with a
        // placeholder color.
        nameTv.setText(redPacket.getUser_name());
        if (headerIv != null) {
            ImageLoader.with(headerIv).load(redPacket.getHead_icon()).apply(ImageOptions.create()).placeholder(R.color.c_eeeeee).into(headerIv);
        }

        setContentView(contentView);
        // Tapping outside and pressing back both close the dialog, and Dialog cancellation goes
        // through dismiss, which stops the countdown and releases the recognizer.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * Switches between the cancel icon with the release-to-cancel hint and the resting mic_1 icon
     * with the slide-up hint; the selected state lets the layout restyle the tip.
     */
    private void updateCancelHint(boolean show) {
        String hint;
        int resId;
        if (show) {
            hint = "松开手指，取消发送";
            resId = R.drawable.cancel_recoding;
        } else {
            hint = "手指上滑，取消发送";
            resId = R.drawable.mic_1;
        }
        micImage.setImageResource(resId);
        recordingTip.setText(hint);
        recordingTip.setSelected(show);
    }

    /**
     * Formats seconds as a fixed label followed by zero-padded minutes and seconds; e.g. 125 gives
     * min 2 and sec 5, shown as 02:05. Minutes are not capped, so 6000 seconds shows as 100:00.
     */
    private String formatTime(int t){
        int min = t / 60;
        int sec = t % 60;
        return "剩余时间："+(min>=10?min:"0"+min) + ":" + (sec>=10?sec:"0"+sec);
    }

    private void cancelRecording() {
        // Cancels recognition and hides the overlay, the path taken when release happens in cancel
        // mode.
        recognizer.cancel();
        if (voiceLayout != null) {
            voiceLayout.setVisibility(View.GONE);
        }
    }

    private void finishRecording() {
        // Stops recognition and hides the overlay, the path for a normal release.
        recognizer.stop();
        if (voiceLayout != null) {
            voiceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the overlay first, then starts recognition; the null check covers dialogs whose
     * recognizer was never created or has already been released.
     */
    private void startRecording() {
        if (voiceLayout != null) {
            voiceLayout.setVisibility(View.VISIBLE);
        }
        if (recognizer != null) {
            recognizer.start();
        }
    }

    /**
     * Called from the tick at zero; only the password listener is told, and the dialog does not
     * close itself here.
     */
    private void onCountdownEnd() {
        if (passwordListener != null) {
            passwordListener.onTimeout(this);
        }
    }

    /**
     * Removing pending ticks ends the countdown chain, and releasing the recognizer then setting
     * it to null means a second dismiss skips the release.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        handler.removeMessages(0);
        if (recognizer != null) {
            recognizer.release();
            recognizer = null;
        }
    }

    /**
     * Only mode 1 starts the countdown, with an immediate first tick. It is sent after super.show
     * so the handler's isShowing check passes and the chain continues.
     */
    @Override
    public void show() {
        super.show();
        if (mode == 1) {
            handler.sendEmptyMessage(0);
        }
    }
}
