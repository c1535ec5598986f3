package cmhb.vip.event;

import cmhb.vip.base.BaseComponent;

/**
 * Posted when a red packet has been sent, paid from the balance or through WeChat pay.
 */
public class RedPacketSentEvent extends BaseComponent {
}
