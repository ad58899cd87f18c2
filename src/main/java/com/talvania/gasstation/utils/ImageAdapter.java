/*
 * Supplies square images to a grid or list from an array of drawable names, reusing recycled
 * ImageViews. Items have no backing objects, so getItem returns null and every id is 0.
 */
package com.talvania.gasstation.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {
    private Context context;
    private final String[] itemNames;

    public ImageAdapter(Context c, String[] itemname) {
        context = c;
        itemNames = itemname;
    }

    public int getCount() {
        return itemNames.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            imageView = new ImageView(context);
            // Each cell is 128 by 128 pixels, with the image scaled to fit inside and 3 pixels of
            // padding on every side.
            imageView.setLayoutParams(new AbsListView.LayoutParams(128, 128));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(3, 3, 3, 3);
        } else {
            imageView = (ImageView) convertView;
        }

        // drawable resource named by the item (without the extension)
        String uri = "@drawable/" + itemNames[position];

        // Because the string already carries the "@drawable/" type prefix, the type argument can
        // be null; a name such as "logo" resolves to the app's drawable called logo.
        int imageResource = context.getResources().getIdentifier(uri, null, context.getPackageName());
        Drawable image = context.getResources().getDrawable(imageResource);
        imageView.setImageDrawable(image);

        return imageView;
    }
}
