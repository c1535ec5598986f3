package cmhb.vip.event;

/**
 * Posted after the wallet balance stored in AppSession has changed.
 */
public class MoneyChangedEvent {
}
