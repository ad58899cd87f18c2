/*
 * Lists the loyalty cards of every company that has any, read from TalvaniaDatabase, and writes
 * each tap straight to the database. After every write showLoyaltyCards reloads the whole list and
 * sets a fresh adapter, so the rows show stored state, including a card displaced by another tap
 * within the same company. The database is opened in onCreateView, and showLoyaltyCards depends on
 * that having run.
 */
package com.talvania.gasstation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvania.gasstation.model.Company;
import com.talvania.gasstation.model.LoyaltyCard;
import com.talvania.gasstation.utils.LoyaltyCardArrayAdapter;
import com.talvania.gasstation.utils.TalvaniaDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Loyalty card selector: a card tapped becomes its company's selected card, a selected card tapped
 * again is cleared. The close button hands back to MainActivity, which refreshes the map's prices.
 */
public class LoyaltyCardsFragment extends Fragment {

    String TAG = "LoyaltyCardsFragment";
    TalvaniaDatabase database;
    ListView listView;
    /**
     * The click handler indexes this by list position; it is replaced on each reload, so positions
     * match the adapter currently shown.
     */
    List<LoyaltyCard> loyaltyCards = new ArrayList<>();

    public LoyaltyCardsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_loyalty_cards, container, false);

        database = new TalvaniaDatabase(getActivity());
        listView = (ListView) fragmentView.findViewById(R.id.listViewLoyaltyCards);
        showLoyaltyCards();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoyaltyCard card = loyaltyCards.get(position);
                // A null or zero selected value counts as not selected; any other value counts as
                // selected.
                if (card.getSelected() != null && card.getSelected() != 0) {
                    database.resetLoyaltyCardSelection(card.getId());
                } else {
                    // Passes the company id with the card so the stored selection is tied to that
                    // card's company.
                    database.saveLoyaltyCardSelection(card.getId(), card.getCompany_id());
                }
                showLoyaltyCards();
            }
        });

        // Casts the host to MainActivity, so this fragment only works inside that activity.
        fragmentView.findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).hideLoyaltyCardDiscountsSelector();
            }
        });

        return fragmentView;
    }

    public void showLoyaltyCards() {
        loyaltyCards = new ArrayList<>();
        // Companies come in the order the database returns them, each followed by its own cards.
        for (Company company : database.getCompaniesWithLoyaltyCards())
            loyaltyCards.addAll(database.getLoyaltyCardsForCompany(company.getId()));
        listView.setAdapter(new LoyaltyCardArrayAdapter(getActivity(), loyaltyCards));
    }
}
