/*
 * Fills a grid of text views with integer counters read from the "statistics" SharedPreferences
 * file. onCreate reads CURRENT_PAGE from the arguments, and onCreateView binds the views and calls
 * updateStatistics. Each read picks a key with the "stat_today_" prefix when the page is 1, and
 * with the "stat_general_" prefix otherwise. onCreate must run first, because getArguments() must
 * not be null and currentPage sets which key set is read.
 */
package it.dt.elnetia.ui.board;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import it.dt.elnetia.ui.CustomTextView;
import it.dt.elnetia.ui.R;

public class StatisticsFragment extends Fragment
{

	private CustomTextView serieCorrenteView;
	private CustomTextView serieCorrentePositivaView;
	private CustomTextView serieCorrenteNegativaView;
	private CustomTextView maxSeriePositivaView;
	private CustomTextView maxSerieNegativaView;

	private CustomTextView maxPuntiFattiView;
	private CustomTextView minPuntiFattiView;

	private CustomTextView matchLoseView;
	private CustomTextView matchLosePercentView;

	private CustomTextView matchStatisticsView;
	private CustomTextView matchWinnerView;
	private CustomTextView matchWinnerPercentView;

	private CustomTextView matchPareggiateView;
	private CustomTextView matchPareggiatePercentView;

	/**
	 * 1 selects the "stat_today_" keys; 0, the default, and every other value select the
	 * "stat_general_" keys.
	 */
	private int currentPage;

	/**
	 * Can be called again to refresh; each key is read fresh, and a missing key shows as 0.
	 */
	public void updateStatistics()
	{
        try
        {
            // Used as the bound-view check because it is the first field onCreateView assigns.
            if (matchStatisticsView == null)
            {
                return;
            }
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences statisticsSettings = getActivity().getSharedPreferences("statistics", 0);
            // This count gets two leading spaces and the percent fields get no trailing space.
            // With page 1 and stat_today_match = 12, the text is "  12 ".
            matchStatisticsView.setText("  " + statisticsSettings.getInt(currentPage == 1 ? "stat_today_match" : "stat_general_match", 0) + " ");
            matchWinnerView.setText(" " + statisticsSettings.getInt(currentPage == 1 ? "stat_today_match_winner" : "stat_general_match_winner", 0) + " ");
            matchWinnerPercentView.setText(" " + statisticsSettings.getInt(currentPage == 1 ? "stat_today_match_win_percent" : "stat_general_match_win_percent", 0));
            matchPareggiateView.setText(" " + statisticsSettings.getInt(currentPage == 1 ? "stat_today_match_pareggio" : "stat_general_match_pareggio", 0) + " ");
            matchPareggiatePercentView.setText(" " + statisticsSettings.getInt(currentPage == 1 ? "stat_today_match_pareggio_percent" : "stat_general_match_pareggio_percent", 0));
            matchLoseView.setText(" " + statisticsSettings.getInt(currentPage == 1 ? "stat_today_match_lose" : "stat_general_match_lose", 0) + " ");
            matchLosePercentView.setText(" " + statisticsSettings.getInt(currentPage == 1 ? "stat_today_match_lose_percent" : "stat_general_match_lose_percent", 0));
            serieCorrenteView.setText(" " + statisticsSettings.getInt(currentPage == 1 ? "stat_today_serie_corrente" : "stat_general_serie_corrente", 0) + " ");
            // The sign of the current streak value picks an indicator: 4 shows this view, -3 shows
            // the next one instead, and 0 hides both.
            serieCorrentePositivaView.setVisibility((currentPage == 1 ? (statisticsSettings.getInt("stat_today_serie_corrente", 0) > 0) : (statisticsSettings.getInt("stat_general_serie_corrente", 0) > 0)) ? View.VISIBLE : View.GONE);
            serieCorrenteNegativaView.setVisibility((currentPage == 1 ? (statisticsSettings.getInt("stat_today_serie_corrente", 0) < 0) : (statisticsSettings.getInt("stat_general_serie_corrente", 0) < 0)) ? View.VISIBLE : View.GONE);
            maxSeriePositivaView.setText(" " + statisticsSettings.getInt(currentPage == 1 ? "stat_today_max_serie_positiva" : "stat_general_max_serie_positiva", 0) + " ");
            maxSerieNegativaView.setText(" " + statisticsSettings.getInt(currentPage == 1 ? "stat_today_max_serie_negativa" : "stat_general_max_serie_negativa", 0) + " ");
            maxPuntiFattiView.setText(" " + statisticsSettings.getInt(currentPage == 1 ? "stat_today_max_punti_fatti" : "stat_general_max_punti_fatti", 0) + " ");
            minPuntiFattiView.setText(" " + statisticsSettings.getInt(currentPage == 1 ? "stat_today_min_punti_fatti" : "stat_general_min_punti_fatti", 0) + " ");

        }
        catch (Exception e)
        {
            // A failure partway through leaves the views set so far updated and the later ones
            // unchanged.
            e.printStackTrace();
        }
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a CURRENT_PAGE argument, 0 is used and the "stat_general_" keys are shown.
		currentPage  = getArguments().getInt("CURRENT_PAGE", 0);
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_item_statistics, container, false);
		try
		{
            matchStatisticsView = (CustomTextView)rootView.findViewById(R.id.matchStatisticsTextView);
            matchWinnerView = (CustomTextView)rootView.findViewById(R.id.matchWinnerStatisticsTextView);
            matchWinnerPercentView = (CustomTextView)rootView.findViewById(R.id.matchWinnerPercentStatisticsTextView);
            matchPareggiateView = (CustomTextView)rootView.findViewById(R.id.matchPareggiateStatisticsTextView);
            matchPareggiatePercentView = (CustomTextView)rootView.findViewById(R.id.matchPareggiatePercentStatisticsTextView);
            matchLoseView = (CustomTextView)rootView.findViewById(R.id.matchLoseStatisticsTextView);
            matchLosePercentView = (CustomTextView)rootView.findViewById(R.id.matchLosePercentStatisticsTextView);
            serieCorrenteView = (CustomTextView)rootView.findViewById(R.id.serieCorrenteStatisticsTextView);
            serieCorrentePositivaView = (CustomTextView)rootView.findViewById(R.id.serieCorrentePositivaStatisticsTextView);
            serieCorrenteNegativaView = (CustomTextView)rootView.findViewById(R.id.serieCorrenteNegativaStatisticsTextView);
            maxSeriePositivaView = (CustomTextView)rootView.findViewById(R.id.maxSeriePositivaStatisticsTextView);
            maxSerieNegativaView = (CustomTextView)rootView.findViewById(R.id.maxSerieNegativaStatisticsTextView);
            maxPuntiFattiView = (CustomTextView)rootView.findViewById(R.id.maxPuntiFattiStatisticsTextView);
            minPuntiFattiView = (CustomTextView)rootView.findViewById(R.id.minPuntiFattiStatisticsTextView);


            // Runs after all views are bound; an earlier call would return at the null check.
            updateStatistics();
        }
        catch (Exception e)
        {
            // A failed lookup skips the bindings after it, and updateStatistics then ends in its
            // own catch at the first null view.
            e.printStackTrace();
        }
		return rootView;
    }
}
