/*
 * Renders a list of loyalty cards, each row showing the card name and a card image. Rows of a
 * selected card are painted in the accent color.
 */
package com.talvania.gasstation.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvania.gasstation.R;
import com.talvania.gasstation.model.LoyaltyCard;

import java.util.List;

public class LoyaltyCardArrayAdapter extends ArrayAdapter<LoyaltyCard> {
    private final Context context;
    private final List<LoyaltyCard> cards;

    /**
     * values is kept as cards so getView reads the same list the superclass counts.
     */
    public LoyaltyCardArrayAdapter(Context context, List<LoyaltyCard> values) {
        super(context, R.layout.list_item_loyalty_card, values);
        this.context = context;
        this.cards = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoyaltyCard card = cards.get(position);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater
                .inflate(R.layout.list_item_loyalty_card, parent, false);
        TextView textViewLoyaltyCardName = rowView
                .findViewById(R.id.textViewLoyaltyCardName);
        ImageView imageViewLoyaltyCardImage = rowView
                .findViewById(R.id.imageViewLoyaltyCardImage);

        textViewLoyaltyCardName.setText(card.getLoyalty_card_name());

        // selected is a nullable number; null and 0 both leave the background untouched, and any
        // other value highlights the row.
        if (card.getSelected() != null) {
            if (card.getSelected() != 0) {
                rowView.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
            }
        }

        // Card id 7 looks up loyalty_card_7; when getIdentifier finds no such drawable it returns
        // 0 and the generic card image is used instead.
        String uri = "@drawable/loyalty_card_" + cards.get(position).getId();
        int imageResource = context.getResources().getIdentifier(uri, null, context.getPackageName());

        if (imageResource == 0) {
            uri = "@drawable/loyalty_card_generic";
            imageResource = context.getResources().getIdentifier(uri, null, context.getPackageName());
        }

        Drawable image = context.getResources().getDrawable(imageResource);
        imageViewLoyaltyCardImage.setImageDrawable(image);
        return rowView;
    }
}
