/*
 * Lets the user type a place, sends it to the public geocoding web service on a WorkerThread, and
 * lists the formatted addresses that come back. Each result is kept as an Intent in results, in
 * the same order as the rows, so a row position indexes straight into it. A search starts from the
 * search icon or the keyboard's search action, and a new search cancels the one still running.
 * When a listener is set, it hears at most once, either from a pick or from onDismiss, and
 * isPicked guards this.
 */
package com.zenneren.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenneren.R;
import com.zenneren.api.ApiUtils;
import com.zenneren.tasks.WorkerThread;
import com.zenneren.utils.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches places by text with the geocoding service and lists the addresses found. The picked
 * place reaches the listener as a View whose tag is an Intent with "address", "lat" and "long".
 * Closing the dialog without a pick hands over an Intent without an address.
 */
@SuppressLint("ValidFragment")
public class SearchLocationDialog extends DialogFragment implements View.OnClickListener {
    private View.OnClickListener listener;
    private EditText edtSearch;
    private ProgressBar progressBar;
    private TextView tvMessage;
    private ListView lvLocations;
    /**
     * Always the same length and order as the adapter's rows, because both are replaced together
     * in onWorkFinished.
     */
    private List<Intent> results = new ArrayList<>();
    /**
     * Non-null only while a search is running; onWorkFinished clears it.
     */
    private WorkerThread<List<Intent>> searchThread;
    /**
     * Set before any report to the listener, so a pick followed by the dismiss it causes is not
     * reported a second time as a close.
     */
    private boolean isPicked;

    /**
     * Used by the framework to re-create the dialog, for example on rotation. The caller's
     * listener is not kept then, so a pick only closes the dialog.
     */
    public SearchLocationDialog() {
    }

    public SearchLocationDialog(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_search_location, container, false);
        edtSearch = (EditText) contentView.findViewById(R.id.edtSearch);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
        tvMessage = (TextView) contentView.findViewById(R.id.tvMessage);
        lvLocations = (ListView) contentView.findViewById(R.id.lvLocations);
        contentView.findViewById(R.id.ivSearch).setOnClickListener(this);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key starts a search; for any other action it returns false, so
                // the keyboard handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(edtSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });
        lvLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before dismiss so that onDismiss does not also send an empty Intent.
                isPicked = true;
                view.setTag(results.get(position));
                dismiss();
                if (listener != null)
                    listener.onClick(view);
            }
        });
        progressBar.setVisibility(View.GONE);
        tvMessage.setVisibility(View.GONE);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivSearch) {
            search(edtSearch.getText().toString());
        }
    }

    /**
     * Only the latest search is kept: a search still running is cancelled first.
     */
    private void search(final String text) {
        // Blank or whitespace-only text is ignored, and the current list and message stay as they
        // are.
        if (StringUtils.isEmpty(text.trim())) {
            return;
        }
        if (searchThread != null) {
            // The earlier search is cancelled before the new one takes its place in searchThread.
            searchThread.cancel(true);
        }
        progressBar.setVisibility(View.VISIBLE);
        tvMessage.setVisibility(View.GONE);
        searchThread = new WorkerThread<List<Intent>>(getContext()) {
            @Override
            public List<Intent> onWorkInBackground() {
                // Any failure gives null, shown as "nothing found".
                List<Intent> list = null;
                try {
                    // The trimmed text is URL-encoded as UTF-8, so "New York" goes into the
                    // address parameter as "New+York".
                    String url = "http://maps.googleapis.com/maps/api/geocode/json?address="
                            + URLEncoder.encode(text.trim(), "UTF-8") + "&sensor=false";
                    JSONArray jaResults = new JSONObject(ApiUtils.callWebApiWithGet(url)).getJSONArray("results");
                    list = new ArrayList<>();
                    for (int i = 0; i < jaResults.length(); i++) {
                        JSONObject jo = jaResults.getJSONObject(i);
                        JSONObject joLocation = jo.getJSONObject("geometry").getJSONObject("location");
                        Intent intent = new Intent();
                        // A missing formatted_address gives an empty string. A result missing
                        // geometry, location, lat or lng throws instead, and only the results
                        // before it are returned.
                        intent.putExtra("address", jo.optString("formatted_address"));
                        intent.putExtra("lat", joLocation.getDouble("lat"));
                        intent.putExtra("long", joLocation.getDouble("lng"));
                        list.add(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onWorkFinished(List<Intent> list) {
                super.onWorkFinished(list);
                // Cleared so that a later search or a dismiss does not cancel a thread that has
                // already finished.
                searchThread = null;
                // A null context means the fragment is no longer attached, so its views are left
                // untouched.
                if (getContext() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // A failed request (null) is shown the same as zero results: an empty list with
                // the message visible.
                results = list != null ? list : new ArrayList<Intent>();
                List<String> addresses = new ArrayList<>();
                for (Intent intent : results) {
                    addresses.add(intent.getStringExtra("address"));
                }
                lvLocations.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, addresses));
                tvMessage.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
            }
        };
        searchThread.execute();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A search still running when the dialog closes is cancelled.
        if (searchThread != null) {
            searchThread.cancel(true);
        }
        // The listener is told about a close without a pick too, so the caller can let go of
        // this dialog.
        if (!isPicked && listener != null) {
            isPicked = true;
            // The View is built from the dialog's context. Its tag is an empty Intent, so reading
            // "address" from it returns null, which the caller can treat as no pick.
            View view = new View(((Dialog) dialog).getContext());
            view.setTag(new Intent());
            listener.onClick(view);
        }
    }
}
