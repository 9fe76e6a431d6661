/*
 * Serves AccountItem rows to a ListView from the list given to the constructor, so changes to that
 * list show the next time the view asks. Each row is inflated from item_radio_account or reused,
 * and every field is then set again, so a reused row never shows the previous row's values.
 */
package brameza.commerce.views.offlineqrcode.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import brameza.commerce.R;

/**
 * The rows of RadioSelectionDialog: icon, name, description and a mark on the selected row.
 */
public class RadioAdapter extends BaseAdapter {

    private Context context;
    private List<AccountItem> items;

    public RadioAdapter(Context context, List<AccountItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AccountItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since items have no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : View.inflate(context, R.layout.item_radio_account, null);
        AccountItem item = items.get(position);
        // Glide loads the icon URL into the row's image and shows card_icon while loading and if
        // the load fails; loading into a reused view replaces its earlier request.
        Glide.with(context).load(item.getIconUrl()).placeholder(R.drawable.card_icon)
                .error(R.drawable.card_icon).into((ImageView) view.findViewById(R.id.item_icon));
        ((TextView) view.findViewById(R.id.item_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.item_desc)).setText(item.getDescription());
        ((RadioButton) view.findViewById(R.id.item_radio)).setChecked(item.selected);
        return view;
    }
}
