/*
 * Pairs a beam carrier with the polarization skew to use when pointing at it. It is read from JSON
 * under the keys "Carrier" and "PolarizationSkew", and passed between components as a Parcelable
 * that nests the BeamCarrier.
 */
package com.raldevex.PointAndPlay.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PointingCarrier implements Parcelable{

    @SerializedName("Carrier")
    private BeamCarrier m_carrier;
    @SerializedName("PolarizationSkew")
    private double m_polarizationSkew;

    /**
     * Reads the carrier, then the skew, matching the order that writeToParcel writes them.
     */
    protected PointingCarrier(Parcel in) {
        // BeamCarrier's own class loader lets the nested Parcelable be rebuilt.
        m_carrier = in.readParcelable(BeamCarrier.class.getClassLoader());
        m_polarizationSkew = in.readDouble();
    }

    public PointingCarrier() {
    }

    public BeamCarrier getBeamCarrier(){
        return m_carrier;
    }

    public double getPolarizationSkew(){
        return m_polarizationSkew;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(m_carrier, flags);
        dest.writeDouble(m_polarizationSkew);
    }

    public static final Creator<PointingCarrier> CREATOR = new Creator<PointingCarrier>() {
        @Override
        public PointingCarrier createFromParcel(Parcel in) {
            return new PointingCarrier(in);
        }

        @Override
        public PointingCarrier[] newArray(int size) {
            return new PointingCarrier[size];
        }
    };


}
