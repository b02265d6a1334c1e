package app.elnetia.state;

import android.content.res.Resources;
import android.os.Build;

import it.dt.elnetia.ui.CustomApplication;
import it.dt.elnetia.ui.R;

public class CardNames 
{
	/**
	 * True only from API level 16 upward.
	 */
	public static boolean supportsAnimations = Build.VERSION.SDK_INT > 15;
	
	/**
	 * Leaderboards (and with them the multiplayer choice) and the Google sign-in row are on.
	 */
	public static boolean leaderboardEnabled = true;
	public static boolean signInEnabled = true;
	
	// lati: 0 = TOP, 1 = BOTTOM, altrimenti CENTER
	public static byte swapSide(byte side){ 
		// Same mapping as flipSide: 0 and 1 swap, any other value becomes 2.
		return (byte) ((side==0)? 1: (side==1)? 0: 2);
	}
	
	// lato del giocatore: 0 = TOP, 1 = BOTTOM, altrimenti CENTER (2)
	public static byte getPlayerSeat(byte side){
		return (byte) ((side==0)? 0: (side==1)? 1: 2);
	}
	
	// lato del mazziere dalla posizione al tavolo del master
	public static byte playerFromMasterPosition(byte masterPosition){
		return getPlayerSeat(masterPosition);
	}
	
	public static String getSideName(byte side){
		return (side==0)? "TOP": (side==1)?"BOTTOM": "CENTER";	
	}
	
	public static String getSpeedLabel(int speed){
		Resources resources = CustomApplication.getAppContext().getResources();
		// Below 34 is slow, above 76 is fast, and 34 to 76 inclusive is normal.
		return speed<34? resources.getString(R.string.slow_speed_game) : speed>76? resources.getString(R.string.fast_speed_game) : resources.getString(R.string.normal_speed_game);
	}
	
	public static byte flipSide(byte side){ //voglio invertire il TOP con il BOTTOM	
		return (byte) ((side==0)? 1: (side==1)? 0: 2);
	}
	
	public static String getSuitName(byte seed){
		// Any seed other than 's', 'b', 'c' or 'd' yields "Niente".
		return seed=='s'?"Spade" :
				seed=='b'?"Bastoni" : 
				seed=='c'?"Coppe":
				seed=='d'?"Denara":"Niente";
	}
}
