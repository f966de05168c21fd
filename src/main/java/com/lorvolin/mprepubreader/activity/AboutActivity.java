/*
 * Android screen showing the app's version details, two policy links and rows for update check,
 * market rating and a feature placeholder. onCreate picks what to display from
 * AppEnvironment.serverUrl: for three listed URLs it hides the svn row and shows the installed
 * package version, and for any other URL it reads svn.properties and shows a revision string with
 * an environment label. It then appends the policy spans built by createPolicySpan and registers
 * this activity as the click listener, so onClick handles the rows by view id.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bookclub.BookClubController;
import app.settings.AppEnvironment;
import app.settings.SystemUtils;
import viewutil.DisplayUtils;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	RelativeLayout svnLayout;
    TextView versionTestText;
    View lineView;  
    TextView serviceText;
    TextView versionReleaseText;
    private BookClubController bookClubController;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_fanmei_layout);
		
		// onClick repeats this lazy creation, so checkUpdate always has a controller even if this
		// field were cleared.
		if (bookClubController == null) {
			bookClubController = new BookClubController(this);
		}
		
		lineView = findViewById(R.id.line);
		versionTestText = (TextView) findViewById(R.id.version_test_text);
		versionReleaseText= (TextView) findViewById(R.id.version_release);
		svnLayout = (RelativeLayout) findViewById(R.id.svn_layout);
		
		if (AppEnvironment.serverUrl.equals("https://primary.example")
				|| AppEnvironment.serverUrl.equals("https://secondary.example")
				|| AppEnvironment.serverUrl.equals("https://staging.example")) {
			svnLayout.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
			
			// Stays null when the package lookup throws, so the finally block falls back to the
			// fixed "1.00" label; either way the text is set.
			String versionName = null;
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				versionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (null != versionName) {
					versionReleaseText.setText(getResources().getString(
							R.string.version_text)
							+ versionName);
				} else {
					versionReleaseText.setText(getResources().getString(
							R.string.version_text)
							+ "1.00");
				}
			}
		} else {
			svnLayout.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.VISIBLE);
			// The leading slash makes Class.getResourceAsStream resolve from the classpath root
			// rather than from SystemUtils's package.
			String SVN_PROPERTIES_FILE = "/assets/svn.properties";
			Properties properties = null;
			InputStream in = null;

			try {
				in = SystemUtils.class.getResourceAsStream(SVN_PROPERTIES_FILE);
				// The Properties object is created before load() runs. If the resource is missing,
				// load(null) throws and the catch clears properties, so the failure message is
				// shown.
				properties = new Properties();
				properties.load(in);
			} catch (Exception ex) {
				getLocalClassName();
				properties = null;
			} finally {
				// The stream is closed in finally so it is released whether load succeeded or
				// threw; a failed close is ignored.
				if (in != null) {
					try {
						in.close();
					} catch (IOException ex) {
					}
				}
			}

			if (properties != null) {
				StringBuilder sb = new StringBuilder();

				// Missing keys become empty strings, so with svn=1234 and no time key the text
				// starts as "svn-1234&".
				sb.append("svn-" + properties.getProperty("svn", ""));
				sb.append("&");
				sb.append(properties.getProperty("time", ""));
				// Adds a label for the matched server URL; a URL matching none of these gets no
				// label.
				if (AppEnvironment.serverUrl.equals("https://172.16.2.106:443")) {
					sb.append(" Dev");
				} else if (AppEnvironment.serverUrl
						.equals("https://testing.example")) {
					sb.append(" Test");
				} else if (AppEnvironment.serverUrl
						.equals("https://primary.example")) {
					sb.append(" Beta");
				} else if (AppEnvironment.serverUrl
				.equals("https://secondary.example")) {
					sb.append(" Exp");
				} else if (AppEnvironment.serverUrl
						.equals("https://staging.example")) {
					sb.append(" Imitate");
				} else if (AppEnvironment.serverUrl
						.equals("https://192.168.30.12")) {
					sb.append(" Perfom");
				} else if (AppEnvironment.serverUrl
						.equals("https://staging2.example")) {
					sb.append(" NewImitate");
				}
				versionTestText.setText(sb.toString());
			} else {
				versionTestText.setText("Get svn version failed!");
			}
		}
 
		TextView versionNewText = (TextView) findViewById(R.id.version_new_text);
		serviceText = (TextView) findViewById(R.id.about_service);
		serviceText.setMovementMethod(LinkMovementMethod.getInstance());
		// The length 6 equals the six characters of this title, so the clickable span covers the
		// whole text; the second call passes 7 for its seven characters including the bar.
		SpannableString mspanUserPolicy = createPolicySpan(6,this, "《用户协议》");
		serviceText.append(mspanUserPolicy);
		SpannableString mspanPrivatePolicy = createPolicySpan(7,this, "|《隐私政策》");
		serviceText.append(mspanPrivatePolicy);

		RelativeLayout versionLayout = (RelativeLayout) findViewById(R.id.version_layout);
		versionLayout.setOnClickListener(this);

		RelativeLayout commentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
		commentLayout.setOnClickListener(this);
		RelativeLayout functionLayout = (RelativeLayout) findViewById(R.id.function_layout);
		functionLayout.setOnClickListener(this);
		TitleBarView titleBar = (TitleBarView) this.findViewById(R.id.title_bar_view);
		titleBar.setup(View.VISIBLE, View.GONE, View.GONE, getString(R.string.about_fanmei));
		titleBar.getBackButton().setOnClickListener(new MultiActionClickListener(this, 0));
	}

	
	/**
	 * Builds a SpannableString whose first patternLength characters carry PolicyClickableSpan
	 * objects. The two known titles get a span with id 0 or 1, and every non-empty text also gets
	 * a span with id 2 over the same range. Empty text comes back with no spans.
	 */
	private static final SpannableString createPolicySpan(int patternLength,
			final Context context, String text) {
		if (TextUtils.isEmpty(text) || text.length() <= 0) {
			return new SpannableString(text);
		}

		SpannableString ss = new SpannableString(text);
		int length = 0 + patternLength;

		// Clamps an oversized pattern length: patternLength 10 on a 6-character text gives length
		// 5, so the span covers characters 0 to 4.
		if (length > text.length()) {
			length = text.length() - 1;
		}

		if (text.equals("《用户协议》")) {
			ss.setSpan(new PolicyClickableSpan(context,
					0), 0, length,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		if (text.equals("|《隐私政策》")) {
			ss.setSpan(new PolicyClickableSpan(context,
					1), 0, length,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		// Added unconditionally, so the two policy titles end up with two overlapping spans over
		// the same range.
		ss.setSpan(new PolicyClickableSpan(context,
				2), 0, length,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ss;
	}
	
	
	

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.version_layout:
			// The update check runs only with a network connection; otherwise a short toast is
			// shown and nothing is requested.
			if (DisplayUtils.isNetworkAvailable(this)) {
				if (bookClubController == null) {
					bookClubController = new BookClubController(this);
				}
				bookClubController.checkUpdate(true);
			} else {
				Toast.makeText(AboutActivity.this, R.string.no_aviliable_network, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.comment_layout:
			// The catch turns a failed launch, such as when no app handles the market URI, into a
			// toast instead of a crash.
			try {
				Uri uri = Uri.parse("market://details?id=" + getPackageName()); //跳转到应用市场详情页
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				// NEW_TASK lets the market screen open in its own task rather than on this
				// activity's back stack.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
			} catch (Exception e) {
				Toast.makeText(this, R.string.cannot_lauch_market, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.function_layout:
			// After the toast, control falls through into default and leaves the switch there.
			Toast.makeText(AboutActivity.this, R.string.function_notdevelop, Toast.LENGTH_SHORT).show();
		default:
			break;
		case R.id.about_service:
			startActivity(new Intent(this, TermOfServiceActivity.class));
			break;
		}
	}
}
