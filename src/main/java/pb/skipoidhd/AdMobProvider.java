/*
 * Adapts a Google Mobile Ads interstitial to the provider contract, passing load results and the
 * close event back through the given listeners.
 */
package pb.skipoidhd;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobProvider extends AbstractAdProvider {

	/**
	 * Created in init, which must run before loadAd or showAd.
	 */
	private InterstitialAd interstitial = null;

	@Override
	public void loadAd( final LoadListener listener ) {
		interstitial.setAdListener( new AdListener() {
			@Override
			public void onAdFailedToLoad( int errorCode ) {
				listener.loadFail( Integer.toString( errorCode ) );
			}

			@Override
			public void onAdLoaded() {
				listener.loadSuccess();
			}
		} );

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice( "B3EEABB8EE11C2BE770B684D95219ECB" )
				.addTestDevice( "5DC58BA6D9A25E80E80EACC7BD580F36" )
				.build();

		// Start loading the ad in the background.
		interstitial.loadAd( adRequest );
	}

	/**
	 * Setting a new ad listener replaces the load listener. If nothing is loaded, adClosed fires
	 * at once, so a caller waiting for the close still proceeds.
	 */
	@Override
	public void showAd( final ShowListener listener ) {
		if ( interstitial.isLoaded() ) {
			interstitial.setAdListener( new AdListener() {
				@Override
				public void onAdClosed() {
					listener.adClosed();
				}
			} );
			interstitial.show();
		} else {
			listener.adClosed();
		}
	}

	@Override
	public void init( String adUnit, Activity activity ) {
		interstitial = new InterstitialAd( activity );
		interstitial.setAdUnitId( adUnit );
	}

	@Override
	public void destroy() {
	}

}
