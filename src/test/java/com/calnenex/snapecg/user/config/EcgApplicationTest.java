/*
 * Checks what the application's start-up left behind: the three folders exist as directories, OkGo
 * holds the app context, and both the SDK manager and the other-patient DAO exist.
 */
package com.calnenex.snapecg.user.config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Robolectric creates the application before each test, so start-up has already run by the time
 * the assertions execute.
 */
@RunWith(RobolectricTestRunner.class)
public class EcgApplicationTest {

    /** Start-up: folders, HTTP client, SDK, local database and the other-patient session. */
    @Test
    public void startUpPreparesFoldersClientSdkAndDatabase() throws Exception {
        assertTrue(new File(EcgApplication.getHistoryDir()).isDirectory());
        assertTrue(new File(EcgApplication.getCachePic()).isDirectory());
        assertTrue(new File(EcgApplication.getFileLogDir()).isDirectory());
        assertSame(EcgApplication.getAppContext(), OkGo.getContext());
        assertNotNull(EcgSdkHelper.getEcgManager());
        assertNotNull(EcgApplication.getOtherPatientDaoSession().getOtherPatientDao());
    }
}
