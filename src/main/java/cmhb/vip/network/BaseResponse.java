/*
 * Generic envelope for every ApiService reply. is_success says whether the call worked, data holds
 * the payload of type T, and error_message maps keys to lists of messages. getErrorMessage folds
 * that map into the single string that ResponseObserver shows in a toast.
 */
package cmhb.vip.network;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BaseResponse<T> implements IResponse {
    private T data;
    private HashMap<String, List<String>> error_message;
    private boolean is_success;

    public T getData() {
        return data;
    }

    @Override
    public String getErrorMessage() {
        // Example: {"a": ["", "x"], "b": ["y"]} yields "x" from a and "y" from b, and HashMap
        // order decides which of them returns. A null map or all-empty lists give null.
        String msg = null;
        if (error_message != null) {
            // Takes the first non-empty message of each key; the last key visited that has one wins
            for (String key : error_message.keySet()) {
                Iterator<String> iterator = error_message.get(key).iterator();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    if (!TextUtils.isEmpty(next)) {
                        msg = next;
                        break;
                    }
                }
            }
        }
        return msg;
    }

    public HashMap<String, List<String>> getError_message() {
        return error_message;
    }

    /**
     * Returns the same flag as isSuccess; ResponseObserver.handleResponse reads this one.
     */
    public boolean isIs_success() {
        return is_success;
    }

    @Override
    public boolean isSuccess() {
        return is_success;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setError_message(HashMap<String, List<String>> error_message) {
        this.error_message = error_message;
    }

    public void setIs_success(boolean is_success) {
        this.is_success = is_success;
    }
}
