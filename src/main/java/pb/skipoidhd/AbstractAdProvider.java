/*
 * Defines the contract each ad network adapter follows: init with an ad unit and activity, load
 * with a success or fail callback, show with a close callback, then destroy.
 */
package pb.skipoidhd;

import android.app.Activity;

public abstract class AbstractAdProvider {

	public interface LoadListener{
		void loadSuccess();
		void loadFail(String msg);
	}

	public interface ShowListener{
		void adClosed();
	}
	
	public abstract void init(String adUnit, Activity activity);

	public abstract void loadAd(LoadListener listener);

	public abstract void showAd(ShowListener listener);

	public abstract void destroy();
}
