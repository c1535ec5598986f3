package cmhb.vip.base;

/**
 * Base of CoreActivityBase and of RedPacketSentEvent, which is posted on EventBus.
 */
public class BaseComponent {
}
