/*
 * Exercises DeviceCommands, the static calls that send commands to a speaker and parse its
 * answers, against a SpeakerStandIn started for each test. Calls are asynchronous: a test passes a
 * callback (ResponseCallback, StatusCallback, TextCallback or ApListCallback) and blocks in
 * TestSupport.waitUntil until that callback has stored a result or an error. It then compares the
 * speaker's received() command log and its state map with what should have been sent. Commands
 * without a callback are checked by waiting for their text to appear in received(). The tests also
 * pin how status answers update DeviceItem.status, how a slave is reached through its master, and
 * what happens on silence, garbage and truncated answers.
 */
package com.galsaza.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsaza.TestSupport;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceStatus;
import com.galsaza.model.WifiAp;
import com.galsaza.service.DeviceManager2;
import com.galsaza.stubs.SpeakerStandIn;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class DeviceCommandsTest {
    SpeakerStandIn speaker = new SpeakerStandIn("Kitchen", "uuid-kitchen").start();
    /**
     * Only tests that need a second, grouped speaker create this one, hence the null check in
     * stop().
     */
    SpeakerStandIn other;
    /**
     * The item carries the speaker's address and matching uuid, so DeviceCommands aims every call
     * on item at this speaker.
     */
    DeviceItem item = device(speaker, "uuid-kitchen");

    @After
    public void stop() {
        speaker.stop();
        if (other != null) other.stop();
    }

    static DeviceItem device(SpeakerStandIn s, String uuid) {
        DeviceItem d = new DeviceItem();
        d.ip = s.address();
        d.uuid = uuid;
        return d;
    }

    /** Runs a command and returns the body the speaker answered (or "failure: ..."). */
    static String call(Consumer<ResponseCallback> command) {
        // The AtomicReference carries the result from whichever thread runs the callback to the
        // test thread. Null means no answer yet, so both onSuccess and onFailure store a non-null
        // value to end the wait.
        AtomicReference<String> result = new AtomicReference<>();
        command.accept(new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                // Only the body is kept, so callers compare plain text such as "OK".
                result.set(((HttpResponse) object).content);
            }

            @Override
            public void onFailure(Exception e) {
                // The prefixed exception text can never equal an expected body, so a failure shows
                // up in the assertion message instead of passing silently.
                result.set("failure: " + e);
            }
        });
        TestSupport.waitUntil(() -> result.get() != null);
        return result.get();
    }

    /** Result of a StatusCallback: the body, the parsed status or the error. */
    static class Status implements DeviceCommands.StatusCallback {
        /**
         * The fields are volatile because the callback may run on another thread while await()
         * polls them.
         */
        volatile String content;
        volatile DeviceStatus status;
        volatile Throwable error;

        @Override
        public void onStatus(String content, DeviceStatus status) {
            this.content = content;
            this.status = status;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
        }

        Status await() {
            // Waits on content or error rather than status, so the wait also ends when the
            // callback delivers a null status.
            TestSupport.waitUntil(() -> content != null || error != null);
            return this;
        }
    }

    static class Text implements DeviceCommands.TextCallback {
        volatile String content;
        volatile Throwable error;

        @Override
        public void onResult(String content) {
            this.content = content;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
        }

        Text await() {
            TestSupport.waitUntil(() -> content != null || error != null);
            return this;
        }
    }

    static class ApList implements DeviceCommands.ApListCallback {
        volatile String content;
        volatile List<WifiAp> aps;
        volatile Throwable error;

        @Override
        public void onApList(String content, List<WifiAp> apList) {
            // aps is written before content and await() watches only content, so once await()
            // returns, aps is already set.
            this.aps = apList;
            this.content = content;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
        }

        ApList await() {
            TestSupport.waitUntil(() -> content != null || error != null);
            return this;
        }
    }

    DeviceStatus statusOf(DeviceItem d) {
        Status s = new Status();
        // Fails the test at once on an error, so callers can use the returned status directly.
        DeviceCommands.getDeviceStatus(d, s);
        assertNull(s.await().error);
        return s.status;
    }

    static String text(Consumer<Text> command) {
        Text t = new Text();
        command.accept(t);
        assertNull(t.await().error);
        return t.content;
    }

    void waitForCommand(SpeakerStandIn s, String command) {
        // For commands that take no callback, the command text appears in received() once the
        // speaker has handled it.
        TestSupport.waitUntil(() -> s.received().contains(command));
    }

    @Test
    public void getDevicePropertyReadsTheStatusIntoTheItem() {
        Status cb = new Status();
        // A null second argument asks for the status of item itself.
        DeviceCommands.getDeviceProperty(item, null, cb);
        cb.await();

        assertEquals(Arrays.asList("getStatusEx"), speaker.received());
        assertNull(cb.error);
        assertTrue(cb.content.contains("\"DeviceName\":\"Kitchen\""));
        // The callback's DeviceStatus is the very object stored on item, as assertSame shows.
        assertSame(cb.status, item.status);
        assertEquals("uuid-kitchen", item.status.uuid);
        assertEquals("Kitchen", item.status.deviceName);
        assertEquals(-50, item.status.rssi);
    }

    @Test
    public void getDevicePropertyAsksTheMasterForItsSlave() {
        other = new SpeakerStandIn("Bedroom", "uuid-bedroom").start();
        speaker.addSlave(other);
        DeviceItem slave = device(other, "uuid-bedroom");

        Status cb = new Status();
        // With a slave argument, the request goes only to the master as getStatusEx:ip:<slave
        // address>, and the slave itself receives nothing.
        DeviceCommands.getDeviceProperty(item, slave, cb);
        cb.await();

        assertEquals(Arrays.asList("getStatusEx:ip:" + other.address()), speaker.received());
        assertTrue(other.received().isEmpty());
        // The slave's status is stored on the master's item.
        assertEquals("uuid-bedroom", item.status.uuid);
        assertTrue(item.status.grouped);
        assertEquals("uuid-kitchen", item.status.masterUuid);
        assertNull(slave.status);
    }

    @Test
    public void getDeviceStatusUpdatesTheItemAndByAddressOnlyAnswers() {
        DeviceStatus status = statusOf(item);
        assertSame(status, item.status);
        assertEquals("HomeNet", item.status.essid);

        Status byAddress = new Status();
        // getDeviceStatusByAddress has no DeviceItem to update and only reports the parsed status,
        // so item.status still holds the object from the first call.
        DeviceCommands.getDeviceStatusByAddress(speaker.address(), byAddress);
        byAddress.await();
        assertEquals("uuid-kitchen", byAddress.status.uuid);
        assertSame(status, item.status);
        assertEquals(Arrays.asList("getStatusEx", "getStatusEx"), speaker.received());
    }

    @Test
    public void aSpeakerThatDoesNotAnswerGivesOnError() {
        // With the speaker stopped, every request fails, and each of the four callback kinds must
        // report through onError rather than through its success method.
        speaker.stop();
        Status property = new Status();
        DeviceCommands.getDeviceProperty(item, null, property);
        Status status = new Status();
        DeviceCommands.getDeviceStatus(item, status);
        ApList aps = new ApList();
        DeviceCommands.getApList(item, aps);
        Text shutdown = new Text();
        DeviceCommands.getShutdown(item, shutdown);

        assertNotNull(property.await().error);
        assertNotNull(status.await().error);
        assertNotNull(aps.await().error);
        assertNotNull(shutdown.await().error);
        assertNull(property.status);
        assertNull(aps.aps);
        // The failed request leaves item.status as it was, here still null.
        assertNull(item.status);
    }

    @Test
    public void anUnparseableStatusGivesOnErrorAndKeepsTheOldStatus() {
        DeviceStatus before = new DeviceStatus();
        item.status = before;
        // register replaces the speaker's answer to getStatusEx with text that cannot be parsed as
        // a status.
        speaker.register("getStatusEx", a -> "garbage");

        Status cb = new Status();
        DeviceCommands.getDeviceProperty(item, null, cb);
        cb.await();

        assertNotNull(cb.error);
        // When parsing fails, onStatus is not called at all, not even with the raw body, so
        // content stays null.
        assertNull(cb.content);
        // The earlier status object is not replaced by a failed parse.
        assertSame(before, item.status);
    }

    @Test
    public void rebootAndRestoreToDefault() {
        // reboot takes a bare address, while restoreToDefault takes the item.
        assertEquals("OK", call(cb -> DeviceCommands.reboot(speaker.address(), cb)));
        assertEquals("1", speaker.state.get("rebooted"));

        // The name is changed on the speaker first, so reading Kitchen afterwards shows the
        // restore reset it.
        speaker.state.put("DeviceName", "Renamed");
        assertEquals("OK", call(cb -> DeviceCommands.restoreToDefault(item, cb)));
        assertEquals(Arrays.asList("reboot", "restoreToDefault"), speaker.received());
        assertEquals("Kitchen", statusOf(item).deviceName);
    }

    @Test
    public void getApListParsesTheNetworks() {
        ApList cb = new ApList();
        DeviceCommands.getApList(item, cb);
        cb.await();

        assertEquals("wlanGetApListEx", speaker.lastReceived());
        // The raw body reaches the callback unchanged, alongside the parsed list.
        assertTrue(cb.content.startsWith("{\"res\":\"3\",\"aplist\":["));
        assertEquals(3, cb.aps.size());
        WifiAp home = cb.aps.get(0);
        assertEquals("HomeNet", home.ssid);
        assertEquals("WPA2PSK", home.auth);
        assertEquals("AES", home.encryption);
        assertEquals(80, home.signalStrength);
        assertEquals(6, home.channel);
        assertEquals("00:11:22:33:44:01", home.bssid);
        assertEquals("NONE", cb.aps.get(1).auth);
        assertEquals(15, cb.aps.get(2).signalStrength);
    }

    @Test
    public void aTruncatedApListKeepsTheCompleteEntries() {
        // setTruncateApList makes the speaker cut its answer off partway through the list.
        speaker.setTruncateApList(true);
        ApList cb = new ApList();
        DeviceCommands.getApList(item, cb);
        cb.await();

        assertNull(cb.error);
        // The body passed on ends right after the last complete entry and is closed with ]}; only
        // the two complete entries are parsed, and the cut third one is dropped without an error.
        assertTrue(cb.content, cb.content.endsWith("\"CafeOpen\",\"extch\":\"0\"}]}"));
        assertEquals(2, cb.aps.size());
        assertEquals("HomeNet", cb.aps.get(0).ssid);
        assertEquals("CafeOpen", cb.aps.get(1).ssid);
        assertEquals(40, cb.aps.get(1).signalStrength);
    }

    @Test
    public void languageSsidAndGroupNameShowInTheStatusWhateverTheirLetters() {
        // This setLanguage overload has no callback, so the test waits for the command in
        // received() before reading the status.
        DeviceCommands.setLanguage(item, "de_de");
        waitForCommand(speaker, "setLanguage:de_de");
        assertEquals("de_de", statusOf(item).language);

        assertEquals("OK", call(cb -> DeviceCommands.setLanguage(item, "fr_fr", cb)));
        // Values with spaces, a percent sign and digits must reach the speaker literally, as the
        // received() check below confirms.
        assertEquals("OK", call(cb -> DeviceCommands.setSsid(item, "Attic Speaker 2", cb)));
        assertEquals("OK", call(cb -> DeviceCommands.setGroupName(item, "Salle 100% Jazz", cb)));

        DeviceStatus s = statusOf(item);
        assertEquals("fr_fr", s.language);
        assertEquals("Attic Speaker 2", s.ssid);
        assertEquals("Salle 100% Jazz", s.groupName);
        assertTrue(speaker.received().containsAll(Arrays.asList(
                "setLanguage:fr_fr", "setSSID:Attic Speaker 2", "setGroupName:Salle 100% Jazz")));
    }

    @Test
    public void setNetworkSendsAFlagForANonEmptyName() {
        // A non-empty name is sent with the flag 1 in front of it.
        DeviceCommands.setNetwork(item, "abc");
        waitForCommand(speaker, "setNetwork:1:abc");
        assertEquals("abc", speaker.state.get("network"));

        // An empty name sends the flag 0 followed by an empty value.
        assertEquals("OK", call(cb -> DeviceCommands.setNetwork(item, "", cb)));
        assertEquals("setNetwork:0:", speaker.lastReceived());
        assertEquals("", speaker.state.get("network"));
    }

    @Test
    public void playerModeSelfCheckAndKeyPress() {
        // A null item must send nothing and must not throw; received() below lists only the three
        // commands sent to item.
        DeviceCommands.setPlayerMode(null, "bluetooth");
        DeviceCommands.setPlayerMode(item, "line-in");
        waitForCommand(speaker, "setPlayerCmd:switchmode:line-in");
        DeviceCommands.startCheck(item);
        waitForCommand(speaker, "StartCheck");
        DeviceCommands.mcuKeyShortClick(item, 3);
        waitForCommand(speaker, "MCUKeyShortClick:3");

        assertEquals(Arrays.asList("setPlayerCmd:switchmode:line-in", "StartCheck", "MCUKeyShortClick:3"),
                speaker.received());
        assertEquals("line-in", speaker.state.get("playmode"));
        assertEquals("1", speaker.state.get("checkStarted"));
        assertEquals("3", speaker.state.get("lastKey"));
    }

    @Test
    public void weatherLocationAndTimeSync() {
        // The non-ASCII name must arrive intact, and the command carries a trailing colon after
        // it.
        assertEquals("OK", call(cb -> DeviceCommands.setWeatherLocation(item, "São Paulo", cb)));
        assertEquals("setWeatherLocation:São Paulo:", speaker.lastReceived());
        String weather = call(cb -> DeviceCommands.getWeatherInfo(item, cb));
        assertTrue(weather, weather.contains("\"location\":\"São Paulo\""));

        // The time string is sent and stored exactly as given.
        assertEquals("OK", call(cb -> DeviceCommands.timeSync(item, "20240501120000", cb)));
        assertEquals("timeSync:20240501120000", speaker.lastReceived());
        assertEquals("20240501120000", speaker.state.get("timeSync"));
    }

    @Test
    public void sleepTimerSetAndRead() {
        assertEquals("OK", text(cb -> DeviceCommands.setShutdown(item, 1800, cb)));
        assertEquals("1800", text(cb -> DeviceCommands.getShutdown(item, cb)));

        // A zero timer goes out as setShutdown:-1 and reads back as -1, so the command maps 0 to
        // -1 before sending.
        assertEquals("OK", text(cb -> DeviceCommands.setShutdown(item, 0, cb)));
        assertEquals("-1", text(cb -> DeviceCommands.getShutdown(item, cb)));
        assertEquals(Arrays.asList("setShutdown:1800", "getShutdown", "setShutdown:-1", "getShutdown"),
                speaker.received());
    }

    @Test
    public void alarmsOfAMasterGoDirectly() {
        // With the role master, commands go straight to the device without the SlaveIP prefix.
        item.role = "master";
        assertEquals("OK", call(cb -> DeviceCommands.setAlarmTone(item, 2, cb)));
        String alarms = call(cb -> DeviceCommands.getAlert(item, cb));

        assertEquals(Arrays.asList("talksetAlarmTone:2", "alertget"), speaker.received());
        assertTrue(alarms, alarms.contains("\"tone\":\"2\""));
    }

    @Test
    public void alarmsOfASlaveGoThroughItsMaster() {
        // Adding the master to DeviceManager2 lets the slave's masterId resolve to the kitchen
        // item; the next test shows that with an unknown master nothing is sent.
        DeviceManager2.getInstance().addDevice(item);
        other = new SpeakerStandIn("Bedroom", "uuid-bedroom").start();
        speaker.addSlave(other);
        DeviceItem slave = device(other, "uuid-bedroom");
        slave.role = "slave";
        slave.masterId = "uuid-kitchen";

        assertEquals("OK", call(cb -> DeviceCommands.setAlarmTone(slave, 4, cb)));
        String alarms = call(cb -> DeviceCommands.getAlert(slave, cb));

        // Each command goes to the master prefixed with SlaveIP:<slave address>:, and only the
        // slave's alarmTone changes while the master keeps its own value of 1.
        assertEquals(Arrays.asList("SlaveIP:" + other.address() + ":talksetAlarmTone:4",
                "SlaveIP:" + other.address() + ":alertget"), speaker.received());
        assertEquals("4", other.state.get("alarmTone"));
        assertEquals("1", speaker.state.get("alarmTone"));
        assertTrue(alarms, alarms.contains("\"tone\":\"4\""));
    }

    @Test
    public void alarmsOfASlaveWithAnUnknownMasterSendNothing() {
        DeviceItem slave = device(speaker, "uuid-orphan");
        slave.role = "slave";
        slave.masterId = "uuid-nowhere";
        AtomicReference<Object> answered = new AtomicReference<>();
        ResponseCallback cb = new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                answered.set(object);
            }

            @Override
            public void onFailure(Exception e) {
                answered.set(e);
            }
        };

        // No request is made and neither callback runs; idling the main looper first lets any
        // callback posted there run before the checks.
        DeviceCommands.getAlert(slave, cb);
        DeviceCommands.setAlarmTone(slave, 3, cb);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(answered.get());
        assertTrue(speaker.received().isEmpty());
    }

    @Test
    public void equalizerSettingsShowInGetEq() {
        // The three settings read back in one EQGet body; setEqEnabled(false) sends EQDisable and
        // true sends EQEnable.
        assertEquals("OK", call(cb -> DeviceCommands.setTreble(item, 5, cb)));
        assertEquals("OK", call(cb -> DeviceCommands.setBass(item, -3, cb)));
        assertEquals("OK", call(cb -> DeviceCommands.setEqEnabled(item, false, cb)));
        assertEquals("{\"EQStat\":\"off\",\"treble\":\"5\",\"bass\":\"-3\"}",
                call(cb -> DeviceCommands.getEq(item, cb)));

        assertEquals("OK", call(cb -> DeviceCommands.setEqEnabled(item, true, cb)));
        assertTrue(call(cb -> DeviceCommands.getEq(item, cb)).startsWith("{\"EQStat\":\"on\""));
        assertEquals(Arrays.asList("EQSet:Treble:5", "EQSet:Bass:-3", "EQDisable", "EQGet", "EQEnable", "EQGet"),
                speaker.received());
    }
}
