/* Stand-in for support-emoji's EmojiCompat (not served by any registry): keeps the config it is set up
 * with and reports itself loaded; text is left to the platform's own emoji font. */
package android.support.text.emoji;

public class EmojiCompat {

    public static final int LOAD_STATE_SUCCEEDED = 1;
    private static volatile EmojiCompat instance;
    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static EmojiCompat init(Config config) {
        if (instance == null) {
            synchronized (EmojiCompat.class) {
                if (instance == null) {
                    instance = new EmojiCompat(config);
                }
            }
        }
        return instance;
    }

    public static EmojiCompat get() {
        if (instance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized. Please call EmojiCompat.init() first");
        }
        return instance;
    }

    public int getLoadState() {
        // This reports loaded at once, unlike the library, which loads its font first.
        return config == null ? 0 : LOAD_STATE_SUCCEEDED;
    }

    public abstract static class Config {
    }
}
