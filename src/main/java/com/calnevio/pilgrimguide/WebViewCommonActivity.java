/*
 * Shows either a web page or inline HTML, passed in the "url" extra, inside a WebView themed from
 * a saved preference. onCreate sets the theme before super.onCreate, then builds the toolbar, then
 * loads the content. A process-wide enum keeps the last saved WebView state across activity
 * instances. GlobalData's load flag is set when a page finishes and cleared on back or Up; it
 * decides whether a new instance restores that saved state instead of loading its extra. The
 * progress dialog is shown before each load and dismissed when a page finishes or the activity is
 * destroyed.
 */
package com.calnevio.pilgrimguide;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnevio.pilgrimguide.Utils.Constants;
import com.calnevio.pilgrimguide.Utils.Utility;

public class WebViewCommonActivity extends AppCompatActivity {
	WebView wv;
	private ProgressDialog progressBar;
	Context mActivity;
	Toolbar tb;
	Utility utility;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView, or the inflated views
		// would not pick it up. "no" is treated as Green and saved as Green. Any other value
		// leaves the theme declared for the activity.
		utility = new Utility(this);
		if (utility.getThemeFromPref().equalsIgnoreCase("no")) {
			utility.saveTheme("theme","Green");
			setTheme(R.style.AppTheme);
		} else if (utility.getThemeFromPref().equalsIgnoreCase("Green")) {
			setTheme(R.style.AppTheme);
		} else if (utility.getThemeFromPref().equalsIgnoreCase("Blue")) {
			setTheme(R.style.AppThemeBlue);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view_common);

		// initializeActionBar uses the utility created above, so it must run before initializer
		// replaces it.
		initializeActionBar();
		initializer();
	}

	@Override
	protected void onDestroy() {
		// A page still loading leaves its dialog showing; it goes with the window.
		progressBar.dismiss();
		super.onDestroy();
	}

	private void initializer() {
		utility = new Utility(this);
		progressBar = Utility.getProgressDialog(this, getString(R.string.loading));
		wv = (WebView) findViewById(R.id.wvProfile);
		// If the extra is absent, url is null and the branch that loads content fresh fails at
		// url.substring.
		String url = getIntent().getStringExtra("url");
		setWebViewDefaults(url);
		mActivity = this;

	}

	private void setWebViewDefaults(String url) {
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");

		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (progressBar.isShowing()) {
					try {
						progressBar.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				GlobalData.getInstance().setLoad(true);
			}
		});

		// When a saved state exists and the flag is still set, the page is restored and the url
		// extra is ignored entirely. In that case a new instance shows the previous page.
		if (WebViewStateHolder.INSTANCE.getBundle() != null && GlobalData.getInstance().isLoad()) {
			progressBar.show();
			wv.restoreState(WebViewStateHolder.INSTANCE.getBundle());
		} else {
			// Plain HTML content is loaded as data, anything starting with a scheme as a URL
			String firstTenCharacter = url.substring(0, Math.min(10, url.length()));
			if (!firstTenCharacter.contains("http://") && !firstTenCharacter.contains("https://")) {
				progressBar.show();
				wv.loadDataWithBaseURL("file:///android_asset/pilgrimguide/", url, "text/html", "utf-8", null);
			} else {
				progressBar.show();
				wv.loadUrl(url);
			}
		}

	}

	private void initializeActionBar() {
		tb = (Toolbar) findViewById(R.id.app_bar);
		if (utility.getThemeFromPref().equalsIgnoreCase("Green")) {
			tb.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
		} else if (utility.getThemeFromPref().equalsIgnoreCase("Blue")) {
			tb.setBackgroundColor(getResources().getColor(R.color.colorPrimaryBlue));
		}
		setSupportActionBar(tb);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// This runs before onResume, which sets the activity title from a different extra.
		tb.setTitle(getIntent().getStringExtra(Constants.EXTRA_KEY_WEB_ACTIVITY));
	}

	@Override
	protected void onResume() {
		super.onResume();

		setTitle(getIntent().getStringExtra(Constants.EXTRA_KEY_TITLE));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_web, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		if (item.getItemId() == android.R.id.home) {
			finish();
			// Clearing the flag makes the next opening load its own extra instead of restoring
			// this page.
			GlobalData.getInstance().setLoad(false);
			returnValue = true;
		} else {
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	/**
	 * An enum singleton holds a single Bundle for the whole process. It is shared by every
	 * instance, keeps only the most recent saved state, and is lost when the process ends.
	 */
	private enum WebViewStateHolder {
		INSTANCE;

		private Bundle bundle;

		public void saveWebViewState(WebView webView) {
			bundle = new Bundle();
			webView.saveState(bundle);
		}

		public Bundle getBundle() {
			return bundle;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (GlobalData.getInstance().isLoad()) {
			// State is saved only once a page has finished loading. Earlier pauses leave any
			// previous bundle in place.
			WebViewStateHolder.INSTANCE.saveWebViewState(wv);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back clears the flag just as the Up button does, so leaving either way stops the next
		// instance from restoring this page.
		GlobalData.getInstance().setLoad(false);
	}
}
