/*
 * Maps an ODU description string to a dish size and gives each size a text suffix and a video
 * prefix. DataSource appends the suffix to a setup-state string to build antenna image names.
 */
package com.raldevex.PointAndPlay.model;

import android.support.annotation.Nullable;

public class AntennaType {

    public enum AntennaSize {
        _75CM("-75cm"),
        _1M("-1m"),
        OTHER("Other");

        private final String m_rawValue;

        AntennaSize(String rawValue) {
            m_rawValue = rawValue;
        }

        public String toString() {
            return m_rawValue;
        }

        /**
         * The substring tests run in order, so a description containing both ANT2010 and ANT2025
         * yields _75CM; a null description or no match yields OTHER.
         */
        public static AntennaSize fromOduTypeDescription(@Nullable String oduDescription) {

            if (oduDescription != null) {
                if (oduDescription.contains("ANT2010"))
                    return _75CM;

                if (oduDescription.contains("ANT2025") || oduDescription.contains("ANT2035"))
                    return _1M;
            }

            // no equivalent antenna image
            return OTHER;
        }

        public String getVideoPrefix() {
            switch (this) {
                case _75CM:
                    return "cm75_";
                case _1M:
                    return "m1_";
                // OTHER has no video prefix, so callers get null and must check for it.
                default:
                    return null;
            }
        }

    }


}
