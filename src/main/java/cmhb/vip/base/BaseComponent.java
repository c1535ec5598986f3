package cmhb.vip.base;

/**
 * Base of the core classes, which are posted as EventBus events (CoreServiceBase: "packet sent").
 */
public class BaseComponent {
}
