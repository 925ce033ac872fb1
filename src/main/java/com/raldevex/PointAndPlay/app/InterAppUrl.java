/*
 * Maps each query parameter name used in inter-app URLs to an enum constant; App appends STATUS to
 * the return URL it builds.
 */
package com.raldevex.PointAndPlay.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class InterAppUrl {
    public enum GetParameter {
        UNKNOWN(""),
        CARRIER_BEAM_ID("BeamId"),
        ODU_TYPE_ID("ODUTypeId"),
        ORBITAL_DEGREES("OrbitalDegrees"),
        HEMISPHERE("Hemisphere"),
        SKIP_CERTIFICATION("SkipCertification"),
        DISABLE_CERTIFICATION_SKIPPING("DisableCertificationSkipping"),
        LANGUAGE("Lang"),
        RETURN_APP("ReturnApp"),
        RETURN_APP_URL("ReturnAppURL"),
        STATUS("Status");

        private GetParameter(final String text) {
            this.m_rawValue = text;
        }

        private final String m_rawValue;

        /**
         * Case-sensitive linear search over the raw names; null or any text without an exact
         * match, such as "status", gives UNKNOWN instead of throwing.
         */
        @NonNull
        public static GetParameter fromString(@Nullable final String text) {
            for (GetParameter b : GetParameter.values()) {
                if (b.m_rawValue.equals(text)) {
                    return b;
                }
            }
            return UNKNOWN;
        }

        @Override
        public String toString() {
            return m_rawValue;
        }
    }
}
