package cmhb.vip.core;

import cmhb.vip.base.BaseComponent;

/**
 * Adds no members of its own; subclasses get all behaviour from BaseComponent.
 */
public class CoreServiceBase extends BaseComponent {
}
