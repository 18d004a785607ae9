/*
 * Lets the user choose a lock type from a three-row list (None, Pattern, Pin) and acts on the tap.
 * Choosing None clears the stored key and closes the screen at once. Choosing Pattern or Pin opens
 * the matching setup screen for a result, and this screen closes as soon as that one returns.
 */
package com.cyvolin.applock.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyvolin.app.locker.vault.security.guard.R;
import com.cyvolin.applock.Prefs;

import java.util.ArrayList;
import java.util.List;

public class PatternSelectActivity extends AppCompatActivity {
    ListView listView;
    List<String> list;
    Prefs prefs;

    /**
     * Shared request code for both setup screens; onActivityResult never checks it.
     */
    private static final int CODE = 210;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pattern_select);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setTitle("Change Lock Type");
        setSupportActionBar(toolbar);

        // Row order matters: positions 0 to 2 are both the click-switch cases below and the saved
        // lock_type values used to pre-check a row, and the pin screen saves 2, matching "Pin".
        list = new ArrayList<>();
        list.add("None");
        list.add("Pattern");
        list.add("Pin");

        prefs = new Prefs(this);
        ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this, R.layout.list_item, list);
        int lockType = prefs.getValueInt("lock_type");
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(myAdapter);
        // Pre-checks the row whose index equals the saved lock type, so the current choice shows
        // as selected.
        listView.setItemChecked(lockType, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        noneSelected();
                        break;
                    case 1:
                        patternSelected();
                        break;
                    case 2:
                        pinSelected();
                        break;
                }

            }
        });

    }

    private void pinSelected() {
        Intent intent = new Intent(this, PincodeActivity.class);
        startActivityForResult(intent, CODE);
    }

    private void patternSelected() {
        Intent intent = new Intent(this, PatternActivity.class);
        startActivityForResult(intent, CODE);

    }

    /**
     * Resets to no lock: type 0, stored key removed, enable flag off. It then closes the editor
     * and returns to the caller without opening any setup screen.
     */
    private void noneSelected() {
        prefs.setValueInt("lock_type", 0);
        prefs.prefsRemove("lock_key");
        prefs.setValueBoolean("enable_key", false);
        prefs.closeEditor();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns false even after handling home, so the up arrow only closes this screen.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Finishes whatever the request or result code, so backing out of a setup screen also
        // closes this list.
        finish();
    }
}
