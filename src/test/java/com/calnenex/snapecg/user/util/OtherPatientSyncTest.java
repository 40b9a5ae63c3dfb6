/*
 * Checks both directions of other-patient sync for a signed-in user. A patient saved locally is
 * uploaded and marked, the local rows are then deleted, and a download must bring back the same
 * patient from the server. The server is stopped in a finally block, so it goes down even if a
 * check fails.
 */
package com.calnenex.snapecg.user.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.http.TestServer;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.OtherPatient;
import com.calnenex.snapecg.user.domain.login.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtherPatientSyncTest {

    /** Other-patient sync: local ones go up and are marked, the server's list comes back down. */
    @Test
    public void uploadsThenDownloadsOtherPatients() throws Exception {
        EcgServer server = TestServer.start();
        try {
            UserInfo user = TestServer.signIn(server, "13800000011", "secret1");
            EcgDataManager db = EcgDataManager.getInstance();
            // The patient is saved with upload flag 0, so it appears in the unuploaded list that
            // uploadOtherPatients sends.
            db.saveOtherPatient(user.user_id,
                    new OtherPatient(null, "", "王五", "2", "40", "13900000002", "复查", "", "", "", 0));

            OtherPatientSync.uploadOtherPatients();
            // The upload runs asynchronously, and an empty unuploaded list means every patient was
            // marked after the server accepted it.
            TestServer.waitFor(() -> db.listUnuploadedOtherPatients(user.user_id).isEmpty());
            assertTrue(db.listUnuploadedOtherPatients(user.user_id).isEmpty());

            // The local rows are cleared first, so the one patient counted below can only have
            // come from the server.
            db.deleteOtherPatients(user.user_id);
            OtherPatientSync.downloadOtherPatients();
            TestServer.waitFor(() -> db.listOtherPatients(user.user_id).size() == 1);

            List<OtherPatient> patients = db.listOtherPatients(user.user_id);
            assertEquals(1, patients.size());
            assertEquals("王五", patients.get(0).getName());
            assertEquals("13900000002", patients.get(0).getPhone());
            // Downloaded patients come back with upload flag 1, so they are not sent up again.
            assertEquals(1, patients.get(0).getUpload());
        } finally {
            server.stop();
        }
    }
}
