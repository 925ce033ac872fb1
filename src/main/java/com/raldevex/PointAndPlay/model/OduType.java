/*
 * Describes one outdoor unit by its numeric id and its free-text description. It is read from JSON
 * through Gson's SerializedName keys and passed between Android components as a Parcelable. The
 * nested OduModel enum finds a known model name inside the description. The two static checks use
 * that match to decide whether the model needs manual circular or manual linear polarization
 * setup.
 */
package com.raldevex.PointAndPlay.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Locale;

public class OduType implements Parcelable{

    @SerializedName("Id")
    private int m_oduId;
    @SerializedName("Description")
    private String m_description;

    /**
     * Reads the fields in the same order writeToParcel writes them, id then description.
     * Reordering either method would mix up the fields.
     */
    protected OduType(Parcel in) {
        m_oduId = in.readInt();
        m_description = in.readString();
    }

    public OduType() {
    }

    public void setOduId(int oduId){
        m_oduId = oduId;
    }

    public void setDescription(String description){
        m_description = description;
    }

    public int getOduId(){
        return m_oduId;
    }

    @Nullable
    public String getDescription(){
        return m_description;
    }

    /**
     * Builds list labels from each unit's toString, keeping the input order. An empty input gives
     * an empty list.
     */
    public static ArrayList<String> oduTypeDescriptionsFromArray(ArrayList<OduType> oduTypes){
        ArrayList<String> oduTypeDescriptions = new ArrayList<>();
        for(OduType oduType : oduTypes){
            oduTypeDescriptions.add(oduType.toString());
        }
        return oduTypeDescriptions;
    }

    @Override
    public String toString() {
        // A null description gives a trailing empty part: id 5 with no description becomes "5 | ".
        return m_oduId + " | " + (m_description==null?"":m_description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(m_oduId);
        dest.writeString(m_description);
    }

    public static final Creator<OduType> CREATOR = new Creator<OduType>() {
        @Override
        public OduType createFromParcel(Parcel in) {
            return new OduType(in);
        }

        @Override
        public OduType[] newArray(int size) {
            return new OduType[size];
        }
    };

    /**
     * For example, "Unit ILB2220-X" lowercases to contain "ilb2220", so it matches ILB2220 and the
     * result is true. Any other match, including OTHER, gives false.
     */
    public static boolean doesModelRequireManualCircularPolarizationSetup(String description){
        OduModel oduModel = OduModel.fromOduDescription(description);
        return oduModel == OduModel.ILB2220 || oduModel == OduModel.ILB2221;
    }

    public static boolean doesModelRequireManualLinearPolarizationSetup(String description){
        OduModel oduModel = OduModel.fromOduDescription(description);
        return oduModel == OduModel.ILB2140 || oduModel == OduModel.ILB2141 || oduModel == OduModel.ILB2145;
    }

    public enum OduModel{
        ILB2110("ilb2110"), ILB2120("ilb2120"), ILB2121("ilb2121"), ILB2220("ilb2220"), ILB2221("ilb2221"),
        ILB2140("ilb2140"), ILB2141("ilb2141"), ILB2145("ilb2145"), ILB2210("ilb2210"), ILNB2210("ilnb2200"),
        OTHER("Other");

        private final String rawValue;
        OduModel(String rawValue) {
            this.rawValue = rawValue;
        }

        public String getRawValue() {
            return rawValue;
        }

        // First model whose raw value appears in the description, case-insensitively
        public static OduModel fromOduDescription(String oduDescription){
            // Locale.ROOT keeps the comparison the same whatever the device's language.
            String lowerCaseDescription = oduDescription.toLowerCase(Locale.ROOT);
            // Models are tried in declaration order, so if a description holds several raw values,
            // the earliest model declared wins. A null description throws on toLowerCase before
            // this loop runs.
            for(OduModel oduModel : values()){
                if(lowerCaseDescription.contains(oduModel.getRawValue().toLowerCase(Locale.ROOT))){
                    return oduModel;
                }
            }
            return OTHER;
        }
    }


}
