package app.elnetia.state;

import android.util.Log;

import app.board.DebugLog;
import app.multiplayer.GoogleGameManager;
import it.dt.elnetia.ui.CustomApplication;

import java.util.HashMap;
import java.util.Map;

public class GameSettings {
	
	private static GameSettings instance;
	
	private static int PUNTI_GUADAGNATI		= 5;
	private static int PUNTI_PERSI			= 2;
	/**
	 * 5 * 3 = 15 points per level step.
	 */
	private static int PASSI_LIVELLI			= PUNTI_GUADAGNATI * 3;
	private boolean puntiGuadagnatiDalCloud 		= false;
	private Map<String, String> mapStoricoPuntiGuadagnatiUtentiApp = new HashMap<>();
	
	private GameSettings(){}
	
	public static synchronized GameSettings getInstance(){
		if (instance == null)
			instance = new GameSettings();
		return instance;
	}

	// AGGIORNA L'HASH MAP con la chiave che corrisponde al master o slave di turno e il valore che corrisponde all'ammontare di punti guadagnati dal master o slave
	private void updateHashMapStoricoPuntiGuadagnatiUtentiApp(long puntiGuadagnati) {
		try {
			String idWhoMasterSlaveParam = GoogleGameManager.getInstance().getIdWhoMasterSlave();
			DebugLog.logInfo("LivelloManager updateHashMapStoricoPuntiGuadagnatiUtentiApp idWhoMasterSlaveParam: " + idWhoMasterSlaveParam);
			if (mapStoricoPuntiGuadagnatiUtentiApp!= null && idWhoMasterSlaveParam != null && !idWhoMasterSlaveParam.equals("") ) {
				mapStoricoPuntiGuadagnatiUtentiApp.put(idWhoMasterSlaveParam, String.valueOf(puntiGuadagnati));
			}
		} catch (Exception e) {
			Log.e("Elnetia", "Exception LivelloManager updateHashMapStoricoPuntiGuadagnatiUtentiApp");
		}
	}

	/**
	 * setMyInfoPlayerValue runs even when no main activity exists.
	 */
	private void updateUI() {
		if (CustomApplication.getMainActivity() != null) {
			CustomApplication.getMainActivity().setUserProfileVisible(true, "LivelloManager updateUI");
			CustomApplication.getMainActivity().refreshProfileDialog();
		}
		GoogleGameManager.getInstance().setMyInfoPlayerValue(); // Aggiorno la UI.
	}

	// Con questo metodo: si crea (quando si entra nell'app) l'HASH MAP con la chiave che corrisponde al master o slave di turno e il valore che corrisponde all'ammontare di punti guadagnati dal master o slave
	public void creaHashMapStoricoPuntiGuadagnatiUtentiApp(String storicoStringParam) {
		try {
			DebugLog.logInfo("LivelloManager creaHashMapStoricoPuntiGuadagnatiUtentiApp storicoStringParam: " + storicoStringParam );
			if(storicoStringParam != null && !storicoStringParam.equals("") ) {
				if (mapStoricoPuntiGuadagnatiUtentiApp == null) {
					mapStoricoPuntiGuadagnatiUtentiApp = new HashMap<>();
				} else {
					mapStoricoPuntiGuadagnatiUtentiApp.clear(); // Sincronizzo l'hash map locale con quella del cloud
				}
				// Expected format is key%KEY_VALUE%value pieces joined by %LIV_UTENTI%. A piece
				// without a value throws at [1], which stops parsing after the map was cleared and
				// skips updateUI. A null or empty string leaves the map untouched.
				String[] livelloPuntiGuadagnati = storicoStringParam.split("%LIV_UTENTI%");
				for (String aLivelloPuntiGuadagnati : livelloPuntiGuadagnati) {
					String[] livelloPuntiGuadagnatiSplit = aLivelloPuntiGuadagnati.split("%KEY_VALUE%");
					DebugLog.logInfo("LivelloManager creaHashMapStoricoPuntiGuadagnatiUtentiApp chiaveValoreSplit[0]: " + livelloPuntiGuadagnatiSplit[0]);
					DebugLog.logInfo("LivelloManager creaHashMapStoricoPuntiGuadagnatiUtentiApp chiaveValoreSplit[1]: " + livelloPuntiGuadagnatiSplit[1]);
					mapStoricoPuntiGuadagnatiUtentiApp.put(livelloPuntiGuadagnatiSplit[0], livelloPuntiGuadagnatiSplit[1]);
				}
				updateUI(); // Aggiorno la UI.
			}
		} catch (Exception e) {
			Log.e("Elnetia", "Exception LivelloManager creaHashMapStoricoPuntiGuadagnatiUtentiApp");
		}
	}

	/**
	 * Level n is the smallest n with points < 15 * n(n+1)/2. Examples: 0 to 14 points give 1, 15
	 * to 44 give 2, 45 give 3. Missing points (-1) give -1.
	 */
	public int getLivello() {
		try {
			int livello = 0;
			long puntiGuadagnati = getPuntiGuadagnati();
			if (puntiGuadagnati >= 0) {
				DebugLog.logInfo("LivelloManager getLivello puntiGuadagnati: " + puntiGuadagnati);
				int punti = 0;
				do {
					livello++;
					punti += (PASSI_LIVELLI * livello);
				} while (puntiGuadagnati >= punti);
				DebugLog.logInfo("LivelloManager getLivello livello: " + livello);
			} else {
				livello = -1; // Per non mostrare nulla nella UI.
			}
			return livello;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int getPercentuale() {
		// CALCOLO LA PERCENTUALE
		int percentuale = 0; long puntiGuadagnati = getPuntiGuadagnati();
		DebugLog.logInfo("LivelloManager getPercentuale puntiGuadagnati: " + puntiGuadagnati);
		if(puntiGuadagnati == 0) {
			percentuale = 0;
		} else {
			// Example: 20 points is level 2, 25 short of 45, so 100 - (int)(25 / 30 * 100) = 100 -
			// 83 = 17.
			percentuale = 100 - (int) (((float) Math.abs(getPuntiPerCompletareIlLivello()) / (float) (getLivello() * PASSI_LIVELLI)) * 100);
		}
		DebugLog.logInfo("LivelloManager getPercentuale: " + percentuale);
		// Zero or missing (-1) points always report 0.
		if (puntiGuadagnati > 0) {
			return percentuale;
		} else {
			return 0;
		}
	}

	//I PUNTI VENGONO POSSEDUTI DAL MASTER E SLAVE
	public long getPuntiGuadagnati() {
		long puntiGuadagnati = -1;
		try {
			if(GoogleGameManager.getInstance().hasSignedInAccount()) {
				String idWhoMasterSlaveParam = GoogleGameManager.getInstance().getIdWhoMasterSlave();
				DebugLog.logInfo("LivelloManager getPuntiGuadagnati idWhoMasterSlaveParam: " + idWhoMasterSlaveParam);
				if(idWhoMasterSlaveParam != null && !idWhoMasterSlaveParam.equals("") ) {
					if (mapStoricoPuntiGuadagnatiUtentiApp != null
							&& mapStoricoPuntiGuadagnatiUtentiApp.containsKey(idWhoMasterSlaveParam)
							&& mapStoricoPuntiGuadagnatiUtentiApp.get(idWhoMasterSlaveParam) != null
							&& !mapStoricoPuntiGuadagnatiUtentiApp.get(idWhoMasterSlaveParam).trim().equals("")) {
						puntiGuadagnati = Long.parseLong(mapStoricoPuntiGuadagnatiUtentiApp.get(idWhoMasterSlaveParam).trim());
					}
				}
			}
		} catch (Exception e) {
			Log.e("Elnetia", "Errore LivelloManager getPuntiGuadagnati");
			e.printStackTrace();
		}
		return puntiGuadagnati;
	}

	public int getPuntiPerCompletareIlLivello() {
		// Negative result: the points still needed to reach the next level threshold. With -1
		// points, the level is -1, the counter stays 0 and the result is -1.
		long puntiGuadagnati = getPuntiGuadagnati(); int livello = getLivello();
		int counter = 0;
		for (int i = 1; i <= livello; i++) {
			counter += (PASSI_LIVELLI * i);
		}
		if (puntiGuadagnati >= counter) {
			counter += (PASSI_LIVELLI * (livello + 1));
		}
		DebugLog.logInfo("LivelloManager getPuntiPerCompletareIlLivello puntiGuadagnati: " + puntiGuadagnati);
		DebugLog.logInfo("LivelloManager getPuntiPerCompletareIlLivello counterPunti: " + counter);
		long differenza = puntiGuadagnati - counter;
		DebugLog.logInfo("LivelloManager getPuntiPerCompletareIlLivello DIFFERENZA: " + differenza);
		return (int) differenza;
	}
	
	//Con questo metodo si genera uno storico di tutti i PUNTI DEI DIVERSI UTENTI giocatori. settato sulla variale della partita.
	public String getStringHashMapStoricoPuntiGuadagnatiUtentiApp() {
		String stringaResult = "";
		try {
			// Inverse of creaHashMapStoricoPuntiGuadagnatiUtentiApp; order follows HashMap
			// iteration. Keys and values must not contain either separator, or the round trip
			// splits them differently.
			for(Object entry : mapStoricoPuntiGuadagnatiUtentiApp.keySet()) {
				 String mapKeyString = (String)entry;
				 if(!stringaResult.equals("")) {
					 stringaResult += "%LIV_UTENTI%";
				 }
				 DebugLog.logInfo("LivelloManager getStringHashMapStoricoPuntiGuadagnatiUtentiApp mapKeyString: " + mapKeyString);
				 stringaResult += mapKeyString + "%KEY_VALUE%" + mapStoricoPuntiGuadagnatiUtentiApp.get(mapKeyString);
			}
		}
		catch (Exception e) {
			Log.e("Elnetia", "Exception LivelloManager salvaHashMapStoricoPuntiGuadagnatiUtentiApp");
		}
		DebugLog.logInfo("LivelloManager getStringHashMapStoricoPuntiGuadagnatiUtentiApp stringaResult: " + stringaResult);
		return stringaResult;
	}
	
	public boolean isPuntiGuadagnatiDalCloud() {
		return puntiGuadagnatiDalCloud;
	}

	public void setPuntiGuadagnatiDalCloud(boolean puntiGuadagnatiDalCloud) {
		this.puntiGuadagnatiDalCloud = puntiGuadagnatiDalCloud;
	}

	/**
	 * The cloud value is applied at most once: only if positive and signed in, and only if it
	 * exceeds the local value or no local value exists. The flag is set even when the local value
	 * is kept. A non-positive value or an unparsable local entry leaves the flag false, so a later
	 * call can still apply.
	 */
	public void setPuntiGuadagnatiDalCloud(long puntiGuadagnati) {
		try {
			if (!puntiGuadagnatiDalCloud) {
				if (GoogleGameManager.getInstance().hasSignedInAccount() && puntiGuadagnati > 0) {
					String idWhoMasterSlaveParam = GoogleGameManager.getInstance().getIdWhoMasterSlave();
					DebugLog.logInfo("LivelloManager setPuntiGuadagnatiDalCloud idWhoMasterSlaveParam: " + idWhoMasterSlaveParam);
					if (idWhoMasterSlaveParam != null && !idWhoMasterSlaveParam.equals("")) {
						boolean aggiornaPuntiInCasoInformazioniOnlineErrate = true;
						if (mapStoricoPuntiGuadagnatiUtentiApp == null) {
							mapStoricoPuntiGuadagnatiUtentiApp = new HashMap<>();
						} else {
							if (mapStoricoPuntiGuadagnatiUtentiApp.containsKey(idWhoMasterSlaveParam) == false
									|| mapStoricoPuntiGuadagnatiUtentiApp.get(idWhoMasterSlaveParam) == null
									|| mapStoricoPuntiGuadagnatiUtentiApp.get(idWhoMasterSlaveParam).trim().equals("")
									|| Long.parseLong(mapStoricoPuntiGuadagnatiUtentiApp.get(idWhoMasterSlaveParam).trim()) < puntiGuadagnati) {
								// Se non ho punti o nel cloud i punti sono più alti aggiorno con i punti del cloud
								aggiornaPuntiInCasoInformazioniOnlineErrate = true;
							} else {
								// Se i punti del dispositivo sono più alti o uguali tengo i punti del dispositivo
								aggiornaPuntiInCasoInformazioniOnlineErrate = false;
							}
						}
						if (aggiornaPuntiInCasoInformazioniOnlineErrate == true) {
							mapStoricoPuntiGuadagnatiUtentiApp.put(idWhoMasterSlaveParam, String.valueOf(puntiGuadagnati));
						}
						updateUI(); // Aggiorno la UI.
						setPuntiGuadagnatiDalCloud(true); // Per non continuare ad aggiornare con i dati dall'online ogni volta che si aggiornano i punti.
					}
				}
			}
		} catch (Exception e) {
			Log.e("Elnetia", "Errore LivelloManager setPuntiGuadagnatiDalCloud");
			e.printStackTrace();
		}
	}

	//I PUNTI VENGONO POSSEDUTI DAL MASTER E SLAVE (IN QUESTO MODO SE QUANDO SI LOGGA UTENTE A DIVERSO IN QUELLO STESSO CELLULARE DOVREBBE AVERE I PROPRI PUNTI)
	public void updatePunti(boolean vittoria) {
		try {
			long totPunti = getPuntiGuadagnati();
			if (totPunti < 0) {
				totPunti = 0;
			}
			totPunti += vittoria ? PUNTI_GUADAGNATI : PUNTI_PERSI;
			updateHashMapStoricoPuntiGuadagnatiUtentiApp(totPunti);
			StateGameManager.getInstance().getStateGame().updatePointsEarnedLevel(getStringHashMapStoricoPuntiGuadagnatiUtentiApp()); // Storico dei punti di tutti gli utenti, settato sulla variabile della partita.
			byte[] data = (totPunti+"").getBytes();
			GoogleGameManager.getInstance().saveLevelSnapshot(data, "Livello di gioco");
			updateUI(); // Aggiorno la UI.
		}
		catch (Exception e) {
			Log.e("Elnetia", "Errore LivelloManager updatePunti");
			e.printStackTrace();
		}
	}
	

}
