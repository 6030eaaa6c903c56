// Stand-in of the host platform (kd.bos): the device's answer to a locate request.
package kd.bos.bill.events;

import java.math.BigDecimal;
import java.util.EventObject;

public class LocateEvent extends EventObject {

    private final MobLocation mobLocation;

    public LocateEvent(Object source, MobLocation mobLocation) {
        super(source);
        this.mobLocation = mobLocation;
    }

    /** Null when the device gave no location. */
    public MobLocation getMobLocation() {
        return mobLocation;
    }

    public static class MobLocation {

        private final BigDecimal longitude;
        private final BigDecimal latitude;
        private final String cityId;

        public MobLocation(BigDecimal longitude, BigDecimal latitude, String cityId) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.cityId = cityId;
        }

        public BigDecimal getLongitude() {
            return longitude;
        }

        public BigDecimal getLatitude() {
            return latitude;
        }

        public String getCityId() {
            return cityId;
        }
    }
}
