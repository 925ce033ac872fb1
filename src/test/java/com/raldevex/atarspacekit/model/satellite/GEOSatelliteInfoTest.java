/*
 * Checks GEOSatelliteInfo's sky position for a satellite given by degrees and hemisphere, seen
 * from an observer at time 0. Elevation is read in degrees, while azimuth comes in radians and is
 * converted; the first test allows 0.05° of error.
 */
package com.raldevex.atarspacekit.model.satellite;

import static org.junit.Assert.assertEquals;

import com.raldevex.atarspacekit.model.AtarLocation;
import com.raldevex.atarspacekit.model.orbit.HemisphereType;
import com.raldevex.atarspacekit.model.orbit.HorizontalCoordinates;

import org.junit.Test;

public class GEOSatelliteInfoTest {

    private static HorizontalCoordinates lookAngles(double degrees, HemisphereType hemisphere, AtarLocation observer) {
        return new GEOSatelliteInfo(degrees, hemisphere).calculateSkyPosition(observer, 0L);
    }

    @Test
    public void lookAnglesFromLondonTo28_2East() {
        HorizontalCoordinates sky = lookAngles(28.2, HemisphereType.EAST, new AtarLocation(51.5074, -0.1278, 0.0));

        assertEquals(25.37, sky.getElevation(), 0.05);
        assertEquals(145.44, Math.toDegrees(sky.getAzimuthRad()), 0.05);
    }

    @Test
    public void westernHemisphereMirrorsTheAzimuth() {
        AtarLocation greenwich = new AtarLocation(51.5074, 0.0, 0.0);
        HorizontalCoordinates east = lookAngles(20.0, HemisphereType.EAST, greenwich);
        HorizontalCoordinates west = lookAngles(20.0, HemisphereType.WEST, greenwich);

        // From longitude 0, a satellite 20° west must give the same elevation as one 20° east, and
        // a mirrored azimuth of 360° minus the eastern one.
        assertEquals(east.getElevation(), west.getElevation(), 1e-9);
        assertEquals(360.0 - Math.toDegrees(east.getAzimuthRad()), Math.toDegrees(west.getAzimuthRad()), 1e-9);
    }
}
