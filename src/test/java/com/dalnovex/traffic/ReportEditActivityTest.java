/*
 * Robolectric tests of ReportEditActivity, the screen that edits one stored report. They cover
 * text fields with a live preview, pickers for type, date, time and county, status buttons and the
 * deadline card, and the copy, share and police-site actions. They also cover media tiles with the
 * picker, viewer and thumbnails, and deletion. setUp stores report 7 with two small JPEG photos
 * and opens the screen on it. stored() rereads reports.json so each check sees what was saved, not
 * only the in-memory record. tearDown waits for the activity's executor so thumbnail work cannot
 * run into the next test.
 */
package com.dalnovex.traffic;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.text.InputType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import app.location.*;

import java.io.OutputStream;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ReportEditActivityTest {
	Context app = RuntimeEnvironment.getApplication();
	ActivityController<ReportEditActivity> ctl;
	ReportEditActivity a;
	Uri p1, p2;

	@Before
	public void setUp() throws Exception {
		ReportStore.reports = null;
		p1 = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
		p2 = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
		List<ReportRecord> list = ReportStore.INSTANCE.loadReports(app);
		// Taken now at 42 km/h, with plate, type and county empty. The empty county is what makes
		// the site button ask for a county, and a time of now gives 7 days left.
		list.add(new ReportRecord(7, now(), 25.03361, 121.5, "中正路", "", 42, "", "", "",
			new ArrayList<>(List.of(p1.toString(), p2.toString())), 0, 0, ""));
		ReportStore.INSTANCE.saveReports(app);
		// First native decode on this thread: two pool threads starting it at once can abort the JVM.
		app.getContentResolver().loadThumbnail(p1, new android.util.Size(8, 8), null);
		// The id extra must be a long to match the stored report.
		ctl = Robolectric.buildActivity(ReportEditActivity.class, new Intent().putExtra("id", 7L)).setup();
		a = ctl.get();
	}

	@After
	public void tearDown() throws Exception {
		// Waiting here keeps background thumbnail loads from touching a later test's media store.
		a.executor.shutdown();
		a.executor.awaitTermination(10, TimeUnit.SECONDS);
	}

	// The app's classes read Robolectric's clock (instrumentedPackages).
	static long now() {
		return ShadowSystem.currentTimeMillis();
	}

	// A MediaStore row; an image gets a small red JPEG written into it.
	Uri media(Uri collection, String mime) throws Exception {
		ContentValues v = new ContentValues();
		// nanoTime keeps each display name distinct between rows.
		v.put(MediaStore.MediaColumns.DISPLAY_NAME, "m" + System.nanoTime());
		v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
		Uri u = app.getContentResolver().insert(collection, v);
		if (mime.startsWith("image")) {
			Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.RED);
			try (OutputStream o = app.getContentResolver().openOutputStream(u)) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, o);
			}
		}
		return u;
	}

	// What reports.json holds, read without disturbing the cache the screen works on.
	ReportRecord stored() {
		// Loading with a null cache reads the file; the screen's cache is put back afterwards, so
		// its record stays the one it edits.
		ArrayList<?> cache = ReportStore.reports;
		ReportStore.reports = null;
		List<?> l = ReportStore.INSTANCE.loadReports(app);
		ReportStore.reports = cache;
		return l.isEmpty() ? null : (ReportRecord) l.get(0);
	}

	boolean exists(Uri u) {
		try (Cursor c = app.getContentResolver().query(u, null, null, null, null)) {
			return c != null && c.getCount() > 0;
		}
	}

	/**
	 * Depth-first collection of every TextView under v, which includes buttons and edit fields.
	 */
	static void views(View v, List<TextView> out) {
		if (v instanceof TextView) out.add((TextView) v);
		if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) views(g.getChildAt(i), out);
	}

	/**
	 * Matches exact text or a hint starting with s, and the first match in tree order wins. It
	 * throws when no view matches, so a missing control fails the test by name.
	 */
	TextView find(String s) {
		List<TextView> out = new ArrayList<>();
		views(a.getWindow().getDecorView(), out);
		for (TextView t : out) if (s.equals(t.getText().toString()) || t.getHint() != null && t.getHint().toString().startsWith(s)) return t;
		throw new AssertionError(s);
	}

	/**
	 * Each media tile is a FrameLayout whose first child is the thumbnail ImageView.
	 */
	ImageView tile(int i) {
		return (ImageView) ((FrameLayout) a.mediaRow.getChildAt(i)).getChildAt(0);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idling after the click runs the dialog's callback and anything it posts.
	 */
	static void click(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	String clip() {
		return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void typedFieldsFollowPreviewAndSaveOnPause() {
		assertNotNull("GPS and speed shown", find("GPS 25.03361, 121.50000　拍攝時車速 42 km/h"));
		find("例：ABC").setText("abc");
		((EditText) find("例：ABC")).append("-1234");
		assertTrue("plate upper-cased, preview per keystroke", a.copyText.getText().toString().startsWith("車牌號碼：ABC-1234\n"));
		find("路名").setText("民生路口");
		assertTrue("place preview", a.copyText.getText().toString().contains("違規地點：民生路口（GPS 25.03361, 121.50000）\n"));
		find("例：未停讓").setText("影片 0:25");
		assertTrue("note preview", a.copyText.getText().toString().contains("補充說明：影片 0:25\n"));
		// Surrounding spaces must be trimmed before saving.
		find("案件編號").setText(" A123 ");
		// Pausing writes the typed fields to reports.json.
		ctl.pause();
		ReportRecord s = stored();
		assertEquals("saved on pause", "ABC-1234|民生路口|影片 0:25|A123", s.plate + "|" + s.address + "|" + s.note + "|" + s.caseNo);
	}

	@Test
	public void typeFromListOrTypedIn() {
		a.typeBtn.performClick();
		// A list choice is saved at once and becomes the button label.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("type from list", "闖紅燈", stored().type);
		assertEquals("闖紅燈", a.typeBtn.getText().toString());
		a.typeBtn.performClick();
		CharSequence[] items = shadowOf(dialog()).getItems();
		assertEquals("其他（自己輸入）", items[items.length - 1].toString());
		// The last item opens a free-text box filled with the current type; its text is trimmed
		// when confirmed.
		shadowOf(dialog()).clickOnItem(items.length - 1);
		EditText e = (EditText) shadowOf(dialog()).getView();
		assertEquals("typed-in field starts with the type", "闖紅燈", e.getText().toString());
		e.setText(" 亂鳴喇叭 ");
		click(BUTTON_POSITIVE);
		assertEquals("typed-in type", "亂鳴喇叭", stored().type);
	}

	@Test
	public void dateThenTimePickers() {
		a.timeBtn.performClick();
		((DatePickerDialog) dialog()).updateDate(2024, 1, 29);
		click(BUTTON_POSITIVE);
		((TimePickerDialog) dialog()).updateTime(21, 7);
		click(BUTTON_POSITIVE);
		assertEquals("stored date and time", "2024/2/29 (週四) 21:07", a.dateFmt.format(new Date(stored().time)));
		assertTrue(a.timeBtn.getText().toString().startsWith("2024/2/29 (週四) 21:07"));
	}

	@Test
	public void countyFromListSetsPoliceSite() {
		a.countyBtn.performClick();
		// Item 1 of the county list; the police-site button label follows the county.
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("county stored", "新北市", stored().county);
		assertEquals("police site follows", "複製並開啟「新北市」檢舉網頁", a.webBtn.getText().toString());
	}

	@Test
	public void statusButtonsAndCard() {
		assertTrue("deadline card", a.deadline.getText().toString().endsWith("還剩 7 天）"));
		long before = now();
		// The second status button marks the report sent and stamps sentAt with the current time.
		a.statusRow.getChildAt(1).performClick();
		long sent = stored().sentAt;
		assertTrue("已送出 stamps sentAt", sent >= before && sent <= now());
		assertEquals("card shows status", "目前進度：已送出", a.deadline.getText().toString());
		// Five minutes later, pressing the sent button again leaves sentAt unchanged, so it is
		// stamped only once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		a.statusRow.getChildAt(2).performClick();
		assertEquals("成立", 2, stored().status);
		a.statusRow.getChildAt(1).performClick();
		assertEquals("stamped once", sent, stored().sentAt);
		// Back to pending (status 0), the card shows the deadline again.
		a.statusRow.getChildAt(0).performClick();
		assertEquals("待送出", 0, stored().status);
		assertTrue("card back to deadline", a.deadline.getText().toString().endsWith("還剩 7 天）"));
	}

	@Test
	public void copyPutsReportOnClipboard() {
		find("複製檢舉內容").performClick();
		assertEquals(ReportStore.formatReport(a.r), clip());
		assertEquals("已複製，可以貼到檢舉網頁", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openSiteAsksFirstThenOffersCountyList() {
		// With plate and type empty, the button asks first. After confirming, with no county set,
		// it offers the county list and starts nothing.
		a.webBtn.performClick();
		assertEquals("asks when plate or type empty", "車牌號碼或違規類型還沒填，確定要先開檢舉網頁嗎？", shadowOf(dialog()).getMessage().toString());
		click(BUTTON_POSITIVE);
		assertEquals("county list when no county", "檢舉縣市", shadowOf(dialog()).getTitle().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void openSiteCopiesOpensCountySiteAndAsksIfSent() {
		a.r.plate = "ABC-1234";
		a.r.type = "闖紅燈";
		a.r.county = "臺中市";
		a.webBtn.performClick();
		assertEquals("text copied", ReportStore.formatReport(a.r), clip());
		Intent i = shadowOf(a).getNextStartedActivity();
		// Taichung's county site is opened with ACTION_VIEW after the report text is copied.
		assertEquals("county's police site", Intent.ACTION_VIEW + " https://tvrweb.police.taichung.gov.tw", i.getAction() + " " + i.getDataString());
		// A pause and resume stand in for the trip to the browser; 300 ms later the screen asks
		// whether the report was sent, and yes sets status 1.
		ctl.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("back from browser asks", "在檢舉網頁上送出了嗎？", shadowOf(dialog()).getMessage().toString());
		click(BUTTON_POSITIVE);
		assertEquals("已送出 on yes", 1, stored().status);
	}

	@Test
	public void shareSendsPhotosToAnotherApp() {
		find("分享照片／影片到其他 App").performClick();
		// The share goes through a chooser, whose inner intent carries both media uris and the
		// report text.
		Intent s = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, s.getAction());
		assertEquals(List.of(p1, p2), s.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class));
		assertEquals(ReportStore.formatReport(a.r), s.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pickerAddsMedia() throws Exception {
		// With two media tiles, index 2 is the tile that opens the picker.
		a.mediaRow.getChildAt(2).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
		Uri v = media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4");
		Intent data = new Intent().setData(v);
		// The picker answers with the new video as data and p1, already on the report, in the clip
		// data.
		data.setClipData(ClipData.newRawUri("", p1));
		shadowOf(a).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, data);
		assertEquals("video added, known photo not twice", List.of(p1.toString(), p2.toString(), v.toString()), stored().media);
		assertEquals("video tile", "▶", ((TextView) ((FrameLayout) a.mediaRow.getChildAt(2)).getChildAt(1)).getText().toString());
	}

	@Test
	public void requestCodeSequenceEndsWhenTheNextValueIsNull() {
		// A sequence whose next value is always null yields one first code of at least 65536 and
		// then ends.
		Iterator<Integer> codes = new sequence.GeneratorSequence<Integer>(previous -> null).iterator();
		assertTrue(codes.next() >= 65536);
		assertFalse(codes.hasNext());
		assertThrows(NoSuchElementException.class, codes::next);
	}

	@Test
	public void tapTileViewsItLongPressTakesItOff() {
		tile(0).performClick();
		Intent v = shadowOf(a).getNextStartedActivity();
		assertEquals("tap views the photo", Intent.ACTION_VIEW + " " + p1 + " image/*", v.getAction() + " " + v.getData() + " " + v.getType());
		tile(0).performLongClick();
		// Confirming the long-press dialog removes the uri from the report only.
		click(BUTTON_POSITIVE);
		assertEquals("long-press takes it off", List.of(p2.toString()), stored().media);
		assertTrue("file stays in the gallery", exists(p1));
	}

	@Test
	public void thumbnailsLoad() throws Exception {
		// Shutting down and awaiting the executor waits for every queued thumbnail load; idling
		// then applies the bitmaps posted to the main thread.
		a.executor.shutdown();
		assertTrue(a.executor.awaitTermination(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap b = ((BitmapDrawable) tile(1).getDrawable()).getBitmap();
		int px = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// JPEG is lossy, so the check tolerates red below 255 and some green.
		assertTrue("thumbnail of the red photo: " + Integer.toHexString(px), Color.red(px) > 200 && Color.green(px) < 60);
	}

	void delete(int item) {
		find("刪除這筆檢舉").performClick();
		shadowOf(dialog()).clickOnItem(item);
		// Either delete choice finishes the screen and leaves no stored record; item 0 keeps the
		// media and item 1 deletes it from the media store.
		assertTrue("record deleted", a.isFinishing() && stored() == null);
	}

	@Test
	public void deleteRecordOnlyKeepsPhotos() {
		delete(0);
		assertTrue("photos kept", exists(p1) && exists(p2));
	}

	@Test
	public void deleteWithPhotosRemovesThem() {
		delete(1);
		assertFalse("photos deleted", exists(p1) || exists(p2));
	}

	@Test
	public void backArrowAndUnknownIdClose() {
		find("‹").performClick();
		assertTrue("back arrow", a.isFinishing());
		// An id with no stored report closes the screen at once and leaves r null.
		ReportEditActivity b = Robolectric.buildActivity(ReportEditActivity.class, new Intent().putExtra("id", 99L)).setup().get();
		assertTrue("unknown id", b.isFinishing() && b.r == null);
	}

	@Test
	public void inputFieldMasks() {
		// The change callback must not fire when a field receives its start value.
		kotlin.jvm.functions.Function1<Object, Object> never = x -> { throw new AssertionError("the start value fired"); };
		// The last argument picks the input mask: 4 gives upper-case single-line text without
		// suggestions, 8 gives multi-line with at least two lines, and 12 gives plain single-line
		// text.
		EditText plate = ReportEditActivity.createInputField(a, "", "x", never, 4);
		EditText multi = ReportEditActivity.createInputField(a, "", "x", never, 8);
		EditText plain = ReportEditActivity.createInputField(a, "", "x", never, 12);
		assertEquals("4: one line, capitals", TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_CHARACTERS | TYPE_TEXT_FLAG_NO_SUGGESTIONS, plate.getInputType());
		assertEquals("8: several lines", TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_MULTI_LINE, multi.getInputType());
		assertEquals(2, multi.getMinLines());
		assertEquals("12: plain one line", TYPE_CLASS_TEXT, plain.getInputType());
	}

	@Test
	public void deadlineCardBranches() {
		long noon = ReportStore.toNoon(now());
		// Days back from today's noon. At 8 days the deadline has passed (gray). At 7 it is the
		// last day (red). At 5, 2 days are left (red). At 4, 3 days are left (orange).
		int[] back = {8, 7, 5, 4};
		String[] text = {"已超過 7 天檢舉期限", "今天是最後一天", "還剩 2 天", "還剩 3 天"};
		int[] color = {ViewFactory.colorGray, ViewFactory.colorRed, ViewFactory.colorRed, ViewFactory.colorOrange};
		for (int i = 0; i < 4; i++) {
			a.r.time = noon - back[i] * 86400000L;
			a.updateViews();
			card(text[i], color[i]);
		}
		// A non-pending status replaces the deadline with the status, on navy.
		a.r.status = 3;
		a.updateViews();
		card("目前進度：不成立", ViewFactory.colorNavy);
	}

	void card(String text, int color) {
		assertTrue(a.deadline.getText() + " / " + text, a.deadline.getText().toString().contains(text));
		// The card's background is a GradientDrawable whose fill colour encodes urgency.
		assertEquals(text, color, ((GradientDrawable) a.deadline.getBackground()).getColor().getDefaultColor());
	}

	@Test
	public void formatReportBlankFieldsAndNote() {
		long t = new GregorianCalendar(2024, 0, 15, 8, 5).getTimeInMillis();
		// Address is a space, plate is empty and type is two spaces, so all three show the
		// placeholder. The note is trimmed of its spaces and newline.
		ReportRecord r = new ReportRecord(1, t, 0, 0, " ", "", -1, "", "  ", " 影片 0:25 \n", new ArrayList<>(), 0, 0, "");
		assertEquals("車牌號碼：（請填寫）\n違規時間：2024年1月15日 08時05分\n違規地點：（請填寫）\n違規事實：（請填寫）\n補充說明：影片 0:25\n影像畫面已燒錄拍攝時間及 GPS 座標。",
			ReportStore.formatReport(r));
		// A note that is only whitespace drops its line from the text entirely.
		r.note = " \n";
		assertFalse("blank note left out", ReportStore.formatReport(r).contains("補充說明"));
	}
}
