package cmhb.vip.base;

import java.io.Serializable;

/**
 * Base of every model the server returns; Serializable so models can travel in a Bundle.
 */
public class BaseModel implements Serializable {
}
