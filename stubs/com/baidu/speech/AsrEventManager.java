/* Stand-in for the Baidu speech SDK's recognition event manager (not served by any registry): hands on to the
   platform's android.speech.SpeechRecognizer and reports its callbacks as the SDK's asr.* events; platform errors
   become the SDK's error/sub_error pairs (no match 7/7001, recorder or permission 3/3001, ...). */
package com.baidu.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.baidu.speech.asr.SpeechConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class AsrEventManager implements EventManager, RecognitionListener {
    private final Context context;
    private final List<EventListener> listeners = new ArrayList<>();
    private SpeechRecognizer recognizer;
    private boolean acceptVolume;
    private boolean acceptData;
    private boolean noPunctuation;

    AsrEventManager(Context context) {
        this.context = context;
    }

    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
        // Only start, stop and cancel act here, and stop or cancel before the first start does
        // nothing. The data, offset and length arguments are ignored. The SDK's manager also takes
        // further commands, such as loading its offline engine.
        if (SpeechConstant.ASR_START.equals(name)) {
            start(params);
        } else if (SpeechConstant.ASR_STOP.equals(name) && recognizer != null) {
            recognizer.stopListening();
        } else if (SpeechConstant.ASR_CANCEL.equals(name) && recognizer != null) {
            recognizer.cancel();
            emit(SpeechConstant.CALLBACK_EVENT_ASR_EXIT, null, null);
        }
    }

    @Override
    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    /** The platform recogniser is let go with the last listener. */
    @Override
    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    private void start(String params) {
        JSONObject json;
        try {
            json = new JSONObject(params == null ? "{}" : params);
        } catch (JSONException e) {
            finish(SpeechRecognizer.ERROR_CLIENT);
            return;
        }
        acceptVolume = json.optBoolean(SpeechConstant.ACCEPT_AUDIO_VOLUME, true);
        acceptData = json.optBoolean(SpeechConstant.ACCEPT_AUDIO_DATA, false);
        noPunctuation = json.optBoolean(SpeechConstant.DISABLE_PUNCTUATION, false);
        // Only pids 1536, 1637 and 1737 change the request, and any other pid gets free-form
        // zh-CN. The SDK serves further models under other pids.
        int pid = json.optInt(SpeechConstant.PID, 1537);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, pid == 1536
                        ? RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH : RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, pid == 1737 ? "en-US" : pid == 1637 ? "yue-Hant-HK" : "zh-CN")
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                .putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, json.optInt(SpeechConstant.DECODER, 0) != 0)
                .putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(this);
        }
        recognizer.startListening(intent);
    }

    private void emit(String name, String params, byte[] data) {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onEvent(name, params, data, 0, data == null ? 0 : data.length);
        }
    }

    private void finish(int platformError) {
        int error;
        String desc;
        switch (platformError) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                error = 1;
                desc = "Network timeout";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                error = 2;
                desc = "Network is not available";
                break;
            case SpeechRecognizer.ERROR_AUDIO:
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                error = 3;
                desc = "Recorder open failed";
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                error = 5;
                desc = "Client error";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                error = 6;
                desc = "No speech input";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                error = 7;
                desc = "No recognition result match";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                error = 8;
                desc = "Recognizer busy";
                break;
            default:
                error = 4;
                desc = "Server error";
                break;
        }
        // Every failure gets sub_error = error × 1000 + 1, so a network timeout (error 1) reports
        // 1001. The SDK can report several different sub-errors under one error code.
        emit(SpeechConstant.CALLBACK_EVENT_ASR_FINISH, "{\"error\":" + error + ",\"sub_error\":" + (error * 1000 + 1)
                + ",\"desc\":" + JSONObject.quote(desc) + "}", null);
        emit(SpeechConstant.CALLBACK_EVENT_ASR_EXIT, null, null);
    }

    private List<String> texts(Bundle results) {
        List<String> texts = new ArrayList<>();
        List<String> found = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (found != null) {
            for (String text : found) {
                text = noPunctuation ? text.replaceAll("\\p{P}", "") : text;
                if (!text.isEmpty()) {
                    texts.add(text);
                }
            }
        }
        return texts;
    }

    private String resultParams(List<String> texts, String type) {
        return "{\"results_recognition\":" + new JSONArray(texts) + ",\"result_type\":\"" + type
                + "\",\"best_result\":" + JSONObject.quote(texts.get(0)) + ",\"error\":0}";
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        emit(SpeechConstant.CALLBACK_EVENT_ASR_READY, null, null);
    }

    @Override
    public void onBeginningOfSpeech() {
        emit(SpeechConstant.CALLBACK_EVENT_ASR_BEGIN, null, null);
    }

    /** The level (about -2 to 10 dB) is given as a 0..100 percentage and as dB. */
    @Override
    public void onRmsChanged(float rmsdB) {
        if (acceptVolume) {
            int percent = Math.max(0, Math.min(100, Math.round((rmsdB + 2) * 100 / 12)));
            emit(SpeechConstant.CALLBACK_EVENT_ASR_VOLUME,
                    "{\"volume-percent\":" + percent + ",\"volume\":" + Math.round(rmsdB) + "}", null);
        }
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        if (acceptData) {
            emit(SpeechConstant.CALLBACK_EVENT_ASR_AUDIO, null, buffer);
        }
    }

    @Override
    public void onEndOfSpeech() {
        emit(SpeechConstant.CALLBACK_EVENT_ASR_END, null, null);
    }

    @Override
    public void onError(int error) {
        finish(error);
    }

    @Override
    public void onResults(Bundle results) {
        List<String> texts = texts(results);
        if (texts.isEmpty()) {
            finish(SpeechRecognizer.ERROR_NO_MATCH);
            return;
        }
        emit(SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL, resultParams(texts, "final_result"), null);
        emit(SpeechConstant.CALLBACK_EVENT_ASR_FINISH, "{\"error\":0,\"sub_error\":0,\"desc\":\"Speech Recognize success.\"}", null);
        emit(SpeechConstant.CALLBACK_EVENT_ASR_EXIT, null, null);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        List<String> texts = texts(partialResults);
        if (!texts.isEmpty()) {
            emit(SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL, resultParams(texts, "partial_result"), null);
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        // the platform's vendor events have no counterpart among the SDK's events
    }
}
