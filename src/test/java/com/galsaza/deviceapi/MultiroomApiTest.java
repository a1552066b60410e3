/*
 * Checks MultiroomApi's logging: each call is made with a null callback, and the results are read
 * back from Robolectric's ShadowLog under the MUZO-UI tag. Every call first logs "<ip> <name>
 * <ip>", then logs the body on success or an onFailure line on error. getDebugInfo is the
 * exception: it logs nothing on success. ungroup is checked through its ResponseCallback, which
 * receives the HttpResponse object.
 */
package com.galsaza.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsaza.TestSupport;
import com.galsaza.model.DeviceItem;
import com.galsaza.stubs.SpeakerStandIn;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MultiroomApiTest {
    SpeakerStandIn speaker = new SpeakerStandIn("Kitchen", "uuid-kitchen").start();
    SpeakerStandIn slave = new SpeakerStandIn("Bedroom", "uuid-bedroom").start();

    @After
    public void stop() {
        speaker.stop();
        slave.stop();
    }

    /**
     * ShadowLog keeps log calls in memory; only the message texts are compared, not their levels.
     */
    static List<String> log() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MUZO-UI")) {
            messages.add(item.msg);
        }
        return messages;
    }

    static String awaitLog(String part) {
        // The log line is written only after the answer arrives, so the test polls until a
        // matching line exists and then takes the first match.
        TestSupport.waitUntil(() -> log().stream().anyMatch(m -> m.contains(part)));
        return log().stream().filter(m -> m.contains(part)).findFirst().get();
    }

    @Test
    public void getSlaveListLogsTheAnswer() {
        speaker.addSlave(slave);
        String ip = speaker.address();
        MultiroomApi.getSlaveList(ip, null);

        String answer = awaitLog("getSlaveList onSuccess-content: ");
        // The request line is logged first, with the ip appearing both as the prefix and as the
        // argument.
        assertEquals(ip + " getSlaveList " + ip, log().get(0));
        assertTrue(answer, answer.startsWith(ip + " getSlaveList onSuccess-content: {\"slaves\":1,"));
        assertTrue(answer, answer.contains("\"uuid\":\"uuid-bedroom\""));
        assertEquals(Arrays.asList("multiroom:getSlaveList"), speaker.received());
    }

    @Test
    public void getStatusExLogsTheAnswer() {
        String ip = speaker.address();
        MultiroomApi.getStatusEx(ip, null);

        String answer = awaitLog("getStatusEx onSuccess-content: ");
        assertEquals(ip + " getStatusEx " + ip, log().get(0));
        assertTrue(answer, answer.contains("\"DeviceName\":\"Kitchen\""));
        assertEquals(Arrays.asList("getStatusEx"), speaker.received());
    }

    @Test
    public void failuresAreLogged() {
        String ip = speaker.address();
        // The address is read before stopping so the calls still go to the now-silent speaker and
        // fail.
        speaker.stop();
        MultiroomApi.getSlaveList(ip, null);
        MultiroomApi.getStatusEx(ip, null);
        MultiroomApi.getDebugInfo(ip, null);

        assertTrue(awaitLog("getSlaveList onFailure").startsWith(ip + " getSlaveList onFailure"));
        assertTrue(awaitLog("getStatusEx onFailure").startsWith(ip + " getStatusEx onFailure"));
        assertTrue(awaitLog("getDebugInfo onFailure").startsWith(ip + " getDebugInfo onFailure"));
    }

    @Test
    public void getDebugInfoLogsOnlyTheRequestWhenItSucceeds() throws InterruptedException {
        String ip = speaker.address();
        MultiroomApi.getDebugInfo(ip, null);
        TestSupport.waitUntil(() -> speaker.received().contains("getDebugInfo"));
        // Give the answer time to arrive on the main looper.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // After at least 400 ms of sleeping and idling (40 rounds of 10 ms), the request line must
        // be the only log entry, because a successful getDebugInfo adds none.
        assertEquals(Arrays.asList(ip + " getDebugInfo " + ip), log());
    }

    @Test
    public void ungroupHandsTheRawAnswerToTheCaller() {
        speaker.addSlave(slave);
        DeviceItem item = new DeviceItem();
        item.ip = speaker.address();
        AtomicReference<Object> answer = new AtomicReference<>();
        MultiroomApi.ungroup(item, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                answer.set(object);
            }

            @Override
            public void onFailure(Exception e) {
                answer.set(e);
            }
        });
        TestSupport.waitUntil(() -> answer.get() != null);

        HttpResponse response = (HttpResponse) answer.get();
        // The callback receives the whole HttpResponse, with its status code and body, not just
        // the content string.
        assertEquals(200, response.statusCode);
        assertEquals("OK", response.content);
        assertEquals(Arrays.asList("multiroom:Ungroup"), speaker.received());
        // The slave's group state changes to 0, so the ungroup sent to the master also reached the
        // slave.
        assertEquals("0", slave.state.get("group"));
    }
}
