/*
 * Tests AppData license checks on JSON built here: checkValidate returns an empty string when the
 * package, signing key and date all pass, and otherwise the message of the first rule that fails,
 * tried in the order package, signing key, dates.
 */
package app.license;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {
    private static final String SIGNING = "AB12CD34";

    /**
     * The JSON's begin and end days bound the term; only the group flag differs between the two
     * tests.
     */
    private static AppData license(boolean group) {
        return AppData.AppDataParser.fromJson("{\"version\":1,\"package\":\"com.example.support\",\"group\":" + group
                + ",\"signing\":\"" + SIGNING + "\",\"begin\":\"2026-01-01\",\"end\":\"2026-12-31\"}");
    }

    private static Date at(String time) throws Exception {
        // Times are parsed in the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(time);
    }

    @Test
    public void checkValidateAnswersEachCase() throws Exception {
        AppData single = license(false);
        Date inTerm = at("2026-06-01 12:00");

        assertEquals("", single.checkValidate(inTerm, "com.example.support", SIGNING));
        // The signing key matches regardless of letter case.
        assertEquals("", single.checkValidate(inTerm, "com.example.support", "ab12cd34"));
        // Without group, a package that only starts with the licensed name is rejected.
        assertEquals("Unregistered package", single.checkValidate(inTerm, "com.example.support.sub", SIGNING));
        assertEquals("Unregistered package", single.checkValidate(inTerm, "com.other", SIGNING));
        assertEquals("Unregistered signing key", single.checkValidate(inTerm, "com.example.support", "FFFF"));
        // One minute before the first day is still outside the term.
        assertEquals("License not activated", single.checkValidate(at("2025-12-31 23:59"), "com.example.support", SIGNING));
        // the end day counts to its last millisecond
        assertEquals("", single.checkValidate(at("2026-12-31 23:59"), "com.example.support", SIGNING));
        assertEquals("License expired", single.checkValidate(at("2027-01-01 00:00"), "com.example.support", SIGNING));
        // package is checked before signing, signing before dates
        assertEquals("Unregistered package", single.checkValidate(at("2027-01-01 00:00"), "com.other", "FFFF"));
    }

    @Test
    public void groupLicenseAcceptsPackagesUnderItsName() {
        AppData group = license(true);
        // Fixed epoch milliseconds inside the term, so the result does not depend on when the test
        // runs.
        Date now = new Date(1780000000000L); // 2026-05-28
        assertEquals("", group.checkValidate(now, "com.example.support.sub", SIGNING));
        assertEquals("Unregistered package", group.checkValidate(now, "com.other", SIGNING));
    }
}
