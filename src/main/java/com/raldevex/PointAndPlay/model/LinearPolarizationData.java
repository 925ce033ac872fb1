/*
 * Holds one set of linear-polarization settings as a value object that the Parceler library can
 * pack into an Android Parcel. An instance is built in one of three ways: empty, field by field,
 * or by copying six values out of a DataSource. The DataSource constructor hands its values to the
 * field-by-field constructor, so both fill the fields the same way. After that, getters return the
 * stored values unchanged.
 */
package com.raldevex.PointAndPlay.model;

import org.parceler.Parcel;

@Parcel
public class LinearPolarizationData {

    DataSource.PolarizationType          m_polarizationType;
    double                                      m_polarizationCenter;
    DataSource.LinearPolarizationFeedReadingType m_feedReadingType;
    DataSource.PositiveFeedReadingType m_positiveFeedReadingType;
    DataSource.AntennaReflectorType m_antennaReflectorType;
    double                                      m_polarizationOffset;

    /**
     * Starting state with nothing chosen: every enum field is UNDEFINED, and both angles get the
     * same value, 361.07070707, rather than zero.
     */
    public LinearPolarizationData(){
        m_polarizationType = DataSource.PolarizationType.UNDEFINED;
        m_polarizationCenter = 361.07070707;
        m_feedReadingType = DataSource.LinearPolarizationFeedReadingType.UNDEFINED;
        m_positiveFeedReadingType = DataSource.PositiveFeedReadingType.UNDEFINED;
        m_antennaReflectorType = DataSource.AntennaReflectorType.UNDEFINED;
        m_polarizationOffset = 361.07070707;
    }
    public LinearPolarizationData(final DataSource.PolarizationType polarizationType,
                           final double polarizationCenter,
                           final DataSource.LinearPolarizationFeedReadingType feedReadingType,
                           final DataSource.PositiveFeedReadingType positiveFeedReadingType,
                           final DataSource.AntennaReflectorType antennaReflectorType,
                           final double polarizationOffset
    ){
        m_polarizationType = polarizationType;
        m_polarizationCenter = polarizationCenter;
        m_feedReadingType = feedReadingType;
        m_positiveFeedReadingType = positiveFeedReadingType;
        m_antennaReflectorType = antennaReflectorType;
        m_polarizationOffset = polarizationOffset;
    }

    /**
     * Takes a snapshot of the DataSource at call time, so later changes to the source do not show
     * up here. A null dataSource throws a NullPointerException before any field is set.
     */
    public LinearPolarizationData(DataSource dataSource){
        this(
                dataSource.getPolarizationType(),
                dataSource.getLinearPolarizationCenter(),
                dataSource.getLinearPolarizationFeedReading(),
                dataSource.getPositiveFeedReading(),
                dataSource.getAntennaReflectorType(),
                dataSource.getLinearPolarizationOffset()
        );
    }

    public DataSource.PolarizationType getPolarizationType(){
        return m_polarizationType;
    }

    public double getPolarizationCenter(){
        return m_polarizationCenter;
    }

    public DataSource.LinearPolarizationFeedReadingType getFeedReadingType(){
        return m_feedReadingType;
    }

    public  DataSource.PositiveFeedReadingType getPositiveFeedReadingType(){
        return  m_positiveFeedReadingType;
    }

    public DataSource.AntennaReflectorType getAntennaReflectorType(){
        return m_antennaReflectorType;
    }
}
