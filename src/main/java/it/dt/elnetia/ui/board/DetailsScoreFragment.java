/*
 * Shows score details in a ViewPager whose pages come from a ScoreDetailsPagerAdapter. That
 * adapter is built in onCreateView from the two card lists and the card type stored by setScores,
 * so setScores has to be called before the view is created. Once the adapter exists, setCardType,
 * resetPages and refreshPages forward to it, and before that they only store state or do nothing.
 * The pager's tab titles are given a font loaded from assets.
 */
package it.dt.elnetia.ui.board;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import app.elnetia.ui.adapters.ScoreDetailsPagerAdapter;
import app.elnetia.state.StateGameManager;
import it.dt.elnetia.ui.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class DetailsScoreFragment extends Fragment {

    private ViewPager viewPager=null;
    private ScoreDetailsPagerAdapter pagerAdapter=null;
    /**
     * Both lists are handed to the adapter exactly as stored, at the moment the view is created.
     */
    private List<StateGameManager.CardGame> userCards =null;
    private List<StateGameManager.CardGame>  androidCards=null;
    private String cardType=null;

    public DetailsScoreFragment() {
        // Required empty public constructor
    }

    /**
     * Null, blank or unchanged values are ignored, with the comparison made after trimming. For
     * example, with "x" stored, a call with " x " changes nothing. The trimmed value is stored,
     * while the adapter gets the argument as passed.
     */
    public void setCardType(String cardType){
        if(cardType!=null && !cardType.trim().equals("") && !cardType.trim().equals(this.cardType)){
            this.cardType=cardType.trim();
            if(pagerAdapter!=null){
                pagerAdapter.updateCardType(cardType);
            }
        }
    }

    /**
     * Reloads the adapter's cards and then returns to the first page. Each step is skipped when
     * its object has not been created yet.
     */
    public void resetPages(){
        if(pagerAdapter!=null){
            pagerAdapter.refreshCards();
        }
        if(viewPager!=null)
        this.viewPager.setCurrentItem(0);
    }

    /**
     * Only stores the values and does not touch an existing adapter, so they take effect at the
     * next onCreateView.
     */
    public void setScores(List<StateGameManager.CardGame> userCards, List<StateGameManager.CardGame>  androidCards, String cardType){
        this.userCards=userCards;
        this.androidCards=androidCards;
        this.cardType=cardType;
    }

    /**
     * Only the user header is refreshed here, not the card pages.
     */
    public void refreshPages(){
        if(pagerAdapter!=null){
            pagerAdapter.refreshUserHeader();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_details_score, container, false);
        try {
            viewPager = rootView.findViewById(R.id.detailsScorePager);
            // Up to four pages on each side of the current one stay alive, so swiping back does
            // not rebuild them.
            this.viewPager.setOffscreenPageLimit(4);
            this.pagerAdapter = new ScoreDetailsPagerAdapter(getChildFragmentManager(),userCards, androidCards,cardType);
            this.viewPager.setAdapter(this.pagerAdapter);
            PagerTabStrip mPagerTabStrip =rootView.findViewById(R.id.detailsScorePagerTabStrip);
            // The font asset name comes from a string resource. This needs an attached activity,
            // and a missing asset ends in the catch block with the tabs left in the default font.
            Typeface typeface =Typeface.createFromAsset(getActivity().getAssets(),getResources().getString(R.string.fontTypeface));
            // Only the TextView children of the tab strip are restyled, and other children are
            // skipped.
            for (int i = 0; i < mPagerTabStrip.getChildCount(); ++i) {
                View nextChild = mPagerTabStrip.getChildAt(i);
                if (nextChild instanceof TextView) {
                    TextView textViewToConvert = (TextView) nextChild;
                    textViewToConvert.setTypeface(typeface);
                }
            }
            mPagerTabStrip.setDrawFullUnderline(false);
        }catch(Exception e){
            e.printStackTrace();
        }
        // The inflated view is returned even if setup failed part way, so the pager may have no
        // adapter.
        return rootView;
    }
}
