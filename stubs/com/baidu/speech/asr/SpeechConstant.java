/* Stand-in for the Baidu speech SDK's SpeechConstant (not served by any registry): command, event and parameter
   names. */
package com.baidu.speech.asr;

public class SpeechConstant {
    public static final String ASR_START = "asr.start";
    public static final String ASR_STOP = "asr.stop";
    public static final String ASR_CANCEL = "asr.cancel";

    public static final String CALLBACK_EVENT_ASR_READY = "asr.ready";
    public static final String CALLBACK_EVENT_ASR_BEGIN = "asr.begin";
    public static final String CALLBACK_EVENT_ASR_END = "asr.end";
    public static final String CALLBACK_EVENT_ASR_PARTIAL = "asr.partial";
    public static final String CALLBACK_EVENT_ASR_FINISH = "asr.finish";
    /**
     * This stub never sends the long-speech, loaded or unloaded events, while the SDK sends them
     * for long-speech mode and for its offline engine.
     */
    public static final String CALLBACK_EVENT_ASR_LONG_SPEECH = "asr.long-speech.finish";
    public static final String CALLBACK_EVENT_ASR_EXIT = "asr.exit";
    public static final String CALLBACK_EVENT_ASR_VOLUME = "asr.volume";
    public static final String CALLBACK_EVENT_ASR_AUDIO = "asr.audio";
    public static final String CALLBACK_EVENT_ASR_LOADED = "asr.loaded";
    public static final String CALLBACK_EVENT_ASR_UNLOADED = "asr.unloaded";

    public static final String PID = "pid";
    public static final String DECODER = "decoder";
    public static final String DISABLE_PUNCTUATION = "disable-punctuation";
    public static final String ACCEPT_AUDIO_VOLUME = "accept-audio-volume";
    public static final String ACCEPT_AUDIO_DATA = "accept-audio-data";
}
