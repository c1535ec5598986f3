package cmhb.vip.utils.speech;

/**
 * Callbacks of {@link SpeechRecognizer}, one for each event of the Baidu speech SDK.
 */
public interface SpeechListener {
    void onAsrReady();

    void onAsrBegin();

    void onAsrEnd();

    /**
     * @param volume volume as a percentage (0..100)
     * @param db     raw level
     */
    void onAsrVolume(int volume, int db);

    /**
     * @param errorType   the SDK's error group (7: no match, 3: recorder ...)
     * @param errorCode   the SDK's detailed code (7001, 3001 ...)
     * @param queryResult the SDK's raw answer
     */
    void onAsrFinishError(int errorType, int errorCode, String description, String queryResult, RecognitionResult recogResult);

    /**
     * The event's data bytes as text, not its JSON params.
     */
    void onAsrOnlineNluResult(String nluResult);

    void onAsrLongFinish();

    void onAsrAudio(byte[] data, int offset, int length);

    /**
     * Arrives while speech goes on. A final result goes to onAsrFinalResult instead.
     */
    void onAsrPartialResult(String[] results, RecognitionResult recogResult);

    void onAsrFinalResult(String[] results, RecognitionResult recogResult);

    /**
     * Only for a finish without error; errors go to onAsrFinishError.
     */
    void onAsrFinish(RecognitionResult recogResult);

    void onAsrExit();

    void onOfflineLoaded();

    void onOfflineUnLoaded();
}
