/* Stand-in for support-emoji-bundled's BundledEmojiCompatConfig (not served by any registry): the config
 * for the emoji font bundled with the app; the stand-in leaves emoji to the platform's own font. */
package android.support.text.emoji.bundled;

import android.content.Context;
import android.support.text.emoji.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {

    /**
     * Context is ignored here; the library's version loads the bundled font.
     */
    public BundledEmojiCompatConfig(Context context) {
    }
}
