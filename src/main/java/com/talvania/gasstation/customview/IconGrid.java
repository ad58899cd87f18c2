/*
 * Shows a grid of icons whose drawable names are given as strings, and shows a toast when an icon
 * is tapped. One method takes raw image names and shows the name itself; the other builds names
 * from additional services and shows the service name.
 */
package com.talvania.gasstation.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talvania.gasstation.R;
import com.talvania.gasstation.model.AdditionalService;
import com.talvania.gasstation.utils.ImageAdapter;

import java.util.ArrayList;

public class IconGrid extends LinearLayout {
    Context context = null;
    GridView iconsGrid;
    ArrayList<String> imageNames;
    ArrayList<String> serviceNames;
    ImageAdapter adapter;

    public IconGrid(Context context, AttributeSet atts) {
        super(context, atts);

        this.context = context;

        inflate(getContext(), R.layout.custom_view_icon_grid, this);

        iconsGrid = (GridView) findViewById(R.id.iconsGrid);
    }

    /**
     * Replaces the adapter and click listener on each call; a null list throws when converted to
     * an array.
     */
    public void showIcons(ArrayList<String> imageNames) {
        this.imageNames = imageNames;
        String[] stringArray = this.imageNames.toArray(new String[this.imageNames.size()]);
        adapter = new ImageAdapter(getContext(), stringArray);

        iconsGrid.setAdapter(adapter);

        iconsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showToast(IconGrid.this.imageNames.get(position));
            }
        });
    }

    /**
     * A null list leaves the grid unchanged. The image and service name lists are filled in the
     * same loop, so a grid position matches the same index in both.
     */
    public void showIconsServices(ArrayList<AdditionalService> services) {
        if (services != null) {
            imageNames = new ArrayList<>();
            serviceNames = new ArrayList<>();

            for (AdditionalService service : services) {
                // Service id 3 gives the image name service_3.
                imageNames.add("service_" + Long.toString(service.getId()));
                serviceNames.add(service.getService_name());
            }

            String[] stringArray = this.imageNames.toArray(new String[this.imageNames.size()]);
            adapter = new ImageAdapter(getContext(), stringArray);

            iconsGrid.setAdapter(adapter);

            iconsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showToast(serviceNames.get(position));
                }
            });
        }
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
