package ecommerce_503.android.app.fragments.webview;

import androidx.fragment.app.Fragment;

/**
 * Picks the web-view screen a web-view feature opens, by the feature's layout id. WebView1Fragment
 * is the only web-view layout there is, so every layout id gets it.
 */
public class WebViewMainFragment extends Fragment {

	public Fragment getFragment(String layoutId) {
		return new WebView1Fragment();
	}
}
