// Stand-in for the com.luminous.pick gallery picker: lists the device's pictures (MediaStore) in a
// plain list. Int extra "count": 1 returns the tapped path in "single_path", more lets up to that
// many be checked and returns them in "all_path".
package com.luminous.pick;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the image paths from the media store once, newest first, into a list that the click
 * handlers share; with a count of 1 a tap returns at once, otherwise a tap that takes the checked
 * total past the count is unchecked again, and the button returns the checked rows in list order
 * before finishing.
 */
public class CustomGalleryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int count = getIntent().getIntExtra("count", 1);
        final List<String> paths = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }

        final ListView listView = new ListView(this);
        if (count == 1) {
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setResult(RESULT_OK, new Intent().putExtra("single_path", paths.get(position)));
                    finish();
                }
            });
            setContentView(listView);
            return;
        }

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.getCheckedItemCount() > count) {
                    listView.setItemChecked(position, false);
                }
            }
        });
        Button done = new Button(this);
        done.setText("确定");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> checked = new ArrayList<>();
                SparseBooleanArray positions = listView.getCheckedItemPositions();
                for (int i = 0; i < paths.size(); i++) {
                    if (positions.get(i)) {
                        checked.add(paths.get(i));
                    }
                }
                setResult(RESULT_OK, new Intent().putExtra("all_path", checked.toArray(new String[0])));
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(done);
        setContentView(layout);
    }
}
