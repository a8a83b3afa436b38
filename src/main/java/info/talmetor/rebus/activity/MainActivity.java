/*
 * Shows the game's start screen with the coin balance, the sound and music toggles, and buttons
 * for the standard, speed, count and free modes, the rules and the scores. If the database file
 * exists, onCreate fills the screen at once; otherwise CreateDatabaseTask shows a spinner, reads
 * the balance off the UI thread and then fills the screen. Each locked mode's button opens a
 * CompleteDialogFragment, whose answer comes back through onCompleteDialogClose to onUnlockMode.
 * AudioService is driven only by intents with action strings.
 */
package info.talmetor.rebus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import java.io.File;

import info.talmetor.rebus.R;
import info.talmetor.rebus.core.App;
import info.talmetor.rebus.core.AudioService;
import info.talmetor.rebus.core.SettingsWrapper;
import info.talmetor.rebus.core.exception.Dbg;
import info.talmetor.rebus.core.exception.ExceptionWrapper;
import info.talmetor.rebus.core.exception.ReportSender;
import info.talmetor.rebus.core.rate.AskRateDialogFragment;
import info.talmetor.rebus.database.DBHelper;
import info.talmetor.rebus.dialogFragment.CompleteDialogFragment;
import info.talmetor.rebus.dialogFragment.HighscoreDialogFragment;

/**
 * Each mode button's tag holds 1 when the mode is unlocked and 0 when it is locked. The click
 * handlers read that tag to choose between starting RebusActivity and offering the unlock dialog.
 */
public class MainActivity  extends AppCompatActivity implements CompleteDialogFragment.CompleteDialogListener,
		DBHelper.DBHelperListener
{
	/**
	 * Cleared on the first onResume, so that the rate dialog check and the report sending run once
	 * per activity instance.
	 */
	private boolean isFirstStart = true;
	/**
	 * Set in onCreate. It decides whether onResume refreshes the balance itself or only checks the
	 * file again, leaving the refresh to CreateDatabaseTask.
	 */
	private boolean isDatabaseExists = false;
	/**
	 * Number of starts after which the rate dialog may be shown.
	 */
	private static final int ASK_FOR_RATE_START_COUNT=10;

	private Button btnCoins;

	//layout components
	private Button btnCountMode;
	private Button btnSpeedMode;
	private Button btnFreeMode;
	private LinearLayout llMain;
	private ImageView imgLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Dbg.add('+', null);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		//Find views
		btnCoins = findViewById(R.id.btnCoins_MainActivity);

		imgLoading = findViewById(R.id.imgLoading_MainActivity);
		llMain = findViewById(R.id.llMain_MainActivity);

		// Find the buttons
		Button btnStandartMode = findViewById(R.id.btnStandartMode_MainActivity);
		btnSpeedMode = findViewById(R.id.btnSpeedMode_MainActivity);
		btnCountMode = findViewById(R.id.btnCountMode_MainActivity);
		btnFreeMode = findViewById(R.id.btnFreeMode_MainActivity);
		Button btnRules = findViewById(R.id.btnRules_MainActivity);

		//Prevent all-caps	
		btnStandartMode.setTransformationMethod(null);		
		btnSpeedMode.setTransformationMethod(null);			
		btnCountMode.setTransformationMethod(null);
		btnFreeMode.setTransformationMethod(null);
		btnRules.setTransformationMethod(null);


		// Only the file's presence is checked here; the database is not opened.
		isDatabaseExists = isDatabaseExist(getApplicationContext(),"rebusUkraineDB");
		if(isDatabaseExists){
			// Null makes refreshBalance read the balance from the database.
			refreshBalance(null);
			continueCreating();
		}else{
			// Runs continueCreating later, in onPostExecute, so the mode tags stay unset until the
			// task ends. The main layout stays hidden until then.
			new CreateDatabaseTask().execute();
		}

		Dbg.add('-', null);
	}

	/**
	 * The rate dialog becomes possible only from the tenth start on, and then rateAskTime decides
	 * whether it is shown.
	 */
	private void showRateDialogIfNeed(){
		Dbg.add('+', null);

		SettingsWrapper settings = new SettingsWrapper(getApplicationContext());
		//Start count up to 10 + show ask for rate dialog.
		long startCount = settings.getLong("startCount",0);
		startCount++;
		// The stored count never passes 9. A stored 9 becomes 10 on the next start and is not
		// saved, so every later start reaches the rate check again.
		if(startCount<ASK_FOR_RATE_START_COUNT)
			settings.setLong("startCount",startCount);
		if(startCount>=ASK_FOR_RATE_START_COUNT){
			long rateAskTime=settings.getLong("rateAskTime",-1);
			// A rateAskTime of 0 turns the dialog off. The default of -1 is always at or before
			// now, so a start with no stored time shows the dialog.
			if(rateAskTime!=0 && rateAskTime<=System.currentTimeMillis()){
				FragmentManager fragmentManager = getSupportFragmentManager();
				if(fragmentManager!=null) {
					AskRateDialogFragment.getInstance().show(fragmentManager, AskRateDialogFragment.TAG);
				}
			}
		}

		Dbg.add('-', null);
	}

	private int getBalance(){
		Dbg.add('+', null);

		int balance;
		// A fresh helper is opened on each call and closed in the finally block, even if the read
		// throws.
		DBHelper db = DBHelper.newInstance(getApplicationContext());
		try {
			balance=db.getParamValue(DBHelper.PARAM_BALANCE_ID);

		}finally{
			if(db!=null)db.close();
		}

		Dbg.add('-', null);
		return balance;
	}

	/**
	 * Pending coin and free-mode changes from settings are written to the database first. Then the
	 * audio service is reinitialised, the sound and music icons are set from settings and each
	 * mode's lock is read from the database.
	 */
	private void continueCreating(){
		Dbg.add('+', null);

		//Synchronize coins
		synchronzeCoins();

		//Synchronize free mode
		synchronizeFreeMode();

		// Sent after the coin and free-mode sync, so the service is reinitialised on every full
		// screen fill.
		Intent intent = new Intent(this, AudioService.class);
		intent.setAction("info.talmetor.rebus.rebusukraine.actionReinit");
		startService(intent);

		// Get settings for buttons
		SettingsWrapper settings = new SettingsWrapper(getApplicationContext());
		// SOUND
		boolean soundOn;
		soundOn=settings.getBoolean("info.talmetor.rebus.rebusukraine.soundOn",true);
		ImageButton btnSound=findViewById(R.id.btnSound_MainActivity);
		Drawable d;
		d=soundOn ? ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_sound_on)
				: ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_sound_off);
		btnSound.setImageDrawable(d);
		// MUSIC
		boolean musicOn = settings.getBoolean("info.talmetor.rebus.rebusukraine.musicOn",true);
		ImageButton btnMusic=findViewById(R.id.btnMusic_MainActivity);

		d=musicOn ? ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_music_on)
				: ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_music_off);
		
		btnMusic.setImageDrawable(d);

		// Set modes
		DBHelper db = DBHelper.newInstance(getApplicationContext());
		int mode;
		
		//speed mode
		mode=db.getParamValue(DBHelper.PARAM_SPEED_MODE_ENABLED_ID);
		// The mode variable is reused: the database flag (1 means unlocked) is swapped for a
		// drawable id. The tag is then derived back from that id, for example flag 1 gives
		// ic_unlocked, which gives tag 1.
		mode=(mode==1?R.drawable.ic_unlocked:R.drawable.ic_locked);		
		d = ContextCompat.getDrawable(getApplicationContext(), mode);
		btnSpeedMode.setCompoundDrawablesWithIntrinsicBounds(d,null,null,null);
		btnSpeedMode.setTag(mode== R.drawable.ic_locked? 0 : 1);
		
		//count mode
		mode=db.getParamValue(DBHelper.PARAM_COUNT_MODE_ENABLED_ID);
		mode=(mode==1?R.drawable.ic_unlocked:R.drawable.ic_locked);
		d = ContextCompat.getDrawable(getApplicationContext(), mode);
		btnCountMode.setCompoundDrawablesWithIntrinsicBounds(d,null,null,null);
		btnCountMode.setTag(mode== R.drawable.ic_locked? 0 : 1);
		
		//free mode
		mode=db.getParamValue(DBHelper.PARAM_FREE_MODE_ENABLED_ID);
		mode=(mode==1?R.drawable.ic_unlocked :R.drawable.ic_locked );
		d = ContextCompat.getDrawable(getApplicationContext(), mode);
		btnFreeMode.setCompoundDrawablesWithIntrinsicBounds(d,null,null,null);
		btnFreeMode.setTag(mode== R.drawable.ic_locked? 0 : 1);

		Dbg.add('-', null);
	}

	@Override
	public void onStartOperation() {

	}

	@Override
	public void onEndOperation() {

	}

	/**
	 * Shows a spinner and hides the main layout while the balance is read in the background, then
	 * fills the screen on the UI thread.
	 */
	private class CreateDatabaseTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(imgLoading!=null) {
				// Spins the image around its own centre, one full turn per second, at a steady
				// speed and without end until onPostExecute clears it.
				Animation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
				anim.setDuration(1000);
				anim.setRepeatCount(Animation.INFINITE);
				anim.setFillAfter(true);
				anim.setInterpolator(new LinearInterpolator());
				imgLoading.setAnimation(anim);

				if(llMain!=null)llMain.setVisibility(View.GONE);
				imgLoading.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			// This is the task's only database access off the UI thread.
			return getBalance();
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			// The balance is read from the database again here rather than taken from the task's
			// result.
			refreshBalance(null);
			continueCreating();

			if(imgLoading!=null) {
				imgLoading.setAnimation(null);

				if(llMain!=null)llMain.setVisibility(View.VISIBLE);
				imgLoading.setVisibility(View.GONE);
			}
		}
	}

	private boolean isDatabaseExist(Context context, String dbName) {
		File dbFile = context.getDatabasePath(dbName);
		return dbFile.exists();
	}

	@Override
	protected void onDestroy()
	{
		Dbg.add('+', null);
		super.onDestroy();

		// Tells AudioService to close when this activity is destroyed.
		Intent intent = new Intent(this, AudioService.class);
		intent.setAction("info.talmetor.rebus.rebusukraine.actionClose");
		startService(intent);

		Dbg.add('-', null);
	}

	private void synchronizeFreeMode(){
		Dbg.add('+', null);

		SettingsWrapper settings = new SettingsWrapper(getApplicationContext());

		//if free mode is flagged in settings - unlock it in the database
		int freeMode = settings.getInt("info.talmetor.rebus.rebusukraine.freeMode",0);
		// A flag of 1 in settings marks a free-mode unlock still waiting to be written to the
		// database.
		if(freeMode==1){
			DBHelper db = DBHelper.newInstance(getApplicationContext());
			try {
				String ok = db.setParamValue(4,"",1);
				// The settings flag is cleared only when setParamValue returns an empty string.
				// Otherwise it stays at 1, and the write is tried again on the next
				// continueCreating.
				if("".equals(ok))settings.setInt("info.talmetor.rebus.rebusukraine.freeMode",0);

			}finally{
				if(null!=db)db.close();
			}
		}

		Dbg.add('-', null);
	}

	private void synchronzeCoins(){
		Dbg.add('+', null);

		//Get settings holding bought coins not yet added to the balance
		SettingsWrapper settings = new SettingsWrapper(getApplicationContext());

		//Update DB
		long toSent = settings.getLong("info.talmetor.rebus.rebusukraine.buyedCoins",0);
		// Bought coins are kept in settings until they are added to the database balance; zero or
		// less means there is nothing to send.
		if(toSent>0){
			DBHelper db = DBHelper.newInstance(getApplicationContext());
			try {
				// The long is narrowed to int for the database call.
				String ok = db.setParamValue(1,"+", (int) toSent);
				// The pending coins are reset to 0 only on an empty-string result, so a failed add
				// is retried on the next start rather than lost.
				if("".equals(ok))settings.setLong("info.talmetor.rebus.rebusukraine.buyedCoins",0);
			}finally{
				if(null!=db)db.close();
			}
		}

		Dbg.add('-', null);
	}

	@Override
	protected void onResume()
	{
		Dbg.add('+', null);
		super.onResume();
		// Refreshes the coin count when returning to this screen, for example after CoinsActivity.
		if(isDatabaseExists)refreshBalance(null);
		else{
			// Only the flag is updated here; the CreateDatabaseTask started in onCreate refreshes
			// the screen itself.
			isDatabaseExists=isDatabaseExist(this,"rebusUkraineDB");
		}

		if(isFirstStart){
			isFirstStart=false;
			showRateDialogIfNeed();
			ReportSender reportSender =new ReportSender(App.getTmpFilesDir(),null);
			reportSender.execute();
		}

		Dbg.add('-', null);
	}

	private void refreshBalance(Integer balance){
		Dbg.add('+', null);
		// Given a value, the button shows it; given null, the balance is read through getBalance.
		if(balance!=null)btnCoins.setText(String.valueOf(balance));
		else btnCoins.setText(String.valueOf(getBalance()));
		Dbg.add('-', null);
	}

	// Process purchase complete
	public void onUnlockMode(int mode)
	{
		Dbg.add('+', "modeId="+mode);
		DBHelper db = DBHelper.newInstance(getApplicationContext());
		try {
			int result=db.unlockMode(mode);
			if(result==0){
				// The balance is read again because unlocking has changed it.
				btnCoins.setText(String.valueOf(db.getParamValue(DBHelper.PARAM_BALANCE_ID)));
				setUnlockedMode(mode);
			}else if(result==2){
				onBtnCoinsClick(btnCoins);
			}else{
				throw new Exception("Error while unlocking mode "+mode);
			}
		}catch(Throwable t){
			new ExceptionWrapper(t, false, null).process();
		}finally{
			if(db!=null)db.close();
		}       
		Dbg.add('-', null);
	}

	//Main navigation buttons
	public void onBtnBackClick(View v)
	{
		Dbg.add('+', null);
		finish();
		Dbg.add('-', null);
	}

	public void onBtnScoresClick (View v){
		Dbg.add('+', null);
		HighscoreDialogFragment.newInstance().show(getSupportFragmentManager(), "info.talmetor.rebus.rebusukraine.highscoreDialogFragment");
		Dbg.add('-', null);		
    }

	public void onBtnCoinsClick (View v)
	{
		Dbg.add('+', null);
		Intent intent = new Intent(this, CoinsActivity.class);
		startActivity(intent);
		Dbg.add('-', null);

	}

	// CompleteDialogListener
	@Override
	public void onCompleteDialogClose(int btnId, boolean isFinish, int id)
	{
		Dbg.add('+', "btnId=" + btnId + "|isFinish=" + isFinish + "|itemId=" + id);

		if (btnId == R.id.btn1_CompleteDialogFragment)
		{
			Intent intent = new Intent(this, CoinsActivity.class);
			startActivity(intent);
		} else if(btnId == R.id.btn2_CompleteDialogFragment){
			this.onUnlockMode(id);
		}
		Dbg.add('-', null);
	}


	public void onBtnSoundClick (View v)
	{
		Dbg.add('+', null);
		// Stores the opposite of the current value, tells AudioService, then shows the icon for
		// the new state. If sound was on, the icon becomes sound-off.
		SettingsWrapper settings = new SettingsWrapper(getApplicationContext());
		boolean soundOn;
		soundOn=settings.getBoolean("info.talmetor.rebus.rebusukraine.soundOn",true);
		settings.setBoolean("info.talmetor.rebus.rebusukraine.soundOn",!soundOn);

		Intent intent = new Intent(this, AudioService.class);
		intent.setAction("info.talmetor.rebus.rebusukraine.actionSoundChanged");
		startService(intent);

		Drawable d=soundOn ? ContextCompat.getDrawable(this, R.drawable.ic_sound_off)
				: ContextCompat.getDrawable(this, R.drawable.ic_sound_on);

		if(d!=null)((ImageButton) v).setImageDrawable(d);

		Dbg.add('-', null);
	}

	public void onBtnMusicClick (View v)
	{
		Dbg.add('+', null);
		// Works like onBtnSoundClick, but for music and its own settings key and action.
		SettingsWrapper settings = new SettingsWrapper(getApplicationContext());
		boolean musicOn;
		musicOn=settings.getBoolean("info.talmetor.rebus.rebusukraine.musicOn",true);
		settings.setBoolean("info.talmetor.rebus.rebusukraine.musicOn",!musicOn);

		Intent intent = new Intent(this, AudioService.class);
		intent.setAction("info.talmetor.rebus.rebusukraine.actionMusicChanged");
		startService(intent);
		
		Drawable d=musicOn ? ContextCompat.getDrawable(this, R.drawable.ic_music_off)
				: ContextCompat.getDrawable(this, R.drawable.ic_music_on);
		
		if(d!=null)((ImageButton) v).setImageDrawable(d);

		Dbg.add('-', null);
	}

	// Set the mode buttons
	public void btnStandartModeClick(View v)
	{
		Intent intent = new Intent(this, LevelActivity.class);
		startActivity(intent);
	}

	public void btnSpeedModeClick(View v)
	{
		// The cast relies on the tag having been set by continueCreating or setUnlockedMode.
		if((Integer)btnSpeedMode.getTag()==1)
		{
			Intent intent = new Intent(this, RebusActivity.class);
			intent.putExtra(RebusActivity.EXTRA_FRAGMENT_TYPE, RebusActivity.FRAGMENT_TYPE_SPEED);
			startActivity(intent);
		}else
		{
			// 50 is put into the locked-mode message and the unlock description. The count and
			// free modes use 75 and 100 in the same way.
			String msgTop = String.format(getString(R.string.mode_locked), 50);
			String btn1Txt = getString(R.string.back);

			String btn2Txt = getString(R.string.get_coins);
			String btn2Description = String.format(getString(R.string.open_item), 50);
			int btn1Drawable=R.drawable.ic_back;
			int btn2Drawable=R.drawable.ic_coin;
			int itemDrawable=R.drawable.ic_unlocked;

			// The speed mode's parameter id goes to the dialog and comes back as the id in
			// onCompleteDialogClose.
			CompleteDialogFragment.newInstance(msgTop,btn1Txt,btn2Txt,btn2Description,
					btn1Drawable,btn2Drawable,itemDrawable,true,DBHelper.PARAM_SPEED_MODE_ENABLED_ID).
					show(getSupportFragmentManager(), "info.talmetor.rebus.rebusukraine.completeDialogFragment");
		}
	}

	public void btnCountModeClick(View v)
	{
		if((Integer)btnCountMode.getTag()==1)
		{
			Intent intent = new Intent(this, RebusActivity.class);
			intent.putExtra(RebusActivity.EXTRA_FRAGMENT_TYPE, RebusActivity.FRAGMENT_TYPE_COUNT);
			startActivity(intent);
		}else
		{
			String msgTop = String.format(getString(R.string.mode_locked), 75);
			String btn1Txt = getString(R.string.back);

			String btn2Txt = getString(R.string.get_coins);
			String btn2Description =  String.format(getString(R.string.open_item), 75);
			int btn1Drawable=R.drawable.ic_back;
			int btn2Drawable=R.drawable.ic_coin;
			int itemDrawable=R.drawable.ic_unlocked;

			CompleteDialogFragment.newInstance(msgTop,btn1Txt,btn2Txt,btn2Description,
					btn1Drawable,btn2Drawable,itemDrawable,true,DBHelper.PARAM_COUNT_MODE_ENABLED_ID).
					show(getSupportFragmentManager(), "info.talmetor.rebus.rebusukraine.completeDialogFragment");
		}
	}

	public void btnFreeModeClick(View v)
	{ 					
	   if((Integer)btnFreeMode.getTag()==1)
	   {
		    Intent intent = new Intent(this, RebusActivity.class);
		    intent.putExtra(RebusActivity.EXTRA_FRAGMENT_TYPE, RebusActivity.FRAGMENT_TYPE_FREE);
		    startActivity(intent);
	   }else
	   {
		   String msgTop = String.format(getString(R.string.mode_locked), 100);
		   String btn1Txt = getString(R.string.back);

		   String btn2Txt = getString(R.string.get_coins);
		   String btn2Description =  String.format(getString(R.string.open_item), 100);
		   int btn1Drawable=R.drawable.ic_back;
		   int btn2Drawable=R.drawable.ic_coin;
		   int itemDrawable=R.drawable.ic_unlocked;

		   CompleteDialogFragment.newInstance(msgTop,btn1Txt,btn2Txt,btn2Description,
				   btn1Drawable,btn2Drawable,itemDrawable,true,DBHelper.PARAM_FREE_MODE_ENABLED_ID).
					show(getSupportFragmentManager(), "info.talmetor.rebus.rebusukraine.completeDialogFragment");
	   } 	
	}

	public void btnRulesClick(View v)
	{
        Intent intent = new Intent(this, RulesActivity.class);
        startActivity(intent);
	}

	/**
	 * Updates only the button whose database parameter id matches. Any other id leaves every
	 * button unchanged.
	 */
	public void setUnlockedMode(int mode)
	{
		Dbg.add('+', null);
		Drawable d = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_unlocked);
		switch (mode) {
			case DBHelper.PARAM_SPEED_MODE_ENABLED_ID:
				btnSpeedMode.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
				// Keeps the tag in line with the icon, so the next click starts the mode instead
				// of showing the dialog.
				btnSpeedMode.setTag(Integer.valueOf(1));
				break;
			case DBHelper.PARAM_COUNT_MODE_ENABLED_ID:
				btnCountMode.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
				btnCountMode.setTag(Integer.valueOf(1));
				break;
			case DBHelper.PARAM_FREE_MODE_ENABLED_ID:
				btnFreeMode.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
				btnFreeMode.setTag(Integer.valueOf(1));
				break;
		}
		Dbg.add('-', null);
	}


}
