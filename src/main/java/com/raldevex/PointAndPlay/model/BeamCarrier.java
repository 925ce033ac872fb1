/*
 * Holds one carrier of a beam, filled by Gson from the JSON keys on its fields; the carrier id has
 * no JSON key and is assigned through setCarrierId. The class travels between Android components
 * as a Parcelable and builds the display labels for enabled carriers.
 */
package com.raldevex.PointAndPlay.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.raldevex.PointAndPlay.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Locale;

public class BeamCarrier implements Parcelable {

    @SerializedName("Enabled")
    private boolean m_enabled;

    @SerializedName("Freq")
    private long m_frequency;

    @SerializedName("Polarization")
    private int m_polarization;

    @SerializedName("SymbolRate")
    private int m_symbolRate;

    @SerializedName("TSMode")
    private String m_tsMode;

    private int m_carrierId;

    public boolean isEnabled() {
        return m_enabled;
    }

    public long getFrequency() {
        return m_frequency;
    }

    public int getPolarization() {
        return m_polarization;
    }

    public void setCarrierId(int id) {
        m_carrierId = id;
    }

    public int getCarrierId() {
        return m_carrierId;
    }

    public BeamCarrier() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
     * one place and not the other shifts every later value.
     */
    protected BeamCarrier(Parcel in) {
        m_enabled     = in.readByte() != 0;
        m_frequency   = in.readLong();
        m_polarization = in.readInt();
        m_symbolRate  = in.readInt();
        m_tsMode = in.readString();
        m_carrierId = in.readInt();
    }

    public static final Creator<BeamCarrier> CREATOR = new Creator<BeamCarrier>() {
        @Override
        public BeamCarrier createFromParcel(Parcel in) {
            return new BeamCarrier(in);
        }

        @Override
        public BeamCarrier[] newArray(int size) {
            return new BeamCarrier[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is packed as one byte, 1 or 0, and read back as nonzero.
        dest.writeByte((byte) (m_enabled ? 1 : 0));
        dest.writeLong(m_frequency);
        dest.writeInt(m_polarization);
        dest.writeInt(m_symbolRate);
        dest.writeString(m_tsMode);
        dest.writeInt(m_carrierId);
    }

    /**
     * Returns one label per carrier in input order; an empty list gives an empty list.
     */
    public static ArrayList<String> enabledCarrierNamesFromCarriers(ArrayList<BeamCarrier> enabledCarriers, Context context) {
        ArrayList<String>carrierNames = new ArrayList<>();
        for (BeamCarrier carrier : enabledCarriers) {
            carrierNames.add(carrier.getCarrierName(context));
        }
        return carrierNames;
    }

    public String getCarrierName(Context context) {
        // Produces text such as "<label> 3 | 11.72550 GHz" for carrier id 3 at frequency
        // 11725500000.
        String carrierID = context.getResources().getString(R.string.beam_carrier_name) + " " + m_carrierId;

        return carrierID + " | " + toGHzFreqStr(m_frequency);
    }

    public static String toGHzFreqStr (long freq) {
        // Whole gigahertz first, then the remainder divided by 10,000 and zero-padded to five
        // digits, so digits below that step are dropped, not rounded: 11725500000 gives 11.72550
        // and 12000050000 gives 12.00005. Locale.US keeps the digits ASCII on any device.
        return (freq / 1000000000L) + "." + String.format(Locale.US, "%05d", (freq % 1000000000L) / 10000L) + " GHz";
    }

}
