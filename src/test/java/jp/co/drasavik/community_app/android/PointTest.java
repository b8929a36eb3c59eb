/*
 * Checks the point text on Home: an account shows "120pt", and without an access token the "---"
 * placeholder stays.
 */
package jp.co.drasavik.community_app.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PointTest extends AppTestBase {

    @Test
    public void pointsOfTheAccountAreShown() {
        login("tok-kakogawa-1", "u1001");
        assertEquals("120pt", text(launchHome(), R.id.point));
    }

    @Test
    public void withoutAccessTokenTheInitialValueStays() {
        assertEquals("---", text(launchHome(), R.id.point));
    }
}
