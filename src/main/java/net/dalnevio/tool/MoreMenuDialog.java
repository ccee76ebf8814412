/*
 * Bottom sheet whose three rows each call one action on the hosting activity and then ask it to
 * close the sheet. The host is cast to MainWeb once per view creation and captured by every
 * listener, so the sheet can only be shown from a MainWeb.
 */
package net.dalnevio.tool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import net.dalnevio.R;
import net.dalnevio.browser.MainWeb;

/**
 * The "more" menu: share, bookmarks and app settings, each run by MainWeb, which then closes the sheet.
 */
public class MoreMenuDialog extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the fragment's dialog,
        // not by this method.
        View view = inflater.inflate(R.layout.more_menu, container, false);
        // The cast throws ClassCastException under any other host; the final local lets the three
        // anonymous listeners share it.
        final MainWeb mainWeb = (MainWeb) getActivity();
        view.findViewById(R.id.menuShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainWeb.openShareDialog();
                // In each row the action call comes before closeBottomView; JavaScriptBridgeTest
                // expects no MoreMenuDialog left once the settings row has run.
                mainWeb.closeBottomView();
            }
        });
        view.findViewById(R.id.menuBookmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainWeb.openBookmark();
                mainWeb.closeBottomView();
            }
        });
        view.findViewById(R.id.menuSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainWeb.appSetting();
                mainWeb.closeBottomView();
            }
        });
        return view;
    }
}
