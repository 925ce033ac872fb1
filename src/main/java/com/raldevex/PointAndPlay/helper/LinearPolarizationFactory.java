/*
 * Turns the device position and the selected satellite into a linear polarization angle and
 * chooses how to show it. getPolarizationParams takes a base angle from
 * getBaseLinearPolarizationAngle, which reads the app-wide DataSource. It then hands that angle to
 * the vertical or horizontal selector, chosen by the polarization type in the
 * LinearPolarizationData. Each selector branches on polarization center, feed reading type,
 * positive feed direction and reflector type. It may negate or fold the angle, and returns the
 * first matching range as an (angle, inclinometer display, diagram) triple. Any other combination
 * or angle yields 361.07070707 with both types UNDEFINED, which
 * areProvidedPolarizationParamsCompatible tests for.
 */
package com.raldevex.PointAndPlay.helper;

import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.model.DataSource;
import com.raldevex.PointAndPlay.model.LinearPolarizationData;
import com.raldevex.PointAndPlay.model.PolarizationAngleDiagramType;
import com.raldevex.PointAndPlay.model.PolarizationInclinometerDisplayType;

import kotlin.Triple;

public class LinearPolarizationFactory {
    /**
     * A null source counts as not linear instead of failing.
     */
    public static boolean isPolarizationLinear(DataSource dataSource) {
        if (dataSource != null) {
            return dataSource.isPolarizationLinear();
        }

        return false;
    }

    /**
     * Wraps the source in LinearPolarizationData and runs the full selection, so the answer also
     * depends on the current device position, target and offset, not only on the source's
     * settings.
     */
    public static boolean areProvidedPolarizationParamsCompatible(DataSource dataSource) {
        Triple<Double, PolarizationInclinometerDisplayType, PolarizationAngleDiagramType>
                polarizationParams = getPolarizationParams(new LinearPolarizationData(dataSource));

        // getFirst() returns a Double that is unboxed here, so this is a numeric comparison with
        // the no-match angle, not a reference check; true needs all three parts to differ from the
        // no-match values.
        return polarizationParams.getFirst() != 361.07070707
                && polarizationParams.getSecond() != PolarizationInclinometerDisplayType.UNDEFINED
                && polarizationParams.getThird() != PolarizationAngleDiagramType.UNDEFINED;

    }

    //angle, inclinometer type, diagram type
    public static Triple<Double, PolarizationInclinometerDisplayType, PolarizationAngleDiagramType> getPolarizationParams(LinearPolarizationData polData) {
        // The base angle comes from App.getDataSource(), not from polData, so it reflects the
        // app's current location and target whatever data the caller wrapped.
        double baseAngle = getBaseLinearPolarizationAngle();

        if (polData.getPolarizationType() == DataSource.PolarizationType.VERTICAL) {
            return getVerticalPolarizationAngleTypeAndDiagram(polData, baseAngle);
        } else if (polData.getPolarizationType() == DataSource.PolarizationType.HORIZONTAL) {
            return getHorizontalPolarizationAngleTypeAndDiagram(polData, baseAngle);
        }
        // Polarization types other than VERTICAL and HORIZONTAL get the no-match triple with no
        // further checks.
        return new Triple<>(361.07070707, PolarizationInclinometerDisplayType.UNDEFINED, PolarizationAngleDiagramType.UNDEFINED);
    }

    /**
     * Maps the base angle to a vertical-polarization display; all range bounds below are strict,
     * so a value exactly on 45, 0.01 or 89.99 matches no branch.
     */
    public static Triple<Double, PolarizationInclinometerDisplayType, PolarizationAngleDiagramType> getVerticalPolarizationAngleTypeAndDiagram(LinearPolarizationData data, double calculatedAngle) {
        if (data.getPolarizationCenter() == 0) {

            // For a ±90 feed only magnitudes strictly between 0.01 and 45 match, giving ONE with
            // B3 when positive and B4 when negative. The sign is flipped for clockwise with
            // subreflector and for anti-clockwise with offset: a base of -9.08 gives B4 for
            // clockwise offset, but 9.08 and B3 for clockwise subreflector.
            if (data.getFeedReadingType().isPlusMinus90()) {
                if (data.getPositiveFeedReadingType() == DataSource.PositiveFeedReadingType.CLOCKWISE) {
                    if (data.getAntennaReflectorType() == DataSource.AntennaReflectorType.OFFSET) {
                        if (calculatedAngle > 0.01 && calculatedAngle < 45f) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.ONE, PolarizationAngleDiagramType.B3);
                        } else if (calculatedAngle > -45f && calculatedAngle < -0.01) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.ONE, PolarizationAngleDiagramType.B4);
                        }
                    } else if (data.getAntennaReflectorType() == DataSource.AntennaReflectorType.SUBREFLECTOR) {
                        calculatedAngle *= (-1f);
                        if (calculatedAngle > 0.01 && calculatedAngle < 45f) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.ONE, PolarizationAngleDiagramType.B3);
                        } else if (calculatedAngle > -45f && calculatedAngle < -0.01) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.ONE, PolarizationAngleDiagramType.B4);
                        }
                    }
                } else if (data.getPositiveFeedReadingType() == DataSource.PositiveFeedReadingType.ANTI_CLOCKWISE) {
                    if (data.getAntennaReflectorType() == DataSource.AntennaReflectorType.OFFSET) {
                        calculatedAngle *= (-1f);
                        if (calculatedAngle > -45f && calculatedAngle < -0.01) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.ONE, PolarizationAngleDiagramType.B4);
                        } else if (calculatedAngle > 0.01 && calculatedAngle < 45f) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.ONE, PolarizationAngleDiagramType.B3);
                        }
                    } else if (data.getAntennaReflectorType() == DataSource.AntennaReflectorType.SUBREFLECTOR) {
                        if (calculatedAngle > 0.01 && calculatedAngle < 45f) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.ONE, PolarizationAngleDiagramType.B3);
                        } else if (calculatedAngle > -45f && calculatedAngle < -0.01) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.ONE, PolarizationAngleDiagramType.B4);
                        }
                    }
                }
            } else if (data.getFeedReadingType() == DataSource.LinearPolarizationFeedReadingType.ZERO) {
                // Folded once for the ZERO feed, but only the clockwise-offset and
                // anti-clockwise-subreflector branches use it; the other two negate the unfolded
                // angle. Example: -9.08 folds to 80.92, which lies in (45, 89.99) and gives FIVE
                // with B4.
                double angle = getAcuteAngle(calculatedAngle);
                if (data.getPositiveFeedReadingType() == DataSource.PositiveFeedReadingType.CLOCKWISE) {
                    if (data.getAntennaReflectorType() == DataSource.AntennaReflectorType.OFFSET) {
                        if (angle > -89.99 && angle < -45f) {
                            return new Triple(angle, PolarizationInclinometerDisplayType.SIX, PolarizationAngleDiagramType.B3);
                        } else if (angle > 45f && angle < 89.99) {
                            return new Triple(angle, PolarizationInclinometerDisplayType.FIVE, PolarizationAngleDiagramType.B4);
                        }
                    } else if (data.getAntennaReflectorType() == DataSource.AntennaReflectorType.SUBREFLECTOR) {
                        // Unfolded and negated, so this branch matches only base angles whose
                        // magnitude already lies between 45 and 89.99; a base of -60 becomes 60
                        // and gives THREE with B3.
                        calculatedAngle *= (-1f);
                        if (calculatedAngle > -89.99 && calculatedAngle < -45f) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.FOUR, PolarizationAngleDiagramType.B4);
                        } else if (calculatedAngle > 45f && calculatedAngle < 89.99) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.THREE, PolarizationAngleDiagramType.B3);
                        }
                    }
                } else if (data.getPositiveFeedReadingType() == DataSource.PositiveFeedReadingType.ANTI_CLOCKWISE) {
                    if (data.getAntennaReflectorType() == DataSource.AntennaReflectorType.OFFSET) {
                        calculatedAngle *= (-1f);
                        if (calculatedAngle > -89.99 && calculatedAngle < -45f) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.FOUR, PolarizationAngleDiagramType.B4);
                        } else if (calculatedAngle > 45f && calculatedAngle < 89.99) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.THREE, PolarizationAngleDiagramType.B3);
                        }
                    } else if (data.getAntennaReflectorType() == DataSource.AntennaReflectorType.SUBREFLECTOR) {
                        if (angle > -89.99 && angle < -45f) {
                            return new Triple(angle, PolarizationInclinometerDisplayType.SIX, PolarizationAngleDiagramType.B3);
                        } else if (angle > 45f && angle < 89.99) {
                            return new Triple(angle, PolarizationInclinometerDisplayType.FIVE, PolarizationAngleDiagramType.B4);
                        }
                    }
                }
            }
        } else if (data.getPolarizationCenter() == 90) {
            // Center 90 is handled only for a ±90 feed, clockwise reading and offset reflector;
            // every other combination falls through to the no-match triple.
            if (data.getFeedReadingType().isPlusMinus90()) {
                if (data.getPositiveFeedReadingType() == DataSource.PositiveFeedReadingType.CLOCKWISE) {
                    if (data.getAntennaReflectorType() == DataSource.AntennaReflectorType.OFFSET) {
                        // Measured from the 90 center: a base of -9.08 gives 99.08, inside (45,
                        // 135), so SEVEN with A1; base angles of 45 or more in magnitude land
                        // outside.
                        double centeredOffsetPolarisationDegree = -calculatedAngle + 90f;
                        if (centeredOffsetPolarisationDegree > 45f && centeredOffsetPolarisationDegree < 135f) {
                            return new Triple(centeredOffsetPolarisationDegree, PolarizationInclinometerDisplayType.SEVEN, PolarizationAngleDiagramType.A1);
                        }
                    }
                }
            }
        }

        // Reached whenever no branch returned, including known settings whose angle lies outside
        // every tested range.
        return new Triple(361.07070707, PolarizationInclinometerDisplayType.UNDEFINED, PolarizationAngleDiagramType.UNDEFINED);
    }

    /**
     * Horizontal counterpart of the vertical selector with folded and unfolded angles used the
     * other way round: here the ±90 feed tests magnitudes between 45 and 89.99, and the ZERO feed
     * tests magnitudes between 0.01 and 45.
     */
    public static Triple<Double, PolarizationInclinometerDisplayType, PolarizationAngleDiagramType> getHorizontalPolarizationAngleTypeAndDiagram(LinearPolarizationData data, double calculatedAngle) {
        if (data.getPolarizationCenter() == 0f) {
            if (data.getFeedReadingType().isPlusMinus90()) {
                // A base of -9.08 folds to 80.92, so clockwise offset and anti-clockwise
                // subreflector both give ONE with B1; the branches that negate instead need a base
                // beyond 45 in magnitude.
                double acuteAngle = getAcuteAngle(calculatedAngle);
                if (data.getPositiveFeedReadingType() == DataSource.PositiveFeedReadingType.CLOCKWISE) {
                    if (data.getAntennaReflectorType() == DataSource.AntennaReflectorType.OFFSET) {
                        if (acuteAngle > -89.99 && acuteAngle < -45f) {
                            return new Triple(acuteAngle, PolarizationInclinometerDisplayType.ONE, PolarizationAngleDiagramType.B2);
                        } else if (acuteAngle > 45f && acuteAngle < 89.99) {
                            return new Triple(acuteAngle, PolarizationInclinometerDisplayType.ONE, PolarizationAngleDiagramType.B1);
                        }
                    } else if (data.getAntennaReflectorType() == DataSource.AntennaReflectorType.SUBREFLECTOR) {
                        // Negating the unfolded angle means a base of 60 becomes -60 and gives TWO
                        // with B1.
                        calculatedAngle = calculatedAngle * (-1f);
                        if (calculatedAngle > -89.99 && calculatedAngle < -45f) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.TWO, PolarizationAngleDiagramType.B1);
                        } else if (calculatedAngle > 45f && calculatedAngle < 89.99) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.TWO, PolarizationAngleDiagramType.B2);
                        }
                    }
                } else if (data.getPositiveFeedReadingType() == DataSource.PositiveFeedReadingType.ANTI_CLOCKWISE) {
                    if (data.getAntennaReflectorType() == DataSource.AntennaReflectorType.OFFSET) {
                        calculatedAngle *= (-1f);
                        if (calculatedAngle > -89.99 && calculatedAngle < -45f) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.TWO, PolarizationAngleDiagramType.B1);
                        } else if (calculatedAngle > 45f && calculatedAngle < 89.99) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.TWO, PolarizationAngleDiagramType.B2);
                        }
                    } else if (data.getAntennaReflectorType() == DataSource.AntennaReflectorType.SUBREFLECTOR) {
                        if (acuteAngle > -89.99 && acuteAngle < -45f) {
                            return new Triple(acuteAngle, PolarizationInclinometerDisplayType.ONE, PolarizationAngleDiagramType.B2);
                        } else if (acuteAngle > 45f && acuteAngle < 89.99) {
                            return new Triple(acuteAngle, PolarizationInclinometerDisplayType.ONE, PolarizationAngleDiagramType.B1);
                        }
                    }
                }
            } else if (data.getFeedReadingType() == DataSource.LinearPolarizationFeedReadingType.ZERO) {
                // Nothing is folded for the ZERO feed; only the sign changes, again for clockwise
                // subreflector and anti-clockwise offset. A base of -9.08 with clockwise offset
                // gives SIX with B1.
                if (data.getPositiveFeedReadingType() == DataSource.PositiveFeedReadingType.CLOCKWISE) {
                    if (data.getAntennaReflectorType() == DataSource.AntennaReflectorType.OFFSET) {
                        if (calculatedAngle > 0.01 && calculatedAngle < 45f) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.FIVE, PolarizationAngleDiagramType.B2);
                        } else if (calculatedAngle > -45f && calculatedAngle < -0.01) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.SIX, PolarizationAngleDiagramType.B1);
                        }
                    } else if (data.getAntennaReflectorType() == DataSource.AntennaReflectorType.SUBREFLECTOR) {
                        calculatedAngle = calculatedAngle * (-1f);
                        if (calculatedAngle > -45f && calculatedAngle < -0.01) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.SIX, PolarizationAngleDiagramType.B1);
                        } else if (calculatedAngle > 0.01 && calculatedAngle < 45f) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.FIVE, PolarizationAngleDiagramType.B2);
                        }
                    }
                } else if (data.getPositiveFeedReadingType() == DataSource.PositiveFeedReadingType.ANTI_CLOCKWISE) {
                    if (data.getAntennaReflectorType() == DataSource.AntennaReflectorType.OFFSET) {
                        calculatedAngle *= (-1f);
                        if (calculatedAngle > -45f && calculatedAngle < -0.01) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.SIX, PolarizationAngleDiagramType.B1);
                        } else if (calculatedAngle > 0.01 && calculatedAngle < 45f) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.FIVE, PolarizationAngleDiagramType.B2);
                        }
                    } else if (data.getAntennaReflectorType() == DataSource.AntennaReflectorType.SUBREFLECTOR) {
                        if (calculatedAngle > 0.01 && calculatedAngle < 45f) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.FIVE, PolarizationAngleDiagramType.B2);
                        } else if (calculatedAngle > -45f && calculatedAngle < -0.01) {
                            return new Triple(calculatedAngle, PolarizationInclinometerDisplayType.SIX, PolarizationAngleDiagramType.B1);
                        }
                    }
                }
            }
        } else if (data.getPolarizationCenter() == 90) {
            if (data.getFeedReadingType().isPlusMinus90()) {
                if (data.getPositiveFeedReadingType() == DataSource.PositiveFeedReadingType.CLOCKWISE) {
                    if (data.getAntennaReflectorType() == DataSource.AntennaReflectorType.OFFSET) {
                        // Folds first, then measures from 90: a base of -9.08 folds to 80.92 and
                        // becomes 9.08, giving A3; a base of 9.08 folds to -80.92 and becomes
                        // 170.92, giving A2. Values between 45 and 135 match neither range.
                        double centeredOffsetPolarisationDegree = -getAcuteAngle(calculatedAngle) + 90f;
                        if (centeredOffsetPolarisationDegree > 0.01 && centeredOffsetPolarisationDegree < 45f) {
                            return new Triple(centeredOffsetPolarisationDegree, PolarizationInclinometerDisplayType.SEVEN, PolarizationAngleDiagramType.A3);
                        } else if (centeredOffsetPolarisationDegree > 135f && centeredOffsetPolarisationDegree < 179.9) {
                            return new Triple(centeredOffsetPolarisationDegree, PolarizationInclinometerDisplayType.SEVEN, PolarizationAngleDiagramType.A2);
                        }
                    }
                }
            }
        }

        return new Triple(361.07070707, PolarizationInclinometerDisplayType.UNDEFINED, PolarizationAngleDiagramType.UNDEFINED);
    }

    /**
     * Reads latitude, longitude, target orbital position and the user offset from the app-wide
     * DataSource on every call, so results follow the latest stored values; a target is required,
     * since its orbital position is read directly.
     */
    private static double getBaseLinearPolarizationAngle() {
        DataSource dataSource = App.getDataSource();
        double latitude = dataSource.getDeviceLatitude();
        double longitude = dataSource.getDeviceLongitude();

        // Only the magnitude of latitude enters the formula; the hemisphere is restored by the
        // sign flip below.
        double latRad = Math.toRadians(Math.abs(latitude));

        // Device longitude minus satellite position, in degrees before conversion; 10 against a
        // satellite at 19.2 gives -9.2.
        double lonDiffRad = Math.toRadians(longitude - dataSource.getTarget().getOrbitalPositionValue());

        // Calculate the linear polarization angle between Earth station and satellite
        // α = atan2 sin(ΔL * Π/180), tan(|φ|*Π/180)*180/Π
        double tempResult = Math.atan2(Math.sin(lonDiffRad), Math.tan((latRad)));
        // Below 90 degrees of latitude tan is non-negative, so atan2 stays within [-90, 90]:
        // latitude 45 and ΔL -9.2 give atan2(-0.160, 1) ≈ -9.08. At the equator tan is 0 and the
        // result becomes ±90 unless ΔL is 0.
        double linearAngle = Math.toDegrees(tempResult);

        // Southern stations get the opposite sign, so latitude -45 with the same ΔL gives +9.08.
        if (latitude < 0) {
            linearAngle = linearAngle * (-1);
        }

        //apply user set linear polarization offset
        linearAngle += dataSource.getLinearPolarizationOffset();

        // The offset is added after the hemisphere flip, so it is never negated, and the sum is
        // not clamped; a large offset can move it outside every range the selectors test.
        return linearAngle;

    }

    /**
     * Folds an angle to the complementary one of opposite sign: positive inputs lose 90 (30
     * becomes -60), zero or negative inputs gain 90 (-30 becomes 60, 0 becomes 90). Inputs in
     * [-90, 90] stay in that range.
     */
    private static double getAcuteAngle(double degree) {
        double centeredPolarizationDegree = degree + 90.0f;
        double acuteAngle;
        // Comparing degree + 90 with 90 is the same as testing degree > 0.
        if (centeredPolarizationDegree > 90) {
            acuteAngle = degree - 90;
        } else {
            acuteAngle = centeredPolarizationDegree;
        }
        return acuteAngle;
    }
}
