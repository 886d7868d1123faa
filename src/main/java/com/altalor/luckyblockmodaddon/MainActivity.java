/*
 * Builds a list from the addon_titles resource array. On a tap it sends the tapped row's entry
 * from five resource arrays to AssetLoadingActivity. The arrays are matched only by index, so each
 * must hold an entry for every title, in the same order. An array shorter than the titles throws
 * ArrayIndexOutOfBoundsException when a row past its end is tapped.
 */
package com.altalor.luckyblockmodaddon;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The main screen: the list of the addons that the app bundles. A tap opens AssetLoadingActivity
 * with the addon's values under the keys that it reads.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Resources res = getResources();
        String[] keys = res.getStringArray(R.array.addon_keys);
        String[] titles = res.getStringArray(R.array.addon_titles);
        String[] descriptions = res.getStringArray(R.array.addon_descriptions);
        String[] subtitles = res.getStringArray(R.array.addon_subtitles);
        String[] fileNames = res.getStringArray(R.array.addon_file_names);

        ListView addonList = findViewById(R.id.addon_list);
        // Each row shows its title through the platform's one-line layout, and the adapter
        // position indexes all five arrays below.
        addonList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        addonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent assetLoading = new Intent(MainActivity.this, AssetLoadingActivity.class);
                // The tests' EXTRA_KEYS list reads these same key strings back, so a key changed
                // here must change there too.
                assetLoading.putExtra("Uzbpr7sah1vb", keys[position]);
                assetLoading.putExtra("Cemxfboge8t", titles[position]);
                assetLoading.putExtra("Cmpgksschxjtcsoq", descriptions[position]);
                assetLoading.putExtra("Jgzlowmt7tk0oh3", subtitles[position]);
                assetLoading.putExtra("Xhgpfui", fileNames[position]);
                startActivity(assetLoading);
            }
        });
    }
}
