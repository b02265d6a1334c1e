/*
 * Wraps one ItemDetailsScoreFragment in a one-page pager; the fragment gets the user and android
 * card lists once, in the constructor. getItem gives it a fresh Bundle with the page number and
 * the current card type. updateCardType pushes changes to the fragment directly rather than
 * through new arguments. refreshCards and refreshUserHeader likewise call straight through to that
 * fragment.
 */
package app.elnetia.ui.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.elnetia.state.StateGameManager;

import it.dt.elnetia.ui.board.ItemDetailsScoreFragment;

import java.util.List;

/**
 * Pager backed by one ItemDetailsScoreFragment. Every position returns that same instance, so each
 * getItem() call replaces the arguments set by the call before.
 */
public class ScoreDetailsPagerAdapter extends FragmentPagerAdapter {
    private final ItemDetailsScoreFragment cardListFragment;
    /**
     * Set in the constructor as passed and later replaced only by a trimmed, non-blank, different
     * value.
     */
    private String cardType;

    public ScoreDetailsPagerAdapter(FragmentManager fm, List<StateGameManager.CardGame> userCards, List<StateGameManager.CardGame> androidCards, String cardType) {
        super(fm);
        this.cardType = cardType;
        this.cardListFragment = new ItemDetailsScoreFragment();
        this.cardListFragment.setUserCards(userCards);
        this.cardListFragment.setAndroidCards(androidCards);

    }

    @Override
    public int getCount() {
        // With one page the pager asks only for position 0, whose title is " Carte ".
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return " Carte ";
            case 1:
                return " Primiera ";
            case 2:
                return " Denari ";
            case 3:
                return " Scope ";
        }

        return "No title";
    }

    @Override
    public Fragment getItem(int position) {
        try {
            Fragment fragment = cardListFragment;
            Bundle args = new Bundle();
            args.putInt("CURRENT_PAGE", position + 1);
            // Sends the card type current at the time getItem runs, so it includes any earlier
            // updateCardType change.
            args.putString("TYPE_CARD", cardType);
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void updateCardType(String cardType) {
        // Null, blank or unchanged values are ignored; for example, with "x" stored, " x " trims
        // to "x" and changes nothing, while " y " stores "y" and notifies the fragment.
        if (cardType != null && !cardType.trim().equals("") && !cardType.trim().equals(this.cardType)) {
            this.cardType = cardType.trim();
            if (cardListFragment != null) {
                cardListFragment.changeTypeCard(this.cardType);
            }
        }
    }

    public void refreshCards() {
        if (cardListFragment != null) {
            cardListFragment.refresh();
        }
    }


    public void refreshUserHeader() {
        if (cardListFragment != null) {
            cardListFragment.refreshUserHeader();
        }
    }

}
