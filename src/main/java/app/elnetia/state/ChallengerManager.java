/*
 * Keeps a single shared list of recent challengers, newest first, each held as a space-separated
 * "name nickname id" string. The list is mirrored in the "sfidanti" shared preferences under the
 * key "sfidanti", with entries joined by "+". After each accepted add, addChallenger sends that
 * same serialized text to the game snapshot through GoogleGameManager when an account is signed
 * in. storeChallengers takes incoming snapshot text, writes it to preferences, rebuilds the list
 * from it and then sets the lock, so later snapshot text is ignored until setLocked(false).
 */
package app.elnetia.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.board.DebugLog;
import app.multiplayer.GoogleGameManager;
import it.dt.elnetia.ui.CustomApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ChallengerManager{

	private boolean locked = false;
	private List<String> challengers = null;

	private static ChallengerManager instance = null;

	/**
	 * Creates the instance lazily on first call; later calls return the same object.
	 */
	public static synchronized ChallengerManager getInstance() {
		if (instance == null)
			instance = new ChallengerManager();

		return instance;
	}

	private ChallengerManager() {
		challengers = new ArrayList<>(10);
	}

	/**
	 * getSerializedChallengers persists the in-memory list first, so the bytes sent match the
	 * current list; any exception is only logged.
	 */
	private void saveToSnapshot() {
		// Salvataggio degli sfidanti in snapshot
		if (GoogleGameManager.getInstance().hasSignedInAccount() && CustomApplication.getMainActivity() != null) {
			try {
				byte[] arraySfidantiByte = getSerializedChallengers(CustomApplication.getMainActivity()).getBytes();
				GoogleGameManager.getInstance().saveSfidantiGame(arraySfidantiByte, "Sfidanti di gioco");
			} catch (Exception e) {
				Log.e("Elnetia", "Exception SfidantiManager salvaSfidantiInSnapshot");
				e.printStackTrace();
			}
		}
	}

	public void addChallenger(String id, String name, String nickname) {

		try {
			if (nickname != null && !nickname.equals("")) {
				if (challengers == null)
					challengers = new ArrayList<String>(10);

				// A matching nickname moves that entry to the front with the new name and id, e.g.
				// ["A n1 1","B n2 2"] plus ("C","n2","3") gives ["C n2 3","A n1 1"].
				boolean trovato = false;
				String sfidante;
				for (int x = 0; x < challengers.size(); x++) {
					sfidante = challengers.get(x);

					// The nickname is the entry's second token ("name nickname id").
					if (sfidante != null && sfidante.split(" ").length > 1 && sfidante.split(" ")[1].equals(nickname)) {
						trovato = true;
						challengers.remove(x);
						challengers.add(0, name + " " + nickname + " " + id);
						DebugLog.logInfo("SfidantiManager addSfidante stringa già presente sfidantiArrayList: " + challengers);

						break;
					}
				}

				if (!trovato) {
					// With exactly ten entries the last one is dropped, so inserting at index 0
					// keeps the size at ten.
					if (challengers.size() == 10)
						challengers.remove(9);
					DebugLog.logInfo("SfidantiManager addSfidante id: " + id);
					DebugLog.logInfo("SfidantiManager addSfidante nome: " + name);
					DebugLog.logInfo("SfidantiManager addSfidante nickname: " + nickname);
					challengers.add(0, name + " " + nickname + " " + id);
					DebugLog.logInfo("SfidantiManager addSfidante sfidantiArrayList: " + challengers);
				}
				// Runs for both the move and the insert paths, but never when the nickname is null
				// or empty.
				saveToSnapshot();
			}
		} catch (java.lang.Exception e) {
			Log.e("Elnetia", "Exception SfidantiManager addSfidante message: " + e.getMessage());
			e.printStackTrace();
		}
	}

	// Utilizzato per creare un array di sfidanti
	public void loadChallengers(Context context) {
		if (context == null)
			return;
		try {
			if (challengers == null)
				challengers = new ArrayList<>(10);
			else
				challengers.clear();
			String sfidantiStringone = "";
			SharedPreferences pre = context.getSharedPreferences("sfidanti", Context.MODE_PRIVATE);
			sfidantiStringone = pre.getString("sfidanti", "");
			// StringTokenizer skips empty tokens, so an empty or missing preference yields an
			// empty list.
			StringTokenizer st = new StringTokenizer(sfidantiStringone, "+");
			String sfidante = "";
			while (st.hasMoreTokens()) {
				sfidante = st.nextToken();
				challengers.add(sfidante);
			}
		} catch (java.lang.Exception e) {
			Log.e("Elnetia", "Exception SfidantiManager creaListaSfidanti message: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void storeChallengers(Context context, String snapshotString) {
		try {
			// Once snapshot text has been stored, every later call returns here until the lock is
			// cleared.
			if (isLocked())
				return;

			if (context == null || snapshotString == null || snapshotString.equals(""))
				return;

			// commit writes synchronously, so the loadChallengers call right after reads the new
			// text.
			context.getSharedPreferences("sfidanti", Context.MODE_PRIVATE).edit().putString("sfidanti", snapshotString).commit();
			loadChallengers(context);

			if (CustomApplication.getMainActivity() != null)
				CustomApplication.getMainActivity().refreshChallengerList();

			setLocked(true);

		} catch (java.lang.Exception e) {
			Log.e("Elnetia", "Exception SfidantiManager creaListaSfidanti con due argomenti message: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public String getNameFor(String nickname) {
		if (nickname != null && !nickname.equals("")) {
			String sfidante;
			if (challengers != null && challengers.size() != 0) {
				try {
					for (int x = 0; x < challengers.size(); x++) {
						sfidante = challengers.get(x);

						// The match is a substring test on the whole entry, so "bob" matches "Ann
						// bob77 9" and returns "Ann"; the first matching entry wins, and "" is
						// returned when nothing matches.
						if (sfidante != null && sfidante.indexOf(nickname) != -1) {
							String[] arraySfidante = sfidante.split(" ");
							if (arraySfidante != null)
								return arraySfidante[0];
							break;
						}
					}
				} catch (Exception e) {
					Log.e("Elnetia", "Exception SfidantiManager getNome message: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	/**
	 * Returns the live list itself, so changes made by callers affect this manager's state.
	 */
	public List<String> getChallengers() {
		return challengers;
	}

	// usato per effettuare i salvataggi
	public String getSerializedChallengers(Context context) {
		if (context == null)
			return "";
		try {
			// Writing the list first makes the returned text reflect in-memory changes not yet
			// stored.
			persistChallengers(context);
			SharedPreferences pre = context.getSharedPreferences("sfidanti", Context.MODE_PRIVATE);
			return pre.getString("sfidanti", "");

		} catch (Exception e) {
			Log.e("Elnetia", "Exception SfidantiManager creaListaSfidanti con due argomenti message: " + e.getMessage());
			e.printStackTrace();
			return "";
		}
	}

	public boolean isLocked() {
		return locked;
	}

	public void persistChallengers(Context context) {
		if (context == null)
			return;
		try {
			SharedPreferences pre = context.getSharedPreferences("sfidanti", Context.MODE_PRIVATE);
			String listaStringata = "";
			DebugLog.logInfo("SfidantiManager salvaListaSfidanti sfidantiArrayList.size(): " + challengers.size());
			// Entries are joined with "+" between them and no trailing separator, e.g. ["A a 1","B
			// b 2"] becomes "A a 1+B b 2", the form loadChallengers splits again.
			for (int x = 0; x < challengers.size(); x++) {
				if (x > 0)
					listaStringata += "+";
				listaStringata += challengers.get(x);
			}
			DebugLog.logInfo("SfidantiManager salvaListaSfidanti listaStringata: " + listaStringata);
			pre.edit().putString("sfidanti", listaStringata).commit();
		} catch (java.lang.Exception e) {
			Log.e("Elnetia", "Exception SfidantiManager salvaListaSfidanti message: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
