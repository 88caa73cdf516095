/*
 * Holds one saved address (an id, a title, a zone code and the full and detail address text) and
 * converts it between a Parcel for passing between Android components and a JSONObject for
 * storage. writeToParcel and the private Parcel constructor must handle the five strings in the
 * same order. Identity is by uuid alone: two entries with equal non-null uuids are equal whatever
 * their other fields hold.
 */
package me.talrerix.postnumber.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AddressData implements Parcelable, IListItemData {

    /**
     * JSON keys shared by toJSONObject and fromJSONObject; renaming one makes entries already
     * stored under the old name read back with that field null.
     */
    private static final String DATA_UUID = "DATA_UUID";
    private static final String DATA_TITLE = "DATA_TITLE";
    private static final String DATA_ZONE_CODE = "DATA_ZONE_CODE";
    private static final String DATA_FULL_ADDR = "DATA_FULL_ADDR";
    private static final String DATA_DETAIL_ADDR = "DATA_DETAIL_ADDR";

    /**
     * Required by Parcelable; rebuilds an entry through the private Parcel constructor.
     */
    public static final Creator<AddressData> CREATOR = new Creator<AddressData>() {
        @Override
        public AddressData createFromParcel(Parcel source) {
            return new AddressData(source);
        }

        @Override
        public AddressData[] newArray(int size) {
            return new AddressData[size];
        }
    };

    private String uuid = null;
    private String title = null;
    private String zoneCode = null;
    private String fullAddr = null;
    private String detailAddr = null;

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * values into the wrong fields.
     */
    private AddressData(Parcel source) {
        uuid = source.readString();
        title = source.readString();
        zoneCode = source.readString();
        fullAddr = source.readString();
        detailAddr = source.readString();
    }

    public AddressData(String uuid, String title, String zoneCode, String fullAddr, String detailAddr) {
        this.uuid = uuid;
        this.title = title;
        this.zoneCode = zoneCode;
        this.fullAddr = fullAddr;
        this.detailAddr = detailAddr;
    }

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public String getZoneCode() {
        return zoneCode;
    }

    public String getFullAddr() {
        return fullAddr;
    }

    public String getDetailAddr() {
        return detailAddr;
    }

    /**
     * Each key is read in its own try, so a missing key leaves only that field null; for example
     * an object holding only DATA_UUID and DATA_TITLE gives an entry with null zone code and
     * addresses.
     */
    public static AddressData fromJSONObject(JSONObject object) {
        String uuid = null;
        String title = null;
        String zoneCode = null;
        String fullAddr = null;
        String detailAddr = null;

        try {
            uuid = object.getString(DATA_UUID);
        } catch (Exception e) {
        }
        try {
            title = object.getString(DATA_TITLE);
        } catch (Exception e) {
        }
        try {
            zoneCode = object.getString(DATA_ZONE_CODE);
        } catch (Exception e) {
        }
        try {
            fullAddr = object.getString(DATA_FULL_ADDR);
        } catch (Exception e) {
        }
        try {
            detailAddr = object.getString(DATA_DETAIL_ADDR);
        } catch (Exception e) {
        }

        return new AddressData(uuid, title, zoneCode, fullAddr, detailAddr);
    }

    public JSONObject toJSONObject() {
        try {
            JSONObject object = new JSONObject();
            // A null field is left out of the object, since put with a null value removes the key,
            // and fromJSONObject then reads it back as null.
            object.put(DATA_UUID, uuid);
            object.put(DATA_TITLE, title);
            object.put(DATA_ZONE_CODE, zoneCode);
            object.put(DATA_FULL_ADDR, fullAddr);
            object.put(DATA_DETAIL_ADDR, detailAddr);

            return object;
        } catch (Exception e) {
        }

        // Reached only if building the object throws.
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null
                && obj instanceof AddressData
                && this.uuid != null
                && ((AddressData) obj).uuid != null
                ) {
            // Only uuids are compared; title and address text are ignored, which is how
            // removeAddressData finds a stored entry from a separate copy.
            return this.uuid.equals(((AddressData) obj).uuid);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Uses the uuid hash so entries equal by uuid hash alike; without a uuid it falls back to
        // the identity hash.
        return uuid != null ? uuid.hashCode() : super.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(title);
        dest.writeString(zoneCode);
        dest.writeString(fullAddr);
        dest.writeString(detailAddr);
    }
}
