/*
 * Shows one stored traffic-violation report for editing and hands it off to a county's web form.
 * onCreate finds the record whose reportId matches the "id" extra and finishes if there is none.
 * It then builds a scrollable form, and its listener objects receive this activity plus a small
 * integer code. updateViews redraws the labels, the deadline/status card and the copy preview from
 * the shared record r; the record is saved on pause and whenever the status changes. openWebsite
 * copies the formatted text, opens a browser and sets awaitingBrowser, so onResume can post a
 * follow-up prompt while the status is still 0.
 */
package com.dalnovex.traffic;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import tasks.ImageLoadTask;
import tasks.PickResultCallback;

import app.location.AttachmentLongClickListener;
import app.location.CitySource;
import app.location.ClickDispatcher;
import app.location.ItemClickListener;
import app.location.MediaFiles;
import app.location.ReportAction;
import app.location.ReportAddClickListener;
import app.location.ReportSentPrompt;
import app.location.ReportRecord;
import app.location.ReportStore;
import app.location.ReportTextAction;
import app.location.ReportTextWatcher;
import app.location.ReportTypeListener;
import app.location.ViewFactory;
import app.location.ViolationCatalog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class ReportEditActivity extends ComponentActivity {
	/**
	 * The record being edited. It is assigned once in onCreate and stays null only when no record
	 * matched and the activity finished early.
	 */
	public ReportRecord r;
	public LinearLayout body;
	public LinearLayout mediaRow;
	public TextView typeBtn, timeBtn, countyBtn, copyText;
	public Button webBtn;
	public LinearLayout statusRow;
	public TextView deadline;
	/**
	 * Set true only after startActivity succeeds in openWebsite, and cleared by onResume when it
	 * posts the prompt.
	 */
	public boolean awaitingBrowser;

	/**
	 * Main-looper handler, used to post the delayed prompt after returning from the browser.
	 */
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Two worker threads that load media thumbnails for refreshMedia. onDestroy shuts them down.
	 */
	public final ExecutorService executor = Executors.newFixedThreadPool(2);
	/**
	 * The Taiwan locale localises the (E) weekday name. The formatter is used only from
	 * updateViews on the main thread.
	 */
	public final SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy/M/d (E) HH:mm", Locale.TAIWAN);
	public final ActivityResultLauncher<String[]> mediaPicker;

	public ReportEditActivity() {
		ActivityResultContracts.OpenMultipleDocuments contract = new ActivityResultContracts.OpenMultipleDocuments();
		// The launcher is registered in the constructor because registerForActivityResult must be
		// called before the activity is started.
		mediaPicker = registerForActivityResult(contract, new PickResultCallback(3, this));
	}

	// mask 含 4：單行；mask 含 8：不自動轉大寫
	public static EditText createInputField(ReportEditActivity activity, String hint, String value, Function1<Object, Object> onChange, int mask) {
		// Both flags are true when their bit is clear. For example, mask 4 gives single-line with
		// capitals, mask 8 gives multi-line, and mask 12 gives plain single-line text.
		boolean multiLine = (mask & 4) == 0;
		boolean upperCase = (mask & 8) == 0;
		EditText edit = new EditText(activity);
		edit.setText(value);
		edit.setHint(hint);
		edit.setTextSize(16);
		edit.setTextColor(ViewFactory.colorText);
		edit.setHintTextColor(0xFF9AA5B4);
		edit.setBackground(ViewFactory.createRoundedBackground(activity, Color.WHITE, 10, 0xFFD5DCE6));
		edit.setPadding(ViewFactory.dpToPx(activity, 12), ViewFactory.dpToPx(activity, 10),
			ViewFactory.dpToPx(activity, 12), ViewFactory.dpToPx(activity, 10));
		// The multi-line branch wins, so the capitals flag only matters for single-line fields.
		// The plate field (mask 4) gets upper-case letters without suggestions.
		int inputType = InputType.TYPE_CLASS_TEXT;
		if (multiLine) {
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		} else if (upperCase) {
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		}
		edit.setInputType(inputType);
		if (multiLine) {
			edit.setMinLines(2);
			edit.setGravity(Gravity.TOP | Gravity.START);
		}
		// The watcher is added after setText, so filling in the initial value does not trigger
		// onChange.
		edit.addTextChangedListener(new ReportTextWatcher(onChange, activity));
		return edit;
	}

	@Override
	public final void onCreate(Bundle state) {
		super.onCreate(state);
		// A missing extra yields -1, which matches no record unless a record actually has id -1.
		long id = getIntent().getLongExtra("id", -1);
		List<ReportRecord> reports = ReportStore.INSTANCE.loadReports(this);
		ReportRecord found = null;
		Iterator<ReportRecord> it = reports.iterator();
		while (it.hasNext()) {
			ReportRecord c = it.next();
			if (c.reportId == id) {
				found = c;
				break;
			}
		}
		// Returning before any view is built leaves every view field and r null. This is why
		// onPause checks r.
		if (found == null) { finish(); return; }
		r = found;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(ViewFactory.colorNavyDark);
		root.addView(ViewFactory.createTitleBar(this, "檢舉內容"));

		body = new LinearLayout(this);
		body.setOrientation(LinearLayout.VERTICAL);
		int pd = ViewFactory.dpToPx(this, 14);
		body.setPadding(pd, ViewFactory.dpToPx(this, 12), pd, ViewFactory.dpToPx(this, 40));
		ScrollView scroll = new ScrollView(this);
		scroll.setBackgroundColor(ViewFactory.colorBackground);
		scroll.addView(body);
		// Width -1 (match parent), height 0 and weight 1 make the scroll area fill the space left
		// below the title bar.
		root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
		ViewFactory.applyInsetPadding(root, true, true);
		setContentView(root);

		// ---- 開頭：狀態提示卡（顯示期限 / 進度，隨狀態變色）----
		deadline = ViewFactory.createTextView(this, "", 15, Color.WHITE, true);
		deadline.setPadding(ViewFactory.dpToPx(this, 12), ViewFactory.dpToPx(this, 9),
			ViewFactory.dpToPx(this, 12), ViewFactory.dpToPx(this, 9));
		body.addView(deadline);

		// ---- 照片／影片 ----
		addSectionTitle("照片／影片（點一下可播放）");
		mediaRow = new LinearLayout(this);
		mediaRow.setOrientation(LinearLayout.HORIZONTAL);
		HorizontalScrollView hs = new HorizontalScrollView(this);
		hs.setHorizontalScrollBarEnabled(false);
		hs.addView(mediaRow);
		body.addView(hs);
		// This needs mediaRow created just above. It also adds the trailing "add" tile.
		refreshMedia();

		// ---- 車牌號碼 ----
		addSectionTitle("車牌號碼");
		// Mask 4 makes the plate a single-line, upper-case field.
		EditText plateEdit = createInputField(this, "例：ABC-1234", r.plate, new ReportTextAction(this, 1), 4);
		body.addView(plateEdit);

		// ---- 違規類型 ----
		addSectionTitle("違規類型");
		typeBtn = createActionText(new ReportAction(this, 1));
		body.addView(typeBtn);
		TextView lawHint = ViewFactory.createTextView(this,
			"只有法律列舉的項目可以由民眾檢舉（例如紅黃線停車不在其中）。",
			12, ViewFactory.colorGray, false);
		lawHint.setPadding(ViewFactory.dpToPx(this, 4), ViewFactory.dpToPx(this, 4), 0, 0);
		body.addView(lawHint);

		// ---- 違規時間 ----
		addSectionTitle("違規時間");
		timeBtn = createActionText(new ReportAction(this, 2));
		body.addView(timeBtn);

		// ---- 違規地點 ----
		addSectionTitle("違規地點");
		body.addView(createInputField(this, "路名、路口或地標", r.address, new ReportTextAction(this, 2), 8));
		if (r.hasLocation()) {
			int speed = r.speed;
			// Locale.US keeps a dot as the decimal separator, and coordinates show five decimals,
			// e.g. 25.033964 becomes 25.03396. A negative speed leaves out the speed suffix.
			TextView gps = ViewFactory.createTextView(this, String.format(Locale.US, "GPS %.5f, %.5f", r.lat, r.lng) + (speed >= 0 ? "　拍攝時車速 " + speed + " km/h" : ""), 13, ViewFactory.colorGray, false);
			gps.setPadding(ViewFactory.dpToPx(this, 4), ViewFactory.dpToPx(this, 4), 0, 0);
			body.addView(gps);
		}

		// ---- 檢舉縣市 ----
		addSectionTitle("檢舉縣市（依違規地點）");
		countyBtn = createActionText(new ReportAction(this, 3));
		body.addView(countyBtn);

		// ---- 補充說明 ----
		addSectionTitle("補充說明（選填）");
		body.addView(createInputField(this, "例：未停讓斑馬線上的行人；影片第 0:25 秒", r.note, new ReportTextAction(this, 3), 8));

		// ---- 檢舉內容（可選取複製）----
		addSectionTitle("檢舉內容（會複製這段文字）");
		copyText = ViewFactory.createTextView(this, "", 14, ViewFactory.colorText, false);
		copyText.setBackground(ViewFactory.createRoundedBackground(this, 0xFFFFF8EC, 10, 0xFFF3D3A4));
		copyText.setPadding(ViewFactory.dpToPx(this, 12), ViewFactory.dpToPx(this, 10), ViewFactory.dpToPx(this, 12), ViewFactory.dpToPx(this, 10));
		copyText.setTextIsSelectable(true);
		body.addView(copyText);

		// ---- 按鈕區 ----
		LinearLayout btnBox = new LinearLayout(this);
		btnBox.setOrientation(LinearLayout.VERTICAL);
		btnBox.setPadding(0, ViewFactory.dpToPx(this, 12), 0, 0);

		Button copyBtn = ViewFactory.createButton(this, "複製檢舉內容", ViewFactory.colorNavy, Color.WHITE, new ReportAction(this, 4));
		LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(-1, -2);
		clp.bottomMargin = ViewFactory.dpToPx(this, 8);
		btnBox.addView(copyBtn, clp);

		// The label starts empty; updateViews sets it from the chosen county.
		webBtn = ViewFactory.createButton(this, "", ViewFactory.colorOrange, Color.WHITE, new ReportAction(this, 5));
		LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(-1, -2);
		wlp.bottomMargin = ViewFactory.dpToPx(this, 8);
		btnBox.addView(webBtn, wlp);

		Button shareBtn = ViewFactory.createButton(this, "分享照片／影片到其他 App", Color.WHITE, ViewFactory.colorNavy, new ReportAction(this, 0));
		// 白底藍字（次要按鈕）
		shareBtn.setBackground(ViewFactory.createRoundedBackground(this, Color.WHITE, 10, ViewFactory.colorNavy));
		btnBox.addView(shareBtn, new LinearLayout.LayoutParams(-1, -2));

		body.addView(btnBox);

		TextView hint = ViewFactory.createTextView(this,
			"到警察局網頁後：把複製的文字貼到「違規事實／說明」欄，照片影片從相簿「街角通報」資料夾選取上傳，填好個人資料後由你自己按送出。",
			13, ViewFactory.colorGray, false);
		hint.setPadding(ViewFactory.dpToPx(this, 2), ViewFactory.dpToPx(this, 8), 0, 0);
		body.addView(hint);

		// ---- 處理進度 ----
		addSectionTitle("處理進度");
		statusRow = new LinearLayout(this);
		statusRow.setOrientation(LinearLayout.HORIZONTAL);
		body.addView(statusRow);

		// Mask 12 clears neither behaviour into effect: the field is single-line with no automatic
		// capitals.
		EditText caseNo = createInputField(this, "案件編號（選填，送出後網頁會給）", r.caseNo, new ReportTextAction(this, 0), 12);
		LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(-1, -2);
		nlp.topMargin = ViewFactory.dpToPx(this, 8);
		body.addView(caseNo, nlp);

		TextView delete = new TextView(this);
		delete.setText("刪除這筆檢舉");
		delete.setTextSize(15);
		delete.setTextColor(ViewFactory.colorRed);
		delete.setGravity(Gravity.CENTER);
		delete.setPadding(0, ViewFactory.dpToPx(this, 28), 0, ViewFactory.dpToPx(this, 8));
		delete.setOnClickListener(new ReportAddClickListener(this, 1));
		body.addView(delete);

		// This must run last, because updateViews writes to typeBtn, timeBtn, countyBtn, webBtn,
		// deadline and statusRow, which are all assigned above.
		updateViews();
	}

	@Override
	public final void onDestroy() {
		// shutdownNow interrupts running thumbnail loads and drops the queued ones.
		executor.shutdownNow();
		super.onDestroy();
	}

	@Override
	public final void onPause() {
		super.onPause();
		// r is null when onCreate finished early for an unknown id, so there is nothing to save.
		if (r != null) saveReport();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// 從瀏覽器回來且尚未標示進度時，稍後再處理
		if (awaitingBrowser && r.status == 0) {
			// The flag is cleared before posting, so later resumes do not prompt again. The prompt
			// runs 300 ms after resume.
			awaitingBrowser = false;
			mainHandler.postDelayed(new ReportSentPrompt(this), 300);
		}
	}


	/**
	 * Lists every county name in ViolationCatalog.sources order. The same array goes to the
	 * listener, so a tapped index maps back to its name.
	 */
	public final void showCountyDialog() {
		List<CitySource> sources = ViolationCatalog.sources;
		int count = sources.size();
		ArrayList<String> names = new ArrayList<String>(count);
		java.util.Iterator<CitySource> it = sources.iterator();
		while (it.hasNext()) {
			CitySource c = it.next();
			names.add(c.name);
		}
		final String[] arr = names.toArray(new String[0]);
		new AlertDialog.Builder(this)
			.setTitle("檢舉縣市")
			.setItems(arr, new ReportTypeListener(this, arr))
			.show();
	}

	// 可點選的欄位（類型／時間／縣市），點了執行對應動作。
	public final TextView createActionText(final Function0<?> action) {
		TextView tv = new TextView(this);
		tv.setText("");
		tv.setTextSize(16);
		tv.setTextColor(ViewFactory.colorText);
		tv.setBackground(ViewFactory.createRoundedBackground(this, Color.WHITE, 10, 0xFFD5DCE6));
		int p = ViewFactory.dpToPx(this, 12);
		tv.setPadding(p, p, p, p);
		// The text starts empty; updateViews fills in the current value or a placeholder.
		tv.setOnClickListener(new ClickDispatcher(action, 1));
		return tv;
	}

	// ---- 複製／打開網頁 ----
	public final void copyReport(boolean toast) {
		ClipboardManager cm = getSystemService(ClipboardManager.class);
		// The clip is formatted from r at the moment of the call, so it reflects the latest edits.
		cm.setPrimaryClip(ClipData.newPlainText("檢舉內容", ReportStore.formatReport(r)));
		if (toast) Toast.makeText(this, "已複製，可以貼到檢舉網頁", Toast.LENGTH_SHORT).show();
	}

	public final void openWebsite() {
		// The county is matched by exact name against the catalog. A blank or unknown county
		// leaves src null.
		String name = r.county;
		CitySource src = null;
		java.util.Iterator<CitySource> it = ViolationCatalog.sources.iterator();
		while (it.hasNext()) {
			CitySource s = it.next();
			if (Objects.equals(s.name, name)) {
				src = s;
				break;
			}
		}
		// With no known county, the picker opens instead, and nothing is copied or opened.
		if (src == null) { showCountyDialog(); return; }
		// The copy is silent here because the longer toast below confirms it.
		copyReport(false);
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(src.url)));
			// This is set only after startActivity returns normally. If no browser is found, the
			// flag stays false.
			awaitingBrowser = true;
			Toast.makeText(this, "檢舉內容已複製，到網頁上貼上即可", Toast.LENGTH_LONG).show();
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "找不到瀏覽器", Toast.LENGTH_SHORT).show();
		}
	}

	// ---- 畫面更新 ----
	public final void updateViews() {
		// A blank type or county shows a grey placeholder instead of the value.
		typeBtn.setText(StringsKt.isBlank(r.type) ? "點這裡選擇 ▾" : r.type);
		typeBtn.setTextColor(StringsKt.isBlank(r.type) ? 0xFF9AA5B4 : ViewFactory.colorText);
		timeBtn.setText(dateFmt.format(new Date(r.time)) + "　（修改 ▾）");
		countyBtn.setText(StringsKt.isBlank(r.county) ? "點這裡選擇 ▾" : r.county);
		countyBtn.setTextColor(StringsKt.isBlank(r.county) ? 0xFF9AA5B4 : ViewFactory.colorText);
		webBtn.setText(StringsKt.isBlank(r.county) ? "複製並開啟檢舉網頁" : "複製並開啟「" + r.county + "」檢舉網頁");

		// 期限／進度提示卡
		int days = ReportRecord.daysLeft(r);
		// A non-zero status overrides the deadline. Otherwise: days < 0 is grey "expired", 0 is
		// red "last day", 1–2 are red and 3 or more are orange. For example, 5 days left gives
		// orange "還剩 5 天". r.status must be a valid index into ReportStore.statuses.
		Pair<String, Integer> pair = r.status != 0 ? new Pair<>("目前進度：" + ReportStore.statuses[r.status], ViewFactory.colorNavy)
			: (days < 0 ? new Pair<>("已超過 7 天檢舉期限（" + r.deadlineText() + " 截止）", ViewFactory.colorGray)
			: (days == 0 ? new Pair<>("今天是最後一天可以檢舉！", ViewFactory.colorRed)
			: new Pair<>("檢舉期限：" + r.deadlineText() + " 前（還剩 " + days + " 天）", days <= 2 ? ViewFactory.colorRed : ViewFactory.colorOrange)));
		String text = pair.getFirst();
		int color = pair.getSecond();
		deadline.setText(text);
		deadline.setBackground(ViewFactory.createRoundedBackground(this, color, 10, 0));

		// 進度按鈕列
		ViewFactory.fillStatusRow(this, statusRow, r.status, 0);

		// The preview is refreshed last, after all the other labels.
		updateCopyText();
	}

	// 更新複製預覽；預覽尚未建立時略過。
	public final void updateCopyText() {
		if (copyText != null) copyText.setText(ReportStore.formatReport(r));
	}

	public final void refreshMedia() {
		// The whole row is rebuilt on each call, so old thumbnails and the old add tile are
		// removed first.
		mediaRow.removeAllViews();
		// The loop walks a snapshot list of r.media rather than the collection itself.
		Iterator<String> it = CollectionsKt.toList(r.media).iterator();
		while (it.hasNext()) {
			String uri = it.next();
			final Uri u = Uri.parse(uri);
			FrameLayout frame = new FrameLayout(this);
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setBackground(ViewFactory.createRoundedBackground(this, 0xFFDDE3EC, 8, 0));
			iv.setClipToOutline(true);
			// A tap gets the parsed Uri and a long press gets the raw string. Each thumbnail has
			// its own listeners.
			iv.setOnClickListener(new ItemClickListener(this, u, 1));
			iv.setOnLongClickListener(new AttachmentLongClickListener(this, uri));
			frame.addView(iv, new FrameLayout.LayoutParams(-1, -1));
			// Videos get a centred ▶ overlay drawn above the thumbnail.
			if (MediaFiles.isVideo(this, u)) {
				TextView play = new TextView(this);
				play.setText("▶");
				play.setTextSize(22);
				play.setTextColor(Color.WHITE);
				play.setShadowLayer(4, 0, 0, Color.BLACK);
				frame.addView(play, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
			}
			int size = ViewFactory.dpToPx(this, 104);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.rightMargin = ViewFactory.dpToPx(this, 8);
			mediaRow.addView(frame, lp);
			// Each thumbnail is loaded on the executor into its own ImageView, off the main
			// thread.
			executor.execute(new ImageLoadTask(this, u, iv, 5));
		}
		// 加入照片／影片的按鈕
		TextView add = new TextView(this);
		add.setText("＋\n加入");
		add.setTextSize(15);
		add.setGravity(Gravity.CENTER);
		add.setTextColor(ViewFactory.colorNavy);
		add.setBackground(ViewFactory.createRoundedBackground(this, Color.WHITE, 8, ViewFactory.colorNavy));
		add.setOnClickListener(new ReportAddClickListener(this, 0));
		int size = ViewFactory.dpToPx(this, 104);
		// The tile is the same 104 dp square as a thumbnail, with no right margin because it is
		// last.
		mediaRow.addView(add, new LinearLayout.LayoutParams(size, size));
	}

	// ---- 小工具 ----
	public final void addSectionTitle(String text) {
		TextView title = ViewFactory.createTextView(this, text, 14, ViewFactory.colorGray, true);
		title.setPadding(ViewFactory.dpToPx(this, 2), ViewFactory.dpToPx(this, 14), 0, ViewFactory.dpToPx(this, 6));
		body.addView(title);
	}

	public final void setStatus(int to) {
		r.status = to;
		// sentAt is stamped only the first time the status becomes 1. Moving away and back to 1
		// keeps the original time.
		if (to == 1 && r.sentAt == 0L) r.sentAt = System.currentTimeMillis();
		// The record is saved before the views are redrawn, so the stored status matches what is
		// shown.
		saveReport();
		updateViews();
	}

	public final void saveReport() {
		ReportStore.INSTANCE.saveReports(this);
	}
}
