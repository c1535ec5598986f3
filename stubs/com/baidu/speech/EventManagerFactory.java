/* Stand-in for the Baidu speech SDK's EventManagerFactory (not served by any registry): only the "asr"
   (recognition) manager, which hands on to the platform's speech recogniser. */
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {
    public static EventManager create(Context context, String name) {
        // Names other than "asr" throw here, while the SDK also creates a "wp" (wake-up) manager.
        if (!"asr".equals(name)) {
            throw new IllegalArgumentException("unsupported event manager: " + name);
        }
        return new AsrEventManager(context);
    }
}
