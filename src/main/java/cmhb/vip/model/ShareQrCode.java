package cmhb.vip.model;

import cmhb.vip.base.BaseModel;

/**
 * The invitation link that the QR code shows.
 */
public class ShareQrCode extends BaseModel {

    /**
     * Null when the answer has no link key.
     */
    private String link;

    public String getLink() {
        return link;
    }
}
