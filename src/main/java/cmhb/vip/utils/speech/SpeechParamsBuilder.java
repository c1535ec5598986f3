package cmhb.vip.utils.speech;

import android.content.Context;

import com.baidu.speech.asr.SpeechConstant;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Recognition parameters for {@link SpeechRecognizer}.
 */
public class SpeechParamsBuilder {
    private final Context context;

    public SpeechParamsBuilder(Context context) {
        this.context = context;
    }

    /**
     * @param offline     also use the offline engine
     * @param punctuation keep punctuation in the recognised text
     */
    public Map<String, Object> buildParams(boolean offline, boolean punctuation) {
        Map<String, Object> params = new HashMap<>();
        // Mandarin, Cantonese on Hong Kong and Macau devices
        Locale locale = context.getResources().getConfiguration().locale;
        boolean cantonese = "zh".equals(locale.getLanguage())
                && ("HK".equals(locale.getCountry()) || "MO".equals(locale.getCountry()));
        params.put(SpeechConstant.PID, cantonese ? 1637 : 1537);
        params.put(SpeechConstant.DECODER, offline ? 2 : 0);
        params.put(SpeechConstant.DISABLE_PUNCTUATION, !punctuation);
        params.put(SpeechConstant.ACCEPT_AUDIO_VOLUME, true);
        return params;
    }
}
