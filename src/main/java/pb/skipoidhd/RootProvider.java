/*
 * Tries a list of providers in order until one loads an ad, then shows that ad on request. Once
 * the ad closes, it starts the same search again from the first provider. It acts as the load and
 * show listener for whichever provider is current.
 */
package pb.skipoidhd;

import java.util.List;
import java.util.ListIterator;

public class RootProvider implements AbstractAdProvider.LoadListener, AbstractAdProvider.ShowListener{

	private final List<AbstractAdProvider> providers;
	/**
	 * Non-null only while a load search is running; a loadFail that arrives after the search ended
	 * does nothing.
	 */
	private ListIterator<AbstractAdProvider> iter;
	/**
	 * The last provider asked to load, kept even if it failed; for [A, B] where both fail, showAd
	 * still goes to B.
	 */
	private AbstractAdProvider current;

	public RootProvider( List<AbstractAdProvider> providers ) {
		this.providers = providers;
	}

	public void loadAd() {
		iter = providers.listIterator();
		System.out.println( "Start loading ads" );
		loadAdImpl();
	}

	private void loadAdImpl(){
		if( iter == null )
			return;

		if( !iter.hasNext() ) {
			System.out.println( "No more providers to load Ad" );
			iter = null;
			return;
		}

		current = iter.next();
		System.out.println( "Loading ad from " + current.getClass().getSimpleName() );
		current.loadAd( this );
	}

	@Override
	public void loadFail( String msg ) {
		if( current != null )
			System.out.println( current.getClass().getSimpleName() + " failed to load Ad: " + msg );
		loadAdImpl();
	}

	@Override
	public void loadSuccess() {
		if( current != null )
			System.out.println( current.getClass().getSimpleName() + " success to load Ad: " );
		iter = null;
	}

	@Override
	public void adClosed() {
		iter = null;
		loadAd();
	}

	public void showAd() {
		if( current != null ) {
			System.out.println( current.getClass().getSimpleName() + " showing Ad" );
			current.showAd( this );
		}
		else{
			System.out.println( "No Ads found to show" );
			loadAd();
		}
	}

	public void destroy() {
		if( providers != null ) {
			for ( AbstractAdProvider p : providers ) {
				p.destroy();
			}
		}
	}
}
