/*
 * Runs one rebus game screen in four modes: main levels, free play, a timed speed round, and a
 * count round where each solve adds time. loadRebus picks a rebus title from the database,
 * RFloadRebus shows its pictures in a horizontal list, and letters typed on a three-row on-screen
 * keyboard build an answer in onClick. When the typed text equals the title, a short WaitTask
 * delay leads to rebusDone, which pays coins or counts the solve, may show an interstitial ad and
 * loads the next rebus. Timed modes run the repeating updateTimer runnable, whose expiry pays
 * coins, saves a high score and opens a completion dialog; onCompleteDialogClose then restarts,
 * reloads or finishes. Fields survive configuration changes through RetainSettings.
 */
package info.talmetor.rebus.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import info.talmetor.rebus.BuildConfig;
import info.talmetor.rebus.R;
import info.talmetor.rebus.adapter.RebusAdapter;
import info.talmetor.rebus.core.App;
import info.talmetor.rebus.core.AudioService;
import info.talmetor.rebus.core.SettingsWrapper;
import info.talmetor.rebus.core.exception.Dbg;
import info.talmetor.rebus.core.exception.ExceptionWrapper;
import info.talmetor.rebus.database.DBHelper;
import info.talmetor.rebus.dialogFragment.CompleteDialogFragment;
import info.talmetor.rebus.dialogFragment.TooltipsDialogFragment;
import info.talmetor.rebus.listitem.DetailListItem;
import info.talmetor.rebus.listitem.RebusListItem;
import info.talmetor.rebus.rebus.LevelWrapper;
import info.talmetor.rebus.rebus.RebusWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides being the screen, it receives the completion-dialog and hint-dialog callbacks and the
 * clicks of every keyboard letter button.
 */
public class RebusActivity extends AppCompatActivity implements CompleteDialogFragment.CompleteDialogListener, TooltipsDialogFragment.TooltipsDialogListener, View.OnClickListener {
	/**
	 * Mode codes passed in EXTRA_FRAGMENT_TYPE; a missing extra yields -1, which takes the default
	 * branch in onCreate and loads no rebus.
	 */
	public static final int FRAGMENT_TYPE_MAIN = 0;
	public static final int FRAGMENT_TYPE_FREE = 1;
	public static final int FRAGMENT_TYPE_SPEED = 2;
	public static final int FRAGMENT_TYPE_COUNT = 3;
	public static final String EXTRA_FRAGMENT_TYPE = "info.talmetor.rebus.rebusukraine.extraMode";
	/**
	 * Read only in main mode, where it selects which level list LevelWrapper returns.
	 */
	public static final String EXTRA_CHARCOUNT = "info.talmetor.rebus.rebusukraine.extraCharCount";

	private Handler timerHandler = new Handler();
	/**
	 * Tick interval in milliseconds; each tick subtracts the measured wall-clock time, so late
	 * ticks do not slow the countdown.
	 */
	private static final int TIMER_PERIOD = 490;

	/**
	 * Milliseconds remaining in a timed round; startTime is the wall-clock moment of the last tick
	 * and is reset by each tick and by startTimer.
	 */
	private long timeLeft = 0;
	private long startTime = 0;
	private Button btnCoins;
	private Button btnSuccess;
	private Button btnTimer;
	private String rebusText = "";
	private int fragmentType = -1;
	private int charCount = -1;
	/**
	 * Level items in main mode; listId receives the id of the first unsolved item, and
	 * notifyRebusComplete uses it as a position into this list.
	 */
	private List<DetailListItem> list = new ArrayList<DetailListItem>();
	private int listId = -1;
	private Fragment keyboardFragment;
	/**
	 * Solves in the current timed round; coins for them are paid only when the time runs out.
	 */
	private int doneCount = 0;
	private RecyclerView rvRebus;
	private ImageView RFimgOk;
	/**
	 * Three states: null means no timer (untimed mode or round over), true means ticking, false
	 * means paused by onPause so that onResume restarts it.
	 */
	private Boolean isTimerRunning = null;
	private boolean soundOn = true;
	private InterstitialAd interstitialAd;
	/**
	 * Set when an ad is due but must wait for a dialog to close; onCompleteDialogClose consumes
	 * it.
	 */
	private boolean isNeedShowAdAfterDialogClose = false;
	/**
	 * Set when a shown ad should end the screen; onAdClosed reads it and calls finish.
	 */
	private boolean isNeedFinishAfterAdClose = false;
	/**
	 * Set when a solve completes while the fragment manager has saved state; onResume then runs
	 * rebusDone.
	 */
	private boolean isNeedRebusDoneOnResume = false;
	private RebusAdapter rebusAdapter;
	/**
	 * The adapter keeps this same list instance, so it is cleared and refilled in place and
	 * followed by notifyDataSetChanged.
	 */
	private final List<RebusListItem> RFrebusList = new ArrayList<>();
	private String RFrebusText;

	//for keyboard fragment
	private String KFrebusText = "";
	/**
	 * Letters typed so far; setKFrebusText resets it to empty for each new rebus.
	 */
	private String KFinputRebusValue = "";
	private LinearLayout line1;
	private LinearLayout line2;
	private LinearLayout line3;
	private TextView tvInputRebus;
	/**
	 * False once the hide-letters hint has been bought for the current rebus; setViews reapplies
	 * it after recreation and the hint dialog receives it.
	 */
	private boolean KFisShowRedundandVisible = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Dbg.add('+', null);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebus);

		// Ad setup starts the first interstitial load at once, so one may be ready by the time
		// five rebuses have been shown.
		MobileAds.initialize(RebusActivity.this, onInitializationCompleteListener);
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_id_release));
		interstitialAd.setAdListener(adListener);
		interstitialAd.loadAd(new AdRequest.Builder().build());

		// Non-null only when the screen is recreated after a configuration change; the same title
		// is copied into all three text fields.
		RetainSettings rs = (RetainSettings) getLastCustomNonConfigurationInstance();
		boolean isRetained = rs != null;

		if(isRetained) {
			rebusText = rs.rebusText;
			RFrebusText = rs.rebusText;
			KFrebusText = rs.rebusText;
			KFisShowRedundandVisible = rs.KFisShowRedundandVisible;
			fragmentType = rs.fragmentType;
			charCount = rs.charCount;
			list = rs.list;
			listId = rs.listId;
			keyboardFragment = rs.keyboardFragment;
			doneCount = rs.doneCount;
			soundOn = rs.soundOn;
			isNeedShowAdAfterDialogClose = rs.isNeedShowAdAfterDialogClose;
			isNeedFinishAfterAdClose = rs.isNeedFinishAfterAdClose;
		}

		SettingsWrapper settsW = new SettingsWrapper(getApplicationContext());
		// The stored preference overrides the retained soundOn value.
		soundOn = settsW.getBoolean("info.talmetor.rebus.rebusukraine.soundOn", true);

		Intent intent = getIntent();
		if(intent != null) {
			// The intent extras are read on every creation and override the retained mode and
			// character count.
			fragmentType = intent.getIntExtra(EXTRA_FRAGMENT_TYPE, -1);
			if(fragmentType == FRAGMENT_TYPE_MAIN)
				charCount = intent.getIntExtra(EXTRA_CHARCOUNT, -1);
		}
		rebusAdapter = new RebusAdapter(RFrebusList, getApplicationContext());
		setViews();

		// Free mode needs no setup; main mode builds its level list only on a fresh start. Speed
		// and count modes show a start dialog and return without loading a rebus:
		// onCompleteDialogClose, called with isFinish false, starts the timer and loads the first
		// one.
		switch(fragmentType) {
			case FRAGMENT_TYPE_FREE:
				break;
			case FRAGMENT_TYPE_MAIN:
				if(!isRetained)
					list = (new LevelWrapper(this)).getDetailLevelList(charCount);
				break;
			case FRAGMENT_TYPE_SPEED:
				CompleteDialogFragment speedDF = CompleteDialogFragment.newInstance(getString(R.string.mode_time), getString(R.string.start), "", "", R.drawable.ic_ok, -1, -1, false, -1);
				speedDF.show(getSupportFragmentManager(), "info.talmetor.rebus.rebusukraine.completeDialogFragment");
				// Redisplays any retained title's pictures; on a fresh start RFrebusText is still
				// null, so this only clears the list.
				RFloadRebus();
				Dbg.add('-', null);
				return;
			case FRAGMENT_TYPE_COUNT:
				CompleteDialogFragment countDF = CompleteDialogFragment.newInstance(getString(R.string.mode_count), getString(R.string.start), "", "", R.drawable.ic_ok, -1, -1, false, -1);
				countDF.show(getSupportFragmentManager(), "info.talmetor.rebus.rebusukraine.completeDialogFragment");
				RFloadRebus();
				Dbg.add('-', null);
				return;
			default:
				RFloadRebus();
				Dbg.add('-', null);
				return;
		}
		// A fresh start loads and shows the first rebus; after recreation the retained title is
		// redisplayed by the RFloadRebus call below.
		if(!isRetained)
			loadRebus(true);

		RFloadRebus();
		Dbg.add('-', null);
	}


	@Override
	protected void onDestroy() {
		Dbg.add('+', null);
		super.onDestroy();
		if (handler != null)
			handler.removeCallbacks(loadInstertitialAd);
		interstitialAd.setAdListener(null);
		Dbg.add('-', null);
	}

	/**
	 * Main-thread handler that schedules the 30-second ad retry and cancels it.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Snapshot handed from onRetainCustomNonConfigurationInstance to the next onCreate; timer
	 * state and typed letters are not part of it.
	 */
	private class RetainSettings{
		String rebusText;
		int fragmentType;
		int charCount;
		List<DetailListItem> list;
		int listId;
		Fragment keyboardFragment;
		int doneCount;
		boolean soundOn;
		boolean isNeedShowAdAfterDialogClose;
		boolean isNeedFinishAfterAdClose;
		boolean KFisShowRedundandVisible;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		RetainSettings rs = new RetainSettings();
		rs.rebusText = rebusText;
		rs.fragmentType = fragmentType;
		rs.charCount = charCount;
		rs.list = list;
		rs.listId = listId;
		rs.keyboardFragment = keyboardFragment;
		rs.doneCount = doneCount;
		rs.soundOn = soundOn;
		rs.isNeedShowAdAfterDialogClose = isNeedShowAdAfterDialogClose;
		rs.isNeedFinishAfterAdClose = isNeedFinishAfterAdClose;
		rs.KFisShowRedundandVisible = KFisShowRedundandVisible;
		return rs;
	}

	/**
	 * Does nothing beyond debug logging; the first ad load does not wait for it.
	 */
	private final OnInitializationCompleteListener onInitializationCompleteListener = new OnInitializationCompleteListener() {
		@Override
		public void onInitializationComplete(InitializationStatus initializationStatus) {
			Dbg.add('+', null);
			Dbg.add('-', null);
		}
	};

	private final AdListener adListener = new AdListener() {
		@Override
		public void onAdClosed() {
			super.onAdClosed();
			SettingsWrapper sw = new SettingsWrapper(RebusActivity.this);
			boolean isSoundOn = sw.getBoolean("info.talmetor.rebus.rebusukraine.musicOn", true);
			if(isSoundOn){
				Intent serviceIntent = new Intent(RebusActivity.this, AudioService.class);
				serviceIntent.setAction("info.talmetor.rebus.rebusukraine.actionMusicChanged");
				startService(serviceIntent);
			}
			if(isNeedFinishAfterAdClose)
				finish();
			interstitialAd.loadAd(new AdRequest.Builder().build());
		}

		@Override
		public void onAdFailedToLoad(LoadAdError loadAdError) {
			Dbg.add('+', null);
			super.onAdFailedToLoad(loadAdError);
			if(handler != null)
				handler.postDelayed(loadInstertitialAd, 1000 * 30);
			Dbg.add('-', null);
		}

		@Override
		public void onAdLoaded() {
			Dbg.add('+', null);
			super.onAdLoaded();
			handler.removeCallbacks(loadInstertitialAd);
			Dbg.add('-', null);
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			Intent serviceIntent = new Intent(RebusActivity.this, AudioService.class);
			serviceIntent.setAction("info.talmetor.rebus.rebusukraine.actionPauseMusic");
			startService(serviceIntent);
			App.setRebusShowedCount(0);
		}
	};

	/**
	 * Removes its own queued copies before loading, so overlapping failures do not stack extra
	 * loads.
	 */
	public final Runnable loadInstertitialAd = new Runnable() {
		@Override
		public void run() {
			Dbg.add('+', null);
			if (handler != null)
				handler.removeCallbacks(loadInstertitialAd);
			interstitialAd.loadAd(new AdRequest.Builder().build());
			Dbg.add('-', null);
		}
	};

	@Override
	protected void onResume() {
		Dbg.add('+', null);
		super.onResume();
		if (isTimerRunning != null) {
			if (!isTimerRunning)
				startTimer(timeLeft);
		}
		if (isNeedRebusDoneOnResume) {
			isNeedRebusDoneOnResume = false;
			rebusDone();
		}
		Dbg.add('-', null);
	}

	@Override
	protected void onPause() {
		Dbg.add('+', null);
		super.onPause();
		if (isTimerRunning != null) {
			if(isTimerRunning) {
				timerHandler.removeCallbacksAndMessages(null);
				isTimerRunning = false;
			}
		}
		Dbg.add('-', null);
	}

	/**
	 * Reschedules itself before doing any work, so the countdown keeps going until expiry removes
	 * all callbacks. Example: startTimer(61000) and a tick 490 ms later leave 60510 ms, shown as
	 * 60.
	 */
	Runnable updateTimer = new Runnable() {
		@Override
		public void run() {
			isTimerRunning = true;
			timerHandler.postDelayed(this, TIMER_PERIOD);
			long currentTime = System.currentTimeMillis();
			timeLeft -= (currentTime - startTime);
			startTime = currentTime;

			// Setting null makes onPause and onResume ignore the finished round. Both timed modes
			// pay one coin per solve and store a per-mode high score when doneCount beats it. Five
			// or more rebuses shown since the last ad defer an ad until the dialog closes, the
			// pictures are cleared, and the dialog passes true, on which the close callback
			// finishes the screen.
			if (timeLeft <= 0) {
				isTimerRunning =null;
				timerHandler.removeCallbacksAndMessages(null);

				int incomeCoins = 0;
				if(fragmentType == FRAGMENT_TYPE_SPEED) {
					SettingsWrapper sw = new SettingsWrapper(RebusActivity.this);
					int highScore = sw.getInt("info.talmetor.rebus.rebusukraine.highscoreSpeed", 0);
					if(doneCount > highScore) {
						sw.setInt("info.talmetor.rebus.rebusukraine.highscoreSpeed", doneCount);
					}
					incomeCoins = doneCount * 1;
				}
				else if (fragmentType == FRAGMENT_TYPE_COUNT) {
					SettingsWrapper sw = new SettingsWrapper(RebusActivity.this);
					int highScore = sw.getInt("info.talmetor.rebus.rebusukraine.highscoreCount", 0);
					if(doneCount > highScore) {
						sw.setInt("info.talmetor.rebus.rebusukraine.highscoreCount", doneCount);
					}
					incomeCoins = doneCount * 1;
				}

				DBHelper dbh = DBHelper.newInstance(RebusActivity.this);
				try {
					// The code treats an empty string from setParamValue as success; any other
					// message is raised and reported through ExceptionWrapper.
					String errMessage = dbh.setParamValue(DBHelper.PARAM_BALANCE_ID, "+", incomeCoins);
					if (!("".equals(errMessage)))
						throw new Exception(errMessage);
				}
				catch (Throwable t) {
					new ExceptionWrapper(t, false, null).process();
				}
				finally {
					if (dbh != null)
						dbh.close();
				}
				refreshBalance();
				if(App.getRebusShowedCount() >= 5)
					isNeedShowAdAfterDialogClose = true;

				setRFrebusText("");

				CompleteDialogFragment df = CompleteDialogFragment.newInstance(getString(R.string.time_out) + doneCount + getString(R.string.coins_count) + incomeCoins, getString(R.string.ok), "", "", R.drawable.ic_ok, -1, -1, true, -1);
				df.show(getSupportFragmentManager(), "info.talmetor.rebus.rebusukraine.completeDialogFragment");
			}

			// Integer division truncates toward zero, so 60510 ms shows 60 and -300 ms shows 0.
			btnTimer.setText(String.valueOf(timeLeft / 1000));
		}
	};

//inner class
	private class WaitTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... integers) {
			try {
				Thread.sleep(integers[0]);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// A stopped screen can show no dialog, so it finishes the rebus when it resumes. A
			// screen that has been left for good never resumes, and nothing is saved for it.
			if(getSupportFragmentManager().isStateSaved())
				isNeedRebusDoneOnResume = true;
			else
				rebusDone();
		}
	}

	/**
	 * In main mode it takes the first unsolved title from list, and an empty result with nothing
	 * unsolved left opens the level-complete dialog. Other modes ask RebusWrapper for index -1.
	 * When isNeedShow is false the pictures stay as they are, but the keyboard is always reset for
	 * the new title.
	 */
	private void loadRebus(boolean isNeedShow) {
		Dbg.add('+', "isNeedShow=" + isNeedShow);
		DBHelper dbh = DBHelper.newInstance(getApplicationContext());
		try {
			SQLiteDatabase db = dbh.getReadableDatabase();
			if (db != null) {
				RebusWrapper rw = new RebusWrapper(getApplicationContext(), db);
				if(fragmentType == FRAGMENT_TYPE_MAIN) {
					rebusText = getFirstNotDoneRebus();
					if("".equals(rebusText)) {
						if (!isHaveUnDoneRebus()) {
							showLevelCompleteDialog();
						}
					}
				}
				else {
					rebusText = rw.getRebusTitleByIndex(-1);
				}

				if(isNeedShow)
					setRFrebusText(rebusText);
				setKFrebusText(rebusText);
			}
			else {
				new ExceptionWrapper(new Exception("getReadableDatabase returned null"), false, null).process();
			}
		}
		finally {
			if (dbh != null)
				dbh.close();
		}
		Dbg.add('-', null);
	}

	/**
	 * Returns true only when a loaded ad was shown; otherwise it starts a load unless one is
	 * running and returns false, so callers finish without waiting.
	 */
	private boolean showAd() {
		Dbg.add('+', null);
		boolean res;
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
			res = true;
		} else {
			if (!interstitialAd.isLoading())
				interstitialAd.loadAd(new AdRequest.Builder().build());
			res = false;
		}
		Dbg.add('-', null);
		return res;
	}

	/**
	 * Binds views and sets their start state. The timer labels 60 and 20 are only initial text,
	 * matching the 61000 and 21000 ms rounds after their first tick.
	 */
	private void setViews() {
		Dbg.add('+', null);
		timerHandler = new Handler();
		btnCoins = findViewById(R.id.btnCoins_RebusActivity);
		btnSuccess = findViewById(R.id.btnSuccess_RebusActivity);
		btnTimer = findViewById(R.id.btnTimer_RebusActivity);
		btnSuccess.setText(String.valueOf(doneCount));
		refreshBalance();

		if(fragmentType == FRAGMENT_TYPE_FREE || fragmentType == FRAGMENT_TYPE_MAIN) {
			btnTimer.setVisibility(View.INVISIBLE);
			btnSuccess.setVisibility(View.INVISIBLE);
		}
		else {
			if(fragmentType == FRAGMENT_TYPE_SPEED) {
				btnTimer.setText(String.valueOf(60));
			}
			else {
				btnTimer.setText(String.valueOf(20));
			}
			btnTimer.setVisibility(View.VISIBLE);
			btnSuccess.setVisibility(View.VISIBLE);
		}

		rvRebus = findViewById(R.id.rvRebus_RebusActivity);
		// The snap helper settles scrolling on a single picture.
		LinearSnapHelper snapHelper = new LinearSnapHelper();
		snapHelper.attachToRecyclerView(rvRebus);
		rvRebus.setAdapter(rebusAdapter);
		LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
		rvRebus.setLayoutManager(llm);

		RFimgOk = findViewById(R.id.imgOk_RebusActivity);



//for keyboard fragment
		tvInputRebus = findViewById(R.id.tvInput_FragmentKeyboard);
		tvInputRebus.setText(KFinputRebusValue);
		line1 = findViewById(R.id.line1_FragmentKeyboard);
		line2 = findViewById(R.id.line2_FragmentKeyboard);
		line3 = findViewById(R.id.line3_FragmentKeyboard);
		KFsetButtonListener(line1);
		KFsetButtonListener(line2);
		KFsetButtonListener(line3);
		if(!KFisShowRedundandVisible)
			KFhideRedundandButtons();
		Dbg.add('-', null);
	}

	/**
	 * Status 0 marks an unsolved item; the first match sets listId, and "" is returned when every
	 * item is solved or the list is empty.
	 */
	private String getFirstNotDoneRebus() {
		Dbg.add('+', null);
		String resultString = "";
		for (DetailListItem item : list) {
			if(item.getRebusStatus() == 0) {
				resultString = item.getRebusTitle();
				listId = item.getId();
				break;
			}
		}
		Dbg.add('-', null);
		return resultString;
	}

	public void setRebusText(String rebusText) {
		Dbg.add('+', "rebusText=" + rebusText);
		this.rebusText = rebusText;
		Dbg.add('-', null);
	}

	/**
	 * True as soon as one item still has status 0; an empty list gives false.
	 */
	private boolean isHaveUnDoneRebus() {
		Dbg.add('+', null);
		for(DetailListItem item : list) {
			if(item.getRebusStatus() == 0)
				return true;
		}
		Dbg.add('-', null);
		return false;
	}

	/**
	 * The dialog passes true, which in main mode leads onCompleteDialogClose to finish the screen.
	 */
	private void showLevelCompleteDialog(){
		Dbg.add('+', null);
		CompleteDialogFragment df = CompleteDialogFragment.newInstance(getString(R.string.level_complete), getString(R.string.ok), "", "", R.drawable.ic_ok, -1, -1, true, -1);
		df.show(getSupportFragmentManager(), "info.talmetor.rebus.rebusukraine.completeDialogFragment");
		Dbg.add('-', null);
	}

	/**
	 * Free mode pays 2 coins and main mode pays 1 coin after saving status 1 in the database and
	 * the list. Speed and count modes only increment doneCount, because they pay at time-out. Any
	 * failure is reported and skips loading the next rebus, since loadRebus runs inside the try,
	 * but the balance is refreshed either way.
	 */
	private void notifyRebusComplete() {
		Dbg.add('+', null);
		DBHelper dbh = DBHelper.newInstance(getApplicationContext());
		try {
			if(fragmentType == FRAGMENT_TYPE_FREE) {
				String errMessage = dbh.setParamValue(DBHelper.PARAM_BALANCE_ID, "+", 2);
				if (!("".equals(errMessage))) {
					Toast.makeText(RebusActivity.this, errMessage, Toast.LENGTH_LONG).show();
					throw new Exception(errMessage);
				}
				loadRebus(true);
			}
			else if(fragmentType == FRAGMENT_TYPE_SPEED) {
				doneCount++;
				btnSuccess.setText(String.valueOf(doneCount));
				loadRebus(true);
			}
			else if(fragmentType == FRAGMENT_TYPE_COUNT) {
				doneCount++;
				btnSuccess.setText(String.valueOf(doneCount));
				loadRebus(true);
			}
			else if (fragmentType == FRAGMENT_TYPE_MAIN) {
				if(dbh.setRebusStatus(list.get(listId).getRebusId(), 1)) {
					list.get(listId).setRebusStatus(1);
				}
				else {
					throw new Exception("Error while saving rebus status");
				}
				String errMessage = dbh.setParamValue(DBHelper.PARAM_BALANCE_ID, "+", 1);
				if (!("".equals(errMessage))) {
					Toast.makeText(RebusActivity.this, errMessage, Toast.LENGTH_LONG).show();
					throw new Exception(errMessage);
				}
				loadRebus(true);
			}
		}
		catch (Throwable t) {
			new ExceptionWrapper(t, false, null).process();
		}
		finally {
			if (dbh != null)
				dbh.close();
		}
		refreshBalance();
		Dbg.add('-', null);
	}

	/**
	 * Shows the balance stored in the database, so the coin button reflects every earlier change.
	 */
	private void refreshBalance() {
		Dbg.add('+', null);
		DBHelper dbh = DBHelper.newInstance(getApplicationContext());
		try {
			btnCoins.setText(String.valueOf(dbh.getParamValue(DBHelper.PARAM_BALANCE_ID)));
		}
		finally {
			if (dbh != null)
				dbh.close();
		}
		Dbg.add('-', null);
	}


	/**
	 * Records the start moment and posts the first tick after TIMER_PERIOD; updateTimer takes over
	 * from there.
	 */
	public void startTimer(long timeLeft) {
		Dbg.add('+', "timeLeft="+timeLeft);
		this.timeLeft =timeLeft;
		startTime=System.currentTimeMillis();
		isTimerRunning = true;
		timerHandler.postDelayed(updateTimer, TIMER_PERIOD);
		Dbg.add('-', null);
	}

	/**
	 * Only changes timeLeft; the next tick displays the larger value.
	 */
	public void addTimer(long time){
		Dbg.add('+', "time" +time);
		this.timeLeft += time;
		Dbg.add('-', null);
	}


//overriden methods

	@Override
	public void onCompleteDialogClose(int btnId, boolean isFinish, int itemId) {
		Dbg.add('+', "btnId="+btnId+"|isFinish="+isFinish+"|itemId="+itemId);
		if(fragmentType == FRAGMENT_TYPE_SPEED) {
			if(isFinish) {
				if(isNeedShowAdAfterDialogClose) {
					if(showAd()) {
						isNeedFinishAfterAdClose = true;
					}
					else
						finish();
					isNeedShowAdAfterDialogClose = false;
				}
				else
					finish();
			} else {
				startTimer(61000L);
				loadRebus(true);
			}
		}
		else if(fragmentType == FRAGMENT_TYPE_COUNT) {
			if(isFinish) {
				if(isNeedShowAdAfterDialogClose) {
					if(showAd()) {
						isNeedFinishAfterAdClose = true;
					}
					else
						finish();
					isNeedShowAdAfterDialogClose = false;
				}
				else
					finish();
			} else {
				startTimer(21000L);
				loadRebus(true);
			}
		}
		else if(fragmentType == FRAGMENT_TYPE_FREE) {
			loadRebus(true);
		}
		else if(fragmentType == FRAGMENT_TYPE_MAIN) {
			if(isFinish) {
				if(isNeedShowAdAfterDialogClose) {
					if(showAd()) {
						isNeedFinishAfterAdClose = true;
					}
					else
						finish();
					isNeedShowAdAfterDialogClose = false;
				}
				else
					finish();
			} else {
				loadRebus(true);
			}
		}
		Dbg.add('-', null);
	}


	public void onBtnBackClick(View view) {
		Dbg.add('+', null);
		finish();
		Dbg.add('-', null);
	}

//   RF methods
	
	public void rebusDone() {
		Dbg.add('+', null);
		RFsetImgOkVisibility(View.GONE);
		App.setRebusShowedCount(App.getRebusShowedCount() + 1);
		notifyRebusComplete();
		// At five or more, main mode shows the ad at once if unsolved rebuses remain, and free
		// mode always does. Speed and count modes show no ad during play; time-out sets the
		// deferred flag instead.
		if(App.getRebusShowedCount() >= 5) {
			if(fragmentType == FRAGMENT_TYPE_MAIN) {
				if (isHaveUnDoneRebus()) {
					showAd();
				}
				else {
					// On the last rebus of a level, the ad waits until the level-complete dialog,
					// which loadRebus has shown, closes.
					isNeedShowAdAfterDialogClose = true;
					btnTimer.setText(btnTimer.getText());
				}
			}
			else if(fragmentType == FRAGMENT_TYPE_FREE)
				showAd();
		}
		// Each count-mode solve adds 21 seconds; for example 3000 ms left becomes 24000 ms.
		if(fragmentType == FRAGMENT_TYPE_COUNT)
			addTimer(21000L);
		Dbg.add('-', null);
	}

	public void tooltipUsed() {
		Dbg.add('+', null);
		refreshBalance();
		Dbg.add('-', null);
	}

	public void runBuyingCoins() {
		Dbg.add('+', null);
		onBtnCoinsClick(null);
		Dbg.add('-', null);
	}

	public void showOkButton() {
		Dbg.add('+', null);
		RFsetImgOkVisibility(View.VISIBLE);
		Dbg.add('-', null);
	}

	/**
	 * Sends the sound id to AudioService only when the sound preference is on; otherwise it plays
	 * nothing.
	 */
	public void playSound(int soundId) {
		Dbg.add('+', "soundId=" + soundId);
		if(soundOn) {
			Intent serviceIntent = new Intent(this, AudioService.class);
			serviceIntent.setAction("info.talmetor.rebus.rebusukraine.actionStart");
			serviceIntent.putExtra("soundId", soundId);
			startService(serviceIntent);
		}
		Dbg.add('-', null);
	}

	public void onBtnCoinsClick(View view) {
		Dbg.add('+', null);
		Intent coinIntent = new Intent(RebusActivity.this, CoinsActivity.class);
		startActivity(coinIntent);
		Dbg.add('-', null);
	}

	/**
	 * An empty title makes RFloadRebus clear the pictures, which the time-out path relies on.
	 */
	public void setRFrebusText(String rebusText) {
		Dbg.add('+', null);
		RFrebusText = rebusText;
		RFloadRebus();

		Dbg.add('-', null);
	}

	/**
	 * Only VISIBLE and GONE are applied and other values are ignored; before setViews the image is
	 * null and the call does nothing.
	 */
	public void RFsetImgOkVisibility(int visibility) {
		Dbg.add('+', null);
		if(RFimgOk == null) {
			Dbg.add('-', null);
			return;
		}
		if(visibility == View.VISIBLE || visibility == View.GONE)
			RFimgOk.setVisibility(visibility);
		Dbg.add('-', null);
	}

	/**
	 * Rebuilds the picture items for the current title through RebusWrapper.getRebusByString; a
	 * null or empty title just empties the list.
	 */
	private void RFloadRebus() {
		Dbg.add('+', null);
		if ((RFrebusText == null) || ("".equals(RFrebusText))) {
			RFrebusList.clear();
			rebusAdapter.notifyDataSetChanged();
			Dbg.add('-', null);
			return;
		}
		DBHelper dbh = DBHelper.newInstance(getApplicationContext());
		try {
			SQLiteDatabase db = dbh.getReadableDatabase();
			if (db != null) {
				RebusWrapper rw = new RebusWrapper(getApplicationContext(), db);
				RFrebusList.clear();
				RFrebusList.addAll(rw.getRebusByString(RFrebusText));
				if(rebusAdapter != null)
					rebusAdapter.notifyDataSetChanged();
			}
			else {
				new ExceptionWrapper(new Exception("getReadableDatabase returned null"), false, null).process();
			}
		}
		finally {
			if (dbh != null)
				dbh.close();
		}
		Dbg.add('-', null);
	}

	/**
	 * Walks indexes 1 through rw.getCount(), loading each title's pictures into the list in turn;
	 * setting currId to -1 ends the loop.
	 */
	private void RFrunAllRebuses() {
		DBHelper dbh = DBHelper.newInstance(getApplicationContext());
		SQLiteDatabase db = dbh.getReadableDatabase();
		if (db != null) {
			try {
				int currId = 1;
				while (currId > 0) {
					Log.d("QWE", "" + currId);
					RebusWrapper rw = new RebusWrapper(getApplicationContext(), db);
					if (currId <= rw.getCount()) {
						RFrebusText = rw.getRebusTitleByIndex(currId);
						RFrebusList.clear();
						RFrebusList.addAll(rw.getRebusByString(RFrebusText));
						rebusAdapter.notifyDataSetChanged();

						setRebusText(RFrebusText);
						currId++;
					}
					else
						currId = -1;
				}
			} finally {
				if (dbh != null)
					dbh.close();
			}
		}
		else {
			new ExceptionWrapper(new Exception("getReadableDatabase returned null"), false, null).process();
		}
	}





//KF methods


	public void setKFrebusText(String rebusText) {
		Dbg.add('+', null);
		this.KFrebusText = rebusText;
		KFinputRebusValue = "";
		if(tvInputRebus != null)
			tvInputRebus.setText(KFinputRebusValue);
		KFenableAllButtons(line1);
		KFenableAllButtons(line2);
		KFenableAllButtons(line3);
		KFisShowRedundandVisible = true;

		Dbg.add('-', null);
	}

	/**
	 * Skips rows that are not yet bound.
	 */
	private void KFhideRedundandButtons() {
		Dbg.add('+', null);
		if(line1 != null)
			KFhideRedundandButtons(line1);
		if(line2 != null)
			KFhideRedundandButtons(line2);
		if(line3 != null)
			KFhideRedundandButtons(line3);
		Dbg.add('-', null);
	}

	/**
	 * Disables each letter whose text does not occur in the answer; contains is a substring test,
	 * so for the answer "CAT" the button "A" stays enabled and "B" is disabled.
	 */
	private void KFhideRedundandButtons(LinearLayout ll) {
		Dbg.add('+', null);
		if(ll == null)
			return;
		for(int i = 0; i < ll.getChildCount(); i++) {
			if(ll.getChildAt(i) instanceof TextView) {
				if(KFrebusText != null && !KFrebusText.contains(((TextView) ll.getChildAt(i)).getText())) {
					ll.getChildAt(i).setEnabled(false);
				}
			}
		}
		Dbg.add('-', null);
	}

	/**
	 * Writes the full answer into the input, then WaitTask completes the rebus after 2000 ms as if
	 * it had been solved.
	 */
	private void KFshowWord() {
		Dbg.add('+', null);
		tvInputRebus.setText(KFrebusText);
		WaitTask task = new WaitTask();
		task.execute(2000);
		Dbg.add('-', null);
	}

	private void KFenableAllButtons(LinearLayout ll) {
		Dbg.add('+', null);
		if(ll == null)
			return;
		for(int i = 0; i < ll.getChildCount(); i++) {
			if(ll.getChildAt(i) instanceof TextView)
				ll.getChildAt(i).setEnabled(true);
		}
		Dbg.add('-', null);
	}


	/**
	 * The shared onClick handler gets the letter from the clicked view's text, so no per-button
	 * state is needed.
	 */
	private void KFsetButtonListener(LinearLayout ll) {
		Dbg.add('+', null);
		if(ll == null) {
			Dbg.add('-', null);
			return;
		}
		for (int i = 0; i < ll.getChildCount(); i++) {
			if (ll.getChildAt(i) instanceof TextView)
				ll.getChildAt(i).setOnClickListener(this);
		}
		Dbg.add('-', null);
	}



	@Override
	public void onTooltipsDialogBtnClick(int btnId) {
		Dbg.add('+', "btnId=" +btnId);
		if(btnId == R.id.btnBack_TooltipsDialogFragment) {
			Dbg.add('-', null);
			return;
		}
		DBHelper dbh = DBHelper.newInstance(getApplicationContext());
		try {
			if(btnId == R.id.btnHideRedundand_TooltipsDialogFragment) {
				String errMessage = dbh.setParamValue(DBHelper.PARAM_BALANCE_ID, "-", 2);
				if("".equals(errMessage)) {
					KFhideRedundandButtons();
					KFisShowRedundandVisible = false;
				}
				else if (getString(R.string.not_enought_coins).equals(errMessage)) {
					runBuyingCoins();
				}
				else {
					throw new Exception("Error when using hide redundand tooltip");
				}
			}
			else if(btnId == R.id.btnShowWord_TooltipsDialogFragment) {
				String errMessage = dbh.setParamValue(DBHelper.PARAM_BALANCE_ID, "-", 3);
				if ("".equals(errMessage)) {
					KFshowWord();
				}
				else if (getString(R.string.not_enought_coins).equals(errMessage)) {
					runBuyingCoins();
				}
				else {
					throw new Exception("Error when using hide redundand tooltip");
				}
			}
			tooltipUsed();
		}
		catch (Throwable t) {
			new ExceptionWrapper(t, false, null).process();
		}
		finally {
			if (dbh != null)
				dbh.close();
		}
		Dbg.add('-', null);
	}


	/**
	 * Removes the last typed character; with empty input nothing changes.
	 */
	public void btnBackspaceClick(View view) {
		
		playSound(R.raw.click);
		if(tvInputRebus == null) {
			Dbg.add('-', null);
			return;
		}
		if(KFinputRebusValue.length() > 0) {
			KFinputRebusValue = KFinputRebusValue.substring(0, KFinputRebusValue.length()-1);
			tvInputRebus.setText(KFinputRebusValue);
		}
	}

	public void btnTooltipsClicked(View view) {
		playSound(R.raw.click);
		// Passes whether the hide hint is still available for this rebus.
		TooltipsDialogFragment df = TooltipsDialogFragment.newInstance(this, KFisShowRedundandVisible);
		df.show(getSupportFragmentManager(), "info.talmetor.rebus.rebusukraine.completeDialogFragment");

	}

	@Override
	public void onClick(View view) {
		Dbg.add('+', null);
		if(!(view instanceof TextView)) {
			Dbg.add('-', null);
			return;
		}
		KFinputRebusValue += ((TextView) view).getText();
		// In debug builds, typing either of these two words divides by zero and throws an
		// ArithmeticException.
		if(BuildConfig.DEBUG && ("THROWEXCEPTION".equals(KFinputRebusValue) || "БРОСИТЬОШИБКУ".equals(KFinputRebusValue))) {
			int z = 1 / 0;
		}
		tvInputRebus.setText(KFinputRebusValue);
		if(KFrebusText.equals(KFinputRebusValue)) {
			playSound(R.raw.done);
			showOkButton();
			WaitTask task = new WaitTask();
			task.execute(1000);
		}
		else {
			playSound(R.raw.click);
		}
		Dbg.add('-', null);
	}





}
