/*
 * Plays the collar through Robolectric's Bluetooth shadows. collar() rebuilds the fake device
 * before each test: a data service whose notify characteristic the tests set to stand for the
 * collar's replies, plus a device-info service that holds firmware and motion versions. bind()
 * drives the first tab's bonding flow up to a connected collar. The tests then set FFF4 values and
 * advance the main looper (poll) or call the GATT callback themselves, and check screens,
 * preferences, the frames written to the collar and the records the local server received. JUnit
 * runs the superclass @Before first, so the server and proxy are in place before collar() runs.
 */
package com.pelrira;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvafen.activity.first.DiaryActivity;
import com.belvafen.activity.first.LinkiSetActivity;
import com.belvafen.activity.first.UnbondActivity;
import com.belvafen.db.DogDB;
import com.belvafen.net.NetConstant;
import com.belvafen.db.DiaryDB;
import com.belvafen.eneity.dog;
import com.belvafen.test.ActionData;
import com.belvafen.test.Constant;
import com.belvafen.test.XMLParser;
import com.pelrira.Bluetooth.BluetoothBLEManager;
import com.pelrira.Bluetooth.BluetoothConstans;
import com.pelrira.Bluetooth.RefreshHardware;
import com.sun.net.httpserver.HttpContext;

import server.PelriraCenter;

/** J15, J16, J21: the collar played through Robolectric's Bluetooth shadows. */
public class CollarJobsTest extends AppTestBase {
	/**
	 * Fixed collar address. j15 expects the app to store it under "mac" after binding.
	 */
	static final String MAC = "00:11:22:33:44:55";
	BluetoothAdapter adapter;
	BluetoothDevice dev;
	/**
	 * fff4 is the characteristic whose value the tests set as the collar's reply. firmware and
	 * motionVersion hold the versions the app reads before deciding whether to update.
	 */
	BluetoothGattCharacteristic fff4, firmware, motionVersion;

	/**
	 * Makes a characteristic with no permissions, adds it to the service and returns it, so
	 * callers can keep a handle to set values later.
	 */
	static BluetoothGattCharacteristic ch(BluetoothGattService s, String uuid, int props) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), props, 0);
		s.addCharacteristic(c);
		return c;
	}

	/**
	 * Runs before every test, after AppTestBase.startServer, so each test starts with a fresh
	 * device, adapter state and manager singleton.
	 */
	@Before
	public void collar() throws Exception {
		// a fresh app process: the manager singleton of an earlier test holds that test's service
		Field f = BluetoothBLEManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		Context ctx = RuntimeEnvironment.getApplication();
		// Without the BLE system feature the app would not reach the scan path. Without an enabled
		// adapter, bonding asks to turn Bluetooth on instead, as j15 checks.
		shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = ((BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		dev = adapter.getRemoteDevice(MAC);
		final BluetoothGattService fff0 = new BluetoothGattService(UUID.fromString(BluetoothConstans.UUID_SERVICE), 0);
		fff4 = ch(fff0, BluetoothConstans.UUID_CHAR_READ, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		// 0x2902 is the standard Client Characteristic Configuration descriptor. Giving FFF4 this
		// descriptor lets the app turn on notifications for it.
		fff4.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"), 0));
		ch(fff0, BluetoothConstans.UUID_CHAR_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE);
		// The third characteristic's UUID is the service UUID with FFF0 replaced by FFF3.
		ch(fff0, BluetoothConstans.UUID_SERVICE.replace("FFF0", "FFF3"), BluetoothGattCharacteristic.PROPERTY_WRITE);
		final BluetoothGattService dis = new BluetoothGattService(UUID.fromString(BluetoothConstans.UUID_HARDWARES), 0);
		firmware = ch(dis, BluetoothConstans.UUID_HARDWARE, BluetoothGattCharacteristic.PROPERTY_READ);
		firmware.setValue("2.4.7");
		motionVersion = ch(dis, BluetoothConstans.UUID_SOFTWARE, BluetoothGattCharacteristic.PROPERTY_READ);
		motionVersion.setValue("1");
		// The interceptor runs on each connection attempt, so every new BluetoothGatt, including a
		// reconnect, discovers both services and may get FFF4 notifications.
		shadowOf(dev).setGattConnectionInterceptor(g -> {
			shadowOf(g).addDiscoverableService(fff0);
			shadowOf(g).addDiscoverableService(dis);
			shadowOf(g).allowCharacteristicNotification(fff4);
		});
	}

	/**
	 * The device keeps one BluetoothGatt per connection attempt. The last one belongs to the
	 * current connection.
	 */
	BluetoothGatt gatt() {
		List<BluetoothGatt> l = shadowOf(dev).getBluetoothGatts();
		return l.get(l.size() - 1);
	}

	/**
	 * Reads a text view of the newest alert dialog. It fails with a NullPointerException if no
	 * dialog was shown or the dialog lacks that id.
	 */
	static String text(int id) {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString();
	}

	/** Binds the collar from the first tab's bondLinki and connects it; returns the pet card's root view. */
	View bind(SlidingActivity a) throws Exception {
		// The first tab's fragment and the dog list load asynchronously. The bond button needs
		// both.
		waitFor(() -> Constant.getPf() != null && Constant.getDogs() != null);
		View root = Constant.getPf().getView();
		root.findViewById(R.id.bondLinki).performClick();
		// A condition that is already true still runs one idle pass of the main looper, so the
		// scan the click started is registered before its callback is fetched.
		waitFor(() -> true);
		// Handing the device to the single LE scan callback stands for the collar being found. The
		// RSSI and the empty scan record are not checked here.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(dev, -50, new byte[0]);
		// The dialog state text must match exactly, including the trailing newline.
		waitFor(() -> "绑定成功\n".equals(text(R.id.dialogState)));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogOK).performClick();
		waitFor(() -> !shadowOf(dev).getBluetoothGatts().isEmpty());
		// notifyConnection reports the connection to the app's callback. From there the app
		// discovers services and the pet card's walk button appears.
		shadowOf(gatt()).notifyConnection(MAC);
		waitFor(() -> root.findViewById(R.id.walkDog).isShown());
		return root;
	}

	@Test
	public void j15_bindCollarSeeStateAndBatteryThenUnbind() throws Exception {
		signIn("13600000001");
		SlidingActivity a = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		waitFor(() -> Constant.getPf() != null);
		// Bluetooth off: the bond button asks to turn it on
		shadowOf(adapter).setEnabled(false);
		Constant.getPf().getView().findViewById(R.id.bondLinki).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_setting).isShown());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ok).performClick();
		shadowOf(adapter).setEnabled(true);
		// The second byte of FFF4 is the value the battery screen reads. With 90 the test expects
		// "80%" and the full-battery text; j21 uses 40 and expects the low-battery text.
		fff4.setValue(new byte[] { 0, 90 });
		View root = bind(a);
		assertEquals(MAC, a.getSharedPreferences("pelrira", 0).getString("mac", ""));
		assertTrue(root.findViewById(R.id.dogCardViews).isShown());
		assertEquals("小白", ((TextView) root.findViewById(R.id.dogName)).getText().toString());

		root.findViewById(R.id.linkiSet).performClick();
		// The card's settings button only records the next intent. The test builds
		// LinkiSetActivity from that intent itself.
		LinkiSetActivity set = Robolectric.buildActivity(LinkiSetActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		waitFor(() -> "80%".equals(((TextView) set.findViewById(R.id.battyText)).getText().toString()));
		assertEquals("电量充足", ((TextView) set.findViewById(R.id.battyInfo)).getText().toString());

		click(set, "解除绑定");
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_quit).performClick();
		// After unbinding, the first tab switches to its unbound view and shows the success
		// dialog.
		waitFor(() -> root.findViewById(R.id.unbondView).isShown());
		assertEquals("已成功解除绑定", text(R.id.dialog_context));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_cancel).performClick();
		assertEquals(UnbondActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		// The default null makes the check tell an empty stored address apart from a missing key.
		// Unbinding keeps the key but sets it to "".
		assertEquals("", a.getSharedPreferences("pelrira", 0).getString("mac", null));
	}

	@Test
	public void j16_collarActionsBecomeWordsSoundAndDiaryRows() throws Exception {
		// Every media player reports a 1000 ms duration and no preparation delay, so sounds can be
		// prepared and played without real files.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		signIn("13600000002");
		SlidingActivity a = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		fff4.setValue(new byte[] { 0, 90 });
		View root = bind(a);
		// Action texts and their index load in the background. Polling before both flags are set
		// would find no words for an action.
		waitFor(() -> XMLParser.motionTextLoaded && XMLParser.motionIndexLoaded);
		TextView words = (TextView) root.findViewById(R.id.pettext);
		// action 1 counts only after 30 s of the collar's timer
		poll(1);
		assertEquals("", words.getText().toString());
		poll(2);
		// Action 2 maps to either of two phrases, so the test accepts both.
		assertTrue(words.getText().toString(), words.getText().toString().matches("主人，陪我玩嘛！|好开心，摇摇尾巴！"));
		assertTrue(ActionData.isPetIsSaying());
		assertTrue(root.findViewById(R.id.petGif).isShown());
		poll(5);
		String second = words.getText().toString();

		root.findViewById(R.id.dogsay_history).performClick();
		DiaryActivity d = Robolectric.buildActivity(DiaryActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView list = (ListView) d.findViewById(R.id.petsayList);
		// Two rows: one for action 2 and one for action 5. Action 1 produced none.
		assertEquals(2, list.getAdapter().getCount());
		ArrayList<View> out = new ArrayList<View>();
		list.findViewsWithText(out, second, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, out.size());
	}

	/** The collar shows action n; the first tab reads it within its 2 s poll. */
	void poll(int n) {
		// The first byte is the action number and the second keeps the battery at 90. Advancing
		// the clock by 2100 ms passes one 2 s poll interval, so the tab reads the new value
		// exactly once.
		fff4.setValue(new byte[] { (byte) n, 90 });
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	@Test
	public void j21_collarSettingsFirmwareAndResourcePack() throws Exception {
		String me = signIn("13600000003").getLinkiid();
		SlidingActivity a = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		// A settings screen built with no intent and no connection shows the not-connected battery
		// text.
		LinkiSetActivity off = Robolectric.buildActivity(LinkiSetActivity.class).setup().get();
		assertEquals("未连智件", ((TextView) off.findViewById(R.id.battyInfo)).getText().toString());
		click(off, "固件升级");
		// Firmware update with nothing bound stops at a toast and starts no screen.
		assertEquals("设备未绑定", ShadowToast.getTextOfLatestToast());
		fff4.setValue(new byte[] { 0, 40 });
		View root = bind(a);
		root.findViewById(R.id.linkiSet).performClick();
		LinkiSetActivity set = Robolectric.buildActivity(LinkiSetActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		waitFor(() -> "电量不足".equals(((TextView) set.findViewById(R.id.battyInfo)).getText().toString()));
		set.findViewById(R.id.autoSound).performClick();
		set.findViewById(R.id.acceptHeath).performClick();
		// Each click turns its switch off. The test expects the "auto" and "heath" preferences to
		// be written as false, since their default of true would otherwise hide a missing write.
		assertFalse(a.getSharedPreferences("pelrira", 0).getBoolean("auto", true));
		assertFalse(a.getSharedPreferences("pelrira", 0).getBoolean("heath", true));
		assertFalse(ActionData.isAutoSound());

		// resource pack: the server's zip is unpacked into Linki/motion
		File motion = new File(Environment.getExternalStorageDirectory(), "Linki/motion/motion.dat");
		click(set, "更新资源包");
		// 500 is the length of motion.dat in the server's pack. The wait ends once the unpacked
		// file has exactly that size.
		waitFor(() -> motion.length() == 500);
		assertTrue(PelriraCenter.received.stream().anyMatch(r -> r.startsWith("softwaresys ")));

		// motions: version 1 on the collar, 2 on the server; motion.dat goes to the collar frame by frame
		click(set, "更新智件动作");
		List<byte[]> frames = new ArrayList<byte[]>();
		// Loops for up to about 10 s (500 rounds of 20 ms) until the dialog reports no update
		// needed. By then every frame has been sent and answered.
		for (int i = 0; i < 500 && !"已是最新版本\n无需更新".equals(text(R.id.dialogState)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			byte[] frame = shadowOf(gatt()).getLatestWrittenBytes();
			// getLatestWrittenBytes keeps returning the last write until a new one comes. Frames
			// that start with 0x88 are counted only when they differ from the previous one, so
			// each write is recorded once.
			if (frame != null && frame[0] == (byte) 0x88 && (frames.isEmpty() || !Arrays.equals(frame, frames.get(frames.size() - 1)))) {
				frames.add(frame);
				// Each recorded frame gets the collar's 0x01 acknowledgement through the GATT
				// callback, which lets the app send the next frame.
				fff4.setValue(new byte[] { 1 });
				shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), fff4, fff4.getValue());
			}
			Thread.sleep(20);
		}
		assertTrue(PelriraCenter.received.contains("motion {linkiid=" + me + ", version=1}"));
		byte[] dat = Files.readAllBytes(motion.toPath());
		// 500 / 12 is 41 in integer division, so the expected count is 43 frames.
		assertEquals(500 / 12 + 2, frames.size());
		// Frame 1 carries bytes 12 to 23 of motion.dat, placed after two header bytes.
		assertArrayEquals(Arrays.copyOfRange(dat, 12, 24), Arrays.copyOfRange(frames.get(1), 2, 14));
		// The last frame has 0xA0 as its second byte.
		assertEquals((byte) 0xA0, frames.get(frames.size() - 1)[1]);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogOK).performClick();
		// the collar now holds version 2: nothing to send
		motionVersion.setValue("2");
		click(set, "更新智件动作");
		waitFor(() -> PelriraCenter.received.contains("motion {linkiid=" + me + ", version=2}")
				&& "已是最新版本\n无需更新".equals(text(R.id.dialogState)));
		// The app only compared versions this time. The latest written bytes are still the last
		// frame from the earlier transfer.
		assertArrayEquals(frames.get(frames.size() - 1), shadowOf(gatt()).getLatestWrittenBytes());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogOK).performClick();

		// firmware 2.4.7 on the collar, 2.4.8 on the server
		click(set, "固件升级");
		waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
		UpdateHardwareActivity u = Robolectric.buildActivity(UpdateHardwareActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		TextView progress = (TextView) u.findViewById(R.id.mProgressText);
		List<byte[]> commands = new ArrayList<byte[]>();
		int answered = 0;
		// Up to 1600 rounds of 50 ms, about 80 s, until the progress text reports 100%.
		for (int i = 0; i < 1600 && !progress.getText().toString().startsWith("已完成100%"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// each command gets the collar's 0x01 on FFF4; the page's answer is FFF4's value when read
			int step = ActionData.getmHardwareUpdateType();
			// One acknowledgement is sent per new update step. Step 2 gets none through the
			// callback, because its answers come from reading FFF4, which still holds {1}.
			if (step != 2 && step != answered) {
				answered = step;
				// The command is taken before answering, so commands.get(k) is what the app wrote
				// to enter the k-th acknowledged step.
				commands.add(shadowOf(gatt()).getLatestWrittenBytes());
				fff4.setValue(new byte[] { 1 });
				shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), fff4, fff4.getValue());
			}
			Thread.sleep(50);
		}
		assertEquals("固件升级成功", text(R.id.dialog_context));
		// The expected order is clear, command 7, target version 2.4.8 from the server, then
		// command 3.
		assertArrayEquals(RefreshHardware.clearHardware(), commands.get(0));
		assertArrayEquals(RefreshHardware.sendCommend((byte) 7), commands.get(1));
		assertArrayEquals(RefreshHardware.sendVersion(2, 4, 8), commands.get(2));
		assertArrayEquals(RefreshHardware.sendCommend((byte) 3), commands.get(3));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_quit).performClick();
		assertTrue(u.isFinishing());
		// Leaving the update screen resets the update type to 0, so a later update starts from the
		// beginning.
		assertEquals(0, ActionData.getmUpdateType());
		// the collar now holds 2.4.8, the server's newest
		firmware.setValue("2.4.8");
		click(set, "固件升级");
		// With the collar's version equal to the server's newest, only a toast follows and no
		// update screen opens.
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void firmwareUpdateFailsWhenItsFileIsGone() throws Exception {
		UpdateHardwareActivity u = Robolectric.buildActivity(UpdateHardwareActivity.class).setup().get();
		// no firmware file was kept; the collar answers the erase: the first page would be read from it
		ActionData.setmHardwareUpdateType(1);
		BluetoothBLEManager.getInstance(u).onValue(BluetoothConstans.UUID_CHAR_READ, new byte[] { 1 }, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("固件升级失败", text(R.id.dialog_context));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_quit).performClick();
		assertTrue(u.isFinishing());
	}

	@Test
	public void j16_petSoundsAreReleasedAndOneThatWillNotOpenIsSkipped() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((p, s) -> {
			// ASSERT makes any call on a player in a state that does not allow it fail the test. A
			// player that is used after release, or before preparation, is caught here.
			s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			players.add(s);
		});
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		signIn("13600000004");
		// Adds a second dog for this user before the main frame loads.
		DogDB.getInstance(RuntimeEnvironment.getApplication()).insert(Constant.getUser().getLinkiid(), "豆豆", "", "女", "柯基犬", "11", "小型", "2");
		SlidingActivity a = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		fff4.setValue(new byte[] { 0, 90 });
		View root = bind(a);
		waitFor(() -> XMLParser.motionTextLoaded && XMLParser.motionIndexLoaded);
		poll(2);
		poll(5);
		assertEquals(2, players.size());
		// Two actions made two players. The first is in END, so it was released once the second
		// sound started.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		// the sound of the next action will not open: its words show, nothing plays
		DataSource.setFileDescriptorTransform((fd, offset) -> "sound");
		ShadowMediaPlayer.addException(DataSource.toDataSource("sound"), new IOException("no sound"));
		poll(2);
		assertTrue(((TextView) root.findViewById(R.id.pettext)).getText().toString().matches("主人，陪我玩嘛！|好开心，摇摇尾巴！"));
		// The words are shown even though the sound failed, and the saying flag stays false.
		assertFalse(ActionData.isPetIsSaying());
		DataSource.reset();
	}

	@Test
	public void j21_resourcePackDownloadFailureIsShown() throws Exception {
		signIn("13600000005");
		LinkiSetActivity set = Robolectric.buildActivity(LinkiSetActivity.class).setup().get();
		// the server names the pack, but its file cannot be fetched
		HttpContext gone = server.createContext(new URL(NetConstant.ROOTURL + "pelrira.zip").getPath(), ex -> {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		click(set, "更新资源包");
		waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
		// The context is removed again so other tests see the server's normal pack.
		server.removeContext(gone);
	}

	@Test
	public void diarySoundsPlayedOneAfterAnother() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		String me = signIn("13600000006").getLinkiid();
		DiaryDB diary = new DiaryDB(RuntimeEnvironment.getApplication());
		for (String text : new String[] { "汪", "汪汪" }) {
			// Both rows use the same action code and time and differ only in their text, giving
			// two diary rows with sounds.
			diary.insert("D000-Y000-S000-G000-W000-T000-P000-O000-K0001-A0001-L0001", "1", text, "01.02.2015 10:00", me);
		}
		// The diary screen reads the current dog, and playing only proceeds while no pet sound is
		// marked as playing.
		Constant.setDogs(new dog());
		ActionData.setPetIsSaying(false);
		ListView list = (ListView) Robolectric.buildActivity(DiaryActivity.class).setup().get().findViewById(R.id.petsayList);
		list.getAdapter().getView(0, null, list).findViewById(R.id.playerBtn).performClick();
		// The adapter keeps its current player in the private field "player". It is read before
		// the second click replaces it.
		MediaPlayer first = ReflectionHelpers.getField(list.getAdapter(), "player");
		// Two seconds is longer than the 1000 ms duration set by the provider, so the first sound
		// has finished before the second row is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		list.getAdapter().getView(1, null, list).findViewById(R.id.playerBtn).performClick();
		// the first sound's player is let go when the second one plays
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(list.getAdapter(), "player")).isPlaying());
	}
}
