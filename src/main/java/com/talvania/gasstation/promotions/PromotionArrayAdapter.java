/*
 * Fills each row of a promotions list from a Promotion: company logo, company name, title, text
 * and a line saying how many days remain until the promotion ends. The end date arrives as a
 * server string and is parsed. daysUntil turns it into a whole-day count from today. That count
 * sets the color and visibility of the ending line before it is formatted into a localized string
 * resource.
 */
package com.talvania.gasstation.promotions;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvania.gasstation.R;
import com.talvania.gasstation.api.response.Promotion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class PromotionArrayAdapter extends ArrayAdapter<Promotion> {
    private final Context context;
    /**
     * The same list the ArrayAdapter superclass holds; getView indexes it directly by position.
     */
    private final ArrayList<Promotion> promotions;

    public PromotionArrayAdapter(Context context, ArrayList<Promotion> values) {
        super(context, R.layout.list_item_promotion, values);
        this.context = context;
        this.promotions = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and attaching it is left to the list, hence the
        // false last argument.
        View rowView = inflater.inflate(R.layout.list_item_promotion, parent, false);
        ImageView imageViewLogo = rowView.findViewById(R.id.imageViewCompanyLogo);
        TextView textViewName = rowView.findViewById(R.id.textViewCompanyName);
        TextView textViewTitle = rowView.findViewById(R.id.textViewTitle);
        TextView textViewText = rowView.findViewById(R.id.textViewText);
        TextView textViewUntil = rowView.findViewById(R.id.textViewActiveUntil);

        String promotionEndDateStringServer = promotions.get(position).getDateEnd();
        // The pattern expects the server value with time to the second; on a ParseException the
        // trace is printed and promotionEndDate stays null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date promotionEndDate = null;
        try {
            promotionEndDate = sdf.parse(promotionEndDateStringServer);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat promotionEndDateFormat = new SimpleDateFormat("EEE, dd.MM.yyyy", Locale.getDefault());

        // Looks up a drawable named after the company id, so id 12 gives company_logo_12;
        // getIdentifier returns 0 when no such resource exists, which triggers the
        // company_logo_all fallback below.
        int companyLogoId = context.getResources().getIdentifier(
                "company_logo_" + Long.toString(promotions.get(position).getCompanyId()), "drawable", context.getPackageName());

        if (companyLogoId == 0)
            companyLogoId = context.getResources().getIdentifier("company_logo_all", "drawable", context.getPackageName());

        imageViewLogo.setImageResource(companyLogoId);

        textViewName.setText(promotions.get(position).getCompanyName());
        textViewTitle.setText(promotions.get(position).getPromotionTitle());
        textViewText.setText(promotions.get(position).getPromotionText());
        int daysTo = daysUntil(promotionEndDate);
        // Example: an end date 3 days away gives daysTo 3 and red text; 20 days keeps the layout's
        // color; 31 or more hides the line. End dates already past give negative counts and are
        // also red.
        if (daysTo <= 7)
            textViewUntil.setTextColor(Color.RED);
        if (daysTo > 30)
            textViewUntil.setVisibility(View.GONE);
        // The string resource takes the day count first and the end date second, formatted as
        // weekday, dd.MM.yyyy in the default locale.
        String textUntil = String.format(context.getResources().getString(R.string.promotion_active_until), daysTo, promotionEndDateFormat.format(promotionEndDate));
        textViewUntil.setText(textUntil);

        return rowView;
    }

    /**
     * Counts whole calendar days from today's local date to the given date's local date, so the
     * time of day is ignored; a time later today gives 0 and any time yesterday gives -1.
     */
    public int daysUntil(Date date) {
        Days daysBetween = Days.daysBetween(new
                LocalDate(), new LocalDate(date.getTime()));
        return daysBetween.getDays();
    }
}
