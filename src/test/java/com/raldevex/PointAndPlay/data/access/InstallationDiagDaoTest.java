/*
 * Checks two storage rules of the installation DAO against the app's Realm configuration. Ten
 * installations are kept at most: adding an eleventh drops the first one added (start time 1)
 * together with its diagnostic reports. A report for an installation that is not stored is
 * rejected with InstallationMissingException and nothing is written. Each test opens the Realm
 * with try-with-resources so it is closed even when an assertion fails.
 */
package com.raldevex.PointAndPlay.data.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.data.model.DiagnosticReport;
import com.raldevex.PointAndPlay.data.model.Installation;
import com.raldevex.PointAndPlay.data.util.RealmConfigProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

/** The storage rules the installation reports rest on (job 16). */
@RunWith(RobolectricTestRunner.class)
public class InstallationDiagDaoTest {

    @Test
    public void theEleventhInstallationEvictsTheOldestWithItsReports() {
        Host.pointWiFiGatewayAtThisMachine();
        try (Realm realm = Realm.getInstance(RealmConfigProvider.getPointAndPlayRealmConfig())) {
            for (long startTime = 1; startTime <= 10; startTime++)
                InstallationDiagDao.addInstallation(realm, new Installation(startTime, "02:50:50:3A:17:C4"));
            // Report 100 is attached to installation 1, so evicting installation 1 must remove
            // report 100 as well.
            InstallationDiagDao.addDiagnosticReport(realm, 1, new DiagnosticReport(100, new byte[] {1}, true));

            InstallationDiagDao.addInstallation(realm, new Installation(11, "02:50:50:3A:17:C4"));

            // After eleven adds the count is still 10: installation 1 is gone and installation 2
            // is now the oldest kept.
            assertEquals(10, InstallationDiagDao.getAllInstallations(realm).size());
            assertNull(InstallationDiagDao.getInstallation(realm, 1));
            assertNotNull(InstallationDiagDao.getInstallation(realm, 2));
            assertNull(InstallationDiagDao.getDiagnosticReport(realm, 100));
        }
    }

    @Test
    public void aReportForNoInstallationIsRefusedAndNotStored() {
        Host.pointWiFiGatewayAtThisMachine();
        try (Realm realm = Realm.getInstance(RealmConfigProvider.getPointAndPlayRealmConfig())) {
            try {
                InstallationDiagDao.addDiagnosticReport(realm, 1, new DiagnosticReport(100, new byte[] {1}, true));
                fail("stored a report without its installation");
            } catch (InstallationMissingException expected) {
                // The check sits in the catch block, so it only runs once the exception has been
                // thrown.
                assertNull(InstallationDiagDao.getDiagnosticReport(realm, 100));
            }
        }
    }
}
