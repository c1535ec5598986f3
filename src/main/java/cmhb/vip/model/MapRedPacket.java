package cmhb.vip.model;

import cmhb.vip.base.BaseModel;

/**
 * A packet shown on the map; packet_type 1 is a password packet, 2 a voice packet, others ads.
 */
public class MapRedPacket extends BaseModel {

    /**
     * Field names are the JSON keys, which is why they keep their underscores.
     */
    private String packet_id;
    private int packet_type;
    private double lat;
    private double lng;

    public String getPacket_id() {
        return packet_id;
    }

    public int getPacket_type() {
        return packet_type;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
