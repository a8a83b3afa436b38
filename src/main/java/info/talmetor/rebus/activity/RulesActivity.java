/*
 * Shows the game rules from an HTML page in the app's assets, in a WebView.
 */
package info.talmetor.rebus.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import info.talmetor.rebus.R;
import info.talmetor.rebus.core.exception.Dbg;

public class RulesActivity  extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Dbg.add('+', null);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rules);
		WebView wvMain = findViewById(R.id.wvMain_RulesActivity);
		// The page name depends on the prefix string resource: a prefix of "en" loads
		// instructions-en.html.
		wvMain.loadUrl("file:///android_asset/instructions-"+getString(R.string.prefix)+".html");
		Dbg.add('-', null);
	}
	
	public void onBtnBackClick (View v){
		Dbg.add('+', null);
		finish();
		Dbg.add('-', null);
	}


}
