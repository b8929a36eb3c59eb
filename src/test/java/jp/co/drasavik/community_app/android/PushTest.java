/*
 * Drives PushMessagingService through Robolectric and checks what follows on Home and in the
 * notice dialog. A new token and a saved push setting are sent once a uid exists, and a message
 * with a document id posts a notification whose dialog opens the topic page. The Prefs flags are
 * the state the tests watch, so most tests poll them with waitFor rather than assert at once.
 */
package jp.co.drasavik.community_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import jp.co.drasavik.community_app.android.activities.NoticeDialogActivity;
import jp.co.drasavik.community_app.android.activities.WebviewActivity;
import jp.co.drasavik.community_app.android.models.apis.SetInvalidDeviceInfo;
import jp.co.drasavik.community_app.android.services.PushMessagingService;

public class PushTest extends AppTestBase {

    private PushMessagingService messaging() {
        // create() runs onCreate, so onNewToken and onMessageReceived reach a service in its
        // started state.
        return Robolectric.buildService(PushMessagingService.class).create().get();
    }

    private static RemoteMessage message(String msg, String documentId) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("msg", msg);
        // A null documentId leaves the key out altogether, which is the case
        // messageWithoutDocumentIdIsNotShown relies on.
        return documentId == null ? builder.build() : builder.addData("documentId", documentId).build();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Taps the latest notification and returns the dialog's host. */
    private Activity openNotification() {
        // get(0) takes the first posted notification, which must be on the "all_notification"
        // channel.
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("all_notification", notification.getChannelId());
        // The saved Intent is what a tap would send. Building NoticeDialogActivity with it and
        // calling setup() runs onCreate, which shows the dialog from the intent's extras.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(NoticeDialogActivity.class, intent).setup().get();
    }

    private static void click(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        // idle(0) follows the click, so the caller's asserts see what the click led to, such as
        // the host finishing.
        idle(0);
    }

    @Test
    public void newTokenIsRegisteredThenPushSetting() {
        // onNewToken alone marks the token as changed. The login with uid u1001 and the launch of
        // Home then send both the token and the push setting, and both flags drop to false.
        messaging().onNewToken("token-A1");
        assertTrue(prefs.getDeviceTokenIsChanged());
        login("tok-kakogawa-1", "u1001");
        prefs.setPushSettingSaved(true);
        launchHome();
        waitFor(() -> !prefs.getDeviceTokenIsChanged() && !prefs.getPushSettingSaved());
        assertFalse(prefs.getDeviceTokenIsChanged());
        assertFalse(prefs.getPushSettingSaved());
    }

    @Test
    public void withoutUidNothingIsRegistered() {
        messaging().onNewToken("token-B2");
        login("tok-kakogawa-1", "");
        prefs.setPushSettingSaved(true);
        launchHome();
        // With an empty uid nothing is sent, so after idling for 500 both flags are still true.
        idle(500);
        assertTrue(prefs.getDeviceTokenIsChanged());
        assertTrue(prefs.getPushSettingSaved());
    }

    @Test
    public void withoutAccessTokenThePushSettingIsSentAlone() {
        // There is a uid but no access token, yet the push setting is still sent and its flag
        // clears.
        prefs.setUid("u1002");
        prefs.setPushSettingSaved(true);
        launchHome();
        waitFor(() -> !prefs.getPushSettingSaved());
        assertFalse(prefs.getPushSettingSaved());
    }

    @Test
    public void messageShowsTheNoticeDialogWhoseOpenShowsTheNotice() {
        messaging().onMessageReceived(message("燃やすごみの収集日が変わります", "d-1001"));
        Activity host = openNotification();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("燃やすごみの収集日が変わります", ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
        // Open stores "d-1001", starts WebviewActivity at the topic page for group 28201 and tid
        // d-1001, and finishes the host.
        click(R.id.dialog_open_btn);
        assertEquals("d-1001", prefs.getSelectedDocumentId());
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://api.example/kakogawa_ap/noauth/api/proto/cms_topic_view.php?jisx401=28201&tid=d-1001",
                page.getStringExtra("urlStr"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void closeFinishesTheDialog() {
        messaging().onMessageReceived(message("冬の交通安全運動", "d-1002"));
        Activity host = openNotification();
        // Close only finishes the host; the selected document id keeps its empty default.
        click(R.id.dialog_close_btn);
        assertTrue(host.isFinishing());
        assertEquals("", prefs.getSelectedDocumentId());
    }

    @Test
    public void messageWithoutDocumentIdIsNotShown() {
        messaging().onMessageReceived(message("冬の交通安全運動", null));
        // A message lacking documentId posts no notification at all.
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void invalidDeviceIsReportedAndClearedOnlyOnOk() throws Exception {
        prefs.setDeviceToken("token-unknown");
        prefs.setDeviceIsInvalid(true);
        // get() blocks until the task returns. With a token the server does not know, the task
        // returns false and the invalid flag stays set.
        assertFalse(new SetInvalidDeviceInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, app).get());
        assertTrue(prefs.getDeviceIsInvalid());

        messaging().onNewToken("token-C3");
        login("tok-kakogawa-1", "u1001");
        launchHome();
        // Once the new token is registered and its changed flag has cleared, the report returns
        // true and clears the invalid flag.
        waitFor(() -> !prefs.getDeviceTokenIsChanged());
        assertTrue(new SetInvalidDeviceInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, app).get());
        assertFalse(prefs.getDeviceIsInvalid());
    }
}
