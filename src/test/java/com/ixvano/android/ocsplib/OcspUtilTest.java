package com.ixvano.android.ocsplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.cert.Certificate;

import exceptions.OcspRequestException;

@RunWith(RobolectricTestRunner.class)
public class OcspUtilTest {

    @Before
    public void setUp() throws Exception {
        OcspUtil.initialize(RuntimeEnvironment.getApplication());
    }

    private static int check(TestPki.Leaf leaf, boolean statusCacheFirst) throws Exception {
        return OcspUtil.checkChainRevocation(new Certificate[]{leaf.cert, TestPki.CA}, "localhost", statusCacheFirst);
    }

    @Test
    public void checkChainRevocationAsksTheResponder() throws Exception {
        TestPki.Responder responder = new TestPki.Responder();
        try {
            assertEquals(OcspUtil.RESULT_GOOD, check(responder.issue(false), false));
            assertEquals(OcspUtil.RESULT_REVOKED, check(responder.issue(true), false));
        } finally {
            responder.stop();
        }
    }

    @Test
    public void statusCacheAnswersWhenTheResponderIsStopped() throws Exception {
        TestPki.Responder responder = new TestPki.Responder();
        TestPki.Leaf good = responder.issue(false);
        TestPki.Leaf revoked = responder.issue(true);
        assertEquals(OcspUtil.RESULT_GOOD, check(good, true));
        assertEquals(OcspUtil.RESULT_REVOKED, check(revoked, true));
        responder.stop();

        assertEquals(OcspUtil.RESULT_GOOD, check(good, true));
        assertEquals(OcspUtil.RESULT_REVOKED, check(revoked, true));
        try {
            check(good, false);
            fail("asked the stopped responder");
        } catch (OcspRequestException expected) {
        }
    }

    @Test
    public void checkUrlRevocationReadsTheServersChain() throws Exception {
        TestPki.Responder responder = new TestPki.Responder();
        HttpsServer good = TestPki.https(responder.issue(false));
        HttpsServer revoked = TestPki.https(responder.issue(true));
        try {
            assertEquals(OcspUtil.RESULT_GOOD, OcspUtil.checkUrlRevocation("https://127.0.0.1:" + good.getAddress().getPort() + "/", false));
            assertEquals(OcspUtil.RESULT_REVOKED, OcspUtil.checkUrlRevocation("https://127.0.0.1:" + revoked.getAddress().getPort() + "/", false));
        } finally {
            good.stop(0);
            revoked.stop(0);
            responder.stop();
        }
    }
}
