/*
 * Wraps one instance of the SDK's "asr" event manager. The constructor turns the parameter map
 * into a JSON string once and registers a listener that routes every SDK event through dispatch.
 * dispatch decodes the event's JSON with RecognitionResult and calls the matching SpeechListener
 * method. start sends the stored JSON, while stop and cancel send no parameters. release cancels
 * and then unregisters, after which no more events reach the listener.
 */
package cmhb.vip.utils.speech;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.speech.asr.SpeechConstant;

import org.json.JSONObject;

import java.util.Map;

/**
 * Speech recognition on the Baidu speech SDK: start, then stop to get the final result or cancel to drop it;
 * the SDK's events reach the {@link SpeechListener}.
 */
public class SpeechRecognizer {
    private final EventManager asr;
    /**
     * Serialised once, so changing the caller's map after construction has no effect on later
     * starts.
     */
    private final String params;
    private final EventListener eventListener;

    public SpeechRecognizer(Context context, Map<String, Object> params, final SpeechListener listener) {
        this.params = new JSONObject(params).toString();
        this.asr = EventManagerFactory.create(context, "asr");
        // Kept in a field because the same instance has to be passed to unregisterListener in
        // release.
        this.eventListener = new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                dispatch(listener, name, params, data, offset, length);
            }
        };
        asr.registerListener(eventListener);
    }

    public void start() {
        asr.send(SpeechConstant.ASR_START, params, null, 0, 0);
    }

    public void stop() {
        asr.send(SpeechConstant.ASR_STOP, null, null, 0, 0);
    }

    public void cancel() {
        asr.send(SpeechConstant.ASR_CANCEL, null, null, 0, 0);
    }

    public void release() {
        // Cancel is sent before unregistering, so a running recognition is dropped while the
        // listener can still hear its events.
        cancel();
        asr.unregisterListener(eventListener);
    }

    private static void dispatch(SpeechListener listener, String name, String params, byte[] data, int offset, int length) {
        RecognitionResult result;
        switch (name) {
            case SpeechConstant.CALLBACK_EVENT_ASR_LOADED:
                listener.onOfflineLoaded();
                break;
            case SpeechConstant.CALLBACK_EVENT_ASR_UNLOADED:
                listener.onOfflineUnLoaded();
                break;
            case SpeechConstant.CALLBACK_EVENT_ASR_READY:
                listener.onAsrReady();
                break;
            case SpeechConstant.CALLBACK_EVENT_ASR_BEGIN:
                listener.onAsrBegin();
                break;
            case SpeechConstant.CALLBACK_EVENT_ASR_END:
                listener.onAsrEnd();
                break;
            // Partial events carry a result_type. nlu_result passes on the text held in the data
            // bytes, final_result passes the final candidates, and anything else passes interim
            // candidates. A missing or unreadable JSON falls to the interim case with an empty
            // array.
            case SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL:
                result = new RecognitionResult(params);
                if (result.isNluResult()) {
                    // Decoded with the platform default charset, which on Android is UTF-8.
                    listener.onAsrOnlineNluResult(new String(data, offset, length));
                } else if (result.isFinalResult()) {
                    listener.onAsrFinalResult(result.getResults(), result);
                } else {
                    listener.onAsrPartialResult(result.getResults(), result);
                }
                break;
            case SpeechConstant.CALLBACK_EVENT_ASR_FINISH:
                result = new RecognitionResult(params);
                // Any non-zero error field goes to onAsrFinishError together with sub_error, desc
                // and the raw JSON string; an error of 0, or none at all, is a normal finish.
                if (result.hasError()) {
                    listener.onAsrFinishError(result.getError(), result.getSubError(), result.getDesc(), params, result);
                } else {
                    listener.onAsrFinish(result);
                }
                break;
            case SpeechConstant.CALLBACK_EVENT_ASR_LONG_SPEECH:
                listener.onAsrLongFinish();
                break;
            case SpeechConstant.CALLBACK_EVENT_ASR_EXIT:
                listener.onAsrExit();
                break;
            case SpeechConstant.CALLBACK_EVENT_ASR_VOLUME:
                JSONObject volume = RecognitionResult.parseJson(params);
                // Missing keys read as 0.
                listener.onAsrVolume(volume.optInt("volume-percent"), volume.optInt("volume"));
                break;
            case SpeechConstant.CALLBACK_EVENT_ASR_AUDIO:
                listener.onAsrAudio(data, offset, length);
                break;
            // Events not listed above are ignored.
            default:
                break;
        }
    }
}
