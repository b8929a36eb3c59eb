/*
 * Checks the warning text on Home. There is one line per kind in force, special warnings before
 * ordinary ones, with names joined by commas. A fixed sentence shows when none are in force, and a
 * failed request leaves the "---" placeholder and shows a connection error.
 */
package jp.co.drasavik.community_app.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WarningTest extends AppTestBase {

    private String warningsOf(String areaCode) {
        prefs.setCityWarningCode(areaCode);
        return text(launchHome(), R.id.warning);
    }

    @Test
    public void areaWarningsAreShownByKind() {
        assertEquals("特別警報：大雨特別警報\n警報：大雨警報,暴風警報", text(launchHome(), R.id.warning));
    }

    @Test
    public void warningTextFollowsTheKindsInForce() {
        assertEquals("警報：大雨警報", warningsOf("2820800"));
        assertEquals("特別警報：暴風特別警報", warningsOf("2821200"));
        assertEquals("発表されている警報はありません", warningsOf("2821000"));
    }

    @Test
    public void failedRequestShowsTheInitialValue() {
        assertEquals("---", warningsOf("2899900"));
        assertEquals("通信エラーが発生しました。電波の良い所で再度お試しください。", latestMessage());
    }
}
