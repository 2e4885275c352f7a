/*
 * Shows in a grid the users who liked the current user, fetched through a premium request when the
 * grid is empty. The answer is either an error, shown in a dialog, or a list of strings added to
 * the adapter on the UI thread. Tapping a cell opens LikeMePages with the whole list and the index
 * of the tapped cell.
 */
package com.quadaza.scade.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.quadaza.scade.R;
import com.quadaza.scade.ui.base.BaseActivity;
import com.quadaza.scade.ui.base.BundleValue;
import com.quadaza.scade.ui.dialog.DialogManager;
import com.quadaza.scade.ui.fragment.GridFragment;
import com.quadaza.scade.ui.fragment.adapter.GridLikeMeAdapter;

import java.util.ArrayList;

import me.quadaza.custom.ui.list.interfaces.IListClickCallback;
import me.quadaza.lib.ApiObjectError;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.exception.NoPremiumException;
import me.quadaza.lib.exception.PremiumException;
import me.quadaza.lib.interfaces.RestRequestPremiumDone;

public final class LikeMeGrid extends BaseActivity implements
        IListClickCallback, RestRequestPremiumDone{
    final GridLikeMeAdapter adapter = new GridLikeMeAdapter();



    /**
     * UI
     * //TODO MVP realization
     * Overrode methods*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likes_me_grid);
        final GridFragment gridContent = (GridFragment)getFragmentManager().findFragmentById(R.id.GridContent);
        gridContent.setAdapter(adapter);
    }

    @Override public void onStart() {
        super.onStart();
        // Loads only when the grid is empty; a premium exception is logged and closes the wait dialog.
        if (adapter.isEmpty()) {
            progress.show();
            try { CoreApiManager.getPremiumLikeList(this); } catch (PremiumException|NoPremiumException e) { progress.dismiss(); e.printStackTrace(); }
        }
    }

    @Override
    public void premiumDone(Enum id, Object value) {
        progress.dismiss();
        if (value instanceof ApiObjectError) DialogManager.showError((ApiObjectError)value);
        else {
            // Unchecked cast: any value that is not an error is taken as a list of strings.
            final ArrayList<String> items = (ArrayList<String>)value;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.addItems(items);
                }
            });
        }
    }

    @Override
    public void processingItemClick(final int position) {
        final Intent intent = new Intent(this, LikeMePages.class);
        final ArrayList<String> users = new ArrayList<>();
        final String selected = adapter.getItem(position);
        // Copies the first getDataSizeOnly items in order. Example: with items a, b and c and b
        // tapped, the start position extra is 1.
        for(int i=0; i<adapter.getDataSizeOnly(); ++i) {
            users.add(adapter.getItem(i));
            // With duplicate strings the last matching index wins, because later matches overwrite
            // the extra.
            if (users.get(i).equals(selected)) intent.putExtra(BundleValue.UsersListStartPosition.name(), i);
        }
        // The list travels in the intent as a serializable extra.
        intent.putExtra(BundleValue.UsersList.name(), users);
        startActivity(intent);
    }
}
