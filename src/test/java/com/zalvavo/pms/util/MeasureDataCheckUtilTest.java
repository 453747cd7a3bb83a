/*
 * Tests the grading functions of MeasureDataCheckUtil, which map a JSON array of readings to grade
 * 0, 1 or 2. assertBands checks an empty array, each reading alone and then all readings together,
 * which must grade as the worst single reading. Band tables are written as flat pairs of reading
 * and expected grade.
 */
package com.zalvavo.pms.util;

import static com.zalvavo.pms.util.MeasureDataCheckUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeasureDataCheckUtilTest {

    /**
     * Lets lambdas with the type and floor height fixed be passed to assertBands as one-argument
     * checks.
     */
    private interface Check {
        int grade(JSONArray readings) throws JSONException;
    }

    private static JSONArray readings(double... values) {
        JSONArray a = new JSONArray();
        // Readings are stored as strings from String.valueOf, so 10 becomes "10.0".
        for (double v : values) a.put(String.valueOf(v));
        return a;
    }

    /** pairs of reading, expected grade; each alone, then all together grading the worst */
    private static void assertBands(String what, Check check, double... pairs) throws JSONException {
        assertEquals(what + " empty", 0, check.grade(new JSONArray()));
        double[] all = new double[pairs.length / 2];
        int worst = 0;
        for (int i = 0; i < pairs.length; i += 2) {
            all[i / 2] = pairs[i];
            worst = Math.max(worst, (int) pairs[i + 1]);
            assertEquals(what + " reading " + pairs[i], (int) pairs[i + 1], check.grade(readings(pairs[i])));
        }
        // For the first czd table below, the single grades 0, 0, 1, 1, 2, 2 make the combined
        // expected grade 2.
        assertEquals(what + " all", worst, check.grade(readings(all)));
    }

    @Test
    public void czdLimitSwitchesOnFloorHeightPerTypeAndOtherTypesAreUngraded() throws Exception {
        for (int mlb : new int[] {0, 1}) {
            // For types 0 and 1 at floor height 6.0 the limit is 10: up to 10 grades 0, up to 15
            // grades 1, above that 2, and any negative reading grades 2; at 6.1 the bounds become
            // 12 and 18.
            assertBands("czd " + mlb + " h6", r -> Check_CZD(r, mlb, 6.0),
                    0, 0, 10, 0, 10.1, 1, 15, 1, 15.1, 2, -0.1, 2);
            assertBands("czd " + mlb + " h6.1", r -> Check_CZD(r, mlb, 6.1),
                    12, 0, 12.1, 1, 18, 1, 18.1, 2);
        }
        // Type 3 uses 5 and 7.5 at height 3.0, doubling to 10 and 15 at 3.1.
        assertBands("czd 3 h3", r -> Check_CZD(r, 3, 3.0), 0, 0, 5, 0, 5.1, 1, 7.5, 1, 7.6, 2, -0.1, 2);
        assertBands("czd 3 h3.1", r -> Check_CZD(r, 3, 3.1), 10, 0, 10.1, 1, 15, 1, 15.1, 2);
        for (int mlb : new int[] {2, 4}) {
            // Types 2 and 4 grade 0 even for 100 and -100 and need no floor height, while type 0
            // with a null height throws.
            assertEquals(0, Check_CZD(readings(100, -100), mlb, null));
        }
        assertThrows(NullPointerException.class, () -> Check_CZD(readings(1), 0, null));
    }

    @Test
    public void jmccAndHdGradeTheAsymmetricMinus5To10Bands() throws Exception {
        // Readings from -5 to 10 grade 0; grade 1 reaches down to -7.5 and up to 15, and anything
        // further out grades 2.
        double[] bands = {0, 0, -5, 0, -5.1, 1, -7.5, 1, -7.6, 2, 10, 0, 10.1, 1, 15, 1, 15.1, 2};
        assertBands("jmcc", MeasureDataCheckUtil::Check_JMCC, bands);
        assertBands("hd", MeasureDataCheckUtil::Check_HD, bands);
    }

    @Test
    public void pzdLimitIs8ForWallAndMasonryAnd15Otherwise() throws Exception {
        for (int mlb : new int[] {1, 3}) {
            // Grade 1 runs up to one and a half times the limit: 8 and 12 for types 1 and 3, 15
            // and 22.5 for types 0 and 2, with negatives grading 2 in both.
            assertBands("pzd " + mlb, r -> Check_PZD(r, mlb), 0, 0, 8, 0, 8.1, 1, 12, 1, 12.1, 2, -0.1, 2);
        }
        for (int mlb : new int[] {0, 2}) {
            assertBands("pzd " + mlb, r -> Check_PZD(r, mlb), 15, 0, 15.1, 1, 22.5, 1, 22.6, 2, -0.1, 2);
        }
    }

    @Test
    public void mcdkccGradesEverySizeAndTheThirdAndFourthAreOptionalOnlyWithPlastering() throws Exception {
        double[] bands = {0, 0, 10, 0, 10.1, 1, 15, 1, 15.1, 2, -10, 0, -10.1, 1, -15, 1, -15.1, 2};
        for (boolean plastering : new boolean[] {false, true}) {
            for (int size = 0; size < 4; size++) {
                for (int i = 0; i < bands.length; i += 2) {
                    double[] opening = new double[4];
                    opening[size] = bands[i];
                    // Each of the four sizes is graded alone in an opening whose other sizes are
                    // 0, with up to 10 either way grading 0 and up to 15 grading 1.
                    assertEquals("size " + size + " = " + bands[i] + " plastering " + plastering,
                            (int) bands[i + 1], Check_MCDKCC(new JSONArray().put(readings(opening)), plastering));
                }
            }
        }
        JSONArray openings = new JSONArray().put(readings(12, 0, 0, 0)).put(readings(0, 0, 0, -16));
        // Over several openings the worst wins: 12 grades 1 and -16 grades 2.
        assertEquals(2, Check_MCDKCC(openings, false));
        // With plastering an opening may hold only two or three sizes; without it, two sizes throw
        // JSONException.
        assertEquals(0, Check_MCDKCC(new JSONArray().put(readings(10, -10)), true));
        assertEquals(1, Check_MCDKCC(new JSONArray().put(readings(0, 0, -12)), true));
        assertThrows(JSONException.class, () -> Check_MCDKCC(new JSONArray().put(readings(0, 0)), false));
    }
}
