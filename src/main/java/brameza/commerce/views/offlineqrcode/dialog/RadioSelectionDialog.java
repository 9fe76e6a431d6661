/*
 * A single-choice account picker dialog: a title, a close icon and a list that a RadioAdapter
 * draws from the caller's AccountItem list. Tapping a row flags that item, clears every other
 * flag, refreshes the list and closes the dialog, so callers read getSelectedIndex from the
 * dismiss callback.
 */
package brameza.commerce.views.offlineqrcode.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import brameza.commerce.R;

public class RadioSelectionDialog
        extends Dialog {

    /**
     * This is the same list instance the adapter receives, so the selected flags changed here are
     * what the adapter draws after notifyDataSetChanged.
     */
    private List<AccountItem> items;
    private AccountItem selectedItem = null;

    private RadioAdapter adapter;
    private TextView titleView;
    private ImageView closeView;
    private ListView listView;

    public RadioSelectionDialog(Context context,
                                int resId,
                                List<AccountItem> accountItems) {
        super(context, resId);

        // Outside taps do not close the dialog; only the close icon or a row tap dismisses it.
        super.setCanceledOnTouchOutside(false);
        items = accountItems;

        View view = View.inflate(context, R.layout.dialog_popup_radio_selection_img_layout, null);
        titleView = view.findViewById(R.id.tv_title);
        closeView = view.findViewById(R.id.pop_radio_close);
        closeView.setOnClickListener(
                v -> dismiss());

        listView = view.findViewById(R.id.pop_listView);
        adapter = new RadioAdapter(context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(
                (parent, itemView, position, id) -> selectItem(position));
        setContentView(view);
    }

    private void selectItem(int position) {
        selectedItem = items.get(position);
        selectedItem.selected = true;
        // Keeps at most one item flagged: with item 1 selected and position 3 tapped, item 3
        // becomes true and item 1 becomes false.
        for (int i = 0; i < items.size(); i++) {
            AccountItem item = items.get(i);
            if (item.selected && i != position) {
                item.selected = false;
            }
        }

        adapter.notifyDataSetChanged();
        dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Returns the first flagged index; with no flag set or an empty list it returns 0, the same as
     * when the first item is chosen.
     */
    public int getSelectedIndex() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Adapts a PopupWindow-style listener to the dialog's dismiss event; calling this again
     * replaces the earlier listener.
     */
    public void setDismissCallback(final PopupWindow.OnDismissListener listener) {
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
    }
}
