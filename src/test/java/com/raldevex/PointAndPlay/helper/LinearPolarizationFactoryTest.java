/*
 * Checks how LinearPolarizationFactory picks a skew angle, an inclinometer display type and a
 * diagram name from the polarization, feed center, feed reading, positive direction and reflector
 * type. observer puts the observer's location, a 19.2 E target and a polarization offset on App's
 * data source, and getPolarizationParams returns a Triple read as angle, display and diagram. A
 * southern-latitude case checks that the offset is added after the angle's sign is mirrored, and
 * the last test lists settings the factory reports as incompatible.
 */
package com.raldevex.PointAndPlay.helper;

import static com.raldevex.PointAndPlay.model.DataSource.AntennaReflectorType.OFFSET;
import static com.raldevex.PointAndPlay.model.DataSource.AntennaReflectorType.SUBREFLECTOR;
import static com.raldevex.PointAndPlay.model.DataSource.LinearPolarizationFeedReadingType.PLUS_MINUS_90;
import static com.raldevex.PointAndPlay.model.DataSource.LinearPolarizationFeedReadingType.ZERO;
import static com.raldevex.PointAndPlay.model.DataSource.PolarizationType.HORIZONTAL;
import static com.raldevex.PointAndPlay.model.DataSource.PolarizationType.VERTICAL;
import static com.raldevex.PointAndPlay.model.DataSource.PositiveFeedReadingType.ANTI_CLOCKWISE;
import static com.raldevex.PointAndPlay.model.DataSource.PositiveFeedReadingType.CLOCKWISE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.model.DataSource;
import com.raldevex.PointAndPlay.model.LinearPolarizationData;
import com.raldevex.atarspacekit.model.orbit.HemisphereType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 11's branch table: skew angle, inclinometer display type and diagram for the feed and reflector settings. */
@RunWith(RobolectricTestRunner.class)
public class LinearPolarizationFactoryTest {

    private static final double SKEW = -11.79; // Brussels (50.85 N, 4.35 E) to 19.2 E

    /**
     * The factory reads location, target and offset from App's data source rather than from its
     * argument, so this must run before assertParams.
     */
    private static void observer(double latitude, double offset) throws InterruptedException {
        Host.locate(latitude, 4.35);
        App.getDataSource().getTarget().setOrbitalPosition(19.2, HemisphereType.EAST);
        App.getDataSource().setLinearPolarizationOffset(offset);
    }

    private static void assertParams(String expected, double angle, DataSource.PolarizationType type, double center,
                                     DataSource.LinearPolarizationFeedReadingType feed, DataSource.PositiveFeedReadingType positive,
                                     DataSource.AntennaReflectorType reflector) {
        // Second and Third are joined with a space so a single string checks both display and
        // diagram, e.g. "ONE antenna_diagram_b4".
        kotlin.Triple<Double, ?, ?> actual = LinearPolarizationFactory.getPolarizationParams(new LinearPolarizationData(type, center, feed, positive, reflector, 0));
        // The angle must match within 0.01 degree.
        assertEquals(angle, actual.getFirst(), 0.01);
        assertEquals(expected, actual.getSecond() + " " + actual.getThird());
    }

    @Test
    public void branchTablePicksAngleFormDisplayAndDiagram() throws Exception {
        observer(50.85, 0);
        // Vertical, center 0, a ±90 reading, clockwise and an offset reflector give the raw skew
        // of -11.79.
        assertParams("ONE antenna_diagram_b4", SKEW, VERTICAL, 0, PLUS_MINUS_90, CLOCKWISE, OFFSET);
        // A subreflector mirrors the sign, giving 11.79 with diagram b3.
        assertParams("ONE antenna_diagram_b3", -SKEW, VERTICAL, 0, PLUS_MINUS_90, CLOCKWISE, SUBREFLECTOR);
        assertParams("ONE antenna_diagram_b3", -SKEW, VERTICAL, 0, DataSource.LinearPolarizationFeedReadingType.MINUS_90, ANTI_CLOCKWISE, OFFSET);
        // A feed that reads zero adds 90, giving 90 - 11.79 = 78.21 with display FIVE.
        assertParams("FIVE antenna_diagram_b4", 90 + SKEW, VERTICAL, 0, ZERO, CLOCKWISE, OFFSET);
        // A 90 center gives 90 - SKEW = 101.79 with display SEVEN and diagram a1.
        assertParams("SEVEN antenna_diagram_a1", 90 - SKEW, VERTICAL, 90, PLUS_MINUS_90, CLOCKWISE, OFFSET);
        // Horizontal with a ±90 reading also gives 78.21, but with diagram b1.
        assertParams("ONE antenna_diagram_b1", 90 + SKEW, HORIZONTAL, 0, PLUS_MINUS_90, CLOCKWISE, OFFSET);
        assertParams("SIX antenna_diagram_b1", SKEW, HORIZONTAL, 0, ZERO, CLOCKWISE, OFFSET);
        assertParams("SEVEN antenna_diagram_a3", -SKEW, HORIZONTAL, 90, PLUS_MINUS_90, CLOCKWISE, OFFSET);
    }

    @Test
    public void offsetIsAddedAfterTheSouthernMirror() throws Exception {
        observer(-50.85, 2);
        // At 50.85 S the skew is mirrored to 11.79 and only then is the offset of 2 added, giving
        // 13.79.
        assertParams("ONE antenna_diagram_b3", -SKEW + 2, VERTICAL, 0, DataSource.LinearPolarizationFeedReadingType.PLUS_90, CLOCKWISE, OFFSET);
        // a positive angle's acute form falls below -45, where the zero-read feed's pattern shows SIX
        assertParams("SIX antenna_diagram_b3", -SKEW + 2 - 90, VERTICAL, 0, ZERO, CLOCKWISE, OFFSET);
    }

    @Test
    public void unhandledSettingsAreIncompatible() throws Exception {
        observer(50.85, 0);
        DataSource data = App.getDataSource();
        // The baseline of center 0, a ±90 reading, clockwise, single offset and vertical
        // polarization is compatible; a 45 center, or circular polarization with the center put
        // back to 0, each makes it incompatible.
        data.setLinearPolarizationCenter(0);
        data.setLinearPolarizationFeedReading(PLUS_MINUS_90);
        data.setPositiveFeedReading("clockwise");
        data.setAntennaReflectorType("single-offset");
        data.setRxPolarizationType(VERTICAL);
        assertTrue(LinearPolarizationFactory.areProvidedPolarizationParamsCompatible(data));
        data.setLinearPolarizationCenter(45);
        assertFalse(LinearPolarizationFactory.areProvidedPolarizationParamsCompatible(data));
        data.setLinearPolarizationCenter(0);
        data.setRxPolarizationType(DataSource.PolarizationType.LEFT_CIRCULAR);
        assertFalse(LinearPolarizationFactory.areProvidedPolarizationParamsCompatible(data));
    }
}
