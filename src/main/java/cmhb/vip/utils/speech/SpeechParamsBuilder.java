package cmhb.vip.utils.speech;

import android.content.Context;

import com.baidu.speech.asr.SpeechConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * Recognition parameters for {@link SpeechRecognizer}.
 */
public class SpeechParamsBuilder {
    // The context is not needed for the parameters; the constructor keeps the callers' form
    public SpeechParamsBuilder(Context context) {
    }

    /**
     * @param offline     also use the offline engine
     * @param punctuation keep punctuation in the recognised text
     */
    public Map<String, Object> buildParams(boolean offline, boolean punctuation) {
        // A new map on every call, so a caller may add to it.
        Map<String, Object> params = new HashMap<>();
        // Mandarin
        params.put(SpeechConstant.PID, 1537);
        params.put(SpeechConstant.DECODER, offline ? 2 : 0);
        // Inverted: the SDK's key turns punctuation off, while the argument keeps it.
        params.put(SpeechConstant.DISABLE_PUNCTUATION, !punctuation);
        // Needed for the volume events that reach onAsrVolume.
        params.put(SpeechConstant.ACCEPT_AUDIO_VOLUME, true);
        return params;
    }
}
