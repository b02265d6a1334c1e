package app.elnetia.ui.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.i;
import androidx.fragment.app.m;

import app.elnetia.ui.state.GameHolder;

import it.dt.elnetia.ui.board.ItemDetailsScoreFragment;

import java.util.List;

/**
 * Pager backed by one ItemDetailsScoreFragment. Every position returns that same instance, so each
 * u() call replaces the arguments set by the call before.
 */
public class ScoreDetailsPagerAdapter extends m {
    private final ItemDetailsScoreFragment cardListFragment;
    private String cardType;

    public ScoreDetailsPagerAdapter(i fm, List<GameHolder.Card> userCards, List<GameHolder.Card> androidCards, String cardType) {
        super(fm);
        this.cardType = cardType;
        this.cardListFragment = new ItemDetailsScoreFragment();
        this.cardListFragment.setUserCards(userCards);
        this.cardListFragment.setAndroidCards(androidCards);

    }

    @Override
    public int e() {
        return 1;
    }

    @Override
    public CharSequence g(int position) {
        // Titles exist for positions 0 to 3. Any other position gets "No title".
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
    public Fragment u(int position) {
        try {
            Fragment fragment = cardListFragment;
            Bundle args = new Bundle();
            // Pages are numbered from 1 in the arguments, so position 0 is stored as CURRENT_PAGE
            // 1.
            args.putInt("CURRENT_PAGE", position + 1);
            args.putString("TYPE_CARD", cardType);
            fragment.w1(args);
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void updateCardType(String cardType) {
        // Null, blank, or unchanged values (compared after trimming) are ignored, so the fragment
        // hears only about real changes.
        if (cardType != null && !cardType.trim().equals("") && !cardType.trim().equals(this.cardType)) {
            this.cardType = cardType.trim();
            if (cardListFragment != null) {
                cardListFragment.changeTypeCard(cardType);
            }
        }
    }

    public void refreshCards() {
        if (cardListFragment != null) {
            cardListFragment.refresh();
        }
    }


    public void reloadCards() {
        if (cardListFragment != null) {
            cardListFragment.refreshUserHeader();
        }
    }

}
