/*
 * Fetches an ad configuration JSON on a background thread, falling back to a bundled asset if the
 * download throws an IOException. Back on the UI thread, it turns each entry into an ad provider
 * by reflection. The providers, in array order, go to a RootProvider, which starts loading at
 * once. init must be called first, and rootProvider stays null until the JSON is processed, so
 * showing and destroying before then do nothing.
 */
package pb.skipoidhd;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class AdManager2 {

	private Activity activity;
	/**
	 * Stays null if the URL is malformed, since the exception is only printed.
	 */
	private URL JSON_URL;
	private RootProvider rootProvider;

	public AdManager2() {
		try {
			JSON_URL = new URL( "https://games.example/ads-android/skido.json" );
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public void init( Activity activity )
	{
		this.activity = activity;
		loadJsonAsync();
	}

	public void destroy(){
		if( rootProvider != null ) {
			rootProvider.destroy();
		}
	}

	public void showAfterGameInterstitial() {
		if( rootProvider != null )
			rootProvider.showAd();
	}

	/**
	 * Expects an array of two-string arrays, [className, adUnit]; for example
	 * [["pb.skipoidhd.AdMobProvider","unit"]] yields one AdMobProvider initialised with "unit". An
	 * entry is skipped if it is not an array, names an unknown class or cannot be instantiated, so
	 * the resulting list may be empty.
	 */
	private void loadProviders( String json )
	{
		System.out.println( "Loading providers from json:\n" + json );
		try {
			List<AbstractAdProvider> providers = new ArrayList<AbstractAdProvider>();
			JSONArray array = new JSONArray( json );
			for ( int i = 0; i<array.length(); ++i ) {
				try {
					JSONArray entry = array.getJSONArray( i );
					String className = entry.getString(0);
					String adUnit = entry.getString(1);
					// initialize=false loads the class without running its static initialisers;
					// asSubclass below rejects classes that do not extend AbstractAdProvider.
					Class<?> providerClass = Class.forName( className, false, AdManager2.class.getClassLoader() );
					AbstractAdProvider provider = providerClass.asSubclass( AbstractAdProvider.class ).newInstance();
					provider.init( adUnit, activity );
					providers.add(provider);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
			// A parse error in the whole document jumps past this line, leaving rootProvider null.
			rootProvider = new RootProvider( providers );
			rootProvider.loadAd();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadJsonAsync()
	{
		new Thread( new Runnable() {
			@Override
			public void run() {
				try {
					final String json = IOUtils.toString( JSON_URL, "UTF-8" );
					// Hands the text back to the UI thread, so providers are created and
					// initialised with the activity there.
					activity.runOnUiThread( new Runnable() {
						@Override
						public void run() {
							loadProviders( json );
						}
					} );
				} catch ( IOException e ) {
					// Only an IOException triggers the fallback to the bundled copy; if reading
					// that asset also fails, no providers are set up.
					activity.runOnUiThread( new Runnable() {
						@Override
						public void run() {
							// load from assets
							System.out.println( "Loading default settings" );
							try ( InputStream in = activity.getAssets().open( "skido.json" ) ) {
								loadProviders( IOUtils.toString( in, "UTF-8" ) );
							} catch ( IOException e1 ) {
								e1.printStackTrace();
							}
						}
					} );
				}
			}
		} ).start();
	}

}
